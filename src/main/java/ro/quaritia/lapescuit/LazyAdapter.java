/*
 * Turns a set of parallel arrays into list rows, choosing one of two row layouts for the whole
 * list by a single flag given at construction. getView either inflates a new row or reuses the
 * recycled one, then writes name, county, locality and image into it. The non-sponsored layout
 * also shows the fee, the coordinates, a star rating parsed from text and a favourite marker.
 * Images are handed to an ImageLoader built once in the constructor, and the list position indexes
 * every array.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * List adapter backing one row per entry; all the parallel arrays are read by the same position,
 * so each must be at least as long as the url array.
 */
public class LazyAdapter extends BaseAdapter {
    
    private Activity activity;
    private String[] data;
    private String[] nume;
    private String[] favorita;
    private String[] judet;
    private int[] taxa;
    private String[] localitate;
    private String[] latitudine;
    private String[] longitudine;
    private String[] stars;
    private String sponsored;
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    private RatingBar balta_rating;
    
    /**
     * The array references are stored as given. A sponsoredFlag equal to "no" selects the full row
     * layout and any other non-null value selects the sponsored one; a null flag makes getView
     * throw NullPointerException.
     */
    public LazyAdapter(Activity a, String[] urlArray, String[] numeArray, String[] favoriteArray, String[] judetArray, int[] taxaArray, String[] localitateArray, String[] latitudineArray, String[] longitudineArray, String[] starsArray, String sponsoredFlag) {
        activity = a;
        data = urlArray;
        nume = numeArray;
        favorita = favoriteArray;
        judet = judetArray;
        taxa = taxaArray;
        localitate = localitateArray;
        latitudine = latitudineArray;
        longitudine = longitudineArray;
        stars = starsArray;
        sponsored = sponsoredFlag;        
        // The inflater comes from the activity's system service, while the ImageLoader is built
        // from the application context.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        // Row count comes from the url array alone; a shorter parallel array throws
        // ArrayIndexOutOfBoundsException when its row is drawn.
        return data.length;
    }

    /**
     * Returns the position itself boxed as an Integer rather than the row's data, so getItem(3)
     * yields 3.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * The id is simply the position, so ids follow row order.
     */
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * The flag never changes after construction, so every recycled convertView was inflated from
     * the layout the chosen branch expects and can be reused without checking its type.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if(convertView==null){
        	if(sponsored.equals("no")){
        		vi = inflater.inflate(R.layout.item, null);
        		TextView text_nume=(TextView)vi.findViewById(R.id.nume);
        	    text_nume.setText(nume[position]);
        	    TextView text_judet=(TextView)vi.findViewById(R.id.judet);
        	    text_judet.setText("Judet: "+judet[position]);
        	    TextView text_localitate=(TextView)vi.findViewById(R.id.localitate);
        	    text_localitate.setText("Localitate: "+localitate[position]);
        	    TextView text_taxa=(TextView)vi.findViewById(R.id.taxa);
        	    // The int fee is concatenated directly, so a value of 20 shows "Taxa: 20 RON".
        	    text_taxa.setText("Taxa: "+taxa[position]+" RON");
        	    TextView text_pozitie=(TextView)vi.findViewById(R.id.pozitie);
        	    // Latitude and longitude are shown as stored text, so "45.1" and "26.2" give
        	    // "Pozitie: 45.1, 26.2".
        	    text_pozitie.setText("Pozitie: "+latitudine[position]+", "+longitudine[position]);
        	    
        	    balta_rating=(RatingBar)vi.findViewById(R.id.balta_rating);
        	    // Float.parseFloat throws NumberFormatException for a non-numeric entry and
        	    // NullPointerException for null; "3.5" sets a rating of 3.5.
        	    balta_rating.setRating(Float.parseFloat(stars[position]));
        	    
        	    ImageView image=(ImageView)vi.findViewById(R.id.image);
        	    // The image is loaded from the entry's url.
        	    imageLoader.DisplayImage(data[position], image);
        	    
        	    ImageView steaFav=(ImageView)vi.findViewById(R.id.steaFav);
        	    // The marker is shown only when the entry equals "da" exactly; GONE also removes
        	    // its space from the row.
        	    if(favorita[position].equals("da")){
        	    	steaFav.setVisibility(View.VISIBLE);
        	    }else{
        	    	steaFav.setVisibility(View.GONE);
        	    }
        	}else{
        		// The sponsored layout reads only the name, county, locality and url arrays, so
        		// the fee, coordinate, rating and favourite arrays are never touched in this mode.
        		vi = inflater.inflate(R.layout.item_sponsored, null);
        		 TextView text_nume=(TextView)vi.findViewById(R.id.nume);
             	    text_nume.setText(nume[position]);
             	    TextView text_judet=(TextView)vi.findViewById(R.id.judet);
             	    text_judet.setText("Judet: "+judet[position]);
             	    TextView text_localitate=(TextView)vi.findViewById(R.id.localitate);
             	    text_localitate.setText("Localitate: "+localitate[position]);                                  
             	                                                      
             	    ImageView image=(ImageView)vi.findViewById(R.id.image);
             	    imageLoader.DisplayImage(data[position], image);        	    
        	}
        	
        }else if(sponsored.equals("no")){
        	TextView text_nume=(TextView)vi.findViewById(R.id.nume);
            text_nume.setText(nume[position]);
            TextView text_judet=(TextView)vi.findViewById(R.id.judet);
    	    text_judet.setText("Judet: "+judet[position]);
    	    TextView text_localitate=(TextView)vi.findViewById(R.id.localitate);
    	    text_localitate.setText("Localitate: "+localitate[position]);
    	    TextView text_taxa=(TextView)vi.findViewById(R.id.taxa);
    	    text_taxa.setText("Taxa: "+taxa[position]+" RON");
    	    TextView text_pozitie=(TextView)vi.findViewById(R.id.pozitie);
    	    text_pozitie.setText("Pozitie: "+latitudine[position]+", "+longitudine[position]);
    	    
    	    balta_rating=(RatingBar)vi.findViewById(R.id.balta_rating);
    	    balta_rating.setRating(Float.parseFloat(stars[position]));
    	    
    	    ImageView image=(ImageView)vi.findViewById(R.id.image);
    	    imageLoader.DisplayImage(data[position], image);
    	    
    	    ImageView steaFav=(ImageView)vi.findViewById(R.id.steaFav);
    	    // Both visibility cases must be set because a recycled row may still show the marker
    	    // from an earlier favourite entry.
    	    if(favorita[position].equals("da")){
    	    	steaFav.setVisibility(View.VISIBLE);
    	    }else{
    	    	steaFav.setVisibility(View.GONE);
    	    }
        }else{
        	TextView text_nume=(TextView)vi.findViewById(R.id.nume);
     	    text_nume.setText(nume[position]);
     	    TextView text_judet=(TextView)vi.findViewById(R.id.judet);
     	    text_judet.setText("Judet: "+judet[position]);
     	    TextView text_localitate=(TextView)vi.findViewById(R.id.localitate);
     	    text_localitate.setText("Localitate: "+localitate[position]);                                  
     	                                                      
     	    ImageView image=(ImageView)vi.findViewById(R.id.image);
     	    imageLoader.DisplayImage(data[position], image);
        }
        
        // Returns either the newly inflated row or the recycled one, now filled for this position.
        return vi;
    }
}
