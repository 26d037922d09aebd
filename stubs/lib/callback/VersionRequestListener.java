/*
 * Stand-in for the version checker library's request listener (AllenVersionChecker's
 * RequestVersionListener), which no registry here serves.
 */
package callback;

import builder.UpdateInfo;
import builder.VersionBuilder;

public interface VersionRequestListener {
    /**
     * Gets the body of the version request; a non-null answer is offered to the user.
     */
    UpdateInfo onRequestSuccess(VersionBuilder builder, String result);

    void onRequestFailure(String message);
}
