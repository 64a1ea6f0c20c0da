/*
 * Binds products to a list that shows titles only, used inside the search popup. Tapping a row
 * passes that product's id to the context, which must implement Interfaces.viewProduct. setFilter
 * sorts and filters in the same way as SearchListRecyclerViewAdapter.
 */
package com.quateno.admin;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchListRecyclerViewAdapterPoppup extends RecyclerView.Adapter<SearchListRecyclerViewAdapterPoppup.ViewHolder> {

    /**
     * Also serves as the tap target, so it must be a Context that implements
     * Interfaces.viewProduct.
     */
    private final Context mListener;
    private ArrayList<ProductDetail> mVisibleValues;
    private ArrayList<ProductDetail> mValues;
    private final String local_currency;
    private final SharedPreferences sp;

    public SearchListRecyclerViewAdapterPoppup(ArrayList<ProductDetail> items, Context listener) {
        // Keeps the caller's list itself, so the rows follow that list's contents whenever the
        // adapter is notified.
        mVisibleValues = items;
        mListener = listener;
        mValues = items;
        sp = mListener.getSharedPreferences("Users",Context.MODE_PRIVATE);
        local_currency=sp.getString("local_currency","");

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_item_search_popup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.mProdName.setText(Utils.capitalizeFirstLetter(mVisibleValues.get(position).getTitle()));
        try {
            // Each row's listener captures its bind position and sends the id of the product at
            // that position.
            holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Interfaces.viewProduct)mListener).viewProduct(mVisibleValues.get(position).getProd_id());
                }
        });
        }
        catch (Exception e){

        }

    }

    @Override
    public int getItemCount() {
        return mVisibleValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mProdName;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mProdName = (TextView) view.findViewById(R.id.prod_name);

        }

    }


    /**
     * Uses the same orders: 0 sorts titles descending, 1 ascending, 2 price descending, 3
     * ascending. It keeps items priced within [min, max] inclusive and, with inStockOnly, those
     * whose stock is above 0.
     */
    public void setFilter(final int sortOrder, boolean inStockOnly, float min, float max){
        ArrayList<ProductDetail> visibleValues = new ArrayList<>();

        // Sorting in place also reorders the list passed to the constructor.
        Collections.sort(mValues, new Comparator<ProductDetail>() {
            public int compare(ProductDetail left, ProductDetail right) {

                if(sortOrder == 0) {
                    return right.getTitle().compareTo(left.getTitle());
                } else if(sortOrder == 1){
                    return left.getTitle().compareTo(right.getTitle());
                } else if(sortOrder == 3){
                    return Float.compare(Float.parseFloat(left.getPrice()), Float.parseFloat(right.getPrice()));
                } else if(sortOrder == 2){
                    return Float.compare(Float.parseFloat(right.getPrice()), Float.parseFloat(left.getPrice()));
                } else {
                    return 1;
                }
            }
        });

        for(int i=0; i<mValues.size(); i++) {
            float value = Float.parseFloat(mValues.get(i).getPrice());
            if(value >= min && value <= max && (Integer.parseInt(mValues.get(i).getStock()) > 0 || !inStockOnly)){
                visibleValues.add(mValues.get(i));
            }
        }
        // The new list replaces the shown one, and notifyDataSetChanged rebuilds all rows.
        mVisibleValues = visibleValues;
        notifyDataSetChanged();
    }
}
