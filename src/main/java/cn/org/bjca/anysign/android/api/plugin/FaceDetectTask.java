/*
 * Runs face detection on a captured bitmap as a ProgressTask, then in onPostExecute shows a dialog
 * when no face was found. The work reads settings from the activity's photoObj and writes
 * faceCount and mustRetake back into the activity, where RejectDialogListener later reads
 * mustRetake. AnySignBuild.useSysBuiltInFaceDetecion chooses between AnySignFaceDetector and the
 * platform FaceDetector.
 */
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

final class FaceDetectTask extends ProgressTask {
	private final Bitmap bitmap;
	CameraActivity activity;
	
	FaceDetectTask(CameraActivity activity, Context context,String message, Bitmap bmp) {
		super(context, message);
		this.activity = activity;
		this.bitmap = bmp;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return detectFaces();
	}

	@Override
	protected void onPostExecute(Object result) {
		showRejectDialog((String)result);
		super.onPostExecute(result);
	}

	/**
	 * Returns null on every path, since its work is the side effects on the activity; when
	 * openFaceDetection is false neither branch runs and faceCount keeps its earlier value.
	 */
	private String detectFaces() {
		PhotoObj photoConfig = activity.photoObj;
		// Built-in detector path: faceCount takes the detector's result. mustRetake is set only
		// when no faces are found and forceRejectWhenNoFaces is true.
		if (photoConfig.openFaceDetection && !AnySignBuild.useSysBuiltInFaceDetecion) {
			// 启动anysign内置的人脸识别算法
			if (photoConfig.openFaceDetection == true) {
				activity.faceCount = AnySignFaceDetector.doFaceDetect(bitmap);

				if (activity.faceCount == 0 && photoConfig.forceRejectWhenNoFaces) {
					activity.mustRetake = true;
				} else {
					activity.mustRetake = false;
				}
			}
		} else if (photoConfig.openFaceDetection && AnySignBuild.useSysBuiltInFaceDetecion) {
			// 启动系统提供的人脸识别算法
			Bitmap bmp565 = bitmap.copy(Bitmap.Config.RGB_565, true);
			// FaceDetector accepts only RGB_565 bitmaps, hence the copy. faceCount serves first
			// as the maximum face count, then holds the number found.
			FaceDetector.Face[] faces = new FaceDetector.Face[activity.faceCount];
			FaceDetector detector = new FaceDetector(bmp565.getWidth(),
					bmp565.getHeight(), activity.faceCount);
			// findFaces returns the number found, at most the array length.
			activity.faceCount = detector.findFaces(bmp565, faces);
		}
		return null;
	}

    private void showRejectDialog(String msg) {
		PhotoObj photoConfig = activity.photoObj;
		// The dialog appears only when detection is on and faceCount is 0; its button then checks
		// mustRetake to decide whether to return to capture.
		if (photoConfig.openFaceDetection && activity.faceCount == 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(activity)
					.setMessage(photoConfig.rejectMsg)
					.setPositiveButton(AnalysisMessages.confirmText,
							new RejectDialogListener(this)).show();
			TextView textView = (TextView) alertDialog
					.findViewById(android.R.id.message);
			// The message view is looked up after show, because it exists only once the dialog is
			// displayed.
			textView.setGravity(Gravity.CENTER);
		}
	}
}
