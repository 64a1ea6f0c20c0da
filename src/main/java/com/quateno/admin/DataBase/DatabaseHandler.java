/*
 * Keeps the app's local SQLite store for products, categories, orders, testimonials, a single
 * home-page JSON blob, product attribute groups, keys and values, and store regions with exchange
 * rates. As an SQLiteOpenHelper it builds every table in onCreate on a fresh install, and for
 * older installs onUpgrade adds the newer tables and columns according to DATABASE_VERSION.
 * Writers turn model objects into ContentValues or raw SQL. Readers map cursor rows back into
 * models, and productDetails and categoryDetails are shared by several list queries. Yes/no flags
 * such as active, featured, sync and publish are stored as the text "true" or "false" and matched
 * as strings. Most methods open the database, finish their work and close it again before
 * returning, so no connection is held between calls.
 */
package com.quateno.admin.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quateno.admin.Utils;
import com.quateno.admin.attributemodel.AttributeFilterModel;
import com.quateno.admin.attributemodel.AttributeGroup;
import com.quateno.admin.attributemodel.AttributeKey;
import com.quateno.admin.attributemodel.AttributeValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper opens the database lazily: nothing touches the file until the first
 * getWritableDatabase or getReadableDatabase call, and that call is when onCreate or onUpgrade
 * runs, inside a transaction the helper manages.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    //define version code to keep a track of changes for database compatibility
    private static final int DATABASE_VERSION = 16;
    // Database Name
    private static final String DATABASE_NAME = "productsmanager";
    // Products table name
    private static final String TABLE_PRODUCTS = "products";
    // Categories table name
    private static final String TABLE_CATEGORIES = "categories";
    //Orders table name
    private static final String TABLE_ORDER = "orders";
    //Testimonial table name
    private static final String TABLE_TESTIMONIAL = "testimonial";
    //Slider table name
    private static final String TABLE_SLIDER = "slider";

    // Attribute table
    private static final String TABLE_ATTRIBUTE_GROUP = "attribute_group_tbl";
    /**
     * Key rows point at their group through the group id column. Value rows point at a key through
     * attr_key_id and at a product through prod_id. No foreign keys enforce these links, so
     * clearing or replacing rows in one table leaves the matching rows in the others untouched.
     */
    private static final String TABLE_ATTRIBUTE_KEY = "attribute_key_tbl";
    private static final String TABLE_ATTRIBUTE_VALUE = "attribute_value_tbl";

    // store currency table
    private static final String TABLE_STORE_REGION = "store_region";

    // Products table common keys
    private static final String KEY_ID = "id";
    /**
     * Product id kept as text, apart from KEY_ID, the local integer row id that SQLite assigns.
     * getProduct, updateProduct(String, ProductDetail) and deleteProduct match on this column,
     * while getProductById and getProducts match on KEY_ID.
     */
    private static final String KEY_PRODUCTID = "productid";
    private static final String KEY_TITLE = "title";
    private static final String KEY_STOCK = "stock";
    private static final String KEY_PRICE = "price";
    private static final String KEY_SHORT_DESCRIPTION = "short_description";
    private static final String KEY_DESCRIPTION = "description";
    /**
     * The ten plain, zoom and description image columns map one to one to indexes 0 through 9 of
     * the arrays that addallproduct writes from and productDetails builds back.
     */
    private static final String KEY_IMAGE = "image";
    private static final String KEY_IMAGE2 = "image2";
    private static final String KEY_IMAGE3 = "image3";
    private static final String KEY_IMAGE4 = "image4";
    private static final String KEY_IMAGE5 = "image5";
    private static final String KEY_IMAGE6 = "image6";
    private static final String KEY_IMAGE7 = "image7";
    private static final String KEY_IMAGE8 = "image8";
    private static final String KEY_IMAGE9 = "image9";
    private static final String KEY_IMAGE10 = "image10";
    private static final String KEY_ZOOM_IMAGE = "zoom_image";
    private static final String KEY_ZOOM_IMAGE2 = "zoom_image2";
    private static final String KEY_ZOOM_IMAGE3 = "zoom_image3";
    private static final String KEY_ZOOM_IMAGE4 = "zoom_image4";
    private static final String KEY_ZOOM_IMAGE5 = "zoom_image5";
    private static final String KEY_ZOOM_IMAGE6 = "zoom_image6";
    private static final String KEY_ZOOM_IMAGE7 = "zoom_image7";
    private static final String KEY_ZOOM_IMAGE8 = "zoom_image8";
    private static final String KEY_ZOOM_IMAGE9 = "zoom_image9";
    private static final String KEY_ZOOM_IMAGE10 = "zoom_image10";
    private static final String KEY_DES_IMAGE = "des_image";
    private static final String KEY_DES_IMAGE2 = "des_image2";
    private static final String KEY_DES_IMAGE3 = "des_image3";
    private static final String KEY_DES_IMAGE4 = "des_image4";
    private static final String KEY_DES_IMAGE5 = "des_image5";
    private static final String KEY_DES_IMAGE6 = "des_image6";
    private static final String KEY_DES_IMAGE7 = "des_image7";
    private static final String KEY_DES_IMAGE8 = "des_image8";
    private static final String KEY_DES_IMAGE9 = "des_image9";
    private static final String KEY_DES_IMAGE10 = "des_image10";
    /**
     * Only the orders table has this column. The order list queries keep only rows whose value is
     * exactly the text 'false', so NULL or any other text hides an order from them.
     */
    private static final String KEY_ARCHIVED = "archived";

    /**
     * Two tables use this column for different things. In categories it holds the category's
     * display name. In products, addallproduct fills it with a comma-terminated list of category
     * ids such as "12,15,", which the LIKE queries search.
     */
    private static final String KEY_CAT_NAME = "cat_name";
    private static final String KEY_CAT_ID = "cat_id";
    /**
     * Holds the parent's cat_id. Top-level categories store the empty string, which the top-level
     * queries compare against, so a NULL here puts a category neither in the top-level lists nor
     * among any parent's children.
     */
    private static final String KEY_PARENT_ID = "parent_id";
    private static final String KEY_PARENT_NAME = "parent_name";
    /**
     * categoryDetails, getCatById and getNotSyncedCategory read this column through
     * Integer.parseInt, so every category they read must hold an integer string here. NULL or
     * other text throws NumberFormatException.
     */
    private static final String KEY_SORT_ORDER = "sort_order";
    private static final String KEY_CAT_IMAGE = "cat_image";
    private static final String KEY_CAT_FEATURED = "is_featured";

    private static final String KEY_ORDER_PRODUCT = "o_product";
    private static final String KEY_ORDER_INFO = "o_info";
    private static final String KEY_FNAME = "fname";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_ADD = "address";
    private static final String KEY_CONTACT = "contact";
    private static final String KEY_CITY = "city";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_STATE = "state";
    private static final String KEY_CODE = "code";
    /**
     * Order id as the order itself carries it. Lookups use KEY_SERVER_ID in getOrder and the local
     * KEY_ID in updateOrder and removeOrder. This column is stored and read back but never matched
     * in a WHERE clause.
     */
    private static final String KEY_OID = "oid";
    private static final String KEY_TOTAL_ORDER = "total_order";
    private static final String KEY_PAY_METHOD = "p_method";
    private static final String KEY_PAY_STATUS = "p_status";
    /**
     * The order queries match this status text literally: 'initiated', 'processing', 'dispatched'
     * and 'completed', plus 'payment_pending' in removeAllorder.
     */
    private static final String KEY_ORDER_STATUS = "o_status";
    private static final String KEY_CREATED = "created";
    private static final String KEY_MODIFIED = "modified";
    private static final String KEY_COD = "cod";
    private static final String KEY_BANK = "bank";
    private static final String KEY_PAYMENTGATEWAY = "paymentGateway";
    private static final String KEY_CURRENCY = "currency";
    /**
     * The constant's name differs from its column: it maps to the storeid column, which is written
     * from and read into the product's store id.
     */
    private static final String KEY_USER_ID = "storeid";
    /**
     * Active and featured flags for products are stored as the text 'true' or 'false'. The filters
     * in getAllProducts(int) and getFeaturedProducts compare against those exact strings.
     */
    private static final String KEY_ISACTV = "active";
    private static final String KEY_ISFTRD = "featured";
    private static final String KEY_RATING_SCORE = "rating_score";
    private static final String KEY_RATING_VOTES = "rating_votes";
    private static final String KEY_DISCOUNT = "discount";
    /**
     * A product counts as pending only when this column holds exactly "false". Rows that existed
     * before the version 16 upgrade read '', and rows written by addallproduct or addproduct leave
     * it NULL. Neither of those shows up in errorsync, getNotSyncedProducts or
     * getAllImagenotFoundProducts.
     */
    private static final String KEY_ISSYNCED = "sync";
    /**
     * Category counterpart of KEY_ISSYNCED, with the same rule. Only the exact text "false" marks
     * a category as pending, and only "true" lets getSyncedCategoryNames and
     * getEligibleParentCategories include it.
     */
    private static final String KEY_CAT_SYNCED = "cat_sync";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_INITIAL_STOCK = "initial_stock";
    private static final String KEY_SKU = "sku";
    private static final String KEY_PK = "pk";
    private static final String KEY_OPTION1_NAME = "option1";
    private static final String KEY_OPTION2_NAME = "option2";
    private static final String KEY_OPTION3_NAME = "option3";


    // fetched json Statistics objects names
    private static final String KEY_CONTENT = "content";

    // fetched json Testimonial objects names
    private static final String KEY_TESTIMONIAL_ID = "testimonial_id";
    /**
     * Shared by testimonials, attribute groups and attribute keys, where it holds each row's
     * display name.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_FEEDBACK = "feedback";
    private static final String KEY_PUBLISH = "publish";

    // Attribute table common keys
    private static final String KEY_GROUP_ID = "gboup_id";
    /**
     * Links a key row to its value rows. It is the unique key of the key table and one of the
     * three columns in the value table's unique key.
     */
    private static final String KEY_ATTR_KEY_ID = "attr_key_id";
    private static final String KEY_ARRT_VALUE_ID = "attr_value_id";
    private static final String KEY_VALUE = "value";
    /**
     * Sort values for groups and keys are stored and read back as text. No query in this class
     * orders by them.
     */
    private static final String KEY_SORT = "sort";
    private static final String KEY_FILTERABLE = "filterable";
    private static final String KEY_PROD_ID = "prod_id";

    // StoreRegion table common keys
    private static final String KEY_COUNTRY_NAME = "country_name";
    /**
     * Stored as text and turned into a number only in getExchangeRate, through Float.parseFloat.
     */
    private static final String KEY_EXCHANGE_RATE = "exchange_rate";

    /**
     * getOrder looks orders up by this id and updateOrder writes it again. The other order writes
     * match on the local KEY_ID instead.
     */
    private static final String KEY_SERVER_ID = "server_unique_id";
    /**
     * Filter type of an attribute key. Fresh installs get this column from the key table's create
     * statement, and installs older than version 15 get it from onUpgrade.
     */
    private static final String KEY_ATTR_TYPE = "attr_type";

    // Order table Create Statements
    private String CREATE_ORDER_TABLE = "CREATE TABLE " + TABLE_ORDER + "(" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_CREATED + " TEXT,"
            + KEY_FNAME + " TEXT, " + KEY_LAST_NAME + " TEXT, " + KEY_EMAIL + " TEXT, " + KEY_ADD + " TEXT, " + KEY_CITY + " TEXT, " + KEY_STATE + " TEXT, "
            + KEY_CODE + " TEXT, " + KEY_COUNTRY + " TEXT, " + KEY_CONTACT + " TEXT, " + KEY_TOTAL_ORDER + " TEXT," + KEY_PAY_METHOD + " TEXT, " + KEY_ORDER_PRODUCT + " TEXT, "
            + KEY_PAY_STATUS + " TEXT, " + KEY_ORDER_STATUS + " TEXT, " + KEY_ORDER_INFO + " TEXT, " + KEY_OID + " TEXT, " + KEY_SERVER_ID + " TEXT, " + KEY_ARCHIVED + " TEXT )";

    // Products table Create Statements
    private String CREATE_PRODUCTS_TABLE = "CREATE TABLE " + TABLE_PRODUCTS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_PRODUCTID + " TEXT," + KEY_TITLE + " TEXT," + KEY_STOCK + " TEXT," + KEY_PRICE + " TEXT,"
            + KEY_SHORT_DESCRIPTION + " TEXT,"
            + KEY_IMAGE + " TEXT," + KEY_IMAGE2 + " TEXT," + KEY_IMAGE3 + " TEXT," + KEY_IMAGE4 + " TEXT," + KEY_IMAGE5 + " TEXT" + ","
            + KEY_IMAGE6 + " TEXT," + KEY_IMAGE7 + " TEXT," + KEY_IMAGE8 + " TEXT," + KEY_IMAGE9 + " TEXT," + KEY_IMAGE10 + " TEXT" + ","
            + KEY_ZOOM_IMAGE + " TEXT," + KEY_ZOOM_IMAGE2 + " TEXT," + KEY_ZOOM_IMAGE3 + " TEXT," + KEY_ZOOM_IMAGE4 + " TEXT," + KEY_ZOOM_IMAGE5 + " TEXT" + ","
            + KEY_ZOOM_IMAGE6 + " TEXT," + KEY_ZOOM_IMAGE7 + " TEXT," + KEY_ZOOM_IMAGE8 + " TEXT," + KEY_ZOOM_IMAGE9 + " TEXT," + KEY_ZOOM_IMAGE10 + " TEXT" + ","
            + KEY_DES_IMAGE + " TEXT," + KEY_DES_IMAGE2 + " TEXT," + KEY_DES_IMAGE3 + " TEXT," + KEY_DES_IMAGE4 + " TEXT," + KEY_DES_IMAGE5 + " TEXT" + ","
            + KEY_DES_IMAGE6 + " TEXT," + KEY_DES_IMAGE7 + " TEXT," + KEY_DES_IMAGE8 + " TEXT," + KEY_DES_IMAGE9 + " TEXT," + KEY_DES_IMAGE10 + " TEXT" + ","
            + KEY_CAT_NAME + " TEXT," + KEY_ISACTV + " TEXT," + KEY_ISFTRD + " TEXT," + KEY_SKU + " TEXT" +
            ", " + KEY_USER_ID + " TEXT," + KEY_OPTION1_NAME + " TEXT, " + KEY_OPTION2_NAME + " TEXT, " + KEY_OPTION3_NAME + " TEXT" +
            ", " + KEY_PK + " TEXT," + KEY_WEIGHT + " TEXT," + KEY_DISCOUNT + " TEXT," + KEY_RATING_SCORE + " TEXT," + KEY_RATING_VOTES + " TEXT," + KEY_BANK + " TEXT," + KEY_COD + " TEXT," + KEY_PAYMENTGATEWAY + " TEXT," + KEY_DESCRIPTION + " TEXT," + KEY_INITIAL_STOCK + " TEXT," + KEY_MODIFIED + " TEXT," + KEY_ISSYNCED + " TEXT,"
            + " UNIQUE(" + KEY_PRODUCTID + "," + KEY_TITLE + "," + KEY_PRICE + ") ON CONFLICT REPLACE )";

    /**
     * Categories are unique on cat_id with ON CONFLICT REPLACE. Inserting a category whose cat_id
     * already exists deletes the old row, so the new row gets a new local id and NULL in any
     * column the insert did not supply. An update that sets cat_id to one another row holds
     * deletes that other row. The positional getString(0..3) reads rely on the column order id,
     * cat_id, cat_name, parent_id.
     */
    private String CREATE_CATEGORIES_TABLE = "CREATE TABLE " + TABLE_CATEGORIES + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_CAT_ID + " TEXT," + KEY_CAT_NAME + " TEXT," + KEY_PARENT_ID + " TEXT, " + KEY_SORT_ORDER + " TEXT, " + KEY_CAT_IMAGE + " TEXT, " + KEY_CAT_FEATURED + " TEXT, " + KEY_CAT_SYNCED + " TEXT,"
            + " UNIQUE(" + KEY_CAT_ID + ") ON CONFLICT REPLACE )";

    /**
     * Testimonials are unique on testimonial_id with REPLACE, so adding one whose id is already
     * stored swaps the old row for the new one instead of failing.
     */
    private String CREATE_TESTIMONIAL_TABLE = "CREATE TABLE " + TABLE_TESTIMONIAL + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_TESTIMONIAL_ID + " TEXT," + KEY_NAME + " TEXT," + KEY_FEEDBACK + " TEXT, " + KEY_IMAGE + " TEXT, " + KEY_PUBLISH + " TEXT, " + " UNIQUE(" + KEY_TESTIMONIAL_ID + ") ON CONFLICT REPLACE )";

    /**
     * One text column and no key. enterStatisticsJson deletes all rows before it inserts, which
     * keeps the table at one row for getStatisticsJson to read.
     */
    private String CREATE_SLIDER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SLIDER + "(" + KEY_CONTENT + " TEXT" + " )";

    /**
     * Groups are unique on the group id with REPLACE. getProductAttributeGroupForCategory matches
     * the cat_id column with LIKE, and a group whose cat_id is empty is returned for every
     * category.
     */
    private String CREATE_ARRTIBUTE_GROUP_TABLE = "CREATE TABLE " + TABLE_ATTRIBUTE_GROUP + "(" + KEY_NAME + " TEXT," + KEY_GROUP_ID + " TEXT," + KEY_SORT + " TEXT, " + KEY_CAT_ID + " TEXT," +
            " UNIQUE(" + KEY_GROUP_ID + ") ON CONFLICT REPLACE)";

    /**
     * Keys are unique on attr_key_id with REPLACE, so a second addAttrKey with the same id
     * overwrites the first row.
     */
    private String CREATE_ARRTIBUTE_KEY_TABLE = "CREATE TABLE " + TABLE_ATTRIBUTE_KEY + "(" + KEY_ATTR_KEY_ID + " TEXT," + KEY_GROUP_ID + " TEXT," + KEY_NAME + " TEXT," + KEY_SORT + " TEXT, " + KEY_FILTERABLE + " TEXT," +
            KEY_ATTR_TYPE + " TEXT," +
            " UNIQUE(" + KEY_ATTR_KEY_ID + ") ON CONFLICT REPLACE)";

    /**
     * Value rows are unique on the triple (prod_id, value, attr_key_id). For example, inserting
     * key 7, product 42, "Red" twice leaves one row, while key 7, product 42, "Blue" adds a second
     * row for the same product and key.
     */
    private String CREATE_ARRTIBUTE_VALUE_TABLE = "CREATE TABLE " + TABLE_ATTRIBUTE_VALUE + "(" + KEY_ATTR_KEY_ID + " TEXT," + KEY_PROD_ID + " TEXT," + KEY_VALUE + " TEXT," + KEY_ARRT_VALUE_ID + " TEXT," +
            " UNIQUE(" + KEY_PROD_ID + "," + KEY_VALUE + "," + KEY_ATTR_KEY_ID + ") ON CONFLICT REPLACE)";

    // temp tables for attributes
    private String CREATE_ARRTIBUTE_GROUP_TABLE_TEMP = "CREATE TABLE " + TABLE_ATTRIBUTE_GROUP + "_tmp" + "(" + KEY_NAME + " TEXT," + KEY_GROUP_ID + " TEXT," + KEY_SORT + " TEXT, " + KEY_CAT_ID + " TEXT," +
            " UNIQUE(" + KEY_GROUP_ID + ") ON CONFLICT REPLACE)";

    private String CREATE_ARRTIBUTE_KEY_TABLE_TEMP = "CREATE TABLE " + TABLE_ATTRIBUTE_KEY + "_tmp" + "(" + KEY_ATTR_KEY_ID + " TEXT," + KEY_GROUP_ID + " TEXT," + KEY_NAME + " TEXT," + KEY_SORT + " TEXT, " +
            KEY_FILTERABLE + " TEXT," +
            " UNIQUE(" + KEY_ATTR_KEY_ID + ") ON CONFLICT REPLACE)";

    private String CREATE_ARRTIBUTE_VALUE_TABLE_TEMP = "CREATE TABLE " + TABLE_ATTRIBUTE_VALUE + "_tmp" + "(" + KEY_ATTR_KEY_ID + " TEXT," + KEY_PROD_ID + " TEXT," + KEY_VALUE + " TEXT," + KEY_ARRT_VALUE_ID + " TEXT," +
            " UNIQUE(" + KEY_PROD_ID + "," + KEY_VALUE + "," + KEY_ATTR_KEY_ID + ") ON CONFLICT REPLACE)";

    /**
     * No primary or unique key, so each addStoreRegion call appends a row, even for a country
     * already stored. removeStoreCurrency deletes them all.
     */
    private String CREATE_STORE_REGION_TABLE = "CREATE TABLE " + TABLE_STORE_REGION + "(" + KEY_ID + " TEXT," + KEY_COUNTRY + " TEXT," + KEY_COUNTRY_NAME + " TEXT," + KEY_EXCHANGE_RATE + " TEXT, " +
            KEY_CURRENCY + " TEXT)";

    /**
     * Kept for deletedatabase, which needs Context.deleteDatabase. SQLiteOpenHelper has no method
     * of its own to delete the file.
     */
    private Context context;
    private int upgrade = 0;

    /**
     * The null CursorFactory selects the default cursor type. Nothing is opened here; the database
     * file is created or upgraded on the first getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs only when no database file exists yet. The products, categories and attribute key
        // statements already contain the sync, cat_sync and attr_type columns that onUpgrade adds
        // for older installs, so a fresh install needs none of the ALTER steps.
        db.execSQL(CREATE_PRODUCTS_TABLE);
        Utils.log("prodct table sql", CREATE_PRODUCTS_TABLE);
        db.execSQL(CREATE_CATEGORIES_TABLE);
        db.execSQL(CREATE_ORDER_TABLE);
        db.execSQL(CREATE_TESTIMONIAL_TABLE);
        db.execSQL(CREATE_SLIDER_TABLE);
        db.execSQL(CREATE_ARRTIBUTE_GROUP_TABLE);
        db.execSQL(CREATE_ARRTIBUTE_KEY_TABLE);
        db.execSQL(CREATE_ARRTIBUTE_VALUE_TABLE);
        db.execSQL(CREATE_STORE_REGION_TABLE);
        Utils.log("dbh", "creating dbh");

    }

    //Upgrading database in case of version change
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Utils.log("upgrade", "on upgrade called");
        // Each step runs once, for installs made before its version. The '' defaults make rows
        // that existed before the upgrade read back an empty value instead of null.
        if (oldVersion < 15) {
            db.execSQL("ALTER TABLE " + TABLE_ATTRIBUTE_KEY + " ADD COLUMN " + KEY_ATTR_TYPE + " TEXT DEFAULT '' ");
        }
        if (oldVersion < 16) {
            // store_region is created here for installs below version 16; newer installs already
            // get it from onCreate.
            db.execSQL(CREATE_STORE_REGION_TABLE);
            db.execSQL("ALTER TABLE " + TABLE_PRODUCTS + " ADD COLUMN " + KEY_ISSYNCED + " TEXT DEFAULT '' ");
            db.execSQL("ALTER TABLE " + TABLE_CATEGORIES + " ADD COLUMN " + KEY_CAT_SYNCED + " TEXT DEFAULT '' ");
        }
    }

    /**
     * Context.deleteDatabase removes the file named DATABASE_NAME. The next time the helper opens
     * the database with no file present, onCreate builds every table again, empty.
     */
    public void deletedatabase() {
        Utils.log("Database name", DATABASE_NAME);
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */
    //Replacing JSON objects for home page
    public void enterStatisticsJson(String slide) {

        // Replaces the home-page content instead of adding to it, so getStatisticsJson, which
        // reads only the first row, always sees the value stored last.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CONTENT, slide);
        // The delete runs before the insert so that at most one row exists afterwards. Inserting
        // alone would stack up one row per call.
        db.execSQL("DELETE FROM " + TABLE_SLIDER);

        db.insert(TABLE_SLIDER, null, values);
        db.close();
    }

    //Fetching home page JSOn objects
    public String getStatisticsJson() {
        // The query string doubles as a sentinel. It stays in content unless a row is found, and
        // the check at the end turns that case into a null return.
        String content = "SELECT  * FROM " + TABLE_SLIDER;
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(content, null);

        if (cursor.moveToFirst()) {
            // Column 0 is the slider table's only column.
            content = cursor.getString(0);

        }
        cursor.close();
        db.close();
        // still holding the query text means no row was found
        if (content.equalsIgnoreCase("SELECT  * FROM " + TABLE_SLIDER))
            return null;
        else
            return content;

    }

    //Adding Order
    public void addallorders(Orders orders) {
        // The orders table has no unique constraint, so each call adds a new row even for an order
        // already stored, and SQLite assigns the local id.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_OID, orders.getOid());
        values.put(KEY_SERVER_ID, orders.getServerid());
        values.put(KEY_CREATED, orders.getCreated());
        values.put(KEY_FNAME, orders.getFname());
        values.put(KEY_LAST_NAME, orders.getLname());
        values.put(KEY_EMAIL, orders.getEmail());
        values.put(KEY_ADD, orders.getAdd());
        values.put(KEY_CITY, orders.getCity());
        values.put(KEY_STATE, orders.getState());
        values.put(KEY_CODE, orders.getCode());
        values.put(KEY_COUNTRY, orders.getCountry());
        values.put(KEY_CONTACT, orders.getContact());
        values.put(KEY_TOTAL_ORDER, orders.getTotalorder());
        values.put(KEY_PAY_METHOD, orders.getPaymethod());
        values.put(KEY_ORDER_PRODUCT, orders.getOrderproduct());
        values.put(KEY_PAY_STATUS, orders.getPaystatus());
        values.put(KEY_ORDER_STATUS, orders.getOrderstatus());
        values.put(KEY_ORDER_INFO, orders.getOrderinfo());
        values.put(KEY_ARCHIVED, orders.getArchived());

        db.insert(TABLE_ORDER, null, values);
        db.close();
    }

    //Getting All Orders
    public ArrayList<Orders> getAllorders() {
        // Lists non-archived orders, newest created value first. created is a TEXT column, so the
        // sort compares the stored strings. Only six fields of each order are filled here;
        // getOrder loads the full row.
        ArrayList<Orders> userorder = new ArrayList<Orders>();
        SQLiteDatabase db = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_ORDER + " where " + KEY_ARCHIVED + " = 'false' order by " + KEY_CREATED + " DESC ";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Orders order = new Orders();
                order.setOid(cursor.getString(cursor
                        .getColumnIndex(KEY_OID)));
                order.setServerid(cursor.getString(cursor
                        .getColumnIndex(KEY_SERVER_ID)));
                order.setTotalorder(cursor
                        .getString(cursor.getColumnIndex(KEY_TOTAL_ORDER)));
                order.setPaymethod(cursor
                        .getString(cursor.getColumnIndex(KEY_PAY_METHOD)));
                order.setPaystatus(cursor
                        .getString(cursor.getColumnIndex(KEY_PAY_STATUS)));
                order.setOrderstatus(cursor
                        .getString(cursor.getColumnIndex(KEY_ORDER_STATUS)));

                userorder.add(order);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return userorder;
    }

    //Getting Orders for order_status
    public ArrayList<Orders> getAllorders(int ordertype) {
        // Picks one status per ordertype: 1 initiated, 2 processing, 3 dispatched and 4 completed.
        // Each of these queries keeps only non-archived rows and sorts them by created,
        // descending. Any other ordertype leaves query as the empty string.
        ArrayList<Orders> userorder = new ArrayList<Orders>();
        SQLiteDatabase db;
        Cursor cursor;
        String query = "";
        if (ordertype == 1) {
            query = "SELECT  * FROM " + TABLE_ORDER + " where " + KEY_ORDER_STATUS + " = 'initiated' and " + KEY_ARCHIVED + " = 'false' order by " + KEY_CREATED + " DESC ";
        } else if (ordertype == 2) {
            query = "SELECT  * FROM " + TABLE_ORDER + " where " + KEY_ORDER_STATUS + " = 'processing' and " + KEY_ARCHIVED + " = 'false' order by " + KEY_CREATED + " DESC ";
        } else if (ordertype == 3) {
            query = "SELECT  * FROM " + TABLE_ORDER + " where " + KEY_ORDER_STATUS + " = 'dispatched' and " + KEY_ARCHIVED + " = 'false' order by " + KEY_CREATED + " DESC ";
        } else if (ordertype == 4) {
            query = "SELECT  * FROM " + TABLE_ORDER + " where " + KEY_ORDER_STATUS + " = 'completed' and " + KEY_ARCHIVED + " = 'false' order by " + KEY_CREATED + " DESC ";
        }
        db = getWritableDatabase();
        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Orders order = new Orders();
                order.setOid(cursor.getString(cursor
                        .getColumnIndex(KEY_OID)));
                order.setServerid(cursor.getString(cursor
                        .getColumnIndex(KEY_SERVER_ID)));
                order.setTotalorder(cursor
                        .getString(cursor.getColumnIndex(KEY_TOTAL_ORDER)));
                order.setPaymethod(cursor
                        .getString(cursor.getColumnIndex(KEY_PAY_METHOD)));
                order.setPaystatus(cursor
                        .getString(cursor.getColumnIndex(KEY_PAY_STATUS)));
                order.setOrderstatus(cursor
                        .getString(cursor.getColumnIndex(KEY_ORDER_STATUS)));

                userorder.add(order);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return userorder;
    }

    /**
     * Looks the order up by server id, not by local id. When nothing matches, it returns a new
     * empty Orders rather than null. When several rows share the server id, only the first is
     * read.
     */
    public Orders getOrder(String orderid) {
        Orders userorder = new Orders();
        String query = "SELECT  * FROM " + TABLE_ORDER + " where " + KEY_SERVER_ID + "=?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(orderid)});
        if (cursor.moveToFirst()) {
            // The local id is loaded here so that updateOrder, which matches on KEY_ID, can target
            // this exact row.
            userorder.setid(cursor.getString(cursor
                    .getColumnIndex(KEY_ID)));
            userorder.setOid(cursor.getString(cursor
                    .getColumnIndex(KEY_OID)));
            userorder.setServerid(cursor.getString(cursor
                    .getColumnIndex(KEY_SERVER_ID)));
            userorder.setCreated(cursor.getString(cursor
                    .getColumnIndex(KEY_CREATED)));

            userorder.setFname(cursor
                    .getString(cursor.getColumnIndex(KEY_FNAME)));
            userorder.setLname(cursor
                    .getString(cursor.getColumnIndex(KEY_LAST_NAME)));
            userorder.setEmail(cursor
                    .getString(cursor.getColumnIndex(KEY_EMAIL)));
            userorder.setAdd(cursor.getString(cursor
                    .getColumnIndex(KEY_ADD)));
            userorder.setCity(cursor
                    .getString(cursor.getColumnIndex(KEY_CITY)));
            userorder.setState(cursor
                    .getString(cursor.getColumnIndex(KEY_STATE)));
            userorder.setCode(cursor.getString(cursor
                    .getColumnIndex(KEY_CODE)));
            userorder.setCountry(cursor.getString(cursor
                    .getColumnIndex(KEY_COUNTRY)));
            userorder.setContact(cursor.getString(cursor
                    .getColumnIndex(KEY_CONTACT)));
            userorder.setOrderproduct(cursor.getString(cursor
                    .getColumnIndex(KEY_ORDER_PRODUCT)));
            userorder.setPaystatus(cursor
                    .getString(cursor.getColumnIndex(KEY_PAY_STATUS)));
            userorder.setOrderinfo(cursor.getString(cursor
                    .getColumnIndex(KEY_ORDER_INFO)));
            userorder.setTotalorder(cursor
                    .getString(cursor.getColumnIndex(KEY_TOTAL_ORDER)));
            userorder.setPaymethod(cursor
                    .getString(cursor.getColumnIndex(KEY_PAY_METHOD)));
            userorder.setPaystatus(cursor
                    .getString(cursor.getColumnIndex(KEY_PAY_STATUS)));
            userorder.setOrderstatus(cursor
                    .getString(cursor.getColumnIndex(KEY_ORDER_STATUS)));
            userorder.setArchived(cursor.getString(cursor
                    .getColumnIndex(KEY_ARCHIVED)));
        }
        cursor.close();
        db.close();
        return userorder;
    }

    /**
     * Writes only the server id, archived flag and status. The row is chosen by the local id from
     * orders.getid(), so the Orders must carry that id, as getOrder sets it. An id that matches no
     * row updates nothing, and exceptions are printed and swallowed.
     */
    public void updateOrder(Orders orders) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_SERVER_ID, orders.getServerid());
        values.put(KEY_ARCHIVED, orders.getArchived());
        values.put(KEY_ORDER_STATUS, orders.getOrderstatus());
        try {
            db.update(TABLE_ORDER, values, KEY_ID + " =?",
                    new String[]{String.valueOf(orders.getid())});
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    //Removing Order
    public void removeOrder(String orderid) {
        // The orderid argument is matched against the local KEY_ID column, not against the server
        // id that getOrder uses.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + TABLE_ORDER + " where " + KEY_ID + "=?", new Object[]{String.valueOf(orderid)});
        db.close();
    }

    //Removing All Orders
    public void removeAllorder(int ordertype) {
        // Deletes by status without looking at the archived flag, so archived orders with that
        // status are removed too. Type 1 covers both 'initiated' and 'payment_pending'.
        SQLiteDatabase db = getWritableDatabase();
        String deletequery = "";
        if (ordertype == 1) {
            deletequery = "delete from " + TABLE_ORDER + " where " + KEY_ORDER_STATUS + " = 'initiated'" + " or " + KEY_ORDER_STATUS + "= 'payment_pending'";
        } else if (ordertype == 2) {
            deletequery = "delete from " + TABLE_ORDER + " where " + KEY_ORDER_STATUS + " = 'processing'";
        } else if (ordertype == 3) {
            deletequery = "delete from " + TABLE_ORDER + " where " + KEY_ORDER_STATUS + " = 'dispatched'";
        } else if (ordertype == 4) {
            deletequery = "delete from " + TABLE_ORDER + " where " + KEY_ORDER_STATUS + " = 'completed'";
        }
        // Types other than 1 to 4 leave deletequery empty, so nothing is deleted.
        if (!deletequery.equals("")) {
            db.execSQL(deletequery);
        }
        db.close();
    }

    // Adding new Product
    public void addproduct(Products product) {
        // Stores only the title and stock and leaves every other column NULL. SQLite treats NULLs
        // as distinct inside a UNIQUE constraint, so the (productid, title, price) rule never
        // replaces an existing row from here.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, product.getName());
        values.put(KEY_STOCK, product.getStock());

        // Inserting Row
        db.insert(TABLE_PRODUCTS, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Updates every row whose title equals the product's name and returns how many rows changed.
     * It returns 0 when nothing matches or when update throws, because the exception is caught
     * after i was set to 0.
     */
    public int updateSingleProduct(Products product) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_PRODUCTID, product.getProductId());
        values.put(KEY_PRICE, product.getPrice());
        values.put(KEY_IMAGE, product.getImage());
        values.put(KEY_IMAGE2, product.getImage2());
        values.put(KEY_IMAGE3, product.getImage3());
        values.put(KEY_IMAGE4, product.getImage4());
        values.put(KEY_IMAGE5, product.getImage5());
        values.put(KEY_IMAGE6, product.getImage());
        values.put(KEY_IMAGE7, product.getImage2());
        values.put(KEY_IMAGE8, product.getImage3());
        values.put(KEY_IMAGE9, product.getImage4());
        values.put(KEY_IMAGE10, product.getImage5());
        values.put(KEY_ISSYNCED, product.getissynced());
        values.put(KEY_SKU, product.getSku());

        int i = 0;
        try {
            i = db.update(TABLE_PRODUCTS, // table
                    values, // column/value
                    KEY_TITLE + " = ?", // selections
                    new String[]{String.valueOf(product.getName())}); // selection args
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close();
        return i;
    }

    /**
     * Finds the row by its old title and price, which are passed separately, then writes the new
     * values from product. Title and price are part of the UNIQUE(productid, title, price) REPLACE
     * rule, so if the new triple equals another row's, SQLite deletes that other row during the
     * update. The products category column receives product.getCatId().
     */
    public int updateProduct(Products product, String name, String price) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, product.getName());
        values.put(KEY_STOCK, product.getStock());
        values.put(KEY_PRICE, product.getPrice());
        values.put(KEY_SHORT_DESCRIPTION, product.getShortDescription());
        values.put(KEY_IMAGE, product.getImage());
        values.put(KEY_IMAGE2, product.getImage2());
        values.put(KEY_IMAGE3, product.getImage3());
        values.put(KEY_IMAGE4, product.getImage4());
        values.put(KEY_IMAGE5, product.getImage5());
        values.put(KEY_IMAGE6, product.getImage());
        values.put(KEY_IMAGE7, product.getImage2());
        values.put(KEY_IMAGE8, product.getImage3());
        values.put(KEY_IMAGE9, product.getImage4());
        values.put(KEY_IMAGE10, product.getImage5());
        values.put(KEY_CAT_NAME, product.getCatId());
        values.put(KEY_ISACTV, product.getisactive());
        values.put(KEY_ISFTRD, product.getisfeatured());
        values.put(KEY_ISSYNCED, product.getissynced());

        values.put(KEY_SKU, product.getSku());
        values.put(KEY_OPTION1_NAME, product.getOption1name());
        values.put(KEY_OPTION2_NAME, product.getOption2name());
        values.put(KEY_OPTION3_NAME, product.getOption3name());

        try {

            db.update(TABLE_PRODUCTS, // table
                    values, // column/value
                    KEY_TITLE + " =? and " + KEY_PRICE + "=?", // selections
                    new String[]{String.valueOf(name), String.valueOf(price)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close();

        return 0;
    }

    /**
     * Matches on the title and price held in the same product object, so those must still equal
     * the stored values. Only the three option names are written.
     */
    public int updateProductOptions(Products product) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_OPTION1_NAME, product.getOption1name());
        values.put(KEY_OPTION2_NAME, product.getOption2name());
        values.put(KEY_OPTION3_NAME, product.getOption3name());

        try {

            db.update(TABLE_PRODUCTS, // table
                    values, // column/value
                    KEY_TITLE + " =? and " + KEY_PRICE + "=?", // selections
                    new String[]{String.valueOf(product.getName()), String.valueOf(product.getPrice())});
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close();

        return 0;
    }

    //Adding all Products
    public void addallproduct(ProductDetail product) {
        // Merges the category list instead of overwriting it: the stored list for this productid
        // is read first, and the incoming category is added to it before the insert. The insert
        // relies on UNIQUE(productid, title, price) ON CONFLICT REPLACE to swap out the old row
        // when all three values match. If the title or price differs, there is no conflict and the
        // row is added next to the old one.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();

        String categories = "";
        String query = "SELECT * FROM " + TABLE_PRODUCTS + " where productid = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(product.getProd_id())});
        // Only the first row for this productid is read for its category list.
        if (cursor.moveToFirst()) {
            categories = categories + cursor.getString(cursor
                    .getColumnIndex(KEY_CAT_NAME));
        }
        cursor.close();

        // A null category, or the literal text "null", leaves the list unchanged.
        if (product.getCategory() != null && !product.getCategory().equalsIgnoreCase("null")) {
            // Checking for the id between commas stops a second sync of category 15 from
            // producing "12,15,15,", and still adds category 2 to "12,".
            if (!("," + categories).contains("," + product.getCategory() + ","))
                categories = categories + product.getCategory() + ",";
        }

        values.put(KEY_PRODUCTID, product.getProd_id());
        values.put(KEY_TITLE, product.getTitle());
        values.put(KEY_STOCK, product.getStock());
        values.put(KEY_PRICE, product.getPrice());
        values.put(KEY_SHORT_DESCRIPTION, product.getShort_desc());

        // getImages, getImages_zoom and getImages_desc must each hold at least ten entries. A
        // shorter array throws ArrayIndexOutOfBoundsException here, before anything is written.
        values.put(KEY_IMAGE, product.getImages()[0]);
        values.put(KEY_IMAGE2, product.getImages()[1]);
        values.put(KEY_IMAGE3, product.getImages()[2]);
        values.put(KEY_IMAGE4, product.getImages()[3]);
        values.put(KEY_IMAGE5, product.getImages()[4]);
        values.put(KEY_IMAGE6, product.getImages()[5]);
        values.put(KEY_IMAGE7, product.getImages()[6]);
        values.put(KEY_IMAGE8, product.getImages()[7]);
        values.put(KEY_IMAGE9, product.getImages()[8]);
        values.put(KEY_IMAGE10, product.getImages()[9]);

        values.put(KEY_ZOOM_IMAGE, product.getImages_zoom()[0]);
        values.put(KEY_ZOOM_IMAGE2, product.getImages_zoom()[1]);
        values.put(KEY_ZOOM_IMAGE3, product.getImages_zoom()[2]);
        values.put(KEY_ZOOM_IMAGE4, product.getImages_zoom()[3]);
        values.put(KEY_ZOOM_IMAGE5, product.getImages_zoom()[4]);
        values.put(KEY_ZOOM_IMAGE6, product.getImages_zoom()[5]);
        values.put(KEY_ZOOM_IMAGE7, product.getImages_zoom()[6]);
        values.put(KEY_ZOOM_IMAGE8, product.getImages_zoom()[7]);
        values.put(KEY_ZOOM_IMAGE9, product.getImages_zoom()[8]);
        values.put(KEY_ZOOM_IMAGE10, product.getImages_zoom()[9]);

        values.put(KEY_DES_IMAGE, product.getImages_desc()[0]);
        values.put(KEY_DES_IMAGE2, product.getImages_desc()[1]);
        values.put(KEY_DES_IMAGE3, product.getImages_desc()[2]);
        values.put(KEY_DES_IMAGE4, product.getImages_desc()[3]);
        values.put(KEY_DES_IMAGE5, product.getImages_desc()[4]);
        values.put(KEY_DES_IMAGE6, product.getImages_desc()[5]);
        values.put(KEY_DES_IMAGE7, product.getImages_desc()[6]);
        values.put(KEY_DES_IMAGE8, product.getImages_desc()[7]);
        values.put(KEY_DES_IMAGE9, product.getImages_desc()[8]);
        values.put(KEY_DES_IMAGE10, product.getImages_desc()[9]);

        values.put(KEY_DISCOUNT, product.getDiscount());
        values.put(KEY_WEIGHT, product.getWeight());
        values.put(KEY_COD, product.getCod());
        values.put(KEY_BANK, product.getBank());
        values.put(KEY_PAYMENTGATEWAY, product.getPayment_gateway());
        values.put(KEY_USER_ID, product.getStoreID());
        values.put(KEY_MODIFIED, product.getModified());
        values.put(KEY_RATING_SCORE, product.getRating_score());
        values.put(KEY_RATING_VOTES, product.getRating_votes());
        values.put(KEY_DESCRIPTION, product.getDesc());

        // Writes the merged list: for example, a stored "12," plus incoming category 15 gives
        // "12,15,".
        values.put(KEY_CAT_NAME, categories);
        values.put(KEY_ISACTV, product.getIsActive());
        values.put(KEY_ISFTRD, product.getIsFeatured());
        values.put(KEY_SKU, product.getSku());

        values.put(KEY_OPTION1_NAME, product.getOption1_name());
        values.put(KEY_OPTION2_NAME, product.getOption2_name());
        values.put(KEY_OPTION3_NAME, product.getOption3_name());

        values.put(KEY_INITIAL_STOCK, product.getInitialStock());
        values.put(KEY_PK, product.getPk());

        // Inserting Row
        db.insert(TABLE_PRODUCTS, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Returns true when any product has this title and, if a usable sku is given, this sku as
     * well. An empty sku or the text "null" falls back to a title-only check. A null sku throws,
     * because equalsIgnoreCase is called on it.
     */
    public boolean checkDuplicateProduct(String title, String sku) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        String query;
        String[] args;
        if (sku.equalsIgnoreCase("") || sku.equalsIgnoreCase("null")) {
            query = "SELECT  * FROM " + TABLE_PRODUCTS + " WHERE " + KEY_TITLE + " =?";
            args = new String[]{String.valueOf(title)};
        } else {
            query = "SELECT  * FROM " + TABLE_PRODUCTS + " WHERE " + KEY_TITLE + " =?" + " AND " + KEY_SKU + " =?";
            args = new String[]{String.valueOf(title), String.valueOf(sku)};
        }
        cursor = db.rawQuery(query, args);
        boolean exists = false;
        if (cursor.moveToFirst()) {
            exists = true;
        } //returns true if product exists
        cursor.close();
        db.close();
        return exists;
    }

    /**
     * Reads the sync flag of each product row and stops at the first "false".
     */
    public boolean errorsync() {
        // Rows with NULL or '' in the sync column are treated as synced, because only the exact
        // text "false" sets error.
        boolean error = false;
        SQLiteDatabase db = getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_PRODUCTS;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String issync = cursor.getString(cursor.getColumnIndex(KEY_ISSYNCED));
                if ("false".equals(issync)) {
                    error = true;
                    break;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return error;
    }

    // Getting All products
    public ArrayList<ProductDetail> getAllProducts() {
        // Every product, ordered by productid descending. productid is a TEXT column, so the sort
        // compares strings.
        ArrayList<ProductDetail> products = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_PRODUCTS + " order by " + KEY_PRODUCTID + " DESC ";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                products.add(productDetails(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return products;
    }

    /**
     * The LIKE pattern wraps catId in % on both sides, so a row matches when catId appears
     * anywhere in its comma-separated category text. A % or _ inside catId also acts as a
     * wildcard, and SQLite's LIKE ignores ASCII case.
     */
    public ArrayList<ProductDetail> getAllProducts(String catId) {
        ArrayList<ProductDetail> products = new ArrayList<>();
        String query = "SELECT  * FROM " + TABLE_PRODUCTS + " where " + KEY_CAT_NAME +
                " LIKE ? order by " + KEY_PRODUCTID + " DESC ";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{"%" + catId + "%"});
        if (cursor.moveToFirst()) {
            do {
                products.add(productDetails(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return products;
    }

    /**
     * Uses the same category match as getAllProducts(String), plus stock != '0'. In SQL a NULL
     * stock makes that comparison NULL, so products with no stock value are left out as well as
     * those at "0".
     */
    public ArrayList<ProductDetail> getAllInStockProducts(String catId) {
        ArrayList<ProductDetail> products = new ArrayList<ProductDetail>();
        String query = "SELECT  * FROM " + TABLE_PRODUCTS + " where " + KEY_CAT_NAME +
                " LIKE ?  and " + KEY_STOCK + " != '0' order by " + KEY_PRODUCTID + " DESC ";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{"%" + catId + "%"});
        if (cursor.moveToFirst()) {
            do {
                products.add(productDetails(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return products;
    }

    /**
     * Maps the cursor's current row into a ProductDetail by column name, so column order does not
     * matter here. The cursor must come from a SELECT * on products and be positioned on a row.
     * This method neither moves nor closes the cursor, so callers loop and close it. Neither the
     * local id nor the sync flag is copied.
     */
    public ProductDetail productDetails(Cursor cursor) {
        ProductDetail product = new ProductDetail();

        product.setProd_id(cursor.getString(cursor
                .getColumnIndex(KEY_PRODUCTID)));
        product.setTitle(cursor.getString(cursor
                .getColumnIndex(KEY_TITLE)));
        product.setStock(cursor.getString(cursor
                .getColumnIndex(KEY_STOCK)));
        product.setPrice(cursor.getString(cursor
                .getColumnIndex(KEY_PRICE)));
        product.setShort_desc(cursor.getString(cursor
                .getColumnIndex(KEY_SHORT_DESCRIPTION)));
        product.setCategory(cursor.getString(cursor
                .getColumnIndex(KEY_CAT_NAME)));
        product.setBank(cursor.getString(cursor
                .getColumnIndex(KEY_BANK)));
        product.setCod(cursor.getString(cursor
                .getColumnIndex(KEY_COD)));
        product.setPayment_gateway(cursor.getString(cursor
                .getColumnIndex(KEY_PAYMENTGATEWAY)));
        product.setDesc(cursor.getString(cursor
                .getColumnIndex(KEY_DESCRIPTION)));
        product.setModified(cursor.getString(cursor
                .getColumnIndex(KEY_MODIFIED)));
        product.setPk(cursor.getString(cursor
                .getColumnIndex(KEY_PK)));
        product.setRating_score(cursor.getString(cursor
                .getColumnIndex(KEY_RATING_SCORE)));
        product.setRating_votes(cursor.getString(cursor
                .getColumnIndex(KEY_RATING_VOTES)));
        product.setStoreID(cursor.getString(cursor
                .getColumnIndex(KEY_USER_ID)));
        product.setWeight(cursor.getString(cursor
                .getColumnIndex(KEY_WEIGHT)));
        product.setInitialStock(cursor.getString(cursor
                .getColumnIndex(KEY_INITIAL_STOCK)));
        product.setSku(cursor.getString(cursor
                .getColumnIndex(KEY_SKU)));
        product.setDiscount(cursor.getString(cursor
                .getColumnIndex(KEY_DISCOUNT)));
        product.setIsActive(cursor.getString(cursor
                .getColumnIndex(KEY_ISACTV)));
        product.setIsFeatured(cursor.getString(cursor
                .getColumnIndex(KEY_ISFTRD)));
        product.setOption1_name(cursor.getString(cursor
                .getColumnIndex(KEY_OPTION1_NAME)));
        product.setOption2_name(cursor.getString(cursor
                .getColumnIndex(KEY_OPTION2_NAME)));
        product.setOption3_name(cursor.getString(cursor
                .getColumnIndex(KEY_OPTION3_NAME)));

        // Each array lists the ten slots in order, at the same indexes addallproduct writes from.
        String[] imagearray = new String[]{cursor.getString(cursor
                .getColumnIndex(KEY_IMAGE)), cursor.getString(cursor
                .getColumnIndex(KEY_IMAGE2)), cursor.getString(cursor
                .getColumnIndex(KEY_IMAGE3)), cursor.getString(cursor
                .getColumnIndex(KEY_IMAGE4)), cursor.getString(cursor
                .getColumnIndex(KEY_IMAGE5)), cursor.getString(cursor
                .getColumnIndex(KEY_IMAGE6)), cursor.getString(cursor
                .getColumnIndex(KEY_IMAGE7)), cursor.getString(cursor
                .getColumnIndex(KEY_IMAGE8)), cursor.getString(cursor
                .getColumnIndex(KEY_IMAGE9)), cursor.getString(cursor
                .getColumnIndex(KEY_IMAGE10))};
        product.setImages(imagearray);
        String[] zoomimagearray = new String[]{cursor.getString(cursor
                .getColumnIndex(KEY_ZOOM_IMAGE)), cursor.getString(cursor
                .getColumnIndex(KEY_ZOOM_IMAGE2)), cursor.getString(cursor
                .getColumnIndex(KEY_ZOOM_IMAGE3)), cursor.getString(cursor
                .getColumnIndex(KEY_ZOOM_IMAGE4)), cursor.getString(cursor
                .getColumnIndex(KEY_ZOOM_IMAGE5)), cursor.getString(cursor
                .getColumnIndex(KEY_ZOOM_IMAGE6)), cursor.getString(cursor
                .getColumnIndex(KEY_ZOOM_IMAGE7)), cursor.getString(cursor
                .getColumnIndex(KEY_ZOOM_IMAGE8)), cursor.getString(cursor
                .getColumnIndex(KEY_ZOOM_IMAGE9)), cursor.getString(cursor
                .getColumnIndex(KEY_ZOOM_IMAGE10))};
        product.setImages_zoom(zoomimagearray);
        String[] desimagearray = new String[]{cursor.getString(cursor
                .getColumnIndex(KEY_DES_IMAGE)), cursor.getString(cursor
                .getColumnIndex(KEY_DES_IMAGE2)), cursor.getString(cursor
                .getColumnIndex(KEY_DES_IMAGE3)), cursor.getString(cursor
                .getColumnIndex(KEY_DES_IMAGE4)), cursor.getString(cursor
                .getColumnIndex(KEY_DES_IMAGE5)), cursor.getString(cursor
                .getColumnIndex(KEY_DES_IMAGE6)), cursor.getString(cursor
                .getColumnIndex(KEY_DES_IMAGE7)), cursor.getString(cursor
                .getColumnIndex(KEY_DES_IMAGE8)), cursor.getString(cursor
                .getColumnIndex(KEY_DES_IMAGE9)), cursor.getString(cursor
                .getColumnIndex(KEY_DES_IMAGE10))};
        product.setImages_desc(desimagearray);
        return product;

    }

    /**
     * prodfilter 0 returns every product, 1 active products whose stock is not '0', 2 active
     * products at '0', and 3 inactive ones, all by productid descending. Any other value leaves
     * selectQuery empty.
     */
    public ArrayList<Products> getAllProducts(int prodfilter) {
        ArrayList<Products> products = new ArrayList<Products>();
        // Select All Query
        String selectQuery = "";

        if (prodfilter == 1)
            selectQuery = "SELECT  * FROM " + TABLE_PRODUCTS + " where " + KEY_ISACTV + " =" + "'true' and " + KEY_STOCK + " !='0'" + " order by " + KEY_PRODUCTID + " DESC ";
        else if (prodfilter == 2)
            selectQuery = "SELECT  * FROM " + TABLE_PRODUCTS + " where " + KEY_ISACTV + " =" + "'true' and " + KEY_STOCK + " ='0'" + " order by " + KEY_PRODUCTID + " DESC ";
        else if (prodfilter == 3)
            selectQuery = "SELECT  * FROM " + TABLE_PRODUCTS + " where " + KEY_ISACTV + " ='false'" + " order by " + KEY_PRODUCTID + " DESC ";
        else if (prodfilter == 0)
            selectQuery = "SELECT  * FROM " + TABLE_PRODUCTS + " order by " + KEY_PRODUCTID + " DESC ";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Products product = new Products();
                // Columns 0 to 5 are read by position. These reads rely on CREATE_PRODUCTS_TABLE
                // declaring id, productid, title, stock, price and short_description first, so
                // moving any of those columns would change what they return.
                product.setId(cursor.getString(0));
                product.setProductId(cursor.getString(1));

                product.setName(cursor.getString(2));
                product.setStock(cursor.getString(3));
                product.setPrice(cursor.getString(4));
                product.setShortDescription(cursor.getString(5));
                product.setImage(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE)));
                product.setImage2(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE2)));
                product.setImage3(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE3)));
                product.setImage4(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE4)));
                product.setImage5(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE5)));

                product.setImage6(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE6)));
                product.setImage7(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE7)));
                product.setImage8(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE8)));
                product.setImage9(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE9)));
                product.setImage10(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE10)));
                product.setCatId(cursor.getString(cursor
                        .getColumnIndex(KEY_CAT_NAME)));
                product.setisactive(cursor.getString(cursor
                        .getColumnIndex(KEY_ISACTV)));
                product.setisfeatured(cursor.getString(cursor
                        .getColumnIndex(KEY_ISFTRD)));
                product.setissynced(cursor.getString(cursor
                        .getColumnIndex(KEY_ISSYNCED)));

                product.setOption1name(cursor.getString(cursor
                        .getColumnIndex(KEY_OPTION1_NAME)));
                product.setOption2name(cursor.getString(cursor
                        .getColumnIndex(KEY_OPTION2_NAME)));
                product.setOption3name(cursor.getString(cursor
                        .getColumnIndex(KEY_OPTION3_NAME)));

                products.add(product);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return products;
    }

    // Getting single product
    public Products getProductById(String pro_id) {
        // Looks the product up by the local KEY_ID and returns an empty Products when no row
        // matches.
        Products product = new Products();
        String query = "SELECT  * FROM " + TABLE_PRODUCTS + " where " + KEY_ID + "=?";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(pro_id)});
        if (cursor.moveToFirst()) {
            product.setId(cursor.getString(0));
            product.setProductId(cursor.getString(1));
            product.setName(cursor.getString(2));
            product.setStock(cursor.getString(3));
            product.setPrice(cursor.getString(4));
            product.setShortDescription(cursor.getString(5));
            product.setImage(cursor.getString(cursor
                    .getColumnIndex(KEY_IMAGE)));
            product.setImage2(cursor.getString(cursor
                    .getColumnIndex(KEY_IMAGE2)));
            product.setImage3(cursor.getString(cursor
                    .getColumnIndex(KEY_IMAGE3)));
            product.setImage4(cursor.getString(cursor
                    .getColumnIndex(KEY_IMAGE4)));
            product.setImage5(cursor.getString(cursor
                    .getColumnIndex(KEY_IMAGE5)));

            product.setImage6(cursor.getString(cursor
                    .getColumnIndex(KEY_IMAGE6)));
            product.setImage7(cursor.getString(cursor
                    .getColumnIndex(KEY_IMAGE7)));
            product.setImage8(cursor.getString(cursor
                    .getColumnIndex(KEY_IMAGE8)));
            product.setImage9(cursor.getString(cursor
                    .getColumnIndex(KEY_IMAGE9)));
            product.setImage10(cursor.getString(cursor
                    .getColumnIndex(KEY_IMAGE10)));
            product.setCatId(cursor.getString(cursor
                    .getColumnIndex(KEY_CAT_NAME)));
            product.setisactive(cursor.getString(cursor
                    .getColumnIndex(KEY_ISACTV)));
            product.setisfeatured(cursor.getString(cursor
                    .getColumnIndex(KEY_ISFTRD)));
            product.setissynced(cursor.getString(cursor
                    .getColumnIndex(KEY_ISSYNCED)));
            product.setSku(cursor.getString(cursor
                    .getColumnIndex(KEY_SKU)));
            product.setOption1name(cursor.getString(cursor
                    .getColumnIndex(KEY_OPTION1_NAME)));
            product.setOption2name(cursor.getString(cursor
                    .getColumnIndex(KEY_OPTION2_NAME)));
            product.setOption3name(cursor.getString(cursor
                    .getColumnIndex(KEY_OPTION3_NAME)));
        }
        cursor.close();
        db.close();
        return product;
    }

    // Getting single product
    public Products getProducts(String id) {
        // Fills only the product id of the row with this local id.
        String selectQuery = "SELECT  * FROM " + TABLE_PRODUCTS + " WHERE "
                + KEY_ID + " = ?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});

        // The result of moveToFirst is not used; the count check below is what guards getString on
        // an empty cursor.
        cursor.moveToFirst();
        Products product = new Products();

        if (cursor.getCount() > 0) {
            product.setProductId(cursor.getString(1));
        }
        cursor.close();
        db.close();
        return product;
    }

    /**
     * Looks the product up by productid. It returns a new empty ProductDetail when nothing
     * matches; otherwise it maps the first match through productDetails.
     */
    public ProductDetail getProduct(String prod_id) {

        String query = "SELECT  * FROM " + TABLE_PRODUCTS + " WHERE "
                + KEY_PRODUCTID + " = ?";
        Utils.log("tag", "query  " + query);
        ProductDetail product = new ProductDetail();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(prod_id)});

        if (cursor != null && cursor.moveToFirst()) {

            product = productDetails(cursor);
        }

        cursor.close();
        db.close();

        return product;
    }

    // Removing all products
    public void removeAllProducts() {
        // Clears every product row; the table and its schema stay.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + TABLE_PRODUCTS);
        db.close();
    }

    public void removeAllAttributres() {

        // All three attribute tables are cleared together, because nothing in the schema deletes
        // keys or values when their group goes.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + TABLE_ATTRIBUTE_GROUP);
        db.execSQL("delete from " + TABLE_ATTRIBUTE_KEY);
        db.execSQL("delete from " + TABLE_ATTRIBUTE_VALUE);
        db.close();
    }

    // Getting all product titles
    public List<String> getAllProductTitles() {
        // Column 2 is the title. The list has one entry per row in table order, duplicates
        // included.
        List<String> titles = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "select * from " + TABLE_PRODUCTS;

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                titles.add(cursor.getString(2));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // returning lables
        return titles;
    }

    /**
     * Returns only rows whose sync column is exactly "false". Each Products gets positional
     * columns 0 to 5 plus the image slots, categories, flags, sku and options.
     */
    public List<Products> getNotSyncedProducts() {
        List<Products> contactList = new ArrayList<Products>();
        SQLiteDatabase db = getWritableDatabase();
        String selectQuery = "SELECT *  FROM " + TABLE_PRODUCTS
                + " WHERE sync = " + "'" + "false" + "'";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Products product = new Products();
                product.setId(cursor.getString(0));
                product.setProductId(cursor.getString(1));
                product.setName(cursor.getString(2));
                product.setStock(cursor.getString(3));
                product.setPrice(cursor.getString(4));
                product.setShortDescription(cursor.getString(5));
                product.setImage(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE)));
                product.setImage2(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE2)));
                product.setImage3(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE3)));
                product.setImage4(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE4)));
                product.setImage5(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE5)));

                product.setImage6(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE6)));
                product.setImage7(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE7)));
                product.setImage8(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE8)));
                product.setImage9(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE9)));
                product.setImage10(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE10)));
                product.setCatId(cursor.getString(cursor
                        .getColumnIndex(KEY_CAT_NAME)));
                product.setisactive(cursor.getString(cursor
                        .getColumnIndex(KEY_ISACTV)));
                product.setisfeatured(cursor.getString(cursor
                        .getColumnIndex(KEY_ISFTRD)));
                product.setissynced(cursor.getString(cursor
                        .getColumnIndex(KEY_ISSYNCED)));
                product.setSku(cursor.getString(cursor
                        .getColumnIndex(KEY_SKU)));
                product.setOption1name(cursor.getString(cursor
                        .getColumnIndex(KEY_OPTION1_NAME)));
                product.setOption2name(cursor.getString(cursor
                        .getColumnIndex(KEY_OPTION2_NAME)));
                product.setOption3name(cursor.getString(cursor
                        .getColumnIndex(KEY_OPTION3_NAME)));

                contactList.add(product);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return contactList;
    }

    // Getting a page of products
    public List<Products> getAllProducts(int startIndex, int limit) {
        // Pages through products, newest local id first. For example, startIndex 20 and limit 10
        // return rows 21 to 30 in that order, and a startIndex past the end returns an empty list.
        List<Products> contactList = new ArrayList<Products>();

        String selectQuery = "SELECT  * FROM " + TABLE_PRODUCTS
                + " order by " + KEY_ID + " DESC    "
                + "LIMIT " + limit + " OFFSET " + startIndex;
        SQLiteDatabase db = getWritableDatabase();

        String count = "select count(*) from " + TABLE_PRODUCTS;
        Cursor countCursor = db.rawQuery(count, null);
        countCursor.moveToFirst();
        countCursor.close();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Products product = new Products();
                product.setId(cursor.getString(0));
                product.setProductId(cursor.getString(1));

                product.setName(cursor.getString(2));
                product.setStock(cursor.getString(3));
                product.setPrice(cursor.getString(4));
                product.setShortDescription(cursor.getString(5));
                product.setImage(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE)));
                product.setImage2(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE2)));
                product.setImage3(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE3)));
                product.setImage4(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE4)));
                product.setImage5(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE5)));

                product.setImage6(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE6)));
                product.setImage7(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE7)));
                product.setImage8(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE8)));
                product.setImage9(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE9)));
                product.setImage10(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE10)));
                product.setCatId(cursor.getString(cursor
                        .getColumnIndex(KEY_CAT_NAME)));
                product.setisactive(cursor.getString(cursor
                        .getColumnIndex(KEY_ISACTV)));
                product.setisfeatured(cursor.getString(cursor
                        .getColumnIndex(KEY_ISFTRD)));
                product.setissynced(cursor.getString(cursor
                        .getColumnIndex(KEY_ISSYNCED)));

                contactList.add(product);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return contactList;
    }

    // update category
    public int updateCategory(Categories category, String prev_category_name) {

        // Single quotes are removed and double quotes become spaces before matching, so a stored
        // name is found only if it was saved in the same form. For example, Men's "Tops" becomes
        // Mens  Tops with two inner spaces and a trailing space.
        prev_category_name = prev_category_name.replace("'", "");
        prev_category_name = prev_category_name.replace('"', ' ');

        Utils.log("", "sql check" + category.getparentname());
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        // Writing cat_id through update also brings in the UNIQUE(cat_id) REPLACE rule: if a
        // different row already holds this cat_id, SQLite deletes that row.
        values.put(KEY_CAT_ID, category.getCid());
        values.put(KEY_CAT_NAME, category.getname());
        values.put(KEY_PARENT_ID, category.getparentname());
        values.put(KEY_CAT_IMAGE, category.getImage());
        values.put(KEY_CAT_FEATURED, category.getFeatured());
        values.put(KEY_CAT_SYNCED, category.getissynced());

        // The category row itself is renamed first. The second update then gives the children,
        // whose parent_id holds the category's cat_id, the same sync flag; a rename leaves them
        // linked.
        int count = db.update(TABLE_CATEGORIES, // table
                values, // column/value
                KEY_CAT_NAME + " = ?", // selections
                new String[]{String.valueOf(prev_category_name)}); // selection args

        ContentValues childValues = new ContentValues();

        childValues.put(KEY_PARENT_ID, category.getCid());
        childValues.put(KEY_CAT_SYNCED, category.getissynced());
        try {
            db.update(TABLE_CATEGORIES, // table
                    childValues, // column/value
                    KEY_PARENT_ID + " = ?", // selection
                    new String[]{String.valueOf(category.getCid())}); // selection args
        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close();

        // count covers only the category rows renamed by the first update, not the children
        // touched by the second.
        return count;
    }

    /**
     * Matches on the same name it writes, so the name itself does not change. Image, sync and
     * featured are updated on every row holding that name, and the count is 0 when no row does.
     */
    public int updateCategorybyname(Categories category) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_CAT_NAME, category.getname());
        values.put(KEY_CAT_IMAGE, category.getImage());
        values.put(KEY_CAT_SYNCED, category.getissynced());
        values.put(KEY_CAT_FEATURED, category.getFeatured());

        int count = db.update(TABLE_CATEGORIES, // table
                values, // column/value
                KEY_CAT_NAME + " = ?", // selection
                new String[]{String.valueOf(category.getname())}); // selection args

        db.close();

        return count;
    }

    /**
     * The positional reads follow the categories column order: 1 cat_id, 2 cat_name, 3 parent_id.
     * sort_order goes through Integer.parseInt, so each pending row needs an integer there.
     */
    public List<Categories> getNotSyncedCategory() {
        List<Categories> contactList = new ArrayList<Categories>();
        SQLiteDatabase db = getWritableDatabase();
        String selectQuery = "SELECT *  FROM " + TABLE_CATEGORIES
                + " WHERE " + KEY_CAT_SYNCED + " = " + "'" + "false" + "'";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Categories category = new Categories();

                category.setId(cursor.getString(0));
                category.setCid(cursor.getString(1));
                category.setname(cursor.getString(2));
                category.setparentname(cursor.getString(3));
                category.setImage(cursor.getString(cursor.getColumnIndex(KEY_CAT_IMAGE)));
                category.setFeatured(cursor.getString(cursor.getColumnIndex(KEY_CAT_FEATURED)));
                category.setOrder(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex(KEY_SORT_ORDER))));
                contactList.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return contactList;
    }

    /**
     * True only when neither table has a row whose sync text is exactly "false". Each of the two
     * helper calls opens and closes the database on its own.
     */
    public boolean checkSync() {
        boolean sync_success = false;
        List<Categories> categories = getNotSyncedCategory();
        List<Products> products = getNotSyncedProducts();
        if (categories.isEmpty() && products.isEmpty()) {
            sync_success = true;
        }
        return sync_success;
    }

    // add category
    public void addcategory(CategoryWithProducts category) {
        // cat_sync is not written, so a new row holds NULL there. If a row with this cat_id
        // exists, the REPLACE rule deletes it first, and its sync flag is lost with it.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_CAT_ID, category.get_cId());
        values.put(KEY_CAT_NAME, category.get_cName());
        values.put(KEY_PARENT_ID, category.get_cParentName());
        values.put(KEY_CAT_IMAGE, category.get_cImage());
        values.put(KEY_CAT_FEATURED, category.get_cIsFeat());
        values.put(KEY_SORT_ORDER, category.get_cOrder());

        // Inserting Row
        db.insert(TABLE_CATEGORIES, null, values);
        db.close(); // Closing database connection
    }

    // Removing all category
    public void removeAllcat() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + TABLE_CATEGORIES);

        db.close();
    }

    /**
     * Category counterpart of errorsync. It stops at the first row whose cat_sync is exactly
     * "false"; NULL and '' count as synced.
     */
    public boolean errorsynccategory() {
        boolean error = false;
        SQLiteDatabase db = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_CATEGORIES;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String issync = cursor.getString(cursor.getColumnIndex(KEY_CAT_SYNCED));
                if ("false".equals(issync)) {
                    error = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return error;
    }

    /**
     * All categories in ascending local id, each mapped through categoryDetails, so every row
     * needs an integer sort_order.
     */
    public ArrayList<Categories> getAllCategory() {
        ArrayList<Categories> categories = new ArrayList<Categories>();
        String selectQuery = "SELECT  * FROM " + TABLE_CATEGORIES + " order by " + KEY_ID + " ASC ";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                categories.add(categoryDetails(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return categories;
    }

    /**
     * Maps by column name, so it works for any SELECT * on categories. Unlike getCatById and the
     * parent rows in getAllCategory_order, it does not copy the sync flag, and sort_order must
     * parse as an int.
     */
    public Categories categoryDetails(Cursor cursor) {
        Categories category = new Categories();

        category.setId(cursor.getString(cursor
                .getColumnIndex(KEY_ID)));
        category.setCid(cursor.getString(cursor
                .getColumnIndex(KEY_CAT_ID)));
        category.setname(cursor.getString(cursor
                .getColumnIndex(KEY_CAT_NAME)));
        category.setparentname(cursor.getString(cursor
                .getColumnIndex(KEY_PARENT_ID)));
        category.setImage(cursor.getString(cursor
                .getColumnIndex(KEY_CAT_IMAGE)));
        category.setFeatured(cursor.getString(cursor
                .getColumnIndex(KEY_CAT_FEATURED)));
        category.setOrder(Integer.parseInt(cursor.getString(cursor
                .getColumnIndex(KEY_SORT_ORDER))));

        return category;
    }

    /**
     * Looks the category up by local id and returns an empty Categories when nothing matches.
     */
    public Categories getCatById(String id) {
        Categories category = new Categories();
        String query = "SELECT  * FROM " + TABLE_CATEGORIES + " where " + KEY_ID + " =?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            category.setId(cursor.getString(0));
            category.setCid(cursor.getString(1));
            category.setname(cursor.getString(2));
            category.setparentname(cursor.getString(3));
            category.setImage(cursor.getString(cursor.getColumnIndex(KEY_CAT_IMAGE)));
            category.setFeatured(cursor.getString(cursor.getColumnIndex(KEY_CAT_FEATURED)));
            category.setissynced(cursor.getString(cursor.getColumnIndex(KEY_CAT_SYNCED)));
            category.setOrder(Integer.parseInt(cursor.getString(cursor
                    .getColumnIndex(KEY_SORT_ORDER))));
        }
        cursor.close();
        db.close();
        return category;
    }

    // Get All category
    public ArrayList<Categories> getAllCategory_order() {
        ArrayList<Categories> contactList = new ArrayList<Categories>();

        SQLiteDatabase db = getWritableDatabase();
        // Top-level categories have an empty parent_id. Each parent is added, followed straight
        // away by its children, newest child first. For example: A, A's children, B, B's children.
        String selectQuery = "SELECT * FROM " + TABLE_CATEGORIES + " WHERE " + KEY_PARENT_ID
                + " = '' order by " + KEY_ID + " ASC ";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Categories category = new Categories();
                {
                    // Parents are read positionally and without a sort order. The children below
                    // go through categoryDetails, which does set one.
                    category.setId(cursor.getString(0));
                    category.setCid(cursor.getString(1));
                    category.setname(cursor.getString(2));
                    category.setparentname(cursor.getString(3));
                    category.setImage(cursor.getString(cursor.getColumnIndex(KEY_CAT_IMAGE)));
                    category.setFeatured(cursor.getString(cursor.getColumnIndex(KEY_CAT_FEATURED)));
                    category.setissynced(cursor.getString(cursor.getColumnIndex(KEY_CAT_SYNCED)));
                }

                contactList.add(category);

                // child categories follow their parent
                String subQuery = "SELECT * FROM " + TABLE_CATEGORIES + " WHERE "
                        + KEY_PARENT_ID + " = ?"
                        + " order by " + KEY_ID + " DESC ";

                // Column 1 is cat_id. Children are linked by the parent's id.
                Cursor cursor2 = db.rawQuery(subQuery, new String[]{String.valueOf(cursor.getString(1))});
                if (cursor2.moveToFirst()) {
                    do {

                        // Only one level is walked: a child's own children are not added, and rows
                        // whose parent_id names a category that is not top-level appear nowhere in
                        // this list.
                        contactList.add(categoryDetails(cursor2));
                    } while (cursor2.moveToNext());
                }

                cursor2.close();
            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        // returning lables
        return contactList;
    }

    /**
     * Clears the categories table, as removeAllcat does.
     */
    public void removeCategory() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + TABLE_CATEGORIES);
    }

    /**
     * Scans every category in Java instead of filtering in SQL, and compares names with equals, so
     * the match is case-sensitive. When several rows share the name, the last one read wins.
     * Returns null when no row matches.
     */
    public String getIdFromCatName(String categoryName) {
        String ID = null;

        SQLiteDatabase db = getWritableDatabase();
        String selectQuery = "SELECT *  FROM " + TABLE_CATEGORIES;

        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();

        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(2).equals(categoryName)) {
                    ID = cursor.getString(1);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return ID;
    }

    /**
     * Reads only the first row with this cat_id and returns its name, or null when no such row
     * exists.
     */
    public String getCatNameFromId(String catId) {
        String name = null;
        String selectQuery = "SELECT *  FROM " + TABLE_CATEGORIES
                + " WHERE " + KEY_CAT_ID + " =?";
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(catId)});

        cursor.moveToFirst();
        Utils.log("count", String.valueOf(cursor.getCount()));
        if (cursor.getCount() > 0) {
            Utils.log("before if", cursor.getString(2));
            if (cursor.getString(1).equals(catId)) {
                name = cursor.getString(2);
            }
        }
        cursor.close();
        db.close();
        return name;
    }

    /**
     * Top-level categories ordered by sort_order, each mapped through categoryDetails.
     */
    public ArrayList<Categories> getAllParentCategories() {
        ArrayList<Categories> contactList = new ArrayList<Categories>();
        SQLiteDatabase db = getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_CATEGORIES + " WHERE " + KEY_PARENT_ID + " = '' ORDER BY " + KEY_SORT_ORDER + " ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                contactList.add(categoryDetails(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return contactList;
    }

    /**
     * Children of one parent cat_id. There is no ORDER BY, so they come in whatever order SQLite
     * returns.
     */
    public ArrayList<Categories> getAllSubCategories(String parent_cat_id) {
        ArrayList<Categories> contactList = new ArrayList<Categories>();
        String selectQuery = "SELECT * FROM " + TABLE_CATEGORIES + " WHERE " + KEY_PARENT_ID + "=?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(parent_cat_id)});
        if (cursor.moveToFirst()) {
            do {
                contactList.add(categoryDetails(cursor));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return contactList;
    }

    // Getting the names of all synced categories
    public List<String> getSyncedCategoryNames() {
        // Names of categories whose cat_sync is exactly "true"; column 2 is cat_name.
        List<String> categoryNames = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "select * from " + TABLE_CATEGORIES + " where " + KEY_CAT_SYNCED + " ='" + "true" + "'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                categoryNames.add(cursor.getString(2));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // returning lables
        return categoryNames;
    }

    /**
     * Names of top-level categories that are also synced. A category with NULL or '' in cat_sync
     * is not offered.
     */
    public List<String> getEligibleParentCategories() {
        List<String> contactList = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_CATEGORIES +
                " WHERE " + KEY_PARENT_ID + " = '' and " + KEY_CAT_SYNCED + " = 'true'";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                contactList.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }

        cursor.close();

        db.close();
        // returning lables
        return contactList;
    }

    /**
     * With cat "None", this returns an empty list when some category names cat_id as its parent,
     * and null when none does. Any other cat returns the eligible parents. Callers must handle all
     * three outcomes.
     */
    public List<String> getEligibleParentCategories_update(String cat_id, String cat) {
        List<String> subcat = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        // The comparison ignores case, so "none" and "NONE" also take this branch.
        if (cat.equalsIgnoreCase("None")) {
            String selectQuery = "SELECT * FROM " + TABLE_CATEGORIES +
                    " WHERE " + KEY_PARENT_ID + " = ?";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(cat_id)});
            // One row is enough to show that the category has children.
            if (cursor.moveToFirst()) {
                cursor.close();
                db.close();
                return subcat;
            } else {
                if (cursor != null) {
                    cursor.close();
                    db.close();
                }
                return null;
            }
        } else {
            // The database opened above stays open. getEligibleParentCategories receives the
            // helper's cached instance and closes it.
            return getEligibleParentCategories();
        }
    }

    // Getting all category names
    public List<String> getAllCategoryNames() {
        // One name per category row, in table order.
        List<String> categoryNames = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "select * from " + TABLE_CATEGORIES;

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                categoryNames.add(cursor.getString(2));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // returning lables
        return categoryNames;
    }

    //Check table exist
    public boolean isTableExists(String tableName, boolean openDb) {
        // sqlite_master has a row for each table and index, keyed by tbl_name. DISTINCT collapses
        // those rows, and any row at all means the table exists. The = comparison is
        // case-sensitive, so the name must match exactly.
        SQLiteDatabase db = getReadableDatabase();
        if (!db.isReadOnly()) {
            db = getReadableDatabase();
        }

        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        db.close();
        return false;
    }

    //Check database has product or not
    public boolean hasProducts() {
        // A single row is enough, so the cursor is not read past moveToFirst.
        String selectQuery = "SELECT * FROM " + TABLE_PRODUCTS;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        Boolean hasProducts;
        if (cursor.moveToFirst()) {
            hasProducts = true;
        } else {
            hasProducts = false;
        }
        db.close();
        cursor.close();
        return hasProducts;
    }

    /**
     * Returns the productid (column 1) of the first product with this exact title, or null when
     * there is none.
     */
    public String getProductIdFromTitle(String title) {
        SQLiteDatabase db = getReadableDatabase();

        String prodquery = "SELECT * FROM " + TABLE_PRODUCTS + " WHERE " + KEY_TITLE + " = ?";
        Utils.log("Product name", title);
        String id = null;
        Cursor cursor = db.rawQuery(prodquery, new String[]{String.valueOf(title)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getString(1);
                Utils.log("ID", id);
            }
            cursor.close();
        }

        db.close();
        return id;

    }

    /**
     * Builds a comma-terminated list of the titles of pending products (sync exactly "false")
     * whose first five image slots include a file missing from disk, for example "Shirt,Cap,". The
     * result is "" when every image is found, and slots 6 to 10 are not checked.
     */
    public String getAllImagenotFoundProducts() {
        List<String> products = new ArrayList<String>();
        SQLiteDatabase db = getWritableDatabase();

        String prodquery = "SELECT  * FROM " + TABLE_PRODUCTS + " where " + KEY_ISSYNCED + " ='" + "false" + "'";

        Cursor cursor = db.rawQuery(prodquery, null);
        String prod_names = "";

        if (cursor.moveToFirst()) {
            do {
                String name = "";
                Boolean found = true;
                // The else-if chain stops at the first missing image, so each product is listed at
                // most once. Each slot must hold a string, because ImageExists calls a method on
                // it.
                if (!ImageExists(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE)))) {
                    found = false;
                } else if (!ImageExists(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE2)))) {
                    found = false;
                } else if (!ImageExists(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE3)))) {
                    found = false;
                } else if (!ImageExists(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE4)))) {
                    found = false;
                } else if (!ImageExists(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE5)))) {
                    found = false;
                }
                if (!found) {
                    name = cursor.getString(cursor.getColumnIndex(KEY_TITLE));
                    prod_names = prod_names + name + ",";
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return prod_names;
    }

    /**
     * Same check as for products, applied to pending categories and their single image column.
     */
    public String getAllIMageNOtFoundCategory() {
        List<String> categories = new ArrayList<String>();
        SQLiteDatabase db = getWritableDatabase();

        String prodquery = "SELECT  * FROM " + TABLE_CATEGORIES + " where " + KEY_CAT_SYNCED + " ='" + "false" + "'";

        Cursor cursor = db.rawQuery(prodquery, null);
        String cat_names = "";

        if (cursor.moveToFirst()) {
            do {
                String name = "";
                Boolean found = true;
                if (!ImageExists(cursor.getString(cursor
                        .getColumnIndex(KEY_CAT_IMAGE)))) {
                    found = false;
                }

                if (!found) {
                    name = cursor.getString(cursor.getColumnIndex(KEY_CAT_NAME));
                    cat_names = cat_names + name + ",";
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return cat_names;
    }

    // remote store images and "null" count as present; local paths must exist on disk
    private Boolean ImageExists(String image) {
        // A null argument throws, because equalsIgnoreCase is called on it.
        Boolean success = true;

        if (!image.equalsIgnoreCase("null")) {
            // The remote test is a substring check on one fixed store address, so that text
            // anywhere in the value counts as remote. Any other value is treated as a local path
            // and checked with File.exists.
            if (!image.contains("https://store.example/")) {
                File file = new File(image);
                success = file.exists();
            }
        }
        return success;
    }

    public int getDatabaseVersion() {
        // Opening the database first lets the helper run any pending onCreate or onUpgrade before
        // the field is read.
        getReadableDatabase();
        Utils.log("check", upgrade + "dbdb");
        return upgrade;
    }

    //Deleting all Testimonials
    public void removeTestimonials() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + TABLE_TESTIMONIAL);

        db.close();
    }

    //Fetching all Testimonials
    public ArrayList<Feedback> getAllTestimonials() {
        // Ordered by testimonial_id descending. The column is TEXT, so the ids are compared as
        // strings.
        ArrayList<Feedback> contactList = new ArrayList<Feedback>();
        SQLiteDatabase db = getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_TESTIMONIAL + " order by " + KEY_TESTIMONIAL_ID + " DESC ";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                Feedback feedback = new Feedback();
                feedback.setId(cursor.getString(cursor
                        .getColumnIndex(KEY_TESTIMONIAL_ID)));
                feedback.setName(cursor.getString(cursor
                        .getColumnIndex(KEY_NAME)));

                feedback.setFeedback(cursor.getString(cursor
                        .getColumnIndex(KEY_FEEDBACK)));
                feedback.setPhotoId(cursor.getString(cursor
                        .getColumnIndex(KEY_IMAGE)));
                // Boolean.parseBoolean returns true only for "true", ignoring case, so NULL or any
                // other text reads as unpublished.
                feedback.setPublish(Boolean.parseBoolean(cursor.getString(cursor
                        .getColumnIndex(KEY_PUBLISH))));

                // Adding comments_feedback to list
                contactList.add(feedback);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return contactList;
    }

    //Adding Testimonials
    public void addTestimonial(Feedback feedback) {
        // A testimonial whose testimonial_id is already stored replaces the old row. publish is
        // written as the boolean's text, which getAllTestimonials parses back.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TESTIMONIAL_ID, feedback.getId());
        values.put(KEY_NAME, feedback.getName());
        values.put(KEY_FEEDBACK, feedback.getFeedback());
        values.put(KEY_IMAGE, feedback.getPhotoId());
        values.put(KEY_PUBLISH, feedback.isPublish() + "");

        // Inserting Row
        db.insert(TABLE_TESTIMONIAL, null, values);
        db.close(); // Closing database connection
    }

    /**
     * A group whose group id is already stored replaces the old row through the table's REPLACE
     * rule.
     */
    public void addAttrGroup(AttributeGroup group) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, group.getName());
        values.put(KEY_GROUP_ID, group.getGroup_id());
        values.put(KEY_SORT, group.getSort());
        values.put(KEY_CAT_ID, group.getCat_id());

        // Inserting Row
        db.insert(TABLE_ATTRIBUTE_GROUP, null, values);
        db.close(); // Closing database connection
    }

    /**
     * The key's filterable type goes into attr_type. A repeated attribute key id replaces the
     * stored row.
     */
    public void addAttrKey(AttributeKey key) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, key.getName());
        values.put(KEY_GROUP_ID, key.getGroup_id());
        values.put(KEY_SORT, key.getSort());
        values.put(KEY_ATTR_KEY_ID, key.getAttribute_key_id());
        values.put(KEY_FILTERABLE, key.getFilterable());
        values.put(KEY_ATTR_TYPE, key.getFilterable_type());

        // Inserting Row
        db.insert(TABLE_ATTRIBUTE_KEY, null, values);
        db.close(); // Closing database connection
    }

    /**
     * getReadableDatabase returns the same writable instance as getWritableDatabase unless the
     * file can only be opened read-only, so the insert normally goes through. The isOpen check
     * opens the database again if it came back closed. A repeated (prod_id, value, key) triple
     * replaces the stored row.
     */
    public void addAttrValue(AttributeValue value) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ATTR_KEY_ID, value.getAttribute_key_id());
        values.put(KEY_ARRT_VALUE_ID, value.getAttribute_value_id());
        values.put(KEY_VALUE, value.getValue());
        values.put(KEY_PROD_ID, value.getProd_id());

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }

        // Inserting Row
        db.insert(TABLE_ATTRIBUTE_VALUE, null, values);
        db.close(); // Closing database connection
    }


    /**
     * Every attribute value stored for one product. Each entry is filled with only its value and
     * key id.
     */
    public ArrayList<AttributeValue> getProductAttributes(String prod_id) {
        ArrayList<AttributeValue> values = new ArrayList<AttributeValue>();
        String query = "SELECT  * FROM " + TABLE_ATTRIBUTE_VALUE + " where " + KEY_PROD_ID + "=?";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(prod_id)});
        if (cursor.moveToFirst()) {
            do {
                AttributeValue value = new AttributeValue();
                value.setValue(cursor.getString(cursor
                        .getColumnIndex(KEY_VALUE)));
                value.setAttribute_key_id(cursor.getString(cursor
                        .getColumnIndex(KEY_ATTR_KEY_ID)));


                values.add(value);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return values;
    }

    /**
     * Every attribute key in table order. Name, ids, sort and attr_type are copied; filterable is
     * not.
     */
    public ArrayList<AttributeKey> getProductAttributeKeys() {
        ArrayList<AttributeKey> keys = new ArrayList<AttributeKey>();
        String query = "SELECT  * FROM " + TABLE_ATTRIBUTE_KEY;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                AttributeKey key = new AttributeKey();
                key.setName(cursor.getString(cursor
                        .getColumnIndex(KEY_NAME)));
                key.setAttribute_key_id(cursor.getString(cursor
                        .getColumnIndex(KEY_ATTR_KEY_ID)));

                key.setGroup_id(cursor.getString(cursor
                        .getColumnIndex(KEY_GROUP_ID)));

                key.setSort(cursor.getString(cursor
                        .getColumnIndex(KEY_SORT)));

                key.setFilterable_type(cursor.getString(cursor
                        .getColumnIndex(KEY_ATTR_TYPE)));


                keys.add(key);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return keys;
    }

    /**
     * One key by id, or an empty AttributeKey when nothing matches. sort is not copied.
     */
    public AttributeKey getProductAttributesKey(String key_id) {
        String query = "SELECT  * FROM " + TABLE_ATTRIBUTE_KEY + " where " + KEY_ATTR_KEY_ID + "=?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(key_id)});
        AttributeKey key = new AttributeKey();
        if (cursor.moveToFirst()) {

            key.setName(cursor.getString(cursor
                    .getColumnIndex(KEY_NAME)));
            key.setGroup_id(cursor.getString(cursor
                    .getColumnIndex(KEY_GROUP_ID)));

            key.setAttribute_key_id(cursor.getString(cursor
                    .getColumnIndex(KEY_ATTR_KEY_ID)));

            key.setFilterable_type(cursor.getString(cursor
                    .getColumnIndex(KEY_ATTR_TYPE)));
        }
        cursor.close();
        db.close();
        return key;
    }

    /**
     * GROUP BY value returns one row per distinct value of this key. prod_id and attr_value_id are
     * bare columns, so SQLite takes them from one row of each group. If products 1 and 2 both have
     * "Red", one "Red" entry comes back carrying either product's id.
     */
    public ArrayList<AttributeValue> getProductAttributeValues(String key_id) {
        ArrayList<AttributeValue> values = new ArrayList<AttributeValue>();
        String query = "SELECT  * FROM " + TABLE_ATTRIBUTE_VALUE + " where " + KEY_ATTR_KEY_ID + "=?" + " GROUP BY " + KEY_VALUE;

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(key_id)});
        if (cursor.moveToFirst()) {
            do {
                AttributeValue value = new AttributeValue();
                value.setValue(cursor.getString(cursor
                        .getColumnIndex(KEY_VALUE)));
                value.setProd_id(cursor.getString(cursor
                        .getColumnIndex(KEY_PROD_ID)));
                value.setAttribute_key_id(cursor.getString(cursor
                        .getColumnIndex(KEY_ATTR_KEY_ID)));
                value.setAttribute_value_id(cursor.getString(cursor
                        .getColumnIndex(KEY_ARRT_VALUE_ID)));


                values.add(value);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return values;
    }

    /**
     * Reads every row of the value table, across all keys and products. attr_value_id is not
     * copied.
     */
    public ArrayList<AttributeValue> getAllAttributeValues(String key_id) {
        ArrayList<AttributeValue> values = new ArrayList<AttributeValue>();
        String query = "SELECT  * FROM " + TABLE_ATTRIBUTE_VALUE ;


        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                AttributeValue value = new AttributeValue();
                value.setValue(cursor.getString(cursor
                        .getColumnIndex(KEY_VALUE)));
                value.setProd_id(cursor.getString(cursor
                        .getColumnIndex(KEY_PROD_ID)));
                value.setAttribute_key_id(cursor.getString(cursor
                        .getColumnIndex(KEY_ATTR_KEY_ID)));


                values.add(value);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return values;
    }

    /**
     * Product ids that hold exactly this value for this key. The value table's unique triple
     * allows a product only once per key and value, so each non-null product id appears at most
     * once.
     */
    public ArrayList<String> getProductAttributeValuesProd_ids(String key_id, String value) {
        ArrayList<String> ids = new ArrayList<String>();
        String query = "SELECT  * FROM " + TABLE_ATTRIBUTE_VALUE + " where " + KEY_ATTR_KEY_ID + "=?" + " AND " + KEY_VALUE + "=?";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(key_id), String.valueOf(value)});
        if (cursor.moveToFirst()) {
            do {

                ids.add(cursor.getString(cursor
                        .getColumnIndex(KEY_PROD_ID)));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ids;
    }

    /**
     * Name and id of one group, or an empty AttributeGroup when nothing matches.
     */
    public AttributeGroup getGroupDetail(String group_id) {
        String query = "SELECT  * FROM " + TABLE_ATTRIBUTE_GROUP + " where " + KEY_GROUP_ID + "=?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(group_id)});
        AttributeGroup group = new AttributeGroup();
        if (cursor.moveToFirst()) {

            group.setName(cursor.getString(cursor
                    .getColumnIndex(KEY_NAME)));

            group.setGroup_id(cursor.getString(cursor
                    .getColumnIndex(KEY_GROUP_ID)));


        }
        cursor.close();
        db.close();
        return group;
    }

    /**
     * Groups whose cat_id text contains the given id anywhere, plus groups with an empty cat_id,
     * which this query returns for every category.
     */
    public ArrayList<AttributeGroup> getProductAttributeGroupForCategory(String cat_id) {
        ArrayList<AttributeGroup> groups = new ArrayList<AttributeGroup>();
        String query = "SELECT  * FROM " + TABLE_ATTRIBUTE_GROUP + " where " + KEY_CAT_ID + " LIKE ? OR cat_id =''" ;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{"%" + cat_id + "%"});
        if (cursor.moveToFirst()) {
            do {
                AttributeGroup group = new AttributeGroup();
                group.setName(cursor.getString(cursor
                        .getColumnIndex(KEY_NAME)));

                group.setGroup_id(cursor.getString(cursor
                        .getColumnIndex(KEY_GROUP_ID)));

                group.setSort(cursor.getString(cursor
                        .getColumnIndex(KEY_SORT)));

                group.setCat_id(cursor.getString(cursor
                        .getColumnIndex(KEY_CAT_ID)));


                groups.add(group);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return groups;
    }

    /**
     * Every group in table order, with all four columns copied.
     */
    public ArrayList<AttributeGroup> getProductAttributeGroupAll() {
        ArrayList<AttributeGroup> groups = new ArrayList<AttributeGroup>();
        String query = "SELECT  * FROM " + TABLE_ATTRIBUTE_GROUP ;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                AttributeGroup group = new AttributeGroup();
                group.setName(cursor.getString(cursor
                        .getColumnIndex(KEY_NAME)));

                group.setGroup_id(cursor.getString(cursor
                        .getColumnIndex(KEY_GROUP_ID)));

                group.setSort(cursor.getString(cursor
                        .getColumnIndex(KEY_SORT)));

                group.setCat_id(cursor.getString(cursor
                        .getColumnIndex(KEY_CAT_ID)));


                groups.add(group);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return groups;
    }

    /**
     * Keys of one group, each filled with name, ids, sort and attr_type.
     */
    public ArrayList<AttributeKey> getProductAttributeKeyForGroupId(String group_id) {
        ArrayList<AttributeKey> keys = new ArrayList<AttributeKey>();
        String query = "SELECT  * FROM " + TABLE_ATTRIBUTE_KEY + " where " + KEY_GROUP_ID + "=?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(group_id)});
        if (cursor.moveToFirst()) {
            do {
                AttributeKey key = new AttributeKey();
                key.setName(cursor.getString(cursor
                        .getColumnIndex(KEY_NAME)));
                key.setGroup_id(cursor.getString(cursor
                        .getColumnIndex(KEY_GROUP_ID)));

                key.setSort(cursor.getString(cursor
                        .getColumnIndex(KEY_SORT)));

                key.setAttribute_key_id(cursor.getString(cursor
                        .getColumnIndex(KEY_ATTR_KEY_ID)));

                key.setFilterable_type(cursor.getString(cursor
                        .getColumnIndex(KEY_ATTR_TYPE)));


                keys.add(key);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return keys;
    }

    /**
     * Reads the same rows as getProductAttributes and maps them into filter models that hold the
     * value and the key id.
     */
    public ArrayList<AttributeFilterModel> getAttrValuesForProd(String prod_id) {
        ArrayList<AttributeFilterModel> attr_values = new ArrayList<AttributeFilterModel>();
        String query = "SELECT  * FROM " + TABLE_ATTRIBUTE_VALUE + " where " + KEY_PROD_ID + "=?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(prod_id)});
        if (cursor.moveToFirst()) {
            do {
                AttributeFilterModel value = new AttributeFilterModel();
                // Adding attr value to list
                value.setAttr_value(cursor.getString(cursor
                        .getColumnIndex(KEY_VALUE)));
                value.setAttr_id(cursor.getString(cursor
                        .getColumnIndex(KEY_ATTR_KEY_ID)));

                attr_values.add(value);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return attr_values;
    }


    /**
     * Appends a row on each call, because store_region has no key. getReadableDatabase normally
     * returns the writable instance, so the insert goes through.
     */
    public void addStoreRegion(StoreRegionModel regionModel) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, regionModel.getId());
        values.put(KEY_COUNTRY, regionModel.getCountry());
        values.put(KEY_COUNTRY_NAME, regionModel.getCountry_name());
        values.put(KEY_EXCHANGE_RATE, regionModel.getExchange_rate());
        values.put(KEY_CURRENCY, regionModel.getCurrency());

        if (!db.isOpen()) {
            db = this.getReadableDatabase();
        }

        // Inserting Row
        db.insert(TABLE_STORE_REGION, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Every region row in table order; the id column is not copied.
     */
    public ArrayList<StoreRegionModel> getStoreRegions() {
        ArrayList<StoreRegionModel> regions = new ArrayList<StoreRegionModel>();
        String query = "SELECT  * FROM " + TABLE_STORE_REGION;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                StoreRegionModel region = new StoreRegionModel();
                region.setCountry(cursor.getString(cursor
                        .getColumnIndex(KEY_COUNTRY)));
                region.setCountry_name(cursor.getString(cursor
                        .getColumnIndex(KEY_COUNTRY_NAME)));
                region.setExchange_rate(cursor.getString(cursor
                        .getColumnIndex(KEY_EXCHANGE_RATE)));
                region.setCurrency(cursor.getString(cursor
                        .getColumnIndex(KEY_CURRENCY)));

                regions.add(region);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return regions;
    }

    /**
     * Takes the exchange rate from the first region row and returns 0 when the table is empty. The
     * text goes through Float.parseFloat, so "1.25" gives 1.25f, while NULL or non-numeric text
     * throws.
     */
    public float getExchangeRate(String currency) {
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT  * FROM " + TABLE_STORE_REGION  ;
        Cursor cursor = db.rawQuery(query, null);
        float rate = 0;
        if (cursor.moveToFirst()) {
            rate = Float.parseFloat(cursor.getString(cursor
                    .getColumnIndex(KEY_EXCHANGE_RATE)));
        }

        cursor.close();
        db.close();
        return rate;
    }

    //Deleting store currency
    public void removeStoreCurrency() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + TABLE_STORE_REGION);
        db.close();
    }

    // Get All featured category
    public ArrayList<Categories> getAllFeaturedCategory() {
        // Categories whose is_featured is exactly 'true', in ascending local id, each mapped
        // through categoryDetails.
        ArrayList<Categories> contactList = new ArrayList<Categories>();
        SQLiteDatabase db = getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_CATEGORIES + " where "
                + KEY_CAT_FEATURED + " ='" + "true" + "' order by " + KEY_ID
                + " ASC ";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                contactList.add(categoryDetails(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return contactList;
    }

    /**
     * Every product whose featured flag is exactly 'true'. There is no ORDER BY, so rows come in
     * whatever order SQLite returns.
     */
    public ArrayList<ProductDetail> getFeaturedProducts(int offset) {
        ArrayList<ProductDetail> products = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_PRODUCTS + " where " + KEY_ISFTRD + " = 'true' ";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                products.add(productDetails(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return products;
    }

    // Updating single product
    public int updateProduct(String prod_id, ProductDetail product) {

        // Writes six columns to every row with this productid. Exceptions are printed and
        // swallowed.
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, product.getTitle());
        values.put(KEY_STOCK, product.getStock());
        values.put(KEY_PRICE, product.getPrice());
        values.put(KEY_DISCOUNT, product.getDiscount());
        values.put(KEY_BANK, product.getBank());
        values.put(KEY_COD, product.getCod());

        try {

            // updating row
            db.update(TABLE_PRODUCTS, // table
                    values, // column/value
                    KEY_PRODUCTID + " =?", // selections
                    new String[]{String.valueOf(prod_id)}); // selection args

        } catch (Exception e) {
            e.printStackTrace();
        }

        db.close();

        return 0;
    }

    /**
     * Deletes every row with this productid. The database is opened inside the try, so a failure
     * to open or delete is printed and swallowed.
     */
    public void deleteProduct(String productId, ProductDetail product) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("delete from " + TABLE_PRODUCTS + " where "
                    + KEY_PRODUCTID + " =?", new Object[]{String.valueOf(productId)});

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
