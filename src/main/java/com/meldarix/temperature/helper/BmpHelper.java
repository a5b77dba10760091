package com.meldarix.temperature.helper;

/** Screenshot files for sharing, as the ECG module writes them. */
public class BmpHelper extends com.meldarix.ecgbox.helper.BmpHelper {
}
