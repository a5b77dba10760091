/*
 * Base activity for tabbed screens. onCreate loads the shared database helper and the logged-in
 * user, and sends the user to login when no name is stored. The tab handlers have the
 * View-argument signature that click handlers need, and each opens another screen. Most tabs
 * finish the current screen so it does not stay behind the new one; the shop tab keeps it. A
 * subclass must call super.onCreate before it uses dbHelper or userinfo, and must call setTabbar
 * with its container to show the bar.
 */
package com.zendarel.utility;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.calrovia.ble.LsBleManager;
import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;
import tw.com.lanritro.PointDetailActivity;
import tw.com.lanritro.ShopActivity;
import tw.com.lanritro.login;
import tw.com.lanritro.me_main;

/**
 * Base of the screens with the bottom tab bar: the objects every screen uses (as ActivityNoMenu),
 * the permission requests of RequestPermissionActivity, the tab bar (layout ClassNameInfo.tabbar)
 * and its handlers, which a screen overrides for its own tab. A FragmentActivity without an
 * action bar, so the screens can ask for a custom title.
 */
@SuppressLint("Registered")
public class MainActivity extends RequestPermissionActivity {

    /**
     * Set in onCreate; both are null before super.onCreate runs.
     */
    protected DatabaseHelper dbHelper;
    protected UserInfo userinfo;
    /**
     * Created along with the activity, so subclasses can use these even before onCreate.
     */
    protected CommonFunction commonfun = new CommonFunction();
    protected SoHappyParameter par = new SoHappyParameter();
    /** The LS band SDK's manager; the band screens set it through LsBleManager.getInstance(). */
    protected LsBleManager mLsBleManager;
    /** Configuration orientation at start; screens lay out for landscape by it. */
    protected int orient;

    /**
     * Sets dbHelper and userinfo. When no user is logged in it opens login and finishes; a
     * subclass's onCreate still runs after super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once at creation; a later rotation that does not recreate the activity does not
        // update it.
        orient = getResources().getConfiguration().orientation;

        dbHelper = DatabaseProvider.getInstance(this).getDatabaseHelper();
        try {
            userinfo = dbHelper.getLoginUserInfo();

            // 未登入時導向登入頁
            if (userinfo.getUserName() == null || userinfo.getUserName().length() == 0) {
                // A null or empty name counts as not logged in. Login is opened and this screen is
                // finished, so Back does not return to it.
                Intent intent = new Intent();
                intent.setClass(this, login.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception ex) {
            // Any failure while reading the user is only printed; the screen keeps running with
            // whatever userinfo holds.
            ex.printStackTrace();
        }
    }

    /** Puts the tab bar into its place in the screen's layout. */
    public void setTabbar(LinearLayout tabbar) {
        // Inflating with the parent but attachToRoot false gives the view LinearLayout params
        // without adding it. addView then sets the width to fill and the height to wrap.
        View view = LayoutInflater.from(this).inflate(ClassNameInfo.tabbar, tabbar, false);
        tabbar.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The View argument is only there to match the click-handler signature; no tab handler reads
     * it.
     */
    public void goToTabMenu(View v) {
        Intent intent = new Intent();
        intent.setClass(this, ClassNameInfo.MyMainPageClass);
        startActivity(intent);
        // Calling finish after startActivity replaces this screen instead of stacking the new one
        // on top of it.
        finish();
    }

    public void goToTabMeasure(View v) {
        // The measure, sport and meal tabs all open their record screens in new-record mode
        // through goToNewRecord.
        goToNewRecord(ClassNameInfo.wgt_addClass);
    }

    public void goToTabSport(View v) {
        goToNewRecord(ClassNameInfo.NewOrEditSportRecordClass);
    }

    public void goToTabMeal(View v) {
        goToNewRecord(ClassNameInfo.NewOrEditMealRecordClass);
    }

    public void goToTabMe(View v) {
        Intent intent = new Intent();
        intent.setClass(this, me_main.class);
        startActivity(intent);
        finish();
    }

    /** The shop needs the network; this screen stays open under it. */
    public void goToTabShop(View v) {
        // haveInternet is asked with false as its second argument. When it reports no connection,
        // only a toast shows and nothing opens.
        if (commonfun.haveInternet(this, false)) {
            Intent intent = new Intent();
            intent.setClass(this, ShopActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.network_not_stable, Toast.LENGTH_LONG).show();
        }
    }

    public void goToTabPoints(View v) {
        Intent intent = new Intent();
        intent.setClass(this, PointDetailActivity.class);
        startActivity(intent);
        finish();
    }

    /** Opens a record screen for a new record. */
    private void goToNewRecord(Class screen) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("NewOrEdit", true);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, screen);
        startActivity(intent);
        // As with the other tabs, the current screen closes once the record screen starts.
        finish();
    }
}
