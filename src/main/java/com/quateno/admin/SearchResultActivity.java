/*
 * Runs a product search screen. Typing more than two characters schedules a search GET 600 ms
 * after the last keystroke; submitting fetches only if nothing is loaded yet. processResponse
 * parses the JSON results into ProductDetail objects, stores each through DatabaseHandler, and
 * appends them to parentList on the UI thread. postexecute then shows either a no-results view or
 * the grid, plus a popup of titles while the user is typing. Both adapters hold parentList itself,
 * so clearing or appending to it changes what they show, and tapping an item opens
 * ProductDetailActivity with the product id.
 */
package com.quateno.admin;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity implements Callbacks, Interfaces.viewProduct {


    RecyclerView searchItemList;
    String productPath = "/api/v4/product/";
    String productQuerySuffix = "?format=json&limit=200&bp=none&fields=i|cats|attrs_v|p|dp&t__icontains=";
    private Toolbar toolbar;
    private SearchView searchView;
    /**
     * Holds the last parsed result, which is null when parsing failed.
     */
    private ArrayList<ProductDetail> list = new ArrayList<ProductDetail>();
    /**
     * The single list both adapters display; it is cleared before each typed search and filled in
     * processResponse.
     */
    private ArrayList<ProductDetail> parentList = new ArrayList<ProductDetail>();
    private SearchListRecyclerViewAdapter searchListRecyclerViewAdapter;
    private SearchListRecyclerViewAdapterPoppup searchListRecyclerViewAdapterPoppup;
    private boolean loading = true;
    private int previousTotal = 0;
    LinearLayout noResultsLayout;
    private String responseString;
    private String search_query;
    /**
     * Debounce timer, replaced on every keystroke that makes the query longer than two characters.
     */
    private Timer timer;
    ProgressBar progressBar;
    private String query_txt;
    /**
     * True while typing and false after a submit; showPopup checks it so a submitted search shows
     * only the grid.
     */
    private boolean allow_popup_show;
    /**
     * Kept so the previous popup can be closed before a new one opens, or on submit.
     */
    private PopupWindow popupWindow;
    /**
     * URL of the latest search, with the query URL-encoded as UTF-8.
     */
    private String buildUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.BLACK);
        noResultsLayout = (LinearLayout) findViewById(R.id.noResults);

        searchItemList = (RecyclerView) findViewById(R.id.searchItemList);

        // Set the adapter

        searchItemList.setLayoutManager(new GridLayoutManager(this, 2));
        getIntent();
        // The adapter is bound to parentList itself, so appended products appear after
        // notifyDataSetChanged.
        searchListRecyclerViewAdapter = new SearchListRecyclerViewAdapter(parentList, this);
        searchItemList.setAdapter(searchListRecyclerViewAdapter);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_activity, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Shown expanded and focused from the start so the user can type without tapping the
        // search icon.
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();
        menu.findItem(R.id.action_search).expandActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Switches to the grid and closes any open popup. A request is sent only when
            // parentList is empty; otherwise the results fetched while typing are kept. Returning
            // false lets the SearchView run its own submit handling as well.
            public boolean onQueryTextSubmit(String query) {
                searchItemList.setVisibility(View.VISIBLE);
                allow_popup_show = false;
                if (popupWindow!=null){
                    popupWindow.dismiss();
                }
                if (parentList.size()<=0) {
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                        // URLEncoder turns spaces into plus signs, so red shirt is sent as
                        // red+shirt.
                        buildUrl = "https://api.shop.example/store/dapi/search/product/?format=json&size=300&suggest=" + URLEncoder.encode(query.trim(), "UTF-8");
                        parentList.clear();
                        new GetRequest(SearchResultActivity.this, buildUrl, SearchResultActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            // Queries of two characters or fewer send nothing: ph is ignored, while pho schedules
            // a search. Each longer keystroke cancels the pending timer and starts a new one, so
            // only text left unchanged for 600 ms is searched.
            public boolean onQueryTextChange(final String query) {
                allow_popup_show = true;
                if (query.length()<=2){
                    return false;
                }
                else{

                    // restart the delay so a request is only sent once typing pauses
                    if (timer!=null){
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer's thread only waits; the lists the adapters show change on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        buildUrl = "https://api.shop.example/store/dapi/search/product/?format=json&size=300&suggest=" + URLEncoder.encode(query.trim(), "UTF-8");
                                        // Clearing first makes the new answer replace the old
                                        // results instead of adding to them.
                                        parentList.clear();
                                        new GetRequest(SearchResultActivity.this, buildUrl, SearchResultActivity.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    },600);
                    return false;
                }
            }
        });



        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Ignores url and status and decides only on parentList, which processResponse has filled by
     * now. An empty list shows the no-results view with a toast; otherwise the old popup is
     * replaced and the grid is refreshed. It also hides the spinner that the submit path showed.
     */
    @Override
    public void postexecute(String url, int status) {
        progressBar.setVisibility(View.GONE);
        if (parentList.size() <= 0) {
            noResultsLayout.setVisibility(View.VISIBLE);
            searchItemList.setVisibility(View.GONE);
            Utils.showToast("No product found, please try something else.", SearchResultActivity.this);
        } else {
            if (popupWindow!=null) {
                popupWindow.dismiss();
            }
            // After a submit, showPopup returns at once because allow_popup_show is false.
            showPopup();
            noResultsLayout.setVisibility(View.GONE);
            searchListRecyclerViewAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Builds a new popup and a fresh title adapter over parentList on every call, so the popup
     * always lists the current results.
     */
    private void showPopup(){
        if (!allow_popup_show)
            return;
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View custompopupView = inflater.inflate(R.layout.popup_search, null);
        // create the popup window
        popupWindow = new PopupWindow(custompopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView search_popup_result = (RecyclerView) custompopupView.findViewById(R.id.rv);
        search_popup_result.setLayoutManager(new LinearLayoutManager(this));
        searchListRecyclerViewAdapterPoppup = new SearchListRecyclerViewAdapterPoppup(parentList, this);
        search_popup_result.setAdapter(searchListRecyclerViewAdapterPoppup);

        // lets taps outside the popup also dismiss it
        popupWindow.setOutsideTouchable(true);
        // show the popup below the toolbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            popupWindow.showAsDropDown(toolbar, 40, 0, Gravity.CENTER);
        else
            popupWindow.showAsDropDown(toolbar);

    }

    @Override
    public void preexecute(String url) {
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        list = add_product_search(response, this);
        // found gives the Runnable a final reference to this answer's products; a null result adds
        // nothing.
        final ArrayList<ProductDetail> found = list;
        // Parsed here on the request's thread; the shown list takes the products on the UI thread,
        // before this answer's postexecute.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (found != null) {
                    parentList.addAll(found);
                }
            }
        });
        // This runs on the request's thread, possibly before the posted append, so it may log the
        // list without the new products.
        Utils.log("Product list", parentList.toString());
    }

    /**
     * Sends the text of search_query as the request body, marked with a JSON content type.
     */
    @Override
    public HttpPost preparePostData(String url, HttpPost httppost) {
        try {
            httppost.setEntity(new StringEntity(search_query.toString(), "UTF8"));
            httppost.setHeader("Content-type", "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httppost;
    }

    /**
     * Called by both adapters when an item is tapped; the product id goes to ProductDetailActivity
     * under the key id.
     */
    @Override
    public void viewProduct(String prodId) {
                                Intent intent = new Intent(this, ProductDetailActivity.class);
                        intent.putExtra("id", prodId);
                        startActivity(intent);
    }

    /**
     * Reads the body and walks its results array, building one ProductDetail per entry. optString
     * returns an empty string for absent keys, so a missing field becomes empty instead of
     * failing. Each product is saved through DatabaseHandler.addallproduct before it is added to
     * the returned list. Returns null if reading or JSON parsing fails.
     */
    private ArrayList<ProductDetail> add_product_search(HttpResponse result, Context context) {
        ArrayList<ProductDetail> productDetailList = null;
        String products;
        try {
            products = Utils.convertInputStreamToString(result.getEntity().getContent());
            Utils.log("tag", "data sent from cust=" + products);
            JSONObject jsonObject = new JSONObject(products);
            DatabaseHandler db = new DatabaseHandler(context);
            JSONArray jsonArray = jsonObject.optJSONArray("results");
            productDetailList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ProductDetail productDetail = new ProductDetail();
                JSONObject singleProd = jsonArray.optJSONObject(i);
                productDetail.setProd_id(singleProd.optString("id"));
                productDetail.setIsActive(singleProd.optString("is_active"));
                productDetail.setIsFeatured(singleProd.optString("is_featured"));
                productDetail.setPrice(singleProd.optString("price"));
                productDetail.setStock(singleProd.optString("stock"));
                productDetail.setTitle(toTitleCase(singleProd.optString("title")));
                // Each category id is prefixed with a comma, so ids 3 and 7 give ,3,7.
                if (singleProd.has("cats")) {
                    JSONArray category = singleProd.getJSONArray("cats");
                    String cat_id = "";
                    for (int j = 0; j < category.length(); j++) {
                        cat_id += ",";
                        cat_id += category.optJSONObject(j).optString("id");
                    }
                    productDetail.setCategory(cat_id);
                }

                // Only slot 0 is filled, from the image key; the grid adapter reads that slot.
                String[] images = new String[10];
                images[0] = singleProd.optString("image");
                productDetail.setImages(images);
                // discounted_price may be empty or the word null, and the grid adapter treats both
                // as no discount.
                productDetail.setDiscount(singleProd.optString("discounted_price"));

                db.addallproduct(productDetail);
                productDetailList.add(productDetail);
            }

            return productDetailList;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Trims and lowercases the text, then capitalises the first letter after each space character,
     * so  RED shirt becomes Red Shirt. Character.isSpaceChar matches Unicode space separators but
     * not tabs or newlines, so those do not start a new word.
     */
    private String toTitleCase(String str) {

        StringBuilder builder = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : str.trim().toLowerCase().toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            builder.append(c);
        }

        return builder.toString();
    }
}
