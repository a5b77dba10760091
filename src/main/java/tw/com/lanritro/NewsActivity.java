/*
 * Lists news items fetched by GetNewsListService. onCreate registers a receiver for the
 * GetNewsList_Service action. When online, it starts the service behind a progress dialog; when
 * offline, it shows a dialog whose only button finishes the activity. The receiver parses the JSON
 * array in the reply into NewsData entries and binds them to the list through ListItemAdapter, or
 * shows an error dialog that closes the screen. Tapping an entry opens App_news_content with that
 * entry's URL.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetNewsListService;
import com.zendarel.utility.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;

public class NewsActivity extends MainActivity
{
	/**
	 * The service's reply must be broadcast with this same action, built from
	 * SoHappyParameter.appName, to reach onGetNewsList_Service.
	 */
	public static final String GetNewsList_Service= SoHappyParameter.appName + "_GETNEWSLISTSERVICE";
	private ProgressDialog progressDialog;
	/**
	 * Filled by the receiver and shared with the adapter and the click handler, so a list position
	 * indexes straight into it.
	 */
	private ArrayList<NewsData> mNewsDataList =  new ArrayList<NewsData>();
	private ListView mListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);  
		
		boolean isCustomTitle =requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.news);
		try
		{
			if(isCustomTitle)
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			TextView txtTitle = (TextView) findViewById(R.id.textView1);
			if(txtTitle!=null) txtTitle.setText(R.string.strnews);
			Button btnTitle=(Button)findViewById(R.id.btnTitle);
			if(btnTitle!=null) 
				btnTitle.setVisibility(View.INVISIBLE);
			
			ImageView imageTitle=(ImageView)findViewById(R.id.imgView_title);
			if(imageTitle!=null) 
				imageTitle.setVisibility(View.INVISIBLE);
			
			
			mListView = (ListView)findViewById(R.id.listView);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					NewsData newsData = mNewsDataList.get(position);
					
					Intent intent=new Intent();
					intent.setClass(NewsActivity.this, App_news_content.class);
					intent.putExtra("ThenNewsContent", true);
					// Only the URL identifies the item here; NewsID is always passed as "0".
					intent.putExtra("NewsID", "0");
					intent.putExtra("NewsURL", newsData.newsUrl);
					startActivity(intent);
					
				}
			});
			
			IntentFilter filter = new IntentFilter(GetNewsList_Service);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// The receiver is registered before the service starts, so the reply cannot arrive
			// unheard.
			registerReceiver(onGetNewsList_Service, filter);
			
			if(commonfun.haveInternet(this, false))
			{
				// The last two arguments make the dialog indeterminate and not cancelable, so the
				// user waits until the receiver closes it.
				progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true,false);
				Intent intent=new Intent();
				intent.setClass(this, GetNewsListService.class);
				startService(intent);
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(NewsActivity.this);
				LayoutInflater li = LayoutInflater.from(NewsActivity.this);
				View view = li.inflate(R.layout.center_text_dialog, null);
				TextView txtMessage = (TextView) view.findViewById(R.id.tvMessage);
				txtMessage.setText(getString(R.string.internet_error_please_try_again));
				builder.setView(view);
				builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener()
				{  
				    public void onClick(DialogInterface dialog, int id) 
				    {  
				    	finish();
				    }  
				}); 
				AlertDialog dialog = builder.create();
				// Neither an outside touch nor back dismisses this dialog, so the only way out is
				// the button, which finishes the activity.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			}
		}
		catch(Exception ex)
		{
			// Any exception during setup is passed to sendErrLog with a label naming this method.
			commonfun.sendErrLog(ex, this, "NewsActivity onCreate Exception");
		}
	}
	
    @Override
    public void onDestroy() 
    {
    	super.onDestroy();

        unregisterReceiver(onGetNewsList_Service);
    }
    
    BroadcastReceiver onGetNewsList_Service = new BroadcastReceiver() 
	{
    	// These fields belong to the receiver object and keep their values between replies; each
    	// branch below sets isError explicitly.
    	boolean isError = true;
    	String strMsg = "";
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(progressDialog!=null&&progressDialog.isShowing()) progressDialog.cancel();
			
			// Trimming lets a code with surrounding whitespace still match "0" or "5".
			String responseStr = intent.getExtras().getString("result").trim();
			
			if(responseStr.equals("0"))
			{
				isError = false;
				
				String jsonNews = intent.getStringExtra("jsonNews");
				
				try
				{
					JSONArray array = new JSONArray(jsonNews);
					
					// Each object needs all five keys, since getString throws on a missing one;
					// the catch turns any parse failure into the try-again message, and entries
					// added before the failure stay in the list.
					for(int i=0; i<array.length(); i++)
					{
						String serverId = array.getJSONObject(i).getString("serverId");
						String time = array.getJSONObject(i).getString("time");
						String title = array.getJSONObject(i).getString("title");
						String subtitle = array.getJSONObject(i).getString("subtitle");
						String newsUrl = array.getJSONObject(i).getString("newsUrl");
						
						mNewsDataList.add(new NewsData(serverId, time, title, subtitle, newsUrl));
					}
				}
				catch(Exception e)
				{
					isError = true;
					strMsg = getString(R.string.internet_error_please_try_again);
				}
			}
			else if(responseStr.equals("5"))
			{
				isError = true;
				strMsg = getString(R.string.current_no_news);
			}
			else
			{
				isError = true;
				strMsg = getString(R.string.wrong_unknown);
			}
			
			if(isError)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(NewsActivity.this);
				LayoutInflater li = LayoutInflater.from(NewsActivity.this);
				View view = li.inflate(R.layout.center_text_dialog, null);
				TextView txtMessage = (TextView) view.findViewById(R.id.tvMessage);
				txtMessage.setText(strMsg);
				builder.setView(view);
				builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener()
				{  
				    public void onClick(DialogInterface dialog, int id) 
				    {  
				    	finish();
				    }  
				}); 
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			}
			else
			{
				// The adapter wraps mNewsDataList itself, so the list shows exactly the entries
				// parsed from this reply.
				ListItemAdapter listadapter = new ListItemAdapter(NewsActivity.this, R.layout.news_item, mNewsDataList);
				mListView.setAdapter(listadapter);
			}
		}
	};
	
	private class NewsData
	{
		public String serverId;
		public String time;
		public String title;
		public String subtitle;
		public String newsUrl;
		
		public NewsData(String id, String time, String title, String sub, String url)
		{
			this.serverId = id;
			this.time = time;
			this.title = title;
			this.subtitle = sub;
			newsUrl = url;
		}
	}
	
	private class ListItemAdapter extends ArrayAdapter<NewsData>
	{
		int layoutResourceID;
		ArrayList<NewsData> listItems;
		
		public ListItemAdapter(Context context, int layoutResourceID, ArrayList<NewsData> items)
		{
			super(context, layoutResourceID, items);
			this.layoutResourceID=layoutResourceID;
			this.listItems = items; 
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = null;
	      	
	       // A fresh row is inflated for every position, and only the title and subtitle of the
	       // entry are displayed.
	       row = NewsActivity.this.getLayoutInflater().inflate(layoutResourceID, parent, false);
	       
	       TextView title = (TextView)row.findViewById(R.id.tvTitle);
	       TextView subTitle = (TextView)row.findViewById(R.id.tvSubTitle);
			
			NewsData target = listItems.get(position);
			
			title.setText(target.title);
			subTitle.setText(target.subtitle);
				
			return row;
		}
	}
}
