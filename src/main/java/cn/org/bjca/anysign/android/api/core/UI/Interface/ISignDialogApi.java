/*
 * The contract of a signing screen. SignatureActivity sets the listener, calls
 * showSignatureDialog, which may throw, and only then takes getMySingleView as its content.
 */
package cn.org.bjca.anysign.android.api.core.UI.Interface;

import android.view.View;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;

/**
 * The screen of a signing pad: builds it, shows it and closes it.
 */
public interface ISignDialogApi {

    void showSignatureDialog() throws Throwable;

    View getMySingleView();

    void adjustViewDip();

    void setOnConfirmListener(OnConfirmListener listener);

    void setAnimation(int resId);

    void confirm();

    void cancel();

    void dismiss();

    void destroy();
}
