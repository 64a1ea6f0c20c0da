/*
 * Sends one HTTP POST in the background and reports the result through a Callbacks object. The
 * constructor does the work: if the device is online it builds a RequestTask and starts it, and if
 * not it returns without calling any callback. Calls run in this order: preexecute on the UI
 * thread, then preparePostData and processResponse on the background thread, then handleStatus on
 * the UI thread, which leads to a session reset, a suspension notice or postexecute. Requests are
 * linked through cookies: the CSRF token lives in a PersistentCookieStore and the session id in
 * the Users preferences, both read before sending and refreshed from the response.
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

import java.io.FileNotFoundException;
import java.net.SocketException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class PostRequest {
	/**
	 * Any caught exception in the background run sets this to false, and handleStatus reads it to
	 * choose between passing the URL or "failed"; each instance runs one request, so it is never
	 * reset.
	 */
	Boolean requestOk = true;
	SharedPreferences userPrefs;
	SharedPreferences.Editor prefsEditor;
	public PostRequest(final Callbacks callbacks,final String urlString, final Context context) {
		userPrefs=context.getSharedPreferences("Users",Context.MODE_PRIVATE);
		prefsEditor = userPrefs.edit();
		if(Utils.isConnectingToInternet(context)) {
			class RequestTask extends AsyncTask<String, String, Integer> {
				@Override
				protected Integer doInBackground(String... uri) {
					return runRequest(uri);
				}

				@Override
				protected void onPostExecute(Integer result) {
					handleStatus(result);
				}
				protected Integer runRequest(String... uri){
					// Stays 0 unless a status is read or a mapped exception sets 90, 80, 60 or 70;
					// any other exception thrown before the status line is read returns 0 through
					// the finally block.
					Integer returnVal=0;
					try {

						BasicHttpParams httpParameters = new BasicHttpParams();
						BasicCookieStore cookieStore = new BasicCookieStore();
						PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
						HttpContext httpContext = new BasicHttpContext();
						httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
						String username = userPrefs.getString("userName","");
						HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
						// Product and category URLs of the logged-in user get a 45-second read
						// timeout and everything else gets 15 seconds, while the connect timeout
						// is 10 seconds either way. For user "shop1", ".../mobile/shop1/product/5"
						// gets 45000 ms; an empty username always takes the 15-second branch.
						if (!username.equalsIgnoreCase("") && (urlString.contains("mobile/" + username + "/product/") || urlString.contains("mobile/" + username + "/category/"))){
							HttpConnectionParams.setSoTimeout(httpParameters, 45000);
						} else {
							HttpConnectionParams.setSoTimeout(httpParameters, 15000);
						}
						HttpClient httpclient = new DefaultHttpClient(httpParameters);
						HttpPost httppost = new HttpPost(urlString);
						HttpResponse response = null;
						httppost.setHeader("Referer", urlString);
						httppost.setHeader("X-Requested-From", "storeadmin");
						httppost.addHeader("X-Requested-With","XMLHttpRequest");
						// The persistent store must already hold a cookie here, because its first
						// cookie's value becomes the CSRF header; this line is outside the inner
						// try, so otherwise the request is not sent and the run returns 0.
						httppost.setHeader("X-CSRFToken", myCookieStore.getCookies().get(0).getValue());
						try {
							// The stored sessionid already ends in ";", so with a stored cookie
							// csrftoken=t1 the header reads "sessionid=abc;csrftoken=t1;". Without
							// a session only the cookie pair is sent, and any failure here is
							// swallowed so the request goes out without a Cookie header.
							if(userPrefs.getString("sessionid","").length() != 0) {
								httppost.addHeader("Cookie", userPrefs.getString("sessionid", "") + myCookieStore.getCookies().get(0).getName() + "=" + myCookieStore.getCookies().get(0).getValue() + ";");
							} else {
								httppost.addHeader("Cookie", myCookieStore.getCookies().get(0).getName() + "=" + myCookieStore.getCookies().get(0).getValue() + ";");
							}
						} catch (Exception ex){

						}
						// The caller may return a different request to send; if it returns null,
						// the httppost prepared above is sent unchanged.
						HttpPost post = callbacks.preparePostData(urlString, httppost);
						response = httpclient.execute(post != null ? post : httppost, httpContext);

						// Cookies from this response land in the per-request cookieStore; a
						// csrftoken among them replaces the whole persistent store, leaving just
						// that one cookie, which get(0) above reads on the next request.
						for (Cookie cookie : cookieStore.getCookies()) {
							if (cookie.getName().equals("csrftoken")) {
								myCookieStore.clear();
								myCookieStore.addCookie(cookie);
							}
						}
						returnVal = response.getStatusLine().getStatusCode();
						try {
							// Only login or registration responses refresh the saved session; on
							// any other URL a new sessionid cookie is ignored.
							if(urlString.contains("login") || urlString.contains("registration")) {
								Header[] headers = response.getHeaders("Set-Cookie");
								if (headers != null) {
									for (int i = 0; i < headers.length; i++) {
										if (headers[i].getValue().contains("sessionid")) {
											// This keeps the name=value pair and ends it with
											// ";". For "sessionid=abc; Path=/" or "sessionid=abc"
											// it gives "sessionid=abc;".
											prefsEditor.putString("sessionid", headers[i].getValue().split(";")[0] + ";");
											// sessionidfull keeps the whole header including
											// attributes; commit writes both keys synchronously,
											// and the loop stops at the first matching header.
											prefsEditor.putString("sessionidfull", headers[i].getValue());
											prefsEditor.commit();
											break;
										}
									}
								}
							}
						} catch (Exception ex){

						}
						// processResponse runs on the background thread and must finish reading
						// the response before the connection manager shuts down on the next line.
						callbacks.processResponse(response, urlString);
						httpclient.getConnectionManager().shutdown();
					} catch (ClientProtocolException e) {
						// Each specific exception maps to its own code, which handleStatus passes
						// on to postexecute: 90 protocol, 80 socket, 60 file not found, 70 connect
						// timeout. Each of these catches also marks the request failed and reports
						// it to Sentry.
						returnVal = 90;

						requestOk = false;
						e.printStackTrace();
						Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
						Sentry.captureMessage(e.getMessage());


					} catch (SocketException e) {
						returnVal = 80;
						requestOk = false;
						e.printStackTrace();
						Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
						Sentry.captureMessage(e.getMessage());
					} catch (FileNotFoundException e) {
						returnVal = 60;
						requestOk = false;
						e.printStackTrace();
						Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
						Sentry.captureMessage(e.getMessage());
					} catch (ConnectTimeoutException e){
						requestOk = false;
						e.printStackTrace();
						Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
						returnVal = 70;
						requestOk = false;
						e.printStackTrace();
						Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
						Sentry.captureMessage(e.getMessage());
					} catch (Exception e) {
						// keeps the status code if the request itself went through
						requestOk = false;
						e.printStackTrace();
						Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
						Sentry.captureMessage(e.getMessage());
					} finally {
						// Returning from finally makes returnVal the result on every path, and it
						// also discards any exception thrown inside a catch block.
						return returnVal;
					}
				}

				@Override
				protected void onPreExecute() {
					// Runs on the UI thread before doInBackground starts.
					callbacks.preexecute(urlString);
					super.onPreExecute();
				}

				protected void handleStatus(Integer status){
					// A 401 ends the session, except on the cancel-order URL, where it passes
					// through to postexecute. The reset sets has_session to false, wipes the
					// Users_shop preferences and opens Login with reauthorize set on a cleared
					// task; no postexecute is called for this request.
					if(status == 401 && !urlString.contains("/user/cancel-order-mobile/")){
						Utils.showToast("Your Session is expired, attempting to create new session", context);
						Intent myIntent = new Intent(context, Login.class);
						prefsEditor.putBoolean("has_session", false);
						prefsEditor.commit();
						SharedPreferences shopPrefs = context.getSharedPreferences("Users_shop", Context.MODE_PRIVATE);
						shopPrefs.edit().clear().commit();
						myIntent.putExtra("reauthorize", true);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11.
						// That is why it is added behind the version check.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
							myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						}
						context.startActivity(myIntent);
					}
					else if (status == 402){
						Utils.showToast("Your account has been temporarily suspended, please make your payment", context);
					}
					else if(requestOk)
						callbacks.postexecute(urlString, status);
					else
						callbacks.postexecute("failed", status);
				}
			}

			// execute() is called with no arguments; the task reads the URL from the captured
			// urlString, not from uri.
			new RequestTask().execute();
		}
	}
}
