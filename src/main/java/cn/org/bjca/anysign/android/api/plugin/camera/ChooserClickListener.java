/*
 * Handles a pick in the chooser dialog. Item 0 marks the intent for photo mode and item 1 for
 * gallery mode, then in every case the intent is started for a result with the stored request
 * code.
 */
package cn.org.bjca.anysign.android.api.plugin.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import cn.org.bjca.anysign.android.api.plugin.CameraActivity;

final class ChooserClickListener implements
		android.content.DialogInterface.OnClickListener {

	private final Intent intent;

	private final Activity activity;

	private final int requestCode;

	/** 拍照. */
	private static final int OPTION_TAKE_PHOTO = 0;

	/** 相册选取. */
	private static final int OPTION_PICK_ALBUM = 1;

	/** 取消. */
	@SuppressWarnings("unused")
	private static final int OPTION_CANCEL = 2;

	private CameraPhotoManager owner;

	ChooserClickListener(CameraPhotoManager owner, Intent intent,
			Activity activity, int requestCode) {
		this.intent = intent;
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		switch (which) {
		case OPTION_TAKE_PHOTO:

			intent.putExtra(CameraActivity.BUNDLE_OPER_TYPE, CameraActivity.BUNDLE_OPER_TYPE_PHOTO);

			break;
		case OPTION_PICK_ALBUM:
			intent.putExtra(CameraActivity.BUNDLE_OPER_TYPE, CameraActivity.BUNDLE_OPER_TYPE_GALLERY);

			break;
		// Any other index, including cancel (2), adds no mode extra but still reaches the
		// startActivityForResult call below.
		default:
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
