/*
 * Builds the login screen with the in-process server, then lets pending main-thread work run. For
 * that screen, and for any dialog still showing over it, it prints every visible text and saves a
 * drawn PNG. Files go into a start folder under the project.build.directory property, falling back
 * to target.
 */
package tw.com.lanritro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.tempuri.server.SoapServerRule;

/**
 * Starts the program as its host would: the launcher (login) under Robolectric, with the
 * replacement SOAP server of stubs/ running in-process. Prints the texts the screen shows and
 * writes PNGs of the screen and of the dialog in front of it to target/start/.
 * Not part of the test run (surefire excludes it); README: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
    @Rule
    public final SoapServerRule server = new SoapServerRule();

    @Test
    public void start() throws IOException {
        login screen = Robolectric.buildActivity(login.class).setup().get();
        // Idling lets anything the login screen posted during setup appear before it is captured.
        shadowOf(Looper.getMainLooper()).idle();
        File dir = new File(System.getProperty("project.build.directory", "target"), "start");
        // mkdirs returns false when the folder already exists. A real failure shows up as an
        // exception when the PNG file is opened.
        dir.mkdirs();
        show("Screen " + screen.getLocalClassName(), screen.getWindow().getDecorView(), new File(dir, "login.png"));
        // Only the most recent dialog is drawn, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            show("Dialog in front of it", dialog.getWindow().getDecorView(), new File(dir, "login-dialog.png"));
    }

    private static void show(String title, View root, File png) throws IOException {
        System.out.println("== " + title);
        printTexts(root);
        // Width and height are kept at least 1 because createBitmap rejects a zero size, which a
        // view that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // Draws the view tree into the bitmap; native graphics mode is what gives it real pixels.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png);
    }

    private static void printTexts(View v) {
        // A hidden view ends the walk for its whole subtree, so texts inside an invisible or gone
        // container are never printed.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field falls back to its hint, so blank inputs still show what they ask for,
            // and newlines are flattened to keep one view per printed line.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0)
                System.out.println("   " + s.toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
