/*
 * Builds a bottom sheet in code with two option buttons and a cancel button, stacked at full
 * width. The option buttons do nothing until their listeners are set. Each listener set here is
 * wrapped so the sheet closes before the listener runs, while cancel only closes the sheet.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selmedex.qpocket.R;

/**
 * Bottom sheet offering the two Bitcoin address kinds: the first choice is the legacy (not SegWit
 * compatible) address, the second the SegWit compatible one. A choice closes the sheet.
 */
public class OptionsSheet extends BottomSheetDialog {

    public final Button firstButton;
    public final Button secondButton;

    public OptionsSheet(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        firstButton = new Button(context);
        firstButton.setText(R.string.bitcoin_hd_wallet_segwit_is_not_compatible);
        secondButton = new Button(context);
        secondButton.setText(R.string.bitcoin_hd_wallet_segwit_is_compatible);
        Button cancelButton = new Button(context);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(firstButton, params);
        // Each button gets its own copy of the layout params rather than sharing a single
        // instance.
        root.addView(secondButton, new LinearLayout.LayoutParams(params));
        root.addView(cancelButton, new LinearLayout.LayoutParams(params));
        setContentView(root);
    }

    public void setOnFirstClickListener(View.OnClickListener listener) {
        firstButton.setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
    }

    public void setOnSecondClickListener(View.OnClickListener listener) {
        secondButton.setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
    }

    public void showSheet() {
        show();
    }
}
