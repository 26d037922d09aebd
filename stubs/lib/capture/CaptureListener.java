/*
 * Stand-in for the capture library's recorder callback that an Activity implements to record a
 * video; no registry here serves it.
 */
package capture;

public interface CaptureListener {
    void startRecord();
}
