/*
 * Reads the cart JSON from shared preferences, shows its lines through OrderProductListViewAdapter
 * and computes a total from each line's unit price and quantity. loadCart runs once in onCreate.
 * It runs again in onResume only while the static cart_changed flag is set, and that flag is
 * cleared first. Checkout sends the current mCart, URL-encoded, as post data to PaymentWebview, so
 * it always posts the cart as last loaded.
 */
package com.quateno.admin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.CartProduct;
import com.quateno.admin.util.Parser;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The cart kept in prefs "Users" under cartJson, its total, and the checkout button that posts
 * the cart to the checkout page in PaymentWebview. The extra "currentProd" scrolls to that product.
 */
public class CartActivity extends AppCompatActivity {
    /**
     * Set by PaymentWebview when the server changed the cart; the cart is reloaded on resume.
     */
    public static boolean cart_changed = false;
    private SharedPreferences sp;
    /**
     * Replaced on every loadCart; checkout serializes whatever it holds at tap time.
     */
    private Cart mCart;
    private ListView cartList;
    private TextView total, emptyCart;
    private Button checkout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sp = getSharedPreferences("Users", Context.MODE_PRIVATE);
        cartList = (ListView) findViewById(R.id.cartList);
        total = (TextView) findViewById(R.id.total);
        emptyCart = (TextView) findViewById(R.id.emptyCart);
        checkout = (Button) findViewById(R.id.checkout);
        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(CartActivity.this, PaymentWebview.class);
                    // The JSON is URL-encoded as one form field named cart; Java always supports
                    // UTF-8, so the catch is not reached in practice.
                    intent.putExtra("postData", "cart=" + URLEncoder.encode(Parser.getJSONfromCart(mCart).toString(), "UTF-8"));
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        loadCart();
    }

    private void loadCart() {
        // Empty fallback: a missing cartJson makes new JSONArray("") throw, and the cart then
        // shows as empty.
        mCart = new Cart();
        try {
            mCart = Parser.getCartfromJSON(new JSONArray(sp.getString("cartJson", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OrderProductListViewAdapter adapter = new OrderProductListViewAdapter(this, mCart.getProducts());
        cartList.setAdapter(adapter);
        float sum = 0;
        for (CartProduct p : mCart.getProducts()) {
            float unit;
            // Unit price: a positive wholesale discounted price wins, then the discounted price
            // unless it is the text "null", else the list price.
            if (p.getWs_discounted_price() > 0) {
                unit = p.getWs_discounted_price();
            } else if (p.getDiscountedPrice().equalsIgnoreCase("null")) {
                unit = Float.parseFloat(p.getPrice());
            } else {
                unit = Float.parseFloat(p.getDiscountedPrice());
            }
            if (p.getOption_price() != null && !p.getOption_price().isEmpty()) {
                // Option charges are added to the unit price before quantity is applied.
                unit += Float.parseFloat(p.getOption_price());
            }
            // A quantity of zero or below counts as one. E.g. price "200", discounted "null",
            // option "25", quantity 3 gives (200 + 25) * 3 = 675, shown as "675.0".
            sum += unit * Math.max(p.getQuantity(), 1);
        }
        boolean empty = mCart.getProducts().isEmpty();
        if (empty) {
            emptyCart.setVisibility(View.VISIBLE);
            cartList.setVisibility(View.GONE);
        } else {
            emptyCart.setVisibility(View.GONE);
            cartList.setVisibility(View.VISIBLE);
        }
        // An empty cart disables checkout, so an empty cart is never posted.
        checkout.setEnabled(!empty);
        total.setText("Total: " + sp.getString("local_currency", "") + " " + sum);
        String currentProd = getIntent().getStringExtra("currentProd");
        int row = -1;
        if (currentProd != null) {
            row = adapter.indexOfProduct(currentProd, "");
        }
        // Only a non-negative row scrolls the list; otherwise the list keeps its position.
        if (row >= 0) {
            cartList.setSelection(row);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cart_changed) {
            // Cleared before reloading so one change triggers one reload.
            cart_changed = false;
            loadCart();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
