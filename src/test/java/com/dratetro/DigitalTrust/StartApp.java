package com.dratetro.DigitalTrust;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Starts the app as a fresh install starts: the server stand-in running and the settings pointed
 * at it, the manifest's launcher activity started as Android starts it. Prints what the screen
 * shows (window by window) and writes target/screenshots/start.png. Not a test (no Surefire
 * pattern matches the name):
 *   mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = PageRig.PageWebView.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (PageRig rig = PageRig.prepare().launch()) {
            System.out.println("[start] application: " + rig.activity().getApplication().getClass().getName());
            System.out.println("[start] launcher activity: " + rig.activity().getClass().getName());
            System.out.println("[start] server stand-in: " + rig.server().url());
            // bottom to top: the activity's own window, then its dialogs and pop-ups
            List<View> windows = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
            // Base application windows have the lowest type, application dialogs the next, and
            // pop-ups higher types, so ascending order puts them bottom to top.
            windows.sort(Comparator.comparingInt(w -> ((WindowManager.LayoutParams) w.getLayoutParams()).type));
            for (View window : windows) {
                int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
                // Any type other than the two application types is labelled a pop-up.
                System.out.println("[start] " + (type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? "screen:"
                        : type == WindowManager.LayoutParams.TYPE_APPLICATION ? "dialog on top:" : "pop-up on top:"));
                dump(window, "  ");
            }
            File png = new File("target/screenshots/start.png");
            writePng(windows, png);
            System.out.println("[start] screenshot: " + png.getAbsolutePath());
        }
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Resource ids start at 0x01000000; smaller ids, such as generated ones, have no entry
        // name to look up.
        String id = view.getId() == View.NO_ID || view.getId() < 0x01000000
                ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[start]" + indent + view.getClass().getSimpleName() + id + ": \"" + ((TextView) view).getText().toString().replace("\n", " ") + "\"");
        } else if (view instanceof WebView) {
            System.out.println("[start]" + indent + "WebView" + id + ": loaded " + shadowOf((WebView) view).getLastLoadedUrl()
                    + " (pages are not rendered here)");
        } else if (view instanceof ImageView && view.getBackground() != null) {
            System.out.println("[start]" + indent + "ImageView" + id + " (picture)");
        }
        // A WebView's children are skipped because the page inside it is not rendered here.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent);
            }
        }
    }

    /** Draws the windows bottom to top, dimming behind dialogs. */
    private static void writePng(List<View> windows, File png) throws Exception {
        // After sorting, the first window is the base screen, and its size sets the size of the
        // bitmap.
        View base = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The dim amount becomes the alpha of a black layer over what is already drawn:
                // 0.6 gives 153.
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            // a centred dialog sits in the middle of the screen (Robolectric lays every window out at 0,0)
            boolean centred = lp.gravity == Gravity.CENTER;
            canvas.save();
            // At 360dp on xhdpi the bitmap is 720 px wide, so a centred 600 px dialog is shifted
            // by 60 px; save and restore keep the shift from carrying over to the next window.
            canvas.translate(centred ? (bitmap.getWidth() - window.getWidth()) / 2f : 0,
                    centred ? (bitmap.getHeight() - window.getHeight()) / 2f : 0);
            window.draw(canvas);
            canvas.restore();
        }
        // The screenshots directory is created first so the stream can open the file.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
