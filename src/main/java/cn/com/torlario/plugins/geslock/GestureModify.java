/*
 * A dialog in three stages, held by isChecked and isFirstDraw. First the old gesture is checked
 * against the stored digest, then a new gesture is drawn twice. The second drawing must match the
 * first, because the first becomes the view's key. A match is saved and reported true, and five
 * wrong old gestures report false.
 */
package cn.com.torlario.plugins.geslock;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.com.torlario.plugins.MResource;

/**
 * 修改手势：先验证原手势，再两次绘制新手势并保存
 */
public class GestureModify extends DialogFragment {
    private GestureLockView gestureLockView;
    private Context ctx;
    boolean isChecked = false;
    boolean isFirstDraw = true;
    TextView text;
    public OnModifyResultListener onModifyResultListener;

    private Animation animation;
    /**
     * Attempts left for the old gesture.
     */
    private int count = 5;
    int numLimit = 4;

    public GestureModify() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ctx = inflater.getContext();
        View view = inflater.inflate(
                MResource.getIdByName(ctx, "layout", "activity_lock"),
                container, false);
        gestureLockView = (GestureLockView) view.findViewById(MResource.getIdByName(
                ctx, "id", "gestureLockView"));
        text = (TextView) view.findViewById(MResource.getIdByName(
                ctx, "id", "textview"));
        // A shake of 20 pixels each way, 50 ms per run, repeated twice in reverse.
        animation = new TranslateAnimation(-20.0f, 20.0f, 0.0f, 0.0f);
        animation.setDuration(50);
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);
        text.setText("请绘制原手势密码");
        text.setVisibility(View.VISIBLE);
        text.setTextColor(Color.WHITE);
        // Read once. With no gesture set this is empty text, which no 32-character MD5 text
        // equals, so the first stage cannot pass.
        final String savedKey = KeyShared.getSharedPreferencesKey(getActivity());
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String key, int nums) {
                text.setAnimation(animation);
                if (!isChecked) {
                    // In this stage the view has no key and a limit of 0, so its success flag is
                    // ignored and only the digest decides.
                    if (KeyShared.resultMD5(key).equals(savedKey)) {
                        isChecked = true;
                        // From here on, a new gesture needs at least 4 points.
                        gestureLockView.setNumLimit(numLimit);
                        text.setText("请绘制新手势密码");
                    } else {
                        count--;
                        text.setText("密码错误！您还有" + count + "次机会");
                        // The fifth wrong try shows 0 chances, reports false and closes the
                        // dialog.
                        if (count == 0) {
                            // The listener must be set with setOnResult before any result, or this
                            // call throws NullPointerException.
                            onModifyResultListener.onResult(false);
                            dismiss();
                        }
                    }
                } else if (success) {
                    if (isFirstDraw) {
                        text.setText("再次绘制");
                        isFirstDraw = false;
                        // The first drawing becomes the view's key, so the next gesture succeeds
                        // only if it is identical.
                        gestureLockView.setKey(key);
                    } else {
                        text.setText("修改成功");
                        // The raw digits are passed in, and setSharedPreferencesKey stores their
                        // digest.
                        KeyShared.setSharedPreferencesKey(getActivity(), key);
                        onModifyResultListener.onResult(true);
                        dismiss();
                    }
                } else if (isFirstDraw) {
                    text.setText("个数必须大于或等于" + numLimit + "个");
                } else {
                    // The key stays, so only the second drawing is retried.
                    text.setText("两次不一样，请重新绘制");
                }
            }
        });
        return view;
    }

    public void setOnResult(OnModifyResultListener onModifyResultListener) {
        this.onModifyResultListener = onModifyResultListener;
    }

    public interface OnModifyResultListener {
        void onResult(boolean result);
    }
}
