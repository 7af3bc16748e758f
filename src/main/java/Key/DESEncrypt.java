/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, and passes ciphertext
 * around as hex text. The constructor builds a key and IV from a built-in 8-byte string and stores
 * them in static fields. The one-argument encrypt and decrypt use those fields. The variants that
 * take a key build their own key and IV from that string on every call. stringToHexByte and
 * byteToHexString convert between hex and bytes, and getKey fits any key bytes into an 8-byte DES
 * key.
 */
package Key;

import java.net.URLEncoder;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DESEncrypt {
    private final String ENCODING = "UTF-8";
    // 8 字节，同时用作 DES 密钥和 CBC 向量
    private final String DEFAULT_KEY = "CHANGEME";
    private byte[] des_key;
    /**
     * Both fields are static, so every instance shares the key and IV set by the most recent
     * constructor. Until a constructor completes they are null, and cipher.init in the methods
     * without a key parameter fails.
     */
    private static AlgorithmParameterSpec iv = null;
    private static Key secretKey = null;



    public DESEncrypt() {
        try {
            // The same 8 bytes serve as both key and IV. If this fails, only the stack trace is
            // printed and the static fields keep their previous values.
            des_key = DEFAULT_KEY.getBytes(ENCODING);
            secretKey = getKey(des_key);
            iv = new IvParameterSpec(des_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message must be hex such as encrypt produces. The result is exactly the bytes that were
     * encrypted, so text from encrypt(String) comes back URL-encoded and lowercased, e.g. "A B"
     * decrypts to "a+b".
     */
    public String decrypt(String message) throws Exception {
        byte[] bytesrc = stringToHexByte(message);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        byte[] retByte = cipher.doFinal(bytesrc);
        return new String(retByte, ENCODING);
    }

    public String decrypt(String message,String key) throws Exception {
        if(des_key!=null)des_key=null;
        byte[] bytesrc = stringToHexByte(message);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        Key strKey = getKey(key.getBytes(ENCODING));
        // The IV is the full UTF-8 encoding of key, so key must encode to exactly 8 bytes or
        // cipher.init rejects the IV. getKey would pad or cut the same bytes without complaint.
        AlgorithmParameterSpec aiv = new IvParameterSpec( key.getBytes(ENCODING));
        cipher.init(Cipher.DECRYPT_MODE, strKey, aiv);
        byte[] retByte = cipher.doFinal(bytesrc);
        return new String(retByte, ENCODING);
    }
    public byte[] encrypt(String message,boolean toLowerCase) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        // URL encoding happens before lowercasing, so escapes are lowercased too, e.g. "é" becomes
        // "%c3%a9".
        if (toLowerCase) {
            message = URLEncoder.encode(message, ENCODING).toLowerCase();
        }
        return cipher.doFinal(message.getBytes(ENCODING));
    }
    public String encrypt(String message) throws Exception {
      return byteToHexString(encrypt(message,true), true);
    }
    public String encrypt(String message,boolean messageToLowerCase,boolean hexStringToUpperCase) throws Exception {
        return byteToHexString(encrypt(message,messageToLowerCase), hexStringToUpperCase);
    }
    public String encrypt(String message,String key) throws Exception {
        if (des_key!=null) des_key=null;
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        Key strKey = getKey(key.getBytes(ENCODING));
        IvParameterSpec aiv = new IvParameterSpec( key.getBytes(ENCODING));
        cipher.init(Cipher.ENCRYPT_MODE, strKey, aiv);
        byte hexByte[] = cipher.doFinal(message.getBytes(ENCODING));
        // This variant always returns lowercase hex.
        return byteToHexString(hexByte, false);
    }

    public byte[] stringToHexByte(String text) {
        // Each pair of characters gives one byte, e.g. "0aFF" gives {0x0A, (byte)0xFF}. An odd
        // trailing character is ignored, and a non-hex pair throws NumberFormatException.
        byte[] digest = new byte[text.length() / 2];
        for (int i = 0; i < digest.length; i++) {
            String byteString = text.substring(2 * i, 2 * i + 2);
            int byteValue = Integer.parseInt(byteString, 16);
            digest[i] = (byte) byteValue;
        }
        return digest;
    }

    public static String byteToHexString(byte[] bytes, boolean toUpperCase) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes into 0..255, so -1 becomes "ff". Single digits
            // get a leading zero, so every byte takes exactly two characters.
            String plainText = Integer.toHexString(0xFF & bytes[i]);
            if (plainText.length() < 2)
                plainText = "0" + plainText;
            hexString.append(plainText);
        }
        if (toUpperCase) {
            return hexString.toString().toUpperCase();
        } else
            return hexString.toString();
    }

    /**
     * 生成密钥
     */
    private static Key getKey(byte[] paramByte) throws Exception {
        // Shorter input is zero-padded to 8 bytes and longer input is cut at 8, e.g. a 5-byte key
        // gets three trailing zero bytes.
        byte[] keyBytes = new byte[8];
        //提取密钥
        for (int i = 0; i < paramByte.length && i < keyBytes.length; i++) {
            keyBytes[i] = paramByte[i];
        }
        return new SecretKeySpec(keyBytes, "DES");
    }

    /**
     * 测试
     */
    public void doTest() throws Exception {
        String value = "sampletext";
        System.out.println("加密数据:" + value);
        String encrypted = encrypt(value);
        System.out.println("加密后的数据为:" + (encrypted));
        String decrypted = decrypt(encrypted);
        System.out.println("解密后的数据:" + decrypted);
    }
}
