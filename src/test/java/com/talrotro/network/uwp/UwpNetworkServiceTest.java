package com.talrotro.network.uwp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;

import org.junit.jupiter.api.Test;

/**
 * The network profile read through the UWP library stand-in, which reads this machine's routes.
 */
class UwpNetworkServiceTest {

    @Test
    void readsTheNetworkProfile() throws Exception {
        UwpNetworkService service = new UwpNetworkService(new StringResource());
        assertTrue(service.isSupported());

        // getNetworkInfo returns an Optional; get fails the test if no profile was found.
        ConnectionProfile profile = service.getNetworkInfo().get();
        assertFalse(profile.getProfileName().isEmpty());
        assertEquals(CostType.UNRESTRICTED, profile.getCostType());
    }
}
