/*
 * Holds one message record as a plain mutable object: server id, read flag, upload status, record
 * date, title, content, last-update time and update status. It is not Parcelable and exposes only
 * a constructor plus getter and setter pairs.
 */
package tw.com.meldarix.wghserieslibrary.entity;

public class MessageInfo {

    private int msg_id;
    private int msg_serverId;
    private int msg_isRead;
    private int msg_uploadStatus;
    private String msg_recordDate;
    private String msg_title;
    private String msg_content;
    private String msg_lastUpdate;
    private String msg_updateStatus;

    /**
     * Stores the eight values unchanged, with no check on the int flags or the String statuses.
     * msg_id is not a parameter and so stays 0.
     */
    public MessageInfo(int msg_serverId, int msg_isRead, int msg_uploadStatus, String msg_recordDate, String msg_title, String msg_content, String msg_lastUpdate, String msg_updateStatus) {
        this.msg_serverId = msg_serverId;
        this.msg_isRead = msg_isRead;
        this.msg_uploadStatus = msg_uploadStatus;
        this.msg_recordDate = msg_recordDate;
        this.msg_title = msg_title;
        this.msg_content = msg_content;
        this.msg_lastUpdate = msg_lastUpdate;
        this.msg_updateStatus = msg_updateStatus;
    }

    public int getServerId() {
        return msg_serverId;
    }

    public void setServerId(int serverId) {
        this.msg_serverId = serverId;
    }

    public int getIsRead() {
        return msg_isRead;
    }

    public void setIsRead(int isRead) {
        this.msg_isRead = isRead;
    }

    public int getUploadStatus() {
        return msg_uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.msg_uploadStatus = uploadStatus;
    }
    public String getRecordDate() {
        return msg_recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.msg_recordDate = recordDate;
    }

    public String getTitle() {
        return msg_title;
    }

    public void setTitle(String msg) {
        this.msg_title = msg;
    }

    public String getContent() {
        return msg_content;
    }

    public void setContent(String msg) {
        this.msg_content = msg;
    }

    public String getLastUpdate() {
        return msg_lastUpdate;
    }

    public void setLastUpdate(String msg) {
        this.msg_lastUpdate = msg;
    }

    /**
     * Returns msg_updateStatus. The getter's capitalisation differs from setUpdateStatus, and Java
     * method names are case-sensitive, so callers must use this exact spelling.
     */
    public String getUPdateStatus() {
        return msg_updateStatus;
    }

    public void setUpdateStatus(String msg) {
        this.msg_updateStatus = msg;
    }

}
