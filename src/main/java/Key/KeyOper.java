/*
 * Wraps an IET99 token handle with PIN checks, LED control and the writing and checking of a
 * stored check value. A caller sets the handle with setET and then calls OpenDog, which finds and
 * opens the token matching PID and sets Opened. UserVerify or SOUserVerify then set Passed, which
 * ReadData requires. WriteOverKey and CheckKey both DES-encrypt the token serial under PID and
 * HMAC the result on the device. WriteOverKey stores that value in the first 16 bytes of token
 * memory, and CheckKey compares against it.
 */
package Key;

import ET99jni.IET99;
import ET99jni.RTException;

/**
 * 操作加密狗类
 */

public class KeyOper {
    //声明加密狗
    private IET99 ET;

    public IET99 getET() {
        return ET;
    }

    public void setET(IET99 et) {
        this.ET = et;
    }

    /**
     * 返回加密狗信息
     */
    public int[] FinkDog(byte[] Pid) {
        // FindToken writes the number of tokens matching Pid into the array's single slot.
        int[] dogcount = new int[1];
        ET.FindToken(Pid, dogcount);
        return dogcount;
    }

    public KeyOper(String pid) {
        PID = pid;
    }

    public KeyOper() {
        PID = "FFFFFFFF";
    }

    /**
     * PID is used as the search bytes in OpenDog and as the DES key in WriteOverKey and CheckKey.
     * It is public so callers can replace it after opening.
     */
    public String PID = "";
    /**
     * Opened gates the PIN, serial and LED calls, and Passed gates ReadData. CloseDog clears
     * Opened.
     */
    private boolean Opened;
    private boolean Passed;
    /**
     * Constructing this DESEncrypt also resets the static default key and IV that all DESEncrypt
     * instances share.
     */
    private DESEncrypt en = new DESEncrypt();

    /**
     * 打开 加密狗
     */
    public boolean OpenDog() {

        int scount[];
        byte[] Pid = StringToByte(PID);

        try {
            // Any exception during the search, including the NullPointerException from an unset
            // ET, is reported as "not found".
            scount = FinkDog(Pid);
        } catch (Exception e) {
            return false;
        }
        if (scount[0] > 0) {
            // Opens the token at index 1 among the matches for Pid.
            ET.OpenToken(Pid, 1);
            Opened = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 关闭加密狗
     */
    public boolean CloseDog() {
        if (Opened) {
            // Resets the token's verified security state before the handle is closed.
            ET.ResetSecurityState();
            ET.CloseToken();
            Opened = false;
            return true;
        } else {
            return false;
        }

    }

    /**
     * 用户验证  返回结果
     */
    public boolean UserVerify(String IN) {
        if (Opened) {
            byte pucPIN[] = StringToByte(IN);
            try {
                // Verify throws RTException on a wrong PIN, which becomes false. Slot 0 is used
                // here; SOUserVerify uses slot 1.
                ET.Verify(0, pucPIN);
                Passed = true;
                return true;
            } catch (RTException e) {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * 超级用户验证
     */
    public boolean SOUserVerify(String IN) {
        if (Opened) {
            byte pucPIN[] = StringToByte(IN);
            try {
                ET.Verify(1, pucPIN);
                Passed = true;
                return true;
            } catch (RTException e) {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * 返回加密狗的设备ID
     */
    public String GetDogID() {
        // The 8-byte serial becomes 16 uppercase hex characters. An unopened token or a read
        // failure gives an empty string.
        byte pucsn[] = new byte[8];
        if (Opened) {
            try {
                ET.GetSN(pucsn);
                return ByteToHex(pucsn);
            } catch (RTException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    private String ReadData() throws Exception {
        byte buffer[] = new byte[16];
        // Without a successful PIN verification nothing is read and an empty string is returned,
        // which never equals a 32-character check value.
        if (!Passed) {
        } else {
            try {

                // Reads 16 bytes from offset 0, the same area WriteOverKey writes, and returns
                // them as 32 uppercase hex characters.
                ET.Read(0, 16, buffer);
                return ByteToHex(buffer);
            } catch (RTException e) {
                throw new Exception(e.getMessage() + "-->读取失败！可能使用了没有被初始化的狗！");
            }
        }
        return "";
    }

    /**
     * 判断加密狗中的校验数据是否正确
     *
     * @throws Exception
     */
    public boolean CheckKey() throws Exception {
        String dogid = GetDogID();
        //加密
        String oneKey = en.encrypt(dogid, PID.trim());
        // The 16-character serial is 16 bytes, which PKCS5 pads to 24 bytes of ciphertext, i.e. 48
        // hex characters, so this substring keeps all of it. An empty serial gives only 16
        // characters, and substring then throws.
        String onekey51 = oneKey.substring(0, 48);
        // GetPassword turns the 48 hex characters into 48 bytes of their character codes and HMACs
        // them on the device. The 32 uppercase hex characters it returns are what ReadData must
        // match.
        String overKey = GetPassword(onekey51);
        String password = ReadData();
        // Opened and Passed are tested only after the values are computed; if either is false the
        // result is false.
        if ((!Opened) || (!Passed)) {
            return false;
        }
        if (password.equals(overKey)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 写入校验数据
     *
     * @throws Exception
     */
    public boolean WriteOverKey() throws Exception {
        String dogid = GetDogID();
        //加密
        String oneKey = en.encrypt(dogid, PID);
        String onekey51 = oneKey.substring(0, 48);
        byte[] ss = StringToByte(onekey51);
        byte[] result = new byte[16];
        try {
            ET.MD5HMAC(1, ss, ss.length, result);
            ET.Write(0, 16, result);
            return true;
        } catch (RTException e) {
            throw new Exception(e.getMessage());
        }

    }

    private String GetPassword(String text) {
        byte[] ss = StringToByte(text);
        byte[] result = new byte[16];
        try {
            ET.MD5HMAC(1, ss, ss.length, result);
            return ByteToHex(result);
        } catch (RTException e) {
            return "";
        }

    }

    /**
     * 生成PID ID
     */
    public String GenPID(String seed) {
        byte[] seedbyte = StringToByte(seed);
        byte[] result = new byte[8];
        try {
            /*
            根据种子seed算出PID
            */
            ET.GenPid(seedbyte, seedbyte.length, result);
            // The 8 result bytes are decoded with the platform default charset.
            return new String(result, 0, result.length);
        } catch (RTException e) {
            return "";
        }

    }

    /**
     * 生成超级用户密码
     */
    public String GenSOPassword(String seed) {
        byte[] seedbyte = StringToByte(seed);
        byte[] result = new byte[16];
        try {
            /*
                根据种子seed算出新的超级用户密码
             */
            ET.GenSoPIN(seedbyte, seedbyte.length, result);
            return new String(result, 0, result.length);
        } catch (RTException e) {
            return "";
        }
    }

    /**
     * 修改用户密码成功与否
     */
    public boolean ChangeUserPIN(String SOPass, String newpass) {
        byte[] sobyte = StringToByte(SOPass);
        byte[] newpassbyte = StringToByte(newpass);
        try {
            ET.ChangeUserPIN(sobyte, newpassbyte);
            return true;
        } catch (RTException e) {
            return false;
        }

    }

    /**
     * 设置用户权限
     *
     * @throws Exception
     */
    public boolean SetupToken(byte usercount, byte socount, boolean ronly) throws Exception {
        try {
            // ronly maps to 1 or 0, and the last argument passed is the literal 0.
            ET.SetupToken(usercount, socount, ronly ? (byte) 1 : 0, 0);
            return true;
        } catch (RTException e) {
            throw new Exception(e.getMessage());
        }

    }

    public void LedOn() {
        if (Opened) {
            ET.TurnOnLED();
        }
    }

    public void LedOff() {
        if (Opened) {
            ET.TurnOffLED();
        }


    }

    private byte[] StringToByte(String str) {
        // Each char keeps only its low 8 bits, so text is passed as character codes, not decoded
        // as hex, e.g. "AB" gives {65, 66}.
        byte[] rest = new byte[str.length()];
        for (int j = 0; j < str.length(); j++) {
            rest[j] = (byte) str.charAt(j);
        }
        return rest;
    }

    public String ByteToHex(byte[] b) {
        String temp = "";
        String hex = "";
        for (int i = 0; i < b.length; i++) {
            temp = Integer.toHexString(b[i] & 0xFF);
            if (temp.length() == 1) {
                // 字符不够自动补零
                hex = hex + '0' + temp;
            } else {
                hex = hex + temp;
            }
        }
        // The result is uppercase, unlike DESEncrypt.byteToHexString with false, e.g. {0x0a} gives
        // "0A".
        return hex.toUpperCase();
    }

}
