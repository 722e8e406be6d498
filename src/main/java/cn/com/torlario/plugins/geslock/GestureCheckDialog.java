/*
 * Verification dialog for a stored gesture: it reads the saved key once when its view is created,
 * passes each drawn pattern through KeyShared.resultMD5 and compares the result with that saved
 * value. A match reports true and dismisses. A mismatch spends one of five attempts, shakes a red
 * warning and reports false each time until the attempts run out.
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
import android.widget.Toast;

import cn.com.torlario.plugins.MResource;

public class GestureCheckDialog extends DialogFragment {

    private GestureLockView gestureLockView;
    private Context ctx;

    /**
     * Set by the plugin right after show; every gesture result goes through it.
     */
    public OnResultListener onResultListener;
    TextView textview;
    private Animation animation;
    /**
     * Attempts left for this dialog instance; each open creates a new instance, so the count
     * restarts at 5.
     */
    private int count = 5;

    public GestureCheckDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An outside tap does not close the dialog; the title bar is removed before the content is
        // inflated.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ctx = inflater.getContext();

        View view = inflater.inflate(
        		MResource.getIdByName(ctx, "layout", "activity_lock"),
                container, false);
        gestureLockView = (GestureLockView) view.findViewById(MResource.getIdByName(
        		ctx, "id", "gestureLockView"));
        textview = (TextView) view.findViewById(MResource.getIdByName(
        		ctx, "id", "textview"));
        // Horizontal shake from -20 to +20 px over 50 ms, repeated twice more in reverse, so three
        // legs in total.
        animation = new TranslateAnimation(-20.0f, 20.0f, 0.0f, 0.0f);
        animation.setDuration(50);
        animation.setRepeatCount(2);
        animation.setRepeatMode(Animation.REVERSE);
        // Read once, so a key changed while the dialog is open is not seen.
        final String savedKey = KeyShared.getSharedPreferencesKey(getActivity());
        gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String originalKey, int nums) {
                // A match needs the stored value to be in this same resultMD5 form; the success
                // and nums values from the view are ignored here.
                String encryptKey = KeyShared.resultMD5(originalKey);
                if (encryptKey.equals(savedKey)) {
                    textview.setTextColor(Color.parseColor("#FFFFFF"));
                    textview.setVisibility(View.VISIBLE);
                    textview.setText("密码正确");
                    textview.startAnimation(animation);
                    onResultListener.onResult(true);
                    dismiss();
                    Toast.makeText(getActivity(), "密码正确", Toast.LENGTH_SHORT).show();

                } else {
                    count--;
                    // Example: the fifth wrong attempt takes count from 1 to 0, reports false and
                    // closes without updating the text; earlier misses show how many remain, such
                    // as 4 after the first.
                    if (count == 0) {
                        onResultListener.onResult(false);
                        dismiss();
                        return;
                    }
                    textview.setTextColor(Color.parseColor("#FF2525"));
                    textview.setVisibility(View.VISIBLE);
                    textview.setText("密码错误！您还有" + count + "次机会");
                    textview.startAnimation(animation);
                    onResultListener.onResult(false);

                }
            }
        });
        return view;
    }

    public void setOnResult(OnResultListener onResultListener) {

        this.onResultListener = onResultListener;
    }

    public interface OnResultListener {
        void onResult(boolean result);
    }
}
