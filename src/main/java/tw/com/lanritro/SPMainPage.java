/*
 * Lists service providers in a grid and opens SPApply for the one tapped. The list is fetched by
 * starting GetSPService; its broadcast reply is either a redirect code or provider XML, which
 * setSPInfo parses on a worker thread, downloading and caching profile pictures, before loadSPData
 * sets the grid's adapter on the UI thread. When SPApply reports a successful apply or cancel, a
 * result dialog is shown and its button fetches the list again. Both receivers live from onCreate
 * to onDestroy.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetSPService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.SPMainInfoAdapter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import tw.com.meldarix.wghserieslibrary.entity.SPMainInfo;

public class SPMainPage extends MainActivity{
	
	public static final String GetSPService=SoHappyParameter.appName+"_GET_SP_SERVICE";
	public static final String SPNotification=SoHappyParameter.appName+"_SP_NOTIFICATION";
	
	private GridView mGridMain;
	/**
	 * Replaced by setSPInfo on each non-empty reply; the grid's adapter is given whichever list
	 * object is current when loadSPData runs.
	 */
	private List<SPMainInfo> listSPMainInfo=new ArrayList<SPMainInfo>();
	private ProgressDialog progressDialog;
	
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
				
		boolean titileBarExist = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sp_main);
		
		if(titileBarExist)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
		}
		
        TextView tvTitle=(TextView)findViewById(R.id.textView1);
		if (tvTitle!=null)
		{
			tvTitle.setText(R.string.strSPMain);
		}
		
		Button btnTitle=(Button)findViewById(R.id.btnTitle);
		if (btnTitle!=null) 
		{
			btnTitle.setText(R.string.strSave);
			btnTitle.setVisibility(Button.INVISIBLE);
		}
		
		ImageView imgTitle=(ImageView)findViewById(R.id.imgView_title);
		if (imgTitle!=null) imgTitle.setVisibility(View.INVISIBLE);	
		
		IntentFilter getSPService=new IntentFilter(GetSPService);
		IntentFilter spNotification=new IntentFilter(SPNotification);
		
		getSPService.addCategory(Intent.CATEGORY_DEFAULT);
		spNotification.addCategory(Intent.CATEGORY_DEFAULT);
		
		registerReceiver(onGetSPService,getSPService);	
		registerReceiver(onSPNotification,spNotification);

		mGridMain = (GridView)findViewById(R.id.gvSPMain);
		
		// The fetch starts before the click listener is set; the reply arrives later through
		// onGetSPService, so the grid stays empty until then.
		getSPInfoService();

		try {
			mGridMain.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id)
				{
					try {
						// Items come from the adapter set by loadSPData; the six extras must keep
						// the key names SPApply reads in onCreate.
						SPMainInfo clsSPMainInfo=(SPMainInfo) parent.getItemAtPosition(position);
						
						Intent itMeasureAccount=new Intent();
						itMeasureAccount.setClass(SPMainPage.this, SPApply.class);
						itMeasureAccount.putExtra("url", clsSPMainInfo.getUrl());
						itMeasureAccount.putExtra("customerid", clsSPMainInfo.getCustomerID());
						itMeasureAccount.putExtra("spid", clsSPMainInfo.getSPID());
						itMeasureAccount.putExtra("status", clsSPMainInfo.getStatus());
						itMeasureAccount.putExtra("spname", clsSPMainInfo.getSPName());
						itMeasureAccount.putExtra("openreg", clsSPMainInfo.getOpenReg());
						
						startActivity(itMeasureAccount);
					} catch (Exception ee) {
						AlertDialog.Builder builder=new AlertDialog.Builder(SPMainPage.this);
						builder.setMessage(ee.toString());
						builder.show();
					}
				}	
			});
		} catch (Exception e) {
			AlertDialog.Builder builder=new AlertDialog.Builder(SPMainPage.this);
			builder.setMessage(e.toString());
			builder.show();
		}		
	}
	
 	public void onDestroy(){
 		super.onDestroy(); 		
 		unregisterReceiver(onGetSPService);
 		unregisterReceiver(onSPNotification);
 	} 
 	
 	BroadcastReceiver onGetSPService=new BroadcastReceiver()
 	{
 		public void onReceive(Context context,Intent intent)
 		{
			// Result "4" goes to the member-plan flow and "2" logs out. Any other value, or none
			// when the request failed, is treated as provider XML.
			if("4".equals(intent.getStringExtra("result")))
			{
				commonfun.goAndSetMemberPlan(SPMainPage.this, true);
			}
	        else if("2".equals(intent.getStringExtra("result")))
	        {
	        	commonfun.Logout(SPMainPage.this);
	        }
			else
			{	
				final String infoxml=intent.getStringExtra("infoxml");
				// Parsing runs on a new thread since setSPInfo may download pictures; it hands its
				// result back through runOnUiThread.
				new Thread(new Runnable() {
					public void run() {
						setSPInfo(infoxml);
					}
				}).start();
			}
			
			// Closes the progress dialog shown by getSPInfoService on every branch, while parsing
			// may still be running on the worker thread.
			if(progressDialog.isShowing())
				progressDialog.cancel();
 		}
 	};
 	
 	BroadcastReceiver onSPNotification=new BroadcastReceiver()
 	{
 		public void onReceive(Context context,Intent intent)
 		{
			String spName=intent.getExtras().getString("spname");
			int status=intent.getExtras().getInt("status");
			showSPResult(spName, status);
 		}
 	};
 	
 	/**
 	 * The status is the one SPApply had before the change, so 1201 means the service was just
 	 * cancelled and any other value means an apply succeeded.
 	 */
 	public void showSPResult(String spName, int status)
 	{
 		// 1201: 已取消服務
 		if(status==1201){
 			showCancelSPSuccessDialog(spName);
 		}
 		else {
 			showApplySPSuccessDialog(spName);
 		} 		
 	}
 	
	private void showApplySPSuccessDialog(String spName)
	{
		LayoutInflater factory = LayoutInflater.from(SPMainPage.this);
		final View textEntryView = factory.inflate(R.layout.center_titled_on_dialog, null);
		TextView tvTitle=(TextView)textEntryView.findViewById(R.id.tvTitle);

		AlertDialog dialog=new AlertDialog.Builder(SPMainPage.this)
		.setCancelable(false)
		.setPositiveButton("確定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog , int which)
			{
				// Confirming fetches the list again so the grid shows the new status.
				getSPInfoService();
			}
		})
		.create();
		
		tvTitle.setText("申請成功");
		
		TextView tvLine2=(TextView)textEntryView.findViewById(R.id.tvLine2);
		tvLine2.setText("「"+spName+"」的專業團隊將成為您體重控制的好幫手！");
		
		dialog.setView(textEntryView);
		dialog.show();
	}
  	
	private void showCancelSPSuccessDialog(String spName)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(SPMainPage.this);
		builder.setTitle("")
		.setCancelable(false)
		.setPositiveButton("確定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				getSPInfoService();
			}
		});
		
		AlertDialog dialog = builder.create();
		LayoutInflater factory = LayoutInflater.from(SPMainPage.this);
		final View textEntryView = factory.inflate(R.layout.center_text_dialog, null);
		
		TextView tvMessage=(TextView)textEntryView.findViewById(R.id.tvMessage);
		tvMessage.setText("您已取消「"+spName+"」所提供的線上體重控制指導服務！");
		
		dialog.setView(textEntryView);
		dialog.show();
	}
 	
 	/**
 	 * Expects provider entries as GetServiceProviders children of the root. An empty string shows
 	 * the no-connection toast and keeps the list; a null string, malformed XML or any failing
 	 * entry ends the whole parse in the catch, which shows the error, and loadSPData is then not
 	 * called.
 	 */
 	public void setSPInfo(String xmlSPInfo)
 	{
	 	 try {
	 		 if(!xmlSPInfo.equals(""))
	 		 {
	 			// Replaced only when XML arrived, so an empty reply leaves the previous list
	 			// intact. A new list, as the grid's adapter still shows the old one.
	 			listSPMainInfo=new ArrayList<SPMainInfo>();

	 			// 不解析外部實體
	 			SAXReader reader = new SAXReader();
	 			// Every external entity is answered with empty input, so a DOCTYPE reference is
	 			// never fetched.
	 			reader.setEntityResolver(new EntityResolver() {
	 				public InputSource resolveEntity(String publicId, String systemId) {
	 					return new InputSource(new StringReader(""));
	 				}
	 			});
	 			Document doc = reader.read(new StringReader(xmlSPInfo));
	 			Element root=doc.getRootElement();
	 			
	 			for(Iterator<Element> it=root.elements("GetServiceProviders").iterator();it.hasNext();)
	 			{
	 				Element spElement=it.next();
	 				
	 				// SPID, SPName, SPServiceLevel, SPDescription, Phone, CustomerID and
	 				// ProfileImgUrl are required: a missing one makes element() return null and
	 				// getText() throw, dropping every entry.
	 				String SPID=spElement.element("SPID").getText();
	 				String SPName=spElement.element("SPName").getText();
	 				String SPServiceLevel=spElement.element("SPServiceLevel").getText();
	 				String strSPDescription=spElement.element("SPDescription").getText();  
	 				String strPhone=spElement.element("Phone").getText();
	 				String strCustomerID=spElement.element("CustomerID").getText();  
	 				// Status defaults to 1200 and OpenReg to false when absent; Boolean.valueOf
	 				// gives true only for "true" in any letter case, so a value such as "1"
	 				// becomes false.
	 				String strStatus="1200";
	 				if(spElement.element("Status")!=null)
		 				strStatus=spElement.element("Status").getText();
		 			String strProfileImgUrl=spElement.element("ProfileImgUrl").getText(); 
		 			String strOpenReg="false";
		 			if(spElement.element("OpenReg")!=null)
		 				strOpenReg=spElement.element("OpenReg").getText();
	 				
	 				//輔助的Bitmap物件
	                Bitmap bitmap = null;
	 				
	 				// ProfileImgUrl取得檔名，不含路徑
		 			int index = 0;
		 			// lastIndexOf gives -1 when there is no slash, so the whole string is kept;
		 			// for example "img/a.jpg" gives index 3 and file name "a.jpg".
		 			index = strProfileImgUrl.lastIndexOf("/");
		 			String ProfileImgUrlFileName = strProfileImgUrl.substring(index + 1, strProfileImgUrl.length());
		 			
		 			// Names containing pic_mug_shot use the bundled drawable and skip both
		 			// download and cache.
		 			if (ProfileImgUrlFileName.contains("pic_mug_shot")) {
		 				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_mug_shot2);
					}
					else {
						// 本機端尚無此圖檔
						if (!dbHelper.CheckPicExist(ProfileImgUrlFileName)) {
							// 由網路下載
							bitmap = commonfun.getBitmapFromURL(strProfileImgUrl);
							if (bitmap != null) {
								// 存到本機端
								commonfun.saveBitmap(SPMainPage.this, ProfileImgUrlFileName, bitmap);
								// The name is recorded only when the download returned a bitmap,
								// so after a failed download CheckPicExist is asked again on the
								// next fetch.
								dbHelper.InsertPic(ProfileImgUrlFileName);
							}
						}
			 				
			 			// 讀入本機圖檔
			 			bitmap = commonfun.loadBitmap(SPMainPage.this, ProfileImgUrlFileName, 70);	
					}
	 				
	 				// Integer.valueOf throws on non-numeric SPID, CustomerID or Status text, which
	 				// also ends the whole parse.
	 				SPMainInfo clsSPInfo=new SPMainInfo(Integer.valueOf(SPID),
	 											  SPName,
	 											  SPServiceLevel,
	 											  strSPDescription,
	 								              strPhone,
	 								              Integer.valueOf(strCustomerID),
	 								            Integer.valueOf(strStatus),
	 										  bitmap,
	 										  Boolean.valueOf(strOpenReg));
	 				listSPMainInfo.add(clsSPInfo);
	 			}	            

		 		// The adapter is set on the UI thread because this method runs on the worker
		 		// thread started by onGetSPService.
		 		runOnUiThread(new Runnable() {
		 			public void run() {
		 				loadSPData();
		 			}
		 		});
	 		 }
	 		 else
	 			runOnUiThread(new Runnable() {
	 				public void run() {
	 					Toast.makeText(SPMainPage.this,"目前無網路連線", 2000).show();
	 				}
	 			});
	 	 } catch (final Exception e) {
	 		runOnUiThread(new Runnable() {
	 			public void run() {
	 				// An error that comes after the screen has closed shows nothing.
	 				if (isFinishing()) return;
	 				AlertDialog.Builder builder=new AlertDialog.Builder(SPMainPage.this);
	 				builder.setMessage(e.toString());
	 				builder.show();
	 			}
	 		});
	 	 }	 	 
 	}
 	
	public void getSPInfoService()
	{	
		// When commonfun.haveInternet reports no connection, no progress dialog is shown and no
		// fetch starts.
		if(commonfun.haveInternet(this, true))
		{
			progressDialog= ProgressDialog.show(this,"","處理中...", true);
			Intent getSPInfo=new Intent();
			// GetSPService here is the imported service class; a class literal takes a type, so
			// the action string field of the same name is not used.
			getSPInfo.setClass(this,GetSPService.class);
			startService(getSPInfo);
		}	
	}
	
	public void loadSPData()
	{
		// An empty list leaves the current adapter in place, so the grid keeps whatever it showed.
		if (listSPMainInfo.size()!=0) 
		{		
			mGridMain.setAdapter(new SPMainInfoAdapter(this,listSPMainInfo));
			return;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		Intent it = new Intent();	
		// Back always goes to the class named by ClassNameInfo.MyMainPageClass and finishes this
		// screen, instead of returning to the previous activity.
		it.setClass(SPMainPage.this, ClassNameInfo.MyMainPageClass);
		startActivity(it);
		this.finish();
	}
}
