/*
 * TEMPERATURE is the only value addScanDeviceType acts on.
 */
package com.meldarix.temperature.api;

/**
 * Kinds of device GshTemperatureBLEDeviceManager can be told to scan for.
 */
public enum Type {
    TEMPERATURE
}
