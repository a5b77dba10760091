// Stand-in for the LS band SDK's enum com.calrovia.ble.bean.constant.LengthUnit (vendor jar, not served): the values the code uses.
package com.calrovia.ble.bean.constant;

public enum LengthUnit {
    KILOMETER
}
