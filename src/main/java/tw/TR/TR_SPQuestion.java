/*
 * Builds the title bar for the base question screen: it installs the custom titlebar layout when
 * asked, then sets the question title, shows the send button and hides the title image.
 */
package tw.TR;

import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import tw.com.lanritro.SPQuestion;

public class TR_SPQuestion extends SPQuestion {
    @Override
    protected void initTitleBar(boolean hasCustomTitle) {
        // FEATURE_CUSTOM_TITLE swaps in the titlebar layout. When it is not requested, the views
        // looked up below may be absent, which is why each one is checked for null before use.
        if (hasCustomTitle) {
            Window window = getWindow();
            window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }

        TextView textView1 = (TextView) findViewById(R.id.textView1);
        if (textView1 != null) {
            textView1.setText(R.string.strspquestion);
            textView1.setVisibility(View.VISIBLE);
        }

        Button ivBtnTitleRight = (Button) findViewById(R.id.btnTitle);
        if (ivBtnTitleRight != null) {
            ivBtnTitleRight.setText(R.string.strSend);
            ivBtnTitleRight.setVisibility(View.VISIBLE);
        }

        ImageView imgView_title = (ImageView) findViewById(R.id.imgView_title);
        if (imgView_title != null) {
            // INVISIBLE rather than GONE, so the image keeps its space and the title layout does
            // not shift.
            imgView_title.setVisibility(View.INVISIBLE);
        }
    }
}
