/*
 * Runs app start-up as a chain of network requests, each started from postexecute after the
 * previous reply has been handled. The pricing reply leads to a maintenance dialog, an update
 * prompt or gcmTask. gcmTask registers the device with GCM, or with the server after a CSRF HEAD
 * request. afterRegistered then asks app-init whether categories must be reloaded before
 * MainActivity opens. processResponse stores what each reply says in fields or the local database,
 * and postexecute reads those fields to choose the next step.
 */
package com.quateno.admin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.quateno.admin.DataBase.DatabaseHandler;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.HeadRequest;
import com.quateno.admin.DataBase.PostRequest;
import com.quateno.admin.attributemodel.AttributeGroup;
import com.quateno.admin.attributemodel.AttributeKey;
import com.quateno.admin.attributemodel.AttributeValue;
import com.quateno.admin.util.Parser;
import com.quateno.admin.util.UpdateChekerService;
import com.google.android.gcm.GCMRegistrar;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity implements Callbacks {

	private static final int REQUEST_WRITE_STORAGE = 112;

	SharedPreferences.Editor prefsEditor;

	/**
	 * Set only in gcmTask; until then it is null, so the comparisons against it in postexecute and
	 * preexecute match nothing.
	 */
	static String registerDeviceUrl;

	static ProgressBar progressBar;

	/**
	 * Result of Parser.get_query_message for the app-init reply. The value "required" makes
	 * postexecute reload categories; anything else goes straight to MainActivity.
	 */
	String appInitMessage;

	/**
	 * Read by postexecute after the register-device POST, to either continue to app-init or show
	 * an error.
	 */
	boolean isRegistered = false;

	/**
	 * Chosen by gcmTask before the CSRF HEAD request. True means a GCM id exists but the server
	 * does not have it, so the CSRF reply is followed by a POST to registerDeviceUrl instead of a
	 * new GCM registration.
	 */
	boolean needsPostRegistration = false;

	static String registrationId;

	static String csrfTokenUrl;
	static String categoriesUrl;

	private Button requestAccess;

	private String uri_cat_prods, uri_store_region;

	static TextView statusText, appNameText;

	static String appInitUrl;

	/**
	 * isAgain comes from the "again" intent extra. isUpdateDeferred is set by updateLater and
	 * keeps goToMain from starting UpdateChekerService.
	 */
	static boolean isAgain, isUpdateDeferred;


	private String url_get_attributes ="https://sampleshop.platform.example/sampleshop/api/v4/attribute-key/?format=json&fields=n|f|ft|so|gp|vs|cats|v|prd|vcs";

    /**
     * Starts false and is set only from a parsed pricing reply, so without one, postexecute shows
     * the maintenance dialog.
     */
    private boolean isAndroidAppActive;

    private String url_get_pricing = "https://sampleshop.platform.example/sampleshop/dapi/pricing/features/?format=json";



    static SharedPreferences prefs;

	static Context context;

	static Callbacks callbacks;

	LinearLayout updateLayout;

	public static void changeStatus(String text) {
		statusText.setText(text);
	}

	/**
	 * Opens MainActivity with NEW_TASK and CLEAR_TASK, so the splash is not left behind it in the
	 * task. The update-check service is started first unless updateLater deferred it.
	 */
	public static void goToMain() {
		Intent main = new Intent(context, MainActivity.class);
		main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if (!isUpdateDeferred) {
			Intent intent = new Intent(context, UpdateChekerService.class);
			context.startService(intent);
		}
		context.startActivity(main);
	}

	/**
	 * Posts the app-init GetRequest to the splash's UI thread through the static context, so this
	 * static method can be called from any thread; the reply is handled in postexecute under
	 * appInitUrl.
	 */
	static public void afterRegistered() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				new GetRequest(callbacks, appInitUrl, context);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash_screen);

        // The pricing request is sent before the task-root check. A duplicate launcher instance
        // that finishes right after still has this request in flight; postexecute drops its reply.
        new GetRequest(this, url_get_pricing, SplashScreen.this);

		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& Intent.ACTION_MAIN.equals(intentAction)) {
				Log.w("tag",
						"Main Activity is not the root.  Finishing Main Activity instead of launching.");
				finish();
				return;
			}
		}

		Fabric.with(this, new Crashlytics());

		FacebookSdk.sdkInitialize(getApplicationContext());

		statusText = (TextView) findViewById(R.id.text_status);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		updateLayout = (LinearLayout) findViewById(R.id.updateLayout);

		csrfTokenUrl = "https://sampleshop.platform.example/user/login/?type=csrf";
		categoriesUrl = "https://sampleshop.platform.example/sampleshop/api/v4/category/?format=json&limit=1000&a=true&attrs=1&prs_limit=0&ia=true&fields=prs|f|o|pc|i";
		uri_store_region= "https://sampleshop.platform.example/sampleshop/api/data/store-region/?format=json";
		requestAccess = (Button) findViewById(R.id.requestAccess);

		// These statics must be set before gcmTask or afterRegistered runs, because both send
		// requests through callbacks and context.
		context = this;

		callbacks = this;

		appInitUrl = "https://sampleshop.platform.example/user/app-init/?format=json";

		isAgain = getIntent().getBooleanExtra("again", false);

		appNameText = (TextView) findViewById(R.id.appName);
		appNameText.setVisibility(View.GONE);

		prefs = getSharedPreferences("Users", MODE_PRIVATE);

		prefsEditor = prefs.edit();

        // The flag defaults to true, so this block runs only on the first start with these
        // preferences: it writes false and commits before setting the statistics JSON to an empty
        // string.
        if(prefs.getBoolean("banner_update",true)){
            prefsEditor.putBoolean("banner_update",false);
            prefsEditor.commit();
            DatabaseHandler db = new DatabaseHandler(SplashScreen.this);
            db.enterStatisticsJson("");
        }

		appNameText.setText(Parser.toTitleCase("sampleshop"));

	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void postexecute(String strResult, int status) {
		Log.e("current url post", strResult);

		// A splash that has finished (the duplicate launcher instance of onCreate) shows nothing
		// and starts no chain.
		if (isFinishing()) {
			return;
		}

        // strResult names the request that finished; each branch below matches one URL and starts
        // the next request of the start-up chain.
        if(strResult.equalsIgnoreCase(url_get_pricing)){

            // A false flag stops start-up at the maintenance dialog; nothing else is requested.
            if(!isAndroidAppActive){
                createMaintenancePage();
                return;
            }

			/*code for checking the update if new version is available*/
			int currentVersion = 0;
            // If the package lookup fails, currentVersion stays 0, so any stored update_version
            // above 0 counts as newer.
            try {
                currentVersion = SplashScreen.this.getPackageManager().getPackageInfo(SplashScreen.this.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Example: a stored update_version of 15 and an installed versionCode of 14 mean an
            // update. With update_mandatory true the user goes straight to UpdateApp; otherwise
            // the prompt waits for updateNow or updateLater, and gcmTask runs only after
            // updateLater.
            if(prefs.getInt("update_version", 0) > currentVersion){
				if(prefs.getBoolean("update_mandatory", false)){
					Intent intent = new Intent(this, UpdateApp.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}else {
					statusText.setText(
							"A new update is available, Do you want to update now ?");
					updateLayout.setVisibility(View.VISIBLE);
				}
			}
			else {
                gcmTask();
            }
        }

		else if (strResult.equalsIgnoreCase(csrfTokenUrl)) {
			// Check if the device is already registered, if not it'll register.
			if (needsPostRegistration) {
				// Known GCM id not yet on the server: POST it with the fields from
				// preparePostData, then continue in the registerDeviceUrl branch.
				new PostRequest(SplashScreen.this, registerDeviceUrl,
						SplashScreen.this);
			} else {
				// No GCM id yet: ask GCMRegistrar for one and go on to app-init without waiting
				// for the registration result.
				statusText.setText("Registering device ...");
				GCMRegistrar.register(SplashScreen.this, "YOUR_GCM_SENDER_ID");
				afterRegistered();
			}
		}

		else if (strResult.equalsIgnoreCase(registerDeviceUrl)) {

			if (isRegistered == true) {
				statusText.setText(
						"Device Registered successfully, Loading homepage");
				afterRegistered();
			} else {
				statusText.setText("Something went wrong, Please try closing and reopening App");
			}
		}

		else if (strResult.equalsIgnoreCase(appInitUrl)) {
			// On "required" the statistics JSON is set empty and categories are fetched again; any
			// other value opens MainActivity directly.
			if (appInitMessage.equalsIgnoreCase("required")) {
				DatabaseHandler dbh = new DatabaseHandler(SplashScreen.this);
				dbh.enterStatisticsJson("");
				new GetRequest(SplashScreen.this, categoriesUrl,
						context);
			} else {
				goToMain();
			}
		}
		else if (strResult.equalsIgnoreCase(uri_store_region)) {
			new GetRequest(SplashScreen.this,categoriesUrl,context);
		}

		else if (strResult.equalsIgnoreCase(categoriesUrl)) {

			Date currentDate = new Date();

			// Saves the time of this refresh in whole seconds as text; for example, 5400999 ms
			// becomes "5400". processResponse passes this value to Parser.get_query_message on the
			// next app-init.
			prefsEditor.putString("last_updated_time", ""
					+ (currentDate.getTime() / 1000));

			statusText.setText("Loading ...");
			goToMain();

		}
		else if(strResult.equalsIgnoreCase(url_get_attributes)){
			statusText.setText("Loading attributes");
			goToMain();
		}

		else {
			statusText.setText("Something went wrong, Please try closing and reopening App");
		}
	}

	@Override
	public void preexecute(String strResult) {
		// Sets the status line as a request starts; pricing and CSRF requests leave the current
		// text unchanged.
		if (strResult.equalsIgnoreCase(registerDeviceUrl)) {
			statusText.setText("Registering Device");
		}

		else if (strResult.equalsIgnoreCase(categoriesUrl)) {
			statusText.setText("Loading ...");
		}

		else if (strResult.equalsIgnoreCase(appInitUrl)) {
			statusText.setText("Checking for updates");
		}
		else if (strResult.equalsIgnoreCase(uri_store_region)) {
			statusText.setText("Loading ...");
		}
	}

	@Override
	public HttpPost preparePostData(String url, HttpPost request_method) {

		// Form fields for the register-device POST: the GCM registration id from gcmTask, the
		// device's ANDROID_ID and the app name, URL-encoded into the request passed in.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("registration_id",
				registrationId));
		nameValuePairs.add(new BasicNameValuePair("device_id", Settings.Secure
				.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

		nameValuePairs.add(new BasicNameValuePair("app", "sampleshop"));

		try {
			request_method.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void processResponse(HttpResponse response, String targeturl) {


        // The pricing reply is a JSON array and only its first object is read. For example,
        // [{"enduser_android_app": true}] sets the flag true, and a missing key gives false. A
        // parse error or an empty array throws, is caught, and leaves the previous value.
        if (targeturl.equalsIgnoreCase(url_get_pricing)) {
            try {
                String result = Utils.convertInputStreamToString(response
                        .getEntity().getContent());

                JSONArray json = new JSONArray(result);

                JSONObject priceObject = json.optJSONObject(0);

                isAndroidAppActive = priceObject.optBoolean("enduser_android_app");


            } catch (Exception e) {
                e.printStackTrace();
            }
        }



		Log.e("Process response",
				"Status Code: " + response.getStatusLine().getStatusCode());

		try {

			// Replies other than 200 store nothing, so the fields postexecute reads keep their
			// previous values.
			if (response.getStatusLine().getStatusCode() == 200) {

				if (targeturl.equalsIgnoreCase(registerDeviceUrl)) {
					String result = Utils.convertInputStreamToString(response
							.getEntity().getContent());
					System.out.println("device id registration response: "
							+ result);
					JSONObject json = new JSONObject(result);
					// get plus toString accepts both the boolean true and the string "true". A
					// missing success key throws JSONException, which is caught below and leaves
					// isRegistered false.
					if (json.get("success").toString().equals("true")) {
						GCMRegistrar.setRegisteredOnServer(SplashScreen.this,
								true);
						getString(R.string.server_registered);
						isRegistered = true;
					}
				}

				else if (targeturl.equalsIgnoreCase(appInitUrl)) {
					appInitMessage = Parser.get_query_message(response,
							prefs.getString("last_updated_time", ""), context);
				}

				else if (targeturl.equalsIgnoreCase(uri_store_region)) {
					Parser.add_store_region(response, SplashScreen.this);
				}

				else if (targeturl.equalsIgnoreCase(categoriesUrl)) {
					// Products and categories are removed before Parser.add_category writes the
					// new reply.
					DatabaseHandler dbh = new DatabaseHandler(
							SplashScreen.this);
					dbh.removeAllProducts();

					dbh.removeAllcat();
					Parser.add_category(response, SplashScreen.this);

				}
                else if (targeturl.equalsIgnoreCase("https://sampleshop.platform.example/sampleshop/api/data/customtemplate/?format=json&limit=10")) {

                    String result = Utils.convertInputStreamToString(response
                            .getEntity().getContent());
                    DatabaseHandler db = new DatabaseHandler(this);
                    db.enterStatisticsJson(result);
                }

				else if(targeturl.equalsIgnoreCase(url_get_attributes)){
					Log.e("url groups", targeturl);
					String result = Utils.convertInputStreamToString(response.getEntity().getContent());
					Log.e("response groups  ", result);
					DatabaseHandler db = new DatabaseHandler(this);


					JSONObject objectKeys = new JSONObject(result);

					// Each element of objects is one attribute key. Its group gp and its values vs
					// are stored in the same pass, so a group is added once for every key that
					// belongs to it.
					JSONArray jsonKeys = objectKeys.getJSONArray("objects");

					for(int i=0; i<jsonKeys.length(); i++){
						JSONObject innerKeyObject = jsonKeys.optJSONObject(i);
						AttributeKey attrbuteKey = new AttributeKey();
						attrbuteKey.setAttribute_key_id(innerKeyObject.optString("id"));
						attrbuteKey.setGroup_id(innerKeyObject.optJSONObject("gp").optString("id"));
						attrbuteKey.setName(innerKeyObject.optString("n"));
						attrbuteKey.setSort(innerKeyObject.optString("so"));
						attrbuteKey.setFilterable(innerKeyObject.optString("f"));
						attrbuteKey.setFilterable_type(innerKeyObject.optString("ft"));

						db.addAttrKey(attrbuteKey);

						JSONObject innerGroupObject = innerKeyObject.optJSONObject("gp");
						AttributeGroup attributeGroup = new AttributeGroup();
						attributeGroup.setGroup_id(innerGroupObject.optString("id"));
						attributeGroup.setName(innerGroupObject.optString("n"));
						attributeGroup.setSort(innerGroupObject.optString("so"));

						if(innerGroupObject.has("cats")){
							JSONArray catArray = innerGroupObject.optJSONArray("cats");
							// Category ids are wrapped in # on both sides and joined; for example,
							// ids 3 and 7 give "#3##7#". A group without cats gets no category
							// string.
							String catIDs="";
							for (int j=0;j<catArray.length();j++){
								JSONObject catObject = catArray.optJSONObject(j);
								catIDs += "#" + catObject.optString("id") + "#";
							}
							attributeGroup.setCat_id(catIDs);
						}

						db.addAttrGroup(attributeGroup);

						// Each value is tied back to its key's id and to the product in its prd
						// object.
						JSONArray values = innerKeyObject.optJSONArray("vs");
						for(int j=0; j<values.length(); j++){
							JSONObject jsonValue = values.optJSONObject(j);
							AttributeValue attributeValue = new AttributeValue();
							attributeValue.setAttribute_key_id(innerKeyObject.optString("id"));
							attributeValue.setAttribute_value_id(jsonValue.optString("id"));
							attributeValue.setValue(jsonValue.optString("v"));
							attributeValue.setProd_id(jsonValue.optJSONObject("prd").optString("id"));

							db.addAttrValue(attributeValue);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the maintenance layout in a dialog that back and outside touches cannot dismiss; no
	 * further start-up request follows it.
	 */
	private void createMaintenancePage() {
		AlertDialog.Builder maintenanceDialog = new AlertDialog.Builder(SplashScreen.this);

		LayoutInflater inflater = (LayoutInflater)SplashScreen.this.getSystemService(LAYOUT_INFLATER_SERVICE);

		View maintenancePage = inflater.inflate(R.layout.maintenance_page, null);

		maintenanceDialog.setView(maintenancePage);

		maintenanceDialog.setCancelable(false);

		AlertDialog dialog = maintenanceDialog.create();

		dialog.show();

	}

	private void gcmTask() {
		/* code for GCM push */

		registerDeviceUrl = "https://sampleshop.platform.example/user/register-push-device/";

		try {
			GCMRegistrar.checkDevice(SplashScreen.this);
		} catch (UnsupportedOperationException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SplashScreen.this)
					.setMessage(
							"Google play services is required to install the app");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							finish();
						}
					});
			builder.create().show();
			// Without push services the start goes no further; the dialog's OK closes the splash.
			return;
		}

		// Three cases. An empty id registers with GCM after the CSRF request. An id the server
		// does not have is POSTed after it. An id already on the server goes straight to app-init.
		registrationId = GCMRegistrar.getRegistrationId(SplashScreen.this);

		if (registrationId.equals("")) {
			needsPostRegistration = false;
			new HeadRequest(callbacks, csrfTokenUrl, context);

		} else {
			if (!GCMRegistrar.isRegisteredOnServer(SplashScreen.this)) {

				needsPostRegistration = true;
				new HeadRequest(callbacks, csrfTokenUrl, context);
			} else {
				afterRegistered();
			}
		}
	}

	/**
	 * Handler for the update prompt; like a mandatory update, it opens UpdateApp in a new, cleared
	 * task.
	 */
	public void updateNow(View v){
		Intent intent = new Intent(this, UpdateApp.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Hides the prompt and resumes the chain at gcmTask. isUpdateDeferred later keeps goToMain
	 * from starting the update-check service.
	 */
	public void updateLater(View v){
		isUpdateDeferred = true;
		updateLayout.setVisibility(View.GONE);
		statusText.setText("Checking for registration details");
		gcmTask();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only request code 1 is handled. Granted or not, the user reaches MainActivity, but after
		// a denial only by tapping requestAccess.
		switch (requestCode) {

		case 1:

			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				goToMain();

			} else {

				statusText.setText(
						"Please grant write permissions to use application");
				requestAccess.setVisibility(View.VISIBLE);
				requestAccess.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToMain();
					}
				});

			}
			return;
		}
	}
}
