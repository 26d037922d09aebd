/*
 * Stand-in for the version checker library (AllenVersionChecker, com.allenliu.versionchecklib),
 * which no registry here serves. See builder.VersionBuilder for what it does.
 */
package checker;

import builder.VersionBuilder;

public class VersionChecker {
    private static final VersionChecker INSTANCE = new VersionChecker();

    public static VersionChecker getInstance() {
        return INSTANCE;
    }

    public VersionBuilder requestVersion() {
        return new VersionBuilder();
    }
}
