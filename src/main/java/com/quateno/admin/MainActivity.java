/*
 * Runs the store's main screen, which is a navigation drawer, a content frame and a floating
 * sort/filter menu. The drawer is built from categories cached in a DatabaseHandler, and the frame
 * switches between the home AllCategories fragment, SubCategories and Category listings.
 * GetRequest and PostRequest report back through preexecute, preparePostData, processResponse and
 * postexecute. Each of those compares the request URL against the URL fields to decide what to
 * parse and what to load next, and some loads chain into others (attributes lead to categories,
 * featured products lead to the first category page). Sort and price-filter state is kept in
 * fields, is reset each time a category reports its title and price range, and is pushed to
 * currentFragment, which must implement Interfaces.filter.
 */
package com.quateno.admin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.PostRequest;
import com.quateno.admin.DataBase.StoreRegionModel;
import com.quateno.admin.attributemodel.AttributeFilterModel;
import com.quateno.admin.util.Constants;
import com.quateno.admin.util.Interfaces;
import com.quateno.admin.util.Parser;
import com.quateno.admin.util.RangeSeekBar;
import com.google.android.gcm.GCMRegistrar;
import com.joshdholtz.sentry.Sentry;
import com.wangjie.androidbucket.utils.ABTextUtil;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as the callback target for network requests, the attribute filter fragment, the
 * fragments' title, category and product callbacks, and the floating action menu's item clicks.
 */
public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, AttributeFilterFragment.ApplyFilterInterface,
        Callbacks, Interfaces.HideRfa, Interfaces.changeTitle, Interfaces.viewCategory, Interfaces.viewProduct, RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener {


    private final static int REQUEST_WRITE_STORAGE = 112;
    public static final String base_uri = "https://store.example/";
    /**
     * Built from base_uri, so changing the host in base_uri also moves the track-order endpoint.
     */
    public static final String track_order = base_uri+"dapi/order/track-order-status/";
    /**
     * Query suffix appended to url_f_cat_prods both to issue the first category-products request
     * and to recognise its response, so both places must build the same string.
     */
    public final String url_next_f_cat_first = "?format=json&limit=5&offset=0&a=true&attrs=1&prs_limit=4&fields=prs|f|o|pc|i|dp|p";
    /**
     * Static, so the value survives a new activity instance. onResume recomputes it from the
     * stored cart, and onCreateOptionsMenu writes it into the badge.
     */
    static int cartCount;
    /**
     * Static copy of the category's full price range, set in setTitle. The price and alphabetical
     * Clear paths send these to the fragment instead of the user-picked range.
     */
    public static float currentMax, currentMin;
    FrameLayout contentFrame;
    DrawerLayout drawerLayout;
    ProgressDialog progressDialog;
    /**
     * The Category listing most recently added by onClickViewAll. Every sort and filter path casts
     * it to Interfaces.filter, so those paths need it set to a fragment that implements that
     * interface.
     */
    Fragment currentFragment;
    /**
     * Request URLs that responses are matched against. logoutUrl is fixed in onCreate, and
     * trackOrderUrl only becomes track_order once the track dialog passes validation.
     */
    String logoutUrl = "", trackOrderUrl = "";

    /**
     * The "Users" preferences file holds the session keys (userName, userId, sessionid), the cart
     * as JSON under cartJson, and target_currency. The editor commits changes synchronously.
     */
    SharedPreferences userPrefs;
    SharedPreferences.Editor prefsEditor;
    private Cart mCart;
    /**
     * The cart badge menu item, whose action view is swapped for a custom layout on each menu
     * build.
     */
    private MenuItem item;
    /**
     * Null until the first onCreateOptionsMenu call, which is why onResume checks it before
     * updating the count.
     */
    private Button notifCount;
    private ActionBarDrawerToggle mDrawerToggle;
    LinearLayout drawerItemContainer;
    // Variables when adding rows dynamically
    List<Categories> drawerCategories;
    /**
     * Replaced with an empty map on every prepareListData call, and read by getChildrenCount.
     */
    HashMap<Categories, List<Categories>> childCategoryMap;
    /**
     * Set each time the track dialog opens, and read later by preparePostData when the track-order
     * POST body is built.
     */
    private EditText oid, emailid;
    /**
     * True while the AllCategories home screen is showing. It decides whether a back press
     * navigates inside the app or counts toward exiting.
     */
    private boolean drawer_open = false, frag_home = true;
    /**
     * The last SubCategories fragment added. onClickparentCat removes it before adding a new one.
     */
    private SubCategories fragClassSubCat;
    private AllCategories fragClassAllCat;
    /**
     * The attribute selections returned by the filter fragment, handed back to it on the next open
     * so earlier choices can be shown again.
     */
    ArrayList<AttributeFilterModel> attributeFilters = new ArrayList<>();
    /**
     * Holds the buffered track-order response between processResponse and postexecute, where it is
     * turned into an order.
     */
    HttpResponse lastResponse;
    private AttributeFilterFragment attributeFilterFragment;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RapidFloatingActionButton rfaBtn;
    private RapidFloatingActionLayout rfaLayout;
    private RapidFloatingActionHelper rfabHelper;
    /**
     * Sort code sent to the fragment: -1 means none, 0 A to Z, 1 Z to A, 2 price low to high, 3
     * price high to low, and 4 or 5 the two popularity options.
     */
    private int filterSort = -1;
    /**
     * The price range the user has selected, always kept within minPrice..maxPrice by setTitle and
     * resetFilter.
     */
    private float filterMaxPrice = 0.0f, filterMinPrice = 0.0f;
    private boolean filterExcludeOOS = false;
    /**
     * The full price range of the current category, as reported through setTitle. It is used as
     * the bounds of the filter seek bar.
     */
    private float maxPrice = 0.0f, minPrice = 0.0f;
    /**
     * Used both to issue the category request and to match its response, so any edit must keep the
     * two uses identical.
     */
    private String uri_category = "https://store.example/store/api/v4/category/?format=json&limit=1000&a=true&prs_limit=0&ia=true&fields=prs|f|o|pc|i|p|dp";
    private String url_get_attributes = "https://store.example/store/api/v4/attribute-key/?format=json&fields=n|f|ft|so|gp|vs|cats|v|prd|vsc";
    /**
     * Assigned in onCreate. postexecute chains a response for this URL into the first
     * category-products request.
     */
    private String url_featured_prod;
    private String url_f_cat_prods = "https://store.example/store/api/v4/category/";
    private boolean frag_subcat = false;
    private DatabaseHandler databaseHandler;
    /**
     * Id of the category last opened with onClickViewAll, passed to the attribute filter fragment
     * so it can load that category's attributes.
     */
    private String cat_id;

    /**
     * Builds the screen, loads the home content and drawer, and then acts on any notification
     * extras. The order matters: views are found before they are used, and setLayout creates
     * fragmentManager before onClickparentCat needs it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        userPrefs = getSharedPreferences(
                "Users", Context.MODE_PRIVATE);
        prefsEditor = userPrefs.edit();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        databaseHandler = new DatabaseHandler(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        rfaLayout = (RapidFloatingActionLayout) findViewById(R.id.activity_main_rfal);
        rfaBtn = (RapidFloatingActionButton) findViewById(R.id.activity_main_rfab);
        // Must come after rfaLayout and rfaBtn are found, because the helper is built around those
        // two views.
        setFab();
        contentFrame = (FrameLayout) findViewById(R.id.flContent);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Built once from the push registration id and the device's ANDROID_ID. The exact string
        // is compared later in preexecute, processResponse and postexecute, so it must not be
        // rebuilt with different values in between.
        logoutUrl = "https://store.example/user/logout/?registration_id=" + GCMRegistrar.getRegistrationId(this)
                + "&device_id=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        drawerItemContainer = (LinearLayout) findViewById(R.id.exList);
        // Called here so fragmentManager exists and the drawer is filled before the footer is
        // added and before any notification branch opens a fragment.
        setLayout();
        // Added after setLayout because prepareListData starts by clearing drawerItemContainer,
        // which would remove a footer added earlier.
        @SuppressLint("InflateParams") View view = View.inflate(MainActivity.this, R.layout.powered_by_footer, null);
        drawerItemContainer.addView(view);
        // Shown by preexecute for every request and only dismissed in postexecute. Because it
        // can't be cancelled, the screen stays blocked until the request reports back.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Links the toolbar's hamburger icon to the drawer. onPostCreate and
        // onConfigurationChanged keep its state in step with the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(mDrawerToggle);
        // Products query whose response chains, in postexecute, into the first category-products
        // page.
        url_featured_prod = "https://store.example/store/api/v3/product/?format=json&limit=5&f=true&fields=i|cats|attrs_v|p|dp|di";

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.holo_green_light,
                R.color.holo_red_light);
        // Pull-to-refresh starts disabled, and each navigation method here sets it disabled again,
        // so onRefresh can only run once something enables it.
        swipeRefreshLayout.setEnabled(false);

        // Notification extras are checked in a fixed order: a category id opens SubCategories,
        // then a product id opens the detail screen, then a promo code only shows a toast. At most
        // one branch runs.
        if (getIntent() != null && getIntent().getStringExtra("cat_from_noti") != null) {
            onClickparentCat(getIntent().getStringExtra("cat_from_noti"));
        } else if (getIntent() != null && getIntent().getStringExtra("prod_from_noti") != null) {
            viewProduct(getIntent().getStringExtra("prod_from_noti"));
        } else if (getIntent() != null && getIntent().getStringExtra("promo_from_noti") != null) {
            // The code is upper-cased only for the toast text. No preference or field is written
            // here.
            Utils.showToast("Promo code " + getIntent().getStringExtra("promo_from_noti").toUpperCase() + " is saved for checkout", MainActivity.this);
        }
    }

    /**
     * Shows the subcategory screen for cid. It removes the previous SubCategories and Category
     * fragments in separate transactions, then adds a fresh SubCategories under the back-stack
     * name "SubCat". frag_home is cleared so a back press pops this screen instead of counting
     * toward exit.
     */
    public void onClickparentCat(String cid) {
        frag_home = false;
        if (fragClassSubCat != null)
            fragmentManager.beginTransaction().remove(fragClassSubCat).commit();
        if (currentFragment != null)
            fragmentManager.beginTransaction().remove(currentFragment).commit();
        fragClassSubCat = SubCategories.newInstance(cid, "");
        // add rather than replace keeps the home fragment underneath, so popping the back stack
        // shows it again.
        fragmentManager.beginTransaction().addToBackStack("SubCat").add(R.id.flContent, fragClassSubCat).commit();
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Takes the current SubCategories fragment off the screen without touching the back stack.
     * fragClassSubCat must already have been set by onClickparentCat.
     */
    public void removeSubCatFragment() {
        fragmentManager.beginTransaction().remove(fragClassSubCat).commit();
        swipeRefreshLayout.setEnabled(false);
    }


    /**
     * Picks the logged_in or logged_out menu depending on whether a non-empty userName is stored.
     * It then wires the cart badge and the search item. invalidateOptionsMenu calls elsewhere
     * rerun this method so the menu follows login state and cart count.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (userPrefs != null && !userPrefs.getString("userName", "").equalsIgnoreCase("")) {
            getMenuInflater().inflate(R.menu.logged_in, menu);
        } else {
            getMenuInflater().inflate(R.menu.logged_out, menu);
        }
        // The badge item gets a custom action view, so taps land on that view and not on
        // onOptionsItemSelected. Clicks on the view and on its inner button both go to goToCart.
        item = menu.findItem(R.id.badge);
        MenuItemCompat.setActionView(item, R.layout.feed_update_count);
        View badgeView = MenuItemCompat.getActionView(item);
        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Expanding the search view opens SearchResultActivity instead of searching inline in this
        // toolbar.
        SearchView mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("clicked", "");
                Intent intent = new Intent(MainActivity.this, SearchResultActivity.class);
                startActivity(intent);
            }
        });
        badgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCart();
            }
        });
        notifCount = (Button) badgeView.findViewById(R.id.notif_count);
        // The count button takes its own clicks, so without this listener a tap on the number
        // would not reach the badge view's listener.
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCart();
            }
        });
        // Shows the count computed in the last onResume. A menu rebuilt before onResume shows the
        // static value left from earlier.
        notifCount.setText(String.valueOf(cartCount));
        return true;
    }

    /**
     * Routes menu choices. Most open an activity, logout issues the logout request, refresh
     * reloads categories, and track order opens the tracking dialog. Anything unhandled goes to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        if (mi.getItemId() == R.id.login) {
            startActivity(new Intent(MainActivity.this, Login.class));
            return true;
        }

        if (mi.getItemId() == R.id.logout) {
            onLogout();
            return true;
        }
        if (mi.getItemId() == R.id.refresh) {
            // Clears the cached categories and the stored statistics JSON before reloading. The
            // uri_category response then clears categories and products again before parsing, and
            // postexecute rebuilds the layout.
            databaseHandler.removeAllcat();
            databaseHandler.enterStatisticsJson("");
            new GetRequest(this, uri_category, this);
            // The swipe spinner is stopped at once, so the blocking progress dialog opened in
            // preexecute is the only loading indicator.
            swipeRefreshLayout.setRefreshing(false);
            return true;
        }
        if (mi.getItemId() == R.id.profile) {
            startActivity(new Intent(MainActivity.this, Profile.class));
            return true;
        }
        if (mi.getItemId() == R.id.changePass) {
            startActivity(new Intent(MainActivity.this, ChangePassword.class));
            return true;
        }
        if (mi.getItemId() == R.id.myAdd) {
            startActivity(new Intent(MainActivity.this, MyAddresses.class));
            return true;
        }
        if (mi.getItemId() == R.id.myOrder) {
            startActivity(new Intent(MainActivity.this, Orders.class));
            return true;
        }
        if (mi.getItemId() == R.id.wishlist) {
            startActivity(new Intent(MainActivity.this, WishList.class));
        } else if (mi.getItemId() == R.id.trackOrder) {
            createDialogTrack();
            return true;
        }
        return super.onOptionsItemSelected(mi);
    }

    /**
     * Lists each store region from the database by country name. Tapping a row saves that region's
     * currency under target_currency in the Users preferences.
     */
    private void createDialogCurrency() {
        LayoutInflater inflater =
                (LayoutInflater) this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View currencySelect = inflater.inflate(R.layout.currency_select_dialog, null);
        LinearLayout list = (LinearLayout) currencySelect.findViewById(R.id.listcontainer);
        DatabaseHandler db = new DatabaseHandler(this);
        final ArrayList<StoreRegionModel> storeRegions = db.getStoreRegions();
        for (int i = 0; i < storeRegions.size(); i++) {
            View child = inflater.inflate(R.layout.simple_text_item, null);
            final StoreRegionModel region = storeRegions.get(i);
            TextView tv = (TextView) child.findViewById(R.id.simple_tv);
            tv.setText(storeRegions.get(i).getCountry_name());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so the choice is stored before the listener
                    // returns.
                    prefsEditor.putString("target_currency", region.getCurrency());
                    prefsEditor.commit();
                }
            });
            list.addView(child);
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(currencySelect);
        alertDialog.create().show();
    }


    /**
     * Runs after each request with its HTTP status. Every call stops the spinner and closes the
     * progress dialog. A 200 is then routed by URL to the next step, and any other code shows a
     * generic error toast whatever the request was.
     */
    @Override
    public void postexecute(String url, int code) {
        swipeRefreshLayout.setRefreshing(false);
        progressDialog.dismiss();
        if (code == 200) {
            // processResponse has already removed userName, so invalidateOptionsMenu rebuilds the
            // menu with the logged_out layout.
            if (url.equalsIgnoreCase(logoutUrl)) {
                Utils.showToast("Logged out succesfully", MainActivity.this);
                invalidateOptionsMenu();
            } else if (url.equalsIgnoreCase(trackOrderUrl)) {
                progressDialog.dismiss();
                Intent intent = new Intent(MainActivity.this, UpdateOrder.class);
                // Reads lastResponse, which processResponse buffered so its body is still readable
                // at this point.
                intent.putExtra("order", Parser.extractOrder(lastResponse));
                intent.putExtra("from", "home");
                startActivity(intent);
            } else if (url.equalsIgnoreCase(url_get_attributes)) {
                // Chains the attribute load into the category load. The category response then
                // reaches the setLayout branch below.
                new GetRequest(this, uri_category, this);
            } else if (url.equalsIgnoreCase(uri_category)) {
                setLayout();
            } else if (url.equalsIgnoreCase(url_featured_prod)) {
                // Chains the featured products into the first page of category products, whose URL
                // is url_f_cat_prods followed by url_next_f_cat_first.
                new GetRequest(this, url_f_cat_prods + url_next_f_cat_first, this);
            } else if (url.contains(url_f_cat_prods + url_next_f_cat_first)) {
                setLayout();
            }
        } else {
            // Covers every non-200 code for every URL, including logout and track order.
            Utils.showToast("Something went wrong, please try again.", MainActivity.this);
        }
    }

    /**
     * Opens the blocking progress dialog before every request. The logout and track-order URLs get
     * their own message, and every other URL shows "Loading...".
     */
    @Override
    public void preexecute(String url) {
        if (url.equalsIgnoreCase(logoutUrl)) {
            progressDialog.setMessage("Logging out, please wait...");
            progressDialog.show();
        } else if (url.equalsIgnoreCase(trackOrderUrl)) {
            progressDialog.setMessage("Checking order details, please wait...");
            progressDialog.show();
        } else {
            progressDialog.setMessage("Loading...");
            progressDialog.show();

        }
    }

    /**
     * Handles the response body by URL. Logout clears the local session, track order buffers the
     * response for postexecute, and the category, featured-product, first-category-page and
     * attribute responses go to Parser. URLs that match none of these branches are ignored.
     */
    @Override
    public void processResponse(HttpResponse response, String url) {
        if (url.equalsIgnoreCase(logoutUrl)) {
            // Only the session keys are removed. cartJson and target_currency stay in the
            // preferences after logout.
            prefsEditor.remove("userName");
            prefsEditor.remove("userId");
            prefsEditor.remove("sessionid");
            prefsEditor.commit();

        } else if (url.equalsIgnoreCase(trackOrderUrl)) {
            // Kept for postexecute, with its body read here, off the UI thread.
            try {
                // BufferedHttpEntity reads the content into memory so it can be read again later.
                // If reading fails, the stack trace is printed and the unbuffered response is
                // still kept.
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            lastResponse = response;
        } else if (url.equalsIgnoreCase(uri_category) && response.getStatusLine().getStatusCode() == 200) {
            // Only reached on status 200. Cached categories and products are cleared before
            // Parser.add_category handles the new body, so nothing from the previous load is left
            // in those tables.
            DatabaseHandler db = new DatabaseHandler(this);
            db.removeAllcat();
            db.removeAllProducts();
            Parser.add_category(response, this);
        } else if (url.equalsIgnoreCase(url_featured_prod)) {
            // The empty string is passed as Parser.add_product_search's third argument.
            Parser.add_product_search(response, this, "");
        } else if (url.equalsIgnoreCase(url_f_cat_prods + url_next_f_cat_first)) {
            // The first category-products page goes to the same Parser.add_category call as the
            // full category list, but nothing is cleared first.
            Parser.add_category(response, this);
        } else if (url.equalsIgnoreCase(url_get_attributes)) {
            // Only this branch logs the URL and the raw body, as error-level entries.
            Log.e("url groups", url);
            try {
                // The whole body is read into a String before parsing. An IOException skips
                // parsing and only prints the trace.
                String responseString = Utils.convertInputStreamToString(response.getEntity().getContent());
                Log.e("response groups  ", responseString);
                Parser.parse_attributes(responseString, this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by PostRequest with the request it is about to send. Only the track-order URL gets a
     * body, and every other URL gets the HttpPost back unchanged.
     */
    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        if (url.equalsIgnoreCase(trackOrderUrl)) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            // Reads the dialog fields directly, so this only works after createDialogTrack has set
            // oid and emailid.
            pairs.add(new BasicNameValuePair("trackid", oid.getText().toString()));
            pairs.add(new BasicNameValuePair("trackemail", emailid.getText().toString()));
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(pairs));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If encoding fails, a warning event is reported and the request is returned
                // without a body.
                Sentry.captureEvent(new Sentry.SentryEventBuilder(e,
                        Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
            }
        }
        return httpPost;
    }


    /**
     * Rebuilds the drawer from the database. Home comes first, then the parent categories ordered
     * by getOrder, each with two levels of sorted subcategories, then the fixed Testimonial,
     * Contact, policy and share entries. It inflates one row per entry, and nested rows are built
     * only when expanded.
     */
    private void prepareListData() {
        drawerCategories = new ArrayList<>();
        ArrayList<String> listDataHeader = new ArrayList<String>();
        childCategoryMap = new HashMap<Categories, List<Categories>>();
        DatabaseHandler db = new DatabaseHandler(this);
        ArrayList<Categories> cats = db.getAllParentCategories();
        // Clears the old rows, and anything else in the container, so repeated calls don't stack
        // duplicate drawer entries.
        drawerItemContainer.removeAllViews();
        // Home is always the first entry. The ordering loop below still compares later categories
        // against Home's order.
        drawerCategories.add(new Categories(Constants.home, "Home"));

        for (int i = 0; i < cats.size(); i++) {
            // Fetches and sorts both levels below each parent here, so the expand handlers only
            // read the prepared lists and do not query the database.
            ArrayList<Categories> subcats = sortCats(db.getAllSubCategories(cats.get(i).getCid()));
            for (int j = 0; j < subcats.size(); j++) {
                ArrayList<Categories> sub_sub_cats = sortCats(db.getAllSubCategories(subcats.get(j).getCid()));

                subcats.get(j).setSubCats(sub_sub_cats);
            }
            cats.get(i).setSubCats(subcats);
            drawerCategories.add(cats.get(i));
            // Insertion step: the category was just appended, so if its order is lower than an
            // entry at position j it is inserted there and the appended copy at the end is
            // removed. For example, [Home, A(2)] plus B(1) gives [Home, A, B], then [Home, B, A,
            // B], then [Home, B, A], assuming Home's order is below 1. The first parent is only
            // appended.
            if (i != 0) {
                for (int j = 0; j < drawerCategories.size(); j++) {
                    if (cats.get(i).getOrder() < drawerCategories.get(j).getOrder()) {
                        drawerCategories.add(j, cats.get(i));
                        drawerCategories.remove(drawerCategories.size() - 1);
                        break;
                    }
                }
            }
        }
        // Fixed entries are appended after ordering, so they always come after every category
        // whatever their order values.
        drawerCategories.add(new Categories("-4", "Testimonial"));
        drawerCategories.add(new Categories(Constants.contact, "Contact"));
        drawerCategories.add(new Categories(Constants.tnc, "Terms and Conditions"));
        drawerCategories.add(new Categories(Constants.cancellation, "Cancellation Policy"));
        drawerCategories.add(new Categories(Constants.privacy, "Privacy Policy"));
        drawerCategories.add(new Categories("-1", "Share app with friends"));
        final LayoutInflater inflater =
                (LayoutInflater) this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each row needs effectively final copies of its views and category because the click
        // listeners capture them.
        for (int i = 0; i < drawerCategories.size(); i++) {
            final Categories category = drawerCategories.get(i);
            @SuppressLint("InflateParams") View child = inflater.inflate(R.layout.left_drawer_item, null);
            final TextView tv = (TextView) child.findViewById(R.id.tv);
            final LinearLayout subContainer = (LinearLayout) child.findViewById(R.id.sub_data_container);
            final ImageView plusIcon = (ImageView) child.findViewById(R.id.img_plus);
            tv.setText(category.getname());
            // Rows whose cid starts with "-", and rows with no subcategories, hide the expand
            // icon, so only parents with children can be expanded from it.
            if (drawerCategories.get(i).getCid().trim().startsWith("-")) {
                plusIcon.setVisibility(View.GONE);
            }
            if (drawerCategories.get(i).getSubCats().size() <= 0) {
                plusIcon.setVisibility(View.GONE);
            }
            // If the category has children, the icon toggles the child container and swaps the
            // plus and minus images. Otherwise the tap is routed by name the way the label does
            // it, except that names other than Home, Testimonial and Share app open the category.
            plusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (category.getSubCats().size() > 0) {
                        if (subContainer.getVisibility() == View.VISIBLE) {
                            subContainer.setVisibility(View.GONE);
                            plusIcon.setImageResource(R.drawable.plus);
                        } else {
                            subContainer.setVisibility(View.VISIBLE);
                            plusIcon.setImageResource(R.drawable.minus);
                            // Children are rebuilt every time the container opens, so repeated
                            // expand and collapse cycles never duplicate rows.
                            subContainer.removeAllViews();

                            for (int i = 0; i < category.getSubCats().size(); i++) {
                                final Categories subCat = category.getSubCats().get(i);
                                View subItem = inflater.inflate(R.layout.left_drawer_item, null);
                                final TextView tv = (TextView) subItem.findViewById(R.id.tv);
                                final LinearLayout sub_data_container = (LinearLayout) subItem.findViewById(R.id.sub_data_container);
                                final ImageView img_plus = (ImageView) subItem.findViewById(R.id.img_plus);
                                tv.setText(subCat.getname());
                                if (subCat.getCid().trim().startsWith("-")) {
                                    img_plus.setVisibility(View.GONE);
                                }
                                if (subCat.getSubCats().size() <= 0) {
                                    img_plus.setVisibility(View.GONE);
                                }
                                // A second-level label opens the product listing through
                                // onClickViewAll, not the subcategory screen used for top-level
                                // rows.
                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        drawerLayout.closeDrawers();
                                        onClickViewAll(subCat.getCid());
                                    }
                                });
                                // Toggles the third level. Its rows are cleared and rebuilt on
                                // every tap, including the tap that hides them.
                                img_plus.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Utils.log("Clicked", "Second Level cat");
                                        if (sub_data_container.getVisibility() == View.GONE) {
                                            sub_data_container.setVisibility(View.VISIBLE);
                                            img_plus.setImageResource(R.drawable.minus);
                                        } else {
                                            sub_data_container.setVisibility(View.GONE);
                                            img_plus.setImageResource(R.drawable.plus);
                                        }

                                        sub_data_container.removeAllViews();
                                        for (int i = 0; i < subCat.getSubCats().size(); i++) {
                                            final Categories subSubCat = subCat.getSubCats().get(i);
                                            View item = inflater.inflate(R.layout.left_drawer_item, null);
                                            TextView item_tv = (TextView) item.findViewById(R.id.tv);
                                            ImageView plus = (ImageView) item.findViewById(R.id.img_plus);
                                            if (subSubCat.getSubCats().size() <= 0) {
                                                plus.setVisibility(View.GONE);
                                            }
                                            item_tv.setText(subSubCat.getname());
                                            sub_data_container.addView(item);
                                            item_tv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    drawerLayout.closeDrawers();
                                                    drawerLayout.closeDrawers();
                                                    onClickViewAll(subSubCat.getCid());
                                                }
                                            });
                                        }

                                    }
                                });
                                subContainer.addView(subItem);
                            }
                        }
                    } else {
                        // Home only pops back when another screen is showing. Otherwise
                        // onBackPressed would start the press-twice-to-exit logic.
                        if (category.getname().equalsIgnoreCase("home")) {
                            drawerLayout.closeDrawers();
                            if (!frag_home) {
                                onBackPressed();
                            }
                        } else if (category.getname().contains("Testimonial")) {
                            drawerLayout.closeDrawers();
                            startActivity(new Intent(MainActivity.this, Testimonials.class));
                        } else if (category.getname().equalsIgnoreCase("Share app")) {
                            drawerLayout.closeDrawers();
                            Utils.share(MainActivity.this, "Get amazing offer using this app myshop , download now " + Constants.hosted_url);
                        } else {
                            drawerLayout.closeDrawers();
                            onClickparentCat(category.getCid());
                        }
                    }
                }
            });
            // Routing goes by display text, not cid. Each fixed name opens its own screen, and any
            // text matching none of them opens that row as a parent category through
            // onClickparentCat.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (category.getname().equalsIgnoreCase("home")) {
                        drawerLayout.closeDrawers();
                        if (!frag_home) {
                            onBackPressed();
                        }
                    } else if (category.getname().contains("Testimonial")) {
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(MainActivity.this, Testimonials.class));
                    } else if (category.getname().equalsIgnoreCase("Contact")) {
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(MainActivity.this, ContactActivity.class));
                    } else if (category.getname().equalsIgnoreCase("Cancellation Policy")) {
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(MainActivity.this, CancellationAndRefund.class));
                    } else if (category.getname().equalsIgnoreCase("Privacy Policy")) {
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(MainActivity.this, PrivacyPolicy.class));
                    } else if (category.getname().equalsIgnoreCase("Terms and Conditions")) {
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(MainActivity.this, TnC.class));
                    } else if (category.getname().contains("Share app")) {
                        drawerLayout.closeDrawers();
                        Utils.share(MainActivity.this, "Get amazing offer using this app myshop , download now " + Constants.hosted_url);
                    } else {
                        // Reached for every real category row. The drawer closes before the new
                        // SubCategories fragment is added.
                        drawerLayout.closeDrawers();
                        onClickparentCat(category.getCid());
                    }
                }
            });
            drawerItemContainer.addView(child);
        }
    }

    /**
     * Stable insertion sort by getOrder into a new list. Equal orders keep their input order
     * because the comparison is strict. An empty input is returned as the same list object.
     */
    private ArrayList<Categories> sortCats(ArrayList<Categories> subcats) {
        if (subcats.size() <= 0)
            return subcats;
        ArrayList<Categories> tempCats = new ArrayList<>();
        for (int j = 0; j < subcats.size(); j++) {
            tempCats.add(subcats.get(j));
            for (int k = 0; k < tempCats.size(); k++) {
                // Example with orders [3, 1, 2]: the list grows from [3] to [3, 1]; 1 < 3 gives
                // [1, 3]; then 2 is appended and 2 < 3 gives [1, 2, 3].
                if (subcats.get(j).getOrder() < tempCats.get(k).getOrder()) {
                    tempCats.add(k, subcats.get(j));
                    tempCats.remove(tempCats.size() - 1);
                    break;
                }
            }
        }
        // Logs each sorted name with its order.
        for (int i = 0; i < tempCats.size(); i++) {
            Utils.log(tempCats.get(i).getname(), "Order: " + tempCats.get(i).getOrder());
        }
        return tempCats;
    }

    /**
     * Returns the number of children stored for the drawer entry at groupPosition, or 0 when the
     * map has no entry for it. The position must be within drawerCategories.
     */
    public int getChildrenCount(int groupPosition) {
        if (childCategoryMap.get(drawerCategories.get(groupPosition)) == null)
            return 0;
        return childCategoryMap.get(drawerCategories.get(groupPosition)).size();
    }

    /**
     * Created in setLayout. Every fragment transaction in this class needs setLayout to have run
     * first, which onCreate ensures.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Opens the product listing for cid in place of any current Category fragment, under the
     * back-stack name "Category". The floating sort/filter menu is shown because it acts on this
     * listing.
     */
    @Override
    public void onClickViewAll(final String cid) {
        rfaLayout.setVisibility(View.VISIBLE);
        frag_home = false;
        if (currentFragment != null)
            fragmentManager.beginTransaction().remove(currentFragment).commit();
        currentFragment = Category.newInstance(cid);
        // Stored so showFilterFragment can tell the attribute filter which category to filter.
        cat_id = cid;
        fragmentManager.beginTransaction().addToBackStack("Category").add(R.id.flContent, currentFragment).commit();
        swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Sends the title to the support toolbar. onBackPressed uses this to put back the app name or
     * the parent category's name.
     */
    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Opens the product detail screen with the product id in the "id" extra. Used for product taps
     * and for notification product ids.
     */
    @Override
    public void viewProduct(String productId) {
        Intent intent = new Intent(MainActivity.this, ProductDetailActivity.class);
        intent.putExtra("id", productId);
        startActivity(intent);
    }


    /**
     * Resets the screen to home: it hides the floating menu, marks home as showing, puts a new
     * AllCategories in the content frame, rebuilds the drawer and reloads the cart. Called from
     * onCreate and after category data finishes loading.
     */
    private void setLayout() {
        rfaLayout.setVisibility(View.GONE);
        frag_home = true;
        fragClassAllCat = AllCategories.newInstance();
        // fragmentManager is assigned here and not in onCreate, so every path that needs it
        // depends on this method having run.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.flContent, fragClassAllCat);
        fragmentTransaction.commit();
        // Rebuilt on each call so the drawer shows categories from the latest load.
        prepareListData();
        checkStocks();
    }

    /**
     * Opens the cart only when the stored cart has at least one product, and otherwise shows a
     * toast.
     */
    public void goToCart() {
        Cart cart = new Cart();
        try {
            // If the stored JSON can't be parsed, the Cart created just above is kept and the
            // stack trace is printed.
            cart = Parser.getCartfromJSON(new JSONArray(userPrefs.getString("cartJson", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cart.getProducts().size() > 0) {
            Intent intent = new Intent(MainActivity.this, CartActivity.class);
            MainActivity.this.startActivity(intent);
        } else {
            Toast.makeText(MainActivity.this, "Please add a product to cart", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads mCart from preferences and rebuilds the menu. cartCount itself is only recomputed in
     * onResume.
     */
    public void checkStocks() {
        mCart = new Cart();
        try {
            mCart = Parser.getCartfromJSON(new JSONArray(userPrefs.getString("cartJson", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        invalidateOptionsMenu();
    }


    /**
     * Issues the logout GET. processResponse then clears the session keys, and postexecute shows a
     * toast and rebuilds the menu.
     */
    public void onLogout() {
        new GetRequest(this, logoutUrl, this);
    }

    /**
     * Price and stock filter dialog. A seek bar spans minPrice..maxPrice and starts at the
     * selected range. Every change re-filters the current fragment at once, so Apply only closes
     * the dialog and Clear restores the full range.
     */
    public void createDialogFilter() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View filter = getLayoutInflater().inflate(R.layout.filter, null);
        final TextView maxPriceTV, minPriceTV;
        final CheckBox checkBox;
        maxPriceTV = (TextView) filter.findViewById(R.id.maxPrice);
        minPriceTV = (TextView) filter.findViewById(R.id.minPrice);
        checkBox = (CheckBox) filter.findViewById(R.id.exclude);
        if (filterExcludeOOS == true)
            checkBox.setChecked(true);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The flag is flipped instead of taking the checkbox value, so it stays correct
                // only while the checkbox starts in step with filterExcludeOOS, which the
                // setChecked call above ensures.
                if (filterExcludeOOS)
                    filterExcludeOOS = false;
                else filterExcludeOOS = true;
                ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
            }
        });
        // Built in code and added to the range container below. Its bounds are the category's full
        // range from setTitle.
        RangeSeekBar<Float> seekBar = new RangeSeekBar<>(minPrice, maxPrice, this);
        seekBar.setSelectedMinValue(filterMinPrice);
        seekBar.setSelectedMaxValue(filterMaxPrice);
        minPriceTV.setText("" + filterMinPrice);
        maxPriceTV.setText("" + filterMaxPrice);
        // With a single-price range there is nothing to select, so the bar and the max label are
        // hidden and a message takes their place.
        if (filterMinPrice == filterMaxPrice) {
            seekBar.setVisibility(View.GONE);
            maxPriceTV.setVisibility(View.GONE);
            minPriceTV.setText("Price filtering not possible.");
        }
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {
                try {
                    // Cuts the number to one decimal: "12.345" has its point at index 2, so
                    // substring(0, 4) gives "12.3".
                    minPriceTV.setText(("" + minValue).substring(0, ("" + minValue).indexOf(".") + 2));
                    maxPriceTV.setText(("" + maxValue).substring(0, ("" + maxValue).indexOf(".") + 2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // handle changed range values
                filterMaxPrice = maxValue;
                // Both ends are stored before filterBy runs, so the fragment gets the new range
                // and the next dialog opens with it.
                filterMinPrice = minValue;
                ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
                Utils.log("Tag", "User selected new range values: MIN=" + filterMinPrice + ", MAX=" + filterMaxPrice);
            }
        });
        LinearLayout range = (LinearLayout) filter.findViewById(R.id.range);
        range.addView(seekBar);
        builder.setView(filter);
        TextView tv = new TextView(this);
        tv.setText("Filters");
        tv.setPadding(50, 40, 10, 30);
        tv.setTextSize(20F);
        builder.setCustomTitle(tv);
        // Restores the full price range and clears the out-of-stock flag through resetFilter.
        // filterSort is kept, then the fragment is re-filtered.
        builder.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                resetFilter();

                ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
            }
        });
        // Nothing to apply here because every change has already been sent.
        builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Price sort dialog: 3 is high to low and 2 is low to high. Choosing an option closes the
     * dialog and applies it with the category's full range (currentMin, currentMax), not the
     * selected price range.
     */
    public void createDialogSort() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View sort = getLayoutInflater().inflate(R.layout.sort, null);
        builder.setView(sort);

        final RadioGroup group = (RadioGroup) sort.findViewById(R.id.sort);
        // Pre-checks the button for the current price sort. Other sort codes leave the group
        // unchecked.
        if (filterSort == 3)
            ((RadioButton) sort.findViewById(R.id.HtoL)).setChecked(true);
        else if (filterSort == 2)
            ((RadioButton) sort.findViewById(R.id.LtoH)).setChecked(true);

        builder.setView(sort);
        TextView tv = new TextView(this);
        tv.setPadding(20, 0, 10, 30);
        tv.setTextSize(16F);
        // A text-less TextView is used as the title, so it adds only padding above the options.
        builder.setCustomTitle(tv);
        builder.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Clears only the sort. The fragment gets the current out-of-stock flag and the
                // selected price range.
                filterSort = -1;
                ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
            }
        });
        final AlertDialog dialog = builder.create();

        // The listener also maps the alphabetical ids, so the same code works if those buttons are
        // in this layout.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int id = group.getCheckedRadioButtonId();
                if (id == R.id.HtoL)
                    filterSort = 3;
                else if (id == R.id.LtoH)
                    filterSort = 2;
                else if (id == R.id.AtoZ)
                    filterSort = 0;
                else if (id == R.id.ZtoA)
                    filterSort = 1;
                dialog.dismiss();
                ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, currentMin, currentMax);
            }
        });
        dialog.show();

    }

    /**
     * Rating dialog built around a RatingBar whose listener sets the changed rating back on the
     * bar. Cancel closes the dialog.
     */
    public void createDialogRate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View rateUs = getLayoutInflater().inflate(R.layout.rate_us, null);
        builder.setView(rateUs);
        RatingBar ratingBar = (RatingBar) rateUs.findViewById(R.id.rate_us);
        Button submit = (Button) rateUs.findViewById(R.id.submit);
        TextView tv = new TextView(this);
        tv.setText("Rate Us");
        tv.setBackgroundColor(this.getResources().getColor(R.color.colorPrimary));
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20F);
        builder.setCustomTitle(tv);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {
                ratingBar.setRating(rating);
            }
        });
        builder.create().show();
    }

    /**
     * Order tracking dialog. On Track it validates the order id and email, points trackOrderUrl at
     * the endpoint and sends a POST whose body preparePostData builds from these fields.
     */
    public void createDialogTrack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View trackOrderView = getLayoutInflater().inflate(R.layout.track_order, null);
        builder.setView(trackOrderView);
        oid = (EditText) trackOrderView.findViewById(R.id.order_id);
        emailid = (EditText) trackOrderView.findViewById(R.id.email_id);
        TextView tv = new TextView(this);
        tv.setText("Track Order");
        tv.setBackgroundColor(this.getResources().getColor(R.color.colorPrimary));
        tv.setPadding(10, 30, 10, 30);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20F);
        builder.setCustomTitle(tv);
        builder.setPositiveButton("Track", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Order ids shorter than 5 characters are rejected before the email is checked. In
                // either case no request is sent.
                if (oid.getText().toString().length() < 5) {
                    Utils.showToast("Please enter a valid order id", MainActivity.this);
                    return;
                }
                if (!Utils.validateEmail(emailid.getText().toString())) {
                    Utils.showToast("Please enter a valid email id", MainActivity.this);
                    return;
                }
                // Set just before the request so preexecute, preparePostData, processResponse and
                // postexecute can all recognise it by URL.
                trackOrderUrl = track_order;
                new PostRequest(MainActivity.this, trackOrderUrl, MainActivity.this);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Positions follow the order of items added in setFab: 0 Popular, 1 Alphabetical, 2 Price, 3
     * Filter. The wrapper values set there are not used here.
     */
    @Override
    public void onRFACItemLabelClick(int position, RFACLabelItem item) {
        if (position == 0) {
            createDialogPopularSort();
        } else if (position == 1) {
            createDialogAlphaSort();
        } else if (position == 2) {
            createDialogSort();
        } else if (position == 3)
            showFilterFragment();
        // Collapses the expanded menu after every choice.
        rfabHelper.toggleContent();
    }

    /**
     * Icon taps do exactly what label taps do, so both callbacks need the same change when
     * positions change.
     */
    @Override
    public void onRFACItemIconClick(int position, RFACLabelItem item) {
        if (position == 0) {
            createDialogPopularSort();
        } else if (position == 1) {
            createDialogAlphaSort();
        } else if (position == 2) {
            createDialogSort();
        } else if (position == 3)
            showFilterFragment();
        rfabHelper.toggleContent();
    }

    /**
     * Shows the attribute filter on top of the listing and hides the floating menu. onBackPressed
     * and applyFilter both remove it and bring the menu back.
     */
    private void showFilterFragment() {
        rfaBtn.setVisibility(View.GONE);
        rfaLayout.setVisibility(View.GONE);
        // The price bounds are cut to int, so 99.9 becomes 99. The saved attributeFilters are
        // passed in so earlier selections come back.
        attributeFilterFragment = AttributeFilterFragment.getInstance(cat_id, attributeFilters, (int) filterMinPrice, (int) filterMaxPrice);
        // Added rather than replaced, so the Category fragment underneath keeps its state. A null
        // back-stack name is used.
        fragmentManager.beginTransaction().addToBackStack(null).add(R.id.flContent, attributeFilterFragment).commit();

    }

    /**
     * Alphabetical sort dialog: 0 is A to Z and 1 is Z to A. Choosing an option applies it with
     * the selected price range and closes the dialog.
     */
    private void createDialogAlphaSort() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View sort = getLayoutInflater().inflate(R.layout.alpha_sort, null);
        builder.setView(sort);
        final RadioGroup group = (RadioGroup) sort.findViewById(R.id.sort);
        if (filterSort == 0)
            ((RadioButton) sort.findViewById(R.id.AtoZ)).setChecked(true);
        else if (filterSort == 1)
            ((RadioButton) sort.findViewById(R.id.ZtoA)).setChecked(true);
        TextView tv = new TextView(this);
        tv.setPadding(20, 0, 10, 30);
        tv.setTextSize(16F);
        builder.setCustomTitle(tv);
        builder.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Unlike the selection path, Clear sends the category's full range (currentMin,
                // currentMax) while the filter fields keep their values.
                filterSort = -1;
                ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, currentMin, currentMax);
            }
        });
        final AlertDialog dialog = builder.create();

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int id = group.getCheckedRadioButtonId();
                if (id == R.id.HtoL)
                    filterSort = 3;
                else if (id == R.id.LtoH)
                    filterSort = 2;
                else if (id == R.id.AtoZ)
                    filterSort = 0;
                else if (id == R.id.ZtoA)
                    filterSort = 1;
                dialog.dismiss();
                ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
            }
        });
        dialog.show();

    }

    /**
     * Popularity sort dialog for codes 4 and 5. Choosing an option closes it and applies it with
     * the selected price range.
     */
    private void createDialogPopularSort() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View sort = getLayoutInflater().inflate(R.layout.popular_sort, null);
        builder.setView(sort);
        final RadioGroup group = (RadioGroup) sort.findViewById(R.id.sort);
        if (filterSort == 4)
            ((RadioButton) sort.findViewById(R.id.PhtoPl)).setChecked(true);
        else if (filterSort == 5)
            ((RadioButton) sort.findViewById(R.id.PLtoPH)).setChecked(true);
        // This dialog has no Clear button or title, so a popularity sort can only be cleared from
        // another sort dialog or replaced by another sort.
        final AlertDialog dialog = builder.create();

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int id = group.getCheckedRadioButtonId();
                if (id == R.id.PhtoPl)
                    filterSort = 4;
                else if (id == R.id.PLtoPH)
                    filterSort = 5;
                dialog.dismiss();
                ((Interfaces.filter) currentFragment).filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
            }
        });
        dialog.show();

    }

    /**
     * Builds the four-item floating menu and connects it to rfaLayout and rfaBtn. This activity
     * receives its clicks, and the order of items decides the positions checked in the click
     * callbacks.
     */
    private void setFab() {
        RapidFloatingActionContentLabelList labelList = new RapidFloatingActionContentLabelList(this);
        labelList.setOnRapidFloatingActionContentLabelListListener(this);
        List<RFACLabelItem> items = new ArrayList<>();
        // The wrapper value carried by each item differs from its position (3, 0, 1, 2), but click
        // handling uses only the position.
        items.add(new RFACLabelItem<Integer>()
                .setLabel("Popular")
                .setResId(R.drawable.popular)
                .setIconNormalColor(0xff238b2a)
                .setIconPressedColor(0xff00adee)
                .setWrapper(3)
        );
        items.add(new RFACLabelItem<Integer>()
                .setLabel("Alphabetical")
                .setResId(R.drawable.alphabet)
                .setIconNormalColor(0XFF5674B8)
                .setIconPressedColor(0XFF5674B8)
                .setWrapper(0)
        );
        items.add(new RFACLabelItem<Integer>()
                .setLabel("Price")
                .setResId(R.drawable.quick_price)
                .setIconNormalColor(0XFFA764A7)
                .setIconPressedColor(0XFFA764A7)
                .setLabelSizeSp(14)
                .setWrapper(1)
        );
        items.add(new RFACLabelItem<Integer>()
                .setLabel("Filter")
                .setResId(R.drawable.quick_fliter)
                .setIconNormalColor(0XFF00adee)
                .setIconPressedColor(0XFF00adee)
                .setWrapper(2)
        );
        labelList.setItems(items);
        // Shadow radius and offset are 5dp, converted to pixels for this screen's density.
        labelList.setIconShadowRadius(ABTextUtil.dip2px(this, 5)).setIconShadowColor(0xff888888).setIconShadowDy(ABTextUtil.dip2px(this, 5));

        // build() has to run after the views and the content list exist. rfabHelper is later used
        // to collapse the menu after a choice.
        rfabHelper = new RapidFloatingActionHelper(
                this, rfaLayout, rfaBtn, labelList
        ).build();
    }

    /**
     * Called when a category screen reports its name and price range. The full range and the
     * selected range are both set to it, the sort and out-of-stock flag are reset, and
     * attributeFilters is left alone. Example: max 120, min 15 gives a filter range of 15 to 120
     * with sort -1.
     */
    @Override
    public void setTitle(String cat_name, float maxValue, float minValue) {
        getSupportActionBar().setTitle(cat_name);
        maxPrice = maxValue;
        minPrice = minValue;
        filterMinPrice = minPrice;
        filterMaxPrice = maxPrice;
        currentMin = minPrice;
        currentMax = maxPrice;
        filterSort = -1;
        filterExcludeOOS = false;
    }

    /**
     * Becomes true on the first back press at home and goes back to false 2 seconds later.
     */
    private boolean backPressedToExitOnce = false;

    /**
     * Back handling in priority order. An open attribute filter is closed first. Any screen other
     * than home pops the back stack, possibly landing back on the subcategory screen. At home, the
     * app only exits on a second press within 2 seconds.
     */
    @Override
    public void onBackPressed() {
        // isAdded avoids removing a filter fragment that was already removed by applyFilter or an
        // earlier back press.
        if (attributeFilterFragment != null && attributeFilterFragment.isAdded()) {
            fragmentManager.beginTransaction().remove(attributeFilterFragment).commit();
            rfaBtn.setVisibility(View.VISIBLE);
            rfaLayout.setVisibility(View.VISIBLE);
            return;
        }
        // frag_home is set before popping, and the block below sets it back when a subcategory
        // screen is still visible.
        if (!frag_home) {
            frag_home = true;
            rfaLayout.collapseContent();
            rfaLayout.setVisibility(View.GONE);
            // The app name is set first and then overwritten with the parent category's name if
            // the subcategory screen is still showing.
            setTitle(getResources().getString(R.string.app_name));
            super.onBackPressed();
            if (currentFragment != null) {
                fragmentManager.beginTransaction().remove(currentFragment).commit();
            }
            // Uses the static flag from SubCategories to tell whether the pop landed on a
            // subcategory screen. It is cleared after use so the next back press returns home.
            if (SubCategories.frag_subcat_visible) {
                swipeRefreshLayout.setEnabled(false);
                frag_home = false;
                setTitle(SubCategories.parent_cat_name);
                SubCategories.frag_subcat_visible = false;
            }
        } else {
            // The second press within the window calls the default back handling, which closes the
            // activity.
            if (backPressedToExitOnce) {
                super.onBackPressed();
            } else {
                this.backPressedToExitOnce = true;
                Utils.showToast("Press again to exit", this);
                // The Handler uses this thread's Looper and clears the flag after 2000 ms, so a
                // late second press counts as a new first press.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        backPressedToExitOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Restores the full price range and clears the out-of-stock flag. filterSort is kept, and the
     * caller still has to call filterBy.
     */
    public void resetFilter() {
        filterMaxPrice = maxPrice;
        filterMinPrice = minPrice;
        filterExcludeOOS = false;
    }

    /**
     * Whenever the screen comes back, recomputes cartCount from the stored cart JSON, rebuilds the
     * menu, updates the badge if it exists and hides the soft keyboard. Any failure is caught and
     * only printed, so the previous count stays.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            mCart = Parser.getCartfromJSON(new JSONArray(userPrefs.getString("cartJson", "")));
            // Utils.cartCount decides how the count is derived from the cart, and the badge shows
            // that number.
            cartCount = Utils.cartCount(mCart);
            invalidateOptionsMenu();
            if (notifCount != null)
                notifCount.setText("" + cartCount);
            Utils.log("Cart main act", "" + mCart.getProducts().size());
            // Only hides the keyboard when some view has focus, since its window token is needed.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pull-to-refresh clears cached categories and reloads them. postexecute then rebuilds the
     * layout from the new data.
     */
    @Override
    public void onRefresh() {
        new DatabaseHandler(this).removeAllcat();
        new GetRequest(this, uri_category, this);
        // The spinner stops straight away, and the progress dialog shows loading instead.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Lets fragments hide the floating sort/filter menu.
     */
    @Override
    public void hide() {
        rfaLayout.setVisibility(View.GONE);
    }

    /**
     * Called by the attribute filter fragment when the user applies a choice. It keeps the
     * returned filter list for the next open, restores the floating menu, removes the fragment and
     * sends the key and selected values to the listing.
     */
    @Override
    public void applyFilter(String attributeKey, ArrayList<String> selectedValues, ArrayList<AttributeFilterModel> newAttributeFilters) {
        // The fragment's list replaces the stored one, so the next showFilterFragment starts from
        // these selections.
        attributeFilters = newAttributeFilters;
        rfaBtn.setVisibility(View.VISIBLE);
        rfaLayout.setVisibility(View.VISIBLE);
        fragmentManager.beginTransaction().remove(attributeFilterFragment).commit();
        ((Interfaces.filter) currentFragment).attributeFilerBy(attributeKey, selectedValues);
    }

    /**
     * Sends the filter fragment's sort, stock and price values straight to the listing. filterSort
     * and the price fields are not updated, so the dialogs keep their earlier values.
     */
    @Override
    public void applyPriceFilter(int sorting, boolean oos, float minPrice, float maxPrice) {
        ((Interfaces.filter) currentFragment).filterBy(sorting, oos, minPrice, maxPrice);
    }


}
