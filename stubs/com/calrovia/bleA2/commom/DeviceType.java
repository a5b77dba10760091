// Stand-in for the A2 band SDK's enum com.calrovia.bleA2.commom.DeviceType (vendor jar, not served): the values the code uses.
package com.calrovia.bleA2.commom;

public enum DeviceType {
    PEDOMETER
}
