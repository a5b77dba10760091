/*
 * GshBLEDeviceManager.decode reads both the rate and the sample width from this value.
 */
package com.meldarix.api;

/**
 * Sample rate and sample width the ECG box is told to stream with.
 */
public enum EcgSampleRate {
    ECG_256Hz_8bits,
    ECG_256Hz_16bits,
    ECG_512Hz_8bits,
    ECG_512Hz_16bits
}
