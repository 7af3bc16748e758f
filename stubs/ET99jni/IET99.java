// 替身：加密狗 JNI 绑定（ET99jni）的替身接口，只含 KeyOper 调用的方法；失败时抛出 RTException。
package ET99jni;

public interface IET99 {
    void FindToken(byte[] pid, int[] count);

    void OpenToken(byte[] pid, int index);

    void CloseToken();

    void ResetSecurityState();

    // level: 0 用户, 1 超级用户
    void Verify(int level, byte[] pin);

    void GetSN(byte[] sn);

    void Read(int offset, int len, byte[] data);

    void Write(int offset, int len, byte[] data);

    void MD5HMAC(int keyIndex, byte[] text, int textLen, byte[] digest);

    void GenPid(byte[] seed, int seedLen, byte[] pid);

    void GenSoPIN(byte[] seed, int seedLen, byte[] soPin);

    void ChangeUserPIN(byte[] oldPin, byte[] newPin);

    void SetupToken(byte userCount, byte soCount, byte readOnly, int reserved);

    void TurnOnLED();

    void TurnOffLED();
}
