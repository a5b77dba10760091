package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

import tw.com.meldarix.wghserieslibrary.entity.A5SleepRecord;
import tw.com.meldarix.wghserieslibrary.entity.AlarmClockRecord;
import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;
import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;
import tw.com.meldarix.wghserieslibrary.entity.CommentData;
import tw.com.meldarix.wghserieslibrary.entity.FoodCalorie;
import tw.com.meldarix.wghserieslibrary.entity.FoodType;
import tw.com.meldarix.wghserieslibrary.entity.GSH420SleepDataInfo;
import tw.com.meldarix.wghserieslibrary.entity.HeartRateRecord;
import tw.com.meldarix.wghserieslibrary.entity.MealCalorieData;
import tw.com.meldarix.wghserieslibrary.entity.MealLimit;
import tw.com.meldarix.wghserieslibrary.entity.MealRecord;
import tw.com.meldarix.wghserieslibrary.entity.MemberData;
import tw.com.meldarix.wghserieslibrary.entity.MessageInfo;
import tw.com.meldarix.wghserieslibrary.entity.NurseQAEntity;
import tw.com.meldarix.wghserieslibrary.entity.Pedometer_Object;
import tw.com.meldarix.wghserieslibrary.entity.PointInfo;
import tw.com.meldarix.wghserieslibrary.entity.PointRecord;
import tw.com.meldarix.wghserieslibrary.entity.SedentaryRecord;
import tw.com.meldarix.wghserieslibrary.entity.SleepRecord;
import tw.com.meldarix.wghserieslibrary.entity.SportClass;
import tw.com.meldarix.wghserieslibrary.entity.SportConfig;
import tw.com.meldarix.wghserieslibrary.entity.SportItem;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;
import tw.com.meldarix.wghserieslibrary.entity.StepRank;
import tw.com.meldarix.wghserieslibrary.entity.SuggestionListEntity;
import tw.com.meldarix.wghserieslibrary.entity.UrgeGroup;
import tw.com.meldarix.wghserieslibrary.entity.UrgeMessageReplyInfo;
import tw.com.meldarix.wghserieslibrary.entity.UrgePartnerInfo;
import tw.com.meldarix.wghserieslibrary.entity.UrgeRecentlyMsgInfo;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;
import tw.com.meldarix.wghserieslibrary.entity.WeekCommentEntity;
import tw.com.meldarix.wghserieslibrary.entity.WeightRecord;

/**
 * Holds the database file name, the schema version and the table and column names. Each value is a
 * name written into database files already on devices. Changing any string therefore needs a
 * matching upgrade step and a higher DATABASE_VERSION. Otherwise old files keep the old name and
 * queries built from the new one fail with "no such table" or "no such column".
 */
@SuppressWarnings("Duplicates")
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


    /**
     * Opens the "SoHappyDB.db" schema through SQLiteOpenHelper. A new file is built by onCreate. An
     * older file is walked forward by onUpgrade. Both paths must end at the same set of tables and
     * columns.
     */

    /**
     * The trigger added in onCreate spells out "u_User" and "u_UserId" itself, so renaming this
     * table or its key also means editing that SQL string.
     */
    private static final String userTable = "u_User";

    private static final String colversion_Version = "VERSION";
    private static final String colversion_Type = "TYPE";

    private static final String mealrecordTable = "ml_MealRecord";

    private static final String meallimitTable = "mll_MealLimit";

    private static final String mealtypeTable = "mt_MealType";

    private static final String foodtypeTable = "ft_FoodType";

    private static final String foodcalorieTable = "fc_FoodCalorie";

    private static final String picTable = "pc_Pic";

    private static final String sportclassTable = "sc_SportClass";

    private static final String sportitemTable = "si_SportItem";

    private static final String sportrecordTable = "sp_SportRecord";

    private static final String sportrecordTempTable = "sp_SportRecordTemp";

    private static final String sportconfigTable = "sp_SportConfig";

    private static final String outlineTable = "ol_OutLine";

    private static final String sixcategoryoffoodTable = "scf_SixCategoryOfFood";

    private static final String weightTable = "wgt_Weight";
    private static final String colwgt_WeightRecordId = "wgt_WeightRecordId";
    private static final String colwgt_UserName = "wgt_UserName";
    private static final String colwgt_Date = "wgt_Date";
    private static final String colwgt_Status = "wgt_Status";
    private static final String colwgt_MacAddress = "wgt_MacAddress";
    private static final String colwgt_Weight = "wgt_Weight";
    private static final String colwgt_BodyFat = "wgt_BodyFat";
    private static final String colwgt_Bone = "wgt_Bone";
    private static final String colwgt_Water = "wgt_Water";
    private static final String colwgt_BMR = "wgt_BMR";
    private static final String colwgt_PhysicalAge = "wgt_PhysicalAge";
    private static final String colwgt_VisceralFat = "wgt_VisceralFat";
    private static final String colwgt_Muscle = "wgt_Muscle";
    private static final String colwgt_Protein = "wgt_Protein";
    private static final String colwgt_WaistLine = "wgt_WaistLine";
    private static final String colwgt_Buttock = "wgt_Buttock";
    private static final String colwgt_DeviceType = "wgt_DeviceType";
    private static final String colwgt_LastUpdate = "wgt_LastUpdate";
    private static final String colwgt_UpdateFlag = "wgt_UpdateFlag";
    private static final String colwgt_AutoMeasure = "wgt_AutoMeasure";
    private static final String colwgt_ServerId = "wgt_ServerId";
    private static final String colwgt_Impedance = "wgt_Impedance";

    private static final String sleepTable = "Sleep";

    private static final String commentTable = "CommentData";

    private static final String heartRateTable = "HeartRate";

    private static final String heartRateTempTable = "HeartRateTemp";

    private static final String mealCalorieTable = "MealCalorieData";

    private static final String sleepTempTable = "SleepTemp";

    private static final String stepRankTable = "StepRank";

    private static final String urgeMessageInfoTable = "UrgeMessageInfo";

    private static final String urgeMessageReplyInfoTable = "UrgeMessageReplyInfo";

    private static final String urgePartnerInfoTable = "UrgePartnerInfo";
    private static final String colupi_UserName = "UserName";
    private static final String colupi_LastWeight = "LastWeight";
    private static final String colupi_TargetWeight = "TargetWeight";
    private static final String colupi_Reduction = "Reduction";
    private static final String colupi_ReachedRate = "ReachedRate";
    private static final String colupi_TodaySteps = "TodaySteps";
    private static final String colupi_TodayStepsReachedRate = "TodayStepsReachedRate";
    private static final String colupi_WeekSteps = "WeekSteps";
    private static final String colupi_WeekStepsReachedRate = "WeekStepsReachedRate";
    private static final String colupi_LastUpdated = "LastUpdated";

    private static final String urgeFriendProfileTable = "FriendProfile";

    private static final String urgeGroupInfoTable = "UrgeGroupInfo";

    private static final String urgeLastUpdatedTable = "UrgeLastUpdated";

    private static final String reminderSettingTable = "ReminderSetting";

    private static final String lastServerVersionTable = "lastSetverVersion";

    private static final String pointsRecordTable = "PointsRecord";

    private static final String pointsRuleTable = "PointsRule";

    private static final String pointInfoTable = "PointInfo";

    private static final String pointEXPInfoTable = "PointEXPInfo";

    private static final String prefixInfoTable = "PrefixInfo";
    private static final String pf_spid = "spid";
    private static final String pf_spname = "spname";
    private static final String pf_prefix = "prefix";
    private static final String pf_serialnumber = "serialnumber";

    // Table Name
    private static final String weekCommentTable = "WeekComment";
    private static final String wc_spUserId = "SPUserId";
    private static final String wc_commentId = "CommentId";
    private static final String wc_abstract = "Abstract";
    private static final String wc_comment = "Comment";
    private static final String wc_commentDate = "CommentDate";
    private static final String wc_txDate = "TxDate";
    private static final String wc_starRanking = "StarRanking";
    private static final String wc_displayName = "DisplayName";
    private static final String wc_profileImgUrl = "ProfileImgUrl";
    private static final String wc_quickSearchId = "QuickSearchId";

    private static final String sleepResultRecordTimeTempTable = "sleepResultRecordTimeTemp";
    private static final String srr_id = "_id";
    private static final String srr_UserId = "UserId";
    private static final String srr_recordDate = "RecordDate";
    private static final String srr_BeginTime = "BeginTime";
    private static final String srr_EndTime = "EndTime";
    private static final String srr_Status = "Status";

    private static final String normalMsgTable = "normal_Msg";
    private static final String msg_id = "nm_id";
    private static final String msg_serverId = "nm_serverId";
    private static final String msg_title = "nm_title";
    private static final String msg_content = "nm_content";
    private static final String msg_recordDate = "nm_recordDate";
    private static final String msg_lastUpdate = "nm_lastUpdate";
    private static final String msg_isRead = "nm_isRead";
    private static final String msg_uploadStatus = "nm_uploadStatus";
    private static final String msg_updateStatus = "nm_updateStatus";

    public static final String smsverification_ID = "ID";
    public static final String smsverification_code = "Code";
    public static final String smsverification_mdt = "MDT";
    public static final String smsverification_cdt = "CDT";
    public static final String smsverification_ddt = "DDT";
    public static final String smsverification_utcdatetime = "UTCDateTime";
    public static final String smsverification_countrycallingcode = "CountryCallingCode";
    public static final String smsverification_mobilephonenumber = "MobilePhoneNumber";
    public static final String smsverification_time = "Time";

    public static final String smsresult_ID = "ID";
    public static final String smsresult_code = "Code";
    public static final String smsresult_mdt = "MDT";
    public static final String smsresult_cdt = "CDT";
    public static final String smsresult_ddt = "DDT";
    public static final String smsresult_utcdatetime = "UTCDateTime";
    public static final String smsresult_smsverificationID = "SMSVerificationID";
    public static final String smsresult_message = "Message";
    public static final String smsresult_supplier = "Supplier";
    public static final String smsresult_detail = "Detail";

    public static final String wghlanguages_seqno = "SeqNo";
    public static final String wghlanguages_LUID = "LUID";
    public static final String wghlanguages_code = "Code";
    public static final String wghlanguages_vercol = "VerCol";
    public static final String wghlanguages_isdeleted = "IsDeleted";

    public static final String smserrcodetrans_ID = "ID";
    public static final String smserrcodetrans_code = "Code";
    public static final String smserrcodetrans_type = "Type";
    public static final String smserrcodetrans_message = "Message";
    public static final String smserrcodetrans_descripition = "Descripition";
    public static final String smserrcodetrans_mdt = "MDT";
    public static final String smserrcodetrans_cdt = "CDT";
    public static final String smserrcodetrans_ddt = "DDT";
    public static final String smserrcodetrans_luID = "LUID";

    //問護王
    public static final String nqat_question = "Question";
    public static final String nqat_createDate = "CreateDate";
    public static final String nqat_isUploading = "IsUploading";
    private static final String nqat_headerIsWeekComment = "HeaderIsWeekComment";
    private static final String nqat_serverId = "ServerId";

    //問護王 nurseQA Table
    private static final String nurseQATable = "NurseQA";
    private static final String nqa_headerCommentId = "HeaderCommentId";
    private static final String nqa_ancestorNurseQAId = "AncestorNurseQAId";
    private static final String nqa_nurseQAId = "NurseQAId";
    private static final String nqa_question = "Question";
    private static final String nqa_answer = "Answer";
    private static final String nqa_questionDate = "QuestionDate";
    private static final String nqa_answerDate = "AnswerDate";
    private static final String nqa_headerNurseQAId = "HeaderNurseQAId";
    private static final String nqa_ancestorCommentId = "AncestorCommentId";
    private static final String nqa_answerUserId = "AnswerUserId";
    private static final String nqa_displayName = "DisplayName";
    private static final String nqa_profileImgUrl = "ProfileImgUrl";
    private static final String nqa_quickSearchId = "QuickSearchId";

    //問護王 nurseQATemp Table
    private static final String nurseQATempTable = "NurseQATemp";

    private static int latestServerID = 0;

    /**
     * Read once when the class loads, from the external storage directory at that moment.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/GSH420R_Log/";

    /**
     * Takes any file name and version. onCreate and onUpgrade still build the full schema, so a
     * version below 34 only limits which upgrade steps run.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

	/**
	 * Raising this version makes SQLiteOpenHelper call onUpgrade on existing files. Any schema
	 * change needs both an onUpgrade block for the new number and the matching call in onCreate.
	 * Lowering it makes SQLiteOpenHelper call onDowngrade, which this class does not override.
	 */
	public DatabaseHelper(Context context) {
		super(context, "SoHappyDB.db", null, 34);
	}

    /**
     * Runs only when the database file does not exist yet. SQLiteOpenHelper wraps it in a
     * transaction, so an exception here leaves no half-built schema and no version stamp.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        // The user table is built first, because the sport record trigger below looks up u_UserId.
        // The alter steps then run in version order, so a new install gets the same user columns
        // that an upgraded one collects step by step.
        createUserTable(database);
        alterBirthdayAndGenderInUserTableV14(database);//userTable v14
        alterUserTableV25(database);//userTable v25
        alterUserTableV28(database);  //問護王 userTable v28
        alterUserTableV33(database);  //userTable v33

        createWeightTable(database);
        createBasicWeightTable(database);

        createMealRecordTable(database);
        // Category "0" gets two rows covering the hours outside meals, 00:00 to 05:59 and 20:00 to
        // 23:59. Windows are inclusive minute ranges in "HH:mm" text. No row covers 08:00 to 10:59
        // or 13:00 to 16:59.
        createMealLimitTable(database);
        // Meal_Limit_category 1:早餐 2:中餐 3:晚餐
        insertMealLimit(database, "0", "00:00", "05:59");
        insertMealLimit(database, "0", "20:00", "23:59");
        insertMealLimit(database, "1", "06:00", "07:59");
        insertMealLimit(database, "2", "11:00", "12:59");
        insertMealLimit(database, "3", "17:00", "19:59");
        // The numbering 1 to 5 in the comment below follows this insertion order, so reordering
        // these calls changes which name goes with which number.
        createMealTypeTable(database);
        // MEAL_TYPE_NAME 1: 早餐 2: 中餐 3: 晚餐 4: 含糖飲料 5:點心
        insertMealType(database, "早餐", "img/icon_food1_l.png", "img/icon_food1_i.png");
        insertMealType(database, "午餐", "img/icon_food2_l.png", "img/icon_food2_i.png");
        insertMealType(database, "晚餐 ", "img/icon_food3_l.png", "img/icon_food3_i.png");
        insertMealType(database, "含糖飲料", "img/icon_food4_l.png", "img/icon_food4_i.png");
        insertMealType(database, "點心", "img/icon_food5_l.png", "img/icon_food5_i.png");
        createFoodTypeTable(database);
        createFoodCalorieTable(database);
        createSixCategoryOfFoodTable(database);
        // After this table exists, a BEFORE INSERT trigger aborts any row whose sp_User matches no
        // u_UserId. A null sp_User also aborts, since the lookup then finds no row. The trigger
        // does this work itself because SQLite leaves foreign key checks off unless they are
        // enabled.
        createSportRecordTable(database);
        // The code add usder to connect with U_User
        database.execSQL("CREATE TRIGGER fk_sportuser_userid  BEFORE INSERT  ON "
                + sportrecordTable
                + " FOR EACH ROW BEGIN SELECT CASE WHEN ((SELECT u_UserId FROM u_User WHERE u_UserId = new.sp_User ) IS NULL) THEN RAISE (ABORT, 'Foreign Key Violation') END; END;");
        createSportConfigTable(database);// v5
        createSportClassTable(database);
        // Base rows first, then the V5 and V6 additions, in the same order onUpgrade applies them.
        // This keeps a fresh install's sport data identical to an upgraded one's.
        insertSportClassInitialData(database);
        insertSportClassInitialDataV6(database);// v6
        createSportItemTable(database);
        insertSportItemInitialData(database);
        insertSportItemInitialDataV5(database);
        insertSportItemInitialDataV6(database);// v6
        createOutlineTable(database);
        createPicTable(database);
        createC2DMTable(database);
        // Seeds the ringtone index "0" and active flag "Y" as starting values. onUpgrade never
        // calls these, so only fresh installs get the rows from here.
        InsertC2DMRingtoneSelectedIndex(database, "0");
        InsertC2DMRingtoneActive(database, "Y");
        createBPRecordTable(database);
        createGLURecordTable(database);
        createConcernListTable(database);
        createSleepTableV9(database);
        alterAwakeInSleepTableV15(database);// v15
        createSleepTempTableV11(database);// v11
        createA5SleepTempTableV15(database);// v15
        createSportRecordTempTableV11(database);// v11
        createMealCalorieDataTable(database);
        createCommentDataTable(database);

        createUrgeMessageInfoTable(database);// v12
        createUrgeMessageReplyInfoTable(database);// v12
        createUrgePartnerInfoTable(database);// v12
        // The V13 alter has to come before the V18 alter and after the table is created, matching
        // the order the upgrade steps add these columns.
        alterJoinStateInUrgePartnerInfoTableV13(database);// v13
        alterBpBgReachedRateInUrgePartnerInfoTableV18(database);//v18
        createUrgeFriendProfileTable(database);// v12
        alterJoinStateInFriendProfileTableV13(database);// v13
        createUrgeGroupInfoTable(database);// v12
        alterJoinStateMemberCountInUrgeGroupInfoTableV13(database);// v13
        createStepRankTable(database);// v12
        alterJoinStateInStepRankTableV13(database);// v13
        createLastUpdatedTableV13(database);// v13
        createHeartRateTableV15(database);// v15
        createCallReminderTableV17(database);// v17
        createAlarmClockTableV17(database);// v17
        createReminderSettingTableV18(database);//v18
        createLastServerVersionTable(database);
        createScreenModeTableV22(database);//v22
        createMessageReminderTableV22(database);//v22
        createWearingStyleTableV22(database);//v22
        createHeartRateEnTableV22(database);//v22
        createSedentaryReminderTableV22(database);//v22
        createPointsRecordTable(database);//v23

        //累積積分相關
        createPointsRuleTable(database);
        createPointInfoTable(database);
        createPointEXPInfoTable(database);

        createPrefixInfoTable(database);

        //問護王 week comment table
        createWeekCommentTableV28(database); //v28

        //問護王 nurseQA Table
        createNurseQATableV28(database);
        createNurseQATempTableV29(database); //v29

        //簡訊推播
        createNormalMsgTable(database);

        createSleepResultRecordTimeTempTable(database);

        createSMSResultTable(database); //v34
        createSMSVerificationTable(database); //v33
        createWghLanguagesTable(database); //v33
        createSMSErrCodeTransTable(database); //v34
	}

    /**
     * Each block runs when the stored version is below its number and the target is at or above
     * it. Upgrading from 5 to 34 therefore runs every step from 6 to 34 in ascending order. New
     * steps go at the end. SQLiteOpenHelper runs this inside one transaction, so a failing step
     * rolls back all of them and keeps the old version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("DatabaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");

        if (newVersion >= 2) {
            // Version 1 files get the food tables here, then have sp_SportRecord and ol_OutLine
            // rebuilt with their rows carried over.
            if (oldVersion < 2) {
                // Create new table
                createFoodTypeTable(db);
                createFoodCalorieTable(db);
                createSixCategoryOfFoodTable(db);

                // Backup SportRecord
                ArrayList<ContentValues> SportRecordBackupValues;
                // Every sport record row is copied into memory before the table is rebuilt, so
                // memory use grows with the row count. Only the columns read below carry over. A
                // column that exists only in the rebuilt table gets its default. Each column read
                // here, save the three checked below, must exist in the version 1 table, since
                // getColumnIndex returns -1 for a missing name.
                SportRecordBackupValues = new ArrayList<>();
                Cursor sportRecordCursor = db.rawQuery("SELECT * FROM sp_SportRecord", new String[] {});
                while (sportRecordCursor.moveToNext()) {
                    ContentValues tempValue = new ContentValues();
                    tempValue.put("sp_SportRecordId",
                            sportRecordCursor.getInt(sportRecordCursor.getColumnIndex("sp_SportRecordId")));
                    tempValue.put("sp_User", sportRecordCursor.getInt(sportRecordCursor.getColumnIndex("sp_User")));
                    tempValue.put("sp_SportType",
                            sportRecordCursor.getString(sportRecordCursor.getColumnIndex("sp_SportType")));
                    tempValue.put("sp_SportTypeName",
                            sportRecordCursor.getString(sportRecordCursor.getColumnIndex("sp_SportTypeName")));
                    tempValue.put("sp_TextRemark",
                            sportRecordCursor.getString(sportRecordCursor.getColumnIndex("sp_TextRemark")));
                    tempValue.put("sp_Calorie", sportRecordCursor.getFloat(sportRecordCursor.getColumnIndex("sp_Calorie")));
                    tempValue.put("sp_RunMinutes",
                            sportRecordCursor.getInt(sportRecordCursor.getColumnIndex("sp_RunMinutes")));
                    tempValue.put("sp_RecordTime",
                            sportRecordCursor.getString(sportRecordCursor.getColumnIndex("sp_RecordTime")));
                    // These three columns come with the version 5 step, so a version 1 table lacks them.
                    if (sportRecordCursor.getColumnIndex("sp_distance") >= 0) {
                        tempValue.put("sp_distance", sportRecordCursor.getString(sportRecordCursor.getColumnIndex("sp_distance")));
                        tempValue.put("sp_footsteps",
                                sportRecordCursor.getInt(sportRecordCursor.getColumnIndex("sp_footsteps")));
                        tempValue.put("sp_automeasure",
                                sportRecordCursor.getString(sportRecordCursor.getColumnIndex("sp_automeasure")));
                    }
                    tempValue.put("sp_ServerId", sportRecordCursor.getInt(sportRecordCursor.getColumnIndex("sp_ServerId")));
                    tempValue.put("sp_UpdateFlag",
                            sportRecordCursor.getInt(sportRecordCursor.getColumnIndex("sp_UpdateFlag")));

                    SportRecordBackupValues.add(tempValue);
                }
                // If the user trigger is present when rows are re-inserted, a row whose sp_User
                // matches no user is refused. insert then returns -1 and the loop moves on.
                sportRecordCursor.close();

                // Create SportRecord
                createSportRecordTable(db);
                // Restore SportRecord
                for (ContentValues sportRecord : SportRecordBackupValues) {
                    db.insert("sp_SportRecord", null, sportRecord);
                }

                // Same backup and restore as for sport records. Only the user id and the four HTML
                // columns carry over.
                ArrayList<ContentValues> outlineBackupValues;
                outlineBackupValues = new ArrayList<>();

                Cursor outlineCursor = db.rawQuery("SELECT * FROM ol_OutLine", new String[] {});

                while (outlineCursor.moveToNext()) {

                    ContentValues tempValues = new ContentValues();
                    tempValues.put("ol_UserId", outlineCursor.getString(outlineCursor.getColumnIndex("ol_UserId")));
                    tempValues.put("ol_MeHtml", outlineCursor.getString(outlineCursor.getColumnIndex("ol_MeHtml")));
                    tempValues.put("ol_MealHtml", outlineCursor.getString(outlineCursor.getColumnIndex("ol_MealHtml")));
                    tempValues.put("ol_SportHtml", outlineCursor.getString(outlineCursor.getColumnIndex("ol_SportHtml")));
                    tempValues.put("ol_WeightHtml", outlineCursor.getString(outlineCursor.getColumnIndex("ol_WeightHtml")));
                    outlineBackupValues.add(tempValues);
                }
                outlineCursor.close();

                // Create outline
                createOutlineTable(db);

                // Restore outline
                for (ContentValues outline : outlineBackupValues) {
                    db.insert("ol_OutLine", null, outline);
                }

            }
        }

        if (newVersion >= 3) {
            if (oldVersion < 3) {
                createBPRecordTable(db);
                createGLURecordTable(db);
            }
        }

        if (newVersion >= 4) {
            if (oldVersion < 4) {
                AlterMealTable(db);
            }
        }

        if (newVersion >= 5) {
            if (oldVersion < 5) {
                // insert 新運動
                // A table the version 2 step rebuilt already has these columns.
                if (oldVersion >= 2) {
                    alterSportTable(db);
                }
                insertSportItemInitialDataV5(db);
                createSportConfigTable(db);
                AlterMealTable_V5(db);
            }
        }

        if (newVersion >= 6) {
            if (oldVersion < 6) {
                insertSportClassInitialDataV6(db);
                insertSportItemInitialDataV6(db);
            }
        }

        if (newVersion >= 7) {
            if (oldVersion < 7) {
                alterWeightTableV7(db);
            }
        }

        if (newVersion >= 8) {
            if (oldVersion < 8) {
                alterWeightTableV8(db);
            }
        }

        if (newVersion >= 9) {
            if (oldVersion < 9) {
                createSleepTableV9(db);
            }
        }

        if (newVersion >= 10) {
            if (oldVersion < 10) {
                alterMealTableV10(db);
                createMealCalorieDataTable(db);
                createCommentDataTable(db);
            }
        }

        if (newVersion >= 11) {
            if (oldVersion < 11) {
                createSleepTempTableV11(db);
                createSportRecordTempTableV11(db);
            }
        }

        if (newVersion >= 12) {
            if (oldVersion < 12) {
                createUrgeMessageInfoTable(db);
                createUrgeMessageReplyInfoTable(db);
                createUrgePartnerInfoTable(db);
                createUrgeFriendProfileTable(db);
                createUrgeGroupInfoTable(db);
                createStepRankTable(db);
            }
        }

        if (newVersion >= 13) {
            if (oldVersion < 13) {
                alterImpedanceInWeightTableV13(db);
                createLastUpdatedTableV13(db);
                alterJoinStateInUrgePartnerInfoTableV13(db);
                alterJoinStateInFriendProfileTableV13(db);
                alterJoinStateMemberCountInUrgeGroupInfoTableV13(db);
                alterJoinStateInStepRankTableV13(db);
            }
        }

        if (newVersion >= 14) {
            if (oldVersion < 14) {
                // Blood_Pressure made by the version 3 step above already has this column.
                if (oldVersion >= 3) {
                    alterIRPDFlagInBPTableV14(db);
                }
                alterBirthdayAndGenderInUserTableV14(db);
            }
        }

        if (newVersion >= 15) {
            if (oldVersion < 15) {
                createHeartRateTableV15(db);
                createA5SleepTempTableV15(db);
                alterAwakeInSleepTableV15(db);
            }
        }

        if (newVersion >= 16) {
            if (oldVersion < 16) {
                alterWeightTableV16(db);
            }
        }

        if (newVersion >= 17) {
            if (oldVersion < 17) {
                createCallReminderTableV17(db);
                createAlarmClockTableV17(db);
            }
        }

        if (newVersion >= 18) {
            if (oldVersion < 18) {
                createReminderSettingTableV18(db);
                alterBpBgReachedRateInUrgePartnerInfoTableV18(db);
            }
        }

        if (newVersion >= 19) {
            if (oldVersion < 19) {
                // The table made by the version 3 step has no UNIQUE on bp_Date and more columns.
                if (oldVersion >= 3) {
                    copyAndCreateBPRecordTableV19(db);
                }
            }
        }

        if (newVersion >= 20) {
            if (oldVersion < 20) {
				alterWeightTableV20(db);
				createLastServerVersionTable(db);
            }
        }

        if(newVersion >= 21){
            if(oldVersion < 21){
                // The tables made by the version 3 step already have these columns.
                if (oldVersion >= 3) {
                    alterBPTableV21(db);
                    alterGLUTableV21(db);
                }
            }
        }

        if(newVersion >= 22){
            if(oldVersion < 22){
                createScreenModeTableV22(db);
                createMessageReminderTableV22(db);
                createWearingStyleTableV22(db);
                createHeartRateEnTableV22(db);
                createSedentaryReminderTableV22(db);
            }
        }

        if (newVersion >= 23) {
            if (oldVersion < 23) {
                createPointsRecordTable(db);
            }
        }

        if (newVersion >= 24) {
            if (oldVersion < 24) {
                //累積積分相關
                createPointsRuleTable(db);
                createPointInfoTable(db);
                createPointEXPInfoTable(db);
                alterWeightTableV24(db);
                // A PointsRecord table made by the version 23 step above already has both columns.
                if (oldVersion >= 23) {
                    alterPointsRecordTableV24(db);//積分系統時間轉換
                }
            }
        }

        if (newVersion >= 25) {
            if (oldVersion < 25) {
                alterUserTableV25(db);//userTable v25
            }
        }

        if (newVersion >= 26) {
            if (oldVersion < 26) {
                createPrefixInfoTable(db);
            }
        }

        if (newVersion >= 27) {
            if (oldVersion < 27) {
                if (oldVersion >= 3) {
                    alterBPTableV27(db);//v27
                }
                createNormalMsgTable(db);
            }
        }

        if (newVersion >= 28) {
            if (oldVersion < 28) {
                createPrefixInfoTable(db); //v28
                createWeekCommentTableV28(db); //v28
                createNurseQATableV28(db); //v28
                alterUserTableV28(db);  //問護王 userTable v28
            }
        }

        if (newVersion >= 29) {
            if (oldVersion < 29) {

                createNurseQATempTableV29(db);
            }
        }

        // No block tests versions 30 or 31, so a file at 30 or 31 moves straight to the version 32
        // step.
        if (newVersion >= 32) {
            if (oldVersion < 32) {
                createSleepResultRecordTimeTempTable(db);


            }
        }

        if(newVersion >= 33){
            if(oldVersion < 33){

                createSMSVerificationTable(db); //v33
                createWghLanguagesTable(db); //v33
                alterUserTableV33(db); //userTable v33
            }
        }

        if(newVersion >= 34){
            if(oldVersion < 34){
                createSMSErrCodeTransTable(db); //v34
                createSMSResultTable(db); //v34
                // IF EXISTS lets these drops succeed whether or not the file ever held these
                // tables.
                db.execSQL("DROP TABLE IF EXISTS " + "SMSResultEvery8D");
                db.execSQL("DROP TABLE IF EXISTS " + "Item");
                db.execSQL("DROP TABLE IF EXISTS " + "ItemDetail");
                db.execSQL("DROP TABLE IF EXISTS " + "InternationalTelephoneCode");
                db.execSQL("DROP TABLE IF EXISTS " + "Country");
                db.execSQL("DROP TABLE IF EXISTS " + "CountryTrans");
                db.execSQL("DROP TABLE IF EXISTS " + "CompanyCountry");



            }
        }

    }

	private void createUserTable(SQLiteDatabase db) {
        // AUTOINCREMENT makes SQLite never reuse a u_UserId, even after deletes. The weight and
        // height are stored as TEXT. Columns from the V14, V25, V28 and V33 alters must not also
        // be declared here, or the alters in onCreate would add them a second time.
        db.execSQL("CREATE TABLE " + userTable + " (" +
                "u_UserId INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", u_UserName TEXT NOT NULL" +
                ", u_UserPwd TEXT NOT NULL" +
                ", u_IsLogin TEXT NOT NULL" +
                ",u_NowWeight TEXT" +
                ", u_NowHeight TEXT" +
                ", u_HasGroup TEXT" +
                ") "
        );
	}


    private void alterBirthdayAndGenderInUserTableV14(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE u_User ADD u_Birthday TEXT ");
        db.execSQL("ALTER TABLE u_User ADD u_Gender TEXT ");
    }

    private void alterUserTableV25(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE u_User ADD u_Server_UserId INTEGER");
    }

    private void alterUserTableV28(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE u_User ADD u_Spid TEXT");
        db.execSQL("ALTER TABLE u_User ADD u_ShortName TEXT");
        db.execSQL("ALTER TABLE u_User ADD colu_Prefix TEXT");
        db.execSQL("ALTER TABLE u_User ADD colu_SerialNo TEXT");
        db.execSQL("ALTER TABLE u_User ADD colu_NoPrefixName TEXT");
        db.execSQL("ALTER TABLE u_User ADD u_ProfileImgUrl TEXT");
        db.execSQL("ALTER TABLE u_User ADD u_DisplayName TEXT");
    }

    public void alterUserTableV33(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE u_User ADD u_mobileVerification INTEGER");
    }

    public void updateMobileVerification(int userId, String verification) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues(); //实例化ContentValues
            cv.put("u_mobileVerification", verification);
            db.update("u_User", cv, "u_UserId = '" + userId + "'", null);
            db.close();
        }
    }

    public int getUserIdByUserName(String userName) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            int userId = 0;
            String[] col = new String[]{"u_UserId", "u_UserName"};
            Cursor cursor = db.query("u_User",
                    col,
                    "u_UserName = ?",
                    new String[]{userName},
                    null,
                    null,
                    null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                userId = cursor.getInt(cursor.getColumnIndex("u_UserId"));
            }
            cursor.close();
            db.close();
            return userId;
        }
    }


    public void updateBirthdayInUserTable(String userName, String birthday) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues(); //实例化ContentValues
            cv.put("u_Birthday", birthday);
            db.update("u_User", cv, "u_UserName = ?", new String[]{String.valueOf(userName)});
            db.close();
        }
    }

    public String getBirthdayInUserTable(String userName) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            String birthday = "";
            Cursor cursor = db.rawQuery("SELECT * FROM u_User WHERE u_UserName = ? ", new String[]{userName});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                birthday = cursor.getString(cursor.getColumnIndex("u_Birthday"));
            }
            cursor.close();
            db.close();
            return birthday;
        }
    }

    public void updateGenderInUserTable(String userName, String gender) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues(); //实例化ContentValues
            cv.put("u_Gender", gender);
            db.update("u_User", cv, "u_UserName = ?", new String[]{String.valueOf(userName)});
            db.close();
        }
    }

    public String getGenderInUserTable(String userName) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            String gender = "";
            Cursor cursor = db.rawQuery("SELECT * FROM u_User WHERE u_UserName = ? ", new String[]{userName});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                gender = cursor.getString(cursor.getColumnIndex("u_Gender"));
            }
            cursor.close();
            db.close();
            return gender;
        }
    }


    public void updateUserWeight(String userName, String weight) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            String updateSql = "UPDATE u_User SET u_NowWeight = ? WHERE u_UserName = ? ";
            db.execSQL(updateSql, new Object[]{String.valueOf(weight), String.valueOf(userName)});
            db.close();
        }
    }


    public String getUserWeight(String userName) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            String weight = "60"; // 預設60公斤
            String[] col = new String[]{"u_NowWeight"};
            // query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
            Cursor cursor = db.query("u_User",
                    col,
                    "u_UserName = ?",
                    new String[]{userName},
                    null,
                    null,
                    null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                weight = cursor.getString(cursor.getColumnIndex("u_NowWeight"));
            }
            if (weight == null) {
                weight = "60"; // 欄位中為Null時也當作60計算
            }
            cursor.close();
            db.close();
            return weight;
        }
    }

    public void updateUserHeight(String userName, String height) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            String updateSql = "UPDATE u_User SET u_NowHeight = ? WHERE u_UserName = ? ";
            db.execSQL(updateSql, new Object[]{String.valueOf(height), String.valueOf(userName)});
            db.close();
        }
    }


    public String getUserHeight(String userName) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            String height = "170"; // 預設170公分
            String[] col = new String[]{"u_NowHeight"};
            // query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
            Cursor cursor = db.query("u_User",
                    col,
                    "u_UserName = ?",
                    new String[]{userName},
                    null,
                    null,
                    null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                height = cursor.getString(cursor.getColumnIndex("u_NowHeight"));
            }
            if (height == null || height.equals("")) {
                height = "170"; // 欄位中為Null或空字串時也當作170計算
            }
            cursor.close();
            db.close();
            return height;
        }
    }

    /**
     * 寫入 or 異動 使用者資料
     * 最多僅允許使用過1個使用者 再次註冊的使用者會覆蓋舊的使用者
     */
    public void insertUser(String userName, String userPwd, Context context) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            // 檢查是否有舊資料，若有舊資料，刪除所有資料，若無舊資料，建立新資料。
            String selectSql = "SELECT * FROM u_User WHERE u_UserName = ? ";
            boolean isNewUser = false;
            Cursor cursor = db.rawQuery(selectSql, new String[]{userName});
            int cursorCount = cursor.getCount();
            cursor.close();
            Cursor cursor2 = db.rawQuery("SELECT * FROM u_User", new String[]{});
            int cursorCountALL = cursor2.getCount();
            cursor2.close();
            if (cursorCount != 0) {
                // 更新UserPWD
                db.execSQL("UPDATE u_User SET u_UserPwd = ?, u_IsLogin = 'Y' WHERE u_UserName = ?",
                        new Object[]{String.valueOf(userPwd), String.valueOf(userName)});
            } else if (cursorCountALL > 0) {
                // 寫入 新資料
                db.execSQL("DELETE FROM u_User");
                db.execSQL("DELETE FROM wgt_Weight");
                db.execSQL("DELETE FROM bw_BasicWeight");
                db.execSQL("DELETE FROM ml_MealRecord");
                db.execSQL("DELETE FROM sp_SportRecord");
                db.execSQL("DELETE FROM ol_OutLine");
                db.execSQL("DELETE FROM pc_Pic");
                db.execSQL("DELETE FROM Blood_Pressure");
                db.execSQL("DELETE FROM Blood_Glucose");
                db.execSQL("DELETE FROM Sleep");
                db.execSQL("DELETE FROM SleepTemp");
                db.execSQL("DELETE FROM A5SleepTemp");
                db.execSQL("DELETE FROM sp_SportRecordTemp");
                db.execSQL("DELETE FROM MealCalorieData");
                db.execSQL("DELETE FROM CommentData");
                db.execSQL("DELETE FROM UrgeMessageInfo");
                db.execSQL("DELETE FROM UrgeMessageReplyInfo");
                db.execSQL("DELETE FROM UrgePartnerInfo");
                db.execSQL("DELETE FROM FriendProfile");
                db.execSQL("DELETE FROM UrgeGroupInfo");
                db.execSQL("DELETE FROM StepRank");
                db.execSQL("DELETE FROM UrgeLastUpdated");
                db.execSQL("DELETE FROM HeartRate");
                db.execSQL("DELETE FROM HeartRateTemp");
                db.execSQL("DELETE FROM ReminderSetting");
                db.execSQL("DELETE FROM lastSetverVersion");

                createScreenModeTableV22(db);
                createMessageReminderTableV22(db);
                createWearingStyleTableV22(db);
                createHeartRateEnTableV22(db);
                createSedentaryReminderTableV22(db);
                
                db.execSQL("DELETE FROM PointsRecord");
                db.execSQL("DELETE FROM PointsRule");
                db.execSQL("DELETE FROM PointInfo");
                db.execSQL("DELETE FROM PointEXPInfo");
                db.execSQL("DELETE FROM WeekComment");
                db.execSQL("DELETE FROM NurseQA");
                db.execSQL("DELETE FROM NurseQATemp");
                db.execSQL("DELETE FROM sleepResultRecordTimeTemp");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().putBoolean("SlpAnalyzeReferenceHrEn", true).apply();


                isNewUser = true;

                ContentValues cv = new ContentValues(); //实例化ContentValues
                cv.put("u_UserName", userName); //添加用户名
                cv.put("u_UserPwd", userPwd);  //添加密码
                cv.put("u_IsLogin", "Y");
                cv.put("u_HasGroup", "N");
                db.insert("u_User", null, cv);
                // 如果註冊時其他使用者的資訊留在本機, 在這裡清除訊息。
                db.execSQL("DELETE FROM normal_Msg");

            } else {
                ContentValues cv = new ContentValues(); //实例化ContentValues
                cv.put("u_UserName", userName); //添加用户名
                cv.put("u_UserPwd", userPwd);  //添加密码
                cv.put("u_IsLogin", "Y");
                cv.put("u_HasGroup", "N");
                db.insert("u_User", null, cv);
            }

            db.close();
            if (isNewUser) {
                //預設開啟
                InsertC2DMRingtoneActive("Y");
                // 預設第一個
                InsertC2DMRingtoneSelectedIndex("0");
                // 預設為Null
                InsertC2DMRingtoneUri(null);
            }
        }
    }

    /**
     * 修改使用者密碼
     */
    public void updateUserPwdByUserId(int userId, String userPwd) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("u_UserPwd", userPwd);
            db.update("u_User", cv, "u_UserId = ?", new String[]{String.valueOf(userId)});
            db.close();
        }
    }

    /**
     * 註銷目前登入的使用者
     */
    public void logoutUser() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("UPDATE u_User SET u_IsLogin = 'N'");
            db.close();
        }
    }

    /**
     * 取得目前登入的使用者資訊
     *
     * @return UserInfo 現在登入使用者的資料
     */
    public UserInfo getLoginUserInfo() {
        UserInfo info = new UserInfo();
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM u_User WHERE u_IsLogin = ?", new String[]{"Y"});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                info.setUserId(cursor.getInt(cursor.getColumnIndex("u_UserId")));
                info.setUserName(cursor.getString(cursor.getColumnIndex("u_UserName")));
                info.setUserPwd(cursor.getString(cursor.getColumnIndex("u_UserPwd")));
                info.setUserDisplayName(cursor.getString(cursor.getColumnIndex("u_DisplayName")));
                info.setUserProfileImgUrl(cursor.getString(cursor.getColumnIndex("u_ProfileImgUrl")));
                info.setMobileVerification(cursor.getString(cursor.getColumnIndex("u_mobileVerification")));


            }
            cursor.close();
            db.close();
        }
        return info;
    }

    /**
     * 取得上一次登入使用者資訊, 於登入畫面檢查密碼時使用
     *
     * @return UserInfo 上一次登入的使用者資訊
     */
    public UserInfo getPreLoginUserInfo() {
        UserInfo info = new UserInfo();
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM u_User", new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                info.setUserName(cursor.getString(cursor.getColumnIndex("u_UserName")));
                info.setUserPwd(cursor.getString(cursor.getColumnIndex("u_UserPwd")));
            }
            cursor.close();
            db.close();
        }
        return info;
    }

    /**
     * update short name, prefix, serial no, spid and no-prefix name by UserName
     */
    public void updatePrefix(String UserName, String ShortName, String COL_Prefix, String serialNO, String spid, String U_NoPrefixName) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("u_ShortName", ShortName);
            cv.put("colu_Prefix", COL_Prefix);
            cv.put("colu_SerialNo", serialNO);
            cv.put("u_Spid", spid);
            cv.put("colu_NoPrefixName", U_NoPrefixName);
            db.update("u_User", cv, "u_UserName = ?", new String[]{String.valueOf(UserName)});
            db.close();
        }
    }


    public void updateSerialAndUserID(String userName, String serialNO, int u_ServerUserId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("colu_SerialNo", serialNO);
            cv.put("u_Server_UserId", u_ServerUserId);

            db.update("u_User", cv, "u_UserName= ?", new String[]{userName});
            db.close();
        }
    }

    public void updateSerialNo(String u_UserName, String serialNO) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("colu_SerialNo", serialNO);

            db.update("u_User", cv, "u_UserName= ?", new String[]{u_UserName});
            db.close();
        }
    }

    public String getSerialNo() {
        synchronized ("DB_LOCK") {
            String sql;
            SQLiteDatabase db = getReadableDatabase();
            sql = "select * from u_User";
            Cursor cursor = db.rawQuery(sql, null);
            String serialno = "";
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                serialno = cursor.getString(cursor.getColumnIndex("colu_SerialNo"));
            }
            cursor.close();
            db.close();
            return serialno;
        }
    }


    public void updateUserTable_ServerUserId(String u_UserName, int u_ServerUserId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("u_Server_UserId", u_ServerUserId);
            db.update("u_User", cv, "u_UserName= ?", new String[]{String.valueOf(u_UserName)});
            db.close();
        }
    }


    public void updateServerUserID(int userId, int u_ServerUserId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("u_Server_UserId", String.valueOf(u_ServerUserId));

            db.update("u_User", cv, "u_UserId= ?", new String[]{String.valueOf(userId)});
            db.close();
        }
    }

    public int getServerUserID(int userId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            int u_ServerUserId = 0;
            String sql = "select u_Server_UserId from u_User where u_UserId = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                u_ServerUserId = cursor.getInt(cursor.getColumnIndex("u_Server_UserId"));

            }
            cursor.close();
            db.close();
            return u_ServerUserId;
        }
    }


    private void updateNoPreWordName(SQLiteDatabase db) {
        synchronized ("DB_LOCK") {
            Cursor cursor = db.rawQuery("select * from u_User", new String[]{});
            cursor.moveToFirst();
            {
                ContentValues cv = new ContentValues();
                cv.put("colu_NoPrefixName", cursor.getString(cursor.getColumnIndex("u_UserName")));
                db.update("u_User", cv, null, null);
            }
            cursor.close();
            db.close();
        }
    }

    public void updateUserProfileImgUrlByUserName(String userName, String profileImgUrl) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            try {
                ContentValues cv = new ContentValues();
                cv.put("u_ProfileImgUrl", profileImgUrl);
                db.update("u_User", cv, "u_UserName = ?", new String[]{userName});
            } catch (Exception e) {
                Log.d("DatabaseHelper", "updateUserProfileImgUrlByUserName error: " + e.toString());
            } finally {
                db.close();
            }
        }
    }

    public void updateUserDisplayNameByUserId(int userId, String displayName) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            try {
                ContentValues cv = new ContentValues();
                cv.put("u_DisplayName", displayName);
                db.update("u_User", cv, "u_UserId = ?", new String[]{String.valueOf(userId)});
            } catch (Exception e) {
                Log.d("DatabaseHelper", "updateUserDisplayNameByUserId error: " + e.toString());
            } finally {
                db.close();
            }
        }
    }

    public void updateUserDisplayNameByUserName(String userName, String displayName) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            try {
                ContentValues cv = new ContentValues();
                cv.put("u_DisplayName", displayName);
                db.update("u_User", cv, "u_UserName = ?", new String[]{userName});
            } catch (Exception e) {
                Log.d("DatabaseHelper", "updateUserDisplayNameByUserName error: " + e.toString());
            } finally {
                db.close();
            }
        }
    }

    public void updateHasGroup(int userId, String hasGroup) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("UPDATE u_User SET u_HasGroup = ? WHERE u_UserId = '" + userId + "'",
                    new Object[]{String.valueOf(hasGroup)});
            db.close();
        }
    }

    public String getHasGroup(int userId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            String hasGroup = "0";
            Cursor cursor = db.query("u_User",
                    new String[]{"u_HasGroup"},
                    "u_UserId = ?",
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                hasGroup = cursor.getString(cursor.getColumnIndex("u_HasGroup"));
            }
            cursor.close();
            db.close();
            return hasGroup;
        }
    }

    /**
     * 創造體重異動的資料表
     *
     * @param db
     */
    private void createWeightTable(SQLiteDatabase db) {
        String DROP_TABLE = "DROP TABLE IF EXISTS wgt_Weight";
        db.execSQL(DROP_TABLE);
        String WGT_WEIGHT = "CREATE TABLE wgt_Weight (" +
                "wgt_WeightRecordId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "wgt_UserName INTEGER NOT NULL, " +
                "wgt_Date TEXT NOT NULL, " +
                "wgt_Weight TEXT, " +
                "wgt_BodyFat TEXT, " +
                "wgt_WaistLine TEXT, " +
                "wgt_Buttock TEXT, " +
                "wgt_UpdateFlag INTEGER, " +
                "wgt_Bone TEXT, " +
                "wgt_Muscle TEXT, " +
                "wgt_Water TEXT, " +
                "wgt_ServerId TEXT, " +
                "wgt_Impedance TEXT, " +
                "wgt_BMR TEXT, " +
                "wgt_VisceralFat TEXT, " +
                "wgt_PhysicalAge TEXT, " +
                "wgt_Status TEXT, " +
                "wgt_AutoMeasure TEXT, " +
                "wgt_MacAddress TEXT, " +
                "wgt_DeviceType TEXT, " +
                "wgt_LastUpdate TEXT, " +
                "wgt_Protein TEXT" +
                ")";
        db.execSQL(WGT_WEIGHT);
    }

    private void alterWeightTableV7(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_Bone TEXT");
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_Muscle TEXT");
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_Water TEXT");
    }

    private void alterWeightTableV8(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_ServerId TEXT");
    }

    private void alterImpedanceInWeightTableV13(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_Impedance TEXT");
    }

    private void alterWeightTableV16(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_BMR TEXT");
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_VisceralFat TEXT");
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_PhysicalAge TEXT");
    }

    private void alterWeightTableV20(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_Status TEXT");
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_AutoMeasure TEXT");
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_MacAddress TEXT");
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_DeviceType TEXT");
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_LastUpdate TEXT");
    }

    private void alterWeightTableV24(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE wgt_Weight ADD wgt_Protein TEXT");
    }


    /**
     * All reads and writes go to the single wgt_Weight table. Each method opens the database, uses it
     * and closes it inside the shared "DB_LOCK" block. Because a string literal is interned, every
     * block locking on "DB_LOCK" uses the same monitor, so no two methods use the helper's shared
     * handle at once.
     */

    public void addWeightRecord(WeightRecord weightRecord) {
        synchronized ("DB_LOCK") {

            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("wgt_UserName", weightRecord.getUserName());
            values.put("wgt_Date", weightRecord.getDate());
            values.put("wgt_Weight", weightRecord.getWeight());
            values.put("wgt_BodyFat", weightRecord.getBodyFat());
            values.put("wgt_WaistLine", weightRecord.getWaistLine());
            values.put("wgt_Buttock", weightRecord.getButtock());
            values.put("wgt_Bone", weightRecord.getBone());
            values.put("wgt_Muscle", weightRecord.getMuscle());
            values.put("wgt_Water", weightRecord.getWater());
            values.put("wgt_UpdateFlag", weightRecord.getUpdateFlag());
            values.put("wgt_ServerId", weightRecord.getServerID());
            values.put("wgt_Impedance", weightRecord.getImpedance());
            values.put("wgt_BMR", weightRecord.getBasalMetabolism());
            values.put("wgt_VisceralFat", weightRecord.getVisceralFatLevel());
            values.put("wgt_Status", weightRecord.getStatus());
            values.put("wgt_AutoMeasure", weightRecord.getAutoMeasure());
            values.put("wgt_MacAddress", weightRecord.getMacAddress());
            // The device type is always stored as "NP", whatever the record holds.
            values.put("wgt_DeviceType", "NP");
            values.put("wgt_LastUpdate", weightRecord.getLastUpdate());
            values.put("wgt_Protein", weightRecord.getProtein());
            // insert() returns -1 on failure instead of throwing, and that result is not read
            // here.
            db.insert("wgt_Weight", null, values);
            db.close();
        }
    }


    public void updateWeightRecord(WeightRecord weightRecord, String serverId) {

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();

            // The placeholders are bound by position, so the 18 values passed to execSQL must stay
            // in this order. wgt_ServerId is both set, from the record, and matched, by the
            // serverId argument. That lets a row be found under its old id and given a new one.
            String sql = "UPDATE wgt_Weight SET "
                    + "wgt_Weight" + " = ? , " + "wgt_BodyFat" + " =  ? , " + "wgt_WaistLine" + " = ? , " + "wgt_Buttock" + " = ? , "
                    + "wgt_Bone" + " = ? , " + "wgt_Muscle" + " = ? , " + "wgt_Water" + " = ? , " + "wgt_UpdateFlag" + " = ? , " + "wgt_Date" + " = ? , "
                    + "wgt_ServerId" + " = ? , " + "wgt_Impedance" + " = ? , " + "wgt_BMR" + " = ? , " + "wgt_VisceralFat" + " = ? , "
                    + "wgt_Status" + " = ? , " + "wgt_LastUpdate" + " = ? , " + "wgt_Protein" + " = ? "
                    + " WHERE " + "wgt_UserName" + " = ? " + " AND " + "wgt_ServerId" + " = ? ";

            db.execSQL(sql, new Object[]{
                    weightRecord.getWeight(),
                    weightRecord.getBodyFat(),
                    weightRecord.getWaistLine(),
                    weightRecord.getButtock(),
                    weightRecord.getBone(),
                    weightRecord.getMuscle(),
                    weightRecord.getWater(),
                    weightRecord.getUpdateFlag(),
                    weightRecord.getDate(),
                    weightRecord.getServerID(),
                    weightRecord.getImpedance(),
                    weightRecord.getBasalMetabolism(),
                    weightRecord.getVisceralFatLevel(),
                    weightRecord.getStatus(),
                    weightRecord.getLastUpdate(),
                    weightRecord.getProtein(),
                    weightRecord.getUserName(),
                    serverId});

            db.close();
        }

    }

    public void insertOrUpdateWeightRecord(WeightRecord weightRecord) {

        // Only database access needs the lock, so the values are built before taking it.
        ContentValues values = new ContentValues();
        values.put("wgt_UserName", weightRecord.getUserName());
        values.put("wgt_Date", weightRecord.getDate());
        values.put("wgt_Weight", weightRecord.getWeight());
        values.put("wgt_BodyFat", weightRecord.getBodyFat());
        values.put("wgt_WaistLine", weightRecord.getWaistLine());
        values.put("wgt_Buttock", weightRecord.getButtock());
        values.put("wgt_Bone", weightRecord.getBone());
        values.put("wgt_Muscle", weightRecord.getMuscle());
        values.put("wgt_Water", weightRecord.getWater());
        values.put("wgt_UpdateFlag", weightRecord.getUpdateFlag());
        values.put("wgt_ServerId", weightRecord.getServerID());
        values.put("wgt_Impedance", weightRecord.getImpedance());
        values.put("wgt_BMR", weightRecord.getBasalMetabolism());
        values.put("wgt_VisceralFat", weightRecord.getVisceralFatLevel());
        values.put("wgt_Status", weightRecord.getStatus());
        values.put("wgt_AutoMeasure", weightRecord.getAutoMeasure());
        values.put("wgt_MacAddress", weightRecord.getMacAddress());
        values.put("wgt_DeviceType", "NP");
        values.put("wgt_LastUpdate", weightRecord.getLastUpdate());
        values.put("wgt_Protein", weightRecord.getProtein());
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();


            boolean IsInsert = false;

            // An empty server id is never looked up; the record is always inserted. getServerID()
            // must not be null, or length() throws.
            if (weightRecord.getServerID().length() == 0) {
                IsInsert = true;
            } else {
                // The existence check matches on server id alone, but the update below also
                // requires the user name. If the id exists only under another user name, the
                // update changes no row and nothing is inserted.
                Cursor c = db.query("wgt_Weight", new String[]{"*"}, "wgt_ServerId = ?", new String[]{weightRecord.getServerID()}, null, null, null);
                if (c.getCount() <= 0) {
                    IsInsert = true;
                }
                c.close();
            }


            if (IsInsert) {
                db.insert("wgt_Weight", null, values);
            } else {
                // The update rewrites every column in values, including wgt_DeviceType as "NP".
                db.update("wgt_Weight", values, "wgt_UserName = ? AND wgt_ServerId = ?", new String[]{weightRecord.getUserName(), weightRecord.getServerID()});
            }

            db.close();
        }

    }

    public void updateWeightRecordByDate(WeightRecord weightRecord, String date) {

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();

            // The match is on the full wgt_Date string, so the date must equal the stored value
            // exactly, time part included. As in updateWeightRecord, the 18 values must stay in
            // placeholder order.
            String sql = "UPDATE wgt_Weight SET "
                    + "wgt_Weight" + " = ? , " + "wgt_BodyFat" + " =  ? , " + "wgt_WaistLine" + " = ? , " + "wgt_Buttock" + " = ? , "
                    + "wgt_Bone" + " = ? , " + "wgt_Muscle" + " = ? , " + "wgt_Water" + " = ? , " + "wgt_UpdateFlag" + " = ? , " + "wgt_Date" + " = ? , "
                    + "wgt_ServerId" + " = ? , " + "wgt_Impedance" + " = ? , " + "wgt_BMR" + " = ? , " + "wgt_VisceralFat" + " = ? , "
                    + "wgt_Status" + " = ? , " + "wgt_LastUpdate" + " = ? , " + "wgt_Protein" + " = ?  "
                    + " WHERE " + "wgt_UserName" + " = ? " + " AND " + "wgt_Date" + " = ? ";

            db.execSQL(sql, new Object[]{
                    weightRecord.getWeight(),
                    weightRecord.getBodyFat(),
                    weightRecord.getWaistLine(),
                    weightRecord.getButtock(),
                    weightRecord.getBone(),
                    weightRecord.getMuscle(),
                    weightRecord.getWater(),
                    weightRecord.getUpdateFlag(),
                    weightRecord.getDate(),
                    weightRecord.getServerID(),
                    weightRecord.getImpedance(),
                    weightRecord.getBasalMetabolism(),
                    weightRecord.getVisceralFatLevel(),
                    weightRecord.getStatus(),
                    weightRecord.getLastUpdate(),
                    weightRecord.getProtein(),
                    weightRecord.getUserName(),
                    date});

            db.close();
        }

    }

    /**
     * Returns null, not an empty array, when no row matches.
     */
    public WeightRecord[] getWeightRecordArrayByUserName(String userName, boolean isShowDelete) {

        WeightRecord[] weightRecordArray = null;

        synchronized ("DB_LOCK") {

            SQLiteDatabase db = getReadableDatabase();

            String WeightJoinWeightUploadFlagTbl = "SELECT wgt_WeightRecordId, wgt_UserName, wgt_Date, wgt_Weight, wgt_BodyFat, wgt_WaistLine, wgt_Buttock, "
                    + "wgt_Bone, wgt_Muscle, wgt_Water, wgt_UpdateFlag, wgt_ServerId, wgt_Impedance, wgt_BMR, wgt_VisceralFat, "
                    + "wgt_Status, wgt_AutoMeasure, wgt_MacAddress, wgt_LastUpdate, wgt_Protein  FROM wgt_Weight WHERE wgt_UserName = ? ";

            // NULL must be allowed explicitly. In SQL, NULL != 'D' is not true, so without the IS
            // NULL branch rows with no status would be dropped too.
            String deleteCondition = " AND ( wgt_Status != 'D' OR wgt_Status IS NULL )";

            if (!isShowDelete) {
                WeightJoinWeightUploadFlagTbl += deleteCondition;
            }

            // This compares the first ten characters of wgt_Date as text. That only orders
            // correctly while stored dates begin with a zero-padded yyyy/MM/dd. Rows with
            // wgt_UpdateFlag = 1 are returned however old they are.
            WeightJoinWeightUploadFlagTbl += " AND (SUBSTR(wgt_Date,1 , 10) >= ? "
                    + " OR wgt_UpdateFlag = 1 ) ORDER BY wgt_Date DESC ";

            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Calendar cc = Calendar.getInstance();
            // Calendar handles month and year rollover, so the cutoff is always 90 calendar days
            // before now, formatted the same way as the stored date prefix.
            cc.add(Calendar.DATE, -90);
            String strDate = mSimpleDateFormat.format(cc.getTime());

            String roomId = userName;
            Cursor cursor = db.rawQuery(WeightJoinWeightUploadFlagTbl, new String[]{roomId, strDate});
            if (cursor.getCount() > 0) {
                weightRecordArray = new WeightRecord[cursor.getCount()];
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // The user name comes from the argument, not the cursor. The WHERE clause
                    // makes them equal.
                    weightRecordArray[i] = new WeightRecord(
                            userName,
                            cursor.getString(cursor.getColumnIndex("wgt_Date")),
                            cursor.getString(cursor.getColumnIndex("wgt_Weight")),
                            cursor.getString(cursor.getColumnIndex("wgt_BodyFat")),
                            cursor.getString(cursor.getColumnIndex("wgt_WaistLine")),
                            cursor.getString(cursor.getColumnIndex("wgt_Buttock")),
                            cursor.getString(cursor.getColumnIndex("wgt_Bone")),
                            cursor.getString(cursor.getColumnIndex("wgt_Muscle")),
                            cursor.getString(cursor.getColumnIndex("wgt_Water")),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("wgt_UpdateFlag"))),
                            cursor.getString(cursor.getColumnIndex("wgt_ServerId")),
                            cursor.getString(cursor.getColumnIndex("wgt_Impedance")),
                            cursor.getString(cursor.getColumnIndex("wgt_BMR")),
                            cursor.getString(cursor.getColumnIndex("wgt_VisceralFat")),
                            cursor.getString(cursor.getColumnIndex("wgt_Status")),
                            cursor.getString(cursor.getColumnIndex("wgt_AutoMeasure")),
                            cursor.getString(cursor.getColumnIndex("wgt_MacAddress")),
                            cursor.getString(cursor.getColumnIndex("wgt_LastUpdate")),
                            cursor.getString(cursor.getColumnIndex("wgt_Protein"))
                    );
                }
            }
            cursor.close();
            db.close();
        }
        return weightRecordArray;
    }

    /**
     * Deleted rows are always excluded. Both bounds are inclusive and are compared as text against
     * the yyyy/MM/dd prefix of wgt_Date, so they must use that format. Returns null when nothing
     * matches.
     */
    public WeightRecord[] getWeightRecordInTimeIntervalByUserName(String userName, String startTime, String endTime) {

        WeightRecord[] weightRecordArray = null;

        synchronized ("DB_LOCK") {

            SQLiteDatabase db = getReadableDatabase();

            String WeightJoinWeightUploadFlagTbl = "SELECT wgt_WeightRecordId, wgt_UserName, wgt_Date, wgt_Weight, wgt_BodyFat, wgt_WaistLine, wgt_Buttock, "
                    + "wgt_Bone, wgt_Muscle, wgt_Water, wgt_UpdateFlag, wgt_ServerId, wgt_Impedance, wgt_BMR, wgt_VisceralFat, "
                    + "wgt_Status, wgt_AutoMeasure, wgt_MacAddress, wgt_LastUpdate, wgt_Protein "
                    + " FROM wgt_Weight WHERE wgt_UserName = ? AND ( wgt_Status != 'D' OR wgt_Status IS NULL ) AND SUBSTR(wgt_Date,1 , 10) >= ? "
                    + " AND SUBSTR(wgt_Date,1 , 10) <= ? "
                    + " ORDER BY wgt_Date DESC ";

            String roomId = userName;
            Cursor cursor = db.rawQuery(WeightJoinWeightUploadFlagTbl, new String[]{roomId, startTime, endTime});
            if (cursor.getCount() > 0) {

                weightRecordArray = new WeightRecord[cursor.getCount()];
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    weightRecordArray[i] = new WeightRecord(
                            userName,
                            cursor.getString(cursor.getColumnIndex("wgt_Date")),
                            cursor.getString(cursor.getColumnIndex("wgt_Weight")),
                            cursor.getString(cursor.getColumnIndex("wgt_BodyFat")),
                            cursor.getString(cursor.getColumnIndex("wgt_WaistLine")),
                            cursor.getString(cursor.getColumnIndex("wgt_Buttock")),
                            cursor.getString(cursor.getColumnIndex("wgt_Bone")),
                            cursor.getString(cursor.getColumnIndex("wgt_Muscle")),
                            cursor.getString(cursor.getColumnIndex("wgt_Water")),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("wgt_UpdateFlag"))),
                            cursor.getString(cursor.getColumnIndex("wgt_ServerId")),
                            cursor.getString(cursor.getColumnIndex("wgt_Impedance")),
                            cursor.getString(cursor.getColumnIndex("wgt_BMR")),
                            cursor.getString(cursor.getColumnIndex("wgt_VisceralFat")),
                            cursor.getString(cursor.getColumnIndex("wgt_Status")),
                            cursor.getString(cursor.getColumnIndex("wgt_AutoMeasure")),
                            cursor.getString(cursor.getColumnIndex("wgt_MacAddress")),
                            cursor.getString(cursor.getColumnIndex("wgt_LastUpdate")),
                            cursor.getString(cursor.getColumnIndex("wgt_Protein"))
                    );
                }
            }
            cursor.close();
            db.close();
        }
        return weightRecordArray;
    }

    /**
     * Same filter as getWeightRecordInTimeIntervalByUserName, but with one row per day. For the
     * non-aggregated columns, SQLite takes the values from an unspecified row of each day's group.
     * There is no ORDER BY, so the order of days is not guaranteed either.
     */
    public WeightRecord[] getWeightRecordInTimeIntervalByUserName2(String userName, String startTime, String endTime) {

        WeightRecord[] weightRecordArray = null;

        synchronized ("DB_LOCK") {

            SQLiteDatabase db = getReadableDatabase();

            String WeightJoinWeightUploadFlagTbl = "SELECT wgt_WeightRecordId, wgt_UserName, wgt_Date, wgt_Weight, wgt_BodyFat, wgt_WaistLine, wgt_Buttock, "
                    + "wgt_Bone, wgt_Muscle, wgt_Water, wgt_UpdateFlag, wgt_ServerId, wgt_Impedance, wgt_BMR, wgt_VisceralFat, "
                    + "wgt_Status, wgt_AutoMeasure, wgt_MacAddress, wgt_LastUpdate, wgt_Protein "
                    + " FROM wgt_Weight WHERE wgt_UserName = ? AND ( wgt_Status != 'D' OR wgt_Status IS NULL ) AND SUBSTR(wgt_Date,1 , 10) >= ? "
                    + " AND SUBSTR(wgt_Date,1 , 10) <= ? GROUP BY SUBSTR(wgt_Date,1,10)";

            String roomId = userName;
            Cursor cursor = db.rawQuery(WeightJoinWeightUploadFlagTbl, new String[]{roomId, startTime, endTime});
            if (cursor.getCount() > 0) {

                weightRecordArray = new WeightRecord[cursor.getCount()];
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    weightRecordArray[i] = new WeightRecord(
                            userName,
                            cursor.getString(cursor.getColumnIndex("wgt_Date")),
                            cursor.getString(cursor.getColumnIndex("wgt_Weight")),
                            cursor.getString(cursor.getColumnIndex("wgt_BodyFat")),
                            cursor.getString(cursor.getColumnIndex("wgt_WaistLine")),
                            cursor.getString(cursor.getColumnIndex("wgt_Buttock")),
                            cursor.getString(cursor.getColumnIndex("wgt_Bone")),
                            cursor.getString(cursor.getColumnIndex("wgt_Muscle")),
                            cursor.getString(cursor.getColumnIndex("wgt_Water")),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("wgt_UpdateFlag"))),
                            cursor.getString(cursor.getColumnIndex("wgt_ServerId")),
                            cursor.getString(cursor.getColumnIndex("wgt_Impedance")),
                            cursor.getString(cursor.getColumnIndex("wgt_BMR")),
                            cursor.getString(cursor.getColumnIndex("wgt_VisceralFat")),
                            cursor.getString(cursor.getColumnIndex("wgt_Status")),
                            cursor.getString(cursor.getColumnIndex("wgt_AutoMeasure")),
                            cursor.getString(cursor.getColumnIndex("wgt_MacAddress")),
                            cursor.getString(cursor.getColumnIndex("wgt_LastUpdate")),
                            cursor.getString(cursor.getColumnIndex("wgt_Protein"))
                    );
                }
            }
            cursor.close();
            db.close();
        }
        return weightRecordArray;
    }

    /**
     * Never returns null. When no row exists, the returned record holds the basic values, or
     * zeros.
     */
    public WeightRecord getWeightRecordNewest(String userName) {

        WeightRecord weightRecord = new WeightRecord();
        synchronized ("DB_LOCK") {


            SQLiteDatabase db = getReadableDatabase();
            // ORDER BY is appended to the selection string. This works because query() places the
            // selection right after WHERE and no separate orderBy is passed. "Newest" is the
            // greatest wgt_Date compared as text.
            Cursor c = db.query("wgt_Weight",
                    new String[]{"wgt_WeightRecordId", "wgt_UserName", "wgt_Date", "wgt_Weight",
                            "wgt_BodyFat", "wgt_WaistLine", "wgt_Buttock", "wgt_Water",
                            "wgt_Muscle", "wgt_Bone", "wgt_UpdateFlag", "wgt_Impedance",
                            "wgt_BMR", "wgt_VisceralFat", "wgt_Protein"},
                    "wgt_UserName = ? AND ( wgt_Status != 'D' OR wgt_Status IS NULL ) ORDER BY wgt_Date DESC ",
                    new String[]{userName}, null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                weightRecord.setWeight(c.getString(c.getColumnIndex("wgt_Weight")));
                weightRecord.setBodyFat(c.getString(c.getColumnIndex("wgt_BodyFat")));
                weightRecord.setWaistLine(c.getString(c.getColumnIndex("wgt_WaistLine")));
                weightRecord.setButtock(c.getString(c.getColumnIndex("wgt_Buttock")));
                weightRecord.setWater(c.getString(c.getColumnIndex("wgt_Water")));
                weightRecord.setMuscle(c.getString(c.getColumnIndex("wgt_Muscle")));
                weightRecord.setBone(c.getString(c.getColumnIndex("wgt_Bone")));
                weightRecord.setImpedance(c.getString(c.getColumnIndex("wgt_Impedance")));
                weightRecord.setBasalMetabolism(c.getString(c.getColumnIndex("wgt_BMR")));
                weightRecord.setVisceralFatLevel(c.getString(c.getColumnIndex("wgt_VisceralFat")));
                weightRecord.setProtein(c.getString(c.getColumnIndex("wgt_Protein")));
            } else {
                // No measured record yet: fall back to the basic record ("B"), then "N"
                String[] result = getBasicWwightRecord(userName, "B");
                // A weight of "0" from the "B" lookup is taken to mean no basic record exists. The
                // result must have at least four elements.
                if (result[0].equals("0"))
                    result = getBasicWwightRecord(userName, "N");
                weightRecord.setWeight(result[0]);
                weightRecord.setBodyFat(result[1]);
                weightRecord.setWaistLine(result[2]);
                weightRecord.setButtock(result[3]);
                // Only weight, body fat, waist line and buttock come from the basic record; every
                // other measure is reported as "0".
                weightRecord.setWater("0");
                weightRecord.setMuscle("0");
                weightRecord.setBone("0");
                weightRecord.setImpedance("0");
                weightRecord.setBasalMetabolism("0");
                weightRecord.setVisceralFatLevel("0");
                weightRecord.setProtein("0");

            }

            c.close();
            db.close();
        }
        return weightRecord;
    }

    /**
     * Deleted rows are not filtered out here. When several rows share the exact date, only the
     * first returned is used. With no match, an empty WeightRecord is returned rather than null.
     */
    public WeightRecord getWeightRecordByDate(String date, String userName) {

        WeightRecord weightRecord = new WeightRecord();
        synchronized ("DB_LOCK") {


            SQLiteDatabase db = getReadableDatabase();
            String WeightTbl = "SELECT * FROM wgt_Weight WHERE wgt_Date = ? AND wgt_UserName = ? ";
            Cursor cursor = db.rawQuery(WeightTbl, new String[]{date, userName});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                weightRecord.setWeight(cursor.getString(cursor.getColumnIndex("wgt_Weight")));
                weightRecord.setBodyFat(cursor.getString(cursor.getColumnIndex("wgt_BodyFat")));
                weightRecord.setWaistLine(cursor.getString(cursor.getColumnIndex("wgt_WaistLine")));
                weightRecord.setButtock(cursor.getString(cursor.getColumnIndex("wgt_Buttock")));
                weightRecord.setWater(cursor.getString(cursor.getColumnIndex("wgt_Water")));
                weightRecord.setMuscle(cursor.getString(cursor.getColumnIndex("wgt_Muscle")));
                weightRecord.setBone(cursor.getString(cursor.getColumnIndex("wgt_Bone")));
                weightRecord.setServerID(cursor.getString(cursor.getColumnIndex("wgt_ServerId")));
                weightRecord.setImpedance(cursor.getString(cursor.getColumnIndex("wgt_Impedance")));
                weightRecord.setBasalMetabolism(cursor.getString(cursor.getColumnIndex("wgt_BMR")));
                weightRecord.setVisceralFatLevel(cursor.getString(cursor.getColumnIndex("wgt_VisceralFat")));
                weightRecord.setProtein(cursor.getString(cursor.getColumnIndex("wgt_Protein")));

            }
            cursor.close();
            db.close();

        }
        return weightRecord;
    }

	
	// 取得體重組合資料
	public WeightRecord[] getNotUploadWeightRecordByUserName(String aStrUserName, WeightRecord aWeightRecord) {
		// All methods lock on the literal "DB_LOCK". Java interns string literals, so this is one
		// shared object in the whole process, and every method here runs one at a time against the
		// others.
		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = getWritableDatabase();
			
			Cursor tCursor = tSQLiteDatabase
					.rawQuery("SELECT wgt_WeightRecordId, wgt_UserName, wgt_Date, wgt_Weight, "
							+ "wgt_BodyFat, wgt_WaistLine, wgt_Buttock, wgt_Bone, wgt_Muscle, "
							+ "wgt_Water, wgt_UpdateFlag, wgt_ServerId, wgt_Impedance, wgt_BMR,"
							+ "wgt_VisceralFat, wgt_Status, wgt_AutoMeasure, wgt_MacAddress, "
							+ "wgt_LastUpdate, wgt_Protein "							
							+ " FROM wgt_Weight " + "WHERE wgt_UserName = ? "
							+ " AND wgt_UpdateFlag = 1 "
							+ " ORDER BY wgt_Date DESC ",
							new String[] { aStrUserName });

			int tCount = tCursor.getCount();
			// When a leading record is given it takes slot 0 and the rows shift up by one. For
			// example, 3 pending rows plus a leading record give an array of length 4 with the
			// rows at 1..3.
			int startIndex = aWeightRecord == null ? 0 : 1;
			WeightRecord[] tRecords = new WeightRecord[tCount+startIndex];
			if (aWeightRecord != null){
				tRecords[0] = aWeightRecord;
			}
			tCursor.moveToFirst();

			for (int i = 0; i < tCount; i++) {
				// The update flag is passed as the constant 1 because the query only returns rows
				// whose wgt_UpdateFlag is 1.
				tRecords[i+startIndex] = new WeightRecord(aStrUserName,
						tCursor.getString(tCursor
								.getColumnIndex("wgt_Date")), tCursor
								.getString(tCursor
										.getColumnIndex("wgt_Weight")), tCursor
								.getString(tCursor
										.getColumnIndex("wgt_BodyFat")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_WaistLine")), tCursor
								.getString(tCursor
										.getColumnIndex("wgt_Buttock")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_Bone")), tCursor
								.getString(tCursor
										.getColumnIndex("wgt_Muscle")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_Water")), 1,
						tCursor.getString(tCursor
								.getColumnIndex("wgt_ServerId")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_Impedance")), tCursor
								.getString(tCursor.getColumnIndex("wgt_BMR")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_VisceralFat")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_Status")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_AutoMeasure")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_MacAddress")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_LastUpdate")),
						tCursor.getString(tCursor
								.getColumnIndex("wgt_Protein")));
				tCursor.moveToNext();
			}

			tCursor.close();
			tSQLiteDatabase.close();
			return tRecords;
		}
	}
	
	// 取得要上傳的體重資料數
	public int getNotUploadWeightRecordCountByUserName(String aStrUserName) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();
			Cursor tCursor = tSQLiteDatabase
					.rawQuery(
							"SELECT wgt_WeightRecordId, wgt_Date, wgt_Weight, "
									+ "wgt_BodyFat, wgt_WaistLine, wgt_Buttock, "
									+ "wgt_UpdateFlag "
									+ " FROM wgt_Weight "
									+ "WHERE wgt_UserName = ? "
									+ " AND wgt_UpdateFlag = 1 "
									+ " ORDER BY wgt_Date DESC ",
							new String[] { aStrUserName });
			// Uses the same filter as getNotUploadWeightRecordByUserName, so this equals that
			// array's length when no leading record is passed.
			int tCount = tCursor.getCount();
			tCursor.close();
			tSQLiteDatabase.close();
			return tCount;
		}
	}
	
	// 更新體脂機資料的Status值	
	public void updateWeightRecordStatusByDate(String aStrDate, String aStrUserName,
                                               String aStrStatus) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();
			ContentValues tContentValues = new ContentValues();
			tContentValues.put("wgt_Status", aStrStatus);
			// Setting the flag to 0 removes the row from both not-uploaded queries above.
			tContentValues.put("wgt_UpdateFlag", "0");
			tSQLiteDatabase
					.update("wgt_Weight", tContentValues,
							"wgt_Date = ? AND wgt_UserName = ?",
							new String[] { aStrDate, aStrUserName });
			tSQLiteDatabase.close();
		}
	}	

	// 更新骨骼肌指標
	public void updateProtein(String aProtein, String aDate) {		
		synchronized("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = getWritableDatabase();
			ContentValues tContentValues = new ContentValues();
			tContentValues.put("wgt_Protein", aProtein);
			// Matches on date alone, so rows of every user with that wgt_Date get the new value.
			tSQLiteDatabase.update("wgt_Weight", tContentValues, "wgt_Date = ?", new String[]{aDate});
			tSQLiteDatabase.close();
		}
	}
		
	// 建立基本體重設定表
	private void createBasicWeightTable(SQLiteDatabase aSQLiteDatabase) {
		
		// The table is dropped before it is created, so calling this erases all basic weight rows.
		aSQLiteDatabase.execSQL("DROP TABLE IF EXISTS bw_BasicWeight");
		aSQLiteDatabase.execSQL("CREATE TABLE bw_BasicWeight ("
				+ "bw_UserName TEXT NOT NULL, "
				+ "bw_Weight TEXT NOT NULL, "
				+ "bw_BodyFat TEXT NOT NULL, "
				+ "bw_WaistLine TEXT NOT NULL, "
				+ "bw_Buttock TEXT NOT NULL,"
				+ "bw_Target TEXT NOT NULL) ");
	}
	
	// 新增/更新 基本體重紀錄
	public void addBasicWeightRecord(String aUserName, String aWeight, String aBodyFat, 
			String aWaistLine, String aButtock, String aTarget) {
		
		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = getWritableDatabase();
			ContentValues tContentValues = new ContentValues();
			
			// Get record count
			Cursor tCursor = tSQLiteDatabase.rawQuery(
					"SELECT * FROM bw_BasicWeight WHERE bw_UserName = ? AND bw_Target = ? ",
					new String[] { aUserName, aTarget });
			int tCount = tCursor.getCount();
			tCursor.close();
								
			// The "0.0" checks compare exact text only. "0.00" or "0" pass through unchanged.
			if (aWeight.equals("0.0"))
				aWeight = "0";
			if (aBodyFat.equals("0.0"))
				aBodyFat = "0";
			if (aWaistLine.equals("0.0"))
				aWaistLine = "0";
			if (aButtock.equals("0.0"))
				aButtock = "0";
			// A body fat below 1 is read as a fraction and stored as a percent, e.g. "0.25"
			// becomes "25.0". A zero value also goes through this step, so "0" is stored as "0.0".
			// aBodyFat must parse as a float.
			if (Float.parseFloat(aBodyFat) < 1) {
				aBodyFat = String.valueOf((Float
						.parseFloat(aBodyFat) * 100));
			}
			
			// One row per user and target. The earlier count decides between insert and update, so
			// aUserName and aTarget are never changed on an existing row.
			if (tCount == 0) {
				tContentValues.put("bw_UserName", aUserName);
				tContentValues.put("bw_Weight", aWeight);
				tContentValues.put("bw_BodyFat", aBodyFat);
				tContentValues.put("bw_WaistLine", aWaistLine);
				tContentValues.put("bw_Buttock", aButtock);
				tContentValues.put("bw_Target", aTarget);
				tSQLiteDatabase.insert("bw_BasicWeight", null, tContentValues);
			} else if (tCount > 0) {
				String sql = "UPDATE bw_BasicWeight SET "
						+ "bw_Weight = ?, "
						+ " bw_BodyFat = ?, "
						+ " bw_WaistLine = ?, "
						+ " bw_Buttock = ? "
						+ " WHERE bw_UserName = ? AND bw_Target = ? ";
				tSQLiteDatabase.execSQL(sql, new String[] { aWeight, aBodyFat,
						aWaistLine, aButtock, aUserName, aTarget });
			}
				
			tSQLiteDatabase.close();
		}
	}
	
	// 取得體重基本資料
	public String[] getBasicWwightRecord(String aUserName, String aTarget) {		
		synchronized ("DB_LOCK") {
			
			// With no row, seven "0" entries are returned. With a row, only four are returned
			// (weight, body fat, waist, buttock), so callers can rely on indices 0 to 3 only.
			String[] tRecord = { "0", "0", "0", "0", "0", "0", "0" };			
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();
			
			// Get record count
			Cursor tCursor = tSQLiteDatabase.rawQuery(
					"SELECT * FROM bw_BasicWeight WHERE bw_UserName = ? AND bw_Target = ? ",
					new String[] { aUserName, aTarget });
			int tCount = tCursor.getCount();
			
			if (tCount > 0) {
				tCursor.moveToFirst();
				tRecord = new String[] {
						tCursor.getString(tCursor.getColumnIndex("bw_Weight")),
						tCursor.getString(tCursor.getColumnIndex("bw_BodyFat")),
						tCursor.getString(tCursor.getColumnIndex("bw_WaistLine")),
						tCursor.getString(tCursor.getColumnIndex("bw_Buttock"))};
			}			
			
			tCursor.close();
			tSQLiteDatabase.close();
			
			return tRecord;
		}
	}	
	
	// 取得目標體重
	public String getTargetWeight(String aUserName) {

		synchronized ("DB_LOCK") {

			String tWeight = "0";
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();

			// The target row is the one stored with bw_Target 'T'. Returns "0" when that user has
			// none, as getBasicWwightRecord does.
			Cursor tCursor = tSQLiteDatabase
					.rawQuery(
							"SELECT * FROM bw_BasicWeight WHERE bw_UserName = ? AND bw_Target = 'T' ",
							new String[] { aUserName });

			if (tCursor.getCount() > 0) {
				tCursor.moveToFirst();
				tWeight = tCursor.getString(tCursor
						.getColumnIndex("bw_Weight"));
			}

			tCursor.close();
			tSQLiteDatabase.close();

			return tWeight;
		}
	}
	
	// 取得目標體脂率
	public String getTargetBodyFat(String aUserName) {

		synchronized ("DB_LOCK") {

			String tBodyFat = "0";
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();

			Cursor tCursor = tSQLiteDatabase
					.rawQuery(
							"SELECT * FROM bw_BasicWeight WHERE bw_UserName = ? AND bw_Target = 'T' ",
							new String[] { aUserName });

			if (tCursor.getCount() > 0) {
				tCursor.moveToFirst();
				tBodyFat = tCursor.getString(tCursor
						.getColumnIndex("bw_BodyFat"));
			}

			tCursor.close();
			tSQLiteDatabase.close();

			return tBodyFat;
		}
	}
	
	// 是否有基本體重資料存在
	public boolean hasBasicWeightData() {
		
		synchronized ("DB_LOCK") {
			
			boolean isCreated = false;
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();
			
			// Checks for rows of any user, not of a given one.
			Cursor tCursor = tSQLiteDatabase.rawQuery(
					"SELECT * FROM bw_BasicWeight",
					new String[] {});
			if (tCursor.getCount() > 0) {
				isCreated = true;
			}
			
			tCursor.close();
			tSQLiteDatabase.close();
			
			return isCreated;
		}
	}	

	// 建立飲食紀錄表
	private void createMealRecordTable(SQLiteDatabase aSQLiteDatabase) {

		// This creates the current full schema. The alter methods below add columns that this
		// statement already contains. They only apply when upgrading a table made before those
		// columns existed. On a fresh table SQLite rejects them as duplicate columns.
		aSQLiteDatabase
				.execSQL("CREATE TABLE ml_MealRecord ("
						+ "ml_MealRecordId INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "ml_User INTEGER NOT NULL, "
						+ "ml_MealType TEXT, "
						+ "ml_MealDate TEXT, "
						+ "ml_MealUpdateDate TEXT, "
						+ "ml_MealTime TEXT, "
						+ "ml_Img1 BLOB, "
						+ "ml_Img2 BLOB, "
						+ "ml_Img3 BLOB, "
						+ "ml_Img4 BLOB, "
						+ "ml_Img5 BLOB, "
						+ "ml_Img6 BLOB, "
						+ "ml_Img7 BLOB, "
						+ "ml_Img8 BLOB, "
						+ "ml_Img9 BLOB, "
						+ "ml_Memo TEXT, "
						+ "ml_ServerId INTEGER, "
						+ "ml_MealFoodDataBase TEXT, "
						+ "ml_UpdateFlag INTEGER, "
						+ "CommentID INTEGER, "
						+ "HEAT NUMERIC, "
						+ "FOREIGN KEY (ml_User) REFERENCES u_User (u_UserId));");
	}

	// 更新飲食紀錄表(新增foodDataBase欄位)
	private void AlterMealTable(SQLiteDatabase aSQLiteDatabase) {
		aSQLiteDatabase.execSQL("ALTER TABLE ml_MealRecord ADD ml_MealFoodDataBase TEXT");
	}
	
	// 更新飲食紀錄表(新增MealUpdateDate欄位)
	private void AlterMealTable_V5(SQLiteDatabase aSQLiteDatabase) {
		aSQLiteDatabase.execSQL("ALTER TABLE ml_MealRecord ADD ml_MealUpdateDate TEXT");
	}
	
	// 更新飲食紀錄表(新增CommentID和HEAT欄位)
	private void alterMealTableV10(SQLiteDatabase aSQLiteDatabase) {
		aSQLiteDatabase.execSQL("ALTER TABLE ml_MealRecord ADD COLUMN CommentID INTEGER");
		aSQLiteDatabase.execSQL("ALTER TABLE ml_MealRecord ADD COLUMN HEAT NUMERIC");
	}	
	
	// 新增飲食紀錄
	public long addMealRecord(MealRecord aMealRecord) {
		synchronized ("DB_LOCK") {

			long tResult = -1;
			SQLiteDatabase tSQLiteDatabase = getWritableDatabase();
			ContentValues tContentValues = new ContentValues();

			tContentValues.put("ml_User", aMealRecord.getUserId());
			tContentValues.put("ml_MealType", aMealRecord.getMealType());
			tContentValues.put("ml_MealDate", aMealRecord.getMealDate());
			tContentValues.put("ml_MealTime", aMealRecord.getMealTime());
			// An empty or null update date is left out of the insert, so the column stays NULL.
			// updateMealRecord, by contrast, always writes the value it is given.
			if (aMealRecord.getMealUpdateDate() != null && aMealRecord.getMealUpdateDate().length() > 0)
				tContentValues.put("ml_MealUpdateDate", aMealRecord.getMealUpdateDate());
			tContentValues.put("ml_Img1", aMealRecord.getBtImg1());
			tContentValues.put("ml_Img2", aMealRecord.getBtImg2());
			tContentValues.put("ml_Img3", aMealRecord.getBtImg3());
			tContentValues.put("ml_Img4", aMealRecord.getBtImg4());
			tContentValues.put("ml_Img5", aMealRecord.getBtImg5());
			tContentValues.put("ml_Img6", aMealRecord.getBtImg6());
			tContentValues.put("ml_Img7", aMealRecord.getBtImg7());
			tContentValues.put("ml_Img8", aMealRecord.getBtImg8());
			tContentValues.put("ml_Img9", aMealRecord.getBtImg9());
			tContentValues.put("ml_Memo", aMealRecord.getMemo());
			tContentValues.put("ml_ServerId", aMealRecord.getServerId());
			tContentValues.put("ml_MealFoodDataBase", aMealRecord.get_foodDataBase());
			tContentValues.put("ml_UpdateFlag", aMealRecord.getUpdateFlag());
			tContentValues.put("CommentID", aMealRecord.getCommentID());
			tContentValues.put("HEAT", aMealRecord.getHeat());
			// insert returns the new row id, or -1 if the row could not be inserted.
			tResult = tSQLiteDatabase.insert("ml_MealRecord", null,
					tContentValues);

			tSQLiteDatabase.close();

			return tResult;
		}
	}

	// 修改飲食紀錄
	public int updateMealRecord(MealRecord aMealRecord) {
		synchronized ("DB_LOCK") {

			int tResult = -1;
			SQLiteDatabase tSQLiteDatabase = getWritableDatabase();
			ContentValues tContentValues = new ContentValues();

			tContentValues.put("ml_User", aMealRecord.getUserId());
			tContentValues.put("ml_MealType", aMealRecord.getMealType());
			tContentValues.put("ml_MealDate", aMealRecord.getMealDate());
			tContentValues.put("ml_MealTime", aMealRecord.getMealTime());
			tContentValues.put("ml_MealUpdateDate", aMealRecord.getMealUpdateDate());
			tContentValues.put("ml_Img1", aMealRecord.getBtImg1());
			tContentValues.put("ml_Img2", aMealRecord.getBtImg2());
			tContentValues.put("ml_Img3", aMealRecord.getBtImg3());
			tContentValues.put("ml_Img4", aMealRecord.getBtImg4());
			tContentValues.put("ml_Img5", aMealRecord.getBtImg5());
			tContentValues.put("ml_Img6", aMealRecord.getBtImg6());
			tContentValues.put("ml_Img7", aMealRecord.getBtImg7());
			tContentValues.put("ml_Img8", aMealRecord.getBtImg8());
			tContentValues.put("ml_Img9", aMealRecord.getBtImg9());

			tContentValues.put("ml_Memo", aMealRecord.getMemo());
			tContentValues.put("ml_ServerId", aMealRecord.getServerId());
			tContentValues.put("ml_MealFoodDataBase", aMealRecord.get_foodDataBase());
			tContentValues.put("ml_UpdateFlag", aMealRecord.getUpdateFlag());
			tContentValues.put("CommentID", aMealRecord.getCommentID());
			tContentValues.put("HEAT", aMealRecord.getHeat());
			// Returns the number of rows changed. That is 0 when no row has this ml_MealRecordId.
			tResult = tSQLiteDatabase
					.update("ml_MealRecord", tContentValues,
							"ml_MealRecordId = ?",
							new String[] { String.valueOf(aMealRecord
									.getMealRecordId()) });

			tSQLiteDatabase.close();

			return tResult;
		}
	}
	
	// 更新Meal之熱量
	public void updateMealCalorie(String aRecordID,
			String aCalorie) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = this
					.getReadableDatabase();
			ContentValues tContentValues = new ContentValues();
			tContentValues.put("HEAT", aCalorie);
			// Matches by server id, not by the local ml_MealRecordId.
			tSQLiteDatabase.update("ml_MealRecord", tContentValues,
					"ml_ServerId = ?", new String[] { String.valueOf(aRecordID) });
			tSQLiteDatabase.close();
		}
	}
	
	// 更新某MealServerId的熱量
	public void updateCalorieRecord(String aSoInstitutionMealProductId,
			String aValue) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = this.getWritableDatabase();

			// check record exist or not
			Cursor tCursor = tSQLiteDatabase.rawQuery(
					"SELECT * FROM ml_MealRecord WHERE ml_ServerId = ? ",
					new String[] { aSoInstitutionMealProductId });

			// Only existing rows are updated. An unknown server id leaves the table unchanged and
			// inserts nothing.
			if (tCursor.getCount() > 0) {
				// update record
				ContentValues tContentValues = new ContentValues();
				tContentValues.put("HEAT", aValue);
				tSQLiteDatabase.update("ml_MealRecord", tContentValues,
						"ml_ServerId = ?",
						new String[] { aSoInstitutionMealProductId });
			}

			tCursor.close();
			tSQLiteDatabase.close();
		}
	}
	
	// 更新Meal之CommentID
	public void updateMealCommentID(String aRecordID, String aCommentID) {
		synchronized ("DB_LOCK") {
			
			SQLiteDatabase tSQLiteDatabase = this.getReadableDatabase();
			
			ContentValues tContentValues = new ContentValues();
			tContentValues.put("CommentID", aCommentID);
			tSQLiteDatabase.update("ml_MealRecord", tContentValues, "ml_ServerId = ?", new String[] { String.valueOf(aRecordID) });
			
			tSQLiteDatabase.close();
		}
	}
	
	// 刪除資料庫中90天前且UpdateFlag為1的飲食紀錄
	public void deleteAgedMealRecord() {
		
		// The cutoff uses zero-padded yyyy/MM/dd, so SQLite's text comparison on ml_MealDate
		// orders dates correctly. This holds only if dates are stored in the same format.
		SimpleDateFormat tDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Calendar tCal = Calendar.getInstance();
		tCal.add(Calendar.DAY_OF_MONTH, -90);
		String tStrDate = tDateFormat.format(tCal.getTime());		
		
		synchronized ("DB_LOCK") {
			
			SQLiteDatabase tSQLiteDatabase = getWritableDatabase();
			
			// Rows with ml_UpdateFlag other than 1 are kept no matter how old they are.
			tSQLiteDatabase.delete(
					"ml_MealRecord", 
					"ml_MealDate < ? AND ml_UpdateFlag = 1",
					new String[] { tStrDate });
			
			tSQLiteDatabase.close();
		}	
	}
	
	// 取得餐別重覆否
	public boolean getMealTypeDuplicateResult(int aUserId, String aMealType, String aMealDate) {

		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();

			boolean hasData = false;
			Cursor tCursor = tSQLiteDatabase.rawQuery(
					"SELECT * FROM ml_MealRecord WHERE ml_User = ? AND ml_MealType = ? AND ml_MealDate = ? ",
					new String[] { String.valueOf(aUserId), aMealType, aMealDate });

			if (tCursor.getCount() > 0) { hasData = true; }
			tCursor.close();
			tSQLiteDatabase.close();
			return hasData;
		}
	}

	// 取得飲食紀錄,不帶圖檔
	public MealRecord[] getMealRecordByUserName(int aUserId) {
		synchronized ("DB_LOCK") {
			
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();
			// The 90-day cutoff is compared as text in yyyy/MM/dd form, the same as in
			// deleteAgedMealRecord.
			SimpleDateFormat tformatDate = new SimpleDateFormat("yyyy/MM/dd");
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, -90);

			Cursor tCursor = tSQLiteDatabase.rawQuery("SELECT "
					+ "ml_MealRecordId, ml_User, ml_MealType, ml_MealDate, ml_MealUpdateDate, "
					+ "ml_MealTime, ml_Memo, ml_ServerId, ml_MealFoodDataBase, "
					+ "ml_UpdateFlag, CommentID, HEAT FROM ml_MealRecord "
					+ "WHERE ml_User = ?  "
					+ "AND ( "
					+ "ml_MealDate >= ?  "
					+ "OR ml_ServerId = 0  "
					+ "OR ml_UpdateFlag = 1 )  "
					+ "ORDER BY ml_MealDate DESC, ml_MealTime ASC ",
					new String[] { String.valueOf(aUserId),	tformatDate.format(cal.getTime()) });

			int tCount = tCursor.getCount();
			// Image columns are not selected here. The image arguments stay null, and pictures are
			// loaded separately through the Part1 and Part2 methods.
			MealRecord[] tmpMealRecordList = new MealRecord[tCursor.getCount()];

			for (int i = 0; i < tCount; i++) {
				tCursor.moveToPosition(i);

				// Times with seconds are cut to hours and minutes, e.g. "12:30:45" becomes
				// "12:30". Values with fewer than three parts, such as "12:30", are kept as they
				// are.
				String tStrMealTime = (tCursor.getString(tCursor
						.getColumnIndex("ml_MealTime")).split(":").length < 3) ? 
								tCursor.getString(tCursor.getColumnIndex("ml_MealTime")) : 
								tCursor.getString(tCursor.getColumnIndex("ml_MealTime")).split(":")[0] + 
								 ":" + tCursor.getString(tCursor.getColumnIndex("ml_MealTime")).split(":")[1];

				MealRecord tMealRecord = new MealRecord(aUserId, tCursor
						.getString(tCursor.getColumnIndex("ml_MealType")),
						tCursor.getString(tCursor.getColumnIndex("ml_MealDate")), tStrMealTime, 
						null, null, null, null, null,
						null, null, null, null,
						tCursor.getString(tCursor.getColumnIndex("ml_Memo")), 
						tCursor.getInt(tCursor.getColumnIndex("ml_ServerId")),
						tCursor.getInt(tCursor.getColumnIndex("ml_UpdateFlag")), 
						null,
						tCursor.getInt(tCursor.getColumnIndex("CommentID")),
						tCursor.getDouble(tCursor.getColumnIndex("HEAT")));

				tMealRecord.set_foodDataBase(tCursor.getString(tCursor.getColumnIndex("ml_MealFoodDataBase")));
				// The record id and update date are not constructor arguments, and the food database is
				// passed as null, so they are set after construction.
				tMealRecord.setMealRecordId(tCursor.getInt(tCursor.getColumnIndex("ml_MealRecordId")));
				tMealRecord.setMealUpdateDate(tCursor.getString(tCursor.getColumnIndex("ml_MealUpdateDate")));
				tmpMealRecordList[i] = tMealRecord;
			}

			tCursor.close();
			tSQLiteDatabase.close();

			return tmpMealRecordList;
		}
	}

	// 取得MealRecordId by ServerId
	public String getMealRecordIdByServerId(String aMealServerId) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();
			Cursor tCursor = tSQLiteDatabase.query("ml_MealRecord",
					new String[] { "ml_MealRecordId" }, "ml_ServerId = ?",
					new String[] { aMealServerId }, null, null, null);
			// Reads the first matching row. aMealServerId must match at least one row.
			tCursor.moveToFirst();
			String tMealRecordId = tCursor.getString(tCursor
					.getColumnIndex("ml_MealRecordId"));
			tCursor.close();
			tSQLiteDatabase.close();

			return tMealRecordId;
		}
	}
	
	// 刪除飲食紀錄
	public void deleteMealRecord(int aMealRecordId) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase tSQLiteDatabase = getWritableDatabase();
			tSQLiteDatabase.delete("ml_MealRecord", "ml_MealRecordId = ?",
					new String[] { String.valueOf(aMealRecordId) });
			tSQLiteDatabase.close();
		}
	}

	// 取得飲食紀錄對應的前三張圖
	public byte[][] getMealPicturesByMealRecordIdPart1(int aMealRecordId) {
		synchronized ("DB_LOCK") {
			// Images are read three per call. Part1 covers ml_Img1 to ml_Img3 and Part2 covers
			// ml_Img4 to ml_Img6. Splitting them keeps less blob data in one cursor. A slot is
			// null when that image column is NULL.
			byte[][] tMealPictures = new byte[3][];

			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();
			Cursor tCursor = tSQLiteDatabase.rawQuery(
					"SELECT ml_MealRecordId, ml_Img1, ml_Img2, ml_Img3 FROM ml_MealRecord WHERE ml_MealRecordId = ? ",
					new String[] { String.valueOf(aMealRecordId) });

			// aMealRecordId must refer to an existing row.
			tCursor.moveToFirst();

			tMealPictures[0] = tCursor.getBlob(tCursor
					.getColumnIndex("ml_Img1"));
			tMealPictures[1] = tCursor.getBlob(tCursor
					.getColumnIndex("ml_Img2"));
			tMealPictures[2] = tCursor.getBlob(tCursor
					.getColumnIndex("ml_Img3"));

			tCursor.close();
			tSQLiteDatabase.close();

			return tMealPictures;
		}
	}
	
	// 取得飲食紀錄對應的第四到第六張圖
	public byte[][] getMealPicturesByMealRecordIdPart2(int aMealRecordId) {
		synchronized ("DB_LOCK") {
			byte[][] tMealPictures = new byte[3][];

			SQLiteDatabase tSQLiteDatabase = getReadableDatabase();
			Cursor tCursor = tSQLiteDatabase.rawQuery(
					"SELECT ml_MealRecordId, ml_Img4, ml_Img5, ml_Img6 FROM ml_MealRecord WHERE ml_MealRecordId = ? ",
					new String[] { String.valueOf(aMealRecordId) });

			// aMealRecordId must refer to an existing row.
			tCursor.moveToFirst();

			tMealPictures[0] = tCursor.getBlob(tCursor
					.getColumnIndex("ml_Img4"));
			tMealPictures[1] = tCursor.getBlob(tCursor
					.getColumnIndex("ml_Img5"));
			tMealPictures[2] = tCursor.getBlob(tCursor
					.getColumnIndex("ml_Img6"));

			tCursor.close();
			tSQLiteDatabase.close();

			return tMealPictures;
		}
	}


    public byte[][] getMealPicturesByMealRecordIdPart3(int mealRecordId) {
        byte[][] typedMealPictures = new byte[3][];

        // The string literal is interned, so every method synchronizing on "DB_LOCK" shares one
        // JVM-wide monitor across all helper instances. Each method closes the shared database
        // object at the end, and holding this lock keeps that close from landing while another of
        // these methods is still reading or writing.
        synchronized ("DB_LOCK") {
            // 取得讀取的資料庫物件
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery(
                    "SELECT " +
                            "ml_MealRecordId, " +
                            "ml_Img7, " +
                            "ml_Img8, " +
                            "ml_Img9 " +
                            "FROM ml_MealRecord " +
                            "WHERE " +
                            "ml_MealRecordId = ? ",
                    new String[]{
                            String.valueOf(mealRecordId)
                    }
            );

            // Expects a matching row. Only the first row is read, and the result slots 0 to 2 hold
            // ml_Img7 to ml_Img9.
            cursor.moveToFirst();
            typedMealPictures[0] = cursor.getBlob(cursor.getColumnIndex("ml_Img7"));
            typedMealPictures[1] = cursor.getBlob(cursor.getColumnIndex("ml_Img8"));
            typedMealPictures[2] = cursor.getBlob(cursor.getColumnIndex("ml_Img9"));

            cursor.close();
            // 關閉資料庫
            db.close();
        }

        return typedMealPictures;
    }

    public String getAllEmptyMealCalorieIds() {
        StringBuilder allEmptyMealRecordIds = new StringBuilder();

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // HEAT = -1 marks a record without a calorie value. The server ids of those records
            // are joined with commas.
            Cursor cursor = db.rawQuery(
                    "SELECT " +
                            "ml_ServerId " +
                            "FROM " +
                            "ml_MealRecord " +
                            "WHERE " +
                            "HEAT = -1",
                    null
            );

            // With no matches the builder stays empty and "" is returned.
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    allEmptyMealRecordIds.append(cursor.getString(0)).append(",");
                }
                // Drops the trailing comma. For example, server ids 12 and 15 give "12,15".
                allEmptyMealRecordIds.setLength(allEmptyMealRecordIds.length() - 1);
            }

            cursor.close();
            // 關閉資料庫
            db.close();
        }

        return allEmptyMealRecordIds.toString();
    }

    public MealRecord[] getNotUploadMealRecordByUserId(int userId, MealRecord firstMeal) {
        MealRecord[] unUploadMeal;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // The ORDER BY is written into the selection string. It still takes effect because the
            // selection is placed last in the generated WHERE and orderBy is passed as null. Rows
            // match when they were never sent (ml_ServerId = 0) or were edited since
            // (ml_UpdateFlag = 1).
            Cursor cursor = db.query(
                    "ml_MealRecord",
                    new String[]{
                            "*",
                    },
                    "ml_User = ? AND ( " +
                            "ml_ServerId = 0 OR " +
                            "ml_UpdateFlag = 1 ) " +
                            "ORDER BY " +
                            "ml_MealDate DESC, " +
                            "ml_MealTime ASC",
                    new String[]{
                            String.valueOf(userId),
                    },
                    null, null, null);

            int count = cursor.getCount();

            // A non-null firstMeal takes slot 0 and every row shifts up by one. For example, 3
            // rows plus firstMeal gives length 4, with rows in slots 1 to 3.
            if (firstMeal == null) {
                unUploadMeal = new MealRecord[count];
            } else {
                unUploadMeal = new MealRecord[count + 1];
                unUploadMeal[0] = firstMeal;
            }

            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);

                // Only the columns read here are loaded. The fields passed as null are left unset
                // in the returned records.
                MealRecord mealRecord = new MealRecord(
                        userId,
                        cursor.getString(cursor.getColumnIndex("ml_MealType")),
                        cursor.getString(cursor.getColumnIndex("ml_MealDate")),
                        cursor.getString(cursor.getColumnIndex("ml_MealTime")),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        cursor.getString(cursor.getColumnIndex("ml_Memo")),
                        cursor.getInt(cursor.getColumnIndex("ml_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("ml_UpdateFlag")),
                        null,
                        cursor.getInt(cursor.getColumnIndex("CommentID")),
                        cursor.getDouble(cursor.getColumnIndex("HEAT"))
                );

                mealRecord.set_foodDataBase(cursor.getString(cursor.getColumnIndex("ml_MealFoodDataBase")));
                mealRecord.setMealRecordId(cursor.getInt(cursor.getColumnIndex("ml_MealRecordId")));
                mealRecord.setMealUpdateDate(cursor.getString(cursor.getColumnIndex("ml_MealUpdateDate")));
                // The offset keeps rows after firstMeal when it is present.
                unUploadMeal[i + (firstMeal != null ? 1 : 0)] = mealRecord;
            }

            cursor.close();
            // 關閉資料庫
            db.close();
        }

        return unUploadMeal;
    }

    public int getNotUploadMealRecordCountByUserId(int userId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Uses the same filter as getNotUploadMealRecordByUserId, so this count equals that
            // array's length when firstMeal is null. The ORDER BY does not change the count.
            Cursor cursor = db.query("ml_MealRecord",
                    new String[]{"*",},
                    "ml_User = ? AND ( " +
                            "ml_ServerId = 0 OR " +
                            "ml_UpdateFlag = 1 ) " +
                            "ORDER BY " +
                            "ml_MealDate DESC, " +
                            "ml_MealTime ASC",
                    new String[]{
                            String.valueOf(userId),
                    },
                    null, null, null);

            int count = cursor.getCount();

            cursor.close();
            // 關閉資料庫
            db.close();

            return count;
        }
    }

    public int getMaxMealRecordId() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery("SELECT " +
                            "ml_MealRecordId " +
                            "FROM " +
                            "ml_MealRecord",
                    new String[]{}
            );

            // Stays 0 when the table is empty.
            int maxMealRecordId = 0;

            // 取最後一筆的 id
            if (cursor.moveToFirst()) {
                // There is no MAX() or ORDER BY. The result is the id of the last row the cursor
                // yields, which is the largest id only while rows come back in ascending id order.
                do {
                    maxMealRecordId = cursor.getInt(0);
                } while (cursor.moveToNext());
            }

            cursor.close();
            // 關閉資料庫
            db.close();

            return maxMealRecordId;
        }
    }

    //region > 餐別時間
    private void createMealLimitTable(SQLiteDatabase db) {
        // 建立 mll_MealLimit 資料表
        db.execSQL("CREATE TABLE mll_MealLimit (" +
                "mll_MealLimitId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "mll_MealType TEXT, " +
                "mll_BeginTime TEXT, " +
                "mll_EndTime TEXT" +
                ");");
    }

    /**
     * Uses the caller's db without the lock and without closing it, so it only works inside a
     * caller that already holds an open database.
     */
    private void insertMealLimit(SQLiteDatabase db, String mealTypeId, String beginTime, String endTime) {
        // 其他參數則存入 ContentValues 物件中
        ContentValues cv = new ContentValues();
        cv.put("mll_MealType", mealTypeId);
        cv.put("mll_BeginTime", beginTime);
        cv.put("mll_EndTime", endTime);
        db.insert("mll_MealLimit", null, cv);
    }

    /**
     * mealLimits needs at least 5 elements. Element i overwrites the row with mll_MealLimitId i +
     * 1. update never inserts, so rows 1 to 5 must already exist.
     */
    public void updateMealLimit(MealLimit[] mealLimits) {
        synchronized ("DB_LOCK") {
            // 取得寫入的資料庫物件
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("mll_MealType", mealLimits[0].getMealType());
            cv.put("mll_BeginTime", mealLimits[0].getBeginTime());
            cv.put("mll_EndTime", mealLimits[0].getEndTime());
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(1)});
            // Clearing keeps one row's values from carrying into the next update.
            cv.clear();

            cv.put("mll_MealType", mealLimits[1].getMealType());
            cv.put("mll_BeginTime", mealLimits[1].getBeginTime());
            cv.put("mll_EndTime", mealLimits[1].getEndTime());
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(2)});
            cv.clear();

            cv.put("mll_MealType", mealLimits[2].getMealType());
            cv.put("mll_BeginTime", mealLimits[2].getBeginTime());
            cv.put("mll_EndTime", mealLimits[2].getEndTime());
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(3)});
            cv.clear();

            cv.put("mll_MealType", mealLimits[3].getMealType());
            cv.put("mll_BeginTime", mealLimits[3].getBeginTime());
            cv.put("mll_EndTime", mealLimits[3].getEndTime());
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(4)});
            cv.clear();

            cv.put("mll_MealType", mealLimits[4].getMealType());
            cv.put("mll_BeginTime", mealLimits[4].getBeginTime());
            cv.put("mll_EndTime", mealLimits[4].getEndTime());
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(5)});
            cv.clear();

            // 關閉資料庫
            db.close();
        }
    }

    /**
     * Writes the default windows into rows 1 to 5. Type "0" has two windows, 00:00-05:59 and
     * 20:00-23:59. 08:00-10:59 and 13:00-16:59 fall in no window.
     */
    public void resetMealLimit() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("mll_MealType", "0");
            cv.put("mll_BeginTime", "00:00");
            cv.put("mll_EndTime", "05:59");
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(1)});
            cv.clear();

            cv.put("mll_MealType", "0");
            cv.put("mll_BeginTime", "20:00");
            cv.put("mll_EndTime", "23:59");
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(2)});
            cv.clear();

            cv.put("mll_MealType", "1");
            cv.put("mll_BeginTime", "06:00");
            cv.put("mll_EndTime", "07:59");
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(3)});
            cv.clear();

            cv.put("mll_MealType", "2");
            cv.put("mll_BeginTime", "11:00");
            cv.put("mll_EndTime", "12:59");
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(4)});
            cv.clear();

            cv.put("mll_MealType", "3");
            cv.put("mll_BeginTime", "17:00");
            cv.put("mll_EndTime", "19:59");
            db.update("mll_MealLimit", cv, "mll_MealLimitId = ?", new String[]{String.valueOf(5)});

            // 關閉資料庫
            db.close();
        }
    }

    public List<MealLimit> getAllMealLimit() {
        List<MealLimit> mealLimits = new ArrayList<>();

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            Cursor cursor = db.rawQuery("SELECT * FROM mll_MealLimit", null);

            int count = cursor.getCount();

            // Limits come back in table order without their ids. Callers that map them back to
            // updateMealLimit depend on that order matching ids 1 to 5.
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                String mealType = cursor.getString(cursor.getColumnIndex("mll_MealType"));
                String beginTime = cursor.getString(cursor.getColumnIndex("mll_BeginTime"));
                String endTime = cursor.getString(cursor.getColumnIndex("mll_EndTime"));
                mealLimits.add(new MealLimit(mealType, beginTime, endTime));
            }

            cursor.close();
            // 關閉資料庫
            db.close();

            return mealLimits;
        }
    }

    //endregion

    //region > MealType

    private void createMealTypeTable(SQLiteDatabase db) {
        // 建立 mt_MealType 資料表
        String sql = "CREATE TABLE mt_MealType (" +
                "mt_MealTypeId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "mt_Name TEXT, " +
                "mt_IconLegal TEXT, " +
                "mt_IconIllegal TEXT" +
                ");";
        db.execSQL(sql);
    }

    private void insertMealType(SQLiteDatabase db, String name, String iconLegal, String iconUnlegal) {
        ContentValues cv = new ContentValues();
        cv.put("mt_Name", name);
        cv.put("mt_IconLegal", iconLegal);
        cv.put("mt_IconIllegal", iconUnlegal);
        db.insert("mt_MealType", null, cv);
    }

    /**
     * Expects a row for mealTypeId. Only the first match is read.
     */
    public String getNameByMealTypeId(String mealTypeId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.query("mt_MealType",
                    new String[]{"mt_MealTypeId", "mt_Name",},
                    "mt_MealTypeId = ?",
                    new String[]{
                            mealTypeId,
                    },
                    null, null, null);

            cursor.moveToFirst();

            String name = cursor.getString(cursor.getColumnIndex("mt_Name"));

            cursor.close();
            // 關閉資料庫
            db.close();
            // All spaces are removed from the stored name, not just the outer ones.
            return name.replace(" ", "");
        }
    }

    public String getMealTypeLegalIconByMealTypeId(String mealTypeId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.query("mt_MealType",
                    new String[]{"mt_MealTypeId", "mt_IconLegal",},
                    "mt_MealTypeId = ?",
                    new String[]{
                            mealTypeId,
                    },
                    null, null, null);

            cursor.moveToFirst();
            String iconUrl = cursor.getString(cursor.getColumnIndex("mt_IconLegal"));

            cursor.close();
            // 關閉資料庫
            db.close();
            return iconUrl;
        }
    }

    public String getMealTypeIllegalIconByMealTypeId(String mealTypeId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.query("mt_MealType",
                    new String[]{"mt_MealTypeId", "mt_IconIllegal",},
                    "mt_MealTypeId = ?",
                    new String[]{
                            mealTypeId,
                    },
                    null, null, null);

            cursor.moveToFirst();

            String iconUrl = cursor.getString(cursor.getColumnIndex("mt_IconIllegal"));

            cursor.close();
            // 關閉資料庫
            db.close();

            return iconUrl;
        }
    }

    //endregion

    //region > FoodType
    private void createFoodTypeTable(SQLiteDatabase db) {
        //建立 ft_FoodType 資料表
        db.execSQL("DROP TABLE IF EXISTS ft_FoodType");
        db.execSQL("CREATE TABLE ft_FoodType (" +
                "ft_FoodTypeId INTEGER PRIMARY KEY, " +
                "ft_Name TEXT, " +
                "ft_Icon TEXT" +
                ");");

        // Ids are given explicitly, so the six types always get ids 1 to 6. ft_FoodTypeId has no
        // AUTOINCREMENT.
        db.execSQL("INSERT INTO ft_FoodType VALUES(1,'早餐類','');");
        db.execSQL("INSERT INTO ft_FoodType VALUES(2,'正餐飯類','');");
        db.execSQL("INSERT INTO ft_FoodType VALUES(3,'正餐麵類','');");
        db.execSQL("INSERT INTO ft_FoodType VALUES(4,'便當簡餐','');");
        db.execSQL("INSERT INTO ft_FoodType VALUES(5,'點心類','');");
        db.execSQL("INSERT INTO ft_FoodType VALUES(6,'飲料類','');");
    }

    public List<FoodType> getFoodTypeList() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            List<FoodType> list = new ArrayList<>();

            Cursor cursor = db.rawQuery(
                    "SELECT * FROM ft_FoodType ORDER BY ft_FoodTypeId ASC",
                    new String[]{}
            );

            // A fresh cursor sits before the first row, so the first moveToNext lands on row 0. An
            // empty table yields an empty list.
            while (cursor.moveToNext()) {
                // 讀取包含所有資料行的資料
                FoodType foodType = new FoodType(
                        cursor.getInt(cursor.getColumnIndex("ft_FoodTypeId")),
                        cursor.getString(cursor.getColumnIndex("ft_Name")),
                        cursor.getString(cursor.getColumnIndex("ft_Icon"))
                );

                list.add(foodType);
            }
            cursor.close();
            // 關閉資料庫
            db.close();

            return list;
        }
    }
    //endregion

    // 產生食物熱量資料表和食物熱量資料
    private void createFoodCalorieTable(SQLiteDatabase db){
        // Dropping first makes this method re-runnable, but every call discards all existing rows,
        // including any not inserted below.
        db.execSQL("DROP TABLE IF EXISTS fc_FoodCalorie");
        // The INSERTs below list no columns, so they depend on this exact column order. Adding,
        // removing or reordering a column breaks every statement.
        db.execSQL("CREATE TABLE fc_FoodCalorie (fc_FoodCalorieId INTEGER PRIMARY KEY, fc_FoodTypeId INTEGER, " +
                "fc_FoodName TEXT, fc_UnitCount NUMERIC, fc_UnitName TEXT, fc_CalorieValue NUMERIC, fc_CalorieUnit TEXT);");
        // Ids follow typeId * 1000 + sequence, so 1001 belongs to type 1 and 2005 to type 2. Each
        // group must stay below the next thousand to keep that mapping.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1001,1,'火腿蛋三明治',1,'份',361,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1002,1,'蛋餅',1,'份',347,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1003,1,'豬肉漢堡蛋',1,'份',354,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1004,1,'燒餅夾蛋',1,'份',480,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1005,1,'饅頭夾蛋',1,'份',374,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1006,1,'傳統飯糰',1,'份',450,'大卡');");
        // Counted portion: 420 kcal covers 2 片, so one 片 is 210 kcal.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1007,1,'煎蘿蔔糕',2,'片',420,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1008,1,'花生厚片',1,'份',303,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1009,1,'巧克力厚片',1,'份',294,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1010,1,'鐵板麵',1,'份',562,'大卡');");
        // Six pieces give 347 kcal, about 57.8 kcal per piece.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1011,1,'煎餃',6,'個',347,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1012,1,'蔥抓餅加蛋',1,'份',609,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1013,1,'菠蘿麵包',1,'個',312,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1014,1,'紅豆麵包',1,'個',281,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1015,1,'奶酥麵包',1,'個',225,'大卡');");
        // Breakfast drinks use the unit text 'cc', while type 6 uses 'ml'. Code comparing
        // fc_UnitName as a string treats them as different units.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1016,1,'甜豆漿',360,'cc',230,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1017,1,'米漿',360,'cc',220,'大卡');");
        // 紅茶 and 奶茶 appear again under type 6 with other sizes and values. fc_FoodName is not
        // unique, so look rows up by id.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1018,1,'紅茶',360,'cc',140,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1019,1,'奶茶',360,'cc',179,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(1020,1,'咖啡',360,'cc',140,'大卡');");

        // Type 2 mixes 碗, 份 and 個 units, so portions within one type are not directly comparable
        // without fc_UnitName.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2001,2,'滷肉飯',1,'碗',535,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2002,2,'雞肉飯',1,'碗',713,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2003,2,'豬腳飯',1,'碗',630,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2004,2,'咖哩飯',1,'碗',640,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2005,2,'炸蝦飯',1,'碗',736,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2006,2,'滷排骨飯',1,'份',500,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2007,2,'滷雞腿飯',1,'份',550,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2008,2,'煎魚肚飯',1,'份',560,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2009,2,'烤雞腿飯',1,'份',490,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2010,2,'韓式烤肉飯',1,'份',580,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2011,2,'鱈魚飯',1,'份',650,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2012,2,'炒飯',1,'份',510,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2013,2,'雞絲炒飯',1,'份',486,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2014,2,'什錦炒飯',1,'份',800,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2015,2,'咖哩肉片燴飯',1,'份',638,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2016,2,'宮保雞丁燴飯',1,'份',597,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2017,2,'梅干扣肉燴飯',1,'份',627,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2018,2,'沙茶牛肉燴飯',1,'份',595,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2019,2,'黑胡椒肉燴飯',1,'份',631,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2020,2,'海鮮什錦燴飯',1,'份',623,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2021,2,'石鍋拌飯',1,'份',527,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2022,2,'肉粽',1,'個',460,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2023,2,'豬肉粥',1,'碗',410,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2024,2,'雞肉粥',1,'碗',410,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2025,2,'魚片粥',1,'碗',410,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2026,2,'皮蛋瘦肉粥',1,'碗',340,'大卡');");
        // Sushi values are per single piece (1 個). A plate of eight 海苔壽司 is 8 * 75 = 600 kcal.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2027,2,'海苔壽司',1,'個',75,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2028,2,'豆皮壽司',1,'個',97,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2029,2,'花壽司',1,'個',69,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(2030,2,'蝦握壽司',1,'個',37,'大卡');");

        // Ids in a group are not contiguous (no 3004 here), so the number of rows per type cannot
        // be taken from the highest id.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3001,3,'牛肉麵',1,'碗',570,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3002,3,'牛肉湯麵',1,'碗',385,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3003,3,'陽春麵',1,'碗',300,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3005,3,'沙茶乾麵',1,'碗',540,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3006,3,'粿仔條',1,'碗',450,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3007,3,'餛飩麵',1,'碗',460,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3008,3,'麻醬麵',1,'碗',390,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3009,3,'炸醬麵',1,'碗',385,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3010,3,'肝連麵',1,'碗',495,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3011,3,'粉腸麵',1,'碗',470,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3012,3,'鱔魚麵',1,'碗',535,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3013,3,'魷魚羹麵',1,'碗',420,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3014,3,'麻油麵線',1,'碗',435,'大卡');");
        // This name and its values repeat as id 5028 under type 5. A search by name returns two
        // rows.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3015,3,'蚵仔麵線',1,'碗',220,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3016,3,'榨菜肉絲麵',1,'碗',390,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3017,3,'鍋燒烏龍麵',1,'碗',452,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3018,3,'鍋燒意麵',1,'碗',450,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3019,3,'炒烏龍麵',1,'碗',550,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3020,3,'貢丸麵',1,'碗',530,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3021,3,'海鮮麵 ',1,'碗',553,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3022,3,'咖哩麵',1,'碗',630,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3023,3,'排骨酥麵',1,'碗',550,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3024,3,'牛肉炒麵',1,'碗',550,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3025,3,'肉絲炒麵',1,'碗',570,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3026,3,'什錦炒麵',1,'碗',768,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3027,3,'味噌拉麵',1,'碗',410,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3028,3,'豚骨拉麵',1,'碗',410,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3029,3,'義大利肉醬麵',1,'碗',849,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(3030,3,'奶油培根麵',1,'碗',940,'大卡');");

        // Type 4 holds whole boxed meals, all with a count of 1 份, so fc_CalorieValue is the full
        // meal.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4001,4,'滷雞腿便當',1,'份',798,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4002,4,'糖醋排骨便當',1,'份',866,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4003,4,'京醬肉絲便當',1,'份',778,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4004,4,'蠔油豬柳便當',1,'份',691,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4005,4,'鐵板牛肉便當',1,'份',762,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4006,4,'黑胡椒肉排便當',1,'份',746,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4007,4,'蒲燒鰻魚便當',1,'份',695,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4008,4,'蒜香雞丁便當',1,'份',751,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4009,4,'泡菜豬肉便當',1,'份',735,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4010,4,'花枝排便當',1,'份',737,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4011,4,'鱈魚排便當',1,'份',816,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4012,4,'檸檬雞柳便當',1,'份',874,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4013,4,'海南雞便當',1,'份',838,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4014,4,'起司雞排便當',1,'份',802,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4015,4,'咖哩雞排便當',1,'份',700,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4017,4,'奶香肉片便當',1,'份',817,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4018,4,'三杯雞便當',1,'份',767,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4019,4,'紅燒牛腩餐盒',1,'份',691,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4020,4,'紅燒魚片餐盒',1,'份',634,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4021,4,'鼓汁肉片餐盒',1,'份',639,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4022,4,'清蒸鱈魚餐盒',1,'份',653,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4023,4,'日式烤雞腿餐盒',1,'份',656,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4024,4,'黑胡椒烤雞雞腿餐盒',1,'份',644,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4025,4,'里肌排簡餐',1,'份',698,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4026,4,'卡啦雞排簡餐',1,'份',695,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4027,4,'台南蝦捲簡餐',1,'份',627,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4028,4,'日式魚排簡餐',1,'份',613,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4029,4,'香酥雞排簡餐',1,'份',770,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(4030,4,'烤無骨雞腿簡餐',1,'份',735,'大卡');");

        // Type 5 starts with gram-based portions. 78 公克 at 193 kcal is about 247 kcal per 100 g.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5001,5,'雞塊(四塊)',78,'公克',193,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5002,5,'雞米花',85,'公克',186,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5003,5,'可樂餅',70,'公克',176,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5004,5,'烤雞翅',40,'公克',93,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5005,5,'薯餅',49,'公克',111,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5006,5,'薯條(小)',90,'公克',267,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5007,5,'原味蛋塔',52,'公克',182,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5008,5,'筍香肉包',70,'公克',167,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5009,5,'銀絲卷',70,'公克',191,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5010,5,'熱狗',100,'公克',245,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5011,5,'碗粿',100,'公克',143,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5012,5,'鍋貼',100,'公克',201,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5013,5,'茶葉蛋',100,'公克',188,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5014,5,'糯米腸',100,'公克',211,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5015,5,'地瓜薯條',100,'公克',169,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5016,5,'大腸包小腸',100,'公克',199,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5017,5,'麻辣臭豆腐',100,'公克',101,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5018,5,'叉燒肉包',100,'公克',230,'大卡');");
        // From here type 5 switches to counted units (顆, 支, 份, 碗), so one type can hold both
        // weight and count portions.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5019,5,'炸花枝丸',1,'顆',133,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5020,5,'肉圓',1,'顆',175,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5021,5,'豬血糕',1,'支',170,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5022,5,'麥脆雞',1,'份',660,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5023,5,'刈包',1,'份',261,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5024,5,'蚵仔煎',1,'份',370,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5025,5,'蔥抓餅',1,'份',550,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5026,5,'牛肉捲餅',1,'份',619,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5028,5,'蚵仔麵線',1,'碗',220,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5029,5,'原味豆花',1,'碗',447,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(5030,5,'紅豆豆花',1,'碗',516,'大卡');");


        // Type 6 drinks are sized in ml and the size varies by row, from 700 down to 330. Compare
        // drinks by kcal per ml rather than by fc_CalorieValue.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6001,6,'珍珠奶茶',700,'ml',588,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6002,6,'紅茶',700,'ml',234,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6003,6,'綠茶',700,'ml',234,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6004,6,'蜜茶',700,'ml',292,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6005,6,'奶茶',700,'ml',393,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6006,6,'鮮奶茶',700,'ml',384,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6007,6,'珍珠鮮奶茶',700,'ml',579,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6008,6,'多多綠茶',700,'ml',370,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6009,6,'日式抹茶',700,'ml',117,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6011,6,'拿鐵紅茶',700,'ml',358,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6012,6,'鮮奶蓋綠茶',700,'ml',358,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6013,6,'拿鐵冰咖啡',700,'ml',562,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6014,6,'百香果多多',700,'ml',304,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6015,6,'仙草凍奶茶',700,'ml',300,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6016,6,'蜂蜜檸檬蘆薈',700,'ml',251,'大卡');");
        // Sizes below this line differ from the 700 ml rows above. 259 kcal for 590 ml is about
        // 0.44 kcal per ml, while 6002 is 234 / 700, about 0.33 kcal per ml.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6017,6,'蔓越莓',590,'ml',259,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6018,6,'水果茶',500,'ml',152,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6019,6,'西瓜牛奶',500,'ml',339,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6020,6,'木瓜牛奶',500,'ml',375,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6021,6,'綠豆牛奶冰沙',500,'ml',321,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6022,6,'糙米漿',450,'ml',300,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6023,6,'仙草蜜',425,'ml',200,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6024,6,'果菜汁',400,'ml',180,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6025,6,'柳丁原汁',360,'ml',336,'大卡');");
        // The lowest drink value in this table: 40 kcal for 360 ml, about 0.11 kcal per ml.
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6026,6,'美式咖啡',360,'ml',40,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6027,6,'綜合蔬果汁',360,'ml',108,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6028,6,'可口可樂',350,'ml',134,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6029,6,'蘋果西打',330,'ml',138,'大卡');");
        db.execSQL("INSERT INTO fc_FoodCalorie VALUES(6030,6,'黑松沙士',330,'ml',136,'大卡');");


    }


    /**
     * Every public data method here locks on the string literal "DB_LOCK". Java interns string
     * literals, so all these blocks share one monitor and run one at a time. Any other code that
     * synchronizes on a "DB_LOCK" literal joins the same lock. Each block opens the database, does its
     * work and closes it, so the next call reopens it.
     */

    /**
     * 取得 FoodCalorieList by foodTypeId<br>
     *
     * @param foodTypeId 食物分類編號
     */
    public List<FoodCalorie> getFoodCalorieListByFoodType(int foodTypeId) {
        SQLiteDatabase db;
        List<FoodCalorie> foodCalorieList = new ArrayList<FoodCalorie>();
        synchronized ("DB_LOCK") {
            db = this.getReadableDatabase();
            // foodTypeId is an int, so concatenating it builds a plain numeric literal. An unknown
            // type yields an empty list. Results are sorted from lowest to highest
            // fc_CalorieValue.
            String sql = "SELECT * FROM fc_FoodCalorie WHERE fc_FoodTypeId = " + foodTypeId + " ORDER BY fc_CalorieValue ASC";
            Cursor cursor = db.rawQuery(sql, new String[]{});

            while (cursor.moveToNext()) {
                FoodCalorie foodCalorie = new FoodCalorie(cursor.getInt(cursor.getColumnIndex("fc_FoodCalorieId")), cursor.getInt(cursor.getColumnIndex("fc_FoodTypeId")),
                        cursor.getString(cursor.getColumnIndex("fc_FoodName")), cursor.getFloat(cursor.getColumnIndex("fc_UnitCount")),
                        cursor.getString(cursor.getColumnIndex("fc_UnitName")), cursor.getFloat(cursor.getColumnIndex("fc_CalorieValue")), cursor.getString(cursor.getColumnIndex("fc_CalorieUnit")));
                foodCalorieList.add(foodCalorie);
            }

            cursor.close();
            db.close();
        }
        return foodCalorieList;
    }

    /**
     * The table is dropped before it is created, so any rows added later are lost each time this
     * runs. Ids run from 1 to 17 and follow calories: id = (calories - 1100) / 100, so 1500 is id
     * 4.
     */
    private void createSixCategoryOfFoodTable(SQLiteDatabase db) {
        // 刪除表
        db.execSQL("DROP TABLE IF EXISTS scf_SixCategoryOfFood");
        // 創建表
        db.execSQL("CREATE TABLE scf_SixCategoryOfFood (" + "scf_SixCategoryOfFoodId INTEGER PRIMARY KEY, "
                + "scf_Calories INTEGER, scf_Category1 NUMERIC, scf_Category2 NUMERIC, scf_Category3 NUMERIC, "
                + "scf_Category4 NUMERIC, scf_Category5 NUMERIC, scf_Category6 NUMERIC);");
        // 初始資料
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(1,'1200',1.5,3,1.5,1.5,2,4);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(2,'1300',2,3,1.5,1.5,2,4);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(3,'1400',2,4,1.5,1.5,2,4);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(4,'1500',2.5,4,1.5,1.5,2,4);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(5,'1600',2.5,4.5,1.5,1.5,2,5);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(6,'1700',3,4.5,1.5,1.5,2,5);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(7,'1800',3,5,1.5,1.5,2,5);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(8,'1900',3,5.5,1.5,2,3,5);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(9,'2000',3,6,1.5,2,3,6);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(10,'2100',3,6,1.5,2,3.5,6);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(11,'2200',3.5,6,1.5,2,3.5,6);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(12,'2300',3.5,7,1.5,2,3.5,6);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(13,'2400',3.8,7,1.5,2.5,4,6);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(14,'2500',4,7,1.5,2.5,4,7);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(15,'2600',4,8,2,2.5,4,7);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(16,'2700',4,8,2,2.5,4,8);");
        db.execSQL("INSERT INTO scf_SixCategoryOfFood VALUES(17,'2800',4.5,8,2,2.5,4,8);");
    }

    /**
     * The argument is bound as a parameter against the INTEGER column scf_Calories. SQLite applies
     * numeric affinity to it, so "1500" matches the row stored from '1500'. Only the 17 values
     * from 1200 to 2800 in steps of 100 exist. Any other value, such as "1550", finds no row and
     * returns the six defaults of "0". For "1500" the result is {"2.5","4","1.5","1.5","2","4"}.
     * Whole numbers come back without a decimal part.
     */
    public String[] getSixCategoryOfFoodNobyHealthNeedKal(String SixCategoryOfFoodNobyHealthneedKal) {

        // 用檔床對像SQLiteDatabase操作資料庫,返回一個SQLiteDatabase實体
        SQLiteDatabase db;
        // This array is returned unchanged when no row matches, so callers always get six entries.
        String[] nob = new String[]{"0", "0", "0", "0", "0", "0"};
        synchronized ("DB_LOCK") {
            // 設置DB 的讀取權取
            db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM scf_SixCategoryOfFood WHERE scf_Calories = ? ", new String[]{SixCategoryOfFoodNobyHealthneedKal});
            int count = cursor.getCount();

            if (count > 0) {
                // Only the first row is read; scf_Calories is not unique in the schema.
                cursor.moveToFirst();//位置定位到首位
                nob[0] = cursor.getString(cursor.getColumnIndex("scf_Category1"));
                nob[1] = cursor.getString(cursor.getColumnIndex("scf_Category2"));
                nob[2] = cursor.getString(cursor.getColumnIndex("scf_Category3"));
                nob[3] = cursor.getString(cursor.getColumnIndex("scf_Category4"));
                nob[4] = cursor.getString(cursor.getColumnIndex("scf_Category5"));
                nob[5] = cursor.getString(cursor.getColumnIndex("scf_Category6"));
            }
            cursor.close();
            db.close();
        }
        return nob;
    }

    /**
     * Dropping first means calling this discards every stored sport record.
     */
    private void createSportRecordTable(SQLiteDatabase db) {
        // 刪除表
        db.execSQL("DROP TABLE IF EXISTS sp_SportRecord");
        // 創建表
        db.execSQL("CREATE TABLE sp_SportRecord (" + "sp_SportRecordId INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sp_User INTEGER NOT NULL, "
                + "sp_SportType TEXT, " + "sp_SportTypeName TEXT, " + "sp_TextRemark TEXT, "
                + "sp_Calorie NUMERIC, " + "sp_RunMinutes INTEGER, sp_RecordTime TEXT NOT NULL, "
                + "sp_distance TEXT, sp_footsteps INTEGER, sp_automeasure TEXT, "
                + "sp_Img1 BLOB, sp_Img2 BLOB, sp_Img3 BLOB, " + "sp_Img4 BLOB, sp_Img5 BLOB, sp_Img6 BLOB, "
                + "sp_Img7 BLOB, sp_Img8 BLOB, sp_Img9 BLOB, " + "sp_ServerId INTEGER, sp_UpdateFlag INTEGER, "
                + "FOREIGN KEY (sp_User) REFERENCES u_User (u_UserId));");
    }

    /**
     * The create statement below already includes these three columns. Each ADD fails with a
     * duplicate column error unless the table was built without them.
     */
    private void alterSportTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE sp_SportRecord " + "ADD sp_distance TEXT");
        db.execSQL("ALTER TABLE sp_SportRecord " + "ADD sp_footsteps Integer");
        db.execSQL("ALTER TABLE sp_SportRecord " + "ADD sp_automeasure TEXT");
    }

    /**
     * A temp row is skipped when sp_SportRecord already holds a row with the same sp_RecordTime
     * and sp_footsteps for any user. Existing rows are never updated. sp_SportRecordId is read but
     * not copied, so each inserted row gets a new AUTOINCREMENT id.
     */
    public void copySportRecordTempToSportRecord(int userId) {
        // 用檔床對像SQLiteDatabase操作資料庫,返回一個SQLiteDatabase實体
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            String[] columns = new String[]{"sp_SportRecordId", "sp_SportType", "sp_SportTypeName", "sp_TextRemark", "sp_Calorie", "sp_RunMinutes",
                    "sp_RecordTime", "sp_distance", "sp_footsteps", "sp_automeasure", "sp_ServerId", "sp_UpdateFlag"

            };
            // 取出這個user在暫存表中的記錄
            Cursor cursor = db.query("sp_SportRecordTemp", columns, "sp_User = ? ORDER BY sp_RecordTime ASC",
                    new String[]{String.valueOf(userId)}, null, null, null);

            //位置定位到首位
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {
                do {
                    // Both values are bound as strings; Android rejects a null bind value. A temp
                    // row whose sp_RecordTime or sp_footsteps is null makes this query throw.
                    Cursor c = db.query("sp_SportRecord", new String[]{"sp_SportRecordId"}, "sp_RecordTime = ? AND sp_footsteps = ?",
                            new String[]{cursor.getString(cursor.getColumnIndex("sp_RecordTime")), cursor.getString(cursor.getColumnIndex("sp_footsteps"))}, null, null, null);
                    if (c.getCount() == 0) {
                        ContentValues values = new ContentValues();
                        values.put("sp_User", userId);
                        values.put("sp_SportType", cursor.getString(cursor.getColumnIndex("sp_SportType")));
                        values.put("sp_SportTypeName", cursor.getString(cursor.getColumnIndex("sp_SportTypeName")));
                        values.put("sp_TextRemark", cursor.getString(cursor.getColumnIndex("sp_TextRemark")));
                        values.put("sp_Calorie", cursor.getFloat(cursor.getColumnIndex("sp_Calorie")));
                        values.put("sp_RunMinutes", cursor.getInt(cursor.getColumnIndex("sp_RunMinutes")));
                        values.put("sp_RecordTime", cursor.getString(cursor.getColumnIndex("sp_RecordTime")));
                        values.put("sp_distance", cursor.getString(cursor.getColumnIndex("sp_distance")));
                        values.put("sp_footsteps", cursor.getInt(cursor.getColumnIndex("sp_footsteps")));
                        values.put("sp_automeasure", cursor.getString(cursor.getColumnIndex("sp_automeasure")));
                        // Image columns are written as empty strings, not left null.
                        values.put("sp_Img1", "");
                        values.put("sp_Img2", "");
                        values.put("sp_Img3", "");
                        values.put("sp_Img4", "");
                        values.put("sp_Img5", "");
                        values.put("sp_Img6", "");
                        values.put("sp_Img7", "");
                        values.put("sp_Img8", "");
                        values.put("sp_Img9", "");
                        values.put("sp_ServerId", cursor.getInt(cursor.getColumnIndex("sp_ServerId")));
                        values.put("sp_UpdateFlag", cursor.getInt(cursor.getColumnIndex("sp_UpdateFlag")));
                        db.insert("sp_SportRecord", null, values);
                    }
                    c.close();
                }
                //結果集位置移到下一個
                while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
    }

    /**
     * Unlike the method above, this matches on user and sp_RecordTime only, and updates the match
     * instead of skipping it. Temp rows are read in no set order.
     */
    public void copySportRecordTempToSportRecordV2(int userId) {
        // 用檔床對像SQLiteDatabase操作資料庫,返回一個SQLiteDatabase實体
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "select * from sp_SportRecordTemp where sp_User = " + userId;
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String mRecordTime = cursor.getString(cursor.getColumnIndex("sp_RecordTime"));
                    sql = "select * from sp_SportRecord where sp_User = " + userId + " and sp_RecordTime =?";
                    Cursor mCursorOld = db.rawQuery(sql, new String[]{mRecordTime});
                    ContentValues values = new ContentValues();
                    values.put("sp_User", userId);
                    values.put("sp_SportType", cursor.getString(cursor.getColumnIndex("sp_SportType")));
                    values.put("sp_SportTypeName", cursor.getString(cursor.getColumnIndex("sp_SportTypeName")));
                    values.put("sp_TextRemark", cursor.getString(cursor.getColumnIndex("sp_TextRemark")));
                    values.put("sp_Calorie", cursor.getFloat(cursor.getColumnIndex("sp_Calorie")));
                    values.put("sp_RunMinutes", cursor.getInt(cursor.getColumnIndex("sp_RunMinutes")));
                    values.put("sp_RecordTime", cursor.getString(cursor.getColumnIndex("sp_RecordTime")));
                    values.put("sp_distance", cursor.getString(cursor.getColumnIndex("sp_distance")));
                    values.put("sp_footsteps", cursor.getInt(cursor.getColumnIndex("sp_footsteps")));
                    values.put("sp_automeasure", cursor.getString(cursor.getColumnIndex("sp_automeasure")));
                    values.put("sp_Img1", "");
                    values.put("sp_Img2", "");
                    values.put("sp_Img3", "");
                    values.put("sp_Img4", "");
                    values.put("sp_Img5", "");
                    values.put("sp_Img6", "");
                    values.put("sp_Img7", "");
                    values.put("sp_Img8", "");
                    values.put("sp_Img9", "");
                    values.put("sp_ServerId", cursor.getInt(cursor.getColumnIndex("sp_ServerId")));
                    values.put("sp_UpdateFlag", cursor.getInt(cursor.getColumnIndex("sp_UpdateFlag")));
                    if (mCursorOld.getCount() > 0) {
                        // The update rewrites every row for this user at this time, including the
                        // nine image columns. Any stored images are replaced with empty strings.
                        db.update("sp_SportRecord", values, "sp_User = ? AND sp_RecordTime = ?",
                                new String[]{String.valueOf(userId), mRecordTime});
                    } else {
                        db.insert("sp_SportRecord", null, values);
                    }
                    mCursorOld.close();
                }
            }
            db.close();
            cursor.close();

        }
    }

    /**
     * 加入或更新運動<br>
     * 以User.Id與RecordTime(Unique)為依據
     *
     * @param sportRecord
     * @return
     */
    public String addOrUpdateSportRecord(SportRecord sportRecord) {
        SQLiteDatabase db;
        String sportRecordId = "0";
        synchronized ("DB_LOCK") {
            try {
                db = this.getWritableDatabase();
                String[] columns = new String[]{"sp_SportRecordId", "sp_footsteps"};
                // 取出是這個user且時間等於指定時間的記錄
                Cursor cursor = db.query("sp_SportRecord", columns, "sp_User = ? AND sp_RecordTime = ?",
                        new String[]{String.valueOf(sportRecord.getUserId()), sportRecord.getRecordTime()}, null, null, null);

                // 如果有資料則update
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // A non-"0" id here is what switches the code below from insert to update.
                    sportRecordId = cursor.getString(cursor.getColumnIndex("sp_SportRecordId"));
                    // log
                    int oldsps = cursor.getInt(cursor.getColumnIndex("sp_footsteps"));
                    // The log shows the step count moving from the stored value to the new one.
                    Log.d("DatabaseHelper", "addOrUpdateSportRecord Update Time=" + sportRecord.getRecordTime() + " sportRecordId=" + sportRecordId + " Steps=" + oldsps + "->"
                            + sportRecord.getfootsteps());

                }
                cursor.close();

                if (sportRecordId.equals("0")) {
                    // insert
                    Log.d("DatabaseHelper", "addOrUpdateSportRecord Insert Time=" + sportRecord.getRecordTime() + " Steps=" + sportRecord.getfootsteps());

                    ContentValues values = new ContentValues();
                    values.put("sp_User", sportRecord.getUserId());
                    values.put("sp_SportType", sportRecord.getSportType());
                    values.put("sp_SportTypeName", sportRecord.getSportTypeName());
                    values.put("sp_TextRemark", sportRecord.getTextRemark());
                    values.put("sp_Calorie", sportRecord.getCalorie());
                    values.put("sp_RunMinutes", sportRecord.getRunMinutes());
                    values.put("sp_RecordTime", sportRecord.getRecordTime());
                    values.put("sp_distance", sportRecord.getdistance());
                    values.put("sp_footsteps", sportRecord.getfootsteps());
                    values.put("sp_automeasure", sportRecord.getautomeasure());
                    values.put("sp_Img1", sportRecord.getBtImg1());
                    values.put("sp_Img2", sportRecord.getBtImg2());
                    values.put("sp_Img3", sportRecord.getBtImg3());
                    values.put("sp_Img4", sportRecord.getBtImg4());
                    values.put("sp_Img5", sportRecord.getBtImg5());
                    values.put("sp_Img6", sportRecord.getBtImg6());
                    values.put("sp_Img7", sportRecord.getBtImg7());
                    values.put("sp_Img8", sportRecord.getBtImg8());
                    values.put("sp_Img9", sportRecord.getBtImg9());
                    values.put("sp_ServerId", sportRecord.getServerId());
                    values.put("sp_UpdateFlag", sportRecord.getUpdateFlag());
                    db.insert("sp_SportRecord", null, values);
                } else {
                    // update
                    ContentValues values = new ContentValues();
                    values.put("sp_User", sportRecord.getUserId());
                    values.put("sp_SportType", sportRecord.getSportType());
                    values.put("sp_SportTypeName", sportRecord.getSportTypeName());
                    values.put("sp_TextRemark", sportRecord.getTextRemark());
                    values.put("sp_Calorie", sportRecord.getCalorie());
                    values.put("sp_RunMinutes", sportRecord.getRunMinutes());
                    values.put("sp_RecordTime", sportRecord.getRecordTime());
                    values.put("sp_distance", sportRecord.getdistance());
                    values.put("sp_footsteps", sportRecord.getfootsteps());
                    values.put("sp_automeasure", sportRecord.getautomeasure());
                    values.put("sp_Img1", sportRecord.getBtImg1());
                    values.put("sp_Img2", sportRecord.getBtImg2());
                    values.put("sp_Img3", sportRecord.getBtImg3());
                    values.put("sp_Img4", sportRecord.getBtImg4());
                    values.put("sp_Img5", sportRecord.getBtImg5());
                    values.put("sp_Img6", sportRecord.getBtImg6());
                    values.put("sp_Img7", sportRecord.getBtImg7());
                    values.put("sp_Img8", sportRecord.getBtImg8());
                    values.put("sp_Img9", sportRecord.getBtImg9());
                    values.put("sp_ServerId", sportRecord.getServerId());
                    values.put("sp_UpdateFlag", sportRecord.getUpdateFlag());
                    db.update("sp_SportRecord", values, "sp_SportRecordId = ?",
                            new String[]{sportRecordId});
                }
                db.close();
            } catch (Exception eee) {
                // Any exception is caught and passed to exportLog with a millisecond timestamp.
                // The caller still gets whatever id was found before the failure.
                String errorMsg = Log.getStackTraceString(eee);
                SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                String exceptionLog = sdfDateTime.format(new Date()) + "\n" + "dbHelper.addOrUpdateSportRecord Exception\uff1a" + "\n"
                        + errorMsg + "\n" + "\n";

                exportLog(exceptionLog);
            }
        }
        return sportRecordId;
    }

    /**
     * 新增運動記錄<br>
     *
     * @param sportRecord
     */
    public void addSportRecord(SportRecord sportRecord) {
        // 用檔床對像SQLiteDatabase操作資料庫,返回一個SQLiteDatabase實体
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("sp_User", sportRecord.getUserId());
            values.put("sp_SportType", sportRecord.getSportType());
            values.put("sp_SportTypeName", sportRecord.getSportTypeName());
            values.put("sp_TextRemark", sportRecord.getTextRemark());
            values.put("sp_Calorie", sportRecord.getCalorie());
            values.put("sp_RunMinutes", sportRecord.getRunMinutes());
            values.put("sp_RecordTime", sportRecord.getRecordTime());
            values.put("sp_distance", sportRecord.getdistance());
            values.put("sp_footsteps", sportRecord.getfootsteps());
            values.put("sp_automeasure", sportRecord.getautomeasure());
            values.put("sp_Img1", sportRecord.getBtImg1());
            values.put("sp_Img2", sportRecord.getBtImg2());
            values.put("sp_Img3", sportRecord.getBtImg3());
            values.put("sp_Img4", sportRecord.getBtImg4());
            values.put("sp_Img5", sportRecord.getBtImg5());
            values.put("sp_Img6", sportRecord.getBtImg6());
            values.put("sp_Img7", sportRecord.getBtImg7());
            values.put("sp_Img8", sportRecord.getBtImg8());
            values.put("sp_Img9", sportRecord.getBtImg9());
            values.put("sp_ServerId", sportRecord.getServerId());
            values.put("sp_UpdateFlag", sportRecord.getUpdateFlag());
            db.insert("sp_SportRecord", null, values);
            db.close();
        }
    }

    /**
     * 取得 SportRecordList by UserId<br>
     * 取得近90天、尚未上傳(ServerId = 0)或待更新(UpdateFlag = 1)的資料，不含圖片
     *
     * @param userId
     * @return
     */
    public SportRecord[] getSportRecordByUserId(int userId) {
        SQLiteDatabase db;
        SportRecord[] sportRecordList;
        synchronized ("DB_LOCK") {
            // 設置DB 的讀取權取
            db = this.getReadableDatabase();

            // The cutoff is compared as text against the first 10 characters of sp_RecordTime.
            // This works only while record times begin with the same zero-padded yyyy/MM/dd form.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");

            Calendar calendar = Calendar.getInstance();
            // The cutoff is the day 90 days before now in the default time zone. Records on that
            // day pass the >= test.
            calendar.add(Calendar.DATE, -90);             //90天，前減後加
            String nvlDate = sdf1.format(calendar.getTime());
            // A row that is not yet uploaded (sp_ServerId = 0) or is flagged for update
            // (sp_UpdateFlag = 1) is returned at any age. Rows are sorted newest first by date,
            // then by the text from character 12 on.
            String sql = "SELECT " +
                    "sp_SportRecordId, " +
                    "sp_User, " +
                    "sp_SportType, " +
                    "sp_SportTypeName, " +
                    "sp_TextRemark, " +
                    "sp_Calorie, " +
                    "sp_RunMinutes, " +
                    "sp_RecordTime, " +
                    "sp_distance, " +
                    "sp_footsteps, " +
                    "sp_automeasure, " +
                    "sp_ServerId, " +
                    "sp_UpdateFlag " +
                    " FROM sp_SportRecord " +
                    "WHERE sp_User = ?  " +
                    "AND ( SUBSTR(sp_RecordTime,1 , 10) >= ?  " +
                    "OR sp_ServerId = 0  " +
                    "OR sp_UpdateFlag = 1 ) " +
                    "ORDER BY " +
                    "" +
                    "SUBSTR(sp_RecordTime,1 , 10) DESC,  " +
                    "SUBSTR(sp_RecordTime,12 , 16) DESC";

            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userId), nvlDate});
            int count = cursor.getCount();
            sportRecordList = new SportRecord[count];

            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                SportRecord sportRecord = new SportRecord(userId, cursor.getString(cursor.getColumnIndex("sp_SportType")),
                        cursor.getString(cursor.getColumnIndex("sp_SportTypeName")), cursor.getString(cursor.getColumnIndex("sp_TextRemark")),
                        cursor.getFloat(cursor.getColumnIndex("sp_Calorie")), cursor.getInt(cursor.getColumnIndex("sp_RunMinutes")),
                        cursor.getString(cursor.getColumnIndex("sp_RecordTime")), cursor.getString(cursor.getColumnIndex("sp_distance")),
                        cursor.getInt(cursor.getColumnIndex("sp_footsteps")), cursor.getString(cursor.getColumnIndex("sp_automeasure")),
                        null, null, null, null, null, null, null,
                        null, null, cursor.getInt(cursor.getColumnIndex("sp_ServerId")), cursor.getInt(cursor.getColumnIndex("sp_UpdateFlag")));
                sportRecord.setSportRecordId(cursor.getInt(cursor.getColumnIndex("sp_SportRecordId")));
                sportRecordList[i] = sportRecord;
            }
            cursor.close();

            db.close();
        }
        return sportRecordList;
    }


    /**
     * Every method opens the database, does its work and closes it inside a block locked on the string
     * literal "DB_LOCK". Java interns string literals, so all instances and all methods share one
     * monitor. Two calls never overlap, and no call can close a database another call is still using.
     * Record times are strings whose first 10 characters are a zero-padded yyyy/MM/dd day, so
     * SUBSTR(sp_RecordTime,1,10) compared as text orders days correctly.
     */

    public List<SportRecord> getSportRecordByDate(int uid, String date){
        List<SportRecord> sportRecordList = new ArrayList<SportRecord>();
        synchronized ("DB_LOCK") {
            SQLiteDatabase sportRecorddb = getReadableDatabase();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Calendar calendar = Calendar.getInstance();
            // The cutoff is 90 days before now, formatted like the stored day prefix so the text
            // comparison against it holds.
            calendar.add(Calendar.DATE, -90);
            String selectQuery = "SELECT sp_SportRecordId, sp_User, sp_SportType, "
                    + "sp_SportTypeName, sp_TextRemark, sp_Calorie, "
                    + "sp_RunMinutes, sp_RecordTime, sp_distance, sp_footsteps, sp_automeasure, "
                    + "sp_ServerId, sp_UpdateFlag "
                    + " FROM sp_SportRecord"
                    + " WHERE sp_User = ?" + " and SUBSTR(sp_RecordTime,1 , 10)=? and ( SUBSTR(sp_RecordTime,1 , 10)>=? OR sp_ServerId = 0 "
                    + " OR sp_UpdateFlag = 1 )"
                    + " ORDER BY SUBSTR(sp_RecordTime,1 , 10) DESC, "
                    + " SUBSTR(sp_RecordTime,12 , 16) DESC";
            Cursor cursor = sportRecorddb.rawQuery(selectQuery, new String[]{String.valueOf(uid),date ,dateFormat.format(calendar.getTime())});
            int count = cursor.getCount();
            boolean isDoublesport = false;
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                // only the first record of sport type 420 is kept
                if(isDoublesport){
                    if(cursor.getString(cursor.getColumnIndex("sp_SportType")).equals("420")){
                        continue;
                    }
                }
                sportRecordList.add(new SportRecord(cursor.getInt(cursor.getColumnIndex("sp_SportRecordId")),
                        cursor.getInt(cursor.getColumnIndex("sp_User")),
                        cursor.getString(cursor.getColumnIndex("sp_SportType")),
                        cursor.getString(cursor.getColumnIndex("sp_SportTypeName")),
                        cursor.getString(cursor.getColumnIndex("sp_TextRemark")),
                        cursor.getFloat(cursor.getColumnIndex("sp_Calorie")),
                        cursor.getInt(cursor.getColumnIndex("sp_RunMinutes")),
                        cursor.getString(cursor.getColumnIndex("sp_RecordTime")),
                        cursor.getString(cursor.getColumnIndex("sp_distance")),
                        cursor.getInt(cursor.getColumnIndex("sp_footsteps")),
                        cursor.getString(cursor.getColumnIndex("sp_automeasure")), null,
                        null, null, null, null,
                        null, null, null, null,
                        cursor.getInt(cursor.getColumnIndex("sp_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("sp_UpdateFlag"))));
                // The flag is set only after the row is added, so the first 420 row is kept and
                // later ones are skipped. Rows are sorted newest first, so the one kept is the
                // latest 420 record of that day. Rows of other types are never skipped.
                if(cursor.getString(cursor.getColumnIndex("sp_SportType")).equals("420")){
                    isDoublesport = true;
                }
            }
            cursor.close();
            sportRecorddb.close();
        }
        return sportRecordList;
    }

    public void updateJsonSportRecord(String recordTime, String serverID, String updateFlag){
        synchronized ("DB_LOCK") {
            SQLiteDatabase sportRecorddb = this.getWritableDatabase();
            ContentValues updatedvalues = new ContentValues();
            updatedvalues.put("sp_ServerId", serverID);
            updatedvalues.put("sp_UpdateFlag", updateFlag);
            // parseInt runs before the update, so a null or non-numeric serverID throws and leaves
            // the row unchanged.
            setLatestSeverId(Integer.parseInt(serverID));
            // Only auto-measured rows whose full record time equals recordTime are changed. Manual
            // rows at the same time keep their values.
            sportRecorddb.update("sp_SportRecord", updatedvalues, "sp_RecordTime = ?" + " AND sp_automeasure = 'Y'",
                    new String[]{recordTime});
            sportRecorddb.close();
        }
    }
    public void updateSportRecord(SportRecord sportRecord){
        synchronized ("DB_LOCK") {
            SQLiteDatabase sportRecorddb = this.getWritableDatabase();
            ContentValues updatedvalues = new ContentValues();
            updatedvalues.put("sp_User", sportRecord.getUserId());
            updatedvalues.put("sp_SportType", sportRecord.getSportType());
            updatedvalues.put("sp_SportTypeName", sportRecord.getSportTypeName());
            updatedvalues.put("sp_TextRemark", sportRecord.getTextRemark());
            updatedvalues.put("sp_Calorie", sportRecord.getCalorie());
            updatedvalues.put("sp_RunMinutes", sportRecord.getRunMinutes());
            updatedvalues.put("sp_RecordTime", sportRecord.getRecordTime());
            updatedvalues.put("sp_distance", sportRecord.getdistance());
            updatedvalues.put("sp_footsteps", sportRecord.getfootsteps());
            updatedvalues.put("sp_automeasure", sportRecord.getautomeasure());
            updatedvalues.put("sp_Img1", sportRecord.getBtImg1());
            updatedvalues.put("sp_Img2", sportRecord.getBtImg2());
            updatedvalues.put("sp_Img3", sportRecord.getBtImg3());
            updatedvalues.put("sp_Img4", sportRecord.getBtImg4());
            updatedvalues.put("sp_Img5", sportRecord.getBtImg5());
            updatedvalues.put("sp_Img6", sportRecord.getBtImg6());
            updatedvalues.put("sp_Img7", sportRecord.getBtImg7());
            updatedvalues.put("sp_Img8", sportRecord.getBtImg8());
            updatedvalues.put("sp_Img9", sportRecord.getBtImg9());
            updatedvalues.put("sp_ServerId", sportRecord.getServerId());
            updatedvalues.put("sp_UpdateFlag", sportRecord.getUpdateFlag());
            setLatestSeverId(sportRecord.getServerId());
            Log.i("setLatestSeverId", "latestServerID is " + sportRecord.getServerId());
            // Every column is overwritten from the record, including the nine images. A null value
            // is stored as NULL.
            sportRecorddb.update("sp_SportRecord", updatedvalues, "sp_SportRecordId = ?",
                    new String[]{String.valueOf(sportRecord.getSportRecordId())});
            sportRecorddb.close();
        }
    }
    public void updateAutoSportRecord(SportRecord sportRecord){
        synchronized ("DB_LOCK") {
            SQLiteDatabase sportRecorddb = this.getWritableDatabase();
            ContentValues updatedvalues = new ContentValues();
            updatedvalues.put("sp_User", sportRecord.getUserId());
            updatedvalues.put("sp_SportType", sportRecord.getSportType());
            updatedvalues.put("sp_SportTypeName", sportRecord.getSportTypeName());
            updatedvalues.put("sp_TextRemark", sportRecord.getTextRemark());
            updatedvalues.put("sp_Calorie", sportRecord.getCalorie());
            updatedvalues.put("sp_RunMinutes", sportRecord.getRunMinutes());
            updatedvalues.put("sp_RecordTime", sportRecord.getRecordTime());
            updatedvalues.put("sp_distance", sportRecord.getdistance());
            updatedvalues.put("sp_footsteps", sportRecord.getfootsteps());
            updatedvalues.put("sp_automeasure", sportRecord.getautomeasure());
            updatedvalues.put("sp_Img1", sportRecord.getBtImg1());
            updatedvalues.put("sp_Img2", sportRecord.getBtImg2());
            updatedvalues.put("sp_Img3", sportRecord.getBtImg3());
            updatedvalues.put("sp_Img4", sportRecord.getBtImg4());
            updatedvalues.put("sp_Img5", sportRecord.getBtImg5());
            updatedvalues.put("sp_Img6", sportRecord.getBtImg6());
            updatedvalues.put("sp_Img7", sportRecord.getBtImg7());
            updatedvalues.put("sp_Img8", sportRecord.getBtImg8());
            updatedvalues.put("sp_Img9", sportRecord.getBtImg9());
            updatedvalues.put("sp_UpdateFlag", sportRecord.getUpdateFlag());
            // sp_ServerId is not written by this update, yet the record's server id is still
            // passed on as the latest.
            setLatestSeverId(sportRecord.getServerId());
            Log.i("setLatestSeverId", "latestServerID is " + sportRecord.getServerId());
            // This matches by user, day, auto flag and type name, so every such row on that day is
            // rewritten, including its record time. The record time must be at least 10
            // characters, or substring throws before any update.
            sportRecorddb.update("sp_SportRecord", updatedvalues, "sp_User = ?" + " AND SUBSTR (sp_RecordTime,1,10) = ?" + " AND sp_automeasure = 'Y' "+" AND "+"sp_SportTypeName"+"=?",
                    new String[]{String.valueOf(sportRecord.getUserId()), sportRecord.getRecordTime().substring(0,10),sportRecord.getSportTypeName()});
            sportRecorddb.close();
        }
    }

    /**
     * 刪除運動記錄
     */
    public void deleteSportRecord(SportRecord sportRecord) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase sportRecorddb = this.getWritableDatabase();
            // Rows are matched by the local id only, not by the server id.
            sportRecorddb.delete("sp_SportRecord", "sp_SportRecordId = ?",
                    new String[] { String.valueOf(sportRecord.getSportRecordId()) });
            sportRecorddb.close();
        }
    }

    public byte[][] getSportPicturesBySportRecordIdPart1(int sportRecordId){
        byte[][] images = new byte[3][];
        synchronized ("DB_LOCK") {
            // Select query
            SQLiteDatabase sportRecorddb = getReadableDatabase();
            String selectQuery = "SELECT sp_SportRecordId, "
                    + "sp_Img1, sp_Img2, sp_Img3"
                    + " FROM sp_SportRecord"
                    + " WHERE sp_SportRecordId = ? ";
            Cursor cursor = sportRecorddb.rawQuery(selectQuery, new String[]{String.valueOf(sportRecordId)});
            // The id is expected to exist. With no matching row the cursor has no current row and
            // getBlob throws. An entry is null where the image column is NULL.
            cursor.moveToFirst();
            images[0] =  cursor.getBlob(cursor.getColumnIndex("sp_Img1"));
            images[1] =  cursor.getBlob(cursor.getColumnIndex("sp_Img2"));
            images[2] =  cursor.getBlob(cursor.getColumnIndex("sp_Img3"));
            cursor.close();
            sportRecorddb.close();
        }
        return images;
    }

    public byte[][] getSportPicturesBySportRecordIdPart2(int sportRecordId){
        byte[][] images = new byte[3][];
        synchronized ("DB_LOCK") {
            // Select query
            SQLiteDatabase sportRecorddb = getReadableDatabase();
            String selectQuery = "SELECT sp_SportRecordId, "
                    + "sp_Img4, sp_Img5, sp_Img6"
                    + " FROM sp_SportRecord"
                    + " WHERE sp_SportRecordId = ? ";
            Cursor cursor = sportRecorddb.rawQuery(selectQuery, new String[]{String.valueOf(sportRecordId)});
            // Same rule as part 1, for images 4 to 6.
            cursor.moveToFirst();
            images[0] =  cursor.getBlob(cursor.getColumnIndex("sp_Img4"));
            images[1] =  cursor.getBlob(cursor.getColumnIndex("sp_Img5"));
            images[2] =  cursor.getBlob(cursor.getColumnIndex("sp_Img6"));
            cursor.close();
            sportRecorddb.close();
        }
        return images;
    }

    public byte[][] getSportPicturesBySportRecordIdPart3(int sportRecordId){
        byte[][] images = new byte[3][];
        synchronized ("DB_LOCK") {
            // Select query
            SQLiteDatabase sportRecorddb = getReadableDatabase();
            String selectQuery = "SELECT sp_SportRecordId, "
                    + "sp_Img7, sp_Img8, sp_Img9"
                    + " FROM sp_SportRecord"
                    + " WHERE sp_SportRecordId = ? ";
            Cursor cursor = sportRecorddb.rawQuery(selectQuery, new String[]{String.valueOf(sportRecordId)});
            // Same rule as part 1, for images 7 to 9.
            cursor.moveToFirst();
            images[0] =  cursor.getBlob(cursor.getColumnIndex("sp_Img7"));
            images[1] =  cursor.getBlob(cursor.getColumnIndex("sp_Img8"));
            images[2] =  cursor.getBlob(cursor.getColumnIndex("sp_Img9"));
            cursor.close();
            sportRecorddb.close();
        }
        return images;
    }

    public boolean hasBioFitData() {
        boolean hasBioFitData = false;
        synchronized ("DB_LOCK") {
            SQLiteDatabase sportTypedb = getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = sportTypedb.query("sp_SportRecord",
                        new String[]{"sp_SportType"},
                        "sp_SportType >= ? AND sp_SportType <= ?" + " OR sp_SportType >= ? AND sp_SportType <= ?",
                        new String[]{"2115", "2123", "2134", "2141"}, null, null, null);
                if(cursor.getCount() > 0){
                    hasBioFitData = true;
                }
            } catch (Exception e) {
                Log.d("DatabaseHelper", "hsaBioFitData error: " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                sportTypedb.close();
            }
        }
        return hasBioFitData;
    }

    public void updateSportTextRemark(String textRemark, int serverId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase sportRecorddb = this.getWritableDatabase();
            ContentValues updatedvalues = new ContentValues();
            updatedvalues.put("sp_TextRemark", textRemark);
            // Every row with this server id is changed. With serverId 0 that means every row not
            // yet uploaded.
            sportRecorddb.update("sp_SportRecord", updatedvalues, "sp_ServerId=" + serverId, null);
            sportRecorddb.close();
        }

    }

    /**
     * 取得日期區間內 BioFit 運動的卡洛里
     */
    public List<SportRecord> getBiofitCalorie_Week(String startDate, String endDate) {
        List<SportRecord> sportRecordList = new ArrayList<SportRecord>();
        synchronized ("DB_LOCK") {
            SQLiteDatabase sportRecorddb = getReadableDatabase();
            // The parentheses keep both date bounds applied to both type ranges. Both dates are
            // inclusive yyyy/MM/dd days.
            String selectQuery = "SELECT * FROM sp_SportRecord" +
                    " WHERE SUBSTR(sp_RecordTime,1,10) >= ?" +
                    " AND SUBSTR(sp_RecordTime,1,10) <= ?" +
                    " AND (sp_SportType >= ? AND sp_SportType <= ? " +
                    "OR sp_SportType >= ? AND sp_SportType <= ?)";
            Cursor cursor = sportRecorddb.rawQuery(selectQuery, new String[]{startDate,endDate,"2115","2123","2134","2141"});
            if(cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // Only type and calorie are filled. No matching rows gives an empty list.
                    sportRecordList.add(new SportRecord(cursor.getString(cursor.getColumnIndex("sp_SportType")),
                            cursor.getFloat(cursor.getColumnIndex("sp_Calorie"))));
                }
            }
            cursor.close();
            sportRecorddb.close();
        }
        return sportRecordList;
    }

    public SportRecord[] getNotUploadSportRecordByUserId(int uid, SportRecord sportAutoRecord, String autoMeasureFlag){
        SportRecord[] sportRecords;
        int autoMeasureRecord = 0;
        synchronized ("DB_LOCK") {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            Cursor cursor;
            if(autoMeasureFlag.equals("Y")) {
                // ORDER BY is appended to the selection text because the orderBy argument is null.
                // Auto rows come back oldest first.
                cursor = readableDatabase.query("sp_SportRecord", new String[]{"*"},
                        "sp_User = ?" + " AND sp_automeasure = ?" + " AND ( sp_ServerId = 0" + " OR sp_UpdateFlag = 1 )"
                                + " ORDER BY sp_RecordTime ASC",
                        new String[]{String.valueOf(uid), autoMeasureFlag}, null, null, null);
            }else{
                // This branch ignores the autoMeasureFlag value and matches rows whose flag is not
                // 'Y'. A row with a NULL flag matches neither branch, because SQL comparisons with
                // NULL are never true.
                cursor = readableDatabase.query("sp_SportRecord", new String[]{"*"},
                        "sp_User = ?" + " AND sp_automeasure != ?" + " AND ( sp_ServerId = 0" + " OR sp_UpdateFlag = 1 )"
                                + " ORDER BY sp_RecordTime DESC",
                        new String[]{String.valueOf(uid), "Y"}, null, null, null);
            }
            int count = cursor.getCount();
            if(autoMeasureFlag.equals("Y")){
                // In the 'Y' branch autoMeasureRecord stays 0, so sportAutoRecord is not included.
                sportRecords = new SportRecord[count + autoMeasureRecord];
            }else {
                // the given auto record goes first in the result
                if(sportAutoRecord != null){
                    autoMeasureRecord = 1;
                }else{
                    autoMeasureRecord = 0;
                }
                // For example, 3 pending rows plus an auto record give an array of 4. The auto
                // record is at index 0 and the rows are at 1 to 3, newest first.
                sportRecords = new SportRecord[count + autoMeasureRecord];
                if(sportAutoRecord != null) {
                    sportRecords[0] = sportAutoRecord;
                }
            }
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(0 + i);
                // The user comes from uid, and images are left null. Use the getSportPictures
                // methods to read them.
                SportRecord sportrecord = new SportRecord(uid,cursor.getString(cursor.getColumnIndex("sp_SportType")),
                        cursor.getString(cursor.getColumnIndex("sp_SportTypeName")),
                        cursor.getString(cursor.getColumnIndex("sp_TextRemark")),
                        cursor.getFloat(cursor.getColumnIndex("sp_Calorie")),
                        cursor.getInt(cursor.getColumnIndex("sp_RunMinutes")),
                        cursor.getString(cursor.getColumnIndex("sp_RecordTime")),
                        cursor.getString(cursor.getColumnIndex("sp_distance")),
                        cursor.getInt(cursor.getColumnIndex("sp_footsteps")),
                        cursor.getString(cursor.getColumnIndex("sp_automeasure")),
                        null, null, null, null, null, null, null, null, null,
                        cursor.getInt(cursor.getColumnIndex("sp_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("sp_UpdateFlag")));
                sportrecord.setSportRecordId(cursor.getInt(cursor.getColumnIndex("sp_SportRecordId")));
                sportRecords[i + autoMeasureRecord] = sportrecord;
            }
            cursor.close();
            readableDatabase.close();
        }
        return sportRecords;
    }

    public int getNotUploadSportRecordCountByUserId(int uid){
        int count;
        synchronized ("DB_LOCK") {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            // Counts pending rows of both auto and manual records. The ORDER BY has no effect on
            // the count.
            Cursor cursor = readableDatabase.query("sp_SportRecord", new String[]{"*"},
                    "sp_User = ?" + " AND ( sp_ServerId = 0" + " OR sp_UpdateFlag = 1 )" +
                            " ORDER BY sp_RecordTime DESC",
                    new String[]{String.valueOf(uid)}, null, null, null);
            count = cursor.getCount();
            cursor.close();
            readableDatabase.close();
        }
        return count;
    }

    public SportRecord[] getSportAutoRecordInTimeIntervalByUserId(int uid, String fromdate, String todate)//取得自動量測的步數數據
    {
        SportRecord[] sportRecords;
        synchronized ("DB_LOCK") {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            Cursor cursor;
            // For a single day, every auto row is returned in time order. For a range, one row per
            // day is returned.
            if(fromdate.equals(todate)){//fromdate , todate 是同一天時 取得每筆 footSteps和recordTime
                cursor = readableDatabase.query("sp_SportRecord", new String[]{"sp_footsteps","sp_RecordTime"},
                        "sp_User = ?" + " AND SUBSTR (sp_RecordTime,1,10) >= ?" + " AND SUBSTR (sp_RecordTime,1,10) <= ?" + " AND sp_automeasure = 'Y' "
                        , new String[]{String.valueOf(uid),fromdate,todate}, null, null, "sp_RecordTime ASC");
            }else{
                // For each day this takes the largest step count. SQLite takes the bare
                // sp_RecordTime from the row holding that maximum, so the time belongs to that
                // reading. Three days with readings give three records.
                cursor = readableDatabase.query("sp_SportRecord", new String[]{"max(sp_footsteps)" + " as sp_footsteps","sp_RecordTime"},
                        "sp_User = ?" + " AND SUBSTR (sp_RecordTime,1,10) >= ?" + " AND SUBSTR (sp_RecordTime,1,10) <= ?" + " AND sp_automeasure = 'Y' "+" Group BY SUBSTR (sp_RecordTime,1,10)"
                        , new String[]{String.valueOf(uid), fromdate, todate}, null, null, "sp_RecordTime ASC");
            }
            int count = cursor.getCount();
            sportRecords = new SportRecord[count];
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                int sumFoodStep=cursor.getInt(cursor.getColumnIndex("sp_footsteps"));
                Log.i("SportAuto","sumFoodStep="+sumFoodStep);
                String sportRecoredTime=cursor.getString(cursor.getColumnIndex("sp_RecordTime"));
                Log.i("SportAuto","sportRecoredTime="+sportRecoredTime);
                // Only the record time and step count are set. Every other field is zero or null.
                SportRecord sportrecord = new SportRecord(0, null, null,
                        null, 0,0,sportRecoredTime, null,
                        sumFoodStep, null, null,null, null, null, null,
                        null, null, null, null,0,0);
                sportRecords[i] = sportrecord;
            }
            cursor.close();
            readableDatabase.close();
        }
        return sportRecords;
    }

    public SportRecord[] getAutoSportDataInTimeIntervalByUserId(int uid, String fromDate, String toDate){
        SportRecord[] sportRecords;
        synchronized ("DB_LOCK") {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            StringBuilder where = new StringBuilder();
            List<String> whereArgs = new ArrayList<String>();
            where.append("sp_User = '" + uid + "'");
            // A bound shorter than 10 characters, an empty string for example, is skipped and
            // leaves that side of the range open. With both skipped, all of the user's auto rows
            // are returned.
            if(fromDate.length() >= 10){
                where.append(" AND SUBSTR (sp_RecordTime, 1, 10) >= ?");
                whereArgs.add(fromDate);
            }
            if(toDate.length() >= 10){
                where.append(" AND SUBSTR (sp_RecordTime, 1, 10) <= ?");
                whereArgs.add(toDate);
            }
            where.append(" AND sp_automeasure = 'Y'");
            where.append(" ORDER BY sp_RecordTime DESC");
            Cursor cursor = readableDatabase.query("sp_SportRecord", new String[]{"*"},
                    where.toString(), whereArgs.toArray(new String[0]), null, null, null);
            int count = cursor.getCount();
            sportRecords = new SportRecord[count];
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                SportRecord sportrecord = new SportRecord(uid, cursor.getString(cursor.getColumnIndex("sp_SportType")),
                        cursor.getString(cursor.getColumnIndex("sp_SportTypeName")),
                        cursor.getString(cursor.getColumnIndex("sp_TextRemark")),
                        cursor.getFloat(cursor.getColumnIndex("sp_Calorie")),
                        cursor.getInt(cursor.getColumnIndex("sp_RunMinutes")),
                        cursor.getString(cursor.getColumnIndex("sp_RecordTime")),
                        cursor.getString(cursor.getColumnIndex("sp_distance")),
                        cursor.getInt(cursor.getColumnIndex("sp_footsteps")),
                        cursor.getString(cursor.getColumnIndex("sp_automeasure")),
                        null, null, null, null, null, null, null, null, null,
                        cursor.getInt(cursor.getColumnIndex("sp_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("sp_UpdateFlag")));
                sportrecord.setSportRecordId(cursor.getInt(cursor.getColumnIndex("sp_SportRecordId")));
                sportRecords[i] = sportrecord;
            }
            cursor.close();
            readableDatabase.close();
        }
        return sportRecords;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Sport Record Table
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // public 方法
    public SportRecord[] getAutoSportDataByDate(int userId, String measureDate){
        // Every method locks on the same string literal. Java interns literals, so they all share
        // one monitor and only one thread at a time opens, uses and closes the database.
        synchronized ("DB_LOCK") {
            SportRecord[] sportRecords = null;
            SQLiteDatabase database = getReadableDatabase();
            // The ORDER BY is appended to the selection because query() is given a null orderBy.
            // The selection text ends up after WHERE, so the sort still applies. Only
            // automatically measured rows with at least one footstep are returned. SUBSTR compares
            // the first 10 characters of sp_RecordTime with measureDate, so a measureDate of any
            // other length never matches.
            String selection = "sp_User = ? AND SUBSTR (sp_RecordTime,1,10) = ? AND sp_automeasure = 'Y' AND sp_footsteps > 0 " + " ORDER BY " + " sp_RecordTime " + "ASC";
            String[] params = {String.valueOf(userId), measureDate};
            Cursor cursor = database.query("sp_SportRecord", new String[]{"*"}, selection, params, null, null, null);
            // With no matching rows this returns a zero-length array, not null. The other getters
            // here return null when nothing matches.
            sportRecords = new SportRecord[cursor.getCount()];
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // The nine nulls fill constructor fields this query does not read.
                SportRecord record = new SportRecord(userId,
                        cursor.getString(cursor.getColumnIndex("sp_SportType")),
                        cursor.getString(cursor.getColumnIndex("sp_SportTypeName")),
                        cursor.getString(cursor.getColumnIndex("sp_TextRemark")),
                        cursor.getFloat(cursor.getColumnIndex("sp_Calorie")),
                        cursor.getInt(cursor.getColumnIndex("sp_RunMinutes")),
                        cursor.getString(cursor.getColumnIndex("sp_RecordTime")),
                        cursor.getString(cursor.getColumnIndex("sp_distance")),
                        cursor.getInt(cursor.getColumnIndex("sp_footsteps")),
                        cursor.getString(cursor.getColumnIndex("sp_automeasure")),
                        null, null, null, null, null, null, null, null, null,
                        cursor.getInt(cursor.getColumnIndex("sp_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("sp_UpdateFlag")));
                // The row id is set separately because the constructor does not take it.
                record.setSportRecordId(cursor.getInt(cursor.getColumnIndex("sp_SportRecordId")));
                sportRecords[i] = record;
            }
            // The cursor is closed before the database it came from.
            cursor.close();
            database.close();

            return sportRecords;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Sport Config Table
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Create 方法
    private void createSportConfigTable(SQLiteDatabase database){
        // Dropping first lets the CREATE succeed when the table already exists. It also discards
        // every stored config.
        database.execSQL(
                "DROP TABLE IF EXISTS sp_SportConfig"
        );
        // spc_ConfigTime is NOT NULL. An insert without a config time is rejected, and
        // SQLiteDatabase.insert() reports that by returning -1 instead of throwing.
        database.execSQL(
                "CREATE TABLE sp_SportConfig (" +
                        "spc_SportConfigId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "spc_User INTEGER NOT NULL, " +
                        "spc_TargetFootSteps INTEGER, " +
                        "spc_RemindInterval INTEGER, " +
                        "spc_RemindStartTime TEXT, " +
                        "spc_RemindEndTime TEXT, " +
                        "spc_RemindlLED TEXT, " +
                        "spc_RemindShock TEXT, " +
                        "spc_SuccessiveMeasure TEXT, " +
                        "spc_ConfigTime TEXT NOT NULL, " +
                        "FOREIGN KEY (spc_User) REFERENCES u_User (u_UserId)" +
                        ");"
        );
    }

    // public 方法
    public void addSportConfig(SportConfig sportConfig){
        // The insert never replaces an earlier row for the same user. Each call adds one more
        // config row.
        synchronized ("DB_LOCK") {
            SQLiteDatabase database = getWritableDatabase();

            ContentValues cValues = new ContentValues();
            cValues.put("spc_User", sportConfig.getUserId());
            cValues.put("spc_TargetFootSteps", sportConfig.getTargetFootSteps());
            cValues.put("spc_RemindInterval", sportConfig.getRemindInterval());
            cValues.put("spc_RemindStartTime", sportConfig.getRemindStartTime());
            cValues.put("spc_RemindEndTime", sportConfig.getRemindEndTime());
            cValues.put("spc_RemindlLED", sportConfig.getRemindLED());
            cValues.put("spc_RemindShock", sportConfig.getRemindShock());
            cValues.put("spc_SuccessiveMeasure", sportConfig.getSuccessiveMeasure());
            cValues.put("spc_ConfigTime", sportConfig.getConfigTime());

            // The return value is ignored, so a rejected row is dropped without any signal.
            database.insert("sp_SportConfig", null, cValues);

            database.close();
        }
    }

    /**
     * This removes every config row of the user, not only the latest.
     */
    public void deleteSportConfigByUserId(int userId){
        synchronized ("DB_LOCK") {
            SQLiteDatabase database = getWritableDatabase();

            // 移除所有設定資料
            database.delete("sp_SportConfig", "spc_User = ?", new String[]{String.valueOf(userId)});

            database.close();
        }
    }

    public int getTargetFootSteps(int userId){
        synchronized ("DB_LOCK") {
            // 500 is returned when the user has no config row at all.
            int totalTargetFootsteps = 500;

            SQLiteDatabase database = getReadableDatabase();

            Cursor cursor = database.rawQuery("SELECT * FROM sp_SportConfig WHERE spc_User = ? ", new String[]{String.valueOf(userId)});

            // Without ORDER BY, which row is first is not fixed when a user has several config
            // rows. Only that one row is read.
            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                totalTargetFootsteps = cursor.getInt(cursor.getColumnIndex("spc_TargetFootSteps"));
            }

            // 關閉 Cursor
            cursor.close();

            // 關閉 DB
            database.close();

            return totalTargetFootsteps;
        }
    }

    /**
     * Returns null when the user has no config rows. Otherwise the array holds one entry per row,
     * in the order SQLite returns them.
     */
    public SportConfig[] getAutoSportConfigData(int userId){

        synchronized ("DB_LOCK") {
            SQLiteDatabase database = getReadableDatabase();

            SportConfig[] portConfig = null;

            // spc_RemindlLED must be spelled exactly as in the CREATE TABLE and in addSportConfig.
            Cursor cursor = database.rawQuery("SELECT spc_User, spc_TargetFootSteps, spc_RemindInterval, spc_RemindStartTime, " +
                    "spc_RemindEndTime, spc_RemindlLED,spc_RemindShock ,spc_SuccessiveMeasure,spc_ConfigTime " +
                    "FROM sp_SportConfig WHERE spc_User = ? ", new String[]{String.valueOf(userId)});

            if (cursor.getCount() > 0){

                portConfig = new SportConfig[cursor.getCount()];

                for (int i = 0; i < cursor.getCount();i++){
                    cursor.moveToPosition(i);

                    SportConfig config = new SportConfig(
                            cursor.getInt(cursor.getColumnIndex("spc_User")),
                            cursor.getInt(cursor.getColumnIndex("spc_TargetFootSteps")),
                            cursor.getInt(cursor.getColumnIndex("spc_RemindInterval")),
                            cursor.getString(cursor.getColumnIndex("spc_RemindStartTime")),
                            cursor.getString(cursor.getColumnIndex("spc_RemindEndTime")),
                            cursor.getString(cursor.getColumnIndex("spc_RemindlLED")),
                            cursor.getString(cursor.getColumnIndex("spc_RemindShock")),
                            cursor.getString(cursor.getColumnIndex("spc_SuccessiveMeasure")),
                            cursor.getString(cursor.getColumnIndex("spc_ConfigTime"))
                    );

                    portConfig[i] = config;
                }
            }

            // 關閉 Cursor
            cursor.close();

            // 關閉 DB
            database.close();

            return portConfig;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Sport Class Table
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Create 方法
    private void createSportClassTable(SQLiteDatabase database){
        // CREATE
        String sql = "CREATE TABLE sc_SportClass (" +
                "sc_SportClassId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sc_ClassId TEXT, " +
                "sc_ClassName TEXT, " +
                "sc_ClassOrder INTEGER" +
                ");";
        database.execSQL(sql);
    }

    /**
     * sc_ClassOrder runs 0 to 6 in the order of this list. The autoincrement ids follow the same
     * insertion order, not the class id order.
     */
    private void insertSportClassInitialData(SQLiteDatabase database){
        List<SportClass> classList = new ArrayList<>();
        // The class ids here are the values that si_ClassId in the item seed data points to.
        classList.add(new SportClass("700", "水上運動", 0));
        classList.add(new SportClass("703", "球類運動", 1));
        classList.add(new SportClass("706", "家居運動", 2));
        classList.add(new SportClass("707", "家事勞動", 3));
        classList.add(new SportClass("704", "舞蹈體操", 4));
        classList.add(new SportClass("701", "戶外運動", 5));
        classList.add(new SportClass("702", "健身房運動", 6));

        for (SportClass sportClass : classList) {
            insertSportClass(database, sportClass);
        }
    }

    /**
     * This adds one class whose order, 7, continues after the last value in
     * insertSportClassInitialData.
     */
    private void insertSportClassInitialDataV6(SQLiteDatabase database){
        List<SportClass> classList = new ArrayList<>();
        classList.add(new SportClass("708", "計步器", 7));

        for (SportClass sportClass : classList) {
            insertSportClass(database, sportClass);
        }
    }

    // public 方法
    public SportClass[] getAllSportClass() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase database = getReadableDatabase();

            SportClass[] sportClasses = null;

            // Sorting by row id descending puts the most recently inserted class first. With the
            // seed data, "708" comes before "702" and "700" is last. sc_ClassOrder is not used for
            // sorting.
            Cursor cursor = database.rawQuery("SELECT sc_SportClassId, sc_ClassId, sc_ClassName, sc_ClassOrder " +
                    "FROM sc_SportClass " +
                    "ORDER BY sc_SportClassId DESC ", new String[]{});

            if (cursor.getCount() > 0) {
                sportClasses = new SportClass[cursor.getCount()];

                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    // sc_ClassId is stored as TEXT but read as an int and turned back into a
                    // string. "703" round-trips unchanged, but a value with leading zeros or
                    // non-digits would not.
                    String classId = String.valueOf(cursor.getInt(cursor.getColumnIndex("sc_ClassId")));
                    String className = cursor.getString(cursor.getColumnIndex("sc_ClassName"));

                    // Every returned class gets order 0, whatever is stored.
                    sportClasses[i] = new SportClass(classId, className, 0);
                }
            }

            cursor.close();
            database.close();

            return sportClasses;
        }
    }

    /**
     * This is the locking wrapper. It opens the writable database, delegates to the overload
     * below, and closes the database afterwards.
     */
    public void insertSportClass(SportClass sc) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase database = getWritableDatabase();
            insertSportClass(database, sc);
            database.close();
        }
    }

    // private 方法
    private void insertSportClass(SQLiteDatabase database ,SportClass sc) {
        ContentValues cValues = new ContentValues();
        cValues.put("sc_ClassId", sc.getClassId());
        cValues.put("sc_ClassName", sc.getClassName());
        cValues.put("sc_ClassOrder", sc.getClassOrder());
        // The insert result is ignored.
        database.insert("sc_SportClass", null, cValues);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Sport Item Table
    // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Create 方法
    private void createSportItemTable(SQLiteDatabase database){
        // CREATE
        String sql = "CREATE TABLE si_SportItem (" +
                "si_SportItemId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "si_ItemId TEXT, " +
                "si_ItemName TEXT, " +
                "si_ClassId INTEGER, " +
                "si_Cofficient NUMERIC, " +
                "si_ItemImg TEXT, " +
                "si_ItemOrder INTEGER" +
                ");";
        database.execSQL(sql);
    }



    /**
     * Each item's third argument is a class id from the class seed data, and the last argument is
     * a display order running 0 to 70. The same item name can appear under two classes with
     * different ids, for example 414 and 416.
     */
    private void insertSportItemInitialData(SQLiteDatabase database){
        List<SportItem> itemList = new ArrayList<>();
        itemList.add(new SportItem("306", "伏地挺身", 706, 0.1333f, "img/icon_pushup.png", 0));
        itemList.add(new SportItem("321", "籃球", 703, 0.1000f, "img/icon_basketball.png", 1));
        itemList.add(new SportItem("331", "走路", 701, 0.0583f, "img/icon_walking.png", 2));
        itemList.add(new SportItem("404", "家事勞動", 707, 0.0460f, "img/icon_housework.png", 3));
        itemList.add(new SportItem("416", "高衝擊有氧舞蹈", 704, 0.1167f, "img/icon_aerobics2.png", 4));
        itemList.add(new SportItem("417", "有氧舞蹈", 704, 0.1000f, "img/icon_aerobics2.png", 5));
        itemList.add(new SportItem("341", "自由式游泳", 700, 0.128f, "img/icon_swimming.png", 6));
        itemList.add(new SportItem("332", "快步走", 701, 0.0750f, "img/icon_briskwalking.png", 7));
        itemList.add(new SportItem("322", "棒壘球", 703, 0.0833f, "img/icon_baseball.png", 8));
        itemList.add(new SportItem("307", "仰臥起坐", 706, 0.1333f, "img/icon_situps.png", 9));
        itemList.add(new SportItem("357", "瑜珈", 702, 0.0667f, "img/icon_yoga.png", 10));
        itemList.add(new SportItem("310", "舞池跳舞", 704, 0.0750f, "img/icon_dance.png", 11));
        itemList.add(new SportItem("301", "爬樓梯", 706, 0.1333f, "img/icon_stairclimbing.png", 12));
        itemList.add(new SportItem("342", "蛙式游泳", 700, 0.162f, "img/icon_swimming.png", 13));
        itemList.add(new SportItem("412", "休閒慢跑", 701, 0.1167f, "img/icon_jogging.png", 14));
        itemList.add(new SportItem("414", "高衝擊有氧舞蹈", 702, 0.1167f, "img/icon_aerobics.png", 15));
        itemList.add(new SportItem("415", "有氧舞蹈", 702, 0.1000f, "img/icon_aerobics.png", 16));
        itemList.add(new SportItem("343", "蝶式游泳", 700, 0.1833f, "img/icon_swimming.png", 17));
        itemList.add(new SportItem("302", "越野慢跑", 701, 0.1500f, "img/icon_jogging.png", 18));
        itemList.add(new SportItem("311", "土風舞", 704, 0.0750f, "img/icon_dance.png", 19));
        itemList.add(new SportItem("323", "撞球", 703, 0.0417f, "img/icon_ball.png", 20));
        itemList.add(new SportItem("324", "高爾夫球", 703, 0.0750f, "img/icon_golf.png", 21));
        itemList.add(new SportItem("333", "伸展操", 704, 0.0660f, "img/icon_stretching.png", 22));
        itemList.add(new SportItem("304", "跳繩", 706, 0.1500f, "img/icon_jumprope.png", 23));
        itemList.add(new SportItem("305", "爬山健行", 701, 0.1167f, "img/icon_climb.png", 24));
        itemList.add(new SportItem("358", "水中有氧", 702, 0.0667f, "img/icon_waterdance.png", 25));
        itemList.add(new SportItem("344", "仰式游泳", 700, 0.1333f, "img/icon_swimming.png", 26));
        itemList.add(new SportItem("345", "狗爬式游泳", 700, 0.1333f, "img/icon_swimming.png", 27));
        itemList.add(new SportItem("351", "登山", 701, 0.1333f, "img/icon_climb.png", 28));
        itemList.add(new SportItem("409", "固定式自行車", 706, 0.0833f, "img/icon_fixbike.png", 29));
        itemList.add(new SportItem("359", "登階機", 702, 0.1000f, "img/icon_fitness.png", 30));
        itemList.add(new SportItem("360", "滑步機", 702, 0.1583f, "img/icon_fitness.png", 31));
        itemList.add(new SportItem("334", "單車", 701, 0.0667f, "img/icon_bike2.png", 32));
        itemList.add(new SportItem("410", "引體向上", 706, 0.1333f, "img/icon_horizontal.png", 33));
        itemList.add(new SportItem("326", "羽球", 703, 0.0750f, "img/icon_badminton.png", 34));
        itemList.add(new SportItem("387", "元極舞", 704, 0.0750f, "img/icon_dance.png", 35));
        itemList.add(new SportItem("346", "衝浪板", 700, 0.0667f, "img/icon_watersport.png", 36));
        itemList.add(new SportItem("347", "潛水", 700, 0.1167f, "img/icon_watersport.png", 37));
        itemList.add(new SportItem("388", "太極拳", 704, 0.0667f, "img/icon_stretching.png", 38));
        itemList.add(new SportItem("352", "攀岩", 701, 0.1833f, "img/icon_climb.png", 39));
        itemList.add(new SportItem("361", "划船機", 702, 0.1583f, "img/icon_fitness.png", 40));
        itemList.add(new SportItem("362", "一般肌力操", 702, 0.0750f, "img/icon_fitness.png", 41));
        itemList.add(new SportItem("320", "網球", 703, 0.1333f, "img/icon_tennis.png", 42));
        itemList.add(new SportItem("389", "氣功", 704, 0.0660f, "img/icon_stretching.png", 43));
        itemList.add(new SportItem("348", "浮潛", 700, 0.1000f, "img/icon_watersport.png", 44));
        itemList.add(new SportItem("393", "滑板", 701, 0.0833f, "img/icon_leisure.png", 45));
        itemList.add(new SportItem("394", "飛盤", 701, 0.0500f, "img/icon_leisure.png", 46));
        itemList.add(new SportItem("328", "桌球", 703, 0.0667f, "img/icon_tabletennis.png", 47));
        itemList.add(new SportItem("349", "滑水", 700, 0.0833f, "img/icon_watersport.png", 48));
        itemList.add(new SportItem("390", "外丹功", 704, 0.0660f, "img/icon_stretching.png", 49));
        itemList.add(new SportItem("363", "循環訓練", 702, 0.1333f, "img/icon_fitness.png", 50));
        itemList.add(new SportItem("364", "重量訓練器械", 702, 0.0500f, "img/icon_fitness.png", 51));
        itemList.add(new SportItem("325", "排球", 703, 0.0500f, "img/icon_volleyball.png", 52));
        itemList.add(new SportItem("391", "八段錦", 704, 0.0660f, "img/icon_stretching.png", 53));
        itemList.add(new SportItem("330", "滑輪", 701, 0.1167f, "img/icon_leisure.png", 54));
        itemList.add(new SportItem("413", "足球", 703, 0.1333f, "img/icon_soccer.png", 55));
        itemList.add(new SportItem("392", "滑冰", 701, 0.1167f, "img/icon_leisure.png", 56));
        itemList.add(new SportItem("365", "重量訓練槓鈴", 702, 0.1000f, "img/icon_fitness.png", 57));
        itemList.add(new SportItem("377", "保齡球", 703, 0.0500f, "img/icon_ball.png", 58));
        itemList.add(new SportItem("355", "滑雪", 701, 0.1167f, "img/icon_outdoor.png", 59));
        itemList.add(new SportItem("356", "雪橇", 701, 0.1167f, "img/icon_outdoor.png", 60));
        itemList.add(new SportItem("378", "躲避球", 703, 0.0833f, "img/icon_ball.png", 61));
        itemList.add(new SportItem("379", "艇球", 703, 0.2000f, "img/icon_ball.png", 62));
        itemList.add(new SportItem("397", "騎馬", 701, 0.0667f, "img/icon_leisure.png", 63));
        itemList.add(new SportItem("399", "滑翔翼", 701, 0.0583f, "img/icon_leisure.png", 64));
        itemList.add(new SportItem("380", "迴力球", 703, 0.2000f, "img/icon_ball.png", 65));
        itemList.add(new SportItem("381", "手球", 703, 0.2000f, "img/icon_ball.png", 66));
        itemList.add(new SportItem("382", "壁球", 703, 0.1667f, "img/icon_ball.png", 67));
        itemList.add(new SportItem("383", "槌球", 703, 0.0417f, "img/icon_ball.png", 68));
        itemList.add(new SportItem("384", "水球", 703, 0.1667f, "img/icon_ball.png", 69));
        itemList.add(new SportItem("385", "木球", 703, 0.0500f, "img/icon_ball.png", 70));

        for (SportItem item : itemList) {
            insertSportItem(database, item);
        }
    }

    /**
     * Its order, 71, continues after the last item in insertSportItemInitialData.
     */
    private void insertSportItemInitialDataV5(SQLiteDatabase database){
        List<SportItem> itemList = new ArrayList<>();
        itemList.add(new SportItem("2019", "睡眠", 706, 0.0017f, "img/icon_sleep.png", 71));
        for (SportItem item : itemList) {
            insertSportItem(database, item);
        }
    }

    /**
     * Item 418 is deleted before the new items are inserted. The new items continue the order at
     * 72 and 73.
     */
    private void insertSportItemInitialDataV6(SQLiteDatabase database){
        deleteSportItem(database, 418);
        List<SportItem> itemList = new ArrayList<>();
        itemList.add(new SportItem("419", "計步器", 708, 0.0000084f, "img/icon_walking.png", 72));
        // Class id 0 matches no seeded class, so getSportItemByClassId returns this item only when
        // asked for "0".
        itemList.add(new SportItem("420", "智慧手環", 0, 0f, "img/icon_walking.png", 73));

        for (SportItem item : itemList) {
            insertSportItem(database, item);

        }
    }

    // public 方法
    public SportItem[] getSportItemByClassId(String classId) {
        synchronized ("DB_LOCK") {
            SportItem[] sportItems = null;

            SQLiteDatabase database = getReadableDatabase();

            String[] columns = {"si_SportItemId", "si_ItemId","si_ItemName", "si_ClassId",
                    "si_Cofficient", "si_ItemImg", "si_ItemOrder"};

            String selection = "si_ClassId = ?";
            // si_ClassId has INTEGER affinity, so SQLite converts a numeric string like "703" to a
            // number before comparing. A classId that is not numeric matches nothing.
            String[] selectionArgs = {classId};

            // Cursor 起始初始化
            Cursor cursor = database.query("si_SportItem", columns, selection, selectionArgs, null, null, null);

            // Returns null when the class has no items.
            if (cursor.getCount() > 0) {
                sportItems = new SportItem[cursor.getCount()];

                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    // si_ItemId is stored as TEXT and goes through getInt. "2019" stays "2019",
                    // but leading zeros would be lost.
                    String Id = String.valueOf(cursor.getInt(cursor.getColumnIndex("si_ItemId")));
                    String itemName = cursor.getString(cursor.getColumnIndex("si_ItemName"));

                    // Only the id and name are filled in. The class id, coefficient, image and
                    // order are left as 0 or empty, whatever the row holds.
                    sportItems[i] = new SportItem(Id, itemName, 0,
                            0.0f, "", 0);
                }
            }

            cursor.close();
            database.close();

            return sportItems;
        }
    }
    /**
     * This locking wrapper matches insertSportClass(SportClass): it opens the database, inserts
     * one item and closes the database.
     */
    public void insertSportItem(SportItem si) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase database = getWritableDatabase();
            insertSportItem(database, si);
            database.close();
        }
    }


    /**
     * Every public method opens and closes the database inside synchronized("DB_LOCK"). String
     * literals are interned, so all of them share one monitor. SQLiteOpenHelper hands out one shared
     * connection, so a call outside the lock could close it while another method is still using it.
     */

  /**
   * Takes the caller's open database and does not close it, so several inserts can share one
   * connection.
   */
  private void insertSportItem(SQLiteDatabase db, SportItem item) {
    ContentValues initialValues = new ContentValues();
    initialValues.put("si_ItemId", item.getItemId());

    initialValues.put("si_ItemName", item.getItemName());
    initialValues.put("si_ClassId", item.getClassId());
    initialValues.put("si_Cofficient", item.getCofficient());
    initialValues.put("si_ItemImg", item.getItemImg());
    initialValues.put("si_ItemOrder", item.getItemOrder());
    db.insert("si_SportItem", null, initialValues);
  }

  private void deleteSportItem(SQLiteDatabase db, int itemId) {
    db.delete("si_SportItem", "si_ItemId = ?",
        new String[]{String.valueOf(itemId)});
  }

  /**
   * Passing a null where clause deletes every sport item.
   */
  public void deleteSportItem() {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      db.delete("si_SportItem", null, null);
      db.close();
    }
  }

  /**
   * Precondition: id exists in si_SportItem. The first row is read without checking that there is
   * one.
   */
  public float getCofficientByItemId(String id) {
    float cofficient = 0;
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getReadableDatabase();
      Cursor cursor =
          db.query("si_SportItem", new String[]{
              "si_ItemId", "si_Cofficient"}, "si_ItemId = ?",
              new String[]{id}, null, null, null);
      cursor.moveToFirst();
      cofficient =
          cursor.getFloat(cursor.getColumnIndex("si_Cofficient"));
      cursor.close();
      db.close();
    }
    return cofficient;
  }

  public int updateSportItem(String id, float num) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues cv = new ContentValues();
      cv.put("si_Cofficient", num);
      int update =
          db.update("si_SportItem", cv, "si_ItemId = ?", new String[]{id});
      db.close();
      return update;
    }

  }

  /**
   * Returns "702" when no row matches id.
   */
  public String getClassIdByItemId(String id) {
    SQLiteDatabase db;
    Cursor cursor;
    String classid = "702";
    synchronized ("DB_LOCK") {
      db = getReadableDatabase();
      cursor =
          db.query("si_SportItem", new String[]{
              "si_ItemId", "si_ClassId"},
              "si_ItemId = ?", new String[]{id}, null, null,
              null);
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        classid =
            cursor.getString(cursor
                .getColumnIndex("si_ClassId"));
      }
      cursor.close();
      db.close();
      return classid;
    }

  }

  /**
   * Precondition: id exists in si_SportItem. The id parameter is reused to hold the image value
   * that is returned.
   */
  public String getItemImgByItemId(String id) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getReadableDatabase();
      Cursor cursor =
          db.query("si_SportItem",
              new String[]{"si_ItemId", "si_ItemImg"},
              "si_ItemId = ?", new String[]{id}, null, null,
              null);
      cursor.moveToFirst();
      id = cursor.getString(cursor.getColumnIndex("si_ItemImg"));
      cursor.close();
      db.close();
      return id;
    }
  }

  /**
   * Drops any existing table first, so all stored HTML is discarded.
   */
  private void createOutlineTable(SQLiteDatabase db) {
    String sql_onHtml = "DROP TABLE IF EXISTS ol_OutLine";
    db.execSQL(sql_onHtml);
    sql_onHtml =
        "CREATE TABLE ol_OutLine (ol_UserId TEXT, ol_MeHtml TEXT, ol_MeAwardHtml TEXT, "
            + "ol_MealHtml TEXT, ol_SportHtml TEXT, ol_WeightHtml TEXT)";
    db.execSQL(sql_onHtml);
  }


  /**
   * Inserts a row for id on first use, otherwise updates that row. col is pasted into the SQL text
   * because column names cannot be bound as parameters, so it must be one of the ol_ columns.
   */
  public void UpdateHtml(String id, String col, String text) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      String sql = "SELECT * FROM ol_OutLine WHERE ol_UserId = ? ";
      Cursor c = db.rawQuery(sql, new String[]{id});
      if (c.getCount() <= 0) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("ol_UserId", id);
        initialValues.put(col, text);
        db.insert("ol_OutLine", null, initialValues);
      } else {
        sql = "UPDATE ol_OutLine SET " + col + " = ?  WHERE ol_UserId = ? ";
        db.execSQL(sql, new String[]{text, id});
      }
      c.close();
      db.close();
    }
  }

  /**
   * Returns "" when the user has no row and when the stored value cannot be read.
   */
  public String GetHtmlData(String id, String col) {
    String result = "";
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getReadableDatabase();
      String sql =
          "SELECT * FROM ol_OutLine WHERE ol_UserId = ? ";
      Cursor c = null;
      try {
        c = db.rawQuery(sql, new String[]{id});
        if (c.getCount() > 0) {
          c.moveToFirst();
          result = c.getString(c.getColumnIndex(col));
        }
      } catch (Exception e) {
        // on failure the result stays empty
        result = "";
      } finally {
        db.close();
        if (c != null) {
          c.close();
        }
      }
    }
    return result;
  }

  /**
   * Has no DROP IF EXISTS, so it must run only when pc_Pic does not exist yet.
   */
  private void createPicTable(SQLiteDatabase db) {
    String sql =
        "CREATE TABLE pc_Pic (pc_Name TEXT)";
    db.execSQL(sql);
  }

  public boolean CheckPicExist(String pic) {
    synchronized ("DB_LOCK") {
      boolean isExist = false;
      SQLiteDatabase db = getReadableDatabase();
      String sql =
          "SELECT * FROM pc_Pic WHERE pc_Name = ? ";
      Cursor c = db.rawQuery(sql, new String[]{pic});
      if (c.getCount() > 0) {
        isExist = true;
      }
      c.close();
      db.close();
      return isExist;
    }
  }

  /**
   * Does not check for an existing name, so the same name can be stored twice. CheckPicExist still
   * answers true in that case.
   */
  public void InsertPic(String pic) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues initialValues = new ContentValues();
      initialValues.put("pc_Name", pic);
      db.insert("pc_Pic", null, initialValues);
      db.close();
    }
  }

  /**
   * cm_C2DM is used as a single settings row. Each Insert method updates every row or, if the
   * table is empty, inserts the first one. Columns that insert leaves out get the defaults '0' and
   * 'Y'.
   */
  private void createC2DMTable(SQLiteDatabase db) {
    String sql =
        "CREATE TABLE cm_C2DM (cm_RegId TEXT, cm_RingtoneUri TEXT, "
            + "cm_RingtoneSelectedIndex TEXT DEFAULT '0' , cm_RingtoneActive TEXT DEFAULT 'Y');";
    db.execSQL(sql);
  }

  /**
   * Reads only the first row. With no row it returns "".
   */
  public String GetC2DMRegId() {
    synchronized ("DB_LOCK") {
      String result = "";
      SQLiteDatabase db = getReadableDatabase();
      String sql =
          "SELECT * FROM cm_C2DM";
      Cursor c = db.rawQuery(sql, new String[]{});
      if (c.getCount() > 0) {
        c.moveToFirst();
        result = c.getString(c.getColumnIndex("cm_RegId"));
      }
      c.close();
      db.close();
      return result;
    }
  }

  public void InsertC2DMRegId(String pic) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      String sql =
          "SELECT * FROM cm_C2DM";
      Cursor c = db.rawQuery(sql, new String[]{});
      if (c.getCount() > 0) {
        sql =
            "UPDATE cm_C2DM SET cm_RegId = ? ";
        db.execSQL(sql, new String[]{pic});
      } else {
        ContentValues initialValues = new ContentValues();
        initialValues.put("cm_RegId", pic);
        db.insert("cm_C2DM", null, initialValues);
      }
      c.close();
      db.close();
    }
  }

  public String GetC2DMRingtoneUri() {
    synchronized ("DB_LOCK") {
      String result = "";
      SQLiteDatabase db = getReadableDatabase();
      String sql =
          "SELECT * FROM cm_C2DM";
      Cursor c = db.rawQuery(sql, new String[]{});
      if (c.getCount() > 0) {
        c.moveToFirst();
        result = c.getString(c.getColumnIndex("cm_RingtoneUri"));
      }
      c.close();
      db.close();
      return result;
    }
  }

  public void InsertC2DMRingtoneUri(String pic) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      String sql =
          "SELECT * FROM cm_C2DM";
      Cursor c = db.rawQuery(sql, new String[]{});
      if (c.getCount() > 0) {
        sql =
            "UPDATE cm_C2DM SET cm_RingtoneUri = ? ";
        db.execSQL(sql, new String[]{pic});
      } else {
        ContentValues initialValues = new ContentValues();
        initialValues.put("cm_RingtoneUri", pic);
        db.insert("cm_C2DM", null, initialValues);
      }
      c.close();
      db.close();
    }
  }

  /**
   * A missing row, a NULL or an empty value all give 0. Any other non-numeric text makes
   * Integer.parseInt throw NumberFormatException.
   */
  public int GetC2DMRingtoneSelectedIndex() {
    synchronized ("DB_LOCK") {
      String re = "";
      SQLiteDatabase db = getReadableDatabase();
      String sql =
          "SELECT * FROM cm_C2DM";
      Cursor c = db.rawQuery(sql, new String[]{});
      if (c.getCount() > 0) {
        c.moveToFirst();
        re = c.getString(c.getColumnIndex("cm_RingtoneSelectedIndex"));
      }
      c.close();
      db.close();
      if (re == null || re.isEmpty())
        re = "0";
      return Integer.parseInt(re);
    }
  }

  public String GetC2DMRingtoneActive() {
    synchronized ("DB_LOCK") {
      String result = "";
      SQLiteDatabase db = getReadableDatabase();
      String sql =
          "SELECT * FROM cm_C2DM";
      Cursor c = db.rawQuery(sql, new String[]{});
      if (c.getCount() > 0) {
        c.moveToFirst();
        result = c.getString(c.getColumnIndex("cm_RingtoneActive"));
      }
      c.close();
      db.close();
      return result;
    }
  }

  public void InsertC2DMRingtoneActive(String pic) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      InsertC2DMRingtoneActive(db, pic);
      db.close();
    }
  }

  /**
   * Takes the caller's open database and leaves closing it to the caller. The nested lock on the
   * same literal is reentrant, so calling this from InsertC2DMRingtoneActive(String) does not
   * block.
   */
  private void InsertC2DMRingtoneActive(SQLiteDatabase db, String pic) {
    synchronized ("DB_LOCK") {
      String sql =
          "SELECT * FROM cm_C2DM";
      Cursor c = db.rawQuery(sql, new String[]{});
      if (c.getCount() > 0) {
        sql =
            "UPDATE cm_C2DM SET cm_RingtoneActive = ? ";
        db.execSQL(sql, new String[]{pic});
      } else {
        ContentValues initialValues = new ContentValues();
        initialValues.put("cm_RingtoneActive", pic);
        db.insert("cm_C2DM", null, initialValues);
      }
      c.close();
    }
  }

  public void InsertC2DMRingtoneSelectedIndex(String pic) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      InsertC2DMRingtoneSelectedIndex(db, pic);
      db.close();
    }
  }

  /**
   * Takes the caller's open database and leaves closing it to the caller. Its only caller already
   * holds DB_LOCK.
   */
  private void InsertC2DMRingtoneSelectedIndex(SQLiteDatabase db, String pic) {
    String sql =
        "SELECT * FROM cm_C2DM";
    Cursor c = db.rawQuery(sql, new String[]{});
    if (c.getCount() > 0) {
      sql =
          "UPDATE cm_C2DM SET cm_RingtoneSelectedIndex = ? ";
      db.execSQL(sql, new String[]{pic});
    } else {
      ContentValues initialValues = new ContentValues();
      initialValues.put("cm_RingtoneSelectedIndex", pic);
      db.insert("cm_C2DM", null, initialValues);
    }
    c.close();
  }

  /**
   * Drops any existing table first, so this is for a fresh schema. The result already holds every
   * column that the V14, V21 and V27 changes add.
   */
  private void createBPRecordTable(SQLiteDatabase db) {
    // drop no use table
    String sql = "DROP TABLE IF EXISTS Blood_Pressure";
    db.execSQL(sql);
    sql =
        "CREATE TABLE Blood_Pressure ("
            + "bp_BPRecordId INTEGER PRIMARY KEY AUTOINCREMENT, " //
            + "bp_UserName INTEGER NOT NULL, "//
            + "bp_Date TEXT NOT NULL, bp_sbp TEXT, " //
            + "bp_dbp TEXT, "//
            + "bp_pulse TEXT, bp_TextRemark TEXT, " //
            + "bp_ServerId INTEGER, " //
            + "bp_UpdateFlag INTEGER, " //
            + "bp_IRPDFlag INTEGER DEFAULT 0, "//
            + "bp_MacAddress TEXT, "//
            + "bp_autoMeasure TEXT, " //
            + "bp_DeviceType TEXT, "//
            + "bp_Status TEXT, "//
            + "bp_LastUpdate TEXT, "//
            + "bp_AVI INTEGER DEFAULT 0, "//
            + "bp_API INTEGER DEFAULT 0"//
            + ")";
    db.execSQL(sql);
  }

  /**
   * ALTER ... ADD with DEFAULT 0 gives existing rows 0 in the new column.
   */
  private void alterIRPDFlagInBPTableV14(SQLiteDatabase db) {
    String alterAddIRPDFlag =
        "ALTER TABLE Blood_Pressure ADD bp_IRPDFlag INTEGER DEFAULT 0";
    db.execSQL(alterAddIRPDFlag);
  }

  /**
   * SQLite's ALTER TABLE cannot drop a constraint, so this rebuilds the table to remove UNIQUE
   * from bp_Date. Data goes through Blood_Pressure2 and back. Both INSERT ... SELECT * copy by
   * position, so the three tables must keep the same 10 columns in the same order. Adding a column
   * to only one of them makes the copy fail.
   */
  private void copyAndCreateBPRecordTableV19(SQLiteDatabase db) {
    String sql;
    sql =
        "CREATE TABLE Blood_Pressure2 ("
            + "bp_BPRecordId INTEGER PRIMARY KEY AUTOINCREMENT, " //
            + "bp_UserName INTEGER NOT NULL, "//
            + "bp_Date TEXT NOT NULL UNIQUE, bp_sbp TEXT, " //
            + "bp_dbp TEXT, "//
            + "bp_pulse TEXT, bp_TextRemark TEXT, " //
            + "bp_ServerId INTEGER, " //
            + "bp_UpdateFlag INTEGER, " //
            + "bp_IRPDFlag INTEGER DEFAULT 0"//
            + ")";
    db.execSQL(sql);
    // copy data to temp table
    sql = "INSERT INTO Blood_Pressure2 SELECT * FROM Blood_Pressure";
    db.execSQL(sql);
    // drop old table
    sql =
        "DROP TABLE IF EXISTS Blood_Pressure";
    db.execSQL(sql);
    // create table
    sql =
        "CREATE TABLE Blood_Pressure ("
            + "bp_BPRecordId INTEGER PRIMARY KEY AUTOINCREMENT, " //
            + "bp_UserName INTEGER NOT NULL, "//
            + "bp_Date TEXT, bp_sbp TEXT, " //
            + "bp_dbp TEXT, "//
            + "bp_pulse TEXT, bp_TextRemark TEXT, " //
            + "bp_ServerId INTEGER, " //
            + "bp_UpdateFlag INTEGER, " //
            + "bp_IRPDFlag INTEGER DEFAULT 0"//
            + ")";
    db.execSQL(sql);
    // copy data to old table
    sql = "INSERT INTO Blood_Pressure SELECT * FROM Blood_Pressure2";
    db.execSQL(sql);
    // drop temp table
    sql =
        "DROP TABLE IF EXISTS Blood_Pressure2";
    db.execSQL(sql);
  }

  private void alterBPTableV21(SQLiteDatabase db) {
    String alterAddMac =
        "ALTER TABLE Blood_Pressure ADD bp_MacAddress TEXT";
    String alterAddAuto =
        "ALTER TABLE Blood_Pressure ADD bp_autoMeasure TEXT";
    String alterAddType =
        "ALTER TABLE Blood_Pressure ADD bp_DeviceType TEXT";
    String alterAddStatus =
        "ALTER TABLE Blood_Pressure ADD bp_Status TEXT";
    String alterAddLast =
        "ALTER TABLE Blood_Pressure ADD bp_LastUpdate TEXT";
    db.execSQL(alterAddMac);
    db.execSQL(alterAddAuto);
    db.execSQL(alterAddType);
    db.execSQL(alterAddStatus);
    db.execSQL(alterAddLast);
  }

  /**
   * ALTER ... ADD with DEFAULT 0 gives existing rows 0 in bp_AVI and bp_API.
   */
  private void alterBPTableV27(SQLiteDatabase db) {
    String alterAddAVI =
        "ALTER TABLE Blood_Pressure ADD bp_AVI INTEGER DEFAULT 0";
    String alterAddAPI =
        "ALTER TABLE Blood_Pressure ADD bp_API INTEGER DEFAULT 0";

    db.execSQL(alterAddAVI);
    db.execSQL(alterAddAPI);

    // insert value
    String sql = "SELECT * FROM Blood_Pressure";
    Cursor c = db.rawQuery(sql, null);
    if (c.getCount() > 0) {
      for (int i = 0; i < c.getCount(); i++) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("bp_AVI", 0);
        initialValues.put("bp_API", 0);
        db.insert("Blood_Pressure", null, initialValues);
      }
    }
    c.close();
  }

  /**
   * Leaves out bp_AVI and bp_API, so the column defaults of 0 apply.
   */
  public void addBloodPressure(BloodPressureData bp) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();

      ContentValues initialValues = new ContentValues();
      initialValues.put("bp_UserName", bp.getUserName());
      initialValues.put("bp_Date", bp.getDate());
      initialValues.put("bp_sbp", bp.getSBP());
      initialValues.put("bp_dbp", bp.getDBP());
      initialValues.put("bp_pulse", bp.getPulse());
      initialValues.put("bp_TextRemark", bp.getRemark());
      initialValues.put("bp_ServerId", bp.getServerId());
      initialValues.put("bp_UpdateFlag", bp.getUpdateFlag());
      initialValues.put("bp_IRPDFlag", bp.getIRPDFlag());
      initialValues.put("bp_Status", bp.getStatus());
      initialValues.put("bp_autoMeasure", bp.getAutoMeasure());
      initialValues.put("bp_MacAddress", bp.getMacAddress());
      initialValues.put("bp_DeviceType", bp.getDeviceType());
      initialValues.put("bp_LastUpdate", bp.getLastUpdate());
      db.insert("Blood_Pressure", null, initialValues);
      db.close();
    }
  }

  public void addBloodPressureNew(BloodPressureData bp) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();

      ContentValues initialValues = new ContentValues();
      initialValues.put("bp_UserName", bp.getUserName());
      initialValues.put("bp_Date", bp.getDate());
      initialValues.put("bp_sbp", bp.getSBP());
      initialValues.put("bp_dbp", bp.getDBP());
      initialValues.put("bp_pulse", bp.getPulse());
      initialValues.put("bp_TextRemark", bp.getRemark());
      initialValues.put("bp_ServerId", bp.getServerId());
      initialValues.put("bp_UpdateFlag", bp.getUpdateFlag());
      initialValues.put("bp_IRPDFlag", bp.getIRPDFlag());
      initialValues.put("bp_Status", bp.getStatus());
      initialValues.put("bp_autoMeasure", bp.getAutoMeasure());
      initialValues.put("bp_MacAddress", bp.getMacAddress());
      initialValues.put("bp_DeviceType", bp.getDeviceType());
      initialValues.put("bp_LastUpdate", bp.getLastUpdate());
      initialValues.put("bp_AVI", bp.getAVI());
      initialValues.put("bp_API", bp.getAPI());
      db.insert("Blood_Pressure", null, initialValues);
      db.close();
    }
  }

  /**
   * Matches on user and local record id. bp_autoMeasure, bp_MacAddress, bp_DeviceType, bp_AVI and
   * bp_API are left unchanged. The array order must follow the placeholders: ten SET values, then
   * user name, then record id.
   */
  public void updateBpRecord(BloodPressureData bp, int bpRecordDbId) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      String sql =
          "UPDATE Blood_Pressure SET bp_sbp = ? , bp_dbp =  ? , " //
              + "bp_pulse = ? , bp_TextRemark = ? , " //
              + "bp_ServerId = ? , bp_UpdateFlag = ? , " //
              + "bp_Date = ? , bp_IRPDFlag = ? , " //
              + "bp_Status = ? , bp_LastUpdate = ? " //
              + " WHERE bp_UserName = ?  AND bp_BPRecordId = ? ";
      db.execSQL(sql, new Object[]{bp.getSBP(), bp.getDBP(), bp.getPulse(), bp.getRemark(),
          bp.getServerId(), bp.getUpdateFlag(), bp.getDate(), bp.getIRPDFlag(), bp.getStatus(),
          bp.getLastUpdate(), bp.getUserName(), bpRecordDbId});
      db.close();
    }

  }

  /**
   * Matches on server id alone, so rows of any user with that id are updated. bp_ServerId itself
   * is not written.
   */
  public void updateBloodPressureNew(BloodPressureData bp, int bpServerId) {
    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues initialValues = new ContentValues();
      initialValues.put("bp_UserName", bp.getUserName());
      initialValues.put("bp_Date", bp.getDate());
      initialValues.put("bp_sbp", bp.getSBP());
      initialValues.put("bp_dbp", bp.getDBP());
      initialValues.put("bp_pulse", bp.getPulse());
      initialValues.put("bp_TextRemark", bp.getRemark());
      initialValues.put("bp_UpdateFlag", bp.getUpdateFlag());
      initialValues.put("bp_IRPDFlag", bp.getIRPDFlag());
      initialValues.put("bp_Status", bp.getStatus());
      initialValues.put("bp_autoMeasure", bp.getAutoMeasure());
      initialValues.put("bp_MacAddress", bp.getMacAddress());
      initialValues.put("bp_DeviceType", bp.getDeviceType());
      initialValues.put("bp_LastUpdate", bp.getLastUpdate());
      initialValues.put("bp_AVI", bp.getAVI());
      initialValues.put("bp_API", bp.getAPI());

      // bpServerId is an int, so it is formatted as a number in the where clause.
      db.update("Blood_Pressure", initialValues, "bp_ServerId = " + bpServerId, null);
      db.close();
    }
  }

  /**
   * Builds the values outside the lock because it only reads bp. Only the lookup and the write
   * need the lock.
   */
  public void insertOrUpdateBpRecord(BloodPressureData bp) {
    ContentValues initialValues = new ContentValues();
    initialValues.put("bp_UserName", bp.getUserName());
    initialValues.put("bp_Date", bp.getDate());
    initialValues.put("bp_sbp", bp.getSBP());
    initialValues.put("bp_dbp", bp.getDBP());
    initialValues.put("bp_pulse", bp.getPulse());
    initialValues.put("bp_TextRemark", bp.getRemark());
    initialValues.put("bp_ServerId", bp.getServerId());
    initialValues.put("bp_UpdateFlag", bp.getUpdateFlag());
    initialValues.put("bp_IRPDFlag", bp.getIRPDFlag());
    initialValues.put("bp_Status", bp.getStatus());
    initialValues.put("bp_autoMeasure", bp.getAutoMeasure());
    initialValues.put("bp_MacAddress", bp.getMacAddress());
    initialValues.put("bp_DeviceType", bp.getDeviceType());
    initialValues.put("bp_LastUpdate", bp.getLastUpdate());
    initialValues.put("bp_AVI", bp.getAVI());
    initialValues.put("bp_API", bp.getAPI());

    synchronized ("DB_LOCK") {
      SQLiteDatabase db = getWritableDatabase();

      boolean isNodup = false;
      // A server id of 0 is always inserted as a new row. No lookup is done, so several such rows
      // may exist.
      if (bp.getServerId() == 0) {
        isNodup = true;
      } else {
        Cursor cursor =
            db.query("Blood_Pressure", new String[]{"*"}, "bp_ServerId = ?",
                new String[]{String.valueOf(bp.getServerId())}, null, null, null);

        if (cursor.getCount() <= 0) {
          isNodup = true;
        }
        cursor.close();
      }

      // db.insert reports a constraint failure by returning -1 rather than throwing.
      if (isNodup) {
        db.insert("Blood_Pressure", null, initialValues);
      } else {
        // The existence check matched the server id alone, but the update also requires the user
        // name. A server id found under another user therefore updates nothing.
        db.update("Blood_Pressure", initialValues, "bp_UserName = ? AND bp_ServerId = ?",
            new String[]{bp.getUserName(), String.valueOf(bp.getServerId())});

      }
      db.close();
    }
  }


    /*
     * This file is an excerpt of the DatabaseHelper class. This part holds methods that read, insert,
     * update and count blood pressure and blood glucose records in the local SQLite tables, and that
     * create or alter the blood glucose table. It uses the inherited getReadableDatabase() and
     * getWritableDatabase() methods from SQLiteOpenHelper.
     */

    public BloodPressureData[] getBpRecordArrayByUserName(String userName , boolean b) {
        BloodPressureData[] BPRecords;
        // The lock is a string literal, and Java interns literals, so every method using "DB_LOCK"
        // shares one monitor. This stops one method from closing the database while another is
        // still reading it. Any new method that opens or closes the database should take the same
        // lock.
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // Sorted by bp_Date
            String query;
            if (b)
            {
                query = "SELECT bp_BPRecordId, bp_Date, bp_sbp, bp_dbp, bp_pulse, bp_TextRemark, bp_ServerId, bp_UpdateFlag, bp_BPRecordId, bp_IRPDFlag, bp_Status, bp_autoMeasure, bp_MacAddress, bp_DeviceType, bp_LastUpdate  FROM Blood_Pressure WHERE bp_UserName = ? ";
            }else
            {
                // without the flag, records marked as deleted are left out
                query = "SELECT bp_BPRecordId, bp_Date, bp_sbp, bp_dbp, bp_pulse, bp_TextRemark, bp_ServerId, bp_UpdateFlag, bp_BPRecordId, bp_IRPDFlag, bp_Status, bp_autoMeasure, bp_MacAddress, bp_DeviceType, bp_LastUpdate  FROM Blood_Pressure WHERE bp_UserName = ? "
                        + " AND ( bp_Status != 'D' OR bp_Status IS NULL )";
            }
            // Rows older than 90 days are still returned when bp_ServerId is 0 or bp_UpdateFlag is
            // 1, so those records never drop out of the list because of age. The OR group stays in
            // brackets so it cannot loosen the user name and status conditions before it.
            query = query + " AND (SUBSTR(bp_Date,1 , 10) >= ?  OR bp_ServerId = 0  OR bp_UpdateFlag = 1 ) ORDER BY bp_Date DESC ";

            // The cutoff is compared as text against the first ten characters of bp_Date. Both
            // must use the zero-padded "yyyy/MM/dd" shape for text order to match date order.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -90);
            String d = dateFormat.format(calendar.getTime());
            Cursor cursor = db.rawQuery(query, new String[]{userName , d});

            if(cursor.getCount() > 0) {
                BPRecords = new BloodPressureData[cursor.getCount()];
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String bp_Date = cursor.getString(cursor.getColumnIndex("bp_Date"));
                    // Drops the seconds. A value shaped "yyyy/MM/dd HH:mm:ss" splits into three
                    // parts on ':' and is rebuilt as "yyyy/MM/dd HH:mm". Values with one colon or
                    // none are kept as they are.
                    if(bp_Date.split(":").length > 2){
                        bp_Date = bp_Date.split(":")[0] + ":" + bp_Date.split(":")[1];
                    }
                    BPRecords[i] = new BloodPressureData(userName,
                            bp_Date,
                            cursor.getString(cursor.getColumnIndex("bp_sbp")),
                            cursor.getString(cursor.getColumnIndex("bp_dbp")),
                            cursor.getString(cursor.getColumnIndex("bp_pulse")),
                            cursor.getString(cursor.getColumnIndex("bp_TextRemark")),
                            cursor.getInt(cursor.getColumnIndex("bp_ServerId")),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_UpdateFlag"))),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_BPRecordId"))),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_IRPDFlag"))),
                            cursor.getString(cursor.getColumnIndex("bp_Status")),
                            cursor.getString(cursor.getColumnIndex("bp_autoMeasure")),
                            cursor.getString(cursor.getColumnIndex("bp_MacAddress")),
                            cursor.getString(cursor.getColumnIndex("bp_DeviceType")),
                            cursor.getString(cursor.getColumnIndex("bp_LastUpdate")));
                }
            }else {
                // When no rows match, the result is null rather than an empty array, so callers
                // must check for null.
                BPRecords = null;

            }
            cursor.close();
            db.close();
        }
        return BPRecords;
    }

    /**
     * Uses the same selection and 90-day cutoff as getBpRecordArrayByUserName, but also reads
     * bp_AVI and bp_API and passes them to the longer constructor.
     */
    public BloodPressureData[] getBpRecordArrayByUserName2(String userName , boolean b) {
        BloodPressureData[] BPRecords;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // Sorted by bp_Date
            String query;
            if (b)
            {
                query = "SELECT bp_BPRecordId, bp_Date, bp_sbp, bp_dbp, bp_pulse, bp_TextRemark, bp_ServerId, bp_UpdateFlag, bp_BPRecordId, bp_IRPDFlag, bp_Status, bp_autoMeasure, bp_MacAddress, bp_DeviceType, bp_LastUpdate, bp_AVI, bp_API  FROM Blood_Pressure WHERE bp_UserName = ? ";
            }else
            {
                // without the flag, records marked as deleted are left out
                query = "SELECT bp_BPRecordId, bp_Date, bp_sbp, bp_dbp, bp_pulse, bp_TextRemark, bp_ServerId, bp_UpdateFlag, bp_BPRecordId, bp_IRPDFlag, bp_Status, bp_autoMeasure, bp_MacAddress, bp_DeviceType, bp_LastUpdate, bp_AVI, bp_API  FROM Blood_Pressure WHERE bp_UserName = ? "
                        + " AND ( bp_Status != 'D' OR bp_Status IS NULL )";
            }
            query = query + " AND (SUBSTR(bp_Date,1 , 10) >= ?  OR bp_ServerId = 0  OR bp_UpdateFlag = 1 ) ORDER BY bp_Date DESC ";

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -90);
            String d = dateFormat.format(calendar.getTime());
            Cursor cursor = db.rawQuery(query, new String[]{userName , d});

            if(cursor.getCount() > 0) {
                BPRecords = new BloodPressureData[cursor.getCount()];
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String bp_Date = cursor.getString(cursor.getColumnIndex("bp_Date"));
                    if(bp_Date.split(":").length > 2){
                        bp_Date = bp_Date.split(":")[0] + ":" + bp_Date.split(":")[1];
                    }
                    BPRecords[i] = new BloodPressureData(userName,
                            bp_Date,
                            cursor.getString(cursor.getColumnIndex("bp_sbp")),
                            cursor.getString(cursor.getColumnIndex("bp_dbp")),
                            cursor.getString(cursor.getColumnIndex("bp_pulse")),
                            cursor.getString(cursor.getColumnIndex("bp_TextRemark")),
                            cursor.getInt(cursor.getColumnIndex("bp_ServerId")),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_UpdateFlag"))),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_BPRecordId"))),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_IRPDFlag"))),
                            cursor.getString(cursor.getColumnIndex("bp_Status")),
                            cursor.getString(cursor.getColumnIndex("bp_autoMeasure")),
                            cursor.getString(cursor.getColumnIndex("bp_MacAddress")),
                            cursor.getString(cursor.getColumnIndex("bp_DeviceType")),
                            cursor.getString(cursor.getColumnIndex("bp_LastUpdate")),
                            cursor.getInt(cursor.getColumnIndex("bp_AVI")),
                            cursor.getInt(cursor.getColumnIndex("bp_API"))
                    );
                }
            }else {
                BPRecords = null;

            }
            cursor.close();
            db.close();
        }
        return BPRecords;
    }
    /**
     * Returns every row for the user with bp_UpdateFlag = 1, newest first, including rows marked
     * 'D'. When extBpData is given, it takes slot 0 and the rows shift up by one. For example,
     * three pending rows plus extBpData give an array of four, with the rows at 1 to 3. This
     * method never returns null: with no rows and no extBpData the array is empty. Unlike the
     * 90-day readers, bp_Date keeps its seconds here.
     */
    public BloodPressureData[] getNotUploadBPRecordByUserName(String userName, BloodPressureData extBpData) {
        BloodPressureData[] BPRecords;
        synchronized ("DB_LOCK") {
            //select the data from database, these data not upload
            SQLiteDatabase db = this.getWritableDatabase();
            // Sorted by bp_Date
            String query = "SELECT bp_BPRecordId, bp_Date, bp_sbp, bp_dbp, bp_pulse, bp_TextRemark, bp_ServerId,bp_UpdateFlag, bp_BPRecordId,bp_IRPDFlag, bp_Status, bp_autoMeasure, bp_MacAddress, bp_DeviceType, bp_LastUpdate  FROM Blood_Pressure WHERE bp_UserName = ?  AND bp_UpdateFlag = 1  ORDER BY bp_Date DESC ";
            Cursor cursor = db.rawQuery(query, new String[]{userName});
            //create a data array
            int n1 = cursor.getCount();
            int n2 = 0;
            if(extBpData != null)
            {
                n2 = 1;
            }else {
                n2 = 0;
            }

            BPRecords = new BloodPressureData[n1+n2];

            //database data insert to data array
            int index = 1;
            if(extBpData != null)
            {
                BPRecords[0]= extBpData;
            }else {
                index = 0;
            }
            // On an empty cursor n1 is 0, so the loop never reads from the unpositioned cursor.
            cursor.moveToFirst();
            for (int i=0;i < n1 ;i++) {
                BPRecords[i+index] = new BloodPressureData(userName,
                        cursor.getString(cursor.getColumnIndex("bp_Date")),
                        cursor.getString(cursor.getColumnIndex("bp_sbp")),
                        cursor.getString(cursor.getColumnIndex("bp_dbp")),
                        cursor.getString(cursor.getColumnIndex("bp_pulse")),
                        cursor.getString(cursor.getColumnIndex("bp_TextRemark")),
                        cursor.getInt(cursor.getColumnIndex("bp_ServerId")),
                        Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_UpdateFlag"))),
                        Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_BPRecordId"))),
                        Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_IRPDFlag"))),
                        cursor.getString(cursor.getColumnIndex("bp_Status")),
                        cursor.getString(cursor.getColumnIndex("bp_autoMeasure")),
                        cursor.getString(cursor.getColumnIndex("bp_MacAddress")),
                        cursor.getString(cursor.getColumnIndex("bp_DeviceType")),
                        cursor.getString(cursor.getColumnIndex("bp_LastUpdate")));
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }
        return BPRecords;
    }

    /**
     * Reads the latest non-deleted row by bp_Date text order and fills only SBP, DBP, pulse and
     * the IRPD flag. All other fields keep the values set by the no-argument constructor.
     */
    public BloodPressureData getBPRecordNewest(String userName) {

        BloodPressureData BPRecords = new BloodPressureData();
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // Sorted by bp_Date
            String query = "SELECT bp_BPRecordId, bp_Date, bp_sbp, bp_dbp, bp_pulse, bp_TextRemark, bp_ServerId,bp_UpdateFlag ,bp_IRPDFlag FROM Blood_Pressure WHERE bp_UserName = ? AND ( bp_Status != 'D' OR bp_Status IS NULL ) ORDER BY bp_Date DESC ";
            Cursor cursor = db.rawQuery(query, new String[]{userName});

            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                BPRecords.setSBP(cursor.getString(cursor.getColumnIndex("bp_sbp")));
                BPRecords.setDBP(cursor.getString(cursor.getColumnIndex("bp_dbp")));
                BPRecords.setPulse(cursor.getString(cursor.getColumnIndex("bp_pulse")));
                BPRecords.setIRPDFlag(cursor.getInt(cursor.getColumnIndex("bp_IRPDFlag")));

            }else {
                // With no stored record the result is 120/80 with pulse 70 and flag 0, so this
                // method never returns null.
                BPRecords.setSBP("120");
                BPRecords.setDBP("80");
                BPRecords.setPulse("70");
                BPRecords.setIRPDFlag(0);

            }
            cursor.close();
            db.close();
        }
        return BPRecords;
    }
    /**
     * Counts the same rows that getNotUploadBPRecordByUserName reads, deleted ones included. The
     * count equals that array's length when extBpData is null.
     */
    public int getNotUploadBPRecordCountByUserName(String userName) {
        synchronized ("DB_LOCK") {
            //select the data from database, these data not upload
            SQLiteDatabase db = this.getReadableDatabase();
            // Sorted by bp_Date
            String query = "SELECT bp_BPRecordId, bp_Date, bp_sbp, bp_dbp, bp_pulse, bp_TextRemark, bp_ServerId,bp_UpdateFlag,bp_IRPDFlag FROM Blood_Pressure WHERE bp_UserName = ?  AND bp_UpdateFlag = 1  ORDER BY bp_Date DESC ";
            Cursor cursor = db.rawQuery(query, new String[]{userName});
            int n1 = cursor.getCount();
            cursor.close();
            db.close();
            return n1;
        }
    }


    /**
     * Both bounds are inclusive and compared as text on the first ten characters of bp_Date.
     * startDate and endDate therefore need the same zero-padded shape as the stored dates. Rows
     * marked 'D' are not counted.
     */
    public int getBpCountByDate(String startDate,String endDate,String userName) {

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            int numBP = 0;
            String query = "SELECT COUNT(*) as BpCount FROM Blood_Pressure WHERE ( bp_Status != 'D' OR bp_Status IS NULL ) AND SUBSTR(bp_Date,1 , 10) >= ? AND SUBSTR(bp_Date,1 , 10) <= ? AND bp_UserName = ?";

            Cursor cursor = db.rawQuery(query, new String[]{startDate,endDate,userName});

            // COUNT(*) without GROUP BY always yields exactly one row, so this branch always runs.
            if(cursor.getCount() > 0) {
               cursor.moveToFirst();
                numBP = cursor.getInt(cursor.getColumnIndex("BpCount"));
            }
            cursor.close();
            db.close();
            return numBP;
        }
    }

    /**
     * Uses the same inclusive text range as getBpCountByDate, newest first, with deleted rows left
     * out. Returns null when nothing matches, and bp_Date keeps its seconds.
     */
    public BloodPressureData[] getBPRecordInTimeIntervalByUserName(String userName, String sDate, String eDate) {
        BloodPressureData[] BPRecords;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // Sorted by bp_Date

            String query;
            query = "SELECT bp_BPRecordId, bp_Date, bp_sbp, bp_dbp, bp_pulse, bp_TextRemark, bp_ServerId,bp_UpdateFlag, bp_BPRecordId,bp_IRPDFlag, bp_Status, bp_autoMeasure, bp_MacAddress, bp_DeviceType, bp_LastUpdate  FROM Blood_Pressure WHERE bp_UserName = ?  AND ( bp_Status != 'D' OR bp_Status IS NULL ) AND SUBSTR(bp_Date,1 , 10) >= ?  AND SUBSTR(bp_Date,1 , 10) <= ?  ORDER BY bp_Date DESC ";

            Cursor cursor = db.rawQuery(query, new String[]{userName , sDate, eDate});

            if(cursor.getCount() > 0) {
                BPRecords = new BloodPressureData[cursor.getCount()];
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    BPRecords[i] = new BloodPressureData(userName,
                            cursor.getString(cursor.getColumnIndex("bp_Date")),
                            cursor.getString(cursor.getColumnIndex("bp_sbp")),
                            cursor.getString(cursor.getColumnIndex("bp_dbp")),
                            cursor.getString(cursor.getColumnIndex("bp_pulse")),
                            cursor.getString(cursor.getColumnIndex("bp_TextRemark")),
                            cursor.getInt(cursor.getColumnIndex("bp_ServerId")),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_UpdateFlag"))),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_BPRecordId"))),
                            Integer.parseInt(cursor.getString(cursor.getColumnIndex("bp_IRPDFlag"))),
                            cursor.getString(cursor.getColumnIndex("bp_Status")),
                            cursor.getString(cursor.getColumnIndex("bp_autoMeasure")),
                            cursor.getString(cursor.getColumnIndex("bp_MacAddress")),
                            cursor.getString(cursor.getColumnIndex("bp_DeviceType")),
                            cursor.getString(cursor.getColumnIndex("bp_LastUpdate")));
                }
            }else {
                BPRecords = null;

            }
            cursor.close();
            db.close();
        }
        return BPRecords;
    }
    /**
     * Takes every row for the user, deleted and unsynced ones too. The list can therefore hold 0
     * for rows with no server id and can repeat ids. There is no ORDER BY, so the order is not
     * defined.
     */
    public ArrayList<Integer> getAllBPServerId(String userName)
    {
        ArrayList<Integer> serverIdArray = new ArrayList<Integer>();
        synchronized ("DB_LOCK"){
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery("SELECT * FROM Blood_Pressure WHERE bp_UserName =?" , new String[]{userName});

            for(int i = 0; i < c.getCount(); i++)
            {
                c.moveToPosition(i);
                serverIdArray.add(c.getInt(c.getColumnIndex("bp_ServerId")));
            }
            c.close();
            db.close();
        }
        return  serverIdArray;
    }

    ///////////////////////////////////////////////////////////////////////
    /////// Blood Glucose	/////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////

    private void createGLURecordTable(SQLiteDatabase db) {
        // Dropping first makes this a full reset: any stored glucose rows are lost. The new table
        // already has the columns that alterGLUTableV21 adds.
        db.execSQL("DROP TABLE IF EXISTS Blood_Glucose");
        String CREATE_GLU_TABLE = "CREATE TABLE Blood_Glucose (glu_GLURecordId INTEGER PRIMARY KEY AUTOINCREMENT, glu_UserName INTEGER NOT NULL, glu_Date TEXT NOT NULL, glu_measureperiod TEXT, glu_glu TEXT, glu_TextRemark TEXT, glu_ServerId INTEGER, glu_UpdateFlag INTEGER, glu_MacAddress TEXT, glu_autoMeasure TEXT, glu_DeviceType TEXT, glu_Status TEXT, glu_LastUpdate TEXT)";
        db.execSQL(CREATE_GLU_TABLE);
    }
    /**
     * Each ADD fails if the column already exists. This must only run on a Blood_Glucose table
     * that lacks all five columns, never after createGLURecordTable.
     */
    private void alterGLUTableV21(SQLiteDatabase db) {
        db.execSQL( "ALTER TABLE Blood_Glucose ADD glu_MacAddress TEXT");
        db.execSQL( "ALTER TABLE Blood_Glucose ADD glu_autoMeasure TEXT");
        db.execSQL( "ALTER TABLE Blood_Glucose ADD glu_DeviceType TEXT");
        db.execSQL( "ALTER TABLE Blood_Glucose ADD glu_Status TEXT");
        db.execSQL( "ALTER TABLE Blood_Glucose ADD glu_LastUpdate TEXT");
    }

    /**
     * Inserts without checking glu_ServerId, so calling this twice for one reading stores two
     * rows. insertOrUpdateBloodGlucose is the method that checks the server id first.
     */
    public void addBloodGlucose(BloodGlucoseData data) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("glu_UserName", data.getUserName());
            values.put("glu_Date", data.getDate());
            values.put("glu_measureperiod", data.getMeasurePeriodIndexString());
            values.put("glu_glu", data.getGLU());
            values.put("glu_TextRemark", data.getRemark());
            values.put("glu_ServerId", data.getServerId());
            values.put("glu_UpdateFlag", data.getUpdateFlag());
            values.put("glu_Status", data.getStatus());
            values.put("glu_autoMeasure", data.getAutoMeasure());
            values.put("glu_MacAddress", data.getMacAddress());
            values.put("glu_DeviceType", data.getDeviceType());
            values.put("glu_LastUpdate", data.getLastUpdate());

            // Inserting Row
            db.insert("Blood_Glucose", null, values);
            db.close(); // Closing database connection
        }
    }
    /**
     * Matches on user name and local record id. glu_autoMeasure, glu_MacAddress and glu_DeviceType
     * are left unchanged. When no row matches, nothing is written and no error is raised.
     */
    public void updateGluRecord(BloodGlucoseData data, int glu_GluRecordId){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            String sql = "UPDATE Blood_Glucose SET glu_measureperiod = ? , glu_glu =  ? , glu_TextRemark = ? , glu_ServerId = ? , glu_UpdateFlag = ? , glu_Date = ? , glu_Status = ? , glu_LastUpdate = ?  WHERE glu_UserName = ?  AND glu_GLURecordId = ? ";

            // Values bind in the order of the ? marks, so the user name must stay second to last
            // and the record id last.
            db.execSQL(sql, new Object[]{data.getMeasurePeriodIndexString(), data.getGLU(),data.getRemark(),
                    data.getServerId(),data.getUpdateFlag(),data.getDate(),data.getStatus(),data.getLastUpdate(), data.getUserName(),glu_GluRecordId});
            db.close();
        }

    }

    public void insertOrUpdateBloodGlucose(BloodGlucoseData data) {
        // The values are built from data alone, so this part needs no lock.
        ContentValues values = new ContentValues();
        values.put("glu_UserName", data.getUserName());
        values.put("glu_Date", data.getDate());
        values.put("glu_measureperiod", data.getMeasurePeriodIndexString());
        values.put("glu_glu", data.getGLU());
        values.put("glu_TextRemark", data.getRemark());
        values.put("glu_ServerId", data.getServerId());
        values.put("glu_UpdateFlag", data.getUpdateFlag());
        values.put("glu_Status", data.getStatus());
        values.put("glu_autoMeasure", data.getAutoMeasure());
        values.put("glu_MacAddress", data.getMacAddress());
        values.put("glu_DeviceType", data.getDeviceType());
        values.put("glu_LastUpdate", data.getLastUpdate());

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            boolean isFind = false;
            // A server id of 0 means the record is always inserted. Repeated calls with id 0
            // therefore add a new row each time.
            if(data.getServerId() == 0) {
                isFind = true;
            } else {
                // The lookup matches on glu_ServerId alone, across all users. isFind true means no
                // such row exists and a new one is inserted. isFind false means the row with this
                // user name and server id is overwritten with all values.
                Cursor cursor = db.query("Blood_Glucose", new String[]{ "*"}, "glu_ServerId = ?", new String[] {String.valueOf(data.getServerId())}, null, null, null);
                if(cursor.getCount() > 0) {
                    isFind = false;
                } else {
                    isFind = true;
                }
                cursor.close();
            }
            if (isFind == true) {
                db.insert("Blood_Glucose", null, values);
            }else{
                db.update("Blood_Glucose", values, "glu_UserName = ? AND glu_ServerId = ?", new String[]{data.getUserName(), String.valueOf(data.getServerId())});
            }
            db.close();
        }
    }


    /**
     * Every method locks on the literal "DB_LOCK". Java interns string literals, so all of these
     * blocks share one monitor and database access through this class is serialized. Each method opens
     * the database itself and closes it before returning.
     */

    // Records of the last 90 days plus any record not yet synced; deleted ones are left out unless includeDeleted is set.
    public BloodGlucoseData[] getGluRecordArrayByUserName(String userName, boolean includeDeleted) {
        synchronized("DB_LOCK") {
            BloodGlucoseData[] bloodGlucoseData = null;
            SQLiteDatabase db = getReadableDatabase();

            String selectRecord = "SELECT glu_GLURecordId, glu_Date, glu_measureperiod, glu_glu, glu_TextRemark, glu_ServerId, glu_UpdateFlag, glu_GLURecordId, glu_Status, glu_autoMeasure, glu_MacAddress, glu_DeviceType, glu_LastUpdate  "
                    + "FROM Blood_Glucose "
                    + "WHERE glu_UserName = ? ";
            if( !includeDeleted ) {
                selectRecord += " AND ( glu_Status != 'D' OR glu_Status IS NULL )";
            }
            // The parentheses keep the OR inside the user filter. Without them, unsynced rows of
            // every user would match. Date bounds compare text, so the first ten characters of
            // glu_Date must be yyyy/MM/dd.
            selectRecord += " AND (SUBSTR(glu_Date,1 , 10) >= ?  OR glu_ServerId = 0  OR glu_UpdateFlag = 1 ) ";
            selectRecord += "ORDER BY glu_Date DESC ";

            // This pattern must match the stored date prefix. Zero-padded month and day make text
            // order equal date order, so ">=" acts as a date comparison.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            Calendar cal = Calendar.getInstance();
            // The cutoff is computed from the device clock in the default time zone. Because only
            // the day part is compared and the test is ">=", the whole 90th day back is included.
            cal.add(Calendar.DATE, -90);
            String dateTime = sdf.format(cal.getTime());
            Cursor cursor = db.rawQuery(selectRecord, new String[]{userName, dateTime});

            // An empty result gives null, not an empty array, so callers must check for null.
            if (cursor.getCount() > 0) {
                bloodGlucoseData = new BloodGlucoseData[cursor.getCount()];
                for(int i = 0; i < cursor.getCount(); i++){
                    cursor.moveToPosition(i);
                    String dateString = cursor.getString(cursor.getColumnIndex("glu_Date"));
                    // This drops seconds from a stored time, so "... 08:30:15" is returned as "...
                    // 08:30". A value with at most one colon is passed through unchanged. Only
                    // this method trims; the other queries return glu_Date as stored.
                    if(dateString.split(":").length > 2){
                        String dateString2 = dateString.split(":")[0] + ":" + dateString.split(":")[1];
                        dateString = dateString2;
                    }
                    // Integer.parseInt throws NumberFormatException if glu_UpdateFlag or
                    // glu_GLURecordId is null or not integer text, so these columns must always
                    // hold numbers.
                    bloodGlucoseData[i] = new BloodGlucoseData(userName, dateString, cursor.getString(cursor.getColumnIndex("glu_measureperiod")), cursor.getString(cursor.getColumnIndex("glu_glu")), cursor.getString(cursor.getColumnIndex("glu_TextRemark")), cursor.getInt(cursor.getColumnIndex("glu_ServerId")), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_UpdateFlag"))), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_GLURecordId"))), cursor.getString(cursor.getColumnIndex("glu_Status")),
                            cursor.getString(cursor.getColumnIndex("glu_autoMeasure")), cursor.getString(cursor.getColumnIndex("glu_MacAddress")), cursor.getString(cursor.getColumnIndex("glu_DeviceType")), cursor.getString(cursor.getColumnIndex("glu_LastUpdate")));
                }
            } else {
                bloodGlucoseData = null;
            }
            cursor.close();
            db.close();
            return bloodGlucoseData;
        }
    }

    /**
     * This returns at most one row per calendar day between startDate and endDate, both inclusive
     * and given as yyyy/MM/dd. Deleted rows are excluded and an empty result gives null.
     */
    public BloodGlucoseData[] getGLURecordInTimeIntervalByUserName2(String userName, String startDate, String endDate) {
        synchronized("DB_LOCK") {
            BloodGlucoseData[] bloodGlucoseData = null;
            SQLiteDatabase db = getReadableDatabase();
            String selectRecord = "SELECT glu_GLURecordId, glu_Date, glu_measureperiod, glu_glu, glu_TextRemark, glu_ServerId,glu_UpdateFlag, glu_GLURecordId, glu_Status, glu_autoMeasure, glu_MacAddress, glu_DeviceType, glu_LastUpdate  "
                    + "FROM (select * from Blood_Glucose order by glu_Date asc) WHERE glu_UserName = ? "
                    + " AND ( glu_Status != 'D' OR glu_Status IS NULL )"
                    + " AND SUBSTR(glu_Date,1 , 10) >= ? "
                    + " AND SUBSTR(glu_Date,1 , 10) <= ? "
                    + " GROUP BY SUBSTR(glu_Date,1,10)";
            Cursor cursor = db.rawQuery(selectRecord, new String[]{userName, startDate, endDate});
            if (cursor.getCount() > 0) {
                bloodGlucoseData = new BloodGlucoseData[cursor.getCount()];
                for(int i = 0; i < cursor.getCount(); i++){
                    cursor.moveToPosition(i);
                    bloodGlucoseData[i] = new BloodGlucoseData(userName, cursor.getString(cursor.getColumnIndex("glu_Date")), cursor.getString(cursor.getColumnIndex("glu_measureperiod")), cursor.getString(cursor.getColumnIndex("glu_glu")), cursor.getString(cursor.getColumnIndex("glu_TextRemark")), cursor.getInt(cursor.getColumnIndex("glu_ServerId")), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_UpdateFlag"))), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_GLURecordId"))), cursor.getString(cursor.getColumnIndex("glu_Status")),
                            cursor.getString(cursor.getColumnIndex("glu_autoMeasure")), cursor.getString(cursor.getColumnIndex("glu_MacAddress")), cursor.getString(cursor.getColumnIndex("glu_DeviceType")), cursor.getString(cursor.getColumnIndex("glu_LastUpdate")));
                }
            } else {
                bloodGlucoseData = null;
            }
            cursor.close();
            db.close();

            return bloodGlucoseData;
        }
    }

    /**
     * This returns rows still waiting for upload (glu_UpdateFlag = 1), newest first, with deleted
     * rows included. When newData is given it takes index 0 and stored rows shift by one. For
     * example, 3 pending rows plus newData give length 4, with stored rows at [1..3]. Unlike the
     * other array queries, the result is never null and can be empty.
     */
    public BloodGlucoseData[] getNotUploadGLURecordByUserName(String userName, BloodGlucoseData newData) {
        synchronized("DB_LOCK") {
            BloodGlucoseData[] bloodGlucoseData = null;
            SQLiteDatabase db = getWritableDatabase();
            String selectRecord = "SELECT glu_GLURecordId, glu_Date, glu_measureperiod, glu_glu, glu_TextRemark, glu_ServerId,glu_UpdateFlag, glu_GLURecordId, glu_Status, glu_autoMeasure, glu_MacAddress, glu_DeviceType, glu_LastUpdate  "
                    + "FROM Blood_Glucose "
                    + "WHERE glu_UserName = ? "
                    + " AND glu_UpdateFlag = 1 "
                    + " ORDER BY glu_Date DESC ";

            Cursor cursor = db.rawQuery(selectRecord, new String[]{userName});

            int _i = 0;
            if(newData != null){
                _i = 1;
            }

            bloodGlucoseData = new BloodGlucoseData[cursor.getCount() + _i];
            if(newData != null){
                bloodGlucoseData[0] = newData;
            }
            // On an empty cursor the loop body never runs, so the failed moveToFirst is harmless.
            cursor.moveToFirst();
            for(int i = 0; i < cursor.getCount(); i++) {
                bloodGlucoseData[i+_i] = new BloodGlucoseData(userName, cursor.getString(cursor.getColumnIndex("glu_Date")), cursor.getString(cursor.getColumnIndex("glu_measureperiod")), cursor.getString(cursor.getColumnIndex("glu_glu")), cursor.getString(cursor.getColumnIndex("glu_TextRemark")), cursor.getInt(cursor.getColumnIndex("glu_ServerId")), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_UpdateFlag"))), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_GLURecordId"))), cursor.getString(cursor.getColumnIndex("glu_Status")),
                        cursor.getString(cursor.getColumnIndex("glu_autoMeasure")), cursor.getString(cursor.getColumnIndex("glu_MacAddress")), cursor.getString(cursor.getColumnIndex("glu_DeviceType")), cursor.getString(cursor.getColumnIndex("glu_LastUpdate")));
                cursor.moveToNext();
            }
            cursor.close();
            db.close();

            return bloodGlucoseData;
        }
    }

    /**
     * Only the glucose value and measure period are filled, taken from the row with the greatest
     * glu_Date text. When the user has no record, the fixed values "222" and "0" are set, so the
     * result is never null.
     */
    public BloodGlucoseData getGLRecordNewest(String userName){
        BloodGlucoseData bloodGlucoseData = new BloodGlucoseData();
        synchronized("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            String selectRecord = "SELECT glu_GLURecordId, glu_Date, glu_measureperiod, glu_glu, glu_TextRemark, glu_ServerId, glu_UpdateFlag  "
                    + "FROM Blood_Glucose "
                    + "WHERE glu_UserName = ?"
                    + " AND ( glu_Status != 'D' OR glu_Status IS NULL )"
                    + " ORDER BY glu_Date DESC ";
            Cursor cursor = db.rawQuery(selectRecord, new String[]{userName});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                bloodGlucoseData.setGLU(cursor.getString(cursor.getColumnIndex("glu_glu")));
                bloodGlucoseData.setMeasurePeriod(cursor.getString(cursor.getColumnIndex("glu_measureperiod")));
            }else{
                bloodGlucoseData.setGLU("222");
                bloodGlucoseData.setMeasurePeriod("0");
            }
            cursor.close();
            db.close();
        }
        return bloodGlucoseData;
    }

    /**
     * This counts the same rows that getNotUploadGLURecordByUserName returns, without the optional
     * newData. The two filters must stay identical for the count to equal that array's size.
     */
    public int getNotUploadGLURecordCountByUserName(String userName) {
        synchronized("DB_LOCK") {
            int count = 0;
            SQLiteDatabase db = getReadableDatabase();
            String selectRecord = "SELECT glu_GLURecordId, glu_Date, glu_measureperiod, glu_glu, glu_TextRemark, glu_ServerId,glu_UpdateFlag  "
                    + "FROM Blood_Glucose "
                    + "WHERE glu_UserName = ? "
                    + " AND glu_UpdateFlag = 1 "
                    + " ORDER BY glu_Date DESC ";

            Cursor cursor = db.rawQuery(selectRecord, new String[]{userName});

            count = cursor.getCount();

            cursor.close();
            db.close();
            return count;
        }
    }

    /**
     * COUNT(*) always yields exactly one row, so the count is 0 when nothing matches. The argument
     * array follows placeholder order (start, end, user), which differs from the parameter order.
     */
    public int getBgCountByDate(String startDate, String endDate, String userName){
        synchronized("DB_LOCK") {
            int bgCount = 0;
            SQLiteDatabase db = getReadableDatabase();
            String selectRecord = "SELECT COUNT(*) as BgCount " +
                    "FROM Blood_Glucose " +
                    "WHERE ( glu_Status != 'D' OR glu_Status IS NULL )"
                    + " AND SUBSTR(glu_Date,1 , 10) >= ?"
                    + " AND SUBSTR(glu_Date,1 , 10) <= ?"
                    + " AND glu_UserName = ?";

            Cursor cursor = db.rawQuery(selectRecord, new String[]{startDate, endDate, userName});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                bgCount = cursor.getInt(cursor.getColumnIndex("BgCount"));
            }
            cursor.close();
            db.close();
            return bgCount;
        }
    }

    /**
     * Rows of the user between startDate and endDate, both inclusive on the yyyy/MM/dd prefix,
     * newest first, with deleted rows excluded. An empty result gives null.
     */
    public BloodGlucoseData[] getGLURecordInTimeIntervalByUserName(String userName, String startDate, String endDate){
        synchronized("DB_LOCK") {
            BloodGlucoseData[] bloodGlucoseData = null;
            SQLiteDatabase db = getReadableDatabase();
            String selectRecord = "SELECT glu_GLURecordId, glu_Date, glu_measureperiod, glu_glu, glu_TextRemark, glu_ServerId,glu_UpdateFlag, glu_GLURecordId, glu_Status, glu_autoMeasure, glu_MacAddress, glu_DeviceType, glu_LastUpdate  "
                    + "FROM Blood_Glucose "
                    + "WHERE glu_UserName = ? "
                    + " AND ( glu_Status != 'D' OR glu_Status IS NULL )"
                    + " AND SUBSTR(glu_Date,1 , 10) >= ? "
                    + " AND SUBSTR(glu_Date,1 , 10) <= ? "
                    + " ORDER BY glu_Date DESC ";
            Cursor cursor = db.rawQuery(selectRecord, new String[]{userName, startDate, endDate});
            if (cursor.getCount() > 0) {
                bloodGlucoseData = new BloodGlucoseData[cursor.getCount()];
                for(int i = 0; i < cursor.getCount(); i++){
                    cursor.moveToPosition(i);
                    bloodGlucoseData[i] = new BloodGlucoseData(userName, cursor.getString(cursor.getColumnIndex("glu_Date")), cursor.getString(cursor.getColumnIndex("glu_measureperiod")), cursor.getString(cursor.getColumnIndex("glu_glu")), cursor.getString(cursor.getColumnIndex("glu_TextRemark")), cursor.getInt(cursor.getColumnIndex("glu_ServerId")), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_UpdateFlag"))), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_GLURecordId"))), cursor.getString(cursor.getColumnIndex("glu_Status")),
                            cursor.getString(cursor.getColumnIndex("glu_autoMeasure")), cursor.getString(cursor.getColumnIndex("glu_MacAddress")), cursor.getString(cursor.getColumnIndex("glu_DeviceType")), cursor.getString(cursor.getColumnIndex("glu_LastUpdate")));
                }
            } else {
                bloodGlucoseData = null;
            }
            cursor.close();
            db.close();
            return bloodGlucoseData;
        }
    }

    public BloodGlucoseData[] getGLURecordStomachEmptyByTypeId(String userName, String measurePeriod, String startDate, String endDate){
        synchronized("DB_LOCK") {
            BloodGlucoseData[] bloodGlucoseData = null;
            SQLiteDatabase db = getReadableDatabase();
            // Latest record of each day for the given measure period
            String selectRecord = "SELECT * " +
                    "FROM Blood_Glucose a " +
                    "JOIN (SELECT glu_measureperiod,substr(glu_Date, 1,11) AS LatestRecordTime, MAX(glu_Date) AS glu_Date " +
                    "FROM Blood_Glucose " +
                    "WHERE SUBSTR(glu_Date,1 , 10) >= ?  " +
                    "AND SUBSTR(glu_Date,1 , 10) <= ?  " +
                    "GROUP BY substr(glu_Date, 1,11), glu_measureperiod " +
                    "HAVING glu_measureperiod= ?  ) b ON a.glu_Date=b.glu_Date " +
                    "ORDER BY glu_Date DESC ";

            // Placeholders are bound in text order: the two dates in the inner WHERE, then
            // measurePeriod in HAVING.
            Cursor cursor = db.rawQuery(selectRecord, new String[]{startDate, endDate, measurePeriod});

            if (cursor.getCount() > 0) {
                bloodGlucoseData = new BloodGlucoseData[cursor.getCount()];
                for(int i = 0; i < cursor.getCount(); i++){
                    cursor.moveToPosition(i);
                    // This constructor takes no status, device or last-update fields, so those
                    // stay unset on the results.
                    bloodGlucoseData[i] = new BloodGlucoseData(userName, cursor.getString(cursor.getColumnIndex("glu_Date")), cursor.getString(cursor.getColumnIndex("glu_measureperiod")), cursor.getString(cursor.getColumnIndex("glu_glu")), cursor.getString(cursor.getColumnIndex("glu_TextRemark")), cursor.getInt(cursor.getColumnIndex("glu_ServerId")), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_UpdateFlag"))), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_GLURecordId"))));
                }
            } else {
                bloodGlucoseData = null;
            }
            cursor.close();
            db.close();
            return bloodGlucoseData;
        }
    }

    /**
     * Rows for one measure period between startDate and endDate, both inclusive, newest first. An
     * empty result gives null.
     */
    public BloodGlucoseData[] getGLURecordInTimeIntervalByTypeId(String userName, String typeId, String startDate, String endDate){
        synchronized("DB_LOCK") {
            BloodGlucoseData[] bloodGlucoseData = null;
            SQLiteDatabase db = getReadableDatabase();
            String selectRecord = "SELECT glu_GLURecordId, glu_Date, glu_measureperiod, glu_glu, glu_TextRemark, glu_ServerId,glu_UpdateFlag, glu_GLURecordId  "
                    + "FROM Blood_Glucose "
                    + "WHERE glu_measureperiod = ? "
                    + " AND SUBSTR(glu_Date,1 , 10) >= ? "
                    + " AND SUBSTR(glu_Date,1 , 10) <= ? "
                    + " ORDER BY glu_Date DESC ";
            Cursor cursor = db.rawQuery(selectRecord, new String[]{typeId, startDate, endDate});
            if (cursor.getCount() > 0) {
                bloodGlucoseData = new BloodGlucoseData[cursor.getCount()];
                for(int i = 0; i < cursor.getCount(); i++){
                    cursor.moveToPosition(i);
                    bloodGlucoseData[i] = new BloodGlucoseData(userName, cursor.getString(cursor.getColumnIndex("glu_Date")), cursor.getString(cursor.getColumnIndex("glu_measureperiod")), cursor.getString(cursor.getColumnIndex("glu_glu")), cursor.getString(cursor.getColumnIndex("glu_TextRemark")), cursor.getInt(cursor.getColumnIndex("glu_ServerId")), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_UpdateFlag"))), Integer.parseInt(cursor.getString(cursor.getColumnIndex("glu_GLURecordId"))));
                }
            } else {
                bloodGlucoseData = null;
            }
            cursor.close();
            db.close();
            return bloodGlucoseData;
        }
    }

    /**
     * The existing table is dropped first, so any stored contact settings are lost. Every flag and
     * day column is NOT NULL, so an insert must supply all of them.
     */
    private void createConcernListTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Concern_List");
        db.execSQL("CREATE TABLE Concern_List (" +
                "con_UserId TEXT PRIMARY KEY, " +
                "con_Email1 TEXT, " +
                "con_Email2 TEXT, " +
                "con_EmailFlag1 INTEGER NOT NULL, " +
                "con_EmailFlag2 INTEGER NOT NULL, " +
                "con_Phone1 TEXT, " +
                "con_Phone2 TEXT, " +
                "con_PhoneFlag1 INTEGER NOT NULL, " +
                "con_PhoneFlag2 INTEGER NOT NULL, " +
                "con_BpDay INTEGER NOT NULL, " +
                "con_BpDayFlag INTEGER NOT NULL, " +
                "con_BpHighFlag INTEGER NOT NULL, " +
                "con_BpMeassureFlag INTEGER NOT NULL, " +
                "con_BsDay INTEGER NOT NULL, " +
                "con_BsDayFlag INTEGER NOT NULL, " +
                "con_BsHighFlag INTEGER NOT NULL, " +
                "con_BsMeassureFlag INTEGER NOT NULL)");
    }

    /**
     * This inserts only when no row exists for the account, and never updates an existing row. It
     * returns 1 only on a successful insert, and 0 when the row already exists or the insert
     * fails.
     */
    public int addConcernList(MemberData memberData) {
        int isSuccess = 0;
        synchronized("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("Concern_List", null, "con_UserId = ?", new String[]{memberData.getAccount()}, null, null, null);
            if (cursor.getCount() == 0) {
                db.close();
                // The readable handle is closed and a writable one is opened for the insert.
                db = getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("con_UserId",            memberData.getAccount());
                values.put("con_Email1",            memberData.getNoticeMail_1());
                values.put("con_Email2",            memberData.getNoticeMail_2());
                values.put("con_EmailFlag1",        memberData.getNoticeMailFlag_1());
                values.put("con_EmailFlag2",        memberData.getNoticeMailFlag_2());
                values.put("con_Phone1",            memberData.getNoticePhone_1());
                values.put("con_Phone2",            memberData.getNoticePhone_2());
                values.put("con_PhoneFlag1",        memberData.getNoticePhoneFlag_1());
                values.put("con_PhoneFlag2",        memberData.getNoticePhoneFlag_2());
                values.put("con_BpDay",             memberData.getBpDay());
                values.put("con_BpDayFlag",         memberData.getBpDayFlag());
                values.put("con_BpHighFlag",        memberData.getBpHighFlag());
                values.put("con_BpMeassureFlag",    memberData.getBpMeassureFlag());
                values.put("con_BsDay",             memberData.getBsDay());
                values.put("con_BsDayFlag",         memberData.getBsDayFlag());
                values.put("con_BsHighFlag",        memberData.getBsHighFlag());
                values.put("con_BsMeassureFlag",    memberData.getBsMeassureFlag());

                // insert returns -1 on failure, for example when a NOT NULL column receives null.
                long insertResult = db.insert("Concern_List", null, values);
                db.close();
                if (insertResult != -1) {
                    isSuccess = 1;
                }
            } else {
                isSuccess = 0;
            }
            cursor.close();
        }
        return isSuccess;
    }

    /**
     * This fills memberData in place and leaves it unchanged when no row exists. con_UserId is the
     * primary key, so at most one row matches. The con_BpDay and con_BsDay columns are stored as
     * INTEGER but read back as strings.
     */
    public void getConcernList(String userId, MemberData memberData) {
        synchronized("DB_LOCK") {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("Concern_List", null, "con_UserId = ?", new String[]{userId}, null, null, null);
            if (cursor.getCount() >= 1) {
                cursor.moveToFirst();
                memberData.setNoticeMail_1(cursor.getString(cursor.getColumnIndex("con_Email1")));
                memberData.setNoticeMail_2(cursor.getString(cursor.getColumnIndex("con_Email2")));
                memberData.setNoticeMailFlag_1(cursor.getInt(cursor.getColumnIndex("con_EmailFlag1")));
                memberData.setNoticeMailFlag_2(cursor.getInt(cursor.getColumnIndex("con_EmailFlag2")));
                memberData.setNoticePhone_1(cursor.getString(cursor.getColumnIndex("con_Phone1")));
                memberData.setNoticePhone_2(cursor.getString(cursor.getColumnIndex("con_Phone2")));
                memberData.setNoticePhoneFlag_1(cursor.getInt(cursor.getColumnIndex("con_PhoneFlag1")));
                memberData.setNoticePhoneFlag_2(cursor.getInt(cursor.getColumnIndex("con_PhoneFlag2")));
                memberData.setBpDay(cursor.getString(cursor.getColumnIndex("con_BpDay")));
                memberData.setBpDayFlag(cursor.getInt(cursor.getColumnIndex("con_BpDayFlag")));
                memberData.setBpHighFlag(cursor.getInt(cursor.getColumnIndex("con_BpHighFlag")));
                memberData.setBpMeassureFlag(cursor.getInt(cursor.getColumnIndex("con_BpMeassureFlag")));
                memberData.setBsDay(cursor.getString(cursor.getColumnIndex("con_BsDay")));
                memberData.setBsDayFlag(cursor.getInt(cursor.getColumnIndex("con_BsDayFlag")));
                memberData.setBsHighFlag(cursor.getInt(cursor.getColumnIndex("con_BsHighFlag")));
                memberData.setBsMeassureFlag(cursor.getInt(cursor.getColumnIndex("con_BsMeassureFlag")));
            }
            db.close();
            cursor.close();
        }
    }


    /**
     * Modify data
     */

    /**
     * Update specific data in concern_List
     */
    public void updateConcernList(MemberData member) {
        // The lock is a string literal, and Java interns literals, so every method here that locks
        // on "DB_LOCK" shares one monitor. Each method opens and closes the database inside that
        // lock, so no call can close the handle while another call is still using it.
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            // The values must stay in the same order as the 17 placeholders. The last one matches
            // con_UserId against the member's account. If no row matches, nothing is changed and
            // no row is inserted.
            db.execSQL("UPDATE Concern_List SET con_Email1 = ? , con_Email2 = ? , con_EmailFlag1 = ? , con_EmailFlag2 = ? , con_Phone1 = ? , con_Phone2 = ? , con_PhoneFlag1 = ? , con_PhoneFlag2 = ? , con_BpDay = ? , con_BpDayFlag = ? , con_BpHighFlag = ? , con_BpMeassureFlag = ? ," +
                            "con_BsDay = ? , con_BsDayFlag = ? , con_BsHighFlag = ? , con_BsMeassureFlag = ?  WHERE con_UserId = ? ",
                    new Object[]{
                            member.getNoticeMail_1(),
                            member.getNoticeMail_2(),
                            member.getNoticeMailFlag_1(),
                            member.getNoticeMailFlag_2(),
                            member.getNoticePhone_1(),
                            member.getNoticePhone_2(),
                            member.getNoticePhoneFlag_1(),
                            member.getNoticePhoneFlag_2(),
                            member.getBpDay(),
                            member.getBpDayFlag(),
                            member.getBpHighFlag(),
                            member.getBpMeassureFlag(),
                            member.getBsDay(),
                            member.getBsDayFlag(),
                            member.getBsHighFlag(),
                            member.getBsMeassureFlag(),
                            member.getAccount()

                    });
            db.close();
        }
    }

    private void createSleepTableV9(SQLiteDatabase db) {
        // sleep_StartTime together with sleep_UserId is how the add-or-update methods find an
        // existing record, but the schema does not make that pair unique.
        String sql = "CREATE TABLE Sleep (sleep_SleepId INTEGER PRIMARY KEY AUTOINCREMENT, sleep_UserId INTEGER NOT NULL, sleep_StartTime TEXT, sleep_EndTime TEXT, sleep_LightSleepMinutes INTEGER, sleep_DeepSleepMinutes INTEGER, sleep_UploadFlag INTEGER, sleep_ServerId INTEGER, sleep_SleepRawData TEXT, FOREIGN KEY (sleep_UserId) REFERENCES u_User (u_UserId));";
        db.execSQL(sql);
    }

    private void alterAwakeInSleepTableV15(SQLiteDatabase db) {
        // Rows that existed before this column was added hold NULL in it.
        String sql = "ALTER TABLE Sleep ADD sleep_AwakeSleepMinutes INTEGER";

        db.execSQL(sql);
    }

    /**
     * Insert/ Update sleep record
     *
     * @param userId            User ID
     * @param sleepStartTime    Sleep start time
     * @param sleepEndTime      Sleep end time
     * @param lightSleepMinutes Light sleep minutes
     * @param deepSleepMinutes  Deep sleep minutes
     * @param awakeMinutes      Awake minutes
     * @param sleepRawData      Sleep raw data
     */
    public void addOrUpdateSleepRecord(
            int userId,
            String sleepStartTime,
            String sleepEndTime,
            long lightSleepMinutes,
            long deepSleepMinutes,
            long awakeMinutes,
            String sleepRawData) {
        // Rows are matched by start time and user ID. Every write sets upload flag 1 so the record
        // is picked up for upload again.
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = null;

            try {
                // Check record exists (sleep start time + user ID identify a record)
                cursor = db.query("Sleep",
                        new String[]{"sleep_SleepId", "sleep_ServerId"},
                        "sleep_StartTime = ? AND sleep_UserId = ?",
                        new String[]{sleepStartTime, String.valueOf(userId)},
                        null,
                        null,
                        null);

                int sleepId = 0;
                int serverId = 0;
                boolean hasRecord = cursor.getCount() != 0;



                // If several rows share this start time and user, only the first row returned is
                // updated.
                if (hasRecord) {
                    cursor.moveToFirst();

                    sleepId = cursor.getInt(
                            cursor.getColumnIndex("sleep_SleepId"));

                    serverId = cursor.getInt(
                            cursor.getColumnIndex("sleep_ServerId"));

                }

                ContentValues contentValues = new ContentValues();
                contentValues.put("sleep_UserId", userId);
                contentValues.put("sleep_StartTime", sleepStartTime);
                contentValues.put("sleep_EndTime", sleepEndTime);
                contentValues.put("sleep_LightSleepMinutes", lightSleepMinutes);
                contentValues.put("sleep_DeepSleepMinutes", deepSleepMinutes);
                contentValues.put("sleep_AwakeSleepMinutes", awakeMinutes);
                contentValues.put("sleep_UploadFlag", 1); // Means this record is not sync with server yet
                contentValues.put("sleep_ServerId", serverId); // Keeps the existing server ID, 0 for a new record
                contentValues.put("sleep_SleepRawData", sleepRawData);

                if (!hasRecord) {
                    db.insert("Sleep", null, contentValues);
                } else {
                    db.update("Sleep",
                            contentValues,
                            "sleep_SleepId = ?",
                            new String[]{String.valueOf(sleepId)});
                }
            } catch (Exception e) {
                // Any failure is only printed. The caller gets no signal, and the cursor and
                // database are still closed below.
                e.printStackTrace();
            }

            // The cursor stays null when the query itself throws.
            if (cursor != null)
                cursor.close();

            db.close();
        }
    }

    /**
     * Stores a record that already has a server ID. An unchanged row gets upload flag 0, and a row
     * whose end time changed gets flag 1.
     */
    public void addOrUpdateSleepRecord(SleepRecord sleepRecord) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            Cursor cursor = db.query("Sleep",
                    new String[]{"sleep_SleepId",
                            "sleep_UserId",
                            "sleep_StartTime",
                            "sleep_EndTime",
                            "sleep_LightSleepMinutes",
                            "sleep_DeepSleepMinutes",
                            "sleep_AwakeSleepMinutes",
                            "sleep_SleepRawData",
                            "sleep_UploadFlag",
                            "sleep_ServerId"},
                    "sleep_StartTime = ?  AND sleep_UserId = ?",
                    new String[]{sleepRecord.getSleepStartTime(), String.valueOf(sleepRecord.getUserId())},
                    null,
                    null,
                    null);

            boolean hasRecord = cursor.getCount() != 0;

            ContentValues contentValues = new ContentValues();
            contentValues.put("sleep_UserId", sleepRecord.getUserId());
            contentValues.put("sleep_StartTime", sleepRecord.getSleepStartTime());
            contentValues.put("sleep_EndTime", sleepRecord.getSleepEndTime());
            contentValues.put("sleep_LightSleepMinutes", sleepRecord.getLightMinutes());
            contentValues.put("sleep_DeepSleepMinutes", sleepRecord.getDeepMinutes());
            contentValues.put("sleep_AwakeSleepMinutes", sleepRecord.getAwakeMinutes());
            contentValues.put("sleep_SleepRawData", sleepRecord.getSleepRawData());
            // A record coming in with a server ID is stored with flag 0. That keeps it out of the
            // "not uploaded" queries, which pick rows whose server ID is 0 or whose flag is 1.
            contentValues.put("sleep_UploadFlag", 0);
            contentValues.put("sleep_ServerId", sleepRecord.getServerId());


            if(hasRecord) {
                cursor.moveToFirst();

                boolean isNewRecord = true;

                while (!cursor.isAfterLast()) {
                    // Check server ID
                    int serverId = cursor.getInt(cursor.getColumnIndex("sleep_ServerId"));

                    // A stored row only counts as the same record when its server ID is nonzero
                    // and equal to the incoming one. So a record with server ID 0 always adds a
                    // new row, even when a row with the same start time and user already exists.
                    if(serverId != 0 && serverId == sleepRecord.getServerId()) {
                        int sleepId = cursor.getInt(cursor.getColumnIndex("sleep_SleepId"));

                        String sleepEndTimeSrv = cursor.getString(cursor.getColumnIndex("sleep_EndTime"));

                        // Mark as changed when the end time differs
                        if(!sleepRecord.getSleepEndTime().equals(sleepEndTimeSrv)) {
                            contentValues.put("sleep_UploadFlag", 1);
                        }

                        db.update("Sleep",
                                contentValues,
                                "sleep_SleepId = ?",
                                new String[]{String.valueOf(sleepId)});

                        isNewRecord = false;
                        break;
                    }
                    else
                        cursor.moveToNext();
                }

                // No row with this start time carried a matching server ID, so the record is added
                // as a separate row.
                if(isNewRecord) {
                    db.insert("Sleep", null, contentValues);
                }
            }
            else {
                db.insert("Sleep", null, contentValues);
            }

            cursor.close();
            db.close();
        }
    }

    /**
     * Select not upload sleep record count by user ID
     *
     * @param userId User ID
     * @return Sleep record
     */
    public int getNotUploadSleepRecordCountByUserId(int userId) {
        synchronized ("DB_LOCK") {
            // Returns 0 when the user has no pending rows.
            int recordCount = 0;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query("Sleep",
                    new String[]{"sleep_SleepId"},
                    "sleep_UserId = ? AND (sleep_ServerId = 0 OR sleep_UploadFlag = 1 )", // Local record without server ID / Uploaded but record changed
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    null);

            // This filter must stay the same as the one in getNotUploadSleepRecordByUserId, so the
            // count equals the length of the array that method returns.
            recordCount = cursor.getCount();

            cursor.close();
            db.close();

            return recordCount;
        }
    }

    public SleepRecord[] getNotUploadSleepRecordByUserId(int userId) {
        synchronized ("DB_LOCK") {
            SleepRecord[] sleepRecords = new SleepRecord[0];

            SQLiteDatabase db = this.getReadableDatabase();
            // The ORDER BY is placed inside the selection string. It only works because groupBy,
            // having and orderBy are passed as null, which leaves it at the end of the generated
            // WHERE clause. Passing any of those arguments would make the statement invalid. The
            // other selections that carry ORDER BY or LIMIT follow the same rule.
            Cursor cursor = db.query("Sleep",
                    new String[]{"sleep_SleepId",
                            "sleep_UserId",
                            "sleep_StartTime",
                            "sleep_EndTime",
                            "sleep_LightSleepMinutes",
                            "sleep_DeepSleepMinutes",
                            "sleep_AwakeSleepMinutes",
                            "sleep_SleepRawData",
                            "sleep_UploadFlag",
                            "sleep_ServerId"},
                    "sleep_UserId = ? AND (sleep_ServerId = 0 OR sleep_UploadFlag = 1 ) ORDER BY sleep_StartTime ASC", // Local record without server ID / Uploaded but record changed
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    null);

            int rowCount = cursor.getCount();
            // The array is sized from the row count, and each position is filled by moving to that
            // row, so no row is skipped. No match gives an empty array, never null.
            sleepRecords = new SleepRecord[rowCount];

            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                cursor.moveToPosition(rowIndex);

                // The user ID comes from the argument instead of the column. The WHERE clause
                // guarantees the two are equal.
                sleepRecords[rowIndex] = new SleepRecord(
                        cursor.getInt(cursor.getColumnIndex("sleep_SleepId")),
                        userId,
                        cursor.getString(cursor.getColumnIndex("sleep_StartTime")),
                        cursor.getString(cursor.getColumnIndex("sleep_EndTime")),
                        cursor.getInt(cursor.getColumnIndex("sleep_LightSleepMinutes")),
                        cursor.getInt(cursor.getColumnIndex("sleep_DeepSleepMinutes")),
                        cursor.getInt(cursor.getColumnIndex("sleep_AwakeSleepMinutes")),
                        cursor.getString(cursor.getColumnIndex("sleep_SleepRawData")),
                        cursor.getInt(cursor.getColumnIndex("sleep_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("sleep_UploadFlag")));
            }

            cursor.close();
            db.close();

            return sleepRecords;
        }
    }

    /**
     * Select sleep records ending on or after the given date whose upload flag is not 1
     *
     * @param userId        User ID
     * @param latestCheckDate   Start checking date
     * @return sleep record
     */

    public SleepRecord[] getSleepDataUploadedInTimeIntervalByUserId(int userId, String latestCheckDate) {
        synchronized ("DB_LOCK") {
            SleepRecord[] sleepRecords = new SleepRecord[0];

            SQLiteDatabase db = this.getReadableDatabase();
            // SUBSTR takes the first ten characters of the end time and compares them as text.
            // latestCheckDate must therefore use the same format and zero padding as the stored
            // prefix. Rows with a NULL end time or a NULL upload flag never match. The flag bound
            // as the text "1" is still compared numerically, because the column has INTEGER
            // affinity.
            Cursor cursor = db.query("Sleep",
                    new String[]{"sleep_SleepId",
                            "sleep_UserId",
                            "sleep_StartTime",
                            "sleep_EndTime",
                            "sleep_LightSleepMinutes",
                            "sleep_DeepSleepMinutes",
                            "sleep_AwakeSleepMinutes",
                            "sleep_SleepRawData",
                            "sleep_UploadFlag",
                            "sleep_ServerId"},
                    "sleep_UserId = ? AND  SUBSTR(sleep_EndTime,1 , 10) >= ?  AND sleep_UploadFlag != ?  ORDER BY sleep_StartTime ASC",
                    new String[]{String.valueOf(userId), latestCheckDate ,"1"},
                    null,
                    null,
                    null);

            int rowCount = cursor.getCount();
            sleepRecords = new SleepRecord[rowCount];

            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                cursor.moveToPosition(rowIndex);

                sleepRecords[rowIndex] = new SleepRecord(
                        cursor.getInt(cursor.getColumnIndex("sleep_SleepId")),
                        userId,
                        cursor.getString(cursor.getColumnIndex("sleep_StartTime")),
                        cursor.getString(cursor.getColumnIndex("sleep_EndTime")),
                        cursor.getInt(cursor.getColumnIndex("sleep_LightSleepMinutes")),
                        cursor.getInt(cursor.getColumnIndex("sleep_DeepSleepMinutes")),
                        cursor.getInt(cursor.getColumnIndex("sleep_AwakeSleepMinutes")),
                        cursor.getString(cursor.getColumnIndex("sleep_SleepRawData")),
                        cursor.getInt(cursor.getColumnIndex("sleep_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("sleep_UploadFlag")));
            }

            cursor.close();
            db.close();

            return sleepRecords;
        }
    }

    /**
     * Select sleep record list by user id
     *
     * @param userId    User ID
     * @param dateStart Start date
     * @param dateEnd   End date
     * @param posTime   Anchor date
     * @param isGoUp    Search older records than the anchor date
     * @return sleep record
     */

    public SleepRecord[] getSleepDataInTimeIntervalByUserId(int userId, String dateStart, String dateEnd, String posTime, boolean isGoUp) {
        synchronized ("DB_LOCK") {
            SleepRecord[] sleepRecords = new SleepRecord[0];

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;

            // An empty start and end date switch to one-record navigation around posTime. All
            // three strings must be non-null. If only one date is empty, the range query below
            // runs with "" as that bound. An empty dateStart then sets no lower limit. An empty
            // dateEnd matches only rows whose end-time prefix is empty.
            if (dateStart.length() == 0 && dateEnd.length() == 0) {
                // If anchor date empty, then get latest record
                if (posTime.equals("")) {
                    // This branch and the two below it return at most one row. The older and newer
                    // searches use strict < and >, so other records with exactly the same start
                    // time as posTime are skipped. All display queries leave out rows with upload
                    // flag 2.
                    cursor = db.query("Sleep",
                            new String[]{"sleep_SleepId",
                                    "sleep_UserId",
                                    "sleep_StartTime",
                                    "sleep_EndTime",
                                    "sleep_LightSleepMinutes",
                                    "sleep_DeepSleepMinutes",
                                    "sleep_AwakeSleepMinutes",
                                    "sleep_SleepRawData",
                                    "sleep_UploadFlag",
                                    "sleep_ServerId"},
                            "sleep_UserId = ?  AND sleep_UploadFlag != ? ORDER BY sleep_StartTime DESC LIMIT 1",
                            new String[]{String.valueOf(userId),"2"},
                            null,
                            null,
                            null);
                } else if (isGoUp) {
                    // Find next old record
                    cursor = db.query("Sleep",
                            new String[]{"sleep_SleepId",
                                    "sleep_UserId",
                                    "sleep_StartTime",
                                    "sleep_EndTime",
                                    "sleep_LightSleepMinutes",
                                    "sleep_DeepSleepMinutes",
                                    "sleep_AwakeSleepMinutes",
                                    "sleep_SleepRawData",
                                    "sleep_UploadFlag",
                                    "sleep_ServerId"},
                            "sleep_UserId = ? AND sleep_StartTime < ?  AND sleep_UploadFlag != ?  ORDER BY sleep_StartTime DESC LIMIT 1",
                            new String[]{String.valueOf(userId), posTime,"2"},
                            null,
                            null,
                            null);
                } else {
                    // Find next new record
                    cursor = db.query("Sleep",
                            new String[]{"sleep_SleepId",
                                    "sleep_UserId",
                                    "sleep_StartTime",
                                    "sleep_EndTime",
                                    "sleep_LightSleepMinutes",
                                    "sleep_DeepSleepMinutes",
                                    "sleep_AwakeSleepMinutes",
                                    "sleep_SleepRawData",
                                    "sleep_UploadFlag",
                                    "sleep_ServerId"},
                            "sleep_UserId = ? AND sleep_StartTime > ? AND sleep_UploadFlag != ?  ORDER BY sleep_StartTime ASC LIMIT 1",
                            new String[]{String.valueOf(userId), posTime,"2"},
                            null,
                            null,
                            null);
                }
            } else {
                // Data search by start/end date
                cursor = db.query("Sleep",
                        new String[]{"sleep_SleepId",
                                "sleep_UserId",
                                "sleep_StartTime",
                                "sleep_EndTime",
                                "sleep_LightSleepMinutes",
                                "sleep_DeepSleepMinutes",
                                "sleep_AwakeSleepMinutes",
                                "sleep_SleepRawData",
                                "sleep_UploadFlag",
                                "sleep_ServerId"},
                        "sleep_UserId = ? AND  SUBSTR(sleep_EndTime,1 , 10) >= ?  AND SUBSTR(sleep_EndTime,1 , 10) <= ?  AND sleep_UploadFlag != ?  ORDER BY sleep_StartTime ASC",
                        new String[]{String.valueOf(userId), dateStart, dateEnd,"2"},
                        null,
                        null,
                        null);
            }


            int rowCount = cursor.getCount();
            sleepRecords = new SleepRecord[rowCount];

            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                cursor.moveToPosition(rowIndex);

                sleepRecords[rowIndex] = new SleepRecord(
                        cursor.getInt(cursor.getColumnIndex("sleep_SleepId")),
                        userId,
                        cursor.getString(cursor.getColumnIndex("sleep_StartTime")),
                        cursor.getString(cursor.getColumnIndex("sleep_EndTime")),
                        cursor.getInt(cursor.getColumnIndex("sleep_LightSleepMinutes")),
                        cursor.getInt(cursor.getColumnIndex("sleep_DeepSleepMinutes")),
                        cursor.getInt(cursor.getColumnIndex("sleep_AwakeSleepMinutes")),
                        cursor.getString(cursor.getColumnIndex("sleep_SleepRawData")),
                        cursor.getInt(cursor.getColumnIndex("sleep_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("sleep_UploadFlag")));
            }

            cursor.close();
            db.close();

            return sleepRecords;
        }
    }

    /**
     * Select sleep record list by user ID
     *
     * @param userId User ID
     * @return sleep record
     */
    public SleepRecord[] getAllSleepRecordByUserId(int userId) {
        synchronized ("DB_LOCK") {
            SleepRecord[] sleepRecords = new SleepRecord[0];

            SQLiteDatabase db = this.getReadableDatabase();
            // Unlike the display queries, this one also returns rows with upload flag 2.
            Cursor cursor = db.query("Sleep",
                    new String[]{"sleep_SleepId",
                            "sleep_UserId",
                            "sleep_StartTime",
                            "sleep_EndTime",
                            "sleep_LightSleepMinutes",
                            "sleep_DeepSleepMinutes",
                            "sleep_AwakeSleepMinutes",
                            "sleep_SleepRawData",
                            "sleep_UploadFlag",
                            "sleep_ServerId"},
                    "sleep_UserId = ? ORDER BY sleep_StartTime ASC",
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    null);

            int rowCount = cursor.getCount();
            sleepRecords = new SleepRecord[rowCount];

            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                cursor.moveToPosition(rowIndex);

                sleepRecords[rowIndex] = new SleepRecord(
                        cursor.getInt(cursor.getColumnIndex("sleep_SleepId")),
                        userId,
                        cursor.getString(cursor.getColumnIndex("sleep_StartTime")),
                        cursor.getString(cursor.getColumnIndex("sleep_EndTime")),
                        cursor.getInt(cursor.getColumnIndex("sleep_LightSleepMinutes")),
                        cursor.getInt(cursor.getColumnIndex("sleep_DeepSleepMinutes")),
                        cursor.getInt(cursor.getColumnIndex("sleep_AwakeSleepMinutes")),
                        cursor.getString(cursor.getColumnIndex("sleep_SleepRawData")),
                        cursor.getInt(cursor.getColumnIndex("sleep_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("sleep_UploadFlag")));
            }

            cursor.close();
            db.close();

            return sleepRecords;
        }
    }


    public void updateJsonSleepRecord(String sleepId, String serverId , String uploadFlag) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            // Both values are put as strings. The INTEGER columns store numeric text as integers,
            // so later getInt reads and "= 0" or "= 1" comparisons still match.
            contentValues.put("sleep_ServerId", serverId);
            contentValues.put("sleep_UploadFlag", uploadFlag);

            // serverId must be decimal integer text. It is parsed before the update, so a value
            // that cannot be parsed throws and leaves the row unchanged.
            setLatestSeverId(Integer.parseInt(serverId));

            db.update("Sleep",
                    contentValues,
                    "sleep_SleepId = ?",
                    new String[]{sleepId});

            db.close();
        }
    }

    //--------------------------SleepTemp------------------------------------//
    private void createSleepTempTableV11(SQLiteDatabase db) {
        // Remove old SleepTemp
        String dropSql = "DROP TABLE IF EXISTS SleepTemp";
        // The drop comes first so the CREATE below cannot fail on an existing table. Any rows
        // already in SleepTemp are lost.
        db.execSQL(dropSql);

        // Create SleepTemp with time, status, intensity level and steps
        String sql = "CREATE TABLE SleepTemp (sleep_SleepId INTEGER PRIMARY KEY AUTOINCREMENT, sleep_UserId INTEGER NOT NULL, sleep_Time TEXT, sleep_Status INTEGER, sleep_IntensityLevel INTEGER, sleep_Steps INTEGER, FOREIGN KEY (sleep_UserId) REFERENCES u_User (u_UserId));";
        db.execSQL(sql);
    }

    /**
     * Sleep record temp add
     *
     * @param userId         User ID
     * @param time           Time
     * @param status         Status
     * @param intensityLevel Intensity level
     * @param steps          Step
     */
    public void addSleepRecordTemp(int userId, String time, int status, int intensityLevel, int steps) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("sleep_UserId", userId);
            contentValues.put("sleep_Time", time);
            contentValues.put("sleep_Status", status);
            contentValues.put("sleep_IntensityLevel", intensityLevel);
            contentValues.put("sleep_Steps", steps);

            db.insert("SleepTemp", null, contentValues);
            db.close();
        }
    }

    /***
     * Select not upload sleep record list by user ID
     *
     * @param userId User ID
     * @return Pedometer_Object
     */
    public List<Pedometer_Object> getNotUploadSleepRecordTempByUserId(int userId) {
        // The list is created outside the lock, so a user with no rows gets an empty list, never
        // null.
        List<Pedometer_Object> sleepRecords = new ArrayList<>();
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query("SleepTemp",
                    new String[]{"sleep_SleepId",
                            "sleep_Time",
                            "sleep_Status",
                            "sleep_IntensityLevel",
                            "sleep_Steps"},
                    "sleep_UserId = ? ORDER BY sleep_Time ASC",
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    null);

            int rowCount = cursor.getCount();

            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                cursor.moveToPosition(rowIndex);

                Pedometer_Object pedometerObject = new Pedometer_Object();

                pedometerObject.setDate(cursor.getString(
                        cursor.getColumnIndex("sleep_Time")));

                pedometerObject.setWalksteps(cursor.getInt(
                        cursor.getColumnIndex("sleep_Steps")));

                // SleepTemp holds no running, distance, calorie or exercise data, so those fields
                // are set to zero.
                pedometerObject.setRunsteps(0);
                pedometerObject.setDistance(0);
                pedometerObject.setCalories(0.0);
                pedometerObject.setExamount(0.0);
                pedometerObject.setExerciseTime(0);

                pedometerObject.setSleepStatus(cursor.getInt(
                        cursor.getColumnIndex("sleep_Status")));

                pedometerObject.setIntensityLevel(cursor.getInt(
                        cursor.getColumnIndex("sleep_IntensityLevel")));

                sleepRecords.add(pedometerObject);
            }

            cursor.close();
            db.close();
        }
        return sleepRecords;
    }

    /**
     * Delete temp sleep records
     *
     * @param userId User ID
     */
    public void deleteSleepRecordTemp(int userId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            // userId is an int, so only its digits are placed into the SQL text. This removes
            // every SleepTemp row of the user.
            String sql = "DELETE FROM SleepTemp" + " WHERE sleep_UserId = " + userId;

            db.execSQL(sql);
            db.close();
        }
    }
    //--------------------------------------------------------------//

    private void createA5SleepTempTableV15(SQLiteDatabase db) {
        // Remove old A5SleepTemp
        String dropSql = "DROP TABLE IF EXISTS A5SleepTemp";
        // Same as SleepTemp: dropping first lets the CREATE succeed, and any earlier A5SleepTemp
        // rows are discarded.
        db.execSQL(dropSql);

        // Create A5SleepTemp
        String sql = "CREATE TABLE A5SleepTemp (sleep_SleepId INTEGER PRIMARY KEY AUTOINCREMENT, sleep_UserId INTEGER NOT NULL, sleep_SleepUTC TEXT, sleep_SleepArray TEXT, sleep_ServerId INTEGER, sleep_UploadFlag INTEGER, FOREIGN KEY (sleep_UserId) REFERENCES u_User (u_UserId));";

        db.execSQL(sql);
    }

    /**---------------  SleepRecord method end  ----------------**/


    /**
     * Public methods serialize on the shared "DB_LOCK" monitor and open the database inside each call.
     */

    /**
     * A5SleepTemp
     */
    public void addOrUpdateA5SleepRecordTemp(A5SleepRecord sleepRecord) {
        // String literals are interned, so every block synchronized on "DB_LOCK" in this process
        // shares one monitor. Holding it across the select and the insert or update keeps two
        // callers from both seeing zero rows and inserting the same user and sleep time twice.
        synchronized ("DB_LOCK") {
            ContentValues records = new ContentValues();
            records.put("sleep_UserId", sleepRecord.getUserId());
            records.put("sleep_ServerId", sleepRecord.getServerId());
            records.put("sleep_UploadFlag", sleepRecord.getUploadFlag());
            records.put("sleep_SleepUTC", sleepRecord.getSleepUTC());
            records.put("sleep_SleepArray", sleepRecord.getSleepArray());

            SQLiteDatabase db = this.getReadableDatabase();
            String[] whereArgs = new String[]{String.valueOf(sleepRecord.getUserId()),
                    String.valueOf(sleepRecord.getSleepUTC())};
            String selectQuery = "SELECT * FROM A5SleepTemp" +
                    " WHERE " +
                    "sleep_UserId = ? AND " +
                    "sleep_SleepUTC = ?";
            Cursor cursor = db.rawQuery(selectQuery, whereArgs);

            // Rows are matched on user and sleep UTC. No match inserts a row; otherwise every
            // matching row gets all five values, so the server id and upload flag are overwritten
            // too.
            if (cursor.getCount() == 0) {
                db.insert("A5SleepTemp", null, records);
            } else {
                db.update("A5SleepTemp", records,
                        "sleep_UserId = ? AND " +
                                "sleep_SleepUTC = ?", whereArgs);
            }
            cursor.close();
            db.close();
        }
    }

    public void updateA5SleepRecordTempServerId(int sleepId, String serverId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            //update serverId; an upload flag of 1 is reset to 0, other flags are kept
            String sqlCmd = "UPDATE A5SleepTemp" +
                    " SET sleep_ServerId = ?, " +
                    "sleep_UploadFlag = CASE WHEN sleep_UploadFlag = ? THEN ? ELSE sleep_UploadFlag END " +
                    " WHERE sleep_SleepId = ?";
            // Arguments bind in placeholder order: serverId first, then "1" as the flag tested,
            // "0" as its replacement, and last the sleep id.
            db.execSQL(sqlCmd, new String[]{serverId, "1", "0", String.valueOf(sleepId)});
            db.close();
        }
    }

    /**
     * tempSleepId is a comma-separated list of sleep ids, so "5,7,9" runs one update for each of
     * the three ids.
     */
    public void updateOrDeleteA5SleepRecordTemp(String tempSleepId, String uploadFlag) {
        synchronized ("DB_LOCK") {
            String[] eachSleepId = tempSleepId.split(",");
            String sqlCmd;
            String[] sqlParam;
            SQLiteDatabase db = this.getWritableDatabase();
            for (String sleepId : eachSleepId) {
                ContentValues addVal = new ContentValues();
                addVal.put("sleep_UploadFlag", uploadFlag);
                // Upload flag 3 is never overwritten here: rows already at 3 keep it whatever
                // uploadFlag is given.
                sqlCmd = "sleep_SleepId = ? AND sleep_UploadFlag != ?";
                sqlParam = new String[]{String.valueOf(sleepId), "3"};
                db.update("A5SleepTemp", addVal, sqlCmd, sqlParam);
            }
            db.close();
        }
    }

    /**
     * serverId is one id or a comma-separated list, and "0" stands for no server id and is
     * skipped. For example, "12,0,15" deletes the user's rows with server ids 12 and 15. A
     * one-character string takes the direct branch, while a longer single id such as "42" splits
     * into one element with the same effect. A null serverId throws NullPointerException.
     */
    public void deleteA5SleepRecordTempByServerId(int userId, String serverId) {
        synchronized ("DB_LOCK") {
            String sqlCmd;
            String[] sqlParam;
            SQLiteDatabase db = this.getWritableDatabase();
            if (serverId.length() > 1) {
                String[] eachId = serverId.split(",");
                for (String id_server : eachId) {
                    if (!id_server.equals("0")) {
                        sqlCmd = "sleep_UserId = ? AND sleep_ServerId = ?";
                        sqlParam = new String[]{String.valueOf(userId), id_server};
                        db.delete("A5SleepTemp", sqlCmd, sqlParam);
                    }
                }
            } else {
                if (!serverId.equals("0")) {
                    sqlCmd = "sleep_UserId = ? AND sleep_ServerId = ?";
                    sqlParam = new String[]{String.valueOf(userId), serverId};
                    db.delete("A5SleepTemp", sqlCmd, sqlParam);
                }
            }
            db.close();
        }
    }

    /**
     * Only rows older than utcTime that already have a server id and upload flag 0 or 3 are
     * removed. Rows without a server id, or with flag 1 or 2, stay regardless of age.
     */
    public void deleteA5SleepRecordTempBeforeTimestamp(long utcTime) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            String sqlCmd = "sleep_SleepUTC < ? AND "
                    + "sleep_ServerId != ? AND sleep_UploadFlag IN(?, ?)";
            String[] sqlParam = new String[]{String.valueOf(utcTime), "0", "0", "3"};
            db.delete("A5SleepTemp", sqlCmd, sqlParam);
            db.close();
        }
    }

    public int getA5SleepRecordTempCount(int userId, int flag) {
        synchronized ("DB_LOCK") {
            int count = 0;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;
            // Any flag other than 0 or 1 skips the query and returns 0.
            if (flag == 0) {
                //rows without a server id
                cursor = db.query("A5SleepTemp", new String[]{"COUNT(sleep_SleepId) as " + "amount"},
                        "sleep_UserId = ? AND sleep_ServerId = ?",
                        new String[]{String.valueOf(userId), "0"}, null, null, null);
            } else if (flag == 1) {
                //rows with a server id and upload flag 2
                String sqlCmd = "sleep_UserId = ? AND sleep_ServerId != ? AND sleep_UploadFlag = ?";
                String[] sqlParam = new String[]{String.valueOf(userId), "0", "2"};
                cursor = db.query("A5SleepTemp", new String[]{"COUNT(sleep_SleepId) as " + "amount"}, sqlCmd, sqlParam, null, null, null);
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    count = cursor.getInt(cursor.getColumnIndex("amount"));
                }
                cursor.close();
            }
            db.close();
            return count;
        }
    }

    /**
     * Results are ordered by sleep_SleepUTC ascending. userId is an int, so concatenating it adds
     * only digits to the SQL.
     */
    public A5SleepRecord[] getA5SleepRecordTemp(int userId, int flag) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String sqlCmd = "";
            if (flag == 0) {
                //rows without a server id
                sqlCmd = "SELECT * FROM A5SleepTemp" +
                        " WHERE sleep_UserId ='" + userId + "' AND sleep_ServerId = 0"
                        + " ORDER BY sleep_SleepUTC ASC";
            } else if (flag == 1) {
                //rows whose upload flag is neither 2 nor 3
                sqlCmd = "SELECT * FROM A5SleepTemp" +
                        " WHERE sleep_UserId ='" + userId + "' AND sleep_UploadFlag NOT IN(2, 3) "
                        + " ORDER BY sleep_SleepUTC ASC";
            } else if (flag == 2) {
                //rows with a server id
                sqlCmd = "SELECT * FROM A5SleepTemp" +
                        " WHERE sleep_UserId ='" + userId + "' AND sleep_ServerId != 0"
                        + " ORDER BY sleep_SleepUTC ASC";

            } else if (flag == 3) {
                //rows with a server id and upload flag 2
                sqlCmd = "SELECT * FROM A5SleepTemp" +
                        " WHERE sleep_UserId ='" + userId + "' AND ( sleep_ServerId != 0 AND sleep_UploadFlag = 2 )"
                        + " ORDER BY sleep_SleepUTC ASC";

            } else if (flag == 4) {
                //全部
                sqlCmd = "SELECT * FROM A5SleepTemp" +
                        " WHERE sleep_UserId='" + userId + "'"
                        + " ORDER BY sleep_SleepUTC ASC";
            }
            Cursor cursor = db.rawQuery(sqlCmd, null);
            // The array is sized to the row count, so no matches give an empty array rather than
            // null.
            A5SleepRecord[] sleepDataRecords = new A5SleepRecord[cursor.getCount()];
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    int sleepId = cursor.getInt(cursor.getColumnIndex("sleep_SleepId"));
                    int userId_temp = cursor.getInt(cursor.getColumnIndex("sleep_UserId"));
                    String sleepUTC = cursor.getString(cursor.getColumnIndex("sleep_SleepUTC"));
                    String sleepArray = cursor.getString(cursor.getColumnIndex("sleep_SleepArray"));
                    int serverId = cursor.getInt(cursor.getColumnIndex("sleep_ServerId"));
                    int uploadFlag = cursor.getInt(cursor.getColumnIndex("sleep_UploadFlag"));
                    sleepDataRecords[i] = new A5SleepRecord(sleepId, userId_temp, sleepUTC, sleepArray, serverId, uploadFlag);
                }
            }
            cursor.close();
            db.close();
            return sleepDataRecords;
        }
    }

    /**
     * There is no user filter: rows of every user between beginDate and endDate, both inclusive,
     * are returned. Rows whose sleep array is not exactly 24 characters are left out, and an empty
     * list means nothing matched.
     */
    public ArrayList<GSH420SleepDataInfo> getSleepRawData(String beginDate, String endDate){
        ArrayList<GSH420SleepDataInfo> memberArrayList = new ArrayList<>();
        synchronized("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            String sql = "SELECT * FROM A5SleepTemp" +
                    " WHERE sleep_SleepUTC >= ?" +
                    " AND sleep_SleepUTC <= ?" +
                    " AND LENGTH(sleep_SleepArray) = 24" +
                    " ORDER BY sleep_SleepUTC ASC";     //睡眠時間排序
            Cursor cursorUser = db.rawQuery(sql, new String[]{beginDate, endDate});

            if(cursorUser.getCount() > 0) {
                for (int i = 0; i < cursorUser.getCount(); i++) {
                    cursorUser.moveToPosition(i);
                    GSH420SleepDataInfo info = new GSH420SleepDataInfo(
                            cursorUser.getInt(cursorUser.getColumnIndex("sleep_SleepId")),
                            cursorUser.getString(cursorUser.getColumnIndex("sleep_SleepUTC")),
                            cursorUser.getString(cursorUser.getColumnIndex("sleep_SleepArray")));
                    memberArrayList.add(info);
                }
            }
            cursorUser.close();
            db.close();
            return memberArrayList;
        }
    }

    /**
     * Removes every row for every user; the table itself stays.
     */
    public void deleteA5SleepTempTable() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("A5SleepTemp", null, null);
            db.close();
        }
    }

    /**
     * 運動紀錄：v11
     */
    private void createSportRecordTempTableV11(SQLiteDatabase db) {
        // Dropping first discards all stored sport records whenever this runs. SQLite checks the
        // foreign key on sp_User only when foreign key support is enabled on the connection.
        db.execSQL("DROP TABLE IF EXISTS sp_SportRecordTemp");
        db.execSQL("CREATE TABLE sp_SportRecordTemp (" +
                "sp_SportRecordId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sp_User INTEGER NOT NULL, " +
                "sp_SportType TEXT, " +
                "sp_SportTypeName TEXT, " +
                "sp_TextRemark TEXT, " +
                "sp_Calorie NUMERIC, " +
                "sp_RunMinutes INTEGER, " +
                "sp_RecordTime TEXT NOT NULL, " +
                "sp_distance TEXT, " +
                "sp_footsteps INTEGER, " +
                "sp_automeasure TEXT, " +
                "sp_Img1 BLOB, " +
                "sp_Img2 BLOB, " +
                "sp_Img3 BLOB, " +
                "sp_Img4 BLOB, " +
                "sp_Img5 BLOB, " +
                "sp_Img6 BLOB, " +
                "sp_Img7 BLOB, " +
                "sp_Img8 BLOB, " +
                "sp_Img9 BLOB, " +
                "sp_ServerId INTEGER, " +
                "sp_UpdateFlag INTEGER, " +
                "FOREIGN KEY (sp_User) REFERENCES u_User (u_UserId)" +
                ");");
    }

    /**
     * This always inserts. Calling it twice with the same user and record time leaves two rows,
     * and addOrUpdateSportRecordTemp then matches only the first of them.
     */
    public void addSportRecordTemp(SportRecord sportRecord) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues addMember = new ContentValues();
            addMember.put("sp_User", sportRecord.getUserId());
            addMember.put("sp_SportType", sportRecord.getSportType());
            addMember.put("sp_SportTypeName", sportRecord.getSportTypeName());
            addMember.put("sp_TextRemark", sportRecord.getTextRemark());
            addMember.put("sp_Calorie", sportRecord.getCalorie());
            addMember.put("sp_RunMinutes", sportRecord.getRunMinutes());
            addMember.put("sp_RecordTime", sportRecord.getRecordTime());
            addMember.put("sp_distance", sportRecord.getdistance());
            addMember.put("sp_footsteps", sportRecord.getfootsteps());
            addMember.put("sp_automeasure", sportRecord.getautomeasure());
            addMember.put("sp_Img1", sportRecord.getBtImg1());
            addMember.put("sp_Img2", sportRecord.getBtImg2());
            addMember.put("sp_Img3", sportRecord.getBtImg3());
            addMember.put("sp_Img4", sportRecord.getBtImg4());
            addMember.put("sp_Img5", sportRecord.getBtImg5());
            addMember.put("sp_Img6", sportRecord.getBtImg6());
            addMember.put("sp_Img7", sportRecord.getBtImg7());
            addMember.put("sp_Img8", sportRecord.getBtImg8());
            addMember.put("sp_Img9", sportRecord.getBtImg9());
            addMember.put("sp_ServerId", sportRecord.getServerId());
            addMember.put("sp_UpdateFlag", sportRecord.getUpdateFlag());
            db.insert("sp_SportRecordTemp", null, addMember);
            db.close();
        }
    }

    /**
     * This is an upsert keyed on user and record time, and an update rewrites every column, images
     * included. Any exception is written through exportLog and not rethrown, so the caller cannot
     * tell a failed write from a good one.
     */
    public void addOrUpdateSportRecordTemp(SportRecord sportRecord) {
        synchronized ("DB_LOCK") {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                String sportRecordId = "";
                Cursor cursorSportRecordTemp = db.query("sp_SportRecordTemp",
                        new String[]{"sp_SportRecordId", "sp_footsteps"},
                        "sp_User = ? AND sp_RecordTime = ? ",
                        new String[]{String.valueOf(sportRecord.getUserId()), sportRecord.getRecordTime()}, null, null, null);

                // If several rows share the key, only the first one returned is updated.
                if (cursorSportRecordTemp.getCount() > 0) {
                    cursorSportRecordTemp.moveToFirst();
                    sportRecordId = cursorSportRecordTemp.getString(cursorSportRecordTemp.getColumnIndex("sp_SportRecordId"));
                    int oldSteps = cursorSportRecordTemp.getInt(cursorSportRecordTemp.getColumnIndex(("sp_footsteps")));
                    Log.d("DatabaseHelper", "Update Time=" + sportRecord.getRecordTime() + " sportRecordId=" + sportRecordId + " Steps=" + oldSteps);
                }
                cursorSportRecordTemp.close();

                // An empty id means no matching row was found.
                if (sportRecordId.equals("")) {
                    Log.d("DatabaseHelper", "Insert Time=" + sportRecord.getRecordTime() + " Steps=" + sportRecord.getfootsteps());
                    ContentValues addMember = new ContentValues();
                    addMember.put("sp_User", sportRecord.getUserId());
                    addMember.put("sp_SportType", sportRecord.getSportType());
                    addMember.put("sp_SportTypeName", sportRecord.getSportTypeName());
                    addMember.put("sp_TextRemark", sportRecord.getTextRemark());
                    addMember.put("sp_Calorie", sportRecord.getCalorie());
                    addMember.put("sp_RunMinutes", sportRecord.getRunMinutes());
                    addMember.put("sp_RecordTime", sportRecord.getRecordTime());
                    addMember.put("sp_distance", sportRecord.getdistance());
                    addMember.put("sp_footsteps", sportRecord.getfootsteps());
                    addMember.put("sp_automeasure", sportRecord.getautomeasure());
                    addMember.put("sp_Img1", sportRecord.getBtImg1());
                    addMember.put("sp_Img2", sportRecord.getBtImg2());
                    addMember.put("sp_Img3", sportRecord.getBtImg3());
                    addMember.put("sp_Img4", sportRecord.getBtImg4());
                    addMember.put("sp_Img5", sportRecord.getBtImg5());
                    addMember.put("sp_Img6", sportRecord.getBtImg6());
                    addMember.put("sp_Img7", sportRecord.getBtImg7());
                    addMember.put("sp_Img8", sportRecord.getBtImg8());
                    addMember.put("sp_Img9", sportRecord.getBtImg9());
                    addMember.put("sp_ServerId", sportRecord.getServerId());
                    addMember.put("sp_UpdateFlag", sportRecord.getUpdateFlag());
                    db.insert("sp_SportRecordTemp", null, addMember);
                } else {
                    ContentValues updateMember = new ContentValues();
                    updateMember.put("sp_User", sportRecord.getUserId());
                    updateMember.put("sp_SportType", sportRecord.getSportType());
                    updateMember.put("sp_SportTypeName", sportRecord.getSportTypeName());
                    updateMember.put("sp_TextRemark", sportRecord.getTextRemark());
                    updateMember.put("sp_Calorie", sportRecord.getCalorie());
                    updateMember.put("sp_RunMinutes", sportRecord.getRunMinutes());
                    updateMember.put("sp_RecordTime", sportRecord.getRecordTime());
                    updateMember.put("sp_distance", sportRecord.getdistance());
                    updateMember.put("sp_footsteps", sportRecord.getfootsteps());
                    updateMember.put("sp_automeasure", sportRecord.getautomeasure());
                    updateMember.put("sp_Img1", sportRecord.getBtImg1());
                    updateMember.put("sp_Img2", sportRecord.getBtImg2());
                    updateMember.put("sp_Img3", sportRecord.getBtImg3());
                    updateMember.put("sp_Img4", sportRecord.getBtImg4());
                    updateMember.put("sp_Img5", sportRecord.getBtImg5());
                    updateMember.put("sp_Img6", sportRecord.getBtImg6());
                    updateMember.put("sp_Img7", sportRecord.getBtImg7());
                    updateMember.put("sp_Img8", sportRecord.getBtImg8());
                    updateMember.put("sp_Img9", sportRecord.getBtImg9());
                    updateMember.put("sp_ServerId", sportRecord.getServerId());
                    updateMember.put("sp_UpdateFlag", sportRecord.getUpdateFlag());
                    db.update("sp_SportRecordTemp", updateMember,
                            "sp_SportRecordId = ?",
                            new String[]{sportRecordId});
                }
                db.close();
            } catch (Exception ex) {
                String strException = Log.getStackTraceString(ex);
                // The log prefix uses local time to the millisecond, in the form "yyyy-MM-dd
                // HH:mm:ss.SSS".
                String sSQLStartDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
                exportLog(sSQLStartDate + "\ndbHelper.addOrUpdateSportRecordTemp Exception：\n" + strException + "\n\n");
            }
        }
    }

    public int getSportRecordTempCountByUserId(int userId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursorSportRecordTemp = db.query("sp_SportRecordTemp",
                    new String[]{"sp_SportRecordId"},
                    "sp_User = ? " + "ORDER BY sp_RecordTime ASC",
                    new String[]{String.valueOf(userId)}, null, null, null);

            int nTempCount = cursorSportRecordTemp.getCount();
            cursorSportRecordTemp.close();
            return nTempCount;
        }
    }

    /**
     * An empty recordDate deletes every sport row of the user. Otherwise dashes become slashes and
     * the text is cut to 19 characters, so "yyyy-MM-dd HH:mm:ss.SSS" turns into "yyyy/MM/dd
     * HH:mm:ss". Input shorter than 19 characters throws StringIndexOutOfBoundsException, and a
     * null one throws NullPointerException.
     */
    public void deleteSportRecordTemp(int userId, String recordDate) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            if (recordDate.length() == 0) {
                db.execSQL("DELETE FROM sp_SportRecordTemp WHERE sp_User = " + userId);
            } else {
                recordDate = recordDate.replaceAll("-", "/");
                recordDate = recordDate.substring(0, 19);
                // sp_RecordTime is TEXT, so "<" compares strings; rows are removed in time order
                // only if they were stored in the same zero-padded slash format.
                db.execSQL("DELETE FROM sp_SportRecordTemp WHERE sp_User = " + userId + " AND sp_RecordTime < ?",
                        new Object[]{recordDate});
            }
            db.close();
        }
    }

    //MealCalorieData
    private void createMealCalorieDataTable(SQLiteDatabase db) {
        // No DROP precedes this, so it fails if MealCalorieData already exists. CalorieId INTEGER
        // PRIMARY KEY aliases the rowid and is assigned on insert, and the UNIQUE MealId is what
        // updateMealCalorieData replaces on.
        db.execSQL("CREATE TABLE MealCalorieData (" +
                "CalorieId INTEGER PRIMARY KEY DEFAULT NULL, " +
                "MealId INTEGER DEFAULT NULL UNIQUE, " +
                "Heat NUMERIC, " +
                "MainFood NUMERIC, " +
                "ProteinLow NUMERIC, " +
                "ProteinMid NUMERIC, " +
                "ProteinHigh NUMERIC, " +
                "Sugar NUMERIC, " +
                "Fruits NUMERIC, " +
                "Vegetables NUMERIC, " +
                "Oil NUMERIC, " +
                "MilkLow NUMERIC, " +
                "MilkFull NUMERIC, " +
                "MilkSkim NUMERIC, " +
                "Feedback TEXT DEFAULT NULL" +
                ")");
    }

    /**
     * Returns null when the meal has no row. MealId is UNIQUE, so the loop sees at most one row.
     */
    public MealCalorieData getMealCalorieData(int mealId) {
        synchronized ("DB_LOCK") {
            MealCalorieData mealCalorieData = null;
            int calorieId;
            double Heat;
            double MainFood;
            double ProteinLow;
            double ProteinMid;
            double ProteinHigh;
            double Sugar;
            double Fruits;
            double Vegetables;
            double Oil;
            double MilkLow;
            double MilkFull;
            double MilkSkim;
            String Feedback;

            SQLiteDatabase db = this.getReadableDatabase();
            // mealId is an int, so concatenating it adds only digits to the SQL.
            String sqlCmd = "SELECT * FROM MealCalorieData" +
                    " WHERE MealId = " + mealId;

            Cursor cursor = db.rawQuery(sqlCmd, null);
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    calorieId = cursor.getInt(cursor.getColumnIndex("CalorieId"));
                    Heat = cursor.getDouble(cursor.getColumnIndex("Heat"));
                    MainFood = cursor.getDouble(cursor.getColumnIndex("MainFood"));
                    ProteinLow = cursor.getDouble(cursor.getColumnIndex("ProteinLow"));
                    ProteinMid = cursor.getDouble(cursor.getColumnIndex("ProteinMid"));
                    ProteinHigh = cursor.getDouble(cursor.getColumnIndex("ProteinHigh"));
                    Sugar = cursor.getDouble(cursor.getColumnIndex("Sugar"));
                    Fruits = cursor.getDouble(cursor.getColumnIndex("Fruits"));
                    Vegetables = cursor.getDouble(cursor.getColumnIndex("Vegetables"));
                    Oil = cursor.getDouble(cursor.getColumnIndex("Oil"));
                    MilkLow = cursor.getDouble(cursor.getColumnIndex("MilkLow"));
                    MilkFull = cursor.getDouble(cursor.getColumnIndex("MilkFull"));
                    MilkSkim = cursor.getDouble(cursor.getColumnIndex("MilkSkim"));
                    Feedback = cursor.getString(cursor.getColumnIndex("Feedback"));
                    mealCalorieData = new MealCalorieData(calorieId, mealId,
                            Heat, MainFood, ProteinLow, ProteinMid, ProteinHigh, Sugar, Fruits, Vegetables,
                            Oil, MilkLow, MilkFull, MilkSkim, Feedback);
                }
            }
            cursor.close();
            db.close();
            return mealCalorieData;
        }
    }

    /**
     * MealId is UNIQUE, so a second write for the same meal becomes delete plus insert. The row
     * gets a new CalorieId and every listed column is overwritten. All values are bound as text;
     * NUMERIC affinity stores numeric-looking text such as "12.5" as a number, which
     * getMealCalorieData reads back with getDouble.
     */
    public void updateMealCalorieData(String mealId, String Heat,
                                      String MainFood, String ProteinLow, String ProteinMid, String ProteinHigh,
                                      String Sugar, String Fruits, String Vegetables, String Oil,
                                      String MilkLow, String MilkFull, String MilkSkim, String Feedback) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String insertCmd = "INSERT OR REPLACE INTO MealCalorieData" +
                    " (" +
                    "MealId, " +
                    "Heat, " +
                    "MainFood, " +
                    "ProteinLow, " +
                    "ProteinMid, " +
                    "ProteinHigh, " +
                    "Sugar, " +
                    "Fruits, " +
                    "Vegetables, " +
                    "Oil, " +
                    "MilkLow, " +
                    "MilkFull, " +
                    "MilkSkim, " +
                    "Feedback" +
                    ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            db.execSQL(insertCmd, new String[]{
                    mealId, Heat, MainFood, ProteinLow, ProteinMid, ProteinHigh,
                    Sugar, Fruits, Vegetables, Oil, MilkLow, MilkFull, MilkSkim, Feedback});
            db.close();
        }
    }

    private void createCommentDataTable(SQLiteDatabase db) {
        // Dropping first discards all stored comments whenever this runs.
        db.execSQL("DROP TABLE IF EXISTS CommentData");
        db.execSQL("CREATE TABLE CommentData (" +
                "CommentId INTEGER PRIMARY KEY DEFAULT NULL, " +
                "ServerId INTEGER DEFAULT NULL UNIQUE, " +
                "CommentDate TEXT DEFAULT NULL, " +
                "DisplayName TEXT DEFAULT NULL, " +
                "Comment TEXT DEFAULT NULL, " +
                "DetailDietIdList TEXT DEFAULT NULL, " +
                "Content TEXT DEFAULT NULL" +
                ")");
    }

    /**
     * Returns the server ids joined by commas, for example "3,8,15", or an empty string when the
     * table has no rows.
     */
    public String getAllCommentDataIds() {
        synchronized ("DB_LOCK") {
            StringBuilder allCommentDataIds = new StringBuilder();
            SQLiteDatabase db = this.getReadableDatabase();
            String sqlCmd = "SELECT ServerId FROM CommentData";

            Cursor cursor = db.rawQuery(sqlCmd, null);
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    allCommentDataIds.append(cursor.getString(0));
                    allCommentDataIds.append(",");
                }

                // drop the trailing comma
                allCommentDataIds.setLength(allCommentDataIds.length() - 1);
            }

            cursor.close();
            db.close();
            return allCommentDataIds.toString();
        }
    }

    /**
     * The id is stored as ServerId, which is UNIQUE, so INSERT OR REPLACE deletes any earlier row
     * with that ServerId and inserts a fresh one. Content is not in the column list, so a replaced
     * row always ends up with Content NULL and a new CommentId.
     */
    public void updateCommentData(String commentId, String commentDate,
                                  String displayName, String comment, String detailDietId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String insertCmd = "INSERT OR REPLACE INTO CommentData" +
                    " (" +
                    "ServerId, " +
                    "CommentDate, " +
                    "DisplayName, " +
                    "Comment, " +
                    "DetailDietIdList" +
                    ") VALUES (?, ?, ?, ?, ?)";
            db.execSQL(insertCmd, new String[]{commentId, commentDate, displayName, comment, detailDietId});
            db.close();
        }
    }


    /**
     * Local SQLite store for comment data and the group urge features. Every public method locks on
     * the literal "DB_LOCK"; Java interns string literals, so all these blocks share one lock object,
     * also with any other code locking on the same literal. Each call opens the database and closes it
     * before returning.
     */

    public void updateCommentData(int serverId, String comment  ) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            ContentValues values = new ContentValues();
            values.put("Content", comment);


            // ServerId is an int, so concatenating it needs no quoting. Only Content changes; if
            // no row has this ServerId, nothing is updated and nothing is inserted.
            db.update("CommentData", values, "ServerId" + " = " + serverId, null);
            db.close();
        }
    }

    public void deleteAgedCommentData() {// 刪除問題留言資訊
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -90);
        // Compared as text, so this acts as a date test only while CommentDate starts with the
        // same year-month-day layout.
        String agoDateString = df.format(calendar.getTime());

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            // 刪除太久以前的資料
            db.delete("CommentData", "CommentDate" + " < ?", new String[]{agoDateString});

            db.close();
        }
    }

    /**
     * Reads every CommentData row into a map keyed by ServerId. If two rows share a ServerId, the
     * later one in cursor order wins; an empty table gives an empty map.
     */
    public HashMap<Integer, CommentData> getAllCommentData() {
        HashMap<Integer, CommentData> commentDataMap = new HashMap<>();//問題留言

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            String select = "SELECT * FROM " + "CommentData";


            // 取出本機資料
            Cursor cursor = db.rawQuery(select, null);
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    // The Comment column is read twice: as an int for the first constructor
                    // argument and as text for the fifth.
                    int comment = cursor.getInt(cursor.getColumnIndex("Comment"));
                    int serverId = cursor.getInt(cursor.getColumnIndex("ServerId"));
                    String date = cursor.getString(cursor.getColumnIndex("CommentDate"));
                    String displayName = cursor.getString(cursor.getColumnIndex("DisplayName"));
                    String commentText = cursor.getString(cursor.getColumnIndex("Comment"));
                    String detailDietIdList = cursor.getString(cursor.getColumnIndex("DetailDietIdList"));
                    String content = cursor.getString(cursor.getColumnIndex("Content"));



                    CommentData info = new CommentData(comment, serverId, date, displayName, commentText, detailDietIdList, content);
                    commentDataMap.put(serverId, info);
                }
            }

            cursor.close();
            db.close();
        }

        return commentDataMap;
    }


    /******************************************************************************************
     * 催你球相關
     ******************************************************************************************/
    private void createUrgeMessageInfoTable(SQLiteDatabase db) {
        // Dropping first discards every cached message, so getUrgeRecentlyMsgLastUpdated falls
        // back to 90 days back until rows are stored again.
        db.execSQL("DROP TABLE IF EXISTS " + "UrgeMessageInfo");
        db.execSQL("CREATE TABLE " + "UrgeMessageInfo" + "("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "GroupIdF" + " TEXT NOT NULL, "
                + "MessId" + " INTEGER NOT NULL UNIQUE, "
                + "SenderName" + " TEXT NOT NULL, "
                + "HaveDays" + " INTEGER NOT NULL, "
                + "Message" + " TEXT, "
                + "CreateDate" + " TEXT, "
                + "Flag" + " INTEGER, "
                + "HaveMark1" + " INTEGER, "
                + "HaveMark2" + " INTEGER, "
                + "HaveMark3" + " INTEGER, "
                + "Mark1Count" + " INTEGER, "
                + "Mark2Count" + " INTEGER, "
                + "Mark3Count" + " INTEGER, "
                + "RelayCount" + " INTEGER, "
                + "LastUpdated" + " TEXT" + ")");
    }

    // 取出本機群組的催球訊息資料
    public List<Parcelable> getUrgeRecentlyMsgInfos(String groupUniId) {
        List<Parcelable> infos = new ArrayList<>();

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Display names and image URLs for this group, keyed by UserName. A sender with no
            // profile row in this group keeps the raw name and gets a null image URL.
            HashMap<String, String> profileImgUrlMap = new HashMap<>();
            HashMap<String, String> nickNameMap = new HashMap<>();

            // 取出本機顯示名稱及頭像網址
            String select = "SELECT " + "UserName" + ", " +
                    "DisplayName" + ", " +
                    "ProfileImgUrl" +
                    " FROM " + "FriendProfile" +
                    " WHERE " + "GroupIdF" + " = ?";


            // String.valueOf turns a null group id into the text "null", so a null argument
            // matches only rows stored with that text, never SQL NULL.
            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(groupUniId)});
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    String username = cursor.getString(cursor.getColumnIndex("UserName"));
                    String nickName = cursor.getString(cursor.getColumnIndex("DisplayName"));
                    String profileImgUrl = cursor.getString(cursor.getColumnIndex("ProfileImgUrl"));

                    profileImgUrlMap.put(username, profileImgUrl);
                    nickNameMap.put(username, nickName);
                }
            }
            cursor.close();

            // 取出本機群組的催球訊息資料
            select = "SELECT * FROM " + "UrgeMessageInfo" +
                    " WHERE " + "GroupIdF" + " = ?" +
                    " ORDER BY " + "CreateDate" + " DESC";

            // CreateDate is ordered as text, so newest-first holds only while all stamps share one
            // layout.
            cursor = db.rawQuery(select, new String[]{String.valueOf(groupUniId)});
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    UrgeRecentlyMsgInfo info = new UrgeRecentlyMsgInfo();
                    info.setMessId(cursor.getInt(cursor.getColumnIndex("MessId")));
                    info.setSenderName(cursor.getString(cursor.getColumnIndex("SenderName")));
                    info.setHaveDays(cursor.getInt(cursor.getColumnIndex("HaveDays")));
                    info.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
                    info.setCreateDate(cursor.getString(cursor.getColumnIndex("CreateDate")));
                    info.setFlag(cursor.getInt(cursor.getColumnIndex("Flag")));
                    // Marks are written as "1" or "0"; any other value, including NULL (read as
                    // 0), gives false.
                    info.setHaveMark1(cursor.getInt(cursor.getColumnIndex("HaveMark1")) == 1);
                    info.setHaveMark2(cursor.getInt(cursor.getColumnIndex("HaveMark2")) == 1);
                    info.setHaveMark3(cursor.getInt(cursor.getColumnIndex("HaveMark3")) == 1);
                    info.setMark1Count(cursor.getInt(cursor.getColumnIndex("Mark1Count")));
                    info.setMark2Count(cursor.getInt(cursor.getColumnIndex("Mark2Count")));
                    info.setMark3Count(cursor.getInt(cursor.getColumnIndex("Mark3Count")));
                    info.setRelayCount(cursor.getInt(cursor.getColumnIndex("RelayCount")));

                    // Looked up before the sender name is replaced below. The maps are keyed by
                    // UserName, so after the swap the lookup would miss.
                    info.setProfileImgUrl(profileImgUrlMap.get(info.getSenderName()));
                    String nickName = nickNameMap.get(info.getSenderName());
                    if (nickName != null) {
                        info.setSenderName(nickName);
                    }

                    infos.add(info);
                }
            }

            cursor.close();
            db.close();
        }

        return infos;
    }

    // 取得本機群組的催球訊息的最後異動時間
    public String getUrgeRecentlyMsgLastUpdated(String groupUniId) {
        String lastUpdated;

        // 設為90天前的時間
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -90);
        String agoDateString = df.format(calendar.getTime());
        // Fallback when the group has no rows: 90 days back, in the same layout as the stored
        // LastUpdated stamps.
        lastUpdated = agoDateString;

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            String select = "SELECT " + "LastUpdated" + " FROM " + "UrgeMessageInfo" +
                    " WHERE " + "GroupIdF" + " = ?" +
                    " ORDER BY " + "LastUpdated" + " DESC LIMIT 1";

            // SQLite sorts NULL lowest, so DESC returns a non-null LastUpdated whenever the group
            // has one; null comes back only if every row's value is NULL.
            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(groupUniId)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));
            }

            cursor.close();
            db.close();
        }

        return lastUpdated;
    }

    // 更新本機群組的催球訊息資料
    public void updateUrgeRecentlyMsgInfo(String groupUniId, UrgeRecentlyMsgInfo info, String lastUpdated) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Order must match the column list below, indexes 0 to 14. Booleans go in as "1" or
            // "0" to match the == 1 test on read; numbers go in as text and the INTEGER columns
            // convert them.
            String[] params = new String[]{groupUniId,
                    info.getMessId() + "",
                    info.getSenderName(),
                    info.getHaveDays() + "",
                    info.getMessage(),
                    info.getCreateDate(),
                    info.getFlag() + "",
                    info.getHaveMark1() ? "1" : "0",
                    info.getHaveMark2() ? "1" : "0",
                    info.getHaveMark3() ? "1" : "0",
                    info.getMark1Count() + "",
                    info.getMark2Count() + "",
                    info.getMark3Count() + "",
                    info.getRelayCount() + "",
                    lastUpdated
            };

            // MessId is UNIQUE, so an existing row with the same MessId is deleted and this one
            // inserted with a new _id. GroupIdF, SenderName and the other NOT NULL columns have no
            // default, so a null for any of them makes execSQL throw.
            String insert = "INSERT OR REPLACE INTO " + "UrgeMessageInfo" +
                    " (" +
                    "GroupIdF" + ", " +//0
                    "MessId" + ", " +//1
                    "SenderName" + ", " +//2
                    "HaveDays" + ", " +//3
                    "Message" + ", " +//4
                    "CreateDate" + ", " +//5
                    "Flag" + ", " +//6
                    "HaveMark1" + ", " +//7
                    "HaveMark2" + ", " +//8
                    "HaveMark3" + ", " +//9
                    "Mark1Count" + ", " +//10
                    "Mark2Count" + ", " +//11
                    "Mark3Count" + ", " +//12
                    "RelayCount" + ", " +//13
                    "LastUpdated" + ")" +//14
                    " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            db.execSQL(insert, params);

            db.close();
        }
    }

    // 刪除太久以前，本機群組的催球訊息資料
    public void deleteAgedUrgeRecentlyMsgInfo() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -90);
        // The cutoff has only the day part, while LastUpdated holds stamps in yyyy-MM-ddTHH:mm:ss
        // form. The text comparison removes rows from days before the cutoff and keeps any stamp
        // on the cutoff day itself, because it sorts after the bare date.
        String agoDateString = df.format(calendar.getTime());

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            // 刪除太久以前的資料
            db.delete("UrgeMessageInfo", "LastUpdated" + " < ?", new String[]{agoDateString});

            db.close();
        }
    }


    private void createUrgeMessageReplyInfoTable(SQLiteDatabase db) {
        // Dropping first discards every cached reply, so the reply stamp falls back to its fixed
        // value.
        db.execSQL("DROP TABLE IF EXISTS " + "UrgeMessageReplyInfo");
        // ON CONFLICT REPLACE makes a second reply with the same MessId, SenderName and CreateDate
        // overwrite the first. SQLite treats NULLs as distinct in UNIQUE, so replies with a NULL
        // CreateDate never replace one another.
        db.execSQL("CREATE TABLE " + "UrgeMessageReplyInfo" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "MessId" + " INTEGER NOT NULL, " +
                "SenderName" + " TEXT NOT NULL, " +
                "Message" + " TEXT NOT NULL, " +
                "CreateDate" + " TEXT, " +
                "LastUpdated" + " TEXT, " +
                "UNIQUE (" + "MessId" + ", " + "SenderName" + ", " + "CreateDate" + ") ON CONFLICT REPLACE)"
        );
    }

    // 取得本機訊息號的回覆訊息的最後異動時間
    public String getUrgeMessageReplyLastUpdated(String messId) {
        // Fixed fallback returned when this message has no stored replies.
        String lastUpdated = "2009-01-01T00:00:00";

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            String select = "SELECT " + "LastUpdated" + " FROM " + "UrgeMessageReplyInfo" +
                    " WHERE " + "MessId" + " = ?" +
                    " ORDER BY " + "LastUpdated" + " DESC LIMIT 1";

            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(messId)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));
            }

            cursor.close();
            db.close();
        }

        return lastUpdated;
    }

    // 取得本機訊息號的回覆訊息，並依時間降序排序
    public List<Parcelable> getUrgeMessageReplyInfos(String messId, String groupUniId) {
        List<Parcelable> infos = new ArrayList<>();

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Same name and image maps as in getUrgeRecentlyMsgInfos, limited to this group.
            HashMap<String, String> profileImgUrlMap = new HashMap<>();
            HashMap<String, String> nickNameMap = new HashMap<>();

            // 取出本機顯示名稱及頭像網址
            String select = "SELECT " + "UserName" + ", " +
                    "DisplayName" + ", " +
                    "ProfileImgUrl" +
                    " FROM " + "FriendProfile" +
                    " WHERE " + "GroupIdF" + " = ?";

            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(groupUniId)});
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    String username = cursor.getString(cursor.getColumnIndex("UserName"));
                    String nickname = cursor.getString(cursor.getColumnIndex("DisplayName"));
                    String profileImgUrl = cursor.getString(cursor.getColumnIndex("ProfileImgUrl"));

                    profileImgUrlMap.put(username, profileImgUrl);
                    nickNameMap.put(username, nickname);
                }
            }
            cursor.close();

            // 取出本機訊息號的回覆訊息
            select = "SELECT * FROM " + "UrgeMessageReplyInfo" +
                    " WHERE " + "MessId" + " = ?" +
                    " ORDER BY " + "CreateDate" + " DESC";

            // MessId is an INTEGER column; SQLite converts the bound text to a number for the
            // comparison, so "42" matches 42.
            cursor = db.rawQuery(select, new String[]{String.valueOf(messId)});
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    UrgeMessageReplyInfo info = new UrgeMessageReplyInfo();
                    info.setSenderName(cursor.getString(cursor.getColumnIndex("SenderName")));
                    info.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
                    info.setCreateDate(cursor.getString(cursor.getColumnIndex("CreateDate")));
                    // Must come before the name swap below, since the maps are keyed by the raw
                    // SenderName.
                    info.setProfileImgUrl(profileImgUrlMap.get(info.getSenderName()));
                    String nickname = nickNameMap.get(info.getSenderName());
                    if (nickname != null) {
                        info.setSenderName(nickname);
                    }

                    infos.add(info);
                }
            }

            cursor.close();
            db.close();
        }

        return infos;
    }

    // 更新本機訊息號的回覆訊息
    public void updateUrgeMessageReplyInfo(String messId, UrgeMessageReplyInfo info, String lastUpdated) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Order must match the column list below, indexes 0 to 4.
            String[] params = new String[]{
                    messId,
                    info.getSenderName(),
                    info.getMessage(),
                    info.getCreateDate(),
                    lastUpdated
            };

            String insert = "INSERT OR REPLACE INTO " + "UrgeMessageReplyInfo" +
                    " (" +
                    "MessId" + ", " +//0
                    "SenderName" + ", " +//1
                    "Message" + ", " +//2
                    "CreateDate" + ", " +//3
                    "LastUpdated" + ")" +//4
                    " VALUES (?, ?, ?, ?, ?)";

            db.execSQL(insert, params);

            db.close();
        }
    }

    // 刪除太久以前，本機訊息號的回覆訊息
    public void deleteAgedUrgeMessageReplyInfo() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -90);
        // Same day-only cutoff as above: replies stamped on the cutoff day sort after the bare
        // date and are kept.
        String agoDateString = df.format(calendar.getTime());

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            // 刪除太久以前的資料
            db.delete("UrgeMessageReplyInfo", "LastUpdated" + " < ?", new String[]{agoDateString});

            db.close();
        }
    }


    private void createUrgePartnerInfoTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "UrgePartnerInfo");
        // The create has no JoinState, BpReachedRate or BgReachedRate; they exist only once the
        // V13 and V18 alters have run on this table, and the partner read and insert name all
        // three. Rows are unique per (GroupIdF, UserName), so a later insert for the same pair
        // replaces the whole row.
        db.execSQL("CREATE TABLE " + "UrgePartnerInfo" + "("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "GroupIdF" + " TEXT NOT NULL, "
                + "UserName" + " TEXT NOT NULL, "
                + "HaveDays" + " INTEGER NOT NULL, "
                + "FirstWeight" + " NUMERIC, "
                + "TargetWeight" + " NUMERIC, "
                + "LastWeight" + " NUMERIC, "
                + "Reduction" + " NUMERIC, "
                + "ReachedRate" + " NUMERIC, "
                + "TodaySteps" + " INTEGER, "
                + "TodayStepsReachedRate" + " NUMERIC, "
                + "WeekSteps" + " INTEGER, "
                + "WeekStepsReachedRate" + " NUMERIC, "
                + "LastUpdated" + " TEXT, "
                + "UNIQUE (" + "GroupIdF" + ", " + "UserName" + ") ON CONFLICT REPLACE)"
        );
    }

    private void alterJoinStateInUrgePartnerInfoTableV13(SQLiteDatabase db) {
        // ADD leaves existing rows NULL in JoinState, which the partner query accepts. SQLite
        // rejects adding a column that already exists, so this runs once per table.
        db.execSQL("ALTER TABLE " + "UrgePartnerInfo" + " ADD " + "JoinState" + " TEXT");
    }

    private void alterBpBgReachedRateInUrgePartnerInfoTableV18(SQLiteDatabase db) {
        // Existing rows get NULL, which getFloat reads back as 0. Adding either column a second
        // time fails.
        db.execSQL("ALTER TABLE " + "UrgePartnerInfo" + " ADD " + "BpReachedRate" + " NUMERIC");
        db.execSQL("ALTER TABLE " + "UrgePartnerInfo" + " ADD " + "BgReachedRate" + " NUMERIC");
    }

    // 取出本機群組的同儕資訊資料
    public List<Parcelable> getUrgePartnerInfos(String groupUniId) {
        List<Parcelable> infos = new ArrayList<>();

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Same name and image maps as in getUrgeRecentlyMsgInfos, limited to this group.
            HashMap<String, String> profileImgUrlMap = new HashMap<>();
            HashMap<String, String> nickNameMap = new HashMap<>();

            // 取出本機顯示名稱及頭像網址
            String select = "SELECT " + "UserName" + ", " +
                    "DisplayName" + ", " +
                    "ProfileImgUrl" +
                    " FROM " + "FriendProfile" +
                    " WHERE " + "GroupIdF" + " = ?";


            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(groupUniId)});
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    String username = cursor.getString(cursor.getColumnIndex("UserName"));
                    String nickName = cursor.getString(cursor.getColumnIndex("DisplayName"));
                    String profileImgUrl = cursor.getString(cursor.getColumnIndex("ProfileImgUrl"));

                    profileImgUrlMap.put(username, profileImgUrl);
                    nickNameMap.put(username, nickName);
                }
            }
            cursor.close();

            // 取出本機群組的同儕資訊資料
            select = "SELECT * FROM " + "UrgePartnerInfo" +
                    " WHERE " + "GroupIdF" + " = ?" +
                    " AND (" + "JoinState" + " = 'A' OR " + "JoinState" + " ISNULL)" +
                    " ORDER BY " + "TodaySteps" + " DESC"
                    + ", " + "WeekSteps" + " DESC"
                    + ", " + "UserName" + " DESC";

            // NULL JoinState rows are kept along with 'A', which covers rows stored before the V13
            // column existed and inserts with a null join state. Ties in TodaySteps fall back to
            // WeekSteps, then UserName, all descending.
            cursor = db.rawQuery(select, new String[]{String.valueOf(groupUniId)});
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    UrgePartnerInfo info = new UrgePartnerInfo();
                    info.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
                    info.setHaveDays(cursor.getInt(cursor.getColumnIndex("HaveDays")));
                    // getFloat returns 0 for NULL, so missing weights and rates come back as 0,
                    // not as absent.
                    info.setFirstWeight(cursor.getFloat(cursor.getColumnIndex("FirstWeight")));
                    info.setTargetWeight(cursor.getFloat(cursor.getColumnIndex("TargetWeight")));
                    info.setLastWeight(cursor.getFloat(cursor.getColumnIndex("LastWeight")));
                    info.setReduction(cursor.getFloat(cursor.getColumnIndex("Reduction")));
                    info.setReachedRate(cursor.getFloat(cursor.getColumnIndex("ReachedRate")));
                    info.setTodaySteps(cursor.getInt(cursor.getColumnIndex("TodaySteps")));
                    info.setTodayStepsReachedRate(cursor.getFloat(cursor.getColumnIndex("TodayStepsReachedRate")));
                    info.setWeekSteps(cursor.getInt(cursor.getColumnIndex("WeekSteps")));
                    info.setWeekStepsReachedRate(cursor.getFloat(cursor.getColumnIndex("WeekStepsReachedRate")));
                    info.setJoinState(cursor.getString(cursor.getColumnIndex("JoinState")));
                    // Must come before the name swap below, since the maps are keyed by the raw
                    // UserName.
                    info.setProfileImgUrl(profileImgUrlMap.get(info.getUserName()));
                    info.setBpReachedRate(cursor.getFloat(cursor.getColumnIndex("BpReachedRate")));
                    info.setBgReachedRate(cursor.getFloat(cursor.getColumnIndex("BgReachedRate")));

                    String nickName = nickNameMap.get(info.getUserName());
                    if (nickName != null) {
                        info.setUserName(nickName);
                    }

                    infos.add(info);
                }
            }

            cursor.close();
            db.close();
        }

        return infos;
    }

    // 取得本機群組的同儕資訊的最後異動時間
    public String getUrgePartnerLastUpdated(String groupUniId) {
        // Fixed fallback returned when the group has no partner rows.
        String lastUpdated = "2009-01-01T00:00:00";

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            String select = "SELECT " + "LastUpdated" + " FROM " + "UrgePartnerInfo" +
                    " WHERE " + "GroupIdF" + " = ?" +
                    " ORDER BY " + "LastUpdated" + " DESC LIMIT 1";

            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(groupUniId)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));
            }

            cursor.close();
            db.close();
        }

        return lastUpdated;
    }

    // 更新本機群組的同儕資訊資料
    public void updateUrgePartnerInfo(String groupUniId, UrgePartnerInfo info, String lastUpdated) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Order must match the column list below, indexes 0 to 15; JoinState and LastUpdated
            // come before the two V18 rates. Floats are written with Java's toString, e.g. 62.5f
            // becomes "62.5".
            String[] params = new String[]{groupUniId,
                    info.getUserName(),
                    info.getHaveDays() + "",
                    info.getFirstWeight() + "",
                    info.getTargetWeight() + "",
                    info.getLastWeight() + "",
                    info.getReduction() + "",
                    info.getReachedRate() + "",
                    info.getTodaySteps() + "",
                    info.getTodayStepsReachedRate() + "",
                    info.getWeekSteps() + "",
                    info.getWeekStepsReachedRate() + "",
                    info.getJoinState(),
                    lastUpdated,
                    info.getBpReachedRate() + "",
                    info.getBgReachedRate() + ""
            };

            // (GroupIdF, UserName) is unique with REPLACE, so this overwrites the partner's
            // previous row in that group.
            String insert = "INSERT OR REPLACE INTO " + "UrgePartnerInfo" +
                    " (" +
                    "GroupIdF" + ", " +//0
                    "UserName" + ", " +//1
                    "HaveDays" + ", " +//2
                    "FirstWeight" + ", " +//3
                    "TargetWeight" + ", " +//4
                    "LastWeight" + ", " +//5
                    "Reduction" + ", " +//6
                    "ReachedRate" + ", " +//7
                    "TodaySteps" + ", " +//8
                    "TodayStepsReachedRate" + ", " +//9
                    "WeekSteps" + ", " +//10
                    "WeekStepsReachedRate" + ", " +//11
                    "JoinState" + ", " +//12
                    "LastUpdated" + ", " +//13
                    "BpReachedRate" + ", " +//14
                    "BgReachedRate" + ")" +//15
                    " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            db.execSQL(insert, params);

            db.close();
        }
    }


    private void createUrgeFriendProfileTable(SQLiteDatabase db) {
        // Dropping first discards every cached profile; until rows return, readers show raw user
        // names with no image URL.
        db.execSQL("DROP TABLE IF EXISTS " + "FriendProfile");
        db.execSQL("CREATE TABLE " + "FriendProfile" + "("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "GroupIdF" + " TEXT NOT NULL, "
                + "UserName" + " TEXT NOT NULL, "
                + "DisplayName" + " TEXT, "
                + "ProfileImgUrl" + " TEXT, "
                + "LastUpdated" + " TEXT, "
                + "UNIQUE (" + "GroupIdF" + ", " + "UserName" + ") ON CONFLICT REPLACE)"
        );
    }

    private void alterJoinStateInFriendProfileTableV13(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + "FriendProfile" + " ADD " + "JoinState" + " TEXT");
    }

    // 取得本機群組的好友 profile 的最後異動時間
    public String getUrgeFriendProfileLastUpdated(String groupUniId) {
        // Fixed fallback returned when the group has no stored profiles.
        String lastUpdated = "2009-01-01T00:00:00";

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            String select = "SELECT " + "LastUpdated" +
                    " FROM " + "FriendProfile" +
                    " WHERE " + "GroupIdF" + " = ?" +
                    " ORDER BY " + "LastUpdated" + " DESC LIMIT 1";

            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(groupUniId)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));
            }

            cursor.close();
            db.close();
        }

        return lastUpdated;
    }

    // 更新本機群組的好友 profile 資料
    public void updateUrgeFriendProfile(String groupUniId, String username, String nickName, String profileImgUrl, String joinState, String lastUpdated) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Order matches the column list below. A null nickName stores NULL, and readers then
            // fall back to the raw UserName.
            String[] params = new String[]{groupUniId, username, nickName, profileImgUrl, joinState, lastUpdated};

            // Replaces any row for the same (GroupIdF, UserName); the LastUpdated written here is
            // what getUrgeFriendProfileLastUpdated returns.
            String insert = "INSERT OR REPLACE INTO " + "FriendProfile" +
                    " (" +
                    "GroupIdF" + ", " +//0
                    "UserName" + ", " +//1
                    "DisplayName" + ", " +//2
                    "ProfileImgUrl" + ", " +//3
                    "JoinState" + ", " +//4
                    "LastUpdated" + ")" +//5
                    " VALUES (?, ?, ?, ?, ?, ?)";

            db.execSQL(insert, params);

            db.close();
        }
    }


    /**
     * 資料庫操作
     */

    /**
     * The constant names are stored as ItemName text in UrgeLastUpdated; renaming one leaves
     * earlier rows unreachable.
     */
    public enum UrgeDataItem {
        UrgeMessageList, UrgeFriendList, UrgeStepRank
    }

    /**
     * Create table UrgeGroupInfo
     */
    private void createUrgeGroupInfoTable(SQLiteDatabase db) {
        String sql;

        //--------------------------- Create Table -------------------------------
        sql = "DROP TABLE IF EXISTS UrgeGroupInfo";
        db.execSQL(sql);

        sql = "CREATE TABLE UrgeGroupInfo("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "GroupIdF TEXT NOT NULL UNIQUE, "
                + "GroupName TEXT NOT NULL, "
                + "Pwd TEXT, "
                + "CreateDate TEXT, "
                + "LastUpdated TEXT)";
        db.execSQL(sql);
    }

    /**
     * Upgrade database (V13): alter table UrgeGroupInfo, add JoinState, MemberCount
     */
    private void alterJoinStateMemberCountInUrgeGroupInfoTableV13(SQLiteDatabase db) {
        String sql;

        //--------------------------- Alter Table -------------------------------
        sql = "ALTER TABLE UrgeGroupInfo ADD JoinState TEXT";
        db.execSQL(sql);

        sql = "ALTER TABLE UrgeGroupInfo ADD MemberCount INTEGER";
        db.execSQL(sql);
    }

    //---------------------------------------- Table UrgeGroupInfo ----------------------------------------

    /**
     * 將從Webservice取得的群組訊息，存入資料庫
     *
     * @param groupInfos 群組訊息
     */
    public void updateUrgeGroupInfo(List<UrgeGroup> groupInfos) {
        // Every method locks on the literal "DB_LOCK". Java interns string literals, so all
        // methods share one monitor. Each method closes the database before releasing it, so no
        // thread keeps using a connection another thread has closed.
        synchronized ("DB_LOCK") {
            // getReadableDatabase is used for writes here; it normally returns the same writable
            // database that getWritableDatabase gives.
            SQLiteDatabase db = this.getReadableDatabase();

            for (UrgeGroup groupInfo : groupInfos) {
                // GroupIdF is UNIQUE, so REPLACE deletes the old row and inserts a new one with a
                // new _id. Every other column is rewritten from the object.
                String sql = "INSERT OR REPLACE INTO UrgeGroupInfo "
                        + "(GroupIdF, GroupName, Pwd, CreateDate, JoinState, MemberCount, LastUpdated) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?)";
                db.execSQL(sql,
                        new String[]{groupInfo.GroupIdF, groupInfo.GroupName, groupInfo.Pwd, groupInfo.CreateDate, groupInfo.JoinState, groupInfo.MemberCount + "", groupInfo.LastUpdated});

                //如果JoinState為“D”，則刪除該群組之MsgList、Friend等資料
                if (groupInfo.JoinState.equals("D")) {
                    String[] groupArgs = new String[]{String.valueOf(groupInfo.GroupIdF)};
                    db.execSQL("DELETE FROM UrgeMessageInfo WHERE GroupIdF = ?", groupArgs);
                    db.execSQL("DELETE FROM UrgePartnerInfo WHERE GroupIdF = ?", groupArgs);
                    db.execSQL("DELETE FROM FriendProfile WHERE GroupIdF = ?", groupArgs);
                    db.execSQL("DELETE FROM StepRank WHERE GroupIdF = ?", groupArgs);
                }
            }

            db.close();
        }
    }

    /**
     * 由資料庫取得群組訊息
     *
     * @return 群組訊息
     */
    public List<UrgeGroup> getUrgeGroupInfos() {
        List<UrgeGroup> groupInfos = new ArrayList<UrgeGroup>();
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Groups in any state other than "A" are hidden, including "D". Rows whose JoinState
            // is NULL are still listed.
            String sql = "SELECT * FROM UrgeGroupInfo WHERE (JoinState = 'A' OR JoinState ISNULL) ORDER BY GroupName ASC";
            Cursor cursor = db.rawQuery(sql, null);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                UrgeGroup groupInfo = new UrgeGroup();
                groupInfo.GroupIdF = cursor.getString(cursor.getColumnIndex("GroupIdF"));
                groupInfo.GroupName = cursor.getString(cursor.getColumnIndex("GroupName"));
                groupInfo.Pwd = cursor.getString(cursor.getColumnIndex("Pwd"));
                groupInfo.CreateDate = cursor.getString(cursor.getColumnIndex("CreateDate"));
                groupInfo.JoinState = cursor.getString(cursor.getColumnIndex("JoinState"));
                groupInfo.MemberCount = cursor.getInt(cursor.getColumnIndex("MemberCount"));
                groupInfo.LastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));

                groupInfos.add(groupInfo);
            }

            cursor.close();
            db.close();
        }

        return groupInfos;
    }

    /**
     * 由資料庫取得群組訊息的最新LastUpdated
     *
     * @return 最新LastUpdated日期
     */
    public String getUrgeGroupLastUpdated() {
        String lastUpdated;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // LastUpdated is text, so ORDER BY finds the latest only while every value uses the
            // same fixed-width format as the fallback below. Groups marked "D" are included.
            String sql = "SELECT LastUpdated FROM UrgeGroupInfo ORDER BY LastUpdated DESC LIMIT 1";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));
            } else
                lastUpdated = "2009-01-01T00:00:00";
            cursor.close();
            db.close();
        }
        return lastUpdated;
    }

    /**
     * 刪除群組訊息 (將JoinState設為“D”)
     */
    public void deleteUrgeGroup(String groupIdF) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // This only flags the group. Its messages, partners, friend profiles and step ranks
            // stay until updateUrgeGroupInfo receives the group with JoinState "D".
            String sql = "UPDATE UrgeGroupInfo SET JoinState = 'D' WHERE GroupIdF = ?";
            db.execSQL(sql, new String[]{String.valueOf(groupIdF)});
            db.close();
        }
    }

    //---------------------------------------- Table StepRank ----------------------------------------

    private void createStepRankTable(SQLiteDatabase db) {
        String sql;

        //------------------ Create Table -----------------
        sql = "DROP TABLE IF EXISTS StepRank";
        db.execSQL(sql);

        sql = "CREATE TABLE StepRank("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "GroupIdF TEXT NOT NULL, "
                + "UserName TEXT, "
                + "Steps INTEGER, "
                + "StartDate TEXT, "
                + "EndDate TEXT, "
                + "LastUpdated TEXT, "
                + "UNIQUE (GroupIdF, UserName, StartDate, EndDate) ON CONFLICT REPLACE)";
        db.execSQL(sql);
    }

    /**
     * Upgrade database (V13): alter table StepRank, add JoinState
     */
    private void alterJoinStateInStepRankTableV13(SQLiteDatabase db) {
        // Like the group alter, this runs only once per database; existing rank rows get a NULL
        // JoinState.
        String sql = "ALTER TABLE StepRank ADD JoinState TEXT";
        db.execSQL(sql);
    }

    /**
     * get urge group step rank from db
     *
     * @param urgeGroupId his urgeGroupId
     * @param startDate   start date
     * @param endDate     end date
     * @return list of StepRank
     */
    public List<StepRank> getUrgeStepRanks(String urgeGroupId, String startDate, String endDate) {
        List<StepRank> stepRanks = new ArrayList<StepRank>();
        synchronized ("DB_LOCK")
        {
            SQLiteDatabase db = this.getReadableDatabase();

            // Profiles are loaded first so each rank row can take its display name and image from
            // memory. A user without a profile shows the UserName and a null image URL.
            Map<String, String> map_userName2ProfileImgURL = new HashMap<String, String>();
            Map<String, String> map_userName2DisplayName = new HashMap<String, String>();
            String sql = "SELECT UserName, DisplayName, ProfileImgUrl FROM FriendProfile WHERE GroupIdF = ?";
            Cursor acttemp = db.rawQuery(sql, new String[]{String.valueOf(urgeGroupId)});
            if (acttemp.getCount() > 0) {
                for (int j = 0; j < acttemp.getCount(); j++) {
                    acttemp.moveToPosition(j);
                    String userName = acttemp.getString(acttemp.getColumnIndex("UserName"));
                    String displayName = acttemp.getString(acttemp.getColumnIndex("DisplayName"));
                    String imgUrl = acttemp.getString(acttemp.getColumnIndex("ProfileImgUrl"));
                    map_userName2ProfileImgURL.put(userName, imgUrl);
                    map_userName2DisplayName.put(userName, displayName);
                }
            }
            acttemp.close();

            // Only ranks for exactly this period are read, highest steps first.
            sql = "SELECT * FROM StepRank WHERE GroupIdF = ? AND StartDate = ? AND EndDate = ? ORDER BY StepRank.Steps DESC";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(urgeGroupId), String.valueOf(startDate), String.valueOf(endDate)});

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String userName = cursor.getString(cursor.getColumnIndex("UserName"));
                int steps = cursor.getInt(cursor.getColumnIndex("Steps"));
                String joinState = cursor.getString(cursor.getColumnIndex("JoinState"));
                String imgURL = map_userName2ProfileImgURL.get(userName);

                String displayUserName = map_userName2DisplayName.get(userName);
                stepRanks.add(new StepRank(displayUserName != null ? displayUserName : userName, imgURL, steps, joinState));
            }
            cursor.close();
            db.close();
        }

        return stepRanks;
    }

    /**
     * get StepRank table last updated date in db
     *
     * @param urgeGroupId his urge group id
     * @param startDate   his start date
     * @param endDate     his end date
     * @return last update date in StepRank table
     */
    public String getUrgeStepRankLastUpdated(String urgeGroupId, String startDate, String endDate) {
        synchronized ("DB_LOCK")
        {
            String lastUpdated;
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "SELECT LastUpdated FROM StepRank WHERE GroupIdF = ? AND StartDate = ? AND EndDate = ? ORDER BY LastUpdated DESC LIMIT 1";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(urgeGroupId), String.valueOf(startDate), String.valueOf(endDate)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));
            } else
                lastUpdated = "2009-01-01T00:00:00";
            cursor.close();
            db.close();
            return lastUpdated;
        }
    }

    /**
     * update urge step rank data in db
     *
     * @param urgeGroupId his urge group id
     * @param startDate   his start date
     * @param endDate     his end date
     * @param stepRanks   his step ranks data
     * @param lastUpdated last update date
     */
    public void updateUrgeStepRanks(String urgeGroupId, String startDate, String endDate, List<StepRank> stepRanks, String lastUpdated) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            // Every row gets the same lastUpdated. Users missing from the list keep their old rows
            // for this period.
            for (StepRank stepRank : stepRanks) {
                String sql = "INSERT OR REPLACE INTO StepRank "
                        + "(GroupIdF, UserName, Steps, StartDate, EndDate, JoinState, LastUpdated) VALUES " +
                        "(?, ?, ?, ?, ?, ?, ?)";
                db.execSQL(sql,
                        new String[]{urgeGroupId, stepRank._UserName, stepRank._Steps + "", startDate, endDate, stepRank._JoinState, lastUpdated});
            }

            db.close();
        }
    }

    /**
     * 刪除EndDate超過90天的StepRank資料
     */
    public void deleteAgedStepRank() {
        // The cutoff is today minus 90 days as yyyy-MM-dd, computed outside the lock. EndDate is
        // compared as text, so it must use the same form. An EndDate 91 days back sorts below the
        // cutoff and is deleted; one exactly 90 days back equals it and stays.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -90);
        String beforeDate = dateFormat.format(cal.getTime());

        synchronized ("DB_LOCK")
        {
            SQLiteDatabase db = this.getWritableDatabase();

            db.delete("StepRank", "EndDate < ? ", new String[]{beforeDate});

            db.close();
        }
    }

    //---------------------------------------- Table UrgeLastUpdated ----------------------------------------

    private void createLastUpdatedTableV13(SQLiteDatabase db) {
        String sql;

        //------------------ Create Table -----------------
        sql = "DROP TABLE IF EXISTS UrgeLastUpdated";
        db.execSQL(sql);

        sql = "CREATE TABLE UrgeLastUpdated("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "GroupIdF TEXT, "
                + "ItemName TEXT, "
                + "StartDate TEXT DEFAULT NULL, "
                + "EndDate TEXT DEFAULT NULL, "
                + "LastUpdated TEXT, "
                + "UNIQUE (GroupIdF, ItemName, StartDate, EndDate) ON CONFLICT REPLACE)";
        db.execSQL(sql);
    }

    /**
     * Get last update date time for urge data
     *
     * @param urgeGroupId urge group id
     * @param dataName    define UrgeDataItem item
     * @param startDate   his start date
     * @param endDate     his end date
     * @return the latest date time for urge data, or an empty string if none
     */
    public String getUrgeLastUpdated(String urgeGroupId, UrgeDataItem dataName, String startDate, String endDate) {
        synchronized ("DB_LOCK")
        {
            // Returns "" when no row matches, unlike the group and StepRank lookups, which fall
            // back to a fixed early date.
            String lastUpdated = "";
            SQLiteDatabase db = this.getReadableDatabase();
            // StartDate and EndDate are compared with =, which never matches NULL. String.valueOf
            // turns a null argument into the text "null", so callers pass the same non-null dates
            // that were stored.
            String sql = "SELECT LastUpdated FROM UrgeLastUpdated WHERE GroupIdF = ? AND ItemName = ? AND StartDate = ? AND EndDate = ? ORDER BY LastUpdated DESC LIMIT 1";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(urgeGroupId), String.valueOf(dataName), String.valueOf(startDate), String.valueOf(endDate)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastUpdated = cursor.getString(cursor.getColumnIndex("LastUpdated"));
            }

            cursor.close();
            db.close();
            return lastUpdated;
        }
    }

    /**
     * Update OR Replace urge data last updated to database
     */
    public void updateUrgeLastUpdated(String urgeGroupId, UrgeDataItem dataName, String startDate, String endDate, String lastUpdated) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "INSERT OR REPLACE INTO UrgeLastUpdated "
                    + "(GroupIdF, ItemName, StartDate, EndDate, LastUpdated) VALUES " +
                    "(?, ?, ?, ?, ?)";
            db.execSQL(sql,
                    new String[]{urgeGroupId, dataName + "", startDate, endDate, lastUpdated});
            db.close();
        }
    }

    //-------------------------------------------- Table HeartRate --------------------------------------
    /**
     * create heart rate table in db
     */
    private void createHeartRateTableV15(SQLiteDatabase db) {
        String sql;

        //-----------HeartRate------------
        sql = "DROP TABLE IF EXISTS HeartRate";
        db.execSQL(sql);
        sql = "CREATE TABLE HeartRate (" +
                "heartrate_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "heartrate_UserId INTEGER NOT NULL, " +
                "heartrate_Date TEXT, " +
                "heartrate_ValueArray TEXT, " +
                "heartrate_UploadFlag INTEGER, " +
                "heartrate_ServerId INTEGER, " +
                "heartrate_LastUpdate TEXT, " +
                "FOREIGN KEY (heartrate_UserId) REFERENCES u_User (u_UserId));";
        db.execSQL(sql);

        //-----------HeartRateTemp------------
        sql = "DROP TABLE IF EXISTS HeartRateTemp";
        db.execSQL(sql);
        sql = "CREATE TABLE HeartRateTemp (" +
                "heartrate_temp_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "heartrate_temp_UserId INTEGER NOT NULL, " +
                "heartrate_temp_Date TEXT, " +
                "heartrate_temp_ValueArray TEXT, " +
                "heartrate_temp_UploadFlag INTEGER, " +
                "heartrate_temp_ServerId INTEGER, " +
                "heartrate_temp_LastUpdate TEXT, " +
                "FOREIGN KEY (heartrate_temp_UserId) REFERENCES u_User (u_UserId));";
        db.execSQL(sql);
    }

    /**
     * Add or update heart rate in heart rate table in db
     *
     * @param heartRateRecord an object of heart rate record
     */
    public void addOrUpdateHeartRateRecord(HeartRateRecord heartRateRecord) {
        synchronized ("DB_LOCK")
        {
            SQLiteDatabase db = this.getReadableDatabase();

            String sql = "SELECT * FROM HeartRate WHERE " +
                    "heartrate_UserId ='" + heartRateRecord.getUserId() + "' AND " +
                    "heartrate_Date = ?";

            try {
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(heartRateRecord.getHeartRateDate())});
                // Check is value in database
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String[] hisHRArray = cursor.getString(cursor.getColumnIndex("heartrate_ValueArray")).split(",");
                    String[] newHRArray = heartRateRecord.getHeartRateValueArray().split(",");
                    String newHRString = "";

                    // Update heart rate array string; "-1" keeps the stored value
                    for (int i = 0; i < hisHRArray.length; i++) {
                        String eachHR;
                        if (!newHRArray[i].equals("-1")) {
                            eachHR = newHRArray[i];

                            // Merge HR array string
                            if (newHRString.length() == 0)
                                newHRString = eachHR;
                            else
                                newHRString = newHRString + "," + eachHR;
                        } else {
                            eachHR = hisHRArray[i];

                            // Merge HR array string
                            if (newHRString.length() == 0)
                                newHRString = eachHR;
                            else
                                newHRString = newHRString + "," + eachHR;
                        }
                    }

                    // Update ContentValue in database
                    ContentValues values = new ContentValues();
                    values.put("heartrate_ValueArray", newHRString);
                    values.put("heartrate_ServerId", heartRateRecord.getServerId());
                    values.put("heartrate_LastUpdate", heartRateRecord.getLastUpdate());
                    // An update keeps heartrate_UploadFlag as stored; only a newly inserted row
                    // takes the record's flag.
                    int updatCount = db.update("HeartRate", values, "heartrate_UserId = ? AND heartrate_Date = ?", new String[]{String.valueOf(heartRateRecord.getUserId()), heartRateRecord.getHeartRateDate()});
                    Log.d("DatabaseHelper", "HR DB update result=" + updatCount + " " + heartRateRecord.getHeartRateDate() + " " + newHRString);

                } else {
                    // Insert ContentValue to database
                    ContentValues values = new ContentValues();
                    values.put("heartrate_UserId", heartRateRecord.getUserId());
                    values.put("heartrate_Date", heartRateRecord.getHeartRateDate());
                    values.put("heartrate_ValueArray", heartRateRecord.getHeartRateValueArray());
                    values.put("heartrate_ServerId", heartRateRecord.getServerId());
                    values.put("heartrate_UploadFlag", heartRateRecord.getUploadFlag());
                    values.put("heartrate_LastUpdate", heartRateRecord.getLastUpdate());
                    db.insert("HeartRate", null, values);
                    Log.d("DatabaseHelper", "HR DB insert " + heartRateRecord.getHeartRateDate() + " " + heartRateRecord.getHeartRateValueArray());

                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            db.close();
        }
    }

    /**
     * Copy the HeartRateTemp rows of a user into the HeartRate table, merging values of existing dates
     *
     * @param userId      a user's id
     * @param useMinusOne true if "-1" marks an unused temp value, otherwise "0"
     */
    public void copyHeartRateTempToHeartRateRecord(int userId, boolean useMinusOne) {
        synchronized ("DB_LOCK")
        {
            SQLiteDatabase db = this.getReadableDatabase();

            // Temp rows are read newest date first. HeartRateTemp is not emptied here, so calling
            // again repeats the same merge.
            String sql = "SELECT * FROM HeartRateTemp WHERE " +
                    "heartrate_temp_UserId ='" + userId + "' ORDER BY " +
                    "heartrate_temp_Date DESC";

            Cursor cursor = db.rawQuery(sql, null);
            // moveToFirst is false when the user has no temp rows, so nothing is copied.
            if (cursor.moveToFirst()) {
                do {
                    sql = "SELECT * FROM HeartRate WHERE " +
                            "heartrate_UserId ='" + userId + "' AND " +
                            "heartrate_Date = ?";
                    Cursor cursor2 = db.rawQuery(sql, new String[]{String.valueOf(cursor.getString(cursor.getColumnIndex("heartrate_temp_Date")))});

                    if (cursor2.getCount() > 0) {
                        cursor2.moveToFirst();
                        String[] hisHRArray = cursor2.getString(cursor2.getColumnIndex("heartrate_ValueArray")).split(",");
                        String[] newHRArray = cursor.getString(cursor.getColumnIndex("heartrate_temp_ValueArray")).split(",");
                        String newHRString = "";

                        // Update heart rate array string
                        String notUseValue = "0";
                        if (useMinusOne)
                            notUseValue = "-1";
                        // The temp array needs at least as many values as the stored one. No
                        // exception is caught in this method, so a shorter array ends the copy
                        // before the database is closed.
                        for (int i = 0; i < hisHRArray.length; i++) {
                            String eachHR;
                            if (!newHRArray[i].equals(notUseValue)) {
                                eachHR = newHRArray[i];

                                // Merge HR array string
                                if (newHRString.length() == 0)
                                    newHRString = eachHR;
                                else
                                    newHRString = newHRString + "," + eachHR;
                            } else {
                                eachHR = hisHRArray[i];

                                // Merge HR array string
                                if (newHRString.length() == 0)
                                    newHRString = eachHR;
                                else
                                    newHRString = newHRString + "," + eachHR;
                            }
                        }

                        // Update ContentValue in database
                        ContentValues values = new ContentValues();
                        // On a merge heartrate_ServerId stays as stored, while UploadFlag and
                        // LastUpdate come from the temp row.
                        values.put("heartrate_ValueArray", newHRString);
                        values.put("heartrate_UploadFlag", cursor.getString(cursor.getColumnIndex("heartrate_temp_UploadFlag")));
                        values.put("heartrate_LastUpdate", cursor.getString(cursor.getColumnIndex("heartrate_temp_LastUpdate")));
                        int updatCount = db.update("HeartRate", values, "heartrate_UserId = ? AND heartrate_Date = ?", new String[]{String.valueOf(userId), cursor.getString(cursor.getColumnIndex("heartrate_temp_Date"))});
                        Log.d("DatabaseHelper", "HR DB update result=" + updatCount + " " + cursor.getString(cursor.getColumnIndex("heartrate_temp_Date")) + " " + cursor.getString(cursor.getColumnIndex("heartrate_temp_ValueArray")));

                    } else {
                        // Insert ContentValue to database
                        ContentValues values = new ContentValues();
                        // Values are copied as text; the INTEGER affinity of the target columns
                        // turns numeric text back into numbers.
                        values.put("heartrate_UserId", cursor.getString(cursor.getColumnIndex("heartrate_temp_UserId")));
                        values.put("heartrate_Date", cursor.getString(cursor.getColumnIndex("heartrate_temp_Date")));
                        values.put("heartrate_ValueArray", cursor.getString(cursor.getColumnIndex("heartrate_temp_ValueArray")));
                        values.put("heartrate_ServerId", cursor.getString(cursor.getColumnIndex("heartrate_temp_ServerId")));
                        values.put("heartrate_UploadFlag", cursor.getString(cursor.getColumnIndex("heartrate_temp_UploadFlag")));
                        values.put("heartrate_LastUpdate", cursor.getString(cursor.getColumnIndex("heartrate_temp_LastUpdate")));
                        db.insert("HeartRate", null, values);
                        Log.d("DatabaseHelper", "HR DB insert " + cursor.getString(cursor.getColumnIndex("heartrate_temp_Date")) + " " + cursor.getString(cursor.getColumnIndex("heartrate_temp_ValueArray")));

                    }

                    cursor2.close();

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
    }


    /**
     * Count those not uploaded heart rate records by user_id
     *
     * @param user_id a user's id
     * @return a count of not uploaded heartrate records
     */
    public int getNotUploadHeartRateRecordCountByUserId(int user_id) {
        int count;
        synchronized ("DB_LOCK")
        {
            SQLiteDatabase db = getWritableDatabase();

            Cursor cursor =
                    db.query("HeartRate",
                            // Columns
                            new String[]{"heartrate_Id"},
                            // Where
                            "heartrate_UserId = ? AND " +
                                    "( heartrate_ServerId = 0 OR " +
                                    "heartrate_UploadFlag = 1 )",
                            // Where column's value
                            new String[]{String.valueOf(user_id)},
                            null, null, null);

            count = cursor.getCount();

            cursor.close();
            db.close();
        }
        return count;
    }

    /**
     * Get those not uploaded heart rate records by user_id
     *
     * @param user_id a user's id
     * @return an array of not uploaded heartrate records
     */
    public HeartRateRecord[] getNotUploadHeartRateRecordByUserId(int user_id) {
        HeartRateRecord[] heartRateRecords;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = getWritableDatabase();

            // Same filter as the count method, oldest dates first, so the array length equals that
            // count at the time of the query.
            String sql = "SELECT * FROM " + "HeartRate" + " WHERE " +
                    "heartrate_UserId = " + user_id + " AND " +
                    "( heartrate_ServerId = 0 OR heartrate_UploadFlag = 1 )" +
                    " ORDER BY heartrate_Date ASC ";
            Cursor cursor = db.rawQuery(sql, null);
            int count = cursor.getCount();
            heartRateRecords = new HeartRateRecord[count];

            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                heartRateRecords[i] = new HeartRateRecord(
                        cursor.getInt(cursor.getColumnIndex("heartrate_Id")),
                        user_id,
                        cursor.getString(cursor.getColumnIndex("heartrate_Date")),
                        cursor.getString(cursor.getColumnIndex("heartrate_ValueArray")),
                        cursor.getInt(cursor.getColumnIndex("heartrate_ServerId")),
                        cursor.getInt(cursor.getColumnIndex("heartrate_UploadFlag")),
                        cursor.getString(cursor.getColumnIndex("heartrate_LastUpdate"))
                );
            }

            cursor.close();
            db.close();
        }
        return heartRateRecords;
    }

    /**
     * Update json result to heartrate record
     *
     * @param DBHeartRateId the id which is in db heartrate table
     * @param newServerId   new server id which is from server
     * @param uploadFlag    the upload flag(0 is upload successfully, 1 is unsuccessfully)
     */
    public void updateJsonHeartRateRecord(String DBHeartRateId, String newServerId, String uploadFlag) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("heartrate_ServerId", newServerId);
            values.put("heartrate_UploadFlag", uploadFlag);
            // DBHeartRateId is the local heartrate_Id. The row leaves the not-uploaded set only
            // once its server id is nonzero and its flag is not 1.
            db.update("HeartRate", values, "heartrate_Id = ?", new String[]{DBHeartRateId});
            db.close();
        }
    }

    /**
     * Update json result to heartrate record
     *
     * @param DBHeartRateId the id which is in db heartrate table
     * @param newServerId   new server id which is from server
     * @param uploadFlag    the upload flag(0 is upload successfully, 1 is unsuccessfully)
     * @param newLastUpdate new last update
     */
    public void updateJsonHeartRateRecordLastUpdate(String DBHeartRateId, String newServerId, String uploadFlag, String newLastUpdate) {
        synchronized ("DB_LOCK")
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("heartrate_ServerId", newServerId);
            values.put("heartrate_UploadFlag", uploadFlag);
            values.put("heartrate_LastUpdate", newLastUpdate);
            db.update("HeartRate", values, "heartrate_Id = ?", new String[]{DBHeartRateId});
            db.close();
        }
    }


    /**
     * SQLite access for heart rate, reminder, alarm clock and last-server-version data. Every public
     * accessor locks on the literal "DB_LOCK". Java interns string literals, so all of these blocks
     * share one monitor and never run at the same time.
     */

	//user heart_rate
	public HeartRateRecord[] getHeartRateDataInTimeIntervalByUserId(int userId,String startDate,String endDate) {
		HeartRateRecord[] records = null;
		// The sort order rides at the end of the selection text. query() puts it after WHERE, and
		// its own orderBy argument is null here.
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;
			StringBuilder selection = new StringBuilder();
			List<String> selectionArgs = new ArrayList<>();
			selection.append("heartrate_UserId");
			selection.append(" ='");
			// userId is an int, so quoting it here cannot break the statement. The date bounds
			// below go through bind arguments instead.
			selection.append(userId);
			selection.append("'");

			// A bound is applied only when the string is exactly 10 characters long. Any other
			// length, including an empty string, drops that limit. The comparison is textual, so
			// stored dates sort in character order.
			if(startDate.length()==10) {
				selection.append(" AND ");
				selection.append("heartrate_Date");
				selection.append(" >= ?");
				selectionArgs.add(startDate);
			}
			if(endDate.length()==10) {
				selection.append(" AND ");
				selection.append("heartrate_Date");
				selection.append(" <= ?");
				selectionArgs.add(endDate);
			}

			selection.append(" ORDER BY ");
			selection.append("heartrate_Date");
			selection.append(" ASC");
			cursor = db.query("HeartRate", new String[] { "*" }, selection.toString(), selectionArgs.toArray(new String[0]), null, null, null);
			// If nothing matches, this yields a zero-length array, not null.
			records = new HeartRateRecord[cursor.getCount()];
			for (int i=0; i<records.length; i++) {
				cursor.moveToPosition(i);
				records[i] = new HeartRateRecord(
						cursor.getInt(cursor.getColumnIndex("heartrate_Id")),
						userId,
						cursor.getString(cursor.getColumnIndex("heartrate_Date")),
						cursor.getString(cursor.getColumnIndex("heartrate_ValueArray")),
						cursor.getInt(cursor.getColumnIndex("heartrate_ServerId")),
						cursor.getInt(cursor.getColumnIndex("heartrate_UploadFlag")),
						cursor.getString(cursor.getColumnIndex("heartrate_LastUpdate")));
				Log.d("DatabaseHelper", records[i].getHeartRateDate()+" "+records[i].getHeartRateValueArray());
			}
			cursor.close();
			db.close();
		}
		return records;
	}
	/**
	 * Merges a value list into the existing HeartRateTemp row for the same date and user, or
	 * inserts a new row.
	 */
	public void addOrUpdateHeartRateRecordTemp(HeartRateRecord record) {
		String oldVal = "";
		boolean exist = false;

		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = null;

			cursor = db.rawQuery("SELECT heartrate_temp_ValueArray FROM HeartRateTemp WHERE heartrate_temp_Date = ? AND heartrate_temp_UserId = ?",
					new String[] { String.valueOf(record.getHeartRateDate()), String.valueOf(record.getUserId()) });
			// Only the first matching row is read, and its stored list becomes the base for the
			// merge.
			if (cursor.getCount() > 0) {
				exist = true;
				cursor.moveToFirst();
				oldVal = cursor.getString(cursor.getColumnIndex("heartrate_temp_ValueArray"));

			}
			cursor.close();

			if (exist) {
				// get old and new HR ValueArray
				// new HR ValueArray = (新生成的Data)
				// a "-1" entry in the new array keeps the stored value at that position
				String[] oldArray = oldVal.split(",");
				String[] newArray = record.getHeartRateValueArray().split(",");

				String mixVal = "";
				// The loop runs over the stored list's length. The new list needs at least that
				// many entries, or newArray[i] throws. Extra new entries are dropped. For example,
				// stored "70,72,75" and new "-1,80,-1" give "70,80,75".
				for (int i = 0; i < oldArray.length; i++) {
					if (!(newArray[i]).equals("-1")) {
						if (mixVal.length() == 0)
							mixVal = newArray[i];
						else
							mixVal = mixVal + "," + newArray[i];
					} else {
						if (mixVal.length() == 0)
							mixVal = oldArray[i];
						else
							mixVal = mixVal + "," + oldArray[i];
					}
				}

				// The record passed in is changed in place, so the caller sees the merged list
				// afterwards.
				record.setHeartRateValueArray(mixVal);
				ContentValues values = new ContentValues();
				values.put("heartrate_temp_ValueArray", record.getHeartRateValueArray());
				values.put("heartrate_temp_UploadFlag", record.getUploadFlag());
				values.put("heartrate_temp_LastUpdate", record.getLastUpdate());

				// updating row
				int res = db.update("HeartRateTemp",
						values,
						"heartrate_temp_Date" + " = ?",
						new String[] { record.getHeartRateDate()});
				Log.d("DatabaseHelper", "HR TEMP DB update result=" + res + " " + record.getHeartRateDate() + " " + record.getHeartRateValueArray());

			} else {
				ContentValues values = new ContentValues();
				values.put("heartrate_temp_UserId", record.getUserId());
				values.put("heartrate_temp_Date", record.getHeartRateDate());
				values.put("heartrate_temp_ValueArray", record.getHeartRateValueArray());
				values.put("heartrate_temp_ServerId", record.getServerId());
				values.put("heartrate_temp_UploadFlag", record.getUploadFlag());
				values.put("heartrate_temp_LastUpdate", record.getLastUpdate());

				// inserting row
				db.insert("HeartRateTemp", null, values);
				Log.d("DatabaseHelper", "HR TEMP DB insert " + record.getHeartRateDate() + " " + record.getHeartRateValueArray());
			}

			db.close();

		}
	}
	/**
	 * Only the id column is fetched, because only the row count is needed.
	 */
	public int getHeartRateRecordTempCountByUserId(int userId){
		int count=0;
		synchronized("DB_LOCK"){
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = null;
			cursor = db.query("HeartRateTemp",new String[]{"heartrate_temp_Id"},"heartrate_temp_UserId"+" = ? ",new String[]{String.valueOf(userId)},null,null,null);
			count= cursor.getCount();
			cursor.close();
			db.close();
		}
		return count;
	}
	public void deleteHeartRateRecordTemp(int userId) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getWritableDatabase();
			// userId is an int, so concatenating it into the statement yields a plain number.
			String T = "DELETE FROM HeartRateTemp WHERE heartrate_temp_UserId = " + userId;
			db.execSQL(T);
			db.close();
		}
	}

	//about call reminder
	public void createCallReminderTableV17(SQLiteDatabase db) {
		String TABLE_REMINDER = "CallReminder";
		String REMINDER_ID = "reminder_Id";
		String REMINDER_ISOPEN = "reminder_IsOpen";
		String REMINDER_UPLOADED = "reminder_Uploaded";
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDER);
		String CREATE_REMINDER_TABLE = "CREATE TABLE " + TABLE_REMINDER + " ("
				+ REMINDER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ REMINDER_ISOPEN + " INTEGER, "
				+ REMINDER_UPLOADED + " INTEGER);";
		db.execSQL(CREATE_REMINDER_TABLE);
		db.execSQL("INSERT INTO " + TABLE_REMINDER + " VALUES(1,1,0);");
	}
	public void updateCallReminderSetting(int isOpen) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("reminder_IsOpen", isOpen);
			// Each change to the setting writes reminder_Uploaded back to 0.
			values.put("reminder_Uploaded", 0);
			db.update("CallReminder", values, "reminder_Id = ? ", new String[]{"1"});
			db.close();
		}
	}
	public int getCallReminderSetting() {
		// Returns 1 when the table has no row, the same value as the seeded default.
		int isOpen = 1;
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM CallReminder", null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				isOpen = cursor.getInt(cursor.getColumnIndex("reminder_IsOpen"));
			}
			cursor.close();
			db.close();
		}
		return isOpen;
	}

	//alarm clock view
	public void createAlarmClockTableV17(SQLiteDatabase db) {
		String TABLE_ALARM_CLOCK = "AlarmClock";
		String CLOCK_ID = "clock_Id";
		String CLOCK_NUMBER = "clock_Number";
		String CLOCK_ISOPEN = "clock_IsOpen";
		String CLOCK_SHOCKTIME = "clock_ShockTime";
		String CLOCK_WEEKS = "clock_Weeks";
		String CLOCK_HOUR = "clock_Hour";
		String CLOCK_MINUTE = "clock_Minute";
		String CLOCK_UPLOADED = "clock_Uploaded";
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM_CLOCK);
		String CREATE_CLOCK_TABLE = "CREATE TABLE " + TABLE_ALARM_CLOCK + " ("
				+ CLOCK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CLOCK_NUMBER + " INTEGER, "
				+ CLOCK_ISOPEN + " INTEGER, "
				+ CLOCK_SHOCKTIME + " INTEGER, "
				+ CLOCK_WEEKS + " TEXT, "
				+ CLOCK_HOUR + " INTEGER, "
				+ CLOCK_MINUTE + " INTEGER, "
				+ CLOCK_UPLOADED + " INTEGER);";
		db.execSQL(CREATE_CLOCK_TABLE);
		db.execSQL("INSERT INTO " + TABLE_ALARM_CLOCK + " VALUES(1,1,0,30,'1,2,3,4,5,6,7',8,0,0);");
		db.execSQL("INSERT INTO " + TABLE_ALARM_CLOCK + " VALUES(2,2,0,30,'1,2,3,4,5,6,7',8,0,0);");
		db.execSQL("INSERT INTO " + TABLE_ALARM_CLOCK + " VALUES(3,3,0,30,'1,2,3,4,5,6,7',8,0,0);");
	}
	/**
	 * Returns null for any clock number without a row, which after seeding is anything outside 1
	 * to 3.
	 */
	public AlarmClockRecord getAlarmClockSetting(int clockNumber) {
		AlarmClockRecord record = null;
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM AlarmClock WHERE clock_Number = ?", new String[]{String.valueOf(clockNumber)});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				record = new AlarmClockRecord(
						cursor.getInt(cursor.getColumnIndex("clock_Number")),
						cursor.getInt(cursor.getColumnIndex("clock_IsOpen")),
						cursor.getInt(cursor.getColumnIndex("clock_ShockTime")),
						cursor.getString(cursor.getColumnIndex("clock_Weeks")),
						cursor.getInt(cursor.getColumnIndex("clock_Hour")),
						cursor.getInt(cursor.getColumnIndex("clock_Minute")),
						cursor.getInt(cursor.getColumnIndex("clock_Uploaded")));
			}
			cursor.close();
			db.close();
		}
		return record;
	}
	public void updateAlarmClockSetting(AlarmClockRecord record) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("clock_IsOpen", record.getClockIsOpen());
			values.put("clock_ShockTime", record.getClockShockTime());
			values.put("clock_Weeks", record.getClockWeeks());
			values.put("clock_Hour", record.getClockHour());
			values.put("clock_Minute", record.getClockMinute());
			values.put("clock_Uploaded", record.getClockUploaded());
			// Rows are matched by clock_Number, not clock_Id. A number with no row updates nothing
			// and inserts nothing.
			db.update("AlarmClock", values, "clock_Number = ? ", new String[]{String.valueOf(record.getClockNumber())});
			db.close();
		}
	}

	//Reminder table
	private void createReminderSettingTableV18(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS ReminderSetting");
		db.execSQL("CREATE TABLE ReminderSetting (ReminderId INTEGER PRIMARY KEY AUTOINCREMENT, Type TEXT, Times INTEGER, Uploaded INTEGER);");
	}
	/**
	 * Returns 0 when no row exists for the type.
	 */
	public int getReminderSetting(String type) {
		int times=0;
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM ReminderSetting WHERE Type = ?", new String[]{String.valueOf(type)});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				times = cursor.getInt(cursor.getColumnIndex("Times"));
			}
			cursor.close();
			db.close();
		}
		return times;
	}
	/**
	 * Looks up by Type and updates by the ReminderId of the first match. Without a match it
	 * inserts a new row. The cursor is closed in both branches before writing.
	 */
	public void addorUpdateReminderSetting(String type, int times, int uploaded) {
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM ReminderSetting WHERE Type = ?", new String[]{String.valueOf(type)});
			if (cursor.getCount() > 0) {
				Log.d("DatabaseHelper", "addReminderSetting update type=" + type + " times=" + times);
				cursor.moveToFirst();
				//判斷有沒有這項計時器在，有的話直接更新就好
				int id = cursor.getInt(cursor.getColumnIndex("ReminderId"));
				cursor.close();
				ContentValues v = new ContentValues();
				v.put("Times", times);
				v.put("Uploaded", uploaded);
				db.update("ReminderSetting", v, "ReminderId = ? ",
						new String[]{String.valueOf(id)});
			} else {
				cursor.close();
				Log.d("DatabaseHelper", "addReminderSetting insert type=" + type + " times=" + times);
				ContentValues v = new ContentValues();
				v.put("Type", type);
				v.put("Times", times);
				v.put("Uploaded", uploaded);

				// inserting row
				db.insert("ReminderSetting", null, v);
			}
			db.close();
		}
	}

	/**
	 * TYPE has no unique constraint. Keeping one row per type relies on the select-then-insert
	 * done under the lock in the add-or-update methods.
	 */
	private void createLastServerVersionTable(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS lastSetverVersion");
		db.execSQL("CREATE TABLE lastSetverVersion (" +
				"TYPE" + " TEXT, "+
				"VERSION" +" TEXT);");
	}
	public void addOrUpdateMeasureServerVersion(String newVersion){
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT * FROM lastSetverVersion WHERE "+
					"TYPE"+ " ='"+"MeasureRecord"+"'",null);
			// The cursor is checked only for its count. It stays open through the write and is
			// closed afterwards.
			if(c.getCount()>0){
				ContentValues values = new ContentValues();
				values.put("VERSION",newVersion);
				db.update("lastSetverVersion",values,"TYPE= ?",new String[]{"MeasureRecord"});
			}
			else{
				ContentValues values = new ContentValues();
				values.put("TYPE","MeasureRecord");
				values.put("VERSION",newVersion);
				db.insert("lastSetverVersion", null, values);
			}
			c.close();
			db.close();
		}
	}
	public String getMeasureLastServerVersion(){
		// Returns an empty string when no version is stored for this type.
		String version = "";
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT VERSION FROM lastSetverVersion WHERE " +
					"TYPE" + " ='" + "MeasureRecord" + "'", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				version = c.getString(c.getColumnIndex("VERSION"));
			}
			c.close();
			db.close();
		}
		return version;
	}

	//血壓紀錄
	public void addOrUpdateBPServerVersion(String newVersion){
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT * FROM lastSetverVersion WHERE "+
					"TYPE"+ " ='"+"BPRecord"+"'",null);
			if(c.getCount()>0){
				ContentValues values = new ContentValues();
				values.put("VERSION",newVersion);
				db.update("lastSetverVersion",values,"TYPE= ?",new String[]{"BPRecord"});
			}
			else{
				ContentValues values = new ContentValues();
				values.put("TYPE","BPRecord");
				values.put("VERSION",newVersion);
				db.insert("lastSetverVersion", null, values);
			}
			c.close();
			db.close();
		}
	}
	public String getBPLastServerVersion(){
		// Returns an empty string when no BPRecord version is stored.
		String version = "";
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT VERSION FROM lastSetverVersion WHERE " +
					"TYPE" + " ='" + "BPRecord" + "'", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				version = c.getString(c.getColumnIndex("VERSION"));
			}
			c.close();
			db.close();
		}
		return version;
	}

	//血糖量測紀錄
	public void addOrUpdateGLUServerVersion(String newVersion){
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT * FROM lastSetverVersion WHERE "+
					"TYPE"+ " ='"+"GLURecord"+"'",null);
			if(c.getCount()>0){
				ContentValues values = new ContentValues();
				values.put("VERSION",newVersion);
				int res = db.update("lastSetverVersion",values,"TYPE = ?",new String[]{"GLURecord"});
				Log.d("DatabaseHelper","GLUVersion update result: "+res);
			}
			else{
				ContentValues values = new ContentValues();
				values.put("TYPE","GLURecord");
				values.put("VERSION",newVersion);
				db.insert("lastSetverVersion", null, values);
				Log.d("DatabaseHelper","GLUVersion insert");
			}
			c.close();
			db.close();
		}
	}
	public String getGLULastServerVersion(){
		// Returns an empty string when no GLURecord version is stored.
		String version = "";
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT VERSION FROM lastSetverVersion WHERE " +
					"TYPE" + " ='" + "GLURecord" + "'", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				version = c.getString(c.getColumnIndex("VERSION"));
			}
			c.close();
			db.close();
		}
		return version;
	}

	//饮食纪录
	public void addOrUpdateMealServerVersion(String newVersion){
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT * FROM lastSetverVersion WHERE "+
					"TYPE"+ " ='"+"mealRecord"+"'",null);
			if(c.getCount()>0){
				ContentValues values = new ContentValues();
				values.put("VERSION",newVersion);
				db.update("lastSetverVersion",values,"TYPE = ?",new String[]{"mealRecord"});
			}
			else{
				ContentValues values = new ContentValues();
				values.put("TYPE","mealRecord");
				values.put("VERSION",newVersion);
				db.insert("lastSetverVersion", null, values);
			}
			c.close();
			db.close();
		}
	}
	public String getMealLastServerVersion(){
		// Returns an empty string when no mealRecord version is stored.
		String version = "";
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT VERSION FROM lastSetverVersion WHERE " +
					"TYPE" + " ='" + "mealRecord" + "'", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				version = c.getString(c.getColumnIndex("VERSION"));
			}
			c.close();
			db.close();
		}
		return version;
	}

	public void addOrUpdateWeekCommentLastServerVersion(String newVersion){
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getWritableDatabase();
			// TYPE is included in the values, so the update rewrites it with the same text. The
			// insert branch needs it too.
			ContentValues values = new ContentValues();
			values.put("TYPE", "WeekCommentRecord");
			values.put("VERSION", newVersion);
			Cursor c = null;
			try {
				c = db.query("lastSetverVersion", new String[]{"VERSION"},"TYPE" + " = ?", new String[]{"WeekCommentRecord"}, null, null, null, "1");
				if (c.getCount() > 0) {
					db.update("lastSetverVersion", values,"TYPE" + " = ?", new String[]{"WeekCommentRecord"});
				} else {
					db.insert("lastSetverVersion", null, values);
				}
			} catch (Exception e) {
				Log.d("DatabaseHelper","addOrUpdateWeekCommentLastServerVersion error: "+e.toString());
			} finally {
				if(c != null) {
					c.close();
				}
				db.close();
			}
		}
	}
	public String getWeekCommentLastServerVersion(){
		// Unlike the other getters, this one defaults to "0". It also returns that default when
		// the query throws, because the exception is only logged.
		String version = "0";
		synchronized ("DB_LOCK") {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = null;
			try {
				c = db.query("lastSetverVersion", new String[]{"VERSION"},"TYPE" + " = ?", new String[]{"WeekCommentRecord"}, null, null, null, "1");

				if (c.getCount() > 0) {
					c.moveToFirst();
					version = c.getString(c.getColumnIndex("VERSION"));
				}
			} catch (Exception e) {
				Log.d("DatabaseHelper","getWeekCommentLastServerVersion error: "+e.toString());
			} finally {
				if(c != null) {
					c.close();
				}
				db.close();
			}
		}
		return version;
	}


    /**
     * Keeps app settings, point records, point rules and server version markers in SQLite. Each public
     * method serializes on the shared "DB_LOCK" literal and closes the database before it returns.
     */

    /**
     * Return nurseQA last server version
     */
    public String getNurseQALastServerVersion(){
        // "0" is returned both when no NurseQARecord row exists and when the query throws, because
        // errors are only logged.
        String result = "0";
        // The lock is a string literal, and Java interns literals, so every synchronized
        // ("DB_LOCK") block shares one lock object across the whole process, not just within this
        // helper. Every method here opens and closes the database inside it, so one method never
        // closes the handle while another is still using it.
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query("lastSetverVersion",
                        new String[]{"VERSION"},
                        "TYPE = ?",
                        new String[]{"NurseQARecord"},
                        null, null, null, "1");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getString(cursor.getColumnIndex("VERSION"));
                }
                cursor.close();
                // Nulling the cursor tells the finally block it is already closed, so it is not
                // closed twice.
                cursor = null;
            } catch (Exception e) {
                Log.d("DatabaseHelper", "getNurseQaLastServerVersion error: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
                db = null;
            }

            return result;
        }
    }

    /**
     * Add or update nurseQA last server version
     */
    public void addOrUpdateNurseQALastServerVersion(String version){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("TYPE", "NurseQARecord");
            values.put("VERSION", version);
            Cursor cursor = null;

            try {
                cursor  =  db.query("lastSetverVersion",
                        new String[]{"VERSION"},
                        "TYPE = ?",
                        new String[]{"NurseQARecord"},
                        null, null, null, "1");
                // The existence check and the write run under the same lock, so two callers cannot
                // both insert a NurseQARecord row. Only one row per TYPE is kept this way, since
                // the table itself does not enforce it.
                if (cursor.getCount() > 0){
                    db.update("lastSetverVersion", values,
                            "TYPE = ?",
                            new String[]{"NurseQARecord"});
                }
                else {
                    db.insert("lastSetverVersion", null, values);
                }
                cursor.close();
                cursor = null;

            } catch (Exception e) {
                Log.d("DatabaseHelper", "addOrUpdateNurseQALastServerVersion error: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
                db = null;
            }
        }
    }

    //************** Screen Mode Setting Start **************
    private void createScreenModeTableV22(SQLiteDatabase db) {
        // Dropping first discards any existing setting. Calling this during an upgrade resets the
        // value to the seed.
        db.execSQL("DROP TABLE IF EXISTS ScreenMode");
        db.execSQL("CREATE TABLE ScreenMode (" +
                "ScreenMode_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ScreenMode_IsOpen INTEGER, " +
                "ScreenMode_Uploaded INTEGER" +
                ");");
        // Seeds row 1 as open and not uploaded. The update methods only touch ScreenMode_Id 1, so
        // without this row they change nothing, raise no error, and the getter keeps returning its
        // default.
        db.execSQL("INSERT INTO ScreenMode " + "VALUES(" + "1,1,0);");
    }

    public void updateScreenModeSetting(int openStatus){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ScreenMode_IsOpen", openStatus);
            // Each change sets the uploaded flag back to 0, so the row reads as not yet uploaded
            // until something else sets it again.
            values.put("ScreenMode_Uploaded", 0);

            // Only row 1 is updated. If that row is missing, nothing changes and no error is
            // raised.
            db.update("ScreenMode", values,
                    "ScreenMode_Id = ? ",
                    new String[]{"1"});
            db.close();
        }
    }

    public int getScreenModeSetting(){
        // The default of 1 matches the seeded ScreenMode_IsOpen value, so an empty table reads the
        // same as a fresh one.
        int returnValue = 1;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM ScreenMode", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                returnValue = cursor.getInt(cursor.getColumnIndex("ScreenMode_IsOpen"));
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }
        return returnValue;
    }
    //************** Screen Mode Setting End **************

    //************** Message Reminder Setting Start **************
    private void createMessageReminderTableV22(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS MessageReminder");
        db.execSQL("CREATE TABLE MessageReminder (" +
                "MessageReminder_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "MessageReminder_IsOpen INTEGER, " +
                "MessageReminder_Uploaded INTEGER" +
                ");");
        db.execSQL("INSERT INTO MessageReminder " + "VALUES(" + "1,1,0);");
    }

    public void updateMessageReminderSetting(int openStatus){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("MessageReminder_IsOpen", openStatus);
            values.put("MessageReminder_Uploaded", 0);

            db.update("MessageReminder", values,
                    "MessageReminder_Id = ? ",
                    new String[]{"1"});
            db.close();
        }
    }

    public int getMessageReminderSetting(){
        int returnValue = 1;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM MessageReminder", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                returnValue = cursor.getInt(cursor.getColumnIndex("MessageReminder_IsOpen"));
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }
        return returnValue;
    }
    //************** Message Reminder Setting End **************

    //************** Wearing Style Setting Start **************
    private void createWearingStyleTableV22(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS WearingStyle");
        db.execSQL("CREATE TABLE WearingStyle (" +
                "WearingStyle_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "WearingStyle_IsOpen INTEGER, " +
                "WearingStyle_Uploaded INTEGER" +
                ");");
        db.execSQL("INSERT INTO WearingStyle " + "VALUES(" + "1,1,0);");
    }

    public void updateWearingStyleSetting(int openStatus){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("WearingStyle_IsOpen", openStatus);
            values.put("WearingStyle_Uploaded", 0);

            db.update("WearingStyle", values,
                    "WearingStyle_Id = ? ",
                    new String[]{"1"});
            db.close();
        }
    }

    public int getWearingStyleSetting(){
        int returnValue = 1;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM WearingStyle", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                returnValue = cursor.getInt(cursor.getColumnIndex("WearingStyle_IsOpen"));
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }
        return returnValue;
    }
    //************** Wearing Style Setting End **************

    //************** Heart rate setting Start **************
    private void createHeartRateEnTableV22(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS HeartRateEn");
        db.execSQL("CREATE TABLE HeartRateEn (" +
                "HeartRateEn_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "HeartRateEn_IsOpen INTEGER, " +
                "HeartRateEn_Uploaded INTEGER" +
                ");");
        db.execSQL("INSERT INTO HeartRateEn " + "VALUES(" + "1,1,0);");
    }

    public void updateHeartRateEnSetting(int openStatus){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("HeartRateEn_IsOpen", openStatus);
            values.put("HeartRateEn_Uploaded", 0);

            db.update("HeartRateEn", values,
                    "HeartRateEn_Id = ? ",
                    new String[]{"1"});
            db.close();
        }
    }

    public int getHeartRateEnSetting(){
        int returnValue = 1;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM HeartRateEn", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                returnValue = cursor.getInt(cursor.getColumnIndex("HeartRateEn_IsOpen"));
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }
        return returnValue;
    }
    //************** Heart rate setting End **************

    //************** sedentary reminder Start **************
    private void createSedentaryReminderTableV22(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS SedentaryReminder");
        db.execSQL("CREATE TABLE SedentaryReminder (" +
                "SedentaryReminder_Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "SedentaryReminder_IsOpen INTEGER, " +
                "SedentaryReminder_StartTime INTEGER, " +
                "SedentaryReminder_EndTime INTEGER, " +
                "SedentaryReminder_Interval INTEGER, " +
                "SedentaryReminder_ShockTime INTEGER, " +
                "SedentaryReminder_Weeks TEXT, " +
                "SedentaryReminder_Uploaded INTEGER" +
                ");");
        // Seed row: disabled, start 6, end 23, interval 30, shock time 30, weeks "1,2,3,4,5,6,7",
        // not uploaded. Weeks is one comma-separated TEXT value, not a separate table.
        db.execSQL("INSERT INTO SedentaryReminder " + "VALUES(" +
                "1,0,6,23,30,30,'1,2,3,4,5,6,7',0);");
    }

    public void updateSedentaryReminderSetting(SedentaryRecord record){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("SedentaryReminder_IsOpen", record.getIsOpen());
            values.put("SedentaryReminder_StartTime", record.getStartTime());
            values.put("SedentaryReminder_EndTime", record.getEndTime());
            values.put("SedentaryReminder_Interval", record.getIntervalTime());
            values.put("SedentaryReminder_ShockTime", record.getShockTime());
            values.put("SedentaryReminder_Weeks", record.getWeeks());
            // Every save sets the uploaded flag back to 0, whatever the record's own flag holds.
            values.put("SedentaryReminder_Uploaded", 0);

            db.update("SedentaryReminder", values,
                    "SedentaryReminder_Id = ? ",
                    new String[]{"1"});
            db.close();
        }
    }

    public SedentaryRecord getSedentaryReminderSetting(){
        // These defaults match the row seeded by createSedentaryReminderTableV22 (off, 6 to 23,
        // 30, 30, all seven days, not uploaded). An empty table therefore reads the same as a
        // freshly created one, and the two must change together.
        SedentaryRecord record = new SedentaryRecord(0,6,23,30,30,"1,2,3,4,5,6,7",0);

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM SedentaryReminder", null);
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();
                int index = 0;

                index = cursor.getColumnIndex("SedentaryReminder_IsOpen");
                int temp1 = cursor.getInt(index);

                index = cursor.getColumnIndex("SedentaryReminder_StartTime");
                int temp2 = cursor.getInt(index);

                index = cursor.getColumnIndex("SedentaryReminder_EndTime");
                int temp3 = cursor.getInt(index);

                index = cursor.getColumnIndex("SedentaryReminder_Interval");
                int temp4 = cursor.getInt(index);

                index = cursor.getColumnIndex("SedentaryReminder_ShockTime");
                int temp5 = cursor.getInt(index);

                index = cursor.getColumnIndex("SedentaryReminder_Weeks");
                String temp6 = cursor.getString(index);

                index = cursor.getColumnIndex("SedentaryReminder_Uploaded");
                int temp7 = cursor.getInt(index);

                record = new SedentaryRecord(temp1,temp2,temp3,temp4,temp5,temp6,temp7);
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }

        return record;

    }
    //************** sedentary reminder End **************

    //************** PointsRecord Start **************

    private void createPointsRecordTable(SQLiteDatabase db) {
        // Dropping first discards every existing points record.
        db.execSQL("DROP TABLE IF EXISTS PointsRecord");
        db.execSQL("CREATE TABLE PointsRecord (" +
                "pr_Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "pr_User TEXT, " +
                "pr_Date TEXT, " +
                "pr_RuleID INTEGER, " +
                "pr_TypeID INTEGER, " +
                "pr_Points INTEGER, " +
                "pr_Reward TEXT, " +
                "pr_Redeem TEXT" +
                ");");
    }

    /**
     * Adds the reward and redeem columns to an older PointsRecord table. It fails with a duplicate
     * column error on a table built by createPointsRecordTable, because that table already has
     * both columns, so it only fits tables created without them.
     */
    private void alterPointsRecordTableV24(SQLiteDatabase db){
        db.execSQL("ALTER TABLE PointsRecord ADD pr_Reward TEXT");
        db.execSQL("ALTER TABLE PointsRecord ADD pr_Redeem TEXT");
    }

    public void insertPoints(PointRecord record){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("pr_User", record.getUserName());
            values.put("pr_RuleID", record.getRuleID());
            values.put("pr_TypeID", record.getTypeID());
            values.put("pr_Points", record.getPoints());
            values.put("pr_Date", record.getDate());

            // pr_Reward and pr_Redeem are not set here, so they stay null for rows inserted this
            // way.
            db.insert("PointsRecord", null, values);
            db.close();
        }

    }

    public PointRecord selectLastPoints(String userName){
        PointRecord result = null;

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // pr_Id is AUTOINCREMENT, so the highest id is the most recently inserted row for this
            // user. Null is returned when the user has none.
            Cursor cursor = db.rawQuery("select * from PointsRecord" +
                    " where pr_User = ? " +
                    " order by pr_Id desc", new String[]{userName});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String user = cursor.getString(cursor.getColumnIndex("pr_User"));
                int ruleID = cursor.getInt(cursor.getColumnIndex("pr_RuleID"));
                int typeID = cursor.getInt(cursor.getColumnIndex("pr_TypeID"));
                int points = cursor.getInt(cursor.getColumnIndex("pr_Points"));
                String date = cursor.getString(cursor.getColumnIndex("pr_Date"));
                result = new PointRecord(user, ruleID, typeID, points, date);
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }

        return result;
    }

    public void addPointsRecord(String user, String points, String reward, String redeem, String date){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = null;
            ContentValues values = new ContentValues();
            values.put("pr_Points", points);
            values.put("pr_Reward", reward);
            values.put("pr_Redeem", redeem);
            values.put("pr_Date", date);

            try {
                // Every row for this user is overwritten, not just the latest one. A new row is
                // inserted only when the user has no rows at all.
                cursor = db.query("PointsRecord", new String[]{"*"}, "pr_User = ?", new String[]{user}, null,null,null);
                if ( cursor.getCount() > 0){
                    db.update("PointsRecord", values, "pr_User = ?", new String[]{user});
                }
                else {
                    db.insert("PointsRecord", null, values);
                }
                cursor.close();
                cursor = null;
            } catch (Exception e) {
                Log.d("DatabaseHelper", "addPointsRecord exception: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
                db = null;
            }
        }
    }

    public ArrayList<String> getPointsRecord(){
        ArrayList<String> result = new ArrayList<>();
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // pr_Date is TEXT, so "desc" compares the strings character by character. The first
            // row is the newest only if the stored dates sort that way as text.
            Cursor cursor = db.rawQuery("select * from PointsRecord order by pr_Date desc", new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Returns one row as four strings in the order points, reward, redeem, date. The
                // list is empty when the table has no rows.
                result.add(cursor.getString(cursor.getColumnIndex("pr_Points")));
                result.add(cursor.getString(cursor.getColumnIndex("pr_Reward")));
                result.add(cursor.getString(cursor.getColumnIndex("pr_Redeem")));
                result.add(cursor.getString(cursor.getColumnIndex("pr_Date")));
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }

        return result;
    }

    public void deletePointRecord() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            // A null where clause deletes every row, for all users.
            db.delete("PointsRecord", null, new String[]{});
            db.close();
        }
    }

    //************** PointsRecord End **************

    //************** PointsRule Start **************

    private void createPointsRuleTable(SQLiteDatabase db) {
        // Dropping first discards all stored rules. ruleID is TEXT here, while PointsRecord keeps
        // its rule id as INTEGER.
        db.execSQL("DROP TABLE IF EXISTS PointsRule");
        db.execSQL("CREATE TABLE PointsRule (" +
                "_Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ruleID TEXT, " +
                "ruleDesc TEXT, " +
                "updateTime TEXT, " +
                "language TEXT" +
                ");");
    }

    public void addOrUpdatePointRule(String ruleID, String ruleDesc, String updateTime, String language){
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            boolean isUpdate = false;
            Cursor cursor = db.rawQuery("select * from PointsRule where ruleID = ? and language = ?",
                    new String[]{ruleID, language});
            // The table has no unique constraint, so this check-then-write under the lock is the
            // only thing that keeps one row per (ruleID, language) pair.
            if (cursor.getCount() > 0) {
                isUpdate = true;
            }
            if (isUpdate) {
                ContentValues values = new ContentValues();
                values.put("ruleDesc", ruleDesc);
                values.put("updateTime", updateTime);
                db.update("PointsRule", values, "ruleID = ? AND language = ?", new String[]{ruleID, language});
            } else {
                ContentValues values = new ContentValues();
                values.put("ruleID", ruleID);
                values.put("ruleDesc", ruleDesc);
                values.put("updateTime", updateTime);
                values.put("language", language);
                db.insert("PointsRule", null, values);
            }
            db.close();
        }
    }

    public String selectLastDateByPointRule(){
        String result = "";

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // updateTime is TEXT, so this returns the greatest string, not a parsed maximum. An
            // empty string is returned when there are no rules.
            Cursor cursor = db.rawQuery("select * from PointsRule" +
                    " order by updateTime desc",
                    new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(cursor.getColumnIndex("updateTime"));
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }

        return result;
    }

    public String getRuleDesc(String ruleID, String language) {
        String result = "";
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from PointsRule" +
                            " where ruleID = ? AND language = ? ",
                    new String[]{ruleID, language});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(cursor.getColumnIndex("ruleDesc"));
            } else {
                // fall back to the English description
                cursor = db.rawQuery("select * from PointsRule" +
                                " where ruleID = ? AND language = ? ",
                        new String[]{ruleID, "en-us"});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getString(cursor.getColumnIndex("ruleDesc"));
                }
            }
            cursor.close();
            cursor = null;
            db.close();
            db = null;
        }

        return result;
    }

    //************** PointsRule End **************

    private void createPointInfoTable(SQLiteDatabase db) {
        // Dropping first discards all stored point info whenever the table is created. Points,
        // dates and type and rule ids are all kept as TEXT here.
        db.execSQL("DROP TABLE IF EXISTS PointInfo");
        db.execSQL("CREATE TABLE PointInfo (" +
                "_Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "serverID INTEGER, " +
                "typeID TEXT, " +
                "ruleID TEXT, " +
                "recordTime TEXT, " +
                "point TEXT, EXPDate TEXT, " +
                "purchaseOrderNumber TEXT, " +
                "versionCol TEXT" +
                ");");
    }


    /**
     * Each method opens the database and closes it before returning. SQLiteOpenHelper reopens it on
     * the next getReadableDatabase or getWritableDatabase call, so no method relies on a connection
     * left open by another.
     */

    /**
     * 新增或更新點數記錄資料
     */
    public void insertOrUpdatePointInfo(PointInfo pointInfo) {
        // "DB_LOCK" is a string literal, and Java interns literals, so every block synchronized on
        // it here shares one monitor. Reads and writes in this class that take the lock run one at
        // a time across threads, and opening and closing the database happens inside that window.
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            String sql = "SELECT * FROM PointInfo WHERE serverID = " + pointInfo.getServerID();
            Cursor cursor = db.rawQuery(sql, new String[]{});

            // A match on serverID means the row already exists. The update leaves serverID alone
            // and overwrites every other field.
            if (cursor.getCount() > 0) {
                ContentValues updatePointValue = new ContentValues();
                updatePointValue.put("typeID", pointInfo.getTypeID());
                updatePointValue.put("ruleID", pointInfo.getRuleID());
                updatePointValue.put("recordTime", pointInfo.getRecordTime());
                updatePointValue.put("point", pointInfo.getPoint());
                updatePointValue.put("EXPDate", pointInfo.getEXPDate());
                updatePointValue.put("purchaseOrderNumber", pointInfo.getPurchaseOrderNumber());
                updatePointValue.put("versionCol", pointInfo.getVersionCol());
                db.update("PointInfo", updatePointValue, "serverID = " + pointInfo.getServerID(), null);
            } else {
                ContentValues insertPointValue = new ContentValues();
                insertPointValue.put("serverID", pointInfo.getServerID());
                insertPointValue.put("typeID", pointInfo.getTypeID());
                insertPointValue.put("ruleID", pointInfo.getRuleID());
                insertPointValue.put("recordTime", pointInfo.getRecordTime());
                insertPointValue.put("point", pointInfo.getPoint());
                insertPointValue.put("EXPDate", pointInfo.getEXPDate());
                insertPointValue.put("purchaseOrderNumber", pointInfo.getPurchaseOrderNumber());
                insertPointValue.put("versionCol", pointInfo.getVersionCol());
                db.insert("PointInfo", null, insertPointValue);
            }

            cursor.close();
            db.close();
        }
    }

    /**
     * 由資料庫取得特定月的點數記錄
     */
    public ArrayList<PointInfo> getPointRecord(String month, String typeID) {
        ArrayList<PointInfo> pointInfoList = new ArrayList<>();

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // substr(recordTime, 1, 7) keeps the first seven characters of recordTime. month must
            // use that same seven-character prefix form, or nothing matches.
            String record = "select * from PointInfo where "
                    + "substr(recordTime, 1, 7) = ? "
                    + "AND typeID = ? order by recordTime desc";
            Cursor cursor = db.rawQuery(record, new String[]{month, typeID});

            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    pointInfoList.add(new PointInfo(cursor.getString(cursor.getColumnIndex("typeID")),
                            cursor.getString(cursor.getColumnIndex("ruleID")),
                            cursor.getString(cursor.getColumnIndex("recordTime")),
                            cursor.getString(cursor.getColumnIndex("point")),
                            cursor.getString(cursor.getColumnIndex("EXPDate")),
                            cursor.getString(cursor.getColumnIndex("purchaseOrderNumber")),
                            cursor.getString(cursor.getColumnIndex("versionCol")),
                            cursor.getInt(cursor.getColumnIndex("serverID"))));
                }
            }

            cursor.close();
            db.close();
        }

        return pointInfoList;
    }

    /**
     * 由資料庫取得所有點數記錄
     */
    public ArrayList<PointInfo> getPointRecord() {
        ArrayList<PointInfo> pointInfoList = new ArrayList<>();

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // Sorted by EXPDate as text, newest first when dates share a fixed-width format.
            String record = "select * from PointInfo order by EXPDate desc";
            Cursor cursor = db.rawQuery(record, new String[]{});

            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    pointInfoList.add(new PointInfo(cursor.getString(cursor.getColumnIndex("typeID")),
                            cursor.getString(cursor.getColumnIndex("ruleID")),
                            cursor.getString(cursor.getColumnIndex("recordTime")),
                            cursor.getString(cursor.getColumnIndex("point")),
                            cursor.getString(cursor.getColumnIndex("EXPDate")),
                            cursor.getString(cursor.getColumnIndex("purchaseOrderNumber")),
                            cursor.getString(cursor.getColumnIndex("versionCol")),
                            cursor.getInt(cursor.getColumnIndex("serverID"))));
                }
            }

            cursor.close();
            db.close();
        }

        return pointInfoList;
    }

    /**
     * 由資料庫取得最新版本更新時間
     */
    public String selectVersionByPointInfo(String month, int typeID) {
        // "0" is returned when no record exists for that month and typeID.
        String lastVersion = "0";

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String record = "select * from PointInfo where "
                    + "substr(recordTime, 1, 7) = ? "
                    + " and typeID = " + typeID + " order by versionCol desc";
            // Only the first row is read, so the result is the highest versionCol under this
            // descending sort.
            Cursor cursor = db.rawQuery(record, new String[]{month});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastVersion = cursor.getString(cursor.getColumnIndex("versionCol"));
            }

            cursor.close();
            db.close();
        }

        return lastVersion;
    }

    /**
     * 由資料庫中取得早於指定時間的資料筆數
     */
    public int recordMoreByPointInfo(String versionDate, int typeID) {
        int returnValue;

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String record = "select * from PointInfo where "
                    + "recordTime <? "
                    + "and typeID = " + typeID + " order by recordTime desc";
            Cursor cursor = db.rawQuery(record, new String[]{versionDate});

            returnValue = cursor.getCount();

            cursor.close();
            db.close();
        }

        return returnValue;
    }

    /**
     * 取得不晚於指定時間的最後一筆記錄時間
     */
    public String lastMonthTimeByPointInfo(String versionDate, int typeID) {
        String returnValue = "";

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String record = "select * from PointInfo where "
                    + "recordTime <= ? "
                    + "and typeID = " + typeID
                    + " order by recordTime desc";
            Cursor cursor = db.rawQuery(record, new String[]{versionDate});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                returnValue = cursor.getString(cursor.getColumnIndex("recordTime"));
            }

            cursor.close();
            db.close();
        }

        return returnValue;
    }

    /**
     * 刪除點數到期資料表並重建
     */
    private void createPointEXPInfoTable(SQLiteDatabase sadb) {
        // Dropping first discards any existing expiry rows and allows the table to be rebuilt with
        // this layout.
        sadb.execSQL("DROP TABLE IF EXISTS PointEXPInfo");
        String createTeam = "CREATE TABLE "
                + "PointEXPInfo ("
                + "_Id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "EXPDate TEXT, "
                + "Points TEXT"
                + ");";
        sadb.execSQL(createTeam);
    }

    /**
     * 新增點數到期資料
     */
    public void addPointEXPInfo(ArrayList<String> expDateList, ArrayList<String> pointsList) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            // The table is emptied before inserting, so it always holds exactly the latest lists
            // given. Two empty lists leave it empty. Rows pair by index: pointsList must be at
            // least as long as expDateList or get(i) throws, and any extra points are ignored.
            db.execSQL("DELETE FROM PointEXPInfo");

            for (int i = 0; i < expDateList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("EXPDate", expDateList.get(i));
                values.put("Points", pointsList.get(i));
                db.insert("PointEXPInfo", null, values);
            }

            db.close();
        }
    }

    /**
     * 由資料庫取得點數到期資訊
     */
    public ArrayList<PointInfo> getPointEXPInfo(String versionDate) {
        ArrayList<PointInfo> pointInfoList = new ArrayList<>();

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String record = "select * from PointEXPInfo where "
                    + "EXPDate > ? "
                    + " order by EXPDate desc";
            // The filter is a strict greater-than, compared as text, so an entry whose EXPDate
            // equals versionDate is left out.
            Cursor cursor = db.rawQuery(record, new String[]{versionDate});

            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // Expiry rows use the two-argument PointInfo constructor, built only from
                    // EXPDate and Points.
                    pointInfoList.add(new PointInfo(cursor.getString(cursor.getColumnIndex("EXPDate")),
                            cursor.getString(cursor.getColumnIndex("Points"))));
                }
            }

            cursor.close();
            db.close();
        }

        return pointInfoList;
    }

    /**
     * 刪除發票前置碼資料表並重建
     */
    private void createPrefixInfoTable(SQLiteDatabase sadb) {
        // Dropping discards every stored prefix, so the table must be filled again afterwards.
        sadb.execSQL("DROP TABLE IF EXISTS PrefixInfo");
        String createTeam = "CREATE TABLE "
                + "PrefixInfo ("
                + "spid TEXT, "
                + "spname TEXT, "
                + "serialnumber TEXT, "
                + "prefix TEXT"
                + ");";
        sadb.execSQL(createTeam);
    }

    /**
     * 新增發票前置碼資料
     */
    public void addPrefixInfoData(String spID, String spName, String serialNumber, String prefix) {
        // PrefixInfo has no key, so calling this twice with the same serialnumber stores two rows.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("spid", spID);
        values.put("spname", spName);
        values.put("serialnumber", serialNumber);
        values.put("prefix", prefix);
        db.insert("PrefixInfo", null, values);
    }

    /**
     * 取得發票號碼前置碼
     */
    public String getPrefix(String serialNumber) {
        String prefix = "";

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "select * from PrefixInfo where serialnumber =?";
            Cursor cursor = db.rawQuery(query, new String[]{serialNumber});
            // With several rows for one serial number, the query has no ORDER BY, so which prefix
            // is returned is unspecified. "" means no row matched.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                prefix = cursor.getString(cursor.getColumnIndex("prefix"));
            }

            cursor.close();
            db.close();
        }

        return prefix;
    }

    /**
     * 清空發票前置碼資料庫
     */
    public void cleanPrefixInfoTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from PrefixInfo");
    }

    private void createWeekCommentTableV28(SQLiteDatabase sqdb) {
        sqdb.execSQL("DROP TABLE IF EXISTS WeekComment");
        String commentQuery = "CREATE TABLE WeekComment (" +
                "CommentId INTEGER PRIMARY KEY, " +
                "Comment TEXT, " +
                "Abstract TEXT, " +
                "QuickSearchId TEXT, " +
                "CommentDate TEXT, " +
                "TxDate TEXT, " +
                "SPUserId TEXT, " +
                "DisplayName TEXT, " +
                "ProfileImgUrl TEXT, " +
                "StarRanking TEXT" +
                ")";
        sqdb.execSQL(commentQuery);
    }

    public void addOrUpdateWeekComment(WeekCommentEntity weekComment) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("CommentId", weekComment.getCommentId());
            values.put("Comment", weekComment.getComment());
            values.put("Abstract", weekComment.getAbstract());
            values.put("QuickSearchId", weekComment.getQuickSearchId());
            values.put("CommentDate", weekComment.getCommentDate());
            values.put("TxDate", weekComment.getTxDate());
            values.put("SPUserId", weekComment.getSpUserId());
            values.put("DisplayName", weekComment.getDisplayName());
            values.put("ProfileImgUrl", weekComment.getProfileImgUrl());
            values.put("StarRanking", weekComment.getStarRanking());

            Cursor cursor = null;
            try {
                // CommentId is the INTEGER PRIMARY KEY, so inserting an id that already exists
                // would fail. The lookup picks update or insert, and the lock keeps another locked
                // writer from adding the same id between the check and the write.
                cursor = db.query(
                        "WeekComment",
                        new String[]{"CommentId"},
                        "CommentId = ?",
                        new String[]{String.valueOf(weekComment.getCommentId())},
                        null,
                        null,
                        null,
                        "1"
                );

                if (cursor.getCount() > 0) {
                    db.update(
                            "WeekComment",
                            values,
                            "CommentId = ?",
                            new String[]{String.valueOf(weekComment.getCommentId())}
                    );
                } else {
                    db.insert(
                            "WeekComment",
                            null,
                            values
                    );
                }
            } catch (Exception e) {
                Log.d("DatabaseHelper", "addOrUpdateWeekComment error: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }
        }
    }

    public WeekCommentEntity getWeekCommentByServerId(int commentId) {
        WeekCommentEntity weekComment = null;

        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = null;
            try {
                cursor = db.query(
                        "WeekComment",
                        new String[]{"CommentId", "Comment", "Abstract", "QuickSearchId", "CommentDate", "TxDate", "SPUserId", "DisplayName", "ProfileImgUrl", "StarRanking"},
                        "CommentId = ?",
                        new String[]{String.valueOf(commentId)},
                        null,
                        null,
                        null,
                        "1"
                );

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    weekComment = new WeekCommentEntity(
                            cursor.getInt(cursor.getColumnIndex("CommentId")),
                            cursor.getString(cursor.getColumnIndex("Comment")),
                            cursor.getString(cursor.getColumnIndex("Abstract")),
                            cursor.getString(cursor.getColumnIndex("QuickSearchId")),
                            cursor.getString(cursor.getColumnIndex("CommentDate")),
                            cursor.getString(cursor.getColumnIndex("TxDate")),
                            cursor.getString(cursor.getColumnIndex("SPUserId")),
                            cursor.getString(cursor.getColumnIndex("DisplayName")),
                            cursor.getString(cursor.getColumnIndex("ProfileImgUrl")),
                            cursor.getString(cursor.getColumnIndex("StarRanking"))
                    );
                }
            } catch (Exception e) {
                Log.d("DatabaseHelper", "getWeekCommentByServerId error: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }
        }

        return weekComment;
    }

    public void updateWeekCommentStarRankingByServerId(int commentId, int ranking) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            // StarRanking is a TEXT column, so the int is stored as text. getSuggestionList reads
            // it back with getString. If no row has this commentId, the update changes nothing and
            // no row is created.
            values.put("StarRanking", ranking);
            try {
                db.update(
                        "WeekComment",
                        values,
                        "CommentId = ?",
                        new String[]{String.valueOf(commentId)}
                );
            } catch (Exception e) {
                Log.d("DatabaseHelper", "updateWeekCommentStarRankingByServerId error: " + e.toString());
            } finally {
                db.close();
            }
        }
    }

    /**
     * 合併每週評語與最上層的護理師問答為建議列表，依日期由新到舊排序；無資料時回傳 null
     */
    public List<SuggestionListEntity> getSuggestionList(String displayName, String profileImgUrl) {
        List<SuggestionListEntity> arraySuggestionList = null;
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            String weekCommentQuery = "SELECT " +
                    "CommentId AS id, " +
                    "Abstract AS title, " +
                    "TxDate AS date, " +
                    "DisplayName AS displayName, " +
                    "ProfileImgUrl AS profileImgUrl, " +
                    "'1' AS isWeekComment, " +
                    "StarRanking AS ranking " +
                    "FROM WeekComment";

            String nurseQAQuery = "SELECT " +
                    "NurseQAId AS id, " +
                    "Question AS title, " +
                    "QuestionDate AS date, " +
                    "? AS displayName, " +
                    "? AS profileImgUrl, " +
                    "'0' AS isWeekComment, " +
                    "'-1' AS ranking " +
                    "FROM NurseQA " +
                    "WHERE AncestorCommentId = 0 " +
                    "AND AncestorNurseQAId = 0";

            // UNION only drops rows that match in every column. isWeekComment is '1' on one side
            // and '0' on the other, and each side's id is its table's primary key, so no rows are
            // merged in practice. ORDER BY applies to the combined result, and it compares date as
            // text across both tables.
            String query = weekCommentQuery + " UNION " + nurseQAQuery + " ORDER BY date DESC";

            Cursor cursor = null;
            try {
                // The two ? placeholders bind in order, first displayName and then profileImgUrl,
                // and the same values go on every NurseQA row. String.valueOf on a null String
                // returns the text "null", so a null name or URL comes back as that text, not as
                // SQL NULL.
                cursor = db.rawQuery(query, new String[]{String.valueOf(displayName), String.valueOf(profileImgUrl)});

                if (cursor.getCount() > 0) {
                    arraySuggestionList = new ArrayList<>();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        arraySuggestionList.add(new SuggestionListEntity(
                                cursor.getInt(cursor.getColumnIndex("id")),
                                cursor.getString(cursor.getColumnIndex("title")),
                                cursor.getString(cursor.getColumnIndex("date")),
                                cursor.getString(cursor.getColumnIndex("displayName")),
                                cursor.getString(cursor.getColumnIndex("profileImgUrl")),
                                cursor.getString(cursor.getColumnIndex("isWeekComment")),
                                cursor.getString(cursor.getColumnIndex("ranking"))
                        ));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.d("DatabaseHelper", "getSuggestionList error: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }
        }

        return arraySuggestionList;
    }

    private void createNurseQATableV28(SQLiteDatabase sqdb) {
        sqdb.execSQL("DROP TABLE IF EXISTS NurseQA");
        String nurseQAQuery = "CREATE TABLE NurseQA (" +
                "NurseQAId INTEGER PRIMARY KEY, " +
                "Question TEXT, " +
                "QuestionDate TEXT, " +
                "Answer TEXT, " +
                "QuickSearchId TEXT, " +
                "AnswerDate TEXT, " +
                "AnswerUserId TEXT, " +
                "DisplayName TEXT, " +
                "ProfileImgUrl TEXT, " +
                "AncestorNurseQAId TEXT, " +
                "AncestorCommentId TEXT, " +
                "HeaderNurseQAId TEXT, " +
                "HeaderCommentId TEXT" +
                ")";
        sqdb.execSQL(nurseQAQuery);
    }

    public void addOrUpdateNurseQA(NurseQAEntity nurseQA) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("NurseQAId", nurseQA.getNurseQAId());
            values.put("Question", nurseQA.getQuestion());
            values.put("QuestionDate", nurseQA.getQuestionDate());
            values.put("Answer", nurseQA.getAnswer());
            values.put("QuickSearchId", nurseQA.getQuickSearchId());
            values.put("AnswerDate", nurseQA.getAnswerDate());
            values.put("AnswerUserId", nurseQA.getAnswerUserId());
            values.put("DisplayName", nurseQA.getDisplayName());
            values.put("ProfileImgUrl", nurseQA.getProfileImgUrl());
            values.put("AncestorNurseQAId", nurseQA.getAncestorNurseQAId());
            values.put("AncestorCommentId", nurseQA.getAncestorCommentId());
            values.put("HeaderNurseQAId", nurseQA.getHeaderNurseQAId());
            values.put("HeaderCommentId", nurseQA.getHeaderCommentId());

            Cursor cursor = null;
            try {
                // NurseQAId is the INTEGER PRIMARY KEY. This upsert follows the same
                // check-then-update-or-insert rule as addOrUpdateWeekComment.
                cursor = db.query(
                        "NurseQA",
                        new String[]{"NurseQAId"},
                        "NurseQAId = ?",
                        new String[]{String.valueOf(nurseQA.getNurseQAId())},
                        null,
                        null,
                        null,
                        "1"
                );

                if (cursor.getCount() > 0) {
                    db.update(
                            "NurseQA",
                            values,
                            "NurseQAId = ?",
                            new String[]{String.valueOf(nurseQA.getNurseQAId())}
                    );
                } else {
                    db.insert(
                            "NurseQA",
                            null,
                            values
                    );
                }
            } catch (Exception e) {
                Log.d("DatabaseHelper", "addOrUpdateNurseQA error: " + e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }
        }
    }


    /**
     * Local store for NurseQA threads, unsent NurseQATemp questions and normal_Msg rows. Every locked
     * method opens its own database handle and closes it before returning.
     */

    //region NurseQA
    public List<NurseQAEntity> getNurseQAListByHeaderCommentId(int headerCommentId) {
        // A string literal is interned, so every block locking on "DB_LOCK" shares one JVM-wide
        // monitor. This is what serializes the open and close of the shared helper across threads.
        synchronized ("DB_LOCK") {
            Cursor cursor = null;
            // Stays null when no row matches, so callers get null rather than an empty list.
            List<NurseQAEntity> nurseQAEntityList = null;
            SQLiteDatabase dbReader = this.getReadableDatabase();
            try {
                // Rows come back oldest id first, which keeps the replies in posting order.
                cursor = dbReader.query(
                        "NurseQA",
                        new String[]{"NurseQAId", "Question", "QuestionDate", "Answer", "QuickSearchId", "AnswerDate", "AnswerUserId", "DisplayName", "ProfileImgUrl", "AncestorNurseQAId", "AncestorCommentId", "HeaderNurseQAId", "HeaderCommentId"},
                        "HeaderCommentId = ?",
                        new String[]{String.valueOf(headerCommentId)},
                        null,
                        null,
                        "NurseQAId ASC");

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    nurseQAEntityList = new ArrayList<>();
                    while (!cursor.isAfterLast()) {
                        nurseQAEntityList.add(new NurseQAEntity(
                                cursor.getInt(cursor.getColumnIndex("NurseQAId")),
                                cursor.getString(cursor.getColumnIndex("Question")),
                                cursor.getString(cursor.getColumnIndex("QuestionDate")),
                                cursor.getString(cursor.getColumnIndex("Answer")),
                                cursor.getString(cursor.getColumnIndex("QuickSearchId")),
                                cursor.getString(cursor.getColumnIndex("AnswerDate")),
                                cursor.getString(cursor.getColumnIndex("AnswerUserId")),
                                cursor.getString(cursor.getColumnIndex("DisplayName")),
                                cursor.getString(cursor.getColumnIndex("ProfileImgUrl")),
                                cursor.getString(cursor.getColumnIndex("AncestorNurseQAId")),
                                cursor.getString(cursor.getColumnIndex("AncestorCommentId")),
                                cursor.getString(cursor.getColumnIndex("HeaderNurseQAId")),
                                cursor.getString(cursor.getColumnIndex("HeaderCommentId"))));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                // A failure inside the loop returns whatever rows were added before it, not null.
                Log.d("DatabaseHelper", "getNurseQAList error: " + ex.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                // Closing here is safe only because other callers hold the same lock. The next
                // call reopens the database through the helper.
                dbReader.close();
            }

            return nurseQAEntityList;
        }
    }

    /**
     * Same mapping as the HeaderCommentId lookup, filtered on HeaderNurseQAId instead. It also
     * returns null when there are no rows or the query fails.
     */
    public List<NurseQAEntity> getNurseQAListByHeaderNurseQAId(int headerNurseQAId) {
        synchronized ("DB_LOCK") {
            Cursor cursor = null;
            List<NurseQAEntity> nurseQAEntityList = null;
            SQLiteDatabase dbReader = this.getReadableDatabase();
            try {
                cursor = dbReader.query(
                        "NurseQA",
                        new String[]{"NurseQAId", "Question", "QuestionDate", "Answer", "QuickSearchId", "AnswerDate", "AnswerUserId", "DisplayName", "ProfileImgUrl", "AncestorNurseQAId", "AncestorCommentId", "HeaderNurseQAId", "HeaderCommentId"},
                        "HeaderNurseQAId = ?",
                        new String[]{String.valueOf(headerNurseQAId)},
                        null,
                        null,
                        "NurseQAId ASC");

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    nurseQAEntityList = new ArrayList<>();
                    while (!cursor.isAfterLast()) {
                        nurseQAEntityList.add(new NurseQAEntity(
                                cursor.getInt(cursor.getColumnIndex("NurseQAId")),
                                cursor.getString(cursor.getColumnIndex("Question")),
                                cursor.getString(cursor.getColumnIndex("QuestionDate")),
                                cursor.getString(cursor.getColumnIndex("Answer")),
                                cursor.getString(cursor.getColumnIndex("QuickSearchId")),
                                cursor.getString(cursor.getColumnIndex("AnswerDate")),
                                cursor.getString(cursor.getColumnIndex("AnswerUserId")),
                                cursor.getString(cursor.getColumnIndex("DisplayName")),
                                cursor.getString(cursor.getColumnIndex("ProfileImgUrl")),
                                cursor.getString(cursor.getColumnIndex("AncestorNurseQAId")),
                                cursor.getString(cursor.getColumnIndex("AncestorCommentId")),
                                cursor.getString(cursor.getColumnIndex("HeaderNurseQAId")),
                                cursor.getString(cursor.getColumnIndex("HeaderCommentId"))));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "getNurseQAList error: " + ex.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                dbReader.close();
            }

            return nurseQAEntityList;
        }
    }

    /**
     * Returns null when the id is absent or the query fails.
     */
    public NurseQAEntity getNurseQAById(int nurseQAId) {
        synchronized ("DB_LOCK") {
            Cursor cursor = null;
            NurseQAEntity nurseQAEntity = null;
            SQLiteDatabase dbReader = this.getReadableDatabase();
            try {
                // The trailing "1" is the LIMIT clause, so at most one row is read.
                cursor = dbReader.query(
                        "NurseQA",
                        new String[]{"NurseQAId", "Question", "QuestionDate", "Answer", "QuickSearchId", "AnswerDate", "AnswerUserId", "DisplayName", "ProfileImgUrl", "AncestorNurseQAId", "AncestorCommentId", "HeaderNurseQAId", "HeaderCommentId"},
                        "NurseQAId = ?",
                        new String[]{String.valueOf(nurseQAId)},
                        null,
                        null,
                        null,
                        "1");

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    nurseQAEntity = new NurseQAEntity(
                            cursor.getInt(cursor.getColumnIndex("NurseQAId")),
                            cursor.getString(cursor.getColumnIndex("Question")),
                            cursor.getString(cursor.getColumnIndex("QuestionDate")),
                            cursor.getString(cursor.getColumnIndex("Answer")),
                            cursor.getString(cursor.getColumnIndex("QuickSearchId")),
                            cursor.getString(cursor.getColumnIndex("AnswerDate")),
                            cursor.getString(cursor.getColumnIndex("AnswerUserId")),
                            cursor.getString(cursor.getColumnIndex("DisplayName")),
                            cursor.getString(cursor.getColumnIndex("ProfileImgUrl")),
                            cursor.getString(cursor.getColumnIndex("AncestorNurseQAId")),
                            cursor.getString(cursor.getColumnIndex("AncestorCommentId")),
                            cursor.getString(cursor.getColumnIndex("HeaderNurseQAId")),
                            cursor.getString(cursor.getColumnIndex("HeaderCommentId")));
                }
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "getNurseQAById error: " + ex.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                dbReader.close();
            }

            return nurseQAEntity;
        }
    }
    //endregion

    //region NurseQATemp
    private void createNurseQATempTableV29(SQLiteDatabase db) {
        // Recreating drops every pending question still in the table.
        db.execSQL("DROP TABLE IF EXISTS " + "NurseQATemp");
        // CreateDate is the primary key, so each pending question is identified by its creation
        // timestamp string.
        db.execSQL("CREATE TABLE " + "NurseQATemp" + " (" +
                "CreateDate" + " TEXT PRIMARY KEY, " +
                "HeaderIsWeekComment" + " TEXT, " +
                "ServerId" + " INTEGER, " +
                "Question" + " TEXT, " +
                "IsUploading" + " TEXT)");
    }

    /**
     * Queues one pending question. Adding the same CreateDate twice keeps the first row and
     * ignores the new values.
     */
    public void addNurseQATemp(String CreateDate, String HeaderIsWeekComment, int ServerId, String Question, String IsUploading) {
        synchronized ("DB_LOCK") {
            Cursor cursor = null;
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("CreateDate", CreateDate);
            cv.put("HeaderIsWeekComment", HeaderIsWeekComment);
            cv.put("ServerId", ServerId);
            cv.put("Question", Question);
            cv.put("IsUploading", IsUploading);
            try {
                cursor = db.query("NurseQATemp",
                        new String[]{"CreateDate"},
                        "CreateDate = ?",
                        new String[]{CreateDate},
                        null,
                        null,
                        null,
                        null);
                // Checking first avoids a primary-key conflict on insert for a CreateDate already
                // queued.
                if (cursor.getCount() == 0) {
                    db.insert("NurseQATemp", null, cv);
                }
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "addNurseQATemp error: " + ex.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }
        }
    }

    /**
     * If no row has this CreateDate, nothing changes and no error is logged.
     */
    public void updateNurseQAStatusByCreateDate(String CreateDate, String IsUploading) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("IsUploading", IsUploading);
            try {
                db.update("NurseQATemp", cv, "CreateDate = ?", new String[]{CreateDate});
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "updateNurseQAStatusByCreateDate error: " + ex.toString());
            } finally {
                db.close();
            }
        }
    }

    public void deleteNurseQATempByCreateDate(String CreateDate) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                db.delete("NurseQATemp", "CreateDate = ?", new String[]{CreateDate});
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "deleteNurseQATempByCreateDate error: " + ex.toString());
            } finally {
                db.close();
            }
        }
    }

    /**
     * Removes the matching question together with any older copies of the same text for the same
     * header and server id.
     */
    public void deleteNurseQATempByData(String CreateDate, String Question, String HeaderIsWeekComment, String ServerId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                // CreateDate is TEXT, so "<=" compares strings. It means "at or before" only while
                // timestamps share one fixed-width, most-significant-first format. ServerId is
                // bound as text, but the INTEGER column's affinity converts it, so "7" matches 7.
                db.delete("NurseQATemp", "HeaderIsWeekComment = ? AND ServerId = ? AND Question = ? AND CreateDate <= ?", new String[]{HeaderIsWeekComment, ServerId, Question, CreateDate});
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "deleteNurseQATempByData error: " + ex.toString());
            } finally {
                db.close();
            }
        }
    }

    /**
     * Returns every queued row for the header and server id, whatever its IsUploading value. Each
     * map holds the keys CreateDate, Question and IsUploading. The result is null when nothing is
     * queued or the query fails.
     */
    public List<HashMap<String, String>> getNotUploadQuestionListByServerId(String HeaderIsWeekComment, int ServerId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        List<HashMap<String, String>> notUploadQuestionList = null;

        try {
            // CreateDate ascending keeps the questions in the order they were written, under the
            // same string-ordering rule as the delete.
            cursor = db.query("NurseQATemp",
                    new String[]{"CreateDate", "Question", "IsUploading"},
                    "HeaderIsWeekComment = ? AND ServerId = ?",
                    new String[]{HeaderIsWeekComment, String.valueOf(ServerId)},
                    null,
                    null,
                    "CreateDate ASC");
            if (cursor.getCount() > 0) {
                notUploadQuestionList = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    HashMap<String, String> question = new HashMap<>();
                    question.put("CreateDate", cursor.getString(cursor.getColumnIndex("CreateDate")));
                    question.put("Question", cursor.getString(cursor.getColumnIndex("Question")));
                    question.put("IsUploading", cursor.getString(cursor.getColumnIndex("IsUploading")));
                    notUploadQuestionList.add(question);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            Log.d("DatabaseHelper", "getNotUploadQuestionListByServerId error: " + ex.toString());
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }

        return notUploadQuestionList;
    }
    //endregion

    //region normal_Msg
    private void createNormalMsgTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "normal_Msg");
        db.execSQL("CREATE TABLE " + "normal_Msg" + " (" +
                "nm_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "nm_recordDate" + " TEXT, " +
                "nm_serverId" + " INTEGER, " +
                "nm_title" + " TEXT, " +
                "nm_content" + " TEXT, " +
                "nm_lastUpdate" + " TEXT, " +
                "nm_updateStatus" + " TEXT, " +
                "nm_isRead" + " INTEGER, " +
                "nm_uploadStatus" + " INTEGER )");
    }

    /**
     * Builds a JSON array of server ids that are read, still marked for upload and not flagged
     * "D". Three such rows give something like "[12,15,40]".
     */
    public String getMsgReadServerId() {
        JSONArray msgReadArray = new JSONArray();
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getReadableDatabase();
            // This is the result when nothing matches or the query fails, so callers always get
            // parseable JSON.
            String msgReadServerId = "[]";
            Cursor cursor = null;

            try {
                // Rows whose nm_updateStatus is NULL are excluded, because "!=" against NULL is
                // never true in SQL.
                cursor = db.query("normal_Msg", new String[]{"nm_serverId"}, "nm_uploadStatus = ? AND nm_isRead > ? AND nm_updateStatus != ?", new String[]{"1", "0", "D"}, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        msgReadArray.put(cursor.getInt(cursor.getColumnIndex("nm_serverId")));
                        cursor.moveToNext();
                    }

                    msgReadServerId = msgReadArray.toString();
                }
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "getMsgReadServerId error: " + ex.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }
            return msgReadServerId;
        }
    }

    /**
     * Resets nm_uploadStatus to 0 for read rows with the given status, which drops them from the
     * read and delete id queries. Only nm_isRead exactly 1 is reset, while the read query accepts
     * any value above 0.
     */
    public void updateUploadStatus(String updateStatus) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues cv = new ContentValues();
                // The INTEGER column stores "0" as the number 0, which is what the "= 1" filters
                // compare against.
                cv.put("nm_uploadStatus", "0");
                db.update("normal_Msg", cv, "nm_updateStatus = ? AND nm_isRead = ?", new String[]{updateStatus, "1"});
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "updateUploadStatus error: " + ex.toString());
            } finally {
                db.close();
            }
        }
    }

    /**
     * JSON array of server ids flagged "D" that are read and still marked for upload. It is "[]"
     * when none match or on error.
     */
    public String getMsgDeleteServerId() {
        JSONArray msgDeleteArray = new JSONArray();
        synchronized ("DB_LOCK") {

            SQLiteDatabase db = this.getReadableDatabase();
            String msgDeleteServerId = "[]";
            Cursor cursor = null;
            try {
                cursor = db.query("normal_Msg", new String[]{"nm_serverId"}, "nm_updateStatus = ? AND nm_uploadStatus = ? AND nm_isRead = ?", new String[]{"D", "1", "1"}, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        msgDeleteArray.put(cursor.getInt(cursor.getColumnIndex("nm_serverId")));
                        cursor.moveToNext();
                    }

                    msgDeleteServerId = msgDeleteArray.toString();
                }
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "getMsgDeleteServerId error: " + ex.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }

            return msgDeleteServerId;
        }
    }

    /**
     * Newest nm_lastUpdate in normal_Msg, or "00" when the table is empty or the query fails.
     */
    public String getLastUpdate() {
        String lastUpdate = "00";
        synchronized ("DB_LOCK") {
            Cursor cursor = null;
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                // DESC on a TEXT column picks the largest string. That is the newest time only if
                // all values share one sortable format.
                cursor = db.query("normal_Msg", new String[]{"nm_lastUpdate"}, null, null, null, null, "nm_lastUpdate DESC", "1");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    lastUpdate = cursor.getString(cursor.getColumnIndex("nm_lastUpdate"));
                }
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "getLastUpdate error: " + ex.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }

            return lastUpdate;
        }
    }

    /**
     * True if at least one normal_Msg row has this server id. A failed query also yields false.
     */
    public boolean selectServerId(int serverId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = null;
            boolean selectFlag = false;
            try {
                // A LIMIT of "1" is enough, since only the existence of a row is tested.
                cursor = db.query("normal_Msg", null, "nm_serverId = ?", new String[]{String.valueOf(serverId)}, null, null, null, "1");
                if (cursor.getCount() > 0) {
                    selectFlag = true;
                }
            } catch (Exception ex) {
                Log.d("DatabaseHelper", "selectServerId error: " + ex.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
                db.close();
            }

            return selectFlag;
        }
    }
    //endregion


    /**
     * Every public method takes the same lock, opens its own database handle and closes it before
     * returning. The create helpers only run SQL on the handle they are given.
     */

    /**
     * Appends content to one log file per day, named Log_yyyyMMdd.txt with the device's default
     * locale and time zone. Bytes use the platform default charset. Any I/O failure is printed and
     * swallowed, including a failed mkdirs, which surfaces when the stream is opened.
     */
    public static void exportLog(String content) {
        File file = new File(PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        String logTime = new SimpleDateFormat("yyyyMMdd").format(new Date());


        File fileLog = new File(PATH + "Log_" + logTime + ".txt");
        try {
            // Append mode, so repeated calls on the same day add to one file.
            FileOutputStream fos = new FileOutputStream(fileLog, true);
            fos.write(content.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MessageInfo selectIsRead(int msgId) {
        // String literals are interned, so "DB_LOCK" is one object per process. All methods in
        // every DatabaseHelper instance therefore serialize on it, and any other code that locks
        // on the same literal joins in.
        synchronized ("DB_LOCK") {
            MessageInfo messageInfo = null;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = null;
            try {
                // The limit "1" returns at most one row. The result is null when no row matches or
                // the query fails.
                cursor = db.query("normal_Msg", new String[]{
                        "nm_serverId",
                        "nm_isRead",
                        "nm_uploadStatus",
                        "nm_recordDate",
                        "nm_title",
                        "nm_content",
                        "nm_lastUpdate",
                        "nm_updateStatus"
                }, "nm_serverId = ?", new String[]{String.valueOf(msgId)}, null, null, null, "1");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    messageInfo = new MessageInfo(
                            cursor.getInt(cursor.getColumnIndex("nm_serverId")),
                            cursor.getInt(cursor.getColumnIndex("nm_isRead")),
                            cursor.getInt(cursor.getColumnIndex("nm_uploadStatus")),
                            cursor.getString(cursor.getColumnIndex("nm_recordDate")),
                            cursor.getString(cursor.getColumnIndex("nm_title")),
                            cursor.getString(cursor.getColumnIndex("nm_content")),
                            cursor.getString(cursor.getColumnIndex("nm_lastUpdate")),
                            cursor.getString(cursor.getColumnIndex("nm_updateStatus"))
                    );
                }
            } catch (Exception e) {
                Log.d("DatabaseHelper", "selectIsRead error: " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            return messageInfo;
        }
    }

    /**
     * Overwrites every column except nm_serverId on the matching row. When no row matches, nothing
     * changes. A null msg fails inside the try and is only logged.
     */
    public void updateMsg(MessageInfo msg, int msgId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("nm_recordDate", msg.getRecordDate());
                values.put("nm_title", msg.getTitle());
                values.put("nm_content", msg.getContent());
                values.put("nm_updateStatus", msg.getUPdateStatus());
                values.put("nm_lastUpdate", msg.getLastUpdate());
                values.put("nm_isRead", msg.getIsRead());
                values.put("nm_uploadStatus", msg.getUploadStatus());
                db.update("normal_Msg", values,
                        "nm_serverId = ?",
                        new String[]{String.valueOf(msgId)});
            } catch (Exception e) {
                Log.d("DatabaseHelper", "updateMsg error: " + e.toString());
            } finally {
                db.close();
            }
        }
    }

    /**
     * db.insert reports failures such as a constraint conflict by returning -1 rather than
     * throwing, and that return value is not checked here.
     */
    public void insertMsg(MessageInfo msg) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("nm_serverId", msg.getServerId());
                values.put("nm_isRead", msg.getIsRead());
                values.put("nm_uploadStatus", msg.getUploadStatus());
                values.put("nm_recordDate", msg.getRecordDate());
                values.put("nm_title", msg.getTitle());
                values.put("nm_content", msg.getContent());
                values.put("nm_lastUpdate", msg.getLastUpdate());
                values.put("nm_updateStatus", msg.getUPdateStatus());
                db.insert("normal_Msg", null, values);

            } catch (Exception e) {
                Log.d("DatabaseHelper", "insertMsg error: " + e.toString());

            } finally {
                db.close();
            }
        }
    }

    public ArrayList<MessageInfo> getMessage() {
        synchronized ("DB_LOCK") {
            ArrayList<MessageInfo> msgList = new ArrayList<>();
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;
            try {
                // "!= ?" also drops rows whose nm_updateStatus is NULL, because a NULL comparison
                // is never true in SQL. Only rows holding a non-null value other than "D" are
                // returned, highest nm_serverId first.
                cursor = db.query("normal_Msg", new String[]{"nm_serverId", "nm_isRead", "nm_uploadStatus", "nm_recordDate", "nm_title", "nm_content", "nm_lastUpdate", "nm_updateStatus"}, "nm_updateStatus != ?", new String[]{"D"}, null, null, "nm_serverId DESC");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        MessageInfo mType = new MessageInfo(
                                cursor.getInt(cursor.getColumnIndex("nm_serverId")),
                                cursor.getInt(cursor.getColumnIndex("nm_isRead")),
                                cursor.getInt(cursor.getColumnIndex("nm_uploadStatus")),
                                cursor.getString(cursor.getColumnIndex("nm_recordDate")),
                                cursor.getString(cursor.getColumnIndex("nm_title")),
                                cursor.getString(cursor.getColumnIndex("nm_content")),
                                cursor.getString(cursor.getColumnIndex("nm_lastUpdate")),
                                cursor.getString(cursor.getColumnIndex("nm_updateStatus"))
                        );
                        msgList.add(mType);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.d("DatabaseHelper", "getMessage error: " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            return msgList;
        }
    }

    /**
     * Returns "" when no row matches or the query fails. The result can still be null if the
     * stored nm_content is NULL.
     */
    public String getMsgContentByMsgId(int msgId) {
        synchronized ("DB_LOCK") {
            String content = "";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query("normal_Msg", new String[]{"nm_content"}, "nm_serverId = ? ", new String[]{String.valueOf(msgId)}, null, null, null, "1");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    content = cursor.getString(cursor.getColumnIndex("nm_content"));
                }
            } catch (Exception e) {
                Log.d("DatabaseHelper", "getMsgContentByMsgId error: " + e.toString());
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            return content;
        }
    }

    public void updateRead(int msgId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Marking a message read also sets nm_uploadStatus to 1 in the same update.
            values.put("nm_isRead", 1);
            values.put("nm_uploadStatus", 1);
            try {
                db.update("normal_Msg", values, "nm_serverId = ?", new String[]{String.valueOf(msgId)});
            } catch (Exception e) {
                Log.d("DatabaseHelper", "updateRead error: " + e.toString());
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
    }

    /**
     * The row is kept but tagged "D", so getMessage and getNotReadCount stop returning it.
     */
    public void updateMsgStatusByServerId(int serverId) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("nm_updateStatus", "D");
            values.put("nm_uploadStatus", 1);
            try {
                db.update("normal_Msg", values, "nm_serverId = ?", new String[]{String.valueOf(serverId)});
            } catch (Exception e) {
                Log.d("DatabaseHelper", "updateMsgStatusByServerId error: " + e.toString());
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
    }

    public void updateMsgAllStatus() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("nm_updateStatus", "D");
            values.put("nm_uploadStatus", "1");
            try {
                // Only rows that are both "A" and already read are tagged "D". Unread rows and
                // rows with other statuses are left alone.
                db.update("normal_Msg", values, "nm_updateStatus = ? AND nm_isRead = ?", new String[]{"A", "1"});
            } catch (Exception e) {
                Log.d("DatabaseHelper", "updateMsgAllStatus error: " + e.toString());
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
    }

    public int getNotReadCount() {
        synchronized ("DB_LOCK") {
            int notReadCount = 0;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = null;
            try {
                // This has the same NULL rule as getMessage: an unread row with a NULL
                // nm_updateStatus is not counted. Full rows are fetched only to read getCount().
                cursor = db.query("normal_Msg", null, "nm_updateStatus != ? AND nm_isRead = ?", new String[]{"D", "0"}, null, null, null);
                notReadCount = cursor.getCount();
            } catch (Exception e) {
                Log.d("DatabaseHelper", "getNotReadCount error: " + e.toString());
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            return notReadCount;
        }
    }

    //sleep result record
    private void createSleepResultRecordTimeTempTable(SQLiteDatabase db) {
        // Dropping first discards every stored record whenever this runs. The table always starts
        // empty.
        db.execSQL("DROP TABLE IF EXISTS sleepResultRecordTimeTemp");
        db.execSQL("CREATE TABLE sleepResultRecordTimeTemp (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "UserId INTEGER, " +
                "RecordDate TEXT, " +
                "BeginTime TEXT, " +
                "EndTime TEXT, " +
                "Status INTEGER " +
                ")");
    }

    /**
     * Upsert keyed on (UserId, RecordDate). An existing row is rewritten only when its stored
     * EndTime differs from syncString. If EndTime matches, new BeginTime or Status values are not
     * written.
     */
    public void insertOrUpdateSleepResultRecordTime(int userId, String timeString, String syncString, int decode, String recordDate) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM sleepResultRecordTimeTemp WHERE UserId = ? AND RecordDate = ?",
                    new String[]{String.valueOf(userId), recordDate});

            ContentValues values = new ContentValues();
            values.put("UserId", userId);
            values.put("BeginTime", timeString);
            values.put("EndTime", syncString);
            values.put("Status", decode);
            values.put("RecordDate", recordDate);

            if (cursor.getCount() == 0) {
                db.insert("sleepResultRecordTimeTemp", null, values);
            } else {
                cursor.moveToFirst();
                if (!cursor.getString(cursor.getColumnIndex("EndTime")).equals(syncString)) {
                    db.update("sleepResultRecordTimeTemp", values, "UserId = ? AND RecordDate = ?",
                            new String[]{String.valueOf(userId), recordDate});
                }
            }

            cursor.close();
            db.close();
        }
    }

    public int getSleepResultRecordNotAnalyzeCount(int userId) {
        synchronized ("DB_LOCK") {
            int dataCount = 0;
            SQLiteDatabase db = this.getWritableDatabase();
            String amount = "amount";
            // COUNT always yields exactly one row, so the result is 0 when the user has no rows
            // with Status 1.
            Cursor cursor = db.query("sleepResultRecordTimeTemp",
                    new String[]{"COUNT(_id) as " + amount},
                    "UserId = ? AND Status = ?",
                    new String[]{String.valueOf(userId), "1"}, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dataCount = cursor.getInt(cursor.getColumnIndex(amount));
            }

            cursor.close();
            db.close();

            return dataCount;
        }
    }

    public ArrayList<GSH420SleepDataInfo> getSleepResultRecordTime(int userId, int status) {
        synchronized ("DB_LOCK") {
            ArrayList<GSH420SleepDataInfo> list = new ArrayList<>();

            SQLiteDatabase db = this.getWritableDatabase();
            // userId and status are ints, so concatenating them can only add digits. Status 0 or 1
            // filters on that status. Any other value returns every row for the user.
            String sql = "SELECT * FROM sleepResultRecordTimeTemp WHERE UserId = " + userId;
            if (status == 0) {
                sql += " AND Status = " + 0;
            } else if (status == 1) {
                sql += " AND Status = " + 1;
            }
            Cursor cursor = db.rawQuery(sql, new String[]{});
            if (cursor.getCount() > 0) {
                for (int position = 0; position < cursor.getCount(); position++) {
                    cursor.moveToPosition(position);

                    GSH420SleepDataInfo mSleepData = new GSH420SleepDataInfo(
                            cursor.getInt(cursor.getColumnIndex("_id")),
                            cursor.getString(cursor.getColumnIndex("RecordDate")),
                            cursor.getString(cursor.getColumnIndex("BeginTime")),
                            cursor.getString(cursor.getColumnIndex("EndTime"))
                    );
                    list.add(mSleepData);
                }
            }
            cursor.close();
            db.close();

            return list;
        }
    }

    public void updateSleepResultRecordStatus(int recordId, int intData) {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();

            // The SQL names "status" in lowercase. SQLite column names are case-insensitive, so
            // this updates the Status column. intData is an int and is placed in the SQL text as
            // digits.
            db.execSQL("UPDATE sleepResultRecordTimeTemp SET status = " + intData + " WHERE _id = ?",
                    new String[]{String.valueOf(recordId)});
            db.close();
        }
    }

    public void deleteSleepResultRecordTempTable() {
        synchronized ("DB_LOCK") {
            SQLiteDatabase db = this.getWritableDatabase();
            // Removes all rows from every user; the table itself stays.
            db.delete("sleepResultRecordTimeTemp", null, null);
            db.close();
        }
    }

    public void deleteSleepResultRecordTempBeforeTimestamp(long startTimeStamp) {
        synchronized ("DB_LOCK") {
            // The argument is in seconds and Date needs milliseconds. The date is formatted in the
            // device's default time zone; Locale.US keeps the digits ASCII.
            Date date = new Date(startTimeStamp * 1000);
            DateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String recordDate = formatter.format(date);
            SQLiteDatabase db = this.getWritableDatabase();
            // yyyyMMdd strings have a fixed width of eight digits. Comparing them as text gives
            // chronological order, so this removes every day before the one that holds
            // startTimeStamp.
            db.delete("sleepResultRecordTimeTemp", "RecordDate < ?", new String[]{recordDate});
            db.close();

        }
    }

    /**
     * There is no DROP or IF NOT EXISTS here, so this throws if SMSVerification already exists.
     */
    private void createSMSVerificationTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE SMSVerification(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "UTCDateTime TEXT," +
                "Time REAL," +
                "CountryCallingCode TEXT DEFAULT ''," +
                "MobilePhoneNumber TEXT DEFAULT ''," +
                "Code TEXT DEFAULT ''," +
                "CDT TEXT," +
                "MDT TEXT," +
                "DDT TEXT DEFAULT '');");
    }

    private void createSMSResultTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS SMSResult");
        // SQLite checks this FOREIGN KEY only when foreign key enforcement is turned on for the
        // connection.
        database.execSQL("CREATE TABLE SMSResult(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "SMSVerificationID INTEGER default null," +
                "Supplier TEXT," +
                "UTCDateTime TEXT," +
                "Message TEXT DEFAULT ''," +
                "Code TEXT DEFAULT ''," +
                "Detail TEXT," +
                "CDT TEXT," +
                "MDT TEXT," +
                "DDT TEXT DEFAULT ''," +
                " FOREIGN KEY (SMSVerificationID) REFERENCES SMSVerification (ID));");
    }

    //language table with the default supported languages
    private void createWghLanguagesTable(SQLiteDatabase database) {
        // There is no DROP or IF NOT EXISTS, so this throws if the table exists. The four seed
        // rows take IsDeleted 0 from the default.
        database.execSQL("CREATE TABLE WghLanguages(" +
                "SeqNo INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "LUID INTEGER NOT NULL," +
                "Code TEXTNULL," +
                "VerCol TEXT NOT NULL," +
                "IsDeleted INTEGER DEFAULT 0);");
        database.execSQL("INSERT INTO WghLanguages(LUID,Code,VerCol) VALUES(1028, 'zh-tw', '0x00000000C45DE825');");
        database.execSQL("INSERT INTO WghLanguages(LUID,Code,VerCol) VALUES(1033, 'en-us', '0x00000000C45DE826');");
        database.execSQL("INSERT INTO WghLanguages(LUID,Code,VerCol) VALUES(1054, 'th-th', '0x00000000C45DE827');");
        database.execSQL("INSERT INTO WghLanguages(LUID,Code,VerCol) VALUES(2052, 'zh-cn', '0x00000000C45DE828');");
    }

    //SMS error code translations for simplified (2052) and traditional (1028) Chinese
    private void createSMSErrCodeTransTable(SQLiteDatabase database) {
        // The table is dropped before reseeding, so running this again does not duplicate the six
        // rows below.
        database.execSQL("DROP TABLE IF EXISTS SMSErrCodeTrans");
        database.execSQL("CREATE TABLE SMSErrCodeTrans(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "Type INTEGER," +
                "Code TEXT DEFAULT ''," +
                "Message TEXT DEFAULT ''," +
                "Descripition TEXT DEFAULT ''," +
                "LUID INTEGER NOT NULL," +
                "CDT TEXT," +
                "MDT TEXT," +
                "DDT TEXT DEFAULT '');");
        // Each LUID gets three rows that share the same Type and Code and differ only in text. A
        // lookup by Code alone therefore matches several rows. The column name Descripition must
        // be used as spelled in the schema.
        database.execSQL("INSERT INTO SMSErrCodeTrans(Type,Code,Message,Descripition,LUID,CDT,MDT) VALUES( '1','isv.BUSINESS_LIMIT_CONTROL', '\u89e6\u53d1\u5206\u949f\u7ea7\u6d41\u63a7Permits:1', '\u89e6\u53d1\u5206\u949f\u7ea7\u6d41\u63a7Permits:1', 2052, '2020-09-04 00:00:00', '2020-09-04 00:00:00');");
        database.execSQL("INSERT INTO SMSErrCodeTrans(Type,Code,Message,Descripition,LUID,CDT,MDT) VALUES( '1','isv.BUSINESS_LIMIT_CONTROL', '\u89e6\u53d1\u5c0f\u65f6\u7ea7\u6d41\u63a7Permits:5', '\u89e6\u53d1\u5c0f\u65f6\u7ea7\u6d41\u63a7Permits:5', 2052, '2020-09-04 00:00:00', '2020-09-04 00:00:00');");
        database.execSQL("INSERT INTO SMSErrCodeTrans(Type,Code,Message,Descripition,LUID,CDT,MDT) VALUES( '1','isv.BUSINESS_LIMIT_CONTROL', '\u89e6\u53d1\u5929\u7ea7\u6d41\u63a7Permits:10', '\u89e6\u53d1\u5929\u7ea7\u6d41\u63a7Permits:10', 2052, '2020-09-04 00:00:00', '2020-09-04 00:00:00');");
        // The Message values of the 1028 rows repeat those of the 2052 rows. Only Descripition
        // differs between the two LUIDs.
        database.execSQL("INSERT INTO SMSErrCodeTrans(Type,Code,Message,Descripition,LUID,CDT,MDT) VALUES( '1','isv.BUSINESS_LIMIT_CONTROL', '\u89e6\u53d1\u5206\u949f\u7ea7\u6d41\u63a7Permits:1', '\u89f8\u767c\u5206\u9418\u7d1a\u6d41\u63a7Permits:1', 1028, '2020-09-04 00:00:00', '2020-09-04 00:00:00');");
        database.execSQL("INSERT INTO SMSErrCodeTrans(Type,Code,Message,Descripition,LUID,CDT,MDT) VALUES( '1','isv.BUSINESS_LIMIT_CONTROL', '\u89e6\u53d1\u5c0f\u65f6\u7ea7\u6d41\u63a7Permits:5', '\u89f8\u767c\u5c0f\u6642\u7d1a\u6d41\u63a7Permits:5', 1028, '2020-09-04 00:00:00', '2020-09-04 00:00:00');");
        database.execSQL("INSERT INTO SMSErrCodeTrans(Type,Code,Message,Descripition,LUID,CDT,MDT) VALUES( '1','isv.BUSINESS_LIMIT_CONTROL', '\u89e6\u53d1\u5929\u7ea7\u6d41\u63a7Permits:10', '\u89f8\u767c\u5929\u7d1a\u6d41\u63a7Permits:10', 1028, '2020-09-04 00:00:00', '2020-09-04 00:00:00');");
    }

    /**
     * latestServerID is static, so all instances share it. It is not stored in the database and
     * reads 0 at each process start until set.
     */
    private void setLatestSeverId(int latestServerID) {
        DatabaseHelper.latestServerID = latestServerID;
    }

    public int getLatestSeverId() {
        return latestServerID;
    }

}
