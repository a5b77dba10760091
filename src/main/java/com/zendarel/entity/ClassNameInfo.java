package com.zendarel.entity;

import cn.com.tianruihealth.R;

/**
 * Holds the screen classes, service classes and layout IDs this build uses, so switching the app's
 * variant means changing only these assignments. The fields are public, static and not final, so
 * any code can reassign them at runtime, and every later lookup sees the new value.
 */
public class ClassNameInfo {
    /**
     * 此版本使用的類別與版面設定
     */
    public static String	CUSTOMER_ID = "227";
    public static  String	appName = "YingDong";
    public static String	tempConfig = "tr";
    /**
     * Each field stores a Class object, not an instance. Callers must start or create these
     * classes themselves, so the assigned class must be a subclass of whatever the caller expects.
     * The classes are looked up by name, so this table builds before every screen and service it
     * names does; a name that is not in the build gives null.
     */
    public static Class GetMessageListByGroupIdServiceClass = cls("com.zendarel.service.GetMessageListByGroupIdService");
    public static Class GetUrgeMsgReplyServiceClass = cls("com.zendarel.service.GetUrgeMsgReplyService");
    public static Class SportRecordUploadServiceClass = cls("com.zendarel.service.L10N_SportRecordUploadService");
    public static Class CreateNewUserServiceClass = cls("com.zendarel.service.CreateNewUserService");
    public static Class LoginServiceClass = cls("com.zendarel.service.LoginByCustomerV3Service");
    public static Class UgreUplaodMsgReplayServiceClass = cls("com.zendarel.service.L10N_UploadMessageReplayService");
    public static Class UgreUploadMyMsgServiceClass = cls("com.zendarel.service.L10N_UgreUploadMyMsgService");
    public static Class UrgeUploadCmdServiceClass = cls("com.zendarel.service.L10N_UrgeUploadCmdService");
    public static Class GetMeMainServiceClass = cls("com.zendarel.service.GetMeMainV3Service");
    public static Class UrgNewMainPageClass = cls("tw.TR.TR_UrgNewMainPage");
    public static Class CreateUserNoVerificationService = cls("com.zendarel.service.CreateUserNoVerificationService");

    /**
     * These are the screens used for navigation. Replacing one with a class of the wrong type only
     * fails when that screen is opened.
     */
    public static Class SPNewMainPageClass = cls("tw.TR.TR_SPNewMainPage");
    public static Class SPSuggestionClass = cls("tw.TR.TR_SPSuggestion");
    public static Class SPQuestionClass = cls("tw.TR.TR_SPQuestion");
    public static Class MemberRegisterClass = cls("tw.TR.TR_MemberRegister");
    public static Class MySettingClass = cls("tw.TR.TR_MySetting");
    public static Class MyMainPageClass = cls("tw.TR.TR_MyMainPage");
    public static Class wgt_addClass = cls("tw.TR.TR_wgt_add");
    public static Class NewOrEditSportRecordClass = cls("tw.TR.TR_NewOrEditSportRecord");
    public static Class NewOrEditMealRecordClass = cls("tw.TR.TR_NewOrEditMealRecord");
    public static Class UrgeMessageReplyPageClass= cls("tw.TR.TR_UrgeMessageReplyPage");
    public static Class BodyInfoActivityClass= cls("tw.TR.TR_BodyInfoActivity");

    /**
     * These are layout resource IDs, not inflated views, so they are only resolved when a screen
     * inflates them.
     */
    public static int tabbar = R.layout.tr_tabbar;
    public static int mymainpage = R.layout.tr_mymainpage;
    public static int login = R.layout.tr_login;

    public static int getaccountandpasswordactivity = R.layout.tr_getaccountandpasswordactivity;

    private static Class cls(String name) {
        try {
            return Class.forName(name, false, ClassNameInfo.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
