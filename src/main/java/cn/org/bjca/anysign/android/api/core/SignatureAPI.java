/*
 * Collects what one signing session needs: signatures registered by index, the original content,
 * evidence and seals. It opens SignatureActivity for one signature or comment at a time through
 * the static showing slot. The activity reports back through onDialogResult, which stores the
 * image per index and tells the listener. Once every registered index has an image, genSignRequest
 * packs the content, the signatures with their PNG images and optional comments, the evidence and
 * the seals into JSON.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.core.gson.GsonUtil;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.domain.SignInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.core.ocr.HWRClient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 签名接口: registers what is signed, opens the signing screens and packs the result.
 */
public class SignatureAPI {

    /**
     * Success is 0. Errors are 8-digit codes, 310101xx.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR_NOT_SET_UP = 31010101; // 未设置原文或签名对象
    public static final int ERROR_EMPTY_CONTENT = 31010102;
    public static final int ERROR_INDEX_NOT_REGISTERED = 31010103;
    public static final int ERROR_DIALOG_SHOWING = 31010104;
    public static final int ERROR_NOT_SIGNED = 31010105;

    /**
     * The API whose signing screen is open; the screen hands its result back to it.
     */
    static SignatureAPI showing;
    /**
     * The object whose screen is open and whether it is a comment; open sets them and
     * onDialogResult clears dialogObj, so a non-null value means a result is still awaited.
     */
    SignatureObj dialogObj;
    private boolean dialogComment;

    private final Activity activity;
    private final String certEncAlg = AnySignBuild.Default_Cert_EncAlg;
    private String channel;
    private OriginalContent content;
    private OCRCapture ocrCapture;
    private OnSignatureResultListener listener;
    /**
     * The TreeMap keeps signatures in ascending index order, which is their order in the request;
     * registering the same index again replaces the earlier object.
     */
    private final Map<Integer, SignatureObj> signatures = new TreeMap<Integer, SignatureObj>();
    private final Map<Integer, Bitmap> images = new HashMap<Integer, Bitmap>();
    private final Map<Integer, SignatureObj> comments = new HashMap<Integer, SignatureObj>();
    private final Map<Integer, Bitmap> commentImages = new HashMap<Integer, Bitmap>();
    /**
     * Keyed "signIndex:evidenceIndex", so adding the same pair again replaces its entry;
     * LinkedHashMap keeps the order of first insertion in the output.
     */
    private final Map<String, Map<String, Object>> evidence = new LinkedHashMap<String, Map<String, Object>>();
    private final List<CachetObj> cachets = new ArrayList<CachetObj>();

    public SignatureAPI(Activity activity) {
        this.activity = activity;
    }

    public int setChannel(String channel) {
        // A null or empty channel is refused and the old channel stays.
        if (channel == null || channel.isEmpty()) {
            return ERROR_EMPTY_CONTENT;
        }
        this.channel = channel;
        return SUCCESS;
    }

    public int setOrigialContent(OriginalContent content) {
        // A null holder, null bytes or zero-length bytes are refused, and any earlier content
        // stays.
        if (content == null || content.content == null || content.content.length == 0) {
            return ERROR_EMPTY_CONTENT;
        }
        this.content = content;
        return SUCCESS;
    }

    /**
     * Keeps the recognition settings; getOCRCapture gives them back.
     */
    public int startOCR(OCRCapture ocrCapture) {
        // Settings that HWRClient.isUsable refuses are not stored, and the previous settings stay.
        if (!HWRClient.isUsable(ocrCapture)) {
            return ERROR_EMPTY_CONTENT;
        }
        this.ocrCapture = ocrCapture;
        return SUCCESS;
    }

    public OCRCapture getOCRCapture() {
        return ocrCapture;
    }

    public int addSignatureObj(SignatureObj obj) {
        if (obj == null) {
            return ERROR_EMPTY_CONTENT;
        }
        signatures.put(obj.index, obj);
        // Registering an index again drops its old image, so that signature must be signed again
        // before isReadyToGen passes; a confirmed comment for that index stays.
        images.remove(obj.index);
        return SUCCESS;
    }

    public int addEvidence(int signIndex, int evidenceIndex, byte[] data, DataType type) {
        if (data == null || data.length == 0) {
            return ERROR_EMPTY_CONTENT;
        }
        // Evidence can attach only to an index that is already registered; evidenceIndex itself is
        // not checked.
        if (!signatures.containsKey(signIndex)) {
            return ERROR_INDEX_NOT_REGISTERED;
        }
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("signIndex", signIndex);
        item.put("evidenceIndex", evidenceIndex);
        item.put("type", type);
        item.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
        // For example, signIndex 2 with evidenceIndex 1 gives the key "2:1".
        evidence.put(signIndex + ":" + evidenceIndex, item);
        return SUCCESS;
    }

    public int addChachetObj(CachetObj cachetObj) {
        if (cachetObj == null) {
            return ERROR_EMPTY_CONTENT;
        }
        cachets.add(cachetObj);
        return SUCCESS;
    }

    public void setOnSignatureResultListener(OnSignatureResultListener listener) {
        this.listener = listener;
    }

    public int showSignatureDialog(int index) {
        SignatureObj obj = signatures.get(index);
        if (obj == null) {
            return ERROR_INDEX_NOT_REGISTERED;
        }
        return open(obj, false);
    }

    /**
     * The comment of a registered signature, written on the row of pads; it keeps its own track.
     */
    public int showCommentDialog(int index) {
        SignatureObj obj = signatures.get(index);
        if (obj == null) {
            return ERROR_INDEX_NOT_REGISTERED;
        }
        // A fresh object shares the signature's rule and signer and copies its pen colour and
        // recording flag, so the comment's track stays apart from the signature's; SuperSign makes
        // SignatureActivity show the comment pages.
        SignatureObj comment = new SignatureObj(index, obj.SignRule, obj.Signer);
        comment.penColor = obj.penColor;
        comment.enableSignatureRecording = obj.enableSignatureRecording;
        comment.sign_dlg_type = SignInputType.SuperSign;
        return open(comment, true);
    }

    private int open(SignatureObj obj, boolean comment) {
        // showing is static, so only one screen is open across all instances; a second open from
        // any SignatureAPI fails until the first result arrives.
        if (showing != null) {
            return ERROR_DIALOG_SHOWING;
        }
        showing = this;
        dialogObj = obj;
        dialogComment = comment;
        // SignatureActivity finds this instance through showing, so showing and dialogObj must be
        // set before startActivity.
        activity.startActivity(new Intent(activity, SignatureActivity.class));
        return SUCCESS;
    }

    /**
     * The open screen's end: its image, or null when it was cancelled.
     */
    void onDialogResult(Bitmap image) {
        // Reading dialogObj and then clearing it makes this run once per open: the OK or cancel
        // call and the later onDestroy call both arrive, and the second finds null and returns.
        SignatureObj obj = dialogObj;
        if (obj == null) {
            return;
        }
        dialogObj = null;
        showing = null;
        boolean comment = dialogComment;
        if (image == null) {
            if (listener != null) {
                listener.onCancel(obj.index, comment ? SignatureType.TYPE_COMMENT : SignatureType.TYPE_SIGNATURE);
            }
            return;
        }
        // A comment keeps both its object and its image, because its own Points are sent; a
        // signature needs only its image, since its object is already in signatures.
        if (comment) {
            comments.put(obj.index, obj);
            commentImages.put(obj.index, image);
        } else {
            images.put(obj.index, image);
        }
        if (listener != null) {
            // The first argument of SignResult is always 0 here, and comment results come through
            // the same callback with the signature's index.
            listener.onSignResult(new SignResult(0, image, obj.index));
        }
    }

    /**
     * 0 when original content and signatures are registered and every signature is signed.
     */
    public int isReadyToGen() {
        if (content == null || signatures.isEmpty()) {
            return ERROR_NOT_SET_UP;
        }
        // Comments are optional, so only signature images are checked: with indices 1 and 2
        // registered and only 1 signed, the answer is ERROR_NOT_SIGNED.
        for (Integer index : signatures.keySet()) {
            if (!images.containsKey(index)) {
                return ERROR_NOT_SIGNED;
            }
        }
        return SUCCESS;
    }

    /**
     * The package as JSON text, or null when isReadyToGen is not 0.
     */
    public String genSignRequest() {
        if (isReadyToGen() != SUCCESS) {
            return null;
        }
        Map<String, Object> request = new LinkedHashMap<String, Object>();
        request.put("channel", channel);
        request.put("certEncAlg", certEncAlg);
        Map<String, Object> original = new LinkedHashMap<String, Object>();
        original.put("contentType", content.contentType);
        original.put("number", content.number);
        original.put("content", Base64.encodeToString(content.content, Base64.NO_WRAP));
        request.put("originalContent", original);
        List<Map<String, Object>> signs = new ArrayList<Map<String, Object>>();
        // Runs in ascending index order from the TreeMap; each entry has an image, because
        // isReadyToGen passed.
        for (SignatureObj obj : signatures.values()) {
            Map<String, Object> sign = signed(obj, images.get(obj.index));
            sign.put("signRule", obj.SignRule);
            sign.put("IsTSS", obj.IsTSS);
            // A comment is included only when one was confirmed for that index, and it carries the
            // comment's own Points rather than the signature's.
            if (commentImages.containsKey(obj.index)) {
                sign.put("comment", signed(comments.get(obj.index), commentImages.get(obj.index)));
            }
            signs.add(sign);
        }
        request.put("signatures", signs);
        request.put("evidence", new ArrayList<Map<String, Object>>(evidence.values()));
        request.put("cachets", cachets);
        return GsonUtil.getInstance().getJsonStr(request, Map.class);
    }

    private static Map<String, Object> signed(SignatureObj obj, Bitmap image) {
        Map<String, Object> sign = new LinkedHashMap<String, Object>();
        sign.put("index", obj.index);
        sign.put("signer", obj.Signer);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; the bytes are then Base64-encoded
        // on one line.
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        sign.put("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        sign.put("points", obj.Points);
        return sign;
    }

    /**
     * Drops the registered signatures, their images, evidence and seals; channel, content and
     * recognition settings stay.
     */
    public void resetAPI() {
        // showing and dialogObj are left alone, so a screen that is already open still reports to
        // this instance, and its result goes into the emptied maps.
        signatures.clear();
        images.clear();
        comments.clear();
        commentImages.clear();
        evidence.clear();
        cachets.clear();
    }
}
