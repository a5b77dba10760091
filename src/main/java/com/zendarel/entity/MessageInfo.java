/*
 * Holds one message record as plain fields with getters and setters: its server id, read and
 * upload status, dates, title and body.
 */
package com.zendarel.entity;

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
	 * Assigns every field except msg_id, which stays 0. Arguments map in order, with uploadstatus
	 * going to the int status field and updatestatus to the String one.
	 */
	public MessageInfo(int serverId, int isRead, int uploadstatus, String recordDate, String title, String content, String lastUpdate, String updatestatus) {
		msg_serverId = serverId;
		msg_isRead = isRead;
		msg_uploadStatus = uploadstatus;
		msg_recordDate = recordDate;
		msg_title = title;
		msg_content = content;
		msg_lastUpdate = lastUpdate;
		msg_updateStatus = updatestatus;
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

	public void setUploadStatus(int uploadstatus) {
		this.msg_uploadStatus = uploadstatus;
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

	public void setTitle(String title) {
		this.msg_title = title;
	}
	
	public String getContent() {
		return msg_content;
	}

	public void setContent(String content) {
		this.msg_content = content;
	}
	
	public String getLastUpdate() {
		return msg_lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.msg_lastUpdate = lastUpdate;
	}
	
	/**
	 * Pairs with setUpdateStatus even though the two names use different capitalisation.
	 */
	public String getUPdateStatus() {
		return msg_updateStatus;
	}

	public void setUpdateStatus(String updateStatus) {
		this.msg_updateStatus = updateStatus;
	}
}
