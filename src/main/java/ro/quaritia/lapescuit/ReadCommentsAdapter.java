/*
 * Binds one comment per row of the single_comment layout from parallel string arrays; a position
 * indexes the same comment in every array. The row count comes from the username array while the
 * row shows the first name, so every array must be at least as long as the username array. momeli,
 * capturi and cantitate values arriving as "null" or empty show placeholders. The photo URL goes
 * to an ImageLoader unless it equals the blank-image URL that ReadComments builds from the
 * server's file name.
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

public class ReadCommentsAdapter extends BaseAdapter {
 
    private Activity activity;
      
    /**
     * Static, so it is shared by all instances and reassigned by each constructor.
     */
    private static LayoutInflater inflater=null;
    /**
     * The arrays are kept by reference and read on every getView call.
     */
    private String[] commentUsername, commentFirstName, commentTitle, commentMessage ;
    private String[] commentMomeli, commentCapturi, commentCantitate, commentPhoto, commentData;

    /**
     * One ImageLoader per adapter, built from the application context rather than the activity.
     */
    public ImageLoader imageLoader; 
      
    public ReadCommentsAdapter(Activity a, String[] _commentUsername, String[] _commentFirstName, String[] _commentTitle, String[] _commentMessage,
            String[] _commentMomeli, String[] _commentCapturi, String[] _commentCantitate, String[] _commentPhoto, String[] _commentData) {
        activity = a;
        commentUsername=_commentUsername;
        commentFirstName=_commentFirstName;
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
        // Rows are counted from the username array, although getView shows the first name instead.
        return commentUsername.length;
    }
 
    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the comment data.
        return position;
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
     
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row comes back with its old contents, so getView sets every text and the
        // image visibility on each call. Skipping one would leave a value from an earlier comment.
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.single_comment, null);
 
        // Finding the TextViews and ImageView in the "single_comment" layout
        TextView textCommentUsername = (TextView) vi.findViewById(R.id.commentUsername); 
        
        // Setup the text CommentUsername with the first name
        textCommentUsername.setText(commentFirstName[position]);
        
        TextView textCommentTitle = (TextView)vi.findViewById(R.id.commentTitle); 
        // Setup the text CommentTitle
        textCommentTitle.setText(commentTitle[position]);
        
        TextView textCommentMessage = (TextView)vi.findViewById(R.id.commentMessage); 
        // Setup the text CommentMessage
        textCommentMessage.setText(commentMessage[position]);
        
        TextView textCommentMomeli = (TextView)vi.findViewById(R.id.textMomeli); 
        // Setup the text CommentMomeli
        if((!commentMomeli[position].equals("null") && (!commentMomeli[position].equals("")))){
            // org.json's getString returns the text "null" for a JSON null, so both that text and
            // "" fall through to the placeholder.
            textCommentMomeli.setText(commentMomeli[position]);
        } else {
            textCommentMomeli.setText("nespecificate");
        }
        
        TextView textCommentCapturi = (TextView)vi.findViewById(R.id.textCapturi); 
        // Setup the text CommentCapturi
        if((!commentCapturi[position].equals("null") && (!commentCapturi[position].equals("")))){
            textCommentCapturi.setText(commentCapturi[position]);
        } else {
            textCommentCapturi.setText("nespecificate");
        }
        
        TextView textCommentCantitate = (TextView)vi.findViewById(R.id.textCantitate); 
        // Setup the text CommentCantitate
        if((!commentCantitate[position].equals("null") && (!commentCantitate[position].equals(""))) && (!commentCantitate[position].equals("nespecificata"))){
            // For example, "3" is shown as "3Kg". The value "nespecificata" is excluded so it is
            // not shown as "nespecificataKg".
            textCommentCantitate.setText(commentCantitate[position]+"Kg");
        } else {
            textCommentCantitate.setText("nespecificata");
        }
        
        TextView textCommentData = (TextView)vi.findViewById(R.id.commentData); 
        // Setup the text for commentData
        textCommentData.setText(commentData[position]);
        
        ImageView image = (ImageView)vi.findViewById(R.id.image);
        // Set the image or not;
        if(commentPhoto[position].equals("http://www.comments-host.example/preview/android_la_pescuit/poze/comentarii/blank.png")){
              // Exact string match: ReadComments turns the server photo value "blank.png" into
              // this URL.
              image.setVisibility(View.GONE);
        } else {
            // Setting the image view
            image.setVisibility(View.VISIBLE);
            image.setScaleType(ScaleType.CENTER_CROP);
            image.setAdjustViewBounds(true);
            // Visibility is set back to VISIBLE first, because a recycled row may have had the
            // image GONE.
            imageLoader.DisplayImage(commentPhoto[position], image);
        }
        return vi;
    }
}
