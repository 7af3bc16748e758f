// 替身：加密狗 JNI 绑定（ET99jni）的替身，不是真实驱动。内存中模拟一只出厂状态的加密狗。
package ET99jni;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CET99 implements IET99 {
    private static final String FACTORY_PIN = "FFFFFFFFFFFFFFFF";

    // 出厂状态：设备ID、超级用户密码、用户密码
    private String pid = "FFFFFFFF";
    private byte[] soPin = FACTORY_PIN.getBytes(StandardCharsets.US_ASCII);
    private byte[] userPin = FACTORY_PIN.getBytes(StandardCharsets.US_ASCII);
    // 本狗自己的序列号和 HMAC 密钥
    private final byte[] sn = new byte[8];
    private final byte[] hmacKey = new byte[16];
    // 数据区
    private final byte[] data = new byte[1000];

    private boolean opened;
    private int verifiedLevel = -1;
    private byte userCount, soCount, readOnly;
    private boolean ledOn;

    public CET99() {
        SecureRandom random = new SecureRandom();
        random.nextBytes(sn);
        random.nextBytes(hmacKey);
    }

    private boolean IsMine(byte[] pid) {
        return this.pid.equals(new String(pid, StandardCharsets.US_ASCII));
    }

    public void FindToken(byte[] pid, int[] count) {
        count[0] = IsMine(pid) ? 1 : 0;
    }

    public void OpenToken(byte[] pid, int index) {
        if (!IsMine(pid)) {
            throw new RTException("没有找到加密狗");
        }
        opened = true;
    }

    public void CloseToken() {
        opened = false;
    }

    public void ResetSecurityState() {
        verifiedLevel = -1;
    }

    public void Verify(int level, byte[] pin) {
        byte[] expected = level == 0 ? userPin : level == 1 ? soPin : null;
        if (expected == null || !Arrays.equals(expected, pin)) {
            throw new RTException("密码错误");
        }
        verifiedLevel = level;
    }

    public void GetSN(byte[] sn) {
        System.arraycopy(this.sn, 0, sn, 0, this.sn.length);
    }

    private void CheckRange(int offset, int len) {
        if (offset < 0 || len < 0 || offset + len > data.length) {
            throw new RTException("超出数据区");
        }
    }

    public void Read(int offset, int len, byte[] data) {
        CheckRange(offset, len);
        System.arraycopy(this.data, offset, data, 0, len);
    }

    public void Write(int offset, int len, byte[] data) {
        CheckRange(offset, len);
        System.arraycopy(data, 0, this.data, offset, len);
    }

    public void MD5HMAC(int keyIndex, byte[] text, int textLen, byte[] digest) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(hmacKey, "HmacMD5"));
            mac.update(text, 0, textLen);
            System.arraycopy(mac.doFinal(), 0, digest, 0, 16);
        } catch (Exception e) {
            throw new RTException(e.getMessage());
        }
    }

    // 由种子的 MD5 得出 32 个十六进制字符
    private String Derive(byte[] seed, int seedLen) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(seed, 0, seedLen);
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RTException(e.getMessage());
        }
    }

    public void GenPid(byte[] seed, int seedLen, byte[] pid) {
        this.pid = Derive(seed, seedLen).substring(0, 8);
        System.arraycopy(this.pid.getBytes(StandardCharsets.US_ASCII), 0, pid, 0, 8);
    }

    public void GenSoPIN(byte[] seed, int seedLen, byte[] soPin) {
        this.soPin = Derive(seed, seedLen).substring(16, 32).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(this.soPin, 0, soPin, 0, 16);
    }

    public void ChangeUserPIN(byte[] oldPin, byte[] newPin) {
        if (!Arrays.equals(userPin, oldPin)) {
            throw new RTException("用户密码错误");
        }
        userPin = newPin.clone();
    }

    public void SetupToken(byte userCount, byte soCount, byte readOnly, int reserved) {
        this.userCount = userCount;
        this.soCount = soCount;
        this.readOnly = readOnly;
    }

    public void TurnOnLED() {
        ledOn = true;
    }

    public void TurnOffLED() {
        ledOn = false;
    }
}
