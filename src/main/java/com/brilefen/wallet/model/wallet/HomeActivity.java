/*
 * Shows the welcome screen when the app starts with no wallet, or when it is reached from wallet
 * management, and offers buttons to create a wallet, import one, or go to the cold-signing home.
 * `initData` first checks the cold-wallet preference and leaves at once for `ColdHomeActivity` if
 * it is set. Otherwise it wires the buttons, asks `WalletRepository2` whether any wallets exist,
 * and fills the `ScrollGallery` through `BannerPagerAdapter`. The "from_wallet_manager" intent
 * extra controls both the page indicator and the adapter's image set.
 */
package com.brilefen.wallet.model.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.brilefen.wallet.R;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.view.BannerIndicator;
import com.brilefen.wallet.view.ScrollGallery;
import com.selmedex.qpocket.model.wallet.ColdHomeActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.GlideApp;
import unnamed.AppPrefs;
import unnamed.WalletRepository2;

/**
 * A launch page
 * 第一次启动或者没有任何钱包
 * 欢迎页
 * 提供
 * 1、导入钱包
 * 2、创建钱包
 */

public class HomeActivity extends BaseActivity {

    public final void openColdHome() {
        Intent coldHome = new Intent(HomeActivity.this, ColdHomeActivity.class);
        startActivity(coldHome);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public int getTitleRes() {
        return R.string.home_title;
    }

    /**
     * Net effect on API 23 and later: the layout extends under the status bar, the status bar uses
     * dark icons, and the window draws its own fully transparent status bar background. The
     * translucent flag is added and then cleared, so it does not remain set.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
     */
    @Override
    public void setStatusBarStyle() {
        //6.0及以上，状态栏背景透明、浅色状态栏且布局全屏显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //如果是冷签模式
        //跳转到冷签首页
        if (AppPrefs.isColdWallet(getApplicationContext())) {
            // finish() and return come before any view lookup, so none of the screen below is
            // wired in cold mode.
            openColdHome();
            finish();
            return;
        }

        boolean isFromWalletManager = getIntent().getBooleanExtra("from_wallet_manager", false);


        View backBtn = findViewById(R.id.back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //创建钱包
        View createWalletBtn = findViewById(R.id.button_next);
        createWalletBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateWallet();
            }
        });
        //导入钱包
        View importWalletBtn = findViewById(R.id.import_wallet);
        importWalletBtn.setOnClickListener(v -> openImportWallet());


        // The cold-signing entry is shown only when the repository returns null or an empty list.
        if (!hasWallets()) {
            View coldHomeBtn = findViewById(R.id.cold_wallet);
            coldHomeBtn.setVisibility(View.VISIBLE);
            coldHomeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //启动冷签首页
                    openColdHome();
                }
            });
        }

        final BannerIndicator indicator = findViewById(R.id.indicator);
        if (isFromWalletManager) {
            /**
             * 如果是钱包管理
             * indicator 不显示
             */
            indicator.setVisibility(View.GONE);
        } else {
            // Three matches the three images the adapter loads when not opened from wallet
            // management.
            indicator.setCount(3);
        }

        ScrollGallery viewPager = findViewById(R.id.gallery);
        BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(this, isFromWalletManager);
        viewPager.setAdapter(bannerAdapter);
        if (!isFromWalletManager) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // The pager reports a virtual position in 0..Integer.MAX_VALUE-1, so it is
                    // reduced modulo 3 to the indicator dot, the same mapping getRealPosition
                    // uses.
                    indicator.setCurrentItem(i % 3);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            //auto 切换图片
            viewPager.setAutoScroll(true);
            //切换到中间刚好能左右滑动的地方
            viewPager.setCurrentItem(Integer.MAX_VALUE / 2);
        }
    }

    public final void openCreateWallet() {
        Intent intent = new Intent(this, CreateWalletActivity.class);
        startActivity(intent);
    }

    public final void openImportWallet() {
        Intent intent = new Intent(this, ImportWalletActivity.class);
        startActivity(intent);
    }

    /**
     * Queries the repository synchronously on the calling thread.
     */
    public final boolean hasWallets() {
        List<QWWallet> wallets = new WalletRepository2(getApplication()).getAllWallets();
        return (wallets != null && !wallets.isEmpty());
    }

    /**
     * Feeds the gallery a fixed list of drawables with matching title and description strings.
     * With more than one image it reports a near-infinite page count and wraps positions modulo
     * the list size.
     */
    public static class BannerPagerAdapter extends PagerAdapter {
        /**
         * Held weakly so the adapter does not keep the activity alive. Pages are only inflated
         * while the activity is still reachable.
         */
        public WeakReference<Activity> activityRef;
        public ArrayList<Integer> imageIds = new ArrayList<>();
        public String[] titles;
        public String[] descriptions;
        /**
         * Receives HomeActivity's isFromWalletManager value. When set, the adapter shows one image
         * and hides its texts.
         */
        public boolean coldMode;

        public BannerPagerAdapter(Activity activity, boolean coldMode) {
            activityRef = new WeakReference<>(activity);
            this.coldMode = coldMode;
            if (!coldMode) {
                imageIds.add(R.drawable.home_create_logo1);
                imageIds.add(R.drawable.home_create_logo3);
                imageIds.add(R.drawable.home_create_logo2);
            } else {
                imageIds.add(R.drawable.home_create_logo_manager);
            }
            // Titles and descriptions are indexed by real position, so each array needs at least
            // as many entries as imageIds. Otherwise instantiateItem throws
            // ArrayIndexOutOfBoundsException.
            titles = activity.getResources().getStringArray(R.array.home_banner_titles);
            descriptions = activity.getResources().getStringArray(R.array.home_banner_descriptions);
        }

        @Override
        public int getCount() {
            // A single image gives a count of 1, so the manager-mode gallery does not scroll.
            return (imageIds.size() > 1) ? Integer.MAX_VALUE : 1;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Pages are keyed by their own root view, which instantiateItem returns.
            return view == o;
        }

        public int getRealPosition(int position) {
            int size = imageIds.size();

            // Example: position 1073741824 with 3 images gives 1. The size-0 check avoids division
            // by zero.
            return size == 0 ? 0 : position % size;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // 注意：这里需要将具体位置 position 转换为真实的位置
            final int realPosition = getRealPosition(position);

            // If the activity has been collected, nothing is inflated and the container itself is
            // returned as the page key.
            Activity activity = activityRef.get();
            if (activity != null) {
                View itemView = LayoutInflater.from(activity)
                                              .inflate(R.layout.item_home_banner, container, false);
                ImageView iconView = itemView.findViewById(R.id.icon);
                GlideApp.with(activity).asBitmap().load(imageIds.get(realPosition).intValue()).into(iconView);
                TextView titleView = itemView.findViewById(R.id.gallery_title);
                titleView.setText(titles[realPosition]);
                TextView descriptionView = itemView.findViewById(R.id.gallery_description);
                descriptionView.setText(descriptions[realPosition]);
                if (coldMode) {
                    titleView.setVisibility(View.INVISIBLE);
                    descriptionView.setVisibility(View.INVISIBLE);
                }
                // add创建的View
                container.addView(itemView);
                return itemView;
            }

            return container;
        }
    }


}
