/*
 * Runs an SMS phone verification screen: the user picks a country and number, requests a code,
 * then enters that code to confirm. onViewCreated sets the title from the Register argument and
 * creates an SMSViewModel with this fragment as its callback. It then pre-fills the number and
 * wires two buttons. Sending first asks the view model for a resend status, then requests the SMS
 * and locks the number inputs; SMSVerificationFinish later reports the outcome, starting a
 * five-minute countdown on success or unlocking the inputs on failure. Confirming checks the code
 * synchronously through the view model and, on success, either returns the number to the caller or
 * opens registration, then finishes the activity.
 */
package tw.com.meldarix.commonlibrary.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

import java.util.HashMap;
import java.util.Locale;

import tw.com.meldarix.commonlibrary.R;
import tw.com.meldarix.commonlibrary.sms.SMSViewModel;
import tw.com.meldarix.commonlibrary.sms.SMSViewModelInterface;

public class SMSVerificationFragment extends BaseFragment implements SMSViewModelInterface {
    public static final String TAG = SMSVerificationFragment.class.getSimpleName();
    /**
     * Countdown length in milliseconds: 5*60*1000 = 300000, matching the 300 seconds shown by the
     * valid-time label set in init.
     */
    private static final int resendLimitMillis = 5*60*1000; // (5 minutes)

    private TextView tvTitle;

    private EditText etCellPhone;

    private CountryCodePicker countryPicker;
    public Button btnSendSMS;
    public Button btnConfirmVerificationCode;
    private TextView leftSec;

    private View verificationLeftSecLayout;
    private TextView verificationLeftTitle;


    /**
     * Assigned only when a send succeeds and stays null until then; TimerCancel checks for that.
     */
    private CountDownTimer validTimer;

    private EditText editVerificationCode = null;
    private SMSViewModel smsViewModel;

    public static SMSVerificationFragment newInstance() {
        SMSVerificationFragment fragment = new SMSVerificationFragment();
        return fragment;
    }

    public SMSVerificationFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_verification, container, false);

        init(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getIntentArgument("Register").length() > 0) {
            tvTitle.setText(R.string.common_register);
        }else{
            tvTitle.setText(R.string.common_validation);
        }

        // Created before any button can be clicked, because both listeners and SendVerification
        // call into it.
        smsViewModel = new SMSViewModel(getMainActivity(), getIntentArgument("AppName"), this);

        initialCountryPicker();

        final String registerPhone = getIntentArgument("RegisterPhone");
        if(registerPhone != null && registerPhone.length() > 0) {
            // A number starting with a plus carries its own country code, so the picker parses it
            // and sets both country and digits. Otherwise only the digits are filled in and the
            // picker keeps its current country.
            if(registerPhone.startsWith("+")) {
                countryPicker.setFullNumber(registerPhone);
            }else{
                etCellPhone.setText(registerPhone);
            }
        }

        final String verification = getIntentArgument("VerificationFlag");

        btnSendSMS.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputCellPhone = countryPicker.getFullNumberWithPlus();
                // A send is refused only when the entered full number equals the registered one
                // and VerificationFlag is exactly "1"; with registered "+886912345678", flag "1"
                // and the same input, the already-verified dialog appears instead.
                if((registerPhone != null && registerPhone.equals(inputCellPhone)) && "1".equals(verification) ){
                    showMessageDialog(getResources().getString(R.string.common_verified));
                }else {
                    if (checkPhoneFormat()) {
                        if (haveInternet()) {
                            // Country code and full number go separately, e.g. "+886" and
                            // "+886912345678".
                            String code = countryPicker.getSelectedCountryCodeWithPlus();
                            SendVerification(code, inputCellPhone);
                        } else {
                            showMessageDialog(getResources().getString(R.string.common_network_not_stable_try_again_later));
                        }
                    } else {
                        showMessageDialog(getResources().getString(R.string.common_incorrect_phone_number_format));
                    }
                }
            }
        });

        btnConfirmVerificationCode.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is checked again because ReSetButton may have unlocked the inputs
                // after the SMS was sent.
                if(checkPhoneFormat()) {
                    String verificationCode = editVerificationCode.getText().toString();
                    String mobileNumber = countryPicker.getFullNumberWithPlus();
                    String countryCode = countryPicker.getSelectedCountryCodeWithPlus();
                    // doVerificationCode returns its answer directly, so success or failure is
                    // decided here with no callback.
                    if(smsViewModel.doVerificationCode(verificationCode, countryCode, mobileNumber)) {
                        // A non-empty RegisterPhone means the caller expects a number back;
                        // without one, the verified number starts registration instead.
                        if(registerPhone != null && registerPhone.length() != 0 ) {
                            getMainActivity().goResultBack(mobileNumber);
                        }else {
                            getMainActivity().gotoRegisterActivity(mobileNumber);
                        }
                        getMainActivity().finish();
                    }else{
                        showMessageDialog(getResources().getString(R.string.common_verified_fail));
                    }
                }else {
                    showMessageDialog(getResources().getString(R.string.common_incorrect_phone_number_format));
                }
            }
        });


    }

    @Override
    public void onDestroy() {
        // Cancelling before destruction stops onTick and onFinish from writing to views of a
        // destroyed fragment.
        TimerCancel();
        super.onDestroy();
    }

    @Override
    public void onBackClick(View view) {
        TimerCancel();
        super.getMainActivity().finish();
    }

    private void init(View view) {
        tvTitle = view.findViewById(R.id.login_title);
        etCellPhone = view.findViewById(R.id.etCellPhone);
        countryPicker = view.findViewById(R.id.countryPicker);
        btnSendSMS = view.findViewById(R.id.btn_send_sms);
        btnConfirmVerificationCode = view.findViewById(R.id.btn_confirm_verification_code);
        leftSec = view.findViewById(R.id.left_sec);
        verificationLeftSecLayout = view.findViewById(R.id.left_sec_layout);
        editVerificationCode = view.findViewById(R.id.edit_verification_code);
        verificationLeftTitle = view.findViewById(R.id.verification_left_title);
        // Formats the valid-time text with 300, the countdown length in seconds.
        verificationLeftTitle.setText(String.format(Locale.US, getString(R.string.common_verification_valid_time), 5*60));
    }

    /**
     * Preferred countries are listed first and CN is the default unless SIM detection selects
     * another; the dialog language follows the common_language string, with English for anything
     * other than the two Chinese tags.
     */
    private void initialCountryPicker() {
        countryPicker.setCcpDialogShowTitle(false);
        countryPicker.setCcpDialogShowFlag(false);
        countryPicker.setFlagSize(0);
        countryPicker.setCcpClickable(true);
        countryPicker.registerCarrierNumberEditText(etCellPhone);
        countryPicker.setCountryPreference("TW,CN,HK,TH,KH,US,AU");
        countryPicker.setDefaultCountryUsingNameCode("CN");
        countryPicker.detectSIMCountry(true);

        String language = getString(R.string.common_language);
        if("zh-tw".equals(language)) {
            countryPicker.changeDefaultLanguage(CountryCodePicker.Language.CHINESE_TRADITIONAL);
        }else if("zh-cn".equals(language)) {
            countryPicker.changeDefaultLanguage(CountryCodePicker.Language.CHINESE_SIMPLIFIED);
        }else{
            countryPicker.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH);
        }
    }

    /**
     * Shows the countdown views and greys the send button text; SendVerification has already
     * disabled the button itself.
     */
    private void startTimeForCountDown(){
        verificationLeftTitle.setVisibility(View.VISIBLE);
        verificationLeftSecLayout.setVisibility(View.VISIBLE);
        btnSendSMS.setTextColor(Color.rgb(153,162,174));

        // Ticks once per second, and onTick shows whole seconds left: 299999 ms remaining displays
        // 299.
        validTimer = new CountDownTimer(resendLimitMillis, 1000) {

            public void onTick(long millisUntilFinished) {
                leftSec.setText(String.format(Locale.getDefault(),"%d", millisUntilFinished/1000));
            }

            // On expiry the inputs unlock for a resend and the confirm button is hidden, so this
            // screen offers no way to submit the expired code.
            public void onFinish() {
                ReSetButton();
                leftSec.setText("0");
                btnConfirmVerificationCode.setVisibility(View.GONE);
            }
        }.start();
    }


    private void SendVerification(String code, String inputCellPhone) {
        int resendStatus = smsViewModel.checkResendSMS(code, inputCellPhone, 5);


        // Statuses 2 to 5 each block the send with their own dialog; any other value proceeds to
        // send.
        if(resendStatus == 2) {
            showMessageDialog( String.format(Locale.US, getString(R.string.common_send_sms_error_within_minutes), 5) );
        }else if(resendStatus == 3) {
            showMessageDialog( getResources().getString(R.string.common_send_sms_error_within_an_hour) );
        }else if(resendStatus == 4) {
            showMessageDialog( getResources().getString(R.string.common_send_sms_error_within_one_day) );
        }else if(resendStatus == 5) {
            showMessageDialog( getResources().getString(R.string.common_send_sms_error_past_time) );
        }else {
            smsViewModel.sendSMSVerification(code, inputCellPhone);
            // The inputs stay locked while a send is pending so the number cannot change before
            // confirming; ReSetButton is what unlocks them.
            countryPicker.setCcpClickable(false);
            etCellPhone.setEnabled(false);
            btnSendSMS.setText( getResources().getString(R.string.common_resend_number_verification) );
            btnSendSMS.setEnabled(false);
        }
    }


    @Override
    public void SMSVerificationFinish(final HashMap<String, String> result) {
        Log.d(TAG, "SMSVerificationFinish, result:" + result);
        // All view work is posted to the UI thread, so the view model may report from any thread.
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    String message = result.get("message");
                    String messageTrans = result.get("messageTrans");
                    // Only the exact message "OK" counts as success; any other value, including
                    // null, goes to the error branch.
                    if ("OK".equals(message)) {
                        btnSendSMS.setText(getString(R.string.common_resend_number_verification));
                        editVerificationCode.setFocusableInTouchMode(true);
                        editVerificationCode.setHint("");
                        btnConfirmVerificationCode.setVisibility(View.VISIBLE);
                        btnConfirmVerificationCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                        startTimeForCountDown();
                    } else {
                        String showMessage = getResources().getString(R.string.common_send_verification_error);
                        // A missing messageTrans yields the generic text plus the unknown-error
                        // text and sends an error log with the result's code and message.
                        // Otherwise the generic text is kept unless the message matches one of
                        // three fixed prefix and suffix pairs (suffixes 1, 5 and 10), each mapped
                        // to its own time-window message.
                        if (messageTrans == null) {
                            showMessage = getResources().getString(R.string.common_send_verification_error) +
                                    "\n" +
                                    getResources().getString(R.string.common_send_sms_error_unknown);
                            String error = "Register SMS Verification Failed: code = " + result.get("code") + ", message = " + message;
                            sendErrorLog(error);
                        }else if(message != null) {
                            if(message.startsWith("触发分钟级流控Permits:") && message.endsWith("1")) {
                                showMessage = String.format(Locale.US, getString(R.string.common_send_sms_error_within_minutes), 5);
                            }else if(message.startsWith("触发小时级流控Permits:") && message.endsWith("5")) {
                                showMessage = getResources().getString(R.string.common_send_sms_error_within_an_hour);
                            }else if(message.startsWith("触发天级流控Permits:") && message.endsWith("10")) {
                                showMessage = getResources().getString(R.string.common_send_sms_error_within_one_day);
                            }
                        }
                        showMessageDialog(showMessage);
                        // Every failure path unlocks the inputs so the user can try again.
                        ReSetButton();
                    }
                } else {
                    sendErrorLog("Register SMS Verification Failed: result is null");
                    showMessageDialog(getResources().getString(R.string.common_send_verification_error));
                    ReSetButton();
                }

            }
        });
    }

    /**
     * Does nothing before the first successful send; after that it hides the countdown views and
     * stops the timer.
     */
    private void TimerCancel(){
        if(validTimer != null) {
            verificationLeftTitle.setVisibility(View.INVISIBLE);
            verificationLeftSecLayout.setVisibility(View.INVISIBLE);
            validTimer.cancel();
        }
    }

    /**
     * Reverses the locking done in SendVerification and the grey text set in
     * startTimeForCountDown, leaving the button white and enabled.
     */
    private void ReSetButton(){
        TimerCancel();
        btnSendSMS.setEnabled(true);
        btnSendSMS.setTextColor(Color.rgb(255, 255, 255));
        countryPicker.setCcpClickable(true);
        etCellPhone.setEnabled(true);
    }

    /**
     * Spaces are stripped before the Taiwan check, so "912 345 678" counts as nine digits starting
     * with 9 and goes on to the picker, while "812345678" fails at once. Regions other than TW
     * rely only on the picker's own validation.
     */
    private boolean checkPhoneFormat() {
        String regionCode = countryPicker.getSelectedCountryNameCode();
        String inputPhone = etCellPhone.getText().toString();

        //手機號碼去空格
        inputPhone = inputPhone.replace(" ", "");

        if(regionCode.equalsIgnoreCase("TW")) {
            if (inputPhone.startsWith("9") && inputPhone.length() == 9 ||
                    inputPhone.startsWith("09") && inputPhone.length() == 10) {
                return countryPicker.isValidFullNumber();
            }else {
                return false;
            }
        }else {
            return countryPicker.isValidFullNumber();
        }
    }
}
