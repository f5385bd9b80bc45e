/*
 * Stand-in for android.test.mock.MockPackageManager (the android.test.mock library, which no
 * served package has for SDK 35). Like that class, it is a PackageManager whose every method
 * throws UnsupportedOperationException; a test subclass overrides the ones it needs.
 */
package android.test.mock;

import android.content.*;
import android.content.pm.*;
import android.content.res.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.*;
import android.os.storage.*;
import java.util.*;

public class MockPackageManager extends PackageManager {

  @Override public PackageInfo getPackageInfo(String a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public PackageInfo getPackageInfo(VersionedPackage a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public PackageInfo getPackageInfoAsUser(String a0, int a1, int a2) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public String[] currentToCanonicalPackageNames(String[] a0) { throw new UnsupportedOperationException(); }
  @Override public String[] canonicalToCurrentPackageNames(String[] a0) { throw new UnsupportedOperationException(); }
  @Override public Intent getLaunchIntentForPackage(String a0) { throw new UnsupportedOperationException(); }
  @Override public Intent getLeanbackLaunchIntentForPackage(String a0) { throw new UnsupportedOperationException(); }
  @Override public Intent getCarLaunchIntentForPackage(String a0) { throw new UnsupportedOperationException(); }
  @Override public int[] getPackageGids(String a0) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public int[] getPackageGids(String a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public int getPackageUid(String a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public int getPackageUidAsUser(String a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public int getPackageUidAsUser(String a0, int a1, int a2) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public PermissionInfo getPermissionInfo(String a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public List<PermissionInfo> queryPermissionsByGroup(String a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public boolean arePermissionsIndividuallyControlled() { throw new UnsupportedOperationException(); }
  @Override public boolean isWirelessConsentModeEnabled() { throw new UnsupportedOperationException(); }
  @Override public PermissionGroupInfo getPermissionGroupInfo(String a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public List<PermissionGroupInfo> getAllPermissionGroups(int a0) { throw new UnsupportedOperationException(); }
  @Override public ApplicationInfo getApplicationInfo(String a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public ApplicationInfo getApplicationInfoAsUser(String a0, int a1, int a2) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public ActivityInfo getActivityInfo(ComponentName a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public ActivityInfo getReceiverInfo(ComponentName a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public ServiceInfo getServiceInfo(ComponentName a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public ProviderInfo getProviderInfo(ComponentName a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public List<PackageInfo> getInstalledPackages(int a0) { throw new UnsupportedOperationException(); }
  @Override public List<PackageInfo> getPackagesHoldingPermissions(String[] a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public List<PackageInfo> getInstalledPackagesAsUser(int a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public int checkPermission(String a0, String a1) { throw new UnsupportedOperationException(); }
  @Override public boolean isPermissionRevokedByPolicy(String a0, String a1) { throw new UnsupportedOperationException(); }
  @Override public boolean addPermission(PermissionInfo a0) { throw new UnsupportedOperationException(); }
  @Override public boolean addPermissionAsync(PermissionInfo a0) { throw new UnsupportedOperationException(); }
  @Override public void removePermission(String a0) { throw new UnsupportedOperationException(); }
  @Override public void grantRuntimePermission(String a0, String a1, UserHandle a2) { throw new UnsupportedOperationException(); }
  @Override public void revokeRuntimePermission(String a0, String a1, UserHandle a2) { throw new UnsupportedOperationException(); }
  @Override public int getPermissionFlags(String a0, String a1, UserHandle a2) { throw new UnsupportedOperationException(); }
  @Override public void updatePermissionFlags(String a0, String a1, int a2, int a3, UserHandle a4) { throw new UnsupportedOperationException(); }
  @Override public boolean shouldShowRequestPermissionRationale(String a0) { throw new UnsupportedOperationException(); }
  @Override public int checkSignatures(String a0, String a1) { throw new UnsupportedOperationException(); }
  @Override public int checkSignatures(int a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public String[] getPackagesForUid(int a0) { throw new UnsupportedOperationException(); }
  @Override public String getNameForUid(int a0) { throw new UnsupportedOperationException(); }
  @Override public String[] getNamesForUids(int[] a0) { throw new UnsupportedOperationException(); }
  @Override public int getUidForSharedUser(String a0) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public List<ApplicationInfo> getInstalledApplications(int a0) { throw new UnsupportedOperationException(); }
  @Override public List<ApplicationInfo> getInstalledApplicationsAsUser(int a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public List<InstantAppInfo> getInstantApps() { throw new UnsupportedOperationException(); }
  @Override public Drawable getInstantAppIcon(String a0) { throw new UnsupportedOperationException(); }
  @Override public boolean isInstantApp() { throw new UnsupportedOperationException(); }
  @Override public boolean isInstantApp(String a0) { throw new UnsupportedOperationException(); }
  @Override public int getInstantAppCookieMaxBytes() { throw new UnsupportedOperationException(); }
  @Override public int getInstantAppCookieMaxSize() { throw new UnsupportedOperationException(); }
  @Override public byte[] getInstantAppCookie() { throw new UnsupportedOperationException(); }
  @Override public void clearInstantAppCookie() { throw new UnsupportedOperationException(); }
  @Override public void updateInstantAppCookie(byte[] a0) { throw new UnsupportedOperationException(); }
  @Override public boolean setInstantAppCookie(byte[] a0) { throw new UnsupportedOperationException(); }
  @Override public String[] getSystemSharedLibraryNames() { throw new UnsupportedOperationException(); }
  @Override public List<SharedLibraryInfo> getSharedLibraries(int a0) { throw new UnsupportedOperationException(); }
  @Override public List<SharedLibraryInfo> getSharedLibrariesAsUser(int a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public String getServicesSystemSharedLibraryPackageName() { throw new UnsupportedOperationException(); }
  @Override public String getSharedSystemSharedLibraryPackageName() { throw new UnsupportedOperationException(); }
  @Override public ChangedPackages getChangedPackages(int a0) { throw new UnsupportedOperationException(); }
  @Override public FeatureInfo[] getSystemAvailableFeatures() { throw new UnsupportedOperationException(); }
  @Override public boolean hasSystemFeature(String a0) { throw new UnsupportedOperationException(); }
  @Override public boolean hasSystemFeature(String a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public ResolveInfo resolveActivity(Intent a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public ResolveInfo resolveActivityAsUser(Intent a0, int a1, int a2) { throw new UnsupportedOperationException(); }
  @Override public List<ResolveInfo> queryIntentActivities(Intent a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public List<ResolveInfo> queryIntentActivitiesAsUser(Intent a0, int a1, int a2) { throw new UnsupportedOperationException(); }
  @Override public List<ResolveInfo> queryIntentActivityOptions(ComponentName a0, Intent[] a1, Intent a2, int a3) { throw new UnsupportedOperationException(); }
  @Override public List<ResolveInfo> queryBroadcastReceivers(Intent a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public List<ResolveInfo> queryBroadcastReceiversAsUser(Intent a0, int a1, int a2) { throw new UnsupportedOperationException(); }
  @Override public ResolveInfo resolveService(Intent a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public ResolveInfo resolveServiceAsUser(Intent a0, int a1, int a2) { throw new UnsupportedOperationException(); }
  @Override public List<ResolveInfo> queryIntentServices(Intent a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public List<ResolveInfo> queryIntentServicesAsUser(Intent a0, int a1, int a2) { throw new UnsupportedOperationException(); }
  @Override public List<ResolveInfo> queryIntentContentProvidersAsUser(Intent a0, int a1, int a2) { throw new UnsupportedOperationException(); }
  @Override public List<ResolveInfo> queryIntentContentProviders(Intent a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public ProviderInfo resolveContentProvider(String a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public ProviderInfo resolveContentProviderAsUser(String a0, int a1, int a2) { throw new UnsupportedOperationException(); }
  @Override public List<ProviderInfo> queryContentProviders(String a0, int a1, int a2) { throw new UnsupportedOperationException(); }
  @Override public InstrumentationInfo getInstrumentationInfo(ComponentName a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public List<InstrumentationInfo> queryInstrumentation(String a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public Drawable getDrawable(String a0, int a1, ApplicationInfo a2) { throw new UnsupportedOperationException(); }
  @Override public Drawable getActivityIcon(ComponentName a0) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public Drawable getActivityIcon(Intent a0) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public Drawable getActivityBanner(ComponentName a0) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public Drawable getActivityBanner(Intent a0) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public Drawable getDefaultActivityIcon() { throw new UnsupportedOperationException(); }
  @Override public Drawable getApplicationIcon(ApplicationInfo a0) { throw new UnsupportedOperationException(); }
  @Override public Drawable getApplicationIcon(String a0) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public Drawable getApplicationBanner(ApplicationInfo a0) { throw new UnsupportedOperationException(); }
  @Override public Drawable getApplicationBanner(String a0) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public Drawable getActivityLogo(ComponentName a0) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public Drawable getActivityLogo(Intent a0) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public Drawable getApplicationLogo(ApplicationInfo a0) { throw new UnsupportedOperationException(); }
  @Override public Drawable getApplicationLogo(String a0) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public Drawable getUserBadgedIcon(Drawable a0, UserHandle a1) { throw new UnsupportedOperationException(); }
  @Override public Drawable getUserBadgedDrawableForDensity(Drawable a0, UserHandle a1, Rect a2, int a3) { throw new UnsupportedOperationException(); }
  @Override public Drawable getUserBadgeForDensity(UserHandle a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public Drawable getUserBadgeForDensityNoBackground(UserHandle a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public CharSequence getUserBadgedLabel(CharSequence a0, UserHandle a1) { throw new UnsupportedOperationException(); }
  @Override public CharSequence getText(String a0, int a1, ApplicationInfo a2) { throw new UnsupportedOperationException(); }
  @Override public XmlResourceParser getXml(String a0, int a1, ApplicationInfo a2) { throw new UnsupportedOperationException(); }
  @Override public CharSequence getApplicationLabel(ApplicationInfo a0) { throw new UnsupportedOperationException(); }
  @Override public Resources getResourcesForActivity(ComponentName a0) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public Resources getResourcesForApplication(ApplicationInfo a0) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public Resources getResourcesForApplication(String a0) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public Resources getResourcesForApplicationAsUser(String a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public int installExistingPackage(String a0) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public int installExistingPackage(String a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public int installExistingPackageAsUser(String a0, int a1) throws NameNotFoundException { throw new UnsupportedOperationException(); }
  @Override public void verifyPendingInstall(int a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public void extendVerificationTimeout(int a0, int a1, long a2) { throw new UnsupportedOperationException(); }
  @Override public void verifyIntentFilter(int a0, int a1, List<String> a2) { throw new UnsupportedOperationException(); }
  @Override public int getIntentVerificationStatusAsUser(String a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public boolean updateIntentVerificationStatusAsUser(String a0, int a1, int a2) { throw new UnsupportedOperationException(); }
  @Override public List<IntentFilterVerificationInfo> getIntentFilterVerifications(String a0) { throw new UnsupportedOperationException(); }
  @Override public List<IntentFilter> getAllIntentFilters(String a0) { throw new UnsupportedOperationException(); }
  @Override public String getDefaultBrowserPackageNameAsUser(int a0) { throw new UnsupportedOperationException(); }
  @Override public boolean setDefaultBrowserPackageNameAsUser(String a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public void setInstallerPackageName(String a0, String a1) { throw new UnsupportedOperationException(); }
  @Override public void setUpdateAvailable(String a0, boolean a1) { throw new UnsupportedOperationException(); }
  @Override public void deletePackage(String a0, IPackageDeleteObserver a1, int a2) { throw new UnsupportedOperationException(); }
  @Override public void deletePackageAsUser(String a0, IPackageDeleteObserver a1, int a2, int a3) { throw new UnsupportedOperationException(); }
  @Override public String getInstallerPackageName(String a0) { throw new UnsupportedOperationException(); }
  @Override public void clearApplicationUserData(String a0, IPackageDataObserver a1) { throw new UnsupportedOperationException(); }
  @Override public void deleteApplicationCacheFiles(String a0, IPackageDataObserver a1) { throw new UnsupportedOperationException(); }
  @Override public void deleteApplicationCacheFilesAsUser(String a0, int a1, IPackageDataObserver a2) { throw new UnsupportedOperationException(); }
  @Override public void freeStorageAndNotify(String a0, long a1, IPackageDataObserver a2) { throw new UnsupportedOperationException(); }
  @Override public void freeStorage(String a0, long a1, IntentSender a2) { throw new UnsupportedOperationException(); }
  @Override public void getPackageSizeInfoAsUser(String a0, int a1, IPackageStatsObserver a2) { throw new UnsupportedOperationException(); }
  @Override public void addPackageToPreferred(String a0) { throw new UnsupportedOperationException(); }
  @Override public void removePackageFromPreferred(String a0) { throw new UnsupportedOperationException(); }
  @Override public List<PackageInfo> getPreferredPackages(int a0) { throw new UnsupportedOperationException(); }
  @Override public void addPreferredActivity(IntentFilter a0, int a1, ComponentName[] a2, ComponentName a3) { throw new UnsupportedOperationException(); }
  @Override public void replacePreferredActivity(IntentFilter a0, int a1, ComponentName[] a2, ComponentName a3) { throw new UnsupportedOperationException(); }
  @Override public void clearPackagePreferredActivities(String a0) { throw new UnsupportedOperationException(); }
  @Override public int getPreferredActivities(List<IntentFilter> a0, List<ComponentName> a1, String a2) { throw new UnsupportedOperationException(); }
  @Override public ComponentName getHomeActivities(List<ResolveInfo> a0) { throw new UnsupportedOperationException(); }
  @Override public void setComponentEnabledSetting(ComponentName a0, int a1, int a2) { throw new UnsupportedOperationException(); }
  @Override public int getComponentEnabledSetting(ComponentName a0) { throw new UnsupportedOperationException(); }
  @Override public void setApplicationEnabledSetting(String a0, int a1, int a2) { throw new UnsupportedOperationException(); }
  @Override public int getApplicationEnabledSetting(String a0) { throw new UnsupportedOperationException(); }
  @Override public void flushPackageRestrictionsAsUser(int a0) { throw new UnsupportedOperationException(); }
  @Override public boolean setApplicationHiddenSettingAsUser(String a0, boolean a1, UserHandle a2) { throw new UnsupportedOperationException(); }
  @Override public boolean getApplicationHiddenSettingAsUser(String a0, UserHandle a1) { throw new UnsupportedOperationException(); }
  @Override public boolean isSafeMode() { throw new UnsupportedOperationException(); }
  @Override public void addOnPermissionsChangeListener(OnPermissionsChangedListener a0) { throw new UnsupportedOperationException(); }
  @Override public void removeOnPermissionsChangeListener(OnPermissionsChangedListener a0) { throw new UnsupportedOperationException(); }
  @Override public KeySet getKeySetByAlias(String a0, String a1) { throw new UnsupportedOperationException(); }
  @Override public KeySet getSigningKeySet(String a0) { throw new UnsupportedOperationException(); }
  @Override public boolean isSignedBy(String a0, KeySet a1) { throw new UnsupportedOperationException(); }
  @Override public boolean isSignedByExactly(String a0, KeySet a1) { throw new UnsupportedOperationException(); }
  @Override public boolean isPackageSuspendedForUser(String a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public void setApplicationCategoryHint(String a0, int a1) { throw new UnsupportedOperationException(); }
  @Override public int getMoveStatus(int a0) { throw new UnsupportedOperationException(); }
  @Override public void registerMoveCallback(MoveCallback a0, Handler a1) { throw new UnsupportedOperationException(); }
  @Override public void unregisterMoveCallback(MoveCallback a0) { throw new UnsupportedOperationException(); }
  @Override public int movePackage(String a0, VolumeInfo a1) { throw new UnsupportedOperationException(); }
  @Override public VolumeInfo getPackageCurrentVolume(ApplicationInfo a0) { throw new UnsupportedOperationException(); }
  @Override public List<VolumeInfo> getPackageCandidateVolumes(ApplicationInfo a0) { throw new UnsupportedOperationException(); }
  @Override public int movePrimaryStorage(VolumeInfo a0) { throw new UnsupportedOperationException(); }
  @Override public VolumeInfo getPrimaryStorageCurrentVolume() { throw new UnsupportedOperationException(); }
  @Override public List<VolumeInfo> getPrimaryStorageCandidateVolumes() { throw new UnsupportedOperationException(); }
  @Override public VerifierDeviceIdentity getVerifierDeviceIdentity() { throw new UnsupportedOperationException(); }
  @Override public boolean isUpgrade() { throw new UnsupportedOperationException(); }
  @Override public PackageInstaller getPackageInstaller() { throw new UnsupportedOperationException(); }
  @Override public void addCrossProfileIntentFilter(IntentFilter a0, int a1, int a2, int a3) { throw new UnsupportedOperationException(); }
  @Override public void clearCrossProfileIntentFilters(int a0) { throw new UnsupportedOperationException(); }
  @Override public Drawable loadItemIcon(PackageItemInfo a0, ApplicationInfo a1) { throw new UnsupportedOperationException(); }
  @Override public Drawable loadUnbadgedItemIcon(PackageItemInfo a0, ApplicationInfo a1) { throw new UnsupportedOperationException(); }
  @Override public boolean isPackageAvailable(String a0) { throw new UnsupportedOperationException(); }
  @Override public int getInstallReason(String a0, UserHandle a1) { throw new UnsupportedOperationException(); }
  @Override public boolean canRequestPackageInstalls() { throw new UnsupportedOperationException(); }
  @Override public ComponentName getInstantAppResolverSettingsComponent() { throw new UnsupportedOperationException(); }
  @Override public ComponentName getInstantAppInstallerComponent() { throw new UnsupportedOperationException(); }
  @Override public String getInstantAppAndroidId(String a0, UserHandle a1) { throw new UnsupportedOperationException(); }
  @Override public void registerDexModule(String a0, DexModuleRegisterCallback a1) { throw new UnsupportedOperationException(); }
}
