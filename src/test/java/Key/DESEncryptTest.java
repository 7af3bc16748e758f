/*
 * Checks that DESEncrypt can decrypt its own output. The one-argument methods use a built-in key.
 * The two-argument methods take the key as a string, and the second test checks that using one
 * leaves the built-in key unchanged for later calls.
 */
package Key;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

public class DESEncryptTest {
    private final DESEncrypt des = new DESEncrypt();

    @Test
    public void DefaultKeyRoundTrip() throws Exception {
        // 默认密钥加密前先 URL 编码并转小写
        assertEquals("hello+world", des.decrypt(des.encrypt("Hello World")));
    }

    @Test
    public void CallerKeyRoundTripAndWrongKey() throws Exception {
        String encrypted = des.encrypt("Hello World", "12345678");
        assertEquals("Hello World", des.decrypt(encrypted, "12345678"));
        String other;
        // A wrong key may throw or may return other text. The catch turns a throw into null, so
        // the assertion below accepts either outcome.
        try {
            other = des.decrypt(encrypted, "87654321");
        } catch (Exception e) {
            other = null;
        }
        assertNotEquals("Hello World", other);
        // 自定义密钥不影响之后的默认密钥加解密
        assertEquals("hello+world", des.decrypt(des.encrypt("Hello World")));
    }
}
