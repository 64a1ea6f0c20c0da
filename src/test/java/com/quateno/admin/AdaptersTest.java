/*
 * Checks that the limited product list adapter shows a product's old price only when the product
 * has a discount. One helper creates and binds a single row through the adapter's own holder
 * callbacks, so no RecyclerView or layout pass is needed. Another builds products that differ only
 * in id and discount.
 */
package com.quateno.admin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.quateno.admin.DataBase.ProductDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Creates a holder with a bare FrameLayout as its parent and view type 0, then binds the given
     * position. The item view returned is what a list would show for that position.
     */
    private static <VH extends RecyclerView.ViewHolder> View row(RecyclerView.Adapter<VH> adapter, Context host, int position) {
        VH holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static ProductDetail product(String id, String discount) {
        ProductDetail p = new ProductDetail();
        p.setProd_id(id);
        p.setTitle("tea");
        p.setPrice("100");
        p.setDiscount(discount);
        return p;
    }

    @Test
    public void oldPriceShowsOnlyWithADiscount() {
        Context host = RuntimeEnvironment.getApplication();
        ProdListRecyclerViewAdapterLimited adapter = new ProdListRecyclerViewAdapterLimited(
                new ArrayList<>(Arrays.asList(product("1", "80"), product("2", "null"))), host);
        assertEquals(View.VISIBLE, row(adapter, host, 0).findViewById(R.id.oldPrice).getVisibility());
        // The second product's discount is the text "null", not a Java null. The data layer stores
        // a missing discount this way, and the adapter must treat it as no discount.
        assertEquals(View.GONE, row(adapter, host, 1).findViewById(R.id.oldPrice).getVisibility());
    }
}
