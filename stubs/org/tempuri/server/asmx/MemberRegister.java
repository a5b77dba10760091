// Replacement server (stands in for the app's SOAP server): MemberRegister.asmx. An account keeps
// the fields it was registered with (Username, FirstName, DisplayName, isMale, Cell, Mail,
// Birthday yyyy-MM-dd, Add_secCode, code, TempPhoto...) plus MobileVerification, its profile photo
// (imgProfileUrl + imgProfileFile, served by Downloads) and its reminder counts (bpMeasureTimes,
// bgMeasureTimes).
package org.tempuri.server.asmx;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Downloads;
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
        photo(a, c.get("TempPhoto"));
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

    /** userAccount, language: mails the account its activation link (table "mail"): 0 sent, 1 no such account. */
    public void SendVerificationEmailV2(Call c) {
        Store.Account a = store.find(c.get("userAccount"));
        if (a == null) {
            c.result(1);
            return;
        }
        Map<String, String> mail = new LinkedHashMap<>();
        mail.put("to", a.fields.getOrDefault("Mail", ""));
        mail.put("language", c.get("language"));
        mail.put("body", "Activate the account " + a.username + ": https://cloud.service.example/Activate?user=" + a.username);
        store.table("mail").add(mail);
        c.result(0);
    }

    /**
     * Username, oldPwd (the password now), new Password, profile fields, TempPhoto, CellVerify (1:
     * the phone is verified): 0 updated, 2 the old password is wrong.
     */
    public void UpdateUserEncryptedV2(Call c) {
        Store.Account a = store.login(c.get("Username"), c.get("oldPwd"));
        if (a == null) {
            c.result(2);
            return;
        }
        for (String f : new String[] {"FirstName", "DisplayName", "isMale", "Cell", "Mail", "Birthday"})
            if (c.get(f) != null)
                a.fields.put(f, c.get(f));
        if (c.get("Add_sec") != null)
            a.fields.put("Add_secCode", c.get("Add_sec"));
        a.fields.put("MobileVerification", c.getInt("CellVerify", 0) == 1 ? "1" : "0");
        if (!c.get("Password", "").isEmpty())
            a.password = c.get("Password");
        photo(a, c.get("TempPhoto"));
        c.result(0);
    }

    /** pic (base64 image), fileName: keeps the upload and answers the name it is kept under (TempPhoto). */
    public void UploadProfileImageToTemp(Call c) {
        if (c.get("pic", "").isEmpty())
            throw new IllegalArgumentException("pic is empty");
        Map<String, String> upload = new LinkedHashMap<>();
        upload.put("fileName", c.get("fileName", "photo.jpg"));
        upload.put("pic", c.get("pic"));
        Store.Row r = store.table("TempPhoto").add(upload);
        r.data.put("name", "temp" + r.id + "_" + upload.get("fileName"));
        c.result(r.data.get("name"));
    }

    /** id, password: 0 with bpMeasureTimes and bgMeasureTimes (daily reminders, 0 when never set), 1 bad login. */
    public void GetMeasureTimesSET(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        c.result(0).put("bpMeasureTimes", a.fields.getOrDefault("bpMeasureTimes", "0"))
                .put("bgMeasureTimes", a.fields.getOrDefault("bgMeasureTimes", "0"));
    }

    /** id, password, bpMeasureTimes, bgMeasureTimes (whole numbers): 0 saved, 1 bad login or count. */
    public void UPMeasureTimesSET(Call c) {
        Store.Account a = user(c);
        int bp = c.getInt("bpMeasureTimes", -1), bg = c.getInt("bgMeasureTimes", -1);
        if (a == null || bp < 0 || bg < 0) {
            c.result(1);
            return;
        }
        a.fields.put("bpMeasureTimes", String.valueOf(bp));
        a.fields.put("bgMeasureTimes", String.valueOf(bg));
        c.result(0);
    }

    /** Makes the uploaded photo named by TempPhoto the account's profile photo. */
    private void photo(Store.Account a, String tempPhoto) {
        if (tempPhoto == null || tempPhoto.isEmpty())
            return;
        for (Store.Row r : store.table("TempPhoto").rows())
            if (tempPhoto.equals(r.data.get("name"))) {
                String file = a.username + "_" + r.data.get("fileName");
                Downloads.publish(store, "/ProfileImages/" + file, r.data.get("pic"));
                a.fields.put("imgProfileUrl", "https://cloud.service.example/ProfileImages/");
                a.fields.put("imgProfileFile", file);
                store.table("TempPhoto").delete(r.id);
            }
    }
}
