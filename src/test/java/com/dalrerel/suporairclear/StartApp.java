/*
 * Starts the app as the launcher would. It asks the package manager for the launch intent, builds
 * that activity with Robolectric and runs the main looper so posted work settles. It then walks
 * the window's view tree to print the visible texts, and draws the decor view into a bitmap that
 * it writes out as a PNG.
 */
package com.dalrerel.suporairclear;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Not a test: starts the app from its launcher activity with the stand-ins, prints the texts the
 * screen shows and saves it as a PNG (system property start.png, default BUILD_DIR/start.png).
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the manifest's launch intent rather than from a name in
        // the code, so the run follows whichever activity the manifest marks as the launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen of " + launcher.getName() + ":");
        print(decor);
        // The bitmap takes the decor view's laid-out size, which follows from the screen
        // qualifiers set on the class, and draw paints the whole window into it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The start.png property wins; without it the path is build.dir plus /start.png, and
        // without build.dir either it is target/start.png.
        File png = new File(System.getProperty("start.png", System.getProperty("build.dir", "target") + "/start.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is hidden, and returning here also skips
        // every child.
        if (!view.isShown()) {
            return;
        }
        // An empty EditText prints its hint in brackets, or [] if it has none; a filled one falls
        // through to the TextView branch, since EditText is a TextView.
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            System.out.println("  [" + (((EditText) view).getHint() == null ? "" : ((EditText) view).getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Depth-first, visiting children in index order, so the texts print in tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
