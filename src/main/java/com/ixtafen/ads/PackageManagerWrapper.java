/*
 * Forwards each PackageManager call to the instance given at construction, with the same arguments
 * in the same order, and returns that instance's result or lets its exception through unchanged.
 * Used as is, it therefore answers exactly as the wrapped manager does. Its only state is that
 * wrapped instance, which is set once and never replaced, and no override touches anything else. A
 * subclass changes one answer by overriding that method, calling super to get the wrapped
 * manager's value, and editing or replacing it; every other call keeps plain delegation.
 */
package com.ixtafen.ads;

import android.content.pm.PackageManager;

/**
 * A PackageManager that hands every call to the one it wraps, so a subclass can change single
 * answers (ChannelPackageManager adds the store channel to the application info).
 */
@SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
public class PackageManagerWrapper extends PackageManager {
    // Final, so a wrapper stays bound to one manager for its whole life. Nothing checks it for
    // null, so a null here surfaces as a NullPointerException on the first forwarded call rather
    // than at construction.
    private final PackageManager base;

    // Any PackageManager can be wrapped, including another wrapper; calls then pass through each
    // layer in turn before reaching the innermost manager.
    public PackageManagerWrapper(PackageManager base) {
        this.base = base;
    }

    // Argument order is permission name then package name, kept unchanged for base; the result is
    // base's PERMISSION_GRANTED or PERMISSION_DENIED.
    @Override
    public int checkPermission(java.lang.String p0, java.lang.String p1) {
        return base.checkPermission(p0, p1);
    }

    // Flags p1 select which parts of PackageInfo are filled. Base's NameNotFoundException for an
    // unknown package passes through, so callers that read that exception as not installed get the
    // same answer through the wrapper.
    @Override
    public android.content.pm.PackageInfo getPackageInfo(java.lang.String p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getPackageInfo(p0, p1);
    }

    // A separate overload keyed by name and version. A subclass that changes the String form's
    // answer must also override this one, or callers using it bypass the change.
    @Override
    public android.content.pm.PackageInfo getPackageInfo(android.content.pm.VersionedPackage p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getPackageInfo(p0, p1);
    }

    // Reads string resource p1 from package p0's own resources, not this app's; p2 is forwarded as
    // given.
    @Override
    public java.lang.CharSequence getText(java.lang.String p0, int p1, android.content.pm.ApplicationInfo p2) {
        return base.getText(p0, p1, p2);
    }

    // Per-user form whose last int is the user id; like the overload above, it is not covered by
    // overriding getPackageInfo.
    @Override
    public android.content.pm.PackageInfo getPackageInfoAsUser(java.lang.String p0, int p1, int p2) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getPackageInfoAsUser(p0, p1, p2);
    }

    // Maps each name in the array to its canonical name; the result array comes straight from
    // base.
    @Override
    public java.lang.String[] currentToCanonicalPackageNames(java.lang.String[] p0) {
        return base.currentToCanonicalPackageNames(p0);
    }

    // Reverse of the mapping above; both stay delegated, so their answers agree.
    @Override
    public java.lang.String[] canonicalToCurrentPackageNames(java.lang.String[] p0) {
        return base.canonicalToCurrentPackageNames(p0);
    }

    // Base returns null when the package has no launcher entry. The wrapper adds no fallback, so
    // callers still need the null check.
    @Override
    public android.content.Intent getLaunchIntentForPackage(java.lang.String p0) {
        return base.getLaunchIntentForPackage(p0);
    }

    // TV launcher variant of the lookup above, with the same null result when nothing matches.
    @Override
    public android.content.Intent getLeanbackLaunchIntentForPackage(java.lang.String p0) {
        return base.getLeanbackLaunchIntentForPackage(p0);
    }

    // Car launcher variant, likewise null when nothing matches.
    @Override
    public android.content.Intent getCarLaunchIntentForPackage(java.lang.String p0) {
        return base.getCarLaunchIntentForPackage(p0);
    }

    // Flags p1 go to base together with the name; the one-argument form below is a separate method
    // a subclass would also have to override.
    @Override
    public int[] getPackageGids(java.lang.String p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getPackageGids(p0, p1);
    }

    // Throws NameNotFoundException from base for an unknown package, the same way the flagged form
    // does.
    @Override
    public int[] getPackageGids(java.lang.String p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getPackageGids(p0);
    }

    // Returns the uid of package p0; flags p1 are forwarded untouched.
    @Override
    public int getPackageUid(java.lang.String p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getPackageUid(p0, p1);
    }

    // User id p2 selects the profile whose uid is returned.
    @Override
    public int getPackageUidAsUser(java.lang.String p0, int p1, int p2) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getPackageUidAsUser(p0, p1, p2);
    }

    // Two-argument per-user form: here the int is the user id, with no flags.
    @Override
    public int getPackageUidAsUser(java.lang.String p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getPackageUidAsUser(p0, p1);
    }

    // Looks up a permission definition by name; an unknown name raises NameNotFoundException
    // through the wrapper.
    @Override
    public android.content.pm.PermissionInfo getPermissionInfo(java.lang.String p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getPermissionInfo(p0, p1);
    }

    // p0 names the permission group; base's NameNotFoundException for an unknown group passes
    // through.
    @Override
    public java.util.List<android.content.pm.PermissionInfo> queryPermissionsByGroup(java.lang.String p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.queryPermissionsByGroup(p0, p1);
    }

    @Override
    public boolean arePermissionsIndividuallyControlled() {
        return base.arePermissionsIndividuallyControlled();
    }

    @Override
    public boolean isWirelessConsentModeEnabled() {
        return base.isWirelessConsentModeEnabled();
    }

    // Group lookup by name; failure surfaces as NameNotFoundException from base.
    @Override
    public android.content.pm.PermissionGroupInfo getPermissionGroupInfo(java.lang.String p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getPermissionGroupInfo(p0, p1);
    }

    @Override
    public java.util.List<android.content.pm.PermissionGroupInfo> getAllPermissionGroups(int p0) {
        return base.getAllPermissionGroups(p0);
    }

    // Main lookup for application info. A subclass that edits ApplicationInfo fields overrides
    // this, calls super for base's object, then changes it before returning.
    @Override
    public android.content.pm.ApplicationInfo getApplicationInfo(java.lang.String p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getApplicationInfo(p0, p1);
    }

    // Per-user variant with the user id last; a change made only in getApplicationInfo does not
    // show here.
    @Override
    public android.content.pm.ApplicationInfo getApplicationInfoAsUser(java.lang.String p0, int p1, int p2) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getApplicationInfoAsUser(p0, p1, p2);
    }

    // Component lookups from here take a ComponentName naming both package and class. Each of the
    // four throws NameNotFoundException from base when that component is not declared.
    @Override
    public android.content.pm.ActivityInfo getActivityInfo(android.content.ComponentName p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getActivityInfo(p0, p1);
    }

    // Receivers come back as ActivityInfo, as in the framework's manifest model.
    @Override
    public android.content.pm.ActivityInfo getReceiverInfo(android.content.ComponentName p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getReceiverInfo(p0, p1);
    }

    // Service lookup, with the same failure rule as the activity lookup above.
    @Override
    public android.content.pm.ServiceInfo getServiceInfo(android.content.ComponentName p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getServiceInfo(p0, p1);
    }

    // Provider lookup, with the same failure rule.
    @Override
    public android.content.pm.ProviderInfo getProviderInfo(android.content.ComponentName p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getProviderInfo(p0, p1);
    }

    // The list is base's for flags p0. On recent Android versions, package visibility rules can
    // shorten it, and the wrapper adds no entries.
    @Override
    public java.util.List<android.content.pm.PackageInfo> getInstalledPackages(int p0) {
        return base.getInstalledPackages(p0);
    }

    // p0 lists permission names and p1 is flags; a package is included when it holds any of them.
    @Override
    public java.util.List<android.content.pm.PackageInfo> getPackagesHoldingPermissions(java.lang.String[] p0, int p1) {
        return base.getPackagesHoldingPermissions(p0, p1);
    }

    // Per-user list: flags p0, user id p1.
    @Override
    public java.util.List<android.content.pm.PackageInfo> getInstalledPackagesAsUser(int p0, int p1) {
        return base.getInstalledPackagesAsUser(p0, p1);
    }

    // Reports whether device policy has revoked permission p0 for package p1.
    @Override
    public boolean isPermissionRevokedByPolicy(java.lang.String p0, java.lang.String p1) {
        return base.isPermissionRevokedByPolicy(p0, p1);
    }

    // The boolean from base tells whether a new permission was created rather than an existing one
    // updated.
    @Override
    public boolean addPermission(android.content.pm.PermissionInfo p0) {
        return base.addPermission(p0);
    }

    // Asynchronous form of the call above; base decides when the change is written.
    @Override
    public boolean addPermissionAsync(android.content.pm.PermissionInfo p0) {
        return base.addPermissionAsync(p0);
    }

    // Removes a permission the app added earlier; any failure comes from base.
    @Override
    public void removePermission(java.lang.String p0) {
        base.removePermission(p0);
    }

    // Grant, revoke and flag updates act on base directly. The wrapper keeps no cache, so later
    // reads through it see the change as base reports it.
    @Override
    public void grantRuntimePermission(java.lang.String p0, java.lang.String p1, android.os.UserHandle p2) {
        base.grantRuntimePermission(p0, p1, p2);
    }

    @Override
    public void revokeRuntimePermission(java.lang.String p0, java.lang.String p1, android.os.UserHandle p2) {
        base.revokeRuntimePermission(p0, p1, p2);
    }

    // Returns base's flag bits for permission p0 of package p1 in user p2.
    @Override
    public int getPermissionFlags(java.lang.String p0, java.lang.String p1, android.os.UserHandle p2) {
        return base.getPermissionFlags(p0, p1, p2);
    }

    // p2 is the mask of flags to change and p3 their new values; only bits set in the mask are
    // touched.
    @Override
    public void updatePermissionFlags(java.lang.String p0, java.lang.String p1, int p2, int p3, android.os.UserHandle p4) {
        base.updatePermissionFlags(p0, p1, p2, p3, p4);
    }

    // Whether the app should show a rationale before asking again for permission p0.
    @Override
    public boolean shouldShowRequestPermissionRationale(java.lang.String p0) {
        return base.shouldShowRequestPermissionRationale(p0);
    }

    // Compares the signing certificates of two packages by name; the int is one of base's
    // SIGNATURE_* results.
    @Override
    public int checkSignatures(java.lang.String p0, java.lang.String p1) {
        return base.checkSignatures(p0, p1);
    }

    // Same comparison keyed by uid instead of package name.
    @Override
    public int checkSignatures(int p0, int p1) {
        return base.checkSignatures(p0, p1);
    }

    // Several packages share one uid when they use a shared user id, so the result is an array.
    @Override
    public java.lang.String[] getPackagesForUid(int p0) {
        return base.getPackagesForUid(p0);
    }

    // Single-uid lookup; the array form below returns one entry per uid, in the same order.
    @Override
    public java.lang.String getNameForUid(int p0) {
        return base.getNameForUid(p0);
    }

    @Override
    public java.lang.String[] getNamesForUids(int[] p0) {
        return base.getNamesForUids(p0);
    }

    // Resolves a shared user name to its uid; an unknown name throws NameNotFoundException.
    @Override
    public int getUidForSharedUser(java.lang.String p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getUidForSharedUser(p0);
    }

    // Application counterpart of getInstalledPackages, with the same visibility limits applied by
    // base.
    @Override
    public java.util.List<android.content.pm.ApplicationInfo> getInstalledApplications(int p0) {
        return base.getInstalledApplications(p0);
    }

    // Per-user form: flags p0, user id p1.
    @Override
    public java.util.List<android.content.pm.ApplicationInfo> getInstalledApplicationsAsUser(int p0, int p1) {
        return base.getInstalledApplicationsAsUser(p0, p1);
    }

    // Instant app calls from here on are forwarded one to one; the wrapper does not check whether
    // this app is itself instant.
    @Override
    public java.util.List<android.content.pm.InstantAppInfo> getInstantApps() {
        return base.getInstantApps();
    }

    @Override
    public android.graphics.drawable.Drawable getInstantAppIcon(java.lang.String p0) {
        return base.getInstantAppIcon(p0);
    }

    // Asks about the calling app itself.
    @Override
    public boolean isInstantApp() {
        return base.isInstantApp();
    }

    // Asks about package p0.
    @Override
    public boolean isInstantApp(java.lang.String p0) {
        return base.isInstantApp(p0);
    }

    // The cookie size limit, in bytes.
    @Override
    public int getInstantAppCookieMaxBytes() {
        return base.getInstantAppCookieMaxBytes();
    }

    @Override
    public int getInstantAppCookieMaxSize() {
        return base.getInstantAppCookieMaxSize();
    }

    // The cookie array comes straight from base.
    @Override
    public byte[] getInstantAppCookie() {
        return base.getInstantAppCookie();
    }

    @Override
    public void clearInstantAppCookie() {
        base.clearInstantAppCookie();
    }

    // Writes p0 as the new cookie; the array reference is handed to base as is.
    @Override
    public void updateInstantAppCookie(byte[] p0) {
        base.updateInstantAppCookie(p0);
    }

    // Boolean variant of the write above; false from base means the cookie was not stored.
    @Override
    public boolean setInstantAppCookie(byte[] p0) {
        return base.setInstantAppCookie(p0);
    }

    // Names only; getSharedLibraries below returns full SharedLibraryInfo entries.
    @Override
    public java.lang.String[] getSystemSharedLibraryNames() {
        return base.getSystemSharedLibraryNames();
    }

    @Override
    public java.util.List<android.content.pm.SharedLibraryInfo> getSharedLibraries(int p0) {
        return base.getSharedLibraries(p0);
    }

    // Per-user form, with the user id last.
    @Override
    public java.util.List<android.content.pm.SharedLibraryInfo> getSharedLibrariesAsUser(int p0, int p1) {
        return base.getSharedLibrariesAsUser(p0, p1);
    }

    @Override
    public java.lang.String getServicesSystemSharedLibraryPackageName() {
        return base.getServicesSystemSharedLibraryPackageName();
    }

    @Override
    public java.lang.String getSharedSystemSharedLibraryPackageName() {
        return base.getSharedSystemSharedLibraryPackageName();
    }

    // p0 is a sequence number; base returns only the changes made after it, or null if there are
    // none.
    @Override
    public android.content.pm.ChangedPackages getChangedPackages(int p0) {
        return base.getChangedPackages(p0);
    }

    @Override
    public android.content.pm.FeatureInfo[] getSystemAvailableFeatures() {
        return base.getSystemAvailableFeatures();
    }

    // Tests a feature name such as a FEATURE_* constant.
    @Override
    public boolean hasSystemFeature(java.lang.String p0) {
        return base.hasSystemFeature(p0);
    }

    // p1 is the minimum feature version the caller needs.
    @Override
    public boolean hasSystemFeature(java.lang.String p0, int p1) {
        return base.hasSystemFeature(p0, p1);
    }

    // Returns the single best match for the intent, or null when nothing handles it; flags p1
    // shape the match.
    @Override
    public android.content.pm.ResolveInfo resolveActivity(android.content.Intent p0, int p1) {
        return base.resolveActivity(p0, p1);
    }

    @Override
    public android.content.pm.ResolveInfo resolveActivityAsUser(android.content.Intent p0, int p1, int p2) {
        return base.resolveActivityAsUser(p0, p1, p2);
    }

    // Returns every matching activity, rather than the single best one chosen by resolveActivity.
    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentActivities(android.content.Intent p0, int p1) {
        return base.queryIntentActivities(p0, p1);
    }

    // Per-user form, with the user id last.
    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentActivitiesAsUser(android.content.Intent p0, int p1, int p2) {
        return base.queryIntentActivitiesAsUser(p0, p1, p2);
    }

    // p0 is the calling component, p1 the specific intents listed first in the result, and p2 the
    // general intent.
    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentActivityOptions(android.content.ComponentName p0, android.content.Intent[] p1, android.content.Intent p2, int p3) {
        return base.queryIntentActivityOptions(p0, p1, p2, p3);
    }

    // Receiver matches for a broadcast intent, with flags p1.
    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryBroadcastReceivers(android.content.Intent p0, int p1) {
        return base.queryBroadcastReceivers(p0, p1);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryBroadcastReceiversAsUser(android.content.Intent p0, int p1, int p2) {
        return base.queryBroadcastReceiversAsUser(p0, p1, p2);
    }

    // Best matching service or null, as resolveActivity does for activities.
    @Override
    public android.content.pm.ResolveInfo resolveService(android.content.Intent p0, int p1) {
        return base.resolveService(p0, p1);
    }

    @Override
    public android.content.pm.ResolveInfo resolveServiceAsUser(android.content.Intent p0, int p1, int p2) {
        return base.resolveServiceAsUser(p0, p1, p2);
    }

    // All matching services.
    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentServices(android.content.Intent p0, int p1) {
        return base.queryIntentServices(p0, p1);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentServicesAsUser(android.content.Intent p0, int p1, int p2) {
        return base.queryIntentServicesAsUser(p0, p1, p2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentContentProvidersAsUser(android.content.Intent p0, int p1, int p2) {
        return base.queryIntentContentProvidersAsUser(p0, p1, p2);
    }

    // Providers whose intent filters match the intent.
    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentContentProviders(android.content.Intent p0, int p1) {
        return base.queryIntentContentProviders(p0, p1);
    }

    // Looks up a provider by authority p0; null when none is registered.
    @Override
    public android.content.pm.ProviderInfo resolveContentProvider(java.lang.String p0, int p1) {
        return base.resolveContentProvider(p0, p1);
    }

    @Override
    public android.content.pm.ProviderInfo resolveContentProviderAsUser(java.lang.String p0, int p1, int p2) {
        return base.resolveContentProviderAsUser(p0, p1, p2);
    }

    // p0 is a process name and p1 a uid; base narrows the list by them.
    @Override
    public java.util.List<android.content.pm.ProviderInfo> queryContentProviders(java.lang.String p0, int p1, int p2) {
        return base.queryContentProviders(p0, p1, p2);
    }

    // Instrumentation declared by component p0; an unknown one raises NameNotFoundException.
    @Override
    public android.content.pm.InstrumentationInfo getInstrumentationInfo(android.content.ComponentName p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getInstrumentationInfo(p0, p1);
    }

    // Filters by target package p0.
    @Override
    public java.util.List<android.content.pm.InstrumentationInfo> queryInstrumentation(java.lang.String p0, int p1) {
        return base.queryInstrumentation(p0, p1);
    }

    // Loads drawable resource p1 from package p0; base returns null when it cannot be found.
    @Override
    public android.graphics.drawable.Drawable getDrawable(java.lang.String p0, int p1, android.content.pm.ApplicationInfo p2) {
        return base.getDrawable(p0, p1, p2);
    }

    // Icon of the activity named by p0; throws NameNotFoundException when base cannot find it.
    @Override
    public android.graphics.drawable.Drawable getActivityIcon(android.content.ComponentName p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getActivityIcon(p0);
    }

    // Intent form: base resolves the intent first, then loads that activity's icon.
    @Override
    public android.graphics.drawable.Drawable getActivityIcon(android.content.Intent p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getActivityIcon(p0);
    }

    // The banner, logo and icon calls here follow one pattern. Forms taking a name, ComponentName
    // or Intent declare NameNotFoundException; forms taking an ApplicationInfo do not, because the
    // info is already in hand.
    @Override
    public android.graphics.drawable.Drawable getActivityBanner(android.content.ComponentName p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getActivityBanner(p0);
    }

    @Override
    public android.graphics.drawable.Drawable getActivityBanner(android.content.Intent p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getActivityBanner(p0);
    }

    // The fallback icon base uses when an activity has none; it needs no package.
    @Override
    public android.graphics.drawable.Drawable getDefaultActivityIcon() {
        return base.getDefaultActivityIcon();
    }

    @Override
    public android.graphics.drawable.Drawable getApplicationIcon(android.content.pm.ApplicationInfo p0) {
        return base.getApplicationIcon(p0);
    }

    // Name form: looks the package up first and throws if it is missing.
    @Override
    public android.graphics.drawable.Drawable getApplicationIcon(java.lang.String p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getApplicationIcon(p0);
    }

    @Override
    public android.graphics.drawable.Drawable getApplicationBanner(java.lang.String p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getApplicationBanner(p0);
    }

    @Override
    public android.graphics.drawable.Drawable getApplicationBanner(android.content.pm.ApplicationInfo p0) {
        return base.getApplicationBanner(p0);
    }

    // Base may return null when the activity declares no logo.
    @Override
    public android.graphics.drawable.Drawable getActivityLogo(android.content.Intent p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getActivityLogo(p0);
    }

    @Override
    public android.graphics.drawable.Drawable getActivityLogo(android.content.ComponentName p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getActivityLogo(p0);
    }

    @Override
    public android.graphics.drawable.Drawable getApplicationLogo(java.lang.String p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getApplicationLogo(p0);
    }

    @Override
    public android.graphics.drawable.Drawable getApplicationLogo(android.content.pm.ApplicationInfo p0) {
        return base.getApplicationLogo(p0);
    }

    // Adds the badge for user p1 to drawable p0; for a user without a badge, base returns the
    // input drawable.
    @Override
    public android.graphics.drawable.Drawable getUserBadgedIcon(android.graphics.drawable.Drawable p0, android.os.UserHandle p1) {
        return base.getUserBadgedIcon(p0, p1);
    }

    // p2 is where the badge goes within the drawable and p3 the target density.
    @Override
    public android.graphics.drawable.Drawable getUserBadgedDrawableForDensity(android.graphics.drawable.Drawable p0, android.os.UserHandle p1, android.graphics.Rect p2, int p3) {
        return base.getUserBadgedDrawableForDensity(p0, p1, p2, p3);
    }

    @Override
    public android.graphics.drawable.Drawable getUserBadgeForDensity(android.os.UserHandle p0, int p1) {
        return base.getUserBadgeForDensity(p0, p1);
    }

    @Override
    public android.graphics.drawable.Drawable getUserBadgeForDensityNoBackground(android.os.UserHandle p0, int p1) {
        return base.getUserBadgeForDensityNoBackground(p0, p1);
    }

    // Label counterpart of the badged icon call.
    @Override
    public java.lang.CharSequence getUserBadgedLabel(java.lang.CharSequence p0, android.os.UserHandle p1) {
        return base.getUserBadgedLabel(p0, p1);
    }

    // Opens XML resource p1 of package p0. Base returns null when it cannot be loaded, and the
    // caller must close a returned parser.
    @Override
    public android.content.res.XmlResourceParser getXml(java.lang.String p0, int p1, android.content.pm.ApplicationInfo p2) {
        return base.getXml(p0, p1, p2);
    }

    // Needs no lookup and does not throw, unlike the name-based calls.
    @Override
    public java.lang.CharSequence getApplicationLabel(android.content.pm.ApplicationInfo p0) {
        return base.getApplicationLabel(p0);
    }

    // Resources of the package that declares activity p0.
    @Override
    public android.content.res.Resources getResourcesForActivity(android.content.ComponentName p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getResourcesForActivity(p0);
    }

    // Builds Resources for another package from its info; throws if base cannot load them.
    @Override
    public android.content.res.Resources getResourcesForApplication(android.content.pm.ApplicationInfo p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getResourcesForApplication(p0);
    }

    @Override
    public android.content.res.Resources getResourcesForApplication(java.lang.String p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getResourcesForApplication(p0);
    }

    @Override
    public android.content.res.Resources getResourcesForApplicationAsUser(java.lang.String p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.getResourcesForApplicationAsUser(p0, p1);
    }

    // Installs, for this user, a package already on the device for another user; the int from base
    // is its install result code.
    @Override
    public int installExistingPackage(java.lang.String p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.installExistingPackage(p0);
    }

    // p1 is the install reason, passed on to base.
    @Override
    public int installExistingPackage(java.lang.String p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.installExistingPackage(p0, p1);
    }

    @Override
    public int installExistingPackageAsUser(java.lang.String p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return base.installExistingPackageAsUser(p0, p1);
    }

    // Verifier call: p0 is the verification id and p1 the verification code.
    @Override
    public void verifyPendingInstall(int p0, int p1) {
        base.verifyPendingInstall(p0, p1);
    }

    // p2 is the delay in milliseconds added to the verification timeout.
    @Override
    public void extendVerificationTimeout(int p0, int p1, long p2) {
        base.extendVerificationTimeout(p0, p1, p2);
    }

    @Override
    public void verifyIntentFilter(int p0, int p1, java.util.List<java.lang.String> p2) {
        base.verifyIntentFilter(p0, p1, p2);
    }

    @Override
    public int getIntentVerificationStatusAsUser(java.lang.String p0, int p1) {
        return base.getIntentVerificationStatusAsUser(p0, p1);
    }

    @Override
    public boolean updateIntentVerificationStatusAsUser(java.lang.String p0, int p1, int p2) {
        return base.updateIntentVerificationStatusAsUser(p0, p1, p2);
    }

    @Override
    public java.util.List<android.content.pm.IntentFilterVerificationInfo> getIntentFilterVerifications(java.lang.String p0) {
        return base.getIntentFilterVerifications(p0);
    }

    @Override
    public java.util.List<android.content.IntentFilter> getAllIntentFilters(java.lang.String p0) {
        return base.getAllIntentFilters(p0);
    }

    // Default browser package for user p0.
    @Override
    public java.lang.String getDefaultBrowserPackageNameAsUser(int p0) {
        return base.getDefaultBrowserPackageNameAsUser(p0);
    }

    @Override
    public boolean setDefaultBrowserPackageNameAsUser(java.lang.String p0, int p1) {
        return base.setDefaultBrowserPackageNameAsUser(p0, p1);
    }

    @Override
    public void setInstallerPackageName(java.lang.String p0, java.lang.String p1) {
        base.setInstallerPackageName(p0, p1);
    }

    @Override
    public void setUpdateAvailable(java.lang.String p0, boolean p1) {
        base.setUpdateAvailable(p0, p1);
    }

    // Deletion is asynchronous: observer p1 hears the result from base, and p2 carries delete
    // flags.
    @Override
    public void deletePackage(java.lang.String p0, android.content.pm.IPackageDeleteObserver p1, int p2) {
        base.deletePackage(p0, p1, p2);
    }

    // p3 is the user id.
    @Override
    public void deletePackageAsUser(java.lang.String p0, android.content.pm.IPackageDeleteObserver p1, int p2, int p3) {
        base.deletePackageAsUser(p0, p1, p2, p3);
    }

    // The package that installed p0, or null.
    @Override
    public java.lang.String getInstallerPackageName(java.lang.String p0) {
        return base.getInstallerPackageName(p0);
    }

    // Data clears and cache deletions report to observer p1 when base finishes.
    @Override
    public void clearApplicationUserData(java.lang.String p0, android.content.pm.IPackageDataObserver p1) {
        base.clearApplicationUserData(p0, p1);
    }

    @Override
    public void deleteApplicationCacheFiles(java.lang.String p0, android.content.pm.IPackageDataObserver p1) {
        base.deleteApplicationCacheFiles(p0, p1);
    }

    @Override
    public void deleteApplicationCacheFilesAsUser(java.lang.String p0, int p1, android.content.pm.IPackageDataObserver p2) {
        base.deleteApplicationCacheFilesAsUser(p0, p1, p2);
    }

    // p1 is the number of bytes to free; observer p2 is told when base is done.
    @Override
    public void freeStorageAndNotify(java.lang.String p0, long p1, android.content.pm.IPackageDataObserver p2) {
        base.freeStorageAndNotify(p0, p1, p2);
    }

    // IntentSender variant: base sends p2 when freeing finishes.
    @Override
    public void freeStorage(java.lang.String p0, long p1, android.content.IntentSender p2) {
        base.freeStorage(p0, p1, p2);
    }

    // Size statistics arrive later through observer p2, not as a return value.
    @Override
    public void getPackageSizeInfoAsUser(java.lang.String p0, int p1, android.content.pm.IPackageStatsObserver p2) {
        base.getPackageSizeInfoAsUser(p0, p1, p2);
    }

    @Override
    public void addPackageToPreferred(java.lang.String p0) {
        base.addPackageToPreferred(p0);
    }

    @Override
    public void removePackageFromPreferred(java.lang.String p0) {
        base.removePackageFromPreferred(p0);
    }

    @Override
    public java.util.List<android.content.pm.PackageInfo> getPreferredPackages(int p0) {
        return base.getPreferredPackages(p0);
    }

    // p1 is the match quality, p2 the set of components the preference covers, and p3 the one
    // chosen.
    @Override
    public void addPreferredActivity(android.content.IntentFilter p0, int p1, android.content.ComponentName[] p2, android.content.ComponentName p3) {
        base.addPreferredActivity(p0, p1, p2, p3);
    }

    // Replaces, rather than adds to, the existing preferred activities for the same filter.
    @Override
    public void replacePreferredActivity(android.content.IntentFilter p0, int p1, android.content.ComponentName[] p2, android.content.ComponentName p3) {
        base.replacePreferredActivity(p0, p1, p2, p3);
    }

    @Override
    public void clearPackagePreferredActivities(java.lang.String p0) {
        base.clearPackagePreferredActivities(p0);
    }

    // Fills lists p0 and p1 in place with filters and components for package p2, and returns the
    // count found.
    @Override
    public int getPreferredActivities(java.util.List<android.content.IntentFilter> p0, java.util.List<android.content.ComponentName> p1, java.lang.String p2) {
        return base.getPreferredActivities(p0, p1, p2);
    }

    // Fills p0 with home activities and returns the current preferred one, if any.
    @Override
    public android.content.ComponentName getHomeActivities(java.util.List<android.content.pm.ResolveInfo> p0) {
        return base.getHomeActivities(p0);
    }

    // p1 is the new enabled state and p2 flags such as DONT_KILL_APP.
    @Override
    public void setComponentEnabledSetting(android.content.ComponentName p0, int p1, int p2) {
        base.setComponentEnabledSetting(p0, p1, p2);
    }

    @Override
    public int getComponentEnabledSetting(android.content.ComponentName p0) {
        return base.getComponentEnabledSetting(p0);
    }

    // The same setting for a whole package.
    @Override
    public void setApplicationEnabledSetting(java.lang.String p0, int p1, int p2) {
        base.setApplicationEnabledSetting(p0, p1, p2);
    }

    @Override
    public int getApplicationEnabledSetting(java.lang.String p0) {
        return base.getApplicationEnabledSetting(p0);
    }

    @Override
    public void flushPackageRestrictionsAsUser(int p0) {
        base.flushPackageRestrictionsAsUser(p0);
    }

    // Hides or unhides package p0 for user p2; the boolean tells whether base applied it.
    @Override
    public boolean setApplicationHiddenSettingAsUser(java.lang.String p0, boolean p1, android.os.UserHandle p2) {
        return base.setApplicationHiddenSettingAsUser(p0, p1, p2);
    }

    @Override
    public boolean getApplicationHiddenSettingAsUser(java.lang.String p0, android.os.UserHandle p1) {
        return base.getApplicationHiddenSettingAsUser(p0, p1);
    }

    @Override
    public boolean isSafeMode() {
        return base.isSafeMode();
    }

    // The listener is registered on base, so base calls it directly; removal must pass the same
    // instance.
    @Override
    public void addOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener p0) {
        base.addOnPermissionsChangeListener(p0);
    }

    @Override
    public void removeOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener p0) {
        base.removeOnPermissionsChangeListener(p0);
    }

    // p1 is an alias that package p0 defined for one of its signing key sets.
    @Override
    public android.content.pm.KeySet getKeySetByAlias(java.lang.String p0, java.lang.String p1) {
        return base.getKeySetByAlias(p0, p1);
    }

    @Override
    public android.content.pm.KeySet getSigningKeySet(java.lang.String p0) {
        return base.getSigningKeySet(p0);
    }

    // True when p0 is signed by every key in p1, possibly with more.
    @Override
    public boolean isSignedBy(java.lang.String p0, android.content.pm.KeySet p1) {
        return base.isSignedBy(p0, p1);
    }

    // True only when the signing keys equal p1, no more and no fewer.
    @Override
    public boolean isSignedByExactly(java.lang.String p0, android.content.pm.KeySet p1) {
        return base.isSignedByExactly(p0, p1);
    }

    // Suspension state of package p0 for user p1.
    @Override
    public boolean isPackageSuspendedForUser(java.lang.String p0, int p1) {
        return base.isPackageSuspendedForUser(p0, p1);
    }

    // p1 is one of the ApplicationInfo CATEGORY_* values.
    @Override
    public void setApplicationCategoryHint(java.lang.String p0, int p1) {
        base.setApplicationCategoryHint(p0, p1);
    }

    // Status of move id p0, as reported by base.
    @Override
    public int getMoveStatus(int p0) {
        return base.getMoveStatus(p0);
    }

    // p1 is the handler whose thread base uses to deliver move callbacks.
    @Override
    public void registerMoveCallback(android.content.pm.PackageManager.MoveCallback p0, android.os.Handler p1) {
        base.registerMoveCallback(p0, p1);
    }

    @Override
    public void unregisterMoveCallback(android.content.pm.PackageManager.MoveCallback p0) {
        base.unregisterMoveCallback(p0);
    }

    // Starts moving p0 to volume p1 and returns the move id to pass to getMoveStatus.
    @Override
    public int movePackage(java.lang.String p0, android.os.storage.VolumeInfo p1) {
        return base.movePackage(p0, p1);
    }

    @Override
    public android.os.storage.VolumeInfo getPackageCurrentVolume(android.content.pm.ApplicationInfo p0) {
        return base.getPackageCurrentVolume(p0);
    }

    // Volumes the package could move to.
    @Override
    public java.util.List<android.os.storage.VolumeInfo> getPackageCandidateVolumes(android.content.pm.ApplicationInfo p0) {
        return base.getPackageCandidateVolumes(p0);
    }

    // Returns a move id, as movePackage does.
    @Override
    public int movePrimaryStorage(android.os.storage.VolumeInfo p0) {
        return base.movePrimaryStorage(p0);
    }

    @Override
    public android.os.storage.VolumeInfo getPrimaryStorageCurrentVolume() {
        return base.getPrimaryStorageCurrentVolume();
    }

    @Override
    public java.util.List<android.os.storage.VolumeInfo> getPrimaryStorageCandidateVolumes() {
        return base.getPrimaryStorageCandidateVolumes();
    }

    @Override
    public android.content.pm.VerifierDeviceIdentity getVerifierDeviceIdentity() {
        return base.getVerifierDeviceIdentity();
    }

    @Override
    public boolean isUpgrade() {
        return base.isUpgrade();
    }

    // Installer sessions are created on the returned object from base, so they bypass this wrapper
    // entirely.
    @Override
    public android.content.pm.PackageInstaller getPackageInstaller() {
        return base.getPackageInstaller();
    }

    // p1 and p2 are the source and target user ids, and p3 is flags.
    @Override
    public void addCrossProfileIntentFilter(android.content.IntentFilter p0, int p1, int p2, int p3) {
        base.addCrossProfileIntentFilter(p0, p1, p2, p3);
    }

    @Override
    public void clearCrossProfileIntentFilters(int p0) {
        base.clearCrossProfileIntentFilters(p0);
    }

    // Icon of item p0 in the context of application p1; the next method returns it without a user
    // badge.
    @Override
    public android.graphics.drawable.Drawable loadItemIcon(android.content.pm.PackageItemInfo p0, android.content.pm.ApplicationInfo p1) {
        return base.loadItemIcon(p0, p1);
    }

    @Override
    public android.graphics.drawable.Drawable loadUnbadgedItemIcon(android.content.pm.PackageItemInfo p0, android.content.pm.ApplicationInfo p1) {
        return base.loadUnbadgedItemIcon(p0, p1);
    }

    @Override
    public boolean isPackageAvailable(java.lang.String p0) {
        return base.isPackageAvailable(p0);
    }

    // Why package p0 was installed for user p1, as one of base's INSTALL_REASON_* values.
    @Override
    public int getInstallReason(java.lang.String p0, android.os.UserHandle p1) {
        return base.getInstallReason(p0, p1);
    }

    // Whether this app may request installs of other packages.
    @Override
    public boolean canRequestPackageInstalls() {
        return base.canRequestPackageInstalls();
    }

    @Override
    public android.content.ComponentName getInstantAppResolverSettingsComponent() {
        return base.getInstantAppResolverSettingsComponent();
    }

    @Override
    public android.content.ComponentName getInstantAppInstallerComponent() {
        return base.getInstantAppInstallerComponent();
    }

    @Override
    public java.lang.String getInstantAppAndroidId(java.lang.String p0, android.os.UserHandle p1) {
        return base.getInstantAppAndroidId(p0, p1);
    }

    // Base invokes callback p1 once dex file p0 is registered.
    @Override
    public void registerDexModule(java.lang.String p0, android.content.pm.PackageManager.DexModuleRegisterCallback p1) {
        base.registerDexModule(p0, p1);
    }
}
