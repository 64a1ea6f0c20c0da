package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.quateno.admin.DataBase.Address;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.util.Interfaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /** A host of the address rows, recording the delete MyAddresses would send. */
    public static class Host extends Activity implements Interfaces.DeleteAdd {
        String deleted;
        @Override public void deleteAddress(String id) { deleted = id; }
    }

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
    public void productCellTapOpensThatProduct() {
        SearchResultActivity host = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        ArrayList<ProductDetail> products = new ArrayList<>(Arrays.asList(product("7", "null"), product("42", "null")));
        row(new ProdListRecyclerViewAdapter(products, host), host, 1).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("42", open.getStringExtra("id"));
    }

    @Test
    public void oldPriceShowsOnlyWithADiscount() {
        Context host = RuntimeEnvironment.getApplication();
        ProdListRecyclerViewAdapterLimited adapter = new ProdListRecyclerViewAdapterLimited(
                new ArrayList<>(Arrays.asList(product("1", "80"), product("2", "null"))), host);
        assertEquals(View.VISIBLE, row(adapter, host, 0).findViewById(R.id.oldPrice).getVisibility());
        assertEquals(View.GONE, row(adapter, host, 1).findViewById(R.id.oldPrice).getVisibility());
    }

    @Test
    public void addressRowEditsAndDeletesThatAddress() {
        Address first = new Address(), second = new Address();
        first.setId("3");
        second.setId("9");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        View row = row(new AddressRecyclerAdapter(new ArrayList<>(Arrays.asList(first, second)), host), host, 1);

        row.findViewById(R.id.address_edit).performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(EditAddress.class.getName(), edit.getComponent().getClassName());
        assertEquals("9", ((Address) edit.getParcelableExtra("address")).getId());
        assertEquals(1, edit.getIntExtra("position", -1));

        row.findViewById(R.id.address_delete).performClick();
        assertEquals("9", host.deleted);
    }
}
