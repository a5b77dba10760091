package tw.com.meldarix.wghserieslibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import java.util.ArrayList;

/**
 * Opens the "SoHappyDB.db" schema through SQLiteOpenHelper. A new file is built by onCreate. An
 * older file is walked forward by onUpgrade. Both paths must end at the same set of tables and
 * columns.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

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
                // here must exist in the version 1 table, since getColumnIndex returns -1 for a
                // missing name.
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
                    tempValue.put("sp_distance", sportRecordCursor.getString(sportRecordCursor.getColumnIndex("sp_distance")));
                    tempValue.put("sp_footsteps",
                            sportRecordCursor.getInt(sportRecordCursor.getColumnIndex("sp_footsteps")));
                    tempValue.put("sp_automeasure",
                            sportRecordCursor.getString(sportRecordCursor.getColumnIndex("sp_automeasure")));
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
                alterSportTable(db);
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
                alterIRPDFlagInBPTableV14(db);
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
                copyAndCreateBPRecordTableV19(db);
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
                alterBPTableV21(db);
                alterGLUTableV21(db);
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
                alterPointsRecordTableV24(db);//積分系統時間轉換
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
                alterBPTableV27(db);//v27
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

}
