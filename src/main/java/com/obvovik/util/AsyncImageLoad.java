/*
 * Loads Drawables by URL through three tiers: an in-memory map of soft references, the
 * ImageFileCache, and finally a background HTTP GET made with Apache HttpClient. A hit in either
 * cache returns the Drawable at once. On a miss, loadDrawable returns null and starts a worker
 * thread that downloads the image, stores it in both caches and hands it to an ImageCallback on
 * the caller's thread through a Handler. An optional verifyKey, set before loading, is sent as an
 * Authorization header.
 */
package com.obvovik.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncImageLoad {
    private ImageFileCache imageFileCache = null;
    /**
     * Soft references let the runtime clear decoded images under memory pressure; a cleared entry
     * behaves like a miss and falls through to the file cache. Access is synchronized on the map
     * because the download thread also writes to it.
     */
    private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    private String verifyKey = null;

    public AsyncImageLoad() {
        imageFileCache = new ImageFileCache();
    }

    /**
     * The callback only fires after a download, so on a cache hit the view is not touched and the
     * caller must apply the returned Drawable itself.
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
                return drawable;
            }
        }

        // A file-cache hit is promoted into the memory map so the next call for this URL skips the
        // file lookup.
        Bitmap result = imageFileCache.getImage(imageUrl);
        if (result != null) {
            Drawable drawable = new BitmapDrawable(result);
            if (drawable != null) {
                synchronized (imageCache) {
                    imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                }
                return drawable;
            }
        }

        // The no-argument Handler binds to the calling thread's Looper, so this method must run on
        // a thread with a Looper, normally the UI thread, where the callback then runs.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };
        // Every miss starts its own thread, so two calls for the same URL before the first
        // finishes download it twice.
        new Thread() {
            public void run() {
                Drawable drawable = loadImageFromUrl(imageUrl);
                if (drawable != null) {
                    synchronized (imageCache) {
                        imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                    }
                    // The callback is posted before the file save so the UI does not wait on the
                    // disk write; if the download yields null, no message is sent and the callback
                    // never runs.
                    Message message = handler.obtainMessage(0, drawable);
                    handler.sendMessage(message);

                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    Bitmap bm = bd.getBitmap();
                    imageFileCache.saveBitmap(bm, imageUrl);
                }
            }
        }.start();
        // A null return means the image is pending and will arrive through the callback.
        return null;
    }

    /**
     * Blocks on the network and is called from the worker thread in loadDrawable. Request errors
     * are printed and swallowed, leaving inputStream null.
     */
    public Drawable loadImageFromUrl(String url) {
        InputStream inputStream = null;
        HttpClient httpclient = null;
        try {
            HttpGet httpRequest = new HttpGet(url);
            if (verifyKey != null) {
                // For example, a verifyKey of abc produces the header value "APIV1 appid=abc".
                httpRequest.setHeader("Authorization", "APIV1 appid="+verifyKey);
            }
            httpclient = new DefaultHttpClient();//http请求
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // Any status other than 200 leaves inputStream null, so no image is produced for error
            // responses.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {//if http response status is OK
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Decode exceptions are swallowed, leaving d null, which callers treat as a failed load.
        Drawable d = null;
        try {
            d = Drawable.createFromStream(inputStream, "src");
            inputStream.close();
        } catch (OutOfMemoryError E) {
            // After an OutOfMemoryError it requests garbage collection and finalization, then
            // decodes once more from the same stream.
            System.gc();
            System.runFinalization();
            d = Drawable.createFromStream(inputStream, "src");
        } catch (Exception e) {

        } finally {
            // The finally block runs on every path, so the stream is closed and the per-call
            // client's connection manager is shut down even after a failure.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return d;
    }

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }


    public String getVerifyKey() {
        return verifyKey;
    }

    /**
     * Applies to each loadImageFromUrl that runs afterwards; null removes the Authorization
     * header.
     */
    public void setVerifyKey(String verifyKey) {
        this.verifyKey = verifyKey;
    }
}
