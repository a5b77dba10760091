// Stand-in for the band SDK's callback com.yc.pedometer.sdk.ICallback (vendor jar, not served).
// OnResult states used: 2 steps synced, 5 sleep synced, 6 time synced, 7 version read, 19 disconnected,
// 20 connected, 62 find phone, 78 language set, 81/82 heart rate syncing/synced. OnDataResult: 68 reply, 69 failed.
package com.yc.pedometer.sdk;

import com.yc.pedometer.info.HeartRateHeadsetSportModeInfo;
import com.yc.pedometer.info.SportsModesInfo;

public interface ICallback {
    void OnResult(boolean result, int state);

    void OnDataResult(boolean result, int status, byte[] data);

    void onCharacteristicWriteCallback(int status);

    void onIbeaconWriteCallback(boolean result, int mark, int status, String uuid);

    void onControlDialCallback(boolean result, int mark, int status);

    void onQueryDialModeCallback(boolean result, int mark, int dialMode, int status);

    void onSportsTimeCallback(boolean result, String sportsTime, int mark, int status);

    void OnResultHeartRateHeadset(boolean result, int mark, int sportsFlag, int sportsMode, HeartRateHeadsetSportModeInfo info);

    void OnResultSportsModes(boolean result, int mark, boolean open, int updateType, SportsModesInfo info);
}
