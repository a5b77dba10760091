/*
 * Builds the address strings and operation names a client needs to call a set of ASMX SOAP web
 * services, grouped by service endpoint (measurement, home, diet, sport, authentication, cheering,
 * membership, history, sleep, messaging and others). Each endpoint URL joins the shared server
 * base, a slash, WSServername and an .asmx file name. Each operation gets a pair of strings: the
 * name qualified by NAMESPACE, in the form an ASMX SOAP action takes, and the bare name left after
 * that prefix is stripped. Apart from the static server constants, every value is an instance
 * field set by an initializer, so callers need an object to read them. No call is made here; the
 * strings are only built.
 */
package com.zendarel.entity;

/**
 * Has no constructor logic, so creating an instance just runs every field initializer from top to
 * bottom, repeating all the concatenations and replace calls each time. The public non-final
 * fields CUSTOMER_ID, LoginID and LoginPwd can be reassigned on one instance without affecting any
 * other.
 */
public class SoHappyParameter {
	/**
	 * Static, so it is initialized once when the class loads, before any instance initializer
	 * runs; this is why every URL field below may read it wherever it is declared. Editing this
	 * value moves every endpoint built from it at once, for example the measurement endpoint
	 * becomes this base followed by /WebService/Measurement.asmx.
	 */
	public static final String WSServerURL = "https://cloud1.vitalcare.example";
	/**
	 * Copied from ClassNameInfo.CUSTOMER_ID when each instance is constructed. Because the copy is
	 * a String reference, reassigning the ClassNameInfo value later does not reach instances
	 * already built, and assigning this field on one instance leaves the shared value untouched.
	 */
	public String CUSTOMER_ID = ClassNameInfo.CUSTOMER_ID;

	/** 測試 */
	public String LoginID = "demo_user";
	/**
	 * Like LoginID this is public and writable: every new instance starts with the same default
	 * and any assignment stays on that instance only.
	 */
	public String LoginPwd = "YOUR_PASSWORD";

	/**
	 * Path segment placed between the server base and each .asmx file name, so every endpoint URL
	 * has the shape base, slash, WebService, slash, file name. Being static, it is ready before
	 * any instance field reads it.
	 */
	public static final String WSServername = "WebService";
	/**
	 * Read from ClassNameInfo.appName once, at class initialization, and shared by all instances,
	 * unlike CUSTOMER_ID, which is copied per instance.
	 */
	public static final String appName = ClassNameInfo.appName;
	/**
	 * A complete literal address held per instance; unlike the service URLs it is not built from
	 * WSServerURL, so changing the server base does not affect it.
	 */
	public final String appUrl = "https://play.google.com/store/apps/details?id=com.example.app&hl=zh_TW";

	/**
	 * Prefix of every qualified operation name except the shop login, which uses SHOP_NAMESPACE.
	 * It must stay declared above every field that reads it: instance initializers run in textual
	 * order, and an initializer that reads a later instance field by its simple name does not
	 * compile.
	 */
	public final String NAMESPACE = "http://tempuri.org/";

	/** MeasurementWebService */
	public final String MEASUREMENT_URL = WSServerURL + "/" + WSServername
			+ "/Measurement.asmx";
	/** 取得目前使用者血壓，血糖，體重，運動，飲食數據 */
	public final String MEASUREMENT_GETBEGINDATA = NAMESPACE
			+ "GetBeginingData";
	/**
	 * Every pair built this way strips the prefix with String.replace, which removes each literal
	 * occurrence of NAMESPACE. The qualified value is NAMESPACE followed by GetBeginingData, so
	 * the result is GetBeginingData. Because the bare form is derived, editing only the qualified
	 * field keeps both in step.
	 */
	public final String MEASUREMENT_GETBEGINDATA_METHOD = MEASUREMENT_GETBEGINDATA
			.replace(NAMESPACE, "");

	/** 取得血壓，血糖，體重，運動，飲食紀錄 */
	public final String MEASUREMENT_GETMEASUREINFO = NAMESPACE
			+ "GetMeasureInfo";
	/**
	 * Same derivation: removing the namespace prefix leaves GetMeasureInfo. An operation name that
	 * itself contained the namespace text would also lose that part, but none of the names here
	 * do.
	 */
	public final String MEASUREMENT_GETMEASUREINFO_METHOD = MEASUREMENT_GETMEASUREINFO
			.replace(NAMESPACE, "");

	/** 取得運動，飲食量測項目、熱量 */
	public final String MEASUREMENT_GETTARGETDATA = NAMESPACE + "GetTargetData";
	/**
	 * The bare value GetTargetData is what remains after the prefix is stripped; the qualified and
	 * bare forms both come from this one literal.
	 */
	public final String MEASUREMENT_GETTARGETDATA_METHOD = MEASUREMENT_GETTARGETDATA
			.replace(NAMESPACE, "");

	/** 上傳 */
	public final String MEASUREMENT_UPLASDMEASURE = NAMESPACE + "UploadMeasure";
	/**
	 * Derived from MEASUREMENT_UPLASDMEASURE, so renaming that field means updating this
	 * initializer as well; the bare value is UploadMeasure.
	 */
	public final String MEASUREMENT_UPLOADMEASURE_METHOD = MEASUREMENT_UPLASDMEASURE
			.replace(NAMESPACE, "");
	/**
	 * Each version of an operation is its own pair of strings rather than a parameter.
	 * UploadMeasure and UploadMeasureV3 both stay available, and choosing between them is left to
	 * the caller.
	 */
	public final String MEASUREMENT_UPLASDMEASURE_V3 = NAMESPACE
			+ "UploadMeasureV3";
	public final String MEASUREMENT_UPLOADMEASURE_V3_METHOD = MEASUREMENT_UPLASDMEASURE_V3
			.replace(NAMESPACE, "");

	/**
	 * The qualified string here, the namespace plus AddRecord, is identical to DIET_ADDRECORD,
	 * SPORT_ADDRECORD and GLU_ADDRECORD. Only the endpoint URL it is sent with, Measurement.asmx
	 * for this group, tells those operations apart, so the string alone does not identify a
	 * service.
	 */
	public final String MEASUREMENT_ADDRECORD = NAMESPACE + "AddRecord";
	public final String MEASUREMENT_ADDRECORD_METHOD = MEASUREMENT_ADDRECORD
			.replace(NAMESPACE, "");

	/**
	 * AddRecordV2 is likewise shared character for character with BP_ADDRECORD_V2 and
	 * GLU_ADDRECORD_V2; the URL picks the service.
	 */
	public final String MEASUREMENT_ADDRECORD_V2 = NAMESPACE + "AddRecordV2";
	public final String MEASUREMENT_ADDRECORD_V2_METHOD = MEASUREMENT_ADDRECORD_V2
			.replace(NAMESPACE, "");

	/**
	 * The version suffix is plain text appended to the name. Bare value: AddRecordV3.
	 */
	public final String MEASUREMENT_ADDRECORD_V3 = NAMESPACE + "AddRecordV3";
	public final String MEASUREMENT_ADDRECORD_V3_METHOD = MEASUREMENT_ADDRECORD_V3
			.replace(NAMESPACE, "");
	
	/**
	 * Same qualified string as BP_ADDRECORD_V4; only the URL separates the two.
	 */
	public final String MEASUREMENT_ADDRECORD_V4 = NAMESPACE + "AddRecordV4";
	public final String MEASUREMENT_ADDRECORD_V4_METHOD = MEASUREMENT_ADDRECORD_V4
			.replace(NAMESPACE, "");
	
	/**
	 * Same qualified string as BP_ADDRECORD_V6. Whether the server accepts a given version is not
	 * checked anywhere in this class.
	 */
	public final String MEASUREMENT_ADDRECORD_V6 = NAMESPACE + "AddRecordV6";
	public final String MEASUREMENT_ADDRECORD_V6_METHOD = MEASUREMENT_ADDRECORD_V6
			.replace(NAMESPACE, "");

	/**
	 * UpdateRecord is the same string used by the diet, sport, blood pressure and glucose update
	 * pairs.
	 */
	public final String MEASUREMENT_UPDATERECORD = NAMESPACE + "UpdateRecord";
	public final String MEASUREMENT_UPDATERECORD_METHOD = MEASUREMENT_UPDATERECORD
			.replace(NAMESPACE, "");

	public final String MEASUREMENT_UPDATERECORD_V2 = NAMESPACE
			+ "UpdateRecordV2";
	/**
	 * Update pairs put the version after METHOD (MEASUREMENT_UPDATERECORD_METHOD_V2), whereas the
	 * add pairs put it before; look under both patterns when searching for a pair.
	 */
	public final String MEASUREMENT_UPDATERECORD_METHOD_V2 = MEASUREMENT_UPDATERECORD_V2
			.replace(NAMESPACE, "");

	public final String MEASUREMENT_UPDATERECORD_V3 = NAMESPACE
			+ "UpdateRecordV3";
	/**
	 * Bare value UpdateRecordV3, identical to BP_UPDATERECORD_V3_METHOD.
	 */
	public final String MEASUREMENT_UPDATERECORD_METHOD_V3 = MEASUREMENT_UPDATERECORD_V3
			.replace(NAMESPACE, "");
	
	public final String MEASUREMENT_UPDATERECORD_V4 = NAMESPACE
			+ "UpdateRecordV4";
	/**
	 * Bare value UpdateRecordV4.
	 */
	public final String MEASUREMENT_UPDATERECORD_METHOD_V4 = MEASUREMENT_UPDATERECORD_V4
			.replace(NAMESPACE, "");

	public final String MEASUREMENT_GETVERSION = NAMESPACE
			+ "GetMRecordVersion";
	/**
	 * GetMRecordVersion, GetMRecordCountByVersion and SyncMRecord are three separate operations of
	 * this endpoint. The blood pressure (GetBPRecordVersion, GetBPRecordCountByVersion,
	 * SyncBPRecordV2) and blood sugar (GetBSRecordVersion, GetBSRecordCountByVersion,
	 * SyncBSRecord) groups repeat the same trio of names.
	 */
	public final String MEASUREMENT_GETVERSION_METHOD = MEASUREMENT_GETVERSION
			.replace(NAMESPACE, "");

	public final String MEASUREMENT_GETRECORDCOUNT = NAMESPACE
			+ "GetMRecordCountByVersion";
	/**
	 * Bare value GetMRecordCountByVersion.
	 */
	public final String MEASUREMENT_GETRECORDCOUNT_METHOD = MEASUREMENT_GETRECORDCOUNT
			.replace(NAMESPACE, "");

	public final String MEASUREMENT_GETSYNCRECORD = NAMESPACE + "SyncMRecord";
	/**
	 * Bare value SyncMRecord; the field name says GETSYNCRECORD, but the operation name has no
	 * Get.
	 */
	public final String MEASUREMENT_GETSYNCRECORD_METHOD = MEASUREMENT_GETSYNCRECORD
			.replace(NAMESPACE, "");

	public final String MEASUREMENT_DELETERECORD_V2 = NAMESPACE
			+ "DeleteRecordV2";
	/**
	 * DeleteRecordV2 is shared with BP_DELETERECORD_V2 and GLU_DELETERECORD_V2.
	 */
	public final String MEASUREMENT_DELETERECORD_METHOD_V2 = MEASUREMENT_DELETERECORD_V2
			.replace(NAMESPACE, "");
	
	public final String MEASUREMENT_ADDRECORD_L10N = NAMESPACE + "AddRecord_L10NV2";
	/**
	 * Only the namespace prefix is stripped, so the underscore stays and the bare value is
	 * AddRecord_L10NV2. This differs from SPORT_ADDRECORD_L10N, whose value has no V2.
	 */
	public final String MEASUREMENT_ADDRECORD_L10N_METHOD = MEASUREMENT_ADDRECORD_L10N
			.replace(NAMESPACE, "");
	
	/** HomeService */
	public final String ME_URL = WSServerURL + "/" + WSServername
			+ "/Home.asmx";
	/** 取得輪播資訊 **/
	public final String ME_GETAWARDINFO = NAMESPACE + "GetAwardInfo";
	/**
	 * Belongs with the Home.asmx URL above by its ME_ prefix; the bare value is GetAwardInfo.
	 */
	public final String ME_GETAWARDINFO_METHOD = ME_GETAWARDINFO.replace(
			NAMESPACE, "");
	public final String ME_GETNEWAWARDINFO = NAMESPACE + "GetNewAwardInfo_v2";
	/**
	 * The value carries its own lowercase suffix, so the bare name is GetNewAwardInfo_v2; replace
	 * does not change case.
	 */
	public final String ME_GETNEWAWARDINFO_METHOD = ME_GETNEWAWARDINFO.replace(
			NAMESPACE, "");
	/** 取得首頁資訊 **/
	public final String ME_GETHOMEINFO = NAMESPACE + "GetNewHomeInfo_v3";
	/**
	 * The field name has no version, but the value is GetNewHomeInfo_v3; the V4 pair below is a
	 * separate operation, GetNewHomeInfo_v4.
	 */
	public final String ME_GETHOMEINFO_METHOD = ME_GETHOMEINFO.replace(
			NAMESPACE, "");
	
	public final String ME_GETHOMEINFO_V4 = NAMESPACE + "GetNewHomeInfo_v4";
	public final String ME_GETHOMEINFO_V4_METHOD = ME_GETHOMEINFO_V4.replace(
			NAMESPACE, "");
	/** 取得新知資訊 **/
	public final String ME_GETNEWSLIST = NAMESPACE + "GetNewsList";
	/**
	 * Bare value GetNewsList.
	 */
	public final String ME_GETNEWSLIST_METHOD = ME_GETNEWSLIST.replace(
			NAMESPACE, "");

	/** DietService */
	public final String DIET_URL = WSServerURL + "/" + WSServername
			+ "/Diet.asmx";

	/** 取得食物資訊 */
	public final String DIET_GETMEALINFO = NAMESPACE + "GetMealInfo";
	/**
	 * Diet pairs start here and go with the Diet.asmx URL above; bare value GetMealInfo.
	 */
	public final String DIET_GETMEALINFO_METHOD = DIET_GETMEALINFO.replace(
			NAMESPACE, "");
	/** 取得餐別限制 */
	public final String DIET_GETMEALLIMIT = NAMESPACE + "GetMealLimit";
	public final String DIET_GETMEALLIMIT_METHOD = DIET_GETMEALLIMIT.replace(
			NAMESPACE, "");
	/** 取得飲食資訊 */
	public final String DIET_GETMEALTYPE = NAMESPACE + "GetMealType";
	/**
	 * Bare value GetMealType.
	 */
	public final String DIET_GETMEALTYPE_METHOD = DIET_GETMEALTYPE.replace(
			NAMESPACE, "");
	/** 上傳食物資料 */
	public final String DIET_UPLOADMEAL = NAMESPACE + "UploadMeal";
	public final String DIET_UPLOADMEAL_METHOD = DIET_UPLOADMEAL.replace(
			NAMESPACE, "");
	/** 上傳食物資料V4 */
	public final String DIET_UPLOADMEALRECORD = NAMESPACE + "UploadMealV4";
	/**
	 * Holds UploadMealV4, so the bare name is UploadMealV4 even though the field name says
	 * MEALRECORD.
	 */
	public final String DIET_UPLOADMEALRECORD_METHOD = DIET_UPLOADMEALRECORD
			.replace(NAMESPACE, "");

	public final String DIET_ADDRECORD = NAMESPACE + "AddRecord";
	/**
	 * DIET_ADDRECORD and DIET_UPDATERECORD equal the measurement, sport and glucose AddRecord and
	 * UpdateRecord strings exactly; the Diet.asmx URL is what routes them.
	 */
	public final String DIET_ADDRECORD_METHOD = DIET_ADDRECORD.replace(
			NAMESPACE, "");

	public final String DIET_UPDATERECORD = NAMESPACE + "UpdateRecord";
	public final String DIET_UPDATERECORD_METHOD = DIET_UPDATERECORD.replace(
			NAMESPACE, "");

	/** SportService */
	public final String SPORT_URL = WSServerURL + "/" + WSServername
			+ "/Sport.asmx";

	/** 取得運動資訊 */
	public final String SPORT_GETSPORTINFO = NAMESPACE + "GetSportInfo";
	/**
	 * Sport pairs go with Sport.asmx; bare value GetSportInfo.
	 */
	public final String SPORT_GETSPORTINFO_METHOD = SPORT_GETSPORTINFO
			.replace(NAMESPACE, "");
	/** 上傳運動資料 */
	public final String SPORT_UPLOADSPORTV2 = NAMESPACE + "UploadSportV2";
	public final String SPORT_UPLOADSPORTV2_METHOD = SPORT_UPLOADSPORTV2
			.replace(NAMESPACE, "");
	/** 上傳自動感應計步資料 */
	public final String SPORT_UPLOADSPORTCONFIG = NAMESPACE
			+ "UploadAutoSportConfigRecord";
	/**
	 * Bare value UploadAutoSportConfigRecord; the field name shortens it to UPLOADSPORTCONFIG.
	 */
	public final String SPORT_UPLOADSPORTCONFIG_METHOD = SPORT_UPLOADSPORTCONFIG
			.replace(NAMESPACE, "");
	/** 取得運動類型 */
	public final String SPORT_GETSPORTTYPES = NAMESPACE + "GetSportTypes";
	public final String SPORT_GETSPORTTYPES_METHOD = SPORT_GETSPORTTYPES
			.replace(NAMESPACE, "");
	/** 取得運動項目 */
	public final String SPORT_GETSPORTITEMS = NAMESPACE + "GetSportItems";
	public final String SPORT_GETSPORTITEMS_METHOD = SPORT_GETSPORTITEMS
			.replace(NAMESPACE, "");
	/** 取得運動圖片URL */
	public final String SPORT_GETSPORTPHOTOURL = NAMESPACE + "GetSportPhotoUrl";
	public final String SPORT_GETSPORTPHOTOURL_METHOD = SPORT_GETSPORTPHOTOURL
			.replace(NAMESPACE, "");

	public final String SPORT_ADDRECORD = NAMESPACE + "AddRecord";
	/**
	 * Shares its string with the other AddRecord pairs; the Sport.asmx URL separates it from them.
	 */
	public final String SPORT_ADDRECORD_METHOD = SPORT_ADDRECORD.replace(
			NAMESPACE, "");

	public final String SPORT_UPDATERECORD = NAMESPACE + "UpdateRecord";
	public final String SPORT_UPDATERECORD_METHOD = SPORT_UPDATERECORD
			.replace(NAMESPACE, "");

	public final String SPORT_ADDRECORD_JSON = NAMESPACE + "AddRingRecords";
	/**
	 * Holds AddRingRecords, a different operation from AddRecord despite ADDRECORD in the field
	 * name.
	 */
	public final String SPORT_ADDRECORD_JSON_METHOD = SPORT_ADDRECORD_JSON
			.replace(NAMESPACE, "");

	public final String SPORT_ADDRECORD_L10N = NAMESPACE + "AddRecord_L10N";
	/**
	 * Bare value AddRecord_L10N, without the V2 found on the measurement variant.
	 */
	public final String SPORT_ADDRECORD_L10N_METHOD = SPORT_ADDRECORD_L10N
			.replace(NAMESPACE, "");

	/** AuthenticateService */
	public final String AUTHENTICATE_URL = WSServerURL + "/" + WSServername
			+ "/Authenticate.asmx";

	/** 登入 */
	public final String AUTHENTICATE_LOGIN = NAMESPACE + "Login";
	/**
	 * Login, LoginV2, LoginByCustomerV3 and LoginByCustomerV4 are four distinct names on
	 * Authenticate.asmx; each keeps its own pair.
	 */
	public final String AUTHENTICATE_LOGIN_METHOD = AUTHENTICATE_LOGIN
			.replace(NAMESPACE, "");

	public final String AUTHENTICATE_LOGIN_V2 = NAMESPACE + "LoginV2";
	public final String AUTHENTICATE_LOGIN_METHOD_V2 = AUTHENTICATE_LOGIN_V2
			.replace(NAMESPACE, "");

	public final String AUTHENTICATE_LOGIN_BY_CUSTOMER_V3 = NAMESPACE
			+ "LoginByCustomerV3";
	public final String AUTHENTICATE_LOGIN_BY_CUSTOMER_METHOD_V3 = AUTHENTICATE_LOGIN_BY_CUSTOMER_V3
			.replace(NAMESPACE, "");
	
	public final String AUTHENTICATE_LOGIN_BY_CUSTOMER_V4 = NAMESPACE
			+ "LoginByCustomerV4";
	public final String AUTHENTICATE_LOGIN_BY_CUSTOMER_METHOD_V4 = AUTHENTICATE_LOGIN_BY_CUSTOMER_V4
			.replace(NAMESPACE, "");
	
	public final String AUTHENTICATE_GETACCOUNTBYMOBILENO = NAMESPACE
			+ "GetAccountByMobileNo";
	/**
	 * Bare value GetAccountByMobileNo.
	 */
	public final String AUTHENTICATE_GETACCOUNTBYMOBILENO_METHOD = AUTHENTICATE_GETACCOUNTBYMOBILENO
			.replace(NAMESPACE, "");
	
	public final String AUTH_SEND_EMAIL_TO_RESET_PASSWORD_V2 = NAMESPACE
			+ "SendEmailToResetPasswordV2";
	/**
	 * Uses the AUTH_ prefix rather than AUTHENTICATE_ but sits in the same block; bare value
	 * SendEmailToResetPasswordV2.
	 */
	public final String AUTH_SEND_EMAIL_TO_RESET_PASSWORD_V2_METHOD = AUTH_SEND_EMAIL_TO_RESET_PASSWORD_V2
			.replace(NAMESPACE, "");

	/** CheeringService */
	public final String CHEERING_URL = WSServerURL + "/" + WSServername
			+ "/Cheering.asmx";

	/** 新增群組 */
	public final String CHEERING_CREATEGROUP = NAMESPACE + "CreateGroupV2";
	/**
	 * Cheering pairs go with Cheering.asmx. The field name has no version, but the value is
	 * CreateGroupV2.
	 */
	public final String CHEERING_CREATEGROUP_METHOD = CHEERING_CREATEGROUP
			.replace(NAMESPACE, "");
	/** 判斷是否在群組中 */
	public final String CHEERING_GETCURRENTGROUP = NAMESPACE + "GetCurrentGroup";
	public final String CHEERING_GETCURRENTGROUP_METHOD = CHEERING_GETCURRENTGROUP
			.replace(NAMESPACE, "");
	/** 取得好友 */
	public final String CHEERING_GETFRIENDS = NAMESPACE + "GetFriends";
	public final String CHEERING_GETFRIENDS_METHOD = CHEERING_GETFRIENDS
			.replace(NAMESPACE, "");
	/** 取得鼓舞標記 */
	public final String CHEERING_GETMARKTYPE = NAMESPACE + "GetMarkType";
	public final String CHEERING_GETMARKTYPE_METHOD = CHEERING_GETMARKTYPE
			.replace(NAMESPACE, "");
	/** 取得鼓舞訊息 */
	public final String CHEERING_GETMESSAGE = NAMESPACE + "GetMessage";
	public final String CHEERING_GETMESSAGE_METHOD = CHEERING_GETMESSAGE
			.replace(NAMESPACE, "");
	/** 取得鼓舞紀錄 */
	public final String CHEERING_GETMESSAGEREPLAY = NAMESPACE
			+ "GetMessageReplayV2";
	/**
	 * The value is GetMessageReplayV2 even though the field name has no V2.
	 */
	public final String CHEERING_GETMESSAGEREPLAY_METHOD = CHEERING_GETMESSAGEREPLAY
			.replace(NAMESPACE, "");
	/** 加入群組 */
	public final String CHEERING_JOINGROUP = NAMESPACE + "JoinGroupV2";
	/**
	 * Holds JoinGroupV2, while QUITGROUP below holds QuitGroup with no suffix.
	 */
	public final String CHEERING_JOINGROUP_METHOD = CHEERING_JOINGROUP.replace(
			NAMESPACE, "");
	/** 退出群組 */
	public final String CHEERING_QUITGROUP = NAMESPACE + "QuitGroup";
	public final String CHEERING_QUITGROUP_METHOD = CHEERING_QUITGROUP.replace(
			NAMESPACE, "");
	/** 上傳鼓舞命令 */
	public final String CHEERING_UPLOADCOMMAND = NAMESPACE + "UploadCommand";
	public final String CHEERING_UPLOADCOMMAND_METHOD = CHEERING_UPLOADCOMMAND
			.replace(NAMESPACE, "");
	/** 上傳鼓舞回覆紀錄 */
	public final String CHEERING_UPLOADMESSAGEREPLAY = NAMESPACE
			+ "UploadMessageReplay";
	public final String CHEERING_UPLOADMESSAGEREPLAY_METHOD = CHEERING_UPLOADMESSAGEREPLAY
			.replace(NAMESPACE, "");
	/** 上傳鼓舞訊息 */
	public final String CHEERING_UPLOADMYMESSAGE = NAMESPACE + "UploadMyMessage";
	public final String CHEERING_UPLOADMYMESSAGE_METHOD = CHEERING_UPLOADMYMESSAGE
			.replace(NAMESPACE, "");

	/** 取得鼓動群組清單 */
	public final String CHEERING_GETGROUPLIST = NAMESPACE + "GetGroupListV2";
	public final String CHEERING_GETGROUPLIST_METHOD = CHEERING_GETGROUPLIST
			.replace(NAMESPACE, "");
	/** 依鼓舞群組ID取得好友圖片清單 */
	public final String CHEERING_GETFRIENDLISTBYGROUPID = NAMESPACE
			+ "GetFriendListByGroupIdV3";
	/**
	 * The value is GetFriendListByGroupIdV3.
	 */
	public final String CHEERING_GETFRIENDLISTBYGROUPID_METHOD = CHEERING_GETFRIENDLISTBYGROUPID
			.replace(NAMESPACE, "");
	/** 依鼓舞群組ID取得訊息與回覆清單 */
	public final String CHEERING_GETMESSAGELISTBYGROUPID = NAMESPACE
			+ "GetMessageListByGroupIdV2";
	public final String CHEERING_GETMESSAGELISTBYGROUPID_METHOD = CHEERING_GETMESSAGELISTBYGROUPID
			.replace(NAMESPACE, "");
	/** 依鼓舞群組ID離開群組 */
	public final String CHEERING_QUITGROUPBYGROUPID = NAMESPACE
			+ "QuitGroupByGroupIdV2";
	public final String CHEERING_QUITGROUPBYGROUPID_METHOD = CHEERING_QUITGROUPBYGROUPID
			.replace(NAMESPACE, "");
	/** 依鼓舞群組ID上傳訊息 */
	public final String CHEERING_UPLOADMESSAGEBYGROUPIDLIST = NAMESPACE
			+ "UploadMessageByGroupIdList";
	/**
	 * Bare value UploadMessageByGroupIdList; its L10N variant below abbreviates the name.
	 */
	public final String CHEERING_UPLOADMESSAGEBYGROUPIDLIST_METHOD = CHEERING_UPLOADMESSAGEBYGROUPIDLIST
			.replace(NAMESPACE, "");

	/** 取得群內步數排名 */
	public final String CHEERING_GETSTEPRANK = NAMESPACE + "GetStepRank";
	public final String CHEERING_GETSTEPRANK_METHOD = CHEERING_GETSTEPRANK
			.replace(NAMESPACE, "");

	/** 取得群內各成員最新步數 */
	public final String CHEERING_GETFRIENDPROFILELISTBYGROUPID = NAMESPACE
			+ "GetFriendProfileListByGroupId";
	public final String CHEERING_GETFRIENDPROFILELISTBYGROUPID_METHOD = CHEERING_GETFRIENDPROFILELISTBYGROUPID
			.replace(NAMESPACE, "");

	/** 取得訊息與回覆清單 */
	public final String CHEERING_GETMESSAGEREPLAY_L10N = NAMESPACE
			+ "GetMESReplay_L10N";
	/**
	 * The value is GetMESReplay_L10N, shortened from what the field name suggests; match the
	 * server with the value, not the field name.
	 */
	public final String CHEERING_GETMESSAGEREPLAY_L10N_METHOD = CHEERING_GETMESSAGEREPLAY_L10N
			.replace(NAMESPACE, "");

	/** 上傳鼓舞命令 */
	public final String CHEERING_UPLOADCOMMAND_L10N = NAMESPACE
			+ "UploadCommand_L10N";
	public final String CHEERING_UPLOADCOMMAND_L10N_METHOD = CHEERING_UPLOADCOMMAND_L10N
			.replace(NAMESPACE, "");

	/** 上傳鼓舞回覆紀錄 */
	public final String CHEERING_UPLOADMESSAGEREPLAY_L10N = NAMESPACE
			+ "UploadMessageReplay_L10N";
	public final String CHEERING_UPLOADMESSAGEREPLAY_L10N_METHOD = CHEERING_UPLOADMESSAGEREPLAY_L10N
			.replace(NAMESPACE, "");

	/** 依鼓舞群組ID上傳訊息 */
	public final String CHEERING_UPLOADMESSAGEBYGROUPIDLIST_L10N = NAMESPACE
			+ "UploadMESByGroupIdList_L10N";
	/**
	 * Bare value UploadMESByGroupIdList_L10N, again with MES in place of Message.
	 */
	public final String CHEERING_UPLOADMESSAGEBYGROUPIDLIST_L10N_METHOD = CHEERING_UPLOADMESSAGEBYGROUPIDLIST_L10N
			.replace(NAMESPACE, "");

	/** SP Service */
	public final String SP_URL = WSServerURL + "/" + WSServername + "/SP.asmx";
	/**
	 * Goes with SP.asmx but uses the GRATIFICATION_ prefix; bare value SendGratification.
	 */
	public final String GRATIFICATION_SEND = NAMESPACE + "SendGratification";
	public final String GRATIFICATION_SEND_METHOD = GRATIFICATION_SEND.replace(
			NAMESPACE, "");
	public final String SP_GETSERVICEPROVIDERS = NAMESPACE
			+ "GetServiceProviders_v2";
	/**
	 * The value has a lowercase suffix: GetServiceProviders_v2.
	 */
	public final String SP_GETSERVICEPROVIDERS_METHOD = SP_GETSERVICEPROVIDERS
			.replace(NAMESPACE, "");
	public final String SP_ADDSPCUSTOMER = NAMESPACE + "AddSPCustomer";
	public final String SP_ADDSPCUSTOMER_METHOD = SP_ADDSPCUSTOMER.replace(
			NAMESPACE, "");
	public final String SP_REJECTSP = NAMESPACE + "RejectSP";
	public final String SP_REJECTSP_METHOD = SP_REJECTSP.replace(NAMESPACE, "");
	public final String SP_GETWEEKCOMMENTS = NAMESPACE + "GetWeekComments";
	/**
	 * GetWeekComments on SP.asmx is a different operation from the SyncWCRecord and
	 * GetWeekCommentVersion pairs under WeekComment.asmx.
	 */
	public final String SP_GETWEEKCOMMENTS_METHOD = SP_GETWEEKCOMMENTS.replace(
			NAMESPACE, "");
	public final String SP_ADDUSERKEYBYUSER = NAMESPACE + "AddUserKeyByUser";
	public final String SP_ADDUSERKEYBYUSER_METHOD = SP_ADDUSERKEYBYUSER
			.replace(NAMESPACE, "");
	public final String SP_DELETEUSERKEYBYUSER = NAMESPACE
			+ "DeleteUserKeyByUser";
	public final String SP_DELETEUSERKEYBYUSER_METHOD = SP_DELETEUSERKEYBYUSER
			.replace(NAMESPACE, "");

	public final String SP_SET_STAR_RANKING = NAMESPACE + "SetStarRanking";
	/**
	 * Bare value SetStarRanking.
	 */
	public final String SP_SET_STAR_RANKING_METHOD = SP_SET_STAR_RANKING
			.replace(NAMESPACE, "");

	/**
	 * NurseService.asmx endpoint; its operations use the QUESTION_, SYNC_NURSE_QA and
	 * GET_NURSE_QA_VERSION prefixes rather than one shared prefix.
	 */
	public final String QUESTION_URL = WSServerURL + "/" + WSServername
			+ "/NurseService.asmx";
	public final String QUESTION_SEND = NAMESPACE + "SendQuestion";
	public final String QUESTION_SEND_METHOD = QUESTION_SEND.replace(NAMESPACE,
			"");

	public final String QUESTION_SEND_V2 = NAMESPACE + "SendQuestionV2";
	public final String QUESTION_SEND_V2_METHOD = QUESTION_SEND_V2.replace(
			NAMESPACE, "");

	public final String SYNC_NURSE_QA = NAMESPACE + "SyncQARecord";
	public final String SYNC_NURSE_QA_METHOD = SYNC_NURSE_QA.replace(NAMESPACE,
			"");
	public final String GET_NURSE_QA_VERSION = NAMESPACE + "GetNurseQAVersion";
	/**
	 * Bare value GetNurseQAVersion.
	 */
	public final String GET_NURSE_QA_VERSION_METHOD = GET_NURSE_QA_VERSION
			.replace(NAMESPACE, "");

	/**
	 * WeekComment.asmx endpoint for the SYNC_WEEK_COMMENTS and GET_WEEK_COMMENTS_VERSION pairs.
	 */
	public final String WEEK_COMMENT_URL = WSServerURL + "/" + WSServername
			+ "/WeekComment.asmx";
	public final String SYNC_WEEK_COMMENTS = NAMESPACE + "SyncWCRecord";
	public final String SYNC_WEEK_COMMENTS_METHOD = SYNC_WEEK_COMMENTS
			.replace(NAMESPACE, "");
	public final String GET_WEEK_COMMENTS_VERSION = NAMESPACE
			+ "GetWeekCommentVersion";
	public final String GET_WEEK_COMMENTS_VERSION_METHOD = GET_WEEK_COMMENTS_VERSION
			.replace(NAMESPACE, "");

	/**
	 * TOKEN_URL and PN_TOKEN_URL are two endpoints with different .asmx file names, each used
	 * exactly as written. The UpdateToken and DeleteToken pairs below share one TOKEN_ prefix and
	 * carry no URL of their own, so the caller decides which endpoint each goes to.
	 */
	public final String TOKEN_URL = WSServerURL + "/" + WSServername
	+ "/AndroidDeviceToken.asmx";
	public final String PN_TOKEN_URL = WSServerURL + "/" + WSServername
	+ "/aNDROIDpndEVICEtOKEN.asmx";

	public final String TOKEN_UPDATETOKEN = NAMESPACE + "UpdateToken";
	public final String TOKEN_UPDATETOKEN_METHOD = TOKEN_UPDATETOKEN.replace(
			NAMESPACE, "");
	public final String TOKEN_DELETE_TOKEN = NAMESPACE + "DeleteToken";
	/**
	 * Bare value DeleteToken.
	 */
	public final String TOKEN_DELETE_TOKEN_METHOD = TOKEN_DELETE_TOKEN.replace(
			NAMESPACE, "");

	public final String MR_URL = WSServerURL + "/" + WSServername
			+ "/MemberRegister.asmx";

	/**
	 * MemberRegister.asmx operations start here; the value is CheckUserExist.
	 */
	public final String MR_CHECKUSEREXIT = NAMESPACE + "CheckUserExist";
	public final String MR_CHECKUSEREXIT_METHOD = MR_CHECKUSEREXIT.replace(
			NAMESPACE, "");
	public final String MR_CREATENEWUSER = NAMESPACE + "CreateNewUser";
	public final String MR_CREATENEWUSER_METHOD = MR_CREATENEWUSER.replace(
			NAMESPACE, "");
	public final String MR_CREATENEWUSERV3 = NAMESPACE + "CreateNewUser_V3";
	/**
	 * The value is CreateNewUser_V3, with an underscore and capital V.
	 */
	public final String MR_CREATENEWUSERV3_METHOD = MR_CREATENEWUSERV3.replace(
			NAMESPACE, "");

	public final String MR_CREATENEWUSERNOVERIFICATIONENCRPTEDV2 = NAMESPACE
			+ "CreateUserNoVerificationEncryptedV2";
	/**
	 * Bare value CreateUserNoVerificationEncryptedV2.
	 */
	public final String MR_CREATENEWUSERNOVERIFICATIONENCRPTEDV2_METHOD = MR_CREATENEWUSERNOVERIFICATIONENCRPTEDV2
			.replace(NAMESPACE, "");

	public final String MR_UPDATEUSER = NAMESPACE + "UpdateUser";
	public final String MR_UPDATEUSER_METHOD = MR_UPDATEUSER.replace(NAMESPACE,
			"");

	public final String MR_UPDATEUSERENCRYPTEDV2 = NAMESPACE
			+ "UpdateUserEncryptedV2";
	/**
	 * Bare value UpdateUserEncryptedV2.
	 */
	public final String MR_UPDATEUSERENCRYPTEDV2_METHOD = MR_UPDATEUSERENCRYPTEDV2
			.replace(NAMESPACE, "");

	public final String MR_UPLOADPROFILEIMAGETOTEMP = NAMESPACE
			+ "UploadProfileImageToTemp";
	/**
	 * UploadProfileImageToTemp, DeleteTempProfileImage and DeleteProfileImage are separate pairs.
	 */
	public final String MR_UPLOADPROFILEIMAGETOTEMP_METHOD = MR_UPLOADPROFILEIMAGETOTEMP
			.replace(NAMESPACE, "");
	public final String MR_DELETETEMPPROFILEIMAGE = NAMESPACE
			+ "DeleteTempProfileImage";
	public final String MR_DELETETEMPPROFILEIMAGE_METHOD = MR_DELETETEMPPROFILEIMAGE
			.replace(NAMESPACE, "");
	public final String MR_DELETEPROFILEIMAGE = NAMESPACE
			+ "DeleteProfileImage";
	public final String MR_DELETEPROFILEIMAGE_METHOD = MR_DELETEPROFILEIMAGE
			.replace(NAMESPACE, "");

	public final String MR_GETUSERINFO = NAMESPACE + "GetUserInfo";
	public final String MR_GETUSERINFO_METHOD = MR_GETUSERINFO.replace(
			NAMESPACE, "");
	public final String MR_GETUSERINFOBY101GROUPMEMBER = NAMESPACE
			+ "GetUserInfoBy101GroupMember";
	public final String MR_GETUSERINFOBY101GROUPMEMBER_METHOD = MR_GETUSERINFOBY101GROUPMEMBER
			.replace(NAMESPACE, "");

	public final String MR_GETUSERINFOENCRYPTEDSERVICEENCRYPTEDV2 = NAMESPACE
			+ "GetUserInfoEncryptedV2";
	/**
	 * The field name repeats ENCRYPTED, but the value is just GetUserInfoEncryptedV2.
	 */
	public final String MR_GETUSERINFOENCRYPTEDSERVICEENCRYPTEDV2_METHOD = MR_GETUSERINFOENCRYPTEDSERVICEENCRYPTEDV2
			.replace(NAMESPACE, "");

	public final String MR_SENDVERIFICATIONEMAIL = NAMESPACE
			+ "SendVerificationEmailV2";
	public final String MR_SENDVERIFICATIONEMAIL_METHOD = MR_SENDVERIFICATIONEMAIL
			.replace(NAMESPACE, "");

	public final String MR_GET_MEASURE_TIMES = NAMESPACE + "GetMeasureTimesSET";
	/**
	 * The value GetMeasureTimesSET ends in capitals; the matching upload below is
	 * UPMeasureTimesSET.
	 */
	public final String MR_GET_MEASURE_TIMES_METHOD = MR_GET_MEASURE_TIMES
			.replace(NAMESPACE, "");

	public final String MR_ADD_MEASURE_TIMES = NAMESPACE + "UPMeasureTimesSET";
	public final String MR_ADD_MEASURE_TIMES_METHOD = MR_ADD_MEASURE_TIMES
			.replace(NAMESPACE, "");

	public final String PLAN_URL = WSServerURL + "/" + WSServername
			+ "/Plan.asmx";

	/**
	 * Plan.asmx operations: UpdateMemberPlan, GetMemberPlan and GetGender.
	 */
	public final String PLAN_UPDATEMEMBERPLAN = NAMESPACE + "UpdateMemberPlan";
	public final String PLAN_UPDATEMEMBERPLAN_METHOD = PLAN_UPDATEMEMBERPLAN
			.replace(NAMESPACE, "");

	public final String PLAN_GETMEMBERPLAN = NAMESPACE + "GetMemberPlan";
	public final String PLAN_GETMEMBERPLAN_METHOD = PLAN_GETMEMBERPLAN.replace(
			NAMESPACE, "");

	public final String PLAN_GETGENDER = NAMESPACE + "GetGender";
	public final String PLAN_GETGENDER_METHOD = PLAN_GETGENDER
			.replace(NAMESPACE, "");

	public final String BP_URL = WSServerURL + "/" + WSServername
			+ "/BloodPreasure.asmx";

	/**
	 * BP_ pairs go with the BP_URL endpoint above; the value AddRecordV2 is shared with other
	 * services.
	 */
	public final String BP_ADDRECORD_V2 = NAMESPACE + "AddRecordV2";
	public final String BP_ADDRECORD_V2_METHOD = BP_ADDRECORD_V2.replace(
			NAMESPACE, "");

	public final String BP_UPDATERECORD = NAMESPACE + "UpdateRecord";
	public final String BP_UPDATERECORD_METHOD = BP_UPDATERECORD.replace(
			NAMESPACE, "");
	public final String BP_DELETERECORD = NAMESPACE + "DeleteRecord";
	public final String BP_DELETERECORD_METHOD = BP_DELETERECORD.replace(
			NAMESPACE, "");

	public final String BP_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BP = NAMESPACE
			+ "SendEmailToEmergentContactPersonByBP";
	/**
	 * Bare value SendEmailToEmergentContactPersonByBP; the glucose block has the matching ByBS
	 * pair.
	 */
	public final String BP_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BP_METHOD = BP_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BP
			.replace(NAMESPACE, "");

	public final String BP_ADDRECORD_V4 = NAMESPACE + "AddRecordV4";
	public final String BP_ADDRECORD_V4_METHOD = BP_ADDRECORD_V4.replace(
			NAMESPACE, "");
	
	public final String BP_ADDRECORD_V6 = NAMESPACE + "AddRecordV6";
	public final String BP_ADDRECORD_V6_METHOD = BP_ADDRECORD_V6.replace(
			NAMESPACE, "");

	public final String BP_UPDATERECORD_V3 = NAMESPACE + "UpdateRecordV3";
	public final String BP_UPDATERECORD_V3_METHOD = BP_UPDATERECORD_V3.replace(
			NAMESPACE, "");
	
	public final String BP_UPDATERECORD_V6 = NAMESPACE + "UpdateRecordV6";
	public final String BP_UPDATERECORD_V6_METHOD = BP_UPDATERECORD_V6.replace(
			NAMESPACE, "");

	public final String BLOODPRESSURE_GETVERSION = NAMESPACE + "GetBPRecordVersion";
	/**
	 * Uses the BLOODPRESSURE_ prefix but belongs with the BP_ group; bare value
	 * GetBPRecordVersion.
	 */
	public final String BLOODPRESSURE_GETVERSION_METHOD = BLOODPRESSURE_GETVERSION.replace(NAMESPACE,
			"");

	public final String BP_GETRECORDCOUNT = NAMESPACE
			+ "GetBPRecordCountByVersion";
	public final String BP_GETRECORDCOUNT_METHOD = BP_GETRECORDCOUNT.replace(
			NAMESPACE, "");

	public final String BP_GETSYNCRECORD_V2 = NAMESPACE + "SyncBPRecordV2";
	/**
	 * Bare value SyncBPRecordV2.
	 */
	public final String BP_GETSYNCRECORD_V2_METHOD = BP_GETSYNCRECORD_V2
			.replace(NAMESPACE, "");

	public final String BP_DELETERECORD_V2 = NAMESPACE + "DeleteRecordV2";
	public final String BP_DELETERECORD_V2_METHOD = BP_DELETERECORD_V2.replace(
			NAMESPACE, "");
	
	public final String BP_GETBLOODPRESSUREBYDATE = NAMESPACE
			+ "GetBloodPressureByDate";
	/**
	 * Bare value GetBloodPressureByDate.
	 */
	public final String BP_GETBLOODPRESSUREBYDATE_METHOD = BP_GETBLOODPRESSUREBYDATE
			.replace(NAMESPACE, "");
	
	public final String GLU_URL = WSServerURL + "/" + WSServername
			+ "/BloodSugar.asmx";

	public final String GLU_ADDRECORD = NAMESPACE + "AddRecord";
	/**
	 * Glucose pairs go with BloodSugar.asmx, and AddRecord here equals the other AddRecord
	 * strings.
	 */
	public final String GLU_ADDRECORD_METHOD = GLU_ADDRECORD.replace(NAMESPACE,
			"");
	public final String GLU_ADDRECORD_V2 = NAMESPACE + "AddRecordV2";
	public final String GLU_ADDRECORD_V2_METHOD = GLU_ADDRECORD_V2.replace(
			NAMESPACE, "");

	public final String GLU_UPDATERECORD = NAMESPACE + "UpdateRecord";
	public final String GLU_UPDATERECORD_METHOD = GLU_UPDATERECORD.replace(
			NAMESPACE, "");
	public final String GLU_UPDATERECORD_V2 = NAMESPACE + "UpdateRecordV2";
	public final String GLU_UPDATERECORD_V2_METHOD = GLU_UPDATERECORD_V2
			.replace(NAMESPACE, "");

	public final String GLU_DELETERECORD = NAMESPACE + "DeleteRecord";
	public final String GLU_DELETERECORD_METHOD = GLU_DELETERECORD.replace(
			NAMESPACE, "");

	public final String GLU_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BS = NAMESPACE
			+ "SendEmailToEmergentContactPersonByBS";
	/**
	 * Bare value SendEmailToEmergentContactPersonByBS.
	 */
	public final String GLU_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BS_METHOD = GLU_SEND_EMAIL_TO_EMERGENT_CONTACT_PERSON_BY_BS
			.replace(NAMESPACE, "");

	public final String GLU_GETVERSION = NAMESPACE + "GetBSRecordVersion";
	public final String GLU_GETVERSION_METHOD = GLU_GETVERSION.replace(
			NAMESPACE, "");

	public final String GLU_GETRECORDCOUNT = NAMESPACE
			+ "GetBSRecordCountByVersion";
	public final String GLU_GETRECORDCOUNT_METHOD = GLU_GETRECORDCOUNT.replace(
			NAMESPACE, "");

	public final String GLU_GETSYNCRECORD = NAMESPACE + "SyncBSRecord";
	/**
	 * Bare value SyncBSRecord, with no version, unlike SyncBPRecordV2.
	 */
	public final String GLU_GETSYNCRECORD_METHOD = GLU_GETSYNCRECORD.replace(
			NAMESPACE, "");

	public final String GLU_DELETERECORD_V2 = NAMESPACE + "DeleteRecordV2";
	public final String GLU_DELETERECORD_V2_METHOD = GLU_DELETERECORD_V2
			.replace(NAMESPACE, "");

	public final String HIS_URL = WSServerURL + "/" + WSServername
			+ "/HistoryRecord.asmx";

	public final String HIS_GETBLOODRECORD_V2 = NAMESPACE + "GetBloodRecordV2";
	/**
	 * HistoryRecord.asmx pairs start here; blood records exist as V2 and, further down, V4.
	 */
	public final String HIS_GETBLOODRECORD_V2_METHOD = HIS_GETBLOODRECORD_V2
			.replace(NAMESPACE, "");

	public final String HIS_GETSUGARRECORD = NAMESPACE + "GetSugarRecord";
	public final String HIS_GETSUGARRECORD_METHOD = HIS_GETSUGARRECORD
			.replace(NAMESPACE, "");

	public final String HIS_GETSUGARRECORD_V2 = NAMESPACE + "GetSugarRecordV2";
	public final String HIS_GETSUGARRECORD_V2_METHOD = HIS_GETSUGARRECORD_V2
			.replace(NAMESPACE, "");

	public final String HIS_GETWEIGHTRECORD = NAMESPACE + "GetWeightRecord";
	public final String HIS_GETWEIGHTRECORD_METHOD = HIS_GETWEIGHTRECORD
			.replace(NAMESPACE, "");

	public final String HIS_GETWEIGHTRECORD_V3 = NAMESPACE
			+ "GetWeightRecordV3";
	/**
	 * Weight history has an unversioned pair and V3, V4, V5 and V6 pairs, each a separate
	 * operation name.
	 */
	public final String HIS_GETWEIGHTRECORD_METHOD_V3 = HIS_GETWEIGHTRECORD_V3
			.replace(NAMESPACE, "");

	public final String HIS_GETWEIGHTRECORD_V4 = NAMESPACE
			+ "GetWeightRecordV4";
	public final String HIS_GETWEIGHTRECORD_METHOD_V4 = HIS_GETWEIGHTRECORD_V4
			.replace(NAMESPACE, "");
	
	public final String HIS_GETWEIGHTRECORD_V5 = NAMESPACE
			+ "GetWeightRecordV5";
	public final String HIS_GETWEIGHTRECORD_METHOD_V5 = HIS_GETWEIGHTRECORD_V5
			.replace(NAMESPACE, "");

	public final String HIS_GETWEIGHTRECORD_V6 = NAMESPACE
			+ "GetWeightRecordV6";
	public final String HIS_GETWEIGHTRECORD_METHOD_V6 = HIS_GETWEIGHTRECORD_V6
			.replace(NAMESPACE, "");
	
	public final String HIS_GETBLOODRECORD_V4 = NAMESPACE + "GetBloodRecordV4";
	public final String HIS_GETBLOODRECORD_V4_METHOD = HIS_GETBLOODRECORD_V4
			.replace(NAMESPACE, "");

	public final String HIS_GETSPORTRECORD = NAMESPACE + "GetSportRecord";
	public final String HIS_GETSPORTRECORD_METHOD = HIS_GETSPORTRECORD
			.replace(NAMESPACE, "");

	public final String HIS_GETDIETRECORD = NAMESPACE + "GetDietRecord";
	public final String HIS_GETDIETRECORD_METHOD = HIS_GETDIETRECORD.replace(
			NAMESPACE, "");

	public final String HIS_GETIMAGEDIETRECORD = NAMESPACE
			+ "GetDietImageRecordV2";
	/**
	 * Derived from HIS_GETIMAGEDIETRECORD; the value is GetDietImageRecordV2.
	 */
	public final String HIS_GETIAMGEDIETRECORD_METHOD = HIS_GETIMAGEDIETRECORD
			.replace(NAMESPACE, "");

	public final String HIS_GETDIETRECORDCOUNT = NAMESPACE
			+ "GetDietRecordCount";
	public final String HIS_GETDIETRECORDCOUNT_METHOD = HIS_GETDIETRECORDCOUNT
			.replace(NAMESPACE, "");

	public final String HIS_GETIMAGESPORTRECORD = NAMESPACE
			+ "GetSportImageRecordV2";
	/**
	 * Bare value GetSportImageRecordV2; the V3 version is declared later as
	 * HIS_GET_SPORT_IMAGE_RECORD_V3.
	 */
	public final String HIS_GETIAMGESPORTRECORD_METHOD = HIS_GETIMAGESPORTRECORD
			.replace(NAMESPACE, "");

	public final String HIS_GETSPORTRECORDCOUNT = NAMESPACE
			+ "GetSportRecordCount";
	public final String HIS_GETSPORTRECORDCOUNT_METHOD = HIS_GETSPORTRECORDCOUNT
			.replace(NAMESPACE, "");

	public final String HIS_GETSPORTCONFIG = NAMESPACE
			+ "GetSportConfigRecord";
	public final String HIS_GETSPORTCONFIG_METHOD = HIS_GETSPORTCONFIG.replace(
			NAMESPACE, "");

	public final String HIS_GETCALORIE = NAMESPACE + "GetCalorie";
	public final String HIS_GETCALORIE_METHOD = HIS_GETCALORIE.replace(
			NAMESPACE, "");

	public final String HIS_GETDIETCOMMENT = NAMESPACE + "GetDietComment";
	public final String HIS_GETDIETCOMMENT_METHOD = HIS_GETDIETCOMMENT
			.replace(NAMESPACE, "");

	public final String HIS_GETCOMMENT = NAMESPACE + "GetComments";
	/**
	 * The value is plural: GetComments.
	 */
	public final String HIS_GETCOMMENT_METHOD = HIS_GETCOMMENT.replace(
			NAMESPACE, "");

	public final String HIS_GETDIETCALORIEDETAIL = NAMESPACE
			+ "GetDietCalorieDetail";
	public final String HIS_GETDIETCALORIEDETAIL_METHOD = HIS_GETDIETCALORIEDETAIL
			.replace(NAMESPACE, "");

	/** 取得會員多組對應ID */
	public final String HIS_GET_NEW_USER_KEY_BY_USER = NAMESPACE
			+ "GetNewUserKeyByUserV2";
	/**
	 * Bare value GetNewUserKeyByUserV2.
	 */
	public final String HIS_GET_NEW_USER_KEY_BY_USER_METHOD = HIS_GET_NEW_USER_KEY_BY_USER
			.replace(NAMESPACE, "");

	public final String SPP_CHECKSPPERMISSION = NAMESPACE + "checkSPPermission";
	/**
	 * These values begin in lowercase, checkSPPermission and setSPSerialNumber, and replace keeps
	 * that case in the bare names.
	 */
	public final String SPP_CHECKSPPERMISSION_METHOD = SPP_CHECKSPPERMISSION
			.replace(NAMESPACE, "");
	public final String SPP_SETSPSERIALNUMBER = NAMESPACE + "setSPSerialNumber";
	public final String SPP_SETSPSERIALNUMBER_METHOD = SPP_SETSPSERIALNUMBER
			.replace(NAMESPACE, "");
	public final String SP_SETMOBILEVERIFICATION = NAMESPACE + "SetMobileVerification";
	public final String SP_SETMOBILEVERIFICATION_METHOD = SP_SETMOBILEVERIFICATION
			.replace(NAMESPACE, "");
	
	public final String SP_ADDUSERKEYBYUSERA2 = NAMESPACE + "AddUserKeyByUserA2";
	/**
	 * AddUserKeyByUserA2 is a separate operation from SP_ADDUSERKEYBYUSER's AddUserKeyByUser.
	 */
	public final String SP_ADDUSERKEYBYUSERA2_METHOD = SP_ADDUSERKEYBYUSERA2
			.replace(NAMESPACE, "");

	/** 手環WebService */
	public final String HEART_RATE_URL = WSServerURL + "/" + WSServername
			+ "/HeartRate.asmx";
	/** 新增手環紀錄 **/
	public final String HEART_RATE_ADD_RECORD_JSON = NAMESPACE
			+ "AddHeartRateRecord";
	/**
	 * Bare value AddHeartRateRecord; the V3 pair later in the class is a separate name.
	 */
	public final String HEART_RATE_ADD_RECORD_JSON_METHOD = HEART_RATE_ADD_RECORD_JSON
			.replace(NAMESPACE, "");
	/** 更新手環紀錄 **/
	public final String HEART_RATE_UPDATE_RECORD_JSON = NAMESPACE
			+ "UpdateHeartRateRecord";
	public final String HEART_RATE_UPDATE_RECORD_JSON_METHOD = HEART_RATE_UPDATE_RECORD_JSON
			.replace(NAMESPACE, "");
	/** 取得手環紀錄總數 **/
	public final String HEART_RATE_RECORD_COUNT_JSON = NAMESPACE
			+ "HeartRateRecordCount";
	public final String HEART_RATE_RECORD_COUNT_JSON_METHOD = HEART_RATE_RECORD_COUNT_JSON
			.replace(NAMESPACE, "");
	/** 取得手環紀錄 **/
	public final String HEART_RATE_DOWNLOAD_RECORD_JSON = NAMESPACE
			+ "DownloadHeartRateRecord";
	public final String HEART_RATE_DOWNLOAD_RECORD_JSON_METHOD = HEART_RATE_DOWNLOAD_RECORD_JSON
			.replace(NAMESPACE, "");
	/***** 取得原始睡眠紀錄 *****/
	public final String SLEEP_GET_ORIGINAL_SLEEP_RECORDS = NAMESPACE
			+ "GetOriginalSleepRecords";
	/**
	 * The original sleep record pairs sit before SLEEP_URL, so their position does not tie them to
	 * Sleep.asmx; the caller picks the endpoint.
	 */
	public final String SLEEP_GET_ORIGINAL_SLEEP_RECORDS_METHOD = SLEEP_GET_ORIGINAL_SLEEP_RECORDS
			.replace(NAMESPACE, "");

	/***** 新增原始睡眠紀錄 ****/
	public final String SLEEP_ADD_ORIGINAL_SLEEP_RECORDS = NAMESPACE
			+ "AddOriginalSleepRecords";
	public final String SLEEP_ADD_ORIGINAL_SLEEP_RECORDS_METHOD = SLEEP_ADD_ORIGINAL_SLEEP_RECORDS
			.replace(NAMESPACE, "");

	/**** 刪除原始睡眠紀錄 ****/
	public final String SLEEP_DELETE_ORIGINAL_SLEEP_RECORDS = NAMESPACE
			+ "DeleteOriginalSleepRecords";
	public final String SLEEP_DELETE_ORIGINAL_SLEEP_RECORDS_METHOD = SLEEP_DELETE_ORIGINAL_SLEEP_RECORDS
			.replace(NAMESPACE, "");

	/** 睡眠WebService */
	public final String SLEEP_URL = WSServerURL + "/" + WSServername
			+ "/Sleep.asmx";
	/** 上傳睡眠紀錄 **/
	public final String SLEEP_ADDRECORD_JSON_V2 = NAMESPACE
			+ "AddSleepRecordsV2";
	public final String SLEEP_ADDRECORD_JSON_METHOD_V2 = SLEEP_ADDRECORD_JSON_V2
			.replace(NAMESPACE, "");
	
	public final String SLEEP_ADDRECORD_JSON_V4 = NAMESPACE
			+ "AddSleepRecordsV4";
	/**
	 * AddSleepRecordsV2 and AddSleepRecordsV4 are both kept as separate pairs.
	 */
	public final String SLEEP_ADDRECORD_JSON_METHOD_V4 = SLEEP_ADDRECORD_JSON_V4
			.replace(NAMESPACE, "");

	public final String SLEEP_UPDATERECORD_JSON = NAMESPACE
			+ "UpdateSleepRecords";
	public final String SLEEP_UPDATERECORD_JSON_METHOD = SLEEP_UPDATERECORD_JSON
			.replace(NAMESPACE, "");
	public final String SLEEP_GET_SLEEP_RECORD_COUNT = NAMESPACE
			+ "GetSleepRecordCount";
	public final String SLEEP_GET_SLEEP_RECORD_COUNT_METHOD = SLEEP_GET_SLEEP_RECORD_COUNT
			.replace(NAMESPACE, "");
	public final String SLEEP_GET_SLEEP_RECORDS_V2 = NAMESPACE
			+ "GetSleepRecordsV2";
	/**
	 * Bare value GetSleepRecordsV2.
	 */
	public final String SLEEP_GET_SLEEP_RECORDS_METHOD_V2 = SLEEP_GET_SLEEP_RECORDS_V2
			.replace(NAMESPACE, "");

	/** 手環紀錄總數 **/
	public final String HIS_GET_RING_RECORD_COUNT = NAMESPACE
			+ "GetRingRecordCount";
	/**
	 * HIS_ prefix, although declared among the sleep pairs; bare value GetRingRecordCount.
	 */
	public final String HIS_GET_RING_RECORD_COUNT_METHOD = HIS_GET_RING_RECORD_COUNT
			.replace(NAMESPACE, "");

	public final String HIS_GET_SPORT_IMAGE_RECORD_V3 = NAMESPACE
			+ "GetSportImageRecordV3";
	public final String HIS_GET_SPORT_IMAGE_RECORD_V3_METHOD = HIS_GET_SPORT_IMAGE_RECORD_V3
			.replace(NAMESPACE, "");

	/** Shop WebService */
	public final String SHOP_URL = WSServerURL + "/" + WSServername
			+ "/Shop.asmx";
	/** 商店網址 **/
	public final String SHOP_GETSHOPURL = NAMESPACE + "GetShopUrl";
	/**
	 * Bare value GetShopUrl on Shop.asmx.
	 */
	public final String SHOP_GETSHOPURL_METHOD = SHOP_GETSHOPURL.replace(
			NAMESPACE, "");
	/**
	 * Unlike every other URL here, this one is a relative path and is not prefixed with
	 * WSServerURL or WSServername.
	 */
	public final String SHOP_LOGIN_URL = "ws/auth.asmx";
	/**
	 * Separate namespace used only by SHOP_LOGIN.
	 */
	public final String SHOP_NAMESPACE = "http://www.shopservice.example/";
	public final String SHOP_LOGIN = SHOP_NAMESPACE + "Login";
	/**
	 * Must strip SHOP_NAMESPACE, not NAMESPACE: NAMESPACE does not occur in SHOP_LOGIN, so replace
	 * would return the whole qualified string instead of Login.
	 */
	public final String SHOP_LOGIN_METHOD = SHOP_LOGIN.replace(SHOP_NAMESPACE,
			"");

	/** 手環 WebService */
	public final String ADD_HEART_RATE_RECORD_V3 = NAMESPACE
			+ "AddHeartRateRecordV3";
	public final String ADD_HEART_RATE_RECORD_V3_METHOD = ADD_HEART_RATE_RECORD_V3
			.replace(NAMESPACE, "");

	public final String DOWNLOAD_HEART_RATE_RECORD_V3 = NAMESPACE
			+ "DownloadHeartRateRecordV3";
	/**
	 * Bare value DownloadHeartRateRecordV3.
	 */
	public final String DOWNLOAD_HEART_RATE_RECORD_V3_METHOD = DOWNLOAD_HEART_RATE_RECORD_V3
			.replace(NAMESPACE, "");

	/** WristbandService */
	public final String HIS_GET_WRIST_BAND_INFO = NAMESPACE
			+ "GetWristbandInfoV2";
	/**
	 * The wristband group mixes prefixes (HIS_ here, SP_ below); the value is GetWristbandInfoV2.
	 */
	public final String HIS_GET_WRIST_BAND_INFO_METHOD = HIS_GET_WRIST_BAND_INFO
			.replace(NAMESPACE, "");

	public final String SP_ADD_WRIST_BAND_INFO = NAMESPACE
			+ "AddWristbandInfoV2";
	public final String SP_ADD_WRIST_BAND_INFO_METHOD = SP_ADD_WRIST_BAND_INFO
			.replace(NAMESPACE, "");

	public final String SP_UPDATE_WRIST_BAND_INFO = NAMESPACE
			+ "UpdateWristbandInfoV2";
	public final String SP_UPDATE_WRIST_BAND_INFO_METHOD = SP_UPDATE_WRIST_BAND_INFO
			.replace(NAMESPACE, "");

	public final String SP_DELETE_WRIST_BAND_INFO = NAMESPACE
			+ "DeleteWristbandInfo";
	/**
	 * DeleteWristbandInfo has no version, unlike the add and update pairs.
	 */
	public final String SP_DELETE_WRIST_BAND_INFO_METHOD = SP_DELETE_WRIST_BAND_INFO
			.replace(NAMESPACE, "");

	public final String MESSAGE_URL = WSServerURL + "/" + WSServername
			+ "/Message.asmx";

	/**
	 * Message.asmx operations; bare value SetMessageRead.
	 */
	public final String SET_MESSAGE_IS_READ = NAMESPACE + "SetMessageRead";
	public final String SET_MESSAGE_IS_READ_METHOD = SET_MESSAGE_IS_READ
			.replace(NAMESPACE, "");

	// 刪除訊息
	public final String SET_MESSAGE_DELETED = NAMESPACE + "SetMessageDeleted";
	public final String SET_MESSAGE_DELETED_METHOD = SET_MESSAGE_DELETED
			.replace(NAMESPACE, "");

	public final String SYNC_MESSAGE_BY_USER = NAMESPACE + "SyncMessageByUser";
	/**
	 * Bare value SyncMessageByUser.
	 */
	public final String SYNC_MESSAGE_BY_USER_METHOD = SYNC_MESSAGE_BY_USER
			.replace(NAMESPACE, "");

	/********* LoyaltyService **********/
	public final String LOYALTY_URL = WSServerURL + "/" + WSServername
			+ "/Loyalty.asmx";

	public final String LOYALTY_GETPOINTS = NAMESPACE + "GetPoints";
	/**
	 * Loyalty.asmx; bare value GetPoints.
	 */
	public final String LOYALTY_GETPOINTS_METHOD = LOYALTY_GETPOINTS.replace(
			NAMESPACE, "");

	/********* MealRecord ******/
	public final String MEAL_GET_MEALRECORD_VERSION = NAMESPACE
			+ "GetCalorieRecordVersion";
	/**
	 * Bare value GetCalorieRecordVersion; SyncCalorieRecord follows as its own pair.
	 */
	public final String MEAL_GET_MEALRECORD_VERSION_METHOD = MEAL_GET_MEALRECORD_VERSION
			.replace(NAMESPACE, "");

	public final String MEAL_SYNC_CALORIERECORD = NAMESPACE
			+ "SyncCalorieRecord";
	public final String MEAL_SYNC_CALORIERECORD_METHOD = MEAL_SYNC_CALORIERECORD
			.replace(NAMESPACE, "");

	/********* LoyaltyService **********/
	public final String LOYALTY_GETPOINTINFO = NAMESPACE + "GetPointInfo";
	public final String LOYALTY_GETPOINTINFO_METHOD = LOYALTY_GETPOINTINFO
			.replace(NAMESPACE, "");
	public final String LOYALTY_GETRULEINFO = NAMESPACE + "GetRuleInfo";
	/**
	 * Bare value GetRuleInfo.
	 */
	public final String LOYALTY_GETRULEINFO_METHOD = LOYALTY_GETRULEINFO
			.replace(NAMESPACE, "");

	/** SpidPrefixWordService */
	public final String SPIDPREFIXWORD_URL = WSServerURL + "/" + WSServername
			+ "/SpidPrefixWord.asmx";

	/** 取得SpidPreWord */
	public final String SPIDPREFIXWORD_GETSPIDPREWORD = NAMESPACE
			+ "GetSpidPreword";
	/**
	 * Bare value GetSpidPreword.
	 */
	public final String SPIDPREFIXWORD_GETSPIDPREWORD_METHOD = SPIDPREFIXWORD_GETSPIDPREWORD
			.replace(NAMESPACE, "");

	/** FunctionboardService */
	public final String FUNCTIONBOARD_URL = WSServerURL + "/" + WSServername
			+ "/FunctionBoard.asmx";

	/** 取得連結 */
	public final String FUNCTIONBOARD_GETBUTTONLIST = NAMESPACE
			+ "GetButtonListForFunctionBoard";
	/**
	 * Bare value GetButtonListForFunctionBoard.
	 */
	public final String FUNCTIONBOARD_GETBUTTONLIST_METHOD = FUNCTIONBOARD_GETBUTTONLIST
			.replace(NAMESPACE, "");

	/**
	 * Written the other way round: the bare name is a literal and the qualified name is built from
	 * a second copy of it, so both literals must be changed together; unlike the replace-derived
	 * pairs, nothing keeps them in step.
	 */
	public final String LOYALTY_GETRULEURL_METHOD = "GetRuleURL";
	public final String LOYALTY_GETRULEURL = NAMESPACE + "GetRuleURL";

	/** 依鼓舞群組ID取得訊息與回覆清單及訊息標記 */
	public final String GET_MESSAGE_LIST_BY_GROUPID_L10N = NAMESPACE
			+ "GetMessageListByGroupId_L10N";
	/**
	 * Bare value GetMessageListByGroupId_L10N.
	 */
	public final String GET_MESSAGE_LIST_BY_GROUPID_L10N_METHOD = GET_MESSAGE_LIST_BY_GROUPID_L10N
			.replace(NAMESPACE, "");

	/** 儲存USER設定 */
	public final String MEASUREMENT_SETUSERSETTING_METHOD = "SetUserSettingV4";
	public final String MEASUREMENT_SETUSERSETTING = NAMESPACE
			+ "SetUserSettingV4";

	/** 取得USER設定 */
	public final String MEASUREMENT_GETUSERSETTING_METHOD = "GetUserSettingV3";
	public final String MEASUREMENT_GETUSERSETTING = NAMESPACE
			+ "GetUserSettingV3";

	/** ErrorLog **/

	public final String ERRORLOG_URL = WSServerURL + "/" + WSServername
			+ "/ErrorLog.asmx";

	/**
	 * Literal pair for ErrorLog.asmx; AddAppLog appears twice and the copies must match.
	 */
	public final String ERRORLOG_ADDAPPLOG_METHOD = "AddAppLog";
	public final String ERRORLOG_ADDAPPLOG = NAMESPACE + "AddAppLog";

	/** DeviceService */
	public final String DEVICE_URL = WSServerURL + "/" + WSServername
			+ "/Device.asmx";
	/**
	 * Literal pair for Device.asmx; StorePhoneInfo is typed in both fields and they must stay
	 * identical.
	 */
	public final String DEVICE_STOREPHONEINFO_METHOD = "StorePhoneInfo";
	public final String DEVICE_STOREPHONEINFO = NAMESPACE + "StorePhoneInfo";

}
