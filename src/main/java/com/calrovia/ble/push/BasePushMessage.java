/*
 * Carries one pushed packet as a mutable bean: a setter fills each field, and getters return what
 * was stored as-is, with no validation or copying. toString joins every field into one line for
 * logging.
 */
package com.calrovia.ble.push;

import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.message.ancs.AncsMessage;

import java.util.Arrays;
import java.util.List;

public class BasePushMessage {

	/**
	 * push data mac address
	 */
	private String pushMacAddress;

	/**
	 * push raw data
	 */
	private byte[] pushData;

	/**
	 * push data type
	 */
	private PacketProfile pushType;
	/**
	 * Raw list with no fixed element type, so callers must cast the values they read back.
	 */
	private List pushValues;
	/**
	 * phone state message{@link PhoneStateMessage}
	 */
	private PhoneStateMessage phoneStateMessage;
	private AncsMessage ancsDataObj;

	public AncsMessage getAncsDataObj() {
		return ancsDataObj;
	}

	public void setPhoneStateMessage(PhoneStateMessage phoneStateMessage) {
		this.phoneStateMessage = phoneStateMessage;
	}

	public void setPushType(PacketProfile pushType) {
		this.pushType = pushType;
	}

	public void setAncsDataObj(AncsMessage ancsDataObj) {
		this.ancsDataObj = ancsDataObj;
	}

	public void setPushMacAddress(String pushMacAddress) {
		this.pushMacAddress = pushMacAddress;
	}

	@SuppressWarnings("rawtypes") public void setPushValues(List pushValues) {
		this.pushValues = pushValues;
	}

	/**
	 * Stores the caller's array reference itself, so later changes to that array show up in
	 * getPushData and toString.
	 */
	public void setPushData(byte[] pushData) {
		this.pushData = pushData;
	}

	public PhoneStateMessage getPhoneStateMessage() {
		return phoneStateMessage;
	}

	@SuppressWarnings("rawtypes") public List getPushValues() {
		return pushValues;
	}

	public byte[] getPushData() {
		return pushData;
	}

	public PacketProfile getPushType() {
		return pushType;
	}

	/**
	 * Arrays.toString prints pushData element by element, or "null" when unset, rather than the
	 * array's identity hash.
	 */
	@Override public String toString() {
		return "BasePushMessage [pushMacAddress=" + pushMacAddress + ", pushData=" + Arrays.toString(pushData) + ", pushType="
				+ pushType + ", pushValues=" + pushValues + ", phoneStateMessage=" + phoneStateMessage + ", ancsDataObj="
				+ ancsDataObj + "]";
	}

}
