package androidx.fragment;

public final class R$string {
    public static final int status_bar_notification_info_overflow = 0x7f0f0085;

    /**
     * Private constructor keeps this constants-only holder from being instantiated.
     */
    private R$string() {
    }
}
