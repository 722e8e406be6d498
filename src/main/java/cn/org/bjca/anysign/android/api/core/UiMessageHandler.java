/*
 * Main-thread handler that moves a pad's drawing into the comment's page list, where the message
 * code picks the left or right pad of the SingleInputApiImpl. addPage records a TrackSegment
 * before adding the bitmap, then clears the pad and notifies the adapter, which redraws the row.
 * flush cancels any pending messages and adds both pads at once.
 */
package cn.org.bjca.anysign.android.api.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.org.bjca.anysign.android.api.core.UI.SignaturePadView;

/**
 * Takes what is written on a pad of the comment screen as its next page, once the pen has rested.
 */
final class UiMessageHandler extends Handler {
    static final int MSG_LEFT_PAGE = 1;
    static final int MSG_RIGHT_PAGE = 2;
    static final long PAGE_DELAY_MS = 1000;
    private final SingleInputApiImpl api;

    UiMessageHandler(SingleInputApiImpl api) {
        super(Looper.getMainLooper());
        this.api = api;
    }

    @Override
    public void handleMessage(Message msg) {
        addPage(msg.what == MSG_LEFT_PAGE ? api.leftSignView : api.rightSignView);
    }

    /**
     * Takes both pads' writing at once, left first.
     */
    void flush() {
        removeMessages(MSG_LEFT_PAGE);
        removeMessages(MSG_RIGHT_PAGE);
        addPage(api.leftSignView);
        addPage(api.rightSignView);
    }

    private void addPage(SignaturePadView pad) {
        if (pad == null || !pad.drawn) {
            return;
        }
        // The size read before the add is the new page's index, so each segment lines up with its
        // entry in pageBitmaps.
        api.pendingSegments.add(api.new TrackSegment(api.pageBitmaps.size(), pad.getTrackString()));
        api.pageBitmaps.add(pad.captureBitmap());
        pad.reset();
        api.pageAdapter.notifyDataSetChanged();
    }
}
