/*
 * Walks a user through resetting a password by phone in four steps, each a layout whose visibility
 * is swapped by the go…View methods: enter a number, prove it with an SMS code, pick an account,
 * and set a new password. Next looks up the accounts for the number and loads them into
 * account_list_view. Only then does the verification step open, and the account step later reads
 * that list back. SMS sending goes through SMSViewModel, whose result comes back asynchronously
 * through SMSVerificationFinish. The reset request and account lookup go through the SOAP
 * AuthenticateAPI, whose callbacks re-enable the button that started them.
 */
package tw.com.meldarix.commonlibrary.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import tw.com.meldarix.commonlibrary.R;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.AuthenticateAPI;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapProvider;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapRequestFinish;
import tw.com.meldarix.commonlibrary.sms.SMSViewModel;
import tw.com.meldarix.commonlibrary.sms.SMSViewModelInterface;

public class ForgotPasswordFragment extends BaseFragment implements SMSViewModelInterface {
    public static final String TAG = ForgotPasswordFragment.class.getSimpleName();
    /**
     * Shared SOAP client taken from the SoapProvider singleton when the fragment is constructed;
     * both network calls in this class go through it.
     */
    private final AuthenticateAPI AuthenticateAPI = SoapProvider.getInstance().getAuthenticateAPI();

    /**
     * View of forgot password
     */
    private LinearLayout linearLayout_forgot_password;
    /**
     * One container per step; exactly one of these four is shown at a time by the go…View methods.
     */
    private RelativeLayout layout_get_information;
    private RelativeLayout forgot_password_verification_layout;
    private RelativeLayout layout_select_account;
    private RelativeLayout set_new_password_layout;

    /**
     * View of forgot password phone number
     */
    private EditText etCellPhone;
    private Button btnNext, btnSendSMS;
    private CountryCodePicker countryPicker;
    /**
     * Step-indicator icons and labels: the current step's icon is visible and its label uses the
     * highlight colour, while the other steps are hidden and grey.
     */
    private ImageView basic_information_view, sms_verification_code_view, set_password_view;
    private TextView login_title, basic_information, sms_verification_code, set_password;
    private TextView country_title, phone_tle, account_set, verification_left_title, left_sec;
    private EditText editVerificationCode, editNewPassword, editConfirmPassword;
    private Button btnConfirmVerificationCode, confirmTheChange;
    private View verification_left_sec_layout;
    private ListView account_list_view;
    /**
     * Holds only the most recently started countdown; TimerCancel acts on this one alone.
     */
    private CountDownTimer validTimer;
    /**
     * Five minutes in milliseconds (5 × 60 × 1000 = 300000); used both as the countdown length
     * and, divided by 1000, as the 300 seconds shown in the validity title.
     */
    private final static int resendLimitMillis = 5*60*1000;
    /**
     * Kit for SMS verification
     */
    private SMSViewModel smsViewModel;

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sms_forgot_password, container, false);

        init(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here rather than in onCreateView so the host activity is available; the
        // "AppName" argument and this fragment as callback receiver are passed in, and the model
        // later reports results through SMSVerificationFinish.
        smsViewModel = new SMSViewModel(getMainActivity().getApplicationContext(), getIntentArgument("AppName"), this);

        goBasicInformationView();
        initialCountryPicker();
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPhoneFormat()) {
                    if (haveInternet()) {
                        // Disabled until the lookup callback re-enables it, so repeated taps
                        // cannot start several lookups for the same number.
                        btnNext.setEnabled(false);
                        String fullNumber = countryPicker.getFullNumberWithPlus();
                        callGetAccountByMobileNo(fullNumber);
                    } else {
                        showMessageDialog(getResources().getString(R.string.common_network_not_stable_try_again_later));
                    }
                } else {
                    showMessageDialog(getResources().getString(R.string.common_incorrect_phone_number_format));
                }
            }
        });

        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (haveInternet()) {
                    if (checkPhoneFormat()) {
                        String fullNumber = countryPicker.getFullNumberWithPlus();
                        String country = countryPicker.getSelectedCountryCodeWithPlus();
                        // Both the dialling code (for example "+886") and the full number with
                        // plus are passed; SendVerification applies the resend limits before
                        // anything is sent.
                        SendVerification(country, fullNumber);
                    } else {
                        showMessageDialog(getResources().getString(R.string.common_incorrect_phone_number_format));
                    }
                } else {
                    showMessageDialog(getResources().getString(R.string.common_network_not_stable_try_again_later));
                }
            }
        });

        btnConfirmVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPhoneFormat()) {
                    String code = editVerificationCode.getText().toString();
                    String fullNumber = countryPicker.getFullNumberWithPlus();
                    // Checked synchronously against the same code and number that were used to
                    // send the SMS, so the picker and phone field must still hold them.
                    boolean verify = smsViewModel.doVerificationCode(code, countryPicker.getSelectedCountryCodeWithPlus(), fullNumber);
                    if (verify) {
                        goSelectAccountListView();
                    } else {
                        showMessageDialog(getResources().getString(R.string.common_verified_fail));
                    }
                } else {
                    showMessageDialog(getResources().getString(R.string.common_incorrect_phone_number_format));
                }
            }
        });

        confirmTheChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account comes from the label filled by goSetPasswordView, not from the list,
                // so the label is the only carrier of the chosen account.
                String account = account_set.getText().toString();
                String confirmPass = editConfirmPassword.getText().toString();
                String newPass = editNewPassword.getText().toString();

                // checkPassword shows its own error dialog, so a failed check needs no else branch
                // here.
                if(checkPassword(newPass,confirmPass)) {
                    if(haveInternet()) {
                        // Re-enabled in the reset callback whatever the result, preventing
                        // duplicate reset requests while one is in flight.
                        confirmTheChange.setEnabled(false);
                        callResetPasswordAPI(account,newPass);
                    } else {
                        showMessageDialog(getResources().getString(R.string.common_network_not_stable_try_again_later));
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so its tick and finish callbacks no longer run after the fragment is
        // destroyed.
        TimerCancel();
        super.onDestroy();
    }

    @Override
    public void onBackClick(View v) {
        TimerCancel();
        getMainActivity().finish();
    }

    private void init(View view) {
        login_title = (TextView)view.findViewById(R.id.login_title);
        linearLayout_forgot_password = (LinearLayout)view.findViewById(R.id.linearLayout_forgot_password);
        basic_information_view = (ImageView)view.findViewById(R.id.basic_information_view);
        basic_information = (TextView)view.findViewById(R.id.basic_information);
        sms_verification_code_view = (ImageView)view.findViewById(R.id.sms_verification_code_view);
        sms_verification_code = (TextView)view.findViewById(R.id.sms_verification_code);
        set_password_view= (ImageView)view.findViewById(R.id.set_password_view);
        set_password = (TextView)view.findViewById(R.id.set_password);

        layout_get_information = (RelativeLayout)view.findViewById(R.id.layout_get_information);
        etCellPhone = (EditText) view.findViewById(R.id.etCellPhone);
        countryPicker = (CountryCodePicker) view.findViewById(R.id.countryPicker);
        btnNext = (Button) view.findViewById(R.id.btn_next);

        forgot_password_verification_layout = (RelativeLayout)view.findViewById(R.id.forgot_password_verification_layout);
        country_title = (TextView)view.findViewById(R.id.country_title);
        phone_tle = (TextView)view.findViewById(R.id.phone_tle);
        btnSendSMS = (Button) view.findViewById(R.id.btn_send_sms);
        editVerificationCode = (EditText)view.findViewById(R.id.edit_verification_code);
        verification_left_title = (TextView)view.findViewById(R.id.verification_left_title);
        // Fills the format placeholder with resendLimitMillis/1000, i.e. 300 seconds.
        verification_left_title.setText(String.format(Locale.US, getString(R.string.common_verification_valid_time), resendLimitMillis/1000));
        verification_left_sec_layout = view.findViewById(R.id.left_sec_layout);
        left_sec = (TextView)view.findViewById(R.id.left_sec);
        btnConfirmVerificationCode = (Button)view.findViewById(R.id.btn_confirm_verification_code);

        layout_select_account = (RelativeLayout)view.findViewById(R.id.layout_select_account);
        account_list_view = (ListView)view.findViewById(R.id.account_list_view);

        set_new_password_layout = (RelativeLayout)view.findViewById(R.id.set_new_password_layout);
        account_set = (TextView)view.findViewById(R.id.account_set);
        editNewPassword = (EditText)view.findViewById(R.id.edit_new_password);
        editConfirmPassword = (EditText)view.findViewById(R.id.edit_confirm_password);
        confirmTheChange = (Button)view.findViewById(R.id.confirm_the_change);
    }

    private void initialCountryPicker() {
        countryPicker.setCcpDialogShowTitle(false);
        countryPicker.setCcpDialogShowFlag(false);
        countryPicker.setFlagSize(0);
        countryPicker.setCcpClickable(true);
        // Binds the phone field to the picker, so the full number and isValidFullNumber used
        // elsewhere read what the user typed.
        countryPicker.registerCarrierNumberEditText(etCellPhone);
        // Listed countries appear at the top of the picker; CN is the fallback default, replaced
        // by the SIM's country when it can be detected.
        countryPicker.setCountryPreference("TW,CN,HK,TH,KH,US,AU");
        countryPicker.setDefaultCountryUsingNameCode("CN");
        countryPicker.detectSIMCountry(true);
        String language = getString(R.string.common_language);
        // The app's language string picks the picker language: "zh-tw" gives Traditional Chinese,
        // "zh-cn" Simplified Chinese, and anything else English.
        if ("zh-tw".equals(language)) {
            countryPicker.changeDefaultLanguage(CountryCodePicker.Language.CHINESE_TRADITIONAL);
        } else if ("zh-cn".equals(language)) {
            countryPicker.changeDefaultLanguage(CountryCodePicker.Language.CHINESE_SIMPLIFIED);
        } else {
            countryPicker.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH);
        }
    }

    private void startTimeForCountDown(){
        verification_left_title.setVisibility(View.VISIBLE);
        verification_left_sec_layout.setVisibility(View.VISIBLE);
        // Greys the send button while the code is valid; ReSetButton restores white.
        btnSendSMS.setTextColor(Color.rgb(153,162,174));
        validTimer = new CountDownTimer(resendLimitMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left by integer division, e.g. 299500 ms left shows "299".
                left_sec.setText(String.format(Locale.getDefault(), "%d", millisUntilFinished / 1000));
            }

            // When the code expires, sending is re-enabled and the confirm button is hidden, so an
            // expired code cannot be submitted from this screen.
            public void onFinish() {
                ReSetButton();
                left_sec.setText("0");
                btnConfirmVerificationCode.setVisibility(View.GONE);
            }
        }.start();
    }

    private void goBasicInformationView() {
        basic_information_view.setVisibility(View.VISIBLE);
        basic_information.setTextColor(Color.rgb(93,51,242));
        sms_verification_code_view.setVisibility(View.INVISIBLE);
        sms_verification_code.setTextColor(Color.rgb(153,162,174));
        set_password_view.setVisibility(View.INVISIBLE);
        set_password.setTextColor(Color.rgb(153,162,174));

        linearLayout_forgot_password.setVisibility(View.VISIBLE);
        layout_get_information.setVisibility(View.VISIBLE);
        forgot_password_verification_layout.setVisibility(View.GONE);
        layout_select_account.setVisibility(View.GONE);
        set_new_password_layout.setVisibility(View.GONE);
    }

    /**
     * Besides swapping layouts, this step shows the number being verified: the country name code
     * with its dialling code, e.g. "TW(+886)", and the full number with that dialling-code text
     * removed.
     */
    private void goVerificationView() {
        basic_information_view.setVisibility(View.INVISIBLE);
        basic_information.setTextColor(Color.rgb(153,162,174));
        sms_verification_code_view.setVisibility(View.VISIBLE);
        sms_verification_code.setTextColor(Color.rgb(93,51,242));
        set_password_view.setVisibility(View.INVISIBLE);
        set_password.setTextColor(Color.rgb(153,162,174));
        linearLayout_forgot_password.setVisibility(View.VISIBLE);
        layout_get_information.setVisibility(View.GONE);
        forgot_password_verification_layout.setVisibility(View.VISIBLE);
        layout_select_account.setVisibility(View.GONE);
        set_new_password_layout.setVisibility(View.GONE);

        String country = countryPicker.getSelectedCountryNameCode();
        String code = countryPicker.getSelectedCountryCodeWithPlus();
        String country_code = country + "(" + code + ")";
        String phone_number = countryPicker.getFullNumberWithPlus().replace(code, "");
        country_title.setText(country_code);
        phone_tle.setText(phone_number);
    }

    private void goSelectAccountListView() {
        // With exactly one account the list screen is skipped and that account goes straight to
        // the password step; otherwise the list set by the lookup callback is shown for the user
        // to choose from.
        if(account_list_view.getCount() == 1) {
            goSetPasswordView(account_list_view.getItemAtPosition(0).toString());
        } else {
            login_title.setVisibility(View.GONE);
            linearLayout_forgot_password.setVisibility(View.GONE);
            layout_get_information.setVisibility(View.GONE);
            forgot_password_verification_layout.setVisibility(View.GONE);
            layout_select_account.setVisibility(View.VISIBLE);
            set_new_password_layout.setVisibility(View.GONE);
            // The listener is attached only when the list is shown; tapping a row passes that
            // row's text on as the account.
            account_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    String select_account = parent.getItemAtPosition(position).toString();
                    goSetPasswordView(select_account);
                }
            });
        }
    }

    private void goSetPasswordView(String account) {
        // The title is made visible again because the list step hides it.
        login_title.setVisibility(View.VISIBLE);
        basic_information_view.setVisibility(View.INVISIBLE);
        basic_information.setTextColor(Color.rgb(153,162,174));
        sms_verification_code_view.setVisibility(View.INVISIBLE);
        sms_verification_code.setTextColor(Color.rgb(153,162,174));
        set_password_view.setVisibility(View.VISIBLE);
        set_password.setTextColor(Color.rgb(93,51,242));
        layout_get_information.setVisibility(View.GONE);
        forgot_password_verification_layout.setVisibility(View.GONE);
        set_new_password_layout.setVisibility(View.VISIBLE);
        layout_select_account.setVisibility(View.GONE);
        account_set.setText(account);
    }

    private void callGetAccountByMobileNo(String mobileNo){
        // Falls back to 0 when the "SpId" argument is missing or not a number; the parse failure
        // is only printed and the lookup still goes ahead.
        int spId = 0;
        try {
            spId = Integer.parseInt(getIntentArgument("SpId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        AuthenticateAPI.getAccountByMobileNo(mobileNo, spId, new SoapRequestFinish() {
            @Override
            public void onRequestFinish(String action, String code, HashMap<String, Object> data) {
                Log.d(TAG, "getAccountByMobileNo result = "+code);
                // Re-enabled before the result is checked, so every outcome allows another
                // attempt.
                btnNext.setEnabled(true);
                if(code.equals("0")) {
                    try {
                        // A result of "0" with a null or empty "userAccountList" counts as no
                        // account for this number and leaves the user on the first step.
                        ArrayList<String> list = (ArrayList<String>) data.get("userAccountList");
                        if(list == null || list.size() == 0) {
                            showMessageDialog(getResources().getString(R.string.common_account_not_found_by_mobile_phone_number));
                            return;
                        }
                        // The adapter is set before switching views because the verification step
                        // later decides between one account and several from this list.
                        ArrayAdapter arrayAdapter = new ArrayAdapter(getMainActivity(), android.R.layout.simple_list_item_1, list);
                        account_list_view.setAdapter(arrayAdapter);

                        goVerificationView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showMessageDialog(getResources().getString(R.string.common_network_not_stable_try_again_later));
                }
            }
        });
    }

    private void callResetPasswordAPI(String account, String newPass) {
        AuthenticateAPI.resetPasswordByUsername(account, newPass, new SoapRequestFinish() {
            @Override
            public void onRequestFinish(String action, String code, HashMap<String, Object> data) {
                Log.d(TAG, "resetPasswordByUsername  result = " + code);
                confirmTheChange.setEnabled(true);
                if(code.equals("0")) {
                    //設定密碼成功
                    final Dialog dialog = new Dialog(getMainActivity(), R.style.lib_common_dialog);
                    dialog.setContentView(R.layout.dialog_new_password_success);
                    Button back_to_login = (Button) dialog.findViewById(R.id.back_to_login);
                    back_to_login.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            getMainActivity().finish();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                } else if(code.equals("2")) {
                    // Result "2" and any other non-zero result both show the same update-failed
                    // message.
                    showMessageDialog(getResources().getString(R.string.common_update_fail));
                } else {
                    showMessageDialog(getResources().getString(R.string.common_update_fail));
                }
            }
        });
    }

    @Override
    public void SMSVerificationFinish(final HashMap<String, String> result) {
        Log.d(TAG, "SMSVerificationFinish, result:" +  result);
        // The SMS result may arrive off the main thread, so all view changes are posted to the UI
        // thread.
        getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Handle UI here.
                if (result != null) {
                    String status = result.get("message");
                    String messageStatus = result.get("messageTrans");
                    // On "OK" the send button becomes a resend button, the code field accepts
                    // input, the confirm button appears and the validity countdown starts.
                    if ("OK".equals(status)) {
                        btnSendSMS.setText(getString(R.string.common_resend_number_verification));
                        editVerificationCode.setFocusableInTouchMode(true);
                        editVerificationCode.setHint("");
                        btnConfirmVerificationCode.setVisibility(View.VISIBLE);
                        btnConfirmVerificationCode.setInputType(InputType.TYPE_CLASS_NUMBER);

                        startTimeForCountDown();
                    } else {
                        String message = getResources().getString(R.string.common_send_verification_error);
                        // A missing "messageTrans" gives a generic error plus an unknown-cause
                        // line and sends an error log with the returned code and message.
                        if(messageStatus == null) {
                            message = getResources().getString(R.string.common_send_verification_error) + "\n" + getResources().getString(R.string.common_send_sms_error_unknown);
                            String log = "ForgotPassword SMS Verification Failed: code = " + result.get("code") + ", message = " + status;
                            sendErrorLog(log);
                        } else if (status != null) {
                            // Three specific status texts, matched by prefix and trailing digits,
                            // are replaced with the matching minute, hour or day limit message;
                            // any other status keeps the generic error.
                            if (status.startsWith("触发分钟级流控Permits:") && status.endsWith("1")) {
                                message = String.format(Locale.US, getString(R.string.common_send_sms_error_within_minutes), 5);
                            } else if (status.startsWith("触发小时级流控Permits:") && status.endsWith("5")) {
                                message = getResources().getString(R.string.common_send_sms_error_within_an_hour);
                            } else if (status.startsWith("触发天级流控Permits:") && status.endsWith("10")) {
                                message = getResources().getString(R.string.common_send_sms_error_within_one_day);
                            }
                        }
                        showMessageDialog(message);
                        // Every failure path re-enables sending so the user can try again.
                        ReSetButton();
                    }
                } else {
                    String log = "ForgotPassword SMS Verification Failed: result is null";
                    sendErrorLog(log);
                    showMessageDialog(getResources().getString(R.string.common_send_verification_error));
                    ReSetButton();
                }
            }
        });
    }

    private void TimerCancel(){
        // Without a timer ever started, nothing is hidden or cancelled.
        if(validTimer != null){
            verification_left_title.setVisibility(View.INVISIBLE);
            verification_left_sec_layout.setVisibility(View.INVISIBLE);
            validTimer.cancel();
        }
    }

    /**
     * Cancels any countdown and restores the send button to enabled and white; used on expiry and
     * on send failure.
     */
    private void ReSetButton(){
        TimerCancel();
        btnSendSMS.setEnabled(true);
        btnSendSMS.setTextColor(Color.rgb(255,255,255));
    }

    private void SendVerification(String countryNumber, String phoneNumber) {
        // Results 2, 3, 4 and 5 each block sending with their own message; any other value goes on
        // to send.
        int ret = smsViewModel.checkResendSMS(countryNumber, phoneNumber, 5);
        if (ret == 2) {
            // 時間未到 within 5 mins
            showMessageDialog(String.format(Locale.US, getString(R.string.common_send_sms_error_within_minutes), 5));
        } else if (ret == 3) {
            // 時間未到 within an hour
            showMessageDialog(getResources().getString(R.string.common_send_sms_error_within_an_hour));
        } else if (ret == 4) {
            // 時間未到 within a day
            showMessageDialog(getResources().getString(R.string.common_send_sms_error_within_one_day));
        } else if (ret == 5) {
            showMessageDialog(getResources().getString(R.string.common_send_sms_error_past_time));
        } else {
            smsViewModel.sendSMSVerification(countryNumber, phoneNumber);

            btnSendSMS.setText(getResources().getString(R.string.common_resend_number_verification));
            // Stays disabled until ReSetButton runs, either on a failed send or when the countdown
            // ends.
            btnSendSMS.setEnabled(false);
        }
    }

    private boolean checkPassword(String newPass, String confirmPass) {
        // If either field is empty: an empty or too-short new password gets the format error;
        // otherwise the confirmation is the empty one. For example, a 7-character new password
        // with an empty confirmation gives the second-password-empty message.
        if(newPass.equals("") || confirmPass.equals("")) {
            if(newPass.equals("") || newPass.length() < 7) {
                showMessageDialog(getResources().getString(R.string.common_password_format_error));
            } else {
                showMessageDialog(getResources().getString(R.string.common_second_password_format_empty));
            }
            return false;
        }

        // Minimum length is 7 characters: "abcdefg" passes, "abcdef" fails.
        if(newPass.length() < 7) {
            showMessageDialog(getResources().getString(R.string.common_password_format_error));
            return false;
        }

        if (!(newPass.equals(confirmPass))) {
            showMessageDialog(getString(R.string.common_second_password_format_error));
            return false;
        }
        return true;
    }

    private boolean checkPhoneFormat() {
        String iso = countryPicker.getSelectedCountryNameCode();
        String number = etCellPhone.getText().toString();
        number = number.replace(" ", "");
        boolean check = false;
        // For Taiwan the typed number, with spaces removed, must also be 9 characters beginning
        // with 9 or 10 beginning with 09 before the picker's own check runs. For example, "0912
        // 345 678" becomes 10 characters beginning with 09; other countries rely only on the
        // picker.
        if(iso.equalsIgnoreCase("TW")) {
            if ((number.startsWith("9") && number.length() == 9) ||
                    (number.startsWith("09") && number.length() == 10)) {
                check = countryPicker.isValidFullNumber();
            }
        } else {
            check = countryPicker.isValidFullNumber();
        }

        return check;
    }
}
