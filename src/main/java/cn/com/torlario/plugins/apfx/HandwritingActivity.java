/*
 * Hosts the signature screen: onCreate installs a custom title and adds a fragment whose layout
 * holds the HandwritingView, which onResume then looks up. signature_clr wipes the view,
 * signature_bck finishes with no result, and signature_cfm renders the signature to a JPEG under
 * external storage. After a successful save, a message carrying the file path is posted with a 2
 * second delay, and the handler returns it as the "result" extra with RESULT_OK before finishing.
 * The photo field links the save step to the click handler that reads its path.
 */
package cn.com.torlario.plugins.apfx;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import cn.com.torlario.plugins.MResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HandwritingActivity extends FragmentActivity implements View.OnClickListener
{

    private static final String TAG = HandwritingActivity.class.getSimpleName();
    private HandwritingView mSignatureView = null;
    private File photo;
    /**
     * Message code 12 carries the saved file path in obj; a null obj is ignored and the activity
     * stays open.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {

                case 12:
                    if (msg.obj != null)
                    {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("result", (String) msg.obj);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
        // the custom title layout to be applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(MResource.getIdByName(getApplicationContext(), "layout", "activity_handwriting"));
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, MResource.getIdByName(getApplicationContext(), "layout", "title_handwriting"));
        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().add(MResource.getIdByName(getApplicationContext(), "id", "container"), new PlaceholderFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(MResource.getIdByName(getApplicationContext(), "menu", "handwriting"), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        // The action_settings item is consumed with no action; every other item goes to the
        // default handling.
        if (MResource.getIdByName(getApplicationContext(), "id", "action_settings") == item.getItemId())
        {
            handled = true;
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    protected void onResume()
    {
        super.onResume();
        // Looked up on every resume because the view lives in the fragment's layout rather than
        // the activity's own content; onClick depends on this lookup having run.
        mSignatureView = (HandwritingView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "HandwritingView"));

    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();
        // Button ids are resolved by name through MResource on each click, so the layouts must
        // define views with these exact names.
        if (viewId == MResource.getIdByName(getApplicationContext(), "id", "signature_bck"))
        {
            // Finishing without setResult leaves RESULT_CANCELED and a null intent, which the
            // plugin's listener skips.
            finish();
        }
        else if (viewId == MResource.getIdByName(getApplicationContext(), "id", "signature_clr"))
        {
            mSignatureView.clear();
        }
        else if (viewId == MResource.getIdByName(getApplicationContext(), "id", "signature_cfm"))
        {
            Bitmap signatureBitmap = mSignatureView.getSignatureBitmap();
            // addSignatureToGallery assigns photo before writing, so photo is non-null whenever it
            // returns true.
            if (addSignatureToGallery(signatureBitmap, "Signature"))
            {
                Toast.makeText(HandwritingActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                if (photo.exists())
                {
                    String picPath = photo.getAbsolutePath();
                    Message msg = mHandler.obtainMessage();
                    msg.what = 12;
                    msg.obj = picPath;
                    // The 2000 ms delay keeps the activity open while the toast shows; only then
                    // does the handler return the path and finish.
                    mHandler.sendMessageDelayed(msg, 2000l);
                }
            }
            else
            {
                Toast.makeText(HandwritingActivity.this, "存储失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 保存签名图片，生成文件
     */
    public boolean addSignatureToGallery(Bitmap signature, String filename)
    {
        boolean result = false;
        try
        {
            // Files are named Signature_<current millis>.jpg, so each confirm writes a new file
            // rather than overwriting the last one.
            photo = new File(getAlbumStorageDir(filename), String.format("Signature_%d.jpg", System.currentTimeMillis()));
            // Any IOException, including one caused by a directory that could not be created, is
            // caught below and becomes a false return.
            saveBitmapToJPG(signature, photo);
            result = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 创建路径
     */
    public File getAlbumStorageDir(String albumName)
    {
        // Resolves to the external storage root plus "/" plus albumName, for example the Signature
        // folder for the confirm button.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + albumName);
        if (!file.exists())
        {
            // A mkdirs failure is only logged; the path is still returned, and opening a file in
            // it then fails in saveBitmapToJPG.
            if (!file.mkdirs())
            {
                Log.e(TAG, "无法创建目录");
            }
        }
        return file;
    }

    /**
     * Method saves a Bitmap object to disk using the JPEG compression method.
     * 
     * @param bitmap - The Bitmap to be saved.
     * @param photo - The file, including path where the JPEG will be stored.
     */
    public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException
    {
        // JPEG stores no alpha, so the signature is first drawn over a white ARGB_8888 copy, and
        // any transparent pixel ends up white.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        OutputStream fOut = new FileOutputStream(photo);
        // Quality is 80 of 100; the stream is closed before the flag is checked, and a false
        // result becomes an IOException so the caller reports failure.
        boolean written = newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
        fOut.close();
        if (!written)
        {
            throw new IOException("JPEG 写入失败");
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment
    {

        public PlaceholderFragment()
        {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Inflates fragment_handwriting without attaching it; the fragment manager places it
            // into container, and the activity finds its HandwritingView there.
            return inflater.inflate(MResource.getIdByName(getActivity().getApplicationContext(), "layout", "fragment_handwriting"), container, false);
        }
    }

}
