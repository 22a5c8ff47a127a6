// Stand-in for Google Play in-app billing (a billing service; not rebuilt): the helper that sets
// up billing and runs the purchase flow. There is no store here: setup succeeds, and a purchase
// is answered as cancelled by the user (unpaid) unless a test has set a paid purchase beforehand
// with setNextPurchase. The store's answer reaches the activity's onActivityResult, which passes
// it to handleActivityResult.
package ro.quaritia.lapescuit.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.UUID;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public static final String ITEM_TYPE_SUBS = "subs";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final String TAG = "IabHelper";

    private static Purchase nextPurchase;

    private boolean debugLog;
    private boolean setupDone;
    private boolean disposed;
    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Test hook: the store answers the next purchase flow as paid, with this purchase. Keys its
     * JSON leaves out are filled from the app's own launch call: productId (the sku),
     * developerPayload (the app's extra data), packageName, purchaseTime (now), purchaseState 0,
     * purchaseToken (new), orderId (new), autoRenewing (true for subscriptions). Used once.
     */
    public static synchronized void setNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    private static synchronized Purchase takeNextPurchase() {
        Purchase p = nextPurchase;
        nextPurchase = null;
        return p;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        logDebug("Starting in-app billing setup.");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (disposed) return;
                setupDone = true;
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    public boolean subscriptionsSupported() {
        checkNotDisposed();
        return setupDone;
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: launchPurchaseFlow");
        }
        logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
        this.requestCode = requestCode;
        this.purchasingItemType = itemType;
        this.purchaseListener = listener;

        Intent answer = new Intent();
        int resultCode;
        Purchase paid = takeNextPurchase();
        if (paid == null) {
            resultCode = Activity.RESULT_CANCELED;
            answer.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
        } else {
            try {
                JSONObject data = new JSONObject();
                data.put("orderId", "GPA." + UUID.randomUUID());
                data.put("packageName", act.getPackageName());
                data.put("productId", sku);
                data.put("purchaseTime", System.currentTimeMillis());
                data.put("purchaseState", 0);
                data.put("developerPayload", extraData);
                data.put("purchaseToken", UUID.randomUUID().toString());
                data.put("autoRenewing", ITEM_TYPE_SUBS.equals(itemType));
                JSONObject given = new JSONObject(paid.getOriginalJson());
                for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, given.get(key));
                }
                resultCode = Activity.RESULT_OK;
                answer.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
                answer.putExtra(RESPONSE_INAPP_PURCHASE_DATA, data.toString());
                answer.putExtra(RESPONSE_INAPP_SIGNATURE, paid.getSignature() != null ? paid.getSignature() : "");
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        deliverResult(act, requestCode, resultCode, answer);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        logDebug("Purchase result: " + resultCode + ", response " + responseCode);
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData"), null);
                return true;
            }
            try {
                Purchase purchase = new Purchase(purchasingItemType, purchaseData, signature);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
        purchaseListener = null;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void logDebug(String msg) {
        if (debugLog) Log.d(TAG, msg);
    }

    /** The store's answer comes back, later on the main thread, through the activity's onActivityResult. */
    private static void deliverResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
