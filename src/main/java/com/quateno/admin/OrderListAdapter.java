/*
 * Backs a ListView of orders, showing for each one its id, a status icon, the status, the payment
 * method and the total in the saved local currency, and narrows the rows with two filters.
 * mDataSet keeps the full list and mVisibleDataSet holds the rows shown; getCount and getView read
 * only the visible list. setFilter matches text against server id and email, and setFilterType
 * matches an exact order status. Each first resets the visible list to the full one, so a new
 * filter replaces the previous result instead of narrowing it further.
 */
package com.quateno.admin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.admin.DataBase.Orders;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends ArrayAdapter<Orders> {
    private final Activity context;
    private final String local_currency;
    private ItemFilter mFilter = new ItemFilter();
    private ItemFilterType mFilterType = new ItemFilterType();
    private ArrayList<Orders> mDataSet = new ArrayList<>();
    /**
     * Starts as the same list object as mDataSet; each filter result replaces it with a new list
     * and leaves mDataSet untouched.
     */
    private ArrayList<Orders> mVisibleDataSet = new ArrayList<>();
    private final SharedPreferences sp;

    public OrderListAdapter(Activity context, ArrayList<Orders> list) {
        super(context, R.layout.order_list_row, list.size());
        this.context=context;

        mDataSet = list;
        mVisibleDataSet = list;

        sp = context.getSharedPreferences("Users", Context.MODE_PRIVATE);
        // Read once here with an empty default, so a currency saved later appears only in a new
        // adapter; an empty value still leaves a leading space before the total.
        this.local_currency = sp.getString("local_currency", "");
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the recycled view is ignored.
        View rowView=inflater.inflate(R.layout.order_list_row, null,true);

        TextView order_id = (TextView) rowView.findViewById(R.id.order_id);
        TextView order_status = (TextView) rowView.findViewById(R.id.order_status);
        TextView pay_status = (TextView) rowView.findViewById(R.id.pay_status);
        TextView total_price = (TextView) rowView.findViewById(R.id.order_price);
        ImageView imgStatus = (ImageView) rowView.findViewById(R.id.status_image);

        // Statuses are compared case-insensitively; payment_pending shares the processing icon,
        // both cancel states share one icon, and any other status keeps the layout's own image.
        if (mVisibleDataSet.get(position).getOrderstatus().equalsIgnoreCase("initiated")){
            imgStatus.setImageResource(R.drawable.initiate);
        }else if (mVisibleDataSet.get(position).getOrderstatus().equalsIgnoreCase("completed")){
            imgStatus.setImageResource(R.drawable.checkmark);
        }else if (mVisibleDataSet.get(position).getOrderstatus().equalsIgnoreCase("processing")){
            imgStatus.setImageResource(R.drawable.process);
        }else if (mVisibleDataSet.get(position).getOrderstatus().equalsIgnoreCase("payment_pending")){
            imgStatus.setImageResource(R.drawable.process);
        }else if (mVisibleDataSet.get(position).getOrderstatus().equalsIgnoreCase("dispatched")){
            imgStatus.setImageResource(R.drawable.delivery_van);
        }else if (mVisibleDataSet.get(position).getOrderstatus().equalsIgnoreCase("cancelled") ||
                mVisibleDataSet.get(position).getOrderstatus().equalsIgnoreCase("cancel-request")){
            imgStatus.setImageResource(R.drawable.cancel_btn);
        }

        order_id.setText("# "+mVisibleDataSet.get(position).getOid());
        order_status.setText(Utils.capitalizeFirstLetter(mVisibleDataSet.get(position).getOrderstatus()));
        pay_status.setText(Utils.capitalizeFirstLetter(mVisibleDataSet.get(position).getPaymethod()));
        total_price.setText(local_currency +" "+mVisibleDataSet.get(position).getTotalorder());

        return rowView;
    }

    @Override
    public int getCount() {
        return mVisibleDataSet.size();
    }

    public void setFilter(String query){
        query = query.toLowerCase();
        // Resetting first means performFiltering, which reads mVisibleDataSet, always starts from
        // the full list.
        mVisibleDataSet = mDataSet;
        mFilter.filter(query);
    }

    public void setFilterType(String query){
        query = query.toLowerCase();
        mVisibleDataSet = mDataSet;
        mFilterType.filter(query);
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();
            String[] parts;
            // The query is split on single spaces, and an order matches only if every word occurs
            // in its "serverid email" text, so "42 shop" matches server id 142 with an email
            // containing shop. Two adjacent spaces produce an empty word, which every row
            // contains.
            if (filterString.contains(" ")){
                parts = filterString.split(" ");
            }else {
                parts = new String[1];
                parts[0] = filterString;
            }

            FilterResults results = new FilterResults();
            final List<Orders> list = mVisibleDataSet;

            int count = list.size();
            final ArrayList<Orders> nlist = new ArrayList<>(count);

            String filterableString = "";
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getServerid()+" "+list.get(i).getEmail();
                Boolean match = true;
                for (int j = 0; j < parts.length; j++){
                    if (!filterableString.toLowerCase().contains(parts[j])){
                        match = false;
                    }
                }

                if (match){
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            // performFiltering runs on a worker thread and publishResults on the main thread, so
            // the visible list is swapped and redrawn only on the main thread.
            mVisibleDataSet = (ArrayList<Orders>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    private class ItemFilterType extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();
            final List<Orders> list = mVisibleDataSet;

            int count = list.size();

            final ArrayList<Orders> nlist = new ArrayList<>(count);

            // An empty query keeps every order; otherwise only orders whose status equals the
            // query, ignoring case, remain.
            if (filterString.equalsIgnoreCase("")){
                for (int i = 0; i < count; i++) {
                    nlist.add(list.get(i));
                }
            }else {
                for (int i = 0; i < count; i++) {
                    if (list.get(i).getOrderstatus().equalsIgnoreCase(filterString)) {
                        nlist.add(list.get(i));
                    }
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            mVisibleDataSet = (ArrayList<Orders>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
