/*
 * Binds the recent-urge list to the TR row adapter: setAdapter reads the messages for GroupIdF
 * from dbHelper and, only when spListView exists, hands them to TR_UrgeRecentlyMsgInfoAdapter.
 */
package tw.TR;

import android.os.Parcelable;

import java.util.List;

import tw.quarevex.UrgeMainFragment;

public class TR_UrgeMainFragment extends UrgeMainFragment {

    @Override
    public void setAdapter() {
        if(spListView != null) {
            List<Parcelable> list = dbHelper.getUrgeRecentlyMsgInfos(GroupIdF);
            TR_UrgeRecentlyMsgInfoAdapter adapter = new TR_UrgeRecentlyMsgInfoAdapter(getActivity(), list, getActivity(), GroupIdF);
            spListView.setAdapter(adapter);
        }
    }
}
