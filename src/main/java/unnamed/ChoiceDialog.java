/*
 * Shows the string items as a single-choice list and checks each one equal to selectedItem. The
 * setters must run before the dialog is first shown, since onCreate reads items and selectedItem
 * once to build the adapter. A tap records the item as selectedItem and passes its position to the
 * listener, which then decides when to dismiss; with no listener, the tap just dismisses.
 * showLoading, called while the listener's work runs, blocks back-press cancel and list taps and
 * shows the loading view.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selmedex.qpocket.R;

/**
 * A single-choice list; the current choice is checked. Picking an item calls the listener with
 * its position, and while the caller works showLoading keeps the list from being touched.
 */
public class ChoiceDialog extends Dialog {
    public String[] items = new String[0];
    public String selectedItem;
    public DialogInterface.OnClickListener onItemSelected;
    public ListView listView;
    public View loadingView;

    public ChoiceDialog(Context context) {
        super(context);
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setSelectedItem(String item) {
        this.selectedItem = item;
    }

    public void setOnItemSelected(DialogInterface.OnClickListener listener) {
        this.onItemSelected = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choice);
        loadingView = findViewById(R.id.choice_loading);
        listView = findViewById(R.id.choice_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        for (int i = 0; i < items.length; i++) {
            // TextUtils.equals treats two nulls as equal. If the selected text occurs more than
            // once, single-choice mode leaves only the last match checked.
            if (TextUtils.equals(items[i], selectedItem)) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            selectedItem = items[position];
            if (onItemSelected != null) {
                onItemSelected.onClick(this, position);
            } else {
                dismiss();
            }
        });
    }

    public void showLoading() {
        setCancelable(false);
        // The null checks cover a call made before onCreate has found the views.
        if (listView != null) {
            listView.setEnabled(false);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
