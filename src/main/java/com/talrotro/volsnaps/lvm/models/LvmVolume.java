/*
 * Holds the properties of one LVM logical volume as an immutable value: the constructor sets every
 * field once, the getters return them unchanged, and the nullable data percentage is exposed only
 * through an Optional.
 */
package com.talrotro.volsnaps.lvm.models;

import com.talrotro.linux.system.DeviceNumber;

import java.util.Optional;

public class LvmVolume {
    private final String name;
    private final long size;
    private final DeviceNumber deviceNumber;
    private final String path;
    private final String volumeGroup;
    private final LogicalVolumeAttributes attr;
    /**
     * Boxed Float rather than float, so it can be null when no percentage was supplied.
     */
    private final Float dataPercent;
    /**
     * Takes the arguments as given, with no null checks or validation.
     */
    public LvmVolume(String name, long size, DeviceNumber deviceNumber, String path, String volumeGroup, LogicalVolumeAttributes attr, Float dataPercent) {
        this.name = name;
        this.size = size;
        this.deviceNumber = deviceNumber;
        this.path = path;
        this.volumeGroup = volumeGroup;
        this.attr = attr;
        this.dataPercent = dataPercent;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public DeviceNumber getDeviceNumber() {
        return deviceNumber;
    }

    public String getPath() {
        return path;
    }

    public String getVolumeGroup() {
        return volumeGroup;
    }

    /**
     * A null dataPercent from the constructor gives Optional.empty(); 12.5f gives
     * Optional.of(12.5f).
     */
    public Optional<Float> getDataPercent() {
        return Optional.ofNullable(dataPercent);
    }

    public LogicalVolumeAttributes getAttr() {
        return attr;
    }

    @Override
    public String toString() {
        // dataPercent is left out of this text.
        return "LvmVolume{" +
                "name='" + name + '\'' +
                ", size=" + size +
                ", deviceNumber=" + deviceNumber +
                ", path='" + path + '\'' +
                ", volumeGroup='" + volumeGroup + '\'' +
                ", attr='" + attr + '\'' +
                '}';
    }
}
