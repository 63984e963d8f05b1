/*
 * Gives TxWebViewActivity its title and the page address, which is AppConfig.baseUrl followed by
 * "help".
 */
package com.brilefen.wallet.model.main;

import com.brilefen.wallet.model.transaction.TxWebViewActivity;
import com.selmedex.qpocket.R;

import unnamed.AppConfig;

/**
 * The help pages, served from the app's server.
 */
public class HelpActivity extends TxWebViewActivity {

    @Override
    public int getTitleRes() {
        return R.string.help;
    }

    @Override
    public String getUrl() {
        return AppConfig.baseUrl + "help";
    }
}
