/*
 * Bitmap-based loader using a soft-reference memory map, the ImageFileCache and HttpURLConnection
 * downloads decoded with BitmapFactory. A memory or file hit returns the Bitmap at once, with a
 * file hit also stored in memory. A miss returns null and starts a worker thread that fills both
 * caches and posts the Bitmap through a Handler to the ImageCallback on the caller's thread.
 */
package com.obvovik.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class JPWAsyncImageLoad {
    private ImageFileCache imageFileCache = null;
    /**
     * The values are soft references, so entries may be cleared under memory pressure and are then
     * treated as misses; access is synchronized on the map because the worker thread writes to it.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    public JPWAsyncImageLoad() {
        imageFileCache = new ImageFileCache();
    }

    /**
     * The ImageView is not used and the callback is empty, so this overload only fills the caches
     * and returns a cached Bitmap or null.
     */
    public Bitmap loadDrawable(final String imageUrl, final ImageView imageView) {
        return loadDrawable(imageUrl, new ImageCallback() {
            @Override
            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
            }
        });
    }

    public Bitmap loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        SoftReference<Bitmap> softReference;
        synchronized (imageCache) {
            softReference = imageCache.get(imageUrl);
        }
        if (softReference != null) {
            Bitmap drawable = softReference.get();
            if (drawable != null) {
                Log.d("AsyncImageLoader", "AsyncImageLoader from Mem!---------");
                return drawable;
            }
        }

        // When the file cache misses, the else branch downloads instead.
        Bitmap result = imageFileCache.getImage(imageUrl);
        if (result != null) {
            Log.d("AsyncImageLoader", "AsyncImageLoader from SDCard!---------");
            synchronized (imageCache) {
                imageCache.put(imageUrl, new SoftReference<Bitmap>(result));
            }
        } else {
            // Handler() binds to the calling thread's Looper, which therefore must exist, normally
            // the UI thread.
            final Handler handler = new Handler() {
                public void handleMessage(Message message) {
                    imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
                }
            };
            new Thread() {
                public void run() {
                    Bitmap drawable = loadImageFromUrl(imageUrl);
                    if (drawable != null) {
                        synchronized (imageCache) {
                            imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
                        }
                        // The Bitmap is posted to the callback before it is saved to the file
                        // cache; a null decode sends nothing.
                        Message message = handler.obtainMessage(0, drawable);
                        handler.sendMessage(message);
                        imageFileCache.saveBitmap(drawable, imageUrl);
                    }
                }
            }.start();
        }
        // Holds the file-cache Bitmap on a hit and null when a download was started.
        return result;
    }

    /**
     * Blocks on the network from the worker thread; connection errors are printed and swallowed,
     * leaving inputStream null.
     */
    public Bitmap loadImageFromUrl(String url) {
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

        Bitmap d = null;
        try {
            d = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (OutOfMemoryError E) {
            // After an OutOfMemoryError it requests GC and finalization, then decodes once more
            // from the same stream.
            System.gc();
            System.runFinalization();
            d = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {

        } finally {
            // Closes the stream and disconnects on every path.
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
        public void imageLoaded(Bitmap imageDrawable, String imageUrl);
    }
}
