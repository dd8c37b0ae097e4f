/*
 * Each loadImage call starts its own thread for the download and decode, and posts only the final
 * setImage call back through MainHandler. The loading image is set before the thread starts, so
 * loadImage itself must be called on the main thread.
 */
package com.brivivia.sdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.brivivia.sdk.common.core.MainHandler;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the loading image, loads the url off the main thread, then shows the bitmap, or the error
 * image when loading fails.
 */
public class ImageLoader {

    /**
     * Width and height 0 keep the decoded bitmap's own size.
     */
    public void loadImage(ImageView view, int loadingRes, int errorRes, String url) {
        loadImage(view, loadingRes, errorRes, url, 0, 0);
    }

    public void loadImage(final ImageView view, int loadingRes, final int errorRes, final String url,
                          final int width, final int height) {
        view.setImageResource(loadingRes);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                    // Scales only when both sizes are positive, so 100 x 0 keeps the original
                    // size. A null decode means the data could not be decoded; it skips scaling
                    // and ends in the error image.
                    if (bitmap != null && width > 0 && height > 0) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else {
                            view.setImageResource(errorRes);
                        }
                    }
                });
            }
        }).start();
    }
}
