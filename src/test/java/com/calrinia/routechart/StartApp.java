/*
 * Runs the app with Robolectric as its host: it builds MainActivity and, if that requests any
 * other activity, builds CreateSaveActivity from the requested intent, whichever screen the intent
 * names. It then draws that activity's decor view into a bitmap, draws the latest dialog centred
 * over it if one is showing, writes the bitmap as a PNG and prints the visible texts. printTexts
 * walks the view tree depth first and serves both the screen and the dialog.
 */
package com.calrinia.routechart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the app's host. Launches the launcher activity, follows it to the
 * screen it opens, draws that screen with any dialog on it to target/start.png and prints its texts.
 * Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null)
            screen = Robolectric.buildActivity(CreateSaveActivity.class, next).setup().get();
        // Idles the main looper so posted layout and dialog work has finished before the decor
        // view's size is read for the bitmap.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, fixed by the class qualifiers at 360 by
        // 640 dp at xhdpi, 720 by 1280 px; a width or height of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            // Shifts the canvas so the dialog's decor view is centred on the screen; for example a
            // 600 px wide dialog on the 720 px screen is moved right by (720 - 600) / 2 = 60 px.
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            System.out.println("Dialog on it:");
            printTexts(dialogRoot);
        }
        // The path is relative to the working directory of the run, so a target folder must
        // already exist there or the stream cannot be opened.
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Drawn to target/start.png");
    }

    private void printTexts(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints the text when there is any and otherwise the hint in brackets, so empty input
            // fields still show what they ask for.
            if (text.getText().length() > 0)
                System.out.println("  " + text.getText());
            else if (text.getHint() != null)
                System.out.println("  [" + text.getHint() + "]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            printTexts(((ViewGroup) view).getChildAt(i));
    }
}
