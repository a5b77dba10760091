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
 * How to take a reading from a Bluetooth blood pressure meter: the steps, and a title bar button that closes
 * the guide.
 */
public class bpBtUserGuide extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean featurebar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.bt_user_guide);
		if (featurebar)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

		TextView tvTitle = (TextView) findViewById(R.id.textView1);
		if (tvTitle != null)
			tvTitle.setText(R.string.bp_bt_user_guide_title);
		Button btnTitle = (Button) findViewById(R.id.btnTitle);
		if (btnTitle != null) {
			btnTitle.setVisibility(View.VISIBLE);
			btnTitle.setText(R.string.close);
		}
		ImageView imgTitle = (ImageView) findViewById(R.id.imgView_title);
		if (imgTitle != null)
			imgTitle.setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.tvGuide)).setText(R.string.bp_bt_user_guide);
	}

	public void onClickTitleBarButton(View view) {
		finish();
	}
}
