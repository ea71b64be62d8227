/*
 * Drives GPay under Robolectric against PlayStore; the callback turns each report into one line of
 * events, so tests can assert both content and order. buy() starts a payment, requires a purchase
 * screen started with code 10001 and feeds RESULT_OK back. PlayStore.paid decides whether that
 * purchase is paid.
 */
package com.pridelio.libgooglepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.PlayDeveloperApiServer;
import com.android.vending.PlayStore;
import com.example.android.trivialdrivesample.util.Purchase;
import com.pridelio.rinzzgplib.PridelioGoogleSignIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GPayTest {
    private static final String KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA";
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    private final GPay.PurchaseCallBack callback = new GPay.PurchaseCallBack() {
        public void onPurchaseSuccess(String strReceipt, String strSignature) { events.add("success " + strReceipt); }
        public void onPurchaseFailed(String strError) { events.add("failed " + strError); }
        public void onRestore() { events.add("restore"); }
        public void onShopInfo(String shopinfojsonstr) { events.add("shop " + shopinfojsonstr); }
        public void onPurchasesResult(String subscriptionId, String packageName, String purchaseToken) {
            events.add("purchases " + subscriptionId + " " + packageName + " " + purchaseToken);
        }
        public void onExpiryTimeMillis(long expiryTimeMillis) { events.add("expiry " + expiryTimeMillis); }
        public void onBillingSetupFinished() { events.add("setup"); }
    };

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * PlayStore.paid is static; resetting it keeps one paid test from making the next test's
     * purchases succeed.
     */
    @After
    public void unpaid() {
        PlayStore.paid = false;
    }

    /**
     * Clearing events after construction hides the setup report from the test.
     */
    private GPay setUp() {
        GPay gpay = new GPay(activity, KEY, List.of(), callback);
        events.clear();
        return gpay;
    }

    /**
     * With no screen started, started is null and reading requestCode throws.
     */
    private Intent purchaseScreen() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, started.requestCode);
        return started.intent;
    }

    /**
     * Returns the screen's type extra: inapp when isInapp is true, subs for the supervip
     * subscription.
     */
    private String buy(GPay gpay, String productId, boolean isInapp) {
        gpay.makePayment(productId, isInapp);
        String type = purchaseScreen().getStringExtra("type");
        gpay.onActivityResult(10001, Activity.RESULT_OK, null);
        return type;
    }

    /**
     * Buys only when PlayStore owns no subscription yet; otherwise it reuses the first owned one
     * and starts no new screen.
     */
    private PlayStore.Owned subscription(GPay gpay) {
        if (PlayStore.owned("subs").isEmpty()) assertEquals("subs", buy(gpay, "iap_subscribe_supervip", false));
        return PlayStore.owned("subs").get(0);
    }

    private String lastEvent() {
        return events.get(events.size() - 1);
    }

    /**
     * Construction alone reports setup, then one shop line that keeps catalog ids in the order
     * asked; no_such_product is dropped without failing setup.
     */
    @Test
    public void setupReportsThePricesOfCatalogProductsOnly() {
        new GPay(activity, KEY, List.of("iap_coins_small", "no_such_product", "iap_subscribe_supervip"), callback);
        assertEquals(List.of("setup", "shop [{\"productId\":\"iap_coins_small\",\"price\":\"$0.99\"}, "
                + "{\"productId\":\"iap_subscribe_supervip\",\"price\":\"$3.99\"}]"), events);
    }

    /**
     * Here the constructor shows an alert and reports nothing, so the refused payment is the only
     * event and no screen starts.
     */
    @Test
    public void withoutSetupPaymentFailsAndAlerts() {
        GPay gpay = new GPay(activity, "", List.of("iap_coins_small"), callback);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        gpay.makePayment("iap_coins_small", true);
        assertEquals(List.of("failed Setup is not correct"), events);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void unpaidPurchaseFails() {
        GPay gpay = setUp();
        assertEquals("inapp", buy(gpay, "iap_coins_large", true));
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("failed Error purchasing"));
        // 9001 is not GPay's request code, so this result adds no event.
        gpay.onActivityResult(9001, Activity.RESULT_OK, null);
        assertEquals(1, events.size());
    }

    @Test
    public void paidConsumableIsConsumed() {
        PlayStore.paid = true;
        GPay gpay = setUp();
        buy(gpay, "iap_coins_large", true);
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("success {") && events.get(0).contains("\"productId\":\"iap_coins_large\""));
        // PlayStore no longer owning the item shows it was consumed.
        assertTrue(PlayStore.owned("inapp").stream().noneMatch(owned -> owned.sku.equals("iap_coins_large")));
    }

    @Test
    public void ownedNonConsumableIsRestored() {
        PlayStore.paid = true;
        GPay gpay = setUp();
        buy(gpay, "iap_remove_ads", false);
        // Paying again for the owned product starts no screen and reports restore.
        gpay.makePayment("iap_remove_ads", false);
        assertEquals("restore", lastEvent());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void ownedPurchaseIsVerifiedByPayloadAndConsumedWithoutScreen() {
        PlayStore.paid = true;
        GPay gpay = setUp();
        buy(gpay, "iap_coins_small", false);
        Purchase[] owned = new Purchase[1];
        // owned[0] is read next, so this relies on the listener running before queryInventoryAsync
        // returns.
        gpay.mHelper.queryInventoryAsync((result, inventory) -> owned[0] = inventory.getPurchase("iap_coins_small"));
        // The payload check follows gpay.mProductid: true while it names the owned product, false
        // after it is switched to iap_coins_large.
        assertTrue(gpay.verifyDeveloperPayload(owned[0]));
        gpay.mProductid = "iap_coins_large";
        assertFalse(gpay.verifyDeveloperPayload(owned[0]));

        // An owned item skips the screen, reports success with its original JSON and is consumed.
        gpay.makePayment("iap_coins_small", true);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("success " + owned[0].getOriginalJson(), lastEvent());
        assertTrue(PlayStore.owned("inapp").stream().noneMatch(purchase -> purchase.sku.equals("iap_coins_small")));
    }

    @Test
    public void subscriptionIsAcknowledgedAndReported() {
        PlayStore.paid = true;
        GPay gpay = setUp();
        PlayStore.Owned subscription = subscription(gpay);
        assertFalse(subscription.acknowledged);
        gpay.queryPurchases("", true);
        assertTrue(subscription.acknowledged);
        // The empty subscriptionId leaves two spaces: purchases, empty id, package name, token.
        assertEquals("purchases  com.pridelio.libgooglepay " + subscription.token, lastEvent());
    }

    @Test
    public void subscriptionExpiryComesFromTheDeveloperApi() throws Exception {
        PlayStore.paid = true;
        GPay gpay = setUp();
        PlayStore.Owned subscription = subscription(gpay);

        // start() returns at once if the server already runs, so later runs in one JVM reuse it.
        PlayDeveloperApiServer.start();
        System.setProperty("androidpublisher.rootUrl", PlayDeveloperApiServer.ROOT_URL);
        PridelioGoogleSignIn.signIn(activity, "web-client-id", null);
        assertFalse(PridelioGoogleSignIn.authorization().isEmpty());

        gpay.getSubsExpiryTimeMillis("iap_subscribe_supervip", "com.pridelio.libgooglepay", subscription.token);
        // Expected expiry is purchaseTime plus 30 days; for example, a purchaseTime of 1,000 ms
        // gives 2,592,001,000.
        assertEquals("expiry " + (subscription.purchaseTime + TimeUnit.DAYS.toMillis(30)), lastEvent());
        int count = events.size();
        // The server answers 404 for an unknown token, and GPay then calls back nothing.
        gpay.getSubsExpiryTimeMillis("iap_subscribe_supervip", "com.pridelio.libgooglepay", "unknown-token");
        assertEquals(count, events.size());
    }

    @Test
    public void skuDetailsAreLogged() {
        // The subs query logs each detail under GoogleBilling, printed from its PlayStore product.
        setUp().querySkuDetailsAsync("iap_subscribe_supervip", false);
        assertTrue(ShadowLog.getLogsForTag("GoogleBilling").stream().anyMatch(log ->
                log.msg.equals("skuDetailsList:[SkuDetails: {productId:iap_subscribe_supervip, type:subs, price:$3.99}]")));
    }

    @Test
    public void destroyDisposesTheHelper() {
        GPay gpay = setUp();
        // The result arrives after onDestroy and fails with the message unkonw.
        gpay.makePayment("iap_coins_large", true);
        gpay.onDestroy();
        gpay.onActivityResult(10001, Activity.RESULT_OK, null);
        assertEquals(List.of("failed unkonw"), events);
    }
}
