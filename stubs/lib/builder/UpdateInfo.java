/*
 * Stand-in for the version checker library's update offer (AllenVersionChecker's UIData), which
 * no registry here serves.
 */
package builder;

public class UpdateInfo {
    private String title;
    private String content;
    private String downloadUrl;

    public static UpdateInfo create() {
        return new UpdateInfo();
    }

    public UpdateInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateInfo setContent(String content) {
        this.content = content;
        return this;
    }

    public UpdateInfo setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
