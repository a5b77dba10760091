/*
 * Holds string settings: fully qualified class names for several screens and a tab bar name. The
 * fields are public static and not final, so any code can reassign them at runtime.
 */
package com.meldarix.ecgbox.utility;

public class ecgConfig {


    public static String MyMainPageClass =
            "tw.TR.TR_MyMainPage";

    public static String NewOrEditMealRecordClass =
            "tw.TR.TR_NewOrEditMealRecord";

    public static String NewOrEditSportRecordClass =
            "tw.TR.TR_NewOrEditSportRecord";

    public static String me_mainClass =
            "tw.com.lanritro.me_main";

    public static String wgt_addClass =
            "tw.TR.TR_wgt_add";


    public static String tabView =
            "tr_tabbar";
}
