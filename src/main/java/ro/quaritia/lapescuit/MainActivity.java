/*
 * Home screen of the app: it greets the user by the first name passed in the launching intent,
 * sends that user's identity extras on to the other screens, and lets the user share a link on
 * Facebook. The Facebook SDK is initialized before the layout is set, and one CallbackManager
 * receives both the login and the share-dialog results through onActivityResult. Sharing runs from
 * loginOnFb, through a login when there is no current token, to shareOnFb. Each login and share
 * outcome hides the progress overlay that loginOnFb made visible. Button handlers and onResume
 * send analytics hits through the tracker taken from the application object.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.Set;

public class MainActivity extends Activity {
    /**
     * Sent as the analytics screen name on every onResume.
     */
    private String name = "MainActivity";
    private Tracker mTracker;
    /**
     * The four identity fields are filled from intent extras in onCreate and passed on unchanged
     * to the screens opened here; any of them is null when the launching intent lacks that extra.
     */
    private String uniqueID;
    private String firstName;
    private String lastName;
    private String signupDate;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    /**
     * Shared by the login and share callbacks; it only delivers their results when
     * onActivityResult forwards to it.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialization comes before the ShareDialog and LoginManager calls below, which rely on
        // the SDK being set up.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main);

        // The cast only succeeds when the manifest's application class is AppCrashReporting;
        // otherwise it throws ClassCastException at startup.
        AppCrashReporting application = (AppCrashReporting) getApplication();
        mTracker = application.getDefaultTracker();

        callbackManager = CallbackManager.Factory.create();

        // The callback is registered on the LoginManager singleton, so it handles the result of
        // every login this activity starts, including the retry below.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        String FbUserID = loginResult.getAccessToken().getUserId();
                        String FbUserToken = loginResult.getAccessToken().getToken();
                        RelativeLayout relativeProgress = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                        relativeProgress.setVisibility(View.GONE);
                        if (loginResult.getAccessToken() != null) {
                            // If the user refused either requested permission, login is started
                            // again with the same two permissions, so the user is asked until they
                            // grant both or cancel; only a full grant leads on to the share
                            // dialog.
                            Set<String> deniedPermissions = loginResult.getRecentlyDeniedPermissions();
                            if (deniedPermissions.contains("public_profile") || deniedPermissions.contains("user_friends")) {
                                LoginManager.getInstance().logInWithReadPermissions(MainActivity.this, Arrays.asList("public_profile", "user_friends"));
                            }
                            else {
                                shareOnFb();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        RelativeLayout relativeProgress = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                        relativeProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // A first login that fails has no current token to read permissions from.
                        Set<String> grantedPermissions = AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getPermissions() : null;
                        // Whatever the error, the overlay is hidden and nothing else happens, so
                        // the user can tap share again.
                        RelativeLayout relativeProgress = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                        relativeProgress.setVisibility(View.GONE);
                    }
                });
        shareDialog = new ShareDialog(this);
        // Every share outcome hides the overlay and sends an "Action" event naming the outcome;
        // success and error also show a toast to the user.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                RelativeLayout relativeProgress = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                relativeProgress.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, "Mesajul a fost partajat cu succes.", Toast.LENGTH_LONG).show();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action") //category
                        .setAction("shareFB success") //action
                        .build());
            }

            @Override
            public void onCancel() {
                RelativeLayout relativeProgress = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                relativeProgress.setVisibility(View.GONE);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action") //category
                        .setAction("shareFB cancel") //action
                        .build());
            }

            @Override
            public void onError(FacebookException e) {
                RelativeLayout relativeProgress = (RelativeLayout) findViewById(R.id.relative_progress_bar);
                relativeProgress.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, "Mesajul NU a fost partajat. Reincercati.", Toast.LENGTH_LONG).show();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action") //category
                        .setAction("shareFB error") //action
                        .build());
            }

        });

        Intent myIntent = getIntent(); // gets the previously created intent
        // getStringExtra returns null for a missing key, which then travels on to every screen
        // opened from here.
        uniqueID = myIntent.getStringExtra("uniqueID");
        firstName = myIntent.getStringExtra("firstName");
        lastName = myIntent.getStringExtra("lastName");
        signupDate = myIntent.getStringExtra("signupDate");

        TextView tv_username = (TextView) findViewById(R.id.afisareUsername);
        // With no firstName extra, string concatenation makes the greeting end in the word "null".
        tv_username.setText("Bine ai venit " + firstName);
    }

    /**
     * Click handler for the share button: it shows the overlay first, so every later path has to
     * hide it. An existing token skips login and goes straight to the dialog.
     */
    public void loginOnFb(View v) {
        RelativeLayout relativeProgress = (RelativeLayout) findViewById(R.id.relative_progress_bar);
        relativeProgress.setVisibility(View.VISIBLE);
        if (AccessToken.getCurrentAccessToken() != null) {
            shareOnFb();
        }
        else {
            LoginManager.getInstance().logInWithReadPermissions(MainActivity.this, Arrays.asList("public_profile", "user_friends"));
        }
    }

    public void shareOnFb() {
        // When the dialog cannot show link content nothing is shared, and the progress overlay shown
        // by loginOnFb is hidden again.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The shared link points to this app's store page, with a title, description and
            // preview image for the post.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("Aplicatia android 'La Pescuit'")
                    .setContentDescription(
                            "Prima aplicatie Android pentru pescarii din Romania care ofera date complete despre balti si capturi." +
                                    " Iti permite sa-ti salvezi locurile de pescuit si sa afli probabilitatea de a prinde un tip de peste.")
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=ro.quaritia.lapescuit"))
                    .setImageUrl(Uri.parse("https://www.media-host.example/preview/android_la_pescuit/poze/logo7.png"))
                    .build();
            shareDialog.show(linkContent);
        } else {
            RelativeLayout relativeProgress = (RelativeLayout) findViewById(R.id.relative_progress_bar);
            relativeProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, no login or share callback would run, and the overlay would
        // stay visible.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so each resume counts as a new screen view.
        super.onResume();
        // Set screen name.
        mTracker.setScreenName(name);

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {

        super.onDestroy(); // Call the super class onDestroy to complete the activity
    }

    /**
     * Click handler: logs the event, then opens the lakes list with all four identity extras.
     */
    public void listare_balti(View v){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action") //category
                .setAction("Listare balti") //action
                .build());
        Intent baltiIntent = new Intent(this, ListareBalti.class);
        baltiIntent.putExtra("uniqueID", uniqueID);
        baltiIntent.putExtra("firstName", firstName);
        baltiIntent.putExtra("lastName", lastName);
        baltiIntent.putExtra("signupDate", signupDate);
        startActivity(baltiIntent);
    }

    public void afiseaza_magazin(View v){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action") //category
                .setAction("Magazin") //action
                .build());
        // Unlike the other screens, the shop gets a "type" extra set to "toate" in place of
        // signupDate.
        Intent magazinIntent = new Intent(this, Magazin.class);
        magazinIntent.putExtra("uniqueID", uniqueID);
        magazinIntent.putExtra("firstName", firstName);
        magazinIntent.putExtra("lastName", lastName);
        magazinIntent.putExtra("type", "toate");
        startActivity(magazinIntent);
    }

    public void arata_contul_meu(View v){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action") //category
                .setAction("My Account") //action
                .build());
        // Opens the account screen with the same four extras as the lakes list.
        Intent accountIntent = new Intent(this, MyAccount.class);
        accountIntent.putExtra("uniqueID", uniqueID);
        accountIntent.putExtra("firstName", firstName);
        accountIntent.putExtra("lastName", lastName);
        accountIntent.putExtra("signupDate", signupDate);
        startActivity(accountIntent);
    }

    public void arata_jurnal(View v){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action") //category
                .setAction("Jurnal") //action
                .build());
        // Opens the journal screen with the same four extras.
        Intent jurnalIntent = new Intent(this, Jurnal.class);
        jurnalIntent.putExtra("uniqueID", uniqueID);
        jurnalIntent.putExtra("firstName", firstName);
        jurnalIntent.putExtra("lastName", lastName);
        jurnalIntent.putExtra("signupDate", signupDate);
        startActivity(jurnalIntent);
    }

    public void arata_ajutor(View v){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action") //category
                .setAction("Help") //action
                .build());
        // Opens the help screen with the same four extras.
        Intent helpIntent = new Intent(this, Help.class);
        helpIntent.putExtra("uniqueID", uniqueID);
        helpIntent.putExtra("firstName", firstName);
        helpIntent.putExtra("lastName", lastName);
        helpIntent.putExtra("signupDate", signupDate);
        startActivity(helpIntent);
    }

    public void rate_my_app(View v){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action") //category
                .setAction("Rate my app") //action
                .build());
        // The market scheme opens the store app directly for this package.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

}
