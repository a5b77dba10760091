// Stand-in for the LS band SDK's bean com.calrovia.ble.bean.PedometerInfo (vendor jar, not served): the band's info packet.
package com.calrovia.ble.bean;

public class PedometerInfo {
    private String macAddress, modelNumber, softwareVersion;

    public String getMacAddress() { return macAddress; }
    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }
    public String getModelNumber() { return modelNumber; }
    public void setModelNumber(String modelNumber) { this.modelNumber = modelNumber; }
    public String getSoftwareVersion() { return softwareVersion; }
    public void setSoftwareVersion(String softwareVersion) { this.softwareVersion = softwareVersion; }
}
