package com.talrotro.linux.system;

/**
 * The major and minor number of a Linux device.
 */
public class DeviceNumber {
}
