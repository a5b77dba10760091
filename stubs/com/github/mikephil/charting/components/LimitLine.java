// Stand-in for MPAndroidChart's LimitLine: a marked value of an axis. The code only declares a
// field of this type.
package com.github.mikephil.charting.components;

/**
 * This stub has no members, while MPAndroidChart's LimitLine is built from a limit value and
 * carries a label.
 */
public class LimitLine extends ComponentBase {
}
