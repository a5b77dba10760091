package tw.com.lanritro;

import android.os.Looper;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.rules.ExternalResource;

/**
 * Records each URL the app opens on the main thread during a test, where a phone would refuse the
 * request (NetworkOnMainThreadException): every HttpURLConnection asks the default ProxySelector.
 */
public class MainThreadRequests extends ExternalResource {
    public final List<URI> urls = Collections.synchronizedList(new ArrayList<URI>());
    private ProxySelector old;

    @Override
    protected void before() {
        old = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.getMainLooper().isCurrentThread())
                    urls.add(uri);
                return old.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                old.connectFailed(uri, sa, e);
            }
        });
    }

    @Override
    protected void after() {
        ProxySelector.setDefault(old);
    }
}
