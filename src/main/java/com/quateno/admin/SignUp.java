/*
 * A registration screen that loads membership types as soon as it is created, then validates the
 * form and registers the user in two network steps. The request objects get this activity as their
 * callback, and preexecute, processResponse, preparePostData and postexecute each branch on the
 * request URL. The sign-up click runs validate_input and then a HEAD to the CSRF URL. Its
 * postexecute starts the POST to registerUrl, whose form comes from preparePostData.
 * processResponse records the outcome in registered and errorMessage, and postexecute reads these
 * to either open Login or show a toast.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.HeadRequest;
import com.quateno.admin.DataBase.MembershipType;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends AppCompatActivity implements Callbacks {

    Toolbar toolbar;

    EditText firstNameField;
    EditText lastNameField;
    EditText emailField;
    EditText contactField;
    EditText passwordField;
    EditText confirmPasswordField;

    /**
     * Filled by processResponse from a failed registration body and cleared once postexecute has
     * shown it; while empty, the fallback toast "connection problem" is used instead.
     */
    String errorMessage = "";
    String csrfUrl;
    String registerUrl;
    /**
     * Set only by processResponse for the register URL, from whether the status was 200.
     */
    boolean registered = false;
    ProgressDialog progressDialog;

    //user type (membership)
    private String url_user_type;
    private Spinner membership_spinner;
    private LinearLayout membership_container;
    /**
     * Replaced by parseMembership; spinner positions index straight into this list in
     * preparePostData, so the two must stay in the same order.
     */
    private  ArrayList<MembershipType> membershipTypes = new ArrayList<MembershipType>();

    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    private Pattern pattern;
    private Matcher matcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        firstNameField = (EditText) findViewById(R.id.fname);
        lastNameField = (EditText) findViewById(R.id.lname);
        emailField = (EditText) findViewById(R.id.email);
        contactField = (EditText) findViewById(R.id.contact);
        passwordField = (EditText) findViewById(R.id.password);
        confirmPasswordField = (EditText) findViewById(R.id.c_password);

        csrfUrl = "https://shop.example/user/login/?type=csrf";
        registerUrl = "https://shop.example/user/register/";

        membership_container = (LinearLayout) findViewById(R.id.membership_container);
        membership_spinner = (Spinner) findViewById(R.id.spinner_membership);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // user type (membership)
        url_user_type = "https://shop.example/user/api/v1/user-type/?format=json&loc_currency=INR";
        // Fired during creation without any click; the membership container only becomes visible
        // once this request ends with status 200.
        new GetRequest(SignUp.this, url_user_type, SignUp.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the settings branch below has no item that can trigger it; the
        // up arrow falls through to the superclass.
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


    //on clicking signup
    public void onClickSignup(View view){

        if (validate_input())
        {
            // Registration does not start here: this HEAD request runs first, and its postexecute
            // chains to the POST.
            new HeadRequest(SignUp.this, csrfUrl, SignUp.this);
        }
    }

    //on clicking login
    public void onClickLogin(View view){
        finish();
    }

    /**
     * Checks run in field order, and only the first failure is toasted before returning false.
     */
    public boolean validate_input(){

        if (firstNameField.getText().toString().length() == 0)
        {
            Utils.showToast("Please enter first name", this);
            return false;
        }
        else if (lastNameField.getText().toString().length() == 0)
        {
            Utils.showToast("Please enter last name", this);
            return false;
        }
        else if (emailField.getText().toString().length() == 0 || !validateEmail(emailField.getText().toString()))
        {
            Utils.showToast("Please enter valid email", this);
            return false;
        }
        else if (contactField.getText().toString().length() != 10)
        {
            Utils.showToast("Please enter valid contact number", this);
            return false;
        }
        else if (passwordField.getText().toString().length() == 0)
        {
            Utils.showToast("Please enter password", this);
            return false;
        }
        else if (!confirmPasswordField.getText().toString().equals(passwordField.getText().toString()))
        {
            Utils.showToast("Passwords do not match, Please enter same passwords", this);
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public void postexecute(String url, int statusCode) {
        // The dialog is dismissed for every URL, matching preexecute, which shows it for every
        // URL.
        progressDialog.dismiss();
        if (url.equalsIgnoreCase(csrfUrl))
        {
            // The HEAD response status is not inspected; the POST is started whatever it returned.
            new PostRequest(SignUp.this, this.registerUrl, SignUp.this);
        }
        else if (url.equalsIgnoreCase(this.registerUrl))
        {
            if (registered)
            {
                goToLogin();
            }
            else
            {
                if (errorMessage.length() != 0)
                {
                    Utils.showToast(errorMessage, this);
                    errorMessage = "";
                }
                else
                {
                    Utils.showToast("connection problem", this);
                }
            }
        }
        else if(url.equalsIgnoreCase(url_user_type))
        {
            // The status here matches the check in processResponse, so a 200 means parseMembership
            // has already filled membershipTypes, unless it hit a JSONException.
            if (statusCode == 200)
            {
                setMembershipUI();
            }
            else
            {
                if (errorMessage.length() != 0)
                {
                    Utils.showToast(errorMessage, this);
                    errorMessage = "";
                }
                else
                {
                    Utils.showToast("connection problem", this);
                }
            }
        }
        else
        {
            if (errorMessage.length() != 0)
            {
                Utils.showToast(errorMessage, this);
                errorMessage = "";
            }
            else
            {
                Utils.showToast("connection problem", this);
            }
        }

    }

    /**
     * Spinner entries follow the order of membershipTypes; the chosen one's pk is sent as
     * user_type. The is_default and show_on_registration flags are not used here, and an empty
     * list still makes the container visible.
     */
    private void setMembershipUI() {
        String membershipStrings[] = new String[membershipTypes.size()];
        for(int i=0;i<membershipTypes.size();i++){
            membershipStrings[i] = membershipTypes.get(i).getName();
        }
        ArrayAdapter adapterMembership = new ArrayAdapter(this, android.R.layout.simple_spinner_item, membershipStrings);
        membership_spinner.setAdapter(adapterMembership);
        membership_container.setVisibility(View.VISIBLE);
    }

    @Override
    public void preexecute(String url) {
        if (url.equalsIgnoreCase(csrfUrl))
        {
            progressDialog.setMessage("initializing secure connection, please wait...");
        }
        else if(url.equalsIgnoreCase(registerUrl))
        {
            progressDialog.setMessage("registering user, please wait...");
        }
        // Shown for the membership fetch too, with no message of its own, so it shows whatever was
        // last set (or none).
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        try {
            // The body is read for every URL before branching, so the CSRF response body is
            // consumed but ignored.
            String json = Utils.convertInputStreamToString(response.getEntity().getContent());
            if (url.equalsIgnoreCase(this.registerUrl))
            {
                if (response.getStatusLine().getStatusCode() == 200)
                {
                    registered = true;
                }
                else
                {
                    registered = false;
                    // A failed registration body is parsed as a JSON object, and the "contact" and
                    // "email" messages are joined. For example, contact "exists" and email "taken"
                    // give "exists , taken". If the body is not JSON, the JSONException is caught,
                    // errorMessage stays empty, and postexecute falls back to "connection
                    // problem".
                    JSONObject obj = new JSONObject(json);
                    if (obj.has("contact"))
                    {
                        errorMessage = obj.getString("contact");
                    }
                    if (obj.has("email"))
                    {
                        if (errorMessage.length() != 0)
                        {
                            errorMessage = errorMessage + " , " + obj.getString("email");
                        }
                        else
                        {
                            errorMessage = obj.getString("email");
                        }

                    }
                }
            }
            else if (url.equalsIgnoreCase(url_user_type))
            {
                if (response.getStatusLine().getStatusCode() == 200)
                {
                    parseMembership(json);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost postRequest) {
        //initialize values
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("firstname", firstNameField.getText().toString()));
        nameValuePair.add(new BasicNameValuePair("lastname", lastNameField.getText().toString()));
        nameValuePair.add(new BasicNameValuePair("email", emailField.getText().toString()));
        nameValuePair.add(new BasicNameValuePair("password", passwordField.getText().toString()));
        // This sends the password field rather than the confirmation field; validate_input has
        // already required the two to be equal.
        nameValuePair.add(new BasicNameValuePair("confirm_password", passwordField.getText().toString()));
        nameValuePair.add(new BasicNameValuePair("contact", this.contactField.getText().toString()));
        // When the spinner has no selection, for example because the membership list never loaded,
        // the position is -1 and user_type is left out of the form.
        if (membership_spinner.getSelectedItemPosition() >= 0) {
            nameValuePair.add(new BasicNameValuePair("user_type", membershipTypes.get(membership_spinner.getSelectedItemPosition()).getPk()));
        }


        //set form entity
        try {
            // If encoding fails, the exception is only printed and the request goes out without a
            // body.
            postRequest.setEntity(new UrlEncodedFormEntity(nameValuePair));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return postRequest;
    }

    //after successful registration goes to login
    private void goToLogin(){
        // The email and password are handed to Login as the extras "uname" and "password"; this
        // activity is not finished, so it stays on the back stack.
        Intent intent = new Intent(this, Login.class);
        intent.putExtra("uname", emailField.getText().toString());
        intent.putExtra("password", passwordField.getText().toString());
        startActivity(intent);
    }

    private boolean validateEmail(String email) {
        // The pattern is compiled again on every call; the pattern and matcher fields only keep
        // the last one used.
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();

    }


    public void parseMembership(String json)
    {
        try {
            // Malformed JSON throws here, before the list is replaced, so the previous
            // membershipTypes is kept.
            JSONObject object = new JSONObject(json);
            JSONArray membershipObjects = object.optJSONArray("results");
            membershipTypes = new ArrayList<MembershipType>();
            for(int i=0;i<membershipObjects.length();i++){
                JSONObject membershipObject = membershipObjects.optJSONObject(i);
                MembershipType type = new MembershipType();
                // The opt getters give "" for a missing pk or name and false for a missing flag,
                // so incomplete entries are still added to the list.
                type.setPk(membershipObject.optString("pk"));
                type.setName(membershipObject.optString("name"));
                type.setIs_default(membershipObject.optBoolean("is_default"));
                type.setShow_on_registration(membershipObject.optBoolean("show_on_registration"));
                membershipTypes.add(type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
