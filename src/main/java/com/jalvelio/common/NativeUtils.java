/*
 * Loads a native library whose name is built from a base name, a platform tag and an architecture
 * suffix, and turns zero-terminated char arrays into strings. The static helpers pick a preset
 * LibraryLoader for the operating system that JNA detects. Each loader's chained setters fill its
 * fields, and the name is resolved from the os.arch property only when load or getLibraryName
 * runs.
 */
package com.jalvelio.common;

import com.sun.jna.Platform;

import java.util.Optional;

import javax.annotation.Nullable;

public class NativeUtils {

	public static String convertNullTerminatedCharArrayToString(char[] input) {
		if (input == null) {
			return null;
		}
		// Stops at the first zero char, so {'a','b',0,'c'} gives "ab", and an array with no zero
		// is used whole.
		int firstZeroByte = 0;
		for (; firstZeroByte < input.length; firstZeroByte++) {
			if (input[firstZeroByte] == 0) {
				break;
			}
		}
		return new String(input, 0, firstZeroByte);
	}

	public static void loadCrossPlatformLibrary(String libraryName) {
		if (Platform.isWindows()) {
			loadWindowsLibrary(libraryName);
		} else if (Platform.isLinux()) {
			loadLinuxLibrary(libraryName);
		} else if (Platform.isMac()) {
			loadOsxLibrary(libraryName);
		} else if (Platform.isAIX()) {
			loadAixLibrary(libraryName);
		} else {
			// Throws an Error rather than an Exception, so a plain catch of Exception will not
			// stop it.
			throw new AssertionError("Unsupported platform: "
					+ Platform.getOSType() + " ("
					+ System.getProperty("os.name") + ")");
		}
	}

	public static LibraryLoader createLibraryLoader(String libraryName) {
		if (Platform.isWindows()) {
			return windowsLibraryLoader(libraryName);
		} else if (Platform.isLinux()) {
			return linuxLibraryLoader(libraryName);
		} else {
			return osxLibraryLoader(libraryName);
		}
	}

	public static void loadLinuxLibrary(String libraryName) {
		linuxLibraryLoader(libraryName).load();
	}

	public static void loadWindowsLibrary(String libraryName) {
		windowsLibraryLoader(libraryName).load();
	}

	public static void loadOsxLibrary(String libraryName) {
		osxLibraryLoader(libraryName).load();
	}

	public static void loadAixLibrary(String libraryName) {
		aixLibraryLoader(libraryName).load();
	}

	/**
	 * No 32-bit suffix is set, so on a 32-bit arch the name cannot be resolved and load does
	 * nothing.
	 */
	public static LibraryLoader osxLibraryLoader(String libraryName) {
		return new LibraryLoader(libraryName).suffix64Bit("x64").platform(
				"osx");
	}

	public static LibraryLoader aixLibraryLoader(String libraryName) {
		return new LibraryLoader(libraryName).suffix64Bit("ppc64").platform(
				"aix");
	}

	public static LibraryLoader linuxLibraryLoader(String libraryName) {
		return new LibraryLoader(libraryName).suffix32Bit("x86").suffix64Bit(
				"x64").platform("linux");
	}

	public static LibraryLoader windowsLibraryLoader(String libraryName) {
		return new LibraryLoader(libraryName).suffix32Bit("x86").suffix64Bit(
				"x64").platform("win32");
	}

	public static class LibraryLoader {
		private final String libraryBaseName;

		private String suffix32Bit;

		private String suffix64Bit;

		private String platform;

		private LibraryLoader(String libraryBaseName) {
			this.libraryBaseName = libraryBaseName;
		}

		public LibraryLoader platform(String platform) {
			this.platform = platform;
			return this;
		}

		public LibraryLoader suffix32Bit(String suffix32Bit) {
			this.suffix32Bit = suffix32Bit;
			return this;
		}

		public LibraryLoader suffix64Bit(String suffix64Bit) {
			this.suffix64Bit = suffix64Bit;
			return this;
		}

		public void load() {
			// When no suffix fits the current width, the load is skipped with no error.
			resolveLibraryName().ifPresent(System::loadLibrary);
		}

		private boolean isOperatingSystem64Bit() {
			final String arch = System.getProperty("os.arch");
			// For example "amd64" and "ppc64" count as 64-bit, while "x86" does not.
			return arch.contains("64");
		}

		private Optional<String> resolveLibraryName() {
			// For base "foo" on Linux with arch "amd64" this gives "foo-linux-x64", which
			// System.loadLibrary maps to the platform's file name.
			String platformSuffix = platform == null ? "" : ("-" + platform);
			if (isOperatingSystem64Bit()) {
				if (suffix64Bit != null) {
					return Optional.of(libraryBaseName + platformSuffix + "-"
							+ suffix64Bit);
				}
			} else {
				if (suffix32Bit != null) {
					return Optional.of(libraryBaseName + platformSuffix + "-"
							+ suffix32Bit);
				}
			}
			return Optional.empty();
		}

		@Nullable
		public String getLibraryName() {
			return resolveLibraryName().orElse(null);
		}
	}
}
