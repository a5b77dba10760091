/*
 * Holds a group's id, name, entry password, creation date, join state, member count and
 * last-update time in public fields, with no checks on any value.
 */
package tw.com.meldarix.wghserieslibrary.entity;

public class UrgeGroup {

    public String GroupIdF;//群組ID
    public String GroupName;//群組名稱
    public String Pwd;//進入密碼
    public String CreateDate;//建立日期
    public String JoinState;//加入狀態
    public int MemberCount;//成員數
    public String LastUpdated;//群組最後更新時間

    /**
     * Starts every string as empty and the count at 0, so the fields are non-null until something
     * reassigns them.
     */
    public UrgeGroup() {
        GroupIdF = "";
        GroupName = "";
        Pwd = "";
        CreateDate = "";
        JoinState = "";
        MemberCount = 0;
        LastUpdated = "";
    }

    public UrgeGroup(String groupIdF, String groupName, String pwd, String createDate, String joinState, int memberCount, String lastUpdated) {
        GroupIdF = groupIdF;
        GroupName = groupName;
        Pwd = pwd;
        CreateDate = createDate;
        JoinState = joinState;
        MemberCount = memberCount;
        LastUpdated = lastUpdated;
    }
}
