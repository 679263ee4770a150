/*
 * Posts a message to AppConfig.mobileBaseUrl() over HTTPS as an AsyncTask and routes the reply
 * back into the app. onPreExecute can show a progress dialog, doInBackground runs sendRequest off
 * the UI thread, and onPostExecute passes the body to handleResult. sendRequest sets responseCode
 * and timedOut on the background thread, and handleResult reads them afterwards to choose the next
 * step. A non-null body goes to ResponseHandler, flagged as a success only for HTTP 200, which
 * also cancels the listener. A null result shows either a timeout dialog or an offer to switch the
 * connection type to SMS.
 */
package com.com.isc.core.communication;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.crypto.Codec;
import com.com.isc.core.Cancellable;
import com.com.isc.menu.AppConfig;
import com.com.isc.model.PaymentRequest;
import com.com.isc.util.AppDatabase;
import com.com.isc.util.NetworkUtils;
import com.valvirix.ayandeh.R;
import com.valvirix.view.MessageDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.b.a.e;

public class SmsRequestTask extends AsyncTask {
	MessageDialog progressDialog;
	Context context;
	String message;
	boolean showProgress;
	/**
	 * This holds the HTTP status of the last response, and it stays 0 if no response arrived.
	 */
	int responseCode;
	/**
	 * This is set only when a SocketTimeoutException is caught, and it chooses the timeout dialog
	 * over the connection-type dialog.
	 */
	boolean timedOut;
	private Cancellable listener;
	private AppDatabase prefs;

	public SmsRequestTask(Context context, String message, boolean showProgress, Cancellable listener) {
		super();
		this.context = context;
		this.message = message;
		this.showProgress = showProgress;
		this.listener = listener;
		prefs = new AppDatabase(context);
	}

	/**
	 * Returns the response body, or null if setup fails, sending fails or the response has no
	 * entity. Once setup has begun, the connection manager is shut down on every path, either in
	 * the first catch or in the final finally block.
	 */
	private String sendRequest() {
		SingleClientConnManager mgr = null;
		DefaultHttpClient httpClient = null;
		HttpPost httpPost = null;
		String mobile;

		HttpEntity resEntity;
		try {
			X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			timedOut = false;

			BasicHttpParams my_httpParams = new BasicHttpParams();
			// Both the connect timeout and the socket read timeout are 60000 ms, which is 60
			// seconds.
			HttpConnectionParams.setConnectionTimeout(my_httpParams, 60000);
			HttpConnectionParams.setSoTimeout(my_httpParams, 60000);

			// This client only supplies its params; the requests go through httpClient, which is
			// built on the single-connection manager below.
			DefaultHttpClient client = new DefaultHttpClient(my_httpParams);

			SchemeRegistry registry = new SchemeRegistry();
			SSLSocketFactory socketFactory = SslFactoryProvider.getSocketFactory(context);
			socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
			// Only the https scheme on port 443 is registered, using the socket factory from
			// SslFactoryProvider, so the base URL must be an https address.
			registry.register(new Scheme("https", socketFactory, 443));
			mgr = new SingleClientConnManager(client.getParams(), registry);
			mgr.closeIdleConnections(10, TimeUnit.SECONDS);

			httpClient = new DefaultHttpClient(mgr, client.getParams());

			String baseUrl = AppConfig.mobileBaseUrl();

			httpPost = new HttpPost(baseUrl);

			// The mobile number is read inside the setup block, so a failure here also ends the
			// call with null before any request is sent.
			mobile = NetworkUtils.getMobileNumber(context);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (mgr != null)
				mgr.shutdown();
			return null;
		}

		try {
			String user = "";

			// On first use the key from NetworkUtils is stored through Codec.encode, and later
			// calls decode the stored value instead of asking NetworkUtils again.
			if (prefs.getGprsKey() == null){
				user = NetworkUtils.getGprsKey(context);
				prefs.saveGprsKey(Codec.encode(user));
			} else {
				user = Codec.decode(prefs.getGprsKey());
			}

			// For example, mobile "m1", user "u" and message "abc" give the body
			// "mobile=m1&user=u&msg=abc".
			String requestParams = "mobile=" + mobile + "&user=" + user + "&msg=" + message;

			httpPost.setEntity(new StringEntity(requestParams));
			httpPost.getMethod();
			HttpResponse response = httpClient.execute(httpPost);

			// The status is saved before the body is read so that handleResult can later tell a
			// 200 reply from other replies that also carry a body.
			responseCode = response.getStatusLine().getStatusCode();

			resEntity = response.getEntity();
			if (resEntity != null) {

				InputStream instream = resEntity.getContent();
				String result = readStream(instream);
				instream.close();
				mgr.closeExpiredConnections();

				return result;
			}
		} catch (SocketTimeoutException se) {
			try {
				timedOut = true;
				mgr.closeExpiredConnections();
				se.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (HttpHostConnectException he) {
			try {
				mgr.closeExpiredConnections();
				he.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (IOException ie) {
			try {
				mgr.closeExpiredConnections();
				ie.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (e e) {
			try {
				mgr.closeExpiredConnections();
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			try {
				mgr.closeExpiredConnections();
				ex.printStackTrace();
			}

			catch (Exception ex1) {
				ex1.printStackTrace();
			}
		} finally {
			if (mgr != null)
				mgr.shutdown();
		}

		return null;
	}

	/**
	 * Reads the stream line by line and appends "\n" after each line, so "a\r\nb" becomes
	 * "a\nb\n". An IOException partway through returns the text read so far, and the stream is
	 * closed in every case.
	 */
	private static String readStream(InputStream is) {
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		try {
			String line;
			while ((line = rd.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * Any exception from the shared layout is swallowed, because hiding the progress view must not
	 * stop result handling.
	 */
	private void hideProgress() {
		try {
			if (PaymentRequest.getLayout() != null)
				PaymentRequest.getLayout().setVisibility(View.INVISIBLE);
		} catch (Exception ex) {
		}
	}

	/**
	 * At least one parameter is required, because params[0] is read before the request is sent.
	 */
	protected String requestInBackground(String... params) {
		String id = params[0];
		return sendRequest();
	}

	/**
	 * The progress view and dialog are removed first, so they are gone whether the body is
	 * processed or an error dialog is shown.
	 */
	protected void handleResult(String result) {
		hideProgress();
		if (progressDialog != null)
			progressDialog.dismiss();
		if (result != null) {
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// The listener is cancelled only for an HTTP 200 reply; other statuses still pass
				// their body to ResponseHandler, with the success flag set to false.
				listener.cancel();
				new ResponseHandler(this.context, true).processResponse(result, true, PaymentRequest.getCurrentActivity());
			} else
				new ResponseHandler(this.context, true).processResponse(result, false, PaymentRequest.getCurrentActivity());
		}
		if (result == null) {
			if (timedOut) {
				MessageDialog messageDialog = new MessageDialog(context,
						context.getString(R.string.timeout_title), context.getString(R.string.server_timeout_body));
				messageDialog.prepare();
				messageDialog.show();
			} else {
				final MessageDialog messageDialog = new MessageDialog(context,
						context.getString(R.string.changeConnectionType),
						context.getString(R.string.internetConnectionIsNotAvailable));

				// offer switching to SMS mode when the server can't be reached
				messageDialog.setOnConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Confirming clears the stored key both in NetworkUtils and in prefs, so
						// the next HTTPS request fetches a fresh one. It also sets connection type
						// 1, which the notice reports as SMS.
						NetworkUtils.setGprsKey(context, "");
						prefs.deleteGprsKey();
						NetworkUtils.setConnectionType(context, 1);
						String message = String.format(context.getString(R.string.connection_type_changed_to), context.getString(R.string.sms));

						final MessageDialog cdMessageDialog = new MessageDialog(context, context.getString(R.string.notice), message);
						cdMessageDialog.hideButtons();
						cdMessageDialog.show();
						// The notice has no buttons, so this Handler closes it after 3000 ms, that
						// is 3 seconds.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								cdMessageDialog.cancel();
							}
						}, 3000);

						messageDialog.dismiss();
					}
				});

				messageDialog.show();
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast requires the task to have been executed with a String array.
		return requestInBackground((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// When showProgress is false, progressDialog stays null, and handleResult checks for that
		// before dismissing it.
		if (showProgress) {
			progressDialog = new MessageDialog(context, context.getString(R.string.connecting), context.getString(R.string.connectingToServer));
			progressDialog.setProgressMode();
			progressDialog.show();
		}
	}
}
