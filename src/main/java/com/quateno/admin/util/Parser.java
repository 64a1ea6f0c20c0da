/*
 * Turns the JSON bodies of Apache HttpClient responses into the app's model objects (categories,
 * products, variants, options, attributes, orders, feedback, store regions) and converts carts to
 * and from JSON; it also builds GET/HEAD requests, keeps the csrftoken cookie and posts
 * notifications. Every response-based method reads the entity stream once through
 * Utils.convertInputStreamToString, so one response can feed only one parser. Many parsers also
 * write each parsed item through a new DatabaseHandler as they go, so rows written before a
 * failure stay written. Some publish paging links to static fields (AllCategories.url_next_f_cat,
 * Category.next_url) or write to the "Users" SharedPreferences. Failures are mostly caught and
 * printed, and the method then returns null, an empty object or a partly filled list, depending on
 * the method.
 */
package com.quateno.admin.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quateno.admin.AllCategories;
import com.quateno.admin.Category;
import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.CartProduct;
import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.Feedback;
import com.quateno.admin.DataBase.Orders;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.DataBase.ProductOptionModel;
import com.quateno.admin.DataBase.ProductOptionValue;
import com.quateno.admin.DataBase.StoreRegionModel;
import com.quateno.admin.PersistentCookieStore;
import com.quateno.admin.R;
import com.quateno.admin.Utils;
import com.quateno.admin.attributemodel.AttributeGroup;
import com.quateno.admin.attributemodel.AttributeKey;
import com.quateno.admin.attributemodel.AttributeValue;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields of its own; the shared state it touches is the static
 * paging fields of other classes, the database and the "Users" preferences.
 */
public class Parser {
    /**
     * URI.create throws IllegalArgumentException for text that is not a legal URI, such as one
     * with a raw space, so the caller must pass an already encoded URL here; create_head_request
     * escapes spaces first.
     */
    public static HttpGet create_get_request(String url) {
        return new HttpGet(URI.create(url));
    }

    public static HttpHead create_head_request(String url) {
        // Only spaces are escaped; every other character is passed through, e.g. "a b/c d" becomes
        // "a%20b/c%20d", while a raw "#" or "%" is left as it is.
        url = url.replace(" ", "%20");
        return new HttpHead(URI.create(url));
    }

    /**
     * Reads the client's cookies and copies the csrftoken cookie into a PersistentCookieStore
     * built from the context. The cast means the client must be an AbstractHttpClient, otherwise a
     * ClassCastException escapes to the caller.
     */
    public static PersistentCookieStore store_cookies(HttpClient client,
                                                      Context context) {
        List<Cookie> cookies = ((AbstractHttpClient) client)
                .getCookieStore().getCookies();
        // A new store object is built on each call, and it is returned even when no cookie
        // matched, in which case neither clear nor addCookie is called on it.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        for (Cookie cookie : cookies) {

            // The match ignores case, so "CSRFToken" also matches; each match calls clear before
            // adding, so after the loop the last matching cookie is the one added after the final
            // clear.
            if (cookie.getName().equalsIgnoreCase("csrftoken")) {
                myCookieStore.clear();
                myCookieStore.addCookie(cookie);
            }
        }

        return myCookieStore;
    }

    /**
     * Parses one page of the category list: the "next" link is published for paging, each entry
     * becomes a CategoryWithProducts, and each nested product is written with addallproduct before
     * its category is written with addcategory. Returns the categories in response order, or null
     * on any exception.
     */
    public static ArrayList<CategoryWithProducts> add_category(
            HttpResponse response, Context context) {
        try {

            // Consumes the entity's content stream; the same response cannot be handed to another
            // parser afterwards.
            String responseString = Utils
                    .convertInputStreamToString(response.getEntity()
                            .getContent());
            Utils.log("tag", "data sent from cust=" + responseString);

            JSONObject obj = new JSONObject(responseString);
            // Read before the database handler is created, so a body with no meta object or no
            // next key fails here with JSONException and nothing is written; the caller then gets
            // null.
            AllCategories.url_next_f_cat = obj.getJSONObject("meta").getString(
                    "next");
            // getJSONArray throws when "objects" is absent or not an array, which also ends the
            // call with null.
            JSONArray category = obj.getJSONArray("objects");
            DatabaseHandler db = new DatabaseHandler(context);
            ArrayList<CategoryWithProducts> cat_list = new ArrayList<>();
            // Categories are handled strictly in array order, and each one is saved before the
            // next is read, so a failure on entry 3 leaves entries 0 to 2 in the database.
            for (int i = 0; i < category.length(); i++) {
                JSONObject object = category.getJSONObject(i);
                CategoryWithProducts cat = new CategoryWithProducts();
                // Each key is guarded by has, so a missing key just leaves that setter uncalled; a
                // present but badly typed value still throws, e.g. a non-numeric "o" makes getInt
                // fail and the call return null.
                if (object.has("id"))
                    cat.set_cId(object.getString("id"));
                if (object.has("f"))
                    cat.set_cIsFeat(object.getString("f"));
                if (object.has("o"))
                    cat.set_cOrder(object.getInt("o"));
                // The name goes through toTitleCase, so "FRESH fruit" is stored as "Fresh Fruit".
                if (object.has("n"))
                    cat.set_cName(toTitleCase(object.optString("n")));
                // optString gives "" for a missing name, so this log line never throws.
                Utils.log("Category", object.optString("n"));
                if (object.has("i"))
                    cat.set_cImage(object.getString("i"));
                // A JSON null parent has the text form "null" and yields an empty parent name; any
                // other "pc" value must be an object with an "id", because getJSONObject and
                // getString throw otherwise and the whole call returns null.
                if (!(object.optString("pc").equalsIgnoreCase("null"))) {
                    JSONObject pc = object.getJSONObject("pc");
                    cat.set_cParentName(pc.getString("id"));
                } else {
                    cat.set_cParentName("");
                }
                // Products nested under the category; a product needs only an "id" key to be kept,
                // and every other field falls back to "" through optString.
                if (object.has("prs")) {
                    JSONArray array = object.getJSONArray("prs");
                    Utils.log("prs", array.toString());
                    ArrayList<ProductDetail> plist = new ArrayList<>();
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject product = array.getJSONObject(j);
                        if (product.has("id")) {
                            ProductDetail pro = new ProductDetail();
                            pro.setSku(product.optString("sku"));
                            pro.setProd_id(product.optString("id"));
                            pro.setRating_score(product.optString("rs"));
                            pro.setRating_votes(product.optString("rv"));
                            pro.setBank(product.optString("b"));
                            pro.setCod(product.optString("c"));
                            pro.setDesc(product.optString("d"));
                            // Every product parsed here is marked active as the literal string
                            // "true", whatever the payload says.
                            pro.setIsActive("true");
                            pro.setIsFeatured(product.optString("f"));
                            pro.setShort_desc(product.optString("sd"));
                            pro.setPrice(product.optString("p"));
                            pro.setModified(product.optString("md"));
                            pro.setStock(product.optString("s"));
                            pro.setTitle(toTitleCase(product.optString("t")));
                            // The category id comes from the object built above, so it is only the
                            // real id when "id" was present on the category.
                            pro.setCategory(cat.get_cId());
                            // Ten slots per image kind, filled from keys with no suffix for the
                            // first and "2" to "10" for the rest: "i" for images, "zi" for zoom
                            // and "di" for description. optString makes each absent key "" rather
                            // than null, so all thirty slots hold strings.
                            String[] images = new String[10];
                            String[] images_zoom = new String[10];
                            String[] images_desc = new String[10];
                            images[0] = product.optString("i");
                            images[1] = product.optString("i2");
                            images[2] = product.optString("i3");
                            images[3] = product.optString("i4");
                            images[4] = product.optString("i5");
                            images[5] = product.optString("i6");
                            images[6] = product.optString("i7");
                            images[7] = product.optString("i8");
                            images[8] = product.optString("i9");
                            images[9] = product.optString("i10");
                            images_zoom[0] = product.optString("zi");
                            images_zoom[1] = product.optString("zi2");
                            images_zoom[2] = product.optString("zi3");
                            images_zoom[3] = product.optString("zi4");
                            images_zoom[4] = product.optString("zi5");
                            images_zoom[5] = product.optString("zi6");
                            images_zoom[6] = product.optString("zi7");
                            images_zoom[7] = product.optString("zi8");
                            images_zoom[8] = product.optString("zi9");
                            images_zoom[9] = product.optString("zi10");
                            images_desc[0] = product.optString("di");
                            images_desc[1] = product.optString("di2");
                            images_desc[2] = product.optString("di3");
                            images_desc[3] = product.optString("di4");
                            images_desc[4] = product.optString("di5");
                            images_desc[5] = product.optString("di6");
                            images_desc[6] = product.optString("di7");
                            images_desc[7] = product.optString("di8");
                            images_desc[8] = product.optString("di9");
                            images_desc[9] = product.optString("di10");
                            pro.setImages(images);
                            pro.setImages_zoom(images_zoom);
                            pro.setImages_desc(images_desc);
                            pro.setDiscount(product.optString("dp"));
                            pro.setOption1_name(product.optString("opt1"));
                            pro.setOption2_name(product.optString("opt2"));
                            pro.setOption3_name(product.optString("opt3"));
                            // The product row is written before its category row, so products of a
                            // category that later fails to save are still in the database.
                            db.addallproduct(pro);
                            plist.add(pro);
                        }
                    }
                    // Only set when "prs" exists; a category without it keeps whatever product
                    // list CategoryWithProducts starts with.
                    cat.set_cListProd(plist);
                }
                // Written after all its products have been written, then added to the returned
                // list in the same order as the response.
                db.addcategory(cat);
                cat_list.add(cat);
            }
            return cat_list;
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.log("error", "" + e);
        } catch (IOException e) {
            e.printStackTrace();
            Utils.log("error", "" + e);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.log("error", "" + e);
        }
        return null;
    }

    /**
     * Parses a response whose first "objects" entry is a parent category and whose "sc" array
     * holds its sub-categories. The parent and its products are written first, then each
     * sub-category with its products and their attribute values. The returned list holds only the
     * sub-categories, each with the parent id as its parent name; on any exception the result is
     * null.
     */
    public static ArrayList<CategoryWithProducts> parse_sub_categories(
            HttpResponse response, Context context) {
        try {

            String responseString = Utils
                    .convertInputStreamToString(response.getEntity()
                            .getContent());
            Utils.log("tag", "data sent from cust=" + responseString);

            JSONObject obj = new JSONObject(responseString);
            DatabaseHandler db = new DatabaseHandler(context);
            CategoryWithProducts parent;
            ArrayList<CategoryWithProducts> cat_list = new ArrayList<>();
            JSONArray category = obj.getJSONArray("objects");
            // Only the first entry is used; an empty "objects" array makes getJSONObject(0) throw,
            // and the call returns null before anything is written.
            JSONObject object = category.getJSONObject(0);
            parent = new CategoryWithProducts();
            if (object.has("id"))
                parent.set_cId(object.getString("id"));
            if (object.has("f"))
                parent.set_cIsFeat(object.getString("f"));
            if (object.has("n"))
                parent.set_cName(toTitleCase(object.optString("n")));
            // Logs directly through android.util.Log at error level, unlike the Utils.log calls
            // elsewhere in this method.
            Log.e("Category", object.optString("n"));
            if (object.has("i"))
                parent.set_cImage(object.getString("i"));
            // The parent id is read only when "pc" is neither "null" nor empty; otherwise the
            // parent name is set to "". A non-object "pc" value still makes getJSONObject throw.
            if (object.optString("pc") != null && !(object.optString("pc").equalsIgnoreCase("null")) && !(object.optString("pc").equalsIgnoreCase(""))) {
                JSONObject pc = object.getJSONObject("pc");
                parent.set_cParentName(pc.getString("id"));
            } else {
                parent.set_cParentName("");
            }
            // The parent's own products need only an "id" key, unlike the sub-category products
            // below, which need seven keys.
            if (object.has("prs")) {
                JSONArray array = object.getJSONArray("prs");
                Log.e("prs", array.toString());
                ArrayList<ProductDetail> plist = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) {
                    JSONObject product = array.getJSONObject(j);
                    if (product.has("id")) {
                        ProductDetail pro = new ProductDetail();
                        pro.setSku(product.optString("sku"));
                        pro.setProd_id(product.optString("id"));
                        pro.setRating_score(product.optString("rs"));
                        pro.setRating_votes(product.optString("rv"));
                        pro.setBank(product.optString("b"));
                        pro.setCod(product.optString("c"));
                        pro.setDesc(product.optString("d"));
                        pro.setIsActive("true");
                        pro.setIsFeatured(product.optString("f"));
                        pro.setShort_desc(product.optString("sd"));
                        pro.setPrice(product.optString("p"));
                        pro.setModified(product.optString("md"));
                        pro.setStock(product.optString("s"));
                        pro.setTitle(toTitleCase(product.optString("t")));
                        // Every product here is filed under the parent id, the same rule the
                        // sub-category loop follows.
                        pro.setCategory(parent.get_cId());
                        String[] images = new String[10];
                        String[] images_zoom = new String[10];
                        String[] images_desc = new String[10];
                        images[0] = product.optString("i");
                        images[1] = product.optString("i2");
                        images[2] = product.optString("i3");
                        images[3] = product.optString("i4");
                        images[4] = product.optString("i5");
                        images[5] = product.optString("i6");
                        images[6] = product.optString("i7");
                        images[7] = product.optString("i8");
                        images[8] = product.optString("i9");
                        images[9] = product.optString("i10");
                        images_zoom[0] = product.optString("zi");
                        images_zoom[1] = product.optString("zi2");
                        images_zoom[2] = product.optString("zi3");
                        images_zoom[3] = product.optString("zi4");
                        images_zoom[4] = product.optString("zi5");
                        images_zoom[5] = product.optString("zi6");
                        images_zoom[6] = product.optString("zi7");
                        images_zoom[7] = product.optString("zi8");
                        images_zoom[8] = product.optString("zi9");
                        images_zoom[9] = product.optString("zi10");
                        images_desc[0] = product.optString("di");
                        images_desc[1] = product.optString("di2");
                        images_desc[2] = product.optString("di3");
                        images_desc[3] = product.optString("di4");
                        images_desc[4] = product.optString("di5");
                        images_desc[5] = product.optString("di6");
                        images_desc[6] = product.optString("di7");
                        images_desc[7] = product.optString("di8");
                        images_desc[8] = product.optString("di9");
                        images_desc[9] = product.optString("di10");
                        pro.setImages(images);
                        pro.setImages_zoom(images_zoom);
                        pro.setImages_desc(images_desc);
                        pro.setDiscount(product.optString("dp"));
                        pro.setOption1_name(product.optString("opt1"));
                        pro.setOption2_name(product.optString("opt2"));
                        pro.setOption3_name(product.optString("opt3"));
                        db.addallproduct(pro);
                        plist.add(pro);
                    }
                }
                parent.set_cListProd(plist);
            }
            // The parent is written before "sc" is read, so it stays in the database even if
            // reading the sub-categories fails.
            db.addcategory(parent);
            // optJSONArray gives null when "sc" is absent or not an array; the length call in the
            // loop then throws, the generic catch runs, and the method returns null with only the
            // parent saved.
            JSONArray jsonArray = object.optJSONArray("sc");
            // A new handler replaces the one used for the parent, and the sub-category writes
            // below go through it.
            db = new DatabaseHandler(context);
            // Sub-categories are handled in response order; each is saved before the next is read.
            for (int y = 0; y < jsonArray.length(); y++) {
                object = jsonArray.getJSONObject(y);
                CategoryWithProducts subCategory = new CategoryWithProducts();
                if (object.has("id"))
                    subCategory.set_cId(object.getString("id"));
                if (object.has("f"))
                    subCategory.set_cIsFeat(object.getString("f"));
                if (object.has("n"))
                    subCategory.set_cName(toTitleCase(object.optString("n")));
                Log.e("Category", object.optString("n"));
                if (object.has("i"))
                    subCategory.set_cImage(object.getString("i"));
                if (object.has("prs")) {
                    JSONArray array = object.getJSONArray("prs");
                    Utils.log("prs", array.toString());
                    ArrayList<ProductDetail> plist = new ArrayList<>();
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject product = array.getJSONObject(j);
                        // A product is kept only when it has all of "id", "i", "f", "p", "sd", "s"
                        // and "t"; one lacking any of these is skipped without a log line.
                        if (product.has("id") && product.has("i")
                                && product.has("f") && product.has("p")) {
                            if (product.has("sd") && product.has("s")
                                    && product.has("t")) {
                                ProductDetail pro = new ProductDetail();
                                pro.setSku(product.optString("sku"));
                                pro.setProd_id(product.optString("id"));
                                pro.setRating_score(product.optString("rs"));
                                pro.setRating_votes(product.optString("rv"));
                                pro.setBank(product.optString("b"));
                                pro.setCod(product.optString("c"));
                                pro.setDesc(product.optString("d"));
                                pro.setIsActive("true");
                                pro.setIsFeatured(product.optString("f"));
                                pro.setShort_desc(product.optString("sd"));
                                pro.setPrice(product.optString("p"));
                                pro.setModified(product.optString("md"));
                                pro.setStock(product.optString("s"));
                                pro.setTitle(toTitleCase(product.optString("t")));
                                // sub-category products are stored under the parent category's id
                                pro.setCategory(parent.get_cId());
                                String[] images = new String[10];
                                String[] images_zoom = new String[10];
                                String[] images_desc = new String[10];
                                images[0] = product.optString("i");
                                images[1] = product.optString("i2");
                                images[2] = product.optString("i3");
                                images[3] = product.optString("i4");
                                images[4] = product.optString("i5");
                                images[5] = product.optString("i6");
                                images[6] = product.optString("i7");
                                images[7] = product.optString("i8");
                                images[8] = product.optString("i9");
                                images[9] = product.optString("i10");
                                images_zoom[0] = product.optString("zi");
                                images_zoom[1] = product.optString("zi2");
                                images_zoom[2] = product.optString("zi3");
                                images_zoom[3] = product.optString("zi4");
                                images_zoom[4] = product.optString("zi5");
                                images_zoom[5] = product.optString("zi6");
                                images_zoom[6] = product.optString("zi7");
                                images_zoom[7] = product.optString("zi8");
                                images_zoom[8] = product.optString("zi9");
                                images_zoom[9] = product.optString("zi10");
                                images_desc[0] = product.optString("di");
                                images_desc[1] = product.optString("di2");
                                images_desc[2] = product.optString("di3");
                                images_desc[3] = product.optString("di4");
                                images_desc[4] = product.optString("di5");
                                images_desc[5] = product.optString("di6");
                                images_desc[6] = product.optString("di7");
                                images_desc[7] = product.optString("di8");
                                images_desc[8] = product.optString("di9");
                                images_desc[9] = product.optString("di10");
                                pro.setImages(images);
                                pro.setImages_zoom(images_zoom);
                                pro.setImages_desc(images_desc);
                                pro.setDiscount(product.optString("dp"));
                                pro.setOption1_name(product.optString("opt1"));
                                pro.setOption2_name(product.optString("opt2"));
                                pro.setOption3_name(product.optString("opt3"));
                                // Each "attrs" entry becomes an AttributeValue tied to this
                                // product id, with its key id taken from the entry's "key" object.
                                // An entry with no "key" object makes optJSONObject return null,
                                // and the resulting NullPointerException ends the whole call with
                                // null.
                                if (product.has("attrs")) {
                                    // A separate handler is created for each product that has
                                    // attributes; the product itself is still written through db
                                    // below.
                                    DatabaseHandler database = new DatabaseHandler(context);
                                    JSONArray j_array = product.optJSONArray("attrs");
                                    for (int y1 = 0; y1 < j_array.length(); y1++) {
                                        JSONObject attr_object = j_array.optJSONObject(y1);
                                        AttributeValue mAttributeValue = new AttributeValue();
                                        mAttributeValue.setAttribute_key_id(attr_object.optJSONObject("key").optString("id"));
                                        mAttributeValue.setValue(attr_object.optString("value"));
                                        mAttributeValue.setProd_id(product.optString("id"));
                                        database.addAttrValue(mAttributeValue);
                                    }
                                }
                                // Attribute values are written before their product row.
                                db.addallproduct(pro);
                                plist.add(pro);
                            }
                        }
                    }
                    subCategory.set_cListProd(plist);
                }
                // Set after the products so the parent link is always the parent's id, even though
                // the sub-category's own "pc" is never read.
                subCategory.set_cParentName(parent.get_cId());
                db.addcategory(subCategory);
                // Only sub-categories go into the result; the caller never gets the parent object
                // back from this list.
                cat_list.add(subCategory);
            }
            return cat_list;
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.log("error", "" + e);
        } catch (IOException e) {
            e.printStackTrace();
            Utils.log("error", "" + e);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.log("error", "" + e);
        }
        return null;
    }

    /**
     * Parses a single category's response whose top-level "prs" array lists its products, and
     * writes each qualifying product through addallproduct under the category's top-level "id".
     * Products must have the same seven keys as the sub-category products. Returns null on any
     * exception.
     */
    public static ArrayList<CategoryWithProducts> add_products(
            HttpResponse response, Context context) {
        try {

            String responseString = Utils
                    .convertInputStreamToString(response.getEntity()
                            .getContent());
            Utils.log("tag", "data sent from cust=" + responseString);

            JSONObject obj = new JSONObject(responseString);
            DatabaseHandler db = new DatabaseHandler(context);
            ArrayList<CategoryWithProducts> cat_list = new ArrayList<>();
            // Without a top-level "prs" key nothing is parsed or written.
            if (obj.has("prs")) {
                JSONArray array = obj.getJSONArray("prs");
                Utils.log("prs", array.toString());
                ArrayList<ProductDetail> plist = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) {
                    JSONObject product = array.getJSONObject(j);
                    // Products missing any of the seven required keys are skipped silently.
                    if (product.has("id") && product.has("i")
                            && product.has("f") && product.has("p")) {
                        if (product.has("sd") && product.has("s")
                                && product.has("t")) {
                            ProductDetail pro = new ProductDetail();
                            pro.setSku(product.optString("sku"));
                            pro.setProd_id(product.optString("id"));
                            pro.setRating_score(product.optString("rs"));
                            pro.setRating_votes(product.optString("rv"));
                            pro.setBank(product.optString("b"));
                            pro.setCod(product.optString("c"));
                            pro.setDesc(product.optString("d"));
                            pro.setIsActive("true");
                            pro.setIsFeatured(product.optString("f"));
                            pro.setShort_desc(product.optString("sd"));
                            pro.setPrice(product.optString("p"));
                            pro.setModified(product.optString("md"));
                            pro.setStock(product.optString("s"));
                            pro.setTitle(toTitleCase(product.optString("t")));
                            // getString is evaluated once per product, so a body without a
                            // top-level "id" throws on the first qualifying product and the call
                            // returns null before any product is written.
                            pro.setCategory(obj.getString("id"));
                            String[] images = new String[10];
                            String[] images_zoom = new String[10];
                            String[] images_desc = new String[10];
                            images[0] = product.optString("i");
                            images[1] = product.optString("i2");
                            images[2] = product.optString("i3");
                            images[3] = product.optString("i4");
                            images[4] = product.optString("i5");
                            images[5] = product.optString("i6");
                            images[6] = product.optString("i7");
                            images[7] = product.optString("i8");
                            images[8] = product.optString("i9");
                            images[9] = product.optString("i10");
                            images_zoom[0] = product.optString("zi");
                            images_zoom[1] = product.optString("zi2");
                            images_zoom[2] = product.optString("zi3");
                            images_zoom[3] = product.optString("zi4");
                            images_zoom[4] = product.optString("zi5");
                            images_zoom[5] = product.optString("zi6");
                            images_zoom[6] = product.optString("zi7");
                            images_zoom[7] = product.optString("zi8");
                            images_zoom[8] = product.optString("zi9");
                            images_zoom[9] = product.optString("zi10");
                            images_desc[0] = product.optString("di");
                            images_desc[1] = product.optString("di2");
                            images_desc[2] = product.optString("di3");
                            images_desc[3] = product.optString("di4");
                            images_desc[4] = product.optString("di5");
                            images_desc[5] = product.optString("di6");
                            images_desc[6] = product.optString("di7");
                            images_desc[7] = product.optString("di8");
                            images_desc[8] = product.optString("di9");
                            images_desc[9] = product.optString("di10");
                            pro.setImages(images);
                            pro.setImages_zoom(images_zoom);
                            pro.setImages_desc(images_desc);
                            pro.setDiscount(product.optString("dp"));
                            pro.setOption1_name(product.optString("opt1"));
                            pro.setOption2_name(product.optString("opt2"));
                            pro.setOption3_name(product.optString("opt3"));
                            // Written immediately, so products before a later failure stay in the
                            // database.
                            db.addallproduct(pro);
                            plist.add(pro);
                        }
                    }
                }
            }
            return cat_list;
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.log("error", "" + e);
        } catch (IOException e) {
            e.printStackTrace();
            Utils.log("error", "" + e);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.log("error", "" + e);
        }
        return null;
    }

    /**
     * Parses one page of product search results into short ProductDetail records, publishes the
     * next-page link to Category.next_url and writes each record through addallproduct. Only
     * JSONException and IOException are caught here, so other runtime failures reach the caller.
     */
    public static ArrayList<ProductDetail> add_product_search(HttpResponse response, Context context, String childId) {

        try {

            String responseString = Utils
                    .convertInputStreamToString(response.getEntity()
                            .getContent());
            Utils.log("tag", "data sent from cust=" + responseString);

            JSONObject obj = new JSONObject(responseString);
            // Read before any product is handled; a missing "meta" or "next" fails the whole call
            // with null and nothing is written.
            Category.next_url = obj.getJSONObject("meta").getString("next");
            JSONArray products = obj.getJSONArray("objects");
            DatabaseHandler db = new DatabaseHandler(context);
            ArrayList<ProductDetail> arrayListProducts = new ArrayList<>();
            for (int i = 0; i < products.length(); i++) {
                JSONObject object = products.getJSONObject(i);
                ProductDetail pro = new ProductDetail();
                pro.setSku(object.optString("sku"));
                pro.setProd_id(object.optString("id"));
                pro.setPrice(object.optString("p"));
                pro.setModified(object.optString("md"));
                pro.setStock(object.optString("s"));
                pro.setDiscount(object.optString("dp"));
                pro.setTitle(toTitleCase(object.optString("t")));
                // Category ids are joined with a trailing comma, e.g. ids 3 and 7 give "3,7,"; a
                // product without "cats" keeps its default category.
                if (object.has("cats")) {
                    JSONArray array = object.getJSONArray("cats");
                    String cat = "";
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject category = array.getJSONObject(j);
                        cat += category.getString("id") + ",";
                    }
                    pro.setCategory(cat);
                }
                // Only the first slot is filled here; the other nine stay null, unlike the fuller
                // parsers whose slots are "" when empty.
                String[] images = new String[10];
                images[0] = object.optString("i");
                pro.setImages(images);
                // Added to the result before the database write, so a failing write, if it throws,
                // leaves a list the caller never sees because the exception escapes.
                arrayListProducts.add(pro);

                db.addallproduct(pro);
            }
            return arrayListProducts;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Parses one page of full product records, including minimum order quantity, group id,
     * category ids and the serialised "attrs_v" attributes. Each record is added to the result and
     * written through addallproduct, and Category.next_url is updated for paging. Returns null on
     * JSON or I/O failure.
     */
    public static ArrayList<ProductDetail> add_product_details(HttpResponse response, Context context, String childId) {
        try {

            String responseString = Utils
                    .convertInputStreamToString(response.getEntity()
                            .getContent());
            Utils.log("tag", "data sent from cust=" + responseString);
            JSONObject obj = new JSONObject(responseString);
            // Read before any product; a missing link ends the call with null before any write.
            Category.next_url = obj.getJSONObject("meta").getString("next");
            JSONArray products = obj.getJSONArray("objects");
            DatabaseHandler db = new DatabaseHandler(context);
            ArrayList<ProductDetail> arrayListProducts = new ArrayList<>();
            for (int i = 0; i < products.length(); i++) {
                JSONObject object = products.getJSONObject(i);
                ProductDetail pro = new ProductDetail();
                pro.setSku(object.optString("sku"));
                pro.setProd_id(object.optString("id"));
                pro.setRating_score(object.optString("rs"));
                pro.setRating_votes(object.optString("rv"));
                pro.setBank(object.optString("b"));
                pro.setCod(object.optString("c"));
                pro.setDesc(object.optString("d"));
                pro.setIsActive("true");
                pro.setIsFeatured(object.optString("f"));
                pro.setShort_desc(object.optString("sd"));
                pro.setPrice(object.optString("p"));
                pro.setModified(object.optString("md"));
                pro.setMoq(object.optString("moq"));
                pro.setStock(object.optString("s"));
                pro.setTitle(toTitleCase(object.optString("t")));
                pro.setGroup_id(object.optString("g"));
                // Option names are first taken from the product itself and then replaced by those
                // of the "bp" object when present.
                pro.setOption1_name(object.optString("opt1"));
                pro.setOption2_name(object.optString("opt2"));
                pro.setOption3_name(object.optString("opt3"));
                // When "bp" exists it must carry all three option keys; getString throws
                // otherwise, and the call returns null, leaving earlier products written.
                if (object.optJSONObject("bp") != null) {
                    pro.setOption1_name(object.getJSONObject("bp").getString("opt1"));
                    pro.setOption2_name(object.getJSONObject("bp").getString("opt2"));
                    pro.setOption3_name(object.getJSONObject("bp").getString("opt3"));
                }
                // Same trailing-comma join as the search parser: ids 5 and 12 give "5,12,".
                if (object.has("cats")) {
                    JSONArray array = object.getJSONArray("cats");
                    String cat = "";
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject category = array.getJSONObject(j);
                        cat += category.getString("id") + ",";
                    }
                    pro.setCategory(cat);
                }
                // Ten slots per image kind, filled with optString, so an absent key gives ""
                // rather than null.
                String[] images = new String[10];
                String[] images_zoom = new String[10];
                String[] images_desc = new String[10];
                images[0] = object.optString("i");
                images[1] = object.optString("i2");
                images[2] = object.optString("i3");
                images[3] = object.optString("i4");
                images[4] = object.optString("i5");
                images[5] = object.optString("i6");
                images[6] = object.optString("i7");
                images[7] = object.optString("i8");
                images[8] = object.optString("i9");
                images[9] = object.optString("i10");
                images_zoom[0] = object.optString("zi");
                images_zoom[1] = object.optString("zi2");
                images_zoom[2] = object.optString("zi3");
                images_zoom[3] = object.optString("zi4");
                images_zoom[4] = object.optString("zi5");
                images_zoom[5] = object.optString("zi6");
                images_zoom[6] = object.optString("zi7");
                images_zoom[7] = object.optString("zi8");
                images_zoom[8] = object.optString("zi9");
                images_zoom[9] = object.optString("zi10");
                images_desc[0] = object.optString("di");
                images_desc[1] = object.optString("di2");
                images_desc[2] = object.optString("di3");
                images_desc[3] = object.optString("di4");
                images_desc[4] = object.optString("di5");
                images_desc[5] = object.optString("di6");
                images_desc[6] = object.optString("di7");
                images_desc[7] = object.optString("di8");
                images_desc[8] = object.optString("di9");
                images_desc[9] = object.optString("di10");

                pro.setImages(images);
                pro.setImages_zoom(images_zoom);
                pro.setImages_desc(images_desc);
                pro.setDiscount(object.optString("dp"));
                // optJSONArray returns null when "attrs_v" is absent, so toString throws; the
                // inner catch keeps that one product's failure from ending the whole page, and the
                // attributes stay unset.
                try {
                    pro.setAttributes_json(object.optJSONArray("attrs_v").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                arrayListProducts.add(pro);

                // Written after being added to the result, once per product, in response order.
                db.addallproduct(pro);
            }
            return arrayListProducts;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses a wishlist whose "items" object holds "available" and "unavailable" arrays, with full
     * key names rather than abbreviations. Items from both arrays are returned in one list,
     * available ones first; nothing is written to the database. JSON and I/O failures give null,
     * while other runtime failures reach the caller.
     */
    public static ArrayList<ProductDetail> parse_product_wishlist(
            HttpResponse response, Context context) {
        try {

            String responseString = Utils
                    .convertInputStreamToString(response.getEntity()
                            .getContent());
            Utils.log("tag", "data sent from cust=" + responseString);

            JSONObject obj = new JSONObject(responseString);
            // optJSONObject gives null when "items" is missing, and the next line then throws
            // NullPointerException, which is not caught here.
            JSONObject items = obj.optJSONObject("items");
            JSONArray available = items.getJSONArray("available");
            JSONArray unavailable = items.getJSONArray("unavailable");
            ArrayList<ProductDetail> pro_list = new ArrayList<ProductDetail>();
            for (int i = 0; i < available.length(); i++) {
                JSONObject object = available.getJSONObject(i);
                // Ten keys gate each item; an item lacking any of them is skipped. Keys read below
                // but not in this check, such as "rating_score", "bank" or "image5", still have to
                // exist, since getString throws and the whole call returns null.
                if (object.has("discounted_price") && object.has("id")
                        && object.has("image")
                        && object.has("initial_stock")
                        && object.has("is_active")
                        && object.has("is_featured")
                        && object.has("price")
                        && object.has("short_description")
                        && object.has("stock") && object.has("title")) {
                    ProductDetail pro = new ProductDetail();
                    pro.setProd_id(object.getString("id"));
                    pro.setRating_score(object.getString("rating_score"));
                    pro.setRating_votes(object.getString("rating_votes"));
                    pro.setBank(object.getString("bank"));
                    pro.setCod(object.getString("cod"));
                    pro.setPayment_gateway(object
                            .getString("payment_gateway"));
                    pro.setDesc(object.getString("description"));
                    pro.setInitialStock(object.getString("initial_stock"));
                    pro.setIsActive(object.getString("is_active"));
                    pro.setIsFeatured(object.getString("is_featured"));

                    pro.setOption1_name(object.getString("option1_name"));
                    pro.setOption2_name(object.getString("option2_name"));
                    pro.setOption3_name(object.getString("option3_name"));

                    pro.setShort_desc(object
                            .getString("short_description"));
                    pro.setPrice(object.getString("price"));

                    pro.setModified(object.getString("modified"));
                    pro.setDiscount(object.getString("discounted_price"));
                    pro.setWeight(object.getString("weight"));

                    pro.setStock(object.getString("stock"));
                    pro.setTitle(toTitleCase(object.getString("title")));

                    // Five slots per image kind here, not ten, keyed "image", "zoom_image" and
                    // "desc_image" with suffixes 2 to 5.
                    String[] temp_image = new String[5];
                    String[] temp_image_zoom = new String[5];
                    String[] temp_image_desc = new String[5];
                    temp_image[0] = object.getString("image");
                    temp_image[1] = object.getString("image2");
                    temp_image[2] = object.getString("image3");
                    temp_image[3] = object.getString("image4");
                    temp_image[4] = object.getString("image5");
                    temp_image_zoom[0] = object.getString("zoom_image");
                    temp_image_zoom[1] = object.getString("zoom_image2");
                    temp_image_zoom[2] = object.getString("zoom_image3");
                    temp_image_zoom[3] = object.getString("zoom_image4");
                    temp_image_zoom[4] = object.getString("zoom_image5");
                    temp_image_desc[0] = object.getString("desc_image");
                    temp_image_desc[1] = object.getString("desc_image2");
                    temp_image_desc[2] = object.getString("desc_image3");
                    temp_image_desc[3] = object.getString("desc_image4");
                    temp_image_desc[4] = object.getString("desc_image5");

                    pro.setImages(temp_image);
                    pro.setImages_zoom(temp_image_zoom);
                    pro.setImages_desc(temp_image_desc);
                    pro_list.add(pro);
                }
            }
            // Same mapping as the loop above; the returned objects carry no marker of which array
            // they came from, so position in the list is the only difference.
            for (int i = 0; i < unavailable.length(); i++) {
                JSONObject object = unavailable.getJSONObject(i);
                if (object.has("discounted_price") && object.has("id")
                        && object.has("image")
                        && object.has("initial_stock")
                        && object.has("is_active")
                        && object.has("is_featured")
                        && object.has("price")
                        && object.has("short_description")
                        && object.has("stock") && object.has("title")) {
                    ProductDetail pro = new ProductDetail();
                    pro.setProd_id(object.getString("id"));
                    pro.setRating_score(object.getString("rating_score"));
                    pro.setRating_votes(object.getString("rating_votes"));
                    pro.setBank(object.getString("bank"));
                    pro.setCod(object.getString("cod"));
                    pro.setPayment_gateway(object
                            .getString("payment_gateway"));
                    pro.setDesc(object.getString("description"));
                    pro.setInitialStock(object.getString("initial_stock"));
                    pro.setIsActive(object.getString("is_active"));
                    pro.setIsFeatured(object.getString("is_featured"));
                    pro.setOption1_name(object.getString("option1_name"));
                    pro.setOption2_name(object.getString("option2_name"));
                    pro.setOption3_name(object.getString("option3_name"));

                    pro.setShort_desc(object
                            .getString("short_description"));
                    pro.setPrice(object.getString("price"));

                    pro.setModified(object.getString("modified"));
                    pro.setDiscount(object.getString("discounted_price"));
                    pro.setWeight(object.getString("weight"));

                    pro.setStock(object.getString("stock"));
                    pro.setTitle(toTitleCase(object.getString("title")));

                    String[] temp_image = new String[5];
                    String[] temp_image_zoom = new String[5];
                    String[] temp_image_desc = new String[5];
                    temp_image[0] = object.getString("image");
                    temp_image[1] = object.getString("image2");
                    temp_image[2] = object.getString("image3");
                    temp_image[3] = object.getString("image4");
                    temp_image[4] = object.getString("image5");
                    temp_image_zoom[0] = object.getString("zoom_image");
                    temp_image_zoom[1] = object.getString("zoom_image2");
                    temp_image_zoom[2] = object.getString("zoom_image3");
                    temp_image_zoom[3] = object.getString("zoom_image4");
                    temp_image_zoom[4] = object.getString("zoom_image5");
                    temp_image_desc[0] = object.getString("desc_image");
                    temp_image_desc[1] = object.getString("desc_image2");
                    temp_image_desc[2] = object.getString("desc_image3");
                    temp_image_desc[3] = object.getString("desc_image4");
                    temp_image_desc[4] = object.getString("desc_image5");

                    pro.setImages(temp_image);
                    pro.setImages_zoom(temp_image_zoom);
                    pro.setImages_desc(temp_image_desc);
                    pro_list.add(pro);
                }

            }

            return pro_list;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses a single product object with full key names into one ProductDetail, without a
     * database write. Each field is set only when its key exists, so absent fields keep
     * ProductDetail's defaults and absent image slots stay null. Returns null on JSON or I/O
     * failure.
     */
    public static ProductDetail add_product_detail(HttpResponse response) {
        try {

            String responseString = Utils
                    .convertInputStreamToString(response.getEntity()
                            .getContent());
            Utils.log("tag", "data from new product=" + responseString);
            JSONObject product = new JSONObject(responseString);

            ProductDetail pro = new ProductDetail();
            if (product.has("id"))
                pro.setProd_id(product.getString("id"));
            if (product.has("is_featured"))
                pro.setIsFeatured(product.getString("is_featured"));
            if (product.has("is_active"))
                pro.setIsActive(product.getString("is_active"));
            if (product.has("price"))
                pro.setPrice(product.getString("price"));
            if (product.has("rating_score"))
                pro.setRating_score(product.getString("rating_score"));
            if (product.has("discounted_price"))
                pro.setDiscount(product.getString("discounted_price"));
            if (product.has("rating_votes"))
                pro.setRating_votes(product.getString("rating_votes"));
            if (product.has("short_description"))
                pro.setShort_desc(product.getString("short_description"));
            if (product.has("description"))
                pro.setDesc(product.getString("description"));
            // One stock value fills both the current and the initial stock, e.g. "stock": 40 sets
            // both to "40".
            if (product.has("stock")) {
                pro.setStock(product.getString("stock"));
                pro.setInitialStock(product.getString("stock"));
            }
            if (product.has("storeid"))
                pro.setStoreID(product.getString("storeid"));
            if (product.has("title"))
                pro.setTitle(toTitleCase(product.getString("title")));

            // Five slots per image kind; any slot whose key is absent stays null.
            String[] temp_image = new String[5];
            String[] temp_image_zoom = new String[5];
            String[] temp_image_desc = new String[5];
            if (product.has("image"))
                temp_image[0] = product.getString("image");
            if (product.has("image2"))
                temp_image[1] = product.getString("image2");
            if (product.has("image3"))
                temp_image[2] = product.getString("image3");
            if (product.has("image4"))
                temp_image[3] = product.getString("image4");
            if (product.has("image5"))
                temp_image[4] = product.getString("image5");
            if (product.has("zoom_image"))
                temp_image_zoom[0] = product.getString("zoom_image");
            if (product.has("zoom_image2"))
                temp_image_zoom[1] = product.getString("zoom_image2");
            if (product.has("zoom_image3"))
                temp_image_zoom[2] = product.getString("zoom_image3");
            if (product.has("zoom_image4"))
                temp_image_zoom[3] = product.getString("zoom_image4");
            if (product.has("zoom_image5"))
                temp_image_zoom[4] = product.getString("zoom_image5");
            if (product.has("desc_image"))
                temp_image_desc[0] = product.getString("desc_image");
            if (product.has("desc_image2"))
                temp_image_desc[1] = product.getString("desc_image2");
            if (product.has("desc_image3"))
                temp_image_desc[2] = product.getString("desc_image3");
            if (product.has("desc_image4"))
                temp_image_desc[3] = product.getString("desc_image4");
            if (product.has("desc_image5"))
                temp_image_desc[4] = product.getString("desc_image5");

            pro.setImages(temp_image);
            pro.setImages_zoom(temp_image_zoom);
            pro.setImages_desc(temp_image_desc);
            return pro;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serialises each cart product into a JSON object, in cart order, with fixed placeholder
     * attribute fields and the discounted price normalised to "". getCartfromJSON reads this shape
     * back.
     */
    public static JSONArray getJSONfromCart(Cart cart) {
        JSONArray cartJson = new JSONArray();
        ArrayList<CartProduct> cartList = cart.getProducts();
        try {
            for (int i = 0; i < cartList.size(); i++) {
                JSONObject prod = new JSONObject();
                prod.put("id", cartList.get(i).getProdID());
                prod.put("title", cartList.get(i).getName());
                // The price is stored as a JSON number: "12.50" becomes 12.5. A non-numeric price
                // throws NumberFormatException, which is not caught and reaches the caller.
                prod.put("price", Float.parseFloat(cartList.get(i).getPrice()));
                prod.put("quantity", cartList.get(i).getQuantity());
                prod.put("stock", cartList.get(i).getStock());
                prod.put("image", cartList.get(i).getImage());
                prod.put("cat_id", cartList.get(i).getCatID());
                prod.put("bank", cartList.get(i).getBank());
                prod.put("moq", cartList.get(i).getMoq());
                // Both a Java null and the text "null" become "", the form getCartfromJSON turns
                // back into "null".
                if (cartList.get(i).getDiscountedPrice() != null && !cartList.get(i).getDiscountedPrice().equalsIgnoreCase("null")) {
                    prod.put("discounted_price", cartList.get(i).getDiscountedPrice());
                } else {
                    prod.put("discounted_price", "");
                }
                prod.put("COD", cartList.get(i).getCodAvailable());
                prod.put("storeid", cartList.get(i).getStoreID());
                // These three attribute fields always get the same fixed values and are not read
                // back by getCartfromJSON.
                prod.put("attr_id", "0");
                prod.put("attr_unit", "-");
                prod.put("attr_value", "-");
                prod.put("optionValue1", cartList.get(i).getVariantOption1Value());
                prod.put("optionValue2", cartList.get(i).getVariantOption2Value());
                prod.put("optionValue3", cartList.get(i).getVariantOption3Value());
                prod.put("variant_id", cartList.get(i).getVariantId());
                prod.put("hash", cartList.get(i).getProduct_hash());
                prod.put("options", cartList.get(i).getOptions());
                prod.put("options_charge", cartList
                        .get(i).getOption_price());
                prod.put("ws_discount_price", cartList.get(i).getWs_discounted_price());
                cartJson.put(prod);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cartJson;

    }

    /**
     * Rebuilds a Cart from the array written by getJSONfromCart, setting each field only when its
     * key exists. Numbers are read as strings and then parsed, so a price written as 12.5 comes
     * back as "12.5". Parse failures of quantity, stock or ws_discount_price throw
     * NumberFormatException to the caller.
     */
    public static Cart getCartfromJSON(JSONArray cartArray) {
        Cart cart = new Cart();
        try {
            for (int i = 0; i < cartArray.length(); i++) {
                CartProduct cartProduct = new CartProduct();
                JSONObject prod = cartArray.getJSONObject(i);
                if (prod.has("id"))
                    cartProduct.setProdID(prod.getString("id"));
                if (prod.has("title"))
                    cartProduct.setName(prod.getString("title"));
                if (prod.has("price"))
                    cartProduct.setPrice(prod.getString("price"));
                // getString turns a stored number 3 into "3", which Integer.parseInt accepts; a
                // fractional value such as 2.5 would not parse.
                if (prod.has("quantity"))
                    cartProduct.setQuantity(Integer.parseInt(prod
                            .getString("quantity")));
                if (prod.has("stock"))
                    cartProduct.setStock(Integer.parseInt(prod.getString("stock")));
                if (prod.has("image"))
                    cartProduct.setImage(prod.getString("image"));
                if (prod.has("cat_id"))
                    cartProduct.setCatID(prod.getString("cat_id"));
                if (prod.has("storeid"))
                    cartProduct.setStoreID(prod.getString("storeid"));
                if (prod.has("COD"))
                    cartProduct.setCodAvailable(prod.getInt("COD"));
                if (prod.has("bank"))
                    cartProduct.setBank(prod.getString("bank"));
                if (prod.has("moq"))
                    cartProduct.setMoq(prod.getString("moq"));
                // An empty discounted price becomes "null", so a Java null going through
                // getJSONfromCart and back arrives as the text "null".
                if (prod.has("discounted_price")) {
                    if (prod.getString("discounted_price").equalsIgnoreCase("")) {
                        cartProduct.setDiscountedPrice("null");
                    } else
                        cartProduct.setDiscountedPrice(prod.getString("discounted_price"));
                }
                if (prod.has("variant_id"))
                    cartProduct.setVariantId(prod.getString("variant_id"));
                if (prod.has("optionValue1"))
                    cartProduct.setVariantOption1Value(prod.getString("optionValue1"));
                if (prod.has("optionValue2"))
                    cartProduct.setVariantOption2Value(prod.getString("optionValue2"));
                if (prod.has("optionValue3"))
                    cartProduct.setVariantOption3Value(prod.getString("optionValue3"));
                if (prod.has("hash"))
                    cartProduct.setProduct_hash(prod.getString("hash"));
                if (prod.has("options"))
                    cartProduct.setOptions(prod.getString("options"));
                if (prod.has("options_charge"))
                    cartProduct.setOption_price(prod.getString("options_charge"));
                if (prod.has("ws_discount_price"))
                    cartProduct.setWs_discounted_price(Float.parseFloat(prod.getString("ws_discount_price")));

                cart.addProduct(cartProduct);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cart;

    }

    /**
     * Shows a system notification built from a JSON payload with "type", "title", "message" and
     * "notif_id". The fields are read in that order inside one try, so a missing key stops the
     * builder at that point, yet notify is still called.
     */
    public static void showNotification(JSONObject data, Context context) {
        // Stays 0 unless "notif_id" is reached and read, so any earlier missing key posts the
        // notification under id 0.
        Integer notification_id = 0;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                context);
        BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        try {
            String status = data.getString("type");
            Integer statusIcon = 0;
            // Every branch picks the same launcher icon, so "type" only has to be present; its
            // value does not change the result.
            if (status.equals("success"))
                statusIcon = R.mipmap.ic_launcher;
            else if (status.equals("error"))
                statusIcon = R.mipmap.ic_launcher;
            else
                statusIcon = R.mipmap.ic_launcher;

            notificationBuilder
                    .setContentTitle(data.getString("title"))
                    .setContentText(data.getString("message"))
                    .setAutoCancel(true).setSmallIcon(statusIcon)
                    .setTicker(data.getString("message"));
            // Read last; NotificationManager.notify with an id already shown replaces that
            // notification instead of adding a new one.
            notification_id = data.getInt("notif_id");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        notificationManager.notify(notification_id, notificationBuilder.build());
    }

    /**
     * Parses an order history array into Orders objects, totalling each order's amount from its
     * embedded "order_json". Only an HTTP 200 response is parsed; any other status returns an
     * empty list. JSON or I/O failures return the orders gathered so far, while
     * NumberFormatException from a bad amount reaches the caller.
     */
    public static ArrayList<Orders> parse_orders(HttpResponse response,
                                                 SharedPreferences.Editor editor) {
        ArrayList<Orders> order_list = new ArrayList<>();

        try {
            String responseString = null;
            // The body is read and logged before the status check, so the stream is consumed
            // whatever the status code.
            responseString = Utils.convertInputStreamToString(response.getEntity()
                    .getContent());
            Utils.log("order data = ", "order_data" + responseString);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                JSONArray orderArray = new JSONArray(responseString);
                for (int i = 0; i < orderArray.length(); i++) {
                    JSONObject object = orderArray.getJSONObject(i);
                    String id = object.optString("id");
                    String orderid = object.optString("orderid");
                    String created = object.optString("created");
                    String firstname = object.optString("firstname");
                    String lastname = object.optString("lastname");
                    String email = object.optString("email");
                    String address = object.optString("address");
                    String city = object.optString("city");
                    String state = object.optString("state");
                    String code = object.optString("code");
                    String county = object.optString("county");
                    String contact = object.optString("contact");
                    String payment_method = object.optString("payment_method");
                    String payment_status = object.optString("payment_status");
                    String order_status = object.optString("order_status");
                    String order_json = object.optString("order_json");
                    String archived = object.optString("is_archived");
                    // Worked example: subtotal "100", shipping_charge "10" and cod_charge "5" give
                    // 115.0, stored as "115.0". Without "subtotal", "net_order" takes its place;
                    // in both branches the shipping and COD keys must exist.
                    float amount = 0;
                    // "order_json" must itself be a JSON object in text form; if it is absent,
                    // optString gives "" and this constructor throws JSONException, ending the
                    // loop.
                    JSONObject orderObject = new JSONObject(order_json);
                    if (orderObject.has("subtotal")) {
                        amount += Float.parseFloat(orderObject.getString("subtotal"));
                        amount += Float.parseFloat(orderObject.getString(
                                "shipping_charge"));
                        amount += Float.parseFloat(orderObject.getString(
                                "cod_charge"));
                    } else {
                        amount += Float.parseFloat(orderObject.getString(
                                "net_order"));
                        amount += Float.parseFloat(orderObject.getString(
                                "shipping_charge"));
                        amount += Float.parseFloat(orderObject.getString(
                                "cod_charge"));
                    }


                    // Converts a repr-style map to JSON text in two steps: "{u'vat': u'5'}"
                    // becomes "{'vat': '5'}" and then "{\"vat\": \"5\"}".
                    String taxes = object.optString("taxes").replace("u'", "'");
                    taxes = taxes.replace("'", "\"");

                    // The raw "order_json" text fills both JSON arguments here, whereas
                    // extractOrder passes a re-serialised copy in the first of them.
                    Orders new_order = new Orders(orderid, created, firstname, lastname,
                            email, address, city, state, code, county, contact,
                            String.valueOf(amount), payment_method, order_json,
                            payment_status, order_status, order_json, id,
                            archived, taxes);
                    new_order.setHash(object.optString("hash"));
                    order_list.add(new_order);
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return order_list;
    }

    /**
     * Replaces the stored testimonials with those in the response: the table is cleared, then each
     * entry is written and returned in response order. Only after all entries succeed is
     * "testimonial_updated" set in the "Users" preferences.
     */
    public static ArrayList<Feedback> getFeedbacks(HttpResponse response,
                                                   Context context) {
        ArrayList<Feedback> ret_list = new ArrayList<Feedback>();
        DatabaseHandler db = new DatabaseHandler(context);
        // Runs before the body is read, so a failed request or parse still leaves the testimonials
        // removed and the update flag unset.
        db.removeTestimonials();
        try {
            String responseString = Utils
                    .convertInputStreamToString(response.getEntity()
                            .getContent());

            Utils.log("tag", "data sent from cust=" + responseString);

            JSONObject obj = new JSONObject(responseString);
            JSONArray testimonials = obj.getJSONArray("objects");
            for (int i = 0; i < testimonials.length(); i++) {
                // Missing text fields become "" through optString, and a missing or non-boolean
                // "publish" becomes false through optBoolean.
                Feedback feedback = new Feedback(testimonials.getJSONObject(i)
                        .optString("name"), testimonials.getJSONObject(i)
                        .optString("feedback"), testimonials.getJSONObject(i)
                        .optString("image"), testimonials.getJSONObject(i)
                        .optString("id"), testimonials.getJSONObject(i)
                        .optString("storeid"), testimonials.getJSONObject(i)
                        .optBoolean("publish"));
                db.addTestimonial(feedback);
                ret_list.add(feedback);
            }
            SharedPreferences prefs = context.getSharedPreferences("Users",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("testimonial_updated", true);
            // commit writes synchronously, so the flag is stored by the time this method returns.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret_list;

    }

    /**
     * Decides whether a sync is needed by comparing the server's "time" with last_updated_time,
     * and stores the server's order settings and custom domain in the "Users" preferences. Returns
     * "required" or "not_required"; an I/O failure returns "", and a JSON failure returns
     * "required".
     */
    public static String get_query_message(HttpResponse response,
                                           String last_updated_time, Context context) {

        Utils.log("The sync msg: ", "sync ");
        String status = "";
        try {
            String responseString = Utils
                    .convertInputStreamToString(response.getEntity()
                            .getContent());
            Utils.log("The sync msg: ", "sync " + responseString);
            JSONObject object = null;
            try {
                object = new JSONObject(responseString);
                SharedPreferences prefs = context.getSharedPreferences("Users",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Holds the raw server time until it is replaced by one of the two result words
                // below.
                status = object.getString("time");
                // Worked example: with last "" or "1000" and server "1200", 1200 is stored and the
                // result is "required"; with last "1200" and server "1200" it is "not_required". A
                // non-numeric time throws NumberFormatException, which is not caught here.
                if (last_updated_time.equalsIgnoreCase("")) {
                    editor.putString("last_updated_time", status);
                    editor.commit();
                    status = "required";
                } else if (!last_updated_time.equalsIgnoreCase("")
                        && Long.parseLong(status) > Long
                        .parseLong(last_updated_time)) {
                    editor.putString("last_updated_time", status);
                    editor.commit();
                    status = "required";
                } else {
                    status = "not_required";
                }

                // If "ordersettings" or "custom_domain" is missing, the JSON catch below changes
                // the result to "required", even though a newer time may already have been
                // committed above.
                editor.putBoolean("cancellation_enabled",
                        object.getJSONObject("ordersettings")
                                .optBoolean("cancellation_enabled"));

                editor.putString("cancellation_period",
                        object.getJSONObject("ordersettings").optString(
                                "cancellation_period"));
                editor.putString("store_currency",
                        object.getJSONObject("ordersettings").optString(
                                "store_currency"));
                editor.putString("local_currency",
                        object.getJSONObject("ordersettings").optString(
                                "loc_currency"));
                editor.putString("custom_domain", object
                        .getString("custom_domain"));
                // Commits the settings in one write after all keys have been read, so a failure
                // while reading them leaves these settings unsaved.
                editor.commit();
            } catch (JSONException e) {
                // Any JSON error, including a body that is not JSON, is treated as needing a sync.
                status = "required";
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return status;

    }

    /**
     * Parses a single order held under "order" into an Orders object, taking "total_order" as the
     * amount rather than computing it as parse_orders does. A non-200 status or any JSON or I/O
     * failure returns the blank Orders created at the start.
     */
    public static Orders extractOrder(HttpResponse response) {
        Orders order = new Orders();
        try {
            String responseString = null;
            responseString = Utils.convertInputStreamToString(response.getEntity()
                    .getContent());
            Utils.log("order data = ", "order_data" + responseString);

            // Only 200 is parsed; the body has already been read and logged either way.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                JSONObject obj = new JSONObject(responseString);

                JSONObject object = obj.getJSONObject("order");

                String id = object.optString("id");
                String orderid = object.optString("orderid");
                String created = object.optString("created");
                String firstname = object.optString("firstname");
                String lastname = object.optString("lastname");
                String email = object.optString("email");
                String address = object.optString("address");
                String city = object.optString("city");
                String state = object.optString("state");
                String code = object.optString("code");
                String county = object.optString("county");
                String contact = object.optString("contact");
                String total_order = object.optString("total_order");
                String payment_method = object.optString("payment_method");
                String payment_status = object.optString("payment_status");
                String order_status = object.optString("order_status");
                String order_json = object.optString("order_json");
                String archived = object.optString("is_archived");
                // order_json comes back with escaped quotes. Each \" is turned into " so the text
                // parses as an object, and the re-serialised form is what the order holds as
                // its parsed JSON, while the raw order_json is passed separately.
                String orderjsonstring = order_json.replace("\\\"", "\"");
                // Throws JSONException when the unescaped text is not an object, which makes the
                // caller get the blank order.
                JSONObject orderObject = new JSONObject(orderjsonstring);

                String reserialised = orderObject.toString();

                // Same two-step quote conversion as in parse_orders: u-prefixed single quotes
                // become plain double quotes.
                String taxes = object.optString("taxes").replace("u'", "'");
                taxes = taxes.replace("'", "\"");
                Orders new_order = new Orders(orderid, created, firstname, lastname,
                        email, address, city, state, code, county, contact,
                        total_order, payment_method, reserialised, payment_status,
                        order_status, order_json, id, archived, taxes);
                new_order.setHash(object.optString("hash"));
                // Returned from inside the try; every other path reaches the blank order below.
                return new_order;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return order;
    }

    /**
     * Lowercases after trimming, then upper-cases the first character and each character that
     * follows a space character. Worked example: "  hELLO  wORLD " becomes "hello  world" and then
     * "Hello  World". Character.isSpaceChar is false for tabs and hyphens, so "jean-luc" gives
     * "Jean-luc" and "a\tb" gives "A\tb"; a null input throws NullPointerException.
     */
    public static String toTitleCase(String str) {
        str = str.trim().toLowerCase();
        StringBuilder ret = new StringBuilder();
        boolean space = true;
        for (char c : str.toCharArray()) {
            c = (space) ? Character.toTitleCase(c) : c;
            ret.append(c);
            space = Character.isSpaceChar(c);
        }
        return ret.toString();
    }

    /**
     * Parses an attribute catalogue string: for each entry it writes an AttributeKey, then the
     * key's group from "kgp", then each value in "kvs" with an empty product id. Any exception
     * stops the loop with earlier rows left in place.
     */
    public static void parse_attributes(String attributes, Context mContext) {
        try {
            DatabaseHandler mDatabaseHandler = new DatabaseHandler(mContext);
            JSONObject object = new JSONObject(attributes);
            JSONArray array = object.getJSONArray("objects");
            for (int i = 0; i < array.length(); i++) {
                JSONObject attr_object = array.optJSONObject(i);
                AttributeKey attributeKey = new AttributeKey();
                attributeKey.setAttribute_key_id(attr_object.optString("id"));
                // "kgp" must be an object, or optJSONObject gives null and the
                // NullPointerException ends the loop.
                attributeKey.setGroup_id(attr_object.optJSONObject("kgp").optString("id"));
                attributeKey.setName(attr_object.optString("n"));
                attributeKey.setSort(attr_object.optString("so"));
                attributeKey.setFilterable(attr_object.optString("f"));
                attributeKey.setFilterable_type(attr_object.optString("ft"));
                // The key is written before its group and values, so a failure in the group leaves
                // an orphan key row.
                mDatabaseHandler.addAttrKey(attributeKey);
                JSONObject attr_group = attr_object.optJSONObject("kgp");
                AttributeGroup attributeGroup = new AttributeGroup();
                attributeGroup.setGroup_id(attr_group.optString("id"));
                attributeGroup.setName(attr_group.optString("n"));
                attributeGroup.setSort(attr_group.optString("so"));
                if (attr_group.has("gcats")) {
                    JSONArray cats = attr_group.optJSONArray("gcats");
                    String cat = "";
                    for (int j = 0; j < cats.length(); j++) {
                        JSONObject category = cats.optJSONObject(j);
                        // Category ids are wrapped on both sides: ids 4 and 9 give "#4##9#", so
                        // "#4#" can be matched without also matching 14 or 41.
                        cat += "#" + category.optString("id") + "#";
                    }
                    attributeGroup.setCat_id(cat);
                }
                // The group is written once per key, so a group shared by three keys is passed to
                // addAttrGroup three times.
                mDatabaseHandler.addAttrGroup(attributeGroup);
                JSONArray value_array = attr_object.optJSONArray("kvs");
                for (int j = 0; j < value_array.length(); j++) {
                    JSONObject val = value_array.optJSONObject(j);
                    AttributeValue attributeValue = new AttributeValue();
                    attributeValue.setAttribute_key_id(attr_object.optString("id"));
                    attributeValue.setAttribute_value_id(val.optString("id"));
                    attributeValue.setValue(val.optString("v"));
                    // An empty product id here sets catalogue values apart from the per-product
                    // values that parse_sub_categories writes with a real product id.
                    attributeValue.setProd_id("");
                    mDatabaseHandler.addAttrValue(attributeValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the stored store regions with those in the response: removeStoreCurrency is called
     * first, then each region with its country, name, currency, exchange rate and id is written.
     * Any exception stops the loop, leaving only the regions written before it.
     */
    public static void add_store_region(HttpResponse response, Context mContext) {
        try {
            DatabaseHandler mDatabaseHandler = new DatabaseHandler(mContext);
            mDatabaseHandler.removeStoreCurrency();
            JSONObject object = new JSONObject(Utils.convertInputStreamToString(response.getEntity().getContent()));
            JSONArray array = object.optJSONArray("objects");
            for (int i = 0; i < array.length(); i++) {
                JSONObject region = array.optJSONObject(i);
                StoreRegionModel storeRegionModel = new StoreRegionModel();
                // All five keys are required through getString; a region missing one ends the
                // loop, with earlier regions kept.
                storeRegionModel.setCountry(region.getString("country"));
                storeRegionModel.setCountry_name(region.getString("country_name"));
                storeRegionModel.setCurrency(region.getString("currency"));
                storeRegionModel.setExchange_rate(region.getString("exchange_rate"));
                storeRegionModel.setId(region.getString("id"));
                mDatabaseHandler.addStoreRegion(storeRegionModel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a variant list string into ProductDetail records, keeping only entries that have both
     * "id" and "p". Nothing is written to the database. A JSONException returns the variants
     * gathered so far, while a missing "objects" array throws NullPointerException to the caller.
     */
    public static ArrayList<ProductDetail> parse_variants(String response_string, String default_variant_id) {
        ArrayList<ProductDetail> products = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(response_string);
            JSONArray variants = obj.optJSONArray("objects");
            for (int i = 0; i < variants.length(); i++) {
                JSONObject object = variants.getJSONObject(i);
                if (object.has("id") && object.has("p")) {
                    ProductDetail pro = new ProductDetail();
                    pro.setSku(object.optString("sku"));
                    pro.setProd_id(object.optString("id"));
                    pro.setRating_score(object.optString("rs"));
                    pro.setRating_votes(object.optString("rv"));
                    pro.setBank(object.optString("b"));
                    pro.setCod(object.optString("c"));
                    pro.setDesc(object.optString("d"));
                    pro.setIsActive("true");
                    pro.setIsFeatured(object.optString("f"));
                    pro.setShort_desc(object.optString("sd"));
                    pro.setPrice(object.optString("p"));
                    pro.setModified(object.optString("md"));
                    pro.setMoq(object.optString("moq"));
                    pro.setStock(object.optString("s"));
                    pro.setTitle(toTitleCase(object.optString("t")));
                    // The comparison ignores case; a null default id never matches, so no variant
                    // is flagged as default.
                    if (object.optString("id").equalsIgnoreCase(default_variant_id)) {
                        pro.setIs_default(true);
                    }
                    String[] images = new String[10];
                    String[] images_zoom = new String[10];
                    String[] images_desc = new String[10];
                    images[0] = object.optString("i");
                    images[1] = object.optString("i2");
                    images[2] = object.optString("i3");
                    images[3] = object.optString("i4");
                    images[4] = object.optString("i5");
                    images[5] = object.optString("i6");
                    images[6] = object.optString("i7");
                    images[7] = object.optString("i8");
                    images[8] = object.optString("i9");
                    images[9] = object.optString("i10");
                    images_zoom[0] = object.optString("zi");
                    images_zoom[1] = object.optString("zi2");
                    images_zoom[2] = object.optString("zi3");
                    images_zoom[3] = object.optString("zi4");
                    images_zoom[4] = object.optString("zi5");
                    images_zoom[5] = object.optString("zi6");
                    images_zoom[6] = object.optString("zi7");
                    images_zoom[7] = object.optString("zi8");
                    images_zoom[8] = object.optString("zi9");
                    images_zoom[9] = object.optString("zi10");
                    images_desc[0] = object.optString("di");
                    images_desc[1] = object.optString("di2");
                    images_desc[2] = object.optString("di3");
                    images_desc[3] = object.optString("di4");
                    images_desc[4] = object.optString("di5");
                    images_desc[5] = object.optString("di6");
                    images_desc[6] = object.optString("di7");
                    images_desc[7] = object.optString("di8");
                    images_desc[8] = object.optString("di9");
                    images_desc[9] = object.optString("di10");
                    pro.setImages(images);
                    pro.setImages_zoom(images_zoom);
                    pro.setImages_desc(images_desc);
                    pro.setDiscount(object.optString("dp"));
                    pro.setMoq(object.optString("moq"));
                    pro.setOption1_name(object.optString("opt1"));
                    pro.setOption2_name(object.optString("opt2"));
                    pro.setOption3_name(object.optString("opt3"));
                    // The option values "optv1" to "optv3" sit next to the names from "opt1" to
                    // "opt3"; each absent key becomes "".
                    pro.setOption1_value(object.optString("optv1"));
                    pro.setOption2_value(object.optString("optv2"));
                    pro.setOption3_value(object.optString("optv3"));
                    // A variant without an "attrs_v" array keeps its attributes empty.
                    if (object.optJSONArray("attrs_v") != null) {
                        pro.setAttributes_json(object.optJSONArray("attrs_v").toString());
                    }
                    products.add(pro);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * Parses product options: each entry's "o" object gives name and type, and its "v" array gives
     * values whose "ov" object holds image, text and sort order. Any exception stops the loop and
     * the options completed so far are returned.
     */
    public static ArrayList<ProductOptionModel> parse_product_options(HttpResponse response, Context mContext) {
        ArrayList<ProductOptionModel> arrayList = new ArrayList<>();
        try {
            String response_string = Utils.convertInputStreamToString(response.getEntity().getContent());
            Utils.log("Product options ", response_string);
            JSONObject object = new JSONObject(response_string);
            JSONArray o_array = object.optJSONArray("objects");
            for (int i = 0; i < o_array.length(); i++) {
                JSONObject o_object = o_array.optJSONObject(i);
                // getJSONObject throws when "o" is absent, ending the loop at this entry.
                JSONObject product_option = o_object.getJSONObject("o");
                ProductOptionModel productOptionModel = new ProductOptionModel();
                productOptionModel.setId(o_object.optString("id"));
                productOptionModel.setName(product_option.optString("name"));
                productOptionModel.setType(product_option.optString("type"));
                // optBoolean gives false when "chargeable" or "required" is absent.
                productOptionModel.setChargeable(o_object.optBoolean("chargeable"));
                productOptionModel.setCharges(o_object.optString("charges"));
                productOptionModel.setRequired(o_object.optBoolean("required"));
                // A missing "v" array gives null, and the length call below then throws, so the
                // options before this entry are all that is returned.
                JSONArray v_array = o_object.optJSONArray("v");
                ArrayList<ProductOptionValue> productOptionValues = new ArrayList<>();
                for (int v = 0; v < v_array.length(); v++) {
                    JSONObject v_object = v_array.optJSONObject(v);
                    ProductOptionValue productOptionValue = new ProductOptionValue();
                    productOptionValue.setId(v_object.optString("id"));
                    productOptionValue.setResource_uri(v_object.optString("resource_uri"));
                    // Each value needs an "ov" object; without one, optJSONObject gives null and
                    // the NullPointerException ends the whole parse.
                    productOptionValue.setImage(v_object.optJSONObject("ov").optString("image"));
                    productOptionValue.setText(v_object.optJSONObject("ov").optString("text"));
                    productOptionValue.setSort_order(v_object.optJSONObject("ov").optString("sort_order"));
                    productOptionValues.add(productOptionValue);
                }
                productOptionModel.setProductOptionValues(productOptionValues);
                arrayList.add(productOptionModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

}
