/*
 * Runs a full-screen landscape screen that either shoots a photo with the camera or opens a system
 * image chooser, depending on an operation type in the launching intent, and delivers the image to
 * an output path also taken from the intent. On the camera path, buildCameraLayout builds the view
 * tree in code and attaches helper listeners, while accelerometer readings are passed to an
 * OrientationTracker seeded with the display rotation. The orientation field, counted in quarter
 * turns, drives the control rotation in refreshPreviewUI and the bitmap rotation in showPreview,
 * which swaps the content to a confirm/retake screen and starts face detection. Outcomes go back
 * through setResult and the static notify methods to the listener held by CameraHolder, and finish
 * restores the ConfigManager context saved at a fresh start. lockOrientation raises previewSaved
 * so that a recreation after its orientation request rebuilds the preview screen from the saved
 * Bundle.
 */
package cn.org.bjca.anysign.android.api.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;
import cn.org.bjca.anysign.android.api.exceptions.FileManager;
import cn.org.bjca.anysign.android.api.plugin.bean.AnalysisMessages;
import cn.org.bjca.anysign.android.api.plugin.bean.TipsConfig;
import cn.org.bjca.anysign.android.api.plugin.camera.CameraHolder;
import cn.org.bjca.anysign.android.api.plugin.camera.CameraPhotoManager;
import cn.org.bjca.anysign.android.api.plugin.camera.CameraPreview;
import cn.org.bjca.anysign.android.api.plugin.camera.OrientationTracker;
import cn.org.bjca.anysign.android.api.plugin.camera.control.CameraResultListener;
import cn.org.bjca.anysign.android.api.plugin.recorder.PreviewImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SensorEventListener itself, so it is the object that onResume registers with the
 * accelerometer and onPause unregisters. Most state is package-private fields, which the helper
 * listener and task objects built with this instance can reach.
 */
public class CameraActivity extends Activity implements SensorEventListener {
    /**
     * Kept so that every view constructor and helper receives the same Activity reference.
     */
    private Activity activity = this;
    /**
     * Loaded from the CameraPhotoManager singleton and read by the layout, capture and key
     * handling code. onDestroy sets it to null, which is why onKeyDown checks it before use.
     */
    PhotoObj photoObj;
    /**
     * Read from the intent extras and written to the saved state under BUNDLE_PHOTO_CONFIG_KEY.
     */
    private int photoConfigKey;
    /**
     * Copied from the preview's camera in configurePictureSize and kept across recreation, so
     * showPreview can look up whether the shot came from a front-facing camera.
     */
    int cameraId = 0;
    /**
     * 是否保留了预览图像
     */
    boolean previewSaved = false;
    boolean isCapturing = false;
    /**
     * Reset to 1 each time the camera layout is built.
     */
    int faceCount = 1;
    boolean mustRetake = false;
    /**
     * 设备旋转的四分之一圈数，153 表示尚未确定
     */
    int orientation = 0;
    /**
     * true: 显示拍摄界面
     */
    boolean isActive = true;
    /**
     * 图片存放路径
     */
    String outputPath;
    /**
     * Root of the confirm/retake screen, assigned in showPreview just before it becomes the
     * content view; view lookups for the OK, cancel, bar and image go through it.
     */
    private RelativeLayout previewPanel;
    /**
     * Root of the shooting screen, assigned in buildCameraLayout before the preview and buttons
     * are looked up inside it.
     */
    private FrameLayout cameraLayout;
    /**
     * Stays null on an instance restored straight into the preview screen, since that path never
     * builds the camera layout; showPreview checks for this before stopping the preview.
     */
    CameraPreview cameraPreview;
    /**
     * Written to the saved state only while non-null and not recycled.
     */
    Bitmap previewBitmap;
    /**
     * Replaced with a new tracker on every initOrientationSensor call; onSensorChanged feeds it x,
     * y and z readings.
     */
    private OrientationTracker orientationTracker;
    private SensorManager sensorManager;
    private Sensor accelerometerSensor;
    /**
     * Bit 1 records that at least one accelerometer event has arrived; only after that are
     * readings passed to the tracker.
     */
    private int sensorFlags = 0;

    /**
     * 保存是否已经保留了预览图像
     * */
    private static final String KEY_PREVIEW_SAVED = "IS_PREVIEW_SAVED";

    /**
     * previewBitmap
     */
    private static final String KEY_PREVIEW_IMAGE = "BUNDLE_PREVIEW_IMAGE";

    /**
     * camera id
     */
    private static final String KEY_CAMERA_ID = "BUNDLE_CAMERA_ID";

    /**
     * orientation
     */
    private static final String KEY_ORIENTATION = "BUNDLE_ORIENTATION";

    /**
     * output path
     */
    private static final String KEY_IMAGE_BUFFER_LOCATION = "BUNDLE_IMAGE_BUFFER_LOCATION";

    //类型常量
    public static final String BUNDLE_OPER_TYPE = "BUNDLE_OPER_TYPE";
    /**
     * Value of the BUNDLE_OPER_TYPE extra that makes readIntentExtras build the camera screen.
     */
    public static final int BUNDLE_OPER_TYPE_PHOTO = 1;
    /**
     * Value of BUNDLE_OPER_TYPE that launches the image chooser; any value other than these two
     * ends the activity as cancelled.
     */
    public static final int BUNDLE_OPER_TYPE_GALLERY = 2;
    public static final String BUNDLE_PHOTO_CONFIG_KEY = "BUNDLE_PHOTO_CONFIG_KEY";
    /**
     * Request code used for the chooser and matched in onActivityResult; other codes are treated
     * as a cancel.
     */
    public static final int REQUEST_CODE_GALLERY = 99;

    /**
     * Preview
     */
    private static final int VIEW_ID_PREVIEW_IMAGE = 1;

    /**
     * 预览底部条
     */
    private static final int VIEW_ID_BOTTOM_BAR = 2;

    /**
     * 预览OK按钮
     */
    private static final int VIEW_ID_OK_BUTTON = 3;

    /**
     * 预览取消按钮
     */
    private static final int VIEW_ID_CANCEL_BUTTON = 4;

    /**
     * 预览图像
     */
    private static final int VIEW_ID_CAMERA_PREVIEW = 5;

    /**
     * 拍摄按钮
     */
    private static final int VIEW_ID_SHOOT_BUTTON = 6;

    /**
     * 提示文本
     */
    private static final int VIEW_ID_TIPS_TEXT = 9;

    /**
     * 关闭按钮
     */
    private static final int VIEW_ID_CLOSE_BUTTON = 16;

    /**
     * 右侧面板
     */
    private static final int VIEW_ID_SIDE_PANEL = 17;

    /**
     * 面朝切换
     */
    private static final int VIEW_ID_FLIP_CHECKBOX = 18;

    /**
     * 操作回调
     */
    Camera.PictureCallback pictureCallback = new PictureTakenCallback(this);

    /**
     * Does nothing when CameraHolder has no listener. It only forwards the success flag.
     */
    static void notifyCallback(boolean success) {
        CameraResultListener listener = CameraHolder.getInstance().getListener();
        if (listener != null) {
            listener.onCaptureFinished(success);
        }
    }

    /**
     * Forwards opened to the listener. Does nothing when there is no listener.
     */
    static void notifyCameraResult(boolean opened) {
        CameraResultListener listener = CameraHolder.getInstance().getListener();
        if (listener != null) {
            listener.onCameraOpened(opened);
        }
    }

    /**
     * 相机打开后设置照片尺寸和质量，并报告拍摄开始
     */
    void onCameraReady() {
        // configurePictureSize also copies the preview's camera id into cameraId, so it runs
        // before the listener is told the camera opened. Failures inside it are caught there, so
        // the listener still receives true.
        configurePictureSize();
        notifyCameraResult(true);
    }

    /**
     * 确认照片后的前置服务，action 为 null 时没有要执行的服务
     */
    void doPreActionService(Runnable action) {
        if (action != null) {
            action.run();
        }
    }

    @Override
    public void finish() {
        // Pairs with saveContext in the fresh-start branch of onCreate; the context is restored
        // after super.finish has been requested.
        super.finish();
        //恢复之前保存的上下文
        ConfigManager.getInstance().restoreContext();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //如果有选择文件
        if (requestCode == REQUEST_CODE_GALLERY && data != null && data.getData() != null) {
            // The Uri is resolved to a file path through the media store's DATA column, because
            // FileManager.copyRes takes a path, not a Uri.
            Uri selectedImageUri = data.getData();
            String projection[] = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
            // The path comes from the DATA column of the first row. Without a cursor, a row or a
            // path it stays null, and the copy below fails.
            String filePath = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                }
                cursor.close();
            }
            //写入文件
            if (FileManager.copyRes(filePath, outputPath)) {
                // Only a result code is returned; the image itself is the file written at
                // outputPath.
                setResult(Activity.RESULT_OK);
                notifyCallback(true);
            } else {
                AnySignLogger.saveExceptionInfo(new Exception(
                        "CameraActivity 245: copy file failed"), true);

                // On a failed copy the result code is the plugin's native-exception error, not
                // RESULT_CANCELED, so the caller can tell a failure from a cancel.
                setResult(SignPluginAPI.ERROR_TAKEPIC_NATIVE_EXCEPTION);
                notifyCallback(false);
            }
            finish();
        } else {
            // resultCode is never consulted; the branch depends only on the request code and the
            // presence of a Uri, so a closed chooser with no data ends here as a cancel.
            setResult(Activity.RESULT_CANCELED);
            notifyCallback(false);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreation that lockOrientation flagged takes this branch. A saved state
        // without the flag falls to the else branch, which reads the intent extras again and
        // rebuilds the camera screen from scratch.
        if (wasPreviewSaved(savedInstanceState)) {
            // This branch neither requests landscape, nor saves the ConfigManager context, nor
            // starts the orientation sensor; it only restores the fields needed to redraw the
            // confirm screen.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            //得到配置对象
            CameraPhotoManager.getInstance(this);
            // getInstance(this) is called first so the singleton exists before its photo config is
            // read.
            photoObj = CameraPhotoManager.getPhotoObj();

            // getInt yields 0 for a missing key, so an absent camera id or orientation falls back
            // to camera 0 and no rotation.
            cameraId = savedInstanceState.getInt(KEY_CAMERA_ID);
            orientation = savedInstanceState.getInt(KEY_ORIENTATION);

            // Present only if onSaveInstanceState found a live bitmap; when it is absent,
            // showPreview is skipped and no content view is set.
            Object previewObj = savedInstanceState.get(KEY_PREVIEW_IMAGE);

            outputPath = savedInstanceState.getString(KEY_IMAGE_BUFFER_LOCATION);

            if (previewObj != null) {
                // showPreview rotates the restored bitmap by the restored orientation and recycles
                // the bitmap it is given.
                showPreview((Bitmap) previewObj);
            }
            // Clear the flag so a later save of this instance does not restore into the preview
            // screen again unless lockOrientation sets it anew.
            previewSaved = false;
        } else {
            //全屏
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The current context is saved before this activity replaces it, and finish restores
            // it.
            ConfigManager.getInstance().saveContext();
            ConfigManager.getInstance().setContext(this);
            // Depending on the operation type, this builds the camera screen, opens the chooser,
            // or finishes at once; the sensor setup below runs in every case.
            readIntentExtras();
            // Get the Accelerometer sensor
            initOrientationSensor();
        }
    }

    private static boolean wasPreviewSaved(Bundle savedInstanceState) {
        // A null Bundle, meaning a first launch, counts as no saved preview.
        return savedInstanceState != null && savedInstanceState.getBoolean(KEY_PREVIEW_SAVED);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_CAMERA_ID, cameraId);
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            // A recycled bitmap cannot be parcelled, so it is left out rather than written into
            // the state.
            outState.putParcelable(KEY_PREVIEW_IMAGE, previewBitmap);
        }
        outState.putSerializable(BUNDLE_PHOTO_CONFIG_KEY, photoConfigKey);
        outState.putString(KEY_IMAGE_BUFFER_LOCATION, outputPath);
        outState.putInt(KEY_ORIENTATION, orientation);
        // This flag alone decides which onCreate branch a recreated instance takes.
        outState.putBoolean(KEY_PREVIEW_SAVED, previewSaved);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Both fields are cleared before super.onDestroy, so later code on this instance must
        // handle a null photoObj.
        outputPath = null;
        photoObj = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        //仅在允许取消时处理返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && photoObj != null && photoObj.cancelable) {
            notifyCallback(false);
            handled = super.onKeyDown(keyCode, event);
        } else {
            // Back is swallowed when the capture may not be cancelled; other keys keep their
            // default handling.
            handled = keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
        }
        // true means the key was consumed; a non-cancelable back returns true without reaching
        // super, so the screen stays open.
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // sensorManager stays null until initOrientationSensor has run, for example when
        // readIntentExtras finished early before the sensor setup.
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();

        if (sensorManager != null) {
            // Registration in onResume mirrors unregistration in onPause, so readings arrive only
            // while the screen is in the foreground.
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        //淡化系统栏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            // Low-profile mode dims the system bars; the SDK check keeps the call to versions
            // newer than Honeycomb.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 返回执行成功或者计算成功，然后结束
     */
    void createPicFile(final Bitmap bit) throws Exception {
        // SaveBitmapRunnable runs on a new thread, so RESULT_OK is set and finish is called
        // without waiting for the write to complete.
        new Thread(new SaveBitmapRunnable(this, bit)).start();
        this.setResult(Activity.RESULT_OK);
        finish();
    }

    //创建提示动画，prev/next 为旋转角度
    final List<Float> computeTipOffsets(int prev, int next) {
        // Returns four values in the order TranslateAnimation takes them: fromX, toX, fromY, toY;
        // both "from" values are always 0.
        List<Float> list = new ArrayList<Float>();
        TipsConfig config = photoObj.tipsConfig;
        // Cases are chosen by the target angle, each listing three starting angles. A target of 0,
        // or a pair not listed, falls to the final branch, which translates by nothing.
        if ((prev == 0 && next == -90) ||
                (prev == -180 && next == -90) ||
                (prev == -270 && next == -90)) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            // Integer division happens before the float conversion. With a 1920x1080 display, top
            // 10 and left = right = 0: x = -(1080 - 40) / 2 = -520 and y = -1920 / 2 + 20 = -940.
            // config.top is used here in raw units, while the padding in buildCameraLayout
            // converts it from dip.
            float x = -(height - (config.top << 2)) / 2 + config.left - config.right;
            float y = -width / 2 + (config.top << 1);
            list.add(0.0f);
            list.add(x);
            list.add(0.0f);
            list.add(y);
        } else if ((prev == -90 && next == -180) ||
                (prev == -270 && next == -180) ||
                (prev == 0 && next == -180)) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int length = wm.getDefaultDisplay().getHeight();
            // Turning to -180 shifts only vertically: with height 1080 and top 10, y = -1080 + 40
            // = -1040.
            float y = -length + (config.top << 2);
            list.add(0.0f);
            list.add(0.0f);
            list.add(0.0f);
            list.add(y);
        } else if ((prev == 0 && next == -270) ||
                (prev == -180 && next == -270) ||
                (prev == -90 && next == -270)) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            // Mirror of the -90 case with the horizontal sign flipped; for the same 1920x1080
            // display and top 10, x = 520 and y = -940.
            float x = (height - (config.top << 2)) / 2 - config.left + config.right;
            float y = -width / 2 + (config.top << 1);
            list.add(0.0f);
            list.add(x);
            list.add(0.0f);
            list.add(y);
        } else {
            // No translation, so the tip text rotates back in place.
            list.add(0.0f);
            list.add(0.0f);
            list.add(0.0f);
            list.add(0.0f);
        }
        return list;
    }

    /**
     * 初始化一些变量
     */
    private void initCapture() {
        // Landscape is requested again because lockOrientation may have requested a portrait or
        // reverse orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ConfigManager.getInstance().setContext(this);
        //构造摄像头视图
        buildCameraLayout();
        initOrientationSensor();
        // Set after initOrientationSensor so the first tracker value is not animated from a stale
        // angle. refreshPreviewUI skips the animation while orientation is 153.
        orientation = 153;
        isActive = true;
    }

    /**
     * 重新初始化拍摄界面
     */
    void showOverlayLayer() {
        // Repeats initCapture step by step: rebuilds the shooting screen and replaces the
        // OrientationTracker with one seeded by the display rotation at this moment.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ConfigManager.getInstance().setContext(this);
        buildCameraLayout();
        initOrientationSensor();
        orientation = 153;
        isActive = true;
    }

    @SuppressLint("NewApi")
    void refreshPreviewUI(int next) {
        // Does nothing when the new value equals the stored one. The method never assigns
        // orientation itself, so the stored value must be updated elsewhere.
        if (next != orientation) {
            // While orientation is 153 the views are not animated, so the first reading after a
            // rebuild causes no rotation from a meaningless start angle.
            if (orientation != 153) {
                View flipCheckbox = findViewById(VIEW_ID_FLIP_CHECKBOX);
                View cancelBut = findViewById(VIEW_ID_CLOSE_BUTTON);
                TextView tips = (TextView) findViewById(VIEW_ID_TIPS_TEXT);
                findViewById(VIEW_ID_SIDE_PANEL);

                // Quarter turns become negative degrees: going from orientation 1 to 2 gives start
                // -90 and end -180, which also selects the -180 case in computeTipOffsets.
                int start = -orientation * 90;
                int end = -next * 90;

                // Rotates around the view's own centre over 500 ms; fillAfter keeps the final
                // angle after the animation ends instead of snapping back.
                RotateAnimation rm = new RotateAnimation(start, end, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rm.setDuration(500);
                rm.setFillAfter(true);

                RotateAnimation ra = new RotateAnimation(start, end, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                ra.setDuration(500);
                ra.setFillAfter(true);

                // The tip text rotates in only 50 ms, matching the 50 ms translation it is
                // combined with below.
                RotateAnimation rt = new RotateAnimation(start, end, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rt.setDuration(50);
                rt.setFillAfter(true);

                // Each of the four calls recomputes the same list from the same angles, and only
                // one element of each result is used.
                TranslateAnimation ta = new TranslateAnimation(computeTipOffsets(start, end).get(0), computeTipOffsets(start, end).get(1), computeTipOffsets(start, end).get(2), computeTipOffsets(start, end).get(3));
                ta.setDuration(50);
                ta.setFillAfter(true);

                // true makes the translation and rotation share the set's interpolator, so both
                // run together over the same span.
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(ta);
                set.addAnimation(rt);
                set.setFillAfter(true);

                // The same RotateAnimation instance is started on both the flip checkbox and the
                // close button. The null checks matter because these ids exist only while the
                // camera layout is the content view.
                if (flipCheckbox != null) {
                    flipCheckbox.startAnimation(rm);
                }
                if (cancelBut != null) {
                    cancelBut.startAnimation(rm);
                }
                if (tips != null) {
                    tips.startAnimation(set);
                }
            }
        }
    }

    /**
     * Builds the same view tree as the first part of buildCameraLayout and returns it, without
     * storing it, attaching click listeners, or making it the content view.
     */
    private FrameLayout createCameraView() {
        final Activity activity = this.activity;
        ConfigManager config = ConfigManager.getInstance();
        FrameLayout layout = new FrameLayout(activity);
        layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        layout.setBackgroundColor(Color.BLACK);
        //------------------摄像头。摄像头设为居中------------------------------------------------
        RelativeLayout previewLayout = new RelativeLayout(activity);
        previewLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        CameraPreview preview = new CameraPreview(activity, 1280, 720, photoObj.useFrontCam, photoObj.quality);
        preview.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        //以屏幕中心为单位居中布局
        preview.setId(VIEW_ID_CAMERA_PREVIEW);//设置id为预览图像
        RelativeLayout.LayoutParams pparam = (RelativeLayout.LayoutParams) preview.getLayoutParams();
        pparam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        //---------------面板控件，容纳关闭开关按钮，为了容纳拍摄按钮--------------------------
        RelativeLayout panel = new RelativeLayout(activity);
        panel.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //-------------右侧面板，容纳拍摄按钮------------------------------
        FrameLayout right = new FrameLayout(activity);
        right.setLayoutParams(new RelativeLayout.LayoutParams(config.getScreenWidthPixals() / 8, LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) right.getLayoutParams();
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        right.setBackgroundColor(Color.parseColor("#46000000"));
        right.setId(VIEW_ID_SIDE_PANEL);
        //--------------内层面板，包含关闭按钮，拍摄按钮，切换按钮----------------------
        RelativeLayout tiPanel = new RelativeLayout(activity);
        tiPanel.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        //--------------拍摄按钮，右边面板居中--------------------------------
        ImageButton shootBtn = new ImageButton(activity);
        shootBtn.setLayoutParams(new RelativeLayout.LayoutParams(config.getScreenWidthPixals() / 12, config.getScreenWidthPixals() / 12));
        RelativeLayout.LayoutParams shootParam = (RelativeLayout.LayoutParams) shootBtn.getLayoutParams();
        shootParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        shootBtn.setBackgroundColor(Color.TRANSPARENT);
        shootBtn.setBackgroundDrawable(config.getCameraShootBtn());
        shootBtn.setId(VIEW_ID_SHOOT_BUTTON);
        //-------------关闭按钮，面板顶部居中----------------------------
        ImageButton closeBtn = new ImageButton(activity);
        RelativeLayout.LayoutParams closeLP = new RelativeLayout.LayoutParams(config.getScreenWidthPixals() / 18, config.getScreenWidthPixals() / 18);
        //向下偏并周正
        closeLP.topMargin = config.getFitPxSize(140);
        closeLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        closeLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeBtn.setLayoutParams(closeLP);
        closeBtn.setBackgroundColor(Color.TRANSPARENT);
        closeBtn.setBackgroundDrawable(config.getCameraCloseBtn());
        closeBtn.setId(VIEW_ID_CLOSE_BUTTON);
        //------------------文字提示信息，顶部居中---------------------------
        TextView tips = new TextView(activity);
        RelativeLayout.LayoutParams ltips = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ltips.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        //位置配置信息
        TipsConfig tipconfig = photoObj.tipsConfig;
        tips.setLayoutParams(ltips);
        tips.setText(tipconfig.msg);
        tips.setTextSize(tipconfig.msgSize);
        tips.setTextColor(tipconfig.color);
        tips.setPadding(config.dipToPixel(tipconfig.left), config.dipToPixel(tipconfig.top), config.dipToPixel(tipconfig.right), 0);
        tips.setId(VIEW_ID_TIPS_TEXT);
        //------------------切换按钮，面板最下居中--------------------------------
        LinearLayout checkpanel = new LinearLayout(activity);
        RelativeLayout.LayoutParams lcheck = new RelativeLayout.LayoutParams(config.getScreenWidthPixals() / 18, config.getScreenWidthPixals() / 18);
        lcheck.bottomMargin = config.getFitPxSize(140);
        lcheck.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lcheck.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        checkpanel.setLayoutParams(lcheck);
        checkpanel.setOrientation(LinearLayout.VERTICAL);
        checkpanel.setGravity(Gravity.CENTER);

        CheckBox toggle = new CheckBox(activity);
        toggle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        toggle.setBackgroundDrawable(config.getCameraSwitchBtn());
        toggle.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));

        toggle.setId(VIEW_ID_FLIP_CHECKBOX);
        //检测前置摄像头
        if (!CameraPhotoManager.hasFrontCamera()) {
            toggle.setEnabled(false);
        } else {
            toggle.setChecked(photoObj.useFrontCam);
            toggle.setOnCheckedChangeListener(new FaceCheckListener(this, toggle, preview));
        }

        checkpanel.addView(toggle);
        previewLayout.addView(preview);
        tiPanel.addView(closeBtn);
        tiPanel.addView(shootBtn);
        tiPanel.addView(checkpanel);
        right.addView(tiPanel);

        panel.addView(right);
        panel.addView(tips);

        layout.addView(previewLayout);
        layout.addView(panel);
        //布局完成后处理预览视图
        layout.post(new PreviewAttachTask(this, preview, activity, previewLayout));
        return layout;
    }

    /**
     * Builds the same layout as the first part of showPreview, with no image set and no listeners
     * attached.
     */
    private RelativeLayout createPreviewView() {
        final Activity activity = this.activity;
        ConfigManager config = ConfigManager.getInstance();
        RelativeLayout layout = new RelativeLayout(activity);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(Color.BLACK);
        PreviewImageView img = new PreviewImageView(activity);
        img.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        img.setId(VIEW_ID_PREVIEW_IMAGE);
        RelativeLayout.LayoutParams lpi = (RelativeLayout.LayoutParams) img.getLayoutParams();
        lpi.addRule(RelativeLayout.CENTER_IN_PARENT);
        //----------------预览底部按钮操作条----------------------
        LinearLayout bottom = new LinearLayout(activity);
        bottom.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ConfigManager.getInstance().
                getScreenHeightPixals() / 7));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom.setId(VIEW_ID_BOTTOM_BAR);
        //---------------确认按钮-------------------------
        LinearLayout confirm = new LinearLayout(activity);
        confirm.setOrientation(LinearLayout.VERTICAL);//上下布局内容
        confirm.setId(VIEW_ID_OK_BUTTON);
        confirm.setGravity(Gravity.CENTER);
        confirm.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
        //OK图标
        ImageView yes = new ImageView(activity);
        yes.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnOk());
        yes.setLayoutParams(new LinearLayout.LayoutParams(config.getScreenWidthPixals() / 18, config.getScreenWidthPixals() / 18));
        //OK文字
        TextView confText = new TextView(activity);
        confText.setText(AnalysisMessages.confirmText);
        confText.setTextColor(Color.WHITE);
        confText.setGravity(Gravity.CENTER);
        confText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        confirm.addView(yes);
        confirm.addView(confText);
        confirm.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnOkBg());
        //------------------重拍图标--------------------------
        LinearLayout cancel = new LinearLayout(activity);
        cancel.setOrientation(LinearLayout.VERTICAL);//上下布局内容
        cancel.setId(VIEW_ID_CANCEL_BUTTON);
        cancel.setGravity(Gravity.CENTER);
        cancel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
        //取消图标
        ImageView no = new ImageView(activity);
        no.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnCalcel());
        no.setLayoutParams(new LinearLayout.LayoutParams(config.getScreenWidthPixals() / 18, config.getScreenWidthPixals() / 18));
        //取消文字
        TextView canText = new TextView(activity);
        canText.setText(AnalysisMessages.retakeText);
        canText.setTextColor(Color.WHITE);
        canText.setGravity(Gravity.CENTER);
        canText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        cancel.addView(no);
        cancel.addView(canText);
        cancel.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnCalcelBg());
        //---------------按钮添加到条上-------------------
        bottom.addView(cancel);
        bottom.addView(confirm);
        //------------条和预览添加到面板和布局上----------
        layout.addView(img);
        layout.addView(bottom);

        return layout;
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        // The target file path is passed as a string under MediaStore.EXTRA_OUTPUT, and both the
        // gallery copy and the bitmap save write to it.
        outputPath = bundle.getString(MediaStore.EXTRA_OUTPUT);
        photoConfigKey = bundle.getInt(BUNDLE_PHOTO_CONFIG_KEY);
        //得到配置对象
        CameraPhotoManager.getInstance(this);
        // photoObj is loaded before the switch because buildCameraLayout reads its camera, quality
        // and tip settings.
        photoObj = CameraPhotoManager.getPhotoObj();
        //得到照片
        switch (bundle.getInt(BUNDLE_OPER_TYPE)) {
            case BUNDLE_OPER_TYPE_PHOTO:
                //拍照
                buildCameraLayout();
                break;
            case BUNDLE_OPER_TYPE_GALLERY:
                //相册
                Intent fetch = new Intent();
                // Any image MIME type is accepted; the picked item comes back to onActivityResult
                // under REQUEST_CODE_GALLERY.
                fetch.setType("image/*");
                fetch.setAction(Intent.ACTION_GET_CONTENT);
                // No content view is set on this path, so only the chooser is visible until the
                // result arrives.
                startActivityForResult(Intent.createChooser(fetch, "Select Picture"), REQUEST_CODE_GALLERY);
                break;
            default:
                //默认失败返回
                setResult(Activity.RESULT_CANCELED);
                notifyCallback(false);
                finish();
        }
    }

    /**
     * 构建照相层布局
     */
    final void buildCameraLayout() {
        // Builds the whole shooting screen in code: a black frame holding the centred preview,
        // plus an overlay with a right-hand control panel and the tip text, then wires the
        // listeners and makes it the content view.
        final Activity activity = this.activity;
        ConfigManager config = ConfigManager.getInstance();
        FrameLayout layout = new FrameLayout(activity);
        //填满父容器
        layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        layout.setBackgroundColor(Color.BLACK);
        //------------------摄像头。摄像头设为居中------------------------------------------------
        RelativeLayout previewLayout = new RelativeLayout(activity);
        previewLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The preview is asked for 1280x720, with the front-camera flag and JPEG quality taken
        // from the photo config.
        CameraPreview preview = new CameraPreview(activity, 1280, 720, photoObj.useFrontCam, photoObj.quality);
        preview.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        //以屏幕中心为单位居中布局
        preview.setId(VIEW_ID_CAMERA_PREVIEW);//设置id为预览图像
        RelativeLayout.LayoutParams pparam = (RelativeLayout.LayoutParams) preview.getLayoutParams();
        pparam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        //---------------面板控件，容纳关闭开关按钮，为了容纳拍摄按钮--------------------------
        RelativeLayout panel = new RelativeLayout(activity);
        panel.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //-------------右侧面板，容纳拍摄按钮------------------------------
        FrameLayout right = new FrameLayout(activity);
        // Sizes come from screen-width fractions; on a 1920-pixel-wide screen the side panel is
        // 240 px, the shoot button 1920 / 12 = 160 px, and the close and flip buttons 1920 / 18 =
        // 106 px after integer division.
        right.setLayoutParams(new RelativeLayout.LayoutParams(config.getScreenWidthPixals() / 8, LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) right.getLayoutParams();
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        right.setBackgroundColor(Color.parseColor("#46000000"));
        right.setId(VIEW_ID_SIDE_PANEL);
        //--------------内层面板，包含关闭按钮，拍摄按钮，切换按钮----------------------
        RelativeLayout tiPanel = new RelativeLayout(activity);
        tiPanel.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        //--------------拍摄按钮，右边面板居中--------------------------------
        ImageButton shootBtn = new ImageButton(activity);
        shootBtn.setLayoutParams(new RelativeLayout.LayoutParams(config.getScreenWidthPixals() / 12, config.getScreenWidthPixals() / 12));
        RelativeLayout.LayoutParams shootParam = (RelativeLayout.LayoutParams) shootBtn.getLayoutParams();
        shootParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        shootBtn.setBackgroundColor(Color.TRANSPARENT);
        shootBtn.setBackgroundDrawable(config.getCameraShootBtn());
        shootBtn.setId(VIEW_ID_SHOOT_BUTTON);
        //-------------关闭按钮，面板顶部居中----------------------------
        ImageButton closeBtn = new ImageButton(activity);
        RelativeLayout.LayoutParams closeLP = new RelativeLayout.LayoutParams(config.getScreenWidthPixals() / 18, config.getScreenWidthPixals() / 18);
        //向下偏并周正
        closeLP.topMargin = config.getFitPxSize(140);
        closeLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        closeLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeBtn.setLayoutParams(closeLP);
        closeBtn.setBackgroundColor(Color.TRANSPARENT);
        closeBtn.setBackgroundDrawable(config.getCameraCloseBtn());
        closeBtn.setId(VIEW_ID_CLOSE_BUTTON);
        //------------------文字提示信息，顶部居中---------------------------
        TextView tips = new TextView(activity);
        RelativeLayout.LayoutParams ltips = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ltips.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        //位置配置信息
        TipsConfig tipconfig = photoObj.tipsConfig;
        tips.setLayoutParams(ltips);
        tips.setText(tipconfig.msg);
        tips.setTextSize(tipconfig.msgSize);
        tips.setTextColor(tipconfig.color);
        // Tip padding is converted from dip to pixels; the top padding pushes the text down from
        // the top edge, and the bottom padding is 0.
        tips.setPadding(config.dipToPixel(tipconfig.left), config.dipToPixel(tipconfig.top), config.dipToPixel(tipconfig.right), 0);
        tips.setId(VIEW_ID_TIPS_TEXT);
        //------------------切换按钮，面板最下居中--------------------------------
        LinearLayout checkpanel = new LinearLayout(activity);
        RelativeLayout.LayoutParams lcheck = new RelativeLayout.LayoutParams(config.getScreenWidthPixals() / 18, config.getScreenWidthPixals() / 18);
        lcheck.bottomMargin = config.getFitPxSize(140);
        lcheck.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lcheck.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        checkpanel.setLayoutParams(lcheck);
        checkpanel.setOrientation(LinearLayout.VERTICAL);
        checkpanel.setGravity(Gravity.CENTER);

        CheckBox toggle = new CheckBox(activity);
        toggle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        toggle.setBackgroundDrawable(config.getCameraSwitchBtn());
        toggle.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));

        toggle.setId(VIEW_ID_FLIP_CHECKBOX);
        //检测前置摄像头
        if (!CameraPhotoManager.hasFrontCamera()) {
            toggle.setEnabled(false);
        } else {
            toggle.setChecked(photoObj.useFrontCam);
            // setChecked runs before the listener is attached, so setting the initial state does
            // not trigger a camera switch.
            toggle.setOnCheckedChangeListener(new FaceCheckListener(this, toggle, preview));
        }

        checkpanel.addView(toggle);
        previewLayout.addView(preview);
        tiPanel.addView(closeBtn);
        tiPanel.addView(shootBtn);
        tiPanel.addView(checkpanel);
        right.addView(tiPanel);

        panel.addView(right);
        panel.addView(tips);


        // The preview layer is added before the control overlay, so the FrameLayout draws the
        // controls on top of the preview.
        layout.addView(previewLayout);
        layout.addView(panel);
        //布局完成后处理预览视图
        // The task is posted to run after the current layout pass, once the views are attached.
        layout.post(new PreviewAttachTask(this, preview, activity, previewLayout));

        // The root is stored before the lookups below, which search inside it.
        cameraLayout = layout;

        // Finds the preview created above, through the VIEW_ID_CAMERA_PREVIEW id given to it.
        cameraPreview = (CameraPreview) cameraLayout.findViewById(VIEW_ID_CAMERA_PREVIEW);
        faceCount = 1;
        // The face-detection focus runnable is posted to the preview only when the config enables
        // it, so it runs after the view is attached.
        if (photoObj != null && photoObj.openFaceDetection) {
            cameraPreview.post(new FocusRunnable(this, cameraPreview));
        }
        // The capture result callback is held by the preview and wraps this activity.
        cameraPreview.setCaptureResultCallback(new CaptureResultCallback(this));

        ImageButton shootBtnTemp = (ImageButton) cameraLayout.findViewById(VIEW_ID_SHOOT_BUTTON);
        ImageButton cancelBtnTemp = (ImageButton) cameraLayout.findViewById(VIEW_ID_CLOSE_BUTTON);
        // A single AutoFocusListener is created for this layout and handed to the shoot button's
        // click listener.
        AutoFocusListener focusListener = new AutoFocusListener(this, cameraPreview);
        //取消操作，结束
        cancelBtnTemp.setOnClickListener(new CancelClickListener(this));
        //拍摄事件进行中
        shootBtnTemp.setOnClickListener(new FocusClickListener(this, cameraPreview, focusListener));

        // Replaces any current content, including the confirm screen when shooting resumes.
        setContentView(cameraLayout);

        isActive = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Once one accelerometer event sets bit 1 it stays set, and every later event is passed to
        // the tracker.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                sensorFlags = sensorFlags | 1;
                break;
            default:
                break;
        }
        if ((sensorFlags & 1) == 1) {
            // orientationTracker is non-null here, since the listener is registered only when
            // sensorManager exists, and initOrientationSensor creates both together.
            orientationTracker.update(event.values[0], event.values[1], event.values[2]);
        }
    }

    void showPreview(final Bitmap bit) {

        // Marks the shooting screen inactive while the confirm screen is shown.
        isActive = false;

        //停止摄像头预览
        if (cameraPreview != null) {
            // Stopped before the content is replaced; this is skipped on a restored instance where
            // no camera layout was built.
            cameraPreview.stopPreview();
        }
        Activity activity = this.activity;
        ConfigManager config = ConfigManager.getInstance();
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        relativeLayout.setBackgroundColor(Color.BLACK);
        PreviewImageView previewImageView = new PreviewImageView(activity);
        previewImageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        previewImageView.setId(VIEW_ID_PREVIEW_IMAGE);
        RelativeLayout.LayoutParams lpi = (RelativeLayout.LayoutParams) previewImageView.getLayoutParams();
        lpi.addRule(RelativeLayout.CENTER_IN_PARENT);
        //----------------预览底部按钮操作条----------------------
        LinearLayout bottom = new LinearLayout(activity);
        bottom.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ConfigManager.getInstance().
                getScreenHeightPixals() / 7));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom.setId(VIEW_ID_BOTTOM_BAR);
        //---------------确认按钮-------------------------
        LinearLayout confirm = new LinearLayout(activity);
        confirm.setOrientation(LinearLayout.VERTICAL);//上下布局内容
        confirm.setId(VIEW_ID_OK_BUTTON);
        confirm.setGravity(Gravity.CENTER);
        confirm.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
        //OK图标
        ImageView yes = new ImageView(activity);
        yes.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnOk());
        yes.setLayoutParams(new LinearLayout.LayoutParams(config.getScreenWidthPixals() / 18, config.getScreenWidthPixals() / 18));
        //OK文字
        TextView confText = new TextView(activity);
        confText.setText(AnalysisMessages.confirmText);
        confText.setTextColor(Color.WHITE);
        confText.setGravity(Gravity.CENTER);
        confText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        confirm.addView(yes);
        confirm.addView(confText);
        confirm.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnOkBg());
        //------------------重拍图标--------------------------
        LinearLayout cancel = new LinearLayout(activity);
        cancel.setOrientation(LinearLayout.VERTICAL);//上下布局内容
        cancel.setId(VIEW_ID_CANCEL_BUTTON);
        cancel.setGravity(Gravity.CENTER);
        cancel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
        //取消图标
        ImageView no = new ImageView(activity);
        no.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnCalcel());
        no.setLayoutParams(new LinearLayout.LayoutParams(config.getScreenWidthPixals() / 18, config.getScreenWidthPixals() / 18));
        //取消文字
        TextView canText = new TextView(activity);
        canText.setText(AnalysisMessages.retakeText);
        canText.setTextColor(Color.WHITE);
        canText.setGravity(Gravity.CENTER);
        canText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        cancel.addView(no);
        cancel.addView(canText);
        cancel.setBackgroundDrawable(ConfigManager.getInstance().getPicPreviewBtnCalcelBg());

        //---------------按钮添加到条上-------------------
        bottom.addView(cancel);
        bottom.addView(confirm);
        //------------条和预览添加到面板和布局上----------
        relativeLayout.addView(previewImageView);
        relativeLayout.addView(bottom);

        previewPanel = relativeLayout;
        // The confirm screen replaces the camera layout, so later findViewById calls on the
        // activity resolve to its views.
        setContentView(previewPanel);
        final LinearLayout bottomBar = (LinearLayout) previewPanel.findViewById(VIEW_ID_BOTTOM_BAR);

        //预览图点击事件
        View previewImage = previewPanel.findViewById(VIEW_ID_PREVIEW_IMAGE);
        // Tapping the image toggles the visibility of the bottom button bar.
        previewImage.setOnClickListener(new ToggleVisibilityListener(this, bottomBar));//绑定事件隐藏或显示条
        // Finds the same PreviewImageView added above, since it is now the content view.
        PreviewImageView pif = (PreviewImageView) findViewById(VIEW_ID_PREVIEW_IMAGE);
        //---------回复位置调整---------------
        Matrix mt = new Matrix();
        // Rotates by orientation quarter turns, positive here, around the bitmap centre; for a
        // 1280x720 bitmap and orientation 1 that is 90 degrees around (640, 360).
        mt.postRotate(orientation * 90, bit.getWidth() >> 1, bit.getHeight() >> 1);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);//前置
        // Surface.ROTATION_90 and ROTATION_270 are 1 and 3. For a front camera these add a further
        // 180 degrees, so orientation 1 totals 270 and orientation 3 totals 450, which is 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && (orientation == Surface.ROTATION_270 ||
                orientation == Surface.ROTATION_90)) {
            mt.postRotate(180, bit.getWidth() >> 1, bit.getHeight() >> 1);
        }
        //-----------使用新的旋转bitmap------
        Bitmap nbit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), mt, false);
        // The source bitmap is recycled here, so the caller must not use it after this call.
        bit.recycle();
        pif.setImage(nbit);
        //--------执行确认或者取消按钮------------
        LinearLayout okBtn = (LinearLayout) previewPanel.findViewById(VIEW_ID_OK_BUTTON);
        LinearLayout cancelBtn = (LinearLayout) previewPanel.findViewById(VIEW_ID_CANCEL_BUTTON);
        //------获取处理任务--------
        CaptureClickListener listener = new CaptureClickListener(this, okBtn, nbit, cancelBtn);
        // Face detection on the rotated bitmap runs as an asynchronous task that is given the
        // analyzing text; its single string argument is empty.
        FaceDetectTask task = new FaceDetectTask(this, activity, AnalysisMessages.analyzingText, nbit);
        //异步检测
        task.execute("");
        okBtn.setOnClickListener(listener);
        //取消按钮
        cancelBtn.setOnClickListener(listener);//点击事件
    }


    final void initOrientationSensor() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The display rotation at this moment seeds the tracker, so its first value matches the
        // current screen.
        int currentRotation = display.getRotation();
        //方向感应器
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without an accelerometer.
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // initialize the tracker and add callback
        orientationTracker = new OrientationTracker(currentRotation);
        // The new tracker replaces any earlier one, and its change listener wraps this activity.
        orientationTracker.setOnValueChangeListener(new ValueChangeListener(this));
    }

    /**
     * 屏幕中心的偏移。暂时没用
     */
    private List<Float> getScreenCenterOffsets() {
        List<Float> list = new ArrayList<Float>();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();
        // Integer division runs before the float conversion; a 1920x1080 display gives -960 and
        // -540.
        float x = -w / 2;
        float y = -h / 2;
        list.add(x);
        list.add(y);
        return list;
    }

    private int getRotationAngle() {
        // Same degree convention as refreshPreviewUI: orientation 3 gives -270.
        return -orientation * 90;
    }

    /**
     * 按当前旋转锁定屏幕方向，竖向时返回 true
     */
    boolean lockOrientation() {
        // Maps quarter turns to a requested screen orientation: 1 gives portrait, 2 reverse
        // landscape, 3 reverse portrait. 0, or any other value such as 153, requests nothing,
        // leaves previewSaved untouched, and returns false.
        boolean portrait = false;
        if (orientation != 0) {
            if (orientation == 1) {
                // The flag is set before the orientation request, because that request can
                // recreate the activity, and onSaveInstanceState must already see true so the new
                // instance restores the preview screen.
                previewSaved = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                portrait = true;
            } else if (orientation == 2) {
                previewSaved = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (orientation == 3) {
                previewSaved = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                portrait = true;
            }
        }
        return portrait;
    }

    /**
     * 摄像头设置和窗口预览大小设置
     * */
    private void configurePictureSize() {
        // cameraPreview must already be built; this runs from onCameraReady. A null camera or
        // photoObj skips configuration entirely.
        Camera camera = cameraPreview.getCamera();
        // The preview's id is copied so that showPreview checks the facing of the camera actually
        // in use, which may have changed through the flip toggle.
        cameraId = cameraPreview.getCameraId();
        if (camera != null && photoObj != null) {
            try {
                Camera.Parameters cparam = camera.getParameters();
                List<Camera.Size> slist = cparam.getSupportedPictureSizes();
                //默认配置
                int width = photoObj.widthPx, height = photoObj.heightPx;
                int bestDistance = Integer.MAX_VALUE, distance;
                //确保有预览配置
                if (photoObj.previewHeightPx == 0 || photoObj.previewWidthPx == 0) {
                    for (Camera.Size s : slist) {
                        // Distance is the summed absolute difference. For a target of 1920x1080, a
                        // 2048x1536 size scores 128 + 456 = 584 and a 1920x1088 size scores 8, so
                        // 1920x1088 wins. The strict > keeps the first of equally close sizes.
                        distance = Math.abs(s.width - photoObj.widthPx) + Math.abs(s.height - photoObj.heightPx);
                        if (bestDistance > distance) {
                            width = s.width;
                            height = s.height;
                            bestDistance = distance;
                        }
                    }
                } else {
                    for (Camera.Size s : slist) {
                        distance = Math.abs(s.width - photoObj.previewWidthPx) + Math.abs(s.height - photoObj.previewHeightPx);
                        if (bestDistance > distance) {
                            width = s.width;
                            height = s.height;
                            bestDistance = distance;
                        }
                    }
                }
                // The chosen size is always one from the supported list, unless that list was
                // empty.
                cparam.setPictureSize(width, height);//设置照片的大小
                cparam.setJpegQuality(photoObj.quality);//照片质量
                // If any step throws, the exception is caught below, so the camera keeps its
                // previous parameters and onCameraReady still reports it opened.
                camera.setParameters(cparam);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 跳转到相册
     * */
    private void openGalleryPicker() {
        // Builds the same chooser intent as the gallery case of readIntentExtras, so the result is
        // handled by the same REQUEST_CODE_GALLERY branch of onActivityResult.
        Intent fetch = new Intent();
        fetch.setType("image/*");
        fetch.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(fetch, "Select Picture"), REQUEST_CODE_GALLERY);
    }

}
