/*
 * An ImageView that shows a bitmap by URL. setImageUrl first checks the in-memory ImageCache. On a
 * miss it starts a background task that checks memory again, then DiskImageCache, and copies disk
 * hits into memory. Each task keeps the URL current when it was created. On the UI thread it
 * applies its bitmap only if the view still points at that URL, so a later setImageUrl call wins
 * over slower earlier loads. When neither cache has the image, the view keeps its previous
 * content.
 */
package ru.pelraro.android.adman.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import ru.pelraro.android.adman.Tracer;
import ru.pelraro.android.adman.utils.DiskImageCache;
import ru.pelraro.android.adman.utils.ImageCache;

public class CacheImageView extends ImageView {
    private String imageUrl;

    public CacheImageView(Context context) {
        super(context);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String url) {
        imageUrl = url;
        Bitmap bitmap = (Bitmap) ImageCache.getCache().get(imageUrl);

        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            BitmapWorkerTask task = new BitmapWorkerTask();
            task.execute();
        }
    }

    class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        private Bitmap bitmap;
        private final String url = imageUrl;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The task uses the URL captured when it was created. A null URL skips
                // lookup and leaves the view unchanged.
                if (url != null) {
                    bitmap = (Bitmap) ImageCache.getCache().get(url);
                    if (bitmap == null) {
                        DiskImageCache diskCache = DiskImageCache.getCache();
                        bitmap = diskCache.get(url);
                        if (bitmap != null) {
                            // найденный bitmap попадает  в мемкэш
                            ImageCache.getCache().put(url, bitmap);
                        }
                    }
                }

            } catch (Throwable t) {
                // Any failure, errors included, is only logged. bitmap keeps whatever was found
                // before the failure, and onPostExecute shows it only if it is non-null.
                Tracer.d(t.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // The URL comparison drops results for an image the view no longer wants. On Honeycomb
            // and later the bitmap fades in over 300 ms from alpha 0; older versions lack view
            // alpha animation and just set it.
            if (bitmap != null && url.equals(imageUrl)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    setAlpha(0f);
                    setImageBitmap(bitmap);
                    animate().alpha(1f).setDuration(300L);
                } else {
                    setImageBitmap(bitmap);
                }
            }
        }
    }
}
