// 替身：加密狗 JNI 绑定（ET99jni）的替身，不是真实驱动。加密狗操作失败时抛出。
package ET99jni;

public class RTException extends RuntimeException {
    public RTException(String message) {
        super(message);
    }
}
