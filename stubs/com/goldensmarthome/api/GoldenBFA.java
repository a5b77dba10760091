/*
 * Stand-in for GoldenBFA, a scale maker's body-fat analysis library (com.goldensmarthome.api) that no
 * registry serves. Only the members WS0202B00000000BleDevice calls. It reads weight and impedance from
 * the scale packet the driver hands over and applies textbook bioimpedance estimates (total body water
 * from height squared over impedance, lean mass from water, Katch-McArdle metabolism), not the maker's own
 * equations. Gender 0 is male, as in the driver.
 */
package com.goldensmarthome.api;

public class GoldenBFA {
    private static final GoldenBFA instance = new GoldenBFA();

    public static GoldenBFA getInstance() {
        return instance;
    }

    /**
     * packet: the scale's measurement bytes as 0..255. Bytes 1-3 hold the weight and byte 4 its
     * decimal exponent, bytes 13-15 the impedance and byte 16 its exponent. h is the height in cm.
     */
    public BFA_Data GetBFA(int[] packet, double h, int age, int gender) {
        double weight = value(packet, 1);
        double impedance = value(packet, 13);
        double metres = h / 100;
        double bmi = weight > 0 && h > 0 ? weight / (metres * metres) : 0;
        if (weight <= 0 || impedance <= 0)
            return new BFA_Data(bmi, 0, 0, 0, 0, 0);
        int male = gender == 0 ? 1 : 0;
        double water = 0.372 * h * h / impedance + 3.05 * male + 0.142 * weight - 0.069 * age;
        double lean = water / 0.732;
        double bone = lean * 0.055;
        double pbf = (weight - lean) / weight * 100;
        return new BFA_Data(bmi, pbf, lean - bone, 370 + 21.6 * lean, bone, water / weight * 100);
    }

    private static double value(int[] packet, int at) {
        if (packet == null || packet.length < at + 4)
            return 0;
        double v = packet[at] + packet[at + 1] * 256 + packet[at + 2] * 65536;
        return v / Math.pow(10, 256 - packet[at + 3]);
    }
}
