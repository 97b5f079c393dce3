/*
 * Builds a LinuxFsbSystemInfo whose variant is fixed when the supplier is constructed and whose
 * version is worked out again on each getVersion call. The variant selects a per-distro routine
 * from a map. CentOS, RHEL and Ubuntu read a release source and parse it with
 * LinuxFsbVersionParser, while any other variant uses the version held in the OsInfo. An empty
 * read or a parse that yields nothing also falls back to that OsInfo version.
 */
package com.jalvelio.system.linux;

import com.jalvelio.common.system.OsInfo;
import com.jalvelio.common.system.OsVariant;
import com.jalvelio.common.system.linux.LinuxFsbSystemInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public class LinuxFsbSystemInfoSupplier implements Supplier<LinuxFsbSystemInfo> {

  private final OsVariant osVariant;
  private final Supplier<OsInfo> infoSupplier;
  private final Map<OsVariant, VersionSupplier> variantVersionMap = new HashMap<>();

  public LinuxFsbSystemInfoSupplier(LinuxInfoSupplier infoSupplier) {
    // The variant is read once here, so later changes to the underlying info do not change
    // getOsVariant.
    osVariant = infoSupplier.getInfo().getOsVariant();
    // A method reference is kept so readDefaultVersion asks the info supplier only when a fallback
    // is needed.
    this.infoSupplier = infoSupplier::getInfo;
    variantVersionMap.putAll(getVariantVersionMap());
  }

  private Map<OsVariant, VersionSupplier> getVariantVersionMap() {
    Map<OsVariant, VersionSupplier> variantVersionMap = new HashMap<>();
    variantVersionMap.put(OsVariant.CENTOS, this::getCentosVersion);
    variantVersionMap.put(OsVariant.RHEL, this::getRhelVersion);
    variantVersionMap.put(OsVariant.UBUNTU, this::getUbuntuVersion);
    return variantVersionMap;
  }

  @Override
  public LinuxFsbSystemInfo get() {
    return new LinuxFsbSystemInfo() {
      @Override
      public OsVariant getOsVariant() {
        return osVariant;
      }

      @Override
      public String getVersion() {
        // Variants with no map entry, such as SUSE or UNKNOWN, go straight to readDefaultVersion.
        return variantVersionMap
            .getOrDefault(osVariant, LinuxFsbSystemInfoSupplier.this::readDefaultVersion)
            .getVersion();
      }
    };
  }

  /**
   * Trace: if the reader returns Optional.empty, the parser is skipped and the OsInfo version is
   * returned; if the parser returns empty, the same happens.
   */
  String getVersion(Supplier<Optional<String>> versionSupplier, Function<String, Optional<String>> parser) {
    return versionSupplier.get()
        .flatMap(parser)
        .orElse(readDefaultVersion());
  }

  private String getUbuntuVersion() {
    return getVersion(this::readUbuntuVersion, LinuxFsbVersionParser::parseUbuntu);
  }

  private String getRhelVersion() {
    return getVersion(this::readRhelVersion, LinuxFsbVersionParser::parseRhel);
  }

  private String getCentosVersion() {
    return getVersion(this::readCentosVersion, LinuxFsbVersionParser::parseCentos);
  }

  public String readDefaultVersion() {
    return infoSupplier.get().getOsVersion().getVersion();
  }

  public Optional<String> readUbuntuVersion() {
    return getOsReleaseVersion();
  }

  public Optional<String> readRhelVersion() {
    return getOsReleaseVersion();
  }

  /**
   * CentOS reads through readFromRedHatRelease, while Ubuntu and RHEL share the VERSION key of
   * readFromOsRelease.
   */
  public Optional<String> readCentosVersion() {
    return LinuxReleaseInfoReader.readFromRedHatRelease();
  }

  private Optional<String> getOsReleaseVersion() {
    return LinuxReleaseInfoReader.readFromOsRelease("VERSION");
  }

  /**
   * This is a private interface, so the map can hold references to the private per-distro methods.
   */
  private interface VersionSupplier {
    String getVersion();
  }
}
