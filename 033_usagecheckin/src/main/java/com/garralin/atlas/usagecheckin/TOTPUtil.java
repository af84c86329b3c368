/*
 * Derives time-based six-digit codes from a product name and version, checks them against a window
 * of nearby time steps, and builds a QR image carrying SM2-encrypted machine, product and version
 * details. generateSecretKey feeds both generateCode and verifyCode. A code made on one side
 * therefore verifies on the other only when both use the same base key, product and version.
 * verifyCode calls generateCode once per step across the window. generateQrCode stands apart and
 * uses only the public key field.
 */
package com.garralin.atlas.usagecheckin;

import cn.hutool.core.codec.Base32;
import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.HexUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.SM2;
import cn.hutool.crypto.digest.HMac;
import cn.hutool.crypto.digest.HmacAlgorithm;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.bouncycastle.crypto.engines.SM2Engine;

public class TOTPUtil {

    private final static int DEFAULT_TIME_STEP = 30;
    private final static int DEFAULT_CODE_LENGTH = 6;
    private final static int DEFAULT_TIME_DEVIATION = 10;
    private final static String BASE_KEY = "YOUR_BASE_KEY";

    /**
     * Hex-encoded SM2 public key, read only by generateQrCode to encrypt the machine, product and
     * version text.
     */
    private static String Public_Key_Hex = "0439C3071A57F23AAAA3D85B9449189C7009717D51D81918E218982351AF68EB174561A649E267321B7C05035BF07C995EA174B4DD31F7844248CB3B46AB765B9C";

    /**
     * 生成6位TOTP动态口令（时间步30秒）
     *
     * @param productName 产品名称
     * @param version     版本号
     * @return 6位数字验证码
     */
    public static String generateCode(String productName, String version) {
        return generateCode(productName, version, new Date().getTime());
    }

    /**
     * 生成6位TOTP动态口令（时间步30秒）
     *
     * @param productName 产品名称
     * @param version     版本号
     * @param timestamp   需要指定的时间戳
     * @return 6位数字验证码
     */
    public static String generateCode(String productName, String version, long timestamp) {
        // 生成密钥
        String secretKey = generateSecretKey(productName, version);

        // 计算时间步
        long timeStep = timestamp / (DEFAULT_TIME_STEP * 1000L);

        // 将时间步转换为8字节数组
        byte[] timeBytes = ByteBuffer.allocate(8)
                .order(ByteOrder.BIG_ENDIAN)
                .putLong(timeStep)
                .array();

        // 解码Base32密钥
        byte[] keyBytes = Base32.decode(secretKey);

        // 创建HMAC-SHA1
        HMac hMac = new HMac(HmacAlgorithm.HmacSHA1, keyBytes);
        // HMAC-SHA1 yields 20 bytes. The time step is hashed as eight big-endian bytes; for
        // example, timestamp 90000 ms gives step 3.
        byte[] hash = hMac.digest(timeBytes);

        // 动态截取
        int offset = hash[hash.length - 1] & 0x0F;
        // The low four bits of the last byte pick an offset from 0 to 15, so the four bytes read
        // end at most at index 18 of the 20. Masking the sign bit keeps the value non-negative, so
        // the modulo below stays within 0 to 999999.
        int code = ByteBuffer.wrap(hash, offset, 4)
                .order(ByteOrder.BIG_ENDIAN)
                .getInt() & 0x7FFFFFFF;

        // 取模得到6位数字验证码
        code = (int) (code % Math.pow(10, DEFAULT_CODE_LENGTH));

        // Left-pads with zeros, so 4321 becomes 004321, matching the length check in verifyCode.
        return String.format("%0" + DEFAULT_CODE_LENGTH + "d", code);
    }

    /**
     * 验证TOTP口令（考虑时间偏差）
     *
     * @param productName 产品名称
     * @param version     版本号
     * @param code        待验证的验证码
     * @return true if 验证通过, false otherwise
     */
    public static boolean verifyCode(String productName, String version, String code) {
        return verifyCode(productName, version, code, new Date().getTime());
    }

    /**
     * 验证TOTP口令（考虑时间偏差）
     *
     * @param productName 产品名称
     * @param version     版本号
     * @param code        待验证的验证码
     * @param timestamp   需要指定的时间戳
     * @return true if 验证通过, false otherwise
     */
    public static boolean verifyCode(String productName, String version, String code, long timestamp) {
        // Rejects null or wrong-length input before any hashing; a six-character non-numeric
        // string passes this check but can never match.
        if (code == null || code.length() != DEFAULT_CODE_LENGTH) {
            return false;
        }

        // 生成密钥
        String secretKey = generateSecretKey(productName, version);

        // 计算时间偏差范围
        int deviationSeconds = DEFAULT_TIME_DEVIATION * 60;
        // The window is ten minutes either side: 600000 ms each way, stepped by 30000 ms, gives 41
        // candidate times, covering 20 steps before and after.
        long startTime = timestamp - deviationSeconds * 1000;
        long endTime = timestamp + deviationSeconds * 1000;

        // 在有效时间范围内验证
        for (long t = startTime; t <= endTime; t += (DEFAULT_TIME_STEP * 1000L)) {
            // Each candidate regenerates the secret key and HMAC, and the loop stops at the first
            // match.
            String generatedCode = generateCode(productName, version, t);
            if (generatedCode.equals(code)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 根据产品名称和版本号生成唯一的密钥
     */
    public static String generateSecretKey(String productName, String version) {
        // Bytes come from the platform default charset. generateCode decodes the Base32 back to
        // these same bytes, so the HMAC key is this joined text itself.
        String key = BASE_KEY + "|" + productName + "|" + version;
        return Base32.encode(key.getBytes());
    }

    /**
     * 生成二维码
     *
     * @param productName 产品名称
     * @param version     版本号
     * @return 生成的二维码
     */
    public static String generateQrCode(String productName, String version) {
        try {
            // Machine identity is the OS user name plus the OS name, so two users on one host give
            // different values.
            String machineID = System.getProperty("user.name") + "@" + System.getProperty("os.name");
            String rawInfo = String.format("%s|%s|%s", machineID, productName, version);

            // 加密
            SM2 sm2 = new SM2(null, Public_Key_Hex);
            // C1C3C2 fixes the ciphertext layout, so whoever decrypts must use the same mode.
            sm2.setMode(SM2Engine.Mode.C1C3C2);
            byte[] encryptedData = sm2.encrypt(rawInfo.getBytes(), KeyType.PublicKey);

            // 转换为十六进制字符串
            String hexCipher = HexUtil.encodeHexStr(encryptedData);
            System.out.println(hexCipher);

            // 生成授权URL
            String authURL = String.format("https://www.vendor.example/m-soft-auth3?info=%s", hexCipher);

            // 生成二维码
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 2);

            // Encodes the URL carrying the hex ciphertext as a 256 by 256 QR matrix with a
            // two-module quiet zone.
            BitMatrix bitMatrix = qrCodeWriter.encode(authURL, BarcodeFormat.QR_CODE, 256, 256, hints);
            BufferedImage qrImage = MatrixToImageWriter.toBufferedImage(bitMatrix);

            // 转换为base64
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(qrImage, "PNG", baos);
            byte[] imageBytes = baos.toByteArray();
            String base64Image = Base64.encode(imageBytes);

            // Returns a PNG data URI that can be placed directly in an image source.
            return String.format("data:image/png;base64,%s", base64Image);
        } catch (Exception e) {
            // Any failure, from encryption through image writing, is rethrown unchecked with the
            // original cause kept.
            throw new RuntimeException("生成二维码失败: " + e.getMessage(), e);
        }
    }
}
