/*
 * Bridges JavaScript calls from a hybrid web page to a handwritten-signature SDK, so that the page
 * can set up signing, show signature dialogs, attach evidence, pack and upload the signed data,
 * and print the page. initApisign must run first: it builds the shared SignatureAPI kept in api,
 * and every other SDK-backed entry reports "请先初始化API" while api is null. Each entry takes its
 * callback ID from element 0 of the argument array and replies through JSUtil.execCallback with a
 * result from the inherited getSuccResult, using status "1" for success or "0" for failure.
 * Signature images arrive later through the listener that initApi registers; the listener saves
 * them as PNG files and sends them as Base64 to whatever iWebview and CallBackID hold at that
 * moment.
 */
package io.dcloud;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import cn.com.torlario.plugins.MCTStandardFeature;
import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.CachetObj;
import cn.org.bjca.anysign.android.api.core.OCRCapture;
import cn.org.bjca.anysign.android.api.core.OriginalContent;
import cn.org.bjca.anysign.android.api.core.SignRule;
import cn.org.bjca.anysign.android.api.core.SignatureAPI;
import cn.org.bjca.anysign.android.api.core.SignatureObj;
import cn.org.bjca.anysign.android.api.core.Signer;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SignInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * bjca_anysign_use_android_sdk_plugin
 */
public class AnySignPlugin extends MCTStandardFeature {
	/**
	 * Overwritten by each entry with the calling page's activity; the SDK is built from it, and
	 * toasts are shown on it.
	 */
	private Activity activity;
	/**
	 * Overwritten by every entry, and read again when a signature arrives, so any call made after
	 * singleSign changes which callback receives the signature image.
	 */
	private String CallBackID;
	/**
	 * Set by singleSign and most later entries, but not by initApisign, the evidence entries or
	 * save; the signature listener and printPDF's failure reply both send through it.
	 */
	IWebview iWebview;
	/**
	 * Most recent SDK return code; every check in this class treats 0 as success and reports any
	 * other value as "错误码：" followed by the code.
	 */
	private int apiResult;
	/**
	 * Document text turned into bytes with the platform default charset in initApi.
	 */
	private byte[] bTemplate = null;
	private JSONObject result;
	/**
	 * Web view of the last initApisign call; only initialization results are sent through it.
	 */
	private IWebview pWebview;

	/**
	 * Folder on external storage for signature images; saveBitmap writes index 2 as pic2.png here.
	 */
	private String root_path = Environment.getExternalStorageDirectory()+"/anysign/";
	private String path_anySign = root_path + "anysign_minicore.txt";

	/**
	 * Null until initApi runs; a later initApisign replaces it with a new instance, so earlier
	 * configuration is lost.
	 */
	private SignatureAPI api;

	/**
	 * @param webview
	 * @param array	0 CallBackID
	 *   1 证书算法，SM2 或 RSA
	 *   2 渠道号
	 *   3 签名文档数据
	 *   4 原文编号
	 *   5 签章关键字
	 *   6 签章人
	 *   7 签章人证件号
	 *   8 签章人证件类型 只需要传一个数字：1表示身份证，2表示军官证，3表示护照，4表示居住证
	 *   9 签名索引
	 */
	public void initApisign(IWebview webview,JSONArray array){
		activity = webview.getActivity();
		CallBackID = array.optString(0);
		pWebview = webview;
		String cret = array.optString(1);
		String channel = array.optString(2);
		String template = array.optString(3);
		String number = array.optString(4);
		String keyWord = array.optString(5);
		String name = array.optString(6);
		String cardId = array.optString(7);
		// optInt returns 0 when the element is missing, and 0 falls back to the identity-card type
		// in initApi.
		int cardType = array.optInt(8);
		int index = array.optInt(9);
		initApi(cret,channel,template,number,keyWord,name,cardId,cardType,index);
	}

	/**
	 * Setup order matters: the algorithm is chosen before the SDK is built, and content, OCR and
	 * the signature object are configured before the listener is set. Any exception sends "0" and
	 * returns, so in that case no listener is registered.
	 */
	private  void initApi(String cret,String channel, String template, String number, String keyWord, String name , String cardId, int cardType, int index) {
		try {
			// The algorithm is a static value shared by the whole process; only the exact string
			// "SM2" selects SM2, so "sm2" or an empty value selects RSA.
			if("SM2".equals(cret)){
				AnySignBuild.Default_Cert_EncAlg = "SM2";
			}else{
				AnySignBuild.Default_Cert_EncAlg = "RSA";
			}

			api = new SignatureAPI(activity);
			apiResult = api.setChannel(channel);
			bTemplate = template.getBytes();
			apiResult = api.setOrigialContent(new OriginalContent(11, bTemplate, number));
			// ocr证件识别
			OCRCapture ocrCapture = new OCRCapture();
			ocrCapture.text = "a";
			ocrCapture.IPAdress = "http://ocr.example:48080/HWR/RecvServlet";// ocr服务地址
			ocrCapture.appID = "YOUR_APP_ID";
			ocrCapture.count = 5;
			ocrCapture.resolution = 0;
			ocrCapture.serviceID = "999999";
			api.startOCR(ocrCapture);
			SignRule signRule = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
			// The signature is placed to the right of the keyword found in the document text.
			signRule.setKWRule(new SignRule.KWRule(keyWord, SignRule.KWRule.SigAlignMethod.to_right_of_keyword, 10, 1, 1));
			// Only 1 to 4 change the type; any other value, such as 0 or 7, keeps the identity
			// card.
			Signer.SignerCardType ctype = Signer.SignerCardType.TYPE_IDENTITY_CARD;
			if(cardType==1){
				ctype = Signer.SignerCardType.TYPE_IDENTITY_CARD;
			}else if(cardType==2){
				ctype = Signer.SignerCardType.TYPE_OFFICER_CARD;
			}else if(cardType==3){
				ctype = Signer.SignerCardType.TYPE_PASSPORT_CARD;
			}else if(cardType==4){
				ctype = Signer.SignerCardType.TYPE_RESIDENT_CARD;
			}
			Signer signer = new Signer(name, cardId,ctype);
			SignatureObj signatureObj = new SignatureObj(index, signRule, signer);
			signatureObj.Signer = signer; //设置签章帐号
			signatureObj.SignRule = signRule; // 设置签章位置
			// The signing dialog is 600 wide by 500 high.
			signatureObj.single_dialog_height = 500; //设置签章界面高度
			signatureObj.single_dialog_width = 600; //设置签章界面宽度
			signatureObj.IsTSS = true; 
			signatureObj.sign_dlg_type = SignInputType.Normal;

			signatureObj.isdistinguish = true; //开启证件识别
			apiResult = api.addSignatureObj(signatureObj);

		} catch (Exception e) {
			e.printStackTrace();
			JSUtil.execCallback(pWebview, CallBackID, getSuccResult("0","初始化失败："+e), JSUtil.OK, true);
			return;
		}

		// onDismiss and onCancel are empty, so the page gets no reply when the user closes the
		// dialog without signing.
		api.setOnSignatureResultListener(new OnSignatureResultListener() {

			@Override
			public void onDismiss(int signatureIndex, SignatureType signatureType) {

			}
			@Override
			public void onCancel(int signatureIndex, SignatureType signatureType) {

			}

			/**
			 *	签名回调
			 * signResult.resultCode  如果是0 说明签名成功
			 */
			@Override
			public void onSignResult(SignResult signResult) {
				// A non-zero resultCode is dropped without any callback.
				if(signResult.resultCode==0){
					//签名成功，保存签名图片并返回其BASE64数据
					saveAndSendSignature(signResult.signature, signResult.signIndex);
				}
			}
		});
		// An exception during setup is reported as a failure above. The return codes kept in
		// apiResult during setup are not checked or sent back.
		JSUtil.execCallback(pWebview, CallBackID, getSuccResult("1","初始化完毕"), JSUtil.OK, true);
	}
	/**
	 * Masks screenLayout down to its size class and compares it with LARGE, so both large and
	 * xlarge screens count, while normal and small screens do not.
	 */
	private boolean isPad(Context context){
		return (context.getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)>=Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	/**
	 * 添加图片证据
	 * @param webview
	 * @param array 0 CallBackID 1 签名索引 2 证据索引 3 图片数据
	 */
	public void addPhotoEvidenceSign(IWebview webview,JSONArray array){
		activity = webview.getActivity();
		CallBackID = array.optString(0);
		int signIndex = array.optInt(1);
		int evidenceIndex = array.optInt(2);
		String evidence = array.optString(3);
		// Checked before api, so an empty payload gets "数据不能为空" even before initialization.
		if(TextUtils.isEmpty(evidence)){
			JSUtil.execCallback(webview, CallBackID, getSuccResult("0","数据不能为空"), JSUtil.OK, true);
			return ;
		}
		result = new JSONObject();
		if(api!=null){
			// The page sends the image as Base64 text; text that is not Base64 is refused as empty.
			byte[] content=decodeEvidence(evidence);
			// The decoded bytes are registered as PNG image evidence under the given signature and
			// evidence indices.
			apiResult = api.addEvidence(signIndex, evidenceIndex, content, DataType.IMAGE_PNG);
			if (apiResult==0) {
				JSUtil.execCallback(webview, CallBackID, getSuccResult("1","添加成功"), JSUtil.OK, true);
			}else {
				JSUtil.execCallback(webview, CallBackID, getSuccResult("0","错误码："+apiResult), JSUtil.OK, true);
			}
		}else{
			Toast.makeText(activity, "请先初始化API",Toast.LENGTH_SHORT).show();
			JSUtil.execCallback(webview, CallBackID, getSuccResult("0","请先初始化API"), JSUtil.OK, true);
		}  
	}

	/**
	 * Base64.DEFAULT accepts line breaks in the input; each four Base64 characters give up to
	 * three bytes, and malformed input makes decode throw, which is turned into null.
	 */
	private static byte[] decodeEvidence(String data) {
		try {
			return Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}


	/**语音证据
	 * @param webview
	 * @param array 0 CallBackID 1 签名索引 2 证据索引 3 语音数据
	 */
	public void addSoundEvidenceSign(IWebview webview,JSONArray array){
		activity = webview.getActivity();
		CallBackID = array.optString(0);
		int signIndex = array.optInt(1);
		int evidenceIndex = array.optInt(2);
		String evidence = array.optString(3);
		if(TextUtils.isEmpty(evidence)){
			JSUtil.execCallback(webview, CallBackID, getSuccResult("0","数据不能为空"), JSUtil.OK, true);
			return ;
		}
		result = new JSONObject();
		if(api!=null){
			// Same decoding as the photo path, but the bytes are registered as WAVE audio.
			apiResult = api.addEvidence(signIndex, evidenceIndex, decodeEvidence(evidence), DataType.MEDIA_WAVE);  
			if (apiResult==0) {
				JSUtil.execCallback(webview, CallBackID, getSuccResult("1","添加成功"), JSUtil.OK, true);
			}else {
				JSUtil.execCallback(webview, CallBackID, getSuccResult("0","错误码："+apiResult), JSUtil.OK, true);
			}
		}else{
			Toast.makeText(activity, "请先初始化API",Toast.LENGTH_SHORT).show();
			JSUtil.execCallback(webview, CallBackID, getSuccResult("0","请先初始化API"), JSUtil.OK, true);
		} 
	}



	/**签名 
	 * @param webview
	 * @param array 0 CallBackID 1 签名索引
	 */
	public void singleSign(IWebview webview,JSONArray array){
		activity = webview.getActivity();
		CallBackID = array.optString(0);
		int signIndex = array.optInt(1);
		// The listener later sends the signature image through this web view; a "1" here only
		// means the dialog opened, and the image arrives as a second callback.
		iWebview = webview;
		if(api!=null){
			//弹出单签签名框
			apiResult = api.showSignatureDialog(signIndex);
			if (apiResult==0) {
				JSUtil.execCallback(iWebview, CallBackID, getSuccResult("1","弹出单签签名框成功"), JSUtil.OK, true);
			}else {
				JSUtil.execCallback(iWebview, CallBackID, getSuccResult("0","错误码："+apiResult), JSUtil.OK, true);
			}
		}else{
			JSUtil.execCallback(iWebview, CallBackID, getSuccResult("0","请先初始化API"), JSUtil.OK, true);
		}
	}

	/**
	 * Saving comes before encoding, but saveBitmap swallows its own errors, so a failed write
	 * still lets the Base64 image reach the page.
	 */
	private void saveAndSendSignature(Bitmap img, int signIndex) {
		// 保存本地
		saveBitmap(img, "pic" + signIndex + ".png");
		String imgStr = bitmapToBase64(img);//得到BASE64数据
		JSUtil.execCallback(iWebview, CallBackID, getSuccResult("1",imgStr), JSUtil.OK, true);
	}

	/**
	 * Creates the folder when needed and replaces any file with the same name; any exception is
	 * printed and ignored.
	 */
	public void saveBitmap(Bitmap bm, String picName) {
		try {
			if (root_path!=null) {
				File foder = new File(root_path);
				if (!foder.exists()) {
					foder.mkdirs();
				}
				File file = new File(root_path, picName);
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				// PNG is lossless, so the quality value 90 is ignored by the compressor.
				bm.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a null bitmap or an I/O error; NO_WRAP keeps the text on a single line, so
	 * it fits in a JSON message.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {

		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
				baos.flush();
				// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
				// full data after close.
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**弹出批注签名框
	 * @param webview
	 * @param array 0 CallBackID 1 签名索引
	 */
	public void addMasssign(IWebview webview,JSONArray array){
		activity = webview.getActivity();
		CallBackID = array.optString(0);
		int signIndex = array.optInt(1);
		result = new JSONObject();
		iWebview = webview;
		if(api!=null){
			//弹出批注签名框
			apiResult = api.showCommentDialog(signIndex);
			if (apiResult==0) {
				JSUtil.execCallback(iWebview, CallBackID, getSuccResult("1","弹出批注签名框成功"), JSUtil.OK, true);
			}else {
				JSUtil.execCallback(iWebview, CallBackID, getSuccResult("0","错误码："+apiResult), JSUtil.OK, true);
			}
		}else{
			JSUtil.execCallback(iWebview, CallBackID, getSuccResult("0","请先初始化API"), JSUtil.OK, true);
		}
	}

	/**
	 * 读取参数后不做其他处理，不回调
	 * @param webview
	 * @param array 0 CallBackID 1 当前签名索引 2 文件存储地址
	 */
	public void addPic(IWebview webview,JSONArray array){
		// Although nothing else is done and no reply is sent, CallBackID and iWebview are still
		// overwritten, so a pending signature image is then delivered to this call's callback.
		activity = webview.getActivity();
		CallBackID = array.optString(0);
		array.optInt(1);
		array.optString(2);
		result = new JSONObject();
		iWebview = webview;
	}


	/**是否准备好 本地打包数据
	 * @param webview
	 * @param array 0 CallBackID
	 */
	public void isReadyToGenSign(IWebview webview,JSONArray array){
		activity = webview.getActivity();
		CallBackID = array.optString(0);
		result = new JSONObject();
		iWebview = webview;
		if(api!=null){
			if (api.isReadyToGen()==0) {
				JSUtil.execCallback(iWebview, CallBackID, getSuccResult("1","数据准备就绪"), JSUtil.OK, true);
			}else {
				// isReadyToGen is called a second time here, so the reported code comes from that
				// second call.
				JSUtil.execCallback(iWebview, CallBackID, getSuccResult("0","错误码："+api.isReadyToGen()), JSUtil.OK, true);
			}
		}else{
			JSUtil.execCallback(iWebview, CallBackID, getSuccResult("0","请先初始化API"), JSUtil.OK, true);
		}
	}

	/**打包签名数据
	 * @param webview
	 * @param array 0 CallBackID
	 */
	public void genDataSign(IWebview webview,JSONArray array){
		activity = webview.getActivity();
		CallBackID = array.optString(0);
		iWebview = webview;
		if(api!=null){
			// Runs on the calling thread; on success the packed string itself is the "1" message.
			String response= api.genSignRequest();
			// Both null and an empty string count as a failed pack.
			if (response!=null &&!"".equals(response)) {
				JSUtil.execCallback(iWebview, CallBackID, getSuccResult("1",response), JSUtil.OK, true);
			}else {
				JSUtil.execCallback(iWebview, CallBackID, getSuccResult("0","打包失败"), JSUtil.OK, true);
			}
		}else{
			JSUtil.execCallback(iWebview, CallBackID, getSuccResult("0","请先初始化API"), JSUtil.OK, true);
		}
	}

	/**
	 * 上传打包完成的数据
	 * @param webview
	 * @param array 0 CallBackID 1 上传地址
	 */
	public void uploadDataSign(final IWebview webview,JSONArray array){
		activity = webview.getActivity();
		CallBackID = array.optString(0);
		final String url = array.optString(1);
		result = new JSONObject();
		iWebview = webview;

		if(api!=null){
			// Android does not allow network I/O on the main thread, so packing and upload run
			// here. The callback is then sent from this background thread, to this call's callback.
			final String callBackID = CallBackID;
			new Thread(){
				@Override
				public void run() {
					// Unlike genDataSign, the packed result is not checked here; whatever it
					// returns is posted as the form value.
					String signData = api.genSignRequest();
					sendData(signData,url,webview,callBackID);  //把签名数据发送到服务器
				}
			}.start();

		}else{
			JSUtil.execCallback(webview, CallBackID, getSuccResult("0","请先初始化API"), JSUtil.OK, true);
		}
	}


	/**
	 * 发送数据到服务端
	 * @param data 签名数据
	 * @param url 服务端地址
	 * @param webview 上传调用的 webview
	 * @param callBackID 上传调用的 CallBackID
	 * @return 服务端返回内容或错误信息
	 */
	private String sendData(String data,String url,IWebview webview,String callBackID) {
		// Posts the data as a UTF-8 URL-encoded form field named padjson, using a new client for
		// each call.
		String result= "";
		Log.e("XSS", url);
		HttpClient httpClient;
		HttpPost httpPost;
		httpClient = new DefaultHttpClient();
		httpPost = new HttpPost(url);
		List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("padjson", data));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(postparams,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Connecting and reading may each wait up to 60000 ms, which is 60 seconds.
		httpPost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);// 请求超时
		httpPost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);// 读取超时
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Only HTTP 200 counts as success; a 201 or 302, for example, is reported as
			// "服务端返回错误代码:201" or "服务端返回错误代码:302".
			if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
				// The body has already been read into result, so aborting only releases the
				// request.
				httpPost.abort();
				JSUtil.execCallback(webview, callBackID, getSuccResult("1",result), JSUtil.OK, true);
			}else{
				result="服务端返回错误代码:"+httpResponse.getStatusLine().getStatusCode();
				JSUtil.execCallback(webview, callBackID, getSuccResult("0",result), JSUtil.OK, true);
			}
		} catch (Exception e) {
			// Timeouts, bad URLs and I/O errors all land here; the message sent is e.getMessage(),
			// which can be null.
			JSUtil.execCallback(webview, callBackID, getSuccResult("0",e.getMessage()), JSUtil.OK, true);
			e.printStackTrace();
		} finally {
			// Runs on every path and closes the connections of the client created for this call.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	/**
	 * 重置
	 * @param webview
	 * @param array 0 CallBackID
	 */
	public void resetAPISign(IWebview webview,JSONArray array){
		activity = webview.getActivity();
		CallBackID = array.optString(0);
		result = new JSONObject();
		iWebview = webview;
		if(api!=null){
			// api stays non-null after the reset, so later entries still run, and signatures must
			// be configured again.
			api.resetAPI();
			JSUtil.execCallback(iWebview, CallBackID, getSuccResult("1","RESET 成功，请重新配置签名等信息"), JSUtil.OK, true);
		}else{
			JSUtil.execCallback(iWebview, CallBackID, getSuccResult("0","请先初始化API"), JSUtil.OK, true);
		}
	}

	/**
	 * 启动OCR识别
	 * @param webview
	 * @param array 0 CallBackID 1 text 2 IPAdress 3 appID 4 count 5 resolution 6 serviceID
	 */
	public void startOCR(IWebview webview,JSONArray array){
		activity = webview.getActivity();
		CallBackID = array.optString(0);
		String text = array.optString(1);
		String IPAdress = array.optString(2);
		String appID = array.optString(3);
		// Missing numbers become 0 and missing strings become empty text before they reach the OCR
		// settings.
		int count = array.optInt(4);
		int resolution = array.optInt(5);
		String serviceID = array.optString(6);
		result = new JSONObject();
		iWebview = webview;
		if(api!=null){
			OCRCapture ocrCapture =new OCRCapture();
			ocrCapture.text= text;
			ocrCapture.IPAdress=IPAdress;
			ocrCapture.appID=appID;
			ocrCapture.count=count;
			ocrCapture.resolution=resolution;
			ocrCapture.serviceID=serviceID;
			apiResult = api.startOCR(ocrCapture);
			Log.e("tag", "apiResult="+apiResult);
			if (apiResult==0) {
				JSUtil.execCallback(iWebview, CallBackID, getSuccResult("1","OCR识别成功"), JSUtil.OK, true);
			}else {
				JSUtil.execCallback(iWebview, CallBackID, getSuccResult("0","错误码："+apiResult), JSUtil.OK, true);
			}
		}else{
			JSUtil.execCallback(iWebview, CallBackID, getSuccResult("0","请先初始化API"), JSUtil.OK, true);
		}
	}

	/**
	 * 单位盖章
	 * @param webview
	 * @param array 0 CallBackID 1 签章人 2 证件号 3 单位章id 4 IsTSS
	 */
	public void addChachet(IWebview webview,JSONArray array){
		activity = webview.getActivity();
		CallBackID = array.optString(0);
		result = new JSONObject();
		iWebview = webview;
		String name = array.optString(1);
		String id = array.optString(2);
		String tid = array.optString(3);
		// optBoolean gives false when the element is missing; a Boolean or the text "true" gives
		// true.
		boolean IsTSS = array.optBoolean(4);
		if(api!=null){
			// Unlike initApi, this signer is created without a card type.
			Signer signer= new Signer(name, id);
			CachetObj cachetObj = new CachetObj(tid, signer);
			cachetObj.IsTSS= IsTSS;
			apiResult = api.addChachetObj(cachetObj);
			Log.e("XSS", "apiResult -- addChachetObj："+apiResult);
			if (apiResult==0) {
				JSUtil.execCallback(iWebview, CallBackID, getSuccResult("1","注册单位章成功"), JSUtil.OK, true);
			}else {
				JSUtil.execCallback(iWebview, CallBackID, getSuccResult("0","错误码："+apiResult), JSUtil.OK, true);
			}
		}else{
			JSUtil.execCallback(iWebview, CallBackID, getSuccResult("0","请先初始化API"), JSUtil.OK, true);
		}
	}


	/**
	 * 打印当前webview内容。 array: 0 callBackID, 1 名称。
	 */
	public void save(IWebview webview, JSONArray array) {

		Activity activity = webview.getActivity();

		String callBackID = array.optString(0);
		String filePath = array.optString(1);
		// The page's underlying Android WebView is what gets printed.
		WebView mWebView = webview.obtainWebview();
		printPDF(mWebView, filePath, activity, callBackID);
	}

	public void printPDF(WebView webView, String path, Activity activity,
			final String callBackID) {

		// The print framework needs API 19 or newer; on older systems the reply goes through the
		// iWebview field rather than the web view passed to save.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Get a PrintManager instance
			PrintManager printManager = (PrintManager) activity
					.getSystemService(Context.PRINT_SERVICE);

			PrintDocumentAdapter printDocumentAdapter;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				printDocumentAdapter = webView.createPrintDocumentAdapter();// 适用21+
			} else {
				printDocumentAdapter = webView.createPrintDocumentAdapter();//适用19-20
			}

			// The job name shown by the system print dialog; the success path sends no callback to
			// the page.
			String jobName = "Document";// 打印任务名称
			printManager.print(jobName, printDocumentAdapter,
					new PrintAttributes.Builder().build());

		} else {
			JSUtil.execCallback(iWebview, callBackID, getSuccResult("0","当前系统不支持该功能"),
					JSUtil.OK, true);
		}
	}
}
