/*
 * Base activity that, on creation, loads the database helper and the logged-in user into protected
 * fields for subclasses. If no user name is stored, it opens the login screen and finishes itself.
 * Subclasses must call super.onCreate before using dbHelper or userinfo.
 */
package com.zendarel.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;

import tw.com.lanritro.login;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

// 抽出每個Activity都會用到的Object或function
@SuppressLint("Registered")
public class ActivityNoMenu extends Activity {

    protected DatabaseHelper dbHelper;
    protected UserInfo userinfo;
    protected CommonFunction commonfun = new CommonFunction();

    protected SoHappyParameter par = new SoHappyParameter();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHelper = DatabaseProvider
                .getInstance(this)
                .getDatabaseHelper();

        // An exception here is only printed. The activity then keeps running, and userinfo may
        // stay null.
        try {
            userinfo = dbHelper.getLoginUserInfo();

            // 未登入時導向登入頁
            if (userinfo.getUserName() == null || userinfo.getUserName().length() == 0) {
                Intent intent = new Intent();
                intent.setClass(ActivityNoMenu.this, login.class);
                startActivity(intent);
                // finish() removes this activity, so the back button does not return to a screen
                // that requires a logged-in user.
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
