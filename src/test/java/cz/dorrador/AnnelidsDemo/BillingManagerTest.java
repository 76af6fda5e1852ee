/*
 * Drives BillingManager under Robolectric: the startup listing, buying, the refresh on resume,
 * purchase updates, consume responses and retries after a failed flow, plus SignatureVerifier on
 * its own. Results reach the engine as feature state and purchasing-done lines carrying an item
 * index and a number. The manager's state fields are set directly to put it in a step before each
 * callback.
 */
package cz.dorrador.AnnelidsDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

/** Purchases, unpaid through the billing stand-in; every purchase goes through SignatureVerifier. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest
{
	private static BillingResult result(int responseCode)
	{
		return BillingResult.newBuilder().setResponseCode(responseCode).build();
	}

	/** A purchase as the store sends it, with a signature that the maker's key did not make */
	private static Purchase purchase(String sku, int storeState, String token) throws Exception
	{
		// JSON with the product id, store state and token, in the form Purchase parses.
		return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + storeState + ",\"purchaseToken\":\"" + token + "\"}", "c2lnbmF0dXJl");
	}

	@Test
	public void startupListsItemsThenBuyingEndsUnpaidAndResumeRefreshes()
	{
		ActivityController<AnnelidsActivity> controller = Robolectric.buildActivity(AnnelidsActivity.class).setup();
		Engine.idle();
		// Seven items, 0 to 6, are each reported at startup with state 1 and empty details.
		for (int item = 0; item < 7; item++)
			assertTrue(Engine.lines().contains("nativeFeatureStateChanged " + item + " 1 \"\""));
		// Startup also records the tripling coins property as no.
		assertTrue(Engine.lines("FirebaseAnalytics").contains("setUserProperty tripling_coins=no"));

		BillingManager billing = controller.get().billingManager;
		ShadowLog.clear();
		billing.beginBuyingItem(1);
		Engine.idle();
		assertEquals(Arrays.asList("nativeFeaturePurchasingDone 1 2"), Engine.lines());

		controller.pause().resume();
		assertEquals(BillingManager.BillingState.PHASE_PURCHASE_BILLING, billing.state.phase); // within 5 s of the buy
		// Clearing lastBuyTime puts the buy far enough back that the next resume refreshes:
		// offline first, then back to the purchase phase once the refresh has run.
		billing.state.lastBuyTime = 0;
		controller.pause().resume();
		assertEquals(BillingManager.BillingState.PHASE_OFFLINE, billing.state.phase);
		Engine.idle();
		assertEquals(BillingManager.BillingState.PHASE_PURCHASE_BILLING, billing.state.phase);
	}

	@Test
	public void purchaseStatesPendingUnverifiedAndMissing() throws Exception
	{
		BillingManager billing = Engine.launch().billingManager;
		// Two identical purchases with one token give a single report: item 2 with state 2 and the
		// token as details.
		billing.onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(purchase("super_power_weapons", 2, "p"), purchase("super_power_weapons", 2, "p")));
		billing.state.step = BillingManager.BillingState.USER_STEP_PURCHASE;
		billing.state.itemIndex = 3;
		// This purchase's signature does not verify, so no token is kept, the buy for item 3 ends
		// with 1, and the step returns to none.
		billing.onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(purchase("buy_coins_small_amount", 0, "c")));
		assertTrue(billing.state.tokenToItem.isEmpty());
		assertEquals(BillingManager.BillingState.USER_STEP_NONE, billing.state.step);
		// An empty list with the flag set reports every item back at state 1.
		billing.processPurchases(Collections.<Purchase>emptyList(), true);
		assertEquals(Arrays.asList("nativeFeatureStateChanged 2 2 \"p\"", "nativeFeaturePurchasingDone 3 1", "nativeFeatureStateChanged 0 1 \"\"",
			"nativeFeatureStateChanged 1 1 \"\"", "nativeFeatureStateChanged 2 1 \"\"", "nativeFeatureStateChanged 3 1 \"\"",
			"nativeFeatureStateChanged 4 1 \"\"", "nativeFeatureStateChanged 5 1 \"\"", "nativeFeatureStateChanged 6 1 \"\""), Engine.lines());
	}

	@Test
	public void consumeResponsesEndTheBuyAndRetry()
	{
		BillingManager billing = Engine.launch().billingManager;
		for (int code : new int[] {BillingResponseCode.OK, BillingResponseCode.USER_CANCELED, BillingResponseCode.ERROR, BillingResponseCode.SERVICE_TIMEOUT})
		{
			// Token, step and item are set again before each code, so each response starts from
			// the consuming step.
			billing.state.tokenToItem.put("t", 4);
			billing.state.step = BillingManager.BillingState.USER_STEP_CONSUMING;
			billing.state.itemIndex = 4;
			billing.onConsumeResponse(result(code), "t");
			Engine.idle();
		}
		// An unknown token changes nothing and reports nothing.
		billing.onConsumeResponse(result(BillingResponseCode.OK), "unknown");
		assertTrue(billing.state.tokenToItem.isEmpty());
		String consumed = "nativeFeaturePurchasingDone 4 0, nativeFeatureStateChanged 4 3 \"t\", nativeFeatureStateChanged 4 1 \"t\"";
		assertEquals("[" + consumed + ", nativeFeaturePurchasingDone 4 2, nativeFeaturePurchasingDone 4 1, " + consumed + "]", Engine.lines().toString());
	}

	@Test
	public void failedFlowRetriesWhileRetriesRemain()
	{
		BillingManager billing = Engine.launch().billingManager;
		for (int retries : new int[] {2, 1})
		{
			billing.state.buyRetries = retries;
			billing.state.step = BillingManager.BillingState.USER_STEP_PURCHASE;
			billing.state.itemIndex = 5;
			// With two retries left, the failed flow buys again; with one left, it ends item 5's
			// buy with 1.
			billing.onPurchasesUpdated(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
			Engine.idle();
		}
		billing.state.step = BillingManager.BillingState.USER_STEP_PURCHASE;
		billing.state.itemIndex = 6;
		// An error code other than disconnection ends item 6's buy with 1.
		billing.onPurchasesUpdated(result(BillingResponseCode.ERROR), null);
		// The retry bought again and the stand-in store ended it unpaid (2); the others failed (1).
		assertEquals(Arrays.asList("nativeFeaturePurchasingDone 5 2", "nativeFeaturePurchasingDone 5 1", "nativeFeaturePurchasingDone 6 1"),
			Engine.lines());
	}

	@Test
	public void signatureVerifierRefusesMissingBadKeyAndBadSignature() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		// A fresh 2048-bit RSA key pair signs "{}" with SHA1withRSA, and the public key is
		// Base64-encoded, the form verifySignature takes.
		KeyPair keys = generator.generateKeyPair();
		String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update("{}".getBytes());
		String signature = Base64.getEncoder().encodeToString(signer.sign());

		assertTrue(SignatureVerifier.verifySignature(key, "{}", signature));
		// One extra space in the data breaks the signature.
		assertFalse(SignatureVerifier.verifySignature(key, "{ }", signature));
		// Empty data, an empty key or an empty signature each return false rather than throw.
		assertFalse(SignatureVerifier.verifySignature(key, "", signature));
		assertFalse(SignatureVerifier.verifySignature("", "{}", signature));
		assertFalse(SignatureVerifier.verifySignature(key, "{}", ""));
		try
		{
			// A key that fails to parse throws IOException instead of returning false.
			SignatureVerifier.verifySignature("AAAA", "{}", signature);
			fail();
		}
		catch (IOException e)
		{
			assertTrue(e.getMessage().startsWith("Invalid key specification"));
		}
	}
}
