/*
 * Immutable record of one purchase, as the app passes it to GalnofenInternal.trackPurchase, which
 * gives the same object to each purchase-tracking plugin.
 */
package galnofen.android.appevent.impl;

/**
 * One in-app purchase. purchaseResponse is the store's answer as JSON: "signedData" and
 * "signature" for google, "userId" and "receiptId" for amazon.
 */
public class TrackIapInfo {
    private final String appStore;
    private final String virtualGoodId;
    private final String appStoreProductTitle;
    private final String description;
    /**
     * A double, such as 0.99; currency is a separate code, such as USD.
     */
    private final double price;
    private final String currency;
    /**
     * Kept as raw JSON text; nothing here parses or checks it.
     */
    private final String purchaseResponse;

    public TrackIapInfo(String appStore, String virtualGoodId, String appStoreProductTitle, String description,
            double price, String currency, String purchaseResponse) {
        this.appStore = appStore;
        this.virtualGoodId = virtualGoodId;
        this.appStoreProductTitle = appStoreProductTitle;
        this.description = description;
        this.price = price;
        this.currency = currency;
        this.purchaseResponse = purchaseResponse;
    }

    public String getAppStore() {
        return appStore;
    }

    public String getVirtualGoodId() {
        return virtualGoodId;
    }

    public String getAppStoreProductTitle() {
        return appStoreProductTitle;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPurchaseResponse() {
        return purchaseResponse;
    }
}
