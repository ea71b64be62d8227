// Stand-in for the Play Billing Library's purchase: one the PlayStore owns.
package com.android.billingclient.api;

import com.android.vending.PlayStore;

import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final PlayStore.Owned owned;

    Purchase(PlayStore.Owned owned) {
        this.owned = owned;
    }

    /**
     * Always PURCHASED here; the library can also report PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return owned.acknowledged;
    }

    public String getPurchaseToken() {
        return owned.token;
    }

    public String getPackageName() {
        return owned.packageName;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + owned.json;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }

        @Override
        public String toString() {
            return billingResult + " " + purchases;
        }
    }
}
