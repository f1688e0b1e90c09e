/*
 * Loads a bitmap for a URL and hands it, together with the caller's opaque control object, to an
 * ImageCallBack. A null or empty URL yields null at once. A hit in the ACache store named by
 * FileName is delivered synchronously on the calling thread. Otherwise an AsyncTask downloads and
 * decodes the image off the main thread, writes it into the same store keyed by the URL string,
 * and delivers it on the main thread. The cache read and write only meet because both use the same
 * ACache name and the same URL key.
 */
package com.dorsario.wyyf.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class AsyncBitmapLoader {

    private static final String TAG = "AsyncBitmapLoader";
    /**
     * Sent as the user agent by the AndroidHttpClient that is created for each download.
     */
    private static final String userAgent = "iSTAR_USER_AGENT";
    /**
     * Name passed to ACache.get by both the read path and the write path; if the two differed,
     * downloaded images would never be found again.
     */
    private static final String FileName = "FileName";

    /**
     * Created lazily by getInstance and keeps the Context from that first call; contexts passed to
     * later calls are ignored.
     */
    private static AsyncBitmapLoader mAsyncBitmapLoader = null;
    private Context context;

    /**
     * The control object comes back unchanged so the receiver can tell which target the bitmap
     * belongs to; result may be null.
     */
    public interface ImageCallBack {
        void onSuccess(Object control, Bitmap result);
    }

    public AsyncBitmapLoader(Context context) {
        super();
        this.context = context;
    }

    /**
     * 生成单例对象
     *
     * @param context
     * @return
     */
    public static AsyncBitmapLoader getInstance(Context context) {
        if (mAsyncBitmapLoader == null) {
            mAsyncBitmapLoader = new AsyncBitmapLoader(context);
        }
        return mAsyncBitmapLoader;
    }

    /**
     * Steps run in a fixed order: empty URL, then local cache, then network; each earlier step
     * returns before the later ones.
     */
    public void loadBitmap(final Object control, final String imageURL, final ImageCallBack imageCallBack) {
        if (TextUtils.isEmpty(imageURL)) {
            // The callback runs only when both control and callback are non-null; otherwise the
            // empty URL is silently dropped.
            if (control != null && imageCallBack != null) {
                imageCallBack.onSuccess(control, null);
            }
            return;
        }
        // A cache hit stops here, so no AsyncTask is started for that URL.
        if (loadFromLocalCache(control, imageURL, imageCallBack)) {
            return;
        }
        loadFromServer(control, imageURL, imageCallBack);
    }

    /**
     * 加载本地图片资源
     *
     * @param control
     * @param imageURL
     * @param imageCallBack
     * @return
     */
    private boolean loadFromLocalCache(final Object control, final String imageURL, final ImageCallBack imageCallBack) {
        boolean isLoad = false;
        ACache aCache = ACache.get(context, FileName);
        Bitmap bitmap = aCache.getAsBitmap(imageURL);
        // Returns true on any hit, even when the callback was skipped because control or callback
        // was null, so no download follows.
        if (bitmap != null) {
            if (control != null && imageCallBack != null) {
                imageCallBack.onSuccess(control, bitmap);
            }
            isLoad = true;
        }
        return isLoad;
    }

    /**
     * 加载网络图片资源
     *
     * @param control
     * @param imageURL
     * @param imageCallBack
     */
    private void loadFromServer(final Object control, final String imageURL, final ImageCallBack imageCallBack) {
        // doInBackground runs on a worker thread and onPostExecute on the main thread, so the
        // callback can touch views.
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(final Void... params) {
                AndroidHttpClient androidHttpClient = AndroidHttpClient.newInstance(userAgent);
                HttpGet httpGet = new HttpGet(imageURL);
                InputStream inputStream = null;
                Bitmap bitmap = null;
                
                try {
                    HttpResponse httpResponse = androidHttpClient.execute(httpGet);
                    // The whole response body is read into memory first, then wrapped in a stream
                    // for the decoder.
                    inputStream = new ByteArrayInputStream(EntityUtils.toByteArray(httpResponse.getEntity()));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDither = false;
                    // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // Each dimension is halved, so an 800x600 image decodes to 400x300, a quarter
                    // of the pixels.
                    options.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                } catch (ClientProtocolException e) {
                    Log.d(TAG,"ClientProtocolException");
                } catch (Exception e) {
                    Log.d(TAG,"IOException");
                }finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Log.d(TAG,"IOException");
                        }
                        
                    }
                    // The client is created per request, so it is closed on every path.
                    androidHttpClient.close();
                }
                
                // Only successful decodes are cached, so a failed URL is fetched again next time;
                // the stored bitmap is the downsampled one.
                if (bitmap != null) {
                    writeToFile(imageURL, bitmap);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(final Bitmap result) {
                // result is null when the download or the decode failed.
                imageCallBack.onSuccess(control, result);
            }
        }.execute();
    }

    /**
     * Keyed by the URL, so the next loadBitmap call for the same URL is answered by
     * loadFromLocalCache.
     */
    private void writeToFile(String imageURL, Bitmap bitmap) {
        ACache aCache = ACache.get(context, FileName);
        aCache.put(imageURL, bitmap);
    }

}
