// Replacement server (stands in for the app's SOAP server): Authenticate.asmx.
package org.tempuri.server.asmx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class Authenticate extends Asmx {
    /**
     * userAccount, password, customerId: 0 ok, 2 wrong password, 4 the account is not activated
     * yet (field Activated "false"), 5 no such account.
     */
    public void LoginByCustomerV3(Call c) {
        c.result(login(c));
    }

    /** userAccount, password: as LoginByCustomerV3. */
    public void LoginV2(Call c) {
        c.result(login(c));
    }

    private String login(Call c) {
        Store.Account a = store.find(c.get("userAccount"));
        if (a == null)
            return "5";
        if (!a.password.equals(c.get("password")))
            return "2";
        return "false".equals(a.fields.get("Activated")) ? "4" : "0";
    }

    /**
     * mobileNo, spid: 0 with jsonUserAccount, the accounts whose Cell is that number ([] when
     * none); a number with its country code (+886912345678) matches the local form (0912345678).
     */
    public void GetAccountByMobileNo(Call c) {
        List<Map<String, String>> found = new ArrayList<>();
        String number = digits(c.get("mobileNo"));
        for (Store.Account a : store.accounts())
            if (samePhone(number, digits(a.fields.get("Cell")))) {
                Map<String, String> account = new LinkedHashMap<>();
                account.put("UserAccount", a.username);
                found.add(account);
            }
        c.result(0).put("jsonUserAccount", json(found));
    }

    /** username, pwd (the new password, set after the phone was verified by SMS): 0 set, 2 no such account. */
    public void ResetPasswordByUsername(Call c) {
        Store.Account a = store.find(c.get("username"));
        if (a == null || c.get("pwd", "").isEmpty()) {
            c.result(2);
            return;
        }
        a.password = c.get("pwd");
        c.result(0);
    }

    /**
     * email, customerId, Language: mails each account registered with that address its user name
     * and password (table "mail"); "true" when there was one, else "false".
     */
    public void SendEmailToResetPasswordV2(Call c) {
        String email = c.get("email", "").trim();
        boolean sent = false;
        for (Store.Account a : store.accounts())
            if (!email.isEmpty() && email.equalsIgnoreCase(a.fields.get("Mail"))) {
                Map<String, String> mail = new LinkedHashMap<>();
                mail.put("to", email);
                mail.put("language", c.get("Language"));
                mail.put("body", "Account: " + a.username + "\nPassword: " + a.password);
                store.table("mail").add(mail);
                sent = true;
            }
        c.result(sent ? "true" : "false");
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "").replaceFirst("^0+", "");
    }

    private static boolean samePhone(String a, String b) {
        return a.length() >= 8 && b.length() >= 8 && (a.endsWith(b) || b.endsWith(a));
    }
}
