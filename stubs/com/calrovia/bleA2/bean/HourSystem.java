// Stand-in for the A2 band SDK's enum com.calrovia.bleA2.bean.HourSystem (vendor jar, not served): the values the code uses.
package com.calrovia.bleA2.bean;

public enum HourSystem {
    HOUR_24
}
