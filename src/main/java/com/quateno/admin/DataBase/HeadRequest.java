/*
 * Sends one HEAD request per instance on a background AsyncTask when Utils reports a connection,
 * and does nothing otherwise. Parser builds the HttpHead, a Cookie header is assembled from the
 * stored sessionid and the first cookie in PersistentCookieStore, and a fresh DefaultHttpClient
 * sends it. On a 200 the client's cookies are saved through Parser.store_cookies. The callbacks
 * then get the url or "failed" plus an HTTP status or 90, 80 or 70.
 */
package com.quateno.admin.DataBase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quateno.admin.Callbacks;
import com.quateno.admin.PersistentCookieStore;
import com.quateno.admin.Utils;
import com.quateno.admin.util.Parser;
import com.joshdholtz.sentry.Sentry;

import java.io.IOException;
import java.net.SocketException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HeadRequest {
    /**
     * Set on the background thread and read in deliverResult on the UI thread.
     */
    Boolean succeeded = true;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Filled only after a 200 response, from Parser.store_cookies; the local cookieStore in
     * performHead shadows it.
     */
    PersistentCookieStore cookieStore;

    public HeadRequest(final Callbacks callbacks, final String url, final Context context) {
        prefs = context.getSharedPreferences("Users", Context.MODE_PRIVATE);
        editor = prefs.edit();
        if (Utils.isConnectingToInternet(context)) {

            class headRequest extends AsyncTask<String, Object, Integer> {

                @Override
                protected Integer doInBackground(String... params) {
                    return performHead(params);
                }

                @Override
                protected void onPostExecute(Integer status) {
                    deliverResult(status);
                }

                protected Integer performHead(String... urls) {
                    Integer status = 0;
                    try {
                        HttpHead httpHead = Parser.create_head_request(url);

                        // cookie
                        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
                        try
                        {
                            // With a sessionid, only its part up to the first "; " is kept,
                            // including the ';', and the stored cookie is appended: "a=1; Path=/"
                            // gives "a=1;" then "name=value;". With no "; " indexOf returns -1, so
                            // the prefix is empty. Exceptions here are swallowed, leaving no
                            // Cookie header.
                            if (prefs.getString("sessionid", "").
                                    length() != 0) {
                                httpHead.addHeader("Cookie",
                                        prefs.getString("sessionid", "").substring(0, prefs.getString("sessionid", "").indexOf("; ")+1)
                                                + cookieStore.getCookies().get(0).getName() + "="
                                                + cookieStore.getCookies().get(0).getValue() + ";");
                            } else {
                                httpHead.addHeader("Cookie",
                                        cookieStore.getCookies().get(0).getName() + "="
                                                + cookieStore.getCookies().get(0).getValue() + ";");
                            }
                        }
                        catch (Exception e)
                        {

                        }

                        HttpClient client = null;

                        BasicHttpParams httpParameters = new BasicHttpParams();
                        // Set the timeout in milliseconds until a connection is
                        // established.
                        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                        // Set the default socket timeout (SO_TIMEOUT)
                        // in milliseconds which is the timeout for waiting for data.
                        HttpConnectionParams.setSoTimeout(httpParameters, 15000);

                        // A new client is made for each request, and its connection manager is
                        // shut down once the status is read.
                        client = new DefaultHttpClient(
                                httpParameters);

                        // end of cookie
                        httpHead.addHeader("X-Requested-From", "BizManager");
                        HttpResponse response = client.execute(httpHead);
                        status = response.getStatusLine().getStatusCode();

                        if (status == 200) {
                            // store cookies
                            HeadRequest.this.cookieStore = Parser.store_cookies(client, context);
                            succeeded = true;
                        } else {
                            succeeded = false;
                        }
                        client.getConnectionManager().shutdown();

                    } catch (ClientProtocolException e) {
                        status = 90;
                        succeeded = false;
                        e.printStackTrace();
                        Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
                    } catch (ConnectTimeoutException e) {
                        succeeded = false;
                        e.printStackTrace();
                        Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
                    } catch (SocketException e) {
                        status = 80;
                        succeeded = false;
                        e.printStackTrace();
                        Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
                    } catch (IOException e) {
                        status = 70;
                        succeeded = false;
                        e.printStackTrace();
                        Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
                    } catch (Exception e) {
                        // any other failure, such as an address URI.create rejects, is reported
                        // as failed with the status reached so far
                        succeeded = false;
                        e.printStackTrace();
                    } finally {
                        // Returning from finally gives onPostExecute a status even for a throwable
                        // no catch matches.
                        return status;
                    }
                }

                @Override
                protected void onPreExecute() {
                    callbacks.preexecute(url);
                    super.onPreExecute();
                }

                /**
                 * Exceptions thrown by either callback are logged and dropped.
                 */
                protected void deliverResult(Integer status) {
                    try {
                        if (succeeded) {
                            callbacks.postexecute(url, status);
                        } else {
                            callbacks.postexecute("failed", status);
                        }
                    } catch (Exception e) {
                        Utils.log("error", "cancel request");
                    }
                }
            }

            // Plain execute uses AsyncTask's serial executor from Honeycomb on, so HEAD requests
            // wait behind other tasks started the same way.
            new headRequest().execute();
        }
    }
}
