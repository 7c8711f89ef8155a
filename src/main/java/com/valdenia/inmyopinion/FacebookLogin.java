/*
 * Starts a Facebook sign-in for the public_profile permission as soon as the activity is created,
 * and every outcome ends in finish(). On success it asks for the signed-in user's profile. The id
 * and name are written and RESULT_OK is set only when that profile arrives; otherwise the caller
 * sees the default RESULT_CANCELED. The callback is registered before the sign-in starts, and
 * onActivityResult forwards results to that same CallbackManager so they can reach it.
 */
package com.valdenia.inmyopinion;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Signs the user in with Facebook, stores the user's id and name in the "OpinionMainActivity"
 * preferences and finishes with RESULT_OK. A cancelled or failed sign-in stores nothing.
 */
public class FacebookLogin extends Activity {
    private static final String LOG_TAG = "FacebookLogin";
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if(object != null) {
                            // Mode 0 is MODE_PRIVATE. optString gives "" for a missing field, so a
                            // profile without a name stores an empty name rather than failing.
                            SharedPreferences.Editor editor = getSharedPreferences("OpinionMainActivity", 0).edit();
                            editor.putString("FACEBOOK_USER_ID", object.optString("id"));
                            editor.putString("FACEBOOK_USER_NAME", object.optString("name"));
                            // commit writes synchronously before setResult and finish. The result
                            // carries no Intent, so the caller gets the id and name only from
                            // these preferences.
                            editor.commit();
                            setResult(RESULT_OK);
                        }
                        finish();
                    }
                }).executeAsync();
            }

            @Override
            public void onCancel() {
                Log.v(LOG_TAG, "Login cancelled");
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Log.v(LOG_TAG, "Login failed: " + error.getMessage());
                finish();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
