/*
 * Sends one HTTP PUT to a given URL on a background thread and reports the outcome through
 * PutCallbacks. The constructor reads the "Users" preferences and, only when the device is
 * connecting, starts an AsyncTask. That task calls preexecute on the UI thread, then runs request
 * in the background, then passes the result to onResult. request adds a CSRF header and a Cookie
 * header built from the first persisted cookie and the stored session id, and lets the callbacks
 * replace the request before sending it. It then keeps a new csrftoken cookie, and a sessionid
 * from login or registration responses, before handing the response to processResponse. A 401
 * clears the session state and opens Login; any other result goes to postexecute with the URL or
 * "failed", depending on requestOk.
 */
package com.quateno.admin.DataBase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.quateno.admin.Login;
import com.quateno.admin.PersistentCookieStore;
import com.quateno.admin.PutCallbacks;
import com.quateno.admin.Utils;
import com.joshdholtz.sentry.Sentry;

import java.io.FileNotFoundException;
import java.net.SocketException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class PutRequest {
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * Written on the background thread by the exception handlers in request and read on the UI
	 * thread in onResult; it starts true and nothing sets it back.
	 */
	Boolean requestOk = true;

	public PutRequest(PutCallbacks callbacks, String url, Context context) {
		prefs = context.getSharedPreferences("Users", Context.MODE_PRIVATE);
		editor = prefs.edit();

		// With no connection, no task is created and none of the callbacks is called.
		if (!Utils.isConnectingToInternet(context))
			return;

		class PutTask extends AsyncTask<String, Void, Integer> {

			protected void onPreExecute() {
				callbacks.preexecute(url);
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(String... arg0) {
				return request();
			}

			protected void onPostExecute(Integer result) {
				onResult(result);

			}

			protected void onResult(Integer result) {
				// The 401 path clears the has_session flag and all "Users_shop" preferences, then
				// opens Login with the reauthorize extra; postexecute is not called on this path.
				if (result == 401) {
					Utils.showToast("Your Session is expired, attempting to create new session", context);
					Intent i = new Intent(context, Login.class);
					editor.putBoolean("has_session", false);
					editor.commit();
					SharedPreferences shopPrefs = context.getSharedPreferences(
							"Users_shop", Context.MODE_PRIVATE);
					shopPrefs.edit().clear().commit();
					// Reauthorise
					i.putExtra("reauthorize", true);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// FLAG_ACTIVITY_CLEAR_TASK exists only from API level 11 on.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					}

					context.startActivity(i);

				} else if (requestOk)
					callbacks.postexecute(url, result);
				else
					callbacks.postexecute("failed", result);
			}

			/**
			 * Returns the HTTP status code or a fixed code per caught failure: 70 connect timeout,
			 * 90 protocol error, 80 socket error, 60 file not found, otherwise the status reached
			 * so far, which is 0 before any response.
			 */
			protected Integer request(String... args) {
				// Stays 0 until a response arrives; returned on unexpected failures
				int statuscode = 0;
				try {
					BasicHttpParams httpParams = new BasicHttpParams();
					HttpClient httpClient = new DefaultHttpClient(httpParams);
					// Holds only the cookies set by this response, separate from the persistent
					// store that supplies outgoing cookies.
					BasicCookieStore cookieStore = new BasicCookieStore();
					PersistentCookieStore persistentCookieStore = new PersistentCookieStore(
							context);

					HttpContext httpContext = new BasicHttpContext();

					httpContext.setAttribute(ClientContext.COOKIE_STORE,
							cookieStore);

					String userName = prefs.getString("userName", "");
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					// Product and category uploads get a longer read timeout
					if (!userName.equalsIgnoreCase("")
							&& (url.contains("mobile/" + userName + "/product/") || url
									.contains("mobile/" + userName + "/category/"))) {

						// For example, with userName "shop1", a URL containing
						// "mobile/shop1/product/" waits up to 45 s for data; an empty userName
						// always gets 15 s.
						HttpConnectionParams.setSoTimeout(httpParams, 45000);
					} else {
						HttpConnectionParams.setSoTimeout(httpParams, 15000);
					}

					HttpPut httpPut = new HttpPut(url);
					httpPut.setHeader("Referer", url);
					httpPut.setHeader("X-Requested-From", "Enduser");
					// get(0) needs at least one persisted cookie; with none, the exception reaches
					// the outer handlers and nothing is sent.
					httpPut.setHeader("X-CSRFToken",
							persistentCookieStore.getCookies().get(0)
									.getValue());

					try {
						// The stored value already ends in ';', so the header reads like
						// "sessionid=abc;name=value;".
						if (prefs.getString("sessionid", "").length() != 0) {
							httpPut.addHeader("Cookie",
									prefs.getString("sessionid", "")
											+ persistentCookieStore.getCookies()
													.get(0).getName()
											+ "="
											+ persistentCookieStore.getCookies()
													.get(0).getValue() + ";");
						} else {
							httpPut.addHeader("Cookie", persistentCookieStore
									.getCookies().get(0).getName()
									+ "="
									+ persistentCookieStore.getCookies()
											.get(0).getValue() + ";");
						}
					} catch (Exception e) {
						// the request goes out without a Cookie header
					}
					// A null return keeps the request built here; a non-null one is sent as it is.
					HttpPut preparedPut = callbacks.preparePutData(url, httpPut);
					if (preparedPut != null)
						httpPut = preparedPut;
					HttpResponse httpResponse = httpClient.execute(httpPut,
							httpContext);
					// Only a csrftoken cookie replaces the whole persistent store, so it becomes
					// the first cookie for the next request's headers.
					for (Cookie cookie : cookieStore.getCookies()) {
						if (cookie.getName().equals("csrftoken")) {
							persistentCookieStore.clear();
							persistentCookieStore.addCookie(cookie);
						}
					}
					statuscode = httpResponse.getStatusLine()
							.getStatusCode();
					// Only URLs containing "login" or "registration" update the stored session,
					// and only from the first Set-Cookie header that mentions "sessionid".
					if (url.contains("login") || url.contains("registration")) {
						try {
							Header[] cookies = httpResponse
									.getHeaders("Set-Cookie");
							if (cookies != null) {
								for (int i = 0; i < cookies.length; i++) {
									if (cookies[i].getValue().contains(
											"sessionid")) {
										// Keeps the name=value pair and ends it with ';', e.g.
										// "sessionid=abc; Path=/" stores "sessionid=abc;".
										editor.putString("sessionid", cookies[i].getValue().split(";")[0] + ";");
										editor.commit();
										break;
									}
								}
							}
						} catch (Exception e) {
							// a malformed session cookie is ignored
						}
					}
					// Runs on the background thread, before the connection manager is shut down.
					callbacks.processResponse(httpResponse, url);
					httpClient.getConnectionManager().shutdown();
					return statuscode;
				} catch (final ConnectTimeoutException e) {
					requestOk = false;
					e.printStackTrace();
					Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
					return 70;
				} catch (final ClientProtocolException e) {
					requestOk = false;
					e.printStackTrace();
					Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
					return 90;
				} catch (final SocketException e) {
					requestOk = false;
					e.printStackTrace();
					Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
					return 80;
				} catch (FileNotFoundException e) {
					requestOk = false;
					e.printStackTrace();
					Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
					return 60;
				} catch (Exception e) {
					requestOk = false;
					e.printStackTrace();
					Sentry.captureEvent(new Sentry.SentryEventBuilder(e, Sentry.SentryEventBuilder.SentryEventLevel.WARNING));
					return statuscode;
				} catch (Throwable e) {
					return statuscode;
				}
			}
		}

		// No arguments are passed; request ignores its parameters and reads url and context from
		// the constructor.
		new PutTask().execute();

	}

}
