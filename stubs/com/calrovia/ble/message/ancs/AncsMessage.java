// Stand-in for the LS band SDK's bean com.calrovia.ble.message.ancs.AncsMessage (vendor jar, not served): only
// carried by the SDK source file BasePushMessage.
package com.calrovia.ble.message.ancs;

public class AncsMessage {
}
