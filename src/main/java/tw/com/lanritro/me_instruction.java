/*
 * Shows the me_instruction layout under the app's custom title bar, titled with strMyTrophy and
 * with the title button hidden.
 */
package tw.com.lanritro;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.utility.ActivityNoMenu;

/**
 * How awards are earned: opened from the awards link of the award page (me_trophy).
 */
public class me_instruction extends ActivityNoMenu {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView and returns false when the custom
		// title cannot be used; the title views may then be missing, hence the null checks below.
		boolean isCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.me_instruction);
		if (isCustomTitle) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		if (textView1 != null) {
			textView1.setText(R.string.strMyTrophy);
		}
		Button button_title = (Button) findViewById(R.id.btnTitle);
		if (button_title != null) {
			// INVISIBLE keeps the button's space, so the title stays where it is.
			button_title.setVisibility(View.INVISIBLE);
		}
	}
}
