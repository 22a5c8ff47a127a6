// Stand-in for the Facebook SDK (not served by any registry): the share dialog. There is no
// Facebook here: link content with an http(s) address is posted (a new post id is made), other
// content is refused; the answer reaches the activity's onActivityResult, which forwards it to
// the CallbackManager holding the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public final class ShareDialog {

    private static final String EXTRA_POST_ID = "post_id";
    private static final String EXTRA_ERROR = "error";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("FacebookSdk.sdkInitialize was not called");
        }
        this.activity = activity;
    }

    /**
     * True only for link content; the SDK's canShow can also accept photo or video content when
     * the Facebook app supports it.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else if (data != null && data.getStringExtra(EXTRA_POST_ID) != null) {
                            callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
                        } else {
                            callback.onError(new FacebookException(data != null ? data.getStringExtra(EXTRA_ERROR) : "No share result"));
                        }
                        return true;
                    }
                });
    }

    public void show(ShareContent content) {
        Intent answer = new Intent();
        Uri url = content.getContentUrl();
        if (!canShow(content.getClass())) {
            answer.putExtra(EXTRA_ERROR, "Unsupported share content");
        } else if (url == null || !("http".equals(url.getScheme()) || "https".equals(url.getScheme()))) {
            answer.putExtra(EXTRA_ERROR, "The link to share is not a web address");
        } else {
            answer.putExtra(EXTRA_POST_ID, UUID.randomUUID().toString());
        }
        // show always answers RESULT_OK, so onCancel never fires, unlike the SDK, where closing
        // the dialog calls onCancel; refusals reach onError.
        CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.SHARE_REQUEST_CODE, Activity.RESULT_OK, answer);
    }
}
