// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which is not served.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    RefreshLayout finishLoadMore();
}
