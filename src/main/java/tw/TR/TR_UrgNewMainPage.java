/*
 * Overrides the tab switch of UrgNewMainPage2 so that status 1 puts a TR_UrgeMainFragment into
 * R.id.container, with GroupIdF in its arguments; every other status is left to the parent.
 */
package tw.TR;

import android.os.Bundle;

import cn.com.tianruihealth.R;

import tw.com.lanritro.UrgNewMainPage2;

/**
 * The group page of this build: UrgNewMainPage2 with TR_UrgeMainFragment (multi-language
 * messages) on the message tab.
 */
public class TR_UrgNewMainPage extends UrgNewMainPage2 {

    @Override
    protected void setFragment(int status) {
        if (status == 1) {
            TR_UrgeMainFragment urgeMainFragment = new TR_UrgeMainFragment();
            Bundle bundle = new Bundle();
            // Passing the value in the arguments Bundle lets it survive the system recreating the
            // fragment.
            bundle.putString("GroupIdF", GroupIdF);
            urgeMainFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, urgeMainFragment)
                    .commit();
        } else {
            super.setFragment(status);
        }
    }
}
