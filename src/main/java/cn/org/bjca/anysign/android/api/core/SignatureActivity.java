/*
 * Hosts the signing screen for the SignatureAPI held in SignatureAPI.showing. It builds a
 * SingleInputApiImpl from that API's dialogObj and sets the built view as its content. OK renders
 * the image and cancel reports null. Every way out, being destroyed included, ends in
 * onDialogResult, which accepts only the first call.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.core.domain.SignInputType;

/**
 * 签名界面: shows the screen of the object that SignatureAPI opened (the pad, or the pages of a comment)
 * and hands it the image on OK, or nothing on cancel.
 */
public class SignatureActivity extends Activity {
    private SignatureAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = SignatureAPI.showing;
        // With no open waiting there is nothing to show, so the activity closes at once.
        if (api == null || api.dialogObj == null) {
            finish();
            return;
        }
        // SuperSign objects come from showCommentDialog and are rendered with
        // superSignScaleSignature; all others are rendered with scaleSignature.
        final boolean superSign = api.dialogObj.sign_dlg_type == SignInputType.SuperSign;
        SingleInputApiImpl.setActivity(this);
        final SingleInputApiImpl input = new SingleInputApiImpl(this, api.dialogObj);
        input.setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                Bitmap image = null;
                try {
                    // A failure while rendering leaves image null, which onDialogResult treats as
                    // a cancel.
                    image = superSign ? input.superSignScaleSignature(1f) : input.scaleSignature(1f);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                api.onDialogResult(image);
            }

            @Override
            public void onCancel() {
                api.onDialogResult(null);
            }

            @Override
            public void onDismiss() {
            }
        });
        // If the screen cannot be built the activity finishes, and onDestroy then reports a
        // cancel.
        try {
            input.showSignatureDialog();
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
            return;
        }
        setContentView(input.getMySingleView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed another way (back key): a cancel.
        if (api != null) {
            api.onDialogResult(null);
        }
    }
}
