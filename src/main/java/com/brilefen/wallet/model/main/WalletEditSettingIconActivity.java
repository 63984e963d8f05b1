/*
 * Shows the icons from AppConfig.walletIcons in a four-column grid. It highlights the icon whose
 * path from WalletIconHelper equals the path received in the launch extra. Tapping an icon returns
 * that icon's path with RESULT_OK under the same extra key and closes the screen.
 */
package com.brilefen.wallet.model.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brilefen.wallet.base.BaseActivity;
import com.selmedex.qpocket.R;
import com.brilefen.wallet.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.DensityUtils;
import unnamed.WalletIconHelper;

public class WalletEditSettingIconActivity extends BaseActivity {
    public String iconPath;

    public static String getIconPath(WalletEditSettingIconActivity activity) {
        return activity.iconPath;
    }

    @Override
    public int getTitleRes() {
        return R.string.setting_icon_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_setting_icon;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        iconPath = getIntent().getStringExtra("key_wallet_icon_path");
        topBar.setTitle(R.string.setting_icon_title);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        List<Integer> data = new ArrayList<>();
        // The icons are copied into a new Integer list because the adapter's data is a
        // List<Integer>.
        for (int icon : AppConfig.walletIcons) {
            data.add(icon);
        }
        recyclerView.setAdapter(new IconAdapter(R.layout.item_wallet_setting_icon, data));
    }

    public class IconAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
        public IconAdapter(int layoutResId, List<Integer> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, Integer item) {
            CircleImageView icon = helper.getView(R.id.icon);
            icon.setBorderWidth((int) DensityUtils.dpToPx(3));
            icon.setImageResource(item);
            icon.setBorderOverlay(true);
            icon.setOnClickListener(v -> onIconSelected(item));

            // The path is resolved again for every bound cell and compared by string equality.
            // Only an exact match gets the blue border; every other cell gets gray.
            if (WalletIconHelper.getPath(getApplicationContext(), item).
                    equals(getIconPath(WalletEditSettingIconActivity.this))) {
                icon.setBorderColor(getResources().getColor(R.color.primary_blue));
            } else {
                icon.setBorderColor(getResources().getColor(R.color.gray4));
            }
        }

        /**
         * The path is written onto this activity's own launch intent, which is returned as the
         * result, so the caller reads it from the same key it sent.
         */
        public final void onIconSelected(int item) {
            String path = WalletIconHelper.getPath(getApplicationContext(), item);

            Intent intent = getIntent();
            intent.putExtra("key_wallet_icon_path", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
