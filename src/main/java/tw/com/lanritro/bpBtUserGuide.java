/*
 * This instance initializer runs after the parent's field initializers and before
 * wgtBtUserGuide.onCreate reads the ids, so only the two texts differ.
 */
package tw.com.lanritro;

import cn.com.tianruihealth.R;

/**
 * How to take a reading from a Bluetooth blood pressure meter: the scale guide's screen with the
 * meter's texts.
 */
public class bpBtUserGuide extends wgtBtUserGuide {
	{
		titleText = R.string.bp_bt_user_guide_title;
		guideText = R.string.bp_bt_user_guide;
	}
}
