package com.talrotro.volsnaps.lvm.models;

/**
 * The attributes that LVM shows for a logical volume (its lv_attr field).
 */
public class LogicalVolumeAttributes {
}
