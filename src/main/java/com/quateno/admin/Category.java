/*
 * Fragment that shows one category's products, or the featured products, in a two-column grid,
 * loaded through GetRequest callbacks. onCreateView widens the category id with its subcategory
 * ids from the local database, then sends an attribute-key request (or the featured request) and a
 * first-page product request. processResponse appends parsed products to the shared productDetails
 * list. postexecute routes on the URL: a first page runs afterProductLoad, which builds the
 * adapter, and a later page recomputes the price range and notifies the adapter. Scrolling to the
 * bottom fetches next_url, one request at a time. The filter callbacks clear the list and refetch
 * with sort or attribute parameters.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.daimajia.slider.library.SliderLayout;
import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;
import com.quateno.admin.util.Parser;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * A fragment showing the products of a category (or the featured products)
 * in a grid.
 */
public class Category extends Fragment implements Callbacks  ,Interfaces.filter{

    /**
     * Bundle key under which newInstance stores the category id and onCreate reads it back.
     */
    private static final String CAT_ID = "CatId";


    private String mCatId = "";
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ArrayList<ProductDetail> productsArrayList;
    private int previousTotal = 0;
    private boolean loading = true;
    private ProgressBar progressBar;
    private NestedScrollView nestedScrollView;
    private ArrayList<ProductDetail> productDetails;
    private DatabaseHandler databaseHandler;
    private String uri_products = "https://api.store.example/demostore/api/v4/product/";
    private String url_featured = "?format=json&f=true&grouped=true&limit=10&fields=i|cats|p|dp|di|f|sd|t";
    private String url_get_attributes = "https://store.example/demostore/api/v4/attribute-key/?format=json&fields=n|f|ft|so|kgp|kvs|cats|v|vsc&kgp__gcats__in=";
    private DatabaseHandler dbh;
    private SliderLayout slider;
    float maxPrice =0.0f;
    float minPrice =0.0f;
    private String mCatId_withSubcat;
    LinearLayout resultsContainer;
    LinearLayout noResultsContainer;
    /**
     * These query strings are public static, so every Category instance shares them, including the
     * current pagination position in next_url.
     */
    public static String next_url= "?format=json&limit=10&grouped=true&fields=i|t|cats|p|dp|bp|di&cats__id=";
    public static String next_url_first= "?format=json&limit=10&grouped=true&fields=i|t|cats|bp|p|dp|di|sd|d&cats__in=";
    /**
     * Attribute query kept from the last attributeFilerBy call, so a later filterBy sends it
     * together with the sort order.
     */
    private String filter_attributes_param = "";
    private ProgressDialog progressDialog;
    ProdListRecyclerViewAdapter productAdapter;
    /**
     * Set when a next-page request is sent and cleared at the start of every postexecute, so
     * scrolling cannot queue a second page.
     */
    private boolean request_in_progress;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public Category() {
    }

    /**
     * Stores the id in the fragment arguments, so it survives recreation of the fragment by the
     * fragment manager.
     */
    @SuppressWarnings("unused")
    public static Category newInstance(String catId) {
        Category fragment = new Category();
        Bundle args = new Bundle();
        args.putString(CAT_ID, catId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mCatId stays "".
        if (getArguments() != null) {
            mCatId = getArguments().getString(CAT_ID);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        // Set the adapter
        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.catList);
        recyclerView.setBackgroundColor(Color.WHITE);
        resultsContainer = (LinearLayout) view.findViewById(R.id.results);
        noResultsContainer = (LinearLayout)view.findViewById(R.id.noResults);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new GridLayoutManager(context, 2);
        slider = (SliderLayout) view.findViewById(R.id.slider);
        slider.setVisibility(View.GONE);
        recyclerView.setLayoutManager(layoutManager);
        productDetails = new ArrayList<ProductDetail>();
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        // The handler has to exist before getSubcatIds runs, because getSubcatIds reads
        // subcategories from it. Stored attributes are cleared first, so only this category's
        // attribute response fills them.
        databaseHandler = new DatabaseHandler(getActivity());
        databaseHandler.removeAllAttributres();
        view.findViewById(R.id.footer).setVisibility(View.GONE);
        // For example, id "12" with subcategories 14 and 15 becomes "12,14,15", which feeds the
        // cats__in filter. "featured" passes through unchanged.
        mCatId_withSubcat = getSubcatIds(mCatId);
        if(mCatId.equalsIgnoreCase("featured")) {
            new GetRequest(this,uri_products+url_featured ,getActivity());
        }
        else
        {
            new GetRequest(this,url_get_attributes + mCatId_withSubcat ,getActivity());

        }
        // This first-page request is sent in both cases, next to the featured or attribute request
        // above.
        new GetRequest(this,uri_products+next_url_first+mCatId_withSubcat ,getActivity());
        return view;
    }

    /**
     * Appends each subcategory id with a leading comma. A null id or "featured" is returned as is.
     */
    private String getSubcatIds(String catId)
    {
        if(catId!=null && !catId.equalsIgnoreCase("featured"))
        {
            ArrayList<Categories> subCatList = databaseHandler.getAllSubCategories(catId);
            for (int j=0;j<subCatList.size();j++) {
                catId += "," + subCatList.get(j).getCid();
            }
        }

        return catId;
    }

    /**
     * Runs when a first page arrives. It assigns dbh, which the pagination branch of postexecute
     * later uses for the title, so it must run before any later page is handled.
     */
    private void afterProductLoad()
    {

        dbh = new DatabaseHandler(getActivity());
        // Only a comma-separated id from the arguments triggers this. For "3,7", the stored
        // products of 3 and then of 7 are appended to the list.
        if (mCatId.contains(",")) {
            String[] catIds = mCatId.split(",");
            for (int i=0;i<catIds.length;i++)
            {
                productDetails.addAll(dbh.getAllProducts(catIds[i]));
            }
        }
        if(productDetails.size()<=0)
        {
            ((Interfaces.HideRfa)getActivity()).hide();
        }

            // Must run after the list is final, because it reads every price in productDetails.
            maxMin();

            if(mCatId.equalsIgnoreCase("featured"))
            {
                ((Interfaces.changeTitle)getActivity()).setTitle("Featured Products",maxPrice,minPrice);
            }
            else {
                ((Interfaces.changeTitle)getActivity()).setTitle(dbh.getCatNameFromId(mCatId),maxPrice,minPrice);
            }

        if(productDetails.size()>0) {
            resultsContainer.setVisibility(View.VISIBLE);
            noResultsContainer.setVisibility(View.GONE);
            // The adapter wraps the same productDetails list, so later pages appended by
            // processResponse appear after notifyDataSetChanged.
            productAdapter = new ProdListRecyclerViewAdapter(productDetails, getActivity());
            recyclerView.setAdapter(productAdapter);
        }
        else
        {
            resultsContainer.setVisibility(View.GONE);
            noResultsContainer.setVisibility(View.VISIBLE);
        }

        // Each call replaces the earlier listener, so only one scroll listener is active.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // The bottom is reached when scrollY is at least the child's height minus the
                // viewport height. For example, a 3000 px child in a 1200 px view triggers once
                // scrollY reaches 1800 while moving down.
                View view = v.getChildAt(v
                        .getChildCount() - 1);

                // Load the next page when scrolled down to the bottom
                if(view != null && scrollY >= view.getMeasuredHeight() - v.getMeasuredHeight()
                        && scrollY > oldScrollY) {
                    // One page at a time: next_url moves on only when the page's answer comes.
                    if (!request_in_progress && next_url != null && !next_url.equalsIgnoreCase("null")) {
                        // A null next_url, or the literal string "null", means there is no further
                        // page.
                        new GetRequest(Category.this, uri_products +next_url, getActivity());
                        request_in_progress = true;
                        Log.e("next url",next_url);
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



    /**
     * Calls onScrolledToEnd on every scroll event while the list cannot scroll further down, so it
     * can fire more than once at the end.
     */
    public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
        private LinearLayoutManager llm;

        public EndlessRecyclerOnScrollListener(LinearLayoutManager llm) {
            this.llm = llm;
        }

        public abstract void onScrolledToEnd();
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (!recyclerView.canScrollVertically(1)) {
                onScrolledToEnd();
            }
        }
    }
    /**
     * Order codes: 0 "t", 1 "-t", 2 "p", 3 "-p", 4 "-rv", 5 "rv"; -1 drops sorting. Other values
     * leave a bare "&order_by=".
     */
    @Override
    public void filterBy(int order,boolean excludeOutOfStock, float min, float max) {

        // The result is the first-page query plus the stored attribute params plus the sort. For
        // example, order 3 on "12,14" with no attributes ends in "cats__in=12,14&order_by=-p".
        try {
            Log.e("sortType",""+order);
            String extraParams = "&order_by=";
            if(order==3)
            {
                extraParams += "-p";
            }
            else if(order == 2)
            {
                extraParams += "p";
            }
            else if(order == 0)
            {
                extraParams += "t";
            }
            else if(order == 1)
            {
                extraParams += "-t";
            }
            else if(order == 4)
            {
                extraParams += "-rv";
            }
            else if(order == 5)
            {
                extraParams += "rv";
            }
            // Checked after the chain, so -1 drops even the bare "&order_by=".
            if(order == -1)
            {
                extraParams = "";
            }
            // The list is emptied before the request, so the response refills it from zero.
            productDetails.clear();
            previousTotal = 0;
            if(mCatId.equalsIgnoreCase("featured"))
            {
                // Featured has no category ids, so the category filter stays empty and the
                // featured flag follows it.
                mCatId_withSubcat = "&f=true";
            }
            new GetRequest(this,uri_products +next_url_first + mCatId_withSubcat +filter_attributes_param+extraParams,getActivity());


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * A null or "null" parameter string becomes empty. The params are stored for later sorts, but
     * this request itself carries no order_by.
     */
    @Override
    public void attributeFilerBy(String params,ArrayList<String> filter_attributes) {

        if(params == null || params.equalsIgnoreCase("null") )
        {
            params = "";
        }

        filter_attributes_param = params;
        productDetails.clear();
        previousTotal = 0;
        new GetRequest(this,uri_products +next_url_first + mCatId_withSubcat+ params,getActivity());

    }

    /**
     * minPrice restarts from the first item, or 0 when the list is empty. maxPrice is never reset,
     * so it keeps the highest price seen across calls. For example, prices 5, 2 and 9 give min 2
     * and max 9. A non-numeric price throws NumberFormatException.
     */
    private void maxMin()
    {
        if(productDetails.size()>0) {
            minPrice = Float.parseFloat(productDetails.get(0).getPrice());
        }
        else
        {
            minPrice = 0.0f;
        }
        for(int i=0; i<productDetails.size();i++){
            float price = Float.parseFloat(productDetails.get(i).getPrice());
            if(price > maxPrice){
                 maxPrice = price;
            }
            if(price<minPrice)
            {
                minPrice = price;
            }
        }
    }

    @Override
    public void postexecute(String url, int status) {
        // Cleared before routing, so the scroll listener may request the next page as soon as this
        // answer is handled.
        request_in_progress = false;
        // The attribute keys load beside a product page, so only the page's answer ends the bar.
        if (!url.contains(url_get_attributes)) {
            progressBar.setVisibility(View.GONE);
        }
        // Routing depends on exact string equality with the URLs built earlier; a filtered
        // first-page URL does not match and falls to the pagination branch, which needs
        // productAdapter already set, so a product answer that comes while there is none (the
        // first page was empty) is laid out as a first page.
        if(url.equalsIgnoreCase(uri_products+next_url_first + mCatId_withSubcat) || (url.contains(uri_products) && productAdapter == null)){
            afterProductLoad();
        }
        else if(url.equalsIgnoreCase(uri_products+url_featured)){
            afterProductLoad();
       }
        else if(url.contains(uri_products)){

            // Later pages were already appended by processResponse, so only the price range, the
            // title and the adapter need refreshing.
            maxMin();

            if(mCatId.equalsIgnoreCase("featured"))
            {
                ((Interfaces.changeTitle)getActivity()).setTitle("Featured Products",maxPrice,minPrice);
            }
            else {
                ((Interfaces.changeTitle)getActivity()).setTitle(dbh.getCatNameFromId(mCatId),maxPrice,minPrice);
            }
            productAdapter.notifyDataSetChanged();
        }
        else if(url.contains(url_get_attributes)&&mCatId.equalsIgnoreCase("featured")){
            new GetRequest(this,uri_products+url_featured ,getActivity());
        }
    }

    /**
     * Every request shows the bar. postexecute hides it again only for product answers.
     */
    @Override
    public void preexecute(String url) {
        progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * Only 200 answers are used. Product pages are appended to productDetails, and attribute-key
     * bodies are parsed into storage. Other statuses are ignored, and exceptions are printed and
     * swallowed.
     */
    @Override
    public void processResponse(HttpResponse res, String url) {
        try {
            if (res.getStatusLine().getStatusCode() == 200 && url.contains(uri_products)) {
                productDetails.addAll(Parser.add_product_search(res, getActivity(),mCatId));
            }

            else if(url.contains(url_get_attributes) && res.getStatusLine().getStatusCode()==200){
                Log.e("url groups",url);
                try {
                    String result = Utils.convertInputStreamToString(res.getEntity().getContent());
                    Log.e("response groups  ",result);
                    Parser.parse_attributes(result,getActivity());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null, because no form data is built for this fragment's requests.
     */
    @Override
    public HttpPost preparePostData(String url, HttpPost post) {
        return null;
    }
}
