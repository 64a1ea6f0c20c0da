/*
 * Drives the account screens under Robolectric against the server AppRun serves: a test opens or
 * follows activities, types into fields by id, clicks buttons by their label and waits with
 * AppRun.until for toasts, adapters, dialogs or menu items. Tests share state through the Users
 * preferences, whose sessionid is sent as a raw Cookie header, the PersistentCookieStore and the
 * store's outbox file, from which sent reads mailed passwords and texted codes. Each test signs up
 * its own fresh address from newEmail, and toast resets ShadowToast after each read so every check
 * sees only the next toast.
 */
package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.CartProduct;
import com.quateno.admin.util.Parser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log-in, sign-up, password, profile, addresses, orders, tracking, log-out, testimonials. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void serve() {
        AppRun.serve();
    }

    @Test
    public void forgotPasswordMailsOneThatLogsIn() throws Exception {
        String email = newEmail();
        // The sign-up logs this user in, so the login menu item is reached through a Login the
        // sign-up already used.
        signUp(email);
        shadowOf(AppRun.home()).clickMenuItem(R.id.login);
        Login login = AppRun.follow(Login.class);

        click(login, "Forgot password?");
        AlertDialog forgot = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.email)).setText(email);
        // The positive button submits the address typed into the dialog's email field.
        forgot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("A new password has been sent to " + email + ".", toast());

        // After the reset the sign-up password secret1 no longer works, while the last word of the
        // newest outbox line naming the address does.
        assertEquals("Invalid email or password.", logIn(login, email, "secret1"));
        assertEquals("Logged in succesfully", logIn(login, email, sent(email)));
        assertNotNull(menu(AppRun.follow(MainActivity.class), R.id.logout));
    }

    @Test
    public void signUpOffersMembershipsThenLogsInOrSaysWhyNot() throws Exception {
        SignUp screen = AppRun.open(SignUp.class, new Intent(AppRun.app(), SignUp.class));
        Spinner memberships = screen.findViewById(R.id.spinner_membership);
        AppRun.until("the membership types", () -> memberships.getAdapter() != null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.membership_container).getVisibility());
        // Two membership types, with Wholesale at position 1.
        assertEquals(2, memberships.getAdapter().getCount());
        assertEquals("Wholesale", memberships.getAdapter().getItem(1));

        String email = newEmail();
        fill(screen, email);
        type(screen, R.id.c_password, "Secret1"); // differs from the password in case only
        click(screen, "Sign up");
        // The comparison is case-sensitive, so Secret1 against secret1 is refused before anything
        // is sent.
        assertEquals("Passwords do not match, Please enter same passwords", toast());
        type(screen, R.id.c_password, "secret1");
        memberships.setSelection(1);
        click(screen, "Sign up");
        AppRun.follow(Login.class);
        assertEquals("Logged in succesfully", toast());
        assertNotNull(menu(AppRun.follow(MainActivity.class), R.id.logout));
        HttpURLConnection profile = (HttpURLConnection) new URL("https://shop.example/user/home/?format=json").openConnection();
        profile.setRequestProperty("Cookie", users().getString("sessionid", ""));
        // Position 1 in the spinner is stored by the server as user_type 2, read here from the
        // profile JSON with the session the log-in saved.
        assertTrue(new String(profile.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"user_type\":2"));

        // The same screen still holds the same address, so a second sign-up hits the duplicate
        // check.
        click(screen, "Sign up");
        assertEquals("An account with this email already exists.", toast());
    }

    @Test
    public void changePasswordShowsTheServersFieldErrorsThenUpdates() {
        String email = newEmail();
        shadowOf(loggedIn(email)).clickMenuItem(R.id.changePass);
        ChangePassword screen = AppRun.follow(ChangePassword.class);
        type(screen, R.id.oldPass, "wrong");
        type(screen, R.id.newPass, "fresh2");
        type(screen, R.id.confirmPass, "Fresh2"); // differs in case only
        screen.findViewById(R.id.save).performClick();
        // The mismatch (fresh2 against Fresh2) is caught on the screen; the next toast is the
        // server's own field error, trailing CRLF included.
        assertEquals("Passwords do not match", toast());
        type(screen, R.id.confirmPass, "fresh2");
        screen.findViewById(R.id.save).performClick();
        assertEquals("Your current password is incorrect.\r\n", toast());

        // A CSRF token the server never issued is refused (403), whatever the session.
        PersistentCookieStore cookies = new PersistentCookieStore(AppRun.app());
        // Keeps the store's first cookie so it can be put back once the forged token has been
        // tried.
        Cookie issued = cookies.getCookies().get(0);
        cookies.clear();
        cookies.addCookie(new BasicClientCookie("csrftoken", "forged"));
        screen.findViewById(R.id.save).performClick();
        assertEquals("Something went wrong, please try again.", toast());
        cookies.clear();
        // Restoring the saved cookie lets the following save pass the token check again.
        cookies.addCookie(issued);

        type(screen, R.id.oldPass, "secret1");
        screen.findViewById(R.id.save).performClick();
        assertEquals("Password updated", toast());
        // A fresh Login accepts the new password.
        assertEquals("Logged in succesfully", logIn(AppRun.open(Login.class, new Intent(AppRun.app(), Login.class)), email, "fresh2"));
    }

    @Test
    public void profileShowsTheUserAndSavesEdits() {
        AppRun.serve();
        AppRun.open(Profile.class, new Intent(AppRun.app(), Profile.class));
        // With no session yet, opening Profile gives the generic error; the first argument is the
        // assertion's message.
        assertEquals("without a session", "Something went wrong, please try again later", toast());

        shadowOf(loggedIn(newEmail())).clickMenuItem(R.id.profile);
        Profile profile = AppRun.follow(Profile.class);
        // The sign-up typed asha and rao; the profile shows them capitalized.
        AppRun.until("the profile", () -> text(profile, R.id.fname).equals("Asha"));
        assertEquals("Rao", text(profile, R.id.lname));
        assertEquals("9876543210", text(profile, R.id.phone));

        type(profile, R.id.phone, "98765432101234");
        profile.findViewById(R.id.save).performClick();
        // Fourteen digits are refused with the server's field error.
        assertEquals("Enter a valid contact number.\r\n", toast());

        type(profile, R.id.phone, "9123456780");
        type(profile, R.id.lname, "iyer");
        type(profile, R.id.fname, "zoë");
        profile.findViewById(R.id.birthday).performClick();
        // Idling the main looper lets the date picker dialog appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // DatePickerDialog months are zero-based, so updateDate(1990, 0, 5) shows as 1990-1-5,
        // month one-based and without zero padding.
        assertEquals("1990-1-5", text(profile, R.id.birthday));
        profile.findViewById(R.id.save).performClick();
        assertEquals("Successfully Updated", toast());

        // A new Profile reloads from the server, proving the save stuck; the names come back
        // capitalized, including the non-ASCII first letter of zoë.
        Profile again = AppRun.open(Profile.class, new Intent(AppRun.app(), Profile.class));
        AppRun.until("the profile again", () -> text(again, R.id.phone).equals("9123456780"));
        assertEquals("Iyer", text(again, R.id.lname));
        assertEquals("Zoë", text(again, R.id.fname));
        assertEquals("1990-1-5", text(again, R.id.birthday));
    }

    @Test
    public void addressesAddEditAndDeleteOnScreenAndOnTheServer() {
        shadowOf(loggedIn(newEmail())).clickMenuItem(R.id.myAdd);
        Intent open = AppRun.nextActivity();
        // Built through a controller so the same list can later be paused and resumed.
        ActivityController<MyAddresses> list = Robolectric.buildActivity(MyAddresses.class, open).setup();
        AppRun.until("the empty list", () -> list.get().findViewById(R.id.noResults).getVisibility() == View.VISIBLE);

        list.get().findViewById(R.id.fab).performClick();
        EditAddress add = AppRun.follow(EditAddress.class);
        assertEquals("Add address", add.getSupportActionBar().getTitle());
        type(add, R.id.fname, "Asha");
        type(add, R.id.add, "12 MG Road");
        type(add, R.id.contact, "9876543210");
        add.findViewById(R.id.save).performClick();
        // Without a city the server answers a field error and the screen stays open.
        assertEquals("This field is required.\r\n", toast());
        type(add, R.id.city, "Pune");
        add.findViewById(R.id.save).performClick();
        assertEquals("Successfully Added", toast());
        assertTrue(add.isFinishing());
        // Cycling the list through pause and resume comes before the assert that expects the new
        // row.
        list.pause().resume();
        // An address row shows the street line and the city on separate lines.
        assertEquals("12 MG Road\nPune", text(row(list.get(), R.id.addresses, 0), R.id.address_lines));

        row(list.get(), R.id.addresses, 0).findViewById(R.id.address_edit).performClick();
        EditAddress edit = AppRun.follow(EditAddress.class);
        assertEquals("Asha", text(edit, R.id.fname));
        type(edit, R.id.city, "Mumbai");
        edit.findViewById(R.id.save).performClick();
        assertEquals("Successfully Updated", toast());

        // Reopened with the same intent, so this list comes from the server rather than from the
        // screen that was edited.
        MyAddresses saved = AppRun.open(MyAddresses.class, open);
        RecyclerView rows = saved.findViewById(R.id.addresses);
        AppRun.until("the saved list", () -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("12 MG Road\nMumbai", text(row(saved, R.id.addresses, 0), R.id.address_lines));
        row(saved, R.id.addresses, 0).findViewById(R.id.address_delete).performClick();
        assertEquals("Address deleted successfully", toast());
        // The delete empties the open list at once; the next fresh screen confirms the server
        // removed it too.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.noResults).getVisibility());

        MyAddresses after = AppRun.open(MyAddresses.class, open);
        AppRun.until("the list after the delete", () -> after.findViewById(R.id.noResults).getVisibility() == View.VISIBLE);
    }

    @Test
    public void ordersShowTheOrderItsLinesResumeAndCancel() throws Exception {
        AppRun.home();
        MainActivity home = loggedIn(newEmail());
        // An empty form with the session cookie places the order for this logged-in user and
        // answers its id.
        String oid = checkout("", users().getString("sessionid", ""));
        // Opened offline, the list offers its reload; back online, the tap loads the orders.
        ConnectivityManager net = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // A null active network reads as offline, so the list opens on its empty state instead of
        // loading.
        shadowOf(net).setActiveNetworkInfo(null);
        shadowOf(home).clickMenuItem(R.id.myOrder);
        Orders orders = AppRun.follow(Orders.class);
        assertEquals(View.VISIBLE, orders.findViewById(R.id.empty_items).getVisibility());
        shadowOf(net).setActiveNetworkInfo(online);
        orders.findViewById(R.id.empty_exclaimation).performClick();
        ListView list = orders.findViewById(R.id.listView_myProducts);
        // More than one row is needed because the adapter counts a loading row below the last
        // order.
        AppRun.until("the orders", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("# " + oid, text(row, R.id.order_id));
        assertEquals("Initiated", text(row, R.id.order_status));
        assertEquals("INR 348.0", text(row, R.id.order_price));

        touch(list, 1); // the loading row below the last order
        // Tapping the loading row starts no activity.
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        touch(list, 0);
        UpdateOrder order = AppRun.follow(UpdateOrder.class);
        assertEquals("Order id : " + oid, text(order, R.id.order_id));
        ViewGroup lines = order.findViewById(R.id.ordered_products);
        assertEquals(1, lines.getChildCount());
        assertEquals("Greeting Card Set", text(lines.getChildAt(0), R.id.name));
        assertEquals("Qty: 2", text(lines.getChildAt(0), R.id.quantity));
        // The order screen formats the same total with a leading space and a rupee sign, where the
        // list uses INR.
        assertEquals(" ₹ 348.0", text(order, R.id.total));

        order.findViewById(R.id.resume_order).performClick();
        Intent pay = AppRun.nextActivity();
        assertEquals(PaymentWebview.class.getName(), pay.getComponent().getClassName());
        // The resume link is built on the host from the custom_domain preference; after that key
        // is removed, a freshly opened order uses the other host the next assertion names.
        assertTrue(pay.getStringExtra("resume_order_url").startsWith("https://shop.example/checkout/?orderid=" + oid + "&hash="));
        users().edit().remove("custom_domain").commit();
        AppRun.open(UpdateOrder.class, order.getIntent()).findViewById(R.id.resume_order).performClick();
        assertTrue(AppRun.nextActivity().getStringExtra("resume_order_url").startsWith("https://store.example/checkout/?orderid=" + oid + "&hash="));

        order.findViewById(R.id.cancel_order).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Cancellation request sent successfully", toast());
        // The confirmed cancel is shown on the order screen at once and, on a reload below, as the
        // Cancel-request status.
        assertEquals("Cancellation requested.", text(order, R.id.rejection));

        ListView again = AppRun.open(Orders.class, new Intent(AppRun.app(), Orders.class)).findViewById(R.id.listView_myProducts);
        AppRun.until("the orders again", () -> again.getAdapter() != null && again.getAdapter().getCount() > 1);
        assertEquals("Cancel-request", text(again.getAdapter().getView(0, null, again), R.id.order_status));

        // The same order once the store has cancelled it, with no tax recorded.
        com.quateno.admin.DataBase.Orders cancelled = order.getIntent().getParcelableExtra("order");
        // Only the parcel is changed, so these two lines check the screen's display of a cancelled
        // order with an empty tax value: Canceled, and the price with two decimals.
        cancelled.setOrderstatus("cancelled");
        cancelled.setTaxJson("");
        UpdateOrder shown = AppRun.open(UpdateOrder.class, new Intent(AppRun.app(), UpdateOrder.class).putExtra("order", cancelled));
        assertEquals("Canceled", text(shown, R.id.rejection));
        assertEquals("348.00", text(shown, R.id.order_price));
    }

    /** Tracking an order by id and email, and a guest's cancellation of it. */
    @Test
    public void trackedOrderOpensAndAGuestCancelsItWithTheTextedCode() throws Exception {
        // A guest checkout: the customer fields ride on the form and no cookie is sent, so no
        // session is involved.
        String oid = checkout("&email=guest@mail.example&firstname=meera&contact=9876500123&address=1+Hill+Road&city=Pune", null);
        MainActivity home = AppRun.home();
        assertEquals("Something went wrong, please try again.", track(home, oid, "other@mail.example"));
        // null means the dialog opened a screen instead of showing a toast.
        assertNull(track(home, oid, "guest@mail.example"));
        UpdateOrder order = AppRun.follow(UpdateOrder.class);
        assertEquals("Order id : " + oid, text(order, R.id.order_id));
        // The first name is capitalized, followed by a space, then the contact and the email on
        // their own lines.
        assertEquals("Meera \n9876500123\nguest@mail.example", text(order, R.id.name));

        // A wrong code is refused and opens nothing.
        assertEquals("Something went wrong, please try again later", cancelWithCode(order, oid, "000000"));
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        // null makes cancelWithCode read the real code from the outbox line that names the order.
        assertEquals("Cancellation request sent successfully", cancelWithCode(order, oid, null));
        assertEquals(View.GONE, order.findViewById(R.id.cancel_order).getVisibility());
    }

    @Test
    public void logOutBringsBackTheLoggedOutMenu() {
        MainActivity home = loggedIn(newEmail());
        shadowOf(home).clickMenuItem(R.id.logout);
        assertEquals("Logged out succesfully", toast());
        assertNull(menu(home, R.id.login).findItem(R.id.profile));
    }

    /** The drawer's tap that opens this screen is BrowseJobsTest's. */
    @Test
    public void testimonialsListsThePublishedOnes() {
        Testimonials screen = AppRun.open(Testimonials.class, new Intent(AppRun.app(), Testimonials.class));
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        AppRun.until("the testimonials", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Asha", text(row(screen, R.id.my_recycler_view, 0), R.id.testimonial_name));
        assertEquals("The skillet is great.", text(row(screen, R.id.my_recycler_view, 1), R.id.testimonial_feedback));
    }

    // ---- helpers ----

    private static SharedPreferences users() {
        // The same preferences file the app keeps its session and domain in.
        return AppRun.app().getSharedPreferences("Users", Context.MODE_PRIVATE);
    }

    private static String newEmail() {
        // nanoTime makes each address new, so every test signs up an account no other test has
        // used.
        return "u" + System.nanoTime() + "@mail.example";
    }

    private static void fill(SignUp screen, String email) {
        // Values pair with ids by position; both password fields match, so the form passes as
        // filled.
        String[] values = {"asha", "rao", email, "9876543210", "secret1", "secret1"};
        int[] ids = {R.id.fname, R.id.lname, R.id.email, R.id.contact, R.id.password, R.id.c_password};
        for (int i = 0; i < ids.length; i++) type(screen, ids[i], values[i]);
    }

    /** Signs a user up (password secret1); answers the Login the app then starts, which logs in on opening. */
    private static Intent signUp(String email) {
        // Answers the Login intent without starting it, so callers choose whether to open it.
        SignUp screen = AppRun.open(SignUp.class, new Intent(AppRun.app(), SignUp.class));
        fill(screen, email);
        click(screen, "Sign up");
        Intent login = AppRun.nextActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        return login;
    }

    /** A new user, signed up and so logged in; answers the home screen the log-in opens. */
    private static MainActivity loggedIn(String email) {
        AppRun.open(Login.class, signUp(email));
        MainActivity home = AppRun.follow(MainActivity.class);
        // Drops the log-in toast so the test's next toast call waits for a new one.
        ShadowToast.reset();
        return home;
    }

    private static String logIn(Login login, String email, String password) {
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, "Login");
        return toast();
    }

    /** The track dialog from the menu; answers its toast, or null when it opened a screen. */
    private static String track(MainActivity home, String oid, String email) {
        shadowOf(home).clickMenuItem(R.id.trackOrder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.order_id)).setText(oid);
        ((EditText) dialog.findViewById(R.id.email_id)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for either outcome; peekNextStartedActivity leaves the started intent for
        // AppRun.follow to take.
        AppRun.until("the tracking", () -> ShadowToast.getLatestToast() != null || shadowOf(AppRun.app()).peekNextStartedActivity() != null);
        return ShadowToast.getLatestToast() == null ? null : toast();
    }

    /** Cancel order, Yes, then the code (null: the one texted) in the OTP dialog; answers the toast. */
    private static String cancelWithCode(UpdateOrder order, String oid, String code) throws Exception {
        order.findViewById(R.id.cancel_order).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latest dialog must be showing and hold the otp field, so the confirm dialog just
        // dismissed is not read by mistake.
        AppRun.until("the code dialog", () -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.otp) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt masks the contact down to its last three digits, so the guest's 9876500123
        // shows as **123.
        assertEquals("Enter OTP sent to your mobile number **123", ((TextView) dialog.findViewById(R.id.otp_text)).getText().toString());
        ((EditText) dialog.findViewById(R.id.otp)).setText(code != null ? code : sent("order " + oid));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return toast();
    }

    /** The last word of the newest text or mail the store sent (its outbox) that mentions what. */
    private static String sent(String what) throws Exception {
        // The shop.outbox system property names the file; lines are scanned from the end so the
        // newest match wins.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("shop.outbox")));
        for (int i = lines.size() - 1; i >= 0; i--)
            if (lines.get(i).contains(what)) return lines.get(i).substring(lines.get(i).lastIndexOf(' ') + 1);
        throw new AssertionError("nothing sent about " + what);
    }

    /**
     * Orders two greeting card sets (199, now 149) as PaymentWebview's checkout page would, which Robolectric's
     * WebView doesn't load: POST /checkout/ with the cart from Parser.getJSONfromCart and the session cookie.
     */
    private static String checkout(String form, String cookie) throws Exception {
        CartProduct cards = new CartProduct();
        cards.setProdID("302");
        cards.setName("Greeting Card Set");
        cards.setPrice("199");
        cards.setDiscountedPrice("149");
        cards.setQuantity(2);
        cards.setProduct_hash("h302");
        Cart cart = new Cart();
        cart.addProduct(cards);
        HttpURLConnection c = (HttpURLConnection) new URL("https://shop.example/checkout/").openConnection();
        c.setDoOutput(true);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (OutputStream out = c.getOutputStream()) {
            // The cart JSON is URL-encoded as the cart field, and form is appended as is, so a
            // non-empty form must start with an ampersand.
            out.write(("cart=" + URLEncoder.encode(Parser.getJSONfromCart(cart).toString(), "UTF-8") + form).getBytes(StandardCharsets.UTF_8));
        }
        String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The order id is the word-character argument the page passes to window.cart.empty.
        Matcher placed = Pattern.compile("window\\.cart\\.empty\\(\"(\\w+)\"\\)").matcher(page);
        // The page itself is the failure message, so a refused checkout shows what the server
        // answered.
        assertTrue(page, placed.find());
        return placed.group(1);
    }

    private static View button(View root, String text) {
        // Depth-first search for a Button whose text equals the label exactly; null when none
        // matches.
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) return root;
        // Only a ViewGroup is descended into; for any other view the condition ends the loop at
        // once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = button(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(Activity screen, String text) {
        // An unmatched label leaves button null, and performClick then throws
        // NullPointerException, failing the test.
        button(screen.getWindow().getDecorView(), text).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next toast, waited for (and then forgotten). */
    private static String toast() {
        // After reading, the toast is reset so the next call waits for a newer one instead of
        // repeating this one.
        AppRun.until("a toast", () -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** The home's options menu once it holds the item. */
    private static Menu menu(Activity home, int item) {
        Toolbar bar = home.findViewById(R.id.toolbar);
        // Waits for the toolbar menu to hold the item, since the menu may appear after the screen
        // opens.
        AppRun.until("the menu", () -> bar.getMenu().findItem(item) != null);
        return bar.getMenu();
    }

    /** Taps the list's i-th row as a finger would: down and up on it, then the press's delays. */
    private static void touch(ListView list, int i) {
        AppRun.shown(list, R.id.order_id);
        View target = list.getChildAt(i);
        // The row's centre in list coordinates, since dispatchTouchEvent takes positions relative
        // to the list.
        float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
        // ACTION_DOWN at time 0 and ACTION_UP 10 ms later at the same point make a short tap
        // rather than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The i-th row of the screen's RecyclerView, laid out. */
    private static View row(Activity screen, int list, int i) {
        View rows = screen.findViewById(list);
        // Measuring and laying out at 1080 by 1920 exactly makes the RecyclerView create its rows;
        // getChildAt then answers the i-th laid-out child.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return ((RecyclerView) rows).getChildAt(i);
    }
}
