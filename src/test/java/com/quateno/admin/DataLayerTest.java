/*
 * Checks the data layer without a server. Parser reads canned HttpResponse bodies into SQLite
 * through DatabaseHandler, and the tests read the rows back through the handler's look-ups. Other
 * tests cover the Cart's index look-ups and JSON round trip, PersistentCookieStore keeping a
 * cookie across instances, and the upgrade of a version 15 database on open. The rest cover
 * variant parsing and Utils turning an order's JSON into order lines. All storage is opened on the
 * Robolectric application context, so a fresh handler sees rows written by an earlier one.
 */
package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.CartProduct;
import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.OrderCart;
import com.quateno.admin.DataBase.Orders;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.DataBase.Products;
import com.quateno.admin.DataBase.StoreRegionModel;
import com.quateno.admin.util.Parser;

import org.apache.http.HttpVersion;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data layer's rules: catalogue in SQLite, cart look-ups and storage, cookies, order lines. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void categoriesAndTheirProductsAreStoredAndReadBack() throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, 200, "OK"));
        // The asserts below show what the short keys feed: n becomes the capitalised name, pc the
        // parent, o the order of parents, dp the discount and i the first image.
        response.setEntity(new StringEntity("{\"meta\":{\"next\":null},\"objects\":["
                + "{\"id\":\"1\",\"o\":2,\"n\":\"shirts\",\"pc\":null,\"prs\":[{\"id\":\"11\",\"t\":\"oxford\",\"p\":\"900\",\"dp\":null,\"s\":\"5\",\"i\":\"ox.jpg\"}]},"
                + "{\"id\":\"2\",\"o\":1,\"n\":\"mugs\",\"pc\":null},"
                + "{\"id\":\"3\",\"o\":1,\"n\":\"linen\",\"pc\":{\"id\":\"1\"},\"prs\":[{\"id\":\"11\",\"t\":\"oxford\",\"p\":\"900\",\"dp\":null,\"s\":\"5\",\"i\":\"ox.jpg\"},"
                + "{\"id\":\"12\",\"t\":\"linen tee\",\"p\":\"500\",\"dp\":\"450\",\"s\":\"3\"}]}]}", "UTF-8"));
        // All three category objects are returned, the sub-category included.
        assertEquals(3, Parser.add_category(response, context).size());

        DatabaseHandler db = new DatabaseHandler(context);
        List<String> parents = new ArrayList<>();
        for (Categories c : db.getAllParentCategories()) parents.add(c.getCid() + " " + c.getname());
        // Parents come back ordered by o, so Mugs (1) comes before Shirts (2).
        assertEquals(Arrays.asList("2 Mugs", "1 Shirts"), parents);
        List<Categories> subs = db.getAllSubCategories("1");
        assertEquals(1, subs.size());
        assertEquals("3", subs.get(0).getCid());
        assertTrue(db.getAllSubCategories("2").isEmpty());

        // 11 is listed under both 1 and 3; 12 only under 3 (newest id first).
        assertEquals(Arrays.asList("11"), prodIds(db.getAllProducts("1")));
        assertEquals(Arrays.asList("12", "11"), prodIds(db.getAllProducts("3")));
        ProductDetail oxford = db.getAllProducts("1").get(0);
        assertEquals("Oxford", oxford.getTitle());
        // A null dp is stored as the text "null", the same marker the adapters read as no
        // discount.
        assertEquals("null", oxford.getDiscount());
        assertEquals("ox.jpg", oxford.getImages()[0]);
        assertEquals("450", db.getAllProducts("3").get(0).getDiscount());
        assertTrue(db.getAllProducts("2").isEmpty());
    }

    @Test
    public void aProductKeepsEachCategoryItIsListedIn() throws Exception {
        Parser.add_category(response("{\"meta\":{\"next\":null},\"objects\":["
                + "{\"id\":\"12\",\"o\":1,\"n\":\"mugs\",\"pc\":null,\"prs\":[{\"id\":\"21\",\"t\":\"cup\",\"p\":\"90\",\"s\":\"4\"}]},"
                + "{\"id\":\"2\",\"o\":2,\"n\":\"cups\",\"pc\":null,\"prs\":[{\"id\":\"21\",\"t\":\"cup\",\"p\":\"90\",\"s\":\"4\"}]}]}"), context);
        // Category ids build up in listing order, each followed by a comma. Product 21, listed
        // under 12 and then 2, gives "12,2,".
        assertEquals("12,2,", new DatabaseHandler(context).getProduct("21").getCategory());
    }

    @Test
    public void storedRowsReadBackThroughEveryLookUp() throws Exception {
        Parser.add_category(response("{\"meta\":{\"next\":null},\"objects\":["
                + "{\"id\":\"1\",\"o\":1,\"n\":\"shirts\",\"f\":\"true\",\"i\":\"sh.jpg\",\"pc\":null,"
                + "\"prs\":[{\"id\":\"11\",\"t\":\"oxford\",\"p\":\"900\",\"s\":\"5\",\"sku\":\"OX1\"}]},"
                + "{\"id\":\"3\",\"o\":1,\"n\":\"linen\",\"pc\":{\"id\":\"1\"}}]}"), context);
        DatabaseHandler db = new DatabaseHandler(context);

        // The int overload returns Products rows, whose category field holds the same comma-ended
        // text.
        Products oxford = db.getAllProducts(0).get(0);
        assertEquals("1,", oxford.getCatId());
        assertEquals("Oxford", db.getProductById(oxford.getId()).getName());
        assertEquals("11", db.getProducts(oxford.getId()).getProductId());
        // The duplicate check matches the stored capitalised title.
        assertTrue(db.checkDuplicateProduct("Oxford", ""));
        assertEquals(1, db.getAllProducts(0, 10).size());
        oxford.setSku("OX1");
        oxford.setissynced("false");
        // Marking the row unsynced and saving it makes it the one not-synced product, and
        // errorsync then reports true.
        assertEquals(1, db.updateSingleProduct(oxford));
        assertEquals(1, db.getNotSyncedProducts().size());
        assertTrue(db.errorsync());

        Categories shirts = db.getCatById(db.getAllParentCategories().get(0).getId());
        assertEquals("sh.jpg", shirts.getImage());
        assertEquals("true", shirts.getFeatured());
        shirts.setname("Tops");
        shirts.setissynced("false");
        // updateCategory takes the edited row and its previous name, and reports one row changed.
        assertEquals(1, db.updateCategory(shirts, "Shirts"));
        List<String> ordered = new ArrayList<>();
        for (Categories c : db.getAllCategory_order()) ordered.add(c.getname());
        assertEquals(Arrays.asList("Tops", "Linen"), ordered);
        // The count is two although only Tops was marked, so Linen is also counted as not synced
        // after parsing.
        assertEquals(2, db.getNotSyncedCategory().size());
        assertTrue(db.errorsynccategory());
        assertFalse(db.checkSync());
        shirts.setissynced("true");
        // Marking Tops synced and saving it by name leaves it as the one eligible parent.
        db.updateCategorybyname(shirts);
        assertEquals(Arrays.asList("Tops"), db.getEligibleParentCategories());
    }

    @Test
    public void storeRegionsAreKept() throws Exception {
        Parser.add_store_region(response("{\"objects\":[{\"id\":\"1\",\"country\":\"IN\",\"country_name\":\"India\","
                + "\"currency\":\"INR\",\"exchange_rate\":\"1\"}]}"), context);
        List<StoreRegionModel> regions = new DatabaseHandler(context).getStoreRegions();
        assertEquals(1, regions.size());
        assertEquals("India", regions.get(0).getCountry_name());
    }

    @Test
    public void anInstallOfVersion15UpgradesToTheNewTableAndColumns() {
        // Builds the older schema by hand with one product row and sets version 15, so opening
        // DatabaseHandler runs its upgrade on it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("productsmanager"), null);
        old.execSQL("CREATE TABLE products(id INTEGER PRIMARY KEY, productid TEXT, cat_name TEXT)");
        old.execSQL("CREATE TABLE categories(id INTEGER PRIMARY KEY, cat_id TEXT, cat_name TEXT, parent_id TEXT, sort_order TEXT)");
        old.execSQL("CREATE TABLE attribute_key_tbl(attr_key_id TEXT, attr_type TEXT)");
        old.execSQL("INSERT INTO products(productid, cat_name) VALUES ('11', '1,')");
        old.setVersion(15);
        old.close();

        DatabaseHandler db = new DatabaseHandler(context);
        // After the upgrade the store-region table exists and is empty. With no unsynced rows,
        // errorsync is false and checkSync true.
        assertTrue(db.getStoreRegions().isEmpty());
        assertFalse(db.errorsync());
        assertTrue(db.checkSync());
    }

    @Test
    public void variantsWithoutAttributesAreKept() {
        // Variant 32 has no attrs_v and is the id passed as the default.
        List<ProductDetail> variants = Parser.parse_variants("{\"objects\":[{\"id\":\"31\",\"p\":\"100\",\"attrs_v\":[{\"v\":\"red\"}]},"
                + "{\"id\":\"32\",\"p\":\"120\"}]}", "32");
        assertEquals(Arrays.asList("31", "32"), prodIds(variants));
        assertTrue(variants.get(0).getAttributes_json().contains("red"));
        // A variant without attributes gets an empty string instead of being dropped.
        assertEquals("", variants.get(1).getAttributes_json());
        assertTrue(variants.get(1).is_default());
    }

    private static BasicHttpResponse response(String body) throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, 200, "OK"));
        response.setEntity(new StringEntity(body, "UTF-8"));
        return response;
    }

    private static List<String> prodIds(List<ProductDetail> products) {
        List<String> ids = new ArrayList<>();
        for (ProductDetail p : products) ids.add(p.getProd_id());
        return ids;
    }

    /**
     * Builds a cart line with fixed stock, name and price 100. A discounted value of "null" means
     * no discount, as in stored products.
     */
    private static CartProduct line(String id, String variant, String hash, int qty, String discounted) {
        CartProduct p = new CartProduct();
        p.setProdID(id);
        p.setVariantId(variant);
        p.setProduct_hash(hash);
        p.setQuantity(qty);
        p.setStock(10);
        p.setName("item " + id);
        p.setPrice("100");
        p.setDiscountedPrice(discounted);
        return p;
    }

    @Test
    public void cartFindsLinesByProductVariantAndOptions() {
        Cart cart = new Cart();
        // Two lines share product 7 and variant -1 and differ only by hash. An id-only look-up
        // returns the first, while the hash picks the exact line.
        cart.addProduct(line("7", "-1", "h1", 1, "null"));
        cart.addProduct(line("7", "-1", "h2", 1, "null"));
        cart.addProduct(line("8", "81", "h3", 1, "null"));
        assertEquals(0, cart.indexOfProdId("7"));
        assertEquals(1, cart.indexOfProdIdWithVariant("7", "-1", "h2"));
        assertEquals(2, cart.indexOfProdIdWithVariant("8", "81", "h3"));
        // A line is found only when id, variant and hash all match.
        assertEquals(-1, cart.indexOfProdIdWithVariant("8", "82", "h3"));
        assertEquals(-1, cart.indexOfProdIdWithVariant("7", "-1", "h3"));
        assertTrue(cart.hasProdIdWithVariant("7", "-1", "h1"));
        assertFalse(cart.hasProdIdWithVariant("9", "-1", "h1"));
        assertEquals(2, cart.indexOfProdHash("h3"));
        assertEquals(-1, cart.indexOfProdHash("none"));
        assertEquals(-1, cart.indexOfProdId("9"));
    }

    @Test
    public void cartSurvivesItsJsonForm() throws Exception {
        Cart cart = new Cart();
        cart.addProduct(line("7", "-1", "h1", 2, "null"));
        cart.addProduct(line("8", "81", "h3", 3, "90"));
        // Round-trips through JSON text, so the parser reads back exactly what the writer
        // produced.
        Cart back = Parser.getCartfromJSON(new org.json.JSONArray(Parser.getJSONfromCart(cart).toString()));
        assertEquals(2, back.getProducts().size());
        assertEquals(1, back.indexOfProdIdWithVariant("8", "81", "h3"));
        CartProduct first = back.getProducts().get(0), second = back.getProducts().get(1);
        assertEquals(Integer.valueOf(2), first.getQuantity());
        assertEquals("null", first.getDiscountedPrice());
        assertEquals("90", second.getDiscountedPrice());
        assertEquals(100f, Float.parseFloat(second.getPrice()), 0f);
        // cartCount sums the quantities, 2 plus 3.
        assertEquals(5, Utils.cartCount(back));
    }

    @Test
    public void csrfCookieOutlivesItsStore() {
        BasicClientCookie cookie = new BasicClientCookie("csrftoken", "abc");
        cookie.setDomain("store.example");
        cookie.setPath("/");
        PersistentCookieStore store = new PersistentCookieStore(context);
        store.addCookie(new BasicClientCookie("csrftoken", "old"));
        // Clearing after the first cookie leaves only the second one, which a fresh store on the
        // same context reads back.
        store.clear();
        store.addCookie(cookie);

        List<Cookie> kept = new PersistentCookieStore(context).getCookies();
        assertEquals(1, kept.size());
        assertEquals("csrftoken", kept.get(0).getName());
        assertEquals("abc", kept.get(0).getValue());
        assertEquals("store.example", kept.get(0).getDomain());

        // clear also empties what a new store instance reads.
        store.clear();
        assertTrue(new PersistentCookieStore(context).getCookies().isEmpty());
    }

    @Test
    public void orderLinesComeFromOrderJson() {
        String orderJson = "{\"products\":["
                + "{\"title\":\"Oxford\",\"price\":\"900.00\",\"discounted_price\":\"800.00\",\"quantity\":2,\"image\":\"ox.jpg\","
                + "\"options\":[{\"option\":{\"name\":\"Size\",\"type\":\"select\"},\"value\":{\"text\":\"M\"}}]},"
                + "{\"title\":\"Mug\",\"price\":\"250.00\",\"discounted_price\":null,\"quantity\":1,\"image\":\"mug.jpg\",\"options\":[]}],"
                + "\"subtotal\":\"1850.00\",\"net_order\":\"1900.00\"}";
        // The same JSON goes in both order-JSON arguments. The last argument holds the tax total
        // read back below.
        Orders order = new Orders("ORD1", "", "", "", "", "", "", "", "", "", "", "1900.0", "cod", orderJson,
                "unpaid", "payment_pending", orderJson, "1", "false", "{\"total_tax_amount\": \"282.20\", \"breakup\": []}");
        OrderCart lines = Utils.ParseOrderData(order);
        assertEquals(Arrays.asList("Oxford", "Mug"), lines.getNames());
        // A final price is the discounted price when present, times quantity: 800 × 2 = 1600 for
        // Oxford, and 250 × 1 for the Mug, whose discount is null.
        assertEquals(Arrays.asList(1600f, 250f), lines.getFinal_price_list());
        assertEquals(Arrays.asList(2, 1), lines.getQuantities());
        assertEquals(Arrays.asList("900.00", "250.00"), lines.getPrices());
        assertEquals(Arrays.asList("ox.jpg", "mug.jpg"), lines.getImage());
        assertTrue(lines.getOption_list().get(0).contains("\"Size\""));
        // The total is the net_order string "1900.00", not the "1900.0" constructor argument or
        // the subtotal.
        assertEquals("1900.00", lines.getTotal_order());
        assertEquals("282.20", lines.getTax());
    }
}
