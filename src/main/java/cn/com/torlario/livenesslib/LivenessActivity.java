/*
 * Runs the action list against the front camera's frames. Every preview frame is kept as the
 * latest and passed to the Detector. A true result cancels the current action's timer and moves
 * step on, and once step reaches the end of the list the screen answers success. The timer, the
 * back key and success all go through answer, which sets the result once and finishes.
 */
package cn.com.torlario.livenesslib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.widget.TextView;

import cn.com.seldara.customer2.R;
import cn.com.torlario.livenesslib.util.ConUtil;

import com.megvii.livenessdetection.Detector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Liveness check: the front camera's preview, and "num" actions asked in turn (blink, open the
 * mouth, turn the head), each within a time limit. Answers RESULT_OK with extra "result", the JSON
 * text {"result": message, "picData": Base64 JPEG of a frame}; a failure's message begins with "活体检测".
 */
public class LivenessActivity extends Activity implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {
    /** The time limit of each action, in ms. */
    public static final long TIME_LIMIT = 10000;
    private final Detector detector = new Detector();
    private final Handler handler = new Handler();
    private final Runnable timeout = new Runnable() {
        public void run() {
            answer(getString(R.string.liveness_detection_failed_timeout));
        }
    };
    /**
     * Holds the string resource ids of the prompts, cycling through the three tips: num 4 gives
     * blink, mouth, pose, blink.
     */
    private final List<Integer> actions = new ArrayList<Integer>();
    /**
     * Index of the current action; it equals actions.size() once all actions are done.
     */
    private int step;
    private TextView prompt;
    private TextureView textureView;
    private Camera camera;
    private Camera.Size size;
    private byte[] frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liveness_layout);
        prompt = (TextView) findViewById(R.id.liveness_layout_promptText);
        textureView = (TextureView) findViewById(R.id.liveness_layout_textureview);
        textureView.setSurfaceTextureListener(this);
        int[] tips = {R.string.tipblink, R.string.tipsmouth, R.string.tippose};
        // A missing num gives no actions, so the first preview frame already answers success.
        for (int i = 0; i < getIntent().getIntExtra("num", 0); i++) {
            actions.add(tips[i % tips.length]);
        }
        // The first action's timer starts here, before the camera opens in onResume.
        ask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open(frontCamera());
        size = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
        // After a pause the texture can already be available, and then the listener is not called
        // again, so the preview is started directly.
        if (textureView.isAvailable()) {
            onSurfaceTextureAvailable(textureView.getSurfaceTexture(), 0, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(timeout);
    }

    private static int frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        // When there is no front camera, camera 0 is used.
        return 0;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (camera != null) {
            try {
                camera.setPreviewTexture(surface);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /** Asks for the current action and starts its time limit. */
    private void ask() {
        if (step < actions.size()) {
            prompt.setText(actions.get(step));
            // Each action gets its own TIME_LIMIT; the runnable is always the same object, so one
            // removeCallbacks cancels it.
            handler.postDelayed(timeout, TIME_LIMIT);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        frame = data;
        // The step check keeps step from passing actions.size() once everything is done.
        if (detector.doDetection(data, size.width, size.height) && step < actions.size()) {
            handler.removeCallbacks(timeout);
            step++;
            ask();
        }
        // This is checked on every frame, so success is answered on the frame that completes the
        // last action.
        if (step == actions.size()) {
            answer(getString(R.string.verify_success));
        }
    }

    @Override
    public void onBackPressed() {
        answer(getString(R.string.liveness_detection_failed));
    }

    private void answer(String message) {
        // Frames, the timer and the back key can all arrive after the first answer; this return
        // keeps only the first one.
        if (isFinishing()) {
            return;
        }
        handler.removeCallbacks(timeout);
        JSONObject result = new JSONObject();
        try {
            result.put("result", message);
            // The picture is the last preview frame, or empty text if no frame has come yet, as
            // with a timeout or back press before the camera delivers.
            result.put("picData", frame == null ? "" : ConUtil.bitmapToBase64(ConUtil.nv21ToBitmap(frame, size.width, size.height)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, new Intent().putExtra("result", result.toString()));
        finish();
    }
}
