/*
 * Handles the comment screen's buttons on release, using the page list and pending track segments
 * that SingleInputApiImpl shares with UiMessageHandler. Save first flushes the page handler, then
 * merges the tracks, or shows a toast when there is no page. Cancel drops queued page messages and
 * cancels. Delete removes the last page together with its segment.
 */
package cn.org.bjca.anysign.android.api.core;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Save, cancel and delete of the comment screen: save takes the pads' writing and gives the pages,
 * delete drops the last page.
 */
final class SuperSignButtonListener implements View.OnTouchListener {
    private final SingleInputApiImpl api;
    private final Button saveButton;
    private final Button cancelButton;

    SuperSignButtonListener(SingleInputApiImpl api, Button saveButton, Button cancelButton) {
        this.api = api;
        this.saveButton = saveButton;
        this.cancelButton = cancelButton;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setPressed(false);
            // On this screen uiHandler is the UiMessageHandler that builds the pages, so the cast
            // gives access to flush.
            UiMessageHandler pages = (UiMessageHandler) api.uiHandler;
            if (v == saveButton) {
                pages.flush();
                if (api.pageBitmaps.isEmpty()) {
                    Toast.makeText(api.context, "请先书写", Toast.LENGTH_SHORT).show();
                } else {
                    api.mergePendingTracks();
                }
            } else if (v == cancelButton) {
                // Removing every queued message keeps a delayed page capture from running after
                // the screen is cancelled.
                pages.removeCallbacksAndMessages(null);
                api.cancel();
            } else if (v == api.deleteButton && !api.pageBitmaps.isEmpty()) {
                // pageBitmaps and pendingSegments lose their last entries together, so their
                // lengths stay equal; delete does nothing when there is no page.
                api.pageBitmaps.remove(api.pageBitmaps.size() - 1);
                api.pendingSegments.remove(api.pendingSegments.size() - 1);
                api.pageAdapter.notifyDataSetChanged();
            }
        }
        return true;
    }
}
