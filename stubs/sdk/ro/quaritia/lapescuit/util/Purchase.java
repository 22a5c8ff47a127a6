// Stand-in for Google Play in-app billing (a billing service; not rebuilt): a purchase, read
// from the purchase data (JSON) that the store returns, with its signature.
package ro.quaritia.lapescuit.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String developerPayload;

    /**
     * jsonPurchaseInfo holds the store's keys: orderId, packageName, productId, purchaseTime,
     * purchaseState, developerPayload, purchaseToken, autoRenewing.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.orderId = o.optString("orderId");
        this.developerPayload = o.optString("developerPayload");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
