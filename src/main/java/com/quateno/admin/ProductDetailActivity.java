package com.quateno.admin;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.IconButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.quateno.admin.DataBase.Cart;
import com.quateno.admin.DataBase.CartProduct;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GKVModel;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.PostRequest;
import com.quateno.admin.DataBase.ProductDetail;
import com.quateno.admin.DataBase.ProductOptionModel;
import com.quateno.admin.DataBase.ProductOptionValue;
import com.quateno.admin.DataBase.PutRequest;
import com.quateno.admin.attributemodel.AttributeGroup;
import com.quateno.admin.attributemodel.AttributeKey;
import com.quateno.admin.attributemodel.AttributeValue;
import com.quateno.admin.util.Constants;
import com.quateno.admin.util.Parser;
import com.github.slugify.Slugify;
import com.quateno.admin.util.TouchImageView;
import com.google.android.flexbox.FlexboxLayout;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the slider click listener and as the callback object for every request helper,
 * so all request results and slider taps come back here and share the fields below.
 */
public class ProductDetailActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, Callbacks, PutCallbacks {
    TextView addButton;
    private SliderLayout slider;
    private ProductOptionModel currentModel;
    private Toolbar toolbar;
    private TextView spec_text;
    private TextView prodName, priceView, prod_stocks,
            qtyView, desc, short_desc, rat_scores, rat_votes;
    private TextView chkAvailability;
    private TextView prodOldPrice;
    private TextView addToWishList;
    private EditText etAvailability;
    private Spinner countrySpinner;
    private ImageView descImage;
    private RecyclerView mRecyclerView, rv_similar_prods;
    private ProgressDialog progressDialog;
    private ViewGroup attributeContainer;
    private ProgressBar progressBar;
    private Callbacks mCallback;
    private TextView curentImagePath;
    private Button notifCount;
    private Context context;
    /**
     * Parallel to the loaded product options: index i is true when option i is required. It is
     * created in productOptionsSetup and read by checkForRequiredFields.
     */
    boolean[] requiredFlags;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Display names for the country spinner; a spinner position is used directly as an index into
     * countryCodes, so both arrays must keep the same length and order.
     */
    String[] countries = {
            "India",
    };
    String[] countryCodes = {
            "IN",
    };
    Slugify slugifier;
    private ProductDetail mProduct;
    /**
     * Sibling products of the same group, replaced in processResponse when the variant list
     * arrives and searched by setupSelectedVariant.
     */
    ArrayList<ProductDetail> variants = new ArrayList<>();
    private String catID;
    private String group_id;
    private String prodID;
    private String image_current_url;
    private String price;
    private String responseString;
    /**
     * Set by processResponse: true on a 200 reply, false on any status other than 200 or 400.
     * postexecute does no per-URL handling while it is false.
     */
    private Boolean success = true;
    private String url_variant, url_check_availability, url_add_to_wishlist;
    /**
     * Static, so the badge count is shared by every instance of this screen; it is recomputed from
     * the cart after each cart change and on resume.
     */
    static int cartCount;
    private String local_currency;
    private String baseUrl;
    Button shareButton;
    Button buyNowButton;
    private Button add_to_cart;
    private int mShortAnimationDuration;
    private TouchImageView zoomImage;
    private Button zoomClose;
    private Boolean zoom_exists = false;
    private Animator mCurrentAnimator;
    private TextView delivery_visibility;
    private LinearLayout delivery_layout;
    private TextView tvDeliveryMessage;
    private Calendar calendar;
    private IconButton plus, minus;
    private int year, month, day;
    private boolean fetchingCOD = false;
    /**
     * The currently chosen value on each of the three variant axes; setupSelectedVariant compares
     * them, ignoring case, with each variant's option values, and addToCart stores them on new
     * cart lines.
     */
    private String selectedOpt1 = "";
    private String selectedOpt2 = "";
    private String selectedOpt3 = "";
    private LinearLayout linearLayoutVariant;
    /**
     * Distinct values seen on each axis in the variant response, kept in first-seen order; filled
     * by prepareVariantValues and turned into chips by setupVariantLayout.
     */
    private ArrayList<String> option1Values, option2Values, option3Values;
    private TextView currentTv1, currentTv2, currentTv3;
    private int zoomImagePos = 0, descImagePos = 0;
    /**
     * Written by the file option buttons, as the index of the option being filled, and by
     * changeSliderCurrent, as a slider position; setZoomImage's fallback reads it as an index into
     * the description images.
     */
    private int currentClickedPosition;
    private String currentGroup;
    private String prevValue;
    private Cart mCart = new Cart();
    private boolean isZoomimageVisible = false;
    private DatabaseHandler dbh;
    private String opt1PrevValue = "", opt2PrevValue = "", opt3PrevValue = "";
    /**
     * The images of the product as first loaded. setupSelectedVariant copies them back for a
     * variant that has no description images of its own.
     */
    public static String mainProductImages[], mainProductDescImages[], mainProductZoomImages[];
    /**
     * Empty until the product is known; "-1" for a product with no variant axes, otherwise the id
     * of the matched variant. It is part of the product hash and of each new cart line.
     */
    private String selectedVariantId = "";
    /**
     * The product id is appended when requesting. Both callbacks compare the incoming URL with
     * url_product + prodID, so the response is routed correctly only while prodID still holds the
     * requested id.
     */
    private String url_product = "https://api.storefront.example/demo/api/v4/product/?format=json&fields=bp|id|g|t|sd|d|sku|s|p|dp|oos|b|c|attrs_v|cats|ai|ail|pcat|f|rs|rv|opt1|opt2|opt3|optv1|optv2|optv3|i|i2|i3|i4|i5|i6|i7|i8|i9|i0|di|di2|di3|di4|di5|di6|di7|di7|di8|di9|di10|zi|zi2|zi3|zi4|zi5|zi6|zi7|zi8|zi9|zi10|moq|v|vk|kgp|n&id=";
    private String url_product_options = "https://demo.storefront.example/demo/api/v4/product-option/?format=json&fields=o|v|ov&p=";
    private ArrayList<ProductOptionModel> productOptions;
    private RadioGroup.LayoutParams rprms;
    /**
     * Parallel to productOptions: a null slot means nothing has been chosen for that option yet.
     * productOptionsSetup pads it with nulls, and addToSelectedOptions fills or clears single
     * slots.
     */
    private ArrayList<ProductOptionModel> selectedProductOptions = new ArrayList<>();
    private LinearLayout optionContainerLayout;
    private int selectedQty;
    private LinearLayout slider_overlay;
    /**
     * Request code that onActivityResult matches to recognise the image chooser's result.
     */
    private int PICK_IMAGE = 11111;
    private String product_option_uploaded_file_name;
    private String url_product_option_image = "https://demo.storefront.example/demo/api/v2/save-file/";
    /**
     * Upload queue of local file paths for file options; preparePostData always uploads the head
     * entry, and postexecute removes it after each successful upload.
     */
    private ArrayList<String> upload_images_array_local = new ArrayList<>();
    /**
     * File names returned by the upload endpoint, in upload order;
     * setServerImagesInSelectedOptions consumes them from the front.
     */
    private ArrayList<String> upload_images_array_server = new ArrayList<>();
    private int READ_EXTERNAL_STORAGE = 9999;
    private ArrayList<AttributeGroup> attribute_group_array_list = new ArrayList<>();
    private ArrayList<AttributeKey> attribute_key_array_list = new ArrayList<>();
    /**
     * Price cap from the availability reply; optInt makes it 0 when the key is absent, and 0 or
     * less means no cap is applied.
     */
    private int valueCapping;
    /**
     * Set true in preexecute when the product-option request starts; while true, postexecute's
     * failure branch shows no slow-connection toast.
     */
    private boolean current_request_options;

    /**
     * Serialises the chosen options for a cart line as an array of {"option": {...}, "value":
     * ...}. For example, a radio option "Color" with picked value "Red" of id 7 becomes
     * {"option":{"charges":..,"type":"radio","id":..,"chargeable":..,"name":"Color"},"value":{"text":"Red","id":7}}.
     * Entries must be non-null, which is why callers pass the result of removeNullFromSelected.
     * Any exception is printed and the array built so far is returned.
     */
    private static JSONArray generateJSONFromOptionObject(ArrayList<ProductOptionModel> options) {
        JSONArray jsonArray = new JSONArray();
        try {

            for (int i = 0; i < options.size(); i++) {
                JSONObject object = new JSONObject();
                //add option


                ProductOptionModel model = options.get(i);
                JSONObject optionObject = new JSONObject();
                optionObject.put("charges", model.getCharges());
                optionObject.put("type", model.getType());
                optionObject.put("id", model.getId());
                optionObject.put("chargeable", model.isChargeable());
                optionObject.put("name", model.getName());

                object.put("option", optionObject);

                //add value as option type
                if (!model.getType().equalsIgnoreCase("file") && !model.getType().equalsIgnoreCase("date") && !model.getType().equalsIgnoreCase("time") && !model.getType().equalsIgnoreCase("datetime") && !model.getType().equalsIgnoreCase("text")) {
                    // A checkbox option can have several checked values, so its value is an array
                    // of {text, id} objects, one per checked box, in box order.
                    if (model.getType().equalsIgnoreCase("checkbox")) {
                        JSONArray checkedValues = new JSONArray();

                        for (int j = 0; j < model.getProductOptionValues().size(); j++) {
                            JSONObject jsonObject = new JSONObject();
                            ProductOptionValue value = model.getProductOptionValues().get(j);
                            jsonObject.put("text", value.getText());
                            jsonObject.put("id", value.getId());
                            checkedValues.put(jsonObject);
                        }
                        object.put("value", checkedValues);
                    } else {
                        JSONObject valueObject = new JSONObject();
                        // Select and radio listeners replace the option's value list with just the
                        // picked value, so index 0 is the user's choice.
                        valueObject.put("text", model.getProductOptionValues().get(0).getText());
                        valueObject.put("id", model.getProductOptionValues().get(0).getId());
                        object.put("value", valueObject);
                    }
                } else {
                    object.put("value", model.getValueString());
                }

                //assigning object to array
                jsonArray.put(object);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return jsonArray;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Wires every view and listener, shows the locally stored copy of the product straight
        // away, then requests fresh details; the follow-up requests start from postexecute once
        // that reply is handled.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sp = getSharedPreferences("Users", MODE_PRIVATE);

        linearLayoutVariant = (LinearLayout) findViewById(R.id.variantContainer);
        optionContainerLayout = (LinearLayout) findViewById(R.id.optionContainer);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        slider_overlay = (LinearLayout) findViewById(R.id.slider_overlay);
        local_currency = sp.getString("local_currency", "");
        slugifier = new Slugify();
        slider = (SliderLayout) findViewById(R.id.slider);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        slider.setVisibility(View.VISIBLE);
        slider.getPagerIndicator().setDefaultIndicatorColor(Color.BLACK, Color.LTGRAY);
        // Auto cycling is stopped, so the slider only moves when the user swipes.
        slider.stopAutoCycle();

        // The date captured here is where the date pickers open, and its hour and minute are where
        // the time pickers open; it is not refreshed while the screen lives.
        calendar = Calendar.getInstance();
        year = calendar.get (Calendar.YEAR);
        month = calendar.get (Calendar.MONTH);
        day = calendar.get (Calendar.DAY_OF_MONTH);


        editor = sp.edit();

        mCallback = this;
        context = this;
        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();


        // When started from a link the product id is the second path segment: for a path
        // "/product/123/name" the segments are ["product", "123", "name"], so prodID becomes
        // "123". gotoMainOnfinish then makes Up open the main screen instead of going back.
        if (appLinkData != null) {

            Utils.log("intent data", appLinkData.toString() + " " + appLinkData.getPathSegments().get(0) + " " + appLinkData.getPathSegments().get(1));
            if (appLinkData.getPathSegments().get(1) != null) {
                prodID = appLinkData.getPathSegments().get(1);
            }
            gotoMainOnfinish = true;
        } else {
            prodID = getIntent().getStringExtra("id");
        }
        baseUrl = "https://demo.storefront.example/";
        chkAvailability = (TextView) findViewById(R.id.chkAvailability);
        prodName = (TextView) findViewById(R.id.prod_name);
        rat_scores = (TextView) findViewById(R.id.rating_score);
        rat_votes = (TextView) findViewById(R.id.rating_votes);
        priceView = (TextView) findViewById(R.id.prod_price);
        qtyView = (TextView) findViewById(R.id.quantity);
        prod_stocks = (TextView) findViewById(R.id.prod_stock);

        addButton = (TextView) findViewById(R.id.add);
        shareButton = (Button) findViewById(R.id.share);
        buyNowButton = (Button) findViewById(R.id.buyNow);
        tvDeliveryMessage = (TextView) findViewById(R.id.tvDeliveryMessage);
        attributeContainer = (ViewGroup) findViewById(R.id.attributeContainer);
        addToWishList = (TextView) findViewById(R.id.addToWishList);
        spec_text = (TextView) findViewById(R.id.spec_text);
        delivery_visibility = (TextView) findViewById(R.id.delivery_visibility);
        delivery_layout = (LinearLayout) findViewById(R.id.delivery_layout);


        // Ends with "g=" on purpose: processResponse appends the product's group id once the
        // product reply arrives, and postexecute routes by comparing with the completed string.
        url_variant = "https://api.storefront.example/demo/api/v4/product/?format=json&fields=bp|g|id|t|d|s|p|dp|opt1|opt2|opt3|optv1|optv2|optv3|sku|i|i2|i3|i4|i5|di|di2|di3|di4|di5|zi|zi2|zi3|zi4|zi5|moq|attrs_v|v|vk|kgp|n&limit=500&g=";

        countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
        //Adding adapter to drop-down
        countrySpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, countries));
        countrySpinner.setSelection(0);


        Button share_button = (Button) findViewById(R.id.share_btn);
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared link uses the product id and a slug of the title; both share buttons
                // build the same text from mProduct at tap time, so after a variant is picked they
                // share the variant's id and title.
                Utils.share(ProductDetailActivity.this, "Get this amazing product " + mProduct.getTitle() + " at https://demo.storefront.example/product/" + mProduct.getProd_id() + "/" + slugifier.slugify(mProduct.getTitle()));
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.share(ProductDetailActivity.this, "Get this amazing product " + mProduct.getTitle() + " at https://demo.storefront.example/product/" + mProduct.getProd_id() + "/" + slugifier.slugify(mProduct.getTitle()));
            }
        });

        // Buy-now first checks stock and a non-zero quantity, then runs the add-to-cart click
        // handler synchronously and opens the cart only when every required option slot is filled.
        // Both parseInt calls throw on a non-numeric stock or quantity text.
        buyNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


    if (Integer.parseInt(mProduct.getStock()) > 0) {
         if (Integer.parseInt(qtyView.getText().toString()) == 0) {
                    Utils.showIndependentToast("Please select non-zero quantity", ProductDetailActivity.this);

                } else {
                    // callOnClick runs addButton's listener on this thread, so the cart save done
                    // by addToCart, when no upload is queued, has finished before goToCart reloads
                    // the cart from preferences.
                    addButton.callOnClick();

                    if(checkForRequiredFields()) {
                        goToCart();
                    }
                }
    } else {
        Utils.showIndependentToast("Product Out of Stock" , ProductDetailActivity.this);

    }


            }

        });
        prodOldPrice = (TextView) findViewById(R.id.oldPrice);

        // Adds the shown quantity to the cart. With a positive quantity and all required options
        // filled, it goes through sendOptionImage, which uploads picked files first when there are
        // any; a zero quantity produces a message that depends on whether any stock is left.
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int qty = Integer.parseInt(qtyView.getText().toString());
                if (qty > 0) {

                    if (checkForRequiredFields()) {
                        sendOptionImage(qty);

                    } else {
                        Utils.showToast("Please complete the required fields in product options", ProductDetailActivity.this);
                    }
                } else {
                    if(Integer.parseInt(mProduct.getStock())!=0){
                        Utils.showIndependentToast("Please select non-zero quantity", context);
                    }else {
                        Utils.showIndependentToast("Product out of stock", context);
                    }
                }


            }
        });
        plus = (IconButton) findViewById(R.id.plus);
        // The quantity can only rise to the displayed stock, which already has the cart's quantity
        // subtracted. For example, with stock "3" and the view showing 3, a tap shows "No more
        // stock left" instead of 4.
        plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int qty = Integer.parseInt(qtyView.getText().toString());
                if (qty < Integer.parseInt(mProduct.getStock())) {
                    qtyView.setText(String.valueOf(++qty));

                } else {
                    Utils.showIndependentToast("No more stock left", context);

                }

            }
        });

        minus = (IconButton) findViewById(R.id.minus);
        // Decrements with a floor of 0; no message is shown at zero.
        minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int qty = Integer.parseInt(qtyView.getText().toString());
                if (qty > 0) {
                    qtyView.setText(String.valueOf(--qty));

                }
            }
        });
        /// prod description images
        short_desc = (TextView) findViewById(R.id.description_short);
        desc = (TextView) findViewById(R.id.description);
        descImage = (ImageView) findViewById(R.id.desc_image);

        // Zooming needs zoom_exists, which only becomes true after setZoomImage has run at least
        // once; before that the user is told no high resolution picture exists.
        descImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (zoom_exists) {
                    isZoomimageVisible = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        zoomImageFromDesc(view, zoomImagePos);
                    } else {
                        setZoomImage(mProduct.getImages_zoom()[zoomImagePos]);
                    }
                } else {
                    Utils.showIndependentToast("No high resolution pic found", context);
                }
            }
        });

        zoomImage = (TouchImageView) findViewById(R.id.zoom_image);
        zoomClose = (Button) findViewById(R.id.zoom_button);

        mRecyclerView = (RecyclerView) findViewById(R.id.prod_image_recycler);

        etAvailability = (EditText) findViewById(R.id.etAvailability);

        // Progress dialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("fetching Product information please wait..");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        // Short animation duration from resources
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        chkAvailability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A pincode shorter than six characters is rejected before any request; for
                // example "56001" shows "Enter pincode". Longer input is sent as typed.
                if (etAvailability.getText().toString().length() < 6) {
                    Utils.showToast("Enter pincode", ProductDetailActivity.this);

                } else {
                    // The field is set just before the request, because preexecute,
                    // preparePostData and postexecute all recognise the request by comparing with
                    // this value.
                    url_check_availability = "https://demo.storefront.example/user/shop-shipping-options/";
                    new PostRequest(ProductDetailActivity.this, url_check_availability, ProductDetailActivity.this);
                }
            }
        });

        addToWishList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-empty stored user name counts as logged in; the wish-list URL embeds the
                // stored user id, and the PUT body is built in preparePutData.
                if (!sp.getString("userName", "").equalsIgnoreCase("")) {

                    url_add_to_wishlist = "https://demo.storefront.example/v1/user/wish-list/" + sp.getString("userId", "") + "/add-item/?format=json";
                    new PutRequest(ProductDetailActivity.this, url_add_to_wishlist, ProductDetailActivity.this);


                } else {

                    // Logged-out users get a multi-line snackbar whose Login action opens the
                    // login screen.
                    SnackbarManager.show(
                            Snackbar.with(ProductDetailActivity.this)
                                    .type(SnackbarType.MULTI_LINE)
                                    .actionLabel("Login")
                                    .actionColor(Color.parseColor("#008000"))
                                    .actionListener(new ActionClickListener() {
                                        @Override
                                        public void onActionClicked(Snackbar snackbar) {
                                            Intent i = new Intent(ProductDetailActivity.this, Login.class);
                                            startActivity(i);

                                        }
                                    })
                                    .text("Login to add item to wishlist"));


                }
            }
        });
        // Reads the cached product so prices and title appear before the network reply. mProduct
        // is replaced by the parsed reply in processResponse.
        dbh = new DatabaseHandler(this);
        mProduct = dbh.getProduct(prodID);
        prodOldPrice.setText(local_currency + " " + mProduct.getPrice());
        prodOldPrice.setPaintFlags(prodOldPrice.getPaintFlags() | (Paint.STRIKE_THRU_TEXT_FLAG));
        prodName.setText(Utils.capitalizeFirstLetter(mProduct.getTitle()));
        rat_scores.setText(mProduct.getRating_score() + " by ");
        rat_votes.setText(mProduct.getRating_votes());
        // The discount comes as the text "null" when there is none. Then only the plain price
        // shows; otherwise the discounted price shows beside the struck-through original.
        if (mProduct.getDiscount().equalsIgnoreCase("null")) {
            prodOldPrice.setVisibility(View.GONE);
            priceView.setText(local_currency + " " + mProduct.getPrice());
        } else {
            prodOldPrice.setVisibility(View.VISIBLE);
            priceView.setText(local_currency + " " + mProduct.getDiscount());
        }
        // The fresh details arrive in processResponse, which replaces mProduct and completes
        // url_variant, then in postexecute, which calls firstSetup.
        new GetRequest(this, url_product + prodID, this);


        //delivery checking....
        delivery_visibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delivery_layout.getVisibility() == View.VISIBLE) {
                    delivery_layout.setVisibility(View.GONE);
                } else {
                    delivery_layout.setVisibility(View.VISIBLE);

                }
            }
        });

    }

    /**
     * Returns false as soon as a required option still has a null slot; it returns true when no
     * slot exists, which is the case for products whose options were never loaded. requiredFlags
     * is indexed by the same positions as selectedProductOptions, since productOptionsSetup sizes
     * both from productOptions.
     */
    private boolean checkForRequiredFields() {


        for(int i = 0 ; i< selectedProductOptions.size();i++){
            if(requiredFlags[i]) {
               if(selectedProductOptions.get(i)==null){
                   return false;
               }
            }



        }

        return true;
    }



    /**
     * With local files to send, the quantity is parked in selectedQty and the first upload starts;
     * postexecute chains the remaining uploads and finally calls addToCart(selectedQty). Without
     * files the line is added at once.
     */
    private void sendOptionImage(int qty) {
        upload_images_array_local = setupUploadImagesArray();
        if (upload_images_array_local.size() > 0) {
            selectedQty = qty;
            new PostRequest(this, url_product_option_image, this);
        } else {
            addToCart(qty);
        }
    }

    /**
     * Copies the non-null entries of the selectedProductOptions field, in slot order, into a new
     * list so cart serialising, hashing and pricing see only chosen options; the field keeps its
     * null placeholders so positions still line up with productOptions.
     */
    private ArrayList<ProductOptionModel> removeNullFromSelected(ArrayList<ProductOptionModel> selectedProductOptions) {

        ArrayList<ProductOptionModel> nonNullOptions = new ArrayList<>();

        for (int i = 0; i < this.selectedProductOptions.size(); i++) {

            if(this.selectedProductOptions.get(i)!=null) {
                nonNullOptions.add(this.selectedProductOptions.get(i));

            }
        }

        return nonNullOptions;

    }

    /**
     * Collects the values of file options that are local paths beginning with "/storage/", for
     * example "/storage/emulated/0/DCIM/a.jpg". Values already replaced by server names no longer
     * match, so they are not queued again. The queue order is slot order, which
     * setServerImagesInSelectedOptions relies on. Any exception yields null.
     */
    private ArrayList<String> setupUploadImagesArray() {
        try {
            upload_images_array_local = new ArrayList<>();

            for (int i = 0; i < selectedProductOptions.size(); i++) {
                if (selectedProductOptions.get(i) != null) {
                    if (selectedProductOptions.get(i).getType().equalsIgnoreCase("file")) {
                        if (!selectedProductOptions.get(i).getValueString().isEmpty() && selectedProductOptions.get(i).getValueString().startsWith("/storage/")) {
                            upload_images_array_local.add(selectedProductOptions.get(i).getValueString());

                        }
                    }
                }
            }
            return upload_images_array_local;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Runs once the fresh product has been parsed. It keeps the main image sets, draws attributes,
     * applies the cart to the stock, lays out the page, prefills the saved pincode and then starts
     * either the variant request or the product-option request.
     */
    private void firstSetup() {
        mainProductImages = mProduct.getImages();
        mainProductDescImages = mProduct.getImages_desc();
        mainProductZoomImages = mProduct.getImages_zoom();
        if (mProduct.getAttributes_json() != null && !mProduct.getAttributes_json().isEmpty()) {
            setAttributes(mProduct.getAttributes_json());
        } else spec_text.setVisibility(View.GONE);
        // prodID is replaced by the id in the parsed reply; the URL comparisons, the hash and the
        // cart look-ups use this value from here on.
        prodID = mProduct.getProd_id();
        catID = mProduct.getCategory();
        // The stock as loaded, before the cart is counted; checkStocks starts from it.
        mProduct.setInitialStock(mProduct.getStock());
        // mCart is the cart last loaded, normally by onResume. For example, stock "10" with 3
        // already in the cart shows 7; if the cart holds more than the stock the line is dropped
        // from memory with a message.
        int cartIndex = mCart.indexOfProdId(prodID);
        if (cartIndex != -1) {
            final int stock = Integer.parseInt(mProduct.getStock());
            final int qty = mCart.getProducts().get(cartIndex).getQuantity();
            if (qty <= stock) {
                mProduct.setStock(String.valueOf(stock - qty));
            } else {
                Utils.showIndependentToast("Product out of stock", context);
                mCart.getProducts().remove(cartIndex);
            }
        }
        // setLayout calls checkStocks, which reloads the cart from preferences and recomputes the
        // stock from the initial value, so the shown stock ends up derived from the saved cart.
        setLayout();

        if(!sp.getString("pincode","").equalsIgnoreCase("")){
            etAvailability.setText(sp.getString("pincode",""));
        }

        // A product with no axis names has no variants: selectedVariantId becomes "-1" and only
        // the option request may follow. Otherwise the variant list is requested, and postexecute
        // asks for the options after it arrives.
        if (mProduct.getOption1_name().equalsIgnoreCase("") && mProduct.getOption2_name().equalsIgnoreCase("") && mProduct.getOption3_name().equalsIgnoreCase("")) {
            selectedVariantId = "-1";
            if (Constants.OPTION_REQUEST) {
                new GetRequest(this, url_product_options + prodID, this);
            }

        } else {
            new GetRequest(this, url_variant, this);

        }
    }

    /**
     * Builds one section per non-empty axis name, with one chip per distinct value. It needs the
     * variant list and the value lists from prepareVariantValues, and it returns early when no
     * variant was parsed. Chips matching the default variant start highlighted.
     */
    private void setupVariantLayout() {
        if (variants.size() <= 0) {
            return;
        }

        initializeSelectedVariantValues();

        if (mProduct.getOption1_name() != null && !mProduct.getOption1_name().equalsIgnoreCase("null") && !mProduct.getOption1_name().isEmpty()) {

            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.variant_layout, null);
            final TextView option1 = (TextView) v.findViewById(R.id.tvOptionHeading);
            option1.setText(Utils.capitalizeFirstLetter(mProduct.getOption1_name()));

            FlexboxLayout valueContainer = (FlexboxLayout) v.findViewById(R.id.optionContainer);
            for (int i = 0; i < option1Values.size(); i++) {
                // Variants that lack a value on this axis contribute an empty string, which gets
                // no chip.
                if (!option1Values.get(i).equalsIgnoreCase("")) {
                    View valueLayout = vi.inflate(R.layout.variant_value_textview, null);
                    final TextView optionView = (TextView) valueLayout.findViewById(R.id.optValue);
                    optionView.setText(option1Values.get(i));

                    // The chip equal to the default selection, ignoring case, is highlighted and
                    // remembered, so later taps can clear its highlight.
                    if (option1Values.get(i).equalsIgnoreCase(selectedOpt1)) {
                        optionView.setBackgroundResource(R.drawable.bck_border_solid_gray_rounded);

                        currentTv1 = optionView;

                    }

                    optionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Tapping the chip that is already selected changes nothing.
                            if (currentTv1 != null && currentTv1 == optionView) {
                                //same item is clicked again no need to refresh
                            } else {
                                prevValue = selectedOpt1;

                                selectedOpt1 = optionView.getText().toString();
                                // The new value is combined with the other two current values. If
                                // no variant has that combination, for example size "XL" with
                                // colour "Red" when only Red-M exists, add and buy are disabled
                                // and stay so until a matching combination is picked; the
                                // selection itself is kept.
                                boolean variantFound = setupSelectedVariant();
                                if (variantFound == false) {
                                    Utils.showToast("Selected variant is not available", ProductDetailActivity.this);
                                    buyNowButton.setEnabled(false);
                                    addButton.setEnabled(false);
                                    buyNowButton.setAlpha(0.5f);

                                } else {
                                    addButton.setEnabled(true);
                                    buyNowButton.setEnabled(true);
                                    buyNowButton.setAlpha(1f);
                                }
                                Log.e("selected variant id", selectedVariantId);

                                optionView.setBackgroundResource(R.drawable.bck_border_solid_gray_rounded);
                                // currentTv1 is set only when a chip matched the default value, so
                                // it can still be null on the first tap.
                                if (currentTv1 != null) {
                                    currentTv1.setBackgroundResource(R.drawable.bck_white_rounded);
                                }
                                currentTv1 = optionView;

                            }

                        }
                    });
                    valueContainer.addView(valueLayout);
                }
            }
            linearLayoutVariant.addView(v);
        }

        // The second axis repeats the first axis's pattern with selectedOpt2, option2Values and
        // currentTv2.
        if (mProduct.getOption2_name() != null && !mProduct.getOption2_name().equalsIgnoreCase("null") && !mProduct.getOption2_name().isEmpty()) {

            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.variant_layout, null);
            final TextView option2 = (TextView) v.findViewById(R.id.tvOptionHeading);
            option2.setText(Utils.capitalizeFirstLetter(mProduct.getOption2_name()));

            FlexboxLayout valueContainer = (FlexboxLayout) v.findViewById(R.id.optionContainer);

            for (int i = 0; i < option2Values.size(); i++) {
                if (!option2Values.get(i).equalsIgnoreCase("")) {
                    View valueLayout = vi.inflate(R.layout.variant_value_textview, null);
                    final TextView optionView = (TextView) valueLayout.findViewById(R.id.optValue);
                    optionView.setText(option2Values.get(i));

                    if (option2Values.get(i).equalsIgnoreCase(selectedOpt2)) {
                        optionView.setBackgroundResource(R.drawable.bck_border_solid_gray_rounded);

                        currentTv2 = optionView;

                    }

                    optionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (currentTv2 != null && currentTv2 == optionView) {
                                //same item is clicked again no need to refresh
                            } else {
                                prevValue = selectedOpt2;

                                selectedOpt2 = optionView.getText().toString();
                                boolean variantFound = setupSelectedVariant();
                                if (variantFound == false) {
                                    Utils.showToast("Selected variant is not available", ProductDetailActivity.this);
                                    buyNowButton.setEnabled(false);
                                    addButton.setEnabled(false);
                                    buyNowButton.setAlpha(0.5f);
                                } else {
                                    addButton.setEnabled(true);
                                    buyNowButton.setEnabled(true);
                                    buyNowButton.setAlpha(1f);
                                }
                                Log.e("selected variant id", selectedVariantId);

                                optionView.setBackgroundResource(R.drawable.bck_border_solid_gray_rounded);
                                if (currentTv2 != null) {
                                    currentTv2.setBackgroundResource(R.drawable.bck_white_rounded);
                                }
                                currentTv2 = optionView;

                            }
                        }
                    });

                    valueContainer.addView(valueLayout);
                }
            }
            linearLayoutVariant.addView(v);
        }

        // The third axis repeats the same pattern with selectedOpt3, option3Values and currentTv3.
        if (mProduct.getOption3_name() != null && !mProduct.getOption3_name().equalsIgnoreCase("null") && !mProduct.getOption3_name().isEmpty()) {

            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.variant_layout, null);
            final TextView option3 = (TextView) v.findViewById(R.id.tvOptionHeading);
            option3.setText(Utils.capitalizeFirstLetter(mProduct.getOption3_name()));

            FlexboxLayout valueContainer = (FlexboxLayout) v.findViewById(R.id.optionContainer);
            for (int i = 0; i < option3Values.size(); i++) {
                if (!option3Values.get(i).equalsIgnoreCase("")) {
                    View valueLayout = vi.inflate(R.layout.variant_value_textview, null);
                    final TextView optionView = (TextView) valueLayout.findViewById(R.id.optValue);
                    optionView.setText(option3Values.get(i));

                    if (option3Values.get(i).equalsIgnoreCase(selectedOpt3)) {
                        optionView.setBackgroundResource(R.drawable.bck_border_solid_gray_rounded);

                        currentTv3 = optionView;

                    }

                    optionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (currentTv3 != null && currentTv3 == optionView) {
                                //same item is clicked again no need to refresh
                            } else {
                                prevValue = selectedOpt3;

                                selectedOpt3 = optionView.getText().toString();

                                boolean variantFound = setupSelectedVariant();
                                if (variantFound == false) {
                                    Utils.showToast("Selected variant is not available", ProductDetailActivity.this);
                                    buyNowButton.setEnabled(false);
                                    addButton.setEnabled(false);
                                    buyNowButton.setAlpha(0.5f);

                                } else {
                                    addButton.setEnabled(true);
                                    buyNowButton.setEnabled(true);
                                    buyNowButton.setAlpha(1f);
                                }
                                Log.e("selected variant id", selectedVariantId);

                                optionView.setBackgroundResource(R.drawable.bck_border_solid_gray_rounded);
                                if (currentTv3 != null) {
                                    currentTv3.setBackgroundResource(R.drawable.bck_white_rounded);
                                }
                                currentTv3 = optionView;

                            }

                        }
                    });
                    valueContainer.addView(valueLayout);
                }
            }
            linearLayoutVariant.addView(v);
        }


    }

    /**
     * Finds the first variant whose three option values equal the current selections, ignoring
     * case; for example ("Red", "m", "") matches a variant with values "Red", "M" and "". On a
     * match it records the variant id, takes the variant's images, or the main product's when the
     * variant has no first description image, copies its price, stock and texts into mProduct and
     * redraws. Without a match nothing changes and false is returned.
     */
    private boolean setupSelectedVariant() {
        boolean found = false;

        for (int i = 0; i < variants.size(); i++) {
            if (selectedOpt1.equalsIgnoreCase(variants.get(i).getOption1_value()) && selectedOpt2.equalsIgnoreCase(variants.get(i).getOption2_value()) && selectedOpt3.equalsIgnoreCase(variants.get(i).getOption3_value())) {
                found = true;
                selectedVariantId = variants.get(i).getProd_id();

                if(variants.get(i).getImages_desc()[0]==null || variants.get(i).getImages_desc()[0].equalsIgnoreCase("null")) {
                    mProduct.setImages(mainProductImages);
                    mProduct.setImages_zoom(mainProductZoomImages);
                    mProduct.setImages_desc(mainProductDescImages);
                }else {
                    mProduct.setImages(variants.get(i).getImages());
                    mProduct.setImages_desc(variants.get(i).getImages_desc());
                    mProduct.setImages_zoom(variants.get(i).getImages_zoom());
                }

                setupProdValuesAsVariantValues(i);

                setLayoutWithoutUpdatingStocks();
                break;
            }
        }

        return found;
    }


    /**
     * Redraws the page from mProduct without reloading the cart, so the stock shown is the
     * variant's own stock value as copied in setupProdValuesAsVariantValues. Unlike setLayout, it
     * also re-enables the buttons when stock is positive.
     */
    private void setLayoutWithoutUpdatingStocks() {

        // A stock of "0", "null" or a negative number shows Out of Stock, greys buy-now and hides
        // the add button; a positive stock restores both.
        if (mProduct.getStock() != null && !mProduct.getStock().equalsIgnoreCase("null") && Integer.parseInt(mProduct.getStock()) > 0) {
            prod_stocks.setText("In Stock ");
            buyNowButton.setClickable(true);
            buyNowButton.setAlpha(1f);
            addButton.setClickable(true);
            addButton.setVisibility(View.VISIBLE);
        } else {

            prod_stocks.setText("Out of Stock");
            buyNowButton.setClickable(false);
            buyNowButton.setAlpha(0.5f);
            addButton.setClickable(false);
            addButton.setVisibility(View.GONE);
        }

        prodOldPrice.setText(local_currency + " " + mProduct.getPrice());
        prodOldPrice.setPaintFlags(prodOldPrice.getPaintFlags() | (Paint.STRIKE_THRU_TEXT_FLAG));
        prodName.setText(Utils.capitalizeFirstLetter(mProduct.getTitle()));
        rat_scores.setText(mProduct.getRating_score() + " by ");
        rat_votes.setText(mProduct.getRating_votes());
        if (mProduct.getDiscount().equalsIgnoreCase("null")) {
            prodOldPrice.setVisibility(View.GONE);
            priceView.setText(local_currency + " " + mProduct.getPrice());
        } else {
            prodOldPrice.setVisibility(View.VISIBLE);
            priceView.setText(local_currency + " " + mProduct.getDiscount());
        }
        // The quantity starts at 1 when anything is in stock and at 0 otherwise, matching the
        // limits of the plus and minus buttons.
        if (mProduct.getStock().equalsIgnoreCase("null") || Integer.parseInt(mProduct.getStock()) <= 0) {
            qtyView.setText("0");

        } else {
            qtyView.setText("1");

        }
        // Descriptions are treated as HTML, so markup in them is rendered rather than shown as
        // text.
        short_desc.setText(Html.fromHtml(Utils.capitalizeFirstLetter(mProduct.getShort_desc())));
        desc.setText(Html.fromHtml(Utils.capitalizeFirstLetter(mProduct.getDesc())));

        // Attribute JSON of five characters or fewer, such as "[]" or "null", is skipped, and the
        // views already shown for the previous selection stay.
        if (mProduct.getAttributes_json().length()>5) {
           setAttributes(mProduct.getAttributes_json());
        }

        final String[] desc_images = mProduct.getImages_desc();
        // The slider is rebuilt only when the first description image is present; otherwise the
        // previous slides stay.
        if(desc_images[0]!=null && !desc_images[0].equalsIgnoreCase("null")) {

            /////////setup slider//////////////
            slider.removeAllSliders();
            String[] imageUrls = mProduct.getImages_desc();
            ArrayList<String> availableImages = new ArrayList<>();
            for (String url : imageUrls) {

                if (url != null && !url.equalsIgnoreCase("null") && !url.equalsIgnoreCase("")) {
                    availableImages.add(url);
                }
            }
            int count = 0;


            for (String url : availableImages) {
                if (url.equalsIgnoreCase("null"))
                    continue;
                // Relative paths get the site's https host prefixed, so "/media/a.jpg" becomes an
                // absolute URL on the same site; absolute http and https URLs are used unchanged.
                if (!url.startsWith("http")) {
                    url = "https://demo.storefront.example" + url;
                }
                DefaultSliderView textSliderView = new DefaultSliderView(this);
                textSliderView
                        .image(url)
                        .empty(R.drawable.placeholder)
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .empty(R.drawable.placeholder_white)
                        .setOnSliderClickListener(this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putInt("pos", count);

                slider.addSlider(textSliderView);
                count++;

            }


        }
    }

    /**
     * Uses the first variant flagged as default, or the first variant when none is; the caller
     * guarantees the list is not empty.
     */
    private void initializeSelectedVariantValues() {
        int defaultIndex = 0;

        for (int i = 0; i < variants.size(); i++) {
            if (variants.get(i).is_default()) {
                defaultIndex = i;
                break;
            }
        }

        //setup initial values

        selectedOpt1 = variants.get(defaultIndex).getOption1_value();
        selectedOpt2 = variants.get(defaultIndex).getOption2_value();
        selectedOpt3 = variants.get(defaultIndex).getOption3_value();

    }

    /**
     * Price, discount, stock and id are always taken from the variant. Minimum order, title,
     * descriptions and attributes only replace the current values when the variant's value is
     * non-empty, so the parent's text shows where a variant leaves a field blank. Because
     * mProduct's id becomes the variant id, addToCart stores lines under that id.
     */
    private void setupProdValuesAsVariantValues(int i) {
        mProduct.setPrice(variants.get(i).getPrice());
        mProduct.setDiscount(variants.get(i).getDiscount());
        mProduct.setStock(variants.get(i).getStock());
        mProduct.setProd_id(variants.get(i).getProd_id());
        if (!variants.get(i).getMoq().isEmpty()) {
            mProduct.setMoq(variants.get(i).getMoq());
        }
        if (!variants.get(i).getTitle().isEmpty()) {
            mProduct.setTitle(variants.get(i).getTitle());
        }

        if (!variants.get(i).getShort_desc().isEmpty()) {
            mProduct.setShort_desc(variants.get(i).getShort_desc());
        }

        if (!variants.get(i).getDesc().isEmpty()) {
            mProduct.setDesc(variants.get(i).getDesc());

        }

        if (!variants.get(i).getAttributes_json().isEmpty()) {
            mProduct.setAttributes_json(variants.get(i).getAttributes_json());
        }

    }


    /**
     * Parses an array of {"v": value, "vk": {"n": key, "kgp": {"n": group}}}, groups the rows by
     * group name in first-seen order and merges repeated keys within a group. For example, two
     * rows with key "Material" in group "Fabric" and values "Cotton" then "Silk" show one row
     * "Material: Silk, Cotton". Views are cleared first; a JSON error stops drawing with whatever
     * was added so far.
     */
    private void setAttributes(String jsonString) {
        try {
            attributeContainer.removeAllViews();
            JSONArray jsonArray = new JSONArray(jsonString);
            ArrayList<GKVModel> gkvModels = new ArrayList<GKVModel>();
            if (jsonArray.length() <= 0) {
                return;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                GKVModel model = new GKVModel();
                model.setValue(object.getString("v"));
                model.setKey(object.getJSONObject("vk").getString("n"));
                model.setGroup(object.getJSONObject("vk").getJSONObject("kgp").getString("n"));

                gkvModels.add(model);
            }

            // A LinkedHashMap keeps groups in the order they first appear in the reply, which is
            // the order their sections are drawn.
            LinkedHashMap<String, ArrayList<GKVModel>> gkv = new LinkedHashMap<String, ArrayList<GKVModel>>();

            for (int i = 0; i < gkvModels.size(); i++) {
                if (gkv.get(gkvModels.get(i).getGroup()) == null) {
                    gkv.put(gkvModels.get(i).getGroup(), new ArrayList<GKVModel>());
                }

                gkv.get(gkvModels.get(i).getGroup()).add(gkvModels.get(i));
            }


            // Replacing the value for an existing key does not change the map's structure, so it
            // is allowed while iterating the key set.
            for (String s : gkv.keySet()) {
                gkv.put(s, mergeSameKeyValues(gkv.get(s)));
            }

            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            for (String s : gkv.keySet()) {
                View view = vi.inflate(R.layout.attribute_group, null, false);
                LinearLayout valueContainer = (LinearLayout) view.findViewById(R.id.value_container);
                TextView title = (TextView) view.findViewById(R.id.group_name);
                title.setText(s);

                int size = gkv.get(s).size();
                for (int i = 0; i < size; i++) {
                    View innerView = vi.inflate(R.layout.attribute_item_prod_detail, null, false);

                    TextView value = (TextView) innerView.findViewById(R.id.tvValue);
                    TextView key = (TextView) innerView.findViewById(R.id.tvKey);

                    value.setText(gkv.get(s).get(i).getValue());
                    key.setText(gkv.get(s).get(i).getKey());

                    valueContainer.addView(innerView);
                }

                attributeContainer.addView(view);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges rows with the same key, ignoring case, into the earliest row, in place. Each later
     * value is put in front of the existing text, and j steps back after a removal so the row that
     * shifted into position j is still checked. Keys "Color" with A, B, C give one row "C, B, A".
     */
    ArrayList<GKVModel> mergeSameKeyValues(ArrayList<GKVModel> list) {
        for (int i = 0; i < list.size(); i++) {
            int j = i + 1;
            for (; j < list.size(); j++) {
                if (list.get(j).getKey().equalsIgnoreCase(list.get(i).getKey())) {
                    list.get(i).setValue(list.get(j).getValue() + ", " + list.get(i).getValue());
                    list.remove(j);
                    j--;
                }
            }

        }
        return list;
    }

    /**
     * Joins the values whose key id matches the given key, each followed by ", ": values "S" and
     * "M" give "S, M, ". No match gives an empty string.
     */
    private String getCommaSeperatedValues(AttributeKey key, ArrayList<AttributeValue> arrayList) {
        String values = "";
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getAttribute_key_id().equalsIgnoreCase(key.getAttribute_key_id())) {
                values = values + arrayList.get(i).getValue() + ", ";
            }
        }

        return values;
    }

    /**
     * Removes every later key whose name equals an earlier one ignoring case, keeping the first
     * occurrence; j steps back after each removal so the shifted entry is still compared.
     */
    private void mergeKeyList() {
        for (int i = 0; i < attribute_key_array_list.size(); i++) {
            for (int j = i + 1; j < attribute_key_array_list.size(); j++) {
                if (attribute_key_array_list.get(i).getName().equalsIgnoreCase(attribute_key_array_list.get(j).getName())) {
                    attribute_key_array_list.remove(j);
                    j--;
                }

            }
        }
    }

    /**
     * Appends without checking for duplicates; mergeKeyList removes repeated names afterwards.
     */
    private void setAttributeKeyArray(AttributeKey key) {
        attribute_key_array_list.add(key);

    }

    /**
     * Adds the group only when no stored group has the same name ignoring case, so the first group
     * object seen for a name is kept.
     */
    private void setAttributeGrupList(AttributeGroup group) {
        String theGroup = group.getName();
        if (attribute_group_array_list.size() == 0) {
            attribute_group_array_list.add(group);
        } else {
            for (int i = 0; i < attribute_group_array_list.size(); i++) {
                if (attribute_group_array_list.get(i).getName().equalsIgnoreCase(theGroup)) {
                    return;
                }
            }
            attribute_group_array_list.add(group);
        }
    }

    //set up menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu file depends on whether a user name is stored. invalidateOptionsMenu, called
        // after each cart change, rebuilds the menu so the badge shows the new cartCount.
        if (sp != null && !sp.getString("userName", "").equalsIgnoreCase(""))
            getMenuInflater().inflate(R.menu.logged_in_product, menu);
        else
            getMenuInflater().inflate(R.menu.logged_out_product, menu);
        MenuItem item = menu.findItem(R.id.badge);
        MenuItemCompat.setActionView(item, R.layout.feed_update_count);

        View view = MenuItemCompat.getActionView(item);
        // Both the badge's action view and the count button inside it open the cart.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCart();
            }
        });
        notifCount = (Button) view.findViewById(R.id.notif_count);
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCart();
            }
        });
        notifCount.setText(String.valueOf(cartCount));
        return true;
    }

    /**
     * True when the screen was opened from a link; Up then starts the main screen and finishes
     * instead of going back.
     */
    private boolean gotoMainOnfinish;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == android.R.id.home) {
            if (!gotoMainOnfinish) {
                onBackPressed();
            } else {
                startActivity(new Intent(ProductDetailActivity.this, MainActivity.class));
                finish();
            }
        } else {

            if (id == R.id.badge) {
                goToCart();
                return true;
            } else if (id == R.id.share) {
                Utils.share(ProductDetailActivity.this, "Get this amazing product " + mProduct.getTitle() + " from https://demo.storefront.example/product/" + mProduct.getProd_id() + "/" + slugifier.slugify(mProduct.getTitle()));
            } else if (id == R.id.wishlist) {
                startActivity(new Intent(ProductDetailActivity.this, WishList.class));

            }

        }
        // Share and wish-list items, like Up, still fall through to the superclass result; only
        // the badge item returns true early.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the cart from preferences; a missing key gives an empty string, new JSONArray("")
     * throws, and mCart keeps what it held. A non-empty cart is saved again and the cart screen
     * opens with the current product id; an empty one only shows a message.
     */
    public void goToCart() {
        try {
            mCart = Parser.getCartfromJSON(new JSONArray(sp.getString("cartJson", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mCart.getProducts().size() > 0) {
            Intent i = new Intent(ProductDetailActivity.this, CartActivity.class);
            i.putExtra("currentProd", prodID);
            setsp();
            startActivity(i);
        } else {
            Utils.showIndependentToast("Please add a product to cart", context);
        }
    }

    /**
     * commit writes synchronously, so the cart JSON is stored before the next screen reads it.
     */
    public void setsp() {
        editor.putString("cartJson", Parser.getJSONfromCart(mCart).toString());
        editor.commit();
    }

    /**
     * Reloads the stored cart and sets the displayed stock to the initial stock less the quantity
     * already in the cart for this product id. When the cart holds more than is in stock, that
     * line is dropped and the stock is reset to its initial value. The qty argument is not used.
     * The cart is saved back afterwards.
     */
    public void checkStocks(int qty) {

        try {
            mCart = new Cart();
            mCart = Parser.getCartfromJSON(new JSONArray(sp.getString("cartJson", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<CartProduct> products = mCart.getProducts();
        // Starting from the initial stock keeps repeated calls from subtracting twice: with an
        // initial stock of 10 and 3 in the cart, every call shows 7.
        mProduct.setStock(mProduct.getInitialStock());
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getProdID().equalsIgnoreCase(prodID)) {
                final int stock = Integer.parseInt(mProduct.getStock());
                final int cartQty = products.get(i).getQuantity();
                if (stock < cartQty) {
                    Utils.showIndependentToast("Product " + products.get(i).getName() + " is out of stock", context);
                    // Removing inside the loop shifts later entries down, so the index steps back
                    // to check the entry that took its place.
                    mCart.getProducts().remove(i);
                    i--;
                    mProduct.setStock(String.valueOf(mProduct.getInitialStock()));
                } else {
                    mProduct.setStock(String.valueOf(stock - cartQty));
                }
            }
        }
        // The badge count and menu are refreshed here because lines may have been dropped from the
        // cart.
        cartCount = Utils.cartCount(mCart);
        invalidateOptionsMenu();
        editor.putString("cartJson", Parser.getJSONfromCart(mCart).toString());
        editor.commit();
    }

    public void addToCart(int qty) {
        String prod_hash = generateProductHash(selectedProductOptions);

        Utils.log("Product hash", prod_hash);


        boolean exists = mCart.hasProdIdWithVariant(mProduct.getProd_id(), selectedVariantId, prod_hash);
        if (exists) {
            int existingQty;
            int posOfProd;
            posOfProd = mCart.indexOfProdIdWithVariant(mProduct.getProd_id(), selectedVariantId, prod_hash);
            existingQty = mCart.getProducts().get(posOfProd).getQuantity();
            final int stock = Integer.parseInt(mProduct.getStock());
            // When qty exceeds the stock for an existing line, nothing changes and no message is
            // shown.
            if (qty <= stock) {
                mCart.getProducts().get(posOfProd).setQuantity(existingQty + qty);
                mCart.getProducts().get(posOfProd).setStock(stock - qty);
                mProduct.setStock(String.valueOf(stock - qty));
                Utils.showIndependentToast("Quantity updated", context);

            }
        } else {

            if (Integer.parseInt(mProduct.getStock()) >= qty) {
                CartProduct product = new CartProduct();

                product.setQuantity(qty);
                product.setProdID(mProduct.getProd_id());
                product.setStock(Integer.parseInt(mProduct.getStock()) - qty);
                // The first main image becomes the line's thumbnail.
                product.setImage(mProduct.getImages()[0]);
                product.setName(mProduct.getTitle());
                product.setPrice(mProduct.getPrice());
                product.setDiscountedPrice(mProduct.getDiscount());
                product.setCatID(catID);
                product.setMoq(mProduct.getMoq());
                product.setBank(mProduct.getBank());
                // Cash on delivery is flagged only when the product's value is the text "true",
                // ignoring case; anything else stores 0.
                if (mProduct.getCod().equalsIgnoreCase("true")) {
                    product.setCodAvailable(1);
                } else product.setCodAvailable(0);
                product.setVariantId(selectedVariantId);
                product.setVariantOption1Value(selectedOpt1);
                product.setVariantOption2Value(selectedOpt2);
                product.setVariantOption3Value(selectedOpt3);
                product.setProduct_hash(prod_hash);
                // The chosen options are stored three ways: as models, as the JSON string from
                // generateJSONFromOptionObject, and as the summed extra charge.
                product.setProductOptionModels(removeNullFromSelected(selectedProductOptions));
                product.setOptions(generateJSONFromOptionObject(removeNullFromSelected(selectedProductOptions)).toString());
                product.setOption_price(calculateSelectedOptionBasePrice(removeNullFromSelected(selectedProductOptions)));
                mProduct.setStock(String.valueOf(Integer.parseInt(mProduct.getStock()) - qty));
                mCart.addProduct(product);
            } else {
                Utils.showIndependentToast("no more in stock", context);
            }
        }
        cartCount = Utils.cartCount(mCart);
        invalidateOptionsMenu();
        setsp();
        // After adding, the quantity resets to 1, or to 0 when the stock is used up, matching the
        // plus and minus limits.
        if (Integer.parseInt(mProduct.getStock()) <= 0) {
            qtyView.setText("0");
        } else {
            qtyView.setText("1");

        }

    }

    /**
     * Sums the charges of chargeable options as floats: charges "20" and "5.5" give "25.5", and no
     * chargeable option gives "0.0". A charge that is not a number makes parseFloat throw.
     */
    private String calculateSelectedOptionBasePrice(ArrayList<ProductOptionModel> selectedProductOptions) {
        float base_price = 0;

        for (ProductOptionModel model : selectedProductOptions) {
            if (model.isChargeable()) {
                base_price += Float.parseFloat(model.getCharges());
            }
        }
        return String.valueOf(base_price);
    }

    @Override
    public void postexecute(String url, int statuscode) {
        progressBar.setVisibility(View.GONE);
        if (!url.equalsIgnoreCase("failed") && success) {
            if (url.equalsIgnoreCase(url_product + prodID)) {
                firstSetup();
            } else if (url.equalsIgnoreCase(url_check_availability) && statuscode == 200) {
                try {

                    // The discounted price is compared against the cap when there is one,
                    // otherwise the plain price.
                    if (mProduct.getDiscount() != null && !mProduct.getDiscount().equalsIgnoreCase("null")) {
                        price = mProduct.getDiscount();

                    } else {
                        price = mProduct.getPrice();
                    }


                    boolean cod = new JSONObject(responseString).optBoolean("cod");
                    boolean prepaid = new JSONObject(responseString).optBoolean("prepaid");


                    // With a positive cap, delivery counts as available only when the price is
                    // below the cap and cash on delivery or prepaid is offered: cap 5000 with
                    // price "4999" and cod true is available, while price "6000" is not. Without a
                    // cap, either payment mode is enough.
                    if (valueCapping > 0) {
                        if (Float.parseFloat(price) < valueCapping && (cod || prepaid)) {
                            Utils.showToast("Product available at given pincode", this);
                        } else {
                            Utils.showToast("Delivery not available", this);
                        }
                    } else {
                        if (cod || prepaid) {
                            Utils.showToast("Product available at given pincode", this);
                        } else {
                            Utils.showToast("Delivery not available", this);
                        }
                    }

                    // The message always has two lines, one stating whether cash on delivery is
                    // available and one whether prepaid is.
                    String deliveryMesssage = "";
                    if (cod) {
                        deliveryMesssage += "COD available";
                    } else {
                        deliveryMesssage += "COD not available";
                    }

                    if (prepaid) {
                        deliveryMesssage += "\nPrepaid available";

                    } else {
                        deliveryMesssage += "\nPrepaid not available";
                    }

                    tvDeliveryMessage.setText(deliveryMesssage);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (url.equalsIgnoreCase(url_add_to_wishlist) && statuscode == 200) {
                Utils.showToast("Product added to wishlist", this);
            } else if (url.equalsIgnoreCase(url_variant)) {
                // Chips are built only on a 200 reply, while the option request follows either way
                // when enabled.
                if (statuscode == 200) {
                    //success here
                    setupVariantLayout();

                }

                if (Constants.OPTION_REQUEST) {
                    new GetRequest(this, url_product_options + prodID, this);
                }
            } else if (url.equalsIgnoreCase(url_product_options + prodID)) {
                if (statuscode == 200) {
                    //success here

                    productOptionsSetup();
                }
            } else if (url.equalsIgnoreCase(url_product_option_image)) {
                // Each successful upload drops the head of the local queue, because
                // preparePostData always sends the head entry. The next file is posted, or, once
                // the queue is empty, the server names are swapped into the options and the line
                // is added. With two files this makes two uploads and then addToCart(selectedQty).
                if (statuscode == 200) {
                    //success here

                    upload_images_array_local.remove(0);
                    Toast.makeText(this, product_option_uploaded_file_name, Toast.LENGTH_SHORT).show();
                    if(upload_images_array_local.size()>0){

                        new PostRequest(this, url_product_option_image, this);

                    }else {

                        setServerImagesInSelectedOptions();
                        addToCart(selectedQty);

                    }
                }
            }  else if (statuscode == 400) {
                Utils.showToast(responseString, this);
            }
        } else {
            // The slow-connection message is not shown once the option request has started.
            if(!current_request_options)
            Utils.showIndependentToast("Your connection is too slow please try again later.", context);
        }
    }

    /**
     * Replaces each local file option value (a "/storage/" path), in list order, with the next
     * server file name. This relies on the server names having been queued in the same order as
     * setupUploadImagesArray collected the local paths.
     */
    private void setServerImagesInSelectedOptions() {
        for (int i=0;i<selectedProductOptions.size();i++){
            if(selectedProductOptions.get(i)!=null){
                if(selectedProductOptions.get(i).getType().equalsIgnoreCase("file")){
                    if(selectedProductOptions.get(i).getValueString().startsWith("/storage/")){
                        selectedProductOptions.get(i).setValueString(upload_images_array_server.get(0));
                        upload_images_array_server.remove(0);

                    }
                }
            }
        }
    }

    /**
     * Builds one input per loaded option and prepares the slot and flag arrays. Each listener
     * writes the user's choice into its option model and stores the model in that option's slot
     * through addToSelectedOptions. Unknown types get no view.
     */
    private void productOptionsSetup() {

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        requiredFlags = new boolean[productOptions.size()];
        int counter = 0;

        // Each option gets a null slot and its required flag; the null slot marks "nothing
        // chosen", which checkForRequiredFields and removeNullFromSelected rely on.
        while (selectedProductOptions.size() < productOptions.size()) {
            selectedProductOptions.add(null);
            requiredFlags[counter] = productOptions.get(counter).getRequired();
            counter++;
        }

        for (int i = 0; i < productOptions.size(); i++) {
            final ProductOptionModel option = productOptions.get(i);


            // Spinner position 0 is a "Select" placeholder, so the values shift by one: values [S,
            // M, L] give ["Select", "S", "M", "L"], and position 2 means "M". Choosing the
            // placeholder returns early and leaves any earlier choice in place.
            if (option.getType().equalsIgnoreCase("select")) {
                //we have a spinner
                View view = vi.inflate(R.layout.type_select, null, false);
                final Spinner spinner = (Spinner) view.findViewById(R.id.option_spinner);
                TextView title = (TextView) view.findViewById(R.id.title);
                String heading = option.getName();
                // Each input's heading shows " (Required)" and the extra charge when they apply;
                // the other option types repeat this pattern.
                if(option.getRequired()){
                    heading += " (Required)";
                }

                if (option.isChargeable()) {
                    heading += " (Extra charge: " + option.getCharges() + " )";
                }

                title.setText(Utils.capitalizeFirstLetter(heading));

                final ArrayList<ProductOptionValue> optionValues = option.getProductOptionValues();


                String[] dropDownValues = new String[optionValues.size() + 1];
                dropDownValues[0] = "Select";

                for (int j = 0; j < optionValues.size(); j++) {
                    dropDownValues[j + 1] = optionValues.get(j).getText();
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, dropDownValues);
                spinner.setAdapter(adapter);

                final int position = i;
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        if (pos == 0) {
                            return;
                        }

                        ArrayList<ProductOptionValue> selectedValues = new ArrayList<>();
                        selectedValues.add(optionValues.get(pos - 1));

                        option.setProductOptionValues(selectedValues);

                        addToSelectedOptions(option, position);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                optionContainerLayout.addView(view);


            } else if (option.getType().equalsIgnoreCase("radio")) {

                //we have a radio button
                View view = vi.inflate(R.layout.type_radio, null, false);
                LinearLayout radioContainer = (LinearLayout) view.findViewById(R.id.radio_conatiner);
                final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
                TextView title = (TextView) view.findViewById(R.id.title);
                String heading = option.getName();
                if(option.getRequired()){
                    heading += " (Required)";
                }
                if (option.isChargeable()) {
                    heading += " (Extra charge: " + option.getCharges() + " )";
                }
                title.setText(Utils.capitalizeFirstLetter(heading));

                final ArrayList<ProductOptionValue> optionValues = option.getProductOptionValues();

                for (int j = 0; j < optionValues.size(); j++) {
                    View radio = vi.inflate(R.layout.radio_button, null, false);

                    RadioButton radioButton = (RadioButton) radio.findViewById(R.id.radio_button);
                    radioButton.setText(optionValues.get(j).getText());
                    // Buttons are added in value order with ids 0 to n-1; when one is checked, the
                    // checked view's index among the group's children selects the value.
                    radioButton.setId(j);
                    radioGroup.addView(radio);
                }

                final int position = i;
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        View rb = group.findViewById(group.getCheckedRadioButtonId());
                        int index = group.indexOfChild(rb);

                        ArrayList<ProductOptionValue> selectedValues = new ArrayList<>();
                        selectedValues.add(optionValues.get(index));

                        option.setProductOptionValues(selectedValues);

                        addToSelectedOptions(option, position);

                    }
                });

                optionContainerLayout.addView(view);


            } else if (option.getType().equalsIgnoreCase("checkbox")) {

                //we have a checkbox
                View view = vi.inflate(R.layout.type_checkbox, null, false);
                LinearLayout chkContainer = (LinearLayout) view.findViewById(R.id.chk_container);
                TextView title = (TextView) view.findViewById(R.id.title);
                String heading = option.getName();
                if(option.getRequired()){
                    heading += " (Required)";
                }
                if (option.isChargeable()) {
                    heading += " (Extra charge: " + option.getCharges() + " )";
                }
                title.setText(Utils.capitalizeFirstLetter(heading));

                final ArrayList<ProductOptionValue> optionValues = option.getProductOptionValues();
                final ArrayList<CheckBox> checkBoxes = new ArrayList<>();
                for (int j = 0; j < optionValues.size(); j++) {
                    View checkBox = vi.inflate(R.layout.checkbox, null, false);
                    CheckBox chk = (CheckBox) checkBox.findViewById(R.id.chk_box);
                    chk.setText(optionValues.get(j).getText());

                    final int position = i;
                    // Every change rebuilds the checked list from all boxes in order: checking the
                    // first and third of A, B, C gives [A, C]. An empty list clears the slot
                    // through addToSelectedOptions.
                    chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            ArrayList<ProductOptionValue> checkedValues = new ArrayList<>();

                            for (int index = 0; index < checkBoxes.size(); index++) {
                                if (checkBoxes.get(index).isChecked()) {
                                    checkedValues.add(optionValues.get(index));
                                }
                            }
                            option.setProductOptionValues(checkedValues);

                            addToSelectedOptions(option, position);

                        }
                    });

                    checkBoxes.add(chk);
                    chkContainer.addView(checkBox);
                }

                optionContainerLayout.addView(view);

            } else if (option.getType().equalsIgnoreCase("file")) {
                // Read permission is requested as soon as a file option is drawn, and again on
                // each tap while it is still missing.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            READ_EXTERNAL_STORAGE);
                }
                //we have a button


                View view = vi.inflate(R.layout.type_file, null, false);
                Button button = (Button) view.findViewById(R.id.btn);
                TextView title = (TextView) view.findViewById(R.id.title);
                final TextView curentImagePath = (TextView) view.findViewById(R.id.tvImagePath);
                String heading = option.getName();
                if(option.getRequired()){
                    heading += " (Required)";
                }
                if (option.isChargeable()) {
                    heading += " (Extra charge: " + option.getCharges() + " )";
                }
                title.setText(Utils.capitalizeFirstLetter(heading));

                final int position = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ContextCompat.checkSelfPermission(ProductDetailActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ProductDetailActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    READ_EXTERNAL_STORAGE);
                        }

                        Intent contentIntent = new Intent(
                                Intent.ACTION_GET_CONTENT);
                        contentIntent.setType("image/*");

                        Intent pickIntent = new Intent(
                                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pickIntent.setType("image/*");

                        Intent chooserIntent = Intent.createChooser(contentIntent, "Select Image");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

                        // The chooser result arrives in onActivityResult without context, so the
                        // option, its index and its path label are parked in fields for it.
                        currentClickedPosition = position;
                        currentModel = option;
                        ProductDetailActivity.this.curentImagePath = curentImagePath;
                        ProductDetailActivity.this.curentImagePath.setVisibility(View.VISIBLE);
                        startActivityForResult(chooserIntent, PICK_IMAGE);

                    }

                });

                optionContainerLayout.addView(view);


            } else if (option.getType().equalsIgnoreCase("text")) {

                //we have a text block
                View view = vi.inflate(R.layout.type_text, null, false);
                TextView title = (TextView) view.findViewById(R.id.title);
                EditText editText = (EditText) view.findViewById(R.id.editxt);
                String heading = option.getName();
                if(option.getRequired()){
                    heading += " (Required)";
                }
                if (option.isChargeable()) {
                    heading += " (Extra charge: " + option.getCharges() + " )";
                }
                title.setText(Utils.capitalizeFirstLetter(heading));

                final int position = i;
                // Every edit stores the whole text; clearing the field empties the slot through
                // addToSelectedOptions.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        Utils.log("after text changed", editable.toString());
                        option.setValueString(editable.toString());
                        addToSelectedOptions(option, position);
                    }
                });

                optionContainerLayout.addView(view);


            } else if (option.getType().equalsIgnoreCase("time")) {

                //we have time
                View view = vi.inflate(R.layout.type_time, null, false);
                TextView title = (TextView) view.findViewById(R.id.title);
                final TextView txtView = (TextView) view.findViewById(R.id.choose_time);
                String heading = option.getName();
                if(option.getRequired()){
                    heading += " (Required)";
                }
                if (option.isChargeable()) {
                    heading += " (Extra charge: " + option.getCharges() + " )";
                }
                title.setText(Utils.capitalizeFirstLetter(heading));

                final int position = i;
                txtView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TimePickerDialog timePickerDialog = new TimePickerDialog(ProductDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                // Produces 24-hour "HH:mm", zero-padded: hour 9 and minute 5 give
                                // "09:05".
                                String time = "" + String.format("%02d", hour) + ":" + String.format("%02d", minute);
                                txtView.setText(time);
                                option.setValueString(txtView.getText().toString());
                                addToSelectedOptions(option, position);
                            }
                        }, calendar.getTime().getHours(), calendar.getTime().getMinutes(), true);
                        timePickerDialog.show();
                    }
                });

                optionContainerLayout.addView(view);


            } else if (option.getType().equalsIgnoreCase("date")) {

                //we have date
                View view = vi.inflate(R.layout.type_date, null, false);
                TextView title = (TextView) view.findViewById(R.id.title);
                final TextView txtView = (TextView) view.findViewById(R.id.choose_date);
                String heading = option.getName();
                if(option.getRequired()){
                    heading += " (Required)";
                }
                if (option.isChargeable()) {
                    heading += " (Extra charge: " + option.getCharges() + " )";
                }
                title.setText(Utils.capitalizeFirstLetter(heading));

                final int position = i;
                txtView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DatePickerDialog datePickerDialog = new DatePickerDialog(ProductDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                                // The picker's month is zero-based, so one is added before
                                // padding: month index 2 becomes "03" and day 7 becomes "07", in
                                // year-month-day order.
                                String date = selectedYear + "-" + String.format("%02d", selectedMonth + 1) + "-" + String.format("%02d", selectedDay);
                                txtView.setText(date);
                                option.setValueString(txtView.getText().toString());
                                addToSelectedOptions(option, position);
                            }

                        }, year, month, day);
                        // Days before now cannot be picked.
                        datePickerDialog.getDatePicker().setMinDate(new Date().getTime());

                        datePickerDialog.show();
                    }
                });

                optionContainerLayout.addView(view);


            } else if (option.getType().equalsIgnoreCase("datetime")) {

                //we have datetime
                View view = vi.inflate(R.layout.type_datetime, null, false);
                TextView title = (TextView) view.findViewById(R.id.title);
                final TextView txtView = (TextView) view.findViewById(R.id.choose_date_time);
                String heading = option.getName();
                if(option.getRequired()){
                    heading += " (Required)";
                }
                if (option.isChargeable()) {
                    heading += " (Extra charge: " + option.getCharges() + " )";
                }
                title.setText(Utils.capitalizeFirstLetter(heading));

                final int position = i;
                txtView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The date is picked first, then a time picker opens, and the stored value
                        // is "date time" in the same formats as the date and time options.
                        DatePickerDialog datePickerDialog = new DatePickerDialog(ProductDetailActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                                final String date = selectedYear + "-" + String.format("%02d", selectedMonth + 1) + "-" + String.format("%02d", selectedDay);

                                TimePickerDialog timePickerDialog = new TimePickerDialog(ProductDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                        String time = "" + String.format("%02d", hour) + ":" + String.format("%02d", minute);
                                        txtView.setText(date + " " + time);

                                        option.setValueString(txtView.getText().toString());
                                        addToSelectedOptions(option, position);
                                    }
                                }, calendar.getTime().getHours(), calendar.getTime().getMinutes(), true);
                                timePickerDialog.show();

                            }
                        }, year, month, day);
                        datePickerDialog.getDatePicker().setMinDate(new Date().getTime());

                        datePickerDialog.show();


                    }
                });

                optionContainerLayout.addView(view);


            }

        }

    }

    /**
     * Stores the option at its position. A checkbox option with no checked value or a text option
     * with empty text clears the slot instead, so it no longer counts as filled; other types are
     * always stored.
     */
    private void addToSelectedOptions(ProductOptionModel optionModel, int position) {
        if(optionModel.getType().equalsIgnoreCase("checkbox")){
            if(optionModel.getProductOptionValues().size()<=0){
                selectedProductOptions.set(position,null);
            }else {
                selectedProductOptions.set(position,optionModel);

            }
            return;

        }else if(optionModel.getType().equalsIgnoreCase("text")){
            if(optionModel.getValueString().length()<=0) {
                selectedProductOptions.set(position,null);

            }else {
                selectedProductOptions.set(position,optionModel);
            }
            return;
        }

        selectedProductOptions.set(position,optionModel);

    }

    @Override
    public void preexecute(String url) {
        if (url.equalsIgnoreCase(url_check_availability))
            progressDialog.setMessage("Checking availability...");
        else if (url.equalsIgnoreCase(url_add_to_wishlist)) {
            progressDialog.setMessage("Adding to wishlist");
        } else if (url.equalsIgnoreCase(url_variant)) {
            progressDialog.setMessage("Loading variants...");
        } else if (url.equalsIgnoreCase(url_product_options + prodID)) {
            current_request_options = true;
            progressDialog.setMessage("Loading product options...");
        } else {
            progressDialog.setMessage("Loading...");

        }
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        if (response.getStatusLine().getStatusCode() == 200) {
            success = true;
            if (url.equalsIgnoreCase(url_product + prodID)) {
                // Only the first parsed product is used. Its group id completes url_variant, and
                // postexecute later compares against that completed string.
                mProduct = Parser.add_product_details(response, this, "").get(0);
                group_id = mProduct.getGroup_id();
                url_variant += group_id;
            } else if (url.equalsIgnoreCase(url_product_options + prodID)) {

                this.productOptions = Parser.parse_product_options(response, this);

            } else if (url.equalsIgnoreCase(url_check_availability)) {
                try {
                    responseString = Utils.convertInputStreamToString(response.getEntity().getContent());
                    Utils.log("tag", "data from new product=" + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);

                    // optInt gives 0 when the cap is absent, which postexecute treats as no cap.
                    valueCapping = jsonObject.optInt("value_capping");


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (url.equalsIgnoreCase(url_add_to_wishlist)) {
                try {
                    responseString = Utils.convertInputStreamToString(response.getEntity().getContent());
                    Utils.log("tag", "data from new product=" + responseString);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (url.equalsIgnoreCase(url_variant)) {
                try {
                    responseString = Utils.convertInputStreamToString(response.getEntity().getContent());
                    Utils.log("tag", "data from new product=" + responseString);
                    // The variants are parsed relative to prodID, and the distinct axis values are
                    // then collected from the same raw text.
                    variants = Parser.parse_variants(responseString, prodID);

                    prepareVariantValues(responseString);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.equalsIgnoreCase(url_product_option_image)) {
                try {
                    responseString = Utils.convertInputStreamToString(response.getEntity().getContent());
                    Utils.log("tag", "data from save image" + responseString);

                    JSONObject jsonObject = new JSONObject(responseString);

                    // The returned file name is queued for setServerImagesInSelectedOptions;
                    // optString gives "" when "file" is absent.
                    product_option_uploaded_file_name = jsonObject.optString("file");

                    upload_images_array_server.add(product_option_uploaded_file_name);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (response.getStatusLine().getStatusCode() == 400) {
            try {
                responseString = Utils.convertInputStreamToString(response.getEntity().getContent());
                Utils.log("tag", "data from new product=" + responseString);


            } catch (Exception e) {
                e.printStackTrace();
            }

        } else
            success = false;

    }

    /**
     * Collects distinct optv1, optv2 and optv3 values in first-seen order. For replies Red/M,
     * Red/L and Blue/M with no third value, the lists become [Red, Blue], [M, L] and [""].
     * optString returns "" for missing keys, which setupVariantLayout skips.
     */
    private void prepareVariantValues(String responseString) {
        option1Values = new ArrayList<>();
        option2Values = new ArrayList<>();
        option3Values = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(responseString);

            JSONArray objects = root.optJSONArray("objects");
            for (int i = 0; i < objects.length(); i++) {
                JSONObject obj = objects.optJSONObject(i);
                if (!option1Values.contains(obj.optString("optv1"))) {
                    opt1PrevValue = obj.optString("optv1");
                    option1Values.add(opt1PrevValue);
                }
                if (!option2Values.contains(obj.optString("optv2"))) {
                    opt2PrevValue = obj.optString("optv2");
                    option2Values.add(opt2PrevValue);
                }
                if (!option3Values.contains(obj.optString("optv3"))) {
                    opt3PrevValue = obj.optString("optv3");
                    option3Values.add(opt3PrevValue);
                }
            }

            Utils.log("option 1 array", option1Values.toString());
            Utils.log("option 2 array", option2Values.toString());
            Utils.log("option 3 array", option3Values.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public HttpPut preparePutData(String url, HttpPut put) {
        if (url.equalsIgnoreCase(url_add_to_wishlist)) {
            try {
                JSONObject request = new JSONObject();
                request.put("product_id", prodID);
                StringEntity se = new StringEntity(request.toString(), "UTF-8");
                se.setContentType("application/json");
                put.setEntity(se);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return put;
        } else return null;
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost post) {
        if (url.equalsIgnoreCase(url_check_availability)) {
            editor.putString("pincode",etAvailability.getText().toString());
            editor.commit();
            List<NameValuePair> postParams = new ArrayList<>();
            postParams.add(new BasicNameValuePair("country", countryCodes[countrySpinner.getSelectedItemPosition()]));
            postParams.add(new BasicNameValuePair("pincode", etAvailability.getText().toString()));
            postParams.add(new BasicNameValuePair("product_id", mProduct.getProd_id()));

            try {
                post.setEntity(new UrlEncodedFormEntity(postParams));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return post;

        }else if (url.equalsIgnoreCase(url_product_option_image)) {

            return set_prod_option_image_post_data(this, post,upload_images_array_local.get(0));
        }

        else return null;
    }

    public void setLayout() {
        // checkStocks runs first, so the stock shown here is the initial stock less the saved
        // cart's quantity. Unlike setLayoutWithoutUpdatingStocks, the In Stock branch does not
        // re-enable the buttons.
        checkStocks(0);
        if (mProduct.getStock() != null && !mProduct.getStock().equalsIgnoreCase("null") && Integer.parseInt(mProduct.getStock()) > 0) {
            prod_stocks.setText("In Stock ");
        } else {
            prod_stocks.setText("Out of Stock");
            buyNowButton.setClickable(false);
            buyNowButton.setAlpha(0.5f);
            addButton.setClickable(false);
            addButton.setVisibility(View.GONE);
        }

        prodOldPrice.setText(local_currency + " " + mProduct.getPrice());
        prodOldPrice.setPaintFlags(prodOldPrice.getPaintFlags() | (Paint.STRIKE_THRU_TEXT_FLAG));
        prodName.setText(Utils.capitalizeFirstLetter(mProduct.getTitle()));
        rat_scores.setText(mProduct.getRating_score() + " by ");
        rat_votes.setText(mProduct.getRating_votes());
        if (mProduct.getDiscount().equalsIgnoreCase("null")) {
            prodOldPrice.setVisibility(View.GONE);
            priceView.setText(local_currency + " " + mProduct.getPrice());
        } else {
            prodOldPrice.setVisibility(View.VISIBLE);
            priceView.setText(local_currency + " " + mProduct.getDiscount());
        }
        if (mProduct.getStock().equalsIgnoreCase("null") || Integer.parseInt(mProduct.getStock()) <= 0) {
            qtyView.setText("0");

        } else {
            qtyView.setText("1");

        }
        short_desc.setText(Html.fromHtml(Utils.capitalizeFirstLetter(mProduct.getShort_desc())));
        desc.setText(Html.fromHtml(Utils.capitalizeFirstLetter(mProduct.getDesc())));
        final String[] desc_images;
        if (!mProduct.getImages_desc()[0].equalsIgnoreCase("null")) {
            desc_images = mProduct.getImages_desc();
        } else {
            desc_images = mProduct.getImages();
        }

        ////////////////setup slider//////////////

        slider.removeAllSliders();
        // The slider is always cleared and filled from the description images that are non-null,
        // not "null" and not empty, shown centred inside each slide.
        String[] imageUrls = mProduct.getImages_desc();
        ArrayList<String> availableImages = new ArrayList<>();
        for (String url : imageUrls) {

            if (url != null && !url.equalsIgnoreCase("null") && !url.equalsIgnoreCase("")) {
                availableImages.add(url);
            }
        }
        int count = 0;


        for (String url : availableImages) {
            if (url.equalsIgnoreCase("null"))
                continue;
            if (!url.startsWith("http")) {
                url = "https://demo.storefront.example" + url;
            }
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView
                    .image(url)
                    .empty(R.drawable.placeholder)
                    .setScaleType(BaseSliderView.ScaleType.CenterInside)
                    .empty(R.drawable.placeholder_white)
                    .setOnSliderClickListener(this);

            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putInt("pos", count);

            slider.addSlider(textSliderView);
            count++;

        }


        LinearLayoutManager layoutManager
                = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setDescImage(String url) {
        // A null URL or the text "null" leaves the current image.
        if (url != null && !url.equalsIgnoreCase("null"))
            Utils.setImageWithCheck(this, url, descImage);
    }

    /**
     * Remembers the position, then shows that description image.
     */
    public void setDescImage(int pos) {
        descImagePos = pos;
        setDescImage(mProduct.getImages_desc()[pos]);
    }

    /**
     * Shows the zoom view and loads the URL. On failure it retries with the description image at
     * currentClickedPosition, and when that also fails it closes the zoom view and says no zoom
     * image exists. It also installs a close listener that simply hides the views and sets
     * zoom_exists.
     */
    public void setZoomImage(String url) {

        progressBar.setVisibility(View.VISIBLE);
        Picasso.with(this)
                .load(url)
                .error(R.drawable.icon_no_image)
                .placeholder(R.drawable.placeholder_white)
                .into(zoomImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        isZoomimageVisible = true;

                    }

                    @Override
                    public void onError() {
                        Picasso.with(ProductDetailActivity.this)
                                .load(mProduct.getImages_desc()[currentClickedPosition])
                                .error(R.drawable.icon_no_image)
                                .placeholder(R.drawable.placeholder_white)
                                .into(zoomImage, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        progressBar.setVisibility(View.GONE);
                                        isZoomimageVisible = true;
                                    }

                                    @Override
                                    public void onError() {
                                        progressBar.setVisibility(View.GONE);
                                        zoomClose.performClick();
                                        isZoomimageVisible = false;
                                        Utils.showToast("No zoom image available", ProductDetailActivity.this);
                                    }
                                });
                    }
                });


        zoomImage.setVisibility(View.VISIBLE);
        zoomClose.setVisibility(View.VISIBLE);


        // This listener only hides the views; zoomImageFromDesc installs its own close listener
        // after calling setZoomImage, and that later one replaces this.
        zoomClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.INVISIBLE);
                zoomClose.setVisibility(View.GONE);
                zoomImage.setVisibility(View.GONE);

            }
        });
        zoom_exists = true;
    }

    /**
     * Remembers the position, then loads that zoom image.
     */
    public void setZoomImage(int pos) {
        zoomImagePos = pos;
        setZoomImage(mProduct.getImages_zoom()[pos]);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void zoomImageFromDesc(final View desc, int pos) {
        // If there's an animation in progress, cancel it
        // immediately and proceed with this one.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        // Load the high-resolution "zoomed-in" image.
        final ImageView zoomView = (ImageView)
                findViewById(R.id.zoom_image);
        // setZoomImage installs its own close listener; the one set at the end of this method
        // replaces it, so closing animates back.
        setZoomImage(pos);

        // Calculate the starting and ending bounds for the zoomed-in image.
        final Rect startBounds = new Rect();
        Rect finalBounds = new Rect();
        Point globalOffset = new Point();

        // The start bounds are the global visible rectangle of the desc image;
        // and the final bounds are the global visible rectangle of the container
        // view. Also set the container view's offset as the origin for the
        // bounds, since that's the origin for the positioning animation
        // properties (X, Y).
        desc.getGlobalVisibleRect(startBounds);
        findViewById(R.id.parent_layout)
                .getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Adjust the start bounds to be the same aspect ratio as the final
        // bounds using the "center crop" technique. This prevents undesirable
        // stretching during the animation. Also calculate the start scaling
        // factor (the end scaling factor is always 1.0).
        float scale;
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            // Extend start bounds horizontally
            scale = (float) startBounds.height() / finalBounds.height();
            float startWidth = scale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // Extend start bounds vertically
            scale = (float) startBounds.width() / finalBounds.width();
            float startHeight = scale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // Hide the thumbnail and show the zoomed-in view. When the animation
        // begins, it will position the zoomed-in view in the place of the
        // thumbnail.
        desc.setAlpha(0f);
        zoomClose.setVisibility(View.VISIBLE);
        zoomView.setVisibility(View.VISIBLE);

        // Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        zoomView.setPivotX(0f);
        zoomView.setPivotY(0f);

        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(zoomView, View.X,
                        startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(zoomView, View.Y,
                        startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(zoomView, View.SCALE_X, scale, 1f))
                .with(ObjectAnimator.ofFloat(zoomView,
                        View.SCALE_Y, scale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        // Kept so a new zoom or the close action can cancel this animation before starting its
        // own.
        mCurrentAnimator = set;

        // Upon clicking the close button, the zoomed-in image should zoom back down
        // to the original bounds and show the desc image instead of
        // the expanded image.
        final float startScaleFinal = scale;
        // Animates back to the start rectangle and scale, then restores the thumbnail and hides
        // the zoom views, whether the animation ends or is cancelled.
        zoomClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentAnimator != null) {
                    mCurrentAnimator.cancel();
                }

                // Animate the four positioning/sizing properties in parallel,
                // back to their original values.
                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator
                        .ofFloat(zoomView, View.X, startBounds.left))
                        .with(ObjectAnimator
                                .ofFloat(zoomView,
                                        View.Y, startBounds.top))
                        .with(ObjectAnimator
                                .ofFloat(zoomView,
                                        View.SCALE_X, startScaleFinal))
                        .with(ObjectAnimator
                                .ofFloat(zoomView,
                                        View.SCALE_Y, startScaleFinal));
                set.setDuration(mShortAnimationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        desc.setAlpha(1f);
                        zoomClose.setVisibility(View.GONE);
                        zoomView.setVisibility(View.GONE);
                        mCurrentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        desc.setAlpha(1f);
                        zoomClose.setVisibility(View.GONE);
                        zoomView.setVisibility(View.GONE);
                        mCurrentAnimator = null;
                    }
                });
                set.start();
                mCurrentAnimator = set;
            }
        });
    }

    @Override
    public void onResume() {
        // Reloads the cart, defaulting to "[]" when nothing is saved, updates the badge and hides
        // the keyboard. Any exception is printed and ignored, so mCart keeps its previous value.
        super.onResume();
        try {
            mCart = Parser.getCartfromJSON(
                    new JSONArray(sp.getString("cartJson", "[]")));
            cartCount = Utils.cartCount(mCart);
            invalidateOptionsMenu();
            if (notifCount != null) {
                notifCount.setText("" + cartCount);
            }

            Utils.log("Cart main act", "" + mCart.getProducts().size());
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.log("Cart main act", "" + mCart.getProducts().size());
    }

    @Override
    public void onBackPressed() {

        // While a zoomed image is shown, Back closes it instead of leaving the screen.
        if (isZoomimageVisible) {
            zoomClose.performClick();
            isZoomimageVisible = false;
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the image chooser request with data is handled; the picked
        // URI is resolved to a file path through Utils.getPath.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String pathFromCameraApi = Utils.getPath(getApplicationContext(), selectedImage);

            // The text "error_image_url" is treated like a null path and produces a message. A
            // path beginning with "/storage/" will be queued for upload by setupUploadImagesArray.
            if (pathFromCameraApi != null && !pathFromCameraApi.equalsIgnoreCase("error_image_url")) {
                curentImagePath.setText(pathFromCameraApi);
                currentModel.setValueString(pathFromCameraApi);
                addToSelectedOptions(currentModel,currentClickedPosition);
            } else {
                Utils.showToast("Please select image from local storage", getApplicationContext());
            }


        }

    }

    /**
     * Puts the file at image_url into a browser-compatible multipart part named "file". The text
     * "null" or a missing file shows "No image found" and returns null, as does any exception.
     */
    public HttpPost set_prod_option_image_post_data(Context context, HttpPost post, String image_url) {

        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);


        JSONObject jsonObject = new JSONObject();

        try {
            if (image_url.equalsIgnoreCase("null")) {
                Toast.makeText(this, " No image found", Toast.LENGTH_SHORT).show();

                return null;
            } else {
                File sourceFile = new File(image_url);

                if (sourceFile.exists()) {
                    FileBody fileBody = new FileBody(sourceFile);

                    entityBuilder.addPart("file", fileBody);
                } else {
                    Toast.makeText(this, " No image found", Toast.LENGTH_SHORT).show();

                    return null;
                }
                post.setEntity(entityBuilder.build());
                return post;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Builds "prodID#variantId", then for each chosen option "#id" followed by "#text" for every
     * picked value of checkbox, select or radio options, or "#" and the value string for other
     * types. For example, product "12" with no variants, a select option 4 set to "M" and a text
     * option 9 set to "Hi" gives "12#-1#4#M#9#Hi". Equal hashes make addToCart merge quantities
     * into one line.
     */
    public String generateProductHash(ArrayList<ProductOptionModel> list) {
        String hash = "";
        ArrayList<ProductOptionModel> options = removeNullFromSelected(list);

        hash += prodID + "#" + selectedVariantId;

        for (int i = 0; i < options.size(); i++) {
            hash += "#" + options.get(i).getId();
            if (options.get(i).getType().equalsIgnoreCase("checkbox") || options.get(i).getType().equalsIgnoreCase("select") || options.get(i).getType().equalsIgnoreCase("radio")) {
                for (int j = 0; j < options.get(i).getProductOptionValues().size(); j++) {
                    hash += "#" + options.get(i).getProductOptionValues().get(j).getText();

                }
            } else {
                hash += "#" + options.get(i).getValueString();

            }
        }

        return hash;
    }


    /**
     * Moves the slider and also records the position in currentClickedPosition, which
     * setZoomImage's fallback reads.
     */
    public void changeSliderCurrent(int pos) {
        slider.setCurrentPosition(pos);
        currentClickedPosition = pos;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

        gotoZoomActivity(prodID, slider.getBundle().getInt("pos"));
    }

    /**
     * Opens the zoom screen with prodID and the slide position as extras.
     */
    private void gotoZoomActivity(String productID, int pos) {
        Intent intent = new Intent(this, ZoomImageActivity.class);
        intent.putExtra("id", prodID);
        intent.putExtra("pos", pos);

        startActivity(intent);
    }

}
