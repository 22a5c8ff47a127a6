// Stand-in for the Facebook SDK (not served by any registry): login with read permissions. There
// is no Facebook here: the login dialog is answered by a user who grants what is asked; a new
// token is made, and the answer reaches the activity's onActivityResult, which forwards it to
// the CallbackManager holding the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class LoginManager {

    private static final String EXTRA_TOKEN = "access_token";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_REQUESTED = "requested_permissions";
    private static final String EXTRA_GRANTED = "granted_permissions";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("FacebookSdk.sdkInitialize was not called");
        }
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return onLoginResult(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent answer = new Intent();
        AccessToken current = AccessToken.getCurrentAccessToken();
        // The SDK takes the user id and token from Facebook; here the current token's user id is
        // kept, else a random number is made, and the token is a random UUID.
        answer.putExtra(EXTRA_USER_ID, current != null ? current.getUserId()
                : String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits())));
        answer.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
        answer.putStringArrayListExtra(EXTRA_REQUESTED, new ArrayList<String>(permissions));
        answer.putStringArrayListExtra(EXTRA_GRANTED, new ArrayList<String>(permissions));
        // A login started here always ends in onSuccess with nothing denied, while the SDK can end
        // in onCancel, onError or denied permissions.
        CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK, answer);
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
            callback.onError(new FacebookException("Unexpected login result"));
            return true;
        }
        List<String> granted = data.getStringArrayListExtra(EXTRA_GRANTED);
        Set<String> denied = new HashSet<String>(data.getStringArrayListExtra(EXTRA_REQUESTED));
        denied.removeAll(granted);
        AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID), granted);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token, denied));
        return true;
    }
}
