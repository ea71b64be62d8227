// Stand-in for the in-app billing helper, over the PlayStore stand-in. Setup fails on an empty
// public key; a purchase flow starts the store's purchase screen for result, and its result is a
// failure while the store is unpaid.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.vending.PlayStore;

import java.util.List;

public class IabHelper {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ERROR = 6;
    static final int RESULT_ITEM_NOT_OWNED = 8;
    static final int RESULT_DEVELOPER_ERROR = 5;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Context context;
    private final String publicKey;
    private boolean debugLogging;
    private OnIabPurchaseFinishedListener purchaseListener;
    private int requestCode;
    private String sku;
    private String itemType;
    private String payload;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void log(String message) {
        if (debugLogging) Log.d("IabHelper", message);
    }

    /**
     * Calls the listener before returning and checks only that a key is given, while the sample's
     * helper binds to the billing service and reports once it connects.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        if (publicKey == null || publicKey.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(RESULT_DEVELOPER_ERROR, "No public key to verify purchases with"));
        } else {
            listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /**
     * Calls the listener before this returns, not from a background thread as the sample's helper
     * does, and looks up details only for moreSkus, not also for owned products.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        for (PlayStore.Owned owned : PlayStore.owned(null)) inventory.purchases.put(owned.sku, new Purchase(owned));
        if (querySkuDetails && moreSkus != null) {
            for (String id : moreSkus) {
                PlayStore.Product product = PlayStore.product(id);
                if (product != null) inventory.details.put(id, new SkuDetails(product));
            }
        }
        log("inventory: " + inventory.purchases.keySet() + ", details: " + inventory.details.keySet());
        listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launch(activity, sku, "inapp", requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launch(activity, sku, "subs", requestCode, listener, extraData);
    }

    private void launch(Activity activity, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        this.sku = sku;
        this.itemType = itemType;
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        this.payload = extraData;
        log("launching the purchase screen for " + sku + " (" + itemType + ")");
        activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("sku", sku).putExtra("type", itemType), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != this.requestCode) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(RESULT_USER_CANCELED, "User canceled."), null);
            return true;
        }
        // Checks no signature against the public key here, unlike the sample's helper.
        PlayStore.Owned owned = PlayStore.buy(context.getPackageName(), sku, itemType, payload);
        if (owned == null) {
            listener.onIabPurchaseFinished(new IabResult(RESULT_ERROR, "The store refused the purchase of " + sku), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Success"), new Purchase(owned));
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (PlayStore.consume(purchase.getToken())) {
            listener.onConsumeFinished(purchase, new IabResult(RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
        }
    }

    public void dispose() {
        log("Disposing.");
        purchaseListener = null;
    }
}
