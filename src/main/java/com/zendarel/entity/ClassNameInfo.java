/*
 * Gathers the values that pick this build's variant in one place: a customer id, an app name, a
 * config tag, the concrete service and activity classes to use, and layout resource ids. Every
 * member is a public static, non-final field. Code anywhere can read them through the class
 * without an instance, and can also reassign them at runtime, which changes what any later reader
 * gets.
 */
package com.zendarel.entity;

import cn.com.tianruihealth.R;

import com.zendarel.service.CreateNewUserService;
import com.zendarel.service.GetMeMainV3Service;
import com.zendarel.service.GetMessageListByGroupIdService;
import com.zendarel.service.GetUrgeMsgReplyService;
import com.zendarel.service.L10N_SportRecordUploadService;
import com.zendarel.service.L10N_UgreUploadMyMsgService;
import com.zendarel.service.L10N_UploadMessageReplayService;
import com.zendarel.service.L10N_UrgeUploadCmdService;
import com.zendarel.service.LoginByCustomerV3Service;

import tw.TR.TR_BodyInfoActivity;
import tw.TR.TR_MemberRegister;
import tw.TR.TR_MyMainPage;
import tw.TR.TR_MySetting;
import tw.TR.TR_NewOrEditMealRecord;
import tw.TR.TR_NewOrEditSportRecord;
import tw.TR.TR_SPNewMainPage;
import tw.TR.TR_SPQuestion;
import tw.TR.TR_SPSuggestion;
import tw.TR.TR_UrgNewMainPage;
import tw.TR.TR_UrgeMessageReplyPage;
import tw.TR.TR_wgt_add;

public class ClassNameInfo {
    /**
     * 此版本使用的類別與版面設定
     */
    public static String	CUSTOMER_ID = "227";
    public static  String	appName = "YingDong";
    public static String	tempConfig = "tr";
    /**
     * Several field names differ from the class they hold: they drop an L10N_, V3 or TR_ part or
     * spell it another way. Read the assignment, not the field name, to see which implementation
     * is in use.
     */
    public static Class GetMessageListByGroupIdServiceClass = GetMessageListByGroupIdService.class;
    public static Class GetUrgeMsgReplyServiceClass = GetUrgeMsgReplyService.class;
    public static Class SportRecordUploadServiceClass = L10N_SportRecordUploadService.class;
    public static Class CreateNewUserServiceClass = CreateNewUserService.class;
    public static Class LoginServiceClass = LoginByCustomerV3Service.class;
    public static Class UgreUplaodMsgReplayServiceClass = L10N_UploadMessageReplayService.class;
    public static Class UgreUploadMyMsgServiceClass = L10N_UgreUploadMyMsgService.class;
    public static Class UrgeUploadCmdServiceClass = L10N_UrgeUploadCmdService.class;
    public static Class GetMeMainServiceClass = GetMeMainV3Service.class;
    public static Class UrgNewMainPageClass = TR_UrgNewMainPage.class;
    /**
     * The right side is fully qualified because this service is not imported and the field has the
     * same simple name as the class.
     */
    public static Class CreateUserNoVerificationService = com.zendarel.service.CreateUserNoVerificationService.class;

    public static Class SPNewMainPageClass = TR_SPNewMainPage.class;
    public static Class SPSuggestionClass = TR_SPSuggestion.class;
    public static Class SPQuestionClass = TR_SPQuestion.class;
    public static Class MemberRegisterClass = TR_MemberRegister.class;
    public static Class MySettingClass = TR_MySetting.class;
    public static Class MyMainPageClass = TR_MyMainPage.class;
    public static Class wgt_addClass = TR_wgt_add.class;
    public static Class NewOrEditSportRecordClass = TR_NewOrEditSportRecord.class;
    public static Class NewOrEditMealRecordClass = TR_NewOrEditMealRecord.class;
    public static Class UrgeMessageReplyPageClass= TR_UrgeMessageReplyPage.class;
    public static Class BodyInfoActivityClass= TR_BodyInfoActivity.class;

    /**
     * Layout resource ids are taken from the generated R class when this class is first loaded.
     * Reassigning one changes the layout id that any code reading it afterwards gets.
     */
    public static int tabbar = R.layout.tr_tabbar;
    public static int mymainpage = R.layout.tr_mymainpage;
    public static int login = R.layout.tr_login;

    public static int getaccountandpasswordactivity = R.layout.tr_getaccountandpasswordactivity;
}
