/*
 * Fetches store testimonials once in onCreate and shows them in a vertical list, or a no-results
 * text when none arrive. processResponse parses a 200 reply into feedbacks. postexecute then
 * chooses between a connection-problem toast, the list and the empty text, and closes the progress
 * dialog that preexecute opened.
 */
package com.quateno.admin;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quateno.admin.DataBase.Feedback;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.util.Parser;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class Testimonials extends AppCompatActivity implements Callbacks {

    SharedPreferences.Editor prefsEditor;

    SharedPreferences prefs;

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private RecyclerView mRecyclerView;

    /**
     * Starts empty and is replaced only by a parsed 200 reply, so an empty list after the request
     * means either no testimonials or a failed request.
     */
    ArrayList<Feedback> feedbacks;

    String feedbackUrl;

    ProgressDialog progressDialog;

    TextView noResultsText;

    private Toolbar mtoolbar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testimonials);

        prefs = getSharedPreferences("Users", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        mtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        noResultsText = (TextView) findViewById(R.id.no_results);

        mRecyclerView.setHasFixedSize(true);
        feedbacks = new ArrayList<>();


        mLayoutManager = new LinearLayoutManager(Testimonials.this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        progressDialog = new ProgressDialog(this);
        // The user cannot dismiss the progress dialog; only postexecute closes it, after the
        // request finishes.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        feedbackUrl = "https://sampleshop.platform.example/sampleshop/api/data/storetestimonial/?format=json";

        new GetRequest(this, feedbackUrl, this);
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
    public void postexecute(String target, int status) {

        // The toast needs both the "failed" marker and a non-200 status. Because the empty check
        // below is a separate if, a failure with no data shows both the toast and the no-results
        // text.
        if (target.equalsIgnoreCase("failed") && status != 200) {
            Utils.showToast(
                    "Connection Problem",
                    Testimonials.this);

        } else if (feedbacks.size() != 0) {
            noResultsText.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            mAdapter = new TestimonialAdapter(feedbacks,Testimonials.this);
            mRecyclerView.setAdapter(mAdapter);
        }

        if (feedbacks.size() == 0) {
            noResultsText.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }

        progressDialog.dismiss();

    }

    @Override
    public void preexecute(String target) {
        progressDialog
                .setMessage("Fetching Testimonials, please wait..");
        progressDialog.show();
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost request_method) {
        return null;
    }


    @Override
    public void processResponse(HttpResponse response, String target) {

        // Any other status leaves feedbacks as it was, which is empty on the first load.
        if (response.getStatusLine().getStatusCode() == 200) {
            feedbacks = Parser.getFeedbacks(
                    response, Testimonials.this);

        }

    }
}
