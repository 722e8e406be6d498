package cn.org.bjca.anysign.android.api.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.view.Gravity;
import android.widget.TextView;

import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.plugin.bean.AnalysisMessages;
import cn.org.bjca.anysign.android.api.plugin.face.AnySignFaceDetector;
import cn.org.bjca.anysign.android.api.plugin.task.ProgressTask;

/**
 * Detection runs in doInBackground, and the reject dialog is shown from onPostExecute.
 */
final class FaceDetectTask extends ProgressTask {
	private final Bitmap bitmap;
	CameraActivity activity;
	
	FaceDetectTask(CameraActivity activity, Context context,String message, Bitmap bmp) {
		super(context, message);
		this.activity = activity;
		this.bitmap = bmp;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		// Always returns null; showRejectDialog reads its state from the activity, not from this
		// result.
		String message = detectFaces();
		return message;
	}

	@Override
	protected void onPostExecute(Object result) {
		showRejectDialog((String)result);
		super.onPostExecute(result);
	}

	private String detectFaces() {
		PhotoObj photoConfig = activity.photoObj;
		// Built-in detector path: previewState takes the detector's result. isBusy is set only
		// when no faces are found and forceRejectWhenNoFaces is true.
		if (photoConfig.openFaceDetection && !AnySignBuild.useSysBuiltInFaceDetecion) {
			// 启动anysign内置的人脸识别算法
			if (photoConfig.openFaceDetection == true) {
				activity.previewState = AnySignFaceDetector.doFaceDetect(bitmap);

				if (activity.previewState == 0 && photoConfig.forceRejectWhenNoFaces) {
					activity.isBusy = true;
				} else {
					activity.isBusy = false;
				}
			}
		} else if (photoConfig.openFaceDetection && AnySignBuild.useSysBuiltInFaceDetecion) {
			// 启动系统提供的人脸识别算法
			Bitmap bmp565 = bitmap.copy(Bitmap.Config.RGB_565, true);
			// FaceDetector accepts only RGB_565 bitmaps, hence the copy. previewState serves first
			// as the maximum face count, then holds the number found.
			FaceDetector.Face[] faces = new FaceDetector.Face[activity.previewState];
			FaceDetector detector = new FaceDetector(bmp565.getWidth(),
					bmp565.getHeight(), activity.previewState);
			activity.previewState = detector.findFaces(bmp565, faces);
		}
		return null;
	}

    private void showRejectDialog(String msg) {
		PhotoObj photoConfig = activity.photoObj;
		// The dialog appears only when detection is on and no faces were found.
		if (photoConfig.openFaceDetection && activity.previewState == 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(activity)
					.setMessage(photoConfig.rejectMsg)
					.setPositiveButton(AnalysisMessages.confirmText,
							new RejectDialogListener(this)).show();
			TextView textView = (TextView) alertDialog
					.findViewById(android.R.id.message);
			// Centers the dialog's message text.
			textView.setGravity(Gravity.CENTER);
		}
	}
}
