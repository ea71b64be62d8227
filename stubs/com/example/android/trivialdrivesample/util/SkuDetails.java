// Stand-in for the in-app billing helper's product details, from the PlayStore's catalog.
package com.example.android.trivialdrivesample.util;

import com.android.vending.PlayStore;

public class SkuDetails {
    private final PlayStore.Product product;

    SkuDetails(PlayStore.Product product) {
        this.product = product;
    }

    public String getPrice() {
        return product.price;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + product;
    }
}
