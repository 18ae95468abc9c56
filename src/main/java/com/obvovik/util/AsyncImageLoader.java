/*
 * Loads Drawables by URL from a soft-reference memory map, then the ImageFileCache, then the
 * network via HttpURLConnection, logging which cache served a hit. Cache hits return
 * synchronously. A miss returns null while a worker thread downloads the image, fills both caches
 * and posts the result through a Handler to the ImageCallback on the caller's thread.
 */
package com.obvovik.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {
    private ImageFileCache imageFileCache = null;
    /**
     * Soft values may be cleared by the runtime, and such an entry is handled as a miss; the map
     * is guarded by its own lock because the worker thread writes to it.
     */
    private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

    public AsyncImageLoader() {
        imageFileCache = new ImageFileCache();
    }

    /**
     * The wrapped callback sets the view only after a download; a cached Drawable is just
     * returned, so the caller must apply it.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageView imageView) {
        return loadDrawable(imageUrl, new ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                if (imageDrawable != null) {
                    imageView.setBackgroundDrawable(imageDrawable);
                }
            }
        });
    }

    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        SoftReference<Drawable> softReference;
        synchronized (imageCache) {
            softReference = imageCache.get(imageUrl);
        }
        if (softReference != null) {
            Drawable drawable = softReference.get();
            if (drawable != null) {
                Log.d("AsyncImageLoader", "AsyncImageLoader from Mem!---------");
                return drawable;
            }
        }

        // A file-cache hit is also stored in memory so later calls return from the map.
        Bitmap result = imageFileCache.getImage(imageUrl);
        if (result != null) {
            Log.d("AsyncImageLoader", "AsyncImageLoader from SDCard!---------");
            Drawable drawable = new BitmapDrawable(result);
            if (drawable != null) {
                synchronized (imageCache) {
                    imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                }
                return drawable;
            }
        }

        // Handler() uses the calling thread's Looper, so callers need one, normally the UI thread.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };
        new Thread() {
            public void run() {
                Drawable drawable = loadImageFromUrl(imageUrl);
                if (drawable != null) {
                    synchronized (imageCache) {
                        imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                    }
                    // The callback is posted before the bitmap is written to the file cache; a
                    // null download sends nothing, so the callback is skipped.
                    Message message = handler.obtainMessage(0, drawable);
                    handler.sendMessage(message);

                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    Bitmap bm = bd.getBitmap();
                    imageFileCache.saveBitmap(bm, imageUrl);
                }
            }
        }.start();
        // Null signals a pending download rather than a failure.
        return null;
    }

    /**
     * Runs on the worker thread. Unlike the HttpClient loader, it checks no status code and sends
     * no header, and errors opening the connection are printed and swallowed.
     */
    public Drawable loadImageFromUrl(String url) {
        InputStream inputStream = null;
        HttpURLConnection hp = null;
        try {
            URL imageUrl = new URL(url);
            hp = (HttpURLConnection) imageUrl.openConnection();
            inputStream = hp.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Drawable d = null;
        try {
            d = Drawable.createFromStream(inputStream, "src");
            inputStream.close();
        } catch (OutOfMemoryError E) {
            System.gc();
            System.runFinalization();
            // After an OutOfMemoryError it requests GC and finalization, then retries the decode
            // on the same stream.
            d = Drawable.createFromStream(inputStream, "src");
        } catch (Exception e) {

        } finally {
            // Always closes the stream and disconnects, whether or not decoding succeeded.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (hp != null) {
                hp.disconnect();
            }
        }
        return d;
    }

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }
}
