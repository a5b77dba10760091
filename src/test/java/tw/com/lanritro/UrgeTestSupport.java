package tw.com.lanritro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** Shared steps of the screen tests. */
public final class UrgeTestSupport {
    private UrgeTestSupport() {
    }

    /** Runs every service the app has started, in order, and delivers their broadcasts. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws ClassNotFoundException {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> c = (Class<? extends IntentService>) Class.forName(i.getComponent().getClassName());
            Robolectric.buildIntentService(c, i).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets background threads and the main looper run until the condition holds, for at most 10 s. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the view with that id in the latest dialog that has one. */
    public static String dialogText(int id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView v = shown.get(i).findViewById(id);
            if (v != null)
                return v.getText().toString();
        }
        return null;
    }

    /** The dark items (the view with that id) of the latest dialog that has it stand on a white ground. */
    public static boolean whiteGround(int id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        View v = null;
        for (int i = shown.size() - 1; v == null && i >= 0; i--)
            v = shown.get(i).findViewById(id);
        Drawable g = ((View) v.getParent()).getBackground();
        return g instanceof ColorDrawable && ((ColorDrawable) g).getColor() == Color.WHITE;
    }
}
