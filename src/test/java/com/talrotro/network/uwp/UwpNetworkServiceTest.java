package com.talrotro.network.uwp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvelio.common.StringResource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * The network profile read through the UWP library stand-in, which reads this machine's routes.
 */
class UwpNetworkServiceTest {

    @Test
    void readsTheNetworkProfileOfTheDefaultRoute() throws Exception {
        UwpNetworkService service = new UwpNetworkService(new StringResource());
        assertTrue(service.isSupported());

        ConnectionProfile profile = service.getNetworkInfo().get();
        Optional<String> defaultRoute = Files.readAllLines(Paths.get("/proc/net/route")).stream().skip(1)
            .map(line -> line.trim().split("\\s+")).filter(fields -> fields[1].equals("00000000"))
            .map(fields -> fields[0]).findFirst();
        assertEquals(defaultRoute.isPresent() ? NetworkConnectivityLevel.INTERNET_ACCESS
            : NetworkConnectivityLevel.LOCAL_ACCESS, profile.getConnectivityLevel());
        defaultRoute.ifPresent(name -> assertEquals(name, profile.getProfileName()));
        assertEquals(CostType.UNRESTRICTED, profile.getCostType());
    }
}
