/*
 * Robolectric tests for the PGKeyboard plug-in. Each test opens password field "pwd" through
 * host.call, types into the PassGuardEdit held by PassGuardManager, and reads the callback that
 * follows, whose payload JSON carries the text and its hex cipherText. The test checks each
 * ciphertext by undoing its scheme: an MD5 digest, AES or SM4 under FACTOR, RSA wrapping the AES
 * result, or SM2 with a fresh key pair. Other tests cover the error callbacks for a missing factor
 * or key, the length and pattern limits, checkMatch, clearing and releasing fields. The Host
 * belongs to each test instance, so every test starts with no fields.
 */
package cn.com.torlario.pgkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.KeyEvent;

import cn.com.seldara.customer2.Host;
import cn.passguard.PassGuardEdit;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PGKeyboardTest {
    /**
     * Sixteen ASCII characters, so its UTF-8 bytes make a 128-bit key for both AES and SM4 in
     * decrypt.
     */
    private static final String FACTOR = "0123456789abcdef";
    /**
     * Passed straight to the getInstance calls rather than registered as a global provider.
     */
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private final Host host = new Host();

    /** Opens field "pwd": numbers off, 6 characters at most, 4 to 6 digits to match, digits and a-z to type. */
    private void open(String action, String keys) throws Exception {
        // keys goes inside the array, so it must start with a comma, e.g. ",\"0123456789abcdef\""
        // for the factor; an empty string leaves out both the factor and the key.
        host.call("PGKeyboard", action, "[\"cb\",\"pwd\",false,0,6,false,true,true,\"[0-9]{4,6}\",\"[0-9a-z]\"" + keys + "]");
    }

    private PassGuardManager keyboards() {
        return PassGuardManager.getInstance(host.activity);
    }

    private JSONObject last(int callbacks) throws Exception {
        // Checks the exact count first, so a stray or missing callback fails here rather than
        // reading the wrong entry.
        assertEquals(callbacks, host.activity.callbacks.size());
        return (JSONObject) host.activity.callbacks.get(callbacks - 1)[2];
    }

    /** Puts the text into the field and gives back the cipherText of the callback that follows. */
    private byte[] type(String text) throws Exception {
        int before = host.activity.callbacks.size();
        // setText goes through the field's own filters, as
        // fieldKeepsTheMaximumLengthAndTheInputPattern shows; pump runs the callback it posts.
        keyboards().manager.get("pwd").setText(text);
        host.pump();
        JSONObject payload = new JSONObject(last(before + 1).getString("payload"));
        assertEquals(text, payload.getString("text"));
        // cipherText arrives as hex, so it is decoded to the raw bytes that each scheme decrypts.
        return Hex.decode(payload.getString("cipherText"));
    }

    private String decrypt(String algorithm, byte[] cipherText) throws Exception {
        // ECB with PKCS7 padding and no IV; ciphertext made any other way fails here with a
        // padding or length error.
        Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS7Padding", BC);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(FACTOR.getBytes(StandardCharsets.UTF_8), algorithm));
        return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
    }

    @Test
    public void md5KeyboardIsSetUpOnceAndSendsEachTextsDigest() throws Exception {
        open("openMD5Keyboard", "");
        PassGuardEdit edit = keyboards().manager.get("pwd");
        // Opening the same field again keeps the first PassGuardEdit instead of making a new one,
        // and opening never shows the keyboard.
        open("openMD5Keyboard", "");
        assertSame(edit, keyboards().manager.get("pwd"));
        assertFalse(edit.isKeyBoardShowing());
        for (String text : new String[]{"1234", "abc987"}) {
            assertEquals(Hex.toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))),
                    Hex.toHexString(type(text)));
        }
    }

    @Test
    public void eachFieldSendsItsOwnTextAndCipherToItsOwnCallback() throws Exception {
        open("openAESKeyboard", ",\"" + FACTOR + "\"");
        host.call("PGKeyboard", "openMD5Keyboard", "[\"cb2\",\"pwd2\"]");
        // type checks that exactly one callback exists, and it went to "cb", so pwd2's "cb2" hears
        // nothing of what is typed into pwd.
        assertEquals("1234", decrypt("AES", type("1234")));
        assertEquals("cb", host.activity.callbacks.get(0)[0]);
    }

    @Test
    public void actionsOnAFieldNotOpenChangeNothing() throws Exception {
        host.call("PGKeyboard", "hideKeyboard", "[]");
        host.call("PGKeyboard", "clearKeyboard", "[\"pwd\"]");
        // With no field open, checkMatch answers the string "false", and neither call makes a
        // callback.
        assertEquals("false", host.call("PGKeyboard", "checkMatch", "[\"pwd\"]"));
        open("openMD5Keyboard", "");
        assertEquals("false", host.call("PGKeyboard", "checkMatch", "[\"other\"]"));
        assertTrue(host.activity.callbacks.isEmpty());
    }

    @Test
    public void fieldKeepsTheMaximumLengthAndTheInputPattern() throws Exception {
        open("openMD5Keyboard", "");
        // A and - fall outside [0-9a-z] and are dropped, then the remaining 12b34567 is cut to the
        // six-character maximum: 12b345.
        keyboards().manager.get("pwd").setText("12A-b34567");
        assertEquals("12b345", keyboards().getText("pwd"));
    }

    @Test
    public void aesKeyboardSendsTheTextUnderTheCipherFactor() throws Exception {
        open("openAESKeyboard", ",\"" + FACTOR + "\"");
        assertEquals("1234", decrypt("AES", type("1234")));
        assertEquals("abc987", decrypt("AES", type("abc987")));
    }

    @Test
    public void sm4KeyboardSendsTheTextUnderTheCipherFactor() throws Exception {
        open("openSM4Keyboard", ",\"" + FACTOR + "\"");
        assertEquals("1234", decrypt("SM4", type("1234")));
        assertEquals("abc987", decrypt("SM4", type("abc987")));
    }

    @Test
    public void rsaAesKeyboardSendsTheAesCiphertextUnderTheRsaKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", BC);
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The RSA public key travels as one line of Base64 (NO_WRAP) over its X.509 encoding.
        open("openRSAAESKeyboard", ",\"" + FACTOR + "\",\"" + Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP) + "\"");
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // The RSA layer unwraps to the AES ciphertext, which decrypt then opens under FACTOR.
        assertEquals("1234", decrypt("AES", rsa.doFinal(type("1234"))));
        assertEquals("abc987", decrypt("AES", rsa.doFinal(type("abc987"))));
    }

    @Test
    public void sm2KeyboardSendsTheTextUnderTheEccKey() throws Exception {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1")), new SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        // The SM2 key is sent as hex of the uncompressed point, and the engine below reads
        // ciphertext in C1C3C2 order.
        open("openSM2Keyboard", ",\"" + FACTOR + "\",\"" + Hex.toHexString(((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false)) + "\"");
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, pair.getPrivate());
        for (String text : new String[]{"1234", "abc987"}) {
            byte[] cipherText = type(text);
            assertEquals(text, new String(engine.processBlock(cipherText, 0, cipherText.length), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void missingFactorOrKeyGivesTheErrorCallback() throws Exception {
        open("openAESKeyboard", "");
        // Each refused open adds one error callback whose payload is plain text, not JSON, so the
        // count rises from 1 to 4; the RSA and SM2 opens pass a factor but no key.
        assertEquals("无加密因子", last(1).getString("payload"));
        open("openRSAAESKeyboard", ",\"" + FACTOR + "\"");
        assertEquals("无加密因子和RSA加密公钥", last(2).getString("payload"));
        open("openSM2Keyboard", ",\"" + FACTOR + "\"");
        assertEquals("无加密因子和SM2公钥", last(3).getString("payload"));
        open("openSM4Keyboard", "");
        assertEquals("无加密因子", last(4).getString("payload"));
        // None of the refused opens left a field behind.
        assertFalse(keyboards().hasPassGuard("pwd"));
    }

    @Test
    public void clearKeyboardEmptiesTheField() throws Exception {
        open("openAESKeyboard", ",\"" + FACTOR + "\"");
        type("1234");
        host.call("PGKeyboard", "clearKeyboard", "[\"pwd\"]");
        assertEquals("", keyboards().getText("pwd"));
        // Clearing sends its own callback, the second after type's, with an empty text and no
        // cipherText.
        assertEquals("{\"text\":\"\"}", last(2).getString("payload"));
    }

    @Test
    public void checkMatchTellsWhetherTheTextMatches() throws Exception {
        open("openMD5Keyboard", "");
        type("12a");
        // "12a" fails the [0-9]{4,6} pattern on both its letter and its length; "1234" matches.
        assertEquals("false", host.call("PGKeyboard", "checkMatch", "[\"pwd\"]"));
        type("1234");
        assertEquals("true", host.call("PGKeyboard", "checkMatch", "[\"pwd\"]"));
    }

    @Test
    public void hideKeyboardReleasesTheKeyboards() throws Exception {
        open("openMD5Keyboard", "");
        host.call("PGKeyboard", "hideKeyboard", "[]");
        assertFalse(keyboards().hasPassGuard("pwd"));
    }

    @Test
    public void backKeyDestroysTheFieldWhileNoKeyboardShows() throws Exception {
        open("openMD5Keyboard", "");
        assertTrue(keyboards().hasPassGuard("pwd"));
        assertFalse(keyboards().hasKeyBoardShowing());
        // This is the host activity's own onKeyUp; with no keyboard showing, back destroys the
        // field.
        host.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(keyboards().hasPassGuard("pwd"));
    }
}
