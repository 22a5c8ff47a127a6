/*
 * Supplies grid cells that pair each fish name with its share of the votes, reading the two arrays
 * in parallel by position. getView picks the text format from the total vote count given to the
 * constructor.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class TipuriPesteAdapter extends BaseAdapter 
{
	private String[] numePeste;
	private String[] procentPeste;
	private Context context;
	private int voturi;
	private Activity activity;
	
	/**
	 * numePeste and procentPeste must have at least the same length, since getCount uses only the
	 * names array; voturi is the total vote count.
	 */
	public TipuriPesteAdapter(Context context, String[] numePeste, String[] procentPeste, int voturi)
	{
		this.context = context;
	    this.numePeste = numePeste;
	    this.procentPeste = procentPeste;
	    this.voturi = voturi;
	}
	
	@Override
	public int getCount() {
		return numePeste.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the name, so callers must index numePeste
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context
			    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View gridView;
		 
        if (convertView == null) {
            gridView = new View(context);
            
        }
		gridView = inflater.inflate(R.layout.single_tip_peste, null);
		
		// Percentages are shown only once there are at least 10 votes
		if(voturi >= 10)
		{
			// With enough votes the name gets a separator and the value a percent sign: "Crap" and
			// "40" appear as "Crap - " and "40%".
			TextView numePesteTxt = (TextView) gridView.findViewById(R.id.numePeste);
			numePesteTxt.setText(numePeste[position] + " - ");
			
			TextView procentPesteTxt = (TextView) gridView.findViewById(R.id.procentPeste);
			procentPesteTxt.setText(procentPeste[position] + "%");
		}
		else
		{
			// Below 10 votes both strings appear as given, with no separator or percent sign.
			TextView numePesteTxt = (TextView) gridView.findViewById(R.id.numePeste);
			numePesteTxt.setText(numePeste[position]);
			
			TextView procentPesteTxt = (TextView) gridView.findViewById(R.id.procentPeste);
			procentPesteTxt.setText(procentPeste[position]);
		}
		
		return gridView;
	}

}
