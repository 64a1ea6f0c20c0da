/*
 * Exercises the main browsing paths of MainActivity against the ShopServer. These are the home
 * rows and slider, paging on scroll, the drawer's categories and static pages, sub-category and
 * category pages, sorting and filtering through the RFAB menu, search with its popup, and refresh.
 * Screens are fragments swapped into R.id.flContent. The helpers therefore read whichever fragment
 * is on top, and wait through AppRun's polling until it is the expected class and its list has an
 * adapter. Two tests shrink a static page-size URL so paging shows up with the store's few items;
 * the Category one is restored afterwards.
 */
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
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.quateno.admin.DataBase.DatabaseHandler;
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

/** Home, drawer, sub-category page, category products, search, refresh. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * The fragment currently in the content frame; each screen these tests check is shown here.
     */
    private static Fragment top(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /**
     * The home, sub-category and category fragments all name their list R.id.catList, so this
     * works for whichever of them is on top.
     */
    private static RecyclerView list(MainActivity home) {
        return (RecyclerView) top(home).getView().findViewById(R.id.catList);
    }

    /** Waits until the Category fragment on top shows these products in its grid. */
    private static void grid(MainActivity home, String... products) {
        // Returns null while another fragment is on top or the adapter is unset. Null never equals
        // the expected list, so polling continues. The instanceof check comes first so list() is
        // never called on a fragment that has no catList.
        AppRun.untilShows(Arrays.asList(products), () -> top(home) instanceof Category && list(home).getAdapter() != null
                ? AppRun.shown(list(home), R.id.prod_name) : null);
    }

    private static void click(View root, String text) {
        View view = AppRun.find(root, text);
        if (view == null) throw new AssertionError("no view shows " + text);
        view.performClick();
    }

    /** Picks an RFAB item, then (for the sort dialogs) one of the dialog's choices. */
    private static void rfab(MainActivity home, String item, int choice) {
        // RFAB items are found by their label text inside the floating menu layout.
        click(home.findViewById(R.id.activity_main_rfal), item);
        // A sort item opens a dialog, and its radio choice is clicked by id. Choice 0 marks the
        // Filter item, which shows no dialog and instead swaps in AttributeFilterFragment.
        if (choice != 0) ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        else AppRun.until("the filter", () -> top(home) instanceof AttributeFilterFragment);
    }

    private static Menu menu(Activity screen) {
        // The toolbar menu may still be empty just after setup, so the helper waits until it has
        // items.
        AppRun.until("the menu", () -> ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().size() > 0);
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * A 50 px tall viewport makes the content taller than the view, so a large scroll y reaches
     * the bottom. Scrolling to 0 first makes sure the second call always moves the view and
     * reports a scroll, which is what asks for the next page here.
     */
    private static void scrollToEnd(NestedScrollView scroll) {
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 1080, 50);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
    }

    @Test
    public void homeShowsSlidesFeaturedAndCategoryRowsAndPagesOnScroll() {
        // Only create and start run here, so the static page URL below can be edited before the
        // remaining lifecycle steps.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, AppRun.start()).create().start();
        // Two categories a page, so the store's three top-level categories take two pages.
        AllCategories.url_next_f_cat = AllCategories.url_next_f_cat.replace("limit=5", "limit=2");
        // With two categories a page, the first page is the featured row plus Clothing and Home
        // And Kitchen. Gifts comes only after the scroll below.
        MainActivity home = main.postCreate(null).resume().visible().get();
        List<String> firstPage = Arrays.asList(
                "Featured Products: Classic Cotton T-shirt, Oxford Shirt, Stoneware Coffee Mug, Chocolate Truffle Cake",
                "Clothing: Classic Cotton T-shirt, Linen Summer Tee, Oxford Shirt, Slim Linen Shirt",
                "Home And Kitchen: Stoneware Coffee Mug, Travel Steel Mug, Cast Iron Skillet, Steel Saucepan");
        AppRun.untilShows(firstPage, () -> AppRun.rows(list(home)));

        SliderLayout slider = (SliderLayout) top(home).getView().findViewById(R.id.slider);
        HashSet<String> captions = new HashSet<>();
        // The slide order is not asserted, so the captions go into a set. Three moves cover the
        // three slides.
        for (int i = 0; i < 3; i++, slider.moveNextPosition(false)) captions.add(slider.getCurrentSlider().getDescription());
        assertEquals(new HashSet<>(Arrays.asList("Summer sale\nUp to 30% off tees", "New in the kitchen\nCast iron is back",
                "Gifts\nCakes delivered next day")), captions);

        scrollToEnd((NestedScrollView) top(home).getView().findViewById(R.id.nestedScrollView));
        List<String> bothPages = new ArrayList<>(firstPage);
        bothPages.add("Gifts: Chocolate Truffle Cake, Greeting Card Set");
        // The second page adds Gifts after the existing rows instead of replacing them.
        AppRun.untilShows(bothPages, () -> AppRun.rows(list(home)));
    }

    @Test
    public void drawerOpensSubCategoriesStaticPagesAndShare() {
        MainActivity home = AppRun.home();
        View drawer = home.findViewById(R.id.exList);
        ((View) AppRun.find(drawer, "Clothing").getParent()).findViewById(R.id.img_plus).performClick();
        // Shirts is shown only once the plus image next to Clothing has expanded that group.
        click(drawer, "Shirts");
        grid(home, "Oxford Shirt", "Slim Linen Shirt");
        assertEquals("Shirts", home.getSupportActionBar().getTitle());

        click(drawer, "Home");
        // The drawer's Home entry puts AllCategories back on top.
        AppRun.until("the home again", () -> top(home) instanceof AllCategories);

        String[] entries = {"Testimonial", "Contact", "Terms and Conditions", "Cancellation Policy", "Privacy Policy"};
        Class<?>[] screens = {Testimonials.class, ContactActivity.class, TnC.class, CancellationAndRefund.class, PrivacyPolicy.class};
        // Each static entry starts its own activity, checked by class in the same order as the
        // entries array.
        for (int i = 0; i < entries.length; i++) {
            click(drawer, entries[i]);
            assertEquals(screens[i].getName(), AppRun.nextActivity().getComponent().getClassName());
        }
        click(drawer, "Share app with friends");
        Intent chooser = AppRun.nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must end with the hosted URL from Constants.
        assertTrue(text, text.endsWith(Constants.hosted_url));
    }

    @Test
    public void parentCategoryShowsItsSubCategoriesOrItsProductsWhenItHasNone() {
        MainActivity home = AppRun.home();
        // Clothing has sub-categories, so tapping it opens SubCategories with one row for each.
        // Gifts, tapped from the drawer below, has none, so it opens the Category grid directly.
        click(list(home), "Clothing");
        AppRun.untilShows(Arrays.asList("T-shirts: Classic Cotton T-shirt, Linen Summer Tee", "Shirts: Oxford Shirt, Slim Linen Shirt"),
                () -> top(home) instanceof SubCategories && list(home).getAdapter() != null ? AppRun.rows(list(home)) : null);
        assertEquals("Clothing", home.getSupportActionBar().getTitle());

        click(home.findViewById(R.id.exList), "Gifts");
        grid(home, "Chocolate Truffle Cake", "Greeting Card Set");
        assertEquals("Gifts", home.getSupportActionBar().getTitle());
    }

    @Test
    public void categoryPagesAndSortsItsProductsAsAsked() {
        MainActivity home = AppRun.home();
        click(list(home), "Clothing");
        AppRun.until("the sub-categories", () -> top(home) instanceof SubCategories && list(home).getAdapter() != null);
        // Category.next_url_first is a static first-page URL. It is cut to one item a page and
        // restored in finally, so a failure does not leave later tests paging by one.
        String pageOfTen = Category.next_url_first;
        Category.next_url_first = pageOfTen.replace("limit=10", "limit=1"); // one product a page, so T-shirts has two
        try {
            click(list(home), "T-shirts");
            grid(home, "Classic Cotton T-shirt");
        } finally {
            Category.next_url_first = pageOfTen;
        }
        // Scrolling to the end requests the second page, which adds Linen Summer Tee.
        scrollToEnd((NestedScrollView) top(home).getView().findViewById(R.id.nestedScrollView));
        grid(home, "Classic Cotton T-shirt", "Linen Summer Tee");
        View bar = top(home).getView().findViewById(R.id.progressBar);
        // The progress bar hiding marks the end of the second page's request. Only after that can
        // the next scroll show whether another request starts.
        AppRun.until("the last page's request to end", () -> bar.getVisibility() == View.GONE);
        scrollToEnd((NestedScrollView) top(home).getView().findViewById(R.id.nestedScrollView));
        assertEquals("no page after the last", View.GONE, bar.getVisibility()); // a request shows it at once

        // Z to A puts Linen Summer Tee first. The popularity and price choices then reorder the
        // same two products in place.
        rfab(home, "Alphabetical", R.id.ZtoA);
        grid(home, "Linen Summer Tee", "Classic Cotton T-shirt");
        rfab(home, "Popular", R.id.PhtoPl);
        grid(home, "Classic Cotton T-shirt", "Linen Summer Tee");
        rfab(home, "Price", R.id.HtoL);
        grid(home, "Linen Summer Tee", "Classic Cotton T-shirt");
    }

    @Test
    public void featuredProductsSortAmongThemselves() {
        MainActivity home = AppRun.home();
        click(list(home), "Featured Products");
        AppRun.until("the featured products", () -> top(home) instanceof Category && list(home).getAdapter() != null);
        // Sorting the featured products keeps just those four and reorders them Z to A.
        rfab(home, "Alphabetical", R.id.ZtoA);
        grid(home, "Stoneware Coffee Mug", "Oxford Shirt", "Classic Cotton T-shirt", "Chocolate Truffle Cake");
    }

    @Test
    public void filterNarrowsTheCategoryByPriceAndAttribute() {
        MainActivity home = AppRun.home();
        click(list(home), "Clothing");
        AppRun.until("the sub-categories", () -> top(home) instanceof SubCategories && list(home).getAdapter() != null);
        click(list(home), "T-shirts");
        grid(home, "Classic Cotton T-shirt", "Linen Summer Tee");

        // Choice 0 opens no dialog. The filter fragment's view is then read as the filter form.
        rfab(home, "Filter", 0);
        View filter = top(home).getView();
        // The range bar is measured 1000 px wide with unspecified height, so its thumbs have
        // positions a touch can reach.
        View range = ((LinearLayout) filter.findViewById(R.id.range)).getChildAt(0);
        range.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        range.layout(0, 0, 1000, range.getMeasuredHeight());
        long now = SystemClock.uptimeMillis();
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 700, 10, 0)); // the upper thumb, nearer, to about 783
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 700, 10, 0));
        click(filter, "Apply");
        // The lowered upper bound leaves only the cheaper T-shirt.
        grid(home, "Classic Cotton T-shirt");

        // The filter offers the values that the category's attribute-key answer stored; it loads beside the pages.
        AppRun.until("the Material values", () -> new DatabaseHandler(AppRun.app()).getProductAttributeValues("11").size() == 3);
        // The filter is opened again so it is rebuilt with the stored Material values, which
        // include Linen.
        rfab(home, "Filter", 0);
        filter = top(home).getView();
        click(filter, "Linen");
        click(filter, "Apply");
        grid(home, "Linen Summer Tee");
    }

    @Test
    public void searchShowsMatchesInPopupAndGridOrSaysNoProductFound() {
        MainActivity home = AppRun.home();
        // The home's search action only starts SearchResultActivity. The query is then typed into
        // that screen's own SearchView.
        SearchView homeSearch = (SearchView) menu(home).findItem(R.id.action_search).getActionView();
        homeSearch.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();
        SearchResultActivity search = AppRun.follow(SearchResultActivity.class);
        SearchView box = (SearchView) menu(search).findItem(R.id.action_search).getActionView();
        RecyclerView grid = (RecyclerView) search.findViewById(R.id.searchItemList);

        // The query is set without submitting, yet results still show in both the grid and a
        // popup.
        box.setQuery("mug", false);
        AppRun.until("the matches' popup", () -> shadowOf(AppRun.app()).getLatestPopupWindow() != null);
        assertEquals(Arrays.asList("Stoneware Coffee Mug", "Travel Steel Mug"), AppRun.shown(grid, R.id.prod_name));
        assertEquals("17% off", ((TextView) grid.getChildAt(0).findViewById(R.id.off)).getText().toString()); // 299 for 249
        assertEquals("no discount", View.GONE, grid.getChildAt(1).findViewById(R.id.off).getVisibility());
        PopupWindow popup = shadowOf(AppRun.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView popupList = (RecyclerView) popup.getContentView().findViewById(R.id.rv);
        assertEquals(Arrays.asList("Stoneware Coffee Mug", "Travel Steel Mug"), AppRun.shown(popupList, R.id.prod_name));
        // Clicking the popup's second row starts ProductDetailActivity with that product's id, 202
        // for Travel Steel Mug.
        popupList.getChildAt(1).performClick();
        Intent product = AppRun.nextActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("202", product.getStringExtra("id"));
        // Out-of-stock products may stay, but the price range holds: 299 is in it, 549 is not.
        ((SearchListRecyclerViewAdapter) grid.getAdapter()).setFilter(1, false, 0, 300);
        // With the range 0 to 300, only the 299 mug stays. The popup has a separate adapter, so
        // the same filter is applied to it on its own.
        assertEquals(Arrays.asList("Stoneware Coffee Mug"), AppRun.shown(grid, R.id.prod_name));
        ((SearchListRecyclerViewAdapterPoppup) popupList.getAdapter()).setFilter(1, false, 0, 300);
        assertEquals(Arrays.asList("Stoneware Coffee Mug"), AppRun.shown(popupList, R.id.prod_name));

        // Clears earlier toasts so the wait below sees only the toast this query raises.
        ShadowToast.reset();
        box.setQuery("teapot", false);
        AppRun.until("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("No product found, please try something else.", ShadowToast.getTextOfLatestToast());
        // With no match, the no-results view shows and the grid hides.
        assertEquals(View.VISIBLE, search.findViewById(R.id.noResults).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void refreshRebuildsTheHomeFromTheServer() {
        MainActivity home = AppRun.home();
        // The fragment before refresh is kept so the wait can tell when refresh has replaced it.
        // Until then the old rows would match at once.
        Fragment before = top(home);
        shadowOf(home).clickMenuItem(R.id.refresh);
        AppRun.untilShows(Arrays.asList(
                "Featured Products: Classic Cotton T-shirt, Oxford Shirt, Stoneware Coffee Mug, Chocolate Truffle Cake",
                "Clothing: Classic Cotton T-shirt, Linen Summer Tee, Oxford Shirt, Slim Linen Shirt",
                "Home And Kitchen: Stoneware Coffee Mug, Travel Steel Mug, Cast Iron Skillet, Steel Saucepan",
                "Gifts: Chocolate Truffle Cake, Greeting Card Set"),
                () -> top(home) != before && list(home).getAdapter() != null ? AppRun.rows(list(home)) : null);
        // The drawer's first four labels show it was rebuilt as well, starting with Home.
        assertEquals(Arrays.asList("Home", "Clothing", "Home And Kitchen", "Gifts"),
                AppRun.texts(home.findViewById(R.id.exList), R.id.tv).subList(0, 4));
    }
}
