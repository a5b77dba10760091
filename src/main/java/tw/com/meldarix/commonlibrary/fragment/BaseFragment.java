/*
 * Base class for the register flow's fragments. On attach it keeps a reference to its
 * RegisterMainActivity host and forwards title, back-button, screen-change and intent-extra calls
 * to it, doing nothing while no such host is attached. It also gives subclasses a one-button
 * message dialog, a connectivity check and an error-log upload through the SOAP error log API,
 * tagged with the app name extra and the host's version name.
 */
package tw.com.meldarix.commonlibrary.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

import tw.com.meldarix.commonlibrary.R;
import tw.com.meldarix.commonlibrary.activity.RegisterMainActivity;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.ErrorLogAPI;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapProvider;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapRequestFinish;
import tw.com.meldarix.commonlibrary.title.TitleSetting;

public class BaseFragment extends Fragment implements TitleSetting, FragmentControl{
    public static final String TAG = BaseFragment.class.getSimpleName();

    protected RegisterMainActivity registerMainActivity = null;
    /**
     * Fetched once in the constructor from the SoapProvider singleton, so the provider must be set
     * up before any subclass is instantiated, including when fragments are restored.
     */
    private final ErrorLogAPI ErrorLogAPI;

    public BaseFragment() {
        ErrorLogAPI = SoapProvider.getInstance().getErrorLogAPI();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the host is not a RegisterMainActivity the cast fails, the exception is printed and
        // the field stays null, which turns the forwarding methods below into no-ops.
        try{
            registerMainActivity = (RegisterMainActivity) context;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    //region Main Activity Method
    protected RegisterMainActivity getMainActivity(){
        return registerMainActivity;
    }

    protected String getIntentArgument(String argument) {
        if(registerMainActivity == null){
            return "";
        }
        return registerMainActivity.getIntentArgument(argument);
    }

    @Override
    public void changeFragment(BaseFragment fragment, String tag, String addToBackName){
        if(registerMainActivity == null){
            return;
        }

        registerMainActivity.changeFragment(fragment, tag, addToBackName);
    }

    @Override
    public void onBackClick(View view) {
        if(registerMainActivity == null){
            return;
        }

        registerMainActivity.onBackClick(view);
    }

    @Override
    public void setTitle(String title){
        if(registerMainActivity == null){
            return;
        }

        registerMainActivity.setTitle(title);
    }

    @Override
    public void hideBackButton() {
        if(registerMainActivity == null){
            return;
        }

        registerMainActivity.hideBackButton();
    }

    @Override
    public void showBackButton(int res, String text){
        if(registerMainActivity == null){
            return;
        }

        registerMainActivity.showBackButton(res, text);
    }
    //endregion

    //region Message Dialog
    protected void showMessageDialog(String message) {
        // Needs an attached host, since the builder and inflater use it as context; the confirm
        // button has no listener and only dismisses the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(registerMainActivity, R.style.lib_common_dialog);
        View dialog = LayoutInflater.from(registerMainActivity).inflate(R.layout.dialog_common_center_text, null);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        builder.setView(dialog);
        builder.setPositiveButton(getResources().getString(R.string.common_confirm), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    //endregion

    protected boolean haveInternet() {
        ConnectivityManager connMgr = (ConnectivityManager)registerMainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    protected void sendErrorLog(String errorLog){
        try{
            // An absent "AppName" extra is sent as "". Any exception while building or sending the
            // request is printed and not rethrown; the callback only logs the result text.
            final String appName = getIntentArgument(RegisterMainActivity.APP_NAME);
            final String versionName = registerMainActivity.getVersionName();
            ErrorLogAPI.addAppLog(null, errorLog, appName, versionName, new SoapRequestFinish() {
                @Override
                public void onRequestFinish(String function, String result, HashMap<String, Object> returnHashMap) {
                    Log.d(TAG, "ErrorLogAPI result:" + result);
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
