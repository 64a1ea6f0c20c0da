/*
 * Lets the user create a new address or edit an existing one, and sends it to the store server as
 * a form POST. onCreate picks the mode from the "address" parcelable extra. If it is absent, the
 * create URL is used; if present, the URL is built from that address's id and the fields are
 * prefilled. The save button validates the fields and starts a PostRequest with this activity as
 * its callbacks. preparePostData builds the form from the fields, and processResponse stores the
 * server id on 201 or the joined error text on 400. postexecute shows the result and, on 200 or
 * 201, passes the saved address to MyAddresses.update and closes the screen.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quateno.admin.DataBase.Address;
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

public class EditAddress extends AppCompatActivity implements Callbacks {

	boolean isAddMode=false;
	ProgressDialog progressDialog;
	String url;
	EditText fname,lname,add,city,state,country,code,contact;
	Button save;
	/**
	 * String copies of the edit texts; getValues refreshes them from the views, so each request
	 * and list update sends what is on screen at that moment.
	 */
	String firstname,lastname,address,cityname,statename,countryname,pincode,mycontact,error;

	/**
	 * List position of the edited address, taken from the "position" extra; it stays -1 in add
	 * mode.
	 */
	int position=-1;

	/**
	 * Server id of the address: taken from the edited address in edit mode, replaced by the id in
	 * a 201 reply, and "0" until then in add mode.
	 */
	String id="0";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		fname=(EditText)findViewById(R.id.fname);
		lname=(EditText)findViewById(R.id.lname);
		add =(EditText)findViewById(R.id.add);
		city =(EditText)findViewById(R.id.city);
		state =(EditText)findViewById(R.id.state);
		country =(EditText)findViewById(R.id.country);
		code =(EditText)findViewById(R.id.code);
		contact=(EditText)findViewById(R.id.contact);
		save=(Button)findViewById(R.id.save);

		Bundle bundle=getIntent().getExtras();
		if(bundle.getParcelable("address")==null){
			//fields empty
			isAddMode=true;
			url="https://store.example/user/address/create/";
			getSupportActionBar().setTitle("Add address");
		}else{
			Address add=(Address)bundle.getParcelable("address");
			position=getIntent().getIntExtra("position",-1);

			//make url here
			id=add.getId();
			// The edit URL ends with the address id, so id 42 gives .../user/address/42/; it
			// contains no "create", so preexecute shows the updating message.
			url="https://store.example/user/address/"+id+"/";

			//fill the fields from the given address
			mycontact = add.getContact();
			pincode=add.getPincode();
			countryname=add.getCountry();
			statename=add.getState();
			address=add.getAdd();
			cityname=add.getCity();
			firstname=add.getFname();
			lastname=add.getLname();
			// setValues calls equalsIgnoreCase on all eight strings, which is why they are copied
			// from the address first.
			setValues();
			getSupportActionBar().setTitle("Edit address");
		}
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(validate()){
					// The activity serves as both the context and the callbacks for the request.
					new PostRequest(EditAddress.this,url,EditAddress.this);
				}

			}
		});

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
    }

	@Override
	public void postexecute(String url, int statuscode) {
		progressDialog.dismiss();
		// 201 answers the create URL and 200 answers an update; both rebuild the address through
		// updateValues before closing, with -1 as the position for a new address.
		if(statuscode==201){
			Utils.showToast("Successfully Added", EditAddress.this);
			updateValues(-1);
			finish();
		}else if(statuscode==200){
			Utils.showToast("Successfully Updated", EditAddress.this);
			updateValues(position);
			finish();
		}else if(statuscode==400) {
			Utils.showToast(error,EditAddress.this);
		}else{
			Utils.showToast("Something went wrong, please try again later", EditAddress.this);
		}

	}

	@Override
	public void preexecute(String url) {
		// Only the create URL contains "create", so the message follows the mode.
		if(url.contains("create"))
			progressDialog.setMessage("Adding address, please wait...");
		else
			progressDialog.setMessage("Updating address, please wait...");

		progressDialog.show();
	}

	@Override
	public void processResponse(HttpResponse response, String url) {
		String result = "";
		try {
			// convert inputstream to string
			result=Utils.convertInputStreamToString(response.getEntity().getContent());
			System.out.println("device id registration response: "+result);
			// A 201 reply is parsed for the new id, which updateValues later puts on the address.
			if (response.getStatusLine().getStatusCode() == 201) {

				JSONObject object=new JSONObject(result);
				id=object.getString("id");
			}else if (response.getStatusLine().getStatusCode() == 400) {
				JSONObject object=new JSONObject(result);
				error="";
				// Every key other than status and errors is taken as a field name whose value
				// holds its error.
				for(int i=0;i<object.names().length();i++){
					if(!object.names().getString(i).equalsIgnoreCase("status")&&!object.names().getString(i).equalsIgnoreCase("errors")){
						String fieldError = object.getString(object.names().getString(i));
						// Drops the first two and last two characters, i.e. the brackets and
						// quotes around a one-message list. A value whose text is ["Enter a valid
						// code."] becomes Enter a valid code. Each message ends with CRLF, so the
						// toast shows one per line.
						fieldError=fieldError.substring(2,fieldError.length()-2);
						error += fieldError+"\r\n";
					}
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public HttpPost preparePostData(String str, HttpPost httppost) {
		// add your name value pairs
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Re-reads the views so the form carries the latest text, not the prefilled values.
		getValues();
		nameValuePairs.add(new BasicNameValuePair("contact", mycontact));
		nameValuePairs.add(new BasicNameValuePair("firstname",firstname));
		nameValuePairs.add(new BasicNameValuePair("lastname",lastname));
		nameValuePairs.add(new BasicNameValuePair("address",address));
		nameValuePairs.add(new BasicNameValuePair("city",cityname));
		nameValuePairs.add(new BasicNameValuePair("state",statename));
		nameValuePairs.add(new BasicNameValuePair("country",countryname));
		// The pincode is sent under the key code.
		nameValuePairs.add(new BasicNameValuePair("code",pincode));
		try {
			httppost.setEntity(new UrlEncodedFormEntity(
					nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return httppost;
	}
	private void getValues() {
		//read the current field values
		firstname=fname.getText().toString();
		lastname=lname.getText().toString();
		address=add.getText().toString();
		cityname=city.getText().toString();
		statename=state.getText().toString();
		pincode=code.getText().toString();
		countryname=country.getText().toString();
		mycontact=contact.getText().toString();

	}

	private void setValues() {

		// Values equal to the text "null" in any letter case are skipped, so that field stays
		// blank. Text fields are shown with the first letter capitalized, while pincode and
		// contact are set as given.
		if(!firstname.equalsIgnoreCase("null"))
			fname.setText(Utils.capitalizeFirstLetter(firstname));
		if(!lastname.equalsIgnoreCase("null"))
			lname.setText(Utils.capitalizeFirstLetter(lastname));
		if(!address.equalsIgnoreCase("null"))
			add.setText(Utils.capitalizeFirstLetter(address));
		if(!cityname.equalsIgnoreCase("null"))
			city.setText(Utils.capitalizeFirstLetter(cityname));
		if(!statename.equalsIgnoreCase("null"))
			state.setText(Utils.capitalizeFirstLetter(statename));
		if(!countryname.equalsIgnoreCase("null"))
			country.setText(Utils.capitalizeFirstLetter(countryname));
		if(!pincode.equalsIgnoreCase("null"))
			code.setText(pincode);
		if(!mycontact.equalsIgnoreCase("null"))
			contact.setText(mycontact);
	}
	private boolean validate() {
		getValues();
		// The first name must not be empty and the contact needs at least ten characters, so a
		// contact of 98765 is rejected; no other field is checked.
		if (firstname.length() == 0) {
			Utils.showToast("Please enter a valid first name",this);
			return false;
		}
		if(mycontact.length()<10){
			Utils.showToast("Please enter a valid contact number",this);
			return false;
		}
		return true;
	}

	private void updateValues(int position) {
		// Builds a fresh Address from the current fields and id; after a create, that id is the
		// one from the server reply.
		Address address=new Address();
		getValues();
		address.setFname(firstname);
		address.setLname(lastname);
		address.setAdd(this.address);
		address.setCity(cityname);
		address.setContact(mycontact);
		address.setCountry(countryname);
		address.setPincode(pincode);
		address.setState(statename);
		address.setId(id);
		if(position!=-1){
			address.setId(id);
		}
		MyAddresses.update(address,position);
	}
}
