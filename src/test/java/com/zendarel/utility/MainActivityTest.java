/*
 * Checks how MainActivity routes the user, on a fresh database. With no stored user it hands over
 * to login and finishes. With a stored user it loads that user, and its tab bar opens the Me page.
 */
package com.zendarel.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.tianruihealth.R;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.database.FreshDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final FreshDatabase db = new FreshDatabase();

    @Test
    public void withoutUserOpensLogin() {
        // create() alone is enough, because the redirect to login already happens during onCreate.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("tw.com.lanritro.login", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabBarOpensTheMePage() {
        DatabaseProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabaseHelper()
                .insertUser("mary", "secret1", RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("mary", activity.userinfo.getUserName());

        // An empty layout is set as the content view so that setTabbar fills it and findViewById
        // can reach the tabs.
        LinearLayout bar = new LinearLayout(activity);
        activity.setContentView(bar);
        activity.setTabbar(bar);
        for (int id : new int[]{R.id.tab_image_menu, R.id.tab_image_measure, R.id.tab_image_sport, R.id.tab_image_meal})
            assertNotNull(activity.findViewById(id));

        ((android.view.View) activity.findViewById(R.id.tab_image_me).getParent()).performClick();
        assertEquals("tw.com.lanritro.me_main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
