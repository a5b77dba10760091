package tw.com.meldarix.wghserieslibrary.database;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the database file name, the schema version and the table and column names. Each value is a
 * name written into database files already on devices. Changing any string therefore needs a
 * matching upgrade step and a higher DATABASE_VERSION. Otherwise old files keep the old name and
 * queries built from the new one fail with "no such table" or "no such column".
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";


    /**
     * SQLiteOpenHelper opens or creates this file in the app's private databases directory.
     * Renaming it makes the helper start a new empty file, leaving the existing rows in the old
     * one.
     */
    private static final String DATABASE_NAME = "SoHappyDB.db";
    /**
     * SQLiteOpenHelper keeps this number in the file's user_version and compares the two on open.
     * A file at 33 opened with 34 gets onUpgrade(db, 33, 34). A lower value than the stored one
     * goes to onDowngrade, which by default throws. It must stay at 1 or above and only ever rise.
     */
    private static final int DATABASE_VERSION = 34;

    /**
     * This is a compile-time constant literal. Every reference to it, and any other "DB_LOCK"
     * literal in the same process, is the same interned String instance.
     */
    public static final String DB_LOCK = "DB_LOCK";



    /**
     * Public, unlike most names here, so code outside this class can name the table directly.
     */
    public static final String WghLanguagesTable = "WghLanguages";
    /**
     * WearingStyle, ScreenMode, HeartRateEn, MessageReminder and SedentaryReminder each get an Id,
     * IsOpen and Uploaded column. Each column is prefixed with its table name, so the sets never
     * clash in a join.
     */
    private static final String WearingStyleTable = "WearingStyle";
    private static final String colWearingStyle_Id = "WearingStyle_Id";
    private static final String colWearingStyle_IsOpen = "WearingStyle_IsOpen";
    private static final String colWearingStyle_Uploaded = "WearingStyle_Uploaded";
    private static final String ScreenModeTable = "ScreenMode";
    private static final String colScreenMode_Id = "ScreenMode_Id";
    private static final String colScreenMode_IsOpen = "ScreenMode_IsOpen";
    private static final String colScreenMode_Uploaded = "ScreenMode_Uploaded";

    private static final String HeartRateEnTable = "HeartRateEn";
    private static final String colHeartRateEn_Id = "HeartRateEn_Id";
    private static final String colHeartRateEn_IsOpen = "HeartRateEn_IsOpen";
    private static final String colHeartRateEn_Uploaded = "HeartRateEn_Uploaded";

    private static final String MessageReminderTable = "MessageReminder";
    private static final String colMessageReminder_Id = "MessageReminder_Id";
    private static final String colMessageReminder_IsOpen = "MessageReminder_IsOpen";
    private static final String colMessageReminder_Uploaded = "MessageReminder_Uploaded";

    private static final String SedentaryReminderTable = "SedentaryReminder";
    private static final String colSedentaryReminder_Id = "SedentaryReminder_Id";
    private static final String colSedentaryReminder_IsOpen = "SedentaryReminder_IsOpen";
    private static final String colSedentaryReminder_Uploaded = "SedentaryReminder_Uploaded";
    private static final String colSedentaryReminder_StartTime = "SedentaryReminder_StartTime";
    private static final String colSedentaryReminder_EndTime = "SedentaryReminder_EndTime";
    private static final String colSedentaryReminder_Interval = "SedentaryReminder_Interval";
    private static final String colSedentaryReminder_Weeks = "SedentaryReminder_Weeks";
    private static final String colSedentaryReminder_ShockTime = "SedentaryReminder_ShockTime";

    public static final String SMSResultTable = "SMSResult";
    public static final String SMSVerificationTable = "SMSVerification";
    public static final String SMSErrCodeTransTable = "SMSErrCodeTrans";
    /**
     * Each HtmlTag constant holds exactly the same text as the colol_ constant below it. Changing
     * one of a pair alone makes them differ.
     */
    public static final String HtmlTagMe = "ol_MeHtml";
    private static final String colol_MeHtml = "ol_MeHtml";
    public static final String HtmlTagMeal = "ol_MealHtml";
    private static final String colol_MealHtml = "ol_MealHtml";
    public static final String HtmlTagSport = "ol_SportHtml";
    private static final String colol_SportHtml = "ol_SportHtml";
    public static final String HtmlTagWeight = "ol_WeightHtml";
    private static final String colol_WeightHtml = "ol_WeightHtml";
    public static final String HtmlTagMeAward = "ol_MeAwardHtml";
    private static final String colol_MeAwardHtml = "ol_MeAwardHtml";
    /**
     * ol_UserId shares the ol_ prefix with the html columns above.
     */
    private static final String colol_UserId = "ol_UserId";
    /**
     * AlarmClock and CallReminder columns use lower-case clock_ and reminder_ prefixes. SQLite
     * compares names without regard to case, so the exact spelling only matters to Java string
     * comparisons.
     */
    private static final String alarmClockTable = "AlarmClock";
    private static final String colclock_Id = "clock_Id";
    private static final String colclock_Number = "clock_Number";
    private static final String colclock_Hour = "clock_Hour";
    private static final String colclock_Minute = "clock_Minute";
    private static final String colclock_Weeks = "clock_Weeks";
    private static final String colclock_ShockTime = "clock_ShockTime";
    private static final String colclock_IsOpen = "clock_IsOpen";
    private static final String colclock_Uploaded = "clock_Uploaded";

    private static final String callReminderTable = "CallReminder";
    private static final String colreminder_Id = "reminder_Id";
    private static final String colreminder_IsOpen = "reminder_IsOpen";
    private static final String colreminder_Uploaded = "reminder_Uploaded";

    /**
     * These four names carry no table prefix. In a join with any other table that also has a Type
     * or Uploaded column, they must be qualified with the table name.
     */
    private static final String colReminderId = "ReminderId";
    private static final String colTimes = "Times";
    private static final String colType = "Type";
    private static final String colUploaded = "Uploaded";

    /**
     * SQLite identifiers are case-insensitive, so "_Id" names the same column as "_id". Android's
     * CursorAdapter expects a column named _id, and this satisfies it.
     */
    private static final String coexp_Id = "_Id";
    private static final String coexp_Points = "Points";
    private static final String coexp_EXPDate = "EXPDate";

    /**
     * Shares "_Id" and "EXPDate" with the coexp_ names above. A query touching both tables must
     * qualify these columns or SQLite reports an ambiguous column name.
     */
    private static final String colpi_Id = "_Id";
    private static final String colpi_EXPDate = "EXPDate";
    private static final String colpi_serverID = "serverID";
    private static final String colpi_TypeID = "typeID";
    private static final String colpi_RuleID = "ruleID";
    private static final String colpi_RecordTime = "recordTime";
    private static final String colpi_PurchaseOrderNumber = "purchaseOrderNumber";
    private static final String colpi_Point = "point";
    private static final String colpi_VersionCol = "versionCol";

    /**
     * "ruleID" is also a colpi_ column name, so a join on rule ids needs table-qualified names,
     * e.g. a.ruleID = b.ruleID.
     */
    private static final String colpri_Id = "_Id";
    private static final String colpri_RuleID = "ruleID";
    private static final String colpri_Language = "language";
    private static final String colpri_RuleDesc = "ruleDesc";
    private static final String colpri_UpdateTime = "updateTime";

    //User Table
    private static final String colu_UserId = "u_UserId";
    private static final String colu_ServerUserId = "u_Server_UserId";
    private static final String colu_UserName = "u_UserName";
    private static final String colu_UserPwd = "u_UserPwd";
    private static final String colu_ProfileImgUrl = "u_ProfileImgUrl";
    private static final String colu_DisplayName = "u_DisplayName";
    private static final String colu_ShortName = "u_ShortName";
    private static final String colu_IsLogin = "u_IsLogin";
    private static final String colu_Gender = "u_Gender";
    private static final String colu_Birthday = "u_Birthday";
    private static final String colu_NowHeight = "u_NowHeight";
    private static final String colu_NowWeight = "u_NowWeight";
    private static final String colu_HasGroup = "u_HasGroup";
    private static final String colu_Spid = "u_Spid";
    private static final String colu_mobileVerification = "u_mobileVerification";
    /**
     * Unlike the other user columns, these three store the literal text "colu_Prefix",
     * "colu_NoPrefixName" and "colu_SerialNo" as their names. Hand-written SQL must use that exact
     * text.
     */
    private static final String colu_Prefix = "colu_Prefix";
    private static final String colu_NoPrefixName = "colu_NoPrefixName";
    private static final String colu_SerialNo = "colu_SerialNo";


    //User Score Table
    private static final String colpr_Id = "pr_Id";
    /**
     * pr_RuleID is distinct from the unprefixed "ruleID" used by the point tables, so a join with
     * them needs no qualification for this column.
     */
    private static final String colpr_User = "pr_User";
    private static final String colpr_RuleID = "pr_RuleID";
    private static final String colpr_TypeID = "pr_TypeID";
    private static final String colpr_Reward = "pr_Reward";
    private static final String colpr_Points = "pr_Points";
    private static final String colpr_Redeem = "pr_Redeem";
    private static final String colpr_Date = "pr_Date";


    //Group Table
    private static final String colugi_GroupIdF = "GroupIdF";
    private static final String colugi_GroupName = "GroupName";
    private static final String colugi_Id = "_id";
    private static final String colugi_CreateDate = "CreateDate";
    private static final String colugi_JoinState = "JoinState";
    private static final String colugi_MemberCount = "MemberCount";
    private static final String colugi_LastUpdated = "LastUpdated";
    private static final String colugi_Pwd = "Pwd";

    //User Fens People
    private static final String colufp_Id = "_id";
    private static final String colufp_UserName = "UserName";
    private static final String colufp_DisplayName = "DisplayName";
    private static final String colufp_ProfileImgUrl = "ProfileImgUrl";
    private static final String colufp_GroupIdF = "GroupIdF";
    private static final String colufp_JoinState = "JoinState";
    private static final String colufp_LastUpdated = "LastUpdated";

    //User Info Panel
    private static final String colupi_Id = "_id";
    private static final String colupi_HaveDays = "HaveDays";
    private static final String colupi_GroupIdF = "GroupIdF";
    private static final String colupi_JoinState = "JoinState";
    private static final String colupi_FirstWeight = "FirstWeight";
    private static final String colupi_BgReachedRate = "BgReachedRate";
    private static final String colupi_BpReachedRate = "BpReachedRate";

    //Group User RankList
    private static final String colulu_Id = "_id";
    private static final String colulu_GroupIdF = "GroupIdF";
    private static final String colulu_ItemName = "ItemName";
    private static final String colulu_StartDate = "StartDate";
    private static final String colulu_EndDate = "EndDate";
    private static final String colulu_LastUpdated = "LastUpdated";
    /**
     * The colsr_ names reuse "StartDate", "EndDate", "GroupIdF" and "LastUpdated" from the colulu_
     * set just above, so the same qualification rule applies.
     */
    private static final String colsr_Id = "_id";
    private static final String colsr_GroupIdF = "GroupIdF";
    private static final String colsr_JoinState = "JoinState";
    private static final String colsr_StartDate = "StartDate";
    private static final String colsr_EndDate = "EndDate";
    private static final String colsr_LastUpdated = "LastUpdated";
    private static final String colsr_UserName = "UserName";
    private static final String colsr_Steps = "Steps";

    //Group Message Info List
    private static final String columi_Id = "_id";
    private static final String columi_GroupIdF = "GroupIdF";
    private static final String columi_MessId = "MessId";
    private static final String columi_SenderName = "SenderName";
    private static final String columi_Message = "Message";
    private static final String columi_RelayCount = "RelayCount";
    private static final String columi_HaveMark1 = "HaveMark1";
    private static final String columi_HaveMark2 = "HaveMark2";
    private static final String columi_HaveMark3 = "HaveMark3";
    private static final String columi_HaveDays = "HaveDays";
    private static final String columi_CreateDate = "CreateDate";
    private static final String columi_LastUpdated = "LastUpdated";
    private static final String columi_Flag = "Flag";
    private static final String columi_Mark1Count = "Mark1Count";
    private static final String columi_Mark2Count = "Mark2Count";
    private static final String columi_Mark3Count = "Mark3Count";

    //Group Message Relayier List
    private static final String columr_Id = "_id";
    private static final String columr_MessId = "MessId";
    private static final String columr_SenderName = "SenderName";
    private static final String columr_Message = "Message";
    private static final String columr_CreateDate = "CreateDate";
    private static final String columr_LastUpdated = "LastUpdated";

    //===Sport===//
    private static final String colsc_ClassId = "sc_ClassId";
    private static final String colsc_ClassName = "sc_ClassName";
    private static final String colsc_ClassOrder = "sc_ClassOrder";
    private static final String colsc_SportClassId = "sc_SportClassId";

    private static final String colsi_ClassId = "si_ClassId";
    private static final String colsi_ItemId = "si_ItemId";
    private static final String colsi_ItemName = "si_ItemName";
    private static final String colsi_ItemImg = "si_ItemImg";
    private static final String colsi_Cofficient = "si_Cofficient";
    private static final String colsi_ItemOrder = "si_ItemOrder";
    private static final String colsi_SportItemId = "si_SportItemId";

    private static final String colsp_SportRecordId = "sp_SportRecordId";
    private static final String colsp_User = "sp_User";
    private static final String colsp_SportType = "sp_SportType";
    private static final String colsp_SportTypeName = "sp_SportTypeName";
    private static final String colsp_RecordTime = "sp_RecordTime";
    private static final String colsp_RunMinutes = "sp_RunMinutes";
    private static final String colsp_Calorie = "sp_Calorie";
    private static final String colsp_footsteps = "sp_footsteps";
    private static final String colsp_distance = "sp_distance";
    private static final String colsp_automeasure = "sp_automeasure";
    private static final String colsp_TextRemark = "sp_TextRemark";
    private static final String colsp_UpdateFlag = "sp_UpdateFlag";
    private static final String colsp_ServerId = "sp_ServerId";
    private static final String colsp_Img1 = "sp_Img1";
    private static final String colsp_Img2 = "sp_Img2";
    private static final String colsp_Img3 = "sp_Img3";
    private static final String colsp_Img4 = "sp_Img4";
    private static final String colsp_Img5 = "sp_Img5";
    private static final String colsp_Img6 = "sp_Img6";
    private static final String colsp_Img7 = "sp_Img7";
    private static final String colsp_Img8 = "sp_Img8";
    private static final String colsp_Img9 = "sp_Img9";

    private static final String colspc_SportConfigId = "spc_SportConfigId";
    private static final String colspc_User = "spc_User";
    private static final String colspc_ConfigTime = "spc_ConfigTime";
    private static final String colspc_TargetFootSteps = "spc_TargetFootSteps";
    private static final String colspc_RemindInterval = "spc_RemindInterval";
    private static final String colspc_RemindStartTime = "spc_RemindStartTime";
    private static final String colspc_RemindEndTime = "spc_RemindEndTime";
    private static final String colspc_RemindShock = "spc_RemindShock";
    private static final String colspc_RemindLED = "spc_RemindlLED";
    private static final String colspc_SuccessiveMeasure = "spc_SuccessiveMeasure";

    //===Sleep===//
    private static final String A5sleepTempTable = "A5SleepTemp";
    private static final String colsleep_SleepId = "sleep_SleepId";
    private static final String colsleep_UserId = "sleep_UserId";
    private static final String colsleep_SleepUTC = "sleep_SleepUTC";
    private static final String colsleep_Time = "sleep_Time";
    private static final String colsleep_StartTime = "sleep_StartTime";
    private static final String colsleep_EndTime = "sleep_EndTime";
    private static final String colsleep_DeepSleepMinutes = "sleep_DeepSleepMinutes";
    private static final String colsleep_LightSleepMinutes = "sleep_LightSleepMinutes";
    private static final String colsleep_AwakeSleepMinutes = "sleep_AwakeSleepMinutes";
    private static final String colsleep_IntensityLevel = "sleep_IntensityLevel";
    private static final String colsleep_Steps = "sleep_Steps";
    private static final String colsleep_Status = "sleep_Status";
    private static final String colsleep_SleepArray = "sleep_SleepArray";
    private static final String colsleep_SleepRawData = "sleep_SleepRawData";
    private static final String colsleep_UploadFlag = "sleep_UploadFlag";
    private static final String colsleep_ServerId = "sleep_ServerId";

    //Heart Rate & weight & log
    private static final String colheartrate_Id = "heartrate_Id";
    private static final String colheartrate_Date = "heartrate_Date";
    private static final String colheartrate_ValueArray = "heartrate_ValueArray";
    private static final String colheartrate_UserId = "heartrate_UserId";
    private static final String colheartrate_UploadFlag = "heartrate_UploadFlag";
    private static final String colheartrate_ServerId = "heartrate_ServerId";
    private static final String colheartrate_LastUpdate = "heartrate_LastUpdate";
    private static final String colheartrate_temp_Id = "heartrate_temp_Id";
    private static final String colheartrate_temp_Date = "heartrate_temp_Date";
    private static final String colheartrate_temp_ValueArray = "heartrate_temp_ValueArray";
    private static final String colheartrate_temp_UserId = "heartrate_temp_UserId";
    private static final String colheartrate_temp_UploadFlag = "heartrate_temp_UploadFlag";
    private static final String colheartrate_temp_ServerId = "heartrate_temp_ServerId";
    private static final String colheartrate_temp_LastUpdate = "heartrate_temp_LastUpdate";

    /**
     * Unlike most table constants, the table name itself carries the bw_ column prefix.
     */
    private static final String basicweightTable = "bw_BasicWeight";
    private static final String colbw_UserName = "bw_UserName";
    private static final String colbw_Weight = "bw_Weight";
    private static final String colbw_Target = "bw_Target";
    private static final String colbw_BodyFat = "bw_BodyFat";
    private static final String colbw_WaistLine = "bw_WaistLine";
    private static final String colbw_Buttock = "bw_Buttock";

    //===Calorie Record===//
    private static final String colfc_FoodCalorieId = "fc_FoodCalorieId";
    private static final String colfc_FoodTypeId = "fc_FoodTypeId";
    private static final String colfc_FoodName = "fc_FoodName";
    private static final String colfc_CalorieUnit = "fc_CalorieUnit";
    private static final String colfc_CalorieValue = "fc_CalorieValue";
    private static final String colfc_UnitName = "fc_UnitName";
    private static final String colfc_UnitCount = "fc_UnitCount";

    //Food Type
    private static final String colft_FoodTypeId = "ft_FoodTypeId";
    private static final String colft_Name = "ft_Name";
    private static final String colft_Icon = "ft_Icon";

    //6 Category Of Food
    private static final String colscf_SixCategoryOfFoodId = "scf_SixCategoryOfFoodId";
    private static final String colscf_Category1 = "scf_Category1";
    private static final String colscf_Category2 = "scf_Category2";
    private static final String colscf_Category3 = "scf_Category3";
    private static final String colscf_Category4 = "scf_Category4";
    private static final String colscf_Category5 = "scf_Category5";
    private static final String colscf_Category6 = "scf_Category6";
    private static final String colscf_Calories = "scf_Calories";

    //===Blood Pressure Record===//
    private static final String BPTable = "Blood_Pressure";
    private static final String colbp_BPRecordId = "bp_BPRecordId";
    private static final String colbp_UserName = "bp_UserName";
    private static final String colbp_Date = "bp_Date";
    private static final String colbp_sbp = "bp_sbp";
    private static final String colbp_dbp = "bp_dbp";
    private static final String colbp_pulse = "bp_pulse";
    private static final String colbp_Status = "bp_Status";
    private static final String colbp_autoMeasure = "bp_autoMeasure";
    private static final String colbp_AVI = "bp_AVI";
    private static final String colbp_API = "bp_API";
    private static final String colbp_IRPDFlag = "bp_IRPDFlag";
    private static final String colbp_DeviceType = "bp_DeviceType";
    private static final String colbp_TextRemark = "bp_TextRemark";
    private static final String colbp_UpdateFlag = "bp_UpdateFlag";
    private static final String colbp_ServerId = "bp_ServerId";
    private static final String colbp_LastUpdate = "bp_LastUpdate";
    private static final String colbp_MacAddress = "bp_MacAddress";

    //===Blood glu Record===//
    private static final String GLUTable = "Blood_Glucose";
    private static final String colglu_GLURecordId = "glu_GLURecordId";
    private static final String colglu_UserName = "glu_UserName";
    private static final String colglu_Date = "glu_Date";
    private static final String colglu_glu = "glu_glu";
    private static final String colglu_measureperiod = "glu_measureperiod";
    private static final String colglu_Status = "glu_Status";
    private static final String colglu_autoMeasure = "glu_autoMeasure";
    private static final String colglu_DeviceType = "glu_DeviceType";
    private static final String colglu_TextRemark = "glu_TextRemark";
    private static final String colglu_UpdateFlag = "glu_UpdateFlag";
    private static final String colglu_ServerId = "glu_ServerId";
    private static final String colglu_LastUpdate = "glu_LastUpdate";
    private static final String colglu_MacAddress = "glu_MacAddress";


    //===C2DM===//
    private static final String C2DMTable = "cm_C2DM";
    private static final String colcm_RegId = "cm_RegId";
    private static final String colcm_RingtoneActive = "cm_RingtoneActive";
    private static final String colcm_RingtoneSelectedIndex = "cm_RingtoneSelectedIndex";
    private static final String colcm_RingtoneUri = "cm_RingtoneUri";

    //===Meal Rercord====//
    private static final String colml_MealRecordId = "ml_MealRecordId";
    private static final String colml_User = "ml_User";
    private static final String colml_MealType = "ml_MealType";
    private static final String colml_MealTime = "ml_MealTime";
    private static final String colml_MealDate = "ml_MealDate";
    private static final String colml_MealUpdateDate = "ml_MealUpdateDate";
    private static final String colml_Img1 = "ml_Img1";
    private static final String colml_Img2 = "ml_Img2";
    private static final String colml_Img3 = "ml_Img3";
    private static final String colml_Img4 = "ml_Img4";
    private static final String colml_Img5 = "ml_Img5";
    private static final String colml_Img6 = "ml_Img6";
    private static final String colml_Img7 = "ml_Img7";
    private static final String colml_Img8 = "ml_Img8";
    private static final String colml_Img9 = "ml_Img9";
    /**
     * "HEAT" and the meal-calorie "Heat" are the same identifier to SQLite. They can never be two
     * columns of one table, and unqualified they are ambiguous in a join.
     */
    private static final String colml_heat = "HEAT";
    /**
     * "CommentID" and the comment table's "CommentId" are likewise one identifier to SQLite. The
     * same qualification rule applies when the meal and comment tables are joined.
     */
    private static final String colml_commentId = "CommentID";
    private static final String colml_Memo = "ml_Memo";
    private static final String colml_UpdateFlag = "ml_UpdateFlag";
    private static final String colml_ServerId = "ml_ServerId";
    private static final String colml_MealFoodDataBase = "ml_MealFoodDataBase";

    //===MealType Table===//
    private static final String colmt_MealTypeId = "mt_MealTypeId";
    private static final String colmt_Name = "mt_Name";
    private static final String colmt_IconLegal = "mt_IconLegal";
    private static final String colmt_IconIllegal = "mt_IconIllegal";

    //===Meal Type Date & Time Limit===//
    private static final String colmll_MealLimitId = "mll_MealLimitId";
    private static final String colmll_BeginTime = "mll_BeginTime";
    private static final String colmll_EndTime = "mll_EndTime";
    private static final String colmll_MealType = "mll_MealType";

    //===Concern Table===//
    private static final String CONTable = "Concern_List";
    private static final String colcon_UserId = "con_UserId";
    private static final String colcon_Phone1 = "con_Phone1";
    private static final String colcon_PhoneFlag1 = "con_PhoneFlag1";
    private static final String colcon_Email1 = "con_Email1";
    private static final String colcon_EmailFlag1 = "con_EmailFlag1";
    private static final String colcon_Phone2 = "con_Phone2";
    private static final String colcon_PhoneFlag2 = "con_PhoneFlag2";
    private static final String colcon_Email2 = "con_Email2";
    private static final String colcon_EmailFlag2 = "con_EmailFlag2";

    /**
     * The Bp and Bs flag groups are parallel: a measure flag, a high flag, a day value and a day
     * flag each.
     */
    private static final String colcon_BpMeassureFlag = "con_BpMeassureFlag";
    private static final String colcon_BpHighFlag = "con_BpHighFlag";
    private static final String colcon_BpDay = "con_BpDay";
    private static final String colcon_BpDayFlag = "con_BpDayFlag";

    private static final String colcon_BsMeassureFlag = "con_BsMeassureFlag";
    private static final String colcon_BsHighFlag = "con_BsHighFlag";
    private static final String colcon_BsDay = "con_BsDay";
    private static final String colcon_BsDayFlag = "con_BsDayFlag";


    //===Comment Table===//
    private static final String colc_CommentId = "CommentId";
    private static final String colc_Comment = "Comment";
    private static final String colc_DetailDietIdList = "DetailDietIdList";
    private static final String colc_Content = "Content";
    private static final String colc_CommentDate = "CommentDate";
    private static final String colc_DisplayName = "DisplayName";
    private static final String colc_ServerId = "ServerId";

    //===Meal Calorie===//
    private static final String colmc_CalorieId = "CalorieId";
    private static final String colmc_Heat = "Heat";
    private static final String colmc_Feedback = "Feedback";
    private static final String colmc_MainFood = "MainFood";
    private static final String colmc_MilkLow = "MilkLow";
    private static final String colmc_MilkSkim = "MilkSkim";
    private static final String colmc_MilkFull = "MilkFull";
    private static final String colmc_ProteinHigh = "ProteinHigh";
    private static final String colmc_ProteinMid = "ProteinMid";
    private static final String colmc_ProteinLow = "ProteinLow";
    private static final String colmc_Oil = "Oil";
    private static final String colmc_Sugar = "Sugar";
    private static final String colmc_Fruits = "Fruits";
    private static final String colmc_Vegetables = "Vegetables";

    private static final String colpc_Name = "pc_Name";


    //====Log====
    private static final String FILE_NAME = "Log_";
    private static final String FILE_NAME_SUFFIX = ".txt";
}
