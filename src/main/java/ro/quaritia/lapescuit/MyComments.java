/*
 * Shows the signed-in user's own comments, fetched from a web service each time the screen
 * resumes. onCreate reads the user's uniqueID and names from the launching Intent and gets the
 * analytics tracker. onResume logs a screen view, clears the nine parallel lists and starts
 * LoadMyComments. That task POSTs the uniqueID and returns the response body, or the sentinel text
 * "null" on a non-200 status or an I/O failure. onPostExecute then parses the JSON, appends one
 * entry per post to each list and calls updateMyList to build the adapter, or shows a toast or an
 * empty-state message instead.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyComments extends Activity
{
	/**
	 * The "posts" array from the latest successful response.
	 */
	private JSONArray 			myComments 		= null;
	ListView 					myList;
	/**
	 * Written by doInBackground on the worker thread and returned as the task result.
	 */
	private String 				sResponse;
	ReadMyCommentsAdapter 		myadapter;
	private Tracker 			mTracker;
	/**
	 * Read from the launching Intent's extras. uniqueID is the only value sent to the server.
	 */
	private String 				uniqueID, firstName, lastName;
	
	/**
	 * Keys read from the response. "success" and "message" are top-level; the other keys are read
	 * from each object in "posts". Both "message" constants use the same key at different levels.
	 */
	private static final String TAG_MY_SUCCESS = "success";
	private static final String TAG_MY_MESSAGE = "message";
	private static final String TAG_MY_POSTS = "posts";
	private static final String TAG_MY_COMMENT_ID = "post_id";
	private static final String TAG_MY_COMMENT_BALTA = "balta";
    private static final String TAG_MY_COMMENT_TITLE = "title";
    private static final String TAG_MY_COMMENT_MESSAGE = "message";
    private static final String TAG_COMMENT_MOMELI = "momeli";
    private static final String TAG_COMMENT_CAPTURI = "capturi";
    private static final String TAG_COMMENT_CANTITATE = "cantitate";
	private static final String TAG_MY_COMMENT_PHOTO = "photo";
	private static final String TAG_MY_COMMENT_DATA = "data";

    /**
     * Rebuilt for every post inside the parse loop; only its latest value is kept here.
     */
    private String url_photo;
    
    /**
     * Parallel lists with one entry per post, in response order, so index i in each refers to the
     * same comment.
     */
    private ArrayList<String> listMyCommentID = new ArrayList<String>();
    private ArrayList<String> listMyCommentBalta = new ArrayList<String>();
    private ArrayList<String> listMyCommentTitle = new ArrayList<String>();
    private ArrayList<String> listMyCommentMessage = new ArrayList<String>();
    private ArrayList<String> listCommentMomeli = new ArrayList<String>();
    private ArrayList<String> listCommentCapturi = new ArrayList<String>();
    private ArrayList<String> listCommentCantitate = new ArrayList<String>();
    private ArrayList<String> listMyCommentPhoto = new ArrayList<String>();
    private ArrayList<String> listMyCommentData = new ArrayList<String>();
    
    private String name = "MyCommentsActivity";

    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comments);

        Intent myIntent = getIntent();
        // getStringExtra returns null when the extra is missing, and string concatenation then
        // sends "uniqueID=null".
        uniqueID = myIntent.getStringExtra("uniqueID");
        firstName = myIntent.getStringExtra("firstName");
        lastName = myIntent.getStringExtra("lastName");

        // Obtain the shared Tracker instance.
        AppCrashReporting application = (AppCrashReporting) getApplication();
        mTracker = application.getDefaultTracker();
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // onResume runs again whenever the activity returns to the foreground. Without clearing,
        // each reload would append the same posts after the old ones.
        listMyCommentID.clear();
        listMyCommentBalta.clear();
        listMyCommentTitle.clear();
        listMyCommentMessage.clear();
        listCommentMomeli.clear();
        listCommentCapturi.clear();
        listCommentCantitate.clear();
        listMyCommentPhoto.clear();
        listMyCommentData.clear();

        // A fresh task is created each time because an AsyncTask instance can be executed only
        // once.
        new LoadMyComments().execute();
    }
    
    @Override
    public void onDestroy() 
    {
    	super.onDestroy();
    }
	
	private void updateMyList()
	{	
		((TextView)findViewById(R.id.mytitlu)).setText("Comentariile mele");
		
	    // Each list is copied into an array of exactly its size for the adapter's array-based
	    // constructor.
	    String[] ss = listMyCommentID.toArray(new String[listMyCommentID.size()]);
	    String[] bStrings = listMyCommentBalta.toArray(new String[listMyCommentBalta.size()]);
	    String[] nStrings = listMyCommentTitle.toArray(new String[listMyCommentTitle.size()]);
	    String[] jStrings = listMyCommentMessage.toArray(new String[listMyCommentMessage.size()]);
	    String[] cStrings = listCommentMomeli.toArray(new String[listCommentMomeli.size()]);
	    String[] dStrings = listCommentCapturi.toArray(new String[listCommentCapturi.size()]);
	    String[] eStrings = listCommentCantitate.toArray(new String[listCommentCantitate.size()]);
	    String[] kStrings = listMyCommentPhoto.toArray(new String[listMyCommentPhoto.size()]);
	    String[] gStrings = listMyCommentData.toArray(new String[listMyCommentData.size()]);
		
	    myList = (ListView) findViewById(R.id.myList);	
	    // A new adapter replaces any earlier one on every load.
	    myadapter = new ReadMyCommentsAdapter(MyComments.this, bStrings, nStrings, jStrings, cStrings, dStrings, eStrings, kStrings, gStrings);
	    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.transperent_color);
	    myList.setDivider(drawable);
	    // Height is in pixels; the transparent drawable turns the divider into a 20 px gap between
	    // cards.
	    myList.setDividerHeight(20);
	    myList.setAdapter(myadapter);
	    
	    // Called from onPostExecute, already on the UI thread, so this Runnable runs at once.
	    runOnUiThread(new Runnable() {
            public void run() {
        		((RelativeLayout)findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
            }
        });
	}
	
	public class LoadMyComments extends AsyncTask<Void, Void, String>
	{
		@Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute already runs on the UI thread, so the progress overlay is shown before
            // the request starts.
            runOnUiThread(new Runnable() {
                public void run() {
            		((RelativeLayout)findViewById(R.id.relative_progress_bar)).setVisibility(View.VISIBLE);
                }
            });
        }

		@Override
		protected String doInBackground(Void... args)
		{
			try
			{
				String requestURL = "https://www.api-host.example/preview/android_la_pescuit/webservice/user_comments2.php";
				URL url = new URL(requestURL);
				// The form body has a single field, built by plain concatenation.
				String httpParams = "uniqueID=" + uniqueID;
				HttpURLConnection httpUrlConnection = (HttpURLConnection)url.openConnection();
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);
				// Thirty seconds each for connecting and reading. A timeout surfaces as an
				// IOException and yields the "null" sentinel.
				httpUrlConnection.setConnectTimeout(30000);
				httpUrlConnection.setReadTimeout(30000);
				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				
				// send request
				OutputStream os = new BufferedOutputStream(httpUrlConnection.getOutputStream());
				// The body must be written and closed before getResponseCode, which completes the
				// request.
				os.write(httpParams.toString().getBytes("UTF-8"));
				os.flush();
				os.close();
				
				int serverResponseCode = 0;
				String serverResponseMessage = null;
				serverResponseCode = httpUrlConnection.getResponseCode();
				serverResponseMessage = httpUrlConnection.getResponseMessage();
				Log.d("Msg", "serverResponseCode2 = " + serverResponseCode + ", serverResponseMessage2 = " + serverResponseMessage);
				
				// Only HTTP 200 reads the body; any other status becomes the "null" sentinel.
				if(serverResponseCode == HttpURLConnection.HTTP_OK){
					InputStream responseStream = new BufferedInputStream(httpUrlConnection.getInputStream());
					BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
					String line = "";
					StringBuilder stringBuilder = new StringBuilder();
					// Every line, including the last, gets a trailing newline. A body that reads
					// exactly "null" therefore becomes "null\n" and does not match the sentinel.
					while ((line = responseStreamReader.readLine()) != null){
						stringBuilder.append(line).append("\n");
					}
					responseStreamReader.close();
					sResponse = "";
					sResponse = stringBuilder.toString();
					responseStream.close();
					httpUrlConnection.disconnect();
				} else{
					sResponse = "null";
				}
			} 
			catch (MalformedURLException e)
			{
				sResponse = "null";
				e.printStackTrace();
			} 
			catch (ProtocolException e) {
				sResponse = "null";
				e.printStackTrace();
			} 
			catch (IOException e) {
				sResponse = "null";
				e.printStackTrace();		
			}
			return sResponse;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
            Log.d("Msg", "result = " + result);
            
            // Sentinel set by doInBackground for a non-200 status or a caught exception.
            if (result.equals("null"))
            {
            	runOnUiThread(new Runnable() {
                    public void run() {
                		Toast.makeText(
                                MyComments.this,
                                "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.",
                                Toast.LENGTH_LONG).show();
                		// Closes the screen after the toast, so the user returns to the previous
                		// activity.
                		finish();
                    }
                });
            }
            else
            {
	            try
				{
					JSONObject JResponse = new JSONObject(result);
					// Both "success" and "message" must be present; if either is missing, getInt
					// or getString throws and the JSONException branch runs.
					int success = JResponse.getInt(TAG_MY_SUCCESS);
					String message = JResponse.getString(TAG_MY_MESSAGE);
					if (success == 1)
					{
						myComments = JResponse.getJSONArray(TAG_MY_POSTS);
						// Every post needs all nine keys. If one is missing, getString throws
						// partway through, the lists keep the posts added so far, and updateMyList
						// is not reached.
						for (int i = 0; i < myComments.length(); i++)
						{
							JSONObject c = myComments.getJSONObject(i);
							String my_comment_id = c.getString(TAG_MY_COMMENT_ID);
							String my_comment_balta = c.getString(TAG_MY_COMMENT_BALTA);
							String my_comment_title = c.getString(TAG_MY_COMMENT_TITLE);
							String my_comment_message = c.getString(TAG_MY_COMMENT_MESSAGE);
							String comment_momeli = c.getString(TAG_COMMENT_MOMELI);
		        			String comment_capturi = c.getString(TAG_COMMENT_CAPTURI);
		        			String comment_cantitate = c.getString(TAG_COMMENT_CANTITATE);
							String my_comment_photo = c.getString(TAG_MY_COMMENT_PHOTO);
							String my_comment_data = c.getString(TAG_MY_COMMENT_DATA);
							
							// The stored photo value is a full URL: the comment-photo directory
							// plus the file name from the response.
							url_photo = "http://www.api-host.example/preview/android_la_pescuit/poze/comentarii/" + my_comment_photo;
							
							listMyCommentID.add(my_comment_id);
		        			listMyCommentBalta.add(my_comment_balta);
		        			listMyCommentTitle.add(my_comment_title);
		        			listMyCommentMessage.add(my_comment_message);
		        			listCommentMomeli.add(comment_momeli);
		        			listCommentCapturi.add(comment_capturi);
		        			listCommentCantitate.add(comment_cantitate);
		        			listMyCommentPhoto.add(url_photo);
		        			listMyCommentData.add(my_comment_data);

	                    }
						// An empty "posts" array with success 1 still builds an empty list and
						// hides the progress overlay.
						updateMyList();
					} 
					else
					{
						runOnUiThread(new Runnable() {
		                    public void run() {
		                		((RelativeLayout)findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
		                		
		                		TextView mytitlu = (TextView)findViewById(R.id.mytitlu);
		                		// When success is anything but 1, for example 0, the title is
		                		// replaced with the no-comments hint. Its size comes from a
		                		// dimension resource applied in pixels.
		                		mytitlu.setText("Nu exista comentarii. Posteaza primul tau comentariu accesand pagina baltii.");
		                		mytitlu.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.titlu_comentarii_font));
		                    }
		                });
					}
				} 
	            catch (JSONException e)
				{
					// A parse failure hides the progress overlay and shows a toast but, unlike the
					// "null" case, leaves the activity open.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
	                    public void run() {
	                		((RelativeLayout)findViewById(R.id.relative_progress_bar)).setVisibility(View.GONE);
	                		Toast.makeText(MyComments.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
	                    }
	                });
				} 
            }
		}
	}
}
