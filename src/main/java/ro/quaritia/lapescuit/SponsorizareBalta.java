/*
 * Lets a signed-in user choose one entry from a server-supplied list of balti, buy a Google Play
 * subscription for it, and record the purchase on a web service. onCreate starts billing setup and
 * LoadBalti, whose JSON reply fills the spinner through populateListBalti. Picking an item
 * resolves its product ids and whether another user already sponsors it. buyClick launches the
 * purchase flow; mPurchaseFinishedListener checks the payload against the uuid made for that
 * click, and InsertGooglePaymentTask posts the purchase details, opening BaltiSponsorizate when
 * the server reports success. The tasks and listeners share state through the activity's fields,
 * and they show or hide the same relative_progress_bar overlay.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.quaritia.lapescuit.util.IabHelper;
import ro.quaritia.lapescuit.util.IabResult;
import ro.quaritia.lapescuit.util.Inventory;
import ro.quaritia.lapescuit.util.Purchase;

/**
 * Fields set on the UI thread by the spinner listener and the billing callbacks are read later by
 * InsertGooglePaymentTask in the background, so the posted ids are those of the item selected when
 * the purchase finished.
 */
public class SponsorizareBalta extends Activity{

	private String TAG = "Msg";
	private Tracker mTracker;
	private Button buyButton;
	private String firstName;
	private String lastName;
	private String uniqueID;
	private String orderId;
	private String productId;
	private String purchaseData;
	private String autoRenewing;
	private String packageName;
	private String purchaseTime;
	private String developerPayload;
	private String uuid;
	private String purchaseToken;
	/**
	 * Sent unchanged as value_purchased in every insert request.
	 */
	private String value_purchased = "100";
	private String message_insert;
	private String message_insert_2;
	private String sResponse_insert;
	private String sResponse_balti;
	private String rezultat_verificare;
	private int randomInt;
	private int purchaseState;
	private String purchaseSignature;
	private String purchaseResult;
	private JSONArray balti = null;
	private JSONArray balti_sponsorizate = null;
	private JSONArray purchaseInfo = null;
	private ArrayList<String> listNumeBalta = new ArrayList<String>();
	private ArrayList<String> listProductIdBalta = new ArrayList<String>();
	private ArrayList<String> arrayUniqueNumeBalta = new ArrayList<String>();
	private String ITEM_ID;
	private String ITEM_SKU;
	private String ITEM_GOOGLE_ID;
	/**
	 * Placeholder text that LoadBalti puts first in the list; buyClick refuses to buy while the
	 * selection still equals it, so the exact string, including its leading space, must stay
	 * identical in all three places it appears.
	 */
	private String numeBaltaSponsored = " Alegeti o balta";
	private String name = "SponsorizareBaltaActivity";
	boolean mSubscribed = false;
	IabHelper mHelper;
	/**
	 * Set by the spinner listener; true when the selected name appears in balti_sponsorizate with
	 * a userSponsored other than uniqueID.
	 */
	private boolean check_balta_already_sponsored = false;
	/**
	 * Marks mSubscribed true only when the inventory holds a purchase for the currently selected
	 * ITEM_GOOGLE_ID whose developer payload equals uuid, then hides the overlay. The early return
	 * on a null mHelper skips callbacks that arrive after onDestroy disposed the helper.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				return;
			}

			Purchase subscriptionPurchase = inventory.getPurchase(ITEM_GOOGLE_ID);
			mSubscribed = (subscriptionPurchase != null && verifyDeveloperPayload(subscriptionPurchase));
			if (mSubscribed) {
			}
			setWaitScreen(false);
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mHelper == null) return;

			// Failures and payload mismatches only hide the overlay, and nothing is sent to the
			// server; the payload must equal the uuid made by the same buyClick.
			if (result.isFailure()) {
				setWaitScreen(false);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {  
				setWaitScreen(false);
				return;
			}

			// The original JSON is parsed for the fields sent later; getString and getInt throw
			// JSONException if a key is missing, and in that case the insert task is never
			// started.
			purchaseData = purchase.getOriginalJson();
			orderId = purchase.getOrderId();
			purchaseSignature = purchase.getSignature();
			
			try {
				JSONObject JResponse = new JSONObject(purchaseData);
				autoRenewing = JResponse.getString("autoRenewing");
				packageName = JResponse.getString("packageName");
				productId = JResponse.getString("productId");
			    purchaseTime = JResponse.getString("purchaseTime");
			    purchaseState = JResponse.getInt("purchaseState");
			    developerPayload = JResponse.getString("developerPayload");
			    purchaseToken = JResponse.getString("purchaseToken");
				
				// purchaseResult only gathers the fields into one readable string; it is not part
				// of the POST body.
				purchaseResult = "orderId: " + orderId + ", autoRenewing: " + autoRenewing + ", productId: " + productId +  ", purchaseToken: " + purchaseToken + ", developerPayload: " + developerPayload + ", packageName: " + packageName +  ", purchaseTime: " + purchaseTime + ", purchaseState: " + purchaseState;

				// Store the purchase on the server
				new InsertGooglePaymentTask().execute();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sponsorizare_balta);

		// uniqueID is the user key in both server requests and tells this user's sponsorships from
		// others'; all three extras are passed on to BaltiSponsorizate after a successful insert.
		Intent myIntent = getIntent(); // gets the previously created intent
		uniqueID = myIntent.getStringExtra("uniqueID");
		firstName = myIntent.getStringExtra("firstName");
		lastName = myIntent.getStringExtra("lastName");

		AppCrashReporting application = (AppCrashReporting) getApplication();
		mTracker = application.getDefaultTracker();

		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgiSe8cMBl5jE6suoByh1tk5j11mNtuSIXt9PjtXuJRLLZ6ILkcgUsg84sjw2Jq5YIa59jH962LY5EA15+vntFfmZ+EJUf71zX5rTj9SkTjrSZF3f6ExNbIH86q/MjqrAaukzq8vyoda/lFS/NmmsKqsCU+FmhyVG7WS8BBFBCF4oie9hprNVKdCWUP1jgoCgKm3PQmr6VFYcNTGw+FdyPMbeP8oSNLqHKrdMypR+63goIscipNAMH6a06MxwrhBgevVzfSNKWoZ5QtUfkZ3uB5taEOrIjxcR/T06efBihXxWV479TeRjmczFpJRVsknhXj6Z1+/3mwOs2DO7JQbyjwIDAQAB";

		// Setup runs asynchronously; its listener only returns early on failure or disposal and
		// stores nothing.
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;
			}
		});
		buyButton = (Button) findViewById(R.id.buyButton);
		// The list request starts right away, independent of billing setup; its overlay stays
		// visible until populateListBalti or an error path hides it or finishes the activity.
		new LoadBalti().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// very important:
		if (mHelper != null) {
			// Disposing and nulling mHelper is what makes the billing callbacks above bail out
			// after the activity is destroyed.
			mHelper.dispose();
			mHelper = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set screen name.
		mTracker.setScreenName(name);

		// Send a screen view.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onBackPressed() {
	  super.onBackPressed();
	  this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	
	/**
	 * Handles the buy button: logs an analytics event, makes a fresh uuid used as the developer
	 * payload, and picks a request code.
	 */
	public void buyClick(View v) {
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Cumpara promovare balta").build());
		uuid = "";
		uuid = UUID.randomUUID().toString();
		
		// Generate a random integer value.
		Random generator = new Random(); 
		// nextInt(10000) gives 0 to 9999, so after adding 1000 the request code lies in 1000 to
		// 10999; for example, 4321 becomes 5321. The same number is sent as randomNumber to the
		// server.
		randomInt = generator.nextInt(10000);
		randomInt = randomInt + 1000;

		// If the helper reports no subscription support, the click does nothing beyond the
		// analytics event and the new uuid.
		if (mHelper.subscriptionsSupported()) {
			// Use a custom wait screen while we wait for the purchase callback.
			if(!numeBaltaSponsored.equals(" Alegeti o balta")) {
				if(!check_balta_already_sponsored){
					setWaitScreen(true);	

					mHelper.launchPurchaseFlow(this, ITEM_GOOGLE_ID, "subs", randomInt,
							mPurchaseFinishedListener, uuid); 
				}else{
					Toast.makeText(SponsorizareBalta.this, "Aceasta balta este deja sponsorizata de altcineva.", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(SponsorizareBalta.this, "Alegeti o balta din lista de mai sus", Toast.LENGTH_LONG).show();
			}
		}
	}


	/** Verifies the developer payload of a value_purchased. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		// Compares with the uuid from the latest buyClick, so only the purchase started by that
		// click passes; each new click replaces uuid.
		return payload.equals(uuid); 
	}
	
	/**
	 * Shows or hides the same overlay that the background tasks toggle.
	 */
	void setWaitScreen(boolean set) {
		findViewById(R.id.relative_progress_bar).setVisibility(set ? View.VISIBLE : View.GONE);
	}

	// Form-encodes a POST parameter value
	private static String encodeParam(Object value) throws IOException {
		// String.valueOf turns null into the text "null", and spaces become '+'; for example,
		// "Lacul Mare" becomes "Lacul+Mare".
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * Builds the spinner from listNumeBalta and attaches the selection logic; it reads balti and
	 * balti_sponsorizate as set by LoadBalti just before the call.
	 */
	public void populateListBalti() {

		Spinner mySpinnerNumeBalta = (Spinner) findViewById(R.id.mySpinnerNumeBalta);

		// The HashSet drops duplicate names before sorting, so each name appears once even when
		// the server lists it several times.
		Set<String> uniqueNumeBalta = new HashSet<String>(listNumeBalta);

		arrayUniqueNumeBalta.clear();

		for(String value : uniqueNumeBalta) {
			arrayUniqueNumeBalta.add(value);
		}

		// Natural String order puts the placeholder, which begins with a space, ahead of names
		// starting with a letter or digit, keeping it first.
		Collections.sort(arrayUniqueNumeBalta);

		ArrayAdapter<String> adapterNumeBalta = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrayUniqueNumeBalta);
		adapterNumeBalta
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinnerNumeBalta .setAdapter(adapterNumeBalta);

		// Set item Selected listener
		mySpinnerNumeBalta .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {

				String selectedFilterItem = parent.getItemAtPosition(pos).toString();
				numeBaltaSponsored = selectedFilterItem;
				
				try {
				// There is no break: if several entries share the selected name, the last one's
				// productId and googlePaymentID win. Selecting the placeholder matches nothing and
				// leaves the previous ids in place.
				for(int j = 0; j < balti.length(); j++) {
					JSONObject d = balti.getJSONObject(j);
					String numeBalta = d.getString("numeBalta");
					String productIdBalta = d.getString("productId");
					String googlePaymentID = d.getString("googlePaymentID");

					if (numeBaltaSponsored.equals(numeBalta)) {
						ITEM_ID = productIdBalta;
						ITEM_GOOGLE_ID = googlePaymentID;
					}

				}
				// A matching sponsored entry decides the flag and stops the scan: owned by someone
				// else sets it true with a warning, owned by this user sets it false. Entries with
				// other names set it to false and the scan continues, so with entries present but
				// no match it ends false.
				for(int i = 0; i < balti_sponsorizate.length(); i++) {
					JSONObject c = balti_sponsorizate.getJSONObject(i);

					String nume_balta_sponsored = c.getString("numeBaltaSponsored");
					String user_sponsored = c.getString("userSponsored");

					if (numeBaltaSponsored.equals(nume_balta_sponsored)) {
						if (!uniqueID.equals(user_sponsored)) {
							Toast.makeText(SponsorizareBalta.this, "Aceasta balta este deja sponsorizata de altcineva.", Toast.LENGTH_LONG).show();
							check_balta_already_sponsored = true;
							return;
						} else {
							check_balta_already_sponsored = false;
							return;
						}
					} else {
						check_balta_already_sponsored = false;
					}
				}	

			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// The loading overlay shown by LoadBalti is hidden here after a successful load.
		this.runOnUiThread(new Runnable() {
			public void run() {
				RelativeLayout relativeProgressBar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
				relativeProgressBar.setVisibility(View.GONE);
			}
		});

	}
	
	/**
	 * Posts the verified purchase details to the insert web service and acts on its JSON reply of
	 * success and message.
	 */
	private class InsertGooglePaymentTask extends AsyncTask<Void, Void, String> { 
		
		HttpURLConnection httpUrlConnection = null;
	    URL url = null;

		  @Override 
	        protected void onPreExecute(){ 
	        	SponsorizareBalta.this.runOnUiThread(new Runnable() {
	        		public void run() {
	        			RelativeLayout relativeProgressBar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
	        			relativeProgressBar.setVisibility(View.VISIBLE);
	            	}
	            });
	        }
		  
		@Override
		protected String doInBackground(Void... unsued) {
			try {

				url = new URL("https://www.webservice-host.example/preview/android_la_pescuit/webservice/insert_google_payment.php");
			    // Every string value passes through encodeParam; randomInt and purchaseState are
			    // ints, whose digits need no encoding. productId is sent as ITEM_ID from the
			    // selected entry, not the productId parsed from the purchase.
			    String postParameters =
			    "uniqueID=" + encodeParam(uniqueID) 
			    + "&randomNumber=" + randomInt
			    + "&developer_payload=" + encodeParam(developerPayload) 
			    + "&item_purchased=" + encodeParam(numeBaltaSponsored)
			    + "&value_purchased=" + encodeParam(value_purchased)
			    + "&orderId=" + encodeParam(orderId)
			    + "&autoRenewing=" + encodeParam(autoRenewing)
			    + "&packageName=" + encodeParam(packageName)
			    + "&productId=" + encodeParam(ITEM_ID)
			    + "&googlePaymentId=" + encodeParam(ITEM_GOOGLE_ID)
			    + "&purchaseTime=" + encodeParam(purchaseTime)
			    + "&purchaseState=" + purchaseState
			    + "&purchaseToken=" + encodeParam(purchaseToken) 
			    + "&purchaseSignature=" + encodeParam(purchaseSignature);

				httpUrlConnection = (HttpURLConnection) url.openConnection();

				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);

				httpUrlConnection.setConnectTimeout(30000);
				httpUrlConnection.setReadTimeout(30000);

				//Set the request method to POST.
				httpUrlConnection.setRequestMethod("POST");

				httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());


				os.write(postParameters.toString().getBytes("UTF-8"));
				os.flush();
				os.close();

				// The body is read whatever the status code; for error statuses,
				// HttpURLConnection's getInputStream throws IOException, which is only printed.
				int responseCode = httpUrlConnection.getResponseCode();
				String responseMessage = httpUrlConnection.getResponseMessage();

				InputStream        stream = new BufferedInputStream (httpUrlConnection.getInputStream ());
				BufferedReader     reader = new BufferedReader (new InputStreamReader (stream));
				StringBuilder      result = new StringBuilder ();

				String line = null;

				while ((line = reader.readLine()) != null ) {
					result.append(line).append("\n");
				}

				reader.close();
				sResponse_insert = result.toString();

				stream.close();

				httpUrlConnection.disconnect();

				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// After any exception this returns whatever sResponse_insert already held, null if no
			// insert has finished before, and onPostExecute then shows nothing.
			return sResponse_insert;


		}
		
		@Override
        protected void onPostExecute(String result){
			
			SponsorizareBalta.this.runOnUiThread(new Runnable() {
        		public void run() {
        			RelativeLayout relativeProgressBar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
        			relativeProgressBar.setVisibility(View.GONE);
            	}
            });
			
			try {
				// Reads the field rather than the result parameter; both hold the same value.
				// success 0 shows the server message and keeps the activity open; any other value
				// also opens BaltiSponsorizate with the user extras and finishes this activity.
				if(sResponse_insert != null) {

					JSONObject JResponse = new JSONObject(sResponse_insert);
					
					int success_insert = JResponse.getInt("success");
					message_insert = JResponse.getString("message");

					if(success_insert == 0) {
						Toast.makeText(SponsorizareBalta.this, message_insert, Toast.LENGTH_LONG).show();	
					} else {
						Toast.makeText(SponsorizareBalta.this, message_insert, Toast.LENGTH_LONG).show();
						Intent baltiIntent = new Intent(SponsorizareBalta.this, BaltiSponsorizate.class);// Intent is used to switch from one activity to another			
						baltiIntent.putExtra("uniqueID", uniqueID);
						baltiIntent.putExtra("firstName", firstName);
						baltiIntent.putExtra("lastName", lastName);

						startActivity(baltiIntent);
						finish();
					}
				}
			} catch (JSONException e) {
				// Reached when the reply is not JSON or lacks success or message.
				e.printStackTrace();
				Toast.makeText(SponsorizareBalta.this, "Sponsorizarea nu a putut fi adaugata in baza de date. Va rugam trimiteti-ne un mesaj prin intermediul meniului Sugestii.", Toast.LENGTH_LONG).show();
			}

		}
	}
	
	/**
	 * Downloads the balti list and existing sponsorships for uniqueID, fills listNumeBalta and the
	 * two JSON arrays, then calls populateListBalti.
	 */
	class LoadBalti extends AsyncTask<Void, Void, String> { 

		@Override 
		protected void onPreExecute(){ 
			super.onPreExecute(); 
			
			SponsorizareBalta.this.runOnUiThread(new Runnable() {
         		public void run() {
         			RelativeLayout relativeProgressBar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
         			relativeProgressBar.setVisibility(View.VISIBLE);
             	}
             });
		}

		@Override 
		protected String doInBackground(Void... params) { 

			HttpURLConnection httpUrlConnection = null;
			URL url = null;

			try {

				url = new URL("https://www.webservice-host.example/preview/android_la_pescuit/webservice/get_balti.php");

				String postParameters = "uniqueID="+ encodeParam(uniqueID);
				
				httpUrlConnection = (HttpURLConnection) url.openConnection();

				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);

				httpUrlConnection.setConnectTimeout(30000);
				httpUrlConnection.setReadTimeout(30000);

				//Set the request method to POST.
				httpUrlConnection.setRequestMethod("POST");

				httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
				os.write(postParameters.toString().getBytes("UTF-8"));

				os.flush();
				os.close();

				int serverResponseCode = httpUrlConnection.getResponseCode();
				String serverResponseMessage = httpUrlConnection.getResponseMessage();
				
				Log.d(TAG, "serverResponseCode = " + serverResponseCode + ", serverResponseMessage = " + serverResponseMessage);

				// Only status 200 is read; any other status, and every exception below, stores the
				// literal text "null", which onPostExecute treats as no reply.
				if(serverResponseCode == 200) {

					InputStream        stream = new BufferedInputStream (httpUrlConnection.getInputStream ());
					BufferedReader     reader = new BufferedReader (new InputStreamReader (stream));
					StringBuilder      result = new StringBuilder ();

					String line = null;

					while ((line = reader.readLine()) != null ) {
						result.append(line).append("\n");
					}

					reader.close();
					sResponse_balti = "";
					sResponse_balti = result.toString();

					stream.close();

					httpUrlConnection.disconnect();
				} else {
					
					sResponse_balti = "null";	
				}

			} catch (MalformedURLException e) {
				sResponse_balti = "null";
				e.printStackTrace();
			} catch (ProtocolException e) {
				sResponse_balti = "null";
				e.printStackTrace();
			} catch (IOException e) {
				sResponse_balti = "null";
				e.printStackTrace();
			}

			return sResponse_balti;
		}
		
		@Override 
		protected void onPostExecute(String result) { 
			super.onPostExecute(result); 

			Log.d(TAG, "result = " + result);

			// "null" leads to a toast and finishes the activity, since nothing can be picked
			// without the list.
			if(result.equals("null")) {
				SponsorizareBalta.this.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(SponsorizareBalta.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
						finish();
					}								
				});
			} else {
				try {

					JSONObject JResponse = new JSONObject(result);
					int success_balti = JResponse.getInt("success");
					String message_balti = JResponse.getString("message");

					// balti entries need numeBalta here, and the spinner listener later reads
					// their productId and googlePaymentID; balti_sponsorizate entries need
					// numeBaltaSponsored and userSponsored. listNumeBalta is rebuilt each time
					// with the placeholder first.
					if(success_balti == 1) {

						balti = JResponse.getJSONArray("balti");						
					    listNumeBalta.clear();
					    
					    listNumeBalta.add(" Alegeti o balta");
						
						for(int i = 0; i < balti.length(); i++) {
							JSONObject c = balti.getJSONObject(i);
	
							String numeBalta = c.getString("numeBalta");
							listNumeBalta.add(numeBalta);
						}
						
						balti_sponsorizate = JResponse.getJSONArray("balti_sponsorizate");
						populateListBalti();

					} else {

						// A success value other than 1 ends the activity after a toast.
						SponsorizareBalta.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(SponsorizareBalta.this, "nu s-au putut prelua baltile de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
								finish();
							}								
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Unlike the other failures, a malformed reply hides the overlay and keeps the
					// activity open.
					SponsorizareBalta.this.runOnUiThread(new Runnable() {
			            public void run() {
			            	RelativeLayout relativeProgressBar = (RelativeLayout) findViewById(R.id.relative_progress_bar);
			    			relativeProgressBar.setVisibility(View.GONE);
			    			Toast.makeText(SponsorizareBalta.this, "nu s-au putut prelua baltile de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
			            }
			        });
				}
			}
		}
	}
}
