package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the billing client (the store can't be had here). It connects, owns no purchases
 * (unpaid), lists each item asked for, ends every purchase flow unpaid (USER_CANCELED) and answers
 * consume and acknowledge with OK. Every answer comes on the main looper.
 */
public final class BillingClient
{
	public interface BillingResponseCode
	{
		int SERVICE_TIMEOUT = -3;
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public interface SkuType
	{
		String INAPP = "inapp";
	}

	private final PurchasesUpdatedListener purchasesUpdatedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean ready = false;

	private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener)
	{
		this.purchasesUpdatedListener = purchasesUpdatedListener;
	}

	public static Builder newBuilder(Context context)
	{
		return new Builder();
	}

	public static final class Builder
	{
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener)
		{
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases()
		{
			return this;
		}

		public BillingClient build()
		{
			return new BillingClient(listener);
		}
	}

	private static BillingResult result(int responseCode)
	{
		return BillingResult.newBuilder().setResponseCode(responseCode).build();
	}

	public boolean isReady()
	{
		return ready;
	}

	public void startConnection(final BillingClientStateListener listener)
	{
		handler.post(new Runnable()
		{
			@Override public void run()
			{
				ready = true;
				listener.onBillingSetupFinished(result(BillingResponseCode.OK));
			}
		});
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener)
	{
		handler.post(new Runnable()
		{
			@Override public void run()
			{
				listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<Purchase>());
			}
		});
	}

	public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener)
	{
		handler.post(new Runnable()
		{
			@Override public void run()
			{
				List<SkuDetails> list = new ArrayList<>();
				try
				{
					for(String sku : params.skus)
						list.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type).toString()));
				}
				catch(JSONException e)
				{
					throw new IllegalStateException(e);
				}
				listener.onSkuDetailsResponse(result(BillingResponseCode.OK), list);
			}
		});
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
	{
		handler.post(new Runnable()
		{
			@Override public void run()
			{
				purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
			}
		});
		return result(BillingResponseCode.OK);
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener)
	{
		handler.post(new Runnable()
		{
			@Override public void run()
			{
				listener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken);
			}
		});
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener)
	{
		handler.post(new Runnable()
		{
			@Override public void run()
			{
				listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
			}
		});
	}
}
