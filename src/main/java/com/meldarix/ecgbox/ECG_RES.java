/*
 * Gathers Android resource names for layouts, action bars and strings, grouped by screen area into
 * nested classes: index screens, heart-rhythm screens, breathing-training screens, action bars and
 * titles. Each value is the exact resource name held as a plain string, not a generated R id, so a
 * caller has to resolve it to an id itself. The fields are static but not final, so a reassignment
 * made anywhere is seen by every later reader.
 */
package com.meldarix.ecgbox;

public class ECG_RES {

    public static class INDEX_LAYOUT {
        public static String DETAIL = "ecg_activity_index_detail";
        public static String HISTORY = "ecg_activity_index_history";
    }

    public static class HEART_RHYTHM_LAYOUT {
        public static String HISTORY = "ecg_activity_heart_rhythm_history";
        public static String NUMBER_MEANS = "ecg_activity_heart_rhythm_number_means";
        public static String CHART = "ecg_activity_heart_rhythm_chart";
        public static String NEW = "ecg_activity_heart_rhythm_new";
        public static String NOTEPAD = "ecg_activity_heart_rhythm_notepad";
        public static String NUMBER_MEANS_ASSET_WEB = "ecg_activity_heart_rhythm_number_means_asset_web";
        public static String NUMBER_MEANS_IMAGE = "ecg_activity_heart_rhythm_number_means_image";
    }

    public static class BREATHING_TRAINING_LAYOUT {
        public static String CALENDAR = "ecg_activity_breathing_training_calendar";
        public static String NEW = "ecg_activity_breathing_training_new";
        /**
         * The name uses the "breath_heart_rate" prefix, unlike the "breathing_training" names
         * beside it, so search by this exact string when renaming or moving the layout.
         */
        public static String HR_TREND = "ecg_activity_breath_heart_rate_trend";
    }

    public static class ACTION_BAR {
        public static String NORMAL = "ecg_actionbar_util";
        public static String MORE = "ecg_actionbar_util_more";
    }

    public static class STRING {

        public static String SI_HISTORY_TITLE = "ecg_six_index_history_title";
        public static String SI_NEW_TITLE = "ecg_add_six_index";

        public static String HR_HISTORY_TITLE = "ecg_hr_history_title";
        public static String HR_HISTORY_NOTEPAD_TITLE = "ecg_heart_rhythm_notepad_title";
        /**
         * Points to a "tips" string even though the field name speaks of number means; the field
         * name and the key do not follow each other, so look the key up directly.
         */
        public static String HR_NUMBER_MEANS_TITLE = "ecg_hr_history_tips";
        public static String HR_NEW_TITLE = "ecg_add_heart_rhythm";

        public static String BT_NEW_TITLE = "ecg_add_breathing_training";
        public static String BT_PRIMARY_TITLE = "ecg_breathing_training_primary";
        public static String BT_INTERMEDIATE_TITLE = "ecg_breathing_training_intermediate";
        public static String BT_ADVANCED_TITLE = "ecg_breathing_training_advanced";
        public static String BT_CALENDAR_TITLE = "ecg_breathing_training_calendar_title";
        public static String BT_TREND_TITLE = "ecg_breathing_training_trend_title";
        /**
         * Holds a generic heart-rate title key, so editing that string resource changes every
         * screen that uses it, not just the trend view.
         */
        public static String BT_TREND_HR = "ecg_hr_title";
    }
}
