/*
 * Stand-in for the QQ SDK's error value (com.tencent.tauth.UiError), which no registry here serves.
 */
package share.qq;

public class QQUiError {
    public final int errorCode;
    public final String errorMessage;

    public QQUiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
