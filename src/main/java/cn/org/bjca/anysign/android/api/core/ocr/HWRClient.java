/*
 * Checks a handwritten track against an expected text through an HTTP JSON recognition service.
 * check runs recognize on a new thread, then posts back to the main thread, where it clears busy
 * and runs one of three callbacks. While busy is set, later calls return false without sending;
 * once taken is set, every call returns true. strokes turns SignaturePadView's track lines into
 * one point string per stroke for the request.
 */
package cn.org.bjca.anysign.android.api.core.ocr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.core.OCRCapture;
import cn.org.bjca.anysign.android.api.core.core.gson.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Sends a signature's strokes to the recognition service that an OCRCapture names, as an HWRRoot,
 * and takes the signature when one of the HWRResult's candidates is the expected text. One client
 * serves one signing screen and counts its refusals.
 */
public class HWRClient {
	private final OCRCapture ocr;
	/**
	 * Failed attempts so far; it is never reset, so the limit counts over the client's whole life.
	 */
	private int refused;
	private boolean taken;
	private boolean busy;

	public HWRClient(OCRCapture ocr) {
		this.ocr = ocr;
	}

	/** Whether startOCR can use the settings: the expected text, an http address and a count. */
	public static boolean isUsable(OCRCapture ocr) {
		return ocr != null && ocr.text != null && ocr.text.length() > 0 && ocr.count > 0
				&& ocr.IPAdress != null && ocr.IPAdress.matches("(?i)https?://.+");
	}

	/**
	 * True once the signature was taken. Otherwise the track is sent off the main thread and false
	 * comes back; on the main thread then taken runs when it is recognized, else the signer is told
	 * and again runs (write again), or gaveUp after count refusals.
	 */
	public boolean check(final Context context, final String track, final Runnable onTaken, final Runnable again, final Runnable gaveUp) {
		// A null ocr is treated as accepted without contacting the service.
		if (taken || ocr == null) {
			return true;
		}
		if (busy) {
			return false;
		}
		busy = true;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String message;
				try {
					HWRResult result = recognize(track);
					// Accepted only when one candidate exactly equals the expected text; a null
					// candidate list is a refusal.
					taken = result.result != null && Arrays.asList(result.result).contains(ocr.text);
					message = "识别失败，请重新书写";
				} catch (Exception e) {
					message = "识别服务无法连接，请重新书写";
				}
				final String told = message;
				main.post(new Runnable() {
					@Override
					public void run() {
						busy = false;
						if (taken) {
							onTaken.run();
							return;
						}
						// The count goes up before the compare: with count 3, refusals one and two
						// show the retry message and run again, and the third shows the too-many
						// message and runs gaveUp.
						Toast.makeText(context, ++refused < ocr.count ? told : "识别失败次数过多", Toast.LENGTH_SHORT).show();
						(refused < ocr.count ? again : gaveUp).run();
					}
				});
			}
		}.start();
		return false;
	}

	/** Posts the HWRRoot for the track to the stored address and reads the HWRResult. */
	HWRResult recognize(String track) throws IOException {
		HWRRoot root = new HWRRoot();
		root.userID = ocr.appID;
		root.serviceID = ocr.serviceID;
		root.transID = UUID.randomUUID().toString();
		root.hwrInfo = new HWRInfo();
		root.hwrInfo.text = ocr.text;
		root.hwrInfo.strokes = strokes(track);
		HttpURLConnection connection = (HttpURLConnection) new URL(ocr.IPAdress).openConnection();
		// Connect and read each time out after 10 seconds; the exception becomes a refusal in
		// check.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(GsonUtil.getInstance().getJsonStr(root, HWRRoot.class).getBytes("UTF-8"));
		out.close();
		// Any status other than 200 is thrown before the body is read.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		in.close();
		return (HWRResult) GsonUtil.getInstance().parseJsonStr(body.toString("UTF-8"), HWRResult.class);
	}

	/** The track's "x,y,a,b" lines, one stroke a string of "x,y" points separated by ';'. */
	static String[] strokes(String track) {
		List<String> strokes = new ArrayList<String>();
		StringBuilder stroke = new StringBuilder();
		// A null track yields no strokes; lines with fewer than four fields are skipped.
		for (String line : track == null ? new String[0] : track.split("\n")) {
			String[] items = line.split(",");
			if (items.length < 4) {
				continue;
			}
			// Only x and y are kept: "12,30,0,0" then "15,33,2,16" builds "12,30;15,33".
			stroke.append(stroke.length() > 0 ? ";" : "").append(items[0]).append(',').append(items[1]);
			// An UP line ends the stroke, so each pen lift starts a new string.
			if (String.valueOf(MotionEvent.ACTION_UP).equals(items[2])) {
				strokes.add(stroke.toString());
				stroke.setLength(0);
			}
		}
		// A last stroke with no UP line is still sent.
		if (stroke.length() > 0) {
			strokes.add(stroke.toString());
		}
		return strokes.toArray(new String[0]);
	}
}
