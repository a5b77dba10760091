// The replacement web-service server (stands in for the app's SOAP server, which can't be had).
// Answers SOAP 1.1 POSTs on /WebService/<Name>.asmx: the handler is the class
// org.tempuri.server.asmx.<Name> (found by name, ignoring case), the operation its public method
// void <Operation>(Call). Plain Java (com.sun.net.httpserver), data in memory.
// Run: java -cp target/classes org.tempuri.server.SoapServer [port]   (default port 8080)
package org.tempuri.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class SoapServer {
    private static final String HANDLERS = "org.tempuri.server.asmx.";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final Store store = new Store();
    private final HttpServer http;
    private final Map<Class<?>, Asmx> handlers = new HashMap<>();

    private SoapServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
    }

    /** Starts a server on the loopback port (0: a free one). */
    public static SoapServer start(int port) throws IOException {
        SoapServer s = new SoapServer(port);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        SoapServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SOAP server on " + s.base() + "  (app setting: -D" + "ws.server=" + s.base() + ")");
    }

    /** http://127.0.0.1:port */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.toLowerCase().contains(".asmx/")) {
                get(ex, path);
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            Class<?> type = name.toLowerCase().endsWith(".asmx") ? handler(name.substring(0, name.length() - 5)) : null;
            if (type == null && "GET".equals(ex.getRequestMethod()) && (SmsGateway.serve(ex, store) || Downloads.serve(ex, store)))
                return;
            if (type == null && "GET".equals(ex.getRequestMethod()) && DnaReport.serve(ex, store))
                return;
            if (type == null || !"POST".equals(ex.getRequestMethod())) {
                reply(ex, 404, "text/plain", "no service at " + path);
                return;
            }
            String[] ns = new String[1];
            Call call = parse(ex.getRequestBody().readAllBytes(), ns);
            Method m = operation(type, call.op);
            if (m == null)
                throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction: " + ns[0] + call.op + ".");
            synchronized (store) {
                m.invoke(instance(type), call);
            }
            for (String[] h : call.headers)
                ex.getResponseHeaders().add(h[0], h[1]);
            body = envelope("<" + call.op + "Response xmlns=\"" + ns[0] + "\">" + call.out + "</" + call.op + "Response>");
        } catch (Exception e) {
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            StringBuilder msg = new StringBuilder();
            Call.escape(msg, String.valueOf(t));
            status = 500;
            body = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + msg + "</faultstring></soap:Fault>");
        }
        reply(ex, status, "text/xml; charset=utf-8", body);
    }

    /**
     * The HTTP GET form of an operation, /WebService/<Name>.asmx/<Operation>?param=value...: the
     * same handler method, answered with the text of its single answer element (text/plain).
     */
    private void get(HttpExchange ex, String path) throws Exception {
        int asmx = path.toLowerCase().indexOf(".asmx/");
        Class<?> type = handler(path.substring(path.lastIndexOf('/', asmx) + 1, asmx));
        Call call = new Call(path.substring(asmx + 6));
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                call.params.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        Method m = type == null ? null : operation(type, call.op);
        if (m == null) {
            reply(ex, 404, "text/plain", "no operation at " + path);
            return;
        }
        synchronized (store) {
            m.invoke(instance(type), call);
        }
        String text = call.out.toString().replaceAll("<[^>]*>", "").replace("&#13;", "\r").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&");
        reply(ex, 200, "text/plain; charset=utf-8", text);
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"" + XSI + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + content + "</soap:Body></soap:Envelope>";
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The Body's element: the operation with its children as parameters (text by local name). */
    private static Call parse(byte[] xml, String[] ns) throws XMLStreamException {
        XMLInputFactory f = XMLInputFactory.newFactory();
        f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        XMLStreamReader r = f.createXMLStreamReader(new ByteArrayInputStream(xml));
        while (!(r.next() == XMLStreamConstants.START_ELEMENT && "Body".equals(r.getLocalName())))
            ;
        r.nextTag();
        Call call = new Call(r.getLocalName());
        ns[0] = r.getNamespaceURI() == null ? "http://tempuri.org/" : r.getNamespaceURI();
        while (r.nextTag() == XMLStreamConstants.START_ELEMENT) {
            String name = r.getLocalName();
            boolean nil = "true".equals(r.getAttributeValue(XSI, "nil"));
            StringBuilder text = new StringBuilder();
            for (int depth = 1; depth > 0; ) {
                int ev = r.next();
                if (ev == XMLStreamConstants.START_ELEMENT) depth++;
                else if (ev == XMLStreamConstants.END_ELEMENT) depth--;
                else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) text.append(r.getText());
            }
            call.params.put(name, nil ? null : text.toString());
        }
        return call;
    }

    private static Method operation(Class<?> type, String op) {
        Method found = null;
        for (Method m : type.getMethods())
            if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == Call.class && m.getName().equalsIgnoreCase(op))
                if (found == null || m.getName().equals(op))
                    found = m;
        return found;
    }

    private Asmx instance(Class<?> type) throws ReflectiveOperationException {
        Asmx a = handlers.get(type);
        if (a == null) {
            a = (Asmx) type.getDeclaredConstructor().newInstance();
            a.store = store;
            handlers.put(type, a);
        }
        return a;
    }

    /** The handler class for an .asmx name, ignoring case; null when there is none. */
    static Class<?> handler(String name) throws IOException, ReflectiveOperationException, java.net.URISyntaxException {
        URL dir = SoapServer.class.getResource("asmx");
        if (dir == null)
            return null;
        String found = null;
        if ("jar".equals(dir.getProtocol())) {
            String prefix = HANDLERS.replace('.', '/');
            Enumeration<JarEntry> en = ((JarURLConnection) dir.openConnection()).getJarFile().entries();
            while (en.hasMoreElements()) {
                String e = en.nextElement().getName();
                if (e.startsWith(prefix) && e.equalsIgnoreCase(prefix + name + ".class"))
                    found = e.substring(prefix.length(), e.length() - 6);
            }
        } else {
            String[] files = new File(dir.toURI()).list();
            for (String file : files == null ? new String[0] : files)
                if (file.equalsIgnoreCase(name + ".class"))
                    found = file.substring(0, file.length() - 6);
        }
        return found == null ? null : Class.forName(HANDLERS + found, true, SoapServer.class.getClassLoader());
    }
}
