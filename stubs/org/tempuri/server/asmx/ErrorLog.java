// Replacement server (stands in for the app's SOAP server): ErrorLog.asmx. The app logs it sends
// (error reports, the band screen's sleep log) are kept in the store-wide table "AppLogs".
package org.tempuri.server.asmx;

import java.util.LinkedHashMap;
import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;

public class ErrorLog extends Asmx {

    /** ProgramID, Password, UserName, AppName, ..., FileName, FileContent: stored; 0. */
    public void AddAppLog(Call c) {
        Map<String, String> log = new LinkedHashMap<>();
        c.params.forEach((k, v) -> {
            if (!"Password".equals(k))
                log.put(k, v == null ? "" : v);
        });
        store.table("AppLogs").add(log);
        c.result(0);
    }
}
