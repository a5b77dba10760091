/*
 * The ListActivity version of the tab screens' base. onCreate loads the database helper and the
 * logged-in user. When the stored name is null or empty, it opens login and finishes this list
 * screen. Subclasses read dbHelper, userinfo, commonfun and par after calling super.onCreate.
 */
package com.zendarel.utility;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;
import tw.com.lanritro.login;

/**
 * ActivityNoMenu for screens that are a list: the objects every screen uses, and login when no
 * user is logged in.
 */
@SuppressLint("Registered")
public class MainListActivity extends ListActivity {

    protected DatabaseHelper dbHelper;
    protected UserInfo userinfo;
    protected CommonFunction commonfun = new CommonFunction();

    protected SoHappyParameter par = new SoHappyParameter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper comes from DatabaseProvider's shared instance, obtained with this activity as
        // the context.
        dbHelper = DatabaseProvider.getInstance(this).getDatabaseHelper();
        try {
            userinfo = dbHelper.getLoginUserInfo();

            // 未登入時導向登入頁
            if (userinfo.getUserName() == null || userinfo.getUserName().length() == 0) {
                Intent intent = new Intent();
                intent.setClass(this, login.class);
                startActivity(intent);
                // finish takes effect only after onCreate returns, so subclass code after
                // super.onCreate still runs with the empty user.
                finish();
            }
        } catch (Exception ex) {
            // Errors while reading the user are only printed, and the list screen stays open.
            ex.printStackTrace();
        }
    }
}
