/*
 * Holds one before and one after reading, each with its time and float value, plus an int type.
 */
package tw.org.pribeno.www.android.threeheight.businesslogics;

import java.util.Date;

/** Record this pair value */
public final class BSPair {
    public Date        AfterTime;
    public Date        BeforeTime;
    public float       AfterValue;
    public float       BeforeValue;
    public int         type;

    /**
     * Both times start at the epoch rather than null.
     */
    public BSPair()
    {
        AfterTime = new Date(0);
        BeforeTime =  new Date(0);
    }

    @Override
    public BSPair clone() {
        final BSPair copy = new BSPair();

        copy.type = type;
        // The Date objects are shared with the original, so calling setTime on one object changes
        // both.
        copy.AfterTime = AfterTime;
        copy.BeforeTime = BeforeTime;
        copy.AfterValue = AfterValue;
        copy.BeforeValue = BeforeValue;
        return copy;
    }
}
