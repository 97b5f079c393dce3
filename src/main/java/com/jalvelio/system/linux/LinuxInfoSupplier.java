/*
 * Detects the running Linux distribution and assembles one OsInfo from it, building it on the
 * first getInfo call and returning that same object afterwards. The variant comes from DISTRIB_ID
 * via readFromUpStreamRelease, or else from ID in os-release, and is lowercased and matched
 * against known IDs. The description tries PRETTY_NAME, then DISTRIB_DESCRIPTION, then the Red Hat
 * release text, then an empty string. The version comes from the injected OsVersionSupplier. The
 * architecture comes from the JVM's OperatingSystemMXBean.
 */
package com.jalvelio.system.linux;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.system.OsInfo;
import com.jalvelio.common.system.OsInfoSupplier;
import com.jalvelio.common.system.OsVariant;
import com.jalvelio.common.system.OsVersion;

import java.lang.management.ManagementFactory;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// ID (main ID of current Linux distro)
// PRETTY_NAME (description)
// DISTRIB_ID
// DISTRIB_DESCRIPTION
public class LinuxInfoSupplier implements OsInfoSupplier {

  private static final Logger LOGGER = LoggerFactory.getLogger(LinuxInfoSupplier.class);

  private static final String ID = "ID";
  private static final String PRETTY_NAME = "PRETTY_NAME";
  private static final String DISTRIB_ID = "DISTRIB_ID";
  private static final String DISTRIB_DESCRIPTION = "DISTRIB_DESCRIPTION";

  private final OsVersionSupplier osVersionSupplier;
  private final StringResource stringResource;
  private OsInfo osInfo;

  public LinuxInfoSupplier(OsVersionSupplier osVersionSupplier, StringResource stringResource) {
    this.osVersionSupplier = osVersionSupplier;
    this.stringResource = stringResource;
  }

  @Override
  public OsInfo getInfo() {
    // The object is built once, so later calls do not reread release files even if they have
    // changed.
    if (osInfo == null) {
      osInfo = new OsInfo("linux",
          getOsVariant(),
          getOsVersion(),
          getDescription(),
          ManagementFactory.getOperatingSystemMXBean().getArch());
    }
    return osInfo;
  }

  private OsVersion getOsVersion() {
    try {
      return osVersionSupplier.getOsVersion();
    } catch (Exception e) {
      // Any exception is logged with a localized message and replaced by an empty version, so
      // getInfo still returns an OsInfo.
      LOGGER.error(stringResource.getString("could.not.get.os.version"), e);
      return new OsVersion("");
    }
  }

  private String getDescription() {
    // The sources are tried in this order, and the first non-empty value wins.
    return LinuxReleaseInfoReader.readFromOsRelease(PRETTY_NAME)
        .orElse(
            LinuxReleaseInfoReader.readFromLsbRelease(DISTRIB_DESCRIPTION)
            .orElse(LinuxReleaseInfoReader.readFromRedHatRelease()
                .orElse("")));
  }

  private OsVariant getOsVariant() {
    // Locale.ROOT keeps lowercasing independent of the default locale; for example "Ubuntu"
    // becomes "ubuntu" and maps to UBUNTU.
    String distroID =
        LinuxReleaseInfoReader.readFromUpStreamRelease(DISTRIB_ID)
            .orElse(LinuxReleaseInfoReader.readFromOsRelease(ID)
                .orElse(""))
            .toLowerCase(Locale.ROOT);
    return parseID(distroID);
  }

  private OsVariant parseID(String distroID) {
    switch (distroID) {
      case "ubuntu":
        return OsVariant.UBUNTU;
      case "centos":
        return OsVariant.CENTOS;
      case "rhel":
        return OsVariant.RHEL;
      case "sles":
        return OsVariant.SUSE;
      default:
        // For example "opensuse-leap" contains "opensuse" and maps to OPENSUSE. An empty ID, from
        // no readable source, reaches the warning and becomes UNKNOWN.
        if (distroID.contains("opensuse"))
          return OsVariant.OPENSUSE;
        else {
          LOGGER.warn(stringResource.format("unknown.distro.variant.0", distroID));
          return OsVariant.UNKNOWN;
        }
    }
  }

  /**
   * Because getOsVersion declares a checked Exception, the catch in getOsVersion must handle any
   * failure.
   */
  public interface OsVersionSupplier {
    OsVersion getOsVersion() throws Exception;
  }
}
