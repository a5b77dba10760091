/*
 * Hosts one screen of the register flow (SMS verification, forgotten password or phone-number
 * setting) in a single container, chosen by the "Fragment" intent extra. It keeps the current
 * fragment so header back clicks reach it. Fragments call back through TitleSetting and
 * FragmentControl to swap screens, show the back button and read extras. They pass on a verified
 * phone number either by starting the activity class named in the "Register" extra or by setting a
 * result for the caller.
 */
package tw.com.meldarix.commonlibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import tw.com.meldarix.commonlibrary.R;
import tw.com.meldarix.commonlibrary.fragment.BaseFragment;
import tw.com.meldarix.commonlibrary.fragment.ForgotPasswordFragment;
import tw.com.meldarix.commonlibrary.fragment.FragmentControl;
import tw.com.meldarix.commonlibrary.fragment.PhoneNumberSettingFragment;
import tw.com.meldarix.commonlibrary.fragment.SMSVerificationFragment;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapProvider;
import tw.com.meldarix.commonlibrary.title.TitleSetting;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;

public class RegisterMainActivity extends AppCompatActivity implements TitleSetting, FragmentControl{

    public static final String FRAGMENT = "Fragment";
    public static final String APP_NAME = "AppName";
    public static final String SP_ID = "SpId";

    public static final String VERIFICATION_PHONE = "VerificationPhone";
    public static final String VERIFICATION_FLAG = "VerificationFlag";
    public static final String REGISTER_ACTIVITY = "Register";
    public static final String REGISTER_PHONE = "RegisterPhone";

    private BaseFragment currentFragment;


    private ImageView ivBack;
    private TextView tvBack;
    private LinearLayout linearBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because fragments restored there are constructed, and the
        // BaseFragment constructor reads the SoapProvider singleton without a context.
        SoapProvider.getInstance(this);
        DatabaseProvider.getInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_main);

        ivBack = findViewById(R.id.ivBack);
        tvBack = findViewById(R.id.tvBack);
        linearBack = findViewById(R.id.linearBack);
        linearBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });

        String fragment = getIntentArgument(FRAGMENT);
        if(fragment == null){
            finish();
            return;
        }

        // On recreation the fragment manager has already restored the container's fragment, so
        // only the reference is recovered; adding a new one here would stack a second copy.
        if(savedInstanceState != null){
            currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            return;
        }

        // A missing or empty extra arrives as "" from getIntentArgument and lands in the default
        // branch, closing the activity like any unknown name.
        switch (fragment){
            case "SMSVerificationFragment":
                changeFragment(SMSVerificationFragment.newInstance(), SMSVerificationFragment.TAG, null);
                break;
            case "ForgotPasswordFragment":
                changeFragment(ForgotPasswordFragment.newInstance(), ForgotPasswordFragment.TAG, null);
                break;
            case "PhoneNumberSettingFragment":
                changeFragment(PhoneNumberSettingFragment.newInstance(), PhoneNumberSettingFragment.TAG, null);
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void changeFragment(BaseFragment fragment, String tag, String addToBackName){
        // The back stack entry is added only when a name is given, so screens installed with null
        // are not popped by system back. currentFragment is set right after commit even though
        // commit runs later. If commit throws, for example after state is saved, the exception is
        // printed and currentFragment keeps the previous fragment.
        try{
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment, tag);
            if(addToBackName != null){
                fragmentTransaction.addToBackStack(addToBackName);
            }
            fragmentTransaction.commit();
            currentFragment = fragment;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void setTitle(String title){

    }

    @Override
    public void showBackButton(int res, String text) {
        linearBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(res);
        tvBack.setText(text);
    }

    @Override
    public void hideBackButton() {

    }

    @Override
    public void onBackClick(View view) {
        // Header back clicks go to whichever fragment changeFragment last installed; with none
        // yet, nothing happens.
        if(currentFragment != null){
            currentFragment.onBackClick(view);
        }
    }

    public void gotoRegisterActivity(String phoneNumber){
        // The target class comes from the "Register" extra by name; when it is absent the name is
        // "", Class.forName fails, the exception is printed and no activity starts.
        try{
            final String registerActivity = getIntentArgument(REGISTER_ACTIVITY);
            final Intent intent = new Intent(this, Class.forName(registerActivity));
            intent.putExtra(VERIFICATION_PHONE, phoneNumber);
            startActivity(intent);
        }catch (ClassNotFoundException classNotFoundException){
            classNotFoundException.printStackTrace();
        }
    }

    /**
     * The phone is stored under "VerificationPhone"; the caller receives it once this activity
     * finishes.
     */
    public void goResultBack(String phoneNumber){
        Intent intent = new Intent();
        intent.putExtra(VERIFICATION_PHONE, phoneNumber);
        setResult(Activity.RESULT_OK, intent);
    }

    public String getVersionName(){
        PackageManager packageManager = getPackageManager();
        // Stays "" when the package lookup fails.
        String version="";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public String getIntentArgument(String argument) {
        Intent intent = getIntent();
        // Never returns null: an absent, null or empty extra all yield "", e.g. no "AppName" extra
        // gives "".
        if(intent.hasExtra(argument)){
            String arg = intent.getStringExtra(argument);
            return (arg != null && arg.length() > 0) ? arg : "";
        }
        return "";
    }
}
