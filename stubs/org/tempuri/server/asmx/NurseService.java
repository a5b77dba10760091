// Replacement server (stands in for the app's SOAP server): NurseService.asmx. A user's questions
// to the providers' nurses are rows of the user's table "NurseQA" (content, isWeekComment,
// serverId, QuestionDate); the row id is the nurseQAId.
package org.tempuri.server.asmx;

import java.util.Map;

import org.tempuri.server.Asmx;
import org.tempuri.server.Call;
import org.tempuri.server.Store;

public class NurseService extends Asmx {
    /** id, password, content, isWeekComment, serverId: 0 with nurseQAId, 3 empty question, 1 auth. */
    public void SendQuestionV2(Call c) {
        Store.Account a = user(c);
        if (a == null) {
            c.result(1);
            return;
        }
        String content = c.get("content", "");
        if (content.isEmpty()) {
            c.result(3);
            return;
        }
        Store.Row q = a.table("NurseQA").add(Map.of("content", content, "isWeekComment", c.get("isWeekComment", "0"),
                "serverId", c.get("serverId", "0"), "QuestionDate", Cheering.now()));
        c.result(0).put("nurseQAId", q.id);
    }
}
