/*
 * Binds sponsored entries, given as five parallel arrays, to rows of the single_balta_sponsorizata
 * layout, reusing a recycled row when the ListView supplies one. Each row shows the name, the
 * order id, a da/nu auto-renew flag and the expiry date formatted from epoch milliseconds.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BaltiSponsorizateAdapter extends BaseAdapter {

    private Activity activity;
    private String[] numeBalta;
    private String[] orderId;
    private String[] autoRenewing;
    private String[] purchaseTime;
    private String[] expiryTime;
    private long longExpiryTime;
    private long longPurchaseTime;
    private static LayoutInflater inflater=null;
    private String startTime;
    private String endTime;
    private String reinnoire;

    public BaltiSponsorizateAdapter(Activity myactivity, String[] mynumeBalta, String[] myorderId, String[] myautoRenewing, String[] mypurchaseTime, String[] myexpiryTime) {
        activity = myactivity;
        numeBalta = mynumeBalta;
        orderId = myorderId;
        autoRenewing = myautoRenewing;
        purchaseTime = mypurchaseTime;
        expiryTime = myexpiryTime;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count follows numeBalta. The other arrays must be at least as long, because
        // getView indexes them all by the same position.
        return numeBalta.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.single_balta_sponsorizata, null);
        }

        TextView textNumeBaltaSponsorizata = (TextView) vi.findViewById(R.id.numeBaltaSponsorizata);
        textNumeBaltaSponsorizata.setText("Nume balta: " + numeBalta[position]);

        TextView textOrderId = (TextView) vi.findViewById(R.id.orderId);
        textOrderId.setText("Cerere numar: " + orderId[position]);

        TextView textAutoRenewing = (TextView) vi.findViewById(R.id.autoRenewing);
        // Only the exact string "true" gives "da"; any other value, such as "True", gives "nu".
        if (autoRenewing[position].equals("true")) {
            reinnoire = "da";
        } else {
            reinnoire = "nu";
        }
        textAutoRenewing.setText("Reinnoire automata: " + reinnoire);

        TextView textExpiryTime = (TextView) vi.findViewById(R.id.expiryTime);
        // expiryTime must be a decimal count of milliseconds since the epoch, or Long.parseLong
        // throws NumberFormatException. For example, "0" is shown as 01/01/1970, because midnight
        // UTC is 01:00 on that day in GMT+1.
        longExpiryTime = Long.parseLong(expiryTime[position]);
        Date date2 = new Date(longExpiryTime);
        TimeZone timezone2 = TimeZone.getTimeZone("GMT+1");
        // A new formatter is built for each row and pinned to GMT+1, so the date shown does not
        // depend on the device's time zone.
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        sdf2.setTimeZone(timezone2);
        endTime = sdf2.format(date2);
        textExpiryTime.setText("Data expirarii: " + endTime);

        return vi;
    }
}
