/*
 * Sends one HTTP DELETE on a background AsyncTask, started from the constructor, and only when
 * Utils.isConnectingToInternet reports a connection; otherwise no callback runs at all. The worker
 * adds a CSRF header plus a Cookie header built from the persistent cookie store and the saved
 * session id, then executes the request. It keeps any new csrftoken cookie, saves a session id for
 * login or registration URLs, and passes the raw response to callbacks.processResponse. Back on
 * the main thread, the status or an internal error code leads to a re-login on 401, a toast on
 * 402, or callbacks.postexecute.
 */
package com.quateno.admin.DataBase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.quateno.admin.Callbacks;
import com.quateno.admin.Login;
import com.quateno.admin.PersistentCookieStore;
import com.quateno.admin.Utils;
import com.joshdholtz.sentry.Sentry;
import com.joshdholtz.sentry.Sentry.SentryEventBuilder;

import java.io.FileNotFoundException;
import java.net.SocketException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class DeleteRequest {

    /**
     * Both point at the "Users" preferences file, which holds the userName, sessionid and
     * has_session entries read and written below.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Starts true and is set false by every catch in performDelete. handleResult reads it to
     * choose between passing the URL and passing "failed".
     */
    Boolean succeeded = true;

    public DeleteRequest(final Callbacks callbacks, final String url,final Context context){
        prefs = context.getSharedPreferences("Users", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        if (Utils.isConnectingToInternet(context)) {
            class DeleteTask extends AsyncTask<String, Void, Integer> {

                @Override
                protected Integer doInBackground(String... params) {
                    return performDelete(params);
                }

                @Override
                protected void onPreExecute() {
                    // Runs on the main thread before the background work, so preexecute always
                    // comes before processResponse and postexecute.
                    callbacks.preexecute(url);
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Integer result) {
                    handleResult(result);
                }

                protected Integer performDelete(String... params) {
                    // Stays 0 when a general exception happens before the status is read. Once the
                    // status is read, later failures keep it, so a processResponse exception after
                    // a 200 ends in postexecute("failed", 200).
                    int returnCode = 0;
                    try {
                        HttpParams httpParameters = new BasicHttpParams();
                        // A fresh store for each request, bound into localContext, so it collects
                        // only the cookies this response sets. myCookieStore is the store that
                        // persists across requests.
                        BasicCookieStore cookieStore = new BasicCookieStore();
                        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
                        HttpContext localContext = new BasicHttpContext();
                        localContext.setAttribute(ClientContext.COOKIE_STORE,
                                cookieStore);
                        String username = prefs.getString("userName", "");
                        // Set the timeout in milliseconds until a connection is
                        // established.
                        HttpConnectionParams.setConnectionTimeout(httpParameters,
                                10000);
                        // Set the default socket timeout (SO_TIMEOUT)
                        // in milliseconds which is the timeout for waiting for data.
                        if(!username.equalsIgnoreCase("") && (url.contains("mobile/"+username+"/product/") ||
                                url.contains("mobile/"+username+"/category/"))) {
                            // Product and category URLs under the user's path get a 45 s read
                            // timeout and all others get 15 s. With userName "abc", a URL
                            // containing "mobile/abc/product/" takes 45000, while an empty
                            // userName always takes 15000.
                            HttpConnectionParams.setSoTimeout(httpParameters,
                                    45000);
                        }else{
                            HttpConnectionParams.setSoTimeout(httpParameters,
                                    15000);
                        }

                        HttpClient httpclient = new DefaultHttpClient(httpParameters);

                        HttpDelete del = new HttpDelete(url);
                        del.setHeader("Referer",url);
                        del.setHeader("X-Requested-From",	  "BizManager");
                        // Reads the first cookie in the persistent store. If the store is empty,
                        // get(0) throws before the request is sent, which ends in the general
                        // catch and postexecute("failed", 0).
                        del.setHeader("X-CSRFToken", myCookieStore.getCookies()
                                .get(0).getValue());
                        try {
                            // A saved sessionid already ends in ";", so it is joined straight onto
                            // the stored cookie, as in "sessionid=X;name=Y;". Any exception while
                            // building this header is swallowed, and the request then goes out
                            // without a Cookie header.
                            if(prefs.getString("sessionid", "").length() != 0)
                                del.addHeader(
                                        "Cookie",
                                        prefs.getString("sessionid", "")
                                                + myCookieStore.getCookies().get(0)
                                                .getName()
                                                + "="
                                                + myCookieStore.getCookies().get(0)
                                                .getValue() + ";");
                            else {
                                del.addHeader(
                                        "Cookie",
                                        myCookieStore.getCookies().get(0)
                                                .getName()
                                                + "="
                                                + myCookieStore.getCookies().get(0)
                                                .getValue() + ";");
                            }
                        } catch (Exception ex) {
                        }
                        HttpResponse response = httpclient.execute(del, localContext);
                        // When the server sends a new csrftoken, the persistent store is cleared
                        // and holds only that cookie, so the next request's get(0) reads the fresh
                        // token.
                        for(Cookie cookie : cookieStore.getCookies()) {
                            if(cookie.getName().equals("csrftoken")) {
                                myCookieStore.clear();
                                myCookieStore.addCookie(cookie);
                            }
                        }
                        returnCode = response.getStatusLine()
                                .getStatusCode();
                        try {
                            // Only login or registration urls capture the session. The saved value
                            // is the Set-Cookie name=value pair, ended with ";".
                            if (url.contains("login") || url.contains("registration"))
                            {
                                Header[] headers = response.getHeaders("Set-Cookie");

                                if (headers != null) {
                                    for (int i = 0; i < headers.length; i++) {
                                        // Takes the first Set-Cookie containing "sessionid" and
                                        // keeps only its first segment, so "sessionid=abc; Path=/"
                                        // is saved as "sessionid=abc;".
                                        if (headers[i].getValue().contains("sessionid")) {
                                            prefsEditor.putString("sessionid",
                                                    headers[i].getValue().split(";")[0] + ";");
                                            prefsEditor.commit();
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }


                        // Runs on the worker thread. The connection manager is shut down right
                        // after, so the response body has to be read inside this call.
                        callbacks.processResponse(response, url);
                        httpclient.getConnectionManager().shutdown();
                    } catch (ConnectTimeoutException e) {
                        succeeded = false;
                        e.printStackTrace();
                        Sentry.captureEvent(new SentryEventBuilder(
                                e, SentryEventBuilder.SentryEventLevel.WARNING));
                        // The internal codes 70, 60, 90 and 80 stand for connect timeout, missing
                        // file, protocol error and socket error, and each reaches postexecute with
                        // "failed". A read timeout is a SocketTimeoutException, which is not a
                        // SocketException, so it lands in the general catch with code 0.
                        returnCode = 70;
                        succeeded = false;
                        e.printStackTrace();
                        Sentry.captureEvent(new SentryEventBuilder(
                                e, SentryEventBuilder.SentryEventLevel.WARNING));
                    } catch (FileNotFoundException e) {
                        returnCode = 60;
                        succeeded = false;
                        e.printStackTrace();
                        Sentry.captureEvent(new SentryEventBuilder(
                                e, SentryEventBuilder.SentryEventLevel.WARNING));
                    } catch (ClientProtocolException e) {
                        returnCode = 90;
                        succeeded = false;
                        e.printStackTrace();
                        Sentry.captureEvent(new SentryEventBuilder(
                                e, SentryEventBuilder.SentryEventLevel.WARNING));
                    } catch (SocketException e) {
                        returnCode = 80;
                        succeeded = false;
                        e.printStackTrace();
                        Sentry.captureEvent(new SentryEventBuilder(
                                e, SentryEventBuilder.SentryEventLevel.WARNING));
                    } catch (Exception e) {
                        succeeded = false;
                        e.printStackTrace();
                        Sentry.captureEvent(new SentryEventBuilder(
                                e, SentryEventBuilder.SentryEventLevel.WARNING));
                    } finally {
                        // Returning from finally makes returnCode the result however the try ends.
                        return returnCode;
                    }
                }
                protected void handleResult(Integer code) {
                    // Checked before succeeded, so a 401 triggers re-login even if a later step in
                    // performDelete failed.
                    if (code == 401) {
                        Utils.showToast(
                                "Your Session is expired, attempting to create new session",  context);

                        // Session has expired, so attempt to login again
                        Intent i = new Intent(context,
                                Login.class);
                        // Marks has_session false and wipes the whole "Users_shop" file. The
                        // sessionid saved in "Users" is not removed here.
                        prefsEditor.putBoolean("has_session", false);
                        prefsEditor.commit();
                        SharedPreferences shopPrefs = context.getSharedPreferences("Users_shop", Context.MODE_PRIVATE);
                        shopPrefs.edit().clear().commit();
                        // NEW_TASK lets a non-Activity context start Login, and CLEAR_TASK, on API
                        // 11 and above, drops the existing back stack.
                        i.putExtra("reauthorize", true);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(i);
                    } else {
                        // A 402 only shows a toast, and postexecute is not called.
                        if (code == 402) {
                            Utils.showToast(
                                    "Your account has been temporarily suspended, please make your payment", context);
                        }
                        else if (succeeded) {
                            // On success postexecute receives the URL. On failure it receives the
                            // literal "failed" with the code, for example ("failed", 70) after a
                            // connect timeout.
                            callbacks.postexecute(url, code);
                        } else {
                            callbacks.postexecute("failed", code);

                        }

                    }
                }

            }
            new DeleteTask()
                    .execute();

        }
    }
}
