/*
 * JUnit rule that gives each test a new in-process SOAP server and an empty app database.
 * createAccount seeds accounts on the server, while loginUser writes only the app's local
 * logged-in user. Tests usually need both steps.
 */
package org.tempuri.server;

import java.io.IOException;

import org.junit.rules.ExternalResource;
import org.tempuri.ServerAddress;

import org.robolectric.RuntimeEnvironment;

import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.database.FreshDatabase;

/**
 * Starts the replacement SOAP server (stubs/org/tempuri/server) in-process on a free loopback port
 * for each test, with an empty app database (FreshDatabase), and points the app's web-service URLs at it (system property ws.server); both are
 * undone after the test, so every test starts with an empty server.
 *
 * <pre>
 * &#64;Rule public final SoapServerRule server = new SoapServerRule();
 *
 * Store.Account a = server.createAccount("amy", "pw1234"); // an account the server holds
 * server.loginUser("amy", "pw1234");   // and the app's logged-in user (u_User, as login stores it)
 * Robolectric.buildIntentService(SomeService.class, intent).create().handleIntent(); // talks to it
 * server.store()                      // the server's data: check what a service stored, or seed it
 * </pre>
 */
public class SoapServerRule extends ExternalResource {
    /**
     * Replaced in every before(), and valid only between before() and after().
     */
    private SoapServer server;

    @Override
    protected void before() throws IOException {
        // The database is emptied before the server starts, so no user from an earlier test
        // remains.
        FreshDatabase.reset();
        // Port 0 lets the system pick a free port, and base() gives the address built from it.
        server = SoapServer.start(0);
        System.setProperty(ServerAddress.KEY, server.base());
    }

    @Override
    protected void after() {
        // The property is cleared before the server stops, so an address a test set for itself
        // does not outlive the test either.
        System.clearProperty(ServerAddress.KEY);
        server.stop();
    }

    public Store store() {
        return server.store;
    }

    /** An account on the server, registered as the app registers (birthday 1990-01-01). */
    public Store.Account createAccount(String userName, String password) {
        // The store stays locked while the account and its fields are filled in, so another thread
        // that locks it sees the account complete.
        synchronized (server.store) {
            Store.Account a = server.store.create(userName, password);
            a.fields.put("Username", userName);
            a.fields.put("DisplayName", userName);
            a.fields.put("Birthday", "1990-01-01");
            a.fields.put("isMale", "true");
            a.fields.put("Add_secCode", "1400");
            return a;
        }
    }

    /** Makes the user the app's logged-in user, as login does after a successful login. */
    public void loginUser(String userName, String password) {
        // Only the app's database changes; the server is not contacted.
        DatabaseProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabaseHelper()
                .insertUser(userName, password, RuntimeEnvironment.getApplication());
    }
}
