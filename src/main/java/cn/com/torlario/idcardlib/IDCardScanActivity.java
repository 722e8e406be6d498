/*
 * Shows the preview, sizes the card outline by the same rule used for cropping, and waits for a
 * tap. The tap only sets a flag, and the next preview frame does the work. That frame becomes a
 * bitmap, is cut with frame() in preview coordinates and turned when upright, and is sent back
 * Base64-encoded before the screen finishes.
 */
package cn.com.torlario.idcardlib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.seldara.customer2.R;
import cn.com.torlario.idcardlib.util.Util;


/**
 * Scans one side of an ID card ("side" 0 is the portrait side): the camera preview with a frame for
 * the card, upright when "isvertical". A tap takes the next preview frame, cut to the frame, and
 * answers "side", "idcardImg" and for side 0 "portraitImg", each a Base64 JPEG.
 */
public class IDCardScanActivity extends CameraScanActivity {
    private int side;
    private boolean isVertical;
    private boolean take;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        side = getIntent().getIntExtra("side", 0);
        isVertical = getIntent().getBooleanExtra("isvertical", false);
        setContentView(R.layout.idcardscan_layout);
        SurfaceView surface = (SurfaceView) findViewById(R.id.idcardscan_layout_surface);
        surface.getHolder().addCallback(this);
        surface.setOnClickListener(this);
        ((TextView) findViewById(R.id.idcardscan_layout_topTitle))
                .setText(side == 0 ? "请将身份证人像面放入框内，点击拍照" : "请将身份证国徽面放入框内，点击拍照");
        final View frameImage = findViewById(R.id.idcardscan_layout_idCardImage);
        frameImage.setBackgroundResource(side == 0 ? R.drawable.idcard_front : R.drawable.idcard_back);
        final View root = findViewById(R.id.idcardscan_layout);
        // Posted so that it runs after layout, when the root view has its real width and height.
        root.post(new Runnable() {
            public void run() {
                Rect frame = frame(root.getWidth(), root.getHeight());
                ViewGroup.LayoutParams params = frameImage.getLayoutParams();
                params.width = frame.width();
                params.height = frame.height();
                frameImage.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only marks the request; the capture happens on the next frame that onPreviewFrame
        // receives.
        take = true;
    }

    /**
     * The card's frame in a picture of the given size: centred, in the card's 86:54 proportion, four
     * fifths of the width, or of the height when the card is upright.
     */
    private Rect frame(int width, int height) {
        // Example, 1280 by 720 and not upright: w = 1024 and h = 1024 * 54 / 86 = 642, so the rect
        // runs from 128, 39 to 1152, 681. Integer division truncates at each step.
        int w = isVertical ? height * 4 / 5 * 54 / 86 : width * 4 / 5;
        int h = isVertical ? height * 4 / 5 : width * 4 / 5 * 54 / 86;
        return new Rect((width - w) / 2, (height - h) / 2, (width - w) / 2 + w, (height - h) / 2 + h);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames keep arriving after finish() until onPause clears the callback; the isFinishing
        // check keeps a second result from being set.
        if (!take || isFinishing()) {
            return;
        }
        take = false;
        Bitmap picture = Util.nv21ToBitmap(data, size.width, size.height);
        Rect frame = frame(size.width, size.height);
        Matrix matrix = new Matrix();
        if (isVertical) {
            // A quarter turn, so the tall crop of an upright card comes out wide.
            matrix.postRotate(-90);
        }
        Bitmap card = Bitmap.createBitmap(picture, frame.left, frame.top, frame.width(), frame.height(), matrix, true);
        Intent result = new Intent();
        result.putExtra("side", side);
        result.putExtra("idcardImg", Util.bitmapToBase64(card));
        if (side == 0) {
            int w = card.getWidth();
            int h = card.getHeight();
            // The portrait sits in the right part of the card. For a 1024 by 642 card it starts at
            // x 614, y 64 and is 358 wide and 449 high. It stays inside the card because 3/5 +
            // 7/20 and 1/10 + 7/10 are both below one.
            Bitmap portrait = Bitmap.createBitmap(card, w * 3 / 5, h / 10, w * 7 / 20, h * 7 / 10);
            result.putExtra("portraitImg", Util.bitmapToBase64(portrait));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A cancel still reports side, so the caller knows which scan was abandoned.
        setResult(RESULT_CANCELED, new Intent().putExtra("side", side));
        super.onBackPressed();
    }
}
