package tw.org.pribeno.www.android.threeheight.entities;

import java.util.Date;

/**
 * One glucose reading for the charts: its time, value and meal period (type).
 */
public class BloodSugarEntity {
	private Date recordTime;
	private int consistency;
	private int typeId;
	private String memo;

	public Date getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}

	public int getConsistency() {
		return consistency;
	}

	public void setConsistency(int consistency) {
		this.consistency = consistency;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
