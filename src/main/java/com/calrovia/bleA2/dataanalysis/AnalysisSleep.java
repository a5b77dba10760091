/*
 * Turns a list of pedometer records into sleep sessions. The earliest and latest record times are
 * snapped down to 5-minute boundaries. Each record is placed into parallel per-slot arrays holding
 * the slot time, sleep status and intensity level, and empty slots are filled in from the slot
 * before them. A scan then takes each run that opens at status 1 and closes at status 3, and keeps
 * that run's intensity digits as a string. analysisSleepData turns each kept run into deep,
 * shallow and wake minutes, a wake-up count and a quality level. Null or empty input returns null.
 */
package com.calrovia.bleA2.dataanalysis;

import com.calrovia.bleA2.bean.PedometerData;
import com.calrovia.bleA2.bean.SleepData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 睡眠算法
 */
public class AnalysisSleep {

	/**
	 * Shared parser for the record date strings; every timestamp here goes through it via
	 * stringToDate.
	 */
	public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	
	public static List<SleepData> analysisSleep(List<PedometerData> datas)
	{
		if (datas == null || datas.size() <= 0)
		{
			return null;
		}

		long start = 0;
		long end = 0;

		Calendar instance = Calendar.getInstance();

		// Seeds both bounds with the first record so the loop only has to widen them.
		start = stringToDate(datas.get(0).getDate()).getTime();
		end = start;
		for (PedometerData pedometerData : datas)
		{
			long time = stringToDate(pedometerData.getDate()).getTime();
			if (time < start)
			{
				start = time;
			}
			else if (time > end)
			{
				end = time;
			}
		}

		instance.setTimeInMillis(start);
		// Integer division floors the minute to its slot, e.g. 22:07:41 becomes 22:05:00; end and
		// each record are snapped the same way so that their slot indexes line up.
		int minute = instance.get(Calendar.MINUTE) / 5 * 5;
		instance.set(Calendar.MINUTE, minute);
		instance.set(Calendar.SECOND, 0);
		instance.set(Calendar.MILLISECOND, 0);
		start = instance.getTimeInMillis(); // 开始时间 取5分钟

		instance.setTimeInMillis(end);
		minute = instance.get(Calendar.MINUTE) / 5 * 5;
		instance.set(Calendar.MINUTE, minute);
		instance.set(Calendar.SECOND, 0);
		instance.set(Calendar.MILLISECOND, 0);
		end = instance.getTimeInMillis();

		// 开始时间和结束时间
		int length = (int) ((end - start) / (5 * 60 * 1000)) + 1; // 得到5分钟的总个数
		long[] times = new long[length];
		int[] status = new int[length];
		int[] intensity = new int[length];

		for (PedometerData pedometerData : datas)
		{
			instance.setTime(stringToDate(pedometerData.getDate()));
			minute = instance.get(Calendar.MINUTE) / 5 * 5;
			instance.set(Calendar.MINUTE, minute);
			instance.set(Calendar.SECOND, 0);
			instance.set(Calendar.MILLISECOND, 0);
			long time = instance.getTimeInMillis();
			// Records that land in the same slot overwrite one another, so the last one in list
			// order wins.
			int index = (int) ((time - start) / (5 * 60 * 1000));
			if (index >= 0 && index < length)
			{
				times[index] = time;
				status[index] = pedometerData.getSleepStatus();
				intensity[index] = pedometerData.getIntensityLevel();
			}
		}

		// 补全某些缺少睡眠数据的时间
		for (int i = 1; i < times.length; i++)
		{
			long time2 = times[i];
			// An unset slot still holds 0. Slot 0 is always set because the earliest record maps
			// to it, so times[i - 1] is filled before it is read.
			if (time2 <= 0)
			{
				times[i] = times[i - 1] + 5 * 60 * 1000;
				// Gaps that follow onset (status 1) become 2, then 3, then 0, so a gap after onset
				// closes the session at its second empty slot.
				if (status[i - 1] == 1)
				{
					status[i] = 2;
				}
				else if (status[i - 1] == 2)
				{
					status[i] = 3;
				}
				else
				{
					status[i] = 0;
				}
			}
		}
		

		SleepData sd = null;
		StringBuffer buffer;
		List<SleepData> list = new ArrayList<SleepData>();
		for (int i = 0; i < status.length; i++)
		{
			// A session opens at status 1 and ends at the first status 3; if a 0 comes first, the
			// session is dropped without being added.
			if (status[i] == 1)
			{
				sd = new SleepData();
				buffer = new StringBuffer();
				int x = i;
				for (x = i; x < status.length; x++)
				{
					if (status[x] == 0)
					{
						i = x;
						break;
					}
					if (status[x] == 1)
					{
						// Repeated status-1 slots overwrite this, so the start is the last
						// status-1 slot before the run moves on.
						sd.setStartTime(times[x]);
						buffer.append(intensity[x]);
					}
					else if (status[x] == 3)
					{
						sd.setEndTime(times[x]);
						buffer.append(intensity[x]);
						sd.setSleepStatus(buffer.toString());

						// 睡眠分析
						analysisSleepData(sd);
						list.add(sd);
						// Jumping i to x skips the slots already consumed, and the outer i++
						// resumes after them.
						i = x;
						break;
					}
					else
					{
						buffer.append(intensity[x]);
					}
				}
			}
		}

		return list;
	}
	
	/**
	 * 睡眠数据分析
	 */
	private static void analysisSleepData(SleepData data)
	{
		if (data == null)
		{
			return;
		}
		
		char[] array = data.getSleepStatusArray();
		int deep = 0;		// 深睡时间
		int shallow = 0; 	// 浅睡时间 
		int wake = 0;		// 醒来时间

		for(char c : array)
		{
			if(c == '0') 		// 深睡
			{
				deep += 5;
			}
			else if(c == '1')  	// 浅睡
			{
				shallow += 5;
			}
			else 				// 醒来
			{
				wake += 5;
			}
		}
		
		data.setDeepSleep(deep);
		data.setSomnolence(shallow);
		data.setWakeUp(wake);
		
		// 过滤醒来时间（大于等于2个22 , 23, 24, 25） (有 正则 匹配出所有匹配的次数)
		Pattern pattern = Pattern.compile("[2-5][2-5]+");
		Matcher matcher = pattern.matcher(data.getSleepStatus());
		int count = 0;
		while(matcher.find())
		{
			count++;
		}
		data.setTimeWakeUp(count);
		
		// 计算睡眠质量
		double avg = 1.0 * data.getDeepSleep() / (data.getWakeUp() + data.getDeepSleep() + data.getSomnolence());
		if(avg > 0.85) 			// 睡眠指数 > 0.85 睡眠质量好      0(优)
		{
			data.setAvgLevel(0);
		}
		else if(avg > 0.65)	    // 睡眠指数 > 0.65 睡眠质量一般      1(良)
		{
			data.setAvgLevel(1);
		}
		else  				    // 睡眠质量较差                                          2(差)
		{
			data.setAvgLevel(2);
		}
		
	}
	
	/**
	 * Prints the stack trace and returns null when the string does not match FORMAT.
	 */
	private static Date stringToDate(String str)
	{
		try {
			return FORMAT.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
}
