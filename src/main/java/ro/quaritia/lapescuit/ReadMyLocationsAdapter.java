/*
 * Binds five parallel string arrays to text-only single_mylocation rows, one row per index, with
 * the count taken from the balta array. Each row shows the title and date as they are, and the
 * latitudine, longitudine and balta values after fixed text labels.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ReadMyLocationsAdapter extends BaseAdapter {
 
    private Activity activity;
      
    /**
     * Static, so it is shared by all instances and reassigned by each constructor.
     */
    private static LayoutInflater inflater=null;
    /**
     * All five arrays are indexed by row position and must be at least as long as locationBalta.
     */
    private String[] locationBalta, locationLatitudine, locationLongitudine, locationTitlu, locationData ;

    public ReadMyLocationsAdapter(Activity a, String[] _locationBalta, String[] _locationLatitudine, String[] _locationLongitudine,
            String[] _locationTitlu, String[] _locationData) {
        activity = a;
        locationBalta=_locationBalta;
        locationLatitudine=_locationLatitudine;
        locationLongitudine=_locationLongitudine;
        locationTitlu=_locationTitlu;
        locationData=_locationData;
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    }
 
    @Override
    public int getCount() {
        // The row count comes from the balta array.
        return locationBalta.length;
    }
 
    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the location data.
        return position;
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
     
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old texts, so all five are set again on each call.
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.single_mylocation, null);
 
        // Finding the TextViews in the "single_mylocation" layout
        TextView textLocationTitlu = (TextView) vi.findViewById(R.id.locationTitlu); 
        
        // Setup the text locationTitlu
        textLocationTitlu.setText(locationTitlu[position]);
        
        TextView textLocationLatitudine = (TextView)vi.findViewById(R.id.locationLatitudine); 
        // Setup the text locationLatitudine
        textLocationLatitudine.setText("Latitudine: " + locationLatitudine[position]);
        
        TextView textLocationLongitudine = (TextView)vi.findViewById(R.id.locationLongitudine); 
        // Setup the text locationLongitudine
        textLocationLongitudine.setText("Longitudine: " + locationLongitudine[position]);
        
        TextView textLocationBalta = (TextView)vi.findViewById(R.id.locationBalta); 
        // Setup the text locationBalta
        textLocationBalta.setText("Balta: " + locationBalta[position]);
        
        TextView textLocationData = (TextView)vi.findViewById(R.id.locationData); 
        // Setup the text locationData
        textLocationData.setText(locationData[position]);

        return vi;
    }
}
