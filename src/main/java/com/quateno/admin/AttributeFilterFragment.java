/*
 * Builds a filter screen from the local database. For every category id it walks attribute groups,
 * their keys and their values, adding a bold key name and one check box per value. Each box is
 * tagged with its AttributeValue and kept in boxes. Boxes start ticked when the filters passed to
 * getInstance contain the same key id and value text. A price slider appears only when the minimum
 * is below the maximum, and its moves are kept in selectedMin, selectedMax and rangeChanged. Apply
 * reads the boxes and the range and makes one call to the host activity, which must implement
 * ApplyFilterInterface.
 */
package com.quateno.admin;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.attributemodel.AttributeFilterModel;
import com.quateno.admin.attributemodel.AttributeGroup;
import com.quateno.admin.attributemodel.AttributeKey;
import com.quateno.admin.attributemodel.AttributeValue;
import com.quateno.admin.util.RangeSeekBar;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Lists the filterable attribute values of a category (or of a comma-joined list of categories)
 * as check boxes, with a price range. Apply hands the host "&attr=<value id>,<value id>" (or ""),
 * the ticked values and the ticks to restore next time; a changed range is added to it as
 * "&p__gte=<min>&p__lte=<max>".
 */
public class AttributeFilterFragment extends Fragment {

    /**
     * Implemented by the hosting activity; apply casts getActivity() to it.
     */
    public interface ApplyFilterInterface {
        void applyFilter(String attributeParams, ArrayList<String> selectedValues, ArrayList<AttributeFilterModel> newAttributeFilters);

        void applyPriceFilter(int sort, boolean excludeOutOfStock, float minPrice, float maxPrice);
    }

    /**
     * Ticks from the previous apply, held by reference. getInstance replaces the empty default
     * only when a list is given, and isSelected reads it while the boxes are built.
     */
    private ArrayList<AttributeFilterModel> filters = new ArrayList<>();
    /**
     * Every check box created, in screen order; apply reads their checked state and tags.
     */
    private final ArrayList<CheckBox> boxes = new ArrayList<>();
    /**
     * Start at the argument bounds and follow the slider; they are sent only when rangeChanged is
     * true.
     */
    private float selectedMin, selectedMax;
    private boolean rangeChanged = false;

    /**
     * catId may hold several ids separated by commas; the whole-number prices become floats in
     * onCreateView.
     */
    public static AttributeFilterFragment getInstance(String catId, ArrayList<AttributeFilterModel> attributeFilters, int minPrice, int maxPrice) {
        AttributeFilterFragment fragment = new AttributeFilterFragment();
        Bundle args = new Bundle();
        args.putString("catId", catId);
        args.putInt("minPrice", minPrice);
        args.putInt("maxPrice", maxPrice);
        fragment.setArguments(args);
        if (attributeFilters != null) {
            fragment.filters = attributeFilters;
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attribute_filter, container, false);
        LinearLayout attrContainer = (LinearLayout) view.findViewById(R.id.attrContainer);
        DatabaseHandler db = new DatabaseHandler(getActivity());

        // Group rows are stored once per key, so the same group comes back more than once.
        HashSet<String> groupIds = new HashSet<>();
        // Split on commas and trimmed, so "4, 9" queries "#4#" and "#9#"; an empty or missing
        // catId still runs one pass with an empty id.
        for (String cid : getArguments().getString("catId", "").split(",")) {
            for (AttributeGroup group : db.getProductAttributeGroupForCategory("#" + cid.trim() + "#")) {
                // HashSet.add returns false for an id already seen, so each group's keys are
                // listed once, even across several categories.
                if (!groupIds.add(group.getGroup_id())) {
                    continue;
                }
                for (AttributeKey key : db.getProductAttributeKeyForGroupId(group.getGroup_id())) {
                    ArrayList<AttributeValue> values = db.getProductAttributeValues(key.getAttribute_key_id());
                    // Keys with no values get neither a heading nor boxes.
                    if (values.isEmpty()) {
                        continue;
                    }
                    TextView name = new TextView(getActivity());
                    name.setText(key.getName());
                    name.setTypeface(null, Typeface.BOLD);
                    attrContainer.addView(name);
                    for (AttributeValue value : values) {
                        CheckBox box = new CheckBox(getActivity());
                        box.setText(value.getValue());
                        // The tag carries the whole AttributeValue, which apply reads back to
                        // build ids, values and the saved state.
                        box.setTag(value);
                        box.setChecked(isSelected(value));
                        attrContainer.addView(box);
                        boxes.add(box);
                    }
                }
            }
        }

        // Bundle ints widen to float here, so the labels show them with a decimal, e.g. 100 as
        // "100.0".
        final float minPrice = getArguments().getInt("minPrice"), maxPrice = getArguments().getInt("maxPrice");
        selectedMin = minPrice;
        selectedMax = maxPrice;
        final TextView minPriceTV = (TextView) view.findViewById(R.id.minPrice);
        final TextView maxPriceTV = (TextView) view.findViewById(R.id.maxPrice);
        minPriceTV.setText("" + minPrice);
        maxPriceTV.setText("" + maxPrice);
        // With min equal to or above max there is no range to drag, so the price block is hidden,
        // rangeChanged stays false and price is left out of the request.
        if (minPrice < maxPrice) {
            RangeSeekBar<Float> seekBar = new RangeSeekBar<>(minPrice, maxPrice, getActivity());
            seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {
                    selectedMin = minValue;
                    selectedMax = maxValue;
                    // Any slider move marks the range as chosen, even one that ends back at the
                    // original bounds.
                    rangeChanged = true;
                    minPriceTV.setText("" + minValue);
                    maxPriceTV.setText("" + maxValue);
                }
            });
            ((LinearLayout) view.findViewById(R.id.range)).addView(seekBar);
        } else {
            view.findViewById(R.id.priceContainer).setVisibility(View.GONE);
        }

        view.findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
        return view;
    }

    private boolean isSelected(AttributeValue value) {
        for (AttributeFilterModel filter : filters) {
            // Restoring matches by key id and value text, not by value id, so any value with the
            // same text under the same key is ticked.
            if (value.getAttribute_key_id().equals(filter.getAttr_id()) && value.getValue().equals(filter.getAttr_value())) {
                return true;
            }
        }
        return false;
    }

    private void apply() {
        ArrayList<String> ids = new ArrayList<>(), values = new ArrayList<>();
        ArrayList<AttributeFilterModel> state = new ArrayList<>();
        for (CheckBox box : boxes) {
            if (!box.isChecked()) {
                continue;
            }
            AttributeValue value = (AttributeValue) box.getTag();
            // Ids go into the request, the text values into the host's list, and key id with value
            // text into the saved state that isSelected checks next time.
            ids.add(value.getAttribute_value_id());
            values.add(value.getValue());
            AttributeFilterModel model = new AttributeFilterModel();
            model.setAttr_id(value.getAttribute_key_id());
            model.setAttr_value(value.getValue());
            state.add(model);
        }
        String params;
        if (ids.isEmpty()) {
            params = "";
        } else {
            // E.g. ticked ids 12 and 15 give "&attr=12,15".
            params = "&attr=" + TextUtils.join(",", ids);
        }
        // One request: applyFilter and applyPriceFilter would each reload the grid at once, mixing
        // their answers.
        if (rangeChanged) {
            // Floats print with a decimal, so a range of 100 to 500 appends
            // "&p__gte=100.0&p__lte=500.0"; with no ticks, params starts with it.
            params += "&p__gte=" + selectedMin + "&p__lte=" + selectedMax;
        }
        ((ApplyFilterInterface) getActivity()).applyFilter(params, values, state);
    }
}
