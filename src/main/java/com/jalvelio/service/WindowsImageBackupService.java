package com.jalvelio.service;

import com.jalvelio.dto.wib.WibTransferModel;
import com.jalvelio.registry.win32.WindowsRegistryRoot;
import com.jalvelio.registry.win32.WindowsRegistryService;
import com.jalvelio.vss.win32.Win32Services;

import java.util.ArrayList;
import java.util.List;

/**
 * What Windows Image Backup finds on this Windows machine: the drives (kernel32), the drive of the
 * Windows folder, which every image backup takes, whether the Windows Server Backup feature is
 * installed, and whether the BIOS is one of a virtual machine (registry).
 */
public class WindowsImageBackupService {

    private static final String CURRENT_VERSION_KEY = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
    private static final String SERVER_BACKUP_KEY =
            "SOFTWARE\\Microsoft\\ServerManager\\ServicingStorage\\ServerComponentCache\\Windows-Server-Backup";
    private static final String BIOS_KEY = "HARDWARE\\DESCRIPTION\\System\\BIOS";
    /**
     * The InstallState value that counts as installed.
     */
    private static final int INSTALLED = 1;
    // Texts in the BIOS maker or product name of the common hypervisors' virtual machines.
    private static final List<String> VIRTUAL_MACHINE_MARKS =
            List.of("VMware", "VirtualBox", "Virtual Machine", "KVM", "QEMU", "Xen", "Parallels");

    private final Win32Services win32Services;
    private final WindowsRegistryService registry;

    public WindowsImageBackupService(Win32Services win32Services, WindowsRegistryService registry) {
        this.win32Services = win32Services;
        this.registry = registry;
    }

    public WibTransferModel getTransferModel() {
        List<String> criticalDriveLetters = new ArrayList<>();
        // Without SystemRoot, no drive is marked critical.
        if (registry.valueExists(WindowsRegistryRoot.HKLM, CURRENT_VERSION_KEY, "SystemRoot")) {
            // "C:\Windows"
            String systemRoot = registry.getStringValue(WindowsRegistryRoot.HKLM, CURRENT_VERSION_KEY, "SystemRoot");
            // Letter and colon, upper-cased; e.g. "c:\Windows" gives "C:". Assumes the value has
            // at least two characters.
            criticalDriveLetters.add(systemRoot.substring(0, 2).toUpperCase());
        }
        // A missing value or any state other than 1 counts as not installed.
        boolean installed = registry.valueExists(WindowsRegistryRoot.HKLM, SERVER_BACKUP_KEY, "InstallState")
                && registry.getIntValue(WindowsRegistryRoot.HKLM, SERVER_BACKUP_KEY, "InstallState") == INSTALLED;
        // Virtual when either the BIOS maker or the product name contains a mark.
        return new WibTransferModel(getDriveLetters(), criticalDriveLetters, installed,
                isVirtual("SystemManufacturer") || isVirtual("SystemProductName"));
    }

    /**
     * "C:", "D:", ...
     */
    private List<String> getDriveLetters() {
        char[] buffer = new char[256];
        // Returns the characters written, without the last null, or the size needed when the
        // buffer is too small; 0 means the call failed.
        int length = win32Services.GetLogicalDriveStrings(buffer.length, buffer);
        // A larger result is the needed size, so the call is made once more with a buffer that
        // big.
        if (length > buffer.length) {
            buffer = new char[length];
            length = win32Services.GetLogicalDriveStrings(buffer.length, buffer);
        }
        List<String> driveLetters = new ArrayList<>();
        // "C:\", a null, "D:\", a null, ...
        for (String root : new String(buffer, 0, length).split("\0")) {
            // Skips empty pieces, such as the lone one split yields when length is 0, which leaves
            // the list empty.
            if (!root.isEmpty()) {
                // "C:\" becomes "C:".
                driveLetters.add(root.substring(0, 2));
            }
        }
        return driveLetters;
    }

    private boolean isVirtual(String biosValue) {
        if (!registry.valueExists(WindowsRegistryRoot.HKLM, BIOS_KEY, biosValue)) {
            return false;
        }
        String text = registry.getStringValue(WindowsRegistryRoot.HKLM, BIOS_KEY, biosValue);
        // A case-sensitive substring match; e.g. "VMware, Inc." matches "VMware".
        return VIRTUAL_MACHINE_MARKS.stream().anyMatch(text::contains);
    }
}
