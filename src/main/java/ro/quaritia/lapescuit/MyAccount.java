/*
 * Shows the signed-in user's name and signup date and sends each button to another of the user's
 * screens. Every button handler goes through deschide, which logs an analytics event and builds an
 * intent carrying uniqueID, firstName and lastName. The suggestions button also adds signupDate.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Contul utilizatorului: numele si data inscrierii, plus butoanele catre ecranele lui.
 */
public class MyAccount extends Activity {
    private String name = "MyAccountActivity";
    private Tracker mTracker;
    private String uniqueID;
    private String firstName;
    private String lastName;
    private String signupDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        AppCrashReporting application = (AppCrashReporting) getApplication();
        mTracker = application.getDefaultTracker();

        Intent myIntent = getIntent();
        uniqueID = myIntent.getStringExtra("uniqueID");
        firstName = myIntent.getStringExtra("firstName");
        lastName = myIntent.getStringExtra("lastName");
        // signupDate is both shown here and forwarded to Sugestii.
        signupDate = myIntent.getStringExtra("signupDate");

        TextView tv_nume = (TextView) findViewById(R.id.contNumeUtilizator);
        tv_nume.setText(firstName + " " + lastName);
        TextView tv_data = (TextView) findViewById(R.id.contDataInscrierii);
        // cont_data_inscrierii is a format string, and signupDate fills its placeholder.
        tv_data.setText(getString(R.string.cont_data_inscrierii, signupDate));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /** BUTOANE **/

    private Intent deschide(Class<?> ecran, String actiune) {
        // Logs the action label as an event, then returns an intent the caller may extend before
        // starting it, as trimite_sugestii does.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction(actiune)
                .build());
        Intent intent = new Intent(this, ecran);
        intent.putExtra("uniqueID", uniqueID);
        intent.putExtra("firstName", firstName);
        intent.putExtra("lastName", lastName);
        return intent;
    }

    /**
     * Each handler takes a View so the layout can bind it as an onClick method; its string is the
     * action label recorded in analytics.
     */
    public void comentariile_mele(View v) {
        startActivity(deschide(MyComments.class, "My comments"));
    }

    public void sponsorizeaza_balta(View v) {
        startActivity(deschide(SponsorizareBalta.class, "Sponsorizare balta"));
    }

    public void baltile_sponsorizate(View v) {
        startActivity(deschide(BaltiSponsorizate.class, "Balti sponsorizate"));
    }

    public void trimite_sugestii(View v) {
        Intent sugestiiIntent = deschide(Sugestii.class, "Sugestii");
        // Only this screen receives signupDate in addition to the identity extras.
        sugestiiIntent.putExtra("signupDate", signupDate);
        startActivity(sugestiiIntent);
    }

    public void locurile_mele(View v) {
        startActivity(deschide(MyLocations.class, "My locations"));
    }

    public void anunturile_mele(View v) {
        startActivity(deschide(MyAnunturi.class, "My anunturi"));
    }
}
