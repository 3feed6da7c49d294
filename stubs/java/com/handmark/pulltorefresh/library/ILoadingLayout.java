// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh): the texts of one end's label.
package com.handmark.pulltorefresh.library;

/**
 * Lacks the library's setLastUpdatedLabel and setLoadingDrawable.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
