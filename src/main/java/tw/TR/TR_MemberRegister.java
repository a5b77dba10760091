/*
 * Customizes the base registration screen: editing is enabled after creation, the SN note and
 * email star are hidden, prefix handling is left empty, and the email check always passes by
 * returning an empty error string.
 */
package tw.TR;

import android.os.Bundle;
import android.view.View;

import tw.com.lanritro.MemberRegister;

public class TR_MemberRegister extends MemberRegister {
    @Override
    public void onCreate(Bundle b){
        super.onCreate(b);
        setEdit(true);
    }

    @Override
    protected void setVisibility(){
        tvSNNote.setVisibility(View.GONE);
        ivStar_Mail.setVisibility(View.GONE);
    }

    @Override
    protected void setPrefixEvents(){ }

    @Override
    protected void updatePrefixInfoList(){ }

    @Override
    protected String checkEmailFormat(){
        return "";
    }
}
