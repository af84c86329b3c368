/*
 * Turns stored strings into plain text by reading a prefix before the first colon and decoding the
 * rest with Base64 or AES. It also provides the matching encoders. The one-argument dencrypt maps
 * the prefix to a numeric type and calls dencrypt(String, int), which sends type 0 to Base64 and
 * type 1 to dencryptAES. encrypt does the same in reverse through encryptAES, and both AES methods
 * share one static key and IV.
 */
package com.garralin.atlas.web.api.v2.utils;

import com.garralin.atlas.web.api.v2.exception.AtlasException;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

public class SecurityUtils {

    public static final String AES = "AES";
    public static final String BASE64 = "base64";
    public static final String AES_MODE = "AES/CBC/PKCS5Padding";

    /**
     * The UTF-8 bytes of this literal must total 16, 24 or 32 bytes for AES.
     */
    public static final SecretKeySpec KEY_AES = new SecretKeySpec("CHANGE_ME_KEY_16".getBytes(StandardCharsets.UTF_8), AES);
    /**
     * CBC requires a 16-byte IV, and every AES call reuses this one.
     */
    public static final IvParameterSpec IV_AES = new IvParameterSpec("CHANGE_ME_IV__16".getBytes(StandardCharsets.UTF_8));

    // 格式: base64:xxx 或 secretN:xxx (N为加密方式), 其它原样返回
    public static String dencrypt(String raw) {
        // Only the first colon splits prefix from payload, so the payload may contain colons. A
        // colon at index 0, or no colon at all, returns raw unchanged.
        int maoHaoIndex = raw.indexOf(":");
        if (maoHaoIndex > 0) {
            String format = raw.substring(0, maoHaoIndex);
            // A suffix match, so any prefix ending in base64, in any case, selects type 0.
            if (StringUtils.endsWithIgnoreCase(format, BASE64)) {
                return dencrypt(StringUtils.substring(raw, maoHaoIndex + 1), 0);
            } else if (StringUtils.startsWithIgnoreCase(format, "secret")) {
                // "secret1" gives type 1, while "secret" alone or "secretX" throws
                // NumberFormatException.
                int secretType = Integer.parseInt(StringUtils.substring(format, "secret".length()));
                return dencrypt(StringUtils.substring(raw, maoHaoIndex + 1), secretType);
            }
        }
        return raw;
    }

    /**
     * For example, encrypt("hi", 0) returns "aGk=".
     */
    public static String encrypt(String base, int type) {
        if (type == 0) {
            // 采用系统默认的BASE64进行编码
            return new String(Base64.getEncoder().encode(base.getBytes(StandardCharsets.UTF_8)));
        } else if (type == 1) {
            // AES
            try {
                return encryptAES(base);
            } catch (InvalidAlgorithmParameterException | NoSuchPaddingException | IllegalBlockSizeException |
                     NoSuchAlgorithmException | BadPaddingException | InvalidKeyException e) {
                // Checked crypto exceptions become the unchecked AtlasException.
                throw new AtlasException(String.format("加密方式:%d, 无法加密字符串:%s", type, base));
            }
        } else {
            throw new AtlasException("不支持的加密方式:" + type);
        }
    }

    public static String dencrypt(String secret, int type) {
        if (type == 0) {
            // Malformed Base64 throws IllegalArgumentException here, not AtlasException.
            return new String(Base64.getDecoder().decode(secret), StandardCharsets.UTF_8);
        } else if (type == 1) {
            // AES
            try {
                return dencryptAES(secret);
            } catch (InvalidAlgorithmParameterException | NoSuchPaddingException | IllegalBlockSizeException |
                     NoSuchAlgorithmException | BadPaddingException | InvalidKeyException e) {
                throw new AtlasException(String.format("解密方式:%d, 不识别的加密字符串:%s", type, secret));
            }
        } else {
            throw new AtlasException("不支持的解密方式:" + type);
        }
    }

    public static String encryptAES(String base) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // Each call builds its own Cipher, because Cipher instances hold state and are not
        // thread-safe.
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, KEY_AES, IV_AES);
        // Base64 keeps the ciphertext printable, in the form dencryptAES expects.
        return Base64.getEncoder().encodeToString(cipher.doFinal(base.getBytes(StandardCharsets.UTF_8)));
    }

    public static String dencryptAES(String secret) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.DECRYPT_MODE, KEY_AES, IV_AES);
        // A wrong key or corrupted input usually surfaces as BadPaddingException.
        return new String(cipher.doFinal(Base64.getDecoder().decode(secret)), StandardCharsets.UTF_8);
    }
}
