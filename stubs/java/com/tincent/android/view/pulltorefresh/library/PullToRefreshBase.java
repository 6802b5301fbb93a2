package com.tincent.android.view.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for the pull-to-refresh view bundled in the tincent framework: a LinearLayout holding
 * the refreshable view. A drag down while that view is at its top calls onPullDownToRefresh, a
 * drag up while it is at its end calls onPullUpToRefresh (as the Mode allows); no further pull is
 * taken until onRefreshComplete(). Children given in layout XML go into the refreshable view. The mode
 * comes from the layout attribute ptrMode (as in the library: disabled, pullFromStart, pullFromEnd,
 * both, manualOnly; pullFromStart when not given) until setMode changes it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        // in the order of the ptrMode values 0 to 4
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    private boolean mRefreshing;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{context.getResources().getIdentifier("ptrMode", "attr", context.getPackageName())});
        mMode = Mode.values()[a.getInt(0, Mode.PULL_FROM_START.ordinal())];
        a.recycle();
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(View.NO_ID);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView == null || child == mRefreshableView) {
            super.addView(child, index, params);
        } else {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOnRefreshListener != null && !mRefreshing) {
            float dy = ev.getY() - mDownY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
            if (dy > slop && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && !mRefreshableView.canScrollVertically(-1)) {
                mRefreshing = true;
                mOnRefreshListener.onPullDownToRefresh(this);
            } else if (dy < -slop && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && !mRefreshableView.canScrollVertically(1)) {
                mRefreshing = true;
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
