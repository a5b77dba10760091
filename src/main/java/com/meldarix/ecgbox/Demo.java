/*
 * Collects server, account and body details, validates them, and hands them to the ECGBox created
 * in onCreate. That ECGBox is kept in the static BaseActivity.mECG, so onClickStart can reach it.
 * When the entered name or password differs from the stored pair, the new pair is saved and all
 * local records are deleted before starting. onClickSaveDB copies the app's database file to a
 * timestamped file on external storage.
 */
package com.meldarix.ecgbox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.ecgbox.utility.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Use the demo for ECGBox SDK
 */

public class Demo extends Activity {
    EditText etUrl;
    EditText etName;
    EditText etPassword;
    EditText etAge;
    EditText etHeight;
    EditText etWeight;

    RadioButton rbMale;
    RadioButton rbFemale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        // Recreated on every onCreate, replacing any instance previously held in the static field.
        BaseActivity.mECG = new ECGBox(this);

        etUrl = (EditText) findViewById(R.id.etUrl);
        etName = (EditText) findViewById(R.id.etName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etAge = (EditText) findViewById(R.id.etAge);
        etHeight = (EditText) findViewById(R.id.etHeight);
        etWeight = (EditText) findViewById(R.id.etWeight);

        rbMale = (RadioButton) findViewById(R.id.rbMale);
        rbFemale = (RadioButton) findViewById(R.id.rbFemale);
    }

    public void onClickStart(View v) {
        String url = etUrl.getText().toString();

        // Each check shows a toast and returns, so nothing is saved or started until url, name,
        // password, height, weight and age are all non-empty.
        if (url.equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter server url", Toast.LENGTH_SHORT).show();
            return;
        }

        String name = etName.getText().toString();
        String password = etPassword.getText().toString();

        if (name.equals("") || password.equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter account & password", Toast.LENGTH_SHORT).show();
            return;
        }

        String strHeight = etHeight.getText().toString();
        String strWeight = etWeight.getText().toString();
        String strAge = etAge.getText().toString();

        if (strHeight.equals("") || strWeight.equals("") || strAge.equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter height、weight、age", Toast.LENGTH_SHORT).show();
            return;
        }

        // Height and weight are converted to int here, while age is passed on as the entered
        // string.
        int height = Integer.valueOf(strHeight);
        int weight = Integer.valueOf(strWeight);

        // check name and password
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Both defaults are empty strings, so on the first start any non-empty name differs and
        // this branch always runs.
        if (!sharedPreferences.getString("name", "").equals(name) || !sharedPreferences.getString("password", "").equals(password)) {
            // save name & password
            sharedPreferences.edit().putString("name", name).apply();
            sharedPreferences.edit().putString("password", password).apply();

            // name changed the database will be cleared
            try {
                // Any exception while deleting is swallowed, so startup continues whether or not
                // old records were removed.
                ECGHRRecordDataSource dataSource = new ECGHRRecordDataSource(this);
                dataSource.deleteAllData();

            } catch (Exception e) {

            }
        }


        // isMale ends up equal to rbMale's checked state, and rbFemale is never read.
        boolean isMale = true;

        if ((rbMale).isChecked()) {
            isMale = true;
        } else {
            isMale = false;
        }


        // initiate startup parameters
        ECGBoxStartup ecgBoxStartup = ECGBoxStartup.Fake(this);

        // URL of the server
        ecgBoxStartup.url = url;

        // database name to store the data records
        ecgBoxStartup.db_path = "iHealthDB.db";

        // username for the person whose bio-data you want to capture
        ecgBoxStartup.username = name;

        // password of the account
        ecgBoxStartup.password = password;

        // FileProvider authority for sharing files
        ecgBoxStartup.fileProviderAuthority = "com.meldarix.ecgbox.fileprovider";

        // Height of the person
        ecgBoxStartup.Height = height;

        // Age of the person
        ecgBoxStartup.Age = strAge;

        // Weight of the person
        ecgBoxStartup.Weight = weight;

        // Gender: true for male
        ecgBoxStartup.gender = isMale;

        // The return class is set before start, and the activity finishes right after so it is not
        // left on the back stack.
        BaseActivity.mECG.setReturnClass("com.meldarix.ecgbox.Demo");
        BaseActivity.mECG.start(ecgBoxStartup.username,ecgBoxStartup.password, ecgBoxStartup.url,
                ecgBoxStartup.Height, ecgBoxStartup.Age, ecgBoxStartup.Weight, ecgBoxStartup.db_path,
                ecgBoxStartup.gender,
               ecgBoxStartup.fileProviderAuthority);
        this.finish();
    }


    public void onClickSaveDB(View v) {
        // Get File Path and create a copy
        String path = Environment.getExternalStorageDirectory().getPath() + "/CrashLog/";
        // Create the folder.
        File folder = new File(path);
        // mkdirs also creates missing parent folders, and its result is not checked. If the folder
        // ends up unwritable, exportDb copies nothing.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // get current time
        long date = System.currentTimeMillis();
        // The pattern yields 14 digits from year to second, so saves made in different seconds get
        // distinct ECG_2_ names.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = sdf.format(new Date(date));

        exportDb(getApplicationContext(), "iHealthDB.db", path, "ECG_2_" + dateString + ".db");

    }

    public static void exportDb(Context context, String exportDbName, String directory, String targetDbName) {
        try {
            File dirMusic =
                    new File(directory);

            File data = Environment.getDataDirectory();

            // back up
            if (dirMusic.canWrite()) {
                // File collapses the doubled slashes, giving the data directory plus
                // /data/<package>/databases/<name>, which is where Android keeps an app's SQLite
                // databases by default.
                String dbNme = "//data//" + context.getPackageName() + "//databases//" + exportDbName;

                File currentDB = new File(data, dbNme);
                File backupDB = new File(directory, targetDbName);

                // If the source database does not exist, nothing is written. Any I/O error is
                // caught below and ignored without notice.
                if (currentDB.exists()) {
                    FileChannel src = (new FileInputStream(currentDB)).getChannel();
                    FileChannel dst = (new FileOutputStream(backupDB)).getChannel();
                    // Copies the whole source in one transfer, starting at offset 0 of the
                    // destination file.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception e) {

        }
    }


}
