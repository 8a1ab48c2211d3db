package com.chartboost.sdk.Tracking;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Chartboost ad service: keeps each purchase it was asked to track, as the store
 * followed by the arguments in their order.
 */
public class CBAnalytics {
    public static final List<List<String>> TRACKED = new CopyOnWriteArrayList<List<String>>();

    public static void trackInAppGooglePlayPurchaseEvent(String title, String description, String price,
            String currency, String productId, String purchaseData, String purchaseSignature) {
        TRACKED.add(Arrays.asList("google", title, description, price, currency, productId, purchaseData, purchaseSignature));
    }

    public static void trackInAppAmazonStorePurchaseEvent(String title, String description, String price,
            String currency, String productId, String userId, String receiptId) {
        TRACKED.add(Arrays.asList("amazon", title, description, price, currency, productId, userId, receiptId));
    }
}
