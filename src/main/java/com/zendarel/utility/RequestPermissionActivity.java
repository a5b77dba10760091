package com.zendarel.utility;

/**
 * The app's name for the ECG module's permission activity: the same class, which login,
 * MemberRegister and MainActivity extend (startRequest, onRequestResult, onGpsEnableResult,
 * SUCCESS and FAILURE).
 */
public class RequestPermissionActivity extends com.meldarix.ecgbox.utility.RequestPermissionActivity {
}
