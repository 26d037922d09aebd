package upload;

public class FileUploader {

    /**
     * Upload progress: first the total byte count, then the bytes sent so far, each time more
     * are written.
     */
    public interface ProgressListener {
        void onProgress(long length, long uploaded);

        void onTotalLength(long length);
    }
}
