/*
 * Binds a list of ads to ListView rows, with each ad held as entries at the same position in
 * several parallel arrays. getView either inflates a new row or reuses the recycled one, then
 * fills the text fields and passes the picture URL to an ImageLoader created once per adapter. The
 * sponsored flag is fixed at construction and picks one row layout for every row. "no" gives the
 * full layout with price and date; any other value gives the sponsored layout with titlu, judet
 * and picture only.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AnunturiAdapter extends BaseAdapter {

    private Activity activity;
    private String[] categorie;
    private String[] favorit;
    private String[] titlu;
    private String[] tip;
    private String[] poza;
    private String[] judet;
    private String[] data;
    private int[] pret;
    private String sponsored;
    /**
     * Static, so all adapter instances share one inflater, and each constructor call overwrites it
     * with an inflater from its own activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;

    /**
     * Keeps the array references as given, and getView indexes every array by the same row
     * position. A null mysponsored makes getView throw NullPointerException on its first equals
     * call.
     */
    public AnunturiAdapter(Activity myactivity, String[] mycategorie, String[] myfavorit, String[] mytitlu, String[] mytip, String[] mypoza, String[] myjudet, String[] mydata, int[] mypret, String mysponsored) {
        activity = myactivity;
        categorie = mycategorie;
        tip = mytip;
        favorit = myfavorit;
        titlu = mytitlu;
        poza = mypoza;
        judet = myjudet;
        data = mydata;
        pret = mypret;
        sponsored = mysponsored;

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        // The row count comes from data alone, even in sponsored mode where data is not displayed.
        // A titlu, judet or poza array shorter than data raises ArrayIndexOutOfBoundsException in
        // getView.
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than an ad, so callers get an Integer and must look
        // the values up in the arrays themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;

        // A row is inflated only when the ListView has none to recycle. Because sponsored never
        // changes, a recycled view always comes from the same layout this branch would inflate, so
        // its view ids can be looked up directly.
        if(convertView==null) {
            if (sponsored.equals("no")) {
                vi = inflater.inflate(R.layout.single_anunt, null);

                TextView textNume = (TextView) vi.findViewById(R.id.titlu_anunt);
                textNume.setText(titlu[position]);

                TextView textJudet = (TextView) vi.findViewById(R.id.judet_anunt);
                textJudet.setText(judet[position]);

                TextView textTaxa = (TextView) vi.findViewById(R.id.pret_anunt);
                // The price is shown as the integer followed by " RON", so 150 gives "150 RON".
                textTaxa.setText(pret[position] + " RON");

                TextView dataAnunt = (TextView) vi.findViewById(R.id.data_anunt);
                dataAnunt.setText(data[position]);

                ImageView image = (ImageView) vi.findViewById(R.id.image);
                // When the picture URL equals this fixed string exactly, the ad gets no image: the
                // view is removed from layout with GONE instead of being left blank.
                if (poza[position].equals("http://www.anunturi-server.example/preview/android_la_pescuit/poze/anunturi/blank.png")) {
                    image.setVisibility(View.GONE);
                } else {
                    // VISIBLE is set explicitly because a recycled row may still be GONE from an
                    // earlier ad without a picture.
                    image.setVisibility(View.VISIBLE);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setAdjustViewBounds(true);
                    imageLoader.DisplayImage(poza[position], image);
                }
            }
            else {
                // Sponsored rows show only titlu, judet and picture; pret and data are not read
                // here.
                vi = inflater.inflate(R.layout.single_anunt_sponsored, null);

                TextView textNume = (TextView) vi.findViewById(R.id.titlu_anunt);
                textNume.setText(titlu[position]);

                TextView textJudet = (TextView) vi.findViewById(R.id.judet_anunt);
                textJudet.setText(judet[position]);

                ImageView image = (ImageView) vi.findViewById(R.id.image);
                if (poza[position].equals("http://www.anunturi-server.example/preview/android_la_pescuit/poze/anunturi/blank.png")) {
                    image.setVisibility(View.GONE);
                } else {
                    image.setVisibility(View.VISIBLE);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setAdjustViewBounds(true);
                    imageLoader.DisplayImage(poza[position], image);
                }
            }
        }
        else {
            // Recycled rows refill every field, because the view still shows the values of the ad
            // it was last bound to.
            if (sponsored.equals("no")) {
                TextView textNume = (TextView) vi.findViewById(R.id.titlu_anunt);
                textNume.setText(titlu[position]);

                TextView textJudet = (TextView) vi.findViewById(R.id.judet_anunt);
                textJudet.setText(judet[position]);

                TextView textTaxa = (TextView) vi.findViewById(R.id.pret_anunt);
                textTaxa.setText(pret[position] + " RON");

                TextView dataAnunt = (TextView) vi.findViewById(R.id.data_anunt);
                dataAnunt.setText(data[position]);

                ImageView image = (ImageView) vi.findViewById(R.id.image);
                if (poza[position].equals("http://www.anunturi-server.example/preview/android_la_pescuit/poze/anunturi/blank.png")) {
                    image.setVisibility(View.GONE);
                } else {
                    image.setVisibility(View.VISIBLE);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setAdjustViewBounds(true);
                    imageLoader.DisplayImage(poza[position], image);
                }
            }
            else {
                TextView textNume = (TextView) vi.findViewById(R.id.titlu_anunt);
                textNume.setText(titlu[position]);

                TextView textJudet = (TextView) vi.findViewById(R.id.judet_anunt);
                textJudet.setText(judet[position]);

                ImageView image = (ImageView) vi.findViewById(R.id.image);
                if (poza[position].equals("http://www.anunturi-server.example/preview/android_la_pescuit/poze/anunturi/blank.png")) {
                    image.setVisibility(View.GONE);
                } else {
                    image.setVisibility(View.VISIBLE);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setAdjustViewBounds(true);
                    imageLoader.DisplayImage(poza[position], image);
                }
            }
        }
        return vi;
    }
}
