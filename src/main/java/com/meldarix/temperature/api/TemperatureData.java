/*
 * Read-only snapshot of one reading. The constructor copies temperature, location and count from
 * the library object, plus the device's name and address; only getters follow.
 */
package com.meldarix.temperature.api;

import android.bluetooth.BluetoothDevice;

/**
 * A thermometer reading (degrees Celsius) together with the name and address of the
 * thermometer that sent it.
 */
public class TemperatureData {
    private double temperature;
    private int location;
    private int count;
    private String name;
    private String macAddress;

    /**
     * Package-private, so only code in this package (the manager's bleCallback) creates instances.
     * device.getName() can return null when the system has no name for the device.
     */
    TemperatureData(com.meldarix.api.TemperatureData data, BluetoothDevice device) {
        this.temperature = data.getTemperature();
        this.location = data.getLocation();
        this.count = data.getCount();
        this.name = device.getName();
        this.macAddress = device.getAddress();
    }

    public double getTemperature() {
        return temperature;
    }

    public int getLocation() {
        return location;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
