/*
 * Works as a runner rather than a check. It starts MainActivity with the package's launcher intent
 * and follows at most one activity that MainActivity starts. It then prints the visible texts of
 * the screen it reached and draws that screen to a PNG. Native graphics mode makes the Canvas
 * render real pixels instead of recording calls.
 */
package com.alrenor.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrenor.com.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the launcher activity started as Android starts it, against the backend
 * stand-in; the screen it leads to is printed (its texts) and drawn to target/start-screen.png.
 * With -Dstart.user=sara the user is logged in first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user", "");
        // The property is empty by default, so without it the app starts logged out.
        if (!user.isEmpty()) logIn(user);
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity shown = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        // Follows only one hop, and builds that screen with the very intent MainActivity started
        // it with.
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            settle();
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        print(root);
        // Size comes from the decor view's layout. A zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory, and the target folder must
        // already exist for the stream to open.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to " + png.getAbsolutePath());
    }

    private static void print(View v) {
        // Hidden views and everything below them are left out.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text falls back to the hint in brackets. A view with neither gives "(null)",
            // which is skipped.
            String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
            if (!text.equals("(null)")) System.out.println("  " + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
