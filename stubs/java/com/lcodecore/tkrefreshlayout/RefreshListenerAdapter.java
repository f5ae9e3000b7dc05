// Stand-in for tkrefreshlayout's RefreshListenerAdapter (library not served by the registry); Java so that overrides with nullable and non-null parameters both compile.
package com.lcodecore.tkrefreshlayout;

public class RefreshListenerAdapter {

    public RefreshListenerAdapter() {
    }

    /** Called when a refresh starts (startRefresh() or a pull down at the top). */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /** Called when loading the next page starts (startLoadMore() or reaching the end of the list). */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
