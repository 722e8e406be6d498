/*
 * Delays the capture of the left pad's page: each stroke start cancels the pending MSG_LEFT_PAGE
 * and each stroke end posts it again, so the page is taken PAGE_DELAY_MS after the last stroke.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.UI.SignaturePadView;

/**
 * The left pad of the comment screen: its page is taken when the pen has rested, not while it writes.
 */
final class LeftSignCallback implements SignaturePadView.SignCallback {
    private final SingleInputApiImpl api;

    LeftSignCallback(SingleInputApiImpl api) {
        this.api = api;
    }

    @Override
    public void onSignStart() {
        api.uiHandler.removeMessages(UiMessageHandler.MSG_LEFT_PAGE);
    }

    @Override
    public void onSignEnd() {
        api.uiHandler.sendEmptyMessageDelayed(UiMessageHandler.MSG_LEFT_PAGE, UiMessageHandler.PAGE_DELAY_MS);
    }
}
