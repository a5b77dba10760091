/*
 * Shows an agreement page in a WebView. It reads an HTML asset chosen by screen orientation,
 * replaces every "{0}" with the spname extra and loads the result with zoom controls.
 */
package tw.com.lanritro;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.utility.ActivityNoMenu;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SPTreaty  extends ActivityNoMenu{

    private String spname;
    private WebView wvTreaty;
	private WebSettings websetting;
    
	@Override
    public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		boolean isMenu = false;
		isMenu=requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 	        
	    setContentView(R.layout.sp_treaty);
	    if(isMenu) getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
	    TextView textView=(TextView)findViewById(R.id.textView1);
	    if(textView!=null){  
	       textView.setText(R.string.strSPTreaty);	
        }
	    Button button=(Button)findViewById(R.id.btnTitle);
	    if(button!=null) button.setVisibility(View.INVISIBLE);
	     
	    ImageView imageview=(ImageView)findViewById(R.id.imgView_title);  
	    if(imageview!=null)	imageview.setVisibility(View.INVISIBLE);
	       
		// Read without a null check, so this screen must be started with extras that hold spname.
		spname = this.getIntent().getExtras().getString("spname");		
		
		String contract = "";
		AssetManager asset_manager = getAssets();
		int mOrientation = getResources().getConfiguration().orientation;
		try 
		{
			InputStream is = null;
			// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, which loads the big variant;
			// any other value uses the normal file.
			if(mOrientation != 2)
				is = new BufferedInputStream(asset_manager.open("sp_treaty.html"));	
			else
				is = new BufferedInputStream(asset_manager.open("sp_treaty_big.html"));
			
			int read = -1;
			// Copies the asset 2048 bytes at a time; toString() then decodes with the platform
			// default charset.
			byte[] buffer = new byte[2048];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while((read = is.read(buffer)) != -1)
				out.write(buffer, 0, read);
			contract = out.toString();
			is.close();
		} 
		catch (IOException e) 
		{
			// If the asset cannot be opened or read, the error is only printed; contract stays
			// empty and an empty page is loaded.
			e.printStackTrace();
		}
	    
	    // String.replace swaps every occurrence of "{0}", not just the first.
	    contract = contract.replace("{0}",spname);
	    
		wvTreaty = (WebView)findViewById(R.id.wvSPContract);
		websetting  = wvTreaty.getSettings();
		websetting.setBuiltInZoomControls(true);
		// A null base URL loads the page as in-memory data.
		wvTreaty.loadDataWithBaseURL(null, contract, "text/html", "UTF-8", null);
        
	}
	
}
