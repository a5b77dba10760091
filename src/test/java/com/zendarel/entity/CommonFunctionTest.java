/*
 * Checks CommonFunction helpers that several screens share: account format checks, conversion
 * between age and birthday, the one-second shift of plan end times, and the names of band alarm
 * days and heart-rate slots. The tests run under Robolectric so string resources can be read.
 */
package com.zendarel.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionTest {

    /**
     * Checks that are instance methods use this one object; the others are called statically.
     */
    private final CommonFunction commonfun = new CommonFunction();

    /** Register, settings and the e-mail reset screen accept an account only in these forms. */
    @Test
    public void emailAndPhoneFormats() {
        assertTrue(CommonFunction.checkEmailAddressFormat("mary.lin-2@mail.example.com"));
        // A domain without a dot is rejected, and so are a space and the empty string.
        assertFalse(CommonFunction.checkEmailAddressFormat("mary.lin@example"));
        assertFalse(CommonFunction.checkEmailAddressFormat("mary lin@example.com"));
        assertFalse(CommonFunction.checkEmailAddressFormat(""));

        assertTrue(commonfun.checkPhoneNumberFormat2("0912345678"));
        assertTrue(commonfun.checkPhoneNumberFormat2("+8613812345678"));
        // Only digits with an optional leading plus pass: a hyphen fails, and seven digits are too
        // few.
        assertFalse(commonfun.checkPhoneNumberFormat2("0912-345678"));
        assertFalse(commonfun.checkPhoneNumberFormat2("1234567"));
    }

    /** The plan service stores an age as a birthday; BMR, body info and weight screens read it back as an age. */
    @Test
    public void ageAndBirthdayConvertBothWays() {
        String birthday = CommonFunction.ageToBirthday("30");
        // The birthday is written as yyyy/MM/dd, the form that birthdayToAge reads back.
        assertTrue(birthday.matches("\\d{4}/\\d{2}/\\d{2}"));
        assertEquals(30, CommonFunction.birthdayToAge(birthday));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.add(Calendar.YEAR, -40);
        // The birthday of this year is still to come: 39, not 40.
        assertEquals(39, CommonFunction.birthdayToAge(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(tomorrow.getTime())));
        // An empty birthday gives age 0 rather than an exception.
        assertEquals(0, CommonFunction.birthdayToAge(""));
    }

    /** Plan end times are shown one second later and saved one second earlier: a round trip keeps the value. */
    @Test
    public void planEndTimeRoundTrip() {
        String stored = "1900-01-01 08:59:59";
        String shown = commonfun.addOneSecond(stored);
        String seconds = commonfun.addOneSecondAndGetSecond(stored);
        // 08:59:59 plus one second is 09:00:00; the HH:mm part and the seconds come from separate
        // calls.
        assertEquals("09:00", shown);
        assertEquals("00", seconds);
        assertEquals(stored, commonfun.subtractOneSecond("1900-01-01 " + shown + ":" + seconds));
        // Subtracting across midnight also moves the date back one day.
        assertEquals("1900-01-01 23:59:59", commonfun.subtractOneSecond("1900-01-02 00:00:00"));
    }

    /** Alarm days are stored as "1,3,7" with 1 for Sunday; heart-rate slots are 5 minutes. */
    @Test
    public void bandDayAndSlotNames() {
        Context context = RuntimeEnvironment.getApplication();
        // Day 1 (Sunday) maps to day7_of_week, 3 maps to day2 and 7 maps to day6, joined by single
        // spaces in the stored order.
        assertEquals(context.getString(R.string.day7_of_week) + " " + context.getString(R.string.day2_of_week)
                + " " + context.getString(R.string.day6_of_week), CommonFunction.weekString(context, "1,3,7"));
        // 0 names no day, so the result is empty.
        assertEquals("", CommonFunction.weekString(context, "0"));
        assertEquals("00:05", CommonFunction.indexToTime(1));
        // An index counts 5-minute slots: 163 × 5 = 815 minutes, which is 13 h 35.
        assertEquals("13:35", CommonFunction.indexToTime(163));
    }
}
