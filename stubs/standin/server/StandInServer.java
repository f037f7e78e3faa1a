// Stand-in for the app's server and its image store: HTTP on 127.0.0.1:18080, as in shared/API.md.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Routes the calls of shared/API.md to a {@link Store}. Answers are JSON, except the images
 * and the about/legal pages. All calls but /login, /images, /about and /legal need the
 * X-Auth-Token that /login handed out.
 */
public final class StandInServer implements HttpHandler {
    static final String HOST = "127.0.0.1";
    static final int PORT = 18080;
    private static final String TOKEN_HEADER = "X-Auth-Token";

    private static HttpServer server;
    private static boolean verbose;
    private final Store store;

    private StandInServer(Store store) {
        this.store = store;
    }

    /**
     * Starts the server once. If the port is already taken (e.g. by a copy of this class from
     * another class loader in the same JVM) it returns quietly and that server keeps serving.
     */
    public static synchronized void start() {
        if (server != null)
            return;
        final Store store = Store.load();
        final RuntimeException[] failure = new RuntimeException[1];
        // HttpServer's dispatcher thread takes the daemon flag of the thread that starts it, so a
        // daemon starter lets a test JVM exit while the server is still up.
        Thread starter = new Thread(() -> {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
                s.createContext("/", new StandInServer(store));
                s.setExecutor(Executors.newCachedThreadPool(task -> {
                    Thread t = new Thread(task, "stand-in server");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                server = s;
            } catch (BindException e) {
                // someone already serves the port
            } catch (IOException e) {
                failure[0] = new UncheckedIOException(e);
            }
        }, "stand-in server start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null)
            throw failure[0];
    }

    public static void main(String[] args) throws InterruptedException {
        verbose = true;
        start();
        if (server == null) {
            System.err.println("Port " + PORT + " on " + HOST + " is already in use.");
            System.exit(1);
        }
        System.out.println("Stand-in server listening on " + Store.BASE_URL);
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        try {
            status = route(exchange);
        } catch (Store.Failure f) {
            status = sendJson(exchange, f.status, f.toJson());
        } catch (RuntimeException e) {
            status = sendJson(exchange, 500, new Store.Failure(500, 100, "Server error", String.valueOf(e)).toJson());
        } finally {
            exchange.close();
        }
        if (verbose)
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
    }

    private int route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        List<String> path = new ArrayList<>();
        for (String part : exchange.getRequestURI().getPath().split("/"))
            if (!part.isEmpty())
                path.add(part);
        String first = path.isEmpty() ? "" : path.get(0);
        int size = path.size();

        // calls without a token
        if (first.equals("images") && size == 2) {
            allow(method, "GET");
            byte[] image = store.image(path.get(1));
            if (image == null)
                throw new Store.Failure(404, 100, "Image not found", "No image is stored as " + path.get(1) + ".");
            return send(exchange, 200, contentType(path.get(1)), image);
        }
        if ((first.equals("about") || first.equals("legal")) && size == 1) {
            allow(method, "GET");
            return send(exchange, 200, "text/html; charset=utf-8", page(first).getBytes(StandardCharsets.UTF_8));
        }
        if (first.equals("login") && size == 1) {
            allow(method, "POST");
            return sendJson(exchange, 200, store.login(body(exchange)));
        }

        int caller = store.authenticate(exchange.getRequestHeaders().getFirst(TOKEN_HEADER));
        if (first.equals("polls") && size == 1) {
            if (method.equals("GET"))
                return sendJson(exchange, 200, store.polls(caller, query(exchange, "type")));
            allow(method, "POST");
            return sendJson(exchange, 200, store.createPoll(caller, body(exchange)));
        }
        if (first.equals("polls") && (size == 2 || size == 3)) {
            int pollId = pollId(path.get(1));
            if (size == 2 && method.equals("GET"))
                return sendJson(exchange, 200, store.poll(caller, pollId));
            if (size == 2) {
                allow(method, "DELETE");
                return sendJson(exchange, 200, store.deletePoll(caller, pollId));
            }
            if (path.get(2).equals("hide")) {
                allow(method, "POST");
                return sendJson(exchange, 200, store.hidePoll(caller, pollId));
            }
            if (path.get(2).equals("votes")) {
                allow(method, "POST");
                return sendJson(exchange, 200, store.vote(caller, pollId, body(exchange)));
            }
        }
        if (first.equals("friends") && size == 1) {
            allow(method, "GET");
            return sendJson(exchange, 200, store.friends(caller));
        }
        if (first.equals("uploads") && size == 2) {
            allow(method, "PUT");
            return sendJson(exchange, 200, store.upload(path.get(1), exchange.getRequestBody().readAllBytes()));
        }
        if (first.equals("devices") && size == 1) {
            if (method.equals("GET"))
                return sendJson(exchange, 200, store.devices(caller));
            allow(method, "POST");
            return sendJson(exchange, 200, store.registerDevice(caller, body(exchange)));
        }
        throw new Store.Failure(404, 100, "Not found", "There is no " + exchange.getRequestURI().getPath() + " here.");
    }

    /** HEAD is let through wherever GET is. */
    private static void allow(String method, String allowed) {
        if (!method.equals(allowed) && !(method.equals("HEAD") && allowed.equals("GET")))
            throw new Store.Failure(405, 100, "Method not allowed", "Use " + allowed + " here.");
    }

    /** The request's JSON object; an empty body counts as {}. */
    private static JSONObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        try {
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            throw new Store.Failure(400, 100, "Bad request", "The body is not a JSON object.");
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.startsWith(name + "="))
                    return pair.substring(name.length() + 1);
        return null;
    }

    private static int pollId(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Store.Failure(404, 100, "Poll not found", "There is no poll " + text + ".");
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png"))
            return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
            return "image/jpeg";
        if (lower.endsWith(".gif"))
            return "image/gif";
        if (lower.endsWith(".webp"))
            return "image/webp";
        return "application/octet-stream";
    }

    private static String page(String name) {
        String title = name.equals("about") ? "About" : "Legal";
        String text = name.equals("about")
                ? "Which'z asks your friends which of your pictures they like best. "
                        + "This page is served by the stand-in server used for development."
                : "Polls, votes and pictures sent to this stand-in server are kept in memory only "
                        + "and are gone when it stops. Nothing is shared with anyone else.";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    private static int sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        return send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equalsIgnoreCase("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(status, -1);
            return status;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        return status;
    }
}
