// Stand-in for the androidpn push client's org.androidpn.client.XmppManager (see ServiceManager):
// the user name this install registered with.
package org.androidpn.client;

public class XmppManager {
    static String username;

    public static String getUsername() {
        return username;
    }
}
