/*
 * Fetches the comments for one place, named by the launching intent's "numeBalta" extra, and shows
 * them in a list. onCreate starts LoadComments. Its doInBackground posts the name as a form field
 * and returns the raw body, or the literal text "null" on any non-200 status or I/O error.
 * onPostExecute runs on the main thread: on "null" it shows a toast and closes the activity.
 * Otherwise it parses the JSON, fills ten index-aligned lists when success is 1 and passes them
 * through updateList to a ReadCommentsAdapter, or shows a message for other success values. A
 * progress layout is shown before the request and hidden on every outcome that keeps the activity
 * open.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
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
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadComments extends Activity {

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    /**
     * Key of the array of post objects. It is read only when success is 1, and a missing key then
     * throws JSONException into the catch in onPostExecute.
     */
    private static final String TAG_POSTS = "posts";
    /**
     * These keys are read with getString from each post object. A key absent from a post throws
     * JSONException. A JSON null value comes back as the text "null", which ReadCommentsAdapter
     * replaces with a placeholder for momeli, capturi and cantitate.
     */
    private static final String TAG_COMMENT_ID = "post_id";
    private static final String TAG_COMMENT_USERNAME = "username";
    private static final String TAG_COMMENT_FIRST_NAME = "firstName";
    private static final String TAG_COMMENT_TITLE = "title";
    private static final String TAG_COMMENT_MESSAGE = "message";
    private static final String TAG_COMMENT_MOMELI = "momeli";
    private static final String TAG_COMMENT_CAPTURI = "capturi";
    private static final String TAG_COMMENT_CANTITATE = "cantitate";
    /**
     * The photo value is a file name, which onPostExecute prefixes with the pictures path before
     * storing it.
     */
    private static final String TAG_COMMENT_PHOTO = "photo";
    private static final String TAG_COMMENT_DATA = "data";
  
    /**
     * Same key text as TAG_COMMENT_MESSAGE, but read from the top-level response object rather
     * than from each post.
     */
    private static final String TAG_MESSAGE = "message";
    /**
     * sResponse is written on the background thread and returned from doInBackground; url_photo is
     * rebuilt for each post in the parse loop.
     */
    private String numeBalta, sResponse, message, url_photo;
    private int success;
    
    /**
     * Holds the posts array from the last response whose success was 1, and stays null until then.
     */
    private JSONArray mComments = null;
    
    /**
     * The ten lists are parallel: index i in each holds a field of the same post. This holds
     * because the parse loop adds to all ten once per post and clearLists empties all ten
     * together; breaking that order would pair fields from different posts.
     */
    private ArrayList<String> listCommentID = new ArrayList<String>();
    private ArrayList<String> listCommentUsername = new ArrayList<String>();
    private ArrayList<String> listCommentFirstName = new ArrayList<String>();
    private ArrayList<String> listCommentTitle = new ArrayList<String>();
    private ArrayList<String> listCommentMessage = new ArrayList<String>();
    private ArrayList<String> listCommentMomeli = new ArrayList<String>();
    private ArrayList<String> listCommentCapturi = new ArrayList<String>();
    private ArrayList<String> listCommentCantitate = new ArrayList<String>();
    private ArrayList<String> listCommentPhoto = new ArrayList<String>();
    private ArrayList<String> listCommentData = new ArrayList<String>();
 
    // Adapter for the Content List
    ReadCommentsAdapter adapter;

    ListView list; 
    
    /**
     * Set in onCreate and used in onResume, which always runs after onCreate, so it is never null
     * there.
     */
    private Tracker mTracker;
    private String name = "ReadCommentsActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, including those in updateList and
        // in the task callbacks.
        setContentView(R.layout.activity_read_comments);
        
        // Get the name of the place which is clicked in the previous List and can be used in server query as key
        numeBalta = getIntent().getStringExtra("numeBalta");
        
        // Obtain the shared Tracker instance.
        AppCrashReporting application = (AppCrashReporting) getApplication();
        // The cast throws ClassCastException if the application object is not an
        // AppCrashReporting.
        mTracker = application.getDefaultTracker();
                
        // One request per onCreate; a recreated activity instance runs onCreate again and starts
        // another request.
        new LoadComments().execute();
    }
 
    
    @Override
    protected void onResume() {
       // A screen view is sent on each resume, so coming back to this activity from another screen
       // is counted again.
       super.onResume();
       // Set screen name.
       mTracker.setScreenName(name);

       // Send a screen view.
       mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }
    
    public void onDestroy() {
        super.onDestroy();

    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
    /**
     * Empties all ten lists together before a new parse, so entries from an earlier response are
     * not appended to and the lists stay aligned.
     */
    private void clearLists(){
        listCommentID.clear();
        listCommentUsername.clear();
        listCommentFirstName.clear();
        listCommentTitle.clear();
        listCommentMessage.clear();
        listCommentMomeli.clear();
        listCommentCapturi.clear();
        listCommentCantitate.clear();
        listCommentPhoto.clear();
        listCommentData.clear();
    }
    
    
    /**
     * Runs on the main thread from onPostExecute after the parse loop. The adapter takes arrays,
     * so each list is copied into a String array of the same length.
     */
    private void updateList(){
        
        // Change the Activity Title
        TextView  titleMessageReadComments = (TextView) findViewById(R.id.titlu);
        titleMessageReadComments.setText("Comentarii");
        
        String[] IDlist = new String[listCommentID.size()];
        // toArray fills the presized array and returns that same array.
        IDlist = listCommentID.toArray(IDlist);
       
        String[] UsernameList = new String[listCommentUsername.size()];
        UsernameList = listCommentUsername.toArray(UsernameList);
        
        String[] FirstNameList = new String[listCommentFirstName.size()];
        FirstNameList = listCommentFirstName.toArray(FirstNameList);
        
        String[] TitlesList = new String[listCommentTitle.size()];
        TitlesList = listCommentTitle.toArray(TitlesList);
        
        String[] MessageList = new String[listCommentMessage.size()];
        MessageList = listCommentMessage.toArray(MessageList);
       
        String[] MomeliList = new String[listCommentMomeli.size()];
        MomeliList = listCommentMomeli.toArray(MomeliList);
        
        String[] CapturiList = new String[listCommentCapturi.size()];
        CapturiList = listCommentCapturi.toArray(CapturiList);
        
        String[] CantitateList = new String[listCommentCantitate.size()];
        CantitateList = listCommentCantitate.toArray(CantitateList);
        
        String[] PhotosList = new String[listCommentPhoto.size()];
        PhotosList = listCommentPhoto.toArray(PhotosList);
        
        String[] DateList = new String[listCommentData.size()];
        DateList = listCommentData.toArray(DateList);
        
        list =(ListView)findViewById(R.id.list);
        // The argument order must match the adapter constructor: username, first name, title,
        // message, momeli, capturi, cantitate, photo, data. All these arrays have equal length
        // because the lists were filled together.
        adapter = new ReadCommentsAdapter(this, UsernameList,FirstNameList, TitlesList, MessageList, MomeliList, CapturiList, CantitateList, PhotosList, DateList);
        
        // Altering the divider between the list items
        Drawable myColor = ContextCompat.getDrawable(this, R.drawable.transperent_color);
        list.setDivider(myColor);
        // ListView divider height is in pixels, so 20 here is 20 px at any screen density.
        list.setDividerHeight(20);
        
        list.setAdapter(adapter);
        
        // updateList is called from the main thread, so runOnUiThread runs this hide immediately
        // instead of posting it.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // Hide the progress bar relative layout;
                RelativeLayout relativeProgressBar = (RelativeLayout)findViewById(R.id.relative_progress_bar);
                relativeProgressBar.setVisibility(View.GONE);   
        }});

    }
    
    /**
     * Background Async Task to Load all comments for each place by making HTTP Request
     * */
    public class LoadComments extends AsyncTask<Void, Void, String> { 
        /**
         * Runs on the main thread before doInBackground starts, so the progress layout stays
         * visible for the whole request.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    // Show the progress bar relative layout;
                    RelativeLayout relativeProgressBar = (RelativeLayout)findViewById(R.id.relative_progress_bar);
                    relativeProgressBar.setVisibility(View.VISIBLE);   
            }});
        }
 
        
        /**
         * Runs on a worker thread and touches no views; its return value becomes the argument of
         * onPostExecute.
         */
        protected String doInBackground(Void... arg0) {
           
            try {
                
                String link = "https://www.comments-host.example/preview/android_la_pescuit/webservice/comments3.php";

                URL url = new URL(link);
                // A single form field, URL-encoded as UTF-8. If the extra is missing,
                // String.valueOf turns null into the text "null", which is then sent as the name.
                String data = "numeBalta=" + URLEncoder.encode(String.valueOf(numeBalta), "UTF-8");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setUseCaches(false);
                conn.setDoInput(true);
                // Lets the connection take a request body; without it getOutputStream throws
                // ProtocolException.
                conn.setDoOutput(true);
                // Connect and read limits are 30 000 ms each. A timeout raises
                // SocketTimeoutException, an IOException, so the result becomes "null".
                conn.setConnectTimeout(30 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body must be written and the stream closed before getResponseCode, which
                // sends the request and waits for the status.
                OutputStream outputStream = new BufferedOutputStream(conn.getOutputStream());

                outputStream.write(data.toString().getBytes("UTF-8"));
                outputStream.flush();
                outputStream.close();

                // Only status 200 is read; any other status, including other 2xx codes, gives the
                // "null" result.
                int serverResponseCode = conn.getResponseCode();
                conn.getResponseMessage();
                // Read response...
                if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                    // Read the Response;
                    InputStream responseStream = new BufferedInputStream(conn.getInputStream());

                    // InputStreamReader without a charset uses the platform default, which is
                    // UTF-8 on Android.
                    BufferedReader responseStreamReader = new BufferedReader(
                            new InputStreamReader(responseStream));

                    StringBuilder stringBuilder = new StringBuilder();

                    String line = null;

                    // Each line gets "\n" appended, so a body is never returned as exactly "null".
                    // A server body of "null" becomes "null\n", goes to JSON parsing and throws
                    // there instead.
                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }

                    responseStreamReader.close();
                    sResponse = "";
                    sResponse = stringBuilder.toString();
                    responseStream.close();
                    conn.disconnect();

                } else {
                    // The literal text "null" is the failure marker that onPostExecute compares
                    // against.
                    sResponse = "null"; 
                }
           } catch (MalformedURLException e) {
               // MalformedURLException and ProtocolException are subclasses of IOException, so all
               // three branches give the same result. The subclasses must be caught first or the
               // code does not compile.
               sResponse = "null"; 
               e.printStackTrace();
           } catch (ProtocolException e) {
               sResponse = "null"; 
               e.printStackTrace();
           } catch (IOException e) {
               sResponse = "null"; 
               e.printStackTrace();
           }


            return sResponse;
                     
        }
        

        /**
         * Runs on the main thread. result is the body text or the marker "null", because every
         * normal path through doInBackground sets sResponse.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
           
            Log.d("Msg", "result = " + result);
            
            // Shows the toast and calls finish, so this activity closes instead of showing an
            // empty list.
            if(result.equals("null")){
                runOnUiThread(new Runnable() {
                     public void run() {
                           Toast.makeText(ReadComments.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();    
                           finish();
                     }
                });
            } else {
                try { 
                    // Cleared before parsing, so only posts from this response can be shown.
                    clearLists();
                       // Extract the JSON result that hold the database query results;
                       JSONObject JResponse = new JSONObject(result);
            
                       // Extract the value of the field success (1 on success, 2 on web service success but no records in the database, anything else on failure)
                       success = JResponse.getInt(TAG_SUCCESS);
                       // "message" is required in every response: if it is missing, getString
                       // throws even when success is 1, and the catch below runs.
                       message = JResponse.getString(TAG_MESSAGE);
                       
                       if (success == 1) {
                           mComments = JResponse.getJSONArray(TAG_POSTS);
 
                           // looping through all posts according to the json object returned
                           for (int i = 0; i < mComments.length(); i++) {
                               JSONObject c = mComments.getJSONObject(i);
                              
                               // gets the content of each tag
                               String comment_id = c.getString(TAG_COMMENT_ID);
                               String comment_username = c.getString(TAG_COMMENT_USERNAME);
                               String comment_first_name = c.getString(TAG_COMMENT_FIRST_NAME);
                               String comment_title = c.getString(TAG_COMMENT_TITLE);
                               String comment_message = c.getString(TAG_COMMENT_MESSAGE);
                               String comment_momeli = c.getString(TAG_COMMENT_MOMELI);
                               String comment_capturi = c.getString(TAG_COMMENT_CAPTURI);
                               String comment_cantitate = c.getString(TAG_COMMENT_CANTITATE);
                               String comment_photo = c.getString(TAG_COMMENT_PHOTO);
                               String comment_data = c.getString(TAG_COMMENT_DATA);
  
                               // For example, a photo value "a.jpg" is stored as the pictures path
                               // plus "a.jpg". ReadCommentsAdapter hides the image when the stored
                               // value equals the same path plus "blank.png", so the prefix here
                               // and there must match.
                               url_photo = "http://www.comments-host.example/preview/android_la_pescuit/poze/comentarii/" + comment_photo;
                                   
                               // Add the values to the ArrayLists
                               listCommentID.add(comment_id);
                               listCommentUsername.add(comment_username);
                               listCommentFirstName.add(comment_first_name);
                               listCommentTitle.add(comment_title);
                               listCommentMessage.add(comment_message);
                               listCommentMomeli.add(comment_momeli);
                               listCommentCapturi.add(comment_capturi);
                               listCommentCantitate.add(comment_cantitate);
                               listCommentPhoto.add(url_photo);
                               listCommentData.add(comment_data);
 
                           }
                           
                           // The adapter is built once, after every post has been added.
                           updateList(); 
                           
                       } else if (success == 2) { //only if $success=2 in other words no records found in the database 
                           
                           // The list view is left untouched; only this message view is shown.
                           TextView mytitlu = (TextView) findViewById(R.id.afisareMesajReadComments);
                           mytitlu.setVisibility(View.VISIBLE);
                           mytitlu.setText("Nu exista nici un comentariu. Posteaza tu primul.");
                           // getDimension already returns pixels, so the size is set in pixel
                           // units to avoid scaling it a second time.
                           mytitlu.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                   getResources().getDimension(R.dimen.titlu_comentarii_font));
                           runOnUiThread(new Runnable() {
                                public void run() {
                                      RelativeLayout relativeProgressBar = (RelativeLayout)findViewById(R.id.relative_progress_bar);
                                      relativeProgressBar.setVisibility(View.GONE);
                                }
                           }); 
                           // Otherwise the database query failed
                       } else {
                           // Reached for any other success value, for example 0.
                           TextView mytitlu = (TextView) findViewById(R.id.afisareMesajReadComments);
                           mytitlu.setVisibility(View.VISIBLE);
                           mytitlu.setText("Nu s-a putut lua legatura cu baza de date. Va rugam reincercati.");
                           mytitlu.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                   getResources().getDimension(R.dimen.titlu_comentarii_font));
                           runOnUiThread(new Runnable() {
                                public void run() {
                                      RelativeLayout relativeProgressBar = (RelativeLayout)findViewById(R.id.relative_progress_bar);
                                      relativeProgressBar.setVisibility(View.GONE);
                                }
                           }); 
                       }
                       
                   } catch (JSONException e) {
                       // On malformed JSON the progress layout is hidden, a message is shown
                       // and the list stays as it was.
                       e.printStackTrace();
                       // The progress layout is hidden here because updateList, which normally
                       // hides it, was not reached.
                       runOnUiThread(new Runnable() {
                            public void run() {
                                  RelativeLayout relativeProgressBar = (RelativeLayout)findViewById(R.id.relative_progress_bar);
                                  relativeProgressBar.setVisibility(View.GONE);
                                  Toast.makeText(ReadComments.this, "Aplicatia nu a primit raspuns de la server. Va rugam reincercati.", Toast.LENGTH_LONG).show();
                            }
                       });
                   }
            }
        }

    }
    
    
 
}
