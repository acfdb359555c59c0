package app.privacy;

/**
 * Tells whether the privacy prompt still has to be shown.
 */
public interface PrivacyProvider {
    boolean shouldShowPrivacy();
}
