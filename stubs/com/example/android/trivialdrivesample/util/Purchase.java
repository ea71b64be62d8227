// Stand-in for the in-app billing helper's purchase: one the PlayStore owns. Its signature is a
// digest of its JSON (the stand-in store holds no signing key).
package com.example.android.trivialdrivesample.util;

import android.util.Base64;

import com.android.vending.PlayStore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Purchase {
    private final PlayStore.Owned owned;

    Purchase(PlayStore.Owned owned) {
        this.owned = owned;
    }

    String getSku() {
        return owned.sku;
    }

    String getToken() {
        return owned.token;
    }

    public String getItemType() {
        return owned.type;
    }

    public String getDeveloperPayload() {
        return owned.payload;
    }

    public String getOriginalJson() {
        return owned.json;
    }

    public String getSignature() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(owned.json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + owned.type + "):" + owned.json;
    }
}
