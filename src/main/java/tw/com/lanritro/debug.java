/*
 * onCreate builds the whole screen in code, with no layout file: a padded TextView showing the app
 * name, the version name and the logged-in user's name and id, read from DatabaseProvider's
 * helper.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;

import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

/**
 * Debug screen the settings page opens from its left title button: the app's version and the
 * logged-in user.
 */
public class debug extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on the main thread while the screen opens.
        UserInfo user = DatabaseProvider.getInstance(this).getDatabaseHelper().getLoginUserInfo();
        TextView tv = new TextView(this);
        // setPadding takes raw pixels, not dp.
        tv.setPadding(16, 16, 16, 16);
        tv.setText(ClassNameInfo.appName + " " + CommonFunction.getVersionName(this)
                + "\nUser: " + user.getUserName() + " (" + user.getUserId() + ")");
        setContentView(tv);
    }
}
