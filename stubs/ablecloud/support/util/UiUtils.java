/*
 * Sets ImageViews from a resource, a file or a URL; URL loads run on one shared background thread,
 * and the result is posted to the main looper and shown only if the view's tag still holds that
 * URL. It also sets a text or a drawable level from an int and reads the status bar and action bar
 * sizes.
 */
package ablecloud.support.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cloud SDK support library's UiUtils: image loading and level-driven views.
 */
public class UiUtils {

    private static final ExecutorService loader = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A drawable resource; 0 clears the image.
     */
    public static void loadImage(ImageView imageView, int resId) {
        if (resId == 0) {
            imageView.setImageDrawable(null);
        } else {
            imageView.setImageResource(resId);
        }
    }

    /**
     * Loads the image at url off the main thread and shows it; the view keeps its image when the
     * load fails.
     */
    public static void loadImage(final ImageView imageView, final String url) {
        imageView.setTag(url);
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        show(imageView, url, BitmapFactory.decodeStream(in));
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    Log.e("UiUtils", "loadImage " + url, e);
                }
            }
        });
    }

    public static void loadImage(ImageView imageView, File file) {
        imageView.setTag(null);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private static void show(final ImageView imageView, final String url, final Bitmap bitmap) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A later load for the same view wins over this one.
                if (bitmap != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Shows texts[level], or nothing when level is outside texts.
     */
    public static void setStringLevel(TextView textView, String[] texts, int level) {
        textView.setText(texts != null && level >= 0 && level < texts.length ? texts[level] : null);
    }

    public static void setBackgroundLevel(View view, int level) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.setLevel(level);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarSize(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        try {
            return array.getDimensionPixelSize(0, 0);
        } finally {
            array.recycle();
        }
    }
}
