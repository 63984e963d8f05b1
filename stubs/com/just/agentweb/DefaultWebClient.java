// Stand-in for AgentWeb's DefaultWebClient (AgentWeb is not served): only how links to other apps are opened.
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        /** Opens the other app directly. */
        DERECT,
        /** Asks the user first. */
        ASK,
        /** Never leaves the page. */
        DISALLOW
    }
}
