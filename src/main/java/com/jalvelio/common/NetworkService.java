package com.jalvelio.common;

/**
 * Connects the process to network shares under the account that owns them.
 */
public interface NetworkService {

    String getProcessOwnerName();

    void login();

    /**
     * @return 0 on success, else an error code of the platform
     */
    int connectToNetwork(String networkPath, String username, String password);

    /**
     * @return 0 on success, else an error code of the platform
     */
    int disconnectFromNetwork(String networkPath);

    void revert();
}
