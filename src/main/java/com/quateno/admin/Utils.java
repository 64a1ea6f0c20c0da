/*
 * Collects static helpers: toasts, logging, stream reading, connectivity and email checks,
 * sharing, image loading, cart counting, Uri-to-path lookup, and turning an order's stored JSON
 * into an OrderCart. The only shared state is the last toast from showToast, kept in a static
 * field. ParseOrderData builds parallel lists, one entry per order line, and passes them together
 * to OrderCart.
 */
package com.quateno.admin;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.Toast;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.CartProduct;
import com.quateno.admin.DataBase.OrderCart;
import com.quateno.admin.DataBase.Orders;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Static helpers shared by the screens and the request classes.
 */
public class Utils {
    /**
     * Holds the last toast from showToast for the life of the process, so the next call can cancel
     * it.
     */
    private static Toast toast;

    public static void log(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" before it reaches Log.d.
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Replaces the toast this method showed last, so quick repeats don't queue up.
     */
    public static void showToast(String msg, Context context) {
        if (toast != null) {
            toast.cancel();
        }
        if (msg == null) {
            msg = "";
        }
        // The application context is used so that the toast kept in the static field does not hold
        // on to an activity.
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows a toast of its own, leaving any other on screen.
     */
    public static void showIndependentToast(String msg, Context context) {
        if (msg == null) {
            msg = "";
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Collects every byte first and decodes as UTF-8 only at the end, so a multi-byte character
     * split between two reads stays intact. The stream is closed afterwards.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        inputStream.close();
        return bytes.toString("UTF-8");
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (manager != null) {
            info = manager.getActiveNetworkInfo();
        }
        // False when there is no connectivity service, no active network, or the active network is
        // not connected.
        return info != null && info.isConnected();
    }

    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character changes: "shoes" becomes "Shoes". Null and empty input come
        // back unchanged.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static void share(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(send, "Share via"));
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Loads the image unless the url is empty or the text "null".
     */
    public static void setImageWithCheck(Context context, String url, ImageView imageView) {
        // Blank, whitespace-only or "null" urls return without touching the ImageView, so it keeps
        // its current image.
        if (url == null || url.trim().isEmpty() || url.equalsIgnoreCase("null")) {
            return;
        }
        Picasso.with(context).load(url).into(imageView);
    }

    /**
     * The number of items in the cart: the sum of the lines' quantities.
     */
    public static int cartCount(Cart cart) {
        // Lines with a null quantity add nothing: quantities 2, null and 3 give 5.
        int count = 0;
        for (CartProduct product : cart.getProducts()) {
            if (product.getQuantity() != null) {
                count += product.getQuantity();
            }
        }
        return count;
    }

    /**
     * The local file path of a file or content Uri, or "error_image_url" when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        // The text "error_image_url" is returned instead of null for any Uri with no file path, so
        // callers compare against that text.
        if (uri == null) {
            return "error_image_url";
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                // Reads the DATA column of the first row. A provider with no row or no file path
                // falls through to "error_image_url", and the cursor is closed in every case.
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                log("getPath", "" + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return "error_image_url";
    }

    /**
     * The order's lines from its order_json "products": each line's options, title, price,
     * final price ((discounted price, or price when there is none) x quantity), quantity,
     * discounted price and image. Total is order_json's net_order, tax the taxes' total_tax_amount.
     */
    public static OrderCart ParseOrderData(Orders order) {
        ArrayList<String> options = new ArrayList<>(), names = new ArrayList<>(), prices = new ArrayList<>();
        ArrayList<String> discountedPrices = new ArrayList<>(), images = new ArrayList<>();
        ArrayList<Float> finalPrices = new ArrayList<>();
        ArrayList<Integer> quantities = new ArrayList<>();
        // Both start as "0", so a missing or unparsable order or tax json still yields a cart.
        String tax = "0", total = "0";
        try {
            JSONObject json = new JSONObject(order.getOrderproduct());
            total = json.optString("net_order", "0");
            JSONArray lines = json.optJSONArray("products");
            // A missing "products" array gives no lines.
            for (int i = 0; lines != null && i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                String price = line.optString("price"), discounted = line.optString("discounted_price");
                int quantity = line.optInt("quantity");
                // optString gives "" for a missing key. The text "null" also counts as no
                // discount.
                boolean noDiscount = discounted.isEmpty() || discounted.equalsIgnoreCase("null");
                float finalPrice;
                if (noDiscount) {
                    // Example: price "250", quantity 3 and no discount gives 750.0; with
                    // discounted_price "200" it gives 600.0.
                    finalPrice = Float.parseFloat(price) * quantity;
                } else {
                    finalPrice = Float.parseFloat(discounted) * quantity;
                }
                // All adds come after the float parsing, so a line whose price fails to parse adds
                // nothing, and the lists stay the same length.
                options.add(line.optString("options"));
                names.add(line.optString("title"));
                prices.add(price);
                discountedPrices.add(discounted);
                quantities.add(quantity);
                finalPrices.add(finalPrice);
                images.add(line.optString("image"));
            }
        } catch (JSONException e) {
            // A JSON or number error ends the loop at the failing line. Lines before it are kept,
            // and total keeps whatever was already read.
            log("ParseOrderData", "" + e);
        } catch (NumberFormatException e) {
            log("ParseOrderData", "" + e);
        }
        try {
            // Without tax json the tax stays "0".
            if (order.getTaxJson() != null) {
                tax = new JSONObject(order.getTaxJson()).optString("total_tax_amount", "0");
            }
        } catch (JSONException e) {
            log("ParseOrderData", "" + e);
        }
        OrderCart cart = new OrderCart(options, names, prices, finalPrices, quantities, discountedPrices, images, tax, total);
        cart.setTax(tax);
        return cart;
    }
}
