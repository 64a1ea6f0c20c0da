/*
 * Lists the products of one order with name, image, quantity, prices in the saved local currency,
 * variant values, upsell text and option surcharges, and opens a dialog describing a product's
 * chosen options. getView builds each row from the CartProduct list passed in. The row's option
 * link calls showOptionsPopup with that product's options JSON. indexOfProduct finds a row by
 * product id, and also by variant id when one is given.
 */
package com.quateno.admin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateno.admin.DataBase.CartProduct;
import com.quateno.admin.util.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The superclass is built with no items; rows come from mProducts, whose size getCount returns.
 */
public class OrderProductListViewAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private ArrayList<CartProduct> mProducts;
    private final String local_currency;
    private final SharedPreferences sp;

    public OrderProductListViewAdapter(Activity context, ArrayList<CartProduct> crt_pro) {
        super(context, R.layout.order_item);
        this.context=context;
        mProducts = crt_pro;

        sp = context.getSharedPreferences("Users", Context.MODE_PRIVATE);
        this.local_currency = sp.getString("local_currency", "");
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the recycled view is ignored.
        View rowView=inflater.inflate(R.layout.order_item, null,true);

        TextView name = (TextView) rowView.findViewById(R.id.name);
        TextView oldprice = (TextView) rowView.findViewById(R.id.oldprice);
        TextView price = (TextView) rowView.findViewById(R.id.price);
        TextView quantity = (TextView) rowView.findViewById(R.id.quantity);
        ImageView image = (ImageView) rowView.findViewById(R.id.image);
        TextView tvVariantDetail = (TextView)rowView.findViewById(R.id.tvVariantDetail);
        TextView tvOptionDetail = (TextView)rowView.findViewById(R.id.tvOptionDetail);
        LinearLayout option_view = (LinearLayout)rowView.findViewById(R.id.option_view);
        TextView tv_upsell = (TextView)rowView.findViewById(R.id.upsellTv);
        TextView extra_charges = (TextView)rowView.findViewById(R.id.xtra_charges);

        Utils.setImageWithCheck(context,mProducts.get(position).getImage(),image);
        name.setText(Utils.capitalizeFirstLetter(mProducts.get(position).getName()));
        // This first text is always overwritten or hidden by the branch below; only the
        // strike-through flag carries over.
        oldprice.setText(local_currency+" "+Float.parseFloat(mProducts.get(position).getPrice()));
        oldprice.setPaintFlags(oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Without a discount only the line total is shown, price times quantity, so price "10.5"
        // with quantity 3 gives 31.5. With a discount, the struck-through old price shows the full
        // line total and price shows the discounted price times quantity. Either price text that
        // is not a number throws NumberFormatException.
        if (mProducts.get(position).getDiscountedPrice().equalsIgnoreCase("null")){
            oldprice.setVisibility(View.GONE);
            price.setText(local_currency+" "+
                    (Float.parseFloat(mProducts.get(position).getPrice())*mProducts.get(position).getQuantity()));
        }else {
            oldprice.setVisibility(View.VISIBLE);
            oldprice.setText(local_currency+" "+
                    (Float.parseFloat(mProducts.get(position).getPrice())*mProducts.get(position).getQuantity()));
            price.setText(local_currency+" "+
                    (Float.parseFloat(mProducts.get(position).getDiscountedPrice())*mProducts.get(position).getQuantity()));
        }

        // A quantity of -1 shows just the label with no number.
        if (mProducts.get(position).getQuantity() == -1){
            quantity.setText("Qty");
        }else {
            quantity.setText("Qty: " + mProducts.get(position).getQuantity().toString());
        }

        String variantString = "";
        // Variant details show only for a variant id that is non-null, non-empty and not "-1"; up
        // to three option values that are neither empty nor "null" are joined with ", ", so "Red"
        // and "XL" give "Red, XL".
        if (mProducts.get(position).getVariantId() != null && ! mProducts.get(position).getVariantId().equalsIgnoreCase("") &&
                ! mProducts.get(position).getVariantId().equalsIgnoreCase("-1")){
            if (!mProducts.get(position).getVariantOption1Value().equalsIgnoreCase("") && ! mProducts.get(position).getVariantOption1Value().equalsIgnoreCase("null")) {
                variantString += mProducts.get(position).getVariantOption1Value();
            }

            if (!mProducts.get(position).getVariantOption2Value().equalsIgnoreCase("") && ! mProducts.get(position).getVariantOption2Value().equalsIgnoreCase("null")) {
                variantString += ", "+mProducts.get(position).getVariantOption2Value();
            }

            if (!mProducts.get(position).getVariantOption3Value().equalsIgnoreCase("") && ! mProducts.get(position).getVariantOption3Value().equalsIgnoreCase("null")) {
                variantString += ", "+mProducts.get(position).getVariantOption3Value();
            }

            tvVariantDetail.setText(variantString);
        }else{
            tvVariantDetail.setVisibility(View.GONE);
        }

        // An options string of two characters or fewer, such as "[]", has nothing to list, so the
        // option row is hidden.
        if (mProducts.get(position).getOptions().length()<=2){
            option_view.setVisibility(View.GONE);
        }else {
            option_view.setVisibility(View.VISIBLE);
        }

        // position is final, so the listener opens the options of the row it was made for.
        tvOptionDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsPopup(mProducts.get(position).getOptions());
            }
        });

        for (int i = 0; i < Constants.catList.size(); i++){
            mProducts.get(position).getCatID().contains(Constants.catList.get(i));
        }

        Utils.log("upsell statement",mProducts.get(position).getUpsellStatement());
        // Upsell text is shown whenever it is non-empty.
        if (!mProducts.get(position).getUpsellStatement().equalsIgnoreCase("")){
            tv_upsell.setVisibility(View.VISIBLE);
            tv_upsell.setText(mProducts.get(position).getUpsellStatement());
        }else{
            tv_upsell.setVisibility(View.GONE);
        }

        // A positive wholesale price replaces the price text set above with the wholesale line
        // total and its percent, and hides the old price.
        if (mProducts.get(position).getWs_discounted_price() > 0) {
            price.setText(local_currency + " " + (mProducts.get(position).getWs_discounted_price() * mProducts.get(position).getQuantity()) + " (" + mProducts.get(position).getWs_discount_percent() + "%) off");
            oldprice.setVisibility(View.GONE);
        }

        if (!mProducts.get(position).getOption_price().isEmpty()){
            // The option surcharge is parsed as a float and multiplied by quantity, so "2.5" with
            // quantity 2 shows 5.0; zero, a negative value or empty text hides the line.
            float xtra_price = Float.parseFloat(mProducts.get(position).getOption_price());
            if (xtra_price > 0) {
                extra_charges.setVisibility(View.VISIBLE);
                extra_charges.setText("Extra charges:  "+local_currency + " " + (xtra_price *
                        mProducts.get(position).getQuantity()));
            }else{
                extra_charges.setVisibility(View.GONE);
            }
        }else{
            extra_charges.setVisibility(View.GONE);
        }

        return rowView;

    };

    private void showOptionsPopup(String strOptions){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.options_orderlist_popup, null);
        LinearLayout mainContainer = (LinearLayout) popupView.findViewById(R.id.main_container);

        try {
            // Options are a JSON array. Each entry's option object gives the row title, and its
            // type decides how value is read: select and radio take value.text, checkbox
            // concatenates the text of every object in the value array with no separator, file
            // loads value as an image into the now visible container, and any other type shows
            // value as plain text.
            JSONArray jsonArray = new JSONArray(strOptions);

            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject obj = jsonArray.getJSONObject(i);

                //--- Inflate row and bind views -----//
                View rowItem = inflater.inflate(R.layout.option_listorder_row, null);
                TextView title = (TextView)rowItem.findViewById(R.id.title);
                TextView value = (TextView)rowItem.findViewById(R.id.value);
                LinearLayout imgcont = (LinearLayout)rowItem.findViewById(R.id.imgContainer);
                ImageView img = (ImageView)rowItem.findViewById(R.id.img);

                //---set attributes of the various views -----//
                title.setText(obj.getJSONObject("option").getString("name"));

                if (obj.getJSONObject("option").getString("type").equalsIgnoreCase("select")
                        || obj.getJSONObject("option").getString("type").equalsIgnoreCase("radio")){
                    value.setText(obj.getJSONObject("value").getString("text"));
                }
                else if (obj.getJSONObject("option").getString("type").equalsIgnoreCase("checkbox")){
                    for (int j = 0; j < obj.getJSONArray("value").length(); j++){
                        value.setText(value.getText().toString()+
                            obj.getJSONArray("value").getJSONObject(j).getString("text"));
                    }
                }
                else if (obj.getJSONObject("option").getString("type").equalsIgnoreCase("file")){
                    imgcont.setVisibility(View.VISIBLE);
                    value.setVisibility(View.GONE);
                    Utils.setImageWithCheck(context, obj.getString("value"), img);
                }
                else{
                    value.setText(obj.getString("value"));
                }


                mainContainer.addView(rowItem);
            }


        } catch (JSONException e) {
            // A malformed entry stops rows from being added, but the dialog still opens with the
            // rows added so far.
            e.printStackTrace();
        }

        builder.setView(popupView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /* returns the position of the product with the given product and variant ids, or -1 */
    public int indexOfProduct(String prod_id,  String variant_id){
        // variant_id must not be null, since isEmpty is called on it. An empty or "null" variant
        // returns the first row with the product id and ignores variants. Ids are compared
        // case-insensitively.
        for (int i = 0; i < mProducts.size(); i++) {
            if (!variant_id.isEmpty() && !variant_id.equalsIgnoreCase("null")){
                if (mProducts.get(i).getProdID().equalsIgnoreCase(prod_id)
                        && variant_id.equalsIgnoreCase(mProducts.get(i).getVariantId())){
                    return i;
                }
            }else{
                if (mProducts.get(i).getProdID().equalsIgnoreCase(prod_id)){
                    return i;
                }
            }
        }
        return -1;
    }
}
