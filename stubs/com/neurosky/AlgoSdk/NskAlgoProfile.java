// Stand-in for the NeuroSky ECG algorithm SDK (com.neurosky.AlgoSdk, a vendor jar no registry
// serves): a user profile the algorithm keeps for heart age and the stored baseline.
package com.neurosky.AlgoSdk;

import java.util.Date;

public class NskAlgoProfile {
    public int userId;
    public String name;
    public int height;
    public int weight;
    public Date dob;
    public boolean gender;
    byte[] baseline;
}
