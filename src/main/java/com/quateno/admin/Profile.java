/*
 * Loads a user's profile (first name, last name, phone, birthday) from one web endpoint, lets the
 * user edit it, and saves it back to the same endpoint. onCreate starts a GET of the JSON form of
 * the path. processResponse parses that answer into the string fields, and postexecute then copies
 * those fields into the views. Save checks the views and posts them as a form to the plain path,
 * and postexecute reports how that went. For a 400 answer, processResponse builds errorMessage and
 * postexecute shows it, so the two callbacks share that field.
 */
package com.quateno.admin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.DataBase.PostRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity implements Callbacks {
    EditText firstNameField, lastNameField, phoneField;
    TextView birthdayView;
    /**
     * userUrl and userUrlJson tell the two requests apart inside the callbacks: the JSON form is
     * the GET and the plain path is the save POST. contact, firstName, lastName and birthday are
     * filled either from the views or from the parsed response, whichever ran last.
     */
    String userUrl, userUrlJson, contact, firstName, lastName, birthday, errorMessage;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        firstNameField = (EditText) findViewById(R.id.fname);
        lastNameField = (EditText) findViewById(R.id.lname);

        phoneField = (EditText) findViewById(R.id.phone);

        birthdayView = (TextView) findViewById(R.id.birthday);

        Button save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A PostRequest is created only after validate passes; its body comes from
                // preparePostData.
                if (validate()) {
                    new PostRequest(Profile.this, userUrl, Profile.this);
                }
            }
        });
        // The dialog cannot be closed by back or by outside taps, so it stays up until postexecute
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });

        userUrlJson = "https://shop.example/user/home/?format=json";
        userUrl = "https://shop.example/user/home/";
        // Fetches the current profile at once; the answer reaches processResponse and then
        // postexecute, which fills the views.
        new GetRequest(this, userUrlJson, this);
    }

    public void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Dismisses the shared dialog first, whatever the outcome. A 200 on userUrl means the save
     * worked. A 200 on any other url is the GET, so the parsed values go into the views. A 400
     * shows the text processResponse built, and any other code gets a generic toast.
     */
    @Override
    public void postexecute(String url, int status) {
        progressDialog.dismiss();
        if (status == 200) {
            // userUrlJson begins with userUrl but is longer, so only the exact save path counts as
            // a save.
            if (url.equalsIgnoreCase(userUrl)) {
                Utils.showToast("Successfully Updated", this);
            } else {
                setValues();
            }
        } else if (status == 400) {
                Utils.showToast(errorMessage, this);
        } else
            Utils.showToast("Something went wrong, please try again later", this);
    }

    /**
     * Only the GET sets its own message; the save reuses the same dialog with whatever message it
     * last held.
     */
    @Override
    public void preexecute(String url) {
        if (url.equalsIgnoreCase(userUrlJson))
            progressDialog.setMessage("Retrieving information , please wait..");
        progressDialog.show();
    }

    /**
     * Reads the body once. A 200 body is parsed as the profile and a 400 body as field errors. For
     * a 400, each key except status and errors adds its value with two characters cut from each
     * end plus a line break; for example, a value of ["Enter a valid date."] becomes Enter a valid
     * date. Read or parse failures are only printed, and the fields keep what they held before.
     */
    @Override
    public void processResponse(HttpResponse response, String url) {
        try {
            String responseString = Utils.convertInputStreamToString(response.getEntity().getContent());
            System.out.println("device id registration response: " + responseString);
            if (response.getStatusLine().getStatusCode() == 200) {
                parseValues(responseString);
            } else if (response.getStatusLine().getStatusCode() == 400) {
                JSONObject response_json = new JSONObject(responseString);
                // Resetting here stops errors from an earlier failed save from piling up.
                errorMessage = "";
                for (int i = 0; i < response_json.names().length(); i++) {
                    if (!response_json.names().getString(i).equalsIgnoreCase("status") && !response_json.names().getString(i).equalsIgnoreCase("errors")) {
                        String result = response_json.getString(response_json.names().getString(i));
                        errorMessage += result.substring(2, (result.length() - 2)) + "\r\n";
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
     * Re-reads the views so the form matches what is on screen when the request is sent, then
     * encodes the four fields as a URL-encoded form body.
     */
    @Override
    public HttpPost preparePostData(String url, HttpPost httppost) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        getValues();
        nameValuePairs.add(new BasicNameValuePair("contact", contact));
        nameValuePairs.add(new BasicNameValuePair("firstname", firstName));
        nameValuePairs.add(new BasicNameValuePair("lastname", lastName));
        nameValuePairs.add(new BasicNameValuePair("birthday", birthday));
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return httppost;
    }

    /**
     * Date dialog that opens on today and cannot go past the current moment, so no future birthday
     * can be picked. It writes into the host's birthdayView, so it must be shown from a Profile.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            return dialog;
        }

        /**
         * DatePicker months run from 0 to 11, hence month + 1. Parts are not zero-padded, so 5
         * March 2001 gives 2001-3-5.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            ((Profile) getActivity()).birthdayView.setText(year + "-" + (month + 1) + "-" + day);
        }
    }

    /**
     * Copies the four views into the fields; validate and preparePostData both call this so they
     * work with the current text.
     */
    private void getValues() {
        birthday = birthdayView.getText().toString();
        contact = phoneField.getText().toString();
        firstName = firstNameField.getText().toString();
        lastName = lastNameField.getText().toString();
    }

    /**
     * Fills only the views whose value is not the text null; org.json's getString turns a JSON
     * null into that word, so such views keep what they showed. Names get their first letter
     * capitalised.
     */
    private void setValues() {
        if (!birthday.equalsIgnoreCase("null"))
            birthdayView.setText(birthday);
        if (!contact.equalsIgnoreCase("null"))
            phoneField.setText("" + contact);
        if (!firstName.equalsIgnoreCase("null"))
            firstNameField.setText(Utils.capitalizeFirstLetter(firstName));
        if (!lastName.equalsIgnoreCase("null"))
            lastNameField.setText(Utils.capitalizeFirstLetter(lastName));
    }

    /**
     * Pulls the four keys from the profile JSON. If a key is missing, getString throws, and that
     * field and the ones after it keep their earlier values.
     */
    private void parseValues(String response) {
        try {
            JSONObject profileJson = new JSONObject(response);

            birthday = profileJson.getString("birthday");
            firstName = profileJson.getString("firstname");
            lastName = profileJson.getString("lastname");
            contact = profileJson.getString("contact");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The first name must be non-empty and the phone at least 10 characters long, so 98765 fails.
     * Only the first rule that fails is reported.
     */
    private boolean validate() {
        getValues();
        if (firstName.length() == 0) {
            Utils.showToast("Please enter a valid first name", this);
            return false;
        } else if (contact.length() < 10) {
            Utils.showToast("Please enter a valid contact number", this);
            return false;
        }
        return true;
    }
}
