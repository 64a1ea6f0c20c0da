package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.daimajia.slider.library.SliderLayout;
import com.quateno.admin.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Jobs 3–7 and 22: home, drawer, sub-category page, category products, search, refresh. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /** The home screen after the start chain, its four rows loaded. */
    private static MainActivity home() {
        MainActivity home = AppRun.home();
        AppRun.until("the home rows", () -> rows(list(home)).size() == 4 && !rows(list(home)).get(3).endsWith(": "));
        return home;
    }

    private static Fragment top(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private static RecyclerView list(MainActivity home) {
        return (RecyclerView) top(home).getView().findViewById(R.id.catList);
    }

    /** Lays the list out at full length so that every item is bound, then reads the texts with this id. */
    private static List<String> shown(View list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return AppRun.texts(list, id);
    }

    /** Category rows as "name: product, product". */
    private static List<String> rows(RecyclerView rows) {
        shown(rows, R.id.catName);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            out.add(AppRun.texts(row, R.id.catName).get(0) + ": " + TextUtils.join(", ", AppRun.texts(row, R.id.prod_name)));
        }
        return out;
    }

    /** The product grid of the Category fragment on top, once its request is answered. */
    private static List<String> grid(MainActivity home) {
        AppRun.until("the category's products", () -> top(home) instanceof Category && list(home).getAdapter() != null
                && top(home).getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return shown(list(home), R.id.prod_name);
    }

    private static void click(View root, String text) {
        View view = AppRun.find(root, text);
        if (view == null) throw new AssertionError("no view shows " + text);
        view.performClick();
    }

    /** Picks an RFAB item, then (for the sort dialogs) one of the dialog's choices. */
    private static void rfab(MainActivity home, String item, int choice) {
        click(home.findViewById(R.id.activity_main_rfal), item);
        if (choice != 0) ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        else AppRun.until("the filter", () -> top(home) instanceof AttributeFilterFragment);
    }

    private static Menu menu(Activity screen) {
        AppRun.until("the menu", () -> ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().size() > 0);
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    private static void scrollToEnd(NestedScrollView scroll) {
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 1080, 50);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
    }

    @Test
    public void homeShowsSlidesFeaturedAndCategoryRowsAndPagesOnScroll() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppRun.start()).create().start();
        // Two categories a page, so the store's three top-level categories take two pages.
        AllCategories.url_next_f_cat = AllCategories.url_next_f_cat.replace("limit=5", "limit=2");
        MainActivity home = main.postCreate(null).resume().visible().get();
        AppRun.until("the first page of rows", () -> rows(list(home)).size() == 3 && !rows(list(home)).get(2).endsWith(": "));
        assertEquals(Arrays.asList(
                "Featured Products: Classic Cotton T-shirt, Oxford Shirt, Stoneware Coffee Mug, Chocolate Truffle Cake",
                "Clothing: Classic Cotton T-shirt, Linen Summer Tee, Oxford Shirt, Slim Linen Shirt",
                "Home And Kitchen: Stoneware Coffee Mug, Travel Steel Mug, Cast Iron Skillet, Steel Saucepan"), rows(list(home)));

        SliderLayout slider = (SliderLayout) top(home).getView().findViewById(R.id.slider);
        HashSet<String> captions = new HashSet<>();
        for (int i = 0; i < 3; i++, slider.moveNextPosition(false)) captions.add(slider.getCurrentSlider().getDescription());
        assertEquals(new HashSet<>(Arrays.asList("Summer sale\nUp to 30% off tees", "New in the kitchen\nCast iron is back",
                "Gifts\nCakes delivered next day")), captions);

        scrollToEnd((NestedScrollView) top(home).getView().findViewById(R.id.nestedScrollView));
        AppRun.until("the next page of rows", () -> rows(list(home)).size() == 4 && !rows(list(home)).get(3).endsWith(": "));
        assertEquals("Gifts: Chocolate Truffle Cake, Greeting Card Set", rows(list(home)).get(3));
    }

    @Test
    public void drawerOpensSubCategoriesStaticPagesAndShare() {
        MainActivity home = home();
        View drawer = home.findViewById(R.id.exList);
        ((View) AppRun.find(drawer, "Clothing").getParent()).findViewById(R.id.img_plus).performClick();
        click(drawer, "Shirts");
        assertEquals(Arrays.asList("Oxford Shirt", "Slim Linen Shirt"), grid(home));
        assertEquals("Shirts", home.getSupportActionBar().getTitle());

        click(drawer, "Home");
        AppRun.until("the home again", () -> top(home) instanceof AllCategories);

        String[] entries = {"Testimonial", "Contact", "Terms and Conditions", "Cancellation Policy", "Privacy Policy"};
        Class<?>[] screens = {Testimonials.class, ContactActivity.class, TnC.class, CancellationAndRefund.class, PrivacyPolicy.class};
        for (int i = 0; i < entries.length; i++) {
            click(drawer, entries[i]);
            assertEquals(screens[i].getName(), AppRun.nextActivity().getComponent().getClassName());
        }
        click(drawer, "Share app with friends");
        Intent chooser = AppRun.nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith(Constants.hosted_url));
    }

    @Test
    public void parentCategoryShowsItsSubCategoriesOrItsProductsWhenItHasNone() {
        MainActivity home = home();
        click(list(home), "Clothing");
        AppRun.until("the sub-categories", () -> top(home) instanceof SubCategories && list(home).getAdapter() != null);
        assertEquals(Arrays.asList("T-shirts: Classic Cotton T-shirt, Linen Summer Tee", "Shirts: Oxford Shirt, Slim Linen Shirt"),
                rows(list(home)));
        assertEquals("Clothing", home.getSupportActionBar().getTitle());

        click(home.findViewById(R.id.exList), "Gifts");
        assertEquals(Arrays.asList("Chocolate Truffle Cake", "Greeting Card Set"), grid(home));
        assertEquals("Gifts", home.getSupportActionBar().getTitle());
    }

    @Test
    public void categoryPagesAndSortsItsProductsAsAsked() {
        MainActivity home = home();
        click(list(home), "Clothing");
        AppRun.until("the sub-categories", () -> top(home) instanceof SubCategories && list(home).getAdapter() != null);
        String pageOfTen = Category.next_url_first;
        Category.next_url_first = pageOfTen.replace("limit=10", "limit=1"); // one product a page, so T-shirts has two
        try {
            click(list(home), "T-shirts");
            assertEquals(Arrays.asList("Classic Cotton T-shirt"), grid(home));
        } finally {
            Category.next_url_first = pageOfTen;
        }
        scrollToEnd((NestedScrollView) top(home).getView().findViewById(R.id.nestedScrollView));
        assertEquals(Arrays.asList("Classic Cotton T-shirt", "Linen Summer Tee"), grid(home));
        scrollToEnd((NestedScrollView) top(home).getView().findViewById(R.id.nestedScrollView));
        assertEquals("no page after the last", View.GONE, top(home).getView().findViewById(R.id.progressBar).getVisibility());

        rfab(home, "Alphabetical", R.id.ZtoA);
        assertEquals(Arrays.asList("Linen Summer Tee", "Classic Cotton T-shirt"), grid(home));
        rfab(home, "Popular", R.id.PhtoPl);
        assertEquals(Arrays.asList("Classic Cotton T-shirt", "Linen Summer Tee"), grid(home));
        rfab(home, "Price", R.id.HtoL);
        assertEquals(Arrays.asList("Linen Summer Tee", "Classic Cotton T-shirt"), grid(home));
    }

    @Test
    public void filterNarrowsTheCategoryByPriceAndAttribute() {
        MainActivity home = home();
        click(list(home), "Clothing");
        AppRun.until("the sub-categories", () -> top(home) instanceof SubCategories && list(home).getAdapter() != null);
        click(list(home), "T-shirts");
        assertEquals(Arrays.asList("Classic Cotton T-shirt", "Linen Summer Tee"), grid(home));

        rfab(home, "Filter", 0);
        View filter = top(home).getView();
        View range = ((LinearLayout) filter.findViewById(R.id.range)).getChildAt(0);
        range.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        range.layout(0, 0, 1000, range.getMeasuredHeight());
        long now = SystemClock.uptimeMillis();
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 700, 10, 0)); // the upper thumb, nearer, to about 783
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 700, 10, 0));
        click(filter, "Apply");
        assertEquals(Arrays.asList("Classic Cotton T-shirt"), grid(home));

        rfab(home, "Filter", 0);
        filter = top(home).getView();
        click(filter, "Linen");
        click(filter, "Apply");
        assertEquals(Arrays.asList("Linen Summer Tee"), grid(home));
    }

    @Test
    public void searchShowsMatchesInPopupAndGridOrSaysNoProductFound() {
        MainActivity home = home();
        SearchView homeSearch = (SearchView) menu(home).findItem(R.id.action_search).getActionView();
        homeSearch.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();
        SearchResultActivity search = AppRun.follow(SearchResultActivity.class);
        SearchView box = (SearchView) menu(search).findItem(R.id.action_search).getActionView();
        RecyclerView grid = (RecyclerView) search.findViewById(R.id.searchItemList);

        box.setQuery("mug", false);
        AppRun.until("the matches", () -> grid.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Stoneware Coffee Mug", "Travel Steel Mug"), shown(grid, R.id.prod_name));
        PopupWindow popup = shadowOf(AppRun.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView popupList = (RecyclerView) popup.getContentView().findViewById(R.id.rv);
        assertEquals(Arrays.asList("Stoneware Coffee Mug", "Travel Steel Mug"), shown(popupList, R.id.prod_name));
        popupList.getChildAt(1).performClick();
        Intent product = AppRun.nextActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("202", product.getStringExtra("id"));

        ShadowToast.reset();
        box.setQuery("teapot", false);
        AppRun.until("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("No product found, please try something else.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.noResults).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void refreshRebuildsTheHomeFromTheServer() {
        MainActivity home = home();
        Fragment before = top(home);
        shadowOf(home).clickMenuItem(R.id.refresh);
        AppRun.until("the rebuilt home", () -> top(home) != before && list(home).getAdapter() != null
                && rows(list(home)).size() == 4 && !rows(list(home)).get(3).endsWith(": "));
        assertEquals(Arrays.asList(
                "Featured Products: Classic Cotton T-shirt, Oxford Shirt, Stoneware Coffee Mug, Chocolate Truffle Cake",
                "Clothing: Classic Cotton T-shirt, Linen Summer Tee, Oxford Shirt, Slim Linen Shirt",
                "Home And Kitchen: Stoneware Coffee Mug, Travel Steel Mug, Cast Iron Skillet, Steel Saucepan",
                "Gifts: Chocolate Truffle Cake, Greeting Card Set"), rows(list(home)));
        assertEquals(Arrays.asList("Home", "Clothing", "Home And Kitchen", "Gifts"),
                AppRun.texts(home.findViewById(R.id.exList), R.id.tv).subList(0, 4));
    }
}
