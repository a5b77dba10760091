// Stand-in for the LS band SDK's bean com.calrovia.ble.bean.PhoneStateMessage (vendor jar, not served): only
// carried by the SDK source file BasePushMessage.
package com.calrovia.ble.bean;

public class PhoneStateMessage {
}
