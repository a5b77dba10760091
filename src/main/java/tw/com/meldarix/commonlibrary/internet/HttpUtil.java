/*
 * Runs one HTTP request on a newly started thread and reports the outcome through an
 * HttpResponseListener. Both public request overloads set a 20-second timeout and pass an optional
 * SSLContext to the private worker. The worker parses the mapped URL, opens and configures the
 * connection, sends any body, then reads the reply. Each failing step reports code EXCEPTION with
 * a location-tagged message and returns, so no later step runs after a failure. The callback runs
 * on the worker thread, not the caller's.
 */
package tw.com.meldarix.commonlibrary.internet;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.tempuri.ServerAddress;

public class HttpUtil {

    /**
     * RESPONSE_OK is the only status whose body is read; EXCEPTION is a negative code no HTTP
     * server sends, so it marks a local failure.
     */
    public static final int RESPONSE_OK = 200, EXCEPTION = -1;
    /**
     * Milliseconds, applied separately to connect and to read, so one request can wait up to twice
     * this long.
     */
    private static final int TIME_OUT = 20 * 1000;
    private static HttpUtil INSTANCE;

    private HttpUtil() {
    }

    public static HttpUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HttpUtil();
        }
        return INSTANCE;
    }

    /**
     * Returns at once; all network work happens on the new thread.
     */
    private void request(String url, String httpMethod, HashMap<String, String> requestProperty, byte[] postData, HttpResponseListener listener, int timeout, SSLContext sslContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL connectUrl;
                try {
                    // The url is first passed through ServerAddress.map, and its result is what
                    // gets parsed.
                    connectUrl = new URL(ServerAddress.map(url));
                } catch (MalformedURLException e) {
                    sendResponseListener(listener, EXCEPTION, getExceptionMsg(e), null);
                    return;
                }

                HttpURLConnection connection;
                try {
                    connection = (HttpURLConnection) connectUrl.openConnection();
                    // The SSLContext is applied only to HTTPS connections; for plain HTTP it is
                    // ignored.
                    if (sslContext != null && connection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
                    }
                } catch (IOException e) {
                    sendResponseListener(listener, EXCEPTION, getExceptionMsg(e), null);
                    return;
                }


                try {
                    connection.setRequestMethod(httpMethod);
                } catch (ProtocolException e) {
                    sendResponseListener(listener, EXCEPTION, getExceptionMsg(e), null);
                    return;
                }

                connection.setUseCaches(false);
                connection.setDoInput(true);
                // Output is enabled only for a non-empty body, so a null or zero-length postData
                // sends nothing.
                if (postData != null && postData.length > 0) {
                    connection.setDoOutput(true);
                }

                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);

                if (requestProperty != null && !requestProperty.isEmpty()) {
                    for (Map.Entry<String, String> r : requestProperty.entrySet()) {
                        connection.setRequestProperty(r.getKey(), r.getValue());
                    }
                }

                try {
                    connection.connect();
                } catch (IOException e) {
                    sendResponseListener(listener, EXCEPTION, getExceptionMsg(e), null);
                    return;
                }

                try {
                    if (postData != null && postData.length > 0) {
                        DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                        dos.write(postData);
                        dos.flush();
                        dos.close();
                    }
                } catch (IOException e) {
                    sendResponseListener(listener, EXCEPTION, getExceptionMsg(e), null);
                    return;
                }

                try {
                    int code = connection.getResponseCode();
                    String message = connection.getResponseMessage();
                    String response = null;
                    // Only a 200 reply has its body read; any other status reaches the listener
                    // with its real code and message but null data.
                    if (code == RESPONSE_OK) {
                        InputStream inputStream = connection.getInputStream();
                        response = getResponseData(inputStream);
                    }
                    sendResponseListener(listener, code, message, response);
                } catch (IOException e) {
                    sendResponseListener(listener, EXCEPTION, getExceptionMsg(e), null);
                }
            }
        }).start();
    }

    public void request(String url, String httpMethod, HashMap<String, String> requestProperty, byte[] postData, HttpResponseListener listener) {
        request(url, httpMethod, requestProperty, postData, listener, TIME_OUT, null);
    }

    public void request(String url, String httpMethod, HashMap<String, String> requestProperty, byte[] postData, SSLContext sslContext, HttpResponseListener listener) {
        request(url, httpMethod, requestProperty, postData, listener, TIME_OUT, sslContext);
    }

    /**
     * Reads line by line with the platform default charset and joins lines with no separator, so
     * "a\nb" comes back as "ab"; the reader is closed on every path.
     */
    private String getResponseData(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                result.append(line);
            }
        } catch (IOException e) {
            throw new IOException();
        } finally {
            reader.close();
        }
        return result.toString();
    }

    /**
     * Builds "class: X, line: N, " from the stack frame two levels above this method, then appends
     * the exception's message.
     */
    private String getExceptionMsg(Exception e) {
        return "class: " + new Throwable().getStackTrace()[2].getClassName() + ", line: " + new Throwable().getStackTrace()[2].getLineNumber() + ", " + e.getMessage();
    }

    /**
     * With a null listener the result is dropped.
     */
    private void sendResponseListener(HttpResponseListener listener, int code, String message, String data) {
        if (listener != null)
            listener.onResponseResult(code, message, data);
    }
}
