// Stand-in for the Play Billing Library's client, over the PlayStore stand-in. Purchases are made
// only through the in-app billing helper's flow here, so no update reaches the purchases listener.
package com.android.billingclient.api;

import android.content.Context;

import com.android.vending.PlayStore;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private BillingClient() {
    }

    /**
     * The context is ignored.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // Reports OK at once on the calling thread; the library connects asynchronously and may
        // report failure.
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "Connected"));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        PlayStore.Owned owned = PlayStore.ownedByToken(params.purchaseToken);
        if (owned == null) {
            listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"));
            return;
        }
        owned.acknowledged = true;
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "Acknowledged"));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (PlayStore.Owned owned : PlayStore.owned(skuType)) purchases.add(new Purchase(owned));
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    /**
     * Answers synchronously here, unlike the library, and skips unknown ids and ids of another
     * type.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String id : params.skus) {
            PlayStore.Product product = PlayStore.product(id);
            if (product != null && product.type.equals(params.type)) details.add(new SkuDetails(product));
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }
}
