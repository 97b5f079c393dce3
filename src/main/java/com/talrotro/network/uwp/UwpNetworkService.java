/*
 * Loads a native library once, during construction, and records whether that worked; Spring
 * creates the bean only when WindowsCondition holds. getNetworkInfo asks the native side to fill a
 * six-slot string array and converts the slots into a ConnectionProfile. If loading failed,
 * getNetworkInfo returns empty and isSupported reports false.
 */
package com.talrotro.network.uwp;

import com.jalvelio.common.NativeUtils;
import com.jalvelio.common.StringResource;
import com.jalvelio.config.WindowsCondition;
import com.jalvelio.errors.win32.Win32Errors;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * Gives the network connection profile through the native UWP layer,
 * when the native library could be loaded.
 */
@Component
@Conditional(WindowsCondition.class)
public class UwpNetworkService {

    private static final Logger LOGGER = LoggerFactory.getLogger(UwpNetworkService.class);

    private final StringResource stringResource;

    /**
     * Written only by loadLibrary during construction, so it is fixed before any caller reads it.
     */
    private boolean loaded = false;

    @Autowired
    public UwpNetworkService(StringResource stringResource) {
        this.stringResource = stringResource;
        loadLibrary();
    }

    // load the library needed
    private void loadLibrary() {
        try {
            NativeUtils.windowsLibraryLoader("a5native")
                    .platform("uwp")
                    .load();
            loaded = true;
        } catch (UnsatisfiedLinkError ex) {
            LOGGER.info(stringResource.getString("win32.uwp.library.not.loaded"));
            LOGGER.debug(stringResource.getString("win32.could.not.load.uwp.network"), ex);
        }
    }

    /**
     * Whether the native library was loaded and we have a uwp layer.
     *
     * @return whether UWP is supported
     */
    public boolean isSupported() {
        return loaded;
    }

    public Optional<ConnectionProfile> getNetworkInfo() throws HostInfoException {

        // break out if not loaded
        if (!loaded) {
            return Optional.empty();
        }

        // Six slots, matching indices 0 to 5 read below.
        String[] values = new String[6];
        int errorCode = getNetworkInfo(values);
        // Any non-zero code becomes an exception, with the code turned into a readable message.
        if (errorCode != 0) {
            throw new HostInfoException(stringResource.format("win32.could.not.get.network.profile.0", Win32Errors.interpretIoError(stringResource, errorCode)));
        }
        // CostType.valueOf throws if the upper-cased slot matches no constant. Boolean.valueOf
        // gives true only for "true" in any case, and false for anything else, including null.
        ConnectionProfile connectionProfile = new ConnectionProfile(
                values[0],
                NetworkConnectivityLevel.getLevel(values[1]),
                CostType.valueOf(values[2].toUpperCase()),
                Boolean.valueOf(values[3]),
                Boolean.valueOf(values[4]),
                Boolean.valueOf(values[5])
        );
        return Optional.of(connectionProfile);
    }

    private static native int getNetworkInfo(String[] values);
}
