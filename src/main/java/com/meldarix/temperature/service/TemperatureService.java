/*
 * Base IntentService for the temperature upload services. Each instance builds its own
 * TemperatureServiceParamete, which holds the SOAP endpoint and action names, and the class
 * publishes action strings that callers and receivers share, plus one static date-time format. Its
 * own onHandleIntent does nothing, so work happens only in subclasses that override it.
 */
package com.meldarix.temperature.service;

import android.app.IntentService;
import android.content.Intent;

import java.text.SimpleDateFormat;

public class TemperatureService extends IntentService
{
	/**
	 * Created in the constructor, so it is ready before onCreate or onHandleIntent run; subclasses
	 * read the endpoint URL and SOAP action names from it.
	 */
	protected TemperatureServiceParamete pars;

	public static final String AddTemperatureRecordServiceFromNew = "AddTemperaturehRecordServiceFromNew";
	public static final String UpdateTemperatureRecordServiceFromNew = "UpdateTemperatureRecordServiceFromNew";
	public static final String UpdateTemperatureRecordServiceFromModify = "UpdateTemperatureRecordServiceFromModify";
	public static final String GetTemperatureRecordByDateServiceFromList = "GetTemperatureRecordByDateServiceFromList";
	public static final String GetTemperatureRecordByDateServiceFromChart = "GetTemperatureRecordByDateServiceFromChart";
	public static final String UpdateTemperatureRecordServiceFromList = "UpdateTemperatureRecordServiceFromList";
	public static final String SyncTemperatureRecordServiceFromList = "SyncTemperatureRecordServiceFromList";
	public static final String GetTemperatureRecordCountByVersionService = "GetTemperatureRecordCountByVersionService";
	public static final String GetTemperatureRecordCountByDateService = "GetTemperatureRecordCountByDateService";
	public static final String GetTemperatureRecordVersionService = "GetTemperatureRecordVersionService";
	public static final String DeleteTemperatureRecordService = "DeleteTemperatureRecordService";

	/**
	 * The pattern writes date and time separated by a literal T, with no time zone or fractional
	 * seconds; one static instance is shared by every user of the class.
	 */
	public static SimpleDateFormat FORMAT_ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	public TemperatureService()
	{
		// IntentService uses this name for its worker thread.
		super("TemperatureService");

		pars = new TemperatureServiceParamete();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{

	}
}
