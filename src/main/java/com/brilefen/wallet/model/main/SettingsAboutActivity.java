/*
 * Shows an About screen with the app's label and version and a list of social links that open in a
 * browser. initData finds the views, sets the fixed web link and attaches an empty
 * SettingsLinkAdapter to the RecyclerView. onCreate then fills the version text and loads three
 * link entries into that adapter, so initData must have run by the end of super.onCreate. A tap on
 * a row reads that entry's "link" value and starts a VIEW intent for it.
 */
package com.brilefen.wallet.model.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brilefen.wallet.R;
import com.brilefen.wallet.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ChannelUtils;
import unnamed.FragmentInitCallback;

public class SettingsAboutActivity extends BaseActivity implements FragmentInitCallback, OnItemClickListener {
    public TextView versionText;

    public SettingsLinkAdapter linkAdapter;
    /**
     * Launches this screen from the given activity; no extras are passed.
     */
    public static void start(Activity start){
        Intent intent = new Intent(start,SettingsAboutActivity.class);
        start.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // linkAdapter and versionText must already be assigned by initData by this point, or the
        // calls below throw a NullPointerException.
        Context context = getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            // Joins the app label and the version name with a space; for example, label "Wallet"
            // and version "1.2" give "Wallet 1.2". This local shadows the field, so the next line
            // needs "this." to reach the TextView.
            String versionText = context.getResources().getString(labelRes) + " " + packageInfo.versionName;
            this.versionText.setText(versionText);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Skips rebuilding when the adapter already holds entries, so the links are not added
        // twice.
        if (!linkAdapter.getData().isEmpty()){
            return;
        }
        // Each entry maps "name" to a string resource id, "icon" to a drawable id, "linkName" to
        // the handle shown in the row, and "link" to the URL opened on click.
        List<HashMap<String, Object>> data = new ArrayList<>();
        HashMap<String, Object> twitter = new HashMap<>();
        twitter.put("name",R.string.setting_about_twitter);
        twitter.put("icon",R.drawable.ic_twitter);
        twitter.put("linkName","@example_app");
        twitter.put("link","https://twitter.com/example_app");
        data.add(twitter);
        HashMap<String, Object> Medium = new HashMap<>();
        Medium.put("name",R.string.setting_about_medium);
        Medium.put("icon",R.drawable.ic_medium);
        Medium.put("linkName","@exampleteam");
        Medium.put("link","https://medium.com/@exampleteam");
        data.add(Medium);
        HashMap<String, Object> weibo = new HashMap<>();
        weibo.put("name",R.string.setting_about_weibo);
        weibo.put("icon",R.drawable.ic_weibo);
        weibo.put("linkName","@example_app");
        weibo.put("link","https://weibo.com/exampleteam");
        data.add(weibo);
        linkAdapter.setNewData(data);


    }

    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.setting_about);
        versionText = findViewById(R.id.version_text);
        TextView webLink = findViewById(R.id.web_link);
        webLink.setText("https://www.exampleteam.example/");
        // A transparent highlight keeps a tap on the link text from showing a coloured background.
        webLink.setHighlightColor(getResources().getColor(android.R.color.transparent));
        linkAdapter = new SettingsLinkAdapter(R.layout.item_setting_link,new ArrayList<>());
        linkAdapter.setOnItemClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.rv_links);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(linkAdapter);

    }

    @Override
    public int getTitleRes() {
        return R.string.setting_about;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings_about;
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The click is ignored when ChannelUtils.isFastClick() returns true.
        if (ChannelUtils.isFastClick()) {
            return;
        }
        // position indexes the adapter's own data list, so it matches the entry that convert bound
        // to this row.
        HashMap<String, Object> item = linkAdapter.getData().get(position);
        String url = (String) item.get("link");
        Intent mIntent = new Intent();
        mIntent.setAction("android.intent.action.VIEW");
        Uri mUri = Uri.parse(url);
        mIntent.setData(mUri);
        startActivity(mIntent);
    }

    /**
     * Binds each link map to one row, using the key layout that onCreate builds.
     */
    public static class SettingsLinkAdapter extends BaseQuickAdapter<HashMap<String, Object>, BaseViewHolder> {

        public SettingsLinkAdapter(int layoutResId,@Nullable List<HashMap<String, Object>> data) {
            super(layoutResId,data);
        }

        @Override
        public void convert(BaseViewHolder helper, HashMap<String, Object> item) {
            helper.setText(R.id.tv_name, (int) item.get("name"));
            helper.setImageResource(R.id.icon, (Integer) item.get("icon"));
            helper.setText(R.id.tv_account,(String) item.get("linkName"));
            // Hides the divider only on the final row; with three entries, position 2 equals 3 -
            // 1, so its line is GONE. The else branch restores it when a recycled view moves to
            // another row.
            if (helper.getAdapterPosition() == getItemCount()-1){
                helper.getView(R.id.line).setVisibility(View.GONE);
            }else{
                helper.getView(R.id.line).setVisibility(View.VISIBLE);
            }
        }
    }


}
