package com.telreza.boilerplate.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.telreza.boilerplate.utils.FbbUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes scaled bitmaps of image files (or http addresses) off the main thread, keeps them in a
 * memory cache and answers on the main thread. Answers for a finishing activity are dropped.
 */
public class FileIconLoader {
    public static final int DEFAULT_SIZE_IN_PX = 320;

    public interface OnFileIconLoaderListener {
        void onFileIconLoadingComplete(Bitmap bitmap);

        void onFileIconLoadingError();
    }

    private static LruCache<String, Bitmap> cache;
    private static ExecutorService executor;
    private static Handler mainHandler;

    public static void initialize(Context context) {
        // An eighth of the heap, counted in KB.
        int cacheSizeInKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(cacheSizeInKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
        executor = Executors.newFixedThreadPool(2);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Loads the image at the path or http address, scaled down to about sizeInPx on its shorter
     * side.
     */
    public static void loadAsync(final Activity activity, final String pathOrUrl, final int sizeInPx, final OnFileIconLoaderListener listener) {
        final String key = pathOrUrl + "#" + sizeInPx;
        final Bitmap cached = cache.get(key);
        if (cached != null && !cached.isRecycled()) {
            answer(activity, cached, listener);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(readAll(pathOrUrl), sizeInPx);
                } catch (IOException e) {
                    FbbUtils.logWarning("FileIconLoader", "loading " + pathOrUrl + " failed : " + e);
                }
                if (bitmap != null) {
                    cache.put(key, bitmap);
                }
                answer(activity, bitmap, listener);
            }
        });
    }

    private static void answer(final Activity activity, final Bitmap bitmap, final OnFileIconLoaderListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.isFinishing()) {
                    return;
                }
                if (bitmap != null) {
                    listener.onFileIconLoadingComplete(bitmap);
                } else {
                    listener.onFileIconLoadingError();
                }
            }
        });
    }

    private static byte[] readAll(String pathOrUrl) throws IOException {
        return FbbUtils.readFully(pathOrUrl.startsWith("http") ? new URL(pathOrUrl).openStream() : new FileInputStream(pathOrUrl));
    }

    private static Bitmap decode(byte[] data, int sizeInPx) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= sizeInPx && options.outHeight / (sampleSize * 2) >= sizeInPx) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
