/*
 * A popup holding a white ListView under an anchor. The caller sets an adapter and a listener,
 * then shows it at a chosen width. The token-named and show/showAt methods only forward to
 * setAdapter, setOnItemClickListener and showAsDropDown.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Drop-down list of tokens (or token balances) under an anchor view. Tapping a row closes the
 * popup and reports the row's position and adapter item.
 */
public class TokenListPopup extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }

    public final ListView listView;
    public OnItemClickListener listener;

    public TokenListPopup(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        // The popup is dismissed before the listener runs. The reported item is whatever the
        // list's adapter returns from getItem for that position.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (listener != null) {
                listener.onItemClick(position, parent.getAdapter().getItem(position));
            }
        });
        setContentView(listView);
        // Only the height is fixed here; the width is set on each showAsDropDown call.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a non-null background let a tap outside or the back
        // key dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnTokenClickListener(OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setTokenAdapter(BaseAdapter adapter) {
        setAdapter(adapter);
    }

    public void showAsDropDown(View anchor, int width) {
        // Width is set before showing because the popup takes its size when it is shown.
        setWidth(width);
        super.showAsDropDown(anchor);
    }

    public void show(View anchor, int width) {
        showAsDropDown(anchor, width);
    }

    public void showAt(View anchor, int width) {
        showAsDropDown(anchor, width);
    }
}
