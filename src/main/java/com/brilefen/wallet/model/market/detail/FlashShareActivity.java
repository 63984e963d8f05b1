/*
 * Shows one market flash item passed in the launching intent and lets the user save it as an image
 * or share it through ShareHelper with one of two target codes. Each button goes through a check
 * method that drops rapid repeat clicks and makes sure both storage permissions are held,
 * requesting them if needed, before captureShareBitmap renders the on-screen texts into an
 * off-screen layout and ImageUtils writes it to a file. While alive the activity is registered
 * with EventBus. A FlashShareEvent starts a daily "share" task whose subscription is kept in
 * disposable and disposed in onDestroy.
 */
package com.brilefen.wallet.model.market.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.selmedex.qpocket.R;

import com.brilefen.wallet.api.db.market.table.QWFlash;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.rx.FlashShareEvent;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.ChannelUtils;
import unnamed.DateUtils;
import unnamed.ImageUtils;
import unnamed.PermissionHelper;
import unnamed.PermissionMessageUtils;
import unnamed.ShareHelper;
import unnamed.ToastUtils;

public class FlashShareActivity extends BaseActivity {

    /**
     * Bound in initData and filled in onCreate; captureShareBitmap copies their current text
     * instead of reading the flash again.
     */
    public TextView timeView;
    public TextView titleView;
    public TextView contentView;
    public TextView tagView;
    /**
     * Holds only the most recent daily-task subscription, since each FlashShareEvent overwrites
     * it.
     */
    public Disposable disposable;

    /**
     * The flash travels as a Parcelable extra under "key_flash", the same key onCreate reads back,
     * so the two strings must stay identical.
     */
    public static void start(Activity source, QWFlash flash) {
        Intent intent = new Intent(source, FlashShareActivity.class);
        intent.putExtra("key_flash", flash);
        source.startActivity(intent);
    }

    /**
     * isFastClick(400L) returning true means the click came too soon after the previous one and is
     * dropped. With both storage permissions already held the share runs at once; otherwise it
     * runs from the request callback only when granted, and a denial shows a toast naming both
     * permissions.
     */
    public final void checkAndShareTimeline() {
        if (ChannelUtils.isFastClick(400L)) {
            return;
        }
        PermissionHelper helper = new PermissionHelper(this);
        if (helper.isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE) && helper.isGranted(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            shareTimeline();
        } else {
            helper.request(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(isGranted -> {
                        if (isGranted) {
                            shareTimeline();
                        } else {
                            String[] permissions = { android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
                            ToastUtils.showError(this, PermissionMessageUtils.getDeniedMessage(getApplicationContext(),
                                    permissions));
                        }
                    });
        }
    }

    /**
     * Same debounce-then-permission sequence as checkAndShareTimeline, ending in saveImage
     * instead.
     */
    public final void checkAndSave() {
        if (ChannelUtils.isFastClick(400L)) {
            return;
        }
        PermissionHelper helper = new PermissionHelper(this);
        if (helper.isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE) && helper.isGranted(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveImage();
        } else {
            helper.request(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(isGranted -> {
                        if (isGranted) {
                            saveImage();
                        } else {
                            String[] permissions = { android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
                            ToastUtils.showError(this, PermissionMessageUtils.getDeniedMessage(getApplicationContext(),
                                    permissions));
                        }
                    });
        }

    }

    /**
     * Same debounce-then-permission sequence as checkAndShareTimeline, ending in shareWeChat.
     */
    public final void checkAndShareWeChat() {
        if (ChannelUtils.isFastClick(400L)) {
            return;
        }
        PermissionHelper helper = new PermissionHelper(this);
        if (helper.isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE) && helper.isGranted(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            shareWeChat();
        } else {
            helper.request(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(isGranted -> {
                        if (isGranted) {
                            shareWeChat();
                        } else {
                            String[] permissions = { android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
                            ToastUtils.showError(this, PermissionMessageUtils.getDeniedMessage(getApplicationContext(),
                                    permissions));
                        }
                    });
        }
    }

    public final void saveImage() {
        Bitmap bitmap = captureShareBitmap();
        // A null or empty path from saveBitmap counts as failure, and then no toast is shown at
        // all.
        if (!TextUtils.isEmpty(ImageUtils.saveBitmap(getApplicationContext(), bitmap))) {
            ToastUtils.showSuccess(this, R.string.market_share_saved);
        }
    }

    /**
     * Captures and saves exactly like saveImage, then hands the stored file path to ShareHelper
     * with code 103 and tag "flash"; a failed save skips the share.
     */
    public final void shareTimeline() {
        Bitmap bitmap = captureShareBitmap();
        String path = ImageUtils.saveBitmap(getApplicationContext(), bitmap);
        if (!TextUtils.isEmpty(path)) {
            ShareHelper.shareImage(this, path, 103, "flash");
        }
    }

    /**
     * Differs from shareTimeline only in passing target code 102.
     */
    public final void shareWeChat() {
        Bitmap bitmap = captureShareBitmap();
        String path = ImageUtils.saveBitmap(getApplicationContext(), bitmap);
        if (!TextUtils.isEmpty(path)) {
            ShareHelper.shareImage(this, path, 102, "flash");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition is applied after super.finish, so the cancel button and any other
        // finish call use it.
        overridePendingTransition(2130772004, 2130772018);
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_flash_share;
    }

    @Override
    public void onDestroy() {
        // Disposing here stops a pending daily-task result from toasting on a destroyed activity.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
        super.onDestroy();
        // Pairs with the register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setStatusBarStyle() {
        // Runs only on API 23 and above, where SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists: content is
        // laid out behind the status bar with dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View view = window.getDecorView();
            int flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | flag);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The translucent flag added above is cleared again, so the end state is a window
            // drawing a transparent status bar background.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Requires the extra set by start; the flash is used below without a null check.
        QWFlash flash = intent.getParcelableExtra("key_flash");
        // These views are dereferenced right after super.onCreate returns, so initData must have
        // bound them by then.
        titleView.setText(flash.getTitle());
        contentView.setText(flash.getText());
        // The label is followed directly by the created time in yyyy-MM-dd HH:mm:ss form, with no
        // separator added here.
        String time = getString(R.string.market_share_time_label) + DateUtils.format(flash.getCreatedTime(), "yyyy-MM-dd HH:mm:ss");
        timeView.setText(time);
        String tag = getString(R.string.market_share_tag_label);
        // Tag value 1 selects the news label; any other value, such as 0 or 2, falls through to
        // the info label.
        if (flash.getTag() == 1) {
            tag += getString(R.string.market_share_tag_news);
            tagView.setText(tag);
        } else {
            tag += getString(R.string.market_share_tag_info);
            tagView.setText(tag);
        }

        EventBus.getDefault().register(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Every action button routes through its check method, so debounce and permission handling
        // apply to all three actions.
        timeView = findViewById(R.id.share_time);
        titleView = findViewById(R.id.share_title);
        contentView = findViewById(R.id.share_content);
        tagView = findViewById(R.id.share_multi_tag);
        findViewById(R.id.cancel_action).setOnClickListener(v -> finish());
        findViewById(R.id.save_to_device).setOnClickListener(v -> checkAndSave());
        findViewById(R.id.share_wechat).setOnClickListener(v -> checkAndShareWeChat());
        findViewById(R.id.share_time_line).setOnClickListener(v -> checkAndShareTimeline());
    }

    /**
     * Delivered on the main thread. Nothing happens when rewards are disabled for this activity.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void rxBusEventRecent(FlashShareEvent item) {
        if (!ActivityUtils.isRewardDisabled(this)) {
            // The task runs on a new thread and its result is observed on the main thread, where
            // the toast is shown.
            disposable = LoginViewModel.doDailyTask(getApplicationContext(),
                    "share")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> {
                        // Only a positive result other than 20606 is shown as the reward amount;
                        // zero, negatives and 20606 show nothing.
                        if (integer > 0 && integer != 20606) {
                            // The empty error consumer that follows keeps RxJava from routing
                            // failures to its global error handler.
                            ToastUtils.showToast(this, String.format(getString(R.string.market_share_reward),
                                    "" + integer));
                        }
                    }, throwable -> {
                    });
        }
    }

    // Renders the flash content into an off-screen layout and captures it as a bitmap
    public final Bitmap captureShareBitmap() {
        // Inflated with no parent, so it is never attached to the window and stays invisible to
        // the user.
        View wrapper = getLayoutInflater().inflate(R.layout.activity_flash_share_image, null);
        TextView timeFlash = wrapper.findViewById(R.id.share_time);
        TextView titleFlash = wrapper.findViewById(R.id.share_title);
        TextView contentFlash = wrapper.findViewById(R.id.share_content);
        TextView tagFlash = wrapper.findViewById(R.id.share_multi_tag);
        timeFlash.setText(timeView.getText());
        titleFlash.setText(titleView.getText());
        contentFlash.setText(contentView.getText());
        tagFlash.setText(tagView.getText());
        View root = wrapper.findViewById(R.id.share_container);
        int width = getResources().getDisplayMetrics().widthPixels;
        // For a 1080 by 2400 screen the layout receives 1080 by 4800, twice the screen height,
        // leaving room for long content.
        int height = 2 * getResources().getDisplayMetrics().heightPixels;
        ImageUtils.measureAndLayout(wrapper, width, height);
        // Only the share_container subtree is drawn into the bitmap, not the whole inflated
        // wrapper.
        Bitmap bitmap = ImageUtils.getViewBitmap(root);
        return bitmap;
    }
}
