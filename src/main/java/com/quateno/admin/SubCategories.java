/*
 * Shows the child categories of one parent category, loaded from the server by the parent's id.
 * onCreateView builds the request URL, sets the title from the local database and starts a
 * GetRequest. processResponse replaces categoryWithProductses with the parsed reply, and
 * postexecute keeps only featured entries with an image, or entries with products. When nothing is
 * left, it asks the host activity to open the parent's full listing and removes this fragment,
 * recording the outcome in the static frag_subcat_visible.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quateno.admin.DataBase.Categories;
import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;
import com.quateno.admin.util.Parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class SubCategories extends Fragment implements Callbacks {
    // the fragment initialization parameters
    private static final String ARG_PARENT_CAT_ID = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String parent_cat_id;
    private String mParam2;

    private ArrayList<Categories> categories;

    private String url_child_categories;

    private CatListRVAdapterWithoutHeader catListRVAdapterWithoutHeader;

    private RecyclerView recyclerView;

    private DatabaseHandler dbh;

    /**
     * Static, so it holds the name set by the most recent onCreateView of any instance.
     */
    public static String parent_cat_name;

    private ProgressDialog progressDialog;

    private ArrayList<CategoryWithProducts> categoryWithProductses;

    /**
     * True after postexecute shows a list; false after it hands over to the parent's full listing.
     */
    public static boolean frag_subcat_visible;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param parentCatId id of the category whose children are shown.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SubCategories.
     */
    public static SubCategories newInstance(String parentCatId, String param2) {
        SubCategories fragment = new SubCategories();
        Bundle args = new Bundle();
        args.putString(ARG_PARENT_CAT_ID, parentCatId);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public SubCategories() {
        // Required empty public constructor
        categories = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            parent_cat_id = getArguments().getString(ARG_PARENT_CAT_ID);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sub_categories, container, false);


        url_child_categories = "https://api.platform.example/sampleshop/api/v4/category/?format=json&limit=500&a=true&ia=true&fields=t|sc|i|f|p|dp";
        // The parent id is appended as the id filter; for example, id 42 gives "...&id=42".
        url_child_categories = url_child_categories  + "&id=" + this.parent_cat_id;
        recyclerView = (RecyclerView) v.findViewById(R.id.catList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        dbh = new DatabaseHandler(getActivity());

        Collections.reverse(this.categories);

        getActivity().setTitle(dbh.getCatNameFromId(parent_cat_id));
        parent_cat_name = dbh.getCatNameFromId(parent_cat_id);

        categoryWithProductses = new ArrayList<>();

        for (int i=0;i<this.categories.size();i++) {
            ArrayList<ProductDetail> products = dbh.getAllInStockProducts(this.categories.get(i).getCid());

            // && binds tighter than ||: an entry stays if it is featured with a non-null image
            // other than the text "null", or if it has in-stock products.
            if(this.categories.get(i).getFeatured().equalsIgnoreCase("true") && this.categories.get(i).getImage() != null && !this.categories.get(i).getImage().equalsIgnoreCase("null") || products.size() >0)
                categoryWithProductses.add(new CategoryWithProducts(this.categories.get(i), products));
        }


        if (categoryWithProductses.size() > 0) {
            catListRVAdapterWithoutHeader = new CatListRVAdapterWithoutHeader(categoryWithProductses, new HashMap<String, String>(), getActivity());
            recyclerView.setAdapter(catListRVAdapterWithoutHeader);
        }

        progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage("Loading...");

        // The reply comes back through processResponse and then postexecute; preexecute shows the
        // progress dialog meanwhile.
        new GetRequest(this, url_child_categories, getActivity());

        return v;
    }

    @Override
    public void postexecute(String target, int status) {

        progressDialog.dismiss();
        // The answer can come after the user has left this page; there is no activity then.
        if (getActivity() == null) {
            return;
        }

        if (categoryWithProductses.size() > 0) {
            // Same filter as in onCreateView, applied to the parsed reply. Removing at i and then
            // decrementing i re-checks the element that shifted into slot i: for [A dropped, B
            // kept], A is removed, i returns to 0 and B is checked next.
            for (int i = 0; i < categoryWithProductses.size(); i++) {
                ArrayList<ProductDetail> products = categoryWithProductses.get(i).get_cListProd();
                if(categoryWithProductses.get(i).get_cIsFeat().equalsIgnoreCase("true") && categoryWithProductses.get(i).get_cImage() != null && !categoryWithProductses.get(i).get_cImage().equalsIgnoreCase("null") || products.size() >0){

                }else{
                    categoryWithProductses.remove(i);
                    i--;
                }

            }
            // A non-empty result replaces the adapter. An empty one hands over to the host, which
            // must be both an Interfaces.viewCategory and a MainActivity, to open the parent's
            // whole listing and remove this fragment.
            if (categoryWithProductses.size() > 0) {
                catListRVAdapterWithoutHeader = new CatListRVAdapterWithoutHeader(categoryWithProductses, new HashMap<String, String>(), getActivity());
                recyclerView.setAdapter(catListRVAdapterWithoutHeader);
                frag_subcat_visible = true;
            }
            else {
                ((Interfaces.viewCategory) getActivity()).onClickViewAll(this.parent_cat_id);
                ((MainActivity) getActivity()).removeSubCatFragment();
                frag_subcat_visible = false;
            }
        }else {
            ((Interfaces.viewCategory) getActivity()).onClickViewAll(this.parent_cat_id);
            ((MainActivity) getActivity()).removeSubCatFragment();
            frag_subcat_visible = false;
        }


    }


    @Override
    public void preexecute(String target) {
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String target) {
        if (response.getStatusLine().getStatusCode() == 200) {
            // Only a 200 reply replaces the list; otherwise the list built in onCreateView stays
            // for postexecute to filter.
            categoryWithProductses = Parser.parse_sub_categories(response,getActivity());
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost request_method) {
        return null;
    }


}
