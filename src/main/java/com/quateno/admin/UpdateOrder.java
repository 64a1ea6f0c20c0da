/*
 * Shows one order passed in through the launching intent and lets the user ask for its
 * cancellation. onCreate reads the order and the "Users" preferences, fills the summary views from
 * the order's JSON fields, ticks the progress icons, and adds one row per ordered product. The
 * cancel button either posts the cancellation straight away when a session id is stored, or first
 * fetches an OTP with a GET and posts only after the user enters it. The activity implements
 * Callbacks and hands itself to GetRequest and PostRequest; its preexecute, processResponse,
 * preparePostData and postexecute hooks drive the progress dialog, cookie capture, request body
 * and result display. The fields useOtp, sessionCookie and cancelOtp carry state from the OTP
 * fetch through the OTP dialog to the final post.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.OrderCart;
import com.quateno.admin.DataBase.PostRequest;
import com.quateno.admin.util.Parser;
import com.joshdholtz.sentry.Sentry;
import com.joshdholtz.sentry.Sentry.SentryEventBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects an Orders parcelable under the intent extra "order"; onCreate reads it without a null
 * check, so it must always be supplied.
 */
public class UpdateOrder extends AppCompatActivity implements Callbacks {

    TextView orderId, total, orderPrice, customerName, address, payMethod;
    LinearLayout orderedProducts;

    ArrayList<String> statusList;
    String orderStatus, orderUrl;

    com.quateno.admin.DataBase.Orders order;

    Button archivedButton;

    ImageView initiatedIcon, inProcessIcon, deliveredIcon, completedIcon;
    TextView discount, shippingCharges, total_final, rejectionText;

    Button cancelButton;
    RelativeLayout cancelLayout;
    LinearLayout orderProgress;
    boolean cancelPending = false;
    /**
     * errorMessage starts empty, and postexecute shows its generic failure text while it stays
     * empty.
     */
    String cancelUrl, otpUrl, cancelOtp, errorMessage = "";
    /**
     * useOtp tells preparePostData to add the OTP and cookie header to the next POST; loggedIn is
     * set in onCreate from the stored session id.
     */
    boolean useOtp = false, loggedIn = false;
    SharedPreferences prefs;
    /**
     * sessionCookie holds the "sessionid=...;" pair taken from the OTP response's Set-Cookie
     * headers.
     */
    String userName, sessionCookie;

    private Toolbar toolbar;
    private Button resume_order;

    /**
     * Default only; onCreate rebuilds it from the stored custom domain before any click can read
     * it.
     */
    private String url_resume_order = "https://store.example/checkout/?";


    ProgressDialog progressDialog;
    private TextView codCharges;
    private LinearLayout cod_container;
    private LinearLayout ws_disc_container;
    private TextView ws_discount_tv;
    private TextView tax_text;
    private TextView taxCharges;
    /**
     * Starts as "0" so the total arithmetic still works when the tax JSON has no total_tax_amount.
     */
    private String total_tax = "0";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_order);

        prefs = getSharedPreferences("Users", MODE_PRIVATE);
        userName = prefs.getString("userName", "test");
        url_resume_order = "https://" + prefs.getString("custom_domain", "store.example").replace("http://", "") + "/checkout/?";

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        payMethod = (TextView) findViewById(R.id.pay_method);
        orderId = (TextView) findViewById(R.id.order_id);
        codCharges = (TextView) findViewById(R.id.codcharges);
        orderPrice = (TextView) findViewById(R.id.order_price);

        total = (TextView) findViewById(R.id.total);
        address = (TextView) findViewById(R.id.add);
        customerName = (TextView) findViewById(R.id.name);
        orderedProducts = (LinearLayout) findViewById(R.id.ordered_products);

        archivedButton = (Button) findViewById(R.id.archived);

        discount = (TextView) findViewById(R.id.discount);
        shippingCharges = (TextView) findViewById(R.id.shipping_charges);
        total_final = (TextView) findViewById(R.id.total_final);

        initiatedIcon = (ImageView) findViewById(R.id.initiated);
        inProcessIcon = (ImageView) findViewById(R.id.inprocess);
        deliveredIcon = (ImageView) findViewById(R.id.delivered);
        completedIcon = (ImageView) findViewById(R.id.completed);

        rejectionText = (TextView) findViewById(R.id.rejection);
        cancelButton = (Button) findViewById(R.id.cancel_order);
        cancelLayout = (RelativeLayout) findViewById(R.id.cancel_layout);
        orderProgress = (LinearLayout) findViewById(R.id.order_progress);

        ws_disc_container = (LinearLayout) findViewById(R.id.ws_disc_containrer);
        ws_discount_tv = (TextView) findViewById(R.id.ws_discount);
        cod_container = (LinearLayout) findViewById(R.id.cod_container);

        tax_text = (TextView) findViewById(R.id.tax_text);
        taxCharges = (TextView) findViewById(R.id.tax_charge);

        // Any non-empty stored sessionid counts as logged in, which picks the direct POST over the
        // OTP path when cancelling.
        if (prefs.getString("sessionid", "").equalsIgnoreCase(""))
            loggedIn = false;
        else
            loggedIn = true;

        // One dialog is reused for both the OTP and the cancellation request; preexecute swaps its
        // message before each show.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Requesting cancellation, please wait...");
        progressDialog.setCancelable(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            order = (com.quateno.admin.DataBase.Orders) extras.getParcelable("order");
        }
        // The resume-payment button appears only for initiated orders whose hash is neither null
        // nor the text "null", and then only if the payment method is not Cash-On-Delivery.
        if (order.getHash() != null && !order.getHash().equalsIgnoreCase("null") && order.getOrderstatus().equalsIgnoreCase("initiated")) {
            if (!order.getPaymethod().equalsIgnoreCase("Cash-On-Delivery")) {
                Log.e("Order hash", order.getHash());
                resume_order = (Button) findViewById(R.id.resume_order);
                resume_order.setVisibility(View.VISIBLE);
                resume_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Appends orderid and hash as query parameters to the checkout URL built
                        // in onCreate.
                        String resumeUrl = url_resume_order + "orderid=" + order.getOid() + "&hash=" + order.getHash();
                        Intent intent = new Intent(UpdateOrder.this, PaymentWebview.class);
                        intent.putExtra("resume_order_url", resumeUrl);
                        startActivity(intent);

                    }
                });
            }

        }
        // Status values such as "cancel-request", "cancelled" and "cancellation-rejected" all
        // contain "cancel" and take the else branch; the chain below then re-shows cancelLayout
        // with the matching message.
        if (!order.getOrderstatus().contains("cancel") && prefs.getBoolean("cancellation_enabled", true)) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.VISIBLE);
            orderProgress.setVisibility(View.VISIBLE);
            rejectionText.setVisibility(View.GONE);
        } else {
            cancelLayout.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            orderProgress.setVisibility(View.GONE);
        }

        if (order.getOrderstatus().equalsIgnoreCase("cancellation-rejected")) {
            try {
                cancelLayout.setVisibility(View.VISIBLE);
                rejectionText.setVisibility(View.VISIBLE);
                // The reason comes from the orderproduct JSON; optString yields "" when the key is
                // absent, and a parse failure leaves the text visible but unchanged.
                rejectionText.setText("Cancellation-rejected : " + new JSONObject(order.getOrderproduct()).optString("cancellation_rejection_reason"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (order.getOrderstatus().equalsIgnoreCase("cancel-request")) {
            cancelLayout.setVisibility(View.VISIBLE);
            rejectionText.setVisibility(View.VISIBLE);
            rejectionText.setText("Cancellation requested.");
        } else if (order.getOrderstatus().equalsIgnoreCase("cancelled")) {
            cancelLayout.setVisibility(View.VISIBLE);
            rejectionText.setVisibility(View.VISIBLE);
            rejectionText.setText("Canceled");
        }

        orderStatus = order.getOrderstatus().toLowerCase();
        orderUrl = "https://store.example/store/api/data/order/" + order.getOid() + "/";
        cancelUrl = "https://store.example/user/cancel-order-mobile/" + order.getOid() + "/?format=json";
        // Same endpoint as cancelUrl with get_otp=1 added; postexecute and processResponse tell
        // the two requests apart by comparing the URL with this string.
        otpUrl = "https://store.example/user/cancel-order-mobile/" + order.getOid() + "/?format=json&get_otp=1";

        statusList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.array_status)));
        // Passed in lower case because setStatus matches its cases exactly.
        setStatus(order.getOrderstatus().toLowerCase());

        JSONObject json_obj = null;
        try {
            // If the tax JSON lacks total_tax_amount, the tax views are left untouched and
            // total_tax stays "0".
            json_obj = new JSONObject(order.getTaxJson());
            if (json_obj.has("total_tax_amount")) {

                total_tax = json_obj.getString("total_tax_amount");
                JSONArray breaup_arr = json_obj.getJSONArray("breakup");
                String tax_breaup = "";
                for (int i = 0; i < breaup_arr.length(); i++) {
                    JSONObject jo = breaup_arr.getJSONObject(i);
                    // Each breakup entry adds "label (value%)  ", so label GST with value 18 gives
                    // "GST (18%)  ".
                    tax_breaup += jo.optString("label") + " (" + jo.optString("value") + "%)  ";
                }
                tax_text.setText("Tax" + " \n" + tax_breaup);
                taxCharges.setText(String.format("%.2f", Float.parseFloat(total_tax)));
            }

            // Turns Python-style dict text into JSON: {u'discount': u'5'} first becomes
            // {'discount': '5'} and then {"discount": "5"}. A missing key throws JSONException and
            // skips every later step in this try.
            String orderinfo = order.getOrderinfo().replace("u'", "'").replace("'", "\"");
            shippingCharges.setText(new JSONObject(orderinfo).getString("shipping_charge"));
            // The COD row is shown only when cod_charge parses to more than zero.
            if (Float.parseFloat(new JSONObject(orderinfo).getString("cod_charge")) > 0) {
                codCharges.setText(new JSONObject(orderinfo).getString("cod_charge"));
            } else {
                cod_container.setVisibility(View.GONE);
            }
            discount.setText(new JSONObject(orderinfo).getString("discount"));
            if (total_tax == null)
                total_tax = "0";
            // The final total excludes tax: totalorder "1180" with total_tax "180" shows " ₹
            // 1000.00".
            total_final.setText(" ₹ " + String.format("%.2f", Float.parseFloat(order.getTotalorder()) - Float.parseFloat(total_tax)));

            // The wholesale discount row is hidden unless orderinfo carries a ws_breakup object.
            if (new JSONObject(orderinfo).has("ws_breakup")) {
                ws_discount_tv.setText("(-)" + new JSONObject(orderinfo).getJSONObject("ws_breakup").getString("total_discount"));
            } else
                ws_disc_container.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // parseBoolean is true only for "true" in any case, so other values leave the archived
        // button visible.
        if (Boolean.parseBoolean(order.getArchived())) {
            archivedButton.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateOrder.this);
                builder.setMessage("Are you sure you want to cancel the order?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // A logged-in user posts the cancellation at once; otherwise useOtp is set
                        // before the GET so preexecute shows the OTP wording.
                        if (loggedIn)
                            new PostRequest(UpdateOrder.this, cancelUrl, UpdateOrder.this);
                        else {
                            useOtp = true;
                            new GetRequest(UpdateOrder.this, otpUrl, UpdateOrder.this);
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        payMethod.setText(order.getPaymethod());
        orderId.setText("Order id : " + order.getOid());
        // Runs after the tax parse, so it subtracts the same total_tax as total_final but shows no
        // currency sign.
        orderPrice.setText(String.format("%.2f", Float.parseFloat(order.getTotalorder()) - Float.parseFloat(total_tax)));
        try {
            // The net order value comes from the orderproduct JSON rather than from getTotalorder.
            total.setText(" ₹ " + Float.parseFloat(new JSONObject(order.getOrderproduct()).optString("net_order")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        customerName.setText(Parser.toTitleCase(order.getFname()) + " " + Parser.toTitleCase(order.getLname()) + "\n" + order.getContact() + "\n" + order.getEmail());
        address.setText(order.getAdd() + "\n" + order.getCity() + "," + order.getState() + "," + order.getCountry() + "," + order.getCode() + "\n" + order.getContact());


        // OrderCart holds parallel lists read by the same index; the names list sets the count, so
        // every other list must be at least as long.
        OrderCart data = Utils.ParseOrderData(order);


        for (int i = 0; i < data.getNames().size(); i++) {

            View view = getView(data.getOption_list().get(i), data.getNames().get(i), data.getFinal_price_list().get(i), data.getPrices().get(i), data.getQuantities().get(i), data.getDiscountedPrices().get(i), data.getImage().get(i));
            orderedProducts.addView(view);
        }


    }

    /**
     * Returns true without inflating anything, so the bar has no menu items and only shows the up
     * arrow enabled in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen the same way as back.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one product row. The old price and unit price views are filled but hidden, so only
     * the name, final price, quantity, image and an optional options link are visible.
     */
    public View getView(final String options, String name, float final_price, String price, int qty, String discountedPrice, String image) {
        View view = this.getLayoutInflater().inflate(R.layout.order_cart_item, null, true);

        TextView t_name = (TextView) view.findViewById(R.id.name);
        TextView t_price = (TextView) view.findViewById(R.id.price);

        TextView t_oldprice = (TextView) view.findViewById(R.id.oldprice);

        TextView quantity = (TextView) view.findViewById(R.id.quantity);
        TextView total_price = (TextView) view.findViewById(R.id.total_items_price);

        ImageView imageView = (ImageView) view.findViewById(R.id.imgprod);

        TextView option_view = (TextView) view.findViewById(R.id.options_view);

        t_oldprice.setText("" + Float.parseFloat(price));
        t_name.setText(Utils.capitalizeFirstLetter(name));

        t_oldprice.setPaintFlags(t_oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        t_oldprice.setVisibility(View.GONE);
        t_price.setVisibility(View.GONE);

        total_price.setText("" + final_price);

        Utils.setImageWithCheck(this, image, imageView);
        quantity.setText("Qty: " + qty);

        // Together with the next check, this hides the options link when the text is null or at
        // most five characters long, for example "[]".
        if (options == null || options.length() <= 5) {
            option_view.setVisibility(View.GONE);
        }

        if (options == null || options.length() < 5) {
            option_view.setVisibility(View.GONE);
        }

        // The listener is attached even when the link is hidden; it only fires for visible links.
        option_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsPopup(options);
            }
        });

        return view;
    }

    /**
     * Parses options as a JSON array of objects, each with an "option" object (name, type) and a
     * "value" whose shape depends on the type, and shows one row per entry in a dialog.
     */
    private void showOptionsPopup(String options) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateOrder.this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view_op = inflater.inflate(R.layout.options_orderlist_popup, null);
        LinearLayout options_holder = (LinearLayout) view_op.findViewById(R.id.main_container);

        try {
            JSONArray jsonArray = new JSONArray(options);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                View op_view = inflater.inflate(R.layout.option_listorder_row, null);
                TextView option_name = (TextView) op_view.findViewById(R.id.title);
                TextView option_value = (TextView) op_view.findViewById(R.id.value);
                LinearLayout image_holder = (LinearLayout) op_view.findViewById(R.id.imgContainer);
                ImageView optionImage = (ImageView) op_view.findViewById(R.id.img);
                option_name.setText(obj.getJSONObject("option").getString("name"));

                // select and radio values are objects, so their text field is shown.
                if (obj.getJSONObject("option").getString("type").equalsIgnoreCase("select") || obj.getJSONObject("option").getString("type").equalsIgnoreCase("radio")) {
                    option_value.setText(obj.getJSONObject("value").getString("text"));
                } else if (obj.getJSONObject("option").getString("type").equalsIgnoreCase("checkbox")) {
                    for (int j = 0; j < obj.getJSONArray("value").length(); j++) {
                        // Checkbox texts are joined with no separator, so "Red" and "Blue" show as
                        // "RedBlue".
                        option_value.setText(option_value.getText().toString() + obj.getJSONArray("value").getJSONObject(j).getString("text"));
                    }
                } else if (obj.getJSONObject("option").getString("type").equalsIgnoreCase("file")) {
                    image_holder.setVisibility(View.VISIBLE);
                    option_value.setVisibility(View.GONE);
                    // For file options the value string is treated as an image reference and the
                    // text view is hidden.
                    Utils.setImageWithCheck(this, obj.getString("value"), optionImage);
                } else option_value.setText(obj.getString("value"));
                options_holder.addView(op_view);
            }
        } catch (JSONException e) {
            // Any parse error throws away rows built so far, shows a toast and returns before the
            // dialog is shown.
            Utils.showToast("No options applied", this);
            e.printStackTrace();

            return;
        }
        builder.setView(view_op);
        builder.create().show();
    }


    /**
     * Ticks the icons cumulatively, so "delivered" ticks the first three. Any status not listed,
     * including the cancellation ones, ticks only the first icon.
     */
    private void setStatus(String status) {
        switch (status) {
            case "initiated":
                initiatedIcon.setImageResource(R.drawable.sign);
                break;
            case "dispatched":
                initiatedIcon.setImageResource(R.drawable.sign);
                inProcessIcon.setImageResource(R.drawable.sign);
                break;
            case "delivered":
                initiatedIcon.setImageResource(R.drawable.sign);
                inProcessIcon.setImageResource(R.drawable.sign);
                deliveredIcon.setImageResource(R.drawable.sign);
                break;
            case "completed":
                initiatedIcon.setImageResource(R.drawable.sign);
                inProcessIcon.setImageResource(R.drawable.sign);
                deliveredIcon.setImageResource(R.drawable.sign);
                completedIcon.setImageResource(R.drawable.sign);
                break;
            default:
                initiatedIcon.setImageResource(R.drawable.sign);
                break;
        }
    }

    @Override
    public void postexecute(String url, int statusCode) {

        // Dismissed first so every outcome below runs with the spinner gone.
        progressDialog.dismiss();
        // A 200 whose URL equals otpUrl is treated as the OTP request finishing and opens the OTP
        // dialog. Any other 200 counts as an accepted cancellation.
        if (statusCode == 200 && url.equalsIgnoreCase(otpUrl)) {
            createOTPDialog();

        } else if (statusCode == 200) {
            // Marks the result RESULT_OK so the launching screen can tell that a cancellation was
            // accepted.
            setResultData(true);
            Utils.showToast("Cancellation request sent successfully", this);
            // Switches the screen to the same "Cancellation requested." state that onCreate shows
            // for a cancel-request order.
            cancelButton.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.VISIBLE);
            orderProgress.setVisibility(View.GONE);
            rejectionText.setVisibility(View.VISIBLE);
            rejectionText.setText("Cancellation requested.");

        } else if (statusCode == 403) {
            // A 403 is read as the cancellation window being closed or cancellation being disabled
            // for the store.
            Utils.showToast("Couldn't place cancellation request - cancellation period is over or order cancellation is disabled by merchant", this);
        } else if (statusCode == 404) {
            Utils.showToast("Order does not exist", this);
        } else {
            if (errorMessage.length() == 0)
                Utils.showToast("Something went wrong, please try again later", this);
            else Utils.showToast(errorMessage, this);
        }

    }

    @Override
    public void preexecute(String responseBody) {
        // The message depends on useOtp at the moment the request starts, so it must be set before
        // the request object is created.
        if (useOtp)
            progressDialog.setMessage("Requesting OTP, please wait...");
        else progressDialog.setMessage("Requesting cancellation, please wait...");
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {

        // Only the OTP response is scanned for the session cookie, and only the first Set-Cookie
        // header containing "sessionid" is kept. Any error there is ignored, which leaves
        // sessionCookie as it was.
        if (url.equalsIgnoreCase(otpUrl)) {
            try {
                // keep the session cookie so the OTP can be verified in the same session
                Header headers[] = response.getHeaders("Set-Cookie");
                if (headers != null && headers.length > 0)
                    for (int i = 0; i < headers.length; i++) {
                        if (headers[i].getValue().contains("sessionid")) {
                            // Keeps the cookie's name=value pair and ends it with ";", so
                            // "sessionid=abc; Path=/" and "sessionid=abc" become "sessionid=abc;".
                            sessionCookie = headers[i].getValue().split(";")[0] + ";";
                            break;
                        }
                    }
            } catch (Exception e) {
            }
        }
        {
            // This block runs for every response and reads the whole body just to log it.
            try {
                String responseString = Utils.convertInputStreamToString(response.getEntity().getContent());

                Utils.log("", responseString);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds the JSON body on the passed HttpPost in place; the value returned is null on every
     * path.
     */
    @Override
    public HttpPost preparePostData(final String p, HttpPost httpPost){
        try {
            JSONObject jsonObject = new JSONObject();
            try{

                // The order's email is always sent, for both the direct and the OTP cancellation.
                jsonObject.put("email", order.getEmail());
                if(useOtp){
                    PersistentCookieStore cookieStore = new PersistentCookieStore(this);
                    // Joins the captured session cookie with the first stored cookie, so
                    // "sessionid=abc;" and a stored k=v give "sessionid=abc;k=v;". An empty store
                    // throws here; the outer catch reports it and the body is never set.
                    httpPost.addHeader("Cookie", sessionCookie +cookieStore.getCookies().get(0).getName() + "=" + cookieStore.getCookies().get(0).getValue()
                        + ";");
                    // cancel_otp carries the code typed into the OTP dialog.
                    jsonObject.put("cancel_otp", cancelOtp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Sentry.captureEvent(
                        new SentryEventBuilder(e, SentryEventBuilder.SentryEventLevel.WARNING));            }

            // The body is sent as UTF-8 JSON with an application/json content type.
            StringEntity stringEntity = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
            stringEntity.setContentType("application/json");
            httpPost.setEntity(stringEntity);
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            Sentry.captureEvent(
                    new SentryEventBuilder(e, SentryEventBuilder.SentryEventLevel.WARNING));
        }

        return null;
    }
    /**
     * Opened by postexecute after a successful OTP request; Submit posts the cancellation with the
     * OTP, resend repeats the OTP GET, and cancel just closes.
     */
    public void createOTPDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View v = getLayoutInflater().inflate(R.layout.enter_otp, null);
        builder.setView(v);
        builder.setTitle("Verify OTP");

        final EditText otpInput = (EditText) v.findViewById(R.id.otp);
        TextView otpText = (TextView) v.findViewById(R.id.otp_text);
        // Shows only the last three characters of the contact, so "9876543210" shows as "**210";
        // the contact must be at least three characters long.
        otpText.setText("Enter OTP sent to your mobile number **" + order.getContact().substring(order.getContact().length() - 3, order.getContact().length()));
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int j) {

                // AlertDialog closes the dialog after this listener anyway, so after an empty
                // entry the user must start over from the cancel button.
                if(otpInput.getText().length() == 0) {
                    Utils.showToast("Please enter a valid OTP", UpdateOrder.this);
                }
                else {
                    // Set before the POST so preparePostData adds the OTP and the cookie header.
                    useOtp = true;
                    cancelOtp = otpInput.getText().toString();
                    new PostRequest(UpdateOrder.this, cancelUrl, UpdateOrder.this);
                    dialogInterface.dismiss();
                }
            }
        });
        builder.setNeutralButton("resend", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int j) {
                // Clears useOtp before the new GET; a successful reply reopens this dialog through
                // postexecute.
                useOtp = false;
                new GetRequest(UpdateOrder.this, otpUrl, UpdateOrder.this);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int j) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Uses the same intent for both outcomes; only the result code tells RESULT_OK from
     * RESULT_CANCELED.
     */
    public void setResultData(boolean result){
        Intent intent = new Intent();
        intent.putExtra("DATA", "your string");
        if(result)
            setResult(RESULT_OK, intent);
        else setResult(RESULT_CANCELED, intent);
    }
}
