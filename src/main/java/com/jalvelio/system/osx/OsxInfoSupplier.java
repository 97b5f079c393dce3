/*
 * Builds and caches a description of the running macOS system from key/value data returned by
 * OsxSystemInfoReader.readFromCoreServices. The first getInfo call reads that map once and derives
 * the name, version, variant and description from it, taking the architecture from the platform
 * management bean. Later calls return the same object. If the read fails, the map is empty, so
 * each part logs an error and falls back to an empty string or the unknown variant.
 */
package com.jalvelio.system.osx;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.system.OsInfo;
import com.jalvelio.common.system.OsInfoSupplier;
import com.jalvelio.common.system.OsVariant;
import com.jalvelio.common.system.OsVersion;

import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OsxInfoSupplier implements OsInfoSupplier {
	
	public static final String PRODUCT_NAME_KEY = "ProductName";
	public static final String VERSION_KEY  = "ProductVersion";
	public static final String BUILD_VERSION_KEY = "ProductBuildVersion";
	
    private static final Logger LOGGER = LoggerFactory.getLogger(OsxInfoSupplier.class);
    
    private final StringResource stringResource;
    /**
     * Null until the first getInfo call, which assigns it once; later calls return it without
     * reading again.
     */
    private OsInfo osInfo;
    
    public OsxInfoSupplier(StringResource stringResource) {
    	this.stringResource = stringResource;
    }
    
    @Override
    public OsInfo getInfo() {
    	if(osInfo == null) {
    		// One map feeds every getter, so all the fields come from the same read.
    		Map<String, String> systemInfoData = readSystemInfoData();
    		osInfo = new OsInfo(getOsName(systemInfoData),
                    getOsVariant(systemInfoData),
                    getOsVersion(systemInfoData),
                    getDescription(systemInfoData),
                    ManagementFactory.getOperatingSystemMXBean().getArch());
    	}
    	return osInfo;
    }
    
    private Map<String, String> readSystemInfoData() {
        try {
            return OsxSystemInfoReader.readFromCoreServices();
        } catch (Exception e) {
            // Any exception from the reader is logged and swallowed; the empty map sends every
            // getter down its fallback branch.
            LOGGER.error(stringResource.getString("could.not.get.os.system.info"), e);
            return Collections.emptyMap();
        }
    }

    private String getOsName(Map<String, String> systemInfoData) {
    	if(!systemInfoData.isEmpty() && systemInfoData.containsKey(PRODUCT_NAME_KEY)) {
    		return systemInfoData.get(PRODUCT_NAME_KEY);
    	}else {
    		LOGGER.error(stringResource.getString("could.not.get.os.name"));
    		// A missing name becomes an empty string, never null.
    		return "";
    	}
    }    
  
    private OsVersion getOsVersion(Map<String, String> systemInfoData) {
        if(!systemInfoData.isEmpty() && systemInfoData.containsKey(VERSION_KEY)) {
        	String versionString = systemInfoData.get(VERSION_KEY);
        	String buildString = "";
        	if(systemInfoData.containsKey(BUILD_VERSION_KEY)) {
        		buildString = systemInfoData.get(BUILD_VERSION_KEY);
        	}
        	
        	// A build value that is present but empty is treated like an absent one, so only the
        	// version is used.
        	if(buildString.isEmpty()) {
        		return new OsVersion(versionString);
        	}else {
        		return new OsVersion(versionString, buildString);
        	}
        	       	
        }else {
        	LOGGER.error(stringResource.getString("could.not.get.os.version"));
        	// Each call that lacks the version key logs here, and getInfo reaches this method
        	// three times.
        	return new OsVersion("");
        }
    }
    
    private String getDescription(Map<String, String> systemInfoData) {
    	// This calls getOsVariant a second time, so the version is parsed twice per getInfo, and
    	// an unknown version is warned about twice.
    	return getOsVariant(systemInfoData).getFullName();
    }
    
    private OsVariant getOsVariant(Map<String, String> systemInfoData) {
    	return parseVersion(getOsVersion(systemInfoData).getVersion());
    }
	
    /**
     * Keeps everything before the second dot, so "10.15.7" becomes "10.15" and "12.6.1" becomes
     * "12.6"; a two-part string such as "11.0" has no second dot and is used unchanged. From 11 on
     * the major number alone names the release, so "12.6" is taken as "12.0".
     */
    private OsVariant parseVersion(String version) {
    	
    	// Reduce the version to its first two components, e.g. "10.15.7" -> "10.15"
    	Pattern osVersionPattern = Pattern.compile("^(.*?[.].*?)[.].*");
    	Matcher matcher = osVersionPattern.matcher(version);
    	String releaseVersion;
    	if (matcher.find())
    	{
    		releaseVersion = matcher.group(1);
    	}else {
    		releaseVersion = version;
    	}
    	// A string with no dot, such as "13" or "", is left unchanged by this replacement and
    	// falls to the default case.
    	if (!releaseVersion.startsWith("10.")) {
    		releaseVersion = releaseVersion.replaceFirst("[.].*", ".0");
    	}
    	
    	
    	switch(releaseVersion) {
	    	case "10.12":
	    		return OsVariant.MACOS_SIERRA;
	    	case "10.13":
	    		return OsVariant.MACOS_HIGH_SIERRA;
	    	case "10.14":
	    		return OsVariant.MACOS_MOJAVE;
	    	case "10.15":
	    		return OsVariant.MACOS_CATALINA;
	    	// Both spellings of the same release map to one variant.
	    	case "10.16":
	    	case "11.0":
	    		return OsVariant.MACOS_BIG_SUR;
	    	case "12.0":
	    		return OsVariant.MACOS_MONTEREY;
	    	case "13.0":
	    		return OsVariant.MACOS_VENTURA;
	    	default:
	    		// The warning shows the untrimmed input, e.g. "14.1.2" rather than "14.0".
	    		LOGGER.warn(stringResource.format("unknown.distro.variant.0", version));
	    		return OsVariant.MACOS_UNKNOWN;
    	
    	}
    }
	
    /**
     * Contract for a source of an OsVersion; implementations may throw any exception from
     * getOsVersion.
     */
    public interface OsVersionSupplier {
        OsVersion getOsVersion() throws Exception;
    }
}
