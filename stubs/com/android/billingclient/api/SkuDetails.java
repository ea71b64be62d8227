// Stand-in for the Play Billing Library's product details, from the PlayStore's catalog.
package com.android.billingclient.api;

import com.android.vending.PlayStore;

public class SkuDetails {
    private final PlayStore.Product product;

    SkuDetails(PlayStore.Product product) {
        this.product = product;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + product;
    }
}
