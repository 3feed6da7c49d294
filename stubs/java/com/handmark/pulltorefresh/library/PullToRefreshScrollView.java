// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh), with this app's addition:
// the inner ScrollView is the public field scrollView, which reports its scrolls to a ScrollViewListener.
// Children declared in XML go into that ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    // Set in createRefreshableView, which the base constructor calls: no initializer, or it would be reset.
    public InternalScrollViewSDK9 scrollView;

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        scrollView = new InternalScrollViewSDK9(context);
        return scrollView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        scrollView.addView(child, index, params);
    }

    /**
     * Unlike the library's class of this name, it does not override overScrollBy, so an
     * over-scroll starts no pull.
     */
    public static class InternalScrollViewSDK9 extends ScrollView {

        private ScrollViewListener scrollViewListener;

        public InternalScrollViewSDK9(Context context) {
            super(context);
        }

        public void setScrollViewListener(ScrollViewListener listener) {
            scrollViewListener = listener;
        }

        @Override
        protected void onScrollChanged(int x, int y, int oldx, int oldy) {
            super.onScrollChanged(x, y, oldx, oldy);
            if (scrollViewListener != null) {
                scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
            }
        }
    }
}
