// Stand-in for org.ksoap2.transport.ServiceConnectionSE (kSOAP2, not served): a ServiceConnection
// over java.net.HttpURLConnection. The URL goes through org.tempuri.ServerAddress (the setting that
// points the app's hosts at the replacement server).
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.tempuri.ServerAddress;

public class ServiceConnectionSE implements ServiceConnection {
    private final HttpURLConnection connection;

    public ServiceConnectionSE(String url) throws IOException {
        connection = (HttpURLConnection) new URL(ServerAddress.map(url)).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    @Override
    public void setRequestMethod(String method) throws IOException {
        connection.setRequestMethod(method);
    }

    @Override
    public void connect() throws IOException {
        connection.connect();
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }

    List<HeaderProperty> getResponseProperties() {
        List<HeaderProperty> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet())
            if (e.getKey() != null)
                for (String v : e.getValue())
                    list.add(new HeaderProperty(e.getKey(), v));
        return list;
    }
}
