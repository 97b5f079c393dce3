/*
 * Satisfies the NetworkService contract without touching any network: login and revert do nothing,
 * and every query returns a fixed value.
 */
package com.talrotro.network.aix;

import com.jalvelio.common.NetworkService;

public class AixNetworkService implements NetworkService {

    @Override
    public String getProcessOwnerName() {
        return null;
    }

    @Override
    public void login() {

    }

    @Override
    public int connectToNetwork(String networkPath, String username, String password) {
        // Returns 0 without using the path or credentials, so no connection is opened.
        return 0;
    }

    @Override
    public int disconnectFromNetwork(String networkPath) {
        return 0;
    }

    @Override
    public void revert() {

    }
}
