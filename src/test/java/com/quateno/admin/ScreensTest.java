/*
 * Robolectric tests for code that runs without the shop server: the cart's reload on resume, the
 * update screen's store link, the four static pages, and the attribute filter fragment. State
 * passes through the "Users" preferences, the static CartActivity.cart_changed flag and the
 * attributes that Parser.parse_attributes stores before the fragment is created. Host is a bare
 * activity that records what the fragment reports.
 */
package com.quateno.admin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateno.admin.attributemodel.AttributeFilterModel;
import com.quateno.admin.util.Parser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens, fragment and service that work without the shop server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Six ordinary arguments fill id, title, price, quantity, discounted_price and options_charge;
     * %1$s reuses the id for the hash, so id 7 gives "h7". Stock is fixed at 9.
     */
    private static final String LINE = "{\"id\":\"%s\",\"title\":\"%s\",\"price\":%s,\"quantity\":%s,\"stock\":9,\"image\":\"\","
            + "\"cat_id\":\"3,\",\"bank\":\"true\",\"moq\":\"\",\"discounted_price\":\"%s\",\"COD\":1,\"storeid\":\"1\","
            + "\"optionValue1\":\"\",\"optionValue2\":\"\",\"optionValue3\":\"\",\"variant_id\":\"\",\"hash\":\"h%1$s\","
            + "\"options\":\"[]\",\"options_charge\":\"%s\",\"ws_discount_price\":0}";

    private SharedPreferences users() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Users", Context.MODE_PRIVATE);
    }

    // ---- CartActivity ----

    @Test
    public void cartReloadsWhenChangedAndSaysWhenEmpty() {
        // One line: Green tea, id 7, price 20.5, quantity 2, with empty discount and options
        // charge.
        users().edit().putString("cartJson", "[" + String.format(LINE, "7", "Green tea", "20.5", "2", "", "") + "]").commit();
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class).setup();
        TextView empty = (TextView) controller.get().findViewById(R.id.emptyCart);
        assertEquals(View.GONE, empty.getVisibility());

        // PaymentWebview emptied the cart on the server's word.
        users().edit().putString("cartJson", "[]").commit();
        // The flag tells onResume to reread the stored cart; the reload clears it again.
        CartActivity.cart_changed = true;
        controller.pause().resume();

        assertFalse(CartActivity.cart_changed);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Your cart is empty", empty.getText().toString());
        // With nothing in the cart, checkout is disabled.
        assertFalse(controller.get().findViewById(R.id.checkout).isEnabled());
    }

    // ---- UpdateApp ----

    @Test
    public void updateAppOpensTheStoreListing() {
        UpdateApp update = Robolectric.buildActivity(UpdateApp.class).setup().get();
        update.findViewById(R.id.update).performClick();
        Intent next = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The store link is a market URI built from the app's package name.
        assertEquals("market://details?id=com.quateno.admin", next.getDataString());
    }

    // ---- static pages ----

    @Test
    public void staticPagesShowTheirTitleAndText() {
        // The two arrays run in parallel, pairing each page class with its title and text strings;
        // each page is used as a StaticPage.
        Class<?>[] pages = {ContactActivity.class, TnC.class, PrivacyPolicy.class, CancellationAndRefund.class};
        int[][] strings = {{R.string.page_contact_title, R.string.page_contact_text}, {R.string.page_tnc_title, R.string.page_tnc_text},
                {R.string.page_privacy_title, R.string.page_privacy_text}, {R.string.page_cancellation_title, R.string.page_cancellation_text}};
        for (int i = 0; i < pages.length; i++) {
            @SuppressWarnings("unchecked")
            StaticPage page = Robolectric.buildActivity((Class<StaticPage>) pages[i]).setup().get();
            assertEquals(page.getString(strings[i][0]), ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
            assertEquals(page.getString(strings[i][1]), ((TextView) page.findViewById(R.id.page_text)).getText().toString());
        }
    }

    // ---- AttributeFilterFragment ----

    public static class Host extends FragmentActivity implements AttributeFilterFragment.ApplyFilterInterface {
        /**
         * The last arguments given to applyFilter; priceCalls counts price-filter calls, so the
         * test can show Apply leaves price alone.
         */
        String params;
        ArrayList<String> values;
        ArrayList<AttributeFilterModel> state;
        int priceCalls;

        @Override
        public void applyFilter(String attributeParams, ArrayList<String> selectedValues, ArrayList<AttributeFilterModel> newAttributeFilters) {
            params = attributeParams;
            values = selectedValues;
            state = newAttributeFilters;
        }

        @Override
        public void applyPriceFilter(int sort, boolean excludeOutOfStock, float minPrice, float maxPrice) {
            priceCalls++;
        }
    }

    @Test
    public void attributeFilterRestoresTicksAndBuildsAttrParam() {
        // Category 3 has Colour and Size in group 5; Volume belongs to category 4 only.
        Parser.parse_attributes("{\"objects\":["
                + "{\"id\":21,\"n\":\"Colour\",\"so\":1,\"f\":true,\"ft\":\"checkbox\",\"kgp\":{\"id\":5,\"n\":\"Look\",\"so\":1,\"gcats\":[{\"id\":3}]},"
                + "\"kvs\":[{\"id\":11,\"v\":\"Red\"},{\"id\":12,\"v\":\"Blue\"}]},"
                + "{\"id\":22,\"n\":\"Size\",\"so\":2,\"f\":true,\"ft\":\"checkbox\",\"kgp\":{\"id\":5,\"n\":\"Look\",\"so\":1,\"gcats\":[{\"id\":3}]},"
                + "\"kvs\":[{\"id\":13,\"v\":\"M\"}]},"
                + "{\"id\":23,\"n\":\"Volume\",\"so\":1,\"f\":true,\"ft\":\"checkbox\",\"kgp\":{\"id\":6,\"n\":\"Bottle\",\"so\":2,\"gcats\":[{\"id\":4}]},"
                + "\"kvs\":[{\"id\":14,\"v\":\"1 L\"}]}]}", RuntimeEnvironment.getApplication());
        // A previous selection of Red for attribute 21, which the fragment should show as ticked.
        AttributeFilterModel red = new AttributeFilterModel();
        red.setAttr_id("21");
        red.setAttr_value("Red");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AttributeFilterFragment fragment = AttributeFilterFragment.getInstance("3", new ArrayList<>(Arrays.asList(red)), 0, 100);
        // commitNow creates the fragment's view at once, so the test can read it on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        LinearLayout container = (LinearLayout) fragment.getView().findViewById(R.id.attrContainer);
        Map<String, CheckBox> boxes = new HashMap<>();
        // Only the CheckBox children are kept, keyed by their label.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof CheckBox)
                boxes.put(((CheckBox) container.getChildAt(i)).getText().toString(), (CheckBox) container.getChildAt(i));
        }
        // Volume is missing because its group belongs to category 4 only.
        assertEquals(new HashSet<>(Arrays.asList("Red", "Blue", "M")), boxes.keySet());
        assertTrue(boxes.get("Red").isChecked());
        assertFalse(boxes.get("Blue").isChecked());

        boxes.get("M").setChecked(true);
        fragment.getView().findViewById(R.id.apply).performClick();
        // The parameter joins the value ids of the ticked boxes, Red 11 and M 13, after "&attr=".
        assertEquals("&attr=11,13", host.params);
        assertEquals(Arrays.asList("Red", "M"), host.values);
        // The newly ticked M of attribute 22 is appended after the restored Red, at index 1.
        assertEquals("22", host.state.get(1).getAttr_id());
        assertEquals("M", host.state.get(1).getAttr_value());
        assertEquals(0, host.priceCalls);
    }
}
