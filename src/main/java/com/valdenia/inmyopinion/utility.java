/*
 * Writes verbose log lines under the caller's tag: one "header name: value" line per header, and
 * one line for a status code. logHeaders needs a non-null array.
 */
package com.valdenia.inmyopinion;

import android.util.Log;

import org.apache.http.Header;

/**
 * Logging helpers for the server's answers in HttpOperation.
 */
public class utility {

    public static void logHeaders(String tag, Header[] headers) {
        for (Header header : headers) {
            Log.v(tag, "header " + header.getName() + ": " + header.getValue());
        }
    }

    public static void logStatusCode(String tag, int statusCode) {
        Log.v(tag, "status code = " + statusCode);
    }
}
