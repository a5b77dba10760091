/*
 * A SoapServerRule that leaves the app as a successful login would: the account "amy" is created
 * and logged in, the SOAP provider is set up for the test application, and the local database
 * helper is exposed to tests. idleUntil lets tests wait for web-service answers that are delivered
 * on other threads and posted to the main looper.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.tempuri.server.SoapServerRule;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapProvider;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;

/**
 * The replacement server with the account "amy" that the app has logged in, as login leaves the
 * app: its database for this test's application and the web-service APIs set up.
 */
public class LoggedInServer extends SoapServerRule {
    /**
     * Set in before(), so it is null until the rule has started.
     */
    public DatabaseHelper db;

    @Override
    protected void before() throws IOException {
        // super.before runs first so the server exists before the account is created.
        super.before();
        createAccount("amy", "pw1234");
        loginUser("amy", "pw1234");
        // Called for its set-up side effect with the application context, before the database
        // helper is read.
        SoapProvider.getInstance(RuntimeEnvironment.getApplication());
        db = DatabaseProvider.getInstance().getDatabaseHelper();
    }

    /** Runs the main looper until the condition holds (the web-service answers come from other threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 250 rounds of 20 ms, about 5 seconds, and stops as soon as the condition
        // holds.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs anything posted during the final sleep. The assertion then turns a
        // timeout into a test failure, not a silent pass.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
