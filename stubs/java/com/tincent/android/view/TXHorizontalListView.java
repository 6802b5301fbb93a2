package com.tincent.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Stand-in for the tincent framework's horizontal list: a HorizontalScrollView whose row holds
 * one view per adapter item, rebuilt when the adapter's data change; a tap on an item reports its
 * position to the OnItemClickListener (with no AdapterView parent).
 */
public class TXHorizontalListView extends HorizontalScrollView {

    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public TXHorizontalListView(Context context) {
        this(context, null);
    }

    public TXHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fill();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void fill() {
        mRow.removeAllViews();
        for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
            final int position = i;
            View item = mAdapter.getView(i, null, mRow);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
                    }
                }
            });
            mRow.addView(item);
        }
    }
}
