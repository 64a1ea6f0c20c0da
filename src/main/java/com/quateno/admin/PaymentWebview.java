/*
 * Runs checkout inside a WebView. It POSTs the caller's form data to the shop's /checkout/ URL, or
 * loads a resume URL, after attaching the stored session cookie. The page's JavaScript reaches
 * back through an object named "cart". When the order is placed, that object clears the stored
 * cart JSON. When the page reports cart errors, it updates or deletes products in the local
 * database and removes them from the stored cart. The orderPlaced flag controls leaving the
 * screen: before placement, back asks to cancel, and after it both back and the go-back button
 * leave normally. A separate GET to an app-init URL passes its 200 response to
 * Parser.get_query_message.
 */
package com.quateno.admin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Parser;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This page handles checkout Page - the process of Payment - and success and
 * failure of orders using WebView
 */
public class PaymentWebview extends AppCompatActivity implements Callbacks {
    private Cart mCart;
    WebView webView;
    private Button goBack;
    private boolean load_again = true;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String checkout_uri;
    private DatabaseHandler databaseHandler;
    private String uri_query;
    /**
     * Set from the JavaScript bridge thread and read by UI-thread handlers.
     */
    Boolean orderPlaced = false;
    /**
     * Keeps a back press from opening the cancel dialog while one is already up.
     */
    private boolean dialogVisible = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarWebview);
        goBack = (Button) findViewById(R.id.goBck);
        setSupportActionBar(toolbar);
        sp = getSharedPreferences("Users", Context.MODE_PRIVATE);
        editor = sp.edit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        webView = (WebView) findViewById(R.id.webview_page);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar_webview);
        // Host comes from the "custom_domain" preference, with a default host if it is unset.
        checkout_uri = "https://" + sp.getString("custom_domain", "shop.example") + "/checkout/";
        final Activity activity = PaymentWebview.this;
        databaseHandler = new DatabaseHandler(activity);
        // Absent when resuming an order. When present, it is used both for the first POST and for
        // retries.
        final String postData = getIntent().getStringExtra("postData");

        WebSettings websettings = webView.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setSupportZoom(true);

        // Interface exposed to the checkout page's JavaScript as "cart"
        class JsObject {
            /**
             * Called by the page once the order is placed. The toast argument is not used. Bridge
             * methods run off the UI thread, so view changes are posted through runOnUiThread.
             */
            @JavascriptInterface
            public void empty(String toast) {
                editor.putString("cartJson", "");
                // commit writes synchronously, so the cleared cart is stored before the flag is
                // read elsewhere.
                editor.commit();
                orderPlaced = true;

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        goBack.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), "Your order has been placed.", Toast.LENGTH_LONG).show();
                    }
                });
            }

            /**
             * Expects a JSON object with optional "warning" and "failure" arrays. Warned items get
             * their present fields updated in the database, and failed items are deleted. Both
             * kinds are then removed from the stored cart.
             */
            @JavascriptInterface
            public void errorInCart(String result) {
                Utils.log("Error in web", result);

                // warning
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONArray warning = obj.optJSONArray("warning");
                    JSONArray failure = obj.optJSONArray("failure");
                    if (warning != null && warning.length() > 0) {
                        // Marks the shared static flag whenever at least one warning entry exists.
                        CartActivity.cart_changed = true;
                        for (int i = 0; i < warning.length(); i++) {
                            JSONObject jobj = warning.getJSONObject(i);
                            ProductDetail productDetail = new ProductDetail();
                            if (jobj.has("title")) {
                                productDetail.setTitle(jobj.getString("title"));
                            }

                            if (jobj.has("discounted_price")) {
                                productDetail.setDiscount(jobj.getString("discounted_price"));
                            }
                            if (jobj.has("price")) {
                                productDetail.setPrice(jobj.getString("price"));
                            }
                            if (jobj.has("cod")) {
                                productDetail.setCod(jobj.getString("cod"));
                            }
                            if (jobj.has("bank")) {
                                productDetail.setBank(jobj.getString("bank"));
                            }
                            if (jobj.has("stock")) {
                                productDetail.setStock(jobj.getString("stock"));
                            }
                            // Every entry needs "id" and "hash". A missing one throws
                            // JSONException, which stops processing the remaining entries.
                            String id = jobj.getString("id");
                            String hash = jobj.getString("hash");
                            updateProductInDb(hash, id, productDetail);
                        }
                    }
                    // failure
                    if (failure != null && failure.length() > 0) {
                        CartActivity.cart_changed = true;

                        for (int j = 0; j < failure.length(); j++) {

                            JSONObject jobj = failure.getJSONObject(j);
                            // An empty ProductDetail is passed, because deletion needs only the
                            // id.
                            ProductDetail productDetail = new ProductDetail();
                            String id = jobj.getString("id");
                            String hash = jobj.getString("hash");
                            deleteProductInDb(hash, id, productDetail);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Registered before any page loads, so the checkout page's scripts can call cart.empty and
        // cart.errorInCart.
        webView.addJavascriptInterface(new JsObject(), "cart");
        // Cache is cleared and app cache disabled so checkout pages are always fetched fresh.
        webView.clearCache(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears session cookies, then re-attaches the stored session cookie to the checkout URL
        // only when one is saved.
        cookieManager.removeSessionCookie();
        if (!sp.getString("sessionidfull", "").equalsIgnoreCase("")) {
            cookieManager.setCookie(checkout_uri, sp.getString("sessionidfull", ""));
            CookieSyncManager.getInstance().sync();
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Replaces the browser alert with a non-cancelable native dialog. result.confirm()
                // lets the page script continue, and returning true marks the alert as handled.
                new AlertDialog.Builder(activity).setTitle("javaScript dialog").setMessage(message)
                        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setCancelable(false).create().show();
                return true;
            }

            public void onProgressChanged(WebView view, int progress) {
                // Activities and WebViews measure progress with different
                // scales.
                activity.setProgress(progress * 1000);
                // The bar receives the WebView's raw 0–100 value.
                progressBar.setProgress(progress);
            }
        });

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            public void onProgressChanged(WebView view, int progress) {
                // Activities and WebViews measure progress with different
                // scales.
                activity.setProgress(progress * 1000);
                progressBar.setProgress(progress);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        };
        // The retrying client below replaces this one, so a failed checkout load is posted again.
        webView.setWebViewClient(webViewClient);
        // The client that stays in effect. A failed load of a /checkout/ URL re-posts postData
        // with no retry count kept, and any other failure only shows a toast.
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On the resume path postData is null, so failures there never re-post.
                if (postData != null && failingUrl.contains("/checkout/")) {
                    Toast.makeText(PaymentWebview.this, "Connection failed !! trying again ", Toast.LENGTH_SHORT).show();
                    webView.postUrl(checkout_uri, EncodingUtils.getBytes(postData, "utf-8"));
                    load_again = true;
                } else {
                    Toast.makeText(PaymentWebview.this, "Connection failed !! try again ", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // A resume URL takes precedence. Otherwise postData is POSTed, so the caller must supply
        // one of the two extras.
        if (getIntent().getStringExtra("resume_order_url") != null) {
            webView.loadUrl(getIntent().getStringExtra("resume_order_url"));
        } else {
            // WebView.postUrl sends the UTF-8 bytes as a form-encoded body.
            webView.postUrl(checkout_uri, EncodingUtils.getBytes(postData, "utf-8"));
        }
        goBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Once the order is placed, MainActivity starts as a fresh task, dropping this
                // screen and the back stack. Otherwise this screen just closes.
                if (orderPlaced) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                } else {
                    finish();
                }
            }
        });

        uri_query = "https://shop.example/user/app-init/?format=json";
        // This activity is the callback, so the response reaches processResponse.
        new GetRequest(this, uri_query, this);
    }

    private void deleteProductInDb(String hash, String id, ProductDetail productDetail) {
        databaseHandler.deleteProduct(id, productDetail);
        removeCartProduct(hash);

    }

    /**
     * Rebuilds a Cart from the stored "cartJson", removes the product whose hash matches, and
     * writes the cart back. An empty or malformed cartJson leaves cartArray null when it is passed
     * to the parser.
     */
    void removeCartProduct(String hash) {
        mCart = new Cart();
        JSONArray cartArray = null;
        try {
            cartArray = new JSONArray(sp.getString("cartJson", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCart = Parser.getCartfromJSON(cartArray);
        int index = mCart.indexOfProdHash(hash);
        // Removes by position, using the index returned for the hash.
        mCart.getProducts().remove(index);
        editor.putString("cartJson", Parser.getJSONfromCart(mCart).toString());
        editor.commit();
    }

    private void updateProductInDb(String hash, String id, ProductDetail productDetail) {
        databaseHandler.updateProduct(id, productDetail);
        removeCartProduct(hash);

    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httppost) {
        // The app-init request carries no POST body.
        return null;
    }

    @Override
    public void postexecute(String url, int is_sync) {

    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public void processResponse(HttpResponse response, String url) {

        int status = response.getStatusLine().getStatusCode();
        // Only a 200 status is parsed. The stored "last_updated_time", or an empty string if
        // unset, is passed along.
        if (status == 200) {

            Parser.get_query_message(response, sp.getString("last_updated_time", ""), this);

        }

    }

    @Override
    public void onBackPressed() {
        // Back leaves the page only once the order is placed; before that onKeyDown asks first.
        if (orderPlaced) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here. Before placement it opens the cancel dialog, and
        // after placement it goes to default Activity handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (!orderPlaced) {
                if (!dialogVisible) {

                    showCancelDialog(this);
                } else {
                    // With the flag already set, this press only clears it, so the next press
                    // opens the dialog again.
                    dialogVisible = false;
                }
            } else {
                super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Non-cancelable, so the user must choose. "Yes" finishes the activity and abandons checkout,
     * and "No" clears dialogVisible and closes the dialog.
     */
    void showCancelDialog(Context context) {
        dialogVisible = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false).setMessage("Are you sure you want to cancel this transaction?")
                .setTitle("Cancel Transaction").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();

            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialogVisible = false;
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
