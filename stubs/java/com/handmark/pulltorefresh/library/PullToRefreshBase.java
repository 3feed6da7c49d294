// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh), as this app modified it:
// a vertical layout holding a label, the refreshable view and a second label. A pull from the start or the
// end that the mode allows shows the label of that end, puts the view in the refreshing state and calls
// onRefresh; isHeaderShown()/isFooterShown() tell which end it is until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * Lacks the library's DISABLED and MANUAL_REFRESH_ONLY modes.
         */
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL = 0;
    private static final int RELEASE = 1;
    private static final int REFRESHING = 2;

    /**
     * Fixed texts, where the library reads its labels from string resources.
     */
    private final CharSequence[] startLabels = {"下拉刷新", "放开以刷新", "正在刷新"};
    private final CharSequence[] endLabels = {"上拉加载更多", "放开加载更多...", "正在加载..."};
    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private TextView pulling;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 50dp, where the library compares the pull with the size of its loading layout.
        threshold = (int) (50 * getResources().getDisplayMetrics().density);
        header = createLabel(context);
        footer = createLabel(context);
        refreshableView = createRefreshableView(context);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context);

    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        label.setPadding(0, pad, 0, pad);
        label.setVisibility(GONE);
        return label;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public boolean isHeaderShown() {
        return header.getVisibility() == VISIBLE;
    }

    public boolean isFooterShown() {
        return footer.getVisibility() == VISIBLE;
    }

    /**
     * Hides the labels at once, where the library scrolls them back with an animation.
     */
    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            public void setPullLabel(CharSequence label) {
                setLabel(PULL, label);
            }

            public void setReleaseLabel(CharSequence label) {
                setLabel(RELEASE, label);
            }

            public void setRefreshingLabel(CharSequence label) {
                setLabel(REFRESHING, label);
            }

            private void setLabel(int state, CharSequence label) {
                if (includeStart) {
                    startLabels[state] = label;
                }
                if (includeEnd) {
                    endLabels[state] = label;
                }
            }
        };
    }

    private void showLabel(TextView label, int state) {
        label.setText((label == header ? startLabels : endLabels)[state]);
        // The label only appears; unlike the library's pull, it neither follows the finger nor
        // moves the refreshable view.
        label.setVisibility(VISIBLE);
    }

    // Watches every gesture: a drag past the touch slop towards the start while the refreshable view is at
    // its top (or towards the end while at its bottom) becomes a pull, which the children no longer see;
    // releasing it beyond the threshold starts the refresh.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = null;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling == null && !refreshing) {
                    if (dy > touchSlop && mode != Mode.PULL_FROM_END && !refreshableView.canScrollVertically(-1)) {
                        pulling = header;
                    } else if (dy < -touchSlop && mode != Mode.PULL_FROM_START
                            && !refreshableView.canScrollVertically(1)) {
                        pulling = footer;
                    }
                    if (pulling != null) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (pulling != null) {
                    showLabel(pulling, (pulling == header ? dy : -dy) > threshold ? RELEASE : PULL);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling != null) {
                    TextView label = pulling;
                    pulling = null;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && (label == header ? dy : -dy) > threshold) {
                        refreshing = true;
                        showLabel(label, REFRESHING);
                        if (onRefreshListener != null) {
                            // Called at once on release, where the library first scrolls the
                            // loading layout into place.
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        label.setVisibility(GONE);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
