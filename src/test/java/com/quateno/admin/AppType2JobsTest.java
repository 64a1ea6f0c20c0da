/*
 * Drives the second home layout's drawer, search box and footer links against the ShopServer,
 * reading the drawer back as text after each step. The drawer starts empty and only the refresh
 * listener fills it. The same refresh also stores the attribute values it downloads in SQLite. The
 * test then expands a group, opens a child and a group, filters by search text, and follows the
 * how-it-works and testimonial links. Server answers arrive as main-looper callbacks, so each
 * check waits through AppRun's polling.
 */
package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ScrollView;

import com.quateno.admin.DataBase.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The second home layout, opened directly (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class AppType2JobsTest {

    /** The drawer's rows as shown: group labels, and child labels indented. */
    private static List<String> rows(ExpandableListView drawer) {
        // Measuring and laying out at 1080 by 4000 makes the list create a child view for each row
        // that fits. Only then does getChildCount match the number of rows shown.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            // A row without a group header text is a child row. It gets two leading spaces, so
            // T-shirts under Clothing reads "  T-shirts" and tap can tell children from groups.
            List<String> group = AppRun.texts(drawer.getChildAt(i), R.id.lblListHeader);
            rows.add(group.isEmpty() ? "  " + AppRun.texts(drawer.getChildAt(i), R.id.lblListItem).get(0) : group.get(0));
        }
        return rows;
    }

    private static void tap(ExpandableListView drawer, String row) {
        // The index into the rows read by rows() is used as the list position. This holds while
        // the first row shown is position 0.
        int i = rows(drawer).indexOf(row);
        assertTrue(row + " in " + rows(drawer), i >= 0);
        drawer.performItemClick(drawer.getChildAt(i), i, drawer.getItemIdAtPosition(i));
    }

    private static void awaitTitle(AppType2Activity home, String title) {
        // The title is polled rather than asserted, because it may be set only after later
        // main-looper work.
        AppRun.until("the category " + title, () -> title.equals(String.valueOf(home.getSupportActionBar().getTitle())));
    }

    @Test
    public void drawerListsCategoriesFiltersAndOpensThemAndHowItWorks() {
        AppRun.serve();
        // A null Intent is passed because nothing in the app starts this activity. AppRun.serve
        // runs first so the refresh has a server to answer it.
        AppType2Activity home = AppRun.open(AppType2Activity.class, null);
        ExpandableListView drawer = home.findViewById(R.id.exList);
        assertEquals(Collections.emptyList(), rows(drawer));

        home.onRefresh(); // the swipe-refresh gesture's listener
        // The three rows are the store's top-level categories, all collapsed.
        AppRun.until("the drawer to fill", () -> rows(drawer).size() == 3);
        assertEquals("the refresh stores the attributes it downloads", 3,
                new DatabaseHandler(AppRun.app()).getProductAttributeValues("11").size());
        assertEquals(Arrays.asList("Clothing", "Home And Kitchen", "Gifts"), rows(drawer));
        tap(drawer, "Clothing");
        // Expanding Clothing inserts its children right after it, with an "All Clothing" entry
        // ahead of the real sub-categories.
        assertEquals(Arrays.asList("Clothing", "  All Clothing", "  T-shirts", "  Shirts", "Home And Kitchen", "Gifts"), rows(drawer));
        tap(drawer, "  T-shirts");
        awaitTitle(home, "T-shirts");
        tap(drawer, "Clothing"); // collapses it again

        EditText search = home.findViewById(R.id.search);
        search.setText("mug"); // a child's name keeps its parent
        // The filter result is waited for, and it must leave only the parent group of the matching
        // child.
        AppRun.until("the search filter", () -> rows(drawer).equals(Arrays.asList("Home And Kitchen")));
        search.setText("gift");
        AppRun.until("the search filter", () -> rows(drawer).equals(Arrays.asList("Gifts")));
        tap(drawer, "Gifts");
        awaitTitle(home, "Gifts");

        // follow opens the started page so its layout can be checked. For the testimonial link,
        // only the started Intent's class is needed.
        home.findViewById(R.id.howItWorks).performClick();
        HowItWorks page = AppRun.follow(HowItWorks.class);
        assertTrue(((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0) instanceof ScrollView);
        home.findViewById(R.id.testimonial).performClick();
        assertEquals(Testimonials.class.getName(), AppRun.nextActivity().getComponent().getClassName());
    }
}
