/*
 * Shows the logged-in user's wish list as a two-column grid. onCreate reads the user id from the
 * "Users" preferences: if it is missing, a login message is shown; otherwise a GetRequest is made
 * with this activity as its callbacks. preexecute shows the spinner, processResponse parses into a
 * field, and postexecute either fills the adapter's list or shows a message in place of the grid.
 */
package com.quateno.admin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;
import com.quateno.admin.util.Parser;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

import java.util.ArrayList;

/**
 * The logged-in user's wish list, in product cells; a tap opens the product.
 */
public class WishList extends AppCompatActivity implements Callbacks, Interfaces.viewProduct {
    /**
     * The adapter holds this list by reference, so entries added here appear after
     * notifyDataSetChanged.
     */
    private final ArrayList<ProductDetail> products = new ArrayList<>();
    /**
     * Written by processResponse and read by postexecute. It is null when parsing yields nothing.
     */
    private ArrayList<ProductDetail> loaded;
    private RecyclerView wishList;
    private TextView noResults;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        wishList = (RecyclerView) findViewById(R.id.wishList);
        noResults = (TextView) findViewById(R.id.noResults);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        wishList.setLayoutManager(new GridLayoutManager(this, 2));
        wishList.setAdapter(new SearchListRecyclerViewAdapter(products, this));

        SharedPreferences sp = getSharedPreferences("Users", Context.MODE_PRIVATE);
        // An empty user id is treated as not logged in, and no request is made.
        String userId = sp.getString("userId", "");
        if (userId.isEmpty()) {
            showMessage("Please login to see your wishlist");
        } else {
            new GetRequest(this, "https://demo.storefront.example/v1/user/wish-list/" + userId + "/?format=json", this);
        }
    }

    /**
     * Hides both the spinner and the grid, so only the message remains.
     */
    private void showMessage(String message) {
        progressBar.setVisibility(View.GONE);
        noResults.setText(message);
        noResults.setVisibility(View.VISIBLE);
        wishList.setVisibility(View.GONE);
    }

    @Override
    public void preexecute(String url) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        // Worker thread: the list is handed to the adapter in postexecute.
        loaded = Parser.parse_product_wishlist(response, this);
    }

    @Override
    public void postexecute(String url, int status) {
        // A non-200 status or a null parse result shows the error text. An empty list gets its own
        // message.
        if (status != 200 || loaded == null) {
            showMessage("Could not load your wishlist, please try again");
        } else if (loaded.isEmpty()) {
            showMessage("Your wishlist is empty");
        } else {
            progressBar.setVisibility(View.GONE);
            products.addAll(loaded);
            wishList.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost post) {
        return null;
    }

    @Override
    public void viewProduct(String prodId) {
        // The product screen receives the product id under the extra "id".
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("id", prodId);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
