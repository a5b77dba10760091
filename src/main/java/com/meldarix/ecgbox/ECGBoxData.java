/*
 * Holds the most recent value of each ECG algorithm index as a plain integer, together with a MAC
 * address string. ECGBox keeps a single instance, writes one field per algorithm callback
 * according to the index type and passes the whole object to its listener, so every field keeps
 * its last value until it is overwritten or clear() runs.
 */
package com.meldarix.ecgbox;

public class ECGBoxData {

	private int HeartRate = 0;
	private int RobustHeartRate = 0;
	private int Mood = 0;
	private int r2r = 0;
	private int hrv = 0;
	private int heartage = 0;
	private int afib = 0;
	private int rdetected = 0;
	private int stress = 0;
	private int heartbeat = 0;
	private int resp = 0;
	private String macAddress = "";

	public ECGBoxData() {
		clear();
	}

	/**
	 * Puts every index back to 0 and the MAC address back to an empty string; the constructor
	 * relies on this, so a new object starts in the same state as a cleared one.
	 */
	public void clear() {
		this.HeartRate = 0;
		this.RobustHeartRate = 0;
		this.Mood = 0;
		this.r2r = 0;
		this.hrv = 0;
		this.heartage = 0;
		this.afib = 0;
		this.rdetected = 0;
		this.stress = 0;
		this.heartbeat = 0;
		this.resp = 0;
		this.macAddress = "";
	}

	public int getHeartRate() {
		return this.HeartRate;
	}

	public void setHeartRate(int heartRate) {
		this.HeartRate = heartRate;
	}

	public int getRobustHeartRate() {
		return this.RobustHeartRate;
	}

	public void setRobustHeartRate(int robustHeartRate) {
		this.RobustHeartRate = robustHeartRate;
	}

	public int getMood() {
		return this.Mood;
	}

	public void setMood(int mood) {
		this.Mood = mood;
	}

	public int getR2r() {
		return this.r2r;
	}

	public void setR2r(int r2r) {
		this.r2r = r2r;
	}

	public int getHrv() {
		return this.hrv;
	}

	public void setHrv(int hrv) {
		this.hrv = hrv;
	}

	public int getHeartage() {
		return this.heartage;
	}

	public void setHeartage(int heartage) {
		this.heartage = heartage;
	}

	public int getAfib() {
		return this.afib;
	}

	public void setAfib(int afib) {
		this.afib = afib;
	}

	public int getRdetected() {
		return this.rdetected;
	}

	public void setRdetected(int rdetected) {
		this.rdetected = rdetected;
	}

	public int getStress() {
		return this.stress;
	}

	public void setStress(int stress) {
		this.stress = stress;
	}

	public int getHeartbeat() {
		return this.heartbeat;
	}

	public void setHeartbeat(int heartbeat) {
		this.heartbeat = heartbeat;
	}

	public int getResp() {
		return this.resp;
	}

	public void setResp(int resp) {
		this.resp = resp;
	}

	public String getMacAddress() {
		return this.macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * Prints one "name=value" pair per line for heart rate, r2r, robust heart rate, heartbeat,
	 * hrv, mood, heart age, stress and MAC address; afib, rdetected and resp are left out of the
	 * text.
	 */
	@Override
	public String toString() {
		String s = "HeartRate=" + HeartRate + "\n" + "r2r=" + r2r + "\n"
				+ "RobustHeartRate=" + RobustHeartRate + "\n" + "heartbeat="
				+ heartbeat + "\n" + "hrv=" + hrv + "\n" + "Mood=" + Mood
				+ "\n" + "heartage=" + heartage + "\n" + "stress=" + stress
				+ "\n" + "macAddress=" + macAddress;
		return s;
	}

}
