/*
 * Binds parallel string arrays to single_mycomment rows, one row per index, with the count taken
 * from the balta array. It shows the balta text where ReadCommentsAdapter shows a name. Missing
 * momeli and capturi get the placeholder "nespecificat" and cantitate gets "nespecificata". The
 * image is hidden only when the photo URL equals a fixed blank-image URL under this adapter's own
 * host.
 */
package ro.quaritia.lapescuit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

public class ReadMyCommentsAdapter extends BaseAdapter {
 
    private Activity activity;
      
    /**
     * Static, so it is shared by all instances and reassigned by each constructor.
     */
    private static LayoutInflater inflater=null;
    private String[] commentBalta, commentTitle, commentMessage ;
    /**
     * All arrays are indexed by row position and must be at least as long as commentBalta.
     */
    private String[] commentMomeli, commentCapturi, commentCantitate, commentPhoto, commentData;

    /**
     * One ImageLoader per adapter, built from the application context.
     */
    public ImageLoader imageLoader; 
      
    public ReadMyCommentsAdapter(Activity a, String[] _commentBalta, String[] _commentTitle, String[] _commentMessage,
            String[] _commentMomeli, String[] _commentCapturi, String[] _commentCantitate, String[] _commentPhoto, String[] _commentData) {
        activity = a;
        commentBalta=_commentBalta;
        commentTitle=_commentTitle;
        commentMessage=_commentMessage;
        commentMomeli=_commentMomeli;
        commentCapturi=_commentCapturi;
        commentCantitate=_commentCantitate;
        commentPhoto=_commentPhoto;
        commentData=_commentData;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }
 
    @Override
    public int getCount() {
        // The row count comes from the balta array.
        return commentBalta.length;
    }
 
    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the comment data.
        return position;
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
     
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old contents, so every text and the image visibility below are
        // set on each call.
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.single_mycomment, null);
 
        // Finding the TextViews and ImageView in the "single_mycomment" layout
        TextView textCommentBalta = (TextView) vi.findViewById(R.id.commentBalta); 
        
        // Setup the text CommentBalta
        textCommentBalta.setText(commentBalta[position]);
        
        TextView textCommentTitle = (TextView)vi.findViewById(R.id.commentTitle); 
        // Setup the text CommentTitle
        textCommentTitle.setText(commentTitle[position]);
        
        TextView textCommentMessage = (TextView)vi.findViewById(R.id.commentMessage); 
        // Setup the text CommentMessage
        textCommentMessage.setText(commentMessage[position]);
        
        TextView textCommentMomeli = (TextView)vi.findViewById(R.id.textMomeli); 
        // Setup the text CommentMomeli
        if((!commentMomeli[position].equals("null") && (!commentMomeli[position].equals("")))){
            // The text "null", which org.json's getString gives for a JSON null, and "" both fall
            // through to the placeholder.
            textCommentMomeli.setText(commentMomeli[position]);
        } else {
            textCommentMomeli.setText("nespecificat");
        }
        
        TextView textCommentCapturi = (TextView)vi.findViewById(R.id.textCapturi); 
        // Setup the text CommentCapturi
        if((!commentCapturi[position].equals("null") && (!commentCapturi[position].equals("")))){
            textCommentCapturi.setText(commentCapturi[position]);
        } else {
            textCommentCapturi.setText("nespecificat");
        }
        
        TextView textCommentCantitate = (TextView)vi.findViewById(R.id.textCantitate); 
        // Setup the text CommentCantitate
        if((!commentCantitate[position].equals("null") && (!commentCantitate[position].equals(""))) && (!commentCantitate[position].equals("nespecificata"))){
            // For example, "2.5" is shown as "2.5Kg"; "nespecificata" is excluded so it never gets
            // the unit appended.
            textCommentCantitate.setText(commentCantitate[position]+"Kg");
        } else {
            textCommentCantitate.setText("nespecificata");
        }
        
        TextView textCommentData = (TextView)vi.findViewById(R.id.commentData); 
        // Setup the text for commentData
        textCommentData.setText(commentData[position]);
        
        ImageView image = (ImageView)vi.findViewById(R.id.image);
        // Set the image or not;
        if(commentPhoto[position].equals("http://www.api-host.example/preview/android_la_pescuit/poze/comentarii/blank.png")){
              image.setVisibility(View.GONE);
        } else {
            // Setting the image view
            image.setVisibility(View.VISIBLE);
            image.setScaleType(ScaleType.CENTER_CROP);
            image.setAdjustViewBounds(true);
            // Visibility was reset to VISIBLE just before, because a recycled row may have had the
            // image GONE.
            imageLoader.DisplayImage(commentPhoto[position], image);
        }
        return vi;
    }
}
