/*
 * Spinner whose adapter holds one item, the comma-joined text of the selected items; a click opens
 * a multi-choice dialog over items and selection. The dialog writes back through onClick, and
 * every change rebuilds that single adapter item.
 */
package ro.quaritia.lapescuit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

// Spinner din care se pot alege mai multe elemente; afiseaza alegerile despartite prin virgula
public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * items and selection are parallel arrays; setItems resets selection to all false with the
     * same length.
     */
    private String[] items = new String[0];
    private boolean[] selection = new boolean[0];
    private final ArrayAdapter<String> adapter;

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is an index into items, so selection stays aligned with it.
        selection[which] = isChecked;
        refresh();
    }

    @Override
    public boolean performClick() {
        // Passing the selection array starts the dialog with the current checks shown.
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selection, this)
                .setPositiveButton("OK", null)
                .show();
        return true;
    }

    public void setItems(String[] items) {
        this.items = items;
        selection = new boolean[items.length];
        refresh();
    }

    /**
     * Checks each item whose text appears in selected and ignores unknown names; for example,
     * items {a, b, c} with selected {c, x} check only c.
     */
    public void setSelection(String[] selected) {
        List<String> chosen = Arrays.asList(selected);
        for (int i = 0; i < items.length; i++) {
            selection[i] = chosen.contains(items[i]);
        }
        refresh();
    }

    /**
     * With a and c chosen this gives "a, c"; with nothing chosen it gives "".
     */
    public String getSelectedItemsAsString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (selection[i]) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(items[i]);
            }
        }
        return sb.toString();
    }

    private void refresh() {
        adapter.clear();
        adapter.add(getSelectedItemsAsString());
    }
}
