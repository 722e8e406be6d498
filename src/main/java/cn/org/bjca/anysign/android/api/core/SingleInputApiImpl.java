/*
 * Builds and drives a handwritten-signature panel in one of two layouts, chosen by the input type
 * taken from a SignatureObj argument: a Normal single pad with OK, clear and cancel buttons, or a
 * SuperSign screen with two half-screen pads, a strip of signed pages and a delete button. The
 * constructor copies pen, title and size settings from a SignatureObj or SignatureConfig and sizes
 * the view from ConfigManager screen metrics. showSignatureDialog then builds the view tree that
 * getMySingleView returns. confirm and mergePendingTracks encode the captured strokes into
 * signatureObj.Points, notify the OnConfirmListener and finish the static host activity, so
 * setActivity must be called before either runs. scaleSignature and superSignScaleSignature export
 * bitmaps shrunk to fit the configured signature size times a scale factor.
 */
package cn.org.bjca.anysign.android.api.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.ISignDialogApi;
import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.api.core.UI.Interface.mass.MassWordSize;
import cn.org.bjca.anysign.android.api.core.UI.SignaturePadView;
import cn.org.bjca.anysign.android.api.core.UI.SignedPageAdapter;
import cn.org.bjca.anysign.android.api.core.UI.SignedPageListView;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;
import cn.org.bjca.anysign.android.api.core.domain.SignInputType;
import cn.org.bjca.anysign.android.api.core.ocr.HWRClient;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.BaseCameraAgent;
import cn.org.bjca.anysign.android.api.plugin.camera.CameraPreview;

import java.util.ArrayList;
import java.util.List;

/**
 * 对外接口类.
 */
public final class SingleInputApiImpl implements ISingleInputApi, ISignDialogApi {

    /**
     * View ids used only by RelativeLayout rules in the SuperSign layout. The label is placed
     * RIGHT_OF PEN_IMAGE_ID and the hand-sign row BELOW ROW_LAYOUT_ID. Both must stay distinct
     * from each other and from PAGE_ROW_ID, or a rule would bind to the wrong sibling.
     */
    private static final int PEN_IMAGE_ID = 2;
    private static final int ROW_LAYOUT_ID = 1;
    /**
     * 手写签名标识行的ID
     */
    private static final int PAGE_ROW_ID = 3;
    /**
     * Passed as the pen mode argument to every SignaturePadView built in this class, in both the
     * Normal and the SuperSign layouts.
     */
    private static final int DEFAULT_PEN_MODE = 1;
    /**
     * Converted once in initFromArgs through getFlexablePxSize into buttonWidth and buttonHeight,
     * which size the three buttons of the Normal layout.
     */
    private static final int BUTTON_WIDTH_DP = 164;
    private static final int BUTTON_HEIGHT_DP = 41;
    /**
     * 默认的签名格尺寸
     */
    private static final int DEFAULT_CELL_DP = 100;
    /**
     * Factor for the RelativeSizeSpan on the title, so the characters inside the configured span
     * are drawn 1.6 times the normal text size.
     */
    private static final float TITLE_SPAN_SCALE = 1.6f;
    /**
     * Copied into cameraIntervalMs each time the Normal layout builds a camera preview, which
     * resets any interval changed during an earlier session.
     */
    private static final int CAMERA_INTERVAL_MS = 1000; // ms
    /**
     * Static, so it is shared by every instance: the last setActivity call decides which activity
     * finishDialog closes, and it stays null until setActivity has run.
     */
    private static Activity hostActivity;
    /**
     * Filled by adjustViewDip. The pad height is viewHeight minus minViewHeight, and the same
     * width and height are handed to GenUtil as the area the encoded track was drawn in.
     */
    private int viewHeight;
    private int viewWidth;
    private LinearLayout rootLayout;
    /**
     * The pad of the Normal layout. It is null until showSignatureDialog builds it and null again
     * after finishDialog; confirm, getOrignalSignature and scaleSignature use it without a null
     * check.
     */
    SignaturePadView signatureView;
    private ConfigManager configManager;
    /**
     * 左侧半屏签名板
     */
    SignaturePadView leftSignView;
    /**
     * 右侧半屏签名板
     */
    SignaturePadView rightSignView;
    int strokeOffsetX = 0;
    int strokeOffsetY = 0;
    String signerLabel;
    Thread worker;
    private SignDialogAttribute signDialogAttribute;
    Bitmap lastBitmap;
    BaseCameraAgent cameraAgent;
    private CameraPreview cameraPreview;
    public boolean enabled;
    MassWordSize sizeSpec; // 用来规定手写签名截图的大小
    /**
     * Set only when the constructor receives a SignatureObj. While it is null, isCameraOpen is
     * false, handwriting recognition is skipped and no track is written back.
     */
    SignatureObj signatureObj;
    OnConfirmListener confirmListener;
    private HWRClient recognition;
    private int minViewHeight;
    private int screenWidth;
    private int screenHeight;
    ProgressDialog progressDialog;
    /**
     * Target export size in pixels, converted from single_width and single_height; both scale
     * methods multiply these by their imageScale argument.
     */
    private float signWidthPx, signHeightPx;
    private int buttonWidth;
    private int buttonHeight;
    Context context;

    ImageButton deleteButton;
    /**
     * Stays Normal unless the constructor argument is a SignatureObj; showSignatureDialog branches
     * on it and builds nothing for any value other than Normal or SuperSign.
     */
    private SignInputType inputType = SignInputType.Normal;
    /**
     * 分页列表
     */
    List<Bitmap> pageBitmaps = new ArrayList<Bitmap>();
    /**
     * Start as dp values and are overwritten in place with pixel sizes when the SuperSign layout
     * is built; they size the delete button and the page strip.
     */
    private int signCellWidth = DEFAULT_CELL_DP;
    private int signCellHeight = DEFAULT_CELL_DP;
    /**
     * Set by buildSignPages to half the screen width. mergePendingTracks shifts later pages by
     * multiples of it, so it is zero, and no shift happens, until the SuperSign pads have been
     * built.
     */
    private int halfScreenWidth;
    SignedPageAdapter pageAdapter;

    /**
     * Stroke text waits in pendingSegments until mergePendingTracks moves it, shifted by page,
     * into completedTracks and clears it. completedTracks is never cleared here, so it accumulates
     * across merges.
     */
    List<TrackSegment> pendingSegments = new ArrayList<TrackSegment>();
    List<String> completedTracks = new ArrayList<String>();

    /**
     * Volatile so that a write made on one thread, for example by a camera callback or handler, is
     * seen by reads on another without extra locking.
     */
    volatile boolean cameraBusy = false;
    volatile boolean cameraEnabled = true;

    int cameraIntervalMs = CAMERA_INTERVAL_MS; // ms
    /**
     * Both handlers are created in field initializers and receive this instance, so they exist
     * before the constructor body runs.
     */
    Handler cameraHandler = new CameraEventHandler(this);
    Handler uiHandler = new UiMessageHandler(this);
    /**
     * Rotates about the origin; createBitmap sizes the result to the rotated bounds, so 90 or 270
     * degrees swap width and height, for example 400x300 becomes 300x400. The filter flag smooths
     * the resampling.
     */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, true);
	}

    /**
     * @param activity the activity to set
     */
    public static void setActivity(Activity activity) {
        hostActivity = activity;
    }

    /**
     * Delegates all setup to initFromArgs; no view is built until showSignatureDialog is called.
     */
    public SingleInputApiImpl(Context context, Object args) {
        initFromArgs(context, args);
    }

	/**
     * 根据参数初始化
     *
     * @param args 参数对象
     */
    private void initFromArgs(Context context, Object args) {

        // The context must be stored first, because ConfigManager and every view built later use
        // it.
        this.context = context;
        if (args instanceof SignatureObj) {
            // Only a SignatureObj argument changes inputType. Any other argument leaves it at
            // Normal, since the SuperSign pads need a SignatureObj.
            this.inputType = ((SignatureObj) args).sign_dlg_type;
        }
        // checkNeedReConfig runs before any size is read, so the dipToPixel and getFlexablePxSize
        // results below use the refreshed configuration.
        this.configManager = ConfigManager.getInstance(context);
        configManager.checkNeedReConfig();
        signDialogAttribute = new SignDialogAttribute();
        loadAttributes(args);

        // These conversions read single_width and single_height, so loadAttributes must run before
        // them; a zero size gives a zero target and breaks the aspect ratio in the scale methods.
        signWidthPx = configManager.dipToPixel(signDialogAttribute.single_width);
        signHeightPx = configManager.dipToPixel(signDialogAttribute.single_height);
        buttonWidth = configManager.getFlexablePxSize(BUTTON_WIDTH_DP);
        buttonHeight = configManager.getFlexablePxSize(BUTTON_HEIGHT_DP);
        // loadAttributes sets neither the mass_word fields nor the words-per-line count, so this
        // size keeps whatever values SignDialogAttribute starts with.
        sizeSpec = new MassWordSize(signDialogAttribute.mass_word_width, signDialogAttribute.mass_word_height, signDialogAttribute.mass_words_in_single_line);
        // Runs last because it only needs configManager and fills viewWidth, viewHeight and
        // minViewHeight for the layouts.
        adjustViewDip();
    }

    /**
     * 加载属性
     *
     * @param args 参数对象
     */
    private void loadAttributes(Object args) {
        // Starts from a fresh attribute object each call, so fields not copied below keep the
        // defaults of SignDialogAttribute; any other argument type leaves every field at its
        // default.
        signDialogAttribute = new SignDialogAttribute();
        if (args instanceof SignatureObj) {
            SignatureObj signatureObj = (SignatureObj) args;
            this.signatureObj = signatureObj;
            signDialogAttribute.antialias = signatureObj.antialias;
            signDialogAttribute.penColor = signatureObj.penColor;
            signDialogAttribute.single_height = signatureObj.single_height;
            signDialogAttribute.single_width = signatureObj.single_width;
            signDialogAttribute.title = signatureObj.title;
            signDialogAttribute.titleSpanFromOffset = signatureObj.titleSpanFromOffset;
            signDialogAttribute.titleSpanToOffset = signatureObj.titleSpanToOffset;
        } else if (args instanceof SignatureConfig) {
            SignatureConfig config = (SignatureConfig) args;
            // A SignatureConfig carries no title or span, so the title view is skipped and
            // antialiasing is turned off for the pad.
            signDialogAttribute.antialias = false;
            signDialogAttribute.penColor = config.penColor;
            signDialogAttribute.single_height = config.singleHeight;
            signDialogAttribute.single_width = config.singleWidth;
            signDialogAttribute.title = null;
            signDialogAttribute.titleSpanFromOffset = 0;
            signDialogAttribute.titleSpanToOffset = 0;
        }
    }

    /**
     * Offsets are inclusive on both ends and title must be non-null, which callers ensure by
     * checking title first. For title "Sign here" (length 9) with offsets 5 and 8, the check
     * passes and the span covers characters 5 to 8, "here"; an end offset of 9 would be rejected.
     */
    private static boolean isTitleSpanValid(SignDialogAttribute attr) {
        return attr.titleSpanFromOffset >= 0
                && attr.titleSpanFromOffset <= attr.titleSpanToOffset
                && attr.titleSpanToOffset < attr.title.length();
    }

    /**********************
     * 构建超级签名布局
     **********************/
    @SuppressLint("NewApi")
    private void buildSuperSignLayout() {
        // Builds the SuperSign tree into rootLayout: a header with cancel and save, then a
        // bordered area holding the two pads, a pen-and-label row, and the page strip with a
        // delete button. The cell size is converted to pixels here before any child uses it.
        signCellWidth = configManager.getFlexablePxSize(signCellWidth);
        signCellHeight = configManager.getFlexablePxSize(signCellHeight);
        // 最底层，白灰色灰度的最底层面板
        rootLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(params);
        rootLayout.setBackground(configManager.getSuperSignBackground());
        //最顶层，头上的按钮列表区域
        RelativeLayout headLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headLayout.setLayoutParams(headParams);
        headLayout.setGravity(Gravity.TOP);
        //按钮
        Button cancelButton = new Button(context);
        Button saveButton = new Button(context);
        cancelButton.setBackground(configManager.getSuperCancel());
        cancelButton.setGravity(Gravity.START);
        // The 80x80 size and 30-pixel margins are raw pixels and are not passed through
        // ConfigManager scaling.
        RelativeLayout.LayoutParams cancelButtonLayoutParams = new RelativeLayout.LayoutParams(80, 80);
        cancelButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        cancelButtonLayoutParams.setMargins(30, 30, 0, 0);
        cancelButton.setLayoutParams(cancelButtonLayoutParams);

        saveButton.setBackground(configManager.getSuperSave());
        saveButton.setGravity(Gravity.END);
        RelativeLayout.LayoutParams saveButtonLayoutParams = new RelativeLayout.LayoutParams(80, 80);
        saveButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        saveButtonLayoutParams.setMargins(0, 30, 30, 0);
        saveButton.setLayoutParams(saveButtonLayoutParams);
        headLayout.addView(cancelButton);
        headLayout.addView(saveButton);

        // 顶层，灰色残影区
        RelativeLayout shadowLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams shadowLytParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        shadowLytParams.addRule(RelativeLayout.ALIGN_START);
        shadowLytParams.setMargins(40, 20, 40, 20);
        shadowLayout.setLayoutParams(shadowLytParams);
        shadowLayout.setBackground(configManager.getSuperSignSignBackground());

        ImageView shadowHorizonLine = new ImageView(context);
        shadowHorizonLine.setBackground(configManager.getSuperSignCorHorizon());
        LinearLayout.LayoutParams shadowHorizonLineParms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        shadowHorizonLine.setLayoutParams(shadowHorizonLineParms);

        // 残影区灰色轮廓内图片列表
        buildSignPages();
        // The returned row carries ROW_LAYOUT_ID, which the hand-sign row below refers to in its
        // BELOW rule.
        LinearLayout rowLayout = buildSignPages();
        shadowLayout.addView(rowLayout);
        shadowLayout.addView(shadowHorizonLine);

        //残影区中部 手写签名标识
        RelativeLayout handSignRowLayout = new RelativeLayout(context);
        handSignRowLayout.setId(PAGE_ROW_ID);
        RelativeLayout.LayoutParams handSignRowLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Resolves only because rowLayout is a sibling in the same RelativeLayout, shadowLayout.
        handSignRowLayoutParams.addRule(RelativeLayout.BELOW, ROW_LAYOUT_ID);
        handSignRowLayout.setLayoutParams(handSignRowLayoutParams);

        ImageView handSignLine = new ImageView(context);
        handSignLine.setBackground(configManager.getSuperSignCorHorizon());
        LinearLayout.LayoutParams handSignViewLineParms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        handSignLine.setLayoutParams(handSignViewLineParms);

        ImageView handSignPen = new ImageView(context);
        RelativeLayout.LayoutParams handSignPenParams = new RelativeLayout.LayoutParams(50, 50);
        handSignPenParams.setMargins(100, 0, 0, 0);
        handSignPen.setImageDrawable(configManager.getSuperSignPen());
        handSignPen.setId(PEN_IMAGE_ID);
        handSignPen.setLayoutParams(handSignPenParams);

        TextView handSignLabel = new TextView(context);
        RelativeLayout.LayoutParams handSignLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        handSignLabelParams.setMargins(30, 0, 0, 0);
        handSignLabelParams.addRule(RelativeLayout.RIGHT_OF, PEN_IMAGE_ID);
        handSignLabel.setLayoutParams(handSignLabelParams);
        handSignLabel.setText("手写签名");
        handSignLabel.setTextColor(Color.GRAY);

        handSignRowLayout.addView(handSignPen);
        handSignRowLayout.addView(handSignLabel);
        handSignRowLayout.addView(handSignLine);
        shadowLayout.addView(handSignRowLayout);

        // 灰域下部，手写签名展示区
        RelativeLayout signViewRowLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams signViewRowLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, signCellHeight);
        signViewRowLayoutParams.addRule(RelativeLayout.BELOW, PAGE_ROW_ID);
        signViewRowLayout.setLayoutParams(signViewRowLayoutParams);
        // 手绘笔迹展示层
        SignedPageListView signView = new SignedPageListView(context, null);
        // The strip takes the screen width minus one cell so the square delete button, aligned to
        // the end, fits beside it at the same height.
        RelativeLayout.LayoutParams signViewParams = new RelativeLayout.LayoutParams(screenWidth - signCellWidth, signCellHeight);
        signViewParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        signViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        signView.setLayoutParams(signViewParams);
        pageAdapter = new SignedPageAdapter(context, pageBitmaps);
        signView.setAdapter(pageAdapter);

        deleteButton = new ImageButton(context);
        RelativeLayout.LayoutParams deleteButtonParams = new RelativeLayout.LayoutParams(signCellWidth, signCellHeight);
        deleteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        deleteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        deleteButton.setLayoutParams(deleteButtonParams);
        deleteButton.setBackground(configManager.getSuperSignDeleteSigned());
        //删除最后一个画板

        signViewRowLayout.addView(signView);
        signViewRowLayout.addView(deleteButton);
        shadowLayout.addView(signViewRowLayout);

        rootLayout.addView(headLayout);
        rootLayout.addView(shadowLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // One listener serves save, cancel and delete; the delete button is reached through the
        // deleteButton field rather than a constructor argument.
        SuperSignButtonListener superSignButtonListener
                = new SuperSignButtonListener(this,saveButton,cancelButton);
        saveButton.setOnTouchListener(superSignButtonListener);
        cancelButton.setOnTouchListener(superSignButtonListener);
        deleteButton.setOnTouchListener(superSignButtonListener);
    }

    /**
     * 完成绘制，截图
     *
     * @return 截取图片信息
     */
    private Bitmap captureSignature() {
        // Returns null when capture throws, before the pad is reset, so strokes stay on the pad in
        // that case. On success the pad is reset and the capture is shrunk, never enlarged, to fit
        // sizeSpec.
        Bitmap origin = null;
        try {
            origin = signatureView.captureBitmap();
        } catch (Throwable e) {
            return origin;
        }
        signatureView.reset();
        if (origin != null) {
            // Compares aspect ratios to pick the limiting side. With sizeSpec 300x100 (ratio 3)
            // and a 600x400 capture (1.5), the height limits: 400 is at least 100, so the
            // destination is 600*(100/400)=150 wide and 100 high.
            float size = (float) sizeSpec.width / sizeSpec.height;
            float sizeOfOrigin = origin.getWidth() / (float) origin.getHeight();
            if (size >= sizeOfOrigin) {
                if (origin.getHeight() >= sizeSpec.height) {
                    Rect originSrc = new Rect(0, 0, origin.getWidth(), origin.getHeight());
                    Rect originDst = new Rect(0, 0,
                            (int) (origin.getWidth()
                                    * (sizeSpec.height / (float) origin.getHeight())),
                            sizeSpec.height);
                    Bitmap scaled = Bitmap.createBitmap(originDst.width(), originDst.height(),
                            Bitmap.Config.ARGB_8888);
                    // The downscaled strokes are smoothed.
                    new Canvas(scaled).drawBitmap(origin, originSrc, originDst, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    // The full-size capture is recycled once drawn into the smaller copy; only the
                    // scaled bitmap is returned.
                    origin.recycle();
                    origin = scaled;
                }
            } else if (origin.getWidth() >= sizeSpec.width) {
                Rect originSrc = new Rect(0, 0, origin.getWidth(), origin.getHeight());
                Rect originDst = new Rect(0, 0, sizeSpec.width,
                        (int) (sizeSpec.width / (float) origin.getWidth() * origin.getHeight()));
                Bitmap scaled = Bitmap.createBitmap(originDst.width(), originDst.height(),
                        Bitmap.Config.ARGB_8888);
                new Canvas(scaled).drawBitmap(origin, originSrc, originDst, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                origin.recycle();
                origin = scaled;
            }
        }
        return origin;
    }

    /**
     * Finishes the static host activity, so setActivity must have been called with a live
     * activity; the pad is then released and dropped so later isDrawn calls return false.
     */
    final void finishDialog() {
        hostActivity.finish();
        if (this.signatureView != null) {
            this.signatureView.release();
            this.signatureView = null;
        }
    }

    /**
     * 构建基础布局
     * @throws Throwable Throwable
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void buildNormalLayout() throws Throwable {
        // Builds the Normal tree into rootLayout: a FrameLayout holding an optional title, a panel
        // with an optional camera preview, the pad and the button bar. It produces the same
        // structure as the Normal branch of showSignatureDialog.
        ConfigManager config = this.configManager;
        SignDialogAttribute attr = this.signDialogAttribute;
        FrameLayout contentPanel = new FrameLayout(context);
        // FrameLayout stacks children on top of each other, so the title, panel, pad and button
        // bar overlap inside this full-size frame rather than being laid out in a column.
        FrameLayout.LayoutParams contentPanelParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        contentPanel.setLayoutParams(contentPanelParams);

        //根布局 容纳整个板子及上部内容
        RelativeLayout viewPanel = new RelativeLayout(context);
        // The panel and the pad are minViewHeight shorter than the frame, leaving room for the
        // button bar at the bottom.
        FrameLayout.LayoutParams viewPanelParams = new FrameLayout.LayoutParams(viewWidth, viewHeight - minViewHeight);
        viewPanel.setLayoutParams(viewPanelParams);
        rootLayout = new LinearLayout(context);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setGravity(Gravity.TOP);
        rootLayout.setBackgroundDrawable(config.getSingleBackground());


        // Without a title no TextView is added; the title span is applied only when
        // isTitleSpanValid accepts the offsets.
        if (attr.title != null) {
            TextView textView = new TextView(context);
            textView.setPadding(config.getFitPxSize(40), config.getFitPxSize(20), config.getFitPxSize(40), 0);
            textView.setTextScaleX(1.1f);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(viewWidth, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor("#7b515151"));
            SpannableString spannable = new SpannableString(signDialogAttribute.title);
            if (isTitleSpanValid(attr)) {
                // The end offset is inclusive in the attributes, while setSpan takes an exclusive
                // end, hence the +1.
                spannable.setSpan(new RelativeSizeSpan(TITLE_SPAN_SCALE),
                        attr.titleSpanFromOffset, attr.titleSpanToOffset + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannable);
            contentPanel.addView(textView);
        }
        // The preview is added only when the SignatureObj asks for the camera; cameraAgent is
        // created only on this path.
        if (this.isCameraOpen()) {
            cameraIntervalMs = CAMERA_INTERVAL_MS;
            cameraPreview = new CameraPreview(context, 640, 480, true, 100);
            cameraPreview.post(new PreviewPostRunnable(this, cameraPreview));
            cameraPreview.setCaptureResultCallback(new CameraCallback(this));
            RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            cp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            cp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            // The preview gets a quarter of the view width and its height follows the screen
            // ratio. For a 1080x1920 screen the ratio is 0.5625, so a 1080-wide view gives a
            // 270x480 preview in the bottom-right corner with a small margin.
            float screenAspect = (float) screenWidth / screenHeight;
            cp.width = viewWidth / 4;
            cp.height = (int) (cp.width / screenAspect);
            cp.rightMargin = cp.bottomMargin = config.getFitPxSize(5);
            cameraPreview.setLayoutParams(cp);
            viewPanel.addView(cameraPreview);
            if (!this.isCameraOpen()) {
                cameraPreview.setVisibility(View.INVISIBLE);
            }
            cameraAgent = new PreviewCameraAgent(this, cameraPreview);
        }
        try {
            // The pad fills the view width and the height above the button bar; any failure in
            // construction propagates to the caller unchanged.
            signatureView = new SignaturePadView(context, this.configManager, viewWidth, viewHeight - minViewHeight, true, DEFAULT_PEN_MODE, attr.antialias, false);
        } catch (Throwable throwable) {
            throw throwable;
        }
        signatureView.setPenColor(attr.penColor);

        ImageButton okButton = new ImageButton(context);
        ImageButton clearButton = new ImageButton(context);
        ImageButton cancelButton = new ImageButton(context);
        RelativeLayout.LayoutParams okButtonParms = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        okButtonParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        okButtonParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        okButtonParms.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        okButtonParms.setMargins(config.getFitPxSize(20), 0, 0, 0);
        RelativeLayout.LayoutParams clearButtonParms = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        clearButtonParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        clearButtonParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams cancelButtonParms = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        cancelButtonParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelButtonParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cancelButtonParms.addRule(RelativeLayout.ALIGN_PARENT_END);
        cancelButtonParms.setMargins(0, 0, config.getFitPxSize(20), 0);

        okButton.setLayoutParams(okButtonParms);
        clearButton.setLayoutParams(clearButtonParms);
        cancelButton.setLayoutParams(cancelButtonParms);
        RelativeLayout buttonBar = new RelativeLayout(context);
        RelativeLayout.LayoutParams buttonBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonBar.setPadding(0, 0, 0, config.getFitPxSize(20));
        buttonBar.setLayoutParams(buttonBarParams);
        buttonBar.addView(okButton);
        buttonBar.addView(clearButton);
        buttonBar.addView(cancelButton);
        okButton.setBackground(config.getOK());
        clearButton.setBackground(config.getClear());
        cancelButton.setBackground(config.getCancel());

        // One touch listener handles all three buttons and receives the attributes and config it
        // needs to act on them.
        NormalButtonListener normalListener = new NormalButtonListener(this,okButton,config,
                context,clearButton,cancelButton,attr);

        okButton.setOnTouchListener(normalListener);
        clearButton.setOnTouchListener(normalListener);
        cancelButton.setOnTouchListener(normalListener);

        // FrameLayout draws later children above earlier ones, so the button bar sits over the pad
        // and the pad over the panel holding the camera preview.
        contentPanel.addView(viewPanel);
        contentPanel.addView(this.signatureView);
        contentPanel.addView(buttonBar);
        rootLayout.addView(contentPanel);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private LinearLayout buildSignPages() {
        // Half the screen width sets both the size of each square pad and the page shift used by
        // mergePendingTracks. For a 1080-pixel screen, half is 540 and the row is 1080 wide and
        // 540*3/4=405 high.
        halfScreenWidth = configManager.getScreenWidthPixals() / 2;
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(configManager.getScreenWidthPixals(),
                halfScreenWidth * 3 / 4));
        rowLayout.setId(ROW_LAYOUT_ID);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        // 左侧边框
        ImageView leftCor = new ImageView(context);
        leftCor.setBackground(configManager.getSuperSignCorVertical());
        rowLayout.addView(leftCor);
        // 左侧签名版
        try {
            // Reads signatureObj.sign_dlg_type, so this requires a SignatureObj constructor
            // argument; without one it throws a NullPointerException here.
            leftSignView = new SignaturePadView(context, configManager,
                    halfScreenWidth, halfScreenWidth, true, DEFAULT_PEN_MODE, false, false, signatureObj.sign_dlg_type);
            leftSignView.setBackground(configManager.getSuperSignAcrossMiBackground());
        } catch (Throwable throwable) {
            throw throwable;
        }
        // Each pad reports to its own callback, which keeps the left and right pages apart for
        // this instance.
        leftSignView.setSignCallback(new LeftSignCallback(this));
        rowLayout.addView(leftSignView);
        // 中间边框
        ImageView midCor = new ImageView(context);
        midCor.setBackground(configManager.getSuperSignCorVertical());
        rowLayout.addView(midCor);

        // 右侧手写签名板
        try {
            rightSignView = new SignaturePadView(context, configManager,
                    halfScreenWidth, halfScreenWidth, true, DEFAULT_PEN_MODE, false, false, signatureObj.sign_dlg_type);
            rightSignView.setBackground(configManager.getSuperSignAcrossMiBackground());
        } catch (Throwable throwable) {
            throw throwable;
        }
        rightSignView.setSignCallback(new RightSignCallback(this));
        rowLayout.addView(rightSignView);

        // 右侧边框
        ImageView rightCor = new ImageView(context);
        rightCor.setBackground(configManager.getSuperSignCorVertical());
        rowLayout.addView(rightCor);
        return rowLayout;
    }

    /**
     * Releases the pad and drops the reference; unlike finishDialog it leaves the host activity
     * open.
     */
    private void releaseSignatureView() {
        if (this.signatureView != null) {
            this.signatureView.release();
            this.signatureView = null;
        }
    }

    /**
     * True only when the constructor received a SignatureObj with openCamera set.
     */
    final boolean isCameraOpen() {
        return this.signatureObj != null && this.signatureObj.openCamera;
    }

    /**
     * Moves pendingSegments into completedTracks, concatenates all completed tracks, writes them
     * into signatureObj.Points, then notifies and finishes exactly as confirm does. The first
     * segment is copied unchanged and every later one has its x coordinates shifted by its list
     * position.
     */
    public final void mergePendingTracks() {
        if (pendingSegments != null && pendingSegments.size() > 0) {
            for (int i = 0; i < pendingSegments.size(); i++) {
                TrackSegment segment = pendingSegments.get(i);
                String encodedTrack = segment.getText();

                // The shift uses the list index i, not the segment's own offset: segment 1 with
                // line "10,20,5,0" and halfScreenWidth 540 becomes "550,20,5,0".
                if (i != 0) {

                    StringBuffer newEncodedTrack = new StringBuffer();
                    String[] trackLines = encodedTrack.split("\n");

                    for (String line : trackLines) {
                        // Each line must hold at least four comma-separated fields with an integer
                        // first field; fields after the fourth are dropped, and a non-numeric x
                        // throws NumberFormatException, aborting the merge before the listener is
                        // called.
                        String[] items = line.split(",");

                        // 后续页的横坐标按半屏宽度偏移
                        int x = Integer.parseInt(items[0]) + i * halfScreenWidth;
                        items[0] = String.valueOf(x);
                        newEncodedTrack.append(
                                new StringBuffer()
                                        .append(String.valueOf(x)).append(",")
                                        .append(items[1]).append(",")
                                        .append(items[2]).append(",")
                                        .append(items[3]).append("\n")
                                        .toString()
                        );
                    }
                    completedTracks.add(newEncodedTrack.toString());
                } else {
                    completedTracks.add(encodedTrack);
                }
            }
        }
        // Cleared after the copy, so a later merge adds only new segments, while completedTracks
        // keeps the earlier ones.
        pendingSegments.clear();
        if (this.signatureObj != null) {
            StringBuilder builder = new StringBuilder();
            for (String track : this.completedTracks) {
                builder.append(track);
            }
            // trackCount is the number of track lines. split drops trailing empty strings, so a final
            // newline is not counted. An empty track still gives 1.
            int trackCount = builder.toString().split("\n").length;
            // The first merge creates Points; later merges update the existing object through
            // setEncodedTrackInfo with the same track and area values.
            if (this.signatureObj.Points == null) {
                this.signatureObj.Points = GenUtil.getEncodedTrackInfo(this.signatureObj.Signer, this.signatureObj.penColor,
                        builder.toString(), trackCount, this.viewWidth, this.viewHeight - this.minViewHeight);
            } else {
                GenUtil.setEncodedTrackInfo(this.signatureObj.Signer, this.signatureObj.Points, this.signatureObj.penColor, builder.toString(),
                        trackCount, this.viewWidth, this.viewHeight - this.minViewHeight);
            }
            if (this.signatureObj.enableSignatureRecording) {
                this.signatureObj.pointStrackString = builder.toString();
            }
        }
        // The listener runs before the activity is finished, so it can still read signatureObj and
        // the views.
        if (this.confirmListener != null) {
            this.confirmListener.onConfirm();
        }
        this.finishDialog();
    }

    @Override
    public final void adjustViewDip() {
        // Sets the pad area to the full screen width and the screen height minus the system bar,
        // but never less than one 100-dp cell. For a 1920-high screen with a 72-pixel bar and a
        // 150-pixel cell, viewHeight is 1848 and the pad gets 1848-150=1698.
        screenWidth = configManager.getScreenWidthPixals();
        screenHeight = configManager.getScreenHeightPixals();
        int systemBarHeight = configManager.getSystemBarHeight();
        int deviceWidth = screenWidth;
        int deviceHeight = screenHeight;
        int authViewWidth = Math.min(deviceWidth, deviceWidth);
        int authViewHeight = deviceHeight - systemBarHeight;

        // Can hold only if getSystemBarHeight returned a negative value; it caps the area at the
        // screen height.
        if (deviceHeight < authViewHeight) {
            authViewHeight = deviceHeight;
        }

        int cellHeight = configManager.getFitPxSize(DEFAULT_CELL_DP);
        // The floor keeps viewHeight minus minViewHeight at zero or above, so the pad height is
        // never negative.
        authViewHeight = authViewHeight < cellHeight ? cellHeight : authViewHeight;
        this.viewWidth = authViewWidth;
        this.minViewHeight = cellHeight;
        this.viewHeight = authViewHeight;
    }

    /**
     * Maps the display rotation constant to degrees and subtracts 90: ROTATION_0 gives -90,
     * ROTATION_90 gives 0 and ROTATION_270 gives 180. An unknown value falls through to -90.
     */
    public final int getDisplayRotation() {
        Display display =
                ((WindowManager) this.context.getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay();
        int degrees = 0;
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        return degrees - 90;
    }

    @Override
    public final void cancel() {
        finishDialog();
        if (this.confirmListener != null) {
            this.confirmListener.onCancel();
        }
    }

    @Override
    public final void clearDrawing() {
        // Does nothing when no pad exists, before the dialog is shown or after finishDialog.
        if (this.signatureView != null) {
            this.signatureView.clear();
        }
    }

    @Override
    public final void confirm() {
        // Recognition runs only with a SignatureObj whose isdistinguish flag is set and a showing
        // SignatureAPI. The HWRClient is created once and reused; when check returns false,
        // confirm stops here, having handed confirm, clearDrawing and cancel to check as
        // callbacks.
        if (this.signatureObj != null && this.signatureObj.isdistinguish && SignatureAPI.showing != null) {
            recognition = recognition != null ? recognition : new HWRClient(SignatureAPI.showing.getOCRCapture());
            if (!recognition.check(context, signatureView.getTrackString(), this::confirm, this::clearDrawing, this::cancel)) {
                return;
            }
        }
        // Encodes the pad's track string and count against the pad area into Points, creating it
        // on the first confirm and updating it after that.
        if (this.signatureObj != null) {
            if (this.signatureObj.Points == null) {
                this.signatureObj.Points = GenUtil.getEncodedTrackInfo(this.signatureObj.Signer,
                        this.signatureObj.penColor,
                        this.signatureView.getTrackString(),
                        this.signatureView.getTrackCount(),
                        this.viewWidth,
                        this.viewHeight - this.minViewHeight);
            } else {
                GenUtil.setEncodedTrackInfo(this.signatureObj.Signer,
                        this.signatureObj.Points,
                        this.signatureObj.penColor,
                        this.signatureView.getTrackString(),
                        this.signatureView.getTrackCount(),
                        this.viewWidth,
                        this.viewHeight - this.minViewHeight);
            }
            if (this.signatureObj.enableSignatureRecording) {
                this.signatureObj.pointStrackString = this.signatureView.getTrackString();
            }
        }
        // Notifies before finishing; without a listener the activity is still finished.
        if (this.confirmListener != null) {
            this.confirmListener.onConfirm();
        }
        this.finishDialog();
    }

    @Override
    public final void destroy() {

    }

    @Override
    public final void dismiss() {
        if (this.confirmListener != null) {
            this.confirmListener.onDismiss();
        }
    }

    @Override
    public final View getDoodleView() {
        return null;
    }

    @Override
    public final View getMySingleView() {
        return this.rootLayout;
    }



    @Override
    public final Bitmap getOrignalSignature() throws Throwable {
        Bitmap bitmap = null;
        try {
            bitmap = this.signatureView.getSignatureBitmap(null);
        } catch (Throwable throwable) {
            throw throwable;
        }
        return bitmap;
    }

    @Override
    public final boolean isDrawn() {
        // False when there is no pad, otherwise the pad's own drawn flag.
        return this.signatureView == null ? false : this.signatureView.drawn;
    }

    @Override
    public final Bitmap scaleSignature(float imageScale) throws Throwable {
        Bitmap readyToExport;
        try {
            readyToExport = this.signatureView.getSignatureBitmap(null);
        } catch (Throwable throwable) {
            throw throwable;
        }

        float nativeImageWidth = readyToExport.getWidth();
        float nativeImageHeight = readyToExport.getHeight();
        Matrix matrix = new Matrix();

        float desiredImageWidth = this.signWidthPx * imageScale;
        float desiredImageHeight = this.signHeightPx * imageScale;
        // With a 300x150 target (ratio 2) and an 800x600 capture (1.33), height limits: scale
        // 150/600=0.25 gives 200x150. With an 800x200 capture (4), width limits: 300/800 gives
        // 300x75.
        if (desiredImageWidth / desiredImageHeight > nativeImageWidth / nativeImageHeight) {
            if (nativeImageHeight >= desiredImageHeight) {
                float scale = desiredImageHeight / nativeImageHeight;
                matrix.postScale(scale, scale);
                readyToExport = Bitmap.createBitmap(readyToExport, 0, 0, (int) (nativeImageWidth), (int) (nativeImageHeight), matrix, true);
            }
        } else {
            if (nativeImageWidth >= desiredImageWidth) {
                float scale = desiredImageWidth / nativeImageWidth;
                matrix.postScale(scale, scale);
                readyToExport = Bitmap.createBitmap(readyToExport, 0, 0, (int) (nativeImageWidth), (int) (nativeImageHeight), matrix, true);
            }
        }
        return readyToExport;
    }

    @Override
    public final void setAnimation(int resId) {

    }

    @Override
    public final void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Builds the layout for the current inputType into rootLayout; the Normal branch matches
     * buildNormalLayout and the SuperSign branch matches buildSuperSignLayout, and any other type
     * leaves rootLayout unchanged.
     */
    @Override
    public final void showSignatureDialog() throws Throwable {
            // Normal creates signatureView here, so confirm, clearDrawing and the Normal export
            // methods only work after this call.
            if (SignInputType.Normal == this.inputType){
                ConfigManager config = this.configManager;
                SignDialogAttribute attr = this.signDialogAttribute;
                FrameLayout contentPanel = new FrameLayout(context);
                FrameLayout.LayoutParams contentPanelParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
                contentPanel.setLayoutParams(contentPanelParams);

                //根布局 容纳整个板子及上部内容
                RelativeLayout viewPanel = new RelativeLayout(context);
                FrameLayout.LayoutParams viewPanelParams = new FrameLayout.LayoutParams(viewWidth, viewHeight - minViewHeight);
                viewPanel.setLayoutParams(viewPanelParams);
                rootLayout = new LinearLayout(context);
                LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
                rootLayout.setLayoutParams(rootParams);
                rootLayout.setGravity(Gravity.TOP);
                rootLayout.setBackgroundDrawable(config.getSingleBackground());


                if (attr.title != null) {
                    TextView textView = new TextView(context);
                    textView.setPadding(config.getFitPxSize(40), config.getFitPxSize(20), config.getFitPxSize(40), 0);
                    textView.setTextScaleX(1.1f);

                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(viewWidth, LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(layoutParams);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.parseColor("#7b515151"));
                    SpannableString spannable = new SpannableString(signDialogAttribute.title);
                    if (isTitleSpanValid(attr)) {
                        spannable.setSpan(new RelativeSizeSpan(TITLE_SPAN_SCALE),
                                attr.titleSpanFromOffset, attr.titleSpanToOffset + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    textView.setText(spannable);
                    contentPanel.addView(textView);
                }
                if (this.isCameraOpen()) {
                    cameraIntervalMs = CAMERA_INTERVAL_MS;
                    cameraPreview = new CameraPreview(context, 640, 480, true, 100);
                    cameraPreview.post(new PreviewPostRunnable(this, cameraPreview));
                    cameraPreview.setCaptureResultCallback(new CameraCallback(this));
                    RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    cp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    cp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    // The same quarter-width preview sizing as the Normal layout method: 1080 wide
                    // on a 1080x1920 screen gives 270x480.
                    float screenAspect = (float) screenWidth / screenHeight;
                    cp.width = viewWidth / 4;
                    cp.height = (int) (cp.width / screenAspect);
                    cp.rightMargin = cp.bottomMargin = config.getFitPxSize(5);
                    cameraPreview.setLayoutParams(cp);
                    viewPanel.addView(cameraPreview);
                    if (!this.isCameraOpen()) {
                        cameraPreview.setVisibility(View.INVISIBLE);
                    }
                    cameraAgent = new PreviewCameraAgent(this, cameraPreview);
                }
                try {
                    signatureView = new SignaturePadView(context, this.configManager, viewWidth, viewHeight - minViewHeight, true, DEFAULT_PEN_MODE, attr.antialias, false);
                } catch (Throwable throwable) {
                    throw throwable;
                }
                signatureView.setPenColor(attr.penColor);

                ImageButton okButton = new ImageButton(context);
                ImageButton clearButton = new ImageButton(context);
                ImageButton cancelButton = new ImageButton(context);
                RelativeLayout.LayoutParams okButtonParms = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                okButtonParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                okButtonParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                okButtonParms.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                okButtonParms.setMargins(config.getFitPxSize(20), 0, 0, 0);
                RelativeLayout.LayoutParams clearButtonParms = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                clearButtonParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                clearButtonParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
                RelativeLayout.LayoutParams cancelButtonParms = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                cancelButtonParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                cancelButtonParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                cancelButtonParms.addRule(RelativeLayout.ALIGN_PARENT_END);
                cancelButtonParms.setMargins(0, 0, config.getFitPxSize(20), 0);

                okButton.setLayoutParams(okButtonParms);
                clearButton.setLayoutParams(clearButtonParms);
                cancelButton.setLayoutParams(cancelButtonParms);
                RelativeLayout buttonBar = new RelativeLayout(context);
                RelativeLayout.LayoutParams buttonBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                buttonBar.setPadding(0, 0, 0, config.getFitPxSize(20));
                buttonBar.setLayoutParams(buttonBarParams);
                buttonBar.addView(okButton);
                buttonBar.addView(clearButton);
                buttonBar.addView(cancelButton);
                okButton.setBackground(config.getOK());
                clearButton.setBackground(config.getClear());
                cancelButton.setBackground(config.getCancel());

                NormalButtonListener normalListener = new NormalButtonListener(this,okButton,config,
                        context,clearButton,cancelButton,attr);

                okButton.setOnTouchListener(normalListener);
                clearButton.setOnTouchListener(normalListener);
                cancelButton.setOnTouchListener(normalListener);

                contentPanel.addView(viewPanel);
                contentPanel.addView(this.signatureView);
                contentPanel.addView(buttonBar);
                rootLayout.addView(contentPanel);
            } else if (SignInputType.SuperSign == this.inputType) {
                // The cell sizes are overwritten with pixel values here, and the strip and delete
                // button below depend on them.
                signCellWidth = configManager.getFlexablePxSize(signCellWidth);
                signCellHeight = configManager.getFlexablePxSize(signCellHeight);
                // 最底层，白灰色灰度的最底层面板
                rootLayout = new LinearLayout(context);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                rootLayout.setOrientation(LinearLayout.VERTICAL);
                rootLayout.setLayoutParams(params);
                rootLayout.setBackground(configManager.getSuperSignBackground());
                //最顶层，头上的按钮列表区域
                RelativeLayout headLayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                headLayout.setLayoutParams(headParams);
                headLayout.setGravity(Gravity.TOP);
                //按钮
                Button cancelButton = new Button(context);
                Button saveButton = new Button(context);
                cancelButton.setBackground(configManager.getSuperCancel());
                cancelButton.setGravity(Gravity.START);
                RelativeLayout.LayoutParams cancelButtonLayoutParams = new RelativeLayout.LayoutParams(80, 80);
                cancelButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                cancelButtonLayoutParams.setMargins(30, 30, 0, 0);
                cancelButton.setLayoutParams(cancelButtonLayoutParams);

                saveButton.setBackground(configManager.getSuperSave());
                saveButton.setGravity(Gravity.END);
                RelativeLayout.LayoutParams saveButtonLayoutParams = new RelativeLayout.LayoutParams(80, 80);
                saveButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                saveButtonLayoutParams.setMargins(0, 30, 30, 0);
                saveButton.setLayoutParams(saveButtonLayoutParams);
                headLayout.addView(cancelButton);
                headLayout.addView(saveButton);

                // 顶层，灰色残影区
                RelativeLayout shadowLayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams shadowLytParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                shadowLytParams.addRule(RelativeLayout.ALIGN_START);
                shadowLytParams.setMargins(40, 20, 40, 20);
                shadowLayout.setLayoutParams(shadowLytParams);
                shadowLayout.setBackground(configManager.getSuperSignSignBackground());

                ImageView shadowHorizonLine = new ImageView(context);
                shadowHorizonLine.setBackground(configManager.getSuperSignCorHorizon());
                LinearLayout.LayoutParams shadowHorizonLineParms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                shadowHorizonLine.setLayoutParams(shadowHorizonLineParms);

                // 残影区灰色轮廓内图片列表
                buildSignPages();
                // Builds both SuperSign pads and sets halfScreenWidth, which the page shift in
                // mergePendingTracks relies on.
                LinearLayout rowLayout = buildSignPages();
                shadowLayout.addView(rowLayout);
                shadowLayout.addView(shadowHorizonLine);

                //残影区中部 手写签名标识
                RelativeLayout handSignRowLayout = new RelativeLayout(context);
                handSignRowLayout.setId(PAGE_ROW_ID);
                RelativeLayout.LayoutParams handSignRowLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                handSignRowLayoutParams.addRule(RelativeLayout.BELOW, ROW_LAYOUT_ID);
                handSignRowLayout.setLayoutParams(handSignRowLayoutParams);

                ImageView handSignLine = new ImageView(context);
                handSignLine.setBackground(configManager.getSuperSignCorHorizon());
                LinearLayout.LayoutParams handSignViewLineParms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                handSignLine.setLayoutParams(handSignViewLineParms);

                ImageView handSignPen = new ImageView(context);
                RelativeLayout.LayoutParams handSignPenParams = new RelativeLayout.LayoutParams(50, 50);
                handSignPenParams.setMargins(100, 0, 0, 0);
                handSignPen.setImageDrawable(configManager.getSuperSignPen());
                handSignPen.setId(PEN_IMAGE_ID);
                handSignPen.setLayoutParams(handSignPenParams);

                TextView handSignLabel = new TextView(context);
                RelativeLayout.LayoutParams handSignLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                handSignLabelParams.setMargins(30, 0, 0, 0);
                handSignLabelParams.addRule(RelativeLayout.RIGHT_OF, PEN_IMAGE_ID);
                handSignLabel.setLayoutParams(handSignLabelParams);
                handSignLabel.setText("手写签名");
                handSignLabel.setTextColor(Color.GRAY);

                handSignRowLayout.addView(handSignPen);
                handSignRowLayout.addView(handSignLabel);
                handSignRowLayout.addView(handSignLine);
                shadowLayout.addView(handSignRowLayout);

                // 灰域下部，手写签名展示区
                RelativeLayout signViewRowLayout = new RelativeLayout(context);
                RelativeLayout.LayoutParams signViewRowLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, signCellHeight);
                signViewRowLayoutParams.addRule(RelativeLayout.BELOW, PAGE_ROW_ID);
                signViewRowLayout.setLayoutParams(signViewRowLayoutParams);
                // 手绘笔迹展示层
                SignedPageListView signView = new SignedPageListView(context, null);
                // The strip leaves one cell of width for the delete button aligned to the end;
                // pageBitmaps is handed to the adapter that fills it.
                RelativeLayout.LayoutParams signViewParams = new RelativeLayout.LayoutParams(screenWidth - signCellWidth, signCellHeight);
                signViewParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                signViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                signView.setLayoutParams(signViewParams);
                pageAdapter = new SignedPageAdapter(context, pageBitmaps);
                signView.setAdapter(pageAdapter);

                deleteButton = new ImageButton(context);
                RelativeLayout.LayoutParams deleteButtonParams = new RelativeLayout.LayoutParams(signCellWidth, signCellHeight);
                deleteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                deleteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                deleteButton.setLayoutParams(deleteButtonParams);
                deleteButton.setBackground(configManager.getSuperSignDeleteSigned());
                //删除最后一个画板

                signViewRowLayout.addView(signView);
                signViewRowLayout.addView(deleteButton);
                shadowLayout.addView(signViewRowLayout);

                rootLayout.addView(headLayout);
                rootLayout.addView(shadowLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                SuperSignButtonListener superSignButtonListener
                        = new SuperSignButtonListener(this,saveButton,cancelButton);
                saveButton.setOnTouchListener(superSignButtonListener);
                cancelButton.setOnTouchListener(superSignButtonListener);
                deleteButton.setOnTouchListener(superSignButtonListener);

            }
    }

    @Override
    public final Bitmap superSignScaleSignature(float imageScale) throws Throwable {
        Paint currentPaint = new Paint();
        //下面设置抗锯齿、滤波什么的
        currentPaint.setAntiAlias(true);
        currentPaint.setFilterBitmap(true);

        // pageBitmaps must not be empty: get(0) throws IndexOutOfBoundsException when no page has
        // been signed.
        int countPage = pageBitmaps.size();
        // The canvas is sized from the first page alone: three 540x405 pages give a 1620x405
        // image, and taller pages are clipped at the bottom.
        Bitmap readyToExport = Bitmap.createBitmap(pageBitmaps.get(0).getWidth() * countPage
                , pageBitmaps.get(0).getHeight(), Bitmap.Config.ARGB_8888);

        Canvas exportCanvas = new Canvas(readyToExport);

        int currentCanvasBitmapX = 0;
        for (int i = 0; i < countPage; i++) {
            exportCanvas.drawBitmap(pageBitmaps.get(i), currentCanvasBitmapX, 0, currentPaint);
            // Each page advances by the first page's width, so equally sized pages sit edge to
            // edge; a wider page would be overlapped by the next one.
            currentCanvasBitmapX += pageBitmaps.get(0).getWidth();
        }

        float nativeImageWidth = readyToExport.getWidth();
        float nativeImageHeight = readyToExport.getHeight();
        Matrix matrix = new Matrix();

        float desiredImageWidth = this.signWidthPx * imageScale;
        float desiredImageHeight = this.signHeightPx * imageScale;
        // With a 300x150 target and a 1620x405 strip (4), width limits: scale 300/1620 gives about
        // 300x75.
        if (desiredImageWidth / desiredImageHeight > nativeImageWidth / nativeImageHeight) {
            if (nativeImageHeight >= desiredImageHeight) {
                float scale = desiredImageHeight / nativeImageHeight;
                matrix.postScale(scale, scale);
                readyToExport = Bitmap.createBitmap(readyToExport, 0, 0, (int) (nativeImageWidth), (int) (nativeImageHeight), matrix, true);
            }
        } else {
            if (nativeImageWidth >= desiredImageWidth) {
                float scale = desiredImageWidth / nativeImageWidth;
                matrix.postScale(scale, scale);
                readyToExport = Bitmap.createBitmap(readyToExport, 0, 0, (int) (nativeImageWidth), (int) (nativeImageHeight), matrix, true);
            }
        }
        return readyToExport;
    }

    /**
     * TrackSegment.
     */
    final class TrackSegment {
        String text; // 笔迹信息
        /**
         * Stored and changeable through setOffset, but mergePendingTracks shifts coordinates by
         * list position rather than by this value.
         */
        private int offset;

        /**
         * TrackSegment.
         *
         * @param offsetValue     偏移量
         * @param trackInfo 轨迹信息
         */
        public TrackSegment(int offsetValue, String trackInfo) {
            offset = offsetValue;
            text = trackInfo;
        }

        /**
         * setOffset.
         *
         * @param offsetValue 偏移量
         */
        private void setOffset(int offsetValue) {
            offset = offsetValue;
        }

        /**
         * setText.
         *
         * @param textValue 轨迹信息
         */
        private void setText(String textValue) {
            this.text = textValue;
        }

        private int getOffset() {
            return offset;
        }

        public final String getText() {
            return text;
        }
    }

    /**
     * PageBitmap.
     */
    final class PageBitmap {

        /**
         * Pairs a page image with its index; both can be replaced through the private setters
         * after construction.
         */
        Bitmap pageBitmap;

        int pageIndex;

        /**
         * PageBitmap.
         *
         * @param pageIndexVal     页码
         * @param bitmap 图片
         */
        public PageBitmap(int pageIndexVal, Bitmap bitmap) {
            pageIndex = pageIndexVal;
            pageBitmap = bitmap;
        }

        /**
         * setPageIndex.
         *
         * @param pageIndexVal 页码
         */
        private void setPageIndex(int pageIndexVal) {
            pageIndex = pageIndexVal;
        }

        /**
         * setPageBitmap.
         *
         * @param currentPageBitmap 图片
         */
        private void setPageBitmap(Bitmap currentPageBitmap) {
            this.pageBitmap = currentPageBitmap;
        }

        public final int getPageIndex() {
            return pageIndex;
        }

        public final Bitmap getPageBitmap() {
            return pageBitmap;
        }
    }

}
