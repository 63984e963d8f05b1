/*
 * Empty subclass of MeizuPushReceiver that inherits all of its behaviour unchanged.
 */
package com.selmedex.qpocket.java;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuLocalPushReceiver
        extends MeizuPushReceiver {
}
