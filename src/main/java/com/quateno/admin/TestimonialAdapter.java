/*
 * Adapts a list of Feedback objects to testimonial_item rows showing name, feedback text and
 * photo. The list is held by reference, so the owner changes it and notifies the adapter. Each
 * row's three views are found once in its ViewHolder and refilled on every bind.
 */
package com.quateno.admin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.admin.DataBase.Feedback;

import java.util.ArrayList;

/**
 * One row per store testimonial: the customer's photo, name and feedback.
 */
public class TestimonialAdapter extends RecyclerView.Adapter<TestimonialAdapter.ViewHolder> {

    private final ArrayList<Feedback> mValues;
    /**
     * Used only as the Context for image loading.
     */
    private final Context mListener;

    public TestimonialAdapter(ArrayList<Feedback> items, Context context) {
        mValues = items;
        mListener = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.testimonial_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mName.setText(mValues.get(position).getName());
        holder.mFeedback.setText(mValues.get(position).getFeedback());
        // The photo is loaded only when its id is not blank or "null". Otherwise the recycled
        // ImageView keeps whatever it showed before.
        Utils.setImageWithCheck(mListener, mValues.get(position).getPhotoId(), holder.mImage);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row's views at inflation, so binding a recycled row doesn't search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mName;
        public final TextView mFeedback;
        public final ImageView mImage;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = (TextView) view.findViewById(R.id.testimonial_name);
            mFeedback = (TextView) view.findViewById(R.id.testimonial_feedback);
            mImage = (ImageView) view.findViewById(R.id.testimonial_image);
        }
    }
}
