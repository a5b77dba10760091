/*
 * getInstance keeps one SoapUtil, whose SSLContext is fixed by the first call. request builds a
 * SOAP 1.1 envelope in .NET style from the parameter map on a new thread. The inner Exchange, a
 * ksoap2 Transport, posts that envelope with HttpURLConnection to the address ServerAddress.map
 * gives, records the status and Set-Cookie, and parses the reply into the envelope. Exchange
 * failures are printed, not thrown, so the listener is still called after a failed exchange, with
 * -1 or the received status.
 */
package tw.com.meldarix.commonlibrary.internet.webapi.soap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.Transport;
import org.tempuri.ServerAddress;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends one SOAP request per call on its own thread and hands the HTTP status, the Set-Cookie
 * header and the answer body (null when there is none) to the listener on that thread. HTTPS
 * connections use the given SSLContext when there is one.
 */
public class SoapUtil {
    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static SoapUtil INSTANCE;
    private final SSLContext sslContext;

    private SoapUtil(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /**
     * Later calls return the first instance and ignore their own sslContext; a null context leaves
     * the platform's default socket factory in place.
     */
    public synchronized static SoapUtil getInstance(SSLContext sslContext) {
        if (INSTANCE == null)
            INSTANCE = new SoapUtil(sslContext);
        return INSTANCE;
    }

    public void request(final String url, final String nameSpace, final String methodName,
                        final HashMap<String, Object> parameter, final SoapResponseListener listener) {
        // A new plain thread per call, so the listener runs off the main thread and has to post
        // back to it before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SoapObject request = new SoapObject(nameSpace, methodName);
                // parameter must not be null; HashMap iteration order is unspecified, so the
                // properties are added in no fixed order.
                for (Map.Entry<String, Object> entry : parameter.entrySet())
                    request.addProperty(entry.getKey(), entry.getValue());
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Makes ksoap2 write the request in the encoding that .NET services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // Registers a marshaller so that Date values serialize and dates in the reply
                // parse.
                new MarshalDate().register(envelope);

                Exchange exchange = new Exchange(url);
                try {
                    // The SOAPAction is the namespace plus the method name, e.g. "ns/" and "Login"
                    // give "ns/Login", so nameSpace needs its trailing separator.
                    exchange.call(nameSpace + methodName, envelope);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Anything other than a SoapObject in bodyIn, including nothing at all, reaches
                // the listener as null.
                SoapObject body = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
                if (listener != null)
                    listener.onResponseResult(exchange.status, exchange.cookie, body);
            }
        }).start();
    }

    private class Exchange extends Transport {
        /**
         * Stays -1 when the call fails before a response code is read.
         */
        int status = -1;
        String cookie;

        Exchange(String url) {
            super(url);
        }

        @Override
        public List call(String soapAction, SoapEnvelope envelope, List headers)
                throws IOException, XmlPullParserException {
            // The envelope is serialized to bytes before any connection is opened.
            byte[] data = createRequestData(envelope);
            // The URL goes through ServerAddress.map first, so the host contacted can differ from
            // the one given to request.
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerAddress.map(url)).openConnection();
            if (sslContext != null && connection instanceof HttpsURLConnection)
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            // Connecting and each read time out after 20 seconds.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            try {
                OutputStream os = connection.getOutputStream();
                os.write(data);
                os.close();
                status = connection.getResponseCode();
                // When several Set-Cookie headers arrive, getHeaderField returns only the last
                // one.
                cookie = connection.getHeaderField("Set-Cookie");
                // For codes of 400 and above the body is in the error stream, which can be null;
                // e.g. a 500 reply with a body is still parsed.
                InputStream is = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (is != null) {
                    parseResponse(envelope, is);
                    is.close();
                }
            } finally {
                // Runs even when writing or parsing throws.
                connection.disconnect();
            }
            // No headers are returned; the status and cookie fields carry what request passes on.
            return null;
        }

        @Override
        public List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile)
                throws IOException, XmlPullParserException {
            // The output file is ignored.
            return call(soapAction, envelope, headers);
        }

        @Override
        public ServiceConnection getServiceConnection() {
            // Required by Transport; call opens its own HttpURLConnection instead.
            return null;
        }
    }
}
