/*
 * Shows the current user's own listings as rows of a ListView, reading each field from parallel
 * string arrays indexed by row position. getView inflates a row or reuses the recycled one and
 * fills every text field. It shows or hides the photo and loads it through ImageLoader. It also
 * wires the delete and edit icons to the callback given by setCallback, passing that row's listing
 * id. The callback may be set after construction, because the click handlers read the field only
 * when tapped.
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

public class MyAnunturiAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater=null;
    
    /**
     * Parallel arrays, one entry per listing at the same index. getCount uses only anuntId's
     * length, so every other array needs at least that many entries or getView will index past its
     * end.
     */
    private String[] anuntId;
    private String[] anuntCategorie;
    private String[] anuntTitlu;
    private String[] anuntPret;
    private String[] anuntNegociabil;
    private String[] anuntPoza;    
    private String[] anuntAdresa;
    private String[] anuntLocalitate;
    private String[] anuntJudet;
    private String[] anuntEmail;    
    private String[] anuntTelefon;
    private String[] anuntTip;
    private String[] anuntDescriere;
    private String[] anuntSponsored;
    private String[] anuntExpirare;    
    private String[] anuntData;
    private String[] anuntVizite;

    /**
     * Stays null until setCallback is called. The click handlers check it, so taps before then do
     * nothing.
     */
    private MyAnunturiAdapterCallback callback;

    public ImageLoader imageLoader;

    public interface MyAnunturiAdapterCallback {
        void deleteAnuntPressed(String anuntId);
        void editAnuntPressed(String anuntId);
    }

    public MyAnunturiAdapter(
            Activity a,
            String[] id,
            String[] categorie,
            String[] titlu,
            String[] pret,
            String[] negociabil,
            String[] poza,            
            String[] adresa,
            String[] localitate,
            String[] judet,
            String[] email,
            String[] telefon,
            String[] tip,
            String[] descriere,
            String[] sponsored,
            String[] expirare,
            String[] data,
            String[] vizite) {
        activity = a;
        anuntId = id;
        anuntCategorie = categorie;
        anuntTitlu = titlu;
        anuntPret = pret;
        anuntNegociabil = negociabil;
        anuntPoza = poza;      
        anuntAdresa = adresa;
        anuntLocalitate = localitate;
        anuntJudet = judet;
        anuntEmail = email;
        anuntTelefon = telefon;
        anuntTip = tip;
        anuntDescriere = descriere;
        anuntSponsored = sponsored;
        anuntExpirare = expirare;
        anuntData = data;
        anuntVizite = vizite;
        // Fetched once here and reused whenever getView must inflate a fresh row.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        // The row count comes from the id array alone.
        return anuntId.length;
    }

    public Object getItem(int position) {
        // Returns the position itself, boxed, not the listing's data. getItemId below does the
        // same.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        
        // A recycled row is reused as is. Every field below is set on each call, including image
        // visibility, so no text or state from the row's earlier listing stays visible.
        if(convertView==null)
            vi = inflater.inflate(R.layout.single_my_anunt, null);
        
        //ANUNT TITLE
        TextView textAnuntTitle=(TextView)vi.findViewById(R.id.anuntTitle);
        textAnuntTitle.setText(anuntTitlu[position]);

        //ANUNT DESCRIERE
        TextView textAnuntDescriere=(TextView)vi.findViewById(R.id.anuntDescriere);
        textAnuntDescriere.setText(anuntDescriere[position]);

        //ANUNT CATEGORIE
        TextView textAnuntCategorie=(TextView)vi.findViewById(R.id.textAnuntCategorie);
        textAnuntCategorie.setText(anuntCategorie[position]);

        //ANUNT PRET
        TextView textAnuntPret=(TextView)vi.findViewById(R.id.textAnuntPret);
        // The literal text "null" and the empty string both count as no price. Otherwise "RON" and
        // a negotiability note are appended. For example, pret "150" with negociabil "Da" gives
        // "150 RON (Negociabil)". Any other negociabil value, even lowercase "da", gives
        // "(Nenegociabil)", since equals is case-sensitive.
        if (anuntPret[position].equals("null") || anuntPret[position].equals(""))
        {
            textAnuntPret.setText("Nespecificat");
        }
        else
        {
            if (anuntNegociabil[position].equals("Da"))
                textAnuntPret.setText(anuntPret[position] + " RON (Negociabil)");
            else
                textAnuntPret.setText(anuntPret[position] + " RON (Nenegociabil)");
        }

        //ANUNT ADRESA
        TextView textAnuntAdresa=(TextView)vi.findViewById(R.id.textAnuntAdresa);
        // With no street address ("null" or empty), only locality and county are joined. For
        // example, locality "Arad" and county "Arad" give "Arad, Arad".
        if (anuntAdresa[position].equals("null") || anuntAdresa[position].equals(""))
            textAnuntAdresa.setText(anuntLocalitate[position] + ", " + anuntJudet[position]);
        else
            textAnuntAdresa.setText(anuntAdresa[position] + ", " + anuntLocalitate[position] + ", " + anuntJudet[position]);

        //ANUNT EMAIL
        TextView textAnuntEmail=(TextView)vi.findViewById(R.id.textAnuntEmail);
        textAnuntEmail.setText(anuntEmail[position]);

        //ANUNT TELEFON
        TextView textAnuntTelefon=(TextView)vi.findViewById(R.id.textAnuntTelefon);
        // Same "null" or empty test as the price; a missing phone shows "Nespecificat".
        if (anuntTelefon[position].equals("null") || anuntTelefon[position].equals(""))
            textAnuntTelefon.setText("Nespecificat");
        else
            textAnuntTelefon.setText(anuntTelefon[position]);

        //ANUNT TIP
        TextView textAnuntTip=(TextView)vi.findViewById(R.id.textAnuntTip);
        textAnuntTip.setText(anuntTip[position]);

        //ANUNT PROMOVAT
        if (anuntSponsored[position].equals("da"))
        {
            TextView textAnuntPromovat=(TextView)vi.findViewById(R.id.textAnuntPromovat);
            textAnuntPromovat.setText(anuntSponsored[position] + " (expira la " + anuntExpirare[position] + ")");
        }
        else
        {
            TextView textAnuntPromovat=(TextView)vi.findViewById(R.id.textAnuntPromovat);
            textAnuntPromovat.setText(anuntSponsored[position]);
        }

        //ANUNT DATA
        TextView textAnuntData=(TextView)vi.findViewById(R.id.textAnuntData);
        textAnuntData.setText(anuntData[position]);

        //ANUNT VIZITE
        TextView textAnuntVizite=(TextView)vi.findViewById(R.id.textAnuntVizite);
        textAnuntVizite.setText(anuntVizite[position]);

        //ANUNT ID
        TextView textAnuntID=(TextView)vi.findViewById(R.id.textAnuntID);
        textAnuntID.setText(anuntId[position]);
        
        //ANUNT IMAGE    
        ImageView anuntImage=(ImageView)vi.findViewById(R.id.image);
        // A photo equal to the fixed blank.png address is treated as no photo and the view is
        // collapsed. Otherwise the view is made visible again, because a recycled row may have
        // been GONE, and the image is loaded.
        if (anuntPoza[position].equals("http://www.api-host.example/preview/android_la_pescuit/poze/anunturi/blank.png")) {
            anuntImage.setVisibility(View.GONE);
        }
        else
        {
            anuntImage.setVisibility(View.VISIBLE);
            anuntImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            anuntImage.setAdjustViewBounds(true);
            imageLoader.DisplayImage(anuntPoza[position], anuntImage);
        }

        //ANUNT DELETE
        ImageView anuntDeleteItem = (ImageView) vi.findViewById(R.id.anuntDelete);
        // The listener is replaced on every bind and captures this call's position. The id is
        // looked up only when the icon is tapped.
        anuntDeleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.deleteAnuntPressed(anuntId[position]);
            }
        });

        //ANUNT EDIT
        ImageView anuntEditItem = (ImageView) vi.findViewById(R.id.anuntEdit);
        anuntEditItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.editAnuntPressed(anuntId[position]);
            }
        });

        return vi;
    }

    /**
     * Can be called at any time; rows already shown pick it up on their next tap.
     */
    public void setCallback(MyAnunturiAdapterCallback callback) {
        this.callback = callback;
    }
}
