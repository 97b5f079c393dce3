package com.jalvelio.common.system;

/**
 * The facts of the machine the program runs on, one subclass per platform.
 */
public abstract class AbstractSystemService {

    public abstract OsInfo getInfo();

    /**
     * Whether environment variable names differ by case alone on this system.
     */
    public abstract boolean isOperatingSystemEnvironmentVariableNamesCaseSensitive();

    public abstract String getHostName();
}
