/*
 * Builds, in code, a dialog holding one RadioGroup with a button per LABELS entry. Button ids are
 * the mode plus one, so the check listener turns the checked id back into a mode, reports it and
 * dismisses the dialog. setSelectedMode pre-checks a mode without reporting it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selmedex.qpocket.R;

/**
 * Picks the language the backup phrase is shown in: 0 English, 1 simplified Chinese, 2
 * traditional Chinese. Picking one closes the dialog and reports the mode.
 */
public class PhraseLanguageDialog extends Dialog {

    public interface OnModeSelectedListener {
        void onModeSelected(int mode);
    }

    public static final int[] LABELS = {R.string.phrase_language_english,
            R.string.phrase_language_simplified, R.string.phrase_language_traditional};

    public final RadioGroup group;
    public OnModeSelectedListener listener;

    public PhraseLanguageDialog(Context context) {
        super(context);
        // 16 dp in pixels, for example 16 × 2.625 = 42 px on a density of 2.625.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        group = new RadioGroup(context);
        group.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < LABELS.length; i++) {
            RadioButton button = new RadioButton(context);
            // Ids start at 1, so checkedId - 1 gives back the index into LABELS: the traditional
            // Chinese button has id 3 and mode 2.
            button.setId(i + 1);
            button.setText(LABELS[i]);
            group.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        group.setOnCheckedChangeListener((g, checkedId) -> {
            // A cleared group reports -1, so only positive ids reach the listener, but the dialog
            // is dismissed either way.
            if (checkedId > 0 && listener != null) {
                listener.onModeSelected(checkedId - 1);
            }
            dismiss();
        });
        setContentView(group);
    }

    public void setSelectedMode(int mode) {
        // Detaching first keeps check from reporting the mode and closing the dialog.
        group.setOnCheckedChangeListener(null);
        // Only modes 0 to 2 match a button id.
        group.check(mode + 1);
        // Reattaches a listener with the same behaviour as the constructor's.
        group.setOnCheckedChangeListener((g, checkedId) -> {
            if (checkedId > 0 && listener != null) {
                listener.onModeSelected(checkedId - 1);
            }
            dismiss();
        });
    }

    public void setOnModeSelectedListener(OnModeSelectedListener listener) {
        this.listener = listener;
    }
}
