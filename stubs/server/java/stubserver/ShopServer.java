/*
 * Stand-in for the shop's backend, which cannot be had here: a small HTTP server on 127.0.0.1
 * that answers the endpoints the app calls, from one shop's data in stubs/server/data/<config>/
 * and from what clients send it. Every answer is computed from that data and the request.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side: a plain HTTP/1.1 server on a free port of 127.0.0.1, one request per connection.
 * It is written on a bare socket rather than the JDK's HttpServer because the app puts raw JSON
 * and raw city names (braces, quotes, spaces, Cyrillic) into query strings, which the JDK server
 * rejects with 400 before any handler runs.
 */
public final class ShopServer {

    private static ShopServer shared;

    private final ServerSocket socket;
    private final ExecutorService workers;
    private final Shop shop;

    private ShopServer(Shop shop) throws IOException {
        this.shop = shop;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        workers = Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "shop-server");
            thread.setDaemon(true);
            return thread;
        });
        Thread acceptor = new Thread(this::accept, "shop-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * One server for the whole process, with the data set the system property server.config
     * names (default "shop").
     */
    public static synchronized ShopServer shared() {
        if (shared == null) {
            shared = start(System.getProperty("server.config", "shop"));
        }
        return shared;
    }

    public static ShopServer start(String config) {
        try {
            return new ShopServer(new Shop(new File(dataRoot(), config)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static File dataRoot() {
        File dir = new File(System.getProperty("server.data", "stubs/server/data"));
        return dir.getAbsoluteFile();
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public Shop shop() {
        return shop;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        workers.shutdownNow();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                workers.execute(() -> serve(connection));
            } catch (IOException e) {
                // The socket was closed by stop().
            }
        }
    }

    private void serve(Socket connection) {
        try (Socket s = connection) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.computeIfAbsent(line.substring(0, colon).trim(), k -> new ArrayList<>())
                            .add(line.substring(colon + 1).trim());
                }
            }
            // "GET /path?query HTTP/1.1": the target is everything between the first and the last space.
            int first = requestLine.indexOf(' ');
            int last = requestLine.lastIndexOf(' ');
            String method = requestLine.substring(0, first);
            String target = last > first ? requestLine.substring(first + 1, last) : requestLine.substring(first + 1);
            int question = target.indexOf('?');
            String path = question < 0 ? target : target.substring(0, question);
            String query = question < 0 ? null : target.substring(question + 1);
            String body = new String(readBody(in, headers), StandardCharsets.UTF_8);

            Request request = new Request(method, decodePath(path), parse(query), parse(body), headers);
            Response response;
            try {
                response = shop.answer(request);
            } catch (Exception e) {
                e.printStackTrace();
                response = Response.error(500, String.valueOf(e));
            }
            write(s.getOutputStream(), response);
        } catch (IOException e) {
            // The client went away; nothing to answer.
        }
    }

    /**
     * One header line, read as bytes and decoded as UTF-8 (the app may send raw non-ASCII).
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b < 0 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }

    private static byte[] readBody(InputStream in, Map<String, List<String>> headers) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<String> encoding = headers.get("Transfer-Encoding");
        if (encoding != null && encoding.get(0).toLowerCase(Locale.US).contains("chunked")) {
            for (String size; (size = readLine(in)) != null; ) {
                int semicolon = size.indexOf(';');
                int length = Integer.parseInt((semicolon < 0 ? size : size.substring(0, semicolon)).trim(), 16);
                if (length == 0) {
                    while ((size = readLine(in)) != null && !size.isEmpty()) {
                        // trailers
                    }
                    break;
                }
                copy(in, out, length);
                readLine(in);
            }
            return out.toByteArray();
        }
        List<String> length = headers.get("Content-Length");
        if (length != null) {
            copy(in, out, Integer.parseInt(length.get(0)));
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int length) throws IOException {
        byte[] buffer = new byte[4096];
        while (length > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, length));
            if (n < 0) {
                throw new IOException("body cut short");
            }
            out.write(buffer, 0, n);
            length -= n;
        }
    }

    private static void write(OutputStream out, Response response) throws IOException {
        byte[] body = response.bytes != null ? response.bytes : response.body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + response.status + " " + (response.status < 400 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + response.contentType + (response.bytes != null ? "" : "; charset=utf-8") + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String decodePath(String path) {
        try {
            return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return path;
        }
    }

    static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(decode(key), decode(value));
        }
        return values;
    }

    /**
     * URL-decodes a value, unless it is plainly not encoded: the app puts some values (address
     * JSON, city names) into query strings as they are, where '+' or '%' must stay themselves.
     */
    private static String decode(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c <= ' ' || c > '~' || c == '"' || c == '{' || c == '}' || c == '[' || c == ']') {
                return value;
            }
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * One request as the shop sees it: query and form values, and the app's headers.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        private final Map<String, List<String>> headers;

        Request(String method, String path, Map<String, String> query, Map<String, String> form,
                Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.headers = headers;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return "";
        }

        /**
         * A value from the form body, else from the query string, else "".
         */
        public String param(String name) {
            String value = form.get(name);
            if (value == null) {
                value = query.get(name);
            }
            return value == null ? "" : value;
        }
    }

    public static final class Response {
        final int status;
        final String contentType;
        final String body;
        /** The body of a binary answer (a picture); null for text. */
        final byte[] bytes;

        private Response(int status, String contentType, String body, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.bytes = bytes;
        }

        public static Response json(Object json) {
            return new Response(200, "application/json", String.valueOf(json), null);
        }

        public static Response html(String html) {
            return new Response(200, "text/html", html, null);
        }

        public static Response binary(String contentType, byte[] bytes) {
            return new Response(200, contentType, "", bytes);
        }

        public static Response error(int status, String description) {
            return new Response(status, "application/json",
                    "{\"description\":" + org.json.JSONObject.quote(description) + "}", null);
        }
    }
}
