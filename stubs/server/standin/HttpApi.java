package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the program's HTTP hosts: the API hosts, the file hosts and the sign-in service all
 * answer on this one port of 127.0.0.1, since the program names each host only to swap in the one
 * its settings give. Parts add routes (a method and a path pattern); a request is matched against
 * them in the order they were added.
 */
public class HttpApi {

    /** What a route does with a request: a String (JSON or text), a byte[] or a Reply; null is 404. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** What a route does for the signed-in user who owns the path. */
    public interface SignedRoute {
        Object handle(Store.Account user) throws Exception;
    }

    /** Runs the route for the signed-in owner of the path; anyone else gets the refusal. */
    public static Object signed(Request request, String refusal, SignedRoute route) throws Exception {
        Store.Account user = request.owner();
        return user == null ? refusal : route.handle(user);
    }

    /** One request, with its query and form parameters, files sent as multipart and path groups. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        /** The file name that each multipart part gave. */
        public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
        public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        public final Map<String, String> cookies = new LinkedHashMap<String, String>();
        public byte[] body = new byte[0];
        /** The address that the request came from. */
        public String address;
        Matcher matcher;
        final Store store;

        Request(String method, String path, Store store) {
            this.method = method;
            this.path = path;
            this.store = store;
        }

        /** The n-th group of the route's path pattern. */
        public String group(int n) {
            return matcher.group(n);
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null ? fallback : value;
        }

        /**
         * The signed-in user who sent the request: the owner of its token, else of its cookie
         * serviceToken. Null when the request carries no token that sign-in handed out.
         */
        public Store.Account user() {
            Store.Account account = store.byToken(params.get("token"));
            if (account == null) {
                account = store.byToken(cookies.get("serviceToken"));
            }
            if (account == null) {
                account = store.byToken(params.get("serviceToken"));
            }
            return account;
        }

        /** The user named by the first path group (".../user/{id}/..."), if the request is signed by that user. */
        public Store.Account owner() {
            Store.Account account = user();
            if (account != null && matcher.groupCount() > 0 && !account.id.equals(group(1))) {
                return null;
            }
            return account;
        }
    }

    /** An answer with a status and headers of its own. */
    public static class Reply {
        public int status = 200;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public byte[] body = new byte[0];
        public String contentType = "application/json; charset=utf-8";

        public Reply(int status, String body) {
            this.status = status;
            this.body = utf8(body);
        }
    }

    private static class Entry {
        final String method;
        final Pattern pattern;
        final Route route;

        Entry(String method, Pattern pattern, Route route) {
            this.method = method;
            this.pattern = pattern;
            this.route = route;
        }
    }

    private final List<Entry> routes = new CopyOnWriteArrayList<Entry>();
    private final Store store;
    private final HttpServer server;

    HttpApi(Store store, int port) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(StandInServer.daemons("standin-http")));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Adds a route: method "GET", "POST" or "*" for both, and a regular expression for the whole path. */
    public void on(String method, String pathPattern, Route route) {
        routes.add(new Entry(method, Pattern.compile(pathPattern), route));
    }

    void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        Request request = new Request(method, exchange.getRequestURI().getPath(), store);
        request.address = exchange.getRemoteAddress().getAddress().getHostAddress();
        try {
            request.headers.putAll(firstValues(exchange.getRequestHeaders()));
            request.body = readAll(exchange.getRequestBody());
            parseCookies(request);
            parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
            String type = request.headers.get("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(request, type);
            } else if (request.body.length > 0) {
                parseQuery(new String(request.body, "UTF-8"), request.params);
            }
            Object answer = null;
            for (Entry entry : routes) {
                Matcher matcher = entry.pattern.matcher(request.path);
                if (("*".equals(entry.method) || entry.method.equals(method)) && matcher.matches()) {
                    request.matcher = matcher;
                    answer = entry.route.handle(request);
                    break;
                }
            }
            if (answer == null) {
                System.err.println("stand-in: no route for " + method + " " + request.path);
                answer = new Reply(404, err("404"));
            }
            send(exchange, answer);
        } catch (Exception e) {
            System.err.println("stand-in: " + method + " " + request.path + " failed: " + e);
            e.printStackTrace();
            send(exchange, new Reply(500, err("500")));
        }
    }

    private static void send(HttpExchange exchange, Object answer) throws IOException {
        Reply reply;
        if (answer instanceof Reply) {
            reply = (Reply) answer;
        } else if (answer instanceof byte[]) {
            reply = new Reply(200, "");
            reply.body = (byte[]) answer;
            reply.contentType = "application/octet-stream";
        } else {
            reply = new Reply(200, answer.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    /** {"S":"OK","R":result}, the answer that the program's requests read as success. */
    public static String ok(Object result) {
        try {
            return new JSONObject().put("S", "OK").put("R", result == null ? JSONObject.NULL : result).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {"S":"Err","R":code}, the answer that the program's requests read as a refusal. */
    public static String err(String code) {
        try {
            return new JSONObject().put("S", "Err").put("R", code).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> firstValues(Map<String, List<String>> headers) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (!header.getValue().isEmpty()) {
                result.put(header.getKey(), header.getValue().get(0));
            }
        }
        return result;
    }

    private static void parseCookies(Request request) {
        String cookie = request.headers.get("Cookie");
        if (cookie == null) {
            return;
        }
        for (String pair : cookie.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                request.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.length() == 0) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!into.containsKey(name) && name.length() > 0) {
                into.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String text) throws IOException {
        return URLDecoder.decode(text, "UTF-8");
    }

    /** Each part of a multipart body: a file when it names a file name, else a parameter. */
    private static void parseMultipart(Request request, String contentType) throws IOException {
        int at = contentType.indexOf("boundary=");
        byte[] boundary = utf8("--" + contentType.substring(at + 9).replace("\"", "").trim());
        byte[] body = request.body;
        List<Integer> starts = new ArrayList<Integer>();
        for (int i = indexOf(body, boundary, 0); i >= 0; i = indexOf(body, boundary, i + boundary.length)) {
            starts.add(i);
        }
        for (int k = 0; k + 1 < starts.size(); k++) {
            int begin = starts.get(k) + boundary.length + 2;
            int end = starts.get(k + 1) - 2;
            int headerEnd = indexOf(body, utf8("\r\n\r\n"), begin);
            if (headerEnd < 0 || headerEnd > end) {
                continue;
            }
            String headers = new String(body, begin, headerEnd - begin, "UTF-8");
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] data = new byte[Math.max(0, end - headerEnd - 4)];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            if (fileName != null) {
                request.files.put(name, data);
                request.fileNames.put(name, fileName);
            } else if (name != null) {
                request.params.put(name, new String(data, "UTF-8"));
            }
        }
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
