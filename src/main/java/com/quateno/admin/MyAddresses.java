/*
 * Shows the user's saved addresses in a RecyclerView and lets them be deleted, keeping the list in
 * a static field that other screens can change through update. onCreate builds the views and
 * starts a GET request with this activity as its callback. processResponse passes a 200 body to
 * parseValues, which fills addressList, and postexecute then picks the results or empty layout and
 * attaches an AddressRecyclerAdapter. A delete starts at deleteAddress, which stores the id that
 * preparePostData sends and that the 204 branch of postexecute removes from the list. onResume
 * redraws the list whenever the screen returns, so changes made through update appear.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.quateno.admin.DataBase.Address;
import com.quateno.admin.DataBase.DeleteRequest;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.util.Interfaces;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddresses extends AppCompatActivity implements Callbacks, Interfaces.DeleteAdd {

    LinearLayout resultsLayout;
    LinearLayout noResultsLayout;

    AddressRecyclerAdapter addressAdapter;
    String deleteAddressUrl;
    String getAddressUrl;

    /**
     * Static so that update can change it without an activity instance; onCreate replaces it with
     * a new empty list each time the activity is created, so earlier entries are dropped.
     */
    static ArrayList<Address> addressList;
    RecyclerView addressRecyclerView;
    ProgressDialog progressDialog;

    /**
     * Set by deleteAddress and read later by preparePostData and by the 204 branch of postexecute,
     * so only one pending delete is tracked at a time.
     */
    String selectedAddressId;
    /**
     * Appends when the list is empty or position is -1, the value the add button passes to
     * EditAddress as "position"; otherwise it overwrites the entry at position, so position 2
     * replaces the third address. A position past the end of a non-empty list throws
     * IndexOutOfBoundsException.
     */
    public static void update(Address add, int position) {
        if (addressList.size()==0||position==-1){
            addressList.add(add);
        }else {
            addressList.set(position, add);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_addresses);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        addressList = new ArrayList<>();

        resultsLayout = (LinearLayout) findViewById(R.id.results);
        noResultsLayout = (LinearLayout) findViewById(R.id.noResults);

        addressRecyclerView = (RecyclerView)findViewById(R.id.addresses);
        addressRecyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        addressRecyclerView.setLayoutManager(llm);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyAddresses.this, EditAddress.class).putExtra("position", -1));
            }
        });

        getAddressUrl = "https://shop.example/user/get-address/?format=json";
        deleteAddressUrl = "https://shop.example/user/address/delete/";
        // Starts the load; the progress dialog, the parsing and the choice of layout all follow
        // through the callback methods below.
        new GetRequest(MyAddresses.this, getAddressUrl, this);
    }

    @Override
    public void postexecute(String s, int statuscode) {
        progressDialog.dismiss();
        // Dispatches on the status code: 204 is treated as a finished delete, 200 as a finished
        // load, and anything else as a failed load. The 200 branch relies on parseValues having
        // already filled addressList during processResponse.
        if (statuscode == 204){
            Utils.showToast("Address deleted successfully", MyAddresses.this);
            // Removes the entry whose id matches selectedAddressId; the next line assumes
            // addressAdapter was created by an earlier successful load.
            addressList = removeFromList(selectedAddressId);
            addressAdapter.notifyDataSetChanged();
            if (addressList.size() <= 0) {
                noResultsLayout.setVisibility(View.VISIBLE);
                resultsLayout.setVisibility(View.GONE);
            }

        }
        else if(statuscode == 200) {
            if (addressList.size() > 0) {
                resultsLayout.setVisibility(View.VISIBLE);
                noResultsLayout.setVisibility(View.GONE);

                // A new adapter is built on every 200 response instead of reusing one created in
                // onResume.
                addressAdapter = new AddressRecyclerAdapter(addressList, MyAddresses.this);
                addressRecyclerView.setAdapter(addressAdapter);

            } else {
                resultsLayout.setVisibility(View.GONE);
                noResultsLayout.setVisibility(View.VISIBLE);
            }

        }
        else{
            Utils.showToast("Failed to load addresses", MyAddresses.this);
        }
    }

    @Override
    public void preexecute(String s) {
        // The dialog cannot be cancelled, as set in onCreate, so it stays up until postexecute
        // dismisses it; the same loading message appears for deletes as well.
        progressDialog.setMessage("Getting saved addresses, please wait...");
        progressDialog.show();
    }

    @Override
    public void processResponse(HttpResponse httpResponse, String s) {
        try {
            // The whole body is read even for non-200 responses, but only a 200 body is parsed; an
            // IOException is just printed and leaves addressList unchanged.
            String json = Utils.convertInputStreamToString(httpResponse.getEntity().getContent());
            System.out.println("device id registration response: " + json);
            if (httpResponse.getStatusLine().getStatusCode() == 200){
                parseValues(json);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost httpPost) {

        // The delete request carries the address id as a single url-encoded form field named Pk.
        List nameValuePairs = new ArrayList();
        nameValuePairs.add(new BasicNameValuePair("Pk", selectedAddressId));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httpPost;
    }

    public void parseValues(String response) {
        JSONObject responseObj = null;
        try {
            responseObj = new JSONObject(response);
            // A missing addresses array or a missing key throws JSONException, which ends the
            // loop; addresses added before the failure stay in the list.
            JSONArray array = responseObj.getJSONArray("addresses");

            for(int i = 0; i < array.length(); ++i) {
                Address add = new Address();

                JSONObject addresss = array.getJSONObject(i);
                // Each optional field is copied only when its text is not "null" in any letter
                // case, which is how a JSON null reads through getString; skipped fields keep the
                // Address defaults.
                if (!addresss.getString("city").equalsIgnoreCase("null")) {
                    add.setCity(addresss.getString("city"));
                }
                if (!addresss.getString("firstname").equalsIgnoreCase("null")) {
                    add.setFname(addresss.getString("firstname"));
                }
                if (!addresss.getString("lastname").equalsIgnoreCase("null")) {
                    add.setLname(addresss.getString("lastname"));
                }
                if (!addresss.getString("address").equalsIgnoreCase("null")) {
                    add.setAdd(addresss.getString("address"));
                }
                if (!addresss.getString("contact").equalsIgnoreCase("null")) {
                    add.setContact(addresss.getString("contact"));
                }
                if (!addresss.getString("state").equalsIgnoreCase("null")) {
                    add.setState(addresss.getString("state"));
                }
                if (!addresss.getString("country").equalsIgnoreCase("null")) {
                    add.setCountry(addresss.getString("country"));
                }
                if (!addresss.getString("code").equalsIgnoreCase("null")) {
                    add.setPincode(addresss.getString("code"));
                }

                // The id is copied without the null check, so removeFromList can match on it
                // later.
                add.setId(addresss.getString("id"));

                addressList.add(add);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void deleteAddress(String id) {
        selectedAddressId = id;
        // The id goes into the URL path, and preparePostData also sends it as the Pk form field.
        deleteAddressUrl = "https://shop.example/user/address/"+id+"/delete/";
        new DeleteRequest(MyAddresses.this, deleteAddressUrl, this);
    }

    private ArrayList<Address> removeFromList(String selectedAddressId) {
        // Ids are matched case-insensitively and only the first match is removed; the break ends
        // the loop right after the removal, so no shifted index is visited. The same list object
        // is returned.
        for (int i = 0; i < addressList.size(); i++){
            if (addressList.get(i).getId().equalsIgnoreCase(selectedAddressId)){
                addressList.remove(i);
                break;
            }
        }

        return addressList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The results layout is forced visible before any load result arrives; postexecute
        // switches to the empty layout later if needed. An existing adapter is only notified, so
        // it redraws after update has changed the list; otherwise an adapter is built once the
        // list has entries.
        resultsLayout.setVisibility(View.VISIBLE);
        noResultsLayout.setVisibility(View.GONE);
        if (addressAdapter!=null){
        addressAdapter.notifyDataSetChanged();}
        else if (addressList!=null && addressList.size()>0){
            addressAdapter = new AddressRecyclerAdapter(addressList, MyAddresses.this);
            addressRecyclerView.setAdapter(addressAdapter);
        }
    }
}
