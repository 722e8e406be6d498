/*
 * Gesture creation dialog that needs the same pattern drawn twice. The view is given numLimit as
 * its minimum, the first valid pattern is handed back to the view with setKey, and a second
 * successful draw saves the key through KeyShared and dismisses. Every attempt, good or bad, is
 * reported to the listener, with true only for the final save. isFirstDraw decides both the next
 * step and which error message is shown.
 */
package cn.com.torlario.plugins.geslock;

import android.app.DialogFragment;
import android.app.FragmentManager;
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

public class GestureDialog extends DialogFragment {
    private GestureLockView gestureLockView;
    private Context ctx;
    /**
     * True until the first valid pattern is accepted and never set back, so after that every
     * failure is shown as a mismatch.
     */
    boolean isFirstDraw = true;
    TextView text;
    public OnResultListener onResultListener;

    private Animation animation;
    /**
     * Minimum number of points, passed to the view and repeated in the error text.
     */
    int numLimit = 4;

    public GestureDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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
        gestureLockView.setNumLimit(numLimit);

        animation = new TranslateAnimation(-20.0f, 20.0f, 0.0f, 0.0f);
        animation.setDuration(50);
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);
        text.setText("请绘制手势密码");
        text.setVisibility(View.VISIBLE);
        text.setTextColor(Color.WHITE);
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String key, int nums) {

                if (success) {
                    // First valid draw: the pattern becomes the view's reference via setKey, and
                    // false is reported because nothing has been saved yet.
                    if (isFirstDraw) {
                        text.setText("再次绘制");
                        text.setAnimation(animation);
                        isFirstDraw = false;
                        gestureLockView.setKey(key);
                        onResultListener.onResult(false);
                    } else {
                        text.setText("绘制成功");
                        text.setAnimation(animation);
                        // The listener fires before the key is written, so the plugin's callback
                        // runs before KeyShared holds the new value.
                        onResultListener.onResult(true);
                        // Stores the key the view passed in; GestureCheckDialog later compares the
                        // stored value with KeyShared.resultMD5 of a drawn key, so the two forms
                        // must agree.
                        KeyShared.setSharedPreferencesKey(getActivity(), key);
                        dismiss();

                    }
                } else {
                    // Before the first valid draw a failure is shown as too few points, after it
                    // as the two drawings differing.
                    if (!isFirstDraw) {
                        text.setAnimation(animation);
                        text.setText("两次不一样，请重新绘制");
                    } else {
                        text.setAnimation(animation);
                        text.setText("个数必须大于或等于" + numLimit + "个");
                    }
                    onResultListener.onResult(false);
                }
            }
        });

        return view;
    }

    public void setOnResult(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface OnResultListener {
        void onResult(boolean result);
    }
}
