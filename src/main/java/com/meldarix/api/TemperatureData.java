/*
 * Immutable holder for one thermometer reading, normalised in the constructor.
 */
package com.meldarix.api;

/**
 * One thermometer reading. The value is kept in degrees Celsius: a Fahrenheit reading is
 * converted when it is built.
 */
public class TemperatureData {
    private double temperature;
    private int location;
    private int count;

    public TemperatureData(boolean isCelsius, double temperature, int location, int count) {
        // Example: 98.6 °F gives (98.6 - 32) * 5 / 9 = 37.0 °C.
        this.temperature = isCelsius ? temperature : (temperature - 32) * 5 / 9;
        this.location = location;
        this.count = count;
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
}
