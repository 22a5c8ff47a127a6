/*
 * Adapter for a list of journal entries held as parallel string arrays, where index i in every
 * array describes row i. getView fills a single_jurnal row with labelled text, shows the
 * coordinates and an arrow only when a latitude is known, and passes taps on the row's delete and
 * edit icons to a callback with that row's id. The row count comes from the lake-name array, so
 * every other array must be at least that long.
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

public class JurnalAdapter extends BaseAdapter {

    private Activity activity;

    private String[] jurnalIdItem;
    private String[] jurnalNumeBalta;
    private String[] jurnalCapturi;
    private String[] jurnalMomeli;
    private String[] jurnalCantitate;
    private String[] jurnalAlteDetalii;
    private String[] jurnalLatitudine;
    private String[] jurnalLongitudine;
    private String[] jurnalTitluPozitie;
    private String[] jurnalData;

    /**
     * Static and shared by all instances; each constructor call replaces it with an inflater from
     * its own activity.
     */
    private static LayoutInflater inflater = null;

    private JurnalAdapterCallback callback;

    public JurnalAdapter(Activity act,
        String[] idItems,
        String[] numeBalte,
        String[] capturi,
        String[] momeli,
        String[] cantitate,
        String[] alteDetalii,
        String[] latitudini,
        String[] longitudini,
        String[] titluPozitii,
        String[] date) {

        activity = act;

        jurnalIdItem = idItems;
        jurnalNumeBalta = numeBalte;
        jurnalCapturi = capturi;
        jurnalMomeli = momeli;
        jurnalCantitate = cantitate;
        jurnalAlteDetalii = alteDetalii;
        jurnalLatitudine = latitudini;
        jurnalLongitudine = longitudini;
        jurnalTitluPozitie = titluPozitii;
        jurnalData = date;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // Row count comes from this one array; a shorter array elsewhere makes getView throw for
        // the later rows.
        return jurnalNumeBalta.length;
    }

    public Object getItem(int position) {
        // Returns the position itself, boxed, not the entry data.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Recycled rows are reused as they are; every text and the arrow's visibility are set on
        // each call, so nothing from an earlier position shows through.
        if (convertView == null)
            vi = inflater.inflate(R.layout.single_jurnal, null);

        TextView textJurnalNumeBalta = (TextView) vi.findViewById(R.id.jurnalNumeBalta);
        textJurnalNumeBalta.setText("Nume balta: " + jurnalNumeBalta[position]);

        TextView textJurnalCapturi = (TextView) vi.findViewById(R.id.jurnalCapturi);
        textJurnalCapturi.setText("Capturi: " + jurnalCapturi[position]);

        TextView textJurnalCantitate = (TextView) vi.findViewById(R.id.jurnalCantitate);
        textJurnalCantitate.setText("Cantitate: " + jurnalCantitate[position] + " Kg");

        TextView textJurnalMomeli = (TextView) vi.findViewById(R.id.jurnalMomeli);
        textJurnalMomeli.setText("Momeli: " + jurnalMomeli[position]);

        TextView textJurnalAlteDetalii = (TextView) vi.findViewById(R.id.jurnalAlteDetalii);
        textJurnalAlteDetalii.setText("Alte detalii: " + jurnalAlteDetalii[position]);

        // daca exista coordonate, se arata sageata
        if (jurnalLatitudine[position].equals("nespecificata") || jurnalLatitudine[position].equals("")) {

            TextView textJurnalPozitie = (TextView) vi.findViewById(R.id.jurnalPozitie);
            textJurnalPozitie.setText("Pozitie: nespecificata");

            // se ascunde sageata
            ImageView jurnalArrow = (ImageView) vi.findViewById(R.id.jurnalArrow);
            jurnalArrow.setVisibility(View.GONE);

        } else {

            TextView textJurnalPozitie = (TextView) vi.findViewById(R.id.jurnalPozitie);
            // For example, latitude "45.1" and longitude "26.3" show as "Pozitie: 45.1, 26.3".
            textJurnalPozitie.setText("Pozitie: " + jurnalLatitudine[position] + ", " + jurnalLongitudine[position]);

            // se arata sageata
            ImageView jurnalArrow = (ImageView) vi.findViewById(R.id.jurnalArrow);
            jurnalArrow.setVisibility(View.VISIBLE);
        }

        TextView textJurnalData = (TextView) vi.findViewById(R.id.jurnalData);
        textJurnalData.setText("Data: " + jurnalData[position]);

        ImageView jurnalDeleteItem = (ImageView) vi.findViewById(R.id.jurnalDelete);
        // A new listener is attached on every bind and captures this row's position; the callback
        // is read at tap time, so one set after binding still gets the taps, and taps do nothing
        // while it is null.
        jurnalDeleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.deletePressed(jurnalIdItem[position]);
                }
            }
        });

        ImageView jurnalEditItem = (ImageView) vi.findViewById(R.id.jurnalEdit);
        jurnalEditItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.editPressed(jurnalIdItem[position]);
                }
            }
        });

        return vi;
    }

    /**
     * Receiver for row actions; both methods get the entry id from idItems, not the list position.
     */
    public interface JurnalAdapterCallback {
        void deletePressed(String id);

        void editPressed(String id);
    }

    /**
     * Can be called at any time; rows already on screen use the new callback on their next tap.
     */
    public void setCallback(JurnalAdapterCallback callback) {
        this.callback = callback;
    }
}
