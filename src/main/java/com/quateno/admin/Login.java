/*
 * Signs a user in by email and password against the store server, with a password-reset dialog and
 * a Facebook login button alongside. A login click validates the fields and sends a HEAD request
 * to the csrf URL; when that completes, postexecute starts the login POST. processResponse then
 * either records success with the user name and id in the Users preferences, or stores an error
 * message. postexecute then opens MainActivity or shows that message. Starting the activity with
 * uname and password extras skips the HEAD step and posts the login at once. Each callback
 * compares its URL against the fields and a literal to tell the three requests apart.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.quateno.admin.DataBase.HeadRequest;
import com.quateno.admin.DataBase.PostRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements Callbacks {
	/**
	 * Used only by validateEmail in the forgot-password dialog; the login form checks its email
	 * with Utils.validateEmail instead.
	 */
	private static final String EMAIL_PATTERN =
			"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	Toolbar toolbar;
	/**
	 * errorMessage carries text from processResponse to postexecute and is cleared after it is
	 * shown.
	 */
	String errorMessage="",loginUrl,csrfUrl;
	ProgressDialog progressDialog;
	EditText email,password;
	/**
	 * Records whether the last login reply was 200; postexecute reads it to decide between
	 * MainActivity and an error toast.
	 */
	boolean loggedIn=false;
	CallbackManager callbackManager;
	private LoginButton btnFbLogin;
	private ViewGroup rootView;
    private Pattern pattern;
    private Matcher matcher;
    /**
     * forgotEmail holds the dialog's address until preparePostData sends it.
     */
    String forgotEmail="",username="";
	String facebookLoginUrl="https://store.example/mobile/social_login/facebook/";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    // The SDK is initialized before setContentView inflates the layout that holds its
	    // LoginButton.
	    FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);
	    toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    rootView = (ViewGroup)findViewById(R.id.rootView);
		prefs=getSharedPreferences("Users", MODE_PRIVATE);
        prefsEditor=prefs.edit();
	    email=(EditText)findViewById(R.id.email);
	    password=(EditText)findViewById(R.id.password);
	    btnFbLogin=(LoginButton)findViewById(R.id.fb_login_button);
	    btnFbLogin.setReadPermissions("user_friends");
	    csrfUrl="https://store.example/user/login/?type=csrf";
	    loginUrl="https://store.example/user/login/";
	    progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

	    // Credentials passed in the intent are filled in and posted directly, without validate or
	    // the csrf HEAD request.
	    if(getIntent().hasExtra("uname")){
		    email.setText(getIntent().getStringExtra("uname"));
		    password.setText(getIntent().getStringExtra("password"));
		    new PostRequest(Login.this,loginUrl,Login.this);
	    }
        // Only a successful result is acted on, by logging it; onActivityResult forwards results
        // to this callbackManager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Utils.log("Access token", loginResult.toString());
                    }
                    @Override
                    public void onCancel() {

                    }
                    @Override
                    public void onError(FacebookException error) {

                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu has none.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	public void onClickSignup(View v){
		startActivity(new Intent(this,SignUp.class));
	}
	public void onClickLogin(View v){
		if(validate()){
			// The HEAD request comes first; postexecute sends the login POST once it completes.
			new HeadRequest(this,csrfUrl,Login.this);

		}
	}
	public void onClickForgot(View v){
		createDialogForgot();
	}


	public void createDialogForgot(){
		AlertDialog.Builder builder =  new AlertDialog.Builder(this);
		View v =  getLayoutInflater().inflate(R.layout.forgot_password, null);
		builder.setView(v);
		TextView myMsg = new TextView(this);
		myMsg.setText("Forgot Password");
		myMsg.setBackgroundColor(Color.GRAY);
		myMsg.setPadding(10, 30, 10, 30);
		myMsg.setGravity(Gravity.CENTER);
		myMsg.setTextColor(Color.WHITE);
		myMsg.setTextSize(20);
		builder.setCustomTitle(myMsg);
		final EditText email= (EditText)v.findViewById(R.id.email);
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("Submit",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty address and one failing EMAIL_PATTERN give the same toast; the dialog
				// closes on either button.
				if(email.getText().toString().length()==0||!validateEmail(email.getText().toString()))
					Utils.showToast("Please enter a valid email", Login.this);
				else{
					forgotEmail= email.getText().toString();
					new PostRequest(Login.this,"https://store.example/user/forgot-password/",Login.this);
				}
			}
		});
		AlertDialog dialog  = builder.create();
		dialog.show();
	}
    /**
     * Validate Email with regular expression
     *
     * @param email
     * @return true for Valid Email and false for Invalid Email
     */
    private boolean validateEmail(String email) {
        // Compiles the pattern on every call and keeps it in fields; matches requires the whole
        // string to fit.
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();

    }
	private boolean validate() {
		if (email.getText().toString().length() ==0||!Utils.validateEmail(email.getText().toString())) {
			Utils.showToast("Please enter valid email",Login.this);
			return false;
		}
		else if (password.getText().toString().length() == 0) {
			Utils.showToast("Please enter valid password",Login.this);
			return false;
		}
		return true;
	}

	@Override
	public void postexecute(String url, int statuscode) {
		// Dismisses first, since every preexecute shows the dialog; the login POST started next
		// shows it again with its own message.
		progressDialog.dismiss();
		if(url.equalsIgnoreCase(csrfUrl)){
			new PostRequest(Login.this,loginUrl,Login.this);
		}else if(url.equalsIgnoreCase(loginUrl) && loggedIn) {
            goToMain();
        }else if(url.equalsIgnoreCase("https://store.example/user/forgot-password/")){
			//showing error message for forget password url
			Utils.showToast(errorMessage,Login.this);
			errorMessage="";

		}else if(errorMessage.length()!=0){
			//showing error message for any other url
			Utils.showToast(errorMessage.replace("[","").replace("]",""),Login.this);
			errorMessage="";
		}else
	        Utils.showToast("Something went wrong. Please try again",Login.this);
	}

	@Override
	public void preexecute(String url) {

		// URLs other than these three keep the previous message.
		if(url.equalsIgnoreCase(csrfUrl))
			progressDialog.setMessage("initializing secure connection, please wait...");
		else if(url.equalsIgnoreCase(loginUrl))
			progressDialog.setMessage("logging in, please wait...");
		else if(url.equalsIgnoreCase("https://store.example/user/forgot-password/"))
			progressDialog.setMessage("Requesting password reset, please wait...");

		progressDialog.show();
	}

	@Override
	public void processResponse(HttpResponse response, String url) {
		String result="";
		try {
			// convert inputstream to string
			result=Utils.convertInputStreamToString(response.getEntity().getContent());
			if(url.equalsIgnoreCase(loginUrl)){

				// Only 200 counts as logged in. The name saved is the typed email, and the id is
				// read with optString, so a reply without an id stores an empty string.
				if(response.getStatusLine().getStatusCode()==200) {
					loggedIn=true;
					prefsEditor.putString("userName",email.getText().toString());
					prefsEditor.putString("userId",new JSONObject(result).optString("id"));
					prefsEditor.commit();
				}else if(response.getStatusLine().getStatusCode()==400){
					loggedIn=false;
					JSONObject object=new JSONObject(result);
					errorMessage=object.getString("msg");
				}else{
					loggedIn=false;
					JSONObject object=new JSONObject(result);
					errorMessage=object.getString("error_message");
				}
			}else if(url.equalsIgnoreCase("https://store.example/user/forgot-password/")){
				// The reset reply's msg is stored whatever the status, and postexecute always
				// shows it.
				JSONObject object=new JSONObject(result);
				errorMessage=object.getString("msg");
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public HttpPost preparePostData(String url, HttpPost httppost) {
		// add your name value pairs
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// Password reset sends only the dialog's email; the login form sends email, password and
		// the device's ANDROID_ID as device_id.
		if(url.equalsIgnoreCase("https://store.example/user/forgot-password/")){
			nameValuePairs.add(new BasicNameValuePair("email",forgotEmail));
		}
		else {
			nameValuePairs.add(new BasicNameValuePair("email", email.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("password", password.getText().toString()));
			String deviceId=Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			nameValuePairs.add(new BasicNameValuePair("device_id",deviceId));
		}
		try {
			httppost.setEntity(new UrlEncodedFormEntity(
					nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return httppost;
	}

    private void goToMain() {
	    Utils.showIndependentToast("Logged in succesfully",Login.this);
        Intent intent = new Intent(Login.this,MainActivity.class);
        // Clears the task so MainActivity becomes the root and Back does not return to this
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results of the Facebook login activity to callbackManager so the registered
		// callback runs.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

}
