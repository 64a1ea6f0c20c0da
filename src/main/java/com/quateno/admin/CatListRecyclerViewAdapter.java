/*
 * Binds a list of CategoryWithProducts to home-screen rows, each inflated from the same layout. A
 * row whose id is "-2" shows only a static image, and its drawable is taken from the item's image
 * field. Every other row shows the category name and a horizontal nested list built by
 * ProdListRecyclerViewAdapterLimited. Both the name and the "view all" link pass the category id
 * to MainActivity.onClickparentCat, so the Context given to the constructor has to be a
 * MainActivity. The slider and page-change callbacks do nothing.
 */
package com.quateno.admin;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.quateno.admin.DataBase.CategoryWithProducts;

import java.util.ArrayList;
import java.util.HashMap;

public class CatListRecyclerViewAdapter
        extends RecyclerView.Adapter<CatListRecyclerViewAdapter.ViewHolder> implements BaseSliderView.OnSliderClickListener,ViewPagerEx.OnPageChangeListener {
    private final ArrayList<CategoryWithProducts> mValues;
    private final Context mListener;
    private  HashMap<String,String> url_maps;

    public CatListRecyclerViewAdapter(ArrayList<CategoryWithProducts> items,HashMap<String,String>url_maps, Context context) {
        mValues = items;
        mListener = context;
        this.url_maps = url_maps;
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only hands a
     * recycled holder back to the same position.
     */
    @Override
    public int getItemViewType(int position) {
        // Note that unlike in ListView adapters, types don't have to be contiguous
        return position ;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        getItemViewType(viewType);
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_item_new, parent, false);
        return new ViewHolder(view,1);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // For "-2" rows, the image field must hold a drawable resource id written as a decimal
        // string, or parseInt throws NumberFormatException.
        if(mValues.get(position).get_cId().equalsIgnoreCase("-2"))
        {
            holder.catContainer.setVisibility(View.GONE);
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.image_static.setBackgroundResource(Integer.parseInt(mValues.get(position).get_cImage()));

        }
        else {
            holder.mCatName.setText(mValues.get(position).get_cName());
            // Each bind builds a fresh horizontal layout manager for the nested list, replacing
            // whatever the holder had before.
            LinearLayoutManager llm = new LinearLayoutManager(mListener);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.mContentView.setLayoutManager(llm);
            // When the product list is null, no adapter is set, so the nested list keeps any
            // adapter from an earlier bind of this holder.
            if (mValues.get(position).get_cListProd() != null) {
                holder.mContentView.setAdapter(new ProdListRecyclerViewAdapterLimited(mValues.get(position).get_cListProd(), mListener));
            }

            // The listener captures the bound position. The cast throws ClassCastException if the
            // adapter was built with a Context that is not a MainActivity.
            holder.mViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.log("category id",mValues.get(position).get_cId());
                    ((MainActivity) mListener).onClickparentCat(mValues.get(position).get_cId());

                }
            });
            holder.mCatName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) mListener).onClickparentCat(mValues.get(position).get_cId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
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

    /**
     * Looks up the row's views once per holder, so onBindViewHolder only sets their content. The
     * viewType argument is not read.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {
        public final View mView;
        private TextView mCatName;
        private RecyclerView mContentView;
        private TextView mViewAll;
        LinearLayout catContainer;
        LinearLayout imageContainer;
        private ImageView image_static;
        private SliderLayout mDemoSlider;

        public ViewHolder(View view,int viewType) {
            super(view);

                mView = view;
            mCatName = (TextView) view.findViewById(R.id.catName);
                mContentView = (RecyclerView) view.findViewById(R.id.catItems);
                mViewAll = (TextView) view.findViewById(R.id.viewAll);
                catContainer =(LinearLayout)view.findViewById(R.id.cat_container);
                imageContainer =(LinearLayout)view.findViewById(R.id.image_container);
                image_static =(ImageView) view.findViewById(R.id.image_static);
        }
    }

}
