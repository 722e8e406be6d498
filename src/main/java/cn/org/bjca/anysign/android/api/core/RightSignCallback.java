/*
 * Delays the capture of the right pad's page: each stroke start cancels the pending MSG_RIGHT_PAGE
 * and each stroke end posts it again. It has its own message, so strokes on the left pad do not
 * cancel this page.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.UI.SignaturePadView;

/**
 * The right pad of the comment screen: its page is taken when the pen has rested, not while it writes.
 */
final class RightSignCallback implements SignaturePadView.SignCallback {
    private final SingleInputApiImpl api;

    RightSignCallback(SingleInputApiImpl api) {
        this.api = api;
    }

    @Override
    public void onSignStart() {
        api.uiHandler.removeMessages(UiMessageHandler.MSG_RIGHT_PAGE);
    }

    @Override
    public void onSignEnd() {
        api.uiHandler.sendEmptyMessageDelayed(UiMessageHandler.MSG_RIGHT_PAGE, UiMessageHandler.PAGE_DELAY_MS);
    }
}
