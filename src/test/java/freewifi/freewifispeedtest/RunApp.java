/*
 * The view for each tap is found by find, which looks up the id name and prefers a showing dialog,
 * so a dialog's buttons can be tapped by android id names; print then walks the view tree
 * depth-first. Native graphics mode is what lets draw fill the bitmap with real pixels.
 */
package freewifi.freewifispeedtest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would and taps the views named in -Dtaps (comma-separated id names),
 * letting it run about 30 s of its clock after each; then prints the texts on screen and writes a
 * screenshot. Not a test: run it with mvn test -Dtest=RunApp -Dtaps=history
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        // With no property the split gives one empty name, which is skipped, so the run just shows
        // the start screen.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty())
                continue;
            View view = find(activity, tap);
            if (view == null)
                throw new IllegalArgumentException("no view on screen with the id " + tap);
            System.out.println("tap " + tap);
            view.performClick();
            for (int i = 0; i < 300; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Each tap gets 300 steps of 100 ms, 30 s of app clock, and about 15 s of real
                // time through the 50 ms sleeps.
                Thread.sleep(50);
            }
        }
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            print(dialog.getWindow().getDecorView());

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory, which is the project folder under Maven.
        File file = new File("target/RunApp.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * An id of the app, else of android, in the showing dialog, else in the activity.
     */
    private static View find(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        // getIdentifier gives 0 when the name is unknown; android's own ids then cover dialog
        // parts, for example button1 for the positive button.
        if (id == 0)
            id = activity.getResources().getIdentifier(name, "id", "android");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so isShowing decides whether to search
        // it.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden texts are left
        // out.
        if (view instanceof TextView && view.isShown())
            System.out.println((view.getId() == View.NO_ID ? "(no id)" : view.getResources().getResourceEntryName(view.getId()))
                    + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
