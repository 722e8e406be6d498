/*
 * Robolectric tests for SignatureAPI's checks on content, dialogs and results, with a listener
 * that records each result and cancel as text. A static showing field marks an open dialog across
 * instances, so it is cleared after every test. SingleInputApiImpl is also checked to build its
 * pad from a default SignatureConfig.
 */
package cn.org.bjca.anysign.android.api.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureAPITest {
    private final List<String> heard = new ArrayList<>();
    private final SignatureAPI api = new SignatureAPI(Robolectric.buildActivity(Activity.class).setup().get());

    @After
    public void closeDialog() {
        // showing is static, so a dialog left open would make the next test's show calls return
        // ERROR_DIALOG_SHOWING.
        SignatureAPI.showing = null;
    }

    private void listen() {
        api.setOnSignatureResultListener(new OnSignatureResultListener() {
            @Override
            public void onSignResult(SignResult r) {
                // Entries read "result code index" and "cancel index type", the form that the last
                // assert of aCommentIsNoSignatureAndACancelFreesTheScreen compares against.
                heard.add("result " + r.resultCode + " " + r.signIndex);
            }

            @Override
            public void onCancel(int index, SignatureType type) {
                heard.add("cancel " + index + " " + type);
            }

            @Override
            public void onDismiss(int index, SignatureType type) {
            }
        });
    }

    @Test
    public void emptyContentIsRefusedAndLeavesNothingSetUp() {
        // Empty channel text and empty content bytes are both refused, so even with a signature
        // object added the API counts as not set up and builds no request.
        assertEquals(SignatureAPI.ERROR_EMPTY_CONTENT, api.setChannel(""));
        assertEquals(SignatureAPI.ERROR_EMPTY_CONTENT, api.setOrigialContent(new OriginalContent(11, new byte[0], "n")));
        api.addSignatureObj(new SignatureObj(0, null, new Signer("a", "1")));
        assertEquals(SignatureAPI.ERROR_NOT_SET_UP, api.isReadyToGen());
        assertEquals(null, api.genSignRequest());
    }

    @Test
    public void aCommentIsNoSignatureAndACancelFreesTheScreen() {
        listen();
        api.setOrigialContent(new OriginalContent(11, "doc".getBytes(), "n"));
        api.addSignatureObj(new SignatureObj(0, null, new Signer("a", "1")));
        assertEquals(0, api.showCommentDialog(0));
        // Only one dialog may show at a time, so the signature dialog is refused while the comment
        // dialog is open.
        assertEquals(SignatureAPI.ERROR_DIALOG_SHOWING, api.showSignatureDialog(0));
        api.onDialogResult(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888));
        // The comment's bitmap reports a result (code 0, index 0) but does not count as a
        // signature, so generation is still refused.
        assertEquals(SignatureAPI.ERROR_NOT_SIGNED, api.isReadyToGen());
        assertEquals(0, api.showSignatureDialog(0));
        // A null result cancels: the listener hears the type of the dialog that was open, and the
        // screen is free again for the next show.
        api.onDialogResult(null);
        assertEquals(0, api.showCommentDialog(0));
        api.onDialogResult(null);
        assertEquals("[result 0 0, cancel 0 TYPE_SIGNATURE, cancel 0 TYPE_COMMENT]", heard.toString());
    }

    @Test
    public void aPadSetUpByConfigShowsThePlainPad() throws Throwable {
        SingleInputApiImpl input = new SingleInputApiImpl(Robolectric.buildActivity(Activity.class).setup().get(), new SignatureConfig());
        input.showSignatureDialog();
        assertNotNull(input.signatureView);
    }
}
