/*
 * Runs in-app purchases through the Play Billing client for seven fixed items, keeping two tracks
 * in BillingState: a phase for background sync (offline purchases, then SKU details, then ready)
 * and a step for one user-started buy (buying, SKU details, purchase flow, consuming). Each action
 * first calls reconnectIfNeeded. When the client is not ready, the connection callbacks and the 10
 * s retry timer later call resumeTransition to reissue whatever phase and step are pending.
 * Purchase lists from queries and from the purchase flow all go through processPurchases. It
 * verifies signatures, consumes or acknowledges items, reports item states to the activity through
 * onNativeEvent, and reports the user's buy to Annelids.featurePurchasingDone: 0 for success, 1
 * for failure, 2 for a cancel, 3 for pending. The arrays skuIds, consumableFlags, skuDetailsList
 * and purchaseStates share one item index, and listener is cast to AnnelidsActivity throughout.
 */
package cz.dorrador.AnnelidsDemo;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingManager
		implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener,
		ConsumeResponseListener, AcknowledgePurchaseResponseListener {
	public final AppCompatActivity activity;
	public final BillingCallback listener;
	/**
	 * Position in this array is the item index used by every per-item array and by beginBuyingItem
	 * callers, so the order must stay in step with the others.
	 */
	public final String[] skuIds = new String[] {
			"no_ads",
			"multiplayer",
			"super_power_weapons",
			"buy_coins_small_amount",
			"buy_coins_medium_amount",
			"buy_coins_big_amount",
			"coins_booster"
	};
	/**
	 * Consumable items are consumed after purchase so they can be bought again; the others are
	 * acknowledged and stay owned.
	 */
	public final boolean[] consumableFlags = new boolean[] {
			false, //"no_ads"
			false, //"multiplayer"
			false, //"super_power_weapons"
			true,  //"buy_coins_small_amount"
			true,  //"buy_coins_medium_amount"
			true,  //"buy_coins_big_amount"
			false  //"coins_booster"
	};
	public final BillingState state = new BillingState();
	public final String publicKey;
	/**
	 * Non-null while a reconnect is scheduled, which stops scheduleReconnect from starting a
	 * second timer.
	 */
	public CountDownTimer retryTimer = null;
	public BillingClient billingClient;
	/**
	 * Filled by onSkuDetailsResponse and read when a buy starts; every access locks the array
	 * itself.
	 */
	public final SkuDetails[] skuDetailsList = new SkuDetails[7];
	// per item: 0 = unknown, 1 = not purchased, 2 = pending, 3 = purchased
	public final AtomicInteger[] purchaseStates = new AtomicInteger[] {
			new AtomicInteger(0),
			new AtomicInteger(0),
			new AtomicInteger(0),
			new AtomicInteger(0),
			new AtomicInteger(0),
			new AtomicInteger(0),
			new AtomicInteger(0)
	};

	/**
	 * Mutable progress of both tracks. Its fields are read by reconnectIfNeeded to decide whether
	 * any work needs a connection.
	 */
	public static final class BillingState {
		// current phase
		public int phase = BillingState.PHASE_USER;

		// phases:
		public static final int PHASE_USER = 0;
		public static final int PHASE_OFFLINE = 1;
		public static final int PHASE_SKU_DETAILS = 2;
		public static final int PHASE_PURCHASE_BILLING = 3;

		// steps:
		public static final int USER_STEP_NONE = 0;
		public static final int USER_STEP_BUYING = 1;
		public static final int USER_STEP_SKU_DETAILS = 2;
		public static final int USER_STEP_PURCHASE = 3;
		public static final int USER_STEP_CONSUMING = 4;

		public int step = BillingState.USER_STEP_NONE;
		/**
		 * -1 when no user buy is in progress; otherwise it indexes the per-item arrays.
		 */
		public int itemIndex = -1;
		/**
		 * consumeBuyRetry decrements this and ends the buy once it is no longer positive.
		 */
		public int buyRetries = 0;
		/**
		 * Purchase tokens sent for consumption and still awaiting onConsumeResponse. While it is
		 * non-empty, reconnectIfNeeded keeps asking for a connection.
		 */
		public final HashMap<String, Integer> tokenToItem = new HashMap<>();
		/**
		 * Guards against a second startConnection while one is pending; both connection callbacks
		 * clear it.
		 */
		public boolean connecting = false;
		/**
		 * End time of the last buy; refreshOfflinePurchases waits 5000 ms after it.
		 */
		public long lastBuyTime = 0;
	}

	public interface BillingCallback {
	}

	public BillingManager(AppCompatActivity activity, BillingCallback listener) {
		this.activity = activity;
		this.listener = listener;

		String gp = "MHG?Ee;GBfindfc@9v.?=L??A@M@=L2:MHG??bE<APC>m4TsnruK/h]oWaTShdK+MtVeE]?CTVKm>oDmJgqGskk;ma4GD?o<rn.M3NHjV4.EcS`F0WDC/`I]zntfO@3qhW5fCsJHrXr4uQdG6g02brEaZHMHJa//CWCG+s)IEVTlT-T_T/bJOM[^onCq5=;L6J2okndcauWaEnC=y5me1iR(Auhum>FBcD?b==[i2k)O`FNbdJj`hlirBEWFvA_(W8seu@rbA/qJapJgUyAtE`g1ROxJNi?:Q2l?=Bp2To@fT,irzdB`2&O0TV5UO3r1B@7ntM=(DCu31cN1lC/LJkkdB2mVPE0ByhHOe=tJH76jBrtqaN2LSG%-nM@bdT+pYPGA=L;;";
		StringBuilder sb = new StringBuilder();
		// Builds publicKey by adding i % 8 to each of the first 392 characters: index 10 gains 2,
		// and index 16 gains 0. SignatureVerifier later reads the result as a Base64 key. charAt
		// needs gp to hold at least 392 characters.
		for (int i = 0; i < 392; i++) {
			char c = gp.charAt(i);
			sb.append((char)(c + (i % 8)));
		}
		publicKey = sb.toString();

		// setListener routes purchase-flow results to onPurchasesUpdated. enablePendingPurchases
		// lets PENDING purchases be delivered.
		billingClient = BillingClient.newBuilder(activity)
				.setListener(this)
				.enablePendingPurchases()
				.build();

		log2("transitionGetOfflinePurchases");
		// The phase is set before the query. If the client is not ready, reconnectIfNeeded
		// connects because the phase is OFFLINE, and onBillingSetupFinished then reissues this
		// query through resumeTransition.
		state.phase = BillingState.PHASE_OFFLINE;
		queryOfflinePurchases();
	}

	/**
	 * Requires state.itemIndex to be 0–6. If the client is not ready, one retry is spent; starting
	 * from buyRetries 0, that goes to -1 and the buy ends with code 1.
	 */
	public void startBuying() {
		log2("actionBeginBuying");

		if (!reconnectIfNeeded()) {
			consumeBuyRetry();
			return;
		}

		boolean skuDetailsAvailable;
		// Cached details skip a query; without them the step waits for onSkuDetailsResponse.
		synchronized (skuDetailsList) {
			skuDetailsAvailable = (skuDetailsList[state.itemIndex] != null);
		}

		if (skuDetailsAvailable) {
			log2("transitionStartPurchasing");
			state.step = BillingState.USER_STEP_PURCHASE;
			launchPurchaseFlow();
		} else {
			log2("transitionGetSKUDetailsForBuy");
			state.step = BillingState.USER_STEP_SKU_DETAILS;
			querySkuDetails();
		}
	}

	public void queryOfflinePurchases() {
		log2("actionGetOfflinePurchases");

		if (!reconnectIfNeeded()) {
			return;
		}

		QueryPurchasesParams qpp = QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.SkuType.INAPP)
				.build();
		billingClient.queryPurchasesAsync(qpp, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
				log2("queryPurchasesAsync -> response code: " + billingResult.getResponseCode());
				if (billingResult.getResponseCode() == BillingResponseCode.OK) {
					// completeList is true here, so items missing from this owned list are reset
					// to not purchased.
					processPurchases(list, true);

					if (listener != null) {
						AnnelidsActivity aa = (AnnelidsActivity)listener;
						// Item 6 is coins_booster; state 3 means purchased.
						if (aa.billingManager.purchaseStates[6].get() == 3) {
							aa.firebaseAnalytics.setUserProperty("tripling_coins", "yes");
						} else {
							aa.firebaseAnalytics.setUserProperty("tripling_coins", "no");
						}
					}

					log2("transitionGetSKUDetails");
					// Background sync moves on to SKU details only after a successful purchase
					// query.
					state.phase = BillingState.PHASE_SKU_DETAILS;
					querySkuDetails();
				} else {
					// A failed query keeps PHASE_OFFLINE, so the timer's resumeTransition repeats
					// it after 10 s.
					scheduleReconnect();
				}
			}
		});
	}

	public void querySkuDetails() {
		log2("actionGetSKUDetails");

		if (!reconnectIfNeeded()) {
			return;
		}

		SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder()
				.setType(BillingClient.SkuType.INAPP)
				.setSkusList(Arrays.asList(skuIds));
		// One response serves both the background phase and a waiting user step; see
		// onSkuDetailsResponse.
		billingClient.querySkuDetailsAsync(paramsBuilder.build(), this);
	}

	//returns true only if the billing client is ready; otherwise starts connecting when needed
	public boolean reconnectIfNeeded() {
		log2("actionReconnectIfNeeded");

		// Returns false with no connection attempt when the client is null.
		if (billingClient == null) {
			return false;
		}

		if (billingClient.isReady()) {
			log2(".. it is ready.");
			return true;
		}

		// Connects only when work is pending: a sync phase (OFFLINE or SKU_DETAILS), a user step,
		// or unfinished consumes. Example: phase PURCHASE_BILLING, step NONE and no tokens logs
		// "not needed now" and returns false.
		if (!((state.phase == BillingState.PHASE_USER || state.phase == BillingState.PHASE_PURCHASE_BILLING)
				&& state.step == BillingState.USER_STEP_NONE && state.tokenToItem.isEmpty())) {
			log2("actionConnect");
			if (state.connecting) {
				log2(".. already connecting");
			} else {
				state.connecting = true;
				billingClient.startConnection(this);
			}
		} else {
			log2(".. not needed now.");
		}
		return false;
	}

	public void launchPurchaseFlow() {
		log2("actionStartPurchasing");

		if (!reconnectIfNeeded()) {
			return;
		}

		BillingFlowParams flowParams;
		// Uses the cached details for the current item. The outcome arrives later in
		// onPurchasesUpdated.
		synchronized (skuDetailsList) {
			flowParams = BillingFlowParams.newBuilder()
					.setSkuDetails(skuDetailsList[state.itemIndex])
					.build();
		}
		billingClient.launchBillingFlow(activity, flowParams);
	}

	public boolean consumeBuyRetry() {
		state.buyRetries--;
		log2("state.buyRetries-- = " + state.buyRetries);
		// Example: buyRetries 3 becomes 2 and returns true so the caller retries; 1 becomes 0 and
		// the buy ends with code 1.
		if (state.buyRetries > 0) {
			return true;
		} else {
			Annelids.featurePurchasingDone(state.itemIndex, 1);
			finishBuying();
			return false;
		}
	}

	/**
	 * Re-syncs only when background sync is idle, no user buy is running, and 5000 ms have passed
	 * since the last buy ended. With lastBuyTime 0 the first call passes.
	 */
	public synchronized void refreshOfflinePurchases() {
		if (!(state.phase == BillingState.PHASE_USER || state.phase == BillingState.PHASE_PURCHASE_BILLING)) {
			return;
		}
		if (state.step != BillingState.USER_STEP_NONE) {
			return;
		}
		long elapsed = System.currentTimeMillis() - state.lastBuyTime;
		if (elapsed < 5000) {
			return;
		}
		log2("transitionGetOfflinePurchases");
		state.phase = BillingState.PHASE_OFFLINE;
		queryOfflinePurchases();
	}

	public void resumeTransition() {
		// Both switches can fire, so a pending phase and a pending step are each reissued.
		// PURCHASE_BILLING and CONSUMING have no request to repeat here.
		switch (state.phase) {
			case BillingState.PHASE_USER:
				break;
			case BillingState.PHASE_OFFLINE:
				queryOfflinePurchases();
				break;
			case BillingState.PHASE_SKU_DETAILS:
				querySkuDetails();
				break;
			case BillingState.PHASE_PURCHASE_BILLING:
				break;
		}
		switch (state.step) {
			case BillingState.USER_STEP_NONE:
				break;
			case BillingState.USER_STEP_BUYING:
				startBuying();
				break;
			case BillingState.USER_STEP_SKU_DETAILS:
				querySkuDetails();
				break;
			case BillingState.USER_STEP_PURCHASE:
				launchPurchaseFlow();
				break;
			case BillingState.USER_STEP_CONSUMING:
				break;
		}
	}

	public void scheduleReconnect() {
		if (retryTimer != null) return;
		// Duration and interval are both 10000 ms, so only onFinish matters.
		retryTimer = new CountDownTimer(10000,10000) {
			@Override
			public void onTick(long millisUntilFinished) { }

			@Override
			public void onFinish() {
				// The callback hops to the UI thread. retryTimer is cleared before
				// resumeTransition so a further failure can schedule another timer.
				activity.runOnUiThread(new Runnable() {
					@Override public void run() {
						if (billingClient == null) {
							return;
						}

						retryTimer = null;
						resumeTransition();
					}
				});

			}
		}.start();
	}

	/**
	 * Returns -1 for SKUs outside skuIds; callers skip those.
	 */
	public int indexOfSku(String sku) {
		for (int i = 0; i < skuIds.length; i++) {
			if (sku.equals(skuIds[i])) {
				return i;
			}
		}
		return -1;
	}

	//actionBuy phase
	public void beginBuyingItem(int itemIndex) {
		// Entry point for a user buy. The index must be 0–6 because it indexes skuDetailsList.
		log2("transitionBeginBuying(" + itemIndex + ")");
		state.itemIndex = itemIndex;
		state.step = BillingState.USER_STEP_BUYING;
		startBuying();
	}

	public void finishBuying() {
		log2("transitionBuyingOver");
		// The time feeds refreshOfflinePurchases' wait. Resetting the step means reconnectIfNeeded
		// no longer counts this buy as pending.
		state.lastBuyTime = System.currentTimeMillis();
		state.step = BillingState.USER_STEP_NONE;
		state.itemIndex = -1;
	}

	public void log2(String message) {
		// Adds a Crashlytics breadcrumb, attached to later crash reports.
		FirebaseCrashlytics.getInstance().log(message);
	}

	@Override
	public synchronized void onAcknowledgePurchaseResponse(BillingResult billingResult) {
		log2("onAcknowledgePurchaseResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
	}

	@Override
	public synchronized void onBillingServiceDisconnected() {
		//reconnect after a short delay
		log2("onBillingServiceDisconnected");
		// Cleared so the delayed reconnectIfNeeded can start a new connection. That call
		// reconnects only if work is still pending.
		state.connecting = false;
		if (billingClient == null) {
			return;
		}

		new Handler(Looper.getMainLooper()).postDelayed(
				new Runnable() {
					@Override public void run() {
						reconnectIfNeeded();
					}
				},
				2000
		);
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		log2("onBillingSetupFinished, billingResult: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
		state.connecting = false;
		if (billingClient == null) {
			return;
		}

		// A failed setup is retried through the 10 s timer; a successful one reissues every
		// pending request.
		if (billingResult.getResponseCode() != BillingResponseCode.OK) {
			log2("onBillingSetupFinished is not OK: " + billingResult.getDebugMessage());
			scheduleReconnect();
			return;
		}

		//great, we can continue
		resumeTransition();
	}

	@Override
	public synchronized void onConsumeResponse(BillingResult billingResult, String token) {
		log2("onConsumeResponse billingResult: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
		if (billingClient == null) {
			return;
		}

		Integer itemIndex = state.tokenToItem.get(token);
		// True only when this token belongs to the item the user is buying and the buy is waiting
		// on this consume.
		boolean isConsumeForAction = (state.step == BillingState.USER_STEP_CONSUMING && itemIndex != null &&
				state.itemIndex == itemIndex.intValue());

		switch (billingResult.getResponseCode()) {
		case BillingResponseCode.OK:
		// A consumed item is reported as purchased (3), then reset to not purchased (1) and
		// reported again, so it can be bought anew.
		case BillingResponseCode.ITEM_ALREADY_OWNED:
			if (itemIndex != null) {
				if (isConsumeForAction) {
					Annelids.featurePurchasingDone(state.itemIndex, 0);
				}
				((AnnelidsActivity) listener).onNativeEvent(itemIndex, 3, token);
				purchaseStates[itemIndex].set(1);
				((AnnelidsActivity) listener).onNativeEvent(itemIndex, 1, token);
			}
			// The token is removed on every finishing path, so it stops holding
			// reconnectIfNeeded's pending-work check open.
			state.tokenToItem.remove(token);
			if (isConsumeForAction) {
				finishBuying();
			}
			break;

		case BillingResponseCode.USER_CANCELED:
		case BillingResponseCode.ITEM_NOT_OWNED:
			// Cancel or not-owned ends the user's buy with code 2.
			state.tokenToItem.remove(token);
			if (isConsumeForAction) {
				Annelids.featurePurchasingDone(state.itemIndex, 2);
				finishBuying();
			}
			//it will be verified again the next time we call queryOfflinePurchases()
			break;

		default:
			boolean shouldRetry;
			switch (billingResult.getResponseCode()) {
			// These codes re-consume the same token; all other codes give up and end the buy with
			// code 1.
			case BillingResponseCode.SERVICE_TIMEOUT:
			case BillingResponseCode.SERVICE_DISCONNECTED:
			case BillingResponseCode.ITEM_UNAVAILABLE:
			case BillingResponseCode.DEVELOPER_ERROR:
				shouldRetry = true;
				break;
			default:
				shouldRetry = false;
				break;
			}

			if (!shouldRetry) {
				state.tokenToItem.remove(token);
				if (isConsumeForAction) {
					Annelids.featurePurchasingDone(state.itemIndex, 1);
					finishBuying();
				}
			} else {
				// If not ready, the token stays in tokenToItem, so reconnectIfNeeded keeps
				// requesting a connection.
				if (!reconnectIfNeeded()) {
					return;
				}

				ConsumeParams consumeParams =
						ConsumeParams.newBuilder()
								.setPurchaseToken(token)
								.build();

				log2("calling consumeAsync");
				billingClient.consumeAsync(consumeParams, this);
			}
			break;
		}
	}

	@Override
	public synchronized void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
		log2("onPurchasesUpdated billingResult: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
		if (billingClient == null) {
			return;
		}

		// Successful updates are processed before the step check, so item states change even
		// without a user buy.
		if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
			processPurchases(list, false);
		}
		// Everything below concerns the user's buy only.
		if (state.step != BillingState.USER_STEP_PURCHASE) {
			return;
		}

		if ((billingResult.getResponseCode() == BillingResponseCode.OK || billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) && list != null) {
			for (Purchase purchase : list) {
				for (String sku : purchase.getSkus()) {
					// processPurchases has already ended most buys, so this matters when it left
					// the step at PURCHASE. For example, a pending purchase it reported with code
					// 3 ends here without another code.
					if (indexOfSku(sku) == state.itemIndex) {
						finishBuying();
					}
				}
			}
		} else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
			//ready to start another buy.
			Annelids.featurePurchasingDone(state.itemIndex, 2);
			finishBuying();
		} else {
			boolean shouldRetry;
			switch (billingResult.getResponseCode()) {
				// These codes restart the whole buy while retries remain.
				case BillingResponseCode.SERVICE_TIMEOUT:
				case BillingResponseCode.SERVICE_DISCONNECTED:
				case BillingResponseCode.ITEM_UNAVAILABLE:
				case BillingResponseCode.DEVELOPER_ERROR:
					shouldRetry = true;
					break;
				default:
					shouldRetry = false;
					break;
			}

			if (!shouldRetry) {
				Annelids.featurePurchasingDone(state.itemIndex, 1);
				finishBuying();
			} else {
				if (consumeBuyRetry()) {
					beginBuyingItem(state.itemIndex);
				}
			}
		}
	}

	/**
	 * With completeList the list is taken as every owned purchase, and the loop at the end resets
	 * items it did not mark seen.
	 */
	public void processPurchases(List<Purchase> purchasesList, boolean completeList) {
		if (purchasesList != null) {
			log2("processListOfPurchases(purchasesList: (size: " + purchasesList.size() + "), completeList: " + completeList + ")");
		} else {
			log2("processListOfPurchases(purchasesList: null, completeList: " + completeList + ")");
		}

		boolean[] refreshSeen = null;
		if (completeList) {
			refreshSeen = new boolean[purchaseStates.length];
		}

		if (purchasesList != null) {
			for (Purchase purchase : purchasesList) {
				for (String sku : purchase.getSkus()) {
					int itemIndex = indexOfSku(sku);
					// True only for the item of the user's buy while the purchase flow is running.
					boolean isPurchaseForAction = (state.step == BillingState.USER_STEP_PURCHASE) && (state.itemIndex == itemIndex);

					switch (purchase.getPurchaseState()) {
						case Purchase.PurchaseState.UNSPECIFIED_STATE:
							log2("got PurchaseState.UNSPECIFIED_STATE!");
							break;

						case Purchase.PurchaseState.PURCHASED:
						// Any state other than UNSPECIFIED and PENDING is handled as purchased.
						default:
							log2("purchase: " + sku + " = itemId: " + itemIndex);
							boolean verified = false;
							try {
								// An IOException means the key could not be built. It is recorded
								// and the purchase counts as unverified.
								verified = SignatureVerifier.verifySignature(publicKey, purchase.getOriginalJson(), purchase.getSignature());
							} catch (IOException e) {
								FirebaseCrashlytics.getInstance().recordException(e);
							}
							if (verified) {
								if (itemIndex != -1) {
									if (completeList) {
										// Only verified purchases are marked seen.
										refreshSeen[itemIndex] = true;
									}

									if (consumableFlags[itemIndex]) {
										String token = purchase.getPurchaseToken();
										// The token is stored before consumeAsync so
										// onConsumeResponse can map it back to the item.
										state.tokenToItem.put(token, itemIndex);

										ConsumeParams consumeParams =
												ConsumeParams.newBuilder()
														.setPurchaseToken(token)
														.build();

										log2("calling consumeAsync");
										billingClient.consumeAsync(consumeParams, this);

										if (isPurchaseForAction) {
											log2("transitionConsuming");
											// The buy now finishes in onConsumeResponse instead of
											// here.
											state.step = BillingState.USER_STEP_CONSUMING;
										}
									} else {
										// Only purchases not yet acknowledged are acknowledged;
										// the result goes to onAcknowledgePurchaseResponse.
										if (!purchase.isAcknowledged()) {
											AcknowledgePurchaseParams acknowledgePurchaseParams =
													AcknowledgePurchaseParams.newBuilder()
															.setPurchaseToken(purchase.getPurchaseToken())
															.build();
											log2("acking purchase " + purchase);
											billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
										}

										if (isPurchaseForAction) {
											Annelids.featurePurchasingDone(state.itemIndex, 0);
											finishBuying();
										}
										// getAndSet makes event 3 fire only on a change, so
										// repeated syncs do not report it again.
										if (purchaseStates[itemIndex].getAndSet(3) != 3) {
											((AnnelidsActivity) listener).onNativeEvent(itemIndex, 3, purchase.getPurchaseToken());
										}
									}
								}
							} else {
								// An unverified purchase ends the user's buy with code 1 and
								// leaves the item state unchanged.
								if (isPurchaseForAction) {
									Annelids.featurePurchasingDone(state.itemIndex, 1);
									finishBuying();
								}
							}
							break;

						case Purchase.PurchaseState.PENDING:
							if (itemIndex != -1) {
								if (isPurchaseForAction) {
									Annelids.featurePurchasingDone(state.itemIndex, 3);
								}
								// Same de-duplication for pending; the buy stays open.
								if (purchaseStates[itemIndex].getAndSet(2) != 2) {
									((AnnelidsActivity) listener).onNativeEvent(itemIndex, 2, purchase.getPurchaseToken());
								}
							}
							break;
					}
				}
			}
		}
		if (completeList) {
			// Unseen items in state 1 are reported again. Items in state 2 or 3 drop to 1, so an
			// owned no_ads missing from the list becomes not purchased. State 0 is left as
			// unknown.
			for (int i = 0; i < refreshSeen.length; i++) {
				if (!refreshSeen[i]) {
					int purchaseState = purchaseStates[i].get();
					switch (purchaseState) {
						case 1:
							((AnnelidsActivity) listener).onNativeEvent(i, 1, "");
							break;
						case 2:
						case 3:
							purchaseStates[i].set(1);
							((AnnelidsActivity) listener).onNativeEvent(i, 1, "");
							break;
					}
				}
			}
		}
	}

	@Override
	public synchronized void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
		log2("onSkuDetailsResponse, billingResult: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
		if (billingClient == null) {
			return;
		}

		if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null) {
			for (SkuDetails sd : list) {
				int itemIndex = indexOfSku(sd.getSku());
				log2("sku_detail: " + sd.getSku() + " = itemId: " + itemIndex);
				if (itemIndex != -1) {
					// compareAndSet only fills unknown entries, so a state already set by the
					// offline query is not overwritten.
					if (purchaseStates[itemIndex].compareAndSet(0, 1)) {
						((AnnelidsActivity) listener).onNativeEvent(itemIndex, 1, "");
					}
					synchronized (skuDetailsList) {
						skuDetailsList[itemIndex] = sd;
					}
				}
			}
		}

		// Failure keeps PHASE_SKU_DETAILS, so the 10 s timer repeats the query.
		if (state.phase == BillingState.PHASE_SKU_DETAILS) {
			if (billingResult.getResponseCode() == BillingResponseCode.OK) {
				//great, we can continue
				state.phase = BillingState.PHASE_PURCHASE_BILLING;
			} else {
				//cannot continue
				scheduleReconnect();
			}
		}

		// A user buy waiting for details continues to the purchase flow. On failure it spends a
		// retry and queries again.
		if (state.step == BillingState.USER_STEP_SKU_DETAILS) {
			if (billingResult.getResponseCode() == BillingResponseCode.OK) {
				//great, can proceed
				log2("transitionStartPurchasing");
				state.step = BillingState.USER_STEP_PURCHASE;
				launchPurchaseFlow();
			} else {
				//cannot continue
				if (consumeBuyRetry()) {
					querySkuDetails();
				}
			}
		}
	}

}
