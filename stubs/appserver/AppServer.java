// Stand-in for the app's backend services (the API hosts, the media upload host and the file
// hosts the app's URLs name). One program: a small HTTP/1.1 proxy on 127.0.0.1 that answers
// every request itself. The JVM running the app is pointed at it with http.proxyHost/http.proxyPort
// and https.proxyHost/https.proxyPort (see pointJvmAt); the app's URLs stay unchanged. It accepts
// absolute-URI requests ("GET http://host/path?q HTTP/1.1"), origin-form requests (Host header)
// and "CONNECT host:443" followed by TLS, answered with the certificate in appserver.p12.
// It routes by the URL path only; feature modules are classes appserver.XxxRoutes with a
// static register(AppServer) that is called from the constructor below.
//
// appserver.p12 (PKCS12, password "appserver", alias "appserver") was made once with
//   keytool -genkeypair -keystore stubs/appserver/appserver.p12 -storetype PKCS12
//     -storepass appserver -keypass appserver -alias appserver -keyalg RSA -keysize 2048
//     -validity 10950 -dname "CN=appserver local test" -ext "BC=ca:false"
//     -ext "SAN=dns:<every host named in src/main/java>,dns:*.<each of their domains>,dns:localhost,ip:127.0.0.1"
// The system property appserver.keystore overrides its path (default: stubs/appserver/appserver.p12
// under the working directory).
//
// Usage: java -cp <classes>:<android-all jar (org.json)> appserver.AppServer <port> [data.json]
package appserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppServer {

    public static final String KEYSTORE_PASSWORD = "appserver";

    /** The in-memory data. */
    public final Store store = new Store();
    /** The server's own configuration (init-app values and the like); modules put their defaults here. */
    public final JSONObject config = new JSONObject();

    private final Map<String, Route> exactRoutes = new HashMap<String, Route>();
    private final List<Object[]> patternRoutes = new ArrayList<Object[]>();
    private final List<Route> fallbacks = new ArrayList<Route>();
    private final Set<Socket> openSockets = Collections.synchronizedSet(new HashSet<Socket>());
    private ServerSocket serverSocket;
    private ExecutorService workers;
    private SSLContext tlsContext;

    public AppServer() {
        StartRoutes.register(this);
        UploadRoutes.register(this);
        UserRoutes.register(this);
        BcrRoutes.register(this);
        ChatRoutes.register(this);
        PlanetRoutes.register(this);
        PublishRoutes.register(this);
        SignRoutes.register(this);
        CardRoutes.register(this);
        EventRoutes.register(this);
    }

    // ---- route table ----

    /** Adds a route for a path; a segment "*" matches any one segment (e.g. "/m1/house/*\/list.json"). */
    public synchronized void route(String path, Route route) {
        // a pattern is kept under its own text too, so that a second route for it is refused as well
        if (exactRoutes.put(path, route) != null) {
            throw new IllegalStateException("two routes for " + path);
        }
        if (path.contains("*")) {
            patternRoutes.add(new Object[]{path.split("/", -1), route});
        }
    }

    /** Adds a handler tried, in order, for requests whose path has no route; it answers null to pass. */
    public synchronized void fallback(Route route) {
        fallbacks.add(route);
    }

    synchronized Route find(String path) {
        Route route = exactRoutes.get(path);
        if (route != null) {
            return route;
        }
        String[] segments = path.split("/", -1);
        for (Object[] pattern : patternRoutes) {
            String[] want = (String[]) pattern[0];
            if (want.length != segments.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < want.length && match; i++) {
                match = "*".equals(want[i]) || want[i].equals(segments[i]);
            }
            if (match) {
                return (Route) pattern[1];
            }
        }
        return null;
    }

    Response dispatch(Request request) throws Exception {
        Route route = find(request.path);
        if (route != null) {
            return route.handle(request);
        }
        List<Route> tries;
        synchronized (this) {
            tries = new ArrayList<Route>(fallbacks);
        }
        for (Route fallback : tries) {
            Response response = fallback.handle(request);
            if (response != null) {
                return response;
            }
        }
        JSONObject json = new JSONObject();
        json.put("status", 404);
        json.put("message", "no route for " + request.path);
        return Response.json(404, json);
    }

    // ---- data ----

    /**
     * Loads a data file: its "config" object is merged into config, its "users" array becomes users
     * (with their own ids and tokens, or new ones) and every other top-level array fills the store
     * table of the same name.
     */
    public AppServer load(File dataFile) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = data.get(key);
            if ("config".equals(key) && value instanceof JSONObject) {
                JSONObject given = (JSONObject) value;
                Iterator<String> names = given.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    config.put(name, given.get(name));
                }
            } else if ("users".equals(key) && value instanceof JSONArray) {
                JSONArray rows = (JSONArray) value;
                for (int i = 0; i < rows.length(); i++) {
                    store.addUser(rows.getJSONObject(i));
                }
            } else if (value instanceof JSONArray) {
                JSONArray rows = (JSONArray) value;
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    if (row.has("id")) {
                        store.seenId(row.optString("id"));
                    }
                    store.table(key).add(row);
                }
            }
        }
        return this;
    }

    // ---- lifecycle ----

    /** Starts listening on 127.0.0.1:port (0 = any free port) and answers the port. */
    public synchronized int start(int port) throws Exception {
        tlsContext = serverTlsContext();
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        workers = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "appserver");
                thread.setDaemon(true);
                return thread;
            }
        });
        final ServerSocket listening = serverSocket;
        final ExecutorService pool = workers;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket socket = listening.accept();
                        synchronized (openSockets) {
                            // a connection that came in while stop() closed the listener is
                            // closed too: left open, its client would wait for an answer
                            if (listening.isClosed()) {
                                socket.close();
                                return;
                            }
                            openSockets.add(socket);
                        }
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    } catch (IOException e) {
                        // closed by stop()
                    } catch (java.util.concurrent.RejectedExecutionException e) {
                        return;
                    }
                }
            }
        });
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        synchronized (openSockets) {
            for (Socket socket : openSockets) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            openSockets.clear();
        }
        if (workers != null) {
            workers.shutdownNow();
        }
        serverSocket = null;
        workers = null;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: appserver.AppServer <port> [data.json]");
            System.exit(2);
        }
        AppServer server = new AppServer();
        if (args.length > 1) {
            server.load(new File(args[1]));
        }
        int port = server.start(Integer.parseInt(args[0]));
        System.out.println("appserver listening on 127.0.0.1:" + port);
        // the worker threads are daemons: this thread keeps the program up
        Object forever = new Object();
        synchronized (forever) {
            while (true) {
                forever.wait();
            }
        }
    }

    // ---- pointing a JVM at the server ----

    /**
     * Points this JVM's URL connections at a server on 127.0.0.1:port: sets http.proxyHost,
     * http.proxyPort, https.proxyHost, https.proxyPort, makes the JVM's default trust store the
     * server's certificate (javax.net.ssl.trustStore*) and installs an SSLContext that trusts it as
     * HttpsURLConnection's default socket factory and as the default SSLContext (which HttpClient's
     * system socket factory uses).
     */
    public static void pointJvmAt(int port) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        System.setProperty("javax.net.ssl.trustStore", keystoreFile().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext client = clientTlsContext();
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        SSLContext.setDefault(client);
    }

    /** An SSLContext that trusts the server's certificate. */
    public static SSLContext clientTlsContext() throws Exception {
        KeyStore keys = loadKeystore();
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        Certificate certificate = keys.getCertificate("appserver");
        trusted.setCertificateEntry("appserver", certificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    private static SSLContext serverTlsContext() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(loadKeystore(), KEYSTORE_PASSWORD.toCharArray());
        // the first provider's TLS: under Robolectric that is Conscrypt, which it installs first
        // (SunJSSE's sessions cannot initialise there); on a plain JVM it is SunJSSE
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static File keystoreFile() {
        return new File(System.getProperty("appserver.keystore", "stubs/appserver/appserver.p12"));
    }

    private static KeyStore loadKeystore() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystoreFile());
        try {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        return keys;
    }

    // ---- HTTP ----

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(120000);
            exchange(socket, new BufferedInputStream(socket.getInputStream()),
                    new BufferedOutputStream(socket.getOutputStream()), null);
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            openSockets.remove(socket);
        }
    }

    /** Answers requests on one connection until it closes; tunnelHost is set inside a CONNECT tunnel. */
    private void exchange(Socket socket, InputStream in, OutputStream out, String tunnelHost) throws IOException {
        while (true) {
            String line = readLine(in);
            if (line == null) {
                return;
            }
            if (line.length() == 0) {
                continue;
            }
            String[] parts = line.split(" ");
            if (parts.length < 3) {
                return;
            }
            String method = parts[0].toUpperCase(Locale.ROOT);
            String target = parts[1];
            Map<String, String> headers = readHeaders(in);

            // A standard HTTP proxy answers CONNECT by relaying the tunnel's bytes to the named
            // host. Here the tunnel ends in this process, which does the TLS handshake itself and
            // serves the requests inside it from the same route table.
            if ("CONNECT".equals(method) && tunnelHost == null) {
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = target.contains(":") ? target.substring(0, target.lastIndexOf(':')) : target;
                SSLSocket tls = (SSLSocket) tlsContext.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
                tls.setUseClientMode(false);
                tls.startHandshake();
                exchange(tls, new BufferedInputStream(tls.getInputStream()),
                        new BufferedOutputStream(tls.getOutputStream()), host);
                return;
            }

            String host = tunnelHost;
            String rest = target;
            int scheme = target.indexOf("://");
            if (scheme > 0) {
                int slash = target.indexOf('/', scheme + 3);
                int query = target.indexOf('?', scheme + 3);
                if (query >= 0 && (slash < 0 || query < slash)) {
                    slash = query; // a URL with no path, e.g. http://host?a=1
                }
                host = slash < 0 ? target.substring(scheme + 3) : target.substring(scheme + 3, slash);
                rest = slash < 0 ? "/" : target.substring(slash);
                if (rest.startsWith("?")) {
                    rest = "/" + rest;
                }
            } else if (host == null && headers.get("host") != null) {
                host = headers.get("host");
            }
            if (host != null && host.indexOf(':') > 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            int mark = rest.indexOf('?');
            String path = decodePath(mark < 0 ? rest : rest.substring(0, mark));
            String query = mark < 0 ? "" : rest.substring(mark + 1);

            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = readBody(in, headers);
            Request request = new Request(method, tunnelHost != null ? "https" : "http", host, path, query, headers, body);
            Response response;
            try {
                parseParams(request);
                response = dispatch(request);
            } catch (Response.Refused refused) {
                response = refused.response;
            } catch (Exception e) {
                e.printStackTrace();
                response = Response.envelope(500, String.valueOf(e), null);
            }
            boolean close = "close".equalsIgnoreCase(headers.get("connection"))
                    || "close".equalsIgnoreCase(headers.get("proxy-connection"))
                    || parts[2].endsWith("1.0");
            writeResponse(out, response, close, "HEAD".equals(method));
            if (close) {
                return;
            }
        }
    }

    private static void writeResponse(OutputStream out, Response response, boolean close, boolean head) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(response.httpCode).append(' ').append(reason(response.httpCode)).append("\r\n");
        sb.append("Content-Type: ").append(response.contentType).append("\r\n");
        sb.append("Content-Length: ").append(response.body.length).append("\r\n");
        sb.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!head) {
            out.write(response.body);
        }
        out.flush();
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 500: return "Internal Server Error";
            // Codes other than these four get the reason phrase "Status" rather than their
            // standard HTTP phrase (401, for example, is normally "Unauthorized"). The numeric
            // code on the status line is still the one the route gave.
            default: return "Status";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        String line;
        while ((line = readLine(in)) != null && line.length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String size = readLine(in);
                if (size == null) {
                    break;
                }
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                if (n == 0) {
                    while ((size = readLine(in)) != null && size.length() > 0) {
                        // trailers
                    }
                    break;
                }
                copy(in, body, n);
                readLine(in);
            }
        } else if (headers.get("content-length") != null) {
            copy(in, body, Long.parseLong(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, long n) throws IOException {
        byte[] buffer = new byte[8192];
        while (n > 0) {
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, n));
            if (read < 0) {
                throw new IOException("body cut short");
            }
            out.write(buffer, 0, read);
            n -= read;
        }
    }

    private static String decodePath(String raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = raw.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length) {
                try {
                    out.write(Integer.parseInt(new String(bytes, i + 1, 2, StandardCharsets.ISO_8859_1), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException ignored) {
                }
            }
            out.write(bytes[i]);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- params ----

    private static void parseParams(Request request) throws IOException {
        addForm(request.params, request.query);
        String type = request.headers.get("content-type");
        if (type == null || request.body.length == 0) {
            return;
        }
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            addForm(request.params, new String(request.body, StandardCharsets.UTF_8));
        } else if (lower.startsWith("multipart/form-data")) {
            String boundary = headerAttribute(type, "boundary");
            if (boundary != null) {
                parseMultipart(request, boundary);
            }
        }
    }

    private static void addForm(Map<String, String> params, String form) throws IOException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decodeForm(name), decodeForm(value));
        }
    }

    private static String decodeForm(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // a stray '%' that is not an escape: keep the text as sent
            return s;
        }
    }

    /** Reads attr="value" or attr=value from a header value such as Content-Type or Content-Disposition. */
    private static String headerAttribute(String header, String attr) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(attr)) {
                String value = p.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static void parseMultipart(Request request, String boundary) {
        byte[] body = request.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return; // closing delimiter
            }
            start = skipLineEnd(body, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) {
                return;
            }
            String head = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart);
            if (next < 0) {
                return;
            }
            byte[] data = new byte[next - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);

            String disposition = null;
            String partType = null;
            for (String headerLine : head.split("\r\n")) {
                int colon = headerLine.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = headerLine.substring(0, colon).trim();
                if (name.equalsIgnoreCase("content-disposition")) {
                    disposition = headerLine.substring(colon + 1);
                } else if (name.equalsIgnoreCase("content-type")) {
                    partType = headerLine.substring(colon + 1).trim();
                }
            }
            if (disposition != null) {
                String name = headerAttribute(disposition, "name");
                String fileName = headerAttribute(disposition, "filename");
                if (name != null) {
                    if (fileName != null) {
                        request.files.put(name, new Request.Part(name, fileName, partType, data));
                    } else {
                        String charset = partType == null ? null : headerAttribute(partType, "charset");
                        request.params.put(name, new String(data, charset == null
                                ? StandardCharsets.UTF_8 : java.nio.charset.Charset.forName(charset)));
                    }
                }
            }
            pos = next + 2;
        }
    }

    private static int skipLineEnd(byte[] body, int i) {
        if (i < body.length && body[i] == '\r') {
            i++;
        }
        if (i < body.length && body[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
