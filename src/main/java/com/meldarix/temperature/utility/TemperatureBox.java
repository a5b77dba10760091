package com.meldarix.temperature.utility;

/** Held by BaseActivity.mTemperature; the module keeps its state in TemperatureStartup. */
public class TemperatureBox {
}
