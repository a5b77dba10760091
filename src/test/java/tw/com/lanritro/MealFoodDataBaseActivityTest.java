/*
 * Tests the food picker screen against its bundled food data. The screen opens on the first food
 * type with three foods. Checking a food and saving returns the picked foods in a map under
 * "dailyDataResult". A portion that is not a number falls back to one portion's calories. A name
 * search narrows the list, and in favourite mode each press of the star adds the food to the
 * stored favourites or removes it again.
 */
package tw.com.lanritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import cn.com.tianruihealth.R;
import tw.com.lanritro.dataaccesses.FoodDataSource;
import tw.com.lanritro.dataaccesses.entities.CandidateDailyFoodInfoEntity;
import tw.com.lanritro.dataaccesses.entities.FoodDataEntity;

@RunWith(RobolectricTestRunner.class)
public class MealFoodDataBaseActivityTest {

    /**
     * The screen reads a dailyData map of already-picked foods. An empty map starts it with
     * nothing checked.
     */
    private MealFoodDataBaseActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MealFoodDataBaseActivity.class);
        intent.putExtra("dailyData", new HashMap<Integer, CandidateDailyFoodInfoEntity>());
        return Robolectric.buildActivity(MealFoodDataBaseActivity.class, intent).setup().get();
    }

    private static String name(ListView list, int i) {
        // Adapter items are FoodDataEntity objects, so names are read from the data and not from
        // row views.
        return ((FoodDataEntity) list.getAdapter().getItem(i)).getFoodName();
    }

    @Test
    public void picksAFoodFromTheFirstTypeAndReturnsIt() {
        MealFoodDataBaseActivity activity = open();
        ListView list = activity.findViewById(R.id.FoodSelectListView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Rice", name(list, 0));

        // The row is built straight from the adapter, so clicks on its widgets act without a
        // layout pass.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.checkbox).performClick();
        activity.findViewById(R.id.btn_save).performClick();

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        @SuppressWarnings("unchecked")
        HashMap<Integer, CandidateDailyFoodInfoEntity> picked =
                (HashMap<Integer, CandidateDailyFoodInfoEntity>) result.getSerializableExtra("dailyDataResult");
        // Only the checked food is returned. A checked food defaults to a quantity of 1.
        assertEquals(1, picked.size());
        assertEquals("Rice", picked.get(101).getEntity().getMealName());
        assertEquals(1f, picked.get(101).getEntity().getMealQuantity(), 0f);
    }

    @Test
    public void aPortionThatIsNoNumberShowsOnePortionsCalories() {
        MealFoodDataBaseActivity activity = open();
        ListView list = activity.findViewById(R.id.FoodSelectListView);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.checkbox).performClick();

        EditText portion = row.findViewById(R.id.portion);
        portion.setText(".");
        // The listener is called directly with hasFocus false, since the recalculation runs when
        // the field loses focus. "." does not parse as a portion, so one portion's calories are
        // shown.
        portion.getOnFocusChangeListener().onFocusChange(portion, false);
        // The expected text is the entity's calory as String.valueOf renders it, so both sides
        // format the float the same way.
        float calory = ((FoodDataEntity) list.getAdapter().getItem(0)).getCalory();
        assertEquals(String.valueOf(calory), ((TextView) row.findViewById(R.id.foodcal)).getText().toString());
    }

    @Test
    public void searchesByNameAndTogglesAFavourite() {
        MealFoodDataBaseActivity activity = open();
        ListView list = activity.findViewById(R.id.FoodSelectListView);
        EditText search = activity.findViewById(R.id.editview1);
        search.setText("Bre");
        // The search runs on the enter key, not while typing. "Bre" leaves only Bread.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bread", name(list, 0));

        // favourite mode shows the star on every row; a press stores it in FoodDataBase.db
        activity.findViewById(R.id.btn_favorite).performClick();
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.favorite).performClick();
        // A new FoodDataSource reads the stored favourites, so this checks what was saved and not
        // the screen's own list.
        assertEquals("Bread", new FoodDataSource(activity).getFavoriteFoodDate().get(0).getFoodName());

        // A second press on the same star removes the favourite again.
        row.findViewById(R.id.favorite).performClick();
        assertTrue(new FoodDataSource(activity).getFavoriteFoodDate().isEmpty());
    }
}
