/*
 * When expanded, measures the grid with the largest height that AT_MOST allows, so it sizes itself
 * to all its rows instead of scrolling. When not expanded, it measures like a plain GridView.
 */
package ro.quaritia.lapescuit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

// GridView care, extins, isi ia inaltimea tuturor randurilor (se afla intr-un ScrollView)
public class ExpandableHeightGridView extends GridView {

    private boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * requestLayout makes the new mode take effect on the next measure pass.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
