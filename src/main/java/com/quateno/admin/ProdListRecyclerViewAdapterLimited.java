package com.quateno.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quateno.admin.DataBase.ProductDetail;

import java.util.ArrayList;

/**
 * The product cells of a home category row (horizontal list): the grid's cell binding and click
 * contract, in the narrower product_item_limited layout.
 */
public class ProdListRecyclerViewAdapterLimited extends ProdListRecyclerViewAdapter {

    public ProdListRecyclerViewAdapterLimited(ArrayList<ProductDetail> items, Context context) {
        super(items, context);
    }

    /**
     * Only the layout differs; product_item_limited must hold the same view ids that ViewHolder
     * looks up.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_item_limited, parent, false));
    }
}
