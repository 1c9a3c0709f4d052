/*
 * Stand-in for the shop's backend, the sign-in provider and the push service: a small HTTP server on
 * loopback. The tests start it in-process; `mvn -q compile exec:exec@shop-server` starts it alone
 * (port 8080, or the first argument). The app reaches it through the "shop.url" setting.
 * The shop (ShopRoutes) serves its data file shop.json, keeping its changes while it runs.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

    /** One request as a route sees it: path parameters, query and form fields, headers and body. */
    public static class Request {
        public final String method;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.headers = headers;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    /** A route's answer: an HTTP status, a content type and a body. */
    public static class Reply {
        final int status;
        final String contentType;
        final String body;
        final String location;

        public Reply(int status, String contentType, String body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }

        public static Reply json(int status, String json) {
            return new Reply(status, "application/json", json, null);
        }
    }

    public interface Route {
        Reply handle(Request request);
    }

    private static class Entry {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Route route;

        Entry(String method, Pattern pattern, List<String> names, Route route) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.route = route;
        }
    }

    private final List<Entry> routes = new ArrayList<>();
    private final HttpServer server;
    /** The bodies of the push requests received, in order. */
    public final List<String> pushRequests = new CopyOnWriteArrayList<>();
    /** The shop's data and state: tests may read and change it (synchronize on it). */
    public final ShopRoutes shop;

    private ShopServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        // Unlike a real push service, this delivers nothing: each POST under /push/ is only
        // recorded in pushRequests and answered with a fixed 200, whatever the body.
        route("POST", "/push/{method}", r -> {
            pushRequests.add(r.body);
            return Reply.json(200, "{\"status_code\":200}");
        });
        shop = new ShopRoutes(this);
    }

    public static ShopServer start(int port) throws IOException {
        ShopServer shop = new ShopServer(port);
        shop.server.start();
        return shop;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a route; "{name}" in the path pattern matches one path segment. */
    public void route(String method, String path, Route route) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuffer regex = new StringBuffer();
        while (m.find()) {
            names.add(m.group(1));
            m.appendReplacement(regex, "([^/]+)");
        }
        m.appendTail(regex);
        routes.add(new Entry(method, Pattern.compile(regex.toString()), names, route));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestHeaders(), body);
        parseFields(exchange.getRequestURI().getRawQuery(), request.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseFields(body, request.params);
        }
        Reply reply = Reply.json(404, "{\"message\":\"not found\"}");
        String path = exchange.getRequestURI().getPath();
        for (Entry entry : routes) {
            Matcher m = entry.pattern.matcher(path);
            if (entry.method.equals(request.method) && m.matches()) {
                for (int i = 0; i < entry.names.size(); i++) {
                    request.params.put(entry.names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
                }
                synchronized (shop) {
                    reply = entry.route.handle(request);
                }
                break;
            }
        }
        byte[] bytes = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType + "; charset=utf-8");
        }
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseFields(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws IOException {
        ShopServer shop = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop stand-in server on " + shop.url());
    }
}
