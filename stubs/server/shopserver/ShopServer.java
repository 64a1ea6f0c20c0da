// Stand-in for the shop's server, for running and testing the app here: the https server and its routes.
package shopserver;

import static shopserver.Json.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One https server on 127.0.0.1 (port {@code shop.port}, default 443) for every host name the app
 * uses; the store prefixes /sampleshop/, /store/, /demostore/, /demo/ and /myshop/ and the API
 * version (/api/v2/, /api/v4/ ...) are dropped before routing. Settings (system properties):
 * shop.data (default stubs/server/shop-data.json), shop.keystore (default
 * target/shop-tls/shop.p12, made by stubs/server/make-keystore.sh), shop.keystore.password
 * (default changeit), shop.outbox (default target/shop-outbox.txt: the texts and mails the store
 * would send, such as cancellation codes).
 */
public final class ShopServer {
    private static HttpsServer server;
    private static Shop shop;

    private ShopServer() {
    }

    /**
     * Starts the server once; a port already taken (another class loader started it) counts as
     * running. Its threads are daemons, so it never keeps a JVM alive on its own.
     */
    public static synchronized void start() {
        if (server != null) return;
        int port = Integer.getInteger("shop.port", 443);
        try {
            shop = new Shop(new Catalog(Paths.get(System.getProperty("shop.data", "stubs/server/shop-data.json"))),
                    Paths.get(System.getProperty("shop.outbox", "target/shop-outbox.txt")));
            HttpsServer s;
            try {
                s = HttpsServer.create(new InetSocketAddress(System.getProperty("shop.ip", "127.0.0.1"), port), 50);
            } catch (BindException e) {
                return;
            }
            s.setHttpsConfigurator(new HttpsConfigurator(tls()));
            s.createContext("/", ex -> handle(shop, ex));
            s.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "shop-server");
                t.setDaemon(true);
                return t;
            }));
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("shop server did not start: " + e, e);
        }
    }

    /**
     * Changes one of the store's settings (shop-data.json "store"). "app_active" is the platform's
     * pricing answer, whether the store's paid plan includes the end-user app: the stand-in answers
     * unpaid (false) unless a test's own call sets it.
     */
    public static void setStoreSetting(String key, Object value) {
        synchronized (shop) {
            shop.catalog.store.put(key, value);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        int port = Integer.getInteger("shop.port", 443);
        if (server == null) {
            System.err.println("shop server: port " + port + " is already in use");
            System.exit(1);
        }
        System.out.println("shop server: https://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    private static SSLContext tls() throws Exception {
        Path file = Paths.get(System.getProperty("shop.keystore", "target/shop-tls/shop.p12"));
        char[] pass = System.getProperty("shop.keystore.password", "changeit").toCharArray();
        if (!Files.exists(file)) throw new IOException(file + " is missing: run stubs/server/make-keystore.sh");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(Shop shop, HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req q = new Req(ex);
            synchronized (shop) {
                r = route(shop, q);
            }
        } catch (Fail f) {
            r = f.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = Reply.json(500, obj("error_message", "Server error: " + e));
        }
        for (String c : r.cookies) ex.getResponseHeaders().add("Set-Cookie", c);
        if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
        boolean noBody = r.body == null || r.status == 204 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(r.status, noBody ? -1 : r.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body);
            }
        }
        ex.close();
    }

    private static final Pattern ADDRESS = Pattern.compile("/user/address/(\\d+)/(delete/)?");
    private static final Pattern WISH = Pattern.compile("/v1/user/wish-list/(\\d+)/(add-item/)?");
    private static final Pattern CANCEL = Pattern.compile("/user/cancel-order-mobile/([^/]+)/");
    private static final Pattern UPLOAD = Pattern.compile("/media/uploads/([^/]+)/");

    private static Reply route(Shop shop, Req q) {
        Catalog c = shop.catalog;
        String p = q.path;
        if (!q.method.equals("GET") && !q.method.equals("HEAD") && !p.equals("/checkout/")) shop.checkCsrf(q);
        Matcher m;
        switch (p) {
            case "/user/login/":
                if (q.method.equals("POST")) return shop.login(q);
                q.is("HEAD", "GET");
                return shop.csrf();
            case "/dapi/pricing/features/": q.is("GET"); return Reply.json(200, c.pricing());
            case "/user/app-init/": q.is("GET"); return Reply.json(200, c.appInit());
            case "/app/version/": q.is("GET"); return Reply.json(200, c.version(q));
            case "/user/api/user-type/": q.is("GET"); return Reply.json(200, c.userTypes());
            case "/api/data/customtemplate/": q.is("GET"); return Reply.json(200, c.template(q));
            case "/api/data/storetestimonial/": q.is("GET"); return Reply.json(200, c.testimonials(q));
            case "/api/category/": q.is("GET"); return Reply.json(200, c.categories(q));
            case "/api/product/": q.is("GET"); return Reply.json(200, c.products(q));
            case "/dapi/search/product/": q.is("GET"); return Reply.json(200, c.search(q));
            case "/api/product-option/": q.is("GET"); return Reply.json(200, c.options(q));
            case "/api/attribute-key/": case "/api/attribute-group/": q.is("GET"); return Reply.json(200, c.attributeKeys(q));
            case "/user/shop-shipping-options/": q.is("POST"); return c.delivery(q);
            case "/user/register-push-device/": q.is("POST"); return shop.registerDevice(q);
            case "/user/logout/": q.is("GET"); return shop.logout(q);
            case "/user/register/": q.is("POST"); return shop.register(q);
            case "/user/forgot-password/": q.is("POST"); return shop.forgotPassword(q);
            case "/user/home/": return q.is("GET", "POST").equals("GET") ? shop.profile(q) : shop.updateProfile(q);
            case "/user/change-password/": q.is("POST"); return shop.changePassword(q);
            case "/user/get-address/": q.is("GET"); return shop.addresses(q);
            case "/user/address/create/": q.is("POST"); return shop.saveAddress(q, null);
            case "/user/orders/": q.is("GET"); return shop.orders(q);
            case "/dapi/order/track-order-status/": q.is("POST"); return shop.track(q);
            case "/api/save-file/": q.is("POST"); return shop.upload(q);
            case "/checkout/": return q.is("GET", "POST").equals("GET") ? shop.resume(q) : shop.checkout(q);
            default:
        }
        if ((m = ADDRESS.matcher(p)).matches()) {
            if (m.group(2) != null) q.is("DELETE");
            else q.is("POST");
            return m.group(2) != null ? shop.deleteAddress(q, m.group(1)) : shop.saveAddress(q, m.group(1));
        }
        if ((m = WISH.matcher(p)).matches()) {
            long user = Long.parseLong(m.group(1));
            if (m.group(2) != null) q.is("PUT", "POST");
            else q.is("GET");
            return m.group(2) != null ? shop.addToWishList(q, user) : shop.wishList(q, user);
        }
        if ((m = CANCEL.matcher(p)).matches()) {
            return q.is("GET", "POST").equals("GET") ? shop.cancelCode(q, m.group(1)) : shop.cancel(q, m.group(1));
        }
        if ((m = UPLOAD.matcher(p + (p.endsWith("/") ? "" : "/"))).matches()) {
            q.is("GET");
            return shop.uploaded(m.group(1));
        }
        throw new Fail(404, obj("error_message", "Not found: " + q.method + " " + q.rawPath));
    }

    /** An answer: status, content type, body and Set-Cookie values. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final List<String> cookies = new ArrayList<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        static Reply empty(int status) {
            return new Reply(status, null, null);
        }

        Reply cookie(String setCookie) {
            cookies.add(setCookie);
            return this;
        }
    }

    /** Thrown to answer at once with a status and a JSON body. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Reply reply;

        Fail(int status, Object body) {
            this(Reply.json(status, body));
        }

        Fail(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    /** A request: method, routing path, query (decoded, in order), cookies, headers and body. */
    static final class Req {
        final String method;
        final String rawPath;
        final String path;
        final int version;
        final byte[] body;
        private final HttpExchange ex;
        private final List<String[]> query = new ArrayList<>();
        private final Map<String, String> cookies = new HashMap<>();
        private Map<String, String> form;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            rawPath = ex.getRequestURI().getPath();
            String p = rawPath.replaceFirst("^/(sampleshop|store|demostore|demo|myshop)/", "/");
            Matcher m = Pattern.compile("/api/v(\\d+)/").matcher(p);
            version = m.find() ? Integer.parseInt(m.group(1)) : 0;
            p = p.replaceFirst("/api/v\\d+/", "/api/");
            path = p.endsWith("/") ? p : p + "/";
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null)
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    query.add(new String[]{decode(eq < 0 ? pair : pair.substring(0, eq), null),
                            eq < 0 ? "" : decode(pair.substring(eq + 1), null)});
                }
            List<String> headers = ex.getRequestHeaders().get("Cookie");
            if (headers != null)
                for (String h : headers)
                    for (String part : h.split(";")) {
                        int eq = part.indexOf('=');
                        if (eq > 0) cookies.putIfAbsent(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(b);
            }
            body = b.toByteArray();
        }

        /** Checks the method against the allowed ones (405 otherwise) and returns it. */
        String is(String... allowed) {
            for (String a : allowed) if (a.equals(method)) return method;
            throw new Fail(405, obj("error_message", "Method " + method + " not allowed here."));
        }

        boolean has(String name) {
            for (String[] kv : query) if (kv[0].equals(name)) return true;
            return false;
        }

        /** The first value of a query parameter, or "". */
        String q(String name) {
            for (String[] kv : query) if (kv[0].equals(name)) return kv[1];
            return "";
        }

        /** This request's query with one parameter set, without the app's loc_currency and time. */
        String queryWith(String name, String value) {
            StringBuilder b = new StringBuilder();
            boolean set = false;
            for (String[] kv : query) {
                if (kv[0].equals("loc_currency") || kv[0].equals("time")) continue;
                String v = kv[1];
                if (kv[0].equals(name)) {
                    if (set) continue;
                    v = value;
                    set = true;
                }
                b.append(b.length() == 0 ? "?" : "&").append(encode(kv[0])).append('=').append(encode(v));
            }
            if (!set) b.append(b.length() == 0 ? "?" : "&").append(encode(name)).append('=').append(encode(value));
            return b.toString();
        }

        String cookie(String name) {
            return cookies.get(name);
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        /** The url-encoded form body (charset from Content-Type, else UTF-8, else ISO-8859-1). */
        Map<String, String> form() {
            if (form == null) {
                form = new LinkedHashMap<>();
                Matcher m = Pattern.compile("charset=([\\w-]+)").matcher(header("Content-Type"));
                Charset cs = m.find() ? Charset.forName(m.group(1)) : null;
                for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    form.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq), cs), eq < 0 ? "" : decode(pair.substring(eq + 1), cs));
                }
            }
            return form;
        }

        /** The body as a JSON object, or the form when it is not JSON. */
        Map<String, Object> jsonOrForm() {
            try {
                Object v = Json.parse(new String(body, StandardCharsets.UTF_8));
                if (v instanceof Map) return Catalog.map(v);
            } catch (IllegalArgumentException ignored) {
            }
            return new LinkedHashMap<>(form());
        }

        private static String encode(String s) {
            return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("%2C", ",");
        }

        private static String decode(String s, Charset cs) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                if (c == '+') {
                    b.write(' ');
                } else if (c == '%' && k + 2 < s.length() && Character.digit(s.charAt(k + 1), 16) >= 0
                        && Character.digit(s.charAt(k + 2), 16) >= 0) {
                    b.write(Integer.parseInt(s.substring(k + 1, k + 3), 16));
                    k += 2;
                } else {
                    b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
                }
            }
            byte[] bytes = b.toByteArray();
            if (cs != null) return new String(bytes, cs);
            try {
                return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException e) {
                return new String(bytes, StandardCharsets.ISO_8859_1);
            }
        }
    }
}
