/*
 * Uploads locally stored sport records, each with up to nine pictures, to a SOAP web service, then
 * broadcasts whether the whole batch succeeded. onHandleIntent picks the broadcast action from the
 * caller name in the intent, runs uploadData and sends its boolean as the "result" extra.
 * uploadData sends one AddRecord or UpdateRecord request per record, and after each accepted reply
 * it writes the server id and a cleared update flag back through dbHelper. After a fully
 * successful batch it calls getSportPhotoUrl, which only logs the URL the server returns. dbHelper
 * and userinfo are inherited from MainService and shared by both request methods.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainService;

import java.io.IOException;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;
import org.xmlpull.v1.XmlPullParserException;

import tw.com.lanritro.NewOrEditSportRecord;
import tw.com.lanritro.SportCalendar;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

public class SportRecordUploadService extends MainService {
	/**
	 * Created in onCreate, so it is bound to the thread that runs the service's lifecycle
	 * callbacks rather than the worker thread that runs onHandleIntent.
	 */
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// The caller name must match exactly: SportCalendar.class.toString() yields "class "
		// followed by the fully qualified name. A missing extra makes Extra null, and the equals
		// call below then throws.
		String Extra = intent.getStringExtra("FromActivity") ;
		Parcelable[] Sptdatas = intent.getParcelableArrayExtra("SptDatas");
		Intent it = new Intent() ;
		if(Extra.equals(ClassNameInfo.NewOrEditSportRecordClass.toString())){
			it.setAction(NewOrEditSportRecord.UploadSportRecordService) ;
		}else if(Extra.equals(SportCalendar.class.toString())){
			it.setAction(SportCalendar.UploadSportRecordService) ;
		}
		// If the caller matched neither name, the broadcast still goes out, with this category but
		// no action.
		it.addCategory(Intent.CATEGORY_DEFAULT) ;
		
		// The broadcast is sent only after every record has been tried, so a receiver gets exactly
		// one boolean per intent.
		boolean result = uploadData(Sptdatas);
		it.putExtra("result",result) ;
		sendBroadcast(it);
	}
	
    
    /**
     * 上傳運動紀錄
     * @param Sptdatas  (運動記錄)
     * @return 回傳成功與否
     */
    public boolean uploadData(Parcelable[] Sptdatas){
    	Boolean sptUpload = false ;
    	boolean sptFailed = false ;
     try {
    	// Each reply coded 0 or 1 overwrites sptUpload. Any other code leaves it unchanged. A reply
    	// coded 1 also sets sptFailed, so the upload only succeeds if no record was refused.
    	for(int i=0;i<Sptdatas.length;i++){
    	// Each element must be a SportRecord. A failed cast, or a null array, lands in the catch
    	// at the bottom and makes the whole batch return false.
    	SportRecord sptRecord = (SportRecord) Sptdatas[i] ;	
    	// Picture slots 1–9 come from three queries of three slots each. Every query must return
    	// at least three entries or the indexing throws and the batch fails.
    	byte[][] btImgs = dbHelper.getSportPicturesBySportRecordIdPart1(sptRecord.getSportRecordId());
    	sptRecord.setBtImg1(btImgs[0]);
    	sptRecord.setBtImg2(btImgs[1]);
    	sptRecord.setBtImg3(btImgs[2]);
    	byte[][] btImgs1 = dbHelper.getSportPicturesBySportRecordIdPart2(sptRecord.getSportRecordId());
    	sptRecord.setBtImg4(btImgs1[0]);
    	sptRecord.setBtImg5(btImgs1[1]);
    	sptRecord.setBtImg6(btImgs1[2]);
    	byte[][] btImgs2 = dbHelper.getSportPicturesBySportRecordIdPart3(sptRecord.getSportRecordId());
    	sptRecord.setBtImg7(btImgs2[0]);
    	sptRecord.setBtImg8(btImgs2[1]);
    	sptRecord.setBtImg9(btImgs2[2]);    	
        
    	final String NAMESPACE = "http://tempuri.org/";
    	
    	
        // The sport type is stored as text and must parse as an integer, otherwise
        // NumberFormatException aborts the batch.
        int v_sportType = Integer.valueOf(sptRecord.getSportType()); //運動類型
        int v_sportMinutes = sptRecord.getRunMinutes();              //運動時間(分鐘)
        // The stored time uses slashes and a space, while the service expects an ISO-like
        // "yyyy-MM-ddTHH:mm:ss". For "yyyy/MM/dd HH:mm" the split on ':' gives two parts, so "T"
        // replaces the space and ":" plus get.getSecond() is appended. A value that already has
        // seconds only gets the dash and "T" substitutions.
        String str = sptRecord.getRecordTime().replace("/", "-");	
        String v_recordTime="";
        String[] timeSplit = str.split(":");
        if(timeSplit.length<3){
        	GetDateTimeUtil get = new GetDateTimeUtil();
        	v_recordTime = str.replace(" ", "T")+":"+get.getSecond();
        }else{
        v_recordTime = str.replace(" ", "T");                        //紀錄時間
        }
        String v_distance = sptRecord.getdistance();                 //運動距離(公里)
        int v_FootSteps =sptRecord.getfootsteps();                  //腳步數
        int v_calorie = (int) sptRecord.getCalorie();                 //消耗卡路里
        String v_automeasure = sptRecord.getautomeasure() ;          // autoMeasure
        String v_memo = sptRecord.getTextRemark();                   //備註
        int v_sportId = sptRecord.getServerId();                     //伺服器上運動紀錄ID
        // A server id of 0 means the record has never been uploaded, so it is added. Any other id
        // updates the existing server copy, and that id is sent as sportId below. The same test
        // later selects which result property to read.
        final String urlName ;
        SoapObject sopAddorEdit = null ;
        if(v_sportId == 0){
        sopAddorEdit = new SoapObject(NAMESPACE, "AddRecord");
        urlName = NAMESPACE + "AddRecord";
        }else{
        sopAddorEdit = new SoapObject(NAMESPACE, "UpdateRecord");
        urlName = NAMESPACE + "UpdateRecord";
        }
        // ksoap2 serializes the properties in the order they are added, so each new field is
        // appended in sequence after the credentials.
        PropertyInfo pi = new PropertyInfo();       
        pi.setName("id");
        pi.setValue(userinfo.getUserName());
        sopAddorEdit.addProperty(pi);
        
        PropertyInfo pw = new PropertyInfo();
        pw.setName("password");
        pw.setValue(userinfo.getUserPwd());
        sopAddorEdit.addProperty(pw);
        
        PropertyInfo pst= new PropertyInfo();   
        pst.setName("sportType");  
        pst.setValue(v_sportType);
        sopAddorEdit.addProperty(pst);
        
        PropertyInfo psm=new PropertyInfo();
        psm.setName("sportMinutes");
        psm.setValue(v_sportMinutes);
        sopAddorEdit.addProperty(psm);
        
        PropertyInfo prt= new PropertyInfo();
        prt.setName("recordTime");
        prt.setValue(v_recordTime);
        sopAddorEdit.addProperty(prt);
        
        PropertyInfo pd=new PropertyInfo();
        pd.setName("distance");
        // A record with no distance is sent as "0" instead of a null value.
        if(v_distance==null){
        	v_distance = "0" ;
        }
        pd.setValue(v_distance);
        sopAddorEdit.addProperty(pd);
        
        PropertyInfo pfs=new PropertyInfo();
        pfs.setName("footSteps");
        pfs.setValue(v_FootSteps);
        sopAddorEdit.addProperty(pfs);
         
        PropertyInfo pc=new PropertyInfo();  
        pc.setName("calorie");
        pc.setValue(v_calorie);
        sopAddorEdit.addProperty(pc);	
        
        PropertyInfo pam=new PropertyInfo();  
        pam.setName("autoMeasure");
        pam.setValue(v_automeasure);
        sopAddorEdit.addProperty(pam);	
        
        PropertyInfo pm=new PropertyInfo();  
        pm.setName("memo");
        pm.setValue(v_memo);
        sopAddorEdit.addProperty(pm);
        
        if(v_sportId != 0){
        PropertyInfo psi = new PropertyInfo();  
        psi.setName("sportId");
        psi.setValue(v_sportId);
        sopAddorEdit.addProperty(psi);
        }

        // Each non-null picture is Base64-encoded and sent as img1…img9. Null slots are omitted
        // from the request rather than sent empty.
        if(sptRecord.getBtImg1()!=null){
        	String bfimg64 = null ;
    		bfimg64 = Base64.encode(sptRecord.getBtImg1());	
    		StringBuffer afimg64 = new StringBuffer(bfimg64);			   		
    		sopAddorEdit.addProperty("img1", afimg64.toString());
        }
        if(sptRecord.getBtImg2()!=null){
        	String bfimg64 = null ;
    		bfimg64 = Base64.encode(sptRecord.getBtImg2());	
    		StringBuffer afimg64 = new StringBuffer(bfimg64);			   		
        sopAddorEdit.addProperty("img2", afimg64.toString());
        }
        if(sptRecord.getBtImg3()!=null){
        	String bfimg64 = null ;
    		bfimg64 = Base64.encode(sptRecord.getBtImg3());	
    		StringBuffer afimg64 = new StringBuffer(bfimg64);			   		
        sopAddorEdit.addProperty("img3", afimg64.toString());
        }
        if(sptRecord.getBtImg4()!=null){
        	String bfimg64 = null ;
    		bfimg64 = Base64.encode(sptRecord.getBtImg4());	
    		StringBuffer afimg64 = new StringBuffer(bfimg64);			   		
        sopAddorEdit.addProperty("img4", afimg64.toString());
        }
        if(sptRecord.getBtImg5()!=null){
        	String bfimg64 = null ;
    		bfimg64 = Base64.encode(sptRecord.getBtImg5());	
    		StringBuffer afimg64 = new StringBuffer(bfimg64);			   		
        sopAddorEdit.addProperty("img5", afimg64.toString());
        }
        if(sptRecord.getBtImg6()!=null){
        	String bfimg64 = null ;
    		bfimg64 = Base64.encode(sptRecord.getBtImg6());	
    		StringBuffer afimg64 = new StringBuffer(bfimg64);			   		
        sopAddorEdit.addProperty("img6", afimg64.toString());
        }
        if(sptRecord.getBtImg7()!=null){
        	String bfimg64 = null ;
    		bfimg64 = Base64.encode(sptRecord.getBtImg7());	
    		StringBuffer afimg64 = new StringBuffer(bfimg64);			   		
        sopAddorEdit.addProperty("img7", afimg64.toString());
        }
        if(sptRecord.getBtImg8()!=null){
        	String bfimg64 = null ;
    		bfimg64 = Base64.encode(sptRecord.getBtImg8());	
    		StringBuffer afimg64 = new StringBuffer(bfimg64);			   		
        sopAddorEdit.addProperty("img8", afimg64.toString());
        }
        if(sptRecord.getBtImg9()!=null){
        	String bfimg64 = null ;
    		bfimg64 = Base64.encode(sptRecord.getBtImg9());	
    		StringBuffer afimg64 = new StringBuffer(bfimg64);			   		
        sopAddorEdit.addProperty("img9", afimg64.toString());
        }
        
        // dotNet = true makes ksoap2 use the encoding style that .NET ASMX services expect.
        // Registering MarshalDate lets java.util.Date values be serialized.
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.bodyOut = sopAddorEdit;
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(sopAddorEdit);
        new MarshalDate().register(soapEnvelope);
        /** http transport object **/
		HttpTransportGolden httpTransport = new HttpTransportGolden(
				"https://service.example/WebService/Sport.asmx");
		httpTransport.debug = false;
		
		// Transport or XML parse errors propagate to the outer catch. Records processed earlier in
		// the loop keep the local updates already written for them.
		httpTransport.call(urlName, soapEnvelope);
		
		SoapObject soap = (SoapObject) soapEnvelope.bodyIn;
		int sportRecodeAddResult ;
		if(v_sportId == 0){
		sportRecodeAddResult  = Integer.valueOf(soap.getProperty("AddRecordResult").toString());
		}else{
		sportRecodeAddResult  = Integer.valueOf(soap.getProperty("UpdateRecordResult").toString());	
		}
		Log.i("SportRecordUploadService",String.valueOf(sportRecodeAddResult));
		
		// Code 0 means accepted. Only an AddRecord reply carries the new serverId, which is stored
		// so the next upload of this record becomes an update. Setting the update flag to 0 marks
		// the local copy as synced.
		if (sportRecodeAddResult == 0) {
			if(v_sportId == 0){
			int serverId = Integer.valueOf(soap.getProperty("serverId").toString());
			sptRecord.setServerId(serverId);
			}
			sptRecord.setUpdateFlag(0);
			dbHelper.updateSportRecord(sptRecord);
			sptUpload = true ;
		} else if (sportRecodeAddResult == 1) {
			sptUpload = false; // 同步失敗
			sptFailed = true ;
		}
		
    	}
    	// For reply codes 0 then 2 the result is true. For 1 then 0 it is false even though the
    	// last record was accepted. An empty array leaves sptUpload false, so nothing is uploaded
    	// and false is returned.
    	if(sptUpload && !sptFailed){
       //上傳完抓ServerId 上伺服器照片 
    		int ServerId = dbHelper.getLatestSeverId();
    		getSportPhotoUrl(ServerId);
    		return true ;
    	}else{
    		return false ;
    	}   
     }catch(Exception e){
    	 return false ;
     }
    }
    
    /**
     * get sport photo url
     * */
    public void getSportPhotoUrl(int sportRecordId) {
        final String NAMESPACE = "http://tempuri.org/";
        final String SOAP_ACTION_EDIT = NAMESPACE + "GetSportPhotoUrl";
        SoapObject sopAddorEdit ;
        sopAddorEdit = new SoapObject(NAMESPACE, "GetSportPhotoUrl");

        PropertyInfo pi = new PropertyInfo();       
        pi.setName("id");
        pi.setValue(userinfo.getUserName());
        sopAddorEdit.addProperty(pi);
        
        PropertyInfo pw = new PropertyInfo();
        pw.setName("password");
        pw.setValue(userinfo.getUserPwd());
        sopAddorEdit.addProperty(pw);
        
        PropertyInfo pbrm = new PropertyInfo();
        pbrm.setName("sportRecordId");
        // The id is sent as decimal text, so 42 becomes "42".
        pbrm.setValue(Integer.valueOf(sportRecordId).toString());
        sopAddorEdit.addProperty(pbrm);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
        soapEnvelope.bodyOut = sopAddorEdit;
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(sopAddorEdit);
        new MarshalDate().register(soapEnvelope);
        /** http transport object **/
        HttpTransportGolden httpTransport = new HttpTransportGolden(
                "https://service.example/WebService/Sport.asmx");
        httpTransport.debug = false;
        
        try {
            httpTransport.call(SOAP_ACTION_EDIT, soapEnvelope);
        }catch (IOException e) {
            Log.i("SPORT_GETSPORTPHOTOURL IOException","error msg is "+e.toString());
            e.printStackTrace();
        }catch(XmlPullParserException e){
            Log.i("SPORT_GETSPORTPHOTOURL XmlPullParserException","error msg is "+e.toString());
            e.printStackTrace();
        }
        SoapObject soap = (SoapObject) soapEnvelope.bodyIn;
        int romoveCVResult = Integer.valueOf(soap.getProperty("GetSportPhotoUrlResult").toString());
        // Only code 0 carries a "url" property. It is logged and not stored or returned.
        if (romoveCVResult == 0) {
            String photoUrl = soap.getProperty("url").toString();
            Log.i("GetSportPhotoUrl","photoUrl is "+photoUrl);
        }
       
    }
    
  //Toast流程  
    private class DisplayToast implements Runnable { 
        /**
         * The message shown by run, fixed at construction.
         */
        String mText; 
     
        public DisplayToast(String text) { 
          mText = text; 
        } 
     
        /**
         * Toast needs a thread with a Looper. The service context is used because no activity is
         * available here.
         */
        public void run(){ 
          Toast.makeText(SportRecordUploadService.this, mText, Toast.LENGTH_SHORT).show(); 
        } 
      } 

}
