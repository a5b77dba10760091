/*
 * Adjusts the base settings screen: phone is marked required and email is not, the serial number
 * is shown from dbHelper, the plan end field opens a date selector, and the email hint is cleared.
 * Phone is validated, while email always passes.
 */
package tw.TR;

import android.view.View;
import android.widget.EditText;

import cn.com.tianruihealth.R;

import tw.com.lanritro.MySetting;

public class TR_MySetting extends MySetting {

    @Override
    protected void setComponentVisibility(){
        ivStar_Phone.setVisibility(View.VISIBLE);
        ivStar_Mail.setVisibility(View.GONE);
        tvSN.setText(dbHelper.getSerialNo());
    }

    @Override
    protected void initialViews_MemberPlan(){
        super.initialViews_MemberPlan();
        etPlanEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the start view and the end field go to the dialog, so the end date is
                // picked alongside the plan start.
                showDateSelectorDialog(tvPlanStart, etPlanEnd);
            }
        });
    }

    @Override
    protected void setHints(){
        super.setHints();
        etEmail.setHint("");
    }

    @Override
    protected String checkPhoneFormat(EditText et){
        // Returns an empty string when the number is valid, otherwise phone_err followed by a
        // newline. An empty field also yields the error, so a phone number is mandatory.
        String str = "", mobile = et.getText().toString();
        if (!mobile.equals(""))
        {
            if (!commonfun.checkPhoneNumberFormat2(mobile))
                str = getResources().getString(R.string.phone_err) + "\n";
        }
        else
            str = getResources().getString(R.string.phone_err) + "\n";
        return str;
    }

    @Override
    protected String checkEmailFormat(){
        return "";
    }

}
