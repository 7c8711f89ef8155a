/*
 * Stand-in for Facebook's Android login SDK, which can't be had here: only the members FacebookLogin calls.
 * It signs in the account named by the system properties facebook.user.id and facebook.user.name;
 * with no facebook.user.id set, the sign-in is reported as cancelled.
 */
package com.facebook;

public class GraphResponse {
}
