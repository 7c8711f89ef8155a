package com.valdenia.inmyopinion.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the users' photos into the rows: each picture is fetched and decoded off the main thread,
 * set on its view on the main thread, and kept, so that rows built again take the kept picture.
 */
public class ImageLoader {
    private static final String LOG_TAG = "ImageLoader";

    private Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    // One thread, so that a second row with the same URL finds the picture kept by the first.
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        Bitmap bitmap = memoryCache.get(url);
        if(bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                if(bitmap != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    private Bitmap getBitmap(String url) {
        Bitmap bitmap = memoryCache.get(url);
        if(bitmap != null)
            return bitmap;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            if(bitmap == null) {
                Log.v(LOG_TAG, "Could not decode the picture at " + url);
                return null;
            }
            memoryCache.put(url, bitmap);
        } catch (Exception e) {
            Log.v(LOG_TAG, "Could not fetch " + url + ": " + e);
        }
        return bitmap;
    }
}
