/*
 * The kind of operating system, told from the os.name system property.
 */
package com.e1c.core.app;

import java.util.Locale;

public enum OsType {
	Windows,
	Linux,
	MacOs,
	Other;

	private static final OsType current = of(System.getProperty("os.name", ""));

	/** The kind for an os.name value, e.g. "Windows 10" gives Windows. */
	static OsType of(String osName) {
		String name = osName.toLowerCase(Locale.ROOT);
		if (name.startsWith("windows")) return Windows;
		if (name.startsWith("linux")) return Linux;
		if (name.startsWith("mac")) return MacOs;
		return Other;
	}

	public static boolean isLinux() {
		return current == Linux;
	}
}
