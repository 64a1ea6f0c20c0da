// Stand-in for the shop's server, for running and testing the app here: the catalogue read from shop-data.json.
package shopserver;

import static shopserver.Json.obj;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Categories, products (variants flattened into products sharing a group id), attributes, the
 * home template and the store settings, and the list answers built from them. Product stock is
 * the only part that changes (checkout takes from it); callers hold the Shop lock.
 */
final class Catalog {
    final Map<String, Object> store, appVersion, home;
    final List<Object> memberships, testimonials, attrGroups;
    final Map<Long, Cat> cats = new LinkedHashMap<>();
    final Map<Long, Prod> prods = new LinkedHashMap<>();
    /** Attribute value id to {value map, key map, group map}. */
    private final Map<Long, Object[]> attrValues = new HashMap<>();
    /** Seconds since the epoch when the data file was last changed: app-init's "time". */
    final long time;

    static final class Cat {
        long id;
        Long parent;
        String name, image;
        int order;
        boolean featured;
    }

    static final class Prod {
        long id, group;
        boolean active, featured, bank, cod;
        String sku, title, sd, d, rs, md, weight;
        int rv, moq, stock, initialStock;
        double price;
        Double disc;
        final List<Long> cats = new ArrayList<>(), attrs = new ArrayList<>();
        final List<String> images = new ArrayList<>();
        final String[] opt = {"", "", ""}, optv = {"", "", ""};
        final List<Map<String, Object>> options = new ArrayList<>();

        double eff() {
            return disc != null ? disc : price;
        }

        String image() {
            return images.isEmpty() ? "" : images.get(0);
        }
    }

    Catalog(Path file) throws IOException {
        Map<String, Object> d = map(Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
        time = Files.getLastModifiedTime(file).toMillis() / 1000;
        store = map(d.get("store"));
        appVersion = map(d.get("app_version"));
        home = map(d.get("home"));
        memberships = list(d, "membership_types");
        testimonials = list(d, "testimonials");
        attrGroups = list(d, "attribute_groups");
        List<Cat> cl = new ArrayList<>();
        for (Object o : list(d, "categories")) {
            Map<String, Object> m = map(o);
            Cat c = new Cat();
            c.id = lng(m, "id", 0);
            c.parent = m.get("parent") == null ? null : lng(m, "parent", 0);
            c.name = str(m, "n", "");
            c.image = str(m, "i", "");
            c.order = (int) lng(m, "o", 0);
            c.featured = bool(m, "f", false);
            cl.add(c);
        }
        cl.sort(Comparator.comparingInt((Cat c) -> c.order).thenComparingLong(c -> c.id));
        addTree(cl, null);
        for (Object g : attrGroups)
            for (Object k : list(map(g), "keys"))
                for (Object v : list(map(k), "values"))
                    attrValues.put(lng(map(v), "id", 0), new Object[]{map(v), map(k), map(g)});
        for (Object o : list(d, "products")) {
            Map<String, Object> base = map(o);
            long group = lng(base, "id", 0);
            List<Object> variants = list(base, "variants");
            if (variants.isEmpty()) variants = Collections.singletonList(Collections.emptyMap());
            for (Object v : variants) {
                Map<String, Object> m = new LinkedHashMap<>(base);
                m.remove("variants");
                if (map(v).containsKey("id") && !Long.valueOf(group).equals(map(v).get("id"))) m.remove("f");
                m.putAll(map(v));
                Prod p = product(m, group);
                if (prods.put(p.id, p) != null) throw new IllegalStateException("duplicate product id " + p.id);
            }
        }
    }

    /** Keeps categories in tree order: each one followed by its sub-categories. */
    private void addTree(List<Cat> sorted, Long parent) {
        for (Cat c : sorted)
            if (c.parent == null ? parent == null : c.parent.equals(parent)) {
                cats.put(c.id, c);
                addTree(sorted, c.id);
            }
    }

    private Prod product(Map<String, Object> m, long group) {
        Prod p = new Prod();
        p.id = lng(m, "id", 0);
        p.group = group;
        p.active = bool(m, "active", true);
        p.featured = bool(m, "f", false);
        p.bank = bool(m, "b", true);
        p.cod = bool(m, "c", true);
        p.sku = str(m, "sku", "");
        p.title = str(m, "t", "");
        p.sd = str(m, "sd", "");
        p.d = str(m, "d", "");
        p.rs = str(m, "rs", "0");
        p.md = str(m, "md", DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(Instant.ofEpochSecond(time).atOffset(ZoneOffset.UTC)));
        p.weight = str(m, "weight", "0");
        p.rv = (int) lng(m, "rv", 0);
        p.moq = (int) lng(m, "moq", 1);
        p.stock = p.initialStock = (int) lng(m, "s", 0);
        p.price = num(m, "p", 0);
        p.disc = m.get("dp") == null ? null : num(m, "dp", 0);
        for (Object c : list(m, "cats")) p.cats.add(((Number) c).longValue());
        for (Object a : list(m, "attrs")) p.attrs.add(((Number) a).longValue());
        for (Object i : list(m, "images")) p.images.add(i.toString());
        List<Object> names = list(m, "opt"), values = list(m, "optv");
        for (int k = 0; k < 3; k++) {
            if (k < names.size()) p.opt[k] = names.get(k).toString();
            if (k < values.size()) p.optv[k] = values.get(k).toString();
        }
        for (Object o : list(m, "options")) p.options.add(map(o));
        return p;
    }

    // ---- answers ----

    Object pricing() {
        return Collections.singletonList(obj("enduser_android_app", bool(store, "app_active", false),
                "store", str(store, "name", "")));
    }

    Map<String, Object> appInit() {
        return obj("time", String.valueOf(time),
                "ordersettings", obj("cancellation_enabled", bool(store, "cancellation_enabled", true),
                        "cancellation_period", str(store, "cancellation_period", "0"),
                        "store_currency", str(store, "store_currency", "INR"),
                        "loc_currency", str(store, "loc_currency", "INR")),
                "custom_domain", str(store, "custom_domain", ""));
    }

    Map<String, Object> version(ShopServer.Req q) {
        if (q.q("app").isEmpty()) throw new ShopServer.Fail(400, obj("app", list("This field is required.")));
        return obj("version_code", lng(appVersion, "version_code", 1), "mandatory", bool(appVersion, "mandatory", false));
    }

    Map<String, Object> userTypes() {
        List<Object> out = new ArrayList<>();
        for (Object o : memberships) if (bool(map(o), "show_on_registration", true)) out.add(o);
        return obj("count", out.size(), "results", out);
    }

    Map<String, Object> template(ShopServer.Req q) {
        Map<String, Object> t = obj("id", 1);
        List<Object> slides = list(home, "slides");
        for (int k = 0; k < 10; k++) {
            Map<String, Object> s = k < slides.size() ? map(slides.get(k)) : Collections.emptyMap();
            t.put("slider_image" + (k + 1), s.get("image"));
            t.put("slider_heading" + (k + 1), s.get("heading"));
            t.put("slider_subheading" + (k + 1), s.get("subheading"));
        }
        return page(q, Collections.singletonList(t), 20);
    }

    Map<String, Object> testimonials(ShopServer.Req q) {
        List<Object> out = new ArrayList<>();
        for (Object o : testimonials) {
            Map<String, Object> t = map(o);
            if (!bool(t, "publish", true)) continue;
            out.add(obj("id", t.get("id"), "name", t.get("name"), "feedback", t.get("feedback"),
                    "image", t.get("image"), "storeid", str(store, "id", "1"), "publish", true));
        }
        return page(q, out, 20);
    }

    /** Categories: top level only, unless ia=true, an id filter, or the v2 list asks for all. */
    Map<String, Object> categories(ShopServer.Req q) {
        Set<Long> ids = ids(q, "id");
        boolean all = "true".equals(q.q("ia")) || ids != null || q.version == 2;
        Set<String> fields = q.q("fields").isEmpty() ? null : new HashSet<>(Arrays.asList(q.q("fields").split("\\|")));
        boolean prs = fields == null || fields.contains("prs");
        boolean sc = fields != null && fields.contains("sc");
        int limit = Math.max(integer(q, "prs_limit", 0), integer(q, "prod_limit", 0));
        List<Object> out = new ArrayList<>();
        for (Cat c : cats.values()) {
            if (ids != null ? !ids.contains(c.id) : !all && c.parent != null) continue;
            Map<String, Object> m = category(c);
            if (prs) m.put("prs", categoryProducts(Collections.singleton(c.id), limit, false));
            if (sc) {
                List<Object> subs = new ArrayList<>();
                for (Cat s : cats.values()) {
                    if (s.parent == null || s.parent != c.id) continue;
                    Map<String, Object> sm = category(s);
                    sm.put("prs", categoryProducts(withDescendants(Collections.singleton(s.id)), limit, true));
                    subs.add(sm);
                }
                m.put("sc", subs);
            }
            out.add(m);
        }
        return page(q, out, 20);
    }

    private Map<String, Object> category(Cat c) {
        return obj("id", c.id, "n", c.name, "o", c.order, "f", c.featured, "i", c.image,
                "pc", c.parent == null ? null : obj("id", c.parent));
    }

    private List<Object> categoryProducts(Set<Long> in, int limit, boolean withAttrs) {
        List<Prod> l = new ArrayList<>();
        for (Prod p : prods.values()) if (p.active && !Collections.disjoint(in, p.cats)) l.add(p);
        List<Object> out = new ArrayList<>();
        for (Prod p : grouped(l)) {
            if (limit > 0 && out.size() == limit) break;
            Map<String, Object> m = full(p);
            if (withAttrs) m.put("attrs", attrs(p));
            out.add(m);
        }
        return out;
    }

    /** The product list: filters id, g, f, cats__in (with sub-categories), attr, p__gte/p__lte. */
    Map<String, Object> products(ShopServer.Req q) {
        Set<Long> ids = ids(q, "id");
        Set<Long> in = ids(q, q.has("cats__in") ? "cats__in" : "cats__id");
        if (in != null) in = withDescendants(in);
        Set<Long> group = ids(q, "g");
        Boolean featured = q.has("f") ? flag(q, "f") : null;
        Map<Long, Set<Long>> attr = attrFilter(q);
        Double lo = q.has("p__gte") ? decimal(q, "p__gte") : null;
        Double hi = q.has("p__lte") ? decimal(q, "p__lte") : null;
        List<Prod> l = new ArrayList<>();
        for (Prod p : prods.values()) {
            if (!p.active || ids != null && !ids.contains(p.id) || group != null && !group.contains(p.group)
                    || featured != null && p.featured != featured || in != null && Collections.disjoint(in, p.cats)
                    || lo != null && p.price < lo || hi != null && p.price > hi || !hasAttrs(p, attr)) continue;
            l.add(p);
        }
        if ("true".equals(q.q("grouped"))) l = grouped(l);
        sort(l, q.q("order_by"));
        List<Object> out = new ArrayList<>();
        for (Prod p : l) out.add(full(p));
        return page(q, out, 20);
    }

    /** Each term of "suggest" must occur in the title, sku, short description or a category name. */
    Map<String, Object> search(ShopServer.Req q) {
        String s = q.q("suggest").trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) throw new ShopServer.Fail(400, obj("suggest", list("This field is required.")));
        int size = integer(q, "size", 20);
        List<Prod> l = new ArrayList<>();
        for (Prod p : prods.values()) {
            if (!p.active) continue;
            StringBuilder text = new StringBuilder(p.title + " " + p.sku + " " + p.sd);
            for (long c : p.cats) if (cats.containsKey(c)) text.append(' ').append(cats.get(c).name);
            String t = text.toString().toLowerCase(Locale.ROOT);
            if (Arrays.stream(s.split("\\s+")).allMatch(t::contains)) l.add(p);
        }
        l = grouped(l);
        sort(l, "t");
        List<Object> out = new ArrayList<>();
        for (Prod p : l) {
            if (size > 0 && out.size() == size) break;
            out.add(obj("id", p.id, "is_active", p.active, "is_featured", p.featured, "price", money(p.price),
                    "stock", p.stock, "title", p.title, "cats", idList(p.cats), "image", p.image(),
                    "discounted_price", p.disc == null ? null : money(p.disc)));
        }
        return obj("count", l.size(), "results", out);
    }

    Map<String, Object> options(ShopServer.Req q) {
        if (q.q("p").isEmpty()) throw new ShopServer.Fail(400, obj("p", list("This field is required.")));
        Set<Long> ids = ids(q, "p");
        List<Object> out = new ArrayList<>();
        for (long id : ids) {
            Prod p = prods.get(id);
            if (p == null || !p.active) continue;
            for (Map<String, Object> o : p.options) {
                List<Object> values = new ArrayList<>();
                int sort = 0;
                for (Object v : list(o, "values")) {
                    Map<String, Object> vm = map(v);
                    values.add(obj("id", vm.get("id"), "resource_uri", "/api/v4/product-option-value/" + vm.get("id") + "/",
                            "ov", obj("image", str(vm, "image", ""), "text", str(vm, "text", ""), "sort_order", ++sort)));
                }
                out.add(obj("id", o.get("id"), "o", obj("name", str(o, "name", ""), "type", str(o, "type", "text")),
                        "chargeable", bool(o, "chargeable", false), "charges", money(num(o, "charges", 0)),
                        "required", bool(o, "required", false), "v", values));
            }
        }
        return page(q, out, 100);
    }

    /** Attribute keys whose group belongs to one of kgp__gcats__in's categories or their parents (all without it). */
    Map<String, Object> attributeKeys(ShopServer.Req q) {
        Set<Long> in = ids(q, "kgp__gcats__in");
        List<Object> out = new ArrayList<>();
        for (Object go : attrGroups) {
            Map<String, Object> g = map(go);
            if (in != null && !groupApplies(g, in)) continue;
            Map<String, Object> kgp = obj("id", g.get("id"), "n", g.get("n"), "so", g.get("so"), "gcats", idList(longs(g, "cats")));
            for (Object ko : list(g, "keys")) {
                Map<String, Object> k = map(ko);
                List<Object> kvs = new ArrayList<>();
                for (Object v : list(k, "values")) kvs.add(obj("id", map(v).get("id"), "v", map(v).get("v")));
                out.add(obj("id", k.get("id"), "n", k.get("n"), "so", k.get("so"), "f", bool(k, "f", true),
                        "ft", str(k, "ft", "checkbox"), "kgp", kgp, "kvs", kvs));
            }
        }
        return page(q, out, 100);
    }

    /** Delivery by pincode: the first zone whose prefix starts the pincode decides. */
    ShopServer.Reply delivery(ShopServer.Req q) {
        Map<String, String> f = q.form();
        String pin = f.getOrDefault("pincode", "").trim();
        if (!pin.matches("\\d{6}")) return ShopServer.Reply.text(400, "Please enter a valid 6 digit pincode");
        Prod p = product(f.get("product_id"));
        if (p == null || !p.active) return ShopServer.Reply.text(400, "This product is not available");
        Map<String, Object> d = map(store.get("delivery"));
        boolean cod = false, prepaid = false;
        long cap = 0;
        if (list(d, "countries").contains(f.getOrDefault("country", "IN")))
            for (Object z : list(d, "zones")) {
                Map<String, Object> zone = map(z);
                if (!pin.startsWith(str(zone, "prefix", ""))) continue;
                cod = bool(zone, "cod", false) && p.cod;
                prepaid = bool(zone, "prepaid", false) && p.bank;
                cap = lng(zone, "value_capping", 0);
                break;
            }
        return ShopServer.Reply.json(200, obj("pincode", pin, "cod", cod, "prepaid", prepaid, "value_capping", cap));
    }

    // ---- product JSON ----

    /** A product in the short-key form every catalogue parser reads. */
    Map<String, Object> full(Prod p) {
        Map<String, Object> m = obj("id", p.id, "g", p.group, "sku", p.sku, "t", p.title, "sd", p.sd, "d", p.d,
                "p", money(p.price), "dp", p.disc == null ? null : money(p.disc), "s", p.stock, "f", p.featured,
                "rs", p.rs, "rv", p.rv, "b", p.bank, "c", p.cod, "md", p.md, "moq", p.moq, "cats", idList(p.cats));
        Prod base = prods.getOrDefault(p.group, p);
        for (int k = 0; k < 3; k++) {
            m.put("opt" + (k + 1), p.opt[k]);
            m.put("optv" + (k + 1), p.optv[k]);
        }
        m.put("bp", obj("id", base.id, "opt1", base.opt[0], "opt2", base.opt[1], "opt3", base.opt[2]));
        m.put("i", p.image());
        for (int k = 0; k < Math.min(10, p.images.size()); k++) {
            String n = k == 0 ? "" : String.valueOf(k + 1);
            m.put("i" + n, p.images.get(k));
            m.put("zi" + n, p.images.get(k));
            m.put("di" + n, p.images.get(k));
        }
        List<Object> av = new ArrayList<>();
        for (long id : p.attrs) {
            Object[] a = attrValues.get(id);
            if (a == null) continue;
            Map<String, Object> v = map(a[0]), k = map(a[1]), g = map(a[2]);
            av.add(obj("id", id, "v", v.get("v"), "vk", obj("id", k.get("id"), "n", k.get("n"),
                    "kgp", obj("id", g.get("id"), "n", g.get("n")))));
        }
        m.put("attrs_v", av);
        return m;
    }

    private List<Object> attrs(Prod p) {
        List<Object> out = new ArrayList<>();
        for (long id : p.attrs) {
            Object[] a = attrValues.get(id);
            if (a != null) out.add(obj("key", obj("id", map(a[1]).get("id")), "value", map(a[0]).get("v")));
        }
        return out;
    }

    /** A product in the long-key form of the wish list. */
    Map<String, Object> longForm(Prod p) {
        Map<String, Object> m = obj("id", p.id, "title", p.title, "price", money(p.price),
                "discounted_price", p.disc == null ? null : money(p.disc), "stock", p.stock,
                "initial_stock", p.initialStock, "is_active", p.active, "is_featured", p.featured,
                "short_description", p.sd, "description", p.d, "rating_score", p.rs, "rating_votes", p.rv,
                "bank", p.bank, "cod", p.cod, "payment_gateway", p.bank, "option1_name", p.opt[0],
                "option2_name", p.opt[1], "option3_name", p.opt[2], "modified", p.md, "weight", p.weight);
        for (int k = 0; k < 5; k++) {
            String n = k == 0 ? "" : String.valueOf(k + 1);
            String img = k < p.images.size() ? p.images.get(k) : "";
            m.put("image" + n, img);
            m.put("zoom_image" + n, img);
            m.put("desc_image" + n, img);
        }
        return m;
    }

    // ---- helpers ----

    Prod product(String id) {
        try {
            return id == null ? null : prods.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** One product per group: the group's base product if it is in the list, else the first. */
    private List<Prod> grouped(List<Prod> l) {
        Map<Long, Prod> one = new LinkedHashMap<>();
        for (Prod p : l) {
            Prod cur = one.get(p.group);
            if (cur == null || p.id == p.group && cur.id != cur.group) one.put(p.group, p);
        }
        return new ArrayList<>(one.values());
    }

    private static void sort(List<Prod> l, String orderBy) {
        Comparator<Prod> c;
        switch (orderBy.replace("-", "")) {
            case "": case "id": c = Comparator.comparingLong(p -> p.id); break;
            case "t": c = Comparator.comparing(p -> p.title.toLowerCase(Locale.ROOT)); break;
            case "p": c = Comparator.comparingDouble(Prod::eff); break;
            case "rv": c = Comparator.comparingInt(p -> p.rv); break;
            default: throw new ShopServer.Fail(400, obj("order_by", list("Cannot order by '" + orderBy + "'.")));
        }
        if (orderBy.startsWith("-")) c = c.reversed();
        l.sort(c.thenComparingLong(p -> p.id));
    }

    /** attr=<value ids>: a product needs one of the chosen values of every key chosen. */
    private Map<Long, Set<Long>> attrFilter(ShopServer.Req q) {
        Set<Long> values = ids(q, "attr");
        if (values == null) return null;
        Map<Long, Set<Long>> byKey = new HashMap<>();
        for (long v : values) {
            Object[] a = attrValues.get(v);
            if (a == null) throw new ShopServer.Fail(400, obj("attr", list("Unknown attribute value " + v + ".")));
            byKey.computeIfAbsent(lng(map(a[1]), "id", 0), k -> new HashSet<>()).add(v);
        }
        return byKey;
    }

    private static boolean hasAttrs(Prod p, Map<Long, Set<Long>> byKey) {
        if (byKey == null) return true;
        for (Set<Long> chosen : byKey.values()) if (Collections.disjoint(chosen, p.attrs)) return false;
        return true;
    }

    private boolean groupApplies(Map<String, Object> g, Set<Long> in) {
        List<Long> gc = longs(g, "cats");
        for (long id : in)
            for (Cat c = cats.get(id); c != null; c = c.parent == null ? null : cats.get(c.parent))
                if (gc.contains(c.id)) return true;
        return false;
    }

    Set<Long> withDescendants(Set<Long> roots) {
        Set<Long> all = new HashSet<>(roots);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (Cat c : cats.values()) if (c.parent != null && all.contains(c.parent)) grew |= all.add(c.id);
        }
        return all;
    }

    /** Pages a list by limit (0 = all) and offset; meta.next is the query for the next page. */
    static Map<String, Object> page(ShopServer.Req q, List<Object> items, int defaultLimit) {
        int limit = integer(q, "limit", defaultLimit), offset = integer(q, "offset", 0);
        int end = limit == 0 ? items.size() : Math.min(items.size(), offset + limit);
        List<Object> slice = offset >= items.size() ? Collections.emptyList() : items.subList(offset, end);
        String next = limit > 0 && end < items.size() ? q.queryWith("offset", String.valueOf(end)) : null;
        String prev = limit > 0 && offset > 0 ? q.queryWith("offset", String.valueOf(Math.max(0, offset - limit))) : null;
        return obj("meta", obj("limit", limit, "offset", offset, "total_count", items.size(), "next", next, "previous", prev),
                "objects", slice);
    }

    static Set<Long> ids(ShopServer.Req q, String name) {
        if (!q.has(name) || q.q(name).trim().isEmpty()) return null;
        Set<Long> s = new HashSet<>();
        for (String part : q.q(name).split(",")) {
            if (part.trim().isEmpty()) continue;
            try {
                s.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                throw new ShopServer.Fail(400, obj(name, list("'" + part + "' is not a valid id.")));
            }
        }
        return s;
    }

    static int integer(ShopServer.Req q, String name, int def) {
        if (q.q(name).isEmpty()) return def;
        try {
            int v = Integer.parseInt(q.q(name));
            if (v >= 0) return v;
        } catch (NumberFormatException ignored) {
        }
        throw new ShopServer.Fail(400, obj(name, list("Enter a whole number of 0 or more.")));
    }

    private static double decimal(ShopServer.Req q, String name) {
        try {
            return Double.parseDouble(q.q(name));
        } catch (NumberFormatException e) {
            throw new ShopServer.Fail(400, obj(name, list("Enter a number.")));
        }
    }

    private static boolean flag(ShopServer.Req q, String name) {
        String v = q.q(name).toLowerCase(Locale.ROOT);
        if (v.equals("true") || v.equals("1")) return true;
        if (v.equals("false") || v.equals("0")) return false;
        throw new ShopServer.Fail(400, obj(name, list("Enter true or false.")));
    }

    private static List<Object> idList(List<Long> ids) {
        List<Object> out = new ArrayList<>();
        for (long id : ids) out.add(obj("id", id));
        return out;
    }

    private static List<Long> longs(Map<String, Object> m, String k) {
        List<Long> out = new ArrayList<>();
        for (Object o : list(m, k)) out.add(((Number) o).longValue());
        return out;
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    static List<Object> list(Map<String, Object> m, String k) {
        return asList(m.get(k));
    }

    @SuppressWarnings("unchecked")
    static List<Object> asList(Object v) {
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    static String str(Map<String, Object> m, String k, String def) {
        Object v = m.get(k);
        return v == null ? def : v instanceof Number ? Json.write(v) : v.toString();
    }

    static double num(Map<String, Object> m, String k, double def) {
        Object v = m.get(k);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? def : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static long lng(Map<String, Object> m, String k, long def) {
        return (long) num(m, k, def);
    }

    static boolean bool(Map<String, Object> m, String k, boolean def) {
        Object v = m.get(k);
        return v == null ? def : Boolean.parseBoolean(v.toString());
    }
}
