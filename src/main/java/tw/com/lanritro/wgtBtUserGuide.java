/*
 * onCreate sets up the custom title bar, then fills the title and the guide from the protected
 * titleText and guideText ids, which a subclass can replace before onCreate runs.
 * onClickTitleBarButton finishes the activity.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

/**
 * How to take a reading from a Bluetooth scale: the steps, and a title bar button that closes
 * the guide. bpBtUserGuide is the same screen with the blood pressure meter's texts.
 */
public class wgtBtUserGuide extends Activity {
	/**
	 * Fields rather than constants so that bpBtUserGuide's initializer can replace them;
	 * superclass field initializers run first, so the subclass values are the ones that stay.
	 */
	protected int titleText = R.string.wgt_bt_user_guide_title;
	protected int guideText = R.string.wgt_bt_user_guide;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; it returns false when the custom title is not applied,
		// and the title views may then be missing, hence the null checks.
		boolean featurebar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.bt_user_guide);
		if (featurebar)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		TextView tvTitle = (TextView) findViewById(R.id.textView1);
		if (tvTitle != null)
			tvTitle.setText(titleText);
		Button btnTitle = (Button) findViewById(R.id.btnTitle);
		if (btnTitle != null) {
			// Made visible and labelled close, as this screen uses the button to leave.
			btnTitle.setVisibility(View.VISIBLE);
			btnTitle.setText(R.string.close);
		}
		ImageView imgTitle = (ImageView) findViewById(R.id.imgView_title);
		if (imgTitle != null)
			imgTitle.setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.tvGuide)).setText(guideText);
	}

	public void onClickTitleBarButton(View view) {
		// Returns to the previous screen in the task.
		finish();
	}
}
