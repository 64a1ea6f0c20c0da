/*
 * Robolectric tests that drive the app's product, cart, payment, wish-list, share and notification
 * code from the home screen through AppRun. They tap views found by their text and wait on toasts
 * or fields for the shop server's answers. Checkout goes through PostedWebView, a shadow that
 * records what postUrl was given. load then posts that body itself and invokes the "cart"
 * interface method that the returned page names, standing in for the browser. Steps share state
 * through the "Users" preferences, whose cartJson holds the cart, and through
 * CartActivity.cart_changed. Each helper follows the activity that the previous tap started, so
 * the calls must stay in order.
 */
package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nispok.snackbar.SnackbarManager;
import com.quateno.admin.util.Parser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The product screen (variants, zoom, cart and checkout, delivery check, wish list, share) and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

    @Test
    public void productShowsTheChosenVariantsPriceAndStockAndZooms() {
        // product returns only once requiredFlags is set, so variants and options are loaded
        // before any price is read.
        ProductDetailActivity tee = product(AppRun.home(), "Classic Cotton T-shirt");
        assertEquals("INR 399.00", text(tee, R.id.prod_price));
        assertNotNull(AppRun.find(tee.findViewById(R.id.attributeContainer), "Cotton"));
        assertNotNull(AppRun.find(decor(tee), "Gift wrap (Extra charge: 30.00 )"));

        // With null text, tap clicks the first listening view inside the slider, which opens the
        // zoom screen for the same product id.
        tap(tee.findViewById(R.id.slider), null);
        ZoomImageActivity zoom = AppRun.follow(ZoomImageActivity.class);
        assertEquals(tee.getIntent().getStringExtra("id"), zoom.getIntent().getStringExtra("id"));

        // Choosing size L and then colour Blue selects a variant whose price, 549.00, replaces the
        // base 399.00 shown above.
        tap(decor(tee), "L");
        tap(decor(tee), "Blue");
        assertEquals("INR 549.00", text(tee, R.id.prod_price));
        assertEquals("In Stock ", text(tee, R.id.prod_stock));
        // Eight presses from the starting quantity stop at 8, and the latest toast reports the
        // stock limit, so at least the last press was refused.
        for (int i = 0; i < 8; i++) tee.findViewById(R.id.plus).performClick();
        assertEquals("8", text(tee, R.id.quantity));
        assertEquals("No more stock left", ShadowToast.getTextOfLatestToast());

        // Blue in size M has no stock, so the Add button is hidden; going back to L shows it
        // again.
        tap(decor(tee), "M");
        assertEquals("Out of Stock", text(tee, R.id.prod_stock));
        assertEquals(View.GONE, tee.findViewById(R.id.add).getVisibility());
        tap(decor(tee), "L");
        assertEquals("In Stock ", text(tee, R.id.prod_stock));
        assertEquals(View.VISIBLE, tee.findViewById(R.id.add).getVisibility());
        assertTrue(tee.findViewById(R.id.buyNow).isClickable());
    }

    @Test
    public void stockLeftCountsTheCartOnce() throws Exception {
        MainActivity home = AppRun.home();
        ProductDetailActivity pan = product(home, "Steel Saucepan");
        pan.findViewById(R.id.add).performClick();
        pan.findViewById(R.id.add).performClick();
        // most sets the quantity to the highest the screen allows while two units are already in
        // the cart.
        int left = most(pan);
        // The single cart line sums both Add taps into quantity 2, and its stock field equals the
        // maximum the screen just allowed.
        JSONObject line = new JSONArray(users().getString("cartJson", null)).getJSONObject(0);
        assertEquals(2, line.getInt("quantity"));
        assertEquals(left, line.getInt("stock"));
        pan.onBackPressed();

        pan = product(home, "Steel Saucepan");
        // Reopening gives the same maximum, which shows the cart's quantity is not subtracted a
        // second time.
        assertEquals(left, most(pan));
        pan.findViewById(R.id.add).performClick();
        pan.onBackPressed();
        // Meanwhile another shopper buys one: the cart now holds more than the stock.
        post("https://shop.example/checkout/", "email=other@mail.example&cart=[{\"id\":\"212\",\"quantity\":1,\"price\":999,\"hash\":\"x\"}]"
                .getBytes(StandardCharsets.UTF_8), null);
        // This visit sees the server's lowered stock, after which the stored cart is an empty
        // array and the allowed maximum is one above left.
        pan = product(home, "Steel Saucepan");
        assertEquals("[]", users().getString("cartJson", null));
        assertEquals(left + 1, most(pan));
    }

    @Test
    public void addWaitsForTheRequiredOptions() throws Exception {
        ProductDetailActivity mug = product(AppRun.home(), "Stoneware Coffee Mug");
        // The mug has a required option, so Add is refused with a toast and the stored cart stays
        // an empty array.
        mug.findViewById(R.id.add).performClick();
        assertEquals("Please complete the required fields in product options", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", users().getString("cartJson", null));

        ((Spinner) mug.findViewById(R.id.option_spinner)).setSelection(2);
        // Idling delivers the spinner's selection callback before Add is pressed; without it the
        // option would still count as unchosen.
        shadowOf(Looper.getMainLooper()).idle();
        mug.findViewById(R.id.add).performClick();
        JSONArray cart = new JSONArray(users().getString("cartJson", null));
        assertEquals(1, cart.length());
        // options is stored as a JSON string inside the cart line, so it is parsed a second time
        // to reach the chosen value.
        assertEquals("White", new JSONArray(cart.getJSONObject(0).getString("options")).getJSONObject(0).getJSONObject("value").getString("text"));
    }

    @Test
    @Config(shadows = PostedWebView.class)
    public void cartChecksOutAndComesBackChangedWhenTheServerSaysSo() throws Exception {
        // Checkout runs as a freshly signed-up user, whose session cookies load later sends with
        // the posted cart.
        MainActivity home = signUp(login(AppRun.home()));
        ProductDetailActivity skillet = product(home, "Cast Iron Skillet");
        // Five presses from the starting quantity give six skillets, all of the stock.
        for (int i = 0; i < 5; i++) skillet.findViewById(R.id.plus).performClick();
        skillet.findViewById(R.id.add).performClick();
        skillet.onBackPressed();

        ProductDetailActivity tee = product(home, "Classic Cotton T-shirt");
        tap(decor(tee), "L");
        AppRun.find(decor(tee), "Wrap it").performClick();
        tee.findViewById(R.id.add).performClick();
        // Buy now opens the cart with currentProd set to the T-shirt's id, 101.
        tee.findViewById(R.id.buyNow).performClick();
        Intent toCart = AppRun.nextActivity();
        assertEquals("101", toCart.getStringExtra("currentProd"));
        // The cart is built from the captured intent so that pause and resume can be driven
        // through the controller later.
        ActivityController<CartActivity> cart = Robolectric.buildActivity(CartActivity.class, toCart).setup();
        ListView lines = cart.get().findViewById(R.id.cartList);
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("Qty: 2", ((TextView) lines.getAdapter().getView(1, null, lines).findViewById(R.id.quantity)).getText().toString());
        // The total is six skillets at the discounted 1599 (9594) plus two T-shirts at 399 with
        // the 30 wrap charge (858), making 10452.
        assertEquals("Total: INR 10452.0", text(cart.get(), R.id.total));

        // Meanwhile another shopper buys one of the six skillets.
        post("https://shop.example/checkout/", ("email=other@mail.example&cart=[{\"id\":\"211\",\"quantity\":1,"
                + "\"price\":1899,\"discounted_price\":\"1599\",\"hash\":\"x\"}]").getBytes(StandardCharsets.UTF_8), null);
        // Creating a WebView allows CookieSyncManager.getInstance(); Robolectric's needs createInstance.
        CookieSyncManager.createInstance(AppRun.app());
        // Checkout opens PaymentWebview, which hands the cart to postUrl; the shadow records it
        // instead of loading.
        cart.get().findViewById(R.id.checkout).performClick();
        PaymentWebview page = AppRun.follow(PaymentWebview.class);
        PostedWebView web = Shadow.extract(page.webView);
        assertEquals("https://shop.example/checkout/", web.url);
        // The posted body must be exactly the postData extra the cart screen passed.
        assertEquals(page.getIntent().getStringExtra("postData"), new String(web.data, StandardCharsets.UTF_8));
        // A dropped connection is reported through the page's own WebViewClient, and the screen
        // answers with its retry toast.
        web.getWebViewClient().onReceivedError(page.webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_RESET", web.url);
        assertEquals("Connection failed !! trying again ", ShadowToast.getTextOfLatestToast());
        // The server sees that only five skillets remain, and its page's call on the cart
        // interface sets cart_changed.
        load(web);
        assertTrue(CartActivity.cart_changed);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog cancel = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to cancel this transaction?", text(cancel.getWindow().getDecorView(), android.R.id.message));
        // Confirming the cancel dialog finishes the payment screen; idling runs the click handling
        // first.
        cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // Because cart_changed is set, resuming rereads the stored cart; only the T-shirt line is
        // left, at 2 × 429 = 858.
        cart.pause().resume();
        assertEquals(1, lines.getAdapter().getCount());
        assertEquals("Total: INR 858.0", text(cart.get(), R.id.total));

        // A second checkout now fits the stock, so the page reports the order placed and the
        // stored cart is cleared to an empty string rather than "[]".
        cart.get().findViewById(R.id.checkout).performClick();
        page = AppRun.follow(PaymentWebview.class);
        assertTrue(load(Shadow.extract(page.webView)).contains("placed"));
        assertEquals("Your order has been placed.", ShadowToast.getTextOfLatestToast());
        assertEquals("", users().getString("cartJson", null));
        assertEquals(View.VISIBLE, page.findViewById(R.id.goBck).getVisibility());
    }

    @Test
    @Config(shadows = PostedWebView.class)
    public void checkoutWithNoStoredDomainTakesAReportOfFailuresOnly() throws Exception {
        ProductDetailActivity pan = product(AppRun.home(), "Steel Saucepan");
        // The stored domain is removed after the product has loaded, and the payment screen still
        // posts to the same checkout URL.
        users().edit().remove("custom_domain").commit();
        pan.findViewById(R.id.buyNow).performClick();
        CookieSyncManager.createInstance(AppRun.app());
        AppRun.follow(CartActivity.class).findViewById(R.id.checkout).performClick();
        PostedWebView web = Shadow.extract(AppRun.follow(PaymentWebview.class).webView);
        assertEquals("https://shop.example/checkout/", web.url);
        String hash = new JSONArray(users().getString("cartJson", null)).getJSONObject(0).getString("hash");
        // Calling errorInCart directly with a failure naming the line's id and hash removes that
        // line from the stored cart.
        call(web, "errorInCart", "{\"failure\":[{\"id\":\"212\",\"hash\":\"" + hash + "\"}]}");
        assertEquals("[]", users().getString("cartJson", null));
    }

    @Test
    public void deliveryCheckByPincode() {
        ProductDetailActivity skillet = product(AppRun.home(), "Cast Iron Skillet");
        // Four digits give a prompt and seven give the length message, so only six-digit pincodes
        // reach the server. Of these, 110001 allows both payment kinds, 560001 allows prepaid
        // only, and 999999 allows neither.
        assertEquals("Enter pincode", check(skillet, "1100"));
        assertEquals("Product available at given pincode", check(skillet, "110001"));
        assertEquals("COD available\nPrepaid available", text(skillet, R.id.tvDeliveryMessage));
        assertEquals("Product available at given pincode", check(skillet, "560001"));
        assertEquals("COD not available\nPrepaid available", text(skillet, R.id.tvDeliveryMessage));
        assertEquals("Delivery not available", check(skillet, "999999"));
        assertEquals("COD not available\nPrepaid not available", text(skillet, R.id.tvDeliveryMessage));
        assertEquals("Please enter a valid 6 digit pincode", check(skillet, "1100011"));
    }

    @Test
    public void wishListAsksForLoginThenListsTheAddedProduct() {
        ProductDetailActivity tee = product(AppRun.home(), "Classic Cotton T-shirt");
        tee.findViewById(R.id.addToWishList).performClick();
        // Idling lets the snackbar appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View bar = SnackbarManager.getCurrentSnackbar();
        assertNotNull(AppRun.find(bar, "Login to add item to wishlist"));
        // The snackbar's Login action opens the Login screen; signUp then returns to a logged-in
        // home screen.
        tap(bar, "Login");
        MainActivity home = signUp(AppRun.follow(Login.class));

        tee = product(home, "Classic Cotton T-shirt");
        // Resetting makes the wait below end only on this tap's toast, not an older one.
        ShadowToast.reset();
        tee.findViewById(R.id.addToWishList).performClick();
        AppRun.until("the wish-list answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Product added to wishlist", ShadowToast.getTextOfLatestToast());
        shadowOf(tee).clickMenuItem(R.id.wishlist);
        RecyclerView list = AppRun.follow(WishList.class).findViewById(R.id.wishList);
        AppRun.until("the wish list", () -> list.getAdapter().getItemCount() > 0);
        // RecyclerView creates its item views only on layout, so measuring and laying it out lets
        // find see the title.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(AppRun.find(list, "Classic Cotton T-shirt"));
    }

    @Test
    public void shareSendsTheProductLink() {
        product(AppRun.home(), "Classic Cotton T-shirt").findViewById(R.id.share).performClick();
        Intent chooser = AppRun.nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text joins the title with a link built from the product id 101 and a slug of
        // the title.
        assertEquals("Get this amazing product Classic Cotton T-shirt at https://demo.storefront.example/product/101/classic-cotton-t-shirt",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pushMessageIsPostedAsANotification() throws Exception {
        // notif_id 7 becomes the id under which the notification is looked up below.
        Parser.showNotification(new JSONObject().put("type", "success").put("title", "Weekend sale")
                .put("message", "20% off all mugs").put("notif_id", 7), AppRun.app());
        Notification shown = shadowOf((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Weekend sale", shadowOf(shown).getContentTitle());
        assertEquals("20% off all mugs", shadowOf(shown).getContentText());
    }

    // ---- helpers ----

    /** Robolectric's WebView loads nothing; this one also keeps what postUrl was given. */
    @Implements(WebView.class)
    public static class PostedWebView extends ShadowWebView {
        /**
         * Both stay null until the payment screen calls postUrl.
         */
        String url;
        byte[] data;

        /**
         * Nothing is loaded; load later replays the captured request.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            this.url = url;
            this.data = data;
        }
    }

    /**
     * Plays the WebView's part: posts what PaymentWebview gave it, with the cookies it set, and makes the
     * page script's call on the "cart" interface PaymentWebview added. Returns the page.
     */
    private static String load(PostedWebView web) throws Exception {
        // Sending CookieManager's cookies for the URL lets the server see the app's session.
        String html = post(web.url, web.data, CookieManager.getInstance().getCookie(web.url));
        // Only the first window.cart.name(...); call in the page counts; since . stops at line
        // ends, the arguments run to the last ");" on that line.
        Matcher call = Pattern.compile("window\\.cart\\.(\\w+)\\((.*)\\);").matcher(html);
        assertTrue(html, call.find());
        // An argument of JSON.stringify({...}) has its 15-character prefix and closing parenthesis
        // stripped and the object reserialized. Any other argument is read as one JSON literal:
        // for example "ok", with its quotes, becomes ok.
        String arg = call.group(2).startsWith("JSON.stringify(")
                ? new JSONObject(call.group(2).substring(15, call.group(2).length() - 1)).toString()
                : new JSONArray("[" + call.group(2) + "]").getString(0);
        call(web, call.group(1), arg);
        return html;
    }

    /** The page script's call of this method on the "cart" interface. */
    private static void call(PostedWebView web, String name, String arg) throws Exception {
        Object cart = web.getJavascriptInterface("cart");
        Method method = cart.getClass().getMethod(name, String.class);
        // Only methods carrying this annotation are reachable from page script, so an unannotated
        // method would hide a broken bridge.
        assertNotNull(method.getAnnotation(JavascriptInterface.class));
        // Needed when the interface object's class is not public, or invoke would throw.
        method.setAccessible(true);
        method.invoke(cart, arg);
        // Idling runs any work the interface method posted to the main thread before the test
        // checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String post(String url, byte[] body, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        // Closing the stream finishes the request body before the response code is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        // For status 400 and above getInputStream throws, so the error stream is read instead and
        // the page is still returned.
        return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Login login(MainActivity home) {
        shadowOf(home).clickMenuItem(R.id.login);
        return AppRun.follow(Login.class);
    }

    /** Signs a new user up from the Login screen; SignUp logs the user in and the app goes home. */
    private static MainActivity signUp(Login login) {
        tap(decor(login), "New here? Sign up");
        SignUp signUp = AppRun.follow(SignUp.class);
        // The nanoTime suffix makes each sign-up address distinct; both password fields match.
        String[] fields = {"Asha", "Rao", "u" + System.nanoTime() + "@mail.example", "9876543210", "secret1", "secret1"};
        int[] ids = {R.id.fname, R.id.lname, R.id.email, R.id.contact, R.id.password, R.id.c_password};
        for (int i = 0; i < ids.length; i++) ((EditText) signUp.findViewById(ids[i])).setText(fields[i]);
        tap(decor(signUp), "Sign up");
        // After sign-up the Login screen opens, and the next started activity is the home screen.
        AppRun.follow(Login.class);
        return AppRun.home(AppRun.nextActivity());
    }

    /** Taps the product's cell on the home screen and waits until its screen has loaded the product, variants and options. */
    private static ProductDetailActivity product(MainActivity home, String title) {
        tap(home.findViewById(R.id.catList), title);
        ProductDetailActivity product = AppRun.follow(ProductDetailActivity.class);
        // requiredFlags becomes non-null only once the product's options have been handled.
        AppRun.until("the product's options", () -> product.requiredFlags != null);
        View root = decor(product);
        // An exact 1080×1920 measure and layout gives views added while loading real sizes before
        // the tests tap or read them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return product;
    }

    private static String text(Activity screen, int id) {
        return text(decor(screen), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View decor(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    /**
     * The app's own "Users" preferences, which hold cartJson and custom_domain.
     */
    private static SharedPreferences users() {
        return AppRun.app().getSharedPreferences("Users", Context.MODE_PRIVATE);
    }

    /** Presses plus until the screen says no more stock is left; answers the quantity it then shows. */
    private static int most(ProductDetailActivity product) {
        // Resetting keeps a stock toast left over from earlier from ending the loop at once; the
        // loop ends only when a press is refused.
        ShadowToast.reset();
        while (!"No more stock left".equals(ShadowToast.getTextOfLatestToast())) product.findViewById(R.id.plus).performClick();
        return Integer.parseInt(text(product, R.id.quantity));
    }

    /** Checks delivery to the pincode; answers the toast it gives. */
    private static String check(ProductDetailActivity product, String pincode) {
        // Reset so the wait below ends only on the toast for this pincode.
        ShadowToast.reset();
        ((EditText) product.findViewById(R.id.etAvailability)).setText(pincode);
        product.findViewById(R.id.chkAvailability).performClick();
        // The answer comes from the server, so the toast appears asynchronously.
        AppRun.until("the delivery answer", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The listening view a tap reaches on the first view showing the text (null: the first listening view). */
    private static View target(View v, String text, View listener) {
        // listener carries the nearest view with a click listener, this one or an ancestor, down
        // the tree, so text in a plain TextView inside a clickable row returns the row.
        if (v.hasOnClickListeners()) listener = v;
        // A text must equal a TextView's text exactly; a match with no listening ancestor is
        // passed over and the depth-first search goes on.
        if (listener != null && (text == null || v instanceof TextView && text.contentEquals(((TextView) v).getText())))
            return listener;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = target(((ViewGroup) v).getChildAt(i), text, listener);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the first view showing the text (null: the first view that reacts to taps), through the listener a tap reaches. */
    private static void tap(View root, String text) {
        View v = target(root, text, null);
        assertNotNull("nothing to tap showing " + text, v);
        // Idling runs whatever the click posted, such as opening activities or dialogs.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
