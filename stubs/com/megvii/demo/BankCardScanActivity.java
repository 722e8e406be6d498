/*
 * Stand-in for the bank card scanner (com.megvii.demo), whose recogniser can't be had: a plain screen
 * with the camera's preview and a field for the card number. A tap on the preview takes the next
 * preview frame, saves its brightness as a grey JPEG file and answers RESULT_OK with filePath,
 * bankNum and a confidence computed from the number ("1.0" when it passes the Luhn check, else
 * "0.0"); back answers RESULT_CANCELED. With key_isdebuge it shows the count of preview frames;
 * without key_isallcard it takes only numbers that pass the Luhn check.
 */
package com.megvii.demo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.seldara.customer2.R;
import cn.com.torlario.idcardlib.CameraScanActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BankCardScanActivity extends CameraScanActivity {
    private boolean isDebuge;
    private boolean isAllCard;
    private EditText number;
    private TextView debug;
    private String bankNum;
    private int frames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDebuge = getIntent().getBooleanExtra("key_isdebuge", false);
        isAllCard = getIntent().getBooleanExtra("key_isallcard", false);
        setContentView(R.layout.bankcardscan_layout);
        SurfaceView surface = (SurfaceView) findViewById(R.id.bankcardscan_layout_surface);
        surface.getHolder().addCallback(this);
        surface.setOnClickListener(this);
        number = (EditText) findViewById(R.id.bankcardscan_layout_numText);
        debug = (TextView) findViewById(R.id.bankcardscan_layout_debuge);
        debug.setVisibility(isDebuge ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        String num = number.getText().toString().replace(" ", "");
        if (num.isEmpty() || !isAllCard && !luhn(num)) {
            number.setError("卡号无效");
        } else {
            bankNum = num;
        }
    }

    static boolean luhn(String num) {
        int sum = 0;
        for (int i = 0; i < num.length(); i++) {
            int d = num.charAt(num.length() - 1 - i) - '0';
            if (d < 0 || d > 9) {
                return false;
            }
            sum += i % 2 == 0 ? d : d * 2 - (d > 4 ? 9 : 0);
        }
        return sum % 10 == 0;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        debug.setText("frames " + ++frames);
        if (bankNum == null || isFinishing()) {
            return;
        }
        int[] colors = new int[size.width * size.height];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.rgb(data[i] & 255, data[i] & 255, data[i] & 255);
        }
        File file = new File(getCacheDir(), "bankcard.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(colors, size.width, size.height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent result = new Intent();
        result.putExtra("filePath", file.getPath());
        result.putExtra("bankNum", bankNum);
        result.putExtra("confidence", luhn(bankNum) ? "1.0" : "0.0");
        setResult(RESULT_OK, result);
        finish();
    }
}
