/*
 * Adapter over a list of bitmaps owned by the caller; it keeps the list itself, so pages the owner
 * adds appear after notifyDataSetChanged, as UiMessageHandler does. Item ids are the positions.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The written pages of a comment, one image each, in the order they were written.
 */
public class SignedPageAdapter extends BaseAdapter {
    private final Context context;
    private final List<Bitmap> pages;

    public SignedPageAdapter(Context context, List<Bitmap> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses an ImageView when one is offered; SignedPageListView always passes null, so each
        // refresh builds new views.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // The width wraps and the height fills the row; with adjustViewBounds each page keeps its
        // aspect ratio at the row's height.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        view.setAdjustViewBounds(true);
        view.setImageBitmap(pages.get(position));
        return view;
    }
}
