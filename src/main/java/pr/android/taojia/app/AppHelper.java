/*
 * Both getters read the PackageInfo of the context's own package. When the package manager does
 * not know it, they give 0 and "" rather than throwing or returning null.
 */
package pr.android.taojia.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads the installed package's version code and name.
 */
public class AppHelper {
	public int getVesionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return (info == null || info.versionName == null) ? "" : info.versionName;
	}

	/**
	 * Flags 0 asks only for the basic package fields, which include both version values.
	 */
	private PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
