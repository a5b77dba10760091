/*
 * Loads the partner list of one group from the cheering web service and turns each partner's XML
 * record into an UrgePartnerInfo. Each partner is written to the local database and also returned
 * to UrgePartnerListFragment in a broadcast. The request carries the group id and the caller's
 * LastUpdated value. A "0" code brings back a new LastUpdate plus an XML friend list, which is
 * parsed with dom4j. getPartnerInfo fills the LastUpdate and info extras on the intent it is
 * given, and onHandleIntent adds the code as "result" before sending it.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.UrgePartnerInfo;
import tw.quarevex.UrgePartnerListFragment;

public class GetFriendListByGroupIdService  extends MainService {

    //宣告 Handler
    public Handler mHandler;
    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this Handler is bound to the main looper.
        mHandler=new Handler();
    }

    public GetFriendListByGroupIdService() {

        super();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent IT=new Intent();
        String groupIdF=intent.getStringExtra("GroupIdF");
       // Both extras are null when the caller omits them, and they are passed on to the request
       // unchanged.
       String lastUpdated = intent.getStringExtra("LastUpdated");
        IT.setAction(UrgePartnerListFragment.GetUrgeFriendService);
        IT.addCategory(Intent.CATEGORY_DEFAULT);

        // getPartnerInfo adds LastUpdate and info to IT itself, so the extras it sets travel in
        // the same broadcast as the result code.
        String result = getPartnerInfo(IT,groupIdF, lastUpdated);
        IT.putExtra("result",result); //0為成功

        sendBroadcast(IT);
    }

    /**
     * Returns the text of GetFriendListByGroupIdV3Result, or an empty string if the request fails
     * before that value is read. Parsing errors after that point keep the code.
     */
    public String getPartnerInfo(Intent iT,String groupIdF, String lastUpdate)
    {
        String result="";
        ArrayList<UrgePartnerInfo> infoList = new ArrayList<UrgePartnerInfo>();

        try
        {
            String URL = "https://ws.vendor.example/WebService/Cheering.asmx";

            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD_NAME = "GetFriendListByGroupIdV3";
            final String SOAP_ACTION = "http://tempuri.org/GetFriendListByGroupIdV3";

            SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi = new PropertyInfo();
            pi.setName("id");
            // These three values are declared as String, while LastUpdated below has no type set
            // and is sent as whatever lastUpdate holds.
            pi.setType(String.class);
            pi.setValue(userinfo.getUserName());
            soapObject.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("password");
            pi.setType(String.class);
            pi.setValue(userinfo.getUserPwd());
            soapObject.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("groupIdF");
            pi.setType(String.class);
            pi.setValue(groupIdF);
            soapObject.addProperty(pi);

            pi = new PropertyInfo();
            pi.setName("LastUpdated");
            pi.setValue(lastUpdate);
            Log.d("partner0627","LastUpdated="+lastUpdate);

            soapObject.addProperty(pi);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.bodyOut = soapObject;
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(soapObject);

            HttpTransportGolden httpTransport = new HttpTransportGolden(URL);

            httpTransport.debug = false; //不開啟日志信息
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            SoapObject response=(SoapObject) soapEnvelope.bodyIn;

            result=response.getProperty(METHOD_NAME+"Result").toString();

            if(result.equals("0"))
            {
                //取回傳值
                String rLastUpdate=response.getProperty("LastUpdate").toString();
                Log.d("partner0627","回傳 lastUpdate = "+rLastUpdate);
                // This extra is set before the XML is parsed, so the receiver gets the new
                // LastUpdate even if parsing later throws.
                iT.putExtra("LastUpdate",rLastUpdate);

                String strXml=response.getProperty("friendList").toString();

                Log.d("partner0627","strXml="+strXml);

                // Text that is not well-formed XML throws here, so neither the info extra nor any
                // database row comes from this response.
                Document doc = DocumentHelper.parseText(strXml);

                Element node = doc.getRootElement();
                // Only direct children of the root named Friends are read. Other elements and
                // deeper nodes are ignored.
                List<Element> elements = node.elements("Friends"); //取出子節點細項

                for(int i=0; i<elements.size(); i++)
                {
                    UrgePartnerInfo info = new UrgePartnerInfo();
                    // These elements are required. element returns null for a missing one, and
                    // Integer.valueOf or Float.valueOf throw on text that is not a number. Either
                    // failure ends the whole loop in the outer catch.
                    info.setUserName(elements.get(i).element("Username").getText());
                    info.setHaveDays(Integer.valueOf(elements.get(i).element("haveDays").getText()));
                    Log.d("partner0415","user："+elements.get(i).element("Username").getText());
                    Log.d("partner0415","減重控制天數："+Integer.valueOf(elements.get(i).element("haveDays").getText()));
                    info.setFirstWeight(Float.valueOf(elements.get(i).element("FirstWeight").getText()));
                    info.setTargetWeight(Float.valueOf(elements.get(i).element("TargetWeight").getText()));
                    info.setLastWeight(Float.valueOf(elements.get(i).element("LastWeight").getText()));
                    info.setReduction(Float.valueOf(elements.get(i).element("Reduction").getText()));
                    info.setReachedRate(Float.valueOf(elements.get(i).element("ReachedRate").getText()));

                    info.setJoinState(elements.get(i).element("JoinState").getText());

                    // "-1", an empty string or text that is not a number all become 0, so one bad
                    // rate does not stop the partner from loading. For example, "82.5" gives 82.5f
                    // and "-1" gives 0f.
                    if(elements.get(i).element("BPReachedRate").getText().equals("-1")|| elements.get(i).element("BPReachedRate").getText().equals("")){
                        info.setBpReachedRate(0f);
                    }else{
                        try {
                            info.setBpReachedRate(Float.valueOf(elements.get(i).element("BPReachedRate").getText()));
                        } catch (NumberFormatException e) {
                            info.setBpReachedRate(0f);
                        }
                    }
                    if(elements.get(i).element("BGReachedRate").getText().equals("-1") || elements.get(i).element("BGReachedRate").getText().equals("")){
                        info.setBgReachedRate(0f);
                    }else{
                        try {
                            info.setBgReachedRate(Float.valueOf(elements.get(i).element("BGReachedRate").getText()));
                        } catch (NumberFormatException e) {
                            info.setBgReachedRate(0f);
                        }
                    }
                    //步數快照
                    if(elements.get(i).element("todaySteps")!=null){
                        info.setTodaySteps(Integer.valueOf(elements.get(i).element("todaySteps").getText()));
                    }else{
                        info.setTodaySteps(0);
                    }
                    if(elements.get(i).element("todayStepsReachedRate")!=null){
                        info.setTodayStepsReachedRate(Float.valueOf(elements.get(i).element("todayStepsReachedRate").getText()));
                    }else{
                        info.setTodayStepsReachedRate(0f);
                    }
                    if(elements.get(i).element("weekSteps")!=null){
                        info.setWeekSteps(Integer.valueOf(elements.get(i).element("weekSteps").getText()));
                    }else{
                        info.setWeekSteps(0);
                    }
                    if(elements.get(i).element("weekStepsReachedRate")!=null){
                        info.setWeekStepsReachedRate(Float.valueOf(elements.get(i).element("weekStepsReachedRate").getText()));
                    }else{
                        info.setWeekStepsReachedRate(0f);
                    }

                    infoList.add(info);

                    //寫入資料庫
                    dbHelper.updateUrgePartnerInfo(groupIdF,info,lastUpdate);
                }//end for

                // The list is attached only after every Friends element has parsed. If one fails
                // midway, result stays "0" and LastUpdate is set, but info is absent, even though
                // the earlier partners are already in the database.
                iT.putParcelableArrayListExtra("info",infoList); //回傳夥伴資料

            }
        }//end try
        catch (Exception e)
        {

        }//end catch

        return result;
    }//end getPartnerInfo
}//end class
