// Stand-in for Google Play in-app billing (a billing service; not rebuilt). There is no store
// here: setup succeeds, and a purchase comes back unpaid (cancelled) unless a test has set a paid
// one beforehand with setNextPurchase. The answer reaches the activity's onActivityResult, which
// hands it to handleActivityResult, as a store's answer would.
package ro.quaritia.lapescuit.util;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.UUID;

public class IabHelper {

    static final int RESULT_OK = 0;
    static final int RESULT_CANCELLED = 1;

    private static Purchase nextPurchase;

    private boolean setupDone;
    private int requestCode;
    private String itemType;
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

    /**
     * The context and public key are ignored, so no purchase signature is ever checked, whereas
     * the billing helper verifies each purchase against that key.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Test hook, for a test's own call only: the next purchase is paid, with this purchase. Keys its
     * JSON leaves out come from the app's own purchase call: productId (the sku), developerPayload,
     * packageName, purchaseTime (now), purchaseState 0, purchaseToken, orderId, autoRenewing.
     */
    public static synchronized void setNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(RESULT_OK, "Billing ready"));
            }
        });
    }

    /**
     * True once setup has run, without asking the store whether subscriptions are supported.
     */
    public boolean subscriptionsSupported() {
        return setupDone;
    }

    /**
     * Runs whether or not setup has finished, where the billing helper first throws
     * IllegalStateException.
     */
    public void launchPurchaseFlow(final Activity activity, String sku, String itemType, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        this.requestCode = requestCode;
        this.itemType = itemType;
        this.purchaseListener = listener;
        final Intent answer = new Intent();
        Purchase paid;
        synchronized (IabHelper.class) {
            paid = nextPurchase;
            nextPurchase = null;
        }
        if (paid != null) {
            try {
                JSONObject data = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                        .put("packageName", activity.getPackageName()).put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", extraData).put("purchaseToken", UUID.randomUUID().toString())
                        .put("autoRenewing", "subs".equals(itemType));
                JSONObject given = new JSONObject(paid.getOriginalJson());
                for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, given.get(key));
                }
                answer.putExtra("purchase", data.toString()).putExtra("signature", paid.getSignature());
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        final int resultCode = paid == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, requestCode, resultCode, answer);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        String purchase = data == null ? null : data.getStringExtra("purchase");
        if (resultCode != Activity.RESULT_OK || purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(RESULT_CANCELLED, "Purchase cancelled"), null);
            return true;
        }
        try {
            listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Purchase paid"),
                    new Purchase(itemType, purchase, data.getStringExtra("signature")));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(RESULT_CANCELLED, "Unreadable purchase"), null);
        }
        return true;
    }

    public void dispose() {
        setupDone = false;
        purchaseListener = null;
    }
}
