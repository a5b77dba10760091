package com.meldarix.temperature.helper;

/** Resource ids by name in the host app, as the ECG module looks them up. */
public class RHelper extends com.meldarix.ecgbox.helper.RHelper {
}
