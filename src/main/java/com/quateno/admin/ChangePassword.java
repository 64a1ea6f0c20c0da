/*
 * Activity for changing the account password. Save checks that the new password is non-empty and
 * equals the confirmation, then starts a PostRequest whose callbacks come back here. preexecute
 * shows a blocking dialog, preparePostData fills the form fields, and processResponse builds an
 * error text from a 400 JSON body. postexecute then dismisses the dialog and shows a toast chosen
 * by status.
 */
package com.quateno.admin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.quateno.admin.DataBase.PostRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements Callbacks {

    EditText oldPassword,newPassword,confirmPassword;
    Button saveButton;
    private String postUrl = "https://store.example/user/change-password/";
    ProgressDialog progressDialog;
    /**
     * Built by processResponse for a 400 answer and shown by postexecute. It is reset at the start
     * of each 400 parse.
     */
    String errorMessage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so it stays up until postexecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        oldPassword = (EditText) findViewById(R.id.oldPass);
        newPassword = (EditText) findViewById(R.id.newPass);
        confirmPassword = (EditText) findViewById(R.id.confirmPass);
        saveButton = (Button) findViewById(R.id.save);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before the toast or dialog appears.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) ChangePassword.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The new password must be non-empty and match the confirmation exactly.
                if(newPassword.getText().toString().length()==0){
                    Utils.showToast("Please enter a new password",ChangePassword.this);
                }
                else if(!newPassword.getText().toString().equals(confirmPassword.getText().toString())){
                    Utils.showToast("Passwords do not match",ChangePassword.this);
                }else {
                    // The current password is not checked here and is sent even if empty.
                    new PostRequest(ChangePassword.this,postUrl,ChangePassword.this);
                }
            }
        });

    }

    @Override
    public void postexecute(String url, int status) {
        progressDialog.dismiss();
        if(status==200){
            Utils.showToast("Password updated",this);
        }else if(status==400){
            Utils.showToast(errorMessage,this);
        }else {
            Utils.showToast("Something went wrong, please try again.",this);
        }
    }

    @Override
    public void preexecute(String url) {
        progressDialog.setMessage("Updating password, please wait...");
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse res, String url) {
        try {
            String response = Utils.convertInputStreamToString(res.getEntity().getContent());
            System.out.println("device id registration response: " + response);
            // Every key other than "status" and "errors" counts as a field message. getString
            // returns a JSON array as its text, so cutting two characters from each end turns
            // ["Wrong password."] into Wrong password. The messages are joined with CRLF.
            if (res.getStatusLine().getStatusCode() == 400) {
                JSONObject resultObject = new JSONObject(response);
                String message;
                errorMessage = "";
                for (int i = 0; i < resultObject.names().length(); i++) {
                    if(!resultObject.names().getString(i).equalsIgnoreCase("status")&&
                            !resultObject.names().getString(i).equalsIgnoreCase("errors")) {
                        message = resultObject.getString(resultObject.names().getString(i));
                        errorMessage += message.substring(2, message.length() - 2) + "\r\n";
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            // A body that is not JSON falls back to a generic message, which postexecute then
            // shows for the 400.
            errorMessage = "Something went wrong, please try again.";
            e.printStackTrace();
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost post) {
        // The form field names are what the change-password endpoint receives. All three values
        // are sent as typed.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("current_password", oldPassword.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("new_password", newPassword.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("confirm_password", confirmPassword.getText().toString()));
        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return post;
    }
}
