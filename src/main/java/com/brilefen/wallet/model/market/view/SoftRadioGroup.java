/*
 * Tracks one checked SoftRadioButton child by its id in checkedId. An internal hierarchy listener
 * gives each SoftRadioButton child the group's ButtonCheckListener. When a child reports a change,
 * the group unchecks the recorded child and then records the reporter. suppressCheck is raised
 * around group-driven unchecks so that those reports are ignored. Callers' hierarchy listeners
 * become delegates, and the buttons themselves call the group-level listener through notifyGroup.
 */
package com.brilefen.wallet.model.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;

public class SoftRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SoftRadioGroup group, @IdRes int checkedId, int orientation);
    }

    public int checkedId = View.NO_ID;
    public boolean suppressCheck = false;

    public OnCheckedChangeListener checkedChangeListener;
    public SoftRadioButton.OnCheckedChangeWidgetListener buttonCheckListener;
    public HierarchyListener hierarchyListener;

    public SoftRadioGroup(Context context) {
        super(context);
        initListeners();
    }

    public SoftRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Children added checked during inflation leave checkedId set. Re-applying the check here
        // lets the button notify the group listener, while suppressCheck makes the group ignore
        // the widget report.
        if (checkedId != View.NO_ID) {
            suppressCheck = true;
            updateButtonChecked(checkedId, true);
            suppressCheck = false;
        }
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {

        // A checked child being added unchecks the previous holder first, then becomes checkedId.
        if (child instanceof SoftRadioButton) {
            final SoftRadioButton button = (SoftRadioButton) child;
            if (button.isChecked()) {
                // suppressCheck stops the old holder's change report from overwriting checkedId
                // before the new id is stored.
                suppressCheck = true;
                if (checkedId != View.NO_ID) {
                    updateButtonChecked(checkedId, false);
                }
                suppressCheck = false;
                setCheckedId(button.getId());
            }
        }
        // The hierarchy listener runs inside this call, after checkedId is already updated, and
        // rejects a child that has no id.
        super.addView(child, index, params);
    }

    public void check(@IdRes int id) {

        // Rechecking the current id does nothing, while NO_ID falls through and clears the
        // selection.
        if (id != View.NO_ID && (id == checkedId)) {
            return;
        }

        if (checkedId != View.NO_ID) {
            updateButtonChecked(checkedId, false);
        }

        if (id != View.NO_ID) {
            // Checking the new button also fires its widget report, which records the id through
            // ButtonCheckListener. setCheckedId below then stores the same id.
            updateButtonChecked(id, true);
        }

        setCheckedId(id);
    }

    private void setCheckedId(@IdRes int id) {
        checkedId = id;
    }

    public @IdRes int getCheckedRadioButtonId() {
        return checkedId;
    }

    public OnCheckedChangeListener getOnCheckedChangeListener() {
        return checkedChangeListener;
    }

    public final void initListeners() {
        buttonCheckListener = new ButtonCheckListener();

        hierarchyListener = new HierarchyListener();
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    /**
     * findViewById searches all descendants, not only direct children. The button keeps its
     * current orientation, so unchecking and rechecking it preserves that orientation.
     */
    public final void updateButtonChecked(int checkedId, boolean isChecked) {
        View radioButton = findViewById(checkedId);
        if (radioButton != null && radioButton instanceof SoftRadioButton) {
            ((SoftRadioButton) radioButton).setChecked(isChecked, ((SoftRadioButton) radioButton).getOrientation());
        }
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // The caller's listener is stored as a delegate instead of replacing the internal one, so
        // children still receive the group's ButtonCheckListener.
        hierarchyListener.setDelegate(listener);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeLisnter) {
        this.checkedChangeListener = checkedChangeLisnter;
    }

    /**
     * <p>Listens for view hierarchy changes so {@link SoftRadioGroup} can set an
     * internal {@link SoftRadioButton.OnCheckedChangeWidgetListener} on every
     * SoftRadioButton child and forward the events to a delegate.</p>
     */
    public class HierarchyListener implements
            OnHierarchyChangeListener {

        public OnHierarchyChangeListener delegate;

        void setDelegate(OnHierarchyChangeListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (parent == SoftRadioGroup.this && child instanceof SoftRadioButton) {
                int id = child.getId();
                // An id is required because the group finds and records buttons only by id.
                if (id == NO_ID) {
                    throw new RuntimeException("SoftRadioButton must set Id");
                }
                SoftRadioButton button = (SoftRadioButton) child;
                button.setOnCheckedChangeWidgetListener(buttonCheckListener);
            }

            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    public class ButtonCheckListener implements
            SoftRadioButton.OnCheckedChangeWidgetListener {
        @Override
        public void onCheckedChanged(SoftRadioButton buttonView, boolean isChecked) {

            // Reports caused by the group's own unchecking stop here.
            if (suppressCheck) {
                return;
            }

            suppressCheck = true;
            // isChecked is not read. Whichever id is recorded gets unchecked, and the reporting
            // button becomes checkedId.
            if (checkedId != View.NO_ID) {
                updateButtonChecked(checkedId, false);
            }
            suppressCheck = false;

            int id = buttonView.getId();
            setCheckedId(id);
        }
    }

}
