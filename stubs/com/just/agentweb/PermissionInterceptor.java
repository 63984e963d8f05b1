// Stand-in for AgentWeb's PermissionInterceptor (AgentWeb is not served): asked before a page gets a permission.
package com.just.agentweb;

public interface PermissionInterceptor {
    /** Returns true to refuse the permissions the page at url asks for. */
    boolean intercept(String url, String[] permissions, String action);
}
