/*
 * Shows the user's orders as a paged list, with pull-to-refresh, a tap-to-retry empty state, and
 * loading of the next page when the list is scrolled to its bottom. Each fetch constructs a
 * GetRequest with this activity as its Callbacks. processResponse parses the body into `orders`
 * when the URL matches the first-page or next-page URL, and postexecute uses the same URL match to
 * either rebuild the adapter or append to it. The `request_in_progress` flag is set before a page
 * request and cleared in postexecute, so the scroll listener does not start overlapping loads.
 * Tapping an order opens UpdateOrder for a result, and an OK result marks that order locally as
 * "cancel-request".
 */
package com.quateno.admin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.IconTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.util.Parser;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class Orders extends AppCompatActivity implements Callbacks {

    Toolbar toolbar;

    /**
     * Latest parsed result from processResponse. Each response replaces this list rather than
     * adding to it.
     */
    private ArrayList<com.quateno.admin.DataBase.Orders> orders = new ArrayList<>();
    private ListView list;
    private View footer;
    Callbacks callbacks;
    GetRequest currentRequest;
    SwipeRefreshLayout swipeContainer;
    private ProgressBar prgrs;
    /**
     * Set by preexecute and by the scroll listener, and cleared in postexecute. While it is true,
     * reaching the bottom starts no new request.
     */
    private Boolean request_in_progress = false;
    private Boolean refreshing = false;
    /**
     * 0 when renderOrders finds no orders, 1 when it shows the list.
     */
    int listState = 0;
    int savedScrollPosition = -1;
    /**
     * Stays 0 until the first next-page response. That response rebuilds the adapter, and later
     * ones append.
     */
    int firstPageLoaded = 0;

    SharedPreferences userPrefs;
    SharedPreferences.Editor prefsEditor;
    IconTextView emptyIcon;
    RelativeLayout emptyItemsLayout;
    /**
     * List behind the adapter. After any non-scroll render it is the same object as `orders`,
     * until processResponse assigns a new list to `orders`.
     */
    private ArrayList<com.quateno.admin.DataBase.Orders> orderList = new ArrayList<>();
    /**
     * Empty, so the first-page URL is just uri_order.
     */
    String orderQuerySuffix = "";
    public String username;
    public String uri_order;
    /**
     * nextOrderKey is the preference key. nextOrderUrl holds its value, which is appended to
     * uri_order to form the next-page URL.
     */
    String nextOrderUrl, nextOrderKey = "order_next";
    OrderListAdapter orderAdapter;
    /**
     * -1 means no order has been opened from the list.
     */
    int selectedPosition = -1;
    boolean firstRender;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_view);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        callbacks = this;
        userPrefs = getSharedPreferences("Users", MODE_PRIVATE);
        prefsEditor = userPrefs.edit();

        username = userPrefs.getString("userName", "test");

        // The footer holds the paging progress bar. Passing false to addFooterView keeps it from
        // being selectable.
        footer = getLayoutInflater().inflate(R.layout.loading_list_layout, null);
        prgrs = (ProgressBar) footer.findViewById(R.id.progressBar1);
        list = (ListView) findViewById(R.id.listView_myProducts);

        emptyIcon = (IconTextView) findViewById(R.id.empty_exclaimation);
        emptyItemsLayout = (RelativeLayout) findViewById(R.id.empty_items);

        // The footer counts as one extra row in list.getAdapter().getCount(). The bottom check in
        // showView relies on this.
        list.addFooterView(footer, null, false);

        uri_order = "https://shop.example/user/orders/?format=json&order_by=id";
        // The string "null" is the default, and showView treats it, like an empty string, as "no
        // further page".
        nextOrderUrl = userPrefs.getString("order_next", "null");

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please wait...");
        // Not cancelable by the user. postexecute dismisses it on a failure or a first-page
        // response.
        progressDialog.setCancelable(false);

        emptyIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Retry from the empty state uses the same first-page request as pull-to-refresh.
                // The spinner is turned on by hand because a tap does not start it.
                currentRequest = new GetRequest(callbacks, uri_order + orderQuerySuffix, Orders.this);
                refreshing = true;
                swipeContainer.setRefreshing(true);

            }
        });

        // swipe layout
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                R.color.holo_green_light,
                R.color.holo_red_light);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                // The swipe gesture already shows the spinner, and postexecute turns it off.
                currentRequest = new GetRequest(callbacks, uri_order + orderQuerySuffix, Orders.this);
            }
        });


        // Renders the still-empty `orders`, so the empty layout shows until the first response
        // arrives.
        if (firstRender) {
            renderOrders(false);
        } else {
            renderOrders(false);
        }

        list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int index, long l) {


                Intent intent = new Intent(Orders.this, UpdateOrder.class);
                // No header view exists and the footer is not clickable, so the click index maps
                // directly into orderList. The model object must implement Parcelable for this
                // cast.
                intent.putExtra("order", (Parcelable) orderList.get(index));
                selectedPosition = index;

                // Request code 100 is matched in onActivityResult.
                startActivityForResult(intent, 100);

            }
        });


        // Initial first-page fetch. Unlike the refresh paths, it is not stored in currentRequest.
        new GetRequest(callbacks, uri_order + orderQuerySuffix, this);
    }

    @Override
    public void onResume() {
        // Rebuilds the adapter from `orders` each time the screen returns to the foreground.
        renderOrders(false);
        super.onResume();
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * With scroll=false the adapter is rebuilt from `orders`, and with scroll=true new entries are
     * appended. Then the list or the empty layout is shown. Any exception is printed and
     * swallowed, so the views may be left partly updated.
     */
    public void renderOrders(boolean scroll) {
        try {
            NotifyData(scroll);
            if (orderList.isEmpty()) {
                listState = 0;
                // The swipe container is hidden too, so in the empty state only the empty icon can
                // trigger a reload.
                swipeContainer.setVisibility(View.GONE);
                list.setVisibility(View.GONE);
                emptyItemsLayout.setVisibility(View.VISIBLE);
            } else {
                listState = 1;
                list.setVisibility(View.VISIBLE);
                swipeContainer.setVisibility(View.VISIBLE);
                emptyItemsLayout.setVisibility(View.GONE);
                showView(scroll);
            }
            list.setSelector(android.R.color.transparent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call installs a new scroll listener, replacing the previous one. Nothing is installed
     * while orderList is empty.
     */
    private void showView(final Boolean onScrollSave) {

        if (orderList.size() > 0) {
            list.isScrollbarFadingEnabled();
            list.setOnScrollListener(new ListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView arg0, int arg1) {
                }

                @Override
                public void onScroll(AbsListView arg0, int arg1, int arg2,
                                     int arg3) {

                    // Fires when the last row, which is the footer, is visible and its bottom is
                    // within the list. Example: 20 orders give a count of 21, so this fires once
                    // position 20 is visible.
                    if (list.getLastVisiblePosition() == (list.getAdapter().getCount() - 1) &&
                            list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight()) {

                        if (!request_in_progress) {

                            if (Utils.isConnectingToInternet(Orders.this)) {
                                // Re-read from preferences on each trigger instead of using the
                                // field's current value.
                                nextOrderUrl = userPrefs.getString(nextOrderKey, "null");
                                // An empty value or "null" means there is no next page. Nothing is
                                // requested, and the footer spinner stays hidden.
                                if (!nextOrderUrl.equalsIgnoreCase("") && !nextOrderUrl.equalsIgnoreCase("null")) {
                                    prgrs.setVisibility(View.VISIBLE);
                                    // Set before the request starts, so repeated onScroll calls at
                                    // the bottom do not queue duplicates.
                                    request_in_progress = true;
                                    savedScrollPosition = list.getFirstVisiblePosition();

                                    // Built by the same concatenation that postexecute and
                                    // processResponse compare against.
                                    currentRequest = new GetRequest(callbacks, uri_order + nextOrderUrl, Orders.this);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public void NotifyData(Boolean scroll) {

        if (!scroll) {
            // orderList and orders now share one list object.
            orderList = orders;
            orderAdapter = new OrderListAdapter(Orders.this, orderList);
            list.setAdapter(orderAdapter);
        } else {

            // Copies only the entries of `orders` at or past orderList's current size. Example:
            // orderList holds 20 and orders holds 30, so indices 20–29 are added.
            for (int i = orderList.size(); i < orders.size(); i++)
                orderList.add(orders.get(i));

            // Relies on an earlier non-scroll call having created orderAdapter.
            orderAdapter.notifyDataSetChanged();

        }

    }


    @Override
    public void postexecute(String url_response, int is_sync) {

        // The spinner and the refreshing flag are cleared first, whatever the outcome.
        swipeContainer.setRefreshing(false);
        refreshing = false;

        // "failed" signals an unsuccessful request. Otherwise the value is matched, ignoring case,
        // against the requested URLs.
        if (url_response.equalsIgnoreCase("failed")) {
            progressDialog.dismiss();
            prgrs.setVisibility(View.GONE);
            request_in_progress = false;
            Toast.makeText(this,
                    "Your connection is too slow, Please try again later",
                    Toast.LENGTH_LONG).show();
        } else {
            if (url_response.equalsIgnoreCase(uri_order + orderQuerySuffix)) {
                progressDialog.dismiss();
                renderOrders(false);
                request_in_progress = false;
                prgrs.setVisibility(View.GONE);
            } else if (url_response.equalsIgnoreCase(uri_order + nextOrderUrl)) {
                if (firstPageLoaded == 0) {
                    renderOrders(false);
                    firstPageLoaded = 1;
                } else {
                    renderOrders(true);
                }
                request_in_progress = false;
                prgrs.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void preexecute(String url_response) {
        // Shows the list area before data arrives. renderOrders may hide it again if the result is
        // empty.
        list.setVisibility(View.VISIBLE);
        swipeContainer.setVisibility(View.VISIBLE);
        emptyItemsLayout.setVisibility(View.GONE);
        request_in_progress = true;
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httppost) {
        // No POST body is supplied for these requests.
        return null;
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        // The first-page URL is checked first. A URL matching neither branch leaves `orders`
        // unchanged.
        if (url.equalsIgnoreCase(uri_order + orderQuerySuffix)) {
            orders = Parser.parse_orders(response, prefsEditor);
        } else if (url.equalsIgnoreCase(uri_order + nextOrderUrl)) {
            orders = Parser.parse_orders(response, prefsEditor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (selectedPosition != -1) {
                    // Indexes `orders` rather than orderList. After a non-scroll render both refer
                    // to the same list. The status changes only locally, with no refetch.
                    orders.get(selectedPosition).setOrderstatus("cancel-request");
                    orderAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
