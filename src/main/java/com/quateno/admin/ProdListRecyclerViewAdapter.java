/*
 * Binds each ProductDetail to a product_item cell: capitalised title, first image, and a price
 * block that switches between a plain price and a struck-out price with a discounted price and
 * percentage. The Context passed in serves both for image loading and as the click target, cast to
 * Interfaces.viewProduct on each tap. Cells are recycled, so every bind sets visibility explicitly
 * for both price layouts.
 */
package com.quateno.admin;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;

import java.util.ArrayList;

/**
 * Product cells of a category grid. The list is kept by reference: Category appends pages to it
 * and calls notifyDataSetChanged. A tap opens the product through the host's viewProduct.
 */
public class ProdListRecyclerViewAdapter extends RecyclerView.Adapter<ProdListRecyclerViewAdapter.ViewHolder> {

    private final ArrayList<ProductDetail> mValues;
    /**
     * Must be a Context that also implements Interfaces.viewProduct; otherwise the cast in the
     * click listener throws ClassCastException on a tap.
     */
    private final Context mListener;

    public ProdListRecyclerViewAdapter(ArrayList<ProductDetail> items, Context context) {
        mValues = items;
        mListener = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The product is captured as final, so the click listener opens the product this holder
        // was last bound to.
        final ProductDetail product = mValues.get(position);
        holder.mProdName.setText(Utils.capitalizeFirstLetter(product.getTitle()));
        // Reads element 0 of the images array, so each product needs at least one image entry.
        // Blank or "null" urls leave the ImageView as it is.
        Utils.setImageWithCheck(mListener, product.getImages()[0], holder.mImage);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Interfaces.viewProduct) mListener).viewProduct(product.getProd_id());
            }
        });

        // "discount" holds the discounted price; without one only the price shows.
        String discount = product.getDiscount();
        // The old price goes through Float.parseFloat, so "499" shows as "₹ 499.0". The
        // strike-through flag is set on every bind, and visibility decides whether it is seen.
        holder.mOldPrice.setText("₹ " + Float.parseFloat(product.getPrice()));
        holder.mOldPrice.setPaintFlags(holder.mOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The text "null" counts as no discount, just like an empty or missing value.
        if (discount != null && !discount.equalsIgnoreCase("") && !discount.equalsIgnoreCase("null")) {
            holder.mOldPrice.setVisibility(View.VISIBLE);
            holder.mDiscount.setVisibility(View.VISIBLE);
            holder.mProdPrice.setText("₹ " + discount);
            float price = Float.parseFloat(product.getPrice());
            // The percentage is the saving over the full price, rounded: price 500 with discount
            // 400 gives (500 - 400) * 100 / 500 = 20, shown as "20% off".
            holder.mDiscount.setText(Math.round((price - Float.parseFloat(discount)) * 100 / price) + "% off");
        } else {
            // Both views are hidden explicitly because a recycled holder may still be visible from
            // an earlier discounted product.
            holder.mOldPrice.setVisibility(View.GONE);
            holder.mDiscount.setVisibility(View.GONE);
            // Without a discount the price text is shown unparsed, so "499" appears as "₹ 499",
            // unlike the parsed old price.
            holder.mProdPrice.setText("₹ " + product.getPrice());
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mProdName;
        public final TextView mDiscount;
        public final TextView mProdPrice;
        public final ImageView mImage;
        private final TextView mOldPrice;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mProdName = (TextView) view.findViewById(R.id.prod_name);
            mDiscount = (TextView) view.findViewById(R.id.off);
            mProdPrice = (TextView) view.findViewById(R.id.prod_price);
            mImage = (ImageView) view.findViewById(R.id.prod_image);
            mOldPrice = (TextView) view.findViewById(R.id.oldPrice);
        }
    }
}
