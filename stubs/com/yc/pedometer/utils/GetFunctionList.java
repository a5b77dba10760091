// Stand-in for the band SDK's helper com.yc.pedometer.utils.GetFunctionList (vendor jar, not served): what the connected band supports.
package com.yc.pedometer.utils;

import android.content.Context;

import com.yc.pedometer.sdk.BandDevice;

public class GetFunctionList {

    /** Function 8 is the band's language setting. */
    public static boolean isSupportFunction_Second(Context context, int function) {
        BandDevice band = BandDevice.getConnected();
        return band != null && band.supportedFunctions.contains(function);
    }
}
