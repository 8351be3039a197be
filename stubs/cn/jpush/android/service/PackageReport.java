package cn.jpush.android.service;

/**
 * Stand-in for a push SDK internal that no registry serves (see README): a report that a package
 * was added or changed, handed to ServiceInterface.reportPackage.
 */
final class PackageReport {
	final String packageName;
	final boolean changed;

	private PackageReport(String packageName, boolean changed) {
		this.packageName = packageName;
		this.changed = changed;
	}

	static PackageReport forPackage(String packageName) {
		return new PackageReport(packageName, false);
	}

	static PackageReport forChangedPackage(String packageName) {
		return new PackageReport(packageName, true);
	}

	@Override
	public String toString() {
		return (changed ? "changed " : "added ") + packageName;
	}
}
