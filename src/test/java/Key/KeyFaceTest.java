/*
 * Runs the static KeyFace commands against a new CET99 dongle and judges them mostly by what they
 * print to System.out. Before each test the dongle is replaced and stdout is redirected into a
 * buffer, and after each test stdout is restored. InitDog initializes with the factory ID FFFFFFFF
 * and reads the new ID from the printed text.
 */
package Key;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ET99jni.CET99;

public class KeyFaceTest {
    private static final String FACTORY_PIN = "FFFFFFFFFFFFFFFF";
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeEach
    public void NewDog() {
        // 每个测试一只出厂状态的加密狗
        KeyFace.ET99 = new CET99();
        // Autoflush pushes every println into the buffer before Printed reads it.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    public void RestoreConsole() {
        System.setOut(console);
    }

    private String Printed() {
        String text = printed.toString(StandardCharsets.UTF_8);
        printed.reset();
        return text;
    }

    // 初始化新狗，返回它打印的新设备ID
    private String InitDog() throws Exception {
        KeyFace.InitDogCommand("FFFFFFFF");
        // The new ID is the eight word characters after the label. If no such line was printed,
        // find returns false and the test fails.
        Matcher id = Pattern.compile("新设备ID:(\\w{8})").matcher(Printed());
        assertTrue(id.find());
        return id.group(1);
    }

    @Test
    public void InitGivesNewIdThatPassesCheck() throws Exception {
        String id = InitDog();
        assertTrue(KeyFace.CheckDogCommand(id));
        assertFalse(KeyFace.CheckDogCommand("FFFFFFFF"));
        // 已初始化的狗不再接受出厂超级用户密码
        Printed();
        KeyFace.InitDogCommand(id);
        assertTrue(Printed().contains("超级密码错误!"));
    }

    @Test
    public void CheckRefusesNewDogAndMissingDog() throws Exception {
        assertFalse(KeyFace.CheckDogCommand("FFFFFFFF"));
        assertTrue(Printed().contains("用户密码不正确！"));
        // No dongle answers to 12345678, so the expected message is "not found" rather than a
        // password error.
        assertFalse(KeyFace.CheckDogCommand("12345678"));
        assertTrue(Printed().contains("没有找到加密狗！"));
    }

    @Test
    public void SetupNeedsSOPassword() throws Exception {
        // A wrong SO password must leave the dongle unchanged, so the check below still fails.
        KeyFace.SetupDogCommand("FFFFFFFF", "0000000000000000");
        assertTrue(Printed().contains("PassWord Error!!"));
        assertFalse(KeyFace.CheckDogCommand("FFFFFFFF"));
        KeyFace.SetupDogCommand("FFFFFFFF", FACTORY_PIN);
        assertTrue(KeyFace.CheckDogCommand("FFFFFFFF"));
    }

    @Test
    public void CheckFailsOnWrongCheckData() throws Exception {
        String id = InitDog();
        // The ID from InitDog is otherwise valid, but zeroing the first 16 bytes of the data area
        // must make the check fail.
        KeyFace.ET99.Write(0, 16, new byte[16]);
        assertFalse(KeyFace.CheckDogCommand(id));
    }
}
