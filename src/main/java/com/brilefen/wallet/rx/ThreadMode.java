/*
 * Names three thread choices: current, main and a new thread.
 */
package com.brilefen.wallet.rx;

public enum ThreadMode {
    CURRENT_THREAD,

    MAIN,

    NEW_THREAD,
}
