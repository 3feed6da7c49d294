// Stand-in for this app's addition to the Android-PullToRefresh library: told of every scroll of
// PullToRefreshScrollView.scrollView.
package com.handmark.pulltorefresh.library;

public interface ScrollViewListener {

    void onScrollChanged(PullToRefreshScrollView.InternalScrollViewSDK9 scrollView, int x, int y, int oldx, int oldy);
}
