/*
 * Stand-in for the app's backend server, for tests and local runs: one HTTP port (127.0.0.1:18080)
 * serving the backend API under /en/api/v1, the payments service (bank account tokens) under
 * /tx/en/api/v1, the S3-style photo bucket at /s3/bucket, static files under /files/ and the
 * terms page. State lives in memory (Store), seeded from stubs/server/data.json; the routes are
 * those the app's Retrofit interfaces call.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    public static final int PORT = 18080;
    private static final String BASE = "/en/api/v1";
    private static final String TX = "/tx/en/api/v1";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static StubServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Path files;
    private final List<Route> routes = new ArrayList<>();

    /** Starts the server on 127.0.0.1:18080 once per JVM; later calls return the running one. */
    public static synchronized StubServer start() {
        if (running == null)
            running = new StubServer(PORT, Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json")));
        return running;
    }

    public static void main(String[] args) {
        StubServer s = start();
        System.out.println("Stub server listening on " + s.url() + "  (API " + s.url() + BASE + ", payments "
                + s.url() + TX + ", bucket " + s.url() + "/s3/bucket)");
    }

    private StubServer(int port, Path dataFile) {
        store = new Store(dataFile, "http://127.0.0.1:" + port);
        files = dataFile.toAbsolutePath().getParent().resolve("files").normalize();
        routes();
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot listen on 127.0.0.1:" + port, e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        synchronized (StubServer.class) {
            http.stop(0);
            pool.shutdownNow();
            if (running == this)
                running = null;
        }
    }

    /** http://127.0.0.1:18080 */
    public String url() {
        return store.host;
    }

    /** Back to the seeded state: all users, claims, photos, estimates and logs are dropped. */
    public void reset() {
        synchronized (store) {
            store.reset();
        }
    }

    /**
     * Everything recorded, as internal records: users (with pin, token), claims (with user_id,
     * estimate_id, rating_id, overlay_values), photos (key, md5, size, uploaded, confirmed),
     * estimates, ratings, tx_accounts (token -> details), user_logs, ab_results, emails.
     */
    public JsonObject state() {
        synchronized (store) {
            return store.state();
        }
    }

    /** The bytes uploaded to the bucket for a photo, or null. */
    public byte[] photoBytes(long photoId) {
        synchronized (store) {
            return store.photoBytes(photoId);
        }
    }

    /** The appraiser's estimate for a claim, which the app only waits for; returns {"estimate":...}. */
    public JsonObject setEstimate(long claimId, double cost, double deductible, double amount) {
        synchronized (store) {
            return store.setEstimate(claimId, cost, deductible, amount);
        }
    }

    // ---- routes ---------------------------------------------------------------------------

    private void routes() {
        on("GET", BASE + "/providers/([^/]+)", r -> json(store.provider(r.g(1))));
        on("GET", "/en/api/terms/([^/]+)", r -> html(store.terms(r.g(1))));
        on("GET", BASE + "/login", r -> json(store.login(r.headers.getFirst("Authorization"))));
        on("POST", BASE + "/users", r -> json(store.createUser(r.json())));
        on("PUT", BASE + "/users", r -> json(store.updateUser(user(r), r.json())));
        on("GET", BASE + "/vin/([^/]+)", r -> json(store.vehicle(r.g(1))));
        on("GET", BASE + "/claims", r -> json(store.claimsOf(user(r))));
        on("GET", BASE + "/claims/(\\d{1,18})", r -> json(Store.wrap("claim", store.claimView(store.claim(user(r), r.id(1))))));
        on("POST", BASE + "/claims", r -> json(store.createClaim(user(r), r.form())));
        on("POST", BASE + "/claims/(\\d{1,18})/photos", r -> json(store.createPhoto(
                store.claim(store.auth(r.param("access_token"), true), r.id(1)), r.param("overlay_id"))));
        on("POST", "/s3/bucket/?", this::bucketUpload);
        on("PUT", BASE + "/photos/(\\d{1,18})", r -> {
            store.confirmPhoto(store.photo(store.auth(r.param("access_token"), true), r.id(1)), r.param("photo_upload"));
            return Resp.empty();
        });
        on("PUT", BASE + "/fleets/(\\d{1,18})", r -> {
            store.setOverlayValue(store.claim(user(r), r.id(1)), r.param("overlay_id"), r.param("value"));
            return Resp.empty();
        });
        on("POST", BASE + "/user_logs", r -> {
            store.userLog(r.json());
            return Resp.empty();
        });
        on("GET", BASE + "/ab_test_definitions", r -> json(store.abTests()));
        on("POST", BASE + "/ab_test_results", r -> {
            store.abResult(r.form());
            return Resp.empty();
        });
        on("POST", BASE + "/claims/(\\d{1,18})/rating", r -> json(store.rate(store.claim(user(r), r.id(1)), r.form())));
        on("GET", BASE + "/estimates/(\\d{1,18})/pdf", r ->
                new Resp(200, "application/pdf", store.estimatePdf(store.estimate(user(r), r.id(1)))));
        on("GET", BASE + "/estimates/(\\d{1,18})/email", r -> {
            store.email(store.estimate(user(r), r.id(1)), r.param("email"));
            return Resp.empty();
        });
        on("GET", BASE + "/providers/(\\d{1,18})/shops", r -> json(store.shops(r.id(1), r.param("latlng"))));
        on("PUT", BASE + "/shops/(\\d{1,18})/choose", r -> {
            JsonObject e = store.estimate(user(r), Store.parseLong(r.param("estimate[id]"), "estimate[id]"));
            return json(store.chooseShop(r.id(1), e));
        });
        on("PUT", BASE + "/estimates/(\\d{1,18})", r -> {
            store.takeCheck(store.estimate(user(r), r.id(1)), r.form());
            return Resp.empty();
        });
        on("POST", BASE + "/estimates/(\\d{1,18})/payment_profile", r -> {
            store.paymentProfile(store.estimate(user(r), r.id(1)), r.form());
            return Resp.empty();
        });
        on("POST", TX + "/bank_accounts", r -> json(store.bankAccount(r.form())));
        on("GET", "/files/(.+)", this::file);
        on("HEAD", "/files/(.+)", this::file);
        // The stand-in's own calls (not used by the app)
        on("POST", "/__stub/reset", r -> {
            store.reset();
            return Resp.empty();
        });
        on("GET", "/__stub/state", r -> json(store.state()));
        on("POST", "/__stub/claims/(\\d{1,18})/estimate", r -> {
            Map<String, String> f = r.isJson() ? r.jsonFields() : r.form();
            return json(store.setEstimate(r.id(1), figure(f, "cost"), figure(f, "deductible"), figure(f, "amount")));
        });
    }

    private JsonObject user(Req r) {
        return store.auth(r.param("access_token"), false);
    }

    private static double figure(Map<String, String> f, String name) {
        try {
            return Double.parseDouble(f.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            throw Store.invalid(1000, name + " must be a number", name + " must be a number");
        }
    }

    /** S3-style POST upload. The app finds the ETag among the response headers by its name. */
    private Resp bucketUpload(Req r) {
        Map<String, byte[]> parts = Multipart.parse(r.headers.getFirst("Content-Type"), r.body);
        if (parts == null)
            throw new Store.ApiError(400, 400, "Expected a multipart/form-data body", "The photo could not be uploaded.");
        // Only the key and file parts are used: any policy, signature or other form fields sent
        // with them are never checked, whereas S3 verifies a signed policy on a POST upload and
        // rejects one that does not match.
        byte[] key = parts.get("key");
        String md5 = store.upload(key == null ? null : new String(key, StandardCharsets.UTF_8), parts.get("file"));
        return new Resp(204, null, new byte[0], "ETag", "\"" + md5 + "\"");
    }

    private Resp file(Req r) throws IOException {
        String name = r.g(1);
        byte[] data = store.uploaded(name);
        if (data == null) {
            Path p = files.resolve(name).normalize();
            if (!p.startsWith(files) || !Files.isRegularFile(p))
                throw Store.notFound("file");
            data = Files.readAllBytes(p);
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        return new Resp(200, type, data);
    }

    private static Resp json(JsonElement body) {
        return json(200, body);
    }

    private static Resp json(int status, JsonElement body) {
        return new Resp(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Resp html(List<String> terms) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Terms of use</title></head><body>\n");
        b.append("<h1>").append(escape(terms.get(0))).append(" terms of use</h1>\n");
        for (String para : terms.subList(1, terms.size()))
            b.append("<p>").append(escape(para)).append("</p>\n");
        b.append("</body></html>\n");
        return new Resp(200, "text/html; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- HTTP plumbing --------------------------------------------------------------------

    private interface Handler {
        Resp handle(Req r) throws IOException;
    }

    private record Route(String method, Pattern path, Handler handler) {
    }

    private void on(String method, String path, Handler h) {
        routes.add(new Route(method, Pattern.compile(path), h));
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = new Req(ex);
            synchronized (store) {
                resp = dispatch(req);
            }
        } catch (Store.ApiError e) {
            resp = json(e.status, e.body());
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            resp = json(500, new Store.ApiError(500, 500, String.valueOf(e), "Something went wrong. Please try again.").body());
        }
        try {
            write(ex, resp);
        } finally {
            ex.close();
        }
    }

    private Resp dispatch(Req req) throws IOException {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(req.path);
            if (!m.matches())
                continue;
            pathKnown = true;
            if (route.method.equals(req.method)) {
                req.match = m;
                return route.handler.handle(req);
            }
        }
        if (pathKnown)
            throw new Store.ApiError(405, 405, req.method + " is not allowed on " + req.path, "Something went wrong.");
        throw Store.notFound("page");
    }

    /** Writes status, headers and body; every response carries a Content-Length. */
    private static void write(HttpExchange ex, Resp resp) throws IOException {
        Headers h = ex.getResponseHeaders();
        for (int i = 0; i < resp.headers.length; i += 2)
            h.add(resp.headers[i], resp.headers[i + 1]);
        if (resp.type != null)
            h.set("Content-Type", resp.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (resp.status == 204 || head) {
            h.set("Content-Length", Integer.toString(head ? resp.body.length : 0));
            ex.sendResponseHeaders(resp.status, -1);
        } else {
            ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
            if (resp.body.length > 0)
                ex.getResponseBody().write(resp.body);
        }
    }

    private static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        final String[] headers;

        Resp(int status, String type, byte[] body, String... headers) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.headers = headers;
        }

        static Resp empty() {
            return new Resp(204, null, new byte[0]);
        }
    }

    private static final class Req {
        final String method;
        final String path;
        final Headers headers;
        final byte[] body;
        final Map<String, String> query;
        private Map<String, String> form;
        Matcher match;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            body = ex.getRequestBody().readAllBytes();
            query = decode(ex.getRequestURI().getRawQuery());
        }

        String g(int i) {
            return match.group(i);
        }

        long id(int i) {
            return Long.parseLong(match.group(i));
        }

        /** A form field, else a query parameter. */
        String param(String name) {
            return form().getOrDefault(name, query.get(name));
        }

        Map<String, String> form() {
            if (form == null) {
                String type = headers.getFirst("Content-Type");
                form = type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")
                        ? decode(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
            }
            return form;
        }

        boolean isJson() {
            String type = headers.getFirst("Content-Type");
            return type != null && type.toLowerCase().startsWith("application/json");
        }

        JsonObject json() {
            try {
                return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Store.ApiError(400, 400, "Expected a JSON object body", "Something went wrong. Please try again.");
            }
        }

        Map<String, String> jsonFields() {
            Map<String, String> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json().entrySet())
                m.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            return m;
        }

        private static Map<String, String> decode(String raw) {
            Map<String, String> m = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty())
                return m;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return m;
        }
    }
}
