/*
 * Horizontal scroller holding a single LinearLayout row that is rebuilt from its SignedPageAdapter
 * whenever the adapter reports a change. setAdapter moves the observer from the old adapter to the
 * new one and builds at once. refresh removes every child, asks the adapter for each page in
 * order, then scrolls to the right end so the newest page shows.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The row of written pages: shows each page of its adapter, left to right, and follows its changes.
 */
public class SignedPageListView extends HorizontalScrollView {
    private final LinearLayout row;
    private SignedPageAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public SignedPageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row is the scroller's only direct child, as HorizontalScrollView allows just one.
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(SignedPageAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        refresh();
    }

    private void refresh() {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, null, row));
        }
        fullScroll(FOCUS_RIGHT);
    }
}
