/*
 * Stand-in for Facebook's Android login SDK, which can't be had here: only the members FacebookLogin calls.
 * It signs in the account named by the system properties facebook.user.id and facebook.user.name;
 * with no facebook.user.id set, the sign-in is reported as cancelled.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Reports the sign-in of the account set in facebook.user.id, or a cancel, on the main thread. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = this.callback;
        final String userId = System.getProperty("facebook.user.id", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userId.isEmpty())
                    callback.onCancel();
                else
                    callback.onSuccess(new LoginResult(new AccessToken(userId)));
            }
        });
    }
}
