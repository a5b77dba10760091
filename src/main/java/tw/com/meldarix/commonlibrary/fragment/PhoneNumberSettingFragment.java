/*
 * Lets the user enter a new mobile number and passes it back to the host activity. onCreateView
 * inflates the layout and binds the views. onViewCreated then configures the CountryCodePicker,
 * shows any current number passed as the RegisterPhone argument, and wires the confirm button. The
 * button returns the full number with a leading plus and closes the activity only when the picker
 * judges the number valid; otherwise it shows an error dialog. The back action closes the activity
 * without returning anything.
 */
package tw.com.meldarix.commonlibrary.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

import tw.com.meldarix.commonlibrary.R;

public class PhoneNumberSettingFragment extends BaseFragment {
    public static final String TAG = PhoneNumberSettingFragment.class.getSimpleName();

    private TextView tvCurrentCellPhone;
    private CountryCodePicker countryPicker;
    private EditText etCellPhone;
    private Button btnConfirm;

    public static PhoneNumberSettingFragment newInstance() {
        PhoneNumberSettingFragment phoneNumberSettingFragment = new PhoneNumberSettingFragment();
        return phoneNumberSettingFragment;
    }

    public PhoneNumberSettingFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound here, before onViewCreated runs, because initialCountryPicker and the
        // click listener both depend on these fields being set.
        View view = inflater.inflate(R.layout.fragment_phone_number_setting, container, false);
        init(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initialCountryPicker();

        final String registerPhone = getIntentArgument("RegisterPhone");
        // A null or empty argument leaves the layout's default text in place.
        if(registerPhone != null && registerPhone.length() > 0) {
            tvCurrentCellPhone.setText(registerPhone);
        }

        btnConfirm.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker judges validity by combining its selected country code with the
                // digits typed into the registered EditText.
                if(countryPicker.isValidFullNumber()){
                    String fullPhoneNumber = countryPicker.getFullNumberWithPlus();
                    // The result handed back includes the country code, for example
                    // "+886912345678" rather than "0912345678".
                    getMainActivity().goResultBack(fullPhoneNumber);
                    getMainActivity().finish();
                }else{
                    showMessageDialog(getResources().getString(R.string.common_incorrect_phone_number_format));
                }
            }
        });
    }

    @Override
    public void onBackClick(View view) {
        // The activity finishes without goResultBack, so the caller gets no number back.
        super.getMainActivity().finish();
    }

    private void init(View view) {
        tvCurrentCellPhone = (TextView) view.findViewById(R.id.tvCurrentPhoneValue);
        countryPicker = (CountryCodePicker) view.findViewById(R.id.countryPicker);
        etCellPhone = (EditText) view.findViewById(R.id.etCellPhone);
        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);

    }

    private void initialCountryPicker() {
        countryPicker.setCcpDialogShowTitle(false);
        countryPicker.setCcpDialogShowFlag(false);
        countryPicker.setFlagSize(0);
        countryPicker.setCcpClickable(true);
        // Links the EditText to the picker, so isValidFullNumber and getFullNumberWithPlus read
        // the typed digits; init must already have assigned etCellPhone.
        countryPicker.registerCarrierNumberEditText(etCellPhone);
        countryPicker.setCountryPreference("TW,CN,HK,TH,KH,US,AU");
        countryPicker.setDefaultCountryUsingNameCode("CN");
        countryPicker.detectSIMCountry(true);


        // Any language value other than the two Chinese tags falls back to English.
        String language = getString(R.string.common_language);
        if("zh-tw".equals(language)) {
            countryPicker.changeDefaultLanguage(CountryCodePicker.Language.CHINESE_TRADITIONAL);
        }else if("zh-cn".equals(language)) {
            countryPicker.changeDefaultLanguage(CountryCodePicker.Language.CHINESE_SIMPLIFIED);
        }else{
            countryPicker.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH);
        }

    }

}
