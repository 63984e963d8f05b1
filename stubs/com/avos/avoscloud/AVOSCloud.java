// Stand-in for the LeanCloud SDK (com.avos.avoscloud), which is not served: holds the address of
// the LeanCloud REST server that AVQuery reads from.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    private static volatile String server;

    private AVOSCloud() {
    }

    /**
     * Ignores the app id and key, which LeanCloud's keeps.
     */
    public static void initialize(Context context, String appId, String appKey) {
    }

    /**
     * The base address of the REST API, e.g. "http://host:port"; objects of class C are read from
     * base + "/1.1/classes/C".
     */
    public static void setServer(String url) {
        server = url;
    }

    /**
     * The address set by setServer, else the system property qpocket.leanCloudUrl.
     */
    public static String getServer() {
        String url = server;
        return url != null ? url : System.getProperty("qpocket.leanCloudUrl");
    }
}
