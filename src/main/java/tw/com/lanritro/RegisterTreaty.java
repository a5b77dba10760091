/*
 * Shows an agreement page in a WebView loaded from the app's bundled assets, with the title bar
 * reduced to a heading. The "type" extra picks terms when it equals "terms" and the policy
 * otherwise, and the default locale picks the page's language, while landscape always shows one
 * larger page.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import java.util.Locale;

public class RegisterTreaty extends Activity {

	private WebSettings websetting;
	private WebView wvTreaty=null;
	
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView; its result says whether the
		// custom title is available, and only then is the titlebar layout installed after the
		// content.
		boolean titileBarExist = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.my_treaty);
		
		if(titileBarExist)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
		}
		
		// Defaults to empty so a missing extra compares without a null and falls to the policy
		// branch, for both the heading and the page.
		String strKind="";
		if (getIntent().hasExtra("type"))
			strKind=getIntent().getStringExtra("type");
		
		TextView tvTitle=(TextView)findViewById(R.id.textView1);
		if (tvTitle!=null)
		{	
			if (strKind.equals("terms"))
			{
				tvTitle.setText(R.string.agreement_terms);
			}
			else
			{	
				tvTitle.setText(R.string.agreement_policy);
			}
		}	

		Button btnTitle=(Button)findViewById(R.id.btnTitle);
		if (btnTitle!=null) btnTitle.setVisibility(View.INVISIBLE);
		
		ImageView imgTitle=(ImageView)findViewById(R.id.imgView_title);
		if (imgTitle!=null) imgTitle.setVisibility(View.INVISIBLE);
		
		//啟用my_treaty.xml中的WebView 
		wvTreaty = (WebView)findViewById(R.id.wvMyContract);
		//websetting主要是進行網頁屬性的設定
		websetting = wvTreaty.getSettings();
		//縮放比例可調
		websetting.setBuiltInZoomControls(true);
		// 隱藏縮放按鈕
		websetting.setDisplayZoomControls(false);
		
		// 2 is the landscape orientation constant; in landscape the same page is shown for terms
		// and policy and for every locale.
		if(getResources().getConfiguration().orientation == 2)
		{
			//這裡是選擇要顯示的網頁檔
			wvTreaty.loadUrl("file:///android_asset/my_treaty_big.html");
		}
		else
		{	
			// Chinese is matched on both language and country, while English and Thai match on
			// language alone; any other locale, such as zh with country HK, falls through to the
			// Taiwan Chinese file.
			if (strKind.equals("terms"))
			{	
				if(Locale.getDefault().getLanguage().equals("zh")
						&& Locale.getDefault().getCountry().equals("TW"))
				{
					wvTreaty.loadUrl("file:///android_asset/terms_zh-tw.htm");
				}
				else if(Locale.getDefault().getLanguage().equals("zh")
						&& Locale.getDefault().getCountry().equals("CN"))
				{
					wvTreaty.loadUrl("file:///android_asset/terms_zh-cn.htm");
				}
				else if(Locale.getDefault().getLanguage().equals("en"))
				{
					wvTreaty.loadUrl("file:///android_asset/terms_en-us.htm");
				}
				else if(Locale.getDefault().getLanguage().equals("th"))
				{
					wvTreaty.loadUrl("file:///android_asset/terms_th-th.htm");
				}
				else
				{	
					//這裡是選擇要顯示的網頁檔
					wvTreaty.loadUrl("file:///android_asset/terms_zh-tw.htm");
				}	
			}
			else
			{	
				//這裡是選擇要顯示的網頁檔
				if(Locale.getDefault().getLanguage().equals("zh")
						&& Locale.getDefault().getCountry().equals("TW"))
				{
					wvTreaty.loadUrl("file:///android_asset/policy_zh-tw.htm");
				}
				else if(Locale.getDefault().getLanguage().equals("zh")
						&& Locale.getDefault().getCountry().equals("CN"))
				{
					wvTreaty.loadUrl("file:///android_asset/policy_zh-cn.htm");
				}
				else if(Locale.getDefault().getLanguage().equals("en"))
				{
					wvTreaty.loadUrl("file:///android_asset/policy_en-us.htm");
				}
				else if(Locale.getDefault().getLanguage().equals("th"))
				{
					wvTreaty.loadUrl("file:///android_asset/policy_th-th.htm");
				}
				else
				{
					wvTreaty.loadUrl("file:///android_asset/policy_zh-tw.htm");
				}
			}	
		}
		
	}
}
