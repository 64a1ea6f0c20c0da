// Stand-in for the shop's server, for running and testing the app here: accounts, sessions, orders, checkout and wish lists.
package shopserver;

import static shopserver.Catalog.bool;
import static shopserver.Catalog.list;
import static shopserver.Catalog.lng;
import static shopserver.Catalog.map;
import static shopserver.Catalog.money;
import static shopserver.Catalog.num;
import static shopserver.Catalog.str;
import static shopserver.Json.obj;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.Catalog.Prod;
import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Reply;
import shopserver.ShopServer.Req;

/**
 * Everything the store learns from its clients: CSRF tokens (one per HEAD), users and their
 * sessions (one per log-in), addresses, wish lists, push devices, orders, option uploads and
 * one-time cancellation codes. All of it lives in memory for the life of the server. Times come
 * from Instant.now(), which Robolectric's sandbox leaves alone (System.currentTimeMillis it fakes).
 */
final class Shop {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern CONTACT = Pattern.compile("\\+?\\d{10,13}");
    private static final Set<String> CANCELLABLE = new HashSet<>(Arrays.asList("initiated", "processing", "payment_pending"));
    private static final String[] ADDRESS_FIELDS = {"firstname", "lastname", "address", "city", "state", "country", "code", "contact"};

    final Catalog catalog;
    private final Path outbox;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, String> cancelCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private long lastUser, lastAddress, lastOrder;

    static final class User {
        long id;
        String email, salt, password, firstname, lastname, contact, birthday = "";
        Object type;
        final List<Map<String, Object>> addresses = new ArrayList<>();
        final Set<Long> wishes = new LinkedHashSet<>();
    }

    static final class Order {
        long id, createdAt;
        String orderid, hash, method, paymentStatus, status;
        User user;
        Map<String, Object> to, detail, taxes;
    }

    Shop(Catalog catalog, Path outbox) {
        this.catalog = catalog;
        this.outbox = outbox;
    }

    // ---- CSRF and sessions ----

    Reply csrf() {
        String token = hex(16);
        tokens.add(token);
        return Reply.empty(200).cookie("csrftoken=" + token + "; Path=/");
    }

    void checkCsrf(Req q) {
        if (!tokens.contains(q.header("X-CSRFToken")))
            throw new Fail(403, obj("error_message", "CSRF token missing or incorrect."));
    }

    private User user(Req q) {
        String sid = q.cookie("sessionid");
        return sid == null ? null : sessions.get(sid);
    }

    private User signedIn(Req q) {
        User u = user(q);
        if (u == null) throw new Fail(403, obj("error_message", "Please log in first."));
        return u;
    }

    Reply login(Req q) {
        Map<String, String> f = q.form();
        String email = f.getOrDefault("email", "").trim(), password = f.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) throw new Fail(400, obj("msg", "Please enter your email and password."));
        User u = users.get(email.toLowerCase(Locale.ROOT));
        if (u == null || !u.password.equals(digest(u.salt, password)))
            throw new Fail(400, obj("msg", "Invalid email or password."));
        String sid = hex(20);
        sessions.put(sid, u);
        return Reply.json(200, obj("id", u.id, "email", u.email, "firstname", u.firstname, "lastname", u.lastname))
                .cookie("sessionid=" + sid + "; Path=/; HttpOnly");
    }

    Reply logout(Req q) {
        sessions.remove(q.cookie("sessionid"));
        devices.remove(q.q("device_id"));
        return Reply.json(200, obj("success", true, "msg", "Logged out"));
    }

    Reply registerDevice(Req q) {
        Map<String, String> f = q.form();
        String id = f.getOrDefault("registration_id", "").trim();
        if (id.isEmpty()) throw new Fail(400, obj("success", false, "registration_id", list("This field is required.")));
        devices.put(f.getOrDefault("device_id", id), id);
        return Reply.json(200, obj("success", true));
    }

    // ---- account ----

    Reply register(Req q) {
        Map<String, String> f = q.form();
        String email = f.getOrDefault("email", "").trim(), password = f.getOrDefault("password", "");
        Map<String, Object> errors = new LinkedHashMap<>();
        if (f.getOrDefault("firstname", "").trim().isEmpty()) errors.put("firstname", "Please enter your first name.");
        if (!EMAIL.matcher(email).matches()) errors.put("email", "Please enter a valid email address.");
        else if (users.containsKey(email.toLowerCase(Locale.ROOT))) errors.put("email", "An account with this email already exists.");
        if (!f.getOrDefault("contact", "").trim().matches("\\d{10}")) errors.put("contact", "Please enter a valid 10 digit contact number.");
        if (password.isEmpty()) errors.put("password", "Please enter a password.");
        else if (!password.equals(f.getOrDefault("confirm_password", password))) errors.put("confirm_password", "The two passwords do not match.");
        Object type = null;
        for (Object o : catalog.memberships) {
            Map<String, Object> t = map(o);
            if (f.containsKey("user_type") ? str(t, "pk", "").equals(f.get("user_type")) && bool(t, "show_on_registration", true)
                    : bool(t, "is_default", false)) type = t.get("pk");
        }
        if (f.containsKey("user_type") && type == null) errors.put("user_type", "Please choose a valid membership type.");
        if (!errors.isEmpty()) throw new Fail(400, errors);
        User u = new User();
        u.id = ++lastUser;
        u.email = email;
        u.salt = hex(8);
        u.password = digest(u.salt, password);
        u.firstname = f.get("firstname").trim();
        u.lastname = f.getOrDefault("lastname", "").trim();
        u.contact = f.get("contact").trim();
        u.type = type;
        users.put(email.toLowerCase(Locale.ROOT), u);
        return Reply.json(200, obj("id", u.id, "email", u.email, "user_type", u.type));
    }

    /** Mails a new temporary password (to the outbox) and sets it. */
    Reply forgotPassword(Req q) {
        String email = q.form().getOrDefault("email", "").trim();
        if (!EMAIL.matcher(email).matches()) throw new Fail(400, obj("msg", "Please enter a valid email address."));
        User u = users.get(email.toLowerCase(Locale.ROOT));
        if (u == null) throw new Fail(400, obj("msg", "No account is registered with this email."));
        String temporary = hex(4);
        u.password = digest(u.salt, temporary);
        send(u.email, "password-reset temporary password " + temporary);
        return Reply.json(200, obj("msg", "A new password has been sent to " + u.email + "."));
    }

    Reply profile(Req q) {
        return Reply.json(200, profileOf(signedIn(q)));
    }

    private Map<String, Object> profileOf(User u) {
        return obj("id", u.id, "email", u.email, "firstname", u.firstname, "lastname", u.lastname, "contact", u.contact,
                "birthday", u.birthday.isEmpty() ? null : u.birthday, "user_type", u.type);
    }

    Reply updateProfile(Req q) {
        User u = signedIn(q);
        Map<String, String> f = q.form();
        Map<String, Object> errors = new LinkedHashMap<>();
        String birthday = f.getOrDefault("birthday", "").trim();
        required(errors, f, "firstname");
        if (!CONTACT.matcher(f.getOrDefault("contact", "").trim()).matches()) errors.put("contact", list("Enter a valid contact number."));
        if (!birthday.isEmpty() && !pastDate(birthday)) errors.put("birthday", list("Enter a valid date of birth (YYYY-M-D)."));
        if (!errors.isEmpty()) throw new Fail(400, errors);
        u.firstname = f.get("firstname").trim();
        u.lastname = f.getOrDefault("lastname", "").trim();
        u.contact = f.get("contact").trim();
        u.birthday = birthday;
        return Reply.json(200, profileOf(u));
    }

    Reply changePassword(Req q) {
        User u = signedIn(q);
        Map<String, String> f = q.form();
        String next = f.getOrDefault("new_password", "");
        Map<String, Object> errors = new LinkedHashMap<>();
        if (!u.password.equals(digest(u.salt, f.getOrDefault("current_password", ""))))
            errors.put("current_password", list("Your current password is incorrect."));
        if (next.isEmpty()) errors.put("new_password", list("This field is required."));
        else if (!next.equals(f.getOrDefault("confirm_password", ""))) errors.put("confirm_password", list("The two passwords do not match."));
        if (!errors.isEmpty()) throw new Fail(400, errors);
        u.password = digest(u.salt, next);
        return Reply.json(200, obj("success", true, "msg", "Password updated"));
    }

    // ---- addresses ----

    Reply addresses(Req q) {
        return Reply.json(200, obj("addresses", signedIn(q).addresses));
    }

    /** Creates (id null, 201) or replaces (200) one of the user's addresses. */
    Reply saveAddress(Req q, String id) {
        User u = signedIn(q);
        Map<String, Object> a = id == null ? new LinkedHashMap<>() : address(u, id);
        Map<String, String> f = q.form();
        Map<String, Object> errors = new LinkedHashMap<>();
        for (String k : new String[]{"firstname", "address", "city"}) required(errors, f, k);
        if (!CONTACT.matcher(f.getOrDefault("contact", "").trim()).matches()) errors.put("contact", list("Enter a valid contact number."));
        if (!errors.isEmpty()) throw new Fail(400, errors);
        if (id == null) {
            a.put("id", String.valueOf(++lastAddress));
            u.addresses.add(a);
        }
        for (String k : ADDRESS_FIELDS) a.put(k, f.getOrDefault(k, "").trim());
        return Reply.json(id == null ? 201 : 200, a);
    }

    Reply deleteAddress(Req q, String id) {
        User u = signedIn(q);
        u.addresses.remove(address(u, id));
        return Reply.empty(204);
    }

    private Map<String, Object> address(User u, String id) {
        for (Map<String, Object> a : u.addresses) if (a.get("id").equals(id)) return a;
        throw new Fail(404, obj("error_message", "Address not found."));
    }

    // ---- wish list ----

    Reply addToWishList(Req q, long userId) {
        User u = owner(q, userId);
        Prod p = catalog.product(str(q.jsonOrForm(), "product_id", ""));
        if (p == null) throw new Fail(404, obj("error_message", "Product not found."));
        u.wishes.add(p.id);
        return Reply.json(200, obj("success", true, "product_id", p.id, "count", u.wishes.size()));
    }

    /** The wish list, split into what can be bought now and what cannot. */
    Reply wishList(Req q, long userId) {
        User u = owner(q, userId);
        List<Object> available = new ArrayList<>(), unavailable = new ArrayList<>();
        for (long id : u.wishes) {
            Prod p = catalog.prods.get(id);
            (p.active && p.stock > 0 ? available : unavailable).add(catalog.longForm(p));
        }
        return Reply.json(200, obj("id", u.id, "items", obj("available", available, "unavailable", unavailable)));
    }

    private User owner(Req q, long userId) {
        User u = signedIn(q);
        if (u.id != userId) throw new Fail(403, obj("error_message", "This wish list belongs to another user."));
        return u;
    }

    // ---- orders ----

    Reply orders(Req q) {
        User u = signedIn(q);
        String by = q.q("order_by");
        if (!by.matches("-?(id|created)?")) throw new Fail(400, obj("order_by", list("Cannot order by '" + by + "'.")));
        List<Order> mine = new ArrayList<>();
        for (Order o : orders) if (o.user == u) mine.add(o);
        Comparator<Order> byId = Comparator.comparingLong(o -> o.id);
        mine.sort(by.startsWith("-") ? byId.reversed() : byId);
        List<Object> out = new ArrayList<>();
        for (Order o : mine) out.add(orderJson(o));
        return Reply.json(200, out);
    }

    Reply track(Req q) {
        Map<String, String> f = q.form();
        String id = f.getOrDefault("trackid", "").trim(), email = f.getOrDefault("trackemail", "").trim();
        if (id.isEmpty() || email.isEmpty()) throw new Fail(400, obj("error_message", "Please give the order id and email."));
        Order o = order(id);
        if (o == null || !email.equalsIgnoreCase(str(o.to, "email", ""))) throw new Fail(404, obj("error_message", "No order with this id and email."));
        return Reply.json(200, obj("order", orderJson(o)));
    }

    /** GET ...?get_otp=1: texts a one-time code for cancelling the order to its contact number. */
    Reply cancelCode(Req q, String orderid) {
        if (!q.q("get_otp").equals("1")) throw new Fail(400, obj("get_otp", list("Send get_otp=1 to request a code.")));
        Order o = order(orderid);
        if (o == null) throw new Fail(404, obj("error_message", "Order does not exist."));
        checkCancellable(o);
        String code = String.format("%06d", random.nextInt(1000000));
        cancelCodes.put(o.orderid, code);
        String contact = str(o.to, "contact", "");
        send(contact, "order " + o.orderid + " cancellation code " + code);
        return Reply.json(200, obj("success", true, "msg", "OTP sent to your mobile number **" + contact.substring(Math.max(0, contact.length() - 3))));
    }

    /** POST {"email", "cancel_otp"?}: the owner's session, or the one-time code, may ask to cancel. */
    Reply cancel(Req q, String orderid) {
        Map<String, Object> body = q.jsonOrForm();
        Order o = order(orderid);
        if (o == null || !str(body, "email", "").trim().equalsIgnoreCase(str(o.to, "email", "")))
            throw new Fail(404, obj("error_message", "Order does not exist."));
        checkCancellable(o);
        User u = user(q);
        if (u == null || o.user != u) {
            String code = cancelCodes.get(o.orderid);
            if (code == null || !code.equals(str(body, "cancel_otp", "").trim()))
                throw new Fail(401, obj("error_message", "The one-time code is wrong or has expired."));
            cancelCodes.remove(o.orderid);
        }
        o.status = "cancel-request";
        return Reply.json(200, obj("success", true, "orderid", o.orderid, "order_status", o.status));
    }

    private void checkCancellable(Order o) {
        Map<String, Object> s = catalog.store;
        long days = lng(s, "cancellation_period", 0);
        if (!bool(s, "cancellation_enabled", true) || !CANCELLABLE.contains(o.status)
                || days > 0 && Instant.now().toEpochMilli() - o.createdAt > days * 86_400_000L)
            throw new Fail(403, obj("error_message", "This order can no longer be cancelled."));
    }

    private Order order(String orderid) {
        for (Order o : orders) if (o.orderid.equalsIgnoreCase(orderid.trim())) return o;
        return null;
    }

    private Map<String, Object> orderJson(Order o) {
        Map<String, Object> m = obj("id", o.id, "orderid", o.orderid,
                "created", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochMilli(o.createdAt).atOffset(ZoneOffset.UTC)));
        for (String k : ADDRESS_FIELDS) m.put(k.equals("country") ? "county" : k, o.to.get(k));
        m.put("email", o.to.get("email"));
        m.put("total_order", o.detail.get("net_order"));
        m.put("payment_method", o.method);
        m.put("payment_status", o.paymentStatus);
        m.put("order_status", o.status);
        m.put("order_json", Json.write(o.detail));
        m.put("is_archived", "false");
        m.put("taxes", Json.write(o.taxes));
        m.put("hash", o.hash);
        return m;
    }

    // ---- checkout (the payment service's page, not rebuilt: orders stay unpaid) ----

    /** POST form "cart" (the app's cart JSON array) and optional address, email and payment_method fields. */
    Reply checkout(Req q) {
        Map<String, String> f = q.form();
        User u = user(q);
        List<Object> cart;
        try {
            cart = Catalog.asList(Json.parse(f.getOrDefault("cart", "")));
        } catch (IllegalArgumentException e) {
            cart = new ArrayList<>();
        }
        if (cart.isEmpty()) return page(400, "Checkout", "The cart is empty or could not be read.", "");
        String method = f.getOrDefault("payment_method", "").trim();
        boolean cod = method.equalsIgnoreCase("Cash-On-Delivery") || method.equalsIgnoreCase("cod");
        method = cod ? "Cash-On-Delivery" : method.isEmpty() ? "Online-Payment" : method;
        List<Object> warning = new ArrayList<>(), failure = new ArrayList<>(), lines = new ArrayList<>();
        Map<Prod, Integer> taken = new LinkedHashMap<>();
        double subtotal = 0;
        for (Object item : cart) {
            Map<String, Object> l = map(item);
            String id = str(l, "id", ""), hash = str(l, "hash", "");
            Prod p = catalog.product(id);
            int qty = (int) num(l, "quantity", 0);
            if (p == null || !p.active || qty <= 0) {
                failure.add(obj("id", id, "hash", hash));
                continue;
            }
            String sent = str(l, "discounted_price", "").trim();
            Double disc = sent.isEmpty() || sent.equals("null") ? null : num(l, "discounted_price", -1);
            boolean same = Math.abs(num(l, "price", -1) - p.price) < 0.005
                    && (disc == null ? p.disc == null : p.disc != null && Math.abs(disc - p.disc) < 0.005);
            if (!same || p.stock < taken.getOrDefault(p, 0) + qty || cod && !p.cod) {
                warning.add(obj("id", id, "hash", hash, "title", p.title, "price", money(p.price),
                        "discounted_price", p.disc == null ? "null" : money(p.disc), "cod", String.valueOf(p.cod),
                        "bank", String.valueOf(p.bank), "stock", String.valueOf(p.stock)));
                continue;
            }
            taken.merge(p, qty, Integer::sum);
            List<Object> options = options(l.get("options"));
            double charge = optionCharge(p, options);
            subtotal += (p.eff() + charge) * qty;
            lines.add(obj("id", p.id, "variant_id", str(l, "variant_id", ""), "title", p.title, "sku", p.sku,
                    "price", money(p.price), "discounted_price", p.disc == null ? null : money(p.disc),
                    "options_charge", money(charge), "quantity", qty, "image", p.image(), "options", options));
        }
        if (!warning.isEmpty() || !failure.isEmpty()) {
            String result = Json.write(obj("warning", warning, "failure", failure)).replace("</", "<\\/");
            return page(200, "Your cart has changed", "Some items changed or are no longer sold; please check your cart.",
                    "window.cart.errorInCart(JSON.stringify(" + result + "));");
        }
        Map<String, Object> to = deliverTo(u, f);
        if (!EMAIL.matcher(str(to, "email", "")).matches())
            return page(400, "Checkout", "Please give a valid email address to check out as a guest.", "");
        Order o = new Order();
        o.id = ++lastOrder;
        o.orderid = "ORD" + (10000 + o.id);
        o.hash = hex(16);
        o.createdAt = Instant.now().toEpochMilli();
        o.user = u;
        o.to = to;
        o.method = method;
        // Placed but not paid: the payment service is not rebuilt, so payment stays pending.
        o.paymentStatus = "payment_pending";
        o.status = "initiated";
        Map<String, Object> s = catalog.store;
        double free = num(s, "free_shipping_above", 0);
        double shipping = free > 0 && subtotal >= free ? 0 : num(s, "shipping_charge", 0);
        double codCharge = cod ? num(s, "cod_charge", 0) : 0;
        double rate = 0;
        List<Object> breakup = new ArrayList<>();
        for (Object t : list(s, "taxes")) {
            rate += num(map(t), "value", 0);
            breakup.add(obj("label", str(map(t), "label", ""), "value", str(map(t), "value", "0")));
        }
        o.detail = clean(obj("products", lines, "subtotal", money(subtotal), "shipping_charge", money(shipping),
                "cod_charge", money(codCharge), "discount", money(0), "net_order", money(subtotal + shipping + codCharge),
                "payment_method", method));
        o.taxes = clean(obj("total_tax_amount", money(subtotal * rate / (100 + rate)), "breakup", breakup));
        for (Map.Entry<Prod, Integer> e : taken.entrySet()) e.getKey().stock -= e.getValue();
        orders.add(o);
        return page(200, "Order " + o.orderid + " placed", "Total " + o.detail.get("net_order") + ", payment pending.",
                "window.cart.empty(" + Json.write(o.orderid) + ");");
    }

    /** GET ?orderid=..&hash=..: the stand-in payment page of an unpaid order. */
    Reply resume(Req q) {
        Order o = order(q.q("orderid"));
        if (o == null || !o.hash.equals(q.q("hash"))) return page(404, "Order not found", "No order matches this link.", "");
        return page(200, "Order " + o.orderid, "Total " + o.detail.get("net_order") + ", status " + o.status
                + ", payment " + o.paymentStatus + ". Online payment is not available here.", "");
    }

    /** The address fields posted, else the chosen or first saved address, else the profile. */
    private Map<String, Object> deliverTo(User u, Map<String, String> f) {
        Map<String, Object> to = new LinkedHashMap<>();
        Map<String, Object> from = new LinkedHashMap<>(f);
        if (u != null && f.containsKey("address_id")) from = address(u, f.get("address_id"));
        else if (u != null && !f.containsKey("address") && !u.addresses.isEmpty()) from = u.addresses.get(0);
        for (String k : ADDRESS_FIELDS) to.put(k, str(from, k, ""));
        if (u != null) {
            if (to.get("firstname").equals("")) to.put("firstname", u.firstname);
            if (to.get("lastname").equals("")) to.put("lastname", u.lastname);
            if (to.get("contact").equals("")) to.put("contact", u.contact);
        }
        to.put("email", u != null ? u.email : f.getOrDefault("email", "").trim());
        return to;
    }

    private static List<Object> options(Object v) {
        try {
            Object parsed = v instanceof String ? Json.parse((String) v) : v;
            return Catalog.asList(parsed);
        } catch (IllegalArgumentException e) {
            return new ArrayList<>();
        }
    }

    /** The sum of the product's chargeable options that were given a value. */
    private static double optionCharge(Prod p, List<Object> chosen) {
        double sum = 0;
        for (Object c : chosen) {
            Object value = map(c).get("value");
            String id = str(map(map(c).get("option")), "id", "");
            if (value == null || value.equals("") || value instanceof List && ((List<?>) value).isEmpty()) continue;
            for (Map<String, Object> o : p.options)
                if (str(o, "id", "").equals(id) && bool(o, "chargeable", false)) sum += num(o, "charges", 0);
        }
        return sum;
    }

    /** Text inside order_json and taxes gets no quote marks or backslashes, which the app's rewriting would break. */
    @SuppressWarnings("unchecked")
    private static <T> T clean(T v) {
        if (v instanceof String)
            return (T) ((String) v).replace('\'', '\u2019').replace('"', '\u201d').replace('\\', '/');
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : map(v).entrySet()) m.put(e.getKey(), clean(e.getValue()));
            return (T) m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(clean(o));
            return (T) l;
        }
        return v;
    }

    private static Reply page(int status, String title, String text, String script) {
        return Reply.html(status, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head>\n<body><h1>" + escape(title) + "</h1><p>" + escape(text) + "</p>\n"
                + (script.isEmpty() ? "" : "<script>if (window.cart) { " + script + " }</script>\n") + "</body></html>\n");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- option files ----

    /** A multipart upload with a "file" part; answers the name the file is then served under. */
    Reply upload(Req q) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(q.header("Content-Type"));
        String body = new String(q.body, StandardCharsets.ISO_8859_1);
        if (b.find())
            for (String part : body.split("--" + Pattern.quote(b.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find()) continue;
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                if (content.isEmpty()) break;
                String file = (uploads.size() + 1) + "-" + name.group(1).replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
                uploads.put(file, content.getBytes(StandardCharsets.ISO_8859_1));
                return Reply.json(200, obj("file", "https://" + str(catalog.store, "custom_domain", "") + "/media/uploads/" + file));
            }
        throw new Fail(400, obj("file", list("No file was submitted.")));
    }

    Reply uploaded(String file) {
        byte[] data = uploads.get(file);
        if (data == null) throw new Fail(404, obj("error_message", "No such file."));
        String type = URLConnection.guessContentTypeFromName(file);
        return Reply.bytes(type == null ? "application/octet-stream" : type, data);
    }

    // ---- helpers ----

    private static void required(Map<String, Object> errors, Map<String, String> f, String field) {
        if (f.getOrDefault(field, "").trim().isEmpty()) errors.put(field, list("This field is required."));
    }

    private static boolean pastDate(String s) {
        try {
            String[] p = s.split("-");
            return p.length == 3 && !LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).isAfter(LocalDate.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A line in the outbox file: what the store would have texted or mailed. */
    private void send(String to, String text) {
        try {
            if (outbox.getParent() != null) Files.createDirectories(outbox.getParent());
            Files.write(outbox, (Instant.now() + "\t" + to + "\t" + text + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("shop server: outbox not written: " + e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String digest(String salt, String password) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
