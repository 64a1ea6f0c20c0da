/*
 * Binds a list of Address objects to address_item rows, turning each address into three text lines
 * with join and wiring two buttons per row. The list is held by reference, so the row count and
 * contents follow whatever the owner puts in it, and the owner must call the adapter's notify
 * methods after changing it. The context passed in has two jobs: it starts the edit screen and,
 * cast to Interfaces.DeleteAdd, receives delete requests.
 */
package com.quateno.admin;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quateno.admin.DataBase.Address;
import com.quateno.admin.util.Interfaces;

import java.util.ArrayList;

/**
 * One row per saved address. Edit opens EditAddress with the address and its position (MyAddresses
 * shares the list, so update() there replaces the row); delete asks the host to delete it by id.
 */
public class AddressRecyclerAdapter extends RecyclerView.Adapter<AddressRecyclerAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy; getItemCount and onBindViewHolder read it directly.
     */
    private final ArrayList<Address> mValues;
    /**
     * Used as the launching context for EditAddress and as the delete handler, so it must
     * implement Interfaces.DeleteAdd or a delete tap throws ClassCastException.
     */
    private final Context mListener;

    public AddressRecyclerAdapter(ArrayList<Address> items, Context context) {
        mValues = items;
        mListener = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.address_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Address address = mValues.get(position);
        // Names join with a space and skip blank parts, so a first name alone shows with no
        // trailing space.
        holder.mName.setText(join(" ", address.getFname(), address.getLname()));
        // Street line, then a newline and the city, state, country and pin joined by commas; e.g.
        // add "12 Main St", city "Pune", pin "411001", the rest empty, gives "12 Main St\nPune,
        // 411001". A blank street leaves the second line alone with no leading newline.
        holder.mAddress.setText(join("\n", address.getAdd(),
                join(", ", address.getCity(), address.getState(), address.getCountry(), address.getPincode())));
        // A one-part join only filters the contact: null, empty or "null" shows as an empty view.
        holder.mContact.setText(join("", address.getContact()));
        holder.mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mListener, EditAddress.class);
                intent.putExtra("address", address);
                // The row index at bind time goes along so the edited address can be matched to
                // its row.
                intent.putExtra("position", position);
                mListener.startActivity(intent);
            }
        });
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Interfaces.DeleteAdd) mListener).deleteAddress(address.getId());
            }
        });
    }

    /**
     * Joins the parts that are set; unset fields hold null or the text "null".
     */
    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // A part counts only when it is non-null, non-empty and not "null" in any letter case.
            // The separator goes only between counted parts, so join(", ", "a", "NULL", "", "b")
            // gives "a, b" and all-blank input gives "".
            if (part != null && !part.isEmpty() && !part.equalsIgnoreCase("null")) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mName;
        public final TextView mAddress;
        public final TextView mContact;
        public final Button mEdit;
        public final Button mDelete;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mName = (TextView) view.findViewById(R.id.address_name);
            mAddress = (TextView) view.findViewById(R.id.address_lines);
            mContact = (TextView) view.findViewById(R.id.address_contact);
            mEdit = (Button) view.findViewById(R.id.address_edit);
            mDelete = (Button) view.findViewById(R.id.address_delete);
        }
    }
}
