/*
 * Robolectric tests for SignPluginAPI's photo and audio capture. Photos go through CameraActivity.
 * PictureCamera replaces Camera.takePicture so that the shot is whatever JPEG a test puts in
 * picture, and buttons are pressed by their view ids. Results come back to the
 * OnRecordStatusListener set in setUp, which logs events as strings and keeps the delivered data.
 * Audio uses ShadowAudioRecord fed by giveSamples, and recording time advances only when
 * notifyPeriods calls the record's position listener, so WAV sizes are exact multiples of one
 * period.
 */
package cn.org.bjca.anysign.android.api.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.Environment;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.seldara.customer2.Host;
import cn.org.bjca.anysign.android.api.Interface.OnRecordStatusListener;
import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;
import cn.org.bjca.anysign.android.api.plugin.camera.CameraPhotoManager;
import cn.org.bjca.anysign.android.api.plugin.camera.PictureTaker;
import cn.org.bjca.anysign.android.api.plugin.media.audio.AudioRecorder;
import com.fenvavia.xinshoushu.view.blur.BlurLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignPluginAPITest.PictureCamera.class)
public class SignPluginAPITest {

    /** The camera hands over the picture that a test gives it. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Static so that the shadow instance, which the test never holds, can read it; each photo
         * test sets it before takePicture.
         */
        static byte[] picture;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the jpeg callback is fired, at once and on the calling thread; the shutter and
            // raw callbacks are never called.
            jpeg.onPictureTaken(picture, null);
        }
    }

    final List<String> events = new ArrayList<>();
    Object data;
    Host host;
    SignPluginAPI api;

    @Before
    public void setUp() throws Exception {
        // Both classes keep a static instance; clearing it here stops state from one test, such as
        // a recording in progress, from reaching the next.
        ReflectionHelpers.setStaticField(CameraPhotoManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AudioRecorder.class, "instance", null);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing so that CameraActivity has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        host = new Host();
        api = new SignPluginAPI(host.activity);
        api.setOnRecordStatusListener(new OnRecordStatusListener() {
            public void onStartRecording() { events.add("start"); }
            public void onStopRecording() { events.add("stop"); }
            public void onPermissionDenied() { events.add("denied"); }
            public void onDataSaved(MediaType type, Object o) { events.add("data " + type); data = o; }
        });
    }

    /**
     * Fills the whole bitmap with one colour, so any single pixel shows how the delivered photo
     * was processed.
     */
    static byte[] jpeg(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    void waitFor(String event) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds, pumping the host each time so that
        // work posted from other threads runs; on timeout it returns quietly and the assert that
        // follows fails instead.
        for (int i = 0; i < 250 && !events.contains(event); i++) {
            Thread.sleep(20);
            host.pump();
        }
    }

    /** Presses the shoot button. */
    void shoot(CameraActivity camera) {
        camera.findViewById(6).performClick();
        // Pressing shoot may ask for autofocus; focus answers that request so the shot can go on.
        focus(camera);
    }

    /** The camera focuses as a device's would. */
    void focus(CameraActivity camera) {
        ShadowCamera shadow = shadowOf(camera.cameraPreview.getCamera());
        // Calls back only when autofocus was requested and does nothing otherwise, then pumps
        // either way.
        if (shadow.hasRequestedAutoFocus()) {
            shadow.invokeAutoFocusCallback(true, camera.cameraPreview.getCamera());
        }
        host.pump();
    }

    /** Presses OK on the review screen and gives the photo that comes back. */
    Bitmap confirm() throws InterruptedException {
        host.top().findViewById(3).performClick();
        // The photo's data event comes before stop, so once stop is heard, data holds the JPEG
        // bytes.
        waitFor("stop");
        byte[] jpeg = (byte[]) data;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void takePictureDeliversSizedMonoJpeg() throws Exception {
        // A 1280 by 960 source comes back as 640 by 480, half in each direction.
        PictureCamera.picture = jpeg(1280, 960, Color.rgb(200, 40, 40));
        PhotoObj photo = new PhotoObj();
        photo.monoPic = true;
        photo.tipsConfig.msg = "Look here";
        assertEquals(0, api.takePicture(photo));
        host.pump();
        CameraActivity camera = (CameraActivity) host.top();
        assertEquals("[start]", events.toString());
        shoot(camera);
        Bitmap got = confirm();
        assertEquals("[start, data MEDIA_TYPE_PHOTO, stop]", events.toString());
        assertEquals(640, got.getWidth());
        assertEquals(480, got.getHeight());
        int p = got.getPixel(10, 10);
        // The source is strongly red, so red and green within 8 of each other show that monoPic
        // turned it grey.
        assertEquals(Color.red(p), Color.green(p), 8);
    }

    CameraActivity openCamera(PhotoObj photo) {
        PictureCamera.picture = jpeg(1280, 960, Color.GRAY);
        assertEquals(0, api.takePicture(photo));
        host.pump();
        return (CameraActivity) host.top();
    }

    @Test
    public void cameraScreenRetakeAndClose() throws Exception {
        PhotoObj photo = new PhotoObj();
        photo.tipsConfig.msg = "Look here";
        photo.tipsConfig.left = 40;
        CameraActivity camera = openCamera(photo);
        TextView tips = camera.findViewById(9);
        assertEquals("Look here", tips.getText().toString());
        // tipsConfig.left = 40 gives the tip text left padding and none on the right.
        assertTrue(tips.getPaddingLeft() > 0 && tips.getPaddingRight() == 0);
        // An empty face list must be accepted without error.
        camera.cameraPreview.onFaceDetection(new Camera.Face[0], null);
        for (int id : new int[] {6, 16, 18}) {
            assertNotNull(camera.findViewById(id));
        }
        shoot(camera);
        // After a shot, image view 1 shows it.
        assertNotNull(((ImageView) camera.findViewById(1)).getDrawable());
        camera.findViewById(4).performClick();
        host.pump();
        assertNotNull(camera.findViewById(6));
        camera.findViewById(16).performClick();
        host.pump();
        assertTrue(camera.isFinishing());
        assertEquals("[start, start, stop]", events.toString());
        // Closing sent stop with no data event, and with nothing in progress a new takePicture is
        // accepted.
        assertEquals(0, api.takePicture(photo));
    }

    @Test
    public void galleryPickWithoutPathFails() {
        CameraActivity camera = openCamera(new PhotoObj());
        // A gallery result whose Uri yields no path closes the screen with stop and no data event.
        camera.onActivityResult(CameraActivity.REQUEST_CODE_GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertTrue(camera.isFinishing());
        assertEquals("[start, stop]", events.toString());
    }

    @Test
    public void blurLayoutInflatesAndPictureTakerShoots() throws Exception {
        // BlurLayout must inflate by class name from an empty attribute set.
        assertNotNull(LayoutInflater.from(host.app).createView(BlurLayout.class.getName(), null, Robolectric.buildAttributeSet().build()));
        CameraActivity camera = openCamera(new PhotoObj());
        byte[][] got = new byte[1][];
        // An empty anonymous subclass is enough to use PictureTaker; the callback stores the bytes
        // it is handed.
        new PictureTaker(camera.cameraPreview) {}.takePicture(null, (jpeg, c) -> got[0] = jpeg);
        focus(camera);
        // The bytes arrive exactly as the camera gave them.
        assertArrayEquals(PictureCamera.picture, got[0]);
    }

    @Test
    public void noFaceShowsRejectMessageAndRetakes() throws Exception {
        PhotoObj photo = new PhotoObj();
        photo.openFaceDetection = true;
        CameraActivity camera = openCamera(photo);
        shoot(camera);
        AlertDialog dialog = null;
        // The check finishes off the calling thread, so this polls for about five seconds for an
        // alert whose message is rejectMsg; the plain grey picture holds no face.
        for (int i = 0; i < 250 && (dialog == null || !photo.rejectMsg.equals(shadowOf(dialog).getMessage())); i++) {
            Thread.sleep(20);
            host.pump();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals(photo.rejectMsg, shadowOf(dialog).getMessage().toString());
        // Confirming the alert returns to shooting, shown by view 6 being present again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.pump();
        assertNotNull(camera.findViewById(6));
    }

    @Test
    public void takePictureRefusals() throws Exception {
        // Order matters: the repeat refusal needs the accepted call before it, and each manifest
        // change stays in place for the calls that follow.
        assertEquals(SignPluginAPI.ERROR_TAKEPIC_CONFIG_NULL, api.takePicture(null));
        assertEquals(0, api.takePicture(new PhotoObj()));
        assertEquals(SignPluginAPI.ERROR_TAKEPIC_IS_REPEAT_CALL, api.takePicture(new PhotoObj()));
        // An Application context is refused; only an Activity is accepted.
        assertEquals(SignPluginAPI.ERROR_TAKEPIC_WRONG_CONTEXT, new SignPluginAPI(host.app).takePicture(new PhotoObj()));
        PackageInfo info = shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName());
        // With no activities in the manifest, CameraActivity is not declared and the call is
        // refused.
        info.activities = new ActivityInfo[0];
        assertEquals(SignPluginAPI.ERROR_TAKEPIC_WRONG_MANIFESTACTIVITY_CONFIG, new SignPluginAPI(host.activity).takePicture(new PhotoObj()));
        info.requestedPermissions = new String[] {Manifest.permission.RECORD_AUDIO};
        assertEquals(SignPluginAPI.ERROR_TAKEPIC_WRONG_PERMISSION_CONFIG, new SignPluginAPI(host.activity).takePicture(new PhotoObj()));
        // The permission refusal is written to the common log under external storage, with a GMT
        // timestamp and the missing CAMERA permission.
        String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "AnySign/anysign_common.log").toPath()));
        assertTrue(log, log.contains(" GMT") && log.contains("| android.permission.CAMERA"));
    }

    @Test
    public void finalizeRefusesEveryCall() {
        assertEquals("AnySign_V1.3.1_Plugin_1.0.3.28399", api.getAPIVersion());
        AnySignPlugin bare = new AnySignPlugin();
        bare.setContext(host.activity);
        // An AnySignPlugin with only a context set is not initialised and refuses photos.
        assertEquals(SignPluginAPI.ERROR_API_NOT_INITED, bare.takePhoto(new PhotoObj()));
        giveSamples();
        assertEquals(0, api.startAudioRecording(new AudioObj(30, false, "wav")));
        api.finalizeAPI();
        // finalizeAPI also stops a running recording, besides refusing every later call.
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, microphone.getRecordingState());
        assertEquals(SignPluginAPI.ERROR_API_NOT_INITED, api.takePicture(new PhotoObj()));
        assertEquals(SignPluginAPI.ERROR_API_NOT_INITED, api.startAudioRecording(new AudioObj()));
        assertEquals(SignPluginAPI.ERROR_API_NOT_INITED, api.stopAudioRecording());
    }

    AudioRecord microphone;

    /** The microphone hands over samples of value 0x0102; a device's periodic notifications are given by notify(). */
    void giveSamples() {
        // The provider runs for each new AudioRecord and keeps it in microphone, so notifyPeriods
        // can reach its listener.
        ShadowAudioRecord.setSourceProvider(record -> {
            microphone = record;
            return new ShadowAudioRecord.AudioRecordSource() {
                public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                    // Writes the byte pairs 2, 1, which read little-endian give the sample 0x0102;
                    // size is taken to be even, as with 16-bit reads.
                    for (int i = off; i < off + size; i += 2) {
                        b[i] = 2;
                        b[i + 1] = 1;
                    }
                    // Returning the full size means every read fills its buffer, so the recorded
                    // length depends only on notifications.
                    return size;
                }
            };
        });
    }

    void notifyPeriods(int n) {
        // mPositionListener is the framework's private field for the listener the recorder set;
        // each call below counts as one elapsed period.
        AudioRecord.OnRecordPositionUpdateListener l = ReflectionHelpers.getField(microphone, "mPositionListener");
        for (int i = 0; i < n; i++) {
            l.onPeriodicNotification(microphone);
        }
        host.pump();
    }

    static int dataSize(byte[] wav) {
        // RIFF at offset 0 and WAVE at offset 8 mark a WAV file; the first sample sits right after
        // a 44-byte header.
        assertEquals("RIFFWAVE", new String(wav, 0, 4) + new String(wav, 8, 4));
        assertEquals(0x0102, (wav[44] & 0xff) | wav[45] << 8);
        // The 4-byte little-endian int at offset 40 is the data chunk size in that 44-byte header.
        return ByteBuffer.wrap(wav, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    @Test
    public void audioWithoutDialog() throws Exception {
        giveSamples();
        assertEquals(0, api.startAudioRecording(new AudioObj(30, false, "wav")));
        notifyPeriods(3);
        assertEquals(0, api.stopAudioRecording());
        assertEquals("[start, stop, data MEDIA_TYPE_AUDIO]", events.toString());
        byte[] wav = (byte[]) data;
        assertEquals(wav.length - 44, dataSize(wav));
        // Each period is 44100 * 120 / 1000 * 2 = 10584 bytes, so three periods give 31752 bytes
        // of samples, and the header's size field agrees with the file length.
        assertEquals(3 * 44100 * 120 / 1000 * 2, wav.length - 44);
    }

    @Test
    public void audioTimeLimitWithoutDialog() throws Exception {
        giveSamples();
        assertEquals(0, api.startAudioRecording(new AudioObj(1, false, "wav")));
        // With a one-second limit, ten notifications yield only nine periods (95256 bytes);
        // recording stops by itself, so a later stop is refused as over.
        notifyPeriods(10);
        assertEquals("[start, stop, data MEDIA_TYPE_AUDIO]", events.toString());
        assertEquals(9 * 44100 * 120 / 1000 * 2, dataSize((byte[]) data));
        assertEquals(SignPluginAPI.ERROR_AUDIO_RECORDING_IS_OVER, api.stopAudioRecording());
    }

    @Test
    public void audioRefusals() throws Exception {
        assertEquals(SignPluginAPI.ERROR_AUDIO_CONFIG_NULL, api.startAudioRecording(null));
        assertEquals(SignPluginAPI.ERROR_AUDIO_RECORDING_IS_OVER, api.stopAudioRecording());
        giveSamples();
        // A directory at the recorder's file path makes starting fail: the listener hears denied
        // and the code is ERROR_AUDIO_OCCUPIED.
        File unwritable = new File(host.app.getCacheDir(), "audioRecord");
        unwritable.mkdir();
        assertEquals(SignPluginAPI.ERROR_AUDIO_OCCUPIED, api.startAudioRecording(new AudioObj(30, false, "wav")));
        assertEquals("[denied]", events.toString());
        unwritable.delete();
        assertEquals(0, api.startAudioRecording(new AudioObj(30, false, "wav")));
        // While recording, another start is refused, and so is a photo, with the photo's repeat
        // code.
        assertEquals(SignPluginAPI.ERROR_AUDIO_IS_REPEAT_CALL, api.startAudioRecording(new AudioObj()));
        assertEquals(SignPluginAPI.ERROR_TAKEPIC_IS_REPEAT_CALL, api.takePicture(new PhotoObj()));
        // With no requested permissions, a new API refuses audio.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).requestedPermissions = new String[0];
        assertEquals(SignPluginAPI.ERROR_AUDIO_WRONG_PERMISSION_CONFIG, new SignPluginAPI(host.activity).startAudioRecording(new AudioObj()));
    }

    Dialog startDialog(int seconds) {
        giveSamples();
        // true asks for a dialog, which must be showing; view 520159232 is pressed once before the
        // dialog is handed back.
        assertEquals(0, api.startAudioRecording(new AudioObj(seconds, true, "wav")));
        host.pump();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(520159232).performClick();
        host.pump();
        return dialog;
    }

    @Test
    public void audioDialogRecordStopPlaySave() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String file = host.app.getCacheDir().getAbsolutePath() + "/audioRecord";
        // Registers a one-second media entry for the recorder's file path, so ShadowMediaPlayer
        // can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Dialog dialog = startDialog(30);
        notifyPeriods(2);
        // The same view is pressed a second time; then view 520159234 makes the first created
        // MediaPlayer play.
        dialog.findViewById(520159232).performClick();
        dialog.findViewById(520159234).performClick();
        host.pump();
        assertTrue(players.get(0).isPlaying());
        // Pressing 520159233 delivers the data and closes the dialog; two notified periods give
        // 21168 bytes.
        dialog.findViewById(520159233).performClick();
        host.pump();
        assertEquals("[start, stop, data MEDIA_TYPE_AUDIO]", events.toString());
        assertEquals(2 * 44100 * 120 / 1000 * 2, dataSize((byte[]) data));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void audioDialogTimeLimitStopsRecording() throws Exception {
        Dialog dialog = startDialog(1);
        notifyPeriods(1);
        // Only one period is notified, so the stop heard within about six seconds comes from the
        // one-second limit; data is delivered only on the press after it.
        for (int i = 0; i < 300 && !events.contains("stop"); i++) {
            Thread.sleep(20);
            host.pump();
        }
        assertEquals("[start, stop]", events.toString());
        dialog.findViewById(520159233).performClick();
        assertEquals("[start, stop, data MEDIA_TYPE_AUDIO]", events.toString());
        dataSize((byte[]) data);
    }

    /** The accelerometer reads the given gravity. */
    static void hold(CameraActivity camera, float x, float y) {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // x = 9.8 reads as orientation 0 (landscape) and y = 9.8 as orientation 1 (portrait).
        camera.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, 0}).build());
    }

    @Test
    public void retakenLandscapeShotKeepsTheFirstShotsSize() throws Exception {
        CameraActivity camera = openCamera(new PhotoObj());
        hold(camera, 9.8f, 0);
        assertEquals(0, camera.orientation);
        shoot(camera);
        camera.findViewById(4).performClick();
        host.pump();
        hold(camera, 9.8f, 0);
        assertEquals(0, camera.orientation);
        shoot(camera);
        // The retaken landscape shot still comes back 640 by 480.
        Bitmap got = confirm();
        assertEquals(640, got.getWidth());
        assertEquals(480, got.getHeight());
    }

    @Test
    public void portraitShotSurvivesRecreation() throws Exception {
        CameraActivity camera = openCamera(new PhotoObj());
        hold(camera, 0, 9.8f);
        assertEquals(1, camera.orientation);
        shoot(camera);
        // A portrait shot locks the requested orientation to portrait; the shot survives
        // recreating the top activity and comes back 360 by 480.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, camera.getRequestedOrientation());
        host.stack.get(host.stack.size() - 1).recreate();
        Bitmap got = confirm();
        assertEquals(360, got.getWidth());
        assertEquals(480, got.getHeight());
    }

    @Test
    public void audio3gpDeliversRecorderFile() throws Exception {
        assertEquals(0, api.startAudioRecording(new AudioObj(30, false, "3gp")));
        // Bytes written to the recorder file after start are delivered unchanged by stop; no WAV
        // header is added for 3gp.
        Files.write(new File(host.app.getCacheDir(), "audioRecord").toPath(), new byte[] {1, 2, 3});
        assertEquals(0, api.stopAudioRecording());
        assertEquals("[start, stop, data MEDIA_TYPE_AUDIO]", events.toString());
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) data);
    }
}
