/*
 * Reports whether two optional library classes are on the classpath, each answered through
 * ClassChecker's cached lookup.
 */
package app.check;

public abstract class SdkChecks {

    public static boolean isPolicySdkPresent() {
        return ClassChecker.isClassPresent("com.ixtafen.policy.EwPolicySDK");
    }

    public static boolean isConsolePresent() {
        return ClassChecker.isClassPresent("com.ixtafen.lib.console.IxtafenConsole");
    }
}
