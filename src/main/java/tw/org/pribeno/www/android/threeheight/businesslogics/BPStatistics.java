/*
 * Holds the minimum, maximum and average of systolic pressure, diastolic pressure and pulse as
 * public int fields, with no logic beyond copying.
 */
package tw.org.pribeno.www.android.threeheight.businesslogics;

/** 血壓數值統計量 */
public final class  BPStatistics {
    /** 最小收縮壓 */
    public int minSyatolic;

    /** 最大收縮壓 */
    public int maxSyatolic;

    /** 平均收縮壓 */
    public int avgSystolic;

    /** 最小舒張壓 */
    public int minDiatolic;

    /** 最大舒張壓 */
    public int maxDiatolic;

    /** 平均舒張壓 */
    public int avgDiatolic;

    /** 最小脈搏 */
    public int minPulse;

    /** 最大脈搏 */
    public int maxPulse;

    /** 平均脈搏 */
    public int avgPulse;

    /**
     * Builds a new instance and copies all nine fields by hand; it neither calls super.clone nor
     * needs Cloneable.
     */
    @Override
    public BPStatistics clone() {
        final BPStatistics copy = new BPStatistics();
        copy.minSyatolic = this.minSyatolic;
        copy.maxSyatolic = this.maxSyatolic;
        copy.avgSystolic = this.avgSystolic;
        copy.minDiatolic = this.minDiatolic;
        copy.maxDiatolic = this.maxDiatolic;
        copy.avgDiatolic = this.avgDiatolic;
        copy.minPulse = this.minPulse;
        copy.maxPulse = this.maxPulse;
        copy.avgPulse = this.avgPulse;
        return copy;
    }
}
