/*
 * Runs the app inside Robolectric as a start command: it starts the stub server, launches the
 * splash activity, and lets the virtual clock run until the splash starts its next screen. That
 * screen is then built from the started intent. Each screen's visible text is printed by walking
 * its view tree, and the second screen is drawn to a PNG file.
 */
package com.gq.jsph.mobile.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gq.jsph.mobile.manager.support.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): boots the stub server, starts the app as Android does (its
 * application, then its launcher activity), follows the splash to the next screen, prints that
 * screen and writes its picture to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Calling Stub.server first sets the server address property before any app code reads it.
        System.out.println("stub server: " + Stub.server().getAddress());
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(splash);
        // Moves the main looper's clock forward three seconds, so that a delayed start posted by
        // the splash has run.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next screen is built from the intent's class name, and the intent itself is passed
        // in so the screen receives its extras.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        show(screen);
        View root = screen.getWindow().getDecorView();
        // Under the w360dp-h640dp-xhdpi qualifiers, which is a scale of 2, the decor view measures
        // 720 by 1280 pixels. Native graphics mode is what lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory has to exist already, because FileOutputStream does not create
        // directories.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("picture: target/screen.png");
    }

    private static void show(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
