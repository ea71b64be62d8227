// Stand-in for the Play Store on this device, behind both billing APIs: the catalog (catalog.txt
// beside this file) and the purchases that the user owns. It answers unpaid: a purchase is refused
// while paid is false, and only tests set it.
package com.android.vending;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlayStore {
    public static boolean paid = false;
    private static final Map<String, Product> CATALOG = new LinkedHashMap<>();
    private static final List<Owned> OWNED = new CopyOnWriteArrayList<>();

    static {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PlayStore.class.getResourceAsStream("catalog.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length == 3 && !fields[0].startsWith("#")) CATALOG.put(fields[0], new Product(fields[0], fields[1], fields[2]));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static final class Product {
        public final String id;
        public final String type;
        public final String price;

        Product(String id, String type, String price) {
            this.id = id;
            this.type = type;
            this.price = price;
        }

        @Override
        public String toString() {
            return "{productId:" + id + ", type:" + type + ", price:" + price + "}";
        }
    }

    public static final class Owned {
        public final String sku;
        public final String type;
        public final String packageName;
        public final String payload;
        public final String token = UUID.randomUUID().toString();
        public final long purchaseTime = System.currentTimeMillis();
        public final String json;
        public volatile boolean acknowledged;

        Owned(String packageName, String sku, String type, String payload) {
            this.packageName = packageName;
            this.sku = sku;
            this.type = type;
            this.payload = payload;
            Map<String, Object> fields = new LinkedHashMap<>();
            // Play order ids are GPA. followed by dash-separated digit groups, but this stub
            // appends the purchase token's first eight characters instead.
            fields.put("orderId", "GPA." + token.substring(0, 8));
            fields.put("packageName", packageName);
            fields.put("productId", sku);
            fields.put("purchaseTime", purchaseTime);
            fields.put("purchaseState", 0);
            fields.put("developerPayload", payload);
            fields.put("purchaseToken", token);
            // Play's purchase JSON also carries the acknowledged flag, but this JSON is built once
            // here and leaves it out, so a later acknowledgement never shows in it.
            json = new JSONObject(fields).toString();
        }
    }

    public static Product product(String id) {
        return CATALOG.get(id);
    }

    /** The purchase screen's checkout: the new purchase, or null when the product isn't sold as that type or isn't paid. */
    public static Owned buy(String packageName, String sku, String type, String payload) {
        Product product = CATALOG.get(sku);
        if (!paid || product == null || !product.type.equals(type)) return null;
        Owned owned = new Owned(packageName, sku, type, payload);
        OWNED.add(owned);
        return owned;
    }

    /** Owned purchases of a type, or of all types for null. */
    public static List<Owned> owned(String type) {
        List<Owned> list = new ArrayList<>();
        for (Owned owned : OWNED) if (type == null || type.equals(owned.type)) list.add(owned);
        return list;
    }

    public static Owned ownedByToken(String token) {
        for (Owned owned : OWNED) if (owned.token.equals(token)) return owned;
        return null;
    }

    public static boolean consume(String token) {
        return OWNED.remove(ownedByToken(token));
    }
}
