/*
 * Shows a DNA report screen with two product buttons, SB and SO, built from a JSON array passed in
 * the launching intent's "result" extra. Each array entry enables its product's button and starts
 * a background thread that calls Get. Get requests that product's report status and stores the
 * status code, plus the link when the code is "1", in the shared volatile fields. The click
 * handlers later read those fields on the UI thread to open the link in a viewer or show a toast.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.utility.MainActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.tempuri.ServerAddress;

public class DNA_Report extends MainActivity{
	public String DNA_Result,dnaurl,mappingid,ts,product,token;
	Button btn_SB,btn_SO;
	/**
	 * Volatile because the Get threads write these fields while the click handlers read them on
	 * the UI thread; a field stays null until its request has parsed an "s" value.
	 */
	public volatile String SB_url,SB_result,SO_url,SO_result;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature must be requested before setContentView, and the title layout
		// can only be applied after it.
		boolean isLink = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.dna__report);
		if(isLink)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		TextView tv = (TextView) findViewById(R.id.textView1);
		if(tv!=null) {
			tv.setText(R.string.strDNA);					
		}
		
		//隐藏标题栏右侧按键
		Button btnRight=(Button)findViewById(R.id.btnTitle);
		if(btnRight!=null)
		{
			btnRight.setText(R.string.strSave);
			btnRight.setVisibility(View.INVISIBLE);
		}
		ImageView ivRight=(ImageView)findViewById(R.id.imgView_title);
		if(ivRight!=null)
		{
			ivRight.setVisibility(View.INVISIBLE);
		}
		btn_SB=(Button)findViewById(R.id.btn_SB);
		btn_SO=(Button)findViewById(R.id.btn_SO);
		if(getIntent().getStringExtra("result")!=null)
		{
			DNA_Result=getIntent().getStringExtra("result");
			try{
				JSONArray result=new JSONArray(DNA_Result);
				// Any JSON error ends the loop in the empty catch below, so earlier entries keep
				// their enabled buttons and running requests while later entries are skipped.
				for (int i = 0; i < result.length(); i++) {
		        	if(result.getJSONObject(i) != null)
		        	{
		        		dnaurl=result.getJSONObject(i).getString("dnaurl");
		        		mappingid=result.getJSONObject(i).getString("mappingId");
		        		product=result.getJSONObject(i).getString("product");
		        		ts=result.getJSONObject(i).getString("ts");
		        		token=result.getJSONObject(i).getString("token");
		        		
		        		// An entry whose product is neither SB nor SO enables no button, but its
		        		// request still runs and its result is only returned.
		        		if (product.equals("SB"))
		        		{
		        			setButton(btn_SB,true);
		        		}	
		        		else if (product.equals("SO"))
		        		{
		        			setButton(btn_SO,true);
		        		}
		        		Log.d("DNA_Report", "dnaurl = " + dnaurl +
		        				" mappingid = " + mappingid +
		        				" product = " + product +
		        				" ts = " + ts);
		        		// The anonymous Runnable needs final locals, and the fields are
		        		// overwritten by the next entry, so each thread gets its own copy of this
		        		// entry's values.
		        		final String u=dnaurl,m=mappingid,p=product,t=ts,k=token;
		        		new Thread(new Runnable() {
		        			public void run() {
		        				Get(u,m,p,t,k);
		        			}
		        		}).start();
		        	}
				}
			}catch(Exception e)
			{
				
			}
		}
		
		
		btn_SB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null status means the request has not finished or failed before "s" was read;
				// any status other than "1" is appended to the toast, for example "(0)".
				if (SB_result!=null)
				{
					if (SB_result.equals("1"))
					{
						Uri uri = Uri.parse(SB_url);  
						Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(it);
					}
					else
					{
						Toast.makeText(DNA_Report.this,getResources().getString(R.string.network_not_stable)+"("+SB_result+")",Toast.LENGTH_LONG).show();	
					}
					
				}
				else
				{
					Toast.makeText(DNA_Report.this,getResources().getString(R.string.network_not_stable),Toast.LENGTH_LONG).show();	
				}
			}
		});
		
		btn_SO.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (SO_result!=null)
				{
					if (SO_result.equals("1"))
					{
						Uri uri = Uri.parse(SO_url);  
						Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						startActivity(it);
					}
					else
					{
						Toast.makeText(DNA_Report.this,getResources().getString(R.string.network_not_stable)+"("+SO_result+")",Toast.LENGTH_LONG).show();	
					}
					
				}
				else
				{
					Toast.makeText(DNA_Report.this,getResources().getString(R.string.network_not_stable),Toast.LENGTH_LONG).show();	
				}
			}
		});
	}
	
	public void setButton(Button b,boolean enable)
    {
    	if(enable)
    	{
    		b.setBackgroundResource(R.drawable.tabswitcher_short);
    		b.setEnabled(true);
    	}
    	else
    	{
    		b.setBackgroundResource(R.drawable.btn_disable);
    		b.setEnabled(false);
    	}    	
    }
	
	public String Get(String dnaurl,String mappingid,String product,String ts,String token)
	{
		OkHttpClient okHttpClient = new OkHttpClient();
		// Returned only when the request or its parsing throws before "s" is read; in that case
		// the product's fields are left unchanged.
		String result="404";
		dnaurl=dnaurl.replace("\\", "");
		Log.d("dnatest", "dnaurl = " + dnaurl);
		
		String url=dnaurl+"/"+mappingid+"/"+product+"/"+ts+"/"+token;
		Request request = new Request.Builder()
				.url(ServerAddress.map(url))
				.addHeader("Content-Type", "application/json")
				.build();
		try {
			Response response = okHttpClient.newCall(request).execute();

			String getResult = response.body().string();
			JSONObject jsonObject = new JSONObject(getResult);
			result = jsonObject.getString("s");
			if(product.equals("SB"))
			{
				SB_result=result;
				if(result.equals("1"))
				{
					SB_url=jsonObject.getString("url");
				}
			}
			else if (product.equals("SO"))
			{
				SO_result=result;
				if(result.equals("1"))
				{
					SO_url=jsonObject.getString("url");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
