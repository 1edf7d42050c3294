// Stand-in for the app's Parse backend: answers class queries from stubs/server-data/rows.json and serves its files/.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class LocalParseServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static volatile String base;
    private static String mount;
    private static File data;

    private LocalParseServer() {
    }

    /**
     * Starts the server once per JVM on the host and port of serverUrl (e.g. http://127.0.0.1:1337/parse/).
     */
    public static synchronized void start(String serverUrl) {
        if (base != null) {
            return;
        }
        URI uri = URI.create(serverUrl);
        mount = uri.getPath();
        data = new File("stubs/server-data");
        try {
            final HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "LocalParseServer");
                    thread.setDaemon(true);
                    return thread;
                }
            }));
            // The dispatcher thread inherits the daemon flag of the thread that starts the server.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (BindException e) {
            // Already served by this class loaded in another class loader (another Robolectric sandbox).
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        base = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
    }

    /**
     * No headers are checked, so a request without X-Parse-Application-Id is still answered,
     * whereas Parse Server refuses it as unauthorized.
     */
    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            File file = path.startsWith("/files/") ? new File(data, path.substring(1)) : null;
            if (path.startsWith(mount + "classes/")) {
                JSONObject results = new JSONObject().put("results", query(path.substring(mount.length() + 8), params(exchange)));
                send(exchange, 200, JSON, results.toString().getBytes("UTF-8"));
            } else if (file != null && file.isFile()) {
                byte[] bytes = Files.readAllBytes(file.toPath());
                if (path.endsWith(".json")) {
                    send(exchange, 200, JSON, withBase(bytes).getBytes("UTF-8"));
                } else {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", bytes);
                }
            } else {
                sendError(exchange, 404, 101, "not found: " + path);
            }
        } catch (Exception e) {
            sendError(exchange, 500, 1, String.valueOf(e));
        }
    }

    /**
     * The query's parameters: the JSON body of the POST the Parse SDK sends.
     */
    private static JSONObject params(HttpExchange exchange) throws Exception {
        return new JSONObject(new String(readAll(exchange.getRequestBody()), "UTF-8"));
    }

    /**
     * The rows of className equal to every field of the query's where, up to limit, cut to keys.
     */
    static JSONArray query(String className, JSONObject params) throws Exception {
        Object whereValue = params.opt("where");
        JSONObject where = new JSONObject(whereValue == null ? "{}" : whereValue.toString());
        // Unlike Parse Server, skip, order and count are ignored here, and only limit and keys
        // shape the result; the default limit of 100 matches it.
        int limit = params.optInt("limit", 100);
        String keys = params.optString("keys", "");
        JSONArray rows = new JSONObject(withBase(Files.readAllBytes(new File(data, "rows.json").toPath()))).optJSONArray(className);
        JSONArray results = new JSONArray();
        for (int i = 0; rows != null && i < rows.length() && results.length() < limit; i++) {
            JSONObject row = rows.getJSONObject(i);
            if (matches(row, where)) {
                results.put(keys.isEmpty() ? row : select(row, ("objectId,createdAt,updatedAt," + keys).split(",")));
            }
        }
        return results;
    }

    private static boolean matches(JSONObject row, JSONObject where) {
        for (Iterator<String> keys = where.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object rowValue = row.opt(key);
            Object wanted = where.opt(key);
            // Only plain equality is tested, so a where value that is an operator object such as
            // $in or $gt matches only a row holding that same object, while Parse Server applies
            // the operator.
            boolean equal = rowValue instanceof Number && wanted instanceof Number
                    ? ((Number) rowValue).doubleValue() == ((Number) wanted).doubleValue()
                    : rowValue != null && rowValue.getClass() == wanted.getClass() && rowValue.toString().equals(wanted.toString());
            if (!equal) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject select(JSONObject row, String[] keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            if (row.has(key.trim())) {
                out.put(key.trim(), row.get(key.trim()));
            }
        }
        return out;
    }

    private static String withBase(byte[] text) throws IOException {
        return new String(text, "UTF-8").replace("${base}", base);
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = input.read(buffer)) > 0; ) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void sendError(HttpExchange exchange, int status, int code, String error) throws IOException {
        String body = "{\"code\":" + code + ",\"error\":" + JSONObject.quote(error) + "}";
        send(exchange, status, JSON, body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
