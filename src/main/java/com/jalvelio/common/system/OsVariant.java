/*
 * Lists known operating system variants, each constant carrying a fixed human-readable display
 * name. Callers get that display text from getFullName or a lowercase key built from the
 * constant's own name through getVariantName.
 */
package com.jalvelio.common.system;

import java.util.Locale;

public enum OsVariant {
   WINDOWS7("Windows 7"),
   WINDOWS8("Windows 8"),
   WINDOWS8_1("Windows 8.1"),
   WINDOWS10("Windows 10"),
   WINDOWS11("Windows 11"),
   WINDOWS2008_R2("Windows Server 2008 R2"),
   WINDOWS2012("Windows Server 2012"),
   WINDOWS2012_R2("Windows Server 2012 R2"),
   WINDOWS2016("Windows Server 2016"),
   WINDOWS2019("Windows Server 2019"),
   UBUNTU("Linux Ubuntu"),
   CENTOS("Linux CentOS"),
   RHEL("Linux Redhat Enterprise Linux"),
   SUSE("Linux SUSE"),
   OPENSUSE("Linux openSUSE"),
   MACOS_VENTURA("macOS 13 Ventura"),
   MACOS_MONTEREY("macOS 12 Monterey"),
   MACOS_BIG_SUR("macOS 11 Big Sur"),
   MACOS_CATALINA("macOS 10.15 Catalina"),
   MACOS_MOJAVE("macOS 10.14 Mojave"),
   MACOS_HIGH_SIERRA("macOS 10.13 High Sierra"),
   MACOS_SIERRA("macOS 10.12 Sierra"),
   MACOS_UNKNOWN("macOS Unknown"),
   UNKNOWN("Unknown");
   
   /**
    * Set once per constant by the constructor and never reassigned.
    */
   private final String fullName;
   
   private OsVariant(String fullName) {
      this.fullName = fullName;
   }
   
   public String getFullName() {
      return this.fullName;
   }
   
   public String getVariantName() {
      // Locale.ROOT keeps the result independent of the default locale, so WINDOWS8_1 always
      // yields "windows8_1".
      return this.name().toLowerCase(Locale.ROOT);
   }
}
