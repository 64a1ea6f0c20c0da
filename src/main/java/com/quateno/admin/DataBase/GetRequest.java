/*
 * Sends one GET request per instance on a background AsyncTask, started from the constructor only
 * when Utils reports a connection; otherwise nothing runs and no callback is called. The url gets
 * the stored local currency and last update time unless it already names loc_currency. It is
 * re-encoded through URI unless it already holds '%', and is sent with the stored session cookie.
 * A 200 body is read as text and wrapped with its status in an Apache HttpResponse for
 * Callbacks.processResponse. preexecute runs first on the UI thread and postexecute last, with the
 * url or "failed" and a status that is an HTTP code or one of 90, 80 or 70.
 */
package com.quateno.admin.DataBase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.quateno.admin.Callbacks;
import com.quateno.admin.PersistentCookieStore;
import com.quateno.admin.Utils;
import com.quateno.admin.util.Parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public class GetRequest {
    /**
     * Written on the background thread and read in deliverResult on the UI thread; AsyncTask makes
     * writes in doInBackground visible to onPostExecute. It turns false only on a non-200 status
     * or a caught exception.
     */
    Boolean succeeded = true;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Read once when the object is built, so a currency saved later does not reach this request;
     * "INR" is used when none is stored.
     */
    private final String local_currency;
    private HttpURLConnection urlConnection;

    public GetRequest(final Callbacks callbacks, final String url, final Context context) {
        prefs = context.getSharedPreferences("Users", Context.MODE_PRIVATE);
        local_currency = prefs.getString("local_currency", "INR");
        editor = prefs.edit();
        if (Utils.isConnectingToInternet(context)) {

            class getrequest extends AsyncTask<String, Object, Integer> {

                @Override
                protected Integer doInBackground(String... params) {
                    return executeRequest(params);
                }

                @Override
                protected void onPostExecute(Integer response) {
                    deliverResult(response);
                }

                /**
                 * The urls argument is ignored; the request always uses the url captured from the
                 * constructor.
                 */
                protected Integer executeRequest(String... urls) {
                    Integer status = 0;
                    try {
                        URL finalurl = null;
                        String jsonResponse = null;
                        // The multi-argument URI constructor always quotes '%', so an already
                        // percent-encoded url would be encoded twice; only urls without '%' go
                        // through it, which quotes illegal characters such as spaces.
                        if (!url.contains("%")) {
                            if (!url.contains("loc_currency")) {
                                URL new_url = new URL(url + "&loc_currency=" + local_currency + "&time=" + prefs.getString("last_updated_time", ""));
                                URI uri = new URI(
                                        new_url.getProtocol(), new_url.getUserInfo(),
                                        new_url.getHost(), new_url.getPort(),
                                        new_url.getPath(), new_url.getQuery(),
                                        new_url.getRef());
                                finalurl = uri.toURL();
                                Parser.create_get_request(finalurl.toString());
                                Log.e("url", finalurl.toString());
                            } else {
                                URL new_url = new URL(url);
                                URI uri = new URI(
                                        new_url.getProtocol(), new_url.getUserInfo(),
                                        new_url.getHost(), new_url.getPort(),
                                        new_url.getPath(), new_url.getQuery(),
                                        new_url.getRef());
                                finalurl = uri.toURL();
                                Parser.create_get_request(finalurl.toString());
                                Log.e("url", finalurl.toString());
                            }

                        } else {
                            // The '%' path skips URI re-encoding, so the url must already be a
                            // valid URL or new URL throws, which ends up reported as status 70.
                            if (!url.contains("loc_currency")) {
                                finalurl = new URL(url + "&loc_currency=" + local_currency + "&time=" + prefs.getString("last_updated_time", ""));
                            } else {
                                Parser.create_get_request(url);
                                finalurl = new URL(url);
                            }
                            Log.e("url", finalurl.toString());
                        }

                        // Nothing is sent until getResponseCode; headers must be set before that,
                        // since setRequestProperty throws IllegalStateException once connected.
                        urlConnection = (HttpURLConnection) finalurl.openConnection();
                        // Only this host gets a 2000 ms connect timeout; on expiry
                        // HttpURLConnection throws SocketTimeoutException, which ends as status
                        // 80.
                        if (url.contains("updates.quateno.com")) {
                            urlConnection.setConnectTimeout(2000);
                        }
                        urlConnection.setRequestProperty("X-Requested-From", "enduser-app");
                        urlConnection.setRequestProperty("X-Requested-With",
                                "XMLHttpRequest");
                        // cookie sessions handled here

                        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
                        // A stored sessionid is sent as the whole Cookie header, otherwise the
                        // first stored cookie as "name=value;". Any exception while building it is
                        // swallowed, so the request goes out without a Cookie header.
                        try
                        {
                            if (prefs.getString("sessionid", "").
                                    length() != 0) {
                                urlConnection.setRequestProperty("Cookie",
                                        prefs.getString("sessionid", ""));

                            } else {
                                urlConnection.setRequestProperty("Cookie",
                                        cookieStore.getCookies().get(0).getName() + "="
                                                + cookieStore.getCookies().get(0).getValue() + ";");

                            }
                        }
                        catch (Exception e)
                        {

                        }
                        // Blocks until the server answers; on codes other than 200 no body is read
                        // and jsonResponse stays null.
                        status = urlConnection.getResponseCode();
                        if (status == HttpURLConnection.HTTP_OK) {
                            jsonResponse = readStream(urlConnection.getInputStream());
                            Log.e("CatalogClient", jsonResponse);
                        }

                        if (status == 200) {
                            succeeded = true;
                        } else {
                            succeeded = false;
                        }
                        // Built by hand only to carry status and body to processResponse; the
                        // reason phrase is null and there are no headers.
                        StatusLine statusLine = new BasicStatusLine(HttpVersion.HTTP_1_1, status,
                                null);
                        HttpResponseFactory factory = new DefaultHttpResponseFactory();
                        HttpResponse response = factory.newHttpResponse(statusLine, null);
                        response.setStatusCode(status);
                        response.setEntity(new StringEntity(jsonResponse, "UTF-8"));
                        callbacks.processResponse(response, url);
                    } catch (ClientProtocolException e) {
                        status = 90;
                        succeeded = false;
                        e.printStackTrace();
                    } catch (ConnectTimeoutException e) {
                        succeeded = false;
                        e.printStackTrace();
                    } catch (SocketException e) {
                        status = 80;
                        succeeded = false;
                        e.printStackTrace();
                    } catch (SocketTimeoutException e) {
                        status = 80;
                        succeeded = false;
                        e.printStackTrace();
                    } catch (IOException e) {
                        status = 70;
                        succeeded = false;
                        e.printStackTrace();
                    } catch (Exception e) {
                        // any other failure, such as a bad address or a callback that throws,
                        // is reported as failed with the status reached so far
                        succeeded = false;
                        e.printStackTrace();
                    } finally {
                        // the connection is released whichever way the request ended
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                        // Returning from finally makes this the result even for a throwable no
                        // catch matches, so onPostExecute always gets a status.
                        return status;
                    }
                }

                /**
                 * Decodes as UTF-8 and joins lines without separators, since readLine strips line
                 * ends: "a\nb" becomes "ab". On a read error, what was read so far is returned.
                 * Closing the reader also closes the connection's stream.
                 */
                private String readStream(InputStream inputStream) {

                    StringBuffer buffer = new StringBuffer();
                    BufferedReader reader = null;
                    try {
                        String line;
                        reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                        while ((line = reader.readLine()) != null) {
                            buffer.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    return buffer.toString();
                }

                @Override
                protected void onPreExecute() {
                    callbacks.preexecute(url);
                    super.onPreExecute();
                }

                /**
                 * status is the value returned by executeRequest: an HTTP status or one of the
                 * 90, 80 or 70 codes. Any exception the callback throws is logged and dropped.
                 */
                protected void deliverResult(Integer status) {
                    try {
                        // On failure the callback receives the literal "failed" in place of the
                        // url.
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

            // From Honeycomb on, plain execute runs tasks one at a time on a serial executor; the
            // thread pool executor lets several GET requests run in parallel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new getrequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new getrequest().execute();
            }
        }
    }

    /**
     * Configures HTTP/1.1, ISO-8859-1 as default content charset, Expect: 100-continue, and http
     * on port 80 and https on 443. ThreadSafeClientConnManager pools connections so one client can
     * be shared between threads.
     */
    public static HttpClient createHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        HttpProtocolParams.setUseExpectContinue(params, true);
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
                80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),
                443));
        ClientConnectionManager conman = new ThreadSafeClientConnManager(params,
                schReg);
        return new DefaultHttpClient(conman, params);
    }

}
