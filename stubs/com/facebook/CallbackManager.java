/*
 * Stand-in for Facebook's Android login SDK, which can't be had here: only the members FacebookLogin calls.
 * It signs in the account named by the system properties facebook.user.id and facebook.user.name;
 * with no facebook.user.id set, the sign-in is reported as cancelled.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The stand-in reports its results directly, never through an activity result.
                    return false;
                }
            };
        }
    }
}
