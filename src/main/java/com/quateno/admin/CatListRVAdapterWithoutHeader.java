/*
 * Fills a vertical list of CategoryWithProducts rows, each with a title and a horizontal product
 * strip shown by ProdListRecyclerViewAdapterLimited. Each bind builds a fresh horizontal layout
 * manager and strip adapter for that row. The context passed in builds the strip's adapter and,
 * cast to Interfaces.viewCategory, receives the row's category id when the title or view all is
 * tapped.
 */
package com.quateno.admin;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateno.admin.DataBase.CategoryWithProducts;
import com.quateno.admin.util.Interfaces;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * CatListRecyclerViewAdapter's category rows without the slider, for SubCategories: each row is a
 * sub-category with its horizontal product list; its name or "view all" opens that category
 * through the host's onClickViewAll.
 */
public class CatListRVAdapterWithoutHeader extends RecyclerView.Adapter<CatListRVAdapterWithoutHeader.ViewHolder> {
    /**
     * The caller's list, held by reference; row count and content follow it.
     */
    private final ArrayList<CategoryWithProducts> mValues;
    private final Context mListener;

    /**
     * url_maps is the slider's image map in CatListRecyclerViewAdapter; with no slider it is
     * unused.
     */
    public CatListRVAdapterWithoutHeader(ArrayList<CategoryWithProducts> items, HashMap<String, String> url_maps, Context context) {
        mValues = items;
        mListener = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Read once and captured, so the click listener sends the id of the category bound here.
        final String cid = mValues.get(position).get_cId();
        holder.mCatName.setText(mValues.get(position).get_cName());
        // A new horizontal manager on each bind, because a RecyclerView rejects a layout manager
        // already attached to another one, so rows cannot share one.
        LinearLayoutManager llm = new LinearLayoutManager(mListener);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.mContentView.setLayoutManager(llm);
        // Rows whose product list is null get no new strip adapter.
        if (mValues.get(position).get_cListProd() != null) {
            holder.mContentView.setAdapter(new ProdListRecyclerViewAdapterLimited(mValues.get(position).get_cListProd(), mListener));
        }
        // One listener serves both the title and view all; the cast happens on tap, so a context
        // without Interfaces.viewCategory fails only then.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Interfaces.viewCategory) mListener).onClickViewAll(cid);
            }
        };
        holder.mViewAll.setOnClickListener(open);
        holder.mCatName.setOnClickListener(open);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private TextView mCatName;
        private RecyclerView mContentView;
        private TextView mViewAll;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mCatName = (TextView) view.findViewById(R.id.catName);
            mContentView = (RecyclerView) view.findViewById(R.id.catItems);
            mViewAll = (TextView) view.findViewById(R.id.viewAll);
        }
    }
}
