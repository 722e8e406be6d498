/*
 * Stand-in for the secure keyboard library's field (cn.passguard), which can't be had: an EditText
 * whose text is digested and encrypted for real through BouncyCastle, each result in hex: MD5; AES
 * and SM4 (ECB, PKCS#7) with the cipher factor's first 16 UTF-8 bytes (zero-filled) as key; RSAAES,
 * that AES ciphertext encrypted with the RSA public key (Base64 X.509, PKCS#1); SM2 (C1C3C2) with
 * the ECC public key (hex point). The maximum length and the input pattern (each typed character
 * must match it) filter the text; checkMatch matches the whole text against the match pattern.
 * The keyboard panel opens only under a verified licence; none can be verified here, so it never opens.
 */
package cn.passguard;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

public class PassGuardEdit extends EditText {
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private static String license;
    private doAction showAction;
    private doAction hideAction;
    private boolean showing;
    private int maxLength = Integer.MAX_VALUE;
    private String inputRegex;
    private String matchRegex;
    private String cipherKey;
    private String publicKey;
    private String eccKey;

    public PassGuardEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            int room = maxLength - (dest.length() - (dend - dstart));
            for (int i = start; i < end && kept.length() < room; i++) {
                if (inputRegex == null || String.valueOf(source.charAt(i)).matches(inputRegex)) {
                    kept.append(source.charAt(i));
                }
            }
            return kept.length() == end - start ? null : kept;
        }});
    }

    public static void setLicense(String value) {
        license = value;
    }

    /** The licence's check: no licence can be verified here, so each one is refused. */
    private static boolean verify(String license) {
        return false;
    }

    public void StartPassGuardKeyBoard() {
        if (verify(license) && !showing) {
            showing = true;
            showAction.doActionFunction();
        }
    }

    public void StopPassGuardKeyBoard() {
        if (showing) {
            showing = false;
            hideAction.doActionFunction();
        }
    }

    public boolean isKeyBoardShowing() {
        return showing;
    }

    /** The panel's height: no panel is laid out here. */
    public int getKeyboardHeight() {
        return 0;
    }

    public void setKeyBoardShowAction(doAction action) {
        showAction = action;
    }

    public void setKeyBoardHideAction(doAction action) {
        hideAction = action;
    }

    /** The panel's options and set-up: the panel never opens here, so they change nothing. */
    public void initPassGuardKeyBoard() {
    }

    public void setButtonPress(boolean press) {
    }

    public void setButtonPressAnim(boolean anim) {
    }

    public void EditTextAlwaysShow(boolean show) {
    }

    public void useNumberPad(boolean number) {
    }

    public void setReorder(int reorder) {
    }

    public void setWatchOutside(boolean watch) {
    }

    public void setMaxLength(int length) {
        maxLength = length;
    }

    public void setInputRegex(String regex) {
        inputRegex = regex;
    }

    public void setMatchRegex(String regex) {
        matchRegex = regex;
    }

    public void setCipherKey(String key) {
        cipherKey = key;
    }

    public void setPublicKey(String key) {
        publicKey = key;
    }

    public void setEccKey(String key) {
        eccKey = key;
    }

    public boolean checkMatch() {
        return matchRegex == null || getText().toString().matches(matchRegex);
    }

    public void clear() {
        setText("");
    }

    public void destory() {
        StopPassGuardKeyBoard();
    }

    public String getMD5() {
        return cipherText("MD5");
    }

    public String getAESCiphertext() {
        return cipherText("AES");
    }

    public String getRSAAESCiphertext() {
        return cipherText("RSAAES");
    }

    public String getSM2Ciphertext() {
        return cipherText("SM2");
    }

    public String getSM4Ciphertext() {
        return cipherText("SM4");
    }

    private String cipherText(String kind) {
        byte[] text = getText().toString().getBytes(StandardCharsets.UTF_8);
        try {
            switch (kind) {
                case "MD5":
                    return Hex.toHexString(MessageDigest.getInstance("MD5", BC).digest(text));
                case "AES":
                case "SM4":
                    return Hex.toHexString(block(kind, text));
                case "RSAAES":
                    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
                    rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA", BC)
                            .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
                    return Hex.toHexString(rsa.doFinal(block("AES", text)));
                default:
                    X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
                    SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
                    engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(
                            sm2.getCurve().decodePoint(Hex.decode(eccKey)), new ECDomainParameters(sm2)), new SecureRandom()));
                    return Hex.toHexString(engine.processBlock(text, 0, text.length));
            }
        } catch (GeneralSecurityException | InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] block(String algorithm, byte[] text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS7Padding", BC);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(cipherKey.getBytes(StandardCharsets.UTF_8), 16), algorithm));
        return cipher.doFinal(text);
    }
}
