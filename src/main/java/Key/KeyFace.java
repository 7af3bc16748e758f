/*
 * Provides the commands that initialise, configure and check an ET99 hardware token through
 * KeyOper. All three commands share one static IET99 handle: each opens the token by its PID,
 * authenticates with a PIN and closes the token at the end. Results are printed to standard output
 * and shown by blinking the token's LED. Initialisation and setup write a check value derived from
 * the token serial and the PID. CheckDogCommand recomputes that value, so the PID given to the
 * check must match the one used when the value was written.
 */
package Key;

import ET99jni.CET99;
import ET99jni.IET99;

public class KeyFace {
    /**
     * An interrupt is caught and only logged, and the interrupt flag is not restored, so the blink
     * loops keep running.
     */
    public static void TSleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            System.err.println("Trouble with the lamp flash.");
        }
    }

    //创建加密狗对象
    public static IET99 ET99 = new CET99();

    /**
     * 将加密狗初始化
     *
     * @param Genid 初始化的设备ID
     * @throws Exception
     */
    public static void InitDogCommand(String Genid) throws Exception {
        // 初始化共享的默认密钥
        new DESEncrypt();
        // Genid serves as the search PID. OpenDog returns false when no token with that PID is
        // found.
        KeyOper oper = new KeyOper(Genid);
        //加密狗链接本地Java
        oper.setET(ET99);
        //操作加密狗需要去先打开
        boolean re = oper.OpenDog();
        if (!re) {
            System.out.println("没有找到新的加密狗!");
            return;
        }

        // The token must first be opened and verified with the fixed initial SO PIN before any of
        // the configuration steps below are attempted.
        if (oper.SOUserVerify("FFFFFFFFFFFFFFFF")) {
            System.out.println("Passed!!");
            String seed = "Key-Java";
            // GenPID and GenSOPassword derive their values from the seed through the device. An
            // RTException from either yields an empty string.
            String PID = oper.GenPID(seed);
            System.out.println("新设备ID:" + PID);

            // Setting oper.PID before WriteOverKey means the check value is encrypted under the
            // new PID. Later checks must therefore open the token with this PID.
            oper.PID = PID;
            String SOPass = oper.GenSOPassword(seed);
            System.out.println("新超级用户密码:" + SOPass);
            // The result of this second SO verification, using the derived password, is not used
            // by the steps below.
            oper.SOUserVerify(SOPass);
            //设置权限
            boolean setup = oper.SetupToken((byte) 0, (byte) 0, false);
            //写入校验数据
            boolean wok = oper.WriteOverKey();
            //用户密码被修改
            boolean cup = oper.ChangeUserPIN("FFFFFFFFFFFFFFFF", "CDCDCDCDCDCDCDCD");
            //用户验证
            oper.UserVerify("CDCDCDCDCDCDCDCD");
            // Ten off/on cycles of 200 ms each blink the LED for about 4 seconds.
            for (int j = 0; j < 10; j++) {
                oper.LedOff();
                TSleep(200);
                oper.LedOn();
                TSleep(200);
            }

            if (cup) {
                System.out.println("新用户密码设置成功！");
            }
            if (setup) {
                System.out.println("权限设置成功！");
            }
            if (wok) {
                System.out.println("加密设置成功！");
            }
        } else {
            System.out.println("超级密码错误!");
        }
        //关闭加密狗
        oper.CloseDog();
    }

    /**
     * 检测加密狗是否是可用的加密狗
     *
     * @param Genid 原 设备ID
     * @return 是否通过认证
     * @throws Exception
     */
    public static boolean CheckDogCommand(String Genid) throws Exception {
        // Genid is trimmed here, and CheckKey trims PID again before using it as the DES key.
        KeyOper oper = new KeyOper(Genid.trim());
        //加密狗链接本地Java
        oper.setET(ET99);
        //打开加密狗
        boolean re = oper.OpenDog();
        //检测加密狗状态
        if (re) {
            //验证新密码是否正确
            if (oper.UserVerify("CDCDCDCDCDCDCDCD")) {
                //验证加密狗是否可用的新加密狗
                if (oper.CheckKey()) {
                    // Reached only when the token is open, the fixed user PIN verifies and the
                    // stored check value equals the recomputed one.
                    System.out.println("恭喜您，此加密狗通过认证！");
                    for (int j = 0; j < 10; j++) {
                        //加密狗灯闪烁
                        oper.LedOff();
                        TSleep(200);
                        oper.LedOn();
                        TSleep(200);
                    }
                    //关闭加密狗
                    oper.CloseDog();
                    // This branch closes the token and returns early. Every other path falls
                    // through to the single CloseDog below.
                    return true;
                } else {
                    // On a check-value mismatch the LED is left off.
                    oper.LedOff();
                }
            } else {
                System.out.println("用户密码不正确！");
            }
        } else {
            System.out.println("没有找到加密狗！");
        }
        //关闭加密狗
        oper.CloseDog();
        return false;
    }

    /**
     * Follows the same steps as InitDogCommand but keeps the given PID and authenticates with a
     * caller-supplied SO password. It then writes permissions, the check value and the fixed user
     * PIN.
     */
    public static void SetupDogCommand(String Genid, String Password) throws Exception {
        // 初始化共享的默认密钥
        new DESEncrypt();
        KeyOper oper = new KeyOper(Genid);
        oper.setET(ET99);
        boolean re = oper.OpenDog();
        if (!re) {
            System.out.println("没有找到加密狗！");
            return;
        }
        if (oper.SOUserVerify(Password)) {
            boolean setup = oper.SetupToken((byte) 0, (byte) 0, false);
            boolean wok = oper.WriteOverKey();
            // Three one-second sleeps pause for about 3 seconds before the user PIN is changed.
            for (int j = 0; j < 3; j++) {
                TSleep(1000);
            }
            boolean cup = oper.ChangeUserPIN("FFFFFFFFFFFFFFFF", "CDCDCDCDCDCDCDCD");
            if (oper.UserVerify("CDCDCDCDCDCDCDCD")) {
                // Twenty blink cycles, about 8 seconds, run only if the new user PIN verifies.
                for (int j = 0; j < 20; j++) {
                    oper.LedOff();
                    TSleep(200);
                    oper.LedOn();
                    TSleep(200);
                }
            }
            if (cup) {
                System.out.println("新用户密码设置成功！");
            }
            if (setup) {
                System.out.println("权限设置成功！");
            }
            if (wok) {
                System.out.println("加密设置成功！");
            }
        } else {
            System.out.println("PassWord Error!!");
        }
        oper.CloseDog();
    }


}
