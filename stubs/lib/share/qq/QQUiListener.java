/*
 * Stand-in for the QQ SDK's result listener (com.tencent.tauth.IUiListener), which no registry
 * here serves.
 */
package share.qq;

public interface QQUiListener {
    void onCancel();

    void onComplete(Object response);

    void onError(QQUiError error);
}
