/*
 * Three callbacks with no arguments, one for each way a screen ends: confirm, cancel or dismiss.
 */
package cn.org.bjca.anysign.android.api.Interface;

/**
 * Hears the buttons of a signing pad's screen.
 */
public interface OnConfirmListener {

	void onConfirm();

	void onCancel();

	void onDismiss();
}
