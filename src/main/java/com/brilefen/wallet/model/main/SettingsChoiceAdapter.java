package com.brilefen.wallet.model.main;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selmedex.qpocket.R;

import java.util.List;

/**
 * Rows of a settings choice list; the row at the chosen position shows a check mark.
 */
public class SettingsChoiceAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Set at construction. Changing it later does not redraw the rows until the adapter is
     * notified.
     */
    public int checkedPosition;

    public SettingsChoiceAdapter(@Nullable List<String> data, int checkedPosition) {
        super(R.layout.item_settings_choice, data);
        this.checkedPosition = checkedPosition;
    }

    @Override
    public void convert(BaseViewHolder holder, String item) {
        holder.setText(R.id.tv_name, item);
        holder.setVisible(R.id.iv_check, holder.getAdapterPosition() == checkedPosition);
    }
}
