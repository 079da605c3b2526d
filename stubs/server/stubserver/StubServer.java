// Part of the stand-in server for the app's backend; tests and the start command run it on 127.0.0.1.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTP front of the stand-in server. Answers /api/... from the routes that the route groups
 * register, wrapped as {"code","msg","data","currentTime"}, and serves /files/... from the files
 * folder and from uploads kept in memory. One server runs per JVM; requests are handled one at a
 * time while holding the State's lock.
 */
public class StubServer {

    /** Answers one API call. The return value becomes "data"; throw ApiException for a failure. */
    public interface Handler {
        Object handle(Call c) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";

    private static StubServer instance;

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private volatile State state;

    /** Starts the server on first use: port from -Dstub.port, or any free port. */
    public static synchronized StubServer get() {
        if (instance == null) {
            try {
                instance = new StubServer(Integer.getInteger("stub.port", 0));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        reset();
        // Route groups: add a line here for each new group.
        UserRoutes.register(this);
        HomeRoutes.register(this);
        CollectionRoutes.register(this);
        MineRoutes.register(this);
        ProductRoutes.register(this);
        OrderRoutes.register(this);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String apiUrl() {
        return baseUrl() + "api/";
    }

    public State state() {
        return state;
    }

    /** Reloads all data from seed.json (-Dstub.seed, default stubs/server/seed.json); drops uploads. */
    public synchronized void reset() {
        try {
            File seed = new File(System.getProperty("stub.seed", "stubs/server/seed.json"));
            state = State.load(Files.readString(seed.toPath()), baseUrl());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Keeps bytes in memory until reset and returns the URL they are served at. */
    public String putFile(String name, byte[] bytes) {
        state.files.put(name, bytes);
        return baseUrl() + "files/" + name;
    }

    /**
     * Adds an endpoint. The pattern is relative to /api/, e.g. "user/product/{id}"; where two
     * patterns match, the one with a literal segment at the first difference wins.
     */
    public synchronized void route(String method, String pattern, Handler h) {
        Route r = new Route(method.toUpperCase(), pattern.split("/"), h);
        for (Route other : routes) {
            if (other.method.equals(r.method) && String.join("/", other.segs).equals(pattern)) {
                throw new IllegalStateException("route registered twice: " + method + " " + pattern);
            }
        }
        routes.add(r);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/api/")) {
                api(ex, path.substring("/api/".length()));
            } else if (path.startsWith("/files/") && ex.getRequestMethod().equals("GET")) {
                file(ex, URLDecoder.decode(path.substring("/files/".length()), StandardCharsets.UTF_8));
            } else {
                send(ex, 404, JSON, envelope(404, "not found: " + path, null));
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        String[] segs = path.split("/");
        Route route = match(ex.getRequestMethod(), segs);
        if (route == null) {
            send(ex, 404, JSON, envelope(404, "no route: " + ex.getRequestMethod() + " /api/" + path, null));
            return;
        }
        int status = 200;
        String answer;
        State st = state;
        synchronized (st) {
            try {
                Call call = new Call(this, ex, path);
                for (int i = 0; i < segs.length; i++) {
                    if (route.segs[i].startsWith("{")) {
                        String name = route.segs[i].substring(1, route.segs[i].length() - 1);
                        call.pathParams.put(name, URLDecoder.decode(segs[i], StandardCharsets.UTF_8));
                    }
                }
                answer = envelope(0, "success", route.handler.handle(call));
            } catch (ApiException e) {
                answer = envelope(e.code, e.getMessage(), null);
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                answer = envelope(500, e.toString(), null);
            }
        }
        send(ex, status, JSON, answer);
    }

    private synchronized Route match(String method, String[] segs) {
        Route best = null;
        String bestRank = "";
        for (Route r : routes) {
            if (!r.method.equals(method) || r.segs.length != segs.length) {
                continue;
            }
            StringBuilder rank = new StringBuilder();
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++) {
                boolean param = r.segs[i].startsWith("{");
                ok = param || r.segs[i].equals(segs[i]);
                rank.append(param ? '0' : '1');
            }
            if (ok && (best == null || rank.toString().compareTo(bestRank) > 0)) {
                best = r;
                bestRank = rank.toString();
            }
        }
        return best;
    }

    private void file(HttpExchange ex, String name) throws IOException {
        byte[] bytes = state.files.get(name);
        File f = new File(System.getProperty("stub.files", "stubs/server/files"), name);
        if (bytes == null && !name.contains("..") && f.isFile()) {
            bytes = Files.readAllBytes(f.toPath());
        }
        if (bytes == null) {
            send(ex, 404, JSON, envelope(404, "no file: " + name, null));
            return;
        }
        send(ex, 200, contentType(name), bytes);
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "zip":
                return "application/zip";
            case "html":
                return "text/html; charset=utf-8";
            case "obj":
                return "text/plain; charset=utf-8";
            default:
                return "application/octet-stream";
        }
    }

    private static String envelope(int code, String msg, Object data) {
        return "{\"code\":" + code + ",\"msg\":" + GSON.toJson(msg) + ",\"data\":" + GSON.toJson(data)
                + ",\"currentTime\":" + System.currentTimeMillis() + "}";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static final class Route {
        final String method;
        final String[] segs;
        final Handler handler;

        Route(String method, String[] segs, Handler handler) {
            this.method = method;
            this.segs = segs;
            this.handler = handler;
        }
    }

    /** Runs the server alone; each argument is a mobile number to log in and print a token for. */
    public static void main(String[] args) {
        StubServer s = get();
        System.out.println("stand-in server api: " + s.apiUrl());
        for (String mobile : args) {
            System.out.println("token for " + mobile + ": " + s.state().issueToken(mobile));
        }
    }
}
