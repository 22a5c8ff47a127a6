/*
 * Keeps a process-wide cache from url to bitmap, plus a per-loader map from each ImageView to the
 * url it was last asked to show. DisplayImage shows a cached bitmap at once. Otherwise it clears
 * the view, downloads on one of three worker threads and posts the result to the main thread. The
 * result is applied only if the view still wants that url.
 */
package ro.quaritia.lapescuit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Incarca pozele de la server in afara firului principal si le afiseaza in ImageView-uri;
// pana soseste poza se afiseaza un fundal gri, iar un rand refolosit isi afiseaza propria poza
public class ImageLoader {

    /**
     * Static, so every ImageLoader shares these bitmaps for the life of the process; nothing here
     * removes entries.
     */
    private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Weak keys let views be collected; each value is the latest url requested for that view,
     * which is how a recycled row ignores an older download.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        imageViews.put(imageView, url);
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Clears any previous bitmap so a recycled view does not show another row's picture while
        // it loads.
        imageView.setImageBitmap(null);
        imageView.setBackgroundColor(Color.LTGRAY);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = download(url);
                // A failed download leaves the grey background and is not cached, so the next
                // DisplayImage for that url tries again.
                if (loaded == null) {
                    return;
                }
                cache.put(url, loaded);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If view V asked for url A and then for B before A finished, A's bitmap
                        // is cached but not shown, because V now maps to B.
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses 30-second connect and read timeouts. Any exception, including an HTTP error raised by
     * getInputStream, is logged and yields null. decodeStream also returns null for data it cannot
     * decode.
     */
    private Bitmap download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e("ImageLoader", "Poza nu a putut fi incarcata: " + url, e);
            return null;
        }
    }
}
