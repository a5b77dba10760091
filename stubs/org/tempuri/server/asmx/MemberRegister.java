// Replacement server (stands in for the app's SOAP server): MemberRegister.asmx. An account keeps
// the fields it was registered with (Username, FirstName, DisplayName, isMale, Cell, Mail,
// Birthday yyyy-MM-dd, Add_secCode, code, TempPhoto...) plus MobileVerification.
package org.tempuri.server.asmx;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class MemberRegister extends Asmx {
    /**
     * Makes an active account: 0 made, 50 the user name is taken, 51 no user name or password,
     * 60 Birthday not yyyy-MM-dd; Message says which. JsonData [{"MobileIsVerified":"1"}] sets
     * MobileVerification.
     */
    public void CreateUserNoVerificationEncryptedV2(Call c) {
        String user = c.get("Username", "").trim();
        String pwd = c.get("Password", "");
        if (user.isEmpty() || pwd.isEmpty()) {
            c.result(51).put("Message", "User name and password are required");
            return;
        }
        if (!c.get("Birthday", "").matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            c.result(60).put("Message", "Birthday must be yyyy-MM-dd");
            return;
        }
        Store.Account a = store.create(user, pwd);
        if (a == null) {
            c.result(50).put("Message", "User " + user + " already exists");
            return;
        }
        c.params.forEach((k, v) -> {
            if (v != null && !k.equals("Password"))
                a.fields.put(k, v);
        });
        a.fields.remove("JsonData");
        Matcher m = Pattern.compile("\"MobileIsVerified\"\\s*:\\s*\"?(\\w*)").matcher(c.get("JsonData", ""));
        a.fields.put("MobileVerification", m.find() ? m.group(1) : "0");
        c.result(0).put("Message", "OK");
    }

    /** userAccount, password: 0 with the profile, 1 when they don't match an account. */
    public void GetUserInfoEncryptedV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        Map<String, String> f = a.fields;
        Map<String, String> json = new LinkedHashMap<>();
        json.put("PasswordChangedAlert", "0");
        json.put("MobileVerification", f.getOrDefault("MobileVerification", "0"));
        c.result(0)
                .put("birthday", f.getOrDefault("Birthday", "1900-01-01") + "T00:00:00")
                .put("Username", a.username)
                .put("DisplayName", f.getOrDefault("DisplayName", ""))
                .put("isMale", f.getOrDefault("isMale", "true"))
                .put("imgProfileUrl", f.getOrDefault("imgProfileUrl", ""))
                .put("imgProfileFile", f.getOrDefault("imgProfileFile", ""))
                .put("add_secCode", f.getOrDefault("Add_secCode", "1400"))
                .put("FirstName", f.getOrDefault("FirstName", ""))
                .put("JsonData", json(java.util.List.of(json)))
                .put("Cell", f.getOrDefault("Cell", ""))
                .put("Mail", f.getOrDefault("Mail", ""));
    }

    /** userAccount, language: 0 when the account exists (no mail is sent from here), else 1. */
    public void SendVerificationEmailV2(Call c) {
        c.result(store.find(c.get("userAccount")) == null ? 1 : 0);
    }
}
