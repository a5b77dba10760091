/*
 * Checks two diet rules of CommonFunction on a fresh database for each test. The first is whether
 * a meal logged at a given time fits the configured meal windows; the second is how sport calories
 * follow from an item's stored coefficient.
 */
package com.zendarel.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.database.FreshDatabase;
import tw.com.meldarix.wghserieslibrary.entity.MealLimit;

@RunWith(RobolectricTestRunner.class)
public class MealAndSportRulesTest {
    @Rule public final FreshDatabase fresh = new FreshDatabase();
    private final CommonFunction commonfun = new CommonFunction();

    @Test
    public void mealTimeIsAllowedForbiddenOrOfAnotherMeal() {
        List<MealLimit> limits = Arrays.asList(new MealLimit("1", "07:00", "09:00"),
                new MealLimit("2", "11:30", "13:30"), new MealLimit("0", "22:00", "23:59"));
        // 08:15 is inside type 1's window, and type 4 has no window to break at 16:00, so both
        // give 0. 22:30 lies in the type 0 window and gives 1. 10:30 is outside type 1's own
        // window and gives 2.
        assertEquals(0, commonfun.isLegalMealType(limits, "2026/03/02 08:15", "1"));
        assertEquals(0, commonfun.isLegalMealType(limits, "2026/03/02 16:00", "4"));
        assertEquals(1, commonfun.isLegalMealType(limits, "2026/03/02 22:30", "5"));
        assertEquals(2, commonfun.isLegalMealType(limits, "2026/03/02 10:30", "1"));
    }

    @Test
    public void sportCaloriesAreItemCoefficientTimesWeightTimesMinutes() {
        float walk = DatabaseProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabaseHelper()
                .getCofficientByItemId("331");
        assertEquals(0.0583f, walk, 1e-6f);
        // The duration {"1","30"} is 1 h 30 min, or 90 minutes, so 60 × 0.0583 × 90 ≈ 314.8.
        assertEquals(60 * 0.0583f * 90, commonfun.getCalorie(60f, walk, new String[]{"1", "30"}), 0.01f);
    }
}
