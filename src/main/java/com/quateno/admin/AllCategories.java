/*
 * Builds the store's home screen: a slider of banner images at the top, then a vertical list of
 * categories, each with its products, filled by a chain of HTTP requests. onActivityCreated starts
 * the chain, processResponse parses each reply and postexecute chooses the next request by
 * matching the URL. The order is template (when nothing is cached), then featured products, then a
 * page of categories, then one product request per category on that page. Scrolling to the bottom
 * asks for more categories. The category list and the adapter are shared by these callbacks, and
 * the adapter exists only after prepareData has run.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;
import com.quateno.admin.util.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that is also the callback target of every GetRequest it creates, so all its network
 * replies come back through preexecute, processResponse and postexecute.
 */
public class AllCategories extends Fragment implements BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener,
        Callbacks {

    private static final String ARG_COLUMN_COUNT = "column-count";
    public static String prod_next_url_first = "";
    public final String url_next_f_cat_first = "?format=json&limit=5&offset=0&a=true&fields=t|f|o|pc|i|p|dp";
    /**
     * Static, so every instance shares it; onCreate resets it to the first-page query (limit 5,
     * offset 0) each time a fragment is created.
     */
    public static String url_next_f_cat = "?format=json&limit=50&offset=0&a=true&attrs=1&prs_limit=4&fields=t|prs|f|o|pc|i|p|dp";
    HashMap<String, String> sliderImages = new HashMap<String, String>();
    DatabaseHandler databaseHandler;

    private int mColumnCount = 1;
    private boolean featuredCalled;
    /**
     * Holds every category row shown; the "Featured Products" row is put at index 0, and category
     * pages are added after it in arrival order.
     */
    private ArrayList<CategoryWithProducts> categoryWithProductses = new ArrayList<>();
    /**
     * Only the most recently parsed page of categories; startProdRequests sends one product
     * request for each entry in it.
     */
    private ArrayList<CategoryWithProducts> categoryWithProductNextPage;
    private ArrayList<ProductDetail> productsArrayList;
    private LinearLayout footer;
    private RecyclerView recyclerView;
    private NestedScrollView nestedScrollView;
    private String url_featured_prod = "https://api.shop.example/store/api/v4/product/?format=json&limit=5&f=true&fields=t|i|cats|attrs_v|p|dp|di|f";
    private String url_f_cat_prods = "https://api.shop.example/store/api/v4/category/";
    ProgressBar progressBar;
    private String responseString;

    private CatListRecyclerViewAdapter catListRecyclerViewAdapter;
    /**
     * Set when a scroll-triggered page request is sent and cleared in postexecute, so further
     * bottom-of-scroll events are ignored meanwhile.
     */
    private boolean request_in_progress;
    private int previousTotal = 0;
    private boolean loading = true;
    private SliderLayout slider;
    private ArrayList<Categories> categories;
    private ProgressDialog progressDialog;
    /**
     * The category id is appended after "cats__in="; processResponse reads it back from that
     * suffix to find the category that the reply belongs to.
     */
    private String uri_products = "https://api.shop.example/store/api/v4/product/?format=json&limit=10&grouped=true&fields=i|t|cats|bp|p|dp|di|sd|d&cats__in=";

    private SliderLayout mDemoSlider;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AllCategories() {
    }

    /**
     * No arguments are set, so mColumnCount keeps its default of 1.
     */
    @SuppressWarnings("unused")
    public static AllCategories newInstance() {
        AllCategories fragment = new AllCategories();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // Without this reset, a new fragment would continue from whatever query the static field
        // last held.
        url_next_f_cat = url_next_f_cat_first;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        ((Interfaces.changeTitle) getActivity()).setTitle(Parser.toTitleCase(getResources().getString(R.string.app_name)), 0, 0);

        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.catList);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading");
        databaseHandler = new DatabaseHandler(getActivity());
        // The RecyclerView sits inside a NestedScrollView, so paging is driven by the outer view's
        // scroll listener and not by the list itself.
        recyclerView.setNestedScrollingEnabled(false);
        slider = (SliderLayout) view.findViewById(R.id.slider);
        footer = (LinearLayout) view.findViewById(R.id.footer);
        footer.setVisibility(View.GONE);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        setScrollListener(recyclerView, linearLayoutManager);
        Utils.log("FRAGMENT BACKSTACK", "On oncreate");
        // Keeps this instance, with its loaded lists, across activity recreation.
        setRetainInstance(true);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any non-null saved state makes onActivityCreated skip the initial requests; the retained
        // instance already holds its data.
        outState.putBoolean("FeaturedCalled", true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {
            // A non-empty cached template means the template request can be skipped; prepareData
            // reads the cache after the featured products arrive.
            if (databaseHandler.getStatisticsJson() != null && !databaseHandler.getStatisticsJson().isEmpty())
                new GetRequest(this, url_featured_prod, getActivity());
            else
                new GetRequest(this, "https://store.shop.example/store/api/data/customtemplate/?format=json&limit=10", getActivity());

        }

    }


    private void setScrollListener(final RecyclerView recyclerView, final LinearLayoutManager linearLayoutManager) {

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // on scroll change we are checking when users scroll as bottom.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // Fires only when scrolling down and the bottom is reached: with content 3000
                    // px tall and a 1200 px viewport, scrollY must be at least 1800.
                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                            scrollY > oldScrollY) {
                        //code to fetch more data for endless scrolling
                        if (request_in_progress)
                            return;
                        // Paging stops once url_next_f_cat is null or holds the text "null".
                        if (url_next_f_cat != null && !url_next_f_cat.equalsIgnoreCase("null")) {
                            new GetRequest(AllCategories.this, url_f_cat_prods + url_next_f_cat, getActivity());
                            request_in_progress = true;
                        }

                    }
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void preexecute(String url) {
        // Every request shows the bar; postexecute hides it again.
        progressBar.setVisibility(View.VISIBLE);

        if (url.equalsIgnoreCase(url_featured_prod)) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (url.equalsIgnoreCase(url_f_cat_prods + url_next_f_cat_first)) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {
        return null;
    }

    @Override
    public void postexecute(String url, int responsecode) {
        // Cleared for every reply, success or not, so paging can resume.
        request_in_progress = false;
        progressBar.setVisibility(View.GONE);

        // Order matters: the featured URL points at the product endpoint, so it never matches the
        // category branch below, while it differs from uri_products only in its query.
        if (url.equalsIgnoreCase(url_featured_prod) && responsecode == HttpStatus.SC_OK) {
            Categories category = new Categories();
            category.setname("Featured Products");
            category.setCid("featured");
            // The featured row is inserted before any category page arrives, so it stays first.
            categoryWithProductses.add(0, new CategoryWithProducts(category, productsArrayList));
            // Builds the slider and creates the adapter. This must happen before the category
            // request below, because the category branch calls notifyDataSetChanged on that
            // adapter.
            prepareData(databaseHandler.getStatisticsJson());
            new GetRequest(this, url_f_cat_prods + url_next_f_cat, getActivity());
        } else if (url.contains(url_f_cat_prods)) {
            // A category page has arrived. The rows are shown at once, and their products are
            // filled in later by one request per category.
            footer.setVisibility(View.VISIBLE);
            catListRecyclerViewAdapter.notifyDataSetChanged();
            startProdRequests();

        } else if (url.equalsIgnoreCase("https://store.shop.example/store/api/data/customtemplate/?format=json&limit=10")) {
            // The template has just been stored by processResponse; the featured request follows,
            // which then leads to the categories.
            prepareData(responseString);
            new GetRequest(this, url_featured_prod, getActivity());
        } else if (url.contains(uri_products)) {
            // A category's products were set in setProdInCategory; redraw the list to show them.
            catListRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    private void startProdRequests() {
        // Sends requests for every category on the latest page at once; replies can come back in
        // any order, and each one is matched to its row by id.
        for (int i = 0; i < categoryWithProductNextPage.size(); i++) {
            new GetRequest(this, uri_products + categoryWithProductNextPage.get(i).get_cId(), getActivity());
        }
    }

    @Override
    public void processResponse(HttpResponse httpResponse, String url) {
        // Replies other than 200 or 201 are not parsed, and postexecute then finds no new data for
        // them.
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK || httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
            try {
                if (url.equalsIgnoreCase("https://store.shop.example/store/api/data/customtemplate/?format=json&limit=10")) {
                    responseString = Utils.convertInputStreamToString(httpResponse.getEntity().getContent());
                    // Caches the template so later launches go straight to the featured request.
                    new DatabaseHandler(getActivity()).enterStatisticsJson(responseString);
                } else if (url.equalsIgnoreCase(url_featured_prod)) {
                    productsArrayList = Parser.add_product_search(httpResponse, getActivity(), "");
                } else if (url.contains(url_f_cat_prods)) {
                    categoryWithProductNextPage = Parser.add_category(httpResponse, getActivity());
                    // Appends, so the rows from earlier pages stay in the list.
                    categoryWithProductses.addAll(categoryWithProductNextPage);
                } else if (url.contains(uri_products)) {
                    ArrayList<ProductDetail> products = Parser.add_product_search(httpResponse, getActivity(), "");
                    // 9 is the length of "cats__in=", so the substring is the category id that was
                    // appended in startProdRequests.
                    setProdInCategory(url.substring(url.indexOf("cats__in=") + 9), products);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Case-insensitive match on the category id. Only the first match is updated and its product
     * list is replaced; an id with no matching row is dropped.
     */
    private void setProdInCategory(String catid, ArrayList<ProductDetail> products) {
        for (int i = 0; i < categoryWithProductses.size(); i++) {
            if (categoryWithProductses.get(i).get_cId().equalsIgnoreCase(catid)) {
                categoryWithProductses.get(i).set_cListProd(products);
                break;
            }
        }
    }


    private void prepareData(String response) {
        try {
            // Reads only the first element of "objects". A missing "objects" array or a missing
            // slider_image key throws JSONException, which is caught below, so neither the slider
            // nor the adapter is set up.
            JSONObject item = new JSONObject(response).getJSONArray("objects").getJSONObject(0);
            sliderImages = new HashMap<String, String>();
            // Checks slots 1 to 10 and skips any slot whose image value is the text "null".
            for (int i = 1; i < 11; i++) {
                if (!(item.getString("slider_image" + i)).equalsIgnoreCase("null")) {
                    // Relative image paths get the store host prepended; absolute http or https
                    // URLs are used as given.
                    if (!item.optString("slider_image" + i).startsWith("http")) {
                        // The key is the heading and subheading plus "n" and the slot number, e.g.
                        // "...n3", so two slides with the same text still get separate keys.
                        sliderImages.put(Html.fromHtml("<big>" + item.optString("slider_heading" + i) + "</big>") + "\n" + Html.fromHtml("<small>" + item.optString("slider_subheading" + i) + "</small>") + "n" + i + "",
                                "https://store.shop.example" + item.optString("slider_image" + i));
                    } else {
                        sliderImages.put(Html.fromHtml("<big>" + item.optString("slider_heading" + i) + "</big>") + "\n" + Html.fromHtml("<small>" + item.optString("slider_subheading" + i) + "</small>") + "n" + i + "", item.optString("slider_image" + i));
                    }
                }

            }
            slider.setPresetTransformer(SliderLayout.Transformer.ZoomOutSlide);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            slider.setCustomAnimation(new DescriptionAnimation());
            slider.setDuration(5000);
            slider.setVisibility(View.VISIBLE);
            // Clears earlier slides so a repeated call does not add duplicates.
            slider.removeAllSliders();
            // Slides are added in the HashMap's iteration order, which need not follow the slot
            // numbers.
            for (String name : sliderImages.keySet()) {
                DefaultSliderView sliderView = new DefaultSliderView(getActivity());
                // the key ends with "n" plus the slide number, which is cut off for the description
                sliderView
                        .description(name.substring(0, name.lastIndexOf("n")))
                        .image(sliderImages.get(name))
                        .empty(R.drawable.placeholder)
                        .setScaleType(BaseSliderView.ScaleType.FitCenterCrop);

                //add your extra information
                sliderView.bundle(new Bundle());
                // The full key, including the slot suffix, is kept with each slide.
                sliderView.getBundle()
                        .putString("extra", name);

                slider.addSlider(sliderView);


            }

            // A new adapter is created from the shared category list and slider map each time this
            // runs.
            catListRecyclerViewAdapter = new CatListRecyclerViewAdapter(categoryWithProductses, sliderImages, getActivity());
            recyclerView.setAdapter(catListRecyclerViewAdapter);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
