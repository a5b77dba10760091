/*
 * Overrides how a block of heart-rate samples read over BLE is stored. The samples, one every five
 * minutes from a start time, are laid onto a fixed grid of 288 slots per local day. The method
 * broadcasts the newest reading and its HH:mm time and writes the day's grid to the temp
 * heart-rate table. When the samples run past midnight, it writes a second grid for the following
 * day. Both writes are skipped unless isInThreeMonths accepts the start time.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.calrovia.ble.bean.PedometerHeartRateData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.com.lanritro.NewCalneZaRecord;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.entity.HeartRateRecord;

public class BleStartDataReceiveHeartRateFixService extends BleStartDataReceiveService
{
	private static final String TAG = "BleStartDataReceiveHeartRateFixService";

	@Override
	public void heartRateDataAccess(PedometerHeartRateData heartRateData, SimpleDateFormat mSdf, Calendar mCalendar, int id, DatabaseHelper db){
		System.out.println("heartRateData="+heartRateData);
		long hrDataCalUTC=heartRateData.getUtc(); //HR start time
		// getUtc is in seconds, hence the *1000 for Date; a value of 0 means no data and only
		// logs.
		if (hrDataCalUTC != 0) {
			String DateCal = mSdf.format(new Date(hrDataCalUTC * 1000)); //HR start time in Local Zone

			Log.d("Service", "BleStartDataReceiveHeartRateFixService: HR UTC:"+hrDataCalUTC+" to Local Time:"+DateCal);

			// mSdf must produce "<date> <HH:mm...>" text, because the date and time are taken by
			// splitting on the space and the colons.
			String timeString=DateCal.split(" ")[1];
			String[] currTime=timeString.split(":");
			int currHour=Integer.parseInt(currTime[0]);
			int currMin=Integer.parseInt(currTime[1]);
			// Each hour holds 12 slots, so 13:47 gives 13*12 + 47/5 = 156 + 9 = 165.
			int arrayIndex=currHour*12+currMin/5; //確認現在位置屬於 hr array 第幾個 element

			List<Integer> hrList = heartRateData.getHeartRates();
			// hrList must be non-empty, as its last element is read here and again for the
			// broadcast.
			Log.d("Service", "BleStartDataReceiveHeartRateFixService: BlePedoDataReceiving HR=" + hrList.get(hrList.size() - 1));

			// Sample k lies k*300 seconds after the start, so with 3 samples the newest is at
			// start+600.
			String DateCalLatestHR = mSdf.format(new Date((hrDataCalUTC + (hrList.size()-1)*(60*5)) * 1000));
			Intent rev_i = new Intent();
			rev_i.setAction(NewCalneZaRecord.BlePedoDataReceived);
			rev_i.addCategory(Intent.CATEGORY_DEFAULT);
			rev_i.putExtra("HeartRate", String.valueOf(hrList.get(hrList.size() - 1)));
			rev_i.putExtra("HeartRateTime", DateCalLatestHR.split(" ")[1].split(":")[0] + ":" + DateCalLatestHR.split(" ")[1].split(":")[1]);
			sendBroadcast(rev_i);

			// add HeartRateRecord to HeartRateRecordTemp
			StringBuilder heartRateValueArray=new StringBuilder();
			int listLength=hrList.size();
			Log.d("Service", "BleStartDataReceiveHeartRateFixService: arrayIndex="+arrayIndex+" listLength="+listLength);
			int count=0;
			//每日固定5分鐘間格
			for (int i=0; i<288;i++) {
				if (i<arrayIndex){
					if (heartRateValueArray.length() == 0) {
						heartRateValueArray = new StringBuilder("-1");
					} else {
						heartRateValueArray.append(",");
						heartRateValueArray.append("-1");
					}
					continue;
				}
				// Reached only when arrayIndex is 0, since for any later start the earlier slots
				// have already written -1.
				if (heartRateValueArray.length()==0){
					heartRateValueArray = new StringBuilder(String.valueOf(hrList.get(count)));
				}else if (count < hrList.size() && count < listLength) {
					heartRateValueArray.append(",");
					heartRateValueArray.append(hrList.get(count));
				}else {
					heartRateValueArray.append(",");
					heartRateValueArray.append("-1");
				}
				count++;
			}
			Log.d("Service", "BleStartDataReceiveHeartRateFixService: heartRateValueArray=" + heartRateValueArray);
			if (isInThreeMonths(hrDataCalUTC)) {
				String updataTime = mSdf.format(mCalendar.getTime());
				db.addOrUpdateHeartRateRecordTemp(new HeartRateRecord(id,
						DateCal.split(" ")[0],
						heartRateValueArray.toString(),
						0, 1, updataTime));
			}

			//若資料跨日，則要再補一日的資料
			int restMinDataCount=(288 - arrayIndex);		// 把剩下的 5分鐘間隔資料 畫完
			// Leftover samples start at index restMinDataCount; continuing the example, 288-280 =
			// 8 < 12, so the next day's grid starts with sample 8 at slot 0.
			if (restMinDataCount<listLength) {
				// The next day's start is the time of the first leftover sample,
				// restMinDataCount*300 seconds after the original start.
				long hrDataCalUTC1 = (hrDataCalUTC+restMinDataCount*(60*5)) ;
				DateCal = mSdf.format(new Date((hrDataCalUTC1) * 1000));
				Log.d("Service", "BleStartDataReceiveHeartRateFixService: Next HR UTC:"+(hrDataCalUTC1)+" to Local Time:"+DateCal);

				String DateCal1 = mSdf.format(new Date((hrDataCalUTC1) * 1000)); //HR start time in Local Zone

				// count starts at restMinDataCount, which the check above keeps below listLength,
				// so the first get is in range; only one extra day is written, and samples beyond
				// it are not stored.
				count=restMinDataCount;
				StringBuilder heartRateValueArray1=new StringBuilder();
				Log.d("Service", "BleStartDataReceiveHeartRateFixService: arrayIndex="+arrayIndex+" listLength="+listLength);
				for (int i=0;i<288;i++){
					if (heartRateValueArray1.length()==0){
						heartRateValueArray1 = new StringBuilder(String.valueOf(hrList.get(count)));
					}else if (count < listLength) {
						heartRateValueArray1.append(",");
						heartRateValueArray1.append(hrList.get(count));
					}else {
						heartRateValueArray1.append(",");
						heartRateValueArray1.append("-1");
					}
					count++;
				}
				Log.d("Service", "BleStartDataReceiveHeartRateFixService: Next heartRateValueArray=" + heartRateValueArray1);
				// This check passes the same original start time as the first one, not the next
				// day's start.
				if (isInThreeMonths(hrDataCalUTC)) {
					String updataTime1 = mSdf.format(mCalendar.getTime());
					db.addOrUpdateHeartRateRecordTemp(new HeartRateRecord(id,
							DateCal1.split(" ")[0],
							heartRateValueArray1.toString(),
							0, 1, updataTime1));
				}
			}
		} else {
			Log.d("Service", "BleStartDataReceiveHeartRateFixService: HR UTC = 0");
		}
	}
}
