// Stand-in for the A2 band SDK's search callback com.calrovia.bleA2.SearchCallbackA2 (vendor jar, not served).
package com.calrovia.bleA2;

import com.calrovia.bleA2.bean.LsDeviceInfo;

public interface SearchCallbackA2 {

    void onSearchResults(LsDeviceInfo lsDeviceInfo);
}
