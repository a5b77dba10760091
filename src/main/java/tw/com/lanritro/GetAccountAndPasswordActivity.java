/*
 * Asks for an email address and starts GetAccountAndPasswordByEmailService to request account
 * details for it, then waits for the service's answer as a broadcast. onCreate registers
 * ResponseReceiver for the action below before the query view can be tapped, and onDestroy
 * unregisters it. A valid address starts the service with the app's language type and shows a
 * processing message. The broadcast's "result" extra decides whether the screen closes with a
 * toast telling the user to check their email, or clears the message and reports the address as
 * not registered.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetAccountAndPasswordByEmailService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetAccountAndPasswordActivity extends Activity {
    /**
     * Built from the app name prefix; the receiver's filter matches this exact action.
     */
    public static final String GetAccountAndPasswordByEmailService = SoHappyParameter.appName
            + "_GET_ACCOUNTANDPASSWORDBYEMAIL_SERVICE";
    private ResponseReceiver receiver;
    private EditText etEmail;
    private TextView tvResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ClassNameInfo.getaccountandpasswordactivity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        try {
            etEmail = (EditText) findViewById(R.id.etEmail);
            etEmail.requestFocus();
            tvResult = (TextView) findViewById(R.id.tvResult);
            // The receiver is an inner class, so its callbacks can reach this activity's views and
            // finish it.
            receiver = new ResponseReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(GetAccountAndPasswordByEmailService);
            // Adding CATEGORY_DEFAULT means the filter matches broadcasts with no category as well
            // as those carrying this category.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(receiver, filter);
            TextView tvQuery = (TextView) findViewById(R.id.tvQuery);
            tvQuery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The format check uses CommonFunction. On failure the keyboard is hidden so
                    // the toast is visible, and any processing text is cleared.
                    if (CommonFunction.checkEmailAddressFormat(etEmail.getText().toString())) {
                        //傳值
                        Intent it = new Intent();
                        // The language value comes from a string resource, so it follows the
                        // device's localized resources.
                        it.putExtra("languageType", getResources().getString(R.string.use_language_Type));
                        it.putExtra("email", etEmail.getText().toString());
                        it.setClass(GetAccountAndPasswordActivity.this,
                                GetAccountAndPasswordByEmailService.class);
                        startService(it);
                        // The processing text stays until a broadcast arrives or another invalid
                        // address is entered.
                        tvResult.setText(R.string.processing);
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
                        Toast.makeText(GetAccountAndPasswordActivity.this, R.string.please_input_correct_email,
                                Toast.LENGTH_LONG).show();
                        tvResult.setText("");
                    }
                }
            });
        } catch (Exception ex) {
            new CommonFunction().sendErrLog(ex, GetAccountAndPasswordActivity.this, "GetAccountAndPasswordActivity onCreate Exception");
        }
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    public boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again in case the receiver is registered for other actions.
            if (intent.getAction().equals(GetAccountAndPasswordByEmailService)) {
                // Boolean.valueOf is true only for "true" in any letter case, so a missing or
                // different value counts as failure.
                boolean isSuccess = Boolean.valueOf(intent.getStringExtra("result")).booleanValue();
                if (isSuccess) {
                    Toast.makeText(GetAccountAndPasswordActivity.this, R.string.get_account_and_password_in_email,
                            Toast.LENGTH_LONG).show();
                    // On success the screen closes right after the toast, leaving the email field
                    // behind.
                    GetAccountAndPasswordActivity.this.finish();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
                    Toast.makeText(GetAccountAndPasswordActivity.this, R.string.email_no_registration,
                            Toast.LENGTH_LONG).show();
                    tvResult.setText("");
                }
            }
        }
    }
}
