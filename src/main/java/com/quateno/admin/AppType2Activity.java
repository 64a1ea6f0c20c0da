/*
 * Home screen that lets the user browse categories from the local database in a navigation drawer
 * and opens a product-list fragment for the chosen category. Sorting, price filters and attribute
 * filters are then driven from a floating action menu. Pull-to-refresh first downloads attribute
 * groups; when that succeeds, postexecute requests the category feed, and a successful category
 * response makes setLayout rebuild the drawer list. Network callbacks (preexecute,
 * processResponse, postexecute) tell requests apart only by comparing the URL with the stored
 * endpoint strings. The sort and price filter fields are reset by setTitle and sent to fragClass,
 * which onClickViewAll sets when a category is opened.
 */
package com.quateno.admin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.attributemodel.AttributeFilterModel;
import com.quateno.admin.util.Constants;
import com.quateno.admin.util.Interfaces;
import com.quateno.admin.util.Parser;
import com.google.android.gcm.GCMRegistrar;
import com.wangjie.androidbucket.utils.ABTextUtil;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

/**
 * Acts as the callback target for the drawer, swipe refresh, the attribute filter fragment,
 * network requests, the product fragment's title, hide and view-product events, and floating menu
 * item clicks.
 */
public class AppType2Activity extends AppCompatActivity implements DrawerLayout.DrawerListener, SwipeRefreshLayout.OnRefreshListener, AttributeFilterFragment.ApplyFilterInterface, Callbacks, Interfaces.HideRfa, Interfaces.changeTitle, Interfaces.viewProduct, RapidFloatingActionContentLabelList.OnRapidFloatingActionContentLabelListListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;
    private MenuItem item;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String uri_logout;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * True for two seconds after the first back press on the home state, so a second press within
     * that window exits.
     */
    private boolean backPressedToExitOnce;
    private ProgressDialog progressDialog;
    private DatabaseHandler dbh;
    private String track_url;
    private String uri_attributes;
    private static final int REQUEST_WRITE_STORAGE = 112;
    private TextView testimonial;
    private TextView contact;
    private TextView shareapp;
    private TextView howItWorks;
    private ArrayList<CategoryWithProducts> categories;
    private Cart mCart;
    private String fUrl;
    private EditText search;
    private String base_uri;
    private String cat_id;
    /**
     * Drawer list state: the adapter is rebuilt from parentCategories and subCategoryMap by
     * setLayout each time the data is reloaded.
     */
    ExpandableListView expandableListView;
    ExpandableListAdapter listAdapter;
    List<Categories> parentCategories;
    HashMap<Categories, List<Categories>> subCategoryMap;
    /**
     * Product-list fragment now in flContent; it is assigned only in onClickViewAll, and the sort
     * and filter handlers call it directly.
     */
    private Category fragClass;
    /**
     * True while no category fragment is shown; onBackPressed uses it to decide between removing
     * fragClass and the exit prompt.
     */
    private boolean frag_home;
    private FragmentManager fragmentManager;

    // filters
    private int filterSort = -1;
    /**
     * Price bounds currently applied; passed to the filter fragment and to fragClass.filterBy, and
     * reset to the category's range in setTitle.
     */
    private float filterMaxPrice = 0;
    private float filterMinPrice = 0;
    private boolean filterExcludeOOS = false;

    /**
     * Full price range of the current category, as last reported through setTitle.
     */
    private float maxPrice = 0;
    private float minPrice = 0;

    private RapidFloatingActionButton rfaBtn;
    private RapidFloatingActionLayout rfaLayout;
    private RapidFloatingActionHelper rfabHelper;

    private AttributeFilterFragment attributeFilterFragment;
    private FrameLayout flContent;
    private ImageView clear;

    // attribute filter
    ArrayList<AttributeFilterModel> attributeFilters = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up after setContentView; every findViewById below depends on this
        // layout.
        setContentView(R.layout.activity_app_type2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        testimonial = (TextView) findViewById(R.id.testimonial);
        contact = (TextView) findViewById(R.id.contact);
        shareapp = (TextView) findViewById(R.id.shareapp);
        search = (EditText) findViewById(R.id.search);
        howItWorks = (TextView) findViewById(R.id.howItWorks);

        dbh = new DatabaseHandler(this);
        expandableListView = (ExpandableListView) findViewById(R.id.exList);
        clear = (ImageView) findViewById(R.id.clearsearch);

        // Logout endpoint including the messaging registration id and the device's ANDROID_ID; the
        // URL callbacks match against this exact string, ignoring case.
        uri_logout = "https://shop.example/user/logout/?registration_id="
                + GCMRegistrar.getRegistrationId(this)
                + "&device_id="
                + Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close);
        toggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(toggle);
        // Private "Users" preferences; the editor is kept so processResponse can remove the
        // session keys on logout.
        sp = getSharedPreferences("Users", Activity.MODE_PRIVATE);
        editor = sp.edit();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        rfaLayout = (RapidFloatingActionLayout) findViewById(R.id.activity_main_rfal);
        rfaBtn = (RapidFloatingActionButton) findViewById(R.id.activity_main_rfab);
        flContent = (FrameLayout) findViewById(R.id.flContent);

        // setFab must run before any group or child click, because those handlers call rfabHelper,
        // which setFab builds.
        setFab();
        // Builds the drawer list from the database and puts the screen in its home state with the
        // floating menu hidden.
        setLayout();
        // Expanding a group collapses the group expanded before it; lastExpanded starts at -1,
        // meaning nothing has been expanded yet.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int lastExpanded = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != lastExpanded) {
                    expandableListView.collapseGroup(lastExpanded);
                }
                lastExpanded = groupPosition;
            }
        });

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Groups with cid "-2" do nothing here, "-4" opens testimonials, "-1" shares the
                // app link, and any other group with no children opens its products directly.
                // Returning false leaves the default expand or collapse behaviour in place.
                if (!listAdapter.getGroupObject(groupPosition).getCid().equalsIgnoreCase("-2")) {
                    if (listAdapter.getGroupObject(groupPosition).getCid().equalsIgnoreCase("-4")) {
                        startActivity(new Intent(AppType2Activity.this, Testimonials.class));
                    } else if (listAdapter.getGroupObject(groupPosition).getCid().equalsIgnoreCase("-1")) {
                        Utils.share(AppType2Activity.this,
                                "Get amazing offer using this app myshop , download now " + Constants.hosted_url);
                    } else if (listAdapter.getChildrenCount(groupPosition) == 0) {
                        onClickViewAll(listAdapter.getGroupObject(groupPosition).getCid());
                        rfabHelper.collapseContent();
                    }
                }
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child 0 is the "All <parent>" entry that prepareListData inserts with the
                // parent's cid. Clicking it joins every child cid, e.g. parent 10 with children 11
                // and 12 gives "10,11,12", so onClickViewAll receives a comma-separated list.
                String cid = listAdapter.getChildObject(groupPosition, childPosition).getCid();
                if (childPosition == 0) {
                    //first item clicked so get all cids except first and send
                    for (int i = 1; i < listAdapter.getChildrenCount(groupPosition); i++) {
                        cid += "," + listAdapter.getChildObject(groupPosition, i).getCid();
                    }
                }
                onClickViewAll(cid);
                rfabHelper.collapseContent();

                return false; // click event is not consumed
            }
        });

        setupDrawerListeners();

        // Endpoints used by onRefresh and postexecute: the attribute groups are fetched first,
        // then fUrl returns categories with up to 10 products each.
        base_uri = "https://shop.example/";
        fUrl = base_uri + "myshop/api/v2/category/?format=json&attrs=1&prod_limit=10";
        uri_attributes = "https://shop.example/myshop/api/v2/attribute-group/?format=json&limit=100&k=1&v=1&cat=1";

        // The dialog cannot be dismissed by the user; postexecute dismisses it for every response.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Pull-to-refresh calls onRefresh on this activity.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.holo_green_light,
                R.color.holo_red_light);


    }

    /**
     * Wires the drawer's static entries and the search box; it needs the views found in onCreate.
     */
    private void setupDrawerListeners() {

        testimonial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();

                AppType2Activity.this.startActivity(new Intent(AppType2Activity.this, Testimonials.class));
            }
        });

        shareapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();

                Utils.share(AppType2Activity.this,
                        "Get amazing offer using this app myshop , download now " + Constants.hosted_url);

            }
        });

        howItWorks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(AppType2Activity.this, HowItWorks.class));
            }
        });

        // Only afterTextChanged is used: each edit filters the adapter by the full text against
        // the complete parentCategories list, so deleting characters widens the results again.
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                listAdapter.setFilter(s.toString(), parentCategories);
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets to the home state and replaces the adapter with fresh database data; it runs from
     * onCreate and again after a successful category download.
     */
    private void setLayout() {
        rfaLayout.setVisibility(View.GONE);
        frag_home = true;
        fragmentManager = getSupportFragmentManager();

        // prepareListData replaces parentCategories and subCategoryMap, which the new adapter
        // below takes.
        prepareListData();

        listAdapter = new ExpandableListAdapter(this, parentCategories, subCategoryMap);

        expandableListView.setAdapter(listAdapter);
    }



    /**
     * Builds drawer groups and children from the database. A subcategory is kept only if it has
     * products; if any are kept, an "All <parent>" entry with the parent's cid is put at index 0
     * and the list is mapped to the parent. A parent is listed only if getAllProducts on its own
     * cid is non-empty.
     */
    private void prepareListData() {
        parentCategories = new ArrayList<Categories>();
        List<Categories> subCategories = new ArrayList<Categories>();
        subCategoryMap = new HashMap<Categories, List<Categories>>();

        boolean flag;

        ArrayList<Categories> parents = dbh.getAllParentCategories();
        // Stores each parent's subcategory names joined end to end, e.g. "Men" and "Women" give
        // "MenWomen".
        parents = setSubCatNamesInParentCats(parents);

        for (int i = 0; i < parents.size(); i++) {
            // Example: parent "Shoes" (cid 5) with subcategories 6 (3 products) and 7 (none) gives
            // children ["All Shoes" cid 5, 6].
            ArrayList<Categories> subCat = dbh.getAllSubCategories(parents.get(i).getCid());

            flag = false;
            if (subCat.size() > 0) {
                Categories _all = new Categories();
                _all.setname("All " + parents.get(i).getname());
                _all.setCid(parents.get(i).getCid());

                for (int j = 0; j < subCat.size(); j++) {
                    ArrayList<ProductDetail> p = dbh.getAllProducts(subCat.get(j).getCid());
                    if (p.size() > 0) {
                        flag = true;
                    } else {
                        // Removing shifts the next element into index j, so j is stepped back to
                        // avoid skipping it.
                        subCat.remove(j);
                        j--;
                    }
                }

                // Without a subcategory that has products, no "All" entry is added and the parent
                // gets no map entry, so it shows as a childless group.
                if (flag) {
                    subCat.add(0, _all);
                }


            }

            if (dbh.getAllProducts(parents.get(i).getCid()).size() > 0) {
                parentCategories.add(parents.get(i));
            }

            if (flag) {
                subCategoryMap.put(parents.get(i), subCat);
            }


        }

    }

    /**
     * Builds the floating menu's three entries; their order (0 alphabetical, 1 price, 2 filter)
     * must match the position checks in the item click handlers.
     */
    private void setFab() {

        RapidFloatingActionContentLabelList rfaContent = new RapidFloatingActionContentLabelList(this);
        rfaContent.setOnRapidFloatingActionContentLabelListListener(this);
        List<RFACLabelItem> items = new ArrayList<>();
        items.add(new RFACLabelItem<Integer>()
                .setLabel("Alphabetical")
                .setResId(R.drawable.alphabet)
                .setIconNormalColor(0xff5674b8)
                .setIconPressedColor(0xff5674b8)
                .setWrapper(0)
        );
        items.add(new RFACLabelItem<Integer>()
                .setLabel("Price")
                .setResId(R.drawable.quick_price)
                .setIconNormalColor(0xffa764a7)
                .setIconPressedColor(0xffa764a7)
                .setLabelSizeSp(14)
                .setWrapper(1)
        );
        items.add(new RFACLabelItem<Integer>()
                .setLabel("Filter")
                .setResId(R.drawable.quick_fliter)
                .setIconNormalColor(0xff00adee)
                .setIconPressedColor(0xff00adee)
                .setWrapper(2)
        );
        rfaContent
                .setItems(items)
                .setIconShadowRadius(ABTextUtil.dip2px(this, 5))
                .setIconShadowColor(0xff888888)
                .setIconShadowDy(ABTextUtil.dip2px(this, 5))
        ;
        // build() attaches the content to the layout and button; the helper is later used to
        // collapse or toggle the menu.
        rfabHelper = new RapidFloatingActionHelper(
                this,
                rfaLayout,
                rfaBtn,
                rfaContent
        ).build();

    }

    /**
     * Mutates and returns the same list; it queries the database once per parent.
     */
    private ArrayList<Categories> setSubCatNamesInParentCats(ArrayList<Categories> parents) {

        for (int i = 0; i < parents.size(); i++) {
            ArrayList<Categories> subCat = dbh.getAllSubCategories(parents.get(i).getCid());

            String childnames = "";

            for (int j = 0; j < subCat.size(); j++) {
                childnames = (childnames + subCat.get(j).getname());
            }

            parents.get(i).setChildNames(childnames);

        }

        return parents;
    }

    /**
     * Returns 0 for parents with no map entry, i.e. those left without any subcategory that has
     * products.
     */
    public int getChildrenCount(int position) {
        if (subCategoryMap.get(parentCategories.get(position)) == null) {
            return 0;
        } else {
            return subCategoryMap.get(parentCategories.get(position)).size();
        }
    }

    /**
     * Opens the product list for one cid or a comma-separated list of cids. The fragment replaces
     * flContent without a back stack entry, so onBackPressed removes it by hand using frag_home.
     * cat_id is kept for the filter fragment.
     */
    public void onClickViewAll(String cat_id) {
        rfaLayout.setVisibility(View.VISIBLE);
        frag_home = false;
        fragClass = Category.newInstance(cat_id);
        this.cat_id = cat_id;

        fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit,
                R.anim.pop_enter, R.anim.pop_exit).
                replace(R.id.flContent, fragClass).
                commit();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /*
        Change title in toolbar
    */
    @Override
    public void setTitle(String title, float maxPrice, float minPrice) {
        // Besides the title, records the category's price range and clears all sort and price
        // filters, so each newly shown category starts unfiltered.
        getSupportActionBar().setTitle(title);
        this.maxPrice = maxPrice;
        this.minPrice = minPrice;

        // reset filter
        filterMinPrice = minPrice;
        filterMaxPrice = maxPrice;
        filterSort = -1;
        filterExcludeOOS = false;
    }

    /**
     * Order matters: the drawer is closed without returning, then the attribute filter overlay is
     * closed, then the category fragment is removed, and only on the home state does the
     * double-press exit apply.
     */
    @Override
    public void onBackPressed() {

        // closing open drawers
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        }

        // if attribute filter fragment open close it
        if (attributeFilterFragment != null
                && attributeFilterFragment.isAdded()) {
            // The overlay is removed directly and the floating button and layout hidden by
            // showFilterFragment are shown again.
            fragmentManager.beginTransaction()
                    .remove(attributeFilterFragment).commit();
            rfaBtn.setVisibility(View.VISIBLE);
            rfaLayout.setVisibility(View.VISIBLE);
            return;
        }

        // on sub category page go to home page
        if (!frag_home) {
            frag_home = true;
            // Collapses any open menu before hiding it, so the next category does not open with
            // the menu expanded.
            rfaLayout.collapseContent();
            rfaLayout.setVisibility(View.GONE);

            fragmentManager.beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit,
                    R.anim.pop_enter, R.anim.pop_exit).
                    remove(fragClass).
                    commit();

            getSupportActionBar().setTitle("myshop");

            return;
        }

        // on back press close app message
        if (backPressedToExitOnce) {
            super.onBackPressed();
        } else {
            this.backPressedToExitOnce = true;
            Utils.showToast("Press again to exit", this);
            // Clears the flag after 2000 ms; a second press before then reaches
            // super.onBackPressed and leaves the activity.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    backPressedToExitOnce = false;
                }
            }, 2000);
        }
    }

    /*
        Open product detail activity for id
    */
    @Override
    public void viewProduct(String id) {

        // Opens the detail screen, passing the product id as the "id" extra.
        Intent in = new Intent(this, ProductDetailActivity.class);
        in.putExtra("id", id);
        startActivity(in);
    }

    /*
        Reload attributes and categories
    */
    @Override
    public void onRefresh() {

        // download attribute list
        new GetRequest(this, uri_attributes,
                this);

        // The spinner is stopped in postexecute whatever the outcome.
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer state restored after creation.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /*
        On click of RFAB item in the label
     */
    @Override
    public void onRFACItemLabelClick(int position, RFACLabelItem item) {

        // Position comes from the entry order in setFab: 0 opens the alphabetical dialog, 1 the
        // price dialog, 2 the attribute filter.
        if (position == 0) {
            createDialogAlphaSort();
        } else if (position == 1) {
            createDialogSort();
        } else if (position == 2) {
            showFilterFragment();
        }

        // Toggling after the action closes the expanded menu.
        rfabHelper.toggleContent();

    }

    /*
        On click of RFAB item icon
    */
    @Override
    public void onRFACItemIconClick(int position, RFACLabelItem item) {

        // Same mapping as the label click, so tapping an icon or its label does the same thing.
        if (position == 0) {
            createDialogAlphaSort();
        } else if (position == 1) {
            createDialogSort();
        } else if (position == 2) {
            showFilterFragment();
        }

        rfabHelper.toggleContent();
    }

    /*
        Show filter fragment
    */
    private void showFilterFragment() {
        // Both the button and its layout are hidden while the overlay is shown; applyFilter and
        // onBackPressed make them visible again.
        rfaBtn.setVisibility(View.GONE);
        rfaLayout.setVisibility(View.GONE);

        // Price bounds are cast to int, so 99.9 becomes 99; previous selections in
        // attributeFilters are passed back so the fragment reopens with them.
        attributeFilterFragment = AttributeFilterFragment.getInstance(cat_id, attributeFilters, (int) filterMinPrice, (int) filterMaxPrice);

        // Added on top of the category fragment rather than replacing it, so the product list
        // underneath keeps its state.
        fragmentManager.beginTransaction()
                .addToBackStack(null)
                .add(R.id.flContent, attributeFilterFragment)
                .commit();

    }

    private void createDialogAlphaSort() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.alpha_sort, null);

        builder.setView(view);

        final RadioGroup sortGroup = (RadioGroup) view.findViewById(R.id.sort);
        RadioButton ordRadioButton;

        // check the current sort option
        if (filterSort == 0) {
            ordRadioButton = (RadioButton) view.findViewById(R.id.AtoZ);
            ordRadioButton.setChecked(true);
        } else if (filterSort == 1) {
            ordRadioButton = (RadioButton) view.findViewById(R.id.ZtoA);
            ordRadioButton.setChecked(true);
        }

        TextView title = new TextView(this);
        title.setPadding(20, 0, 10, 30);
        title.setTextSize(16);

        builder.setCustomTitle(title);

        // Clear drops only the sort (-1) and reapplies the current stock and price filters.
        builder.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                filterSort = -1;
                fragClass.filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
            }
        });

        final AlertDialog alertDialog = builder.create();

        // Selecting a button applies the sort immediately and closes the dialog, so there is no
        // confirm button. The listener maps all four ids, just as the price dialog does.
        sortGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int radioButtonID = sortGroup.getCheckedRadioButtonId();

                        if (radioButtonID == R.id.HtoL) {
                            filterSort = 3;
                        } else if (radioButtonID == R.id.LtoH) {
                            filterSort = 2;
                        } else if (radioButtonID == R.id.AtoZ) {
                            filterSort = 0;
                        } else if (radioButtonID == R.id.ZtoA) {
                            filterSort = 1;
                        }

                        alertDialog.dismiss();
                        fragClass.filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
                    }
                });

        alertDialog.show();
    }

    /**
     * Same flow as the alphabetical dialog, but with the price layout; it pre-checks HtoL for 3 or
     * LtoH for 2.
     */
    public void createDialogSort() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.sort, null);
        builder.setView(view);

        final RadioGroup sortGroup = (RadioGroup) view.findViewById(R.id.sort);
        RadioButton ordRadioButton;

        if (filterSort == 3) {
            ordRadioButton = (RadioButton) view.findViewById(R.id.HtoL);
            ordRadioButton.setChecked(true);
        } else if (filterSort == 2) {
            ordRadioButton = (RadioButton) view.findViewById(R.id.LtoH);
            ordRadioButton.setChecked(true);
        }


        builder.setView(view);

        TextView title = new TextView(this);
        title.setPadding(20, 0, 10, 30);
        title.setTextSize(16);

        builder.setCustomTitle(title);

        builder.setNegativeButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                filterSort = -1;
                fragClass.filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
            }
        });

        final AlertDialog alertDialog = builder.create();

        // Checking a button sets filterSort, closes the dialog and reapplies every filter to
        // fragClass.
        sortGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int radioButtonID = sortGroup.getCheckedRadioButtonId();

                        if (radioButtonID == R.id.HtoL) {
                            filterSort = 3;
                        } else if (radioButtonID == R.id.LtoH) {
                            filterSort = 2;
                        } else if (radioButtonID == R.id.AtoZ) {
                            filterSort = 0;
                        } else if (radioButtonID == R.id.ZtoA) {
                            filterSort = 1;
                        }

                        alertDialog.dismiss();
                        fragClass.filterBy(filterSort, filterExcludeOOS, filterMinPrice, filterMaxPrice);
                    }
                });
        alertDialog.show();
    }

    /*
        Hide the FAB button
    */
    @Override
    public void hide() {
        // Hides only the layout; the button's own visibility is left as it was.
        rfaLayout.setVisibility(View.GONE);
    }

    @Override
    public void applyFilter(String attrs, ArrayList<String> selectedValues, ArrayList<AttributeFilterModel> newAttributeFilters) {
        // Stored so the next showFilterFragment reopens with these selections.
        attributeFilters = newAttributeFilters;

        rfaBtn.setVisibility(View.VISIBLE);
        rfaLayout.setVisibility(View.VISIBLE);

        // Removes the overlay that showFilterFragment added, then the category fragment filters by
        // the chosen attributes.
        fragmentManager.beginTransaction()
                .remove(attributeFilterFragment).commit();

        fragClass.attributeFilerBy(attrs, selectedValues);

    }

    @Override
    public void applyPriceFilter(int sort, boolean excludeOutOfStock, float minPrice, float maxPrice) {
        // Forwards directly to the product fragment; the stored filter fields and filterSort are
        // not updated here.
        fragClass.filterBy(sort, excludeOutOfStock, minPrice, maxPrice);
    }

    @Override
    public void postexecute(String url, int status) {
        // Always stops the refresh spinner and progress dialog, so a failed request never leaves
        // them showing.
        swipeRefreshLayout.setRefreshing(false);
        progressDialog.dismiss();
        if (status == 200) {
            // On 200, logout refreshes the options menu, a successful attribute download chains
            // the category download, and any URL not matched (the category feed) rebuilds the
            // drawer list. On any other status only a toast is shown, so an attribute failure
            // stops the chain and leaves the drawer as it was.
            if (url.equalsIgnoreCase(uri_logout)) {
                Utils.showToast("Logged out succesfully", AppType2Activity.this);
                invalidateOptionsMenu();
            } else if (url.equalsIgnoreCase(track_url)) {
                progressDialog.dismiss();
            } else if (url.equalsIgnoreCase(uri_attributes)) {
                new GetRequest(AppType2Activity.this, fUrl, this);
            } else {
                setLayout();
            }
        } else {
            Utils.showToast("Something went wrong, please try again.", AppType2Activity.this);
        }
    }

    @Override
    public void preexecute(String url) {
        // The dialog is shown only for logout and order tracking; other requests just get a
        // message, so the refresh spinner is their only indicator.
        if (url.equalsIgnoreCase(uri_logout)) {
            progressDialog.setMessage("Logging out, please wait...");
            progressDialog.show();

        } else if (url.equalsIgnoreCase(track_url)) {
            progressDialog.setMessage("Checking order details, please wait...");
            progressDialog.show();
        } else {
            progressDialog.setMessage("Retrieving products, please wait...");
        }
    }

    @Override
    public void processResponse(HttpResponse response, String url) {

        // Logout clears the stored user name, id and session id; commit writes them synchronously.
        if (url.equalsIgnoreCase(uri_logout)) {
            editor.remove("userName");
            editor.remove("userId");
            editor.remove("sessionid");
            editor.commit();
        } else if (url.equalsIgnoreCase(track_url)) {
            // An order is opened only on HTTP 200; it is parsed from the response and passed with
            // "from" set to "home".
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Intent intent = new Intent(this, UpdateOrder.class);
                intent.putExtra("order", Parser.extractOrder(response));
                intent.putExtra("from", "home");
                startActivity(intent);
            }
        } else if (url.equalsIgnoreCase(uri_attributes)) {
            // Attribute groups are read from the response body and handed to Parser with this
            // activity; an IOException only prints a stack trace, and postexecute still goes on
            // with the status code.
            try {
                Parser.parse_attributes(Utils.convertInputStreamToString(response.getEntity().getContent()), this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Any other URL is treated as the category feed; Parser.add_category receives the
            // response and this activity.
            categories = Parser.add_category(response, this);
        }

    }

    @Override
    public HttpPost preparePostData(String url, HttpPost postParams) {
        return null;
    }

}
