/*
 * Handles touches on the signature screen's three buttons and acts on release. OK confirms through
 * SingleInputApiImpl only when isDrawn is true, and otherwise shows a toast. Clear wipes the pad
 * and cancel cancels the screen. The pressed look is set by hand on down and cleared on up.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

/**
 * OK, clear and cancel of the signature screen; OK takes nothing until something is written.
 */
final class NormalButtonListener implements View.OnTouchListener {
    private final SingleInputApiImpl api;
    private final ImageButton okButton;
    private final ImageButton clearButton;
    private final ImageButton cancelButton;
    private final Context context;

    NormalButtonListener(SingleInputApiImpl api, ImageButton okButton, ConfigManager config, Context context,
                         ImageButton clearButton, ImageButton cancelButton, SignDialogAttribute attr) {
        this.api = api;
        this.okButton = okButton;
        this.clearButton = clearButton;
        this.cancelButton = cancelButton;
        this.context = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only DOWN and UP are acted on; other actions such as MOVE do nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setPressed(false);
            // Buttons are told apart by identity, so this listener acts only on the exact button
            // objects it was built with.
            if (v == okButton) {
                if (api.isDrawn()) {
                    api.confirm();
                } else {
                    Toast.makeText(context, "请先签名", Toast.LENGTH_SHORT).show();
                }
            } else if (v == clearButton) {
                api.clearDrawing();
            } else if (v == cancelButton) {
                api.cancel();
            }
        }
        // Returning true on DOWN keeps the later UP coming to this listener and keeps the button's
        // own click handling out.
        return true;
    }
}
