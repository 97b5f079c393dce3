/*
 * Static bridge to the native AIX library, which the class initializer loads before any of its
 * three native methods runs. The stat and setLastModified methods report failure as IOException.
 */
package com.talrotro.aix;

import com.jalvelio.common.NativeUtils;

import java.io.IOException;
import java.nio.file.LinkOption;

public class NativeFileSystemUtil {

	static {
		NativeUtils.loadAixLibrary("a5native");
	}

	public static native void setLastModified(String absolutePath, long millis) throws IOException;

	public static native NativeFileStat stat(String absolutePath, LinkOption... linkOptions) throws IOException;

	public static native void sync();
}
