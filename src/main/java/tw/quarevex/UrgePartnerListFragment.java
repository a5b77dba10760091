/*
 * Shows the members of one group, with two title lines built from the group name, id and password
 * passed in as arguments. The member list is fetched through GetFriendListByGroupIdService only
 * while the "UrgePartnerUpdateCount" preference in the "Urge" file is 0. A successful reply on
 * GetUrgeFriendService writes each member to the database, records the update time and sets that
 * preference to 1, so later resumes only show the cached rows.
 */
package tw.quarevex;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetFriendListByGroupIdService;
import com.zendarel.utility.UrgePartnerInfoAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.UrgePartnerInfo;

public class UrgePartnerListFragment extends Fragment {
    /**
     * The receiver gets only intents carrying exactly this action string.
     */
    public final static String GetUrgeFriendService = SoHappyParameter.appName + "_GET_URGEFRIEDN_SERVICE";
    private ProgressDialog progressDialog;
    private CommonFunction function = new CommonFunction();
    private ListView partnerList;
    private SharedPreferences pref;
    protected String GroupIdF, GroupName, GroupPwd;
    private TextView tvTitle, tvTitle2;
    protected DatabaseHelper dbHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dbHelper = DatabaseProvider.getInstance(context).getDatabaseHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.urge_partner, container, false);
        Bundle bundle = getArguments();
        GroupIdF = bundle.getString("GroupIdF");
        GroupName = bundle.getString("GroupName");
        GroupPwd = bundle.getString("GroupPwd");
        tvTitle = mRootView.findViewById(R.id.tvUrgeSetInfo);
        tvTitle2 = mRootView.findViewById(R.id.tvUrgeSetInfo2);
        partnerList = mRootView.findViewById(R.id.gvPartner);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroy; registration has to come before onResume
        // starts the service so the reply can be received.
        registerReceivers();
        // The name is followed by a literal closing corner bracket; the second line joins the id
        // and password between resource strings.
        tvTitle.setText(getResources().getString(R.string.you_have_join) + GroupName + "」");
        tvTitle2.setText(getResources().getString(R.string.groupID) + GroupIdF + getResources().getString(R.string.group_password) + GroupPwd + getResources().getString(R.string.down_brackets));
        setAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // pref is first assigned here, and the receiver uses it later to set the flag.
        pref = getActivity().getSharedPreferences("Urge", Context.MODE_PRIVATE);
        int updateCount = pref.getInt("UrgePartnerUpdateCount", 0);
        // Fetches only while the flag is 0; the flag is persisted, and this class never sets it
        // back to 0, so after one successful sync even new instances skip the fetch.
        if (updateCount == 0)
            loadPartnerData();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String result = intent.getStringExtra("result").trim();
            if (result.equals("0")) {
                String sUpdateTime = intent.getStringExtra("LastUpdate");
                List<UrgePartnerInfo> infoList = intent.getParcelableArrayListExtra("info");
                // A null list writes nothing and leaves the adapter as it is, but the update time
                // and the flag are still recorded below.
                if (infoList != null) {
                    for (int i = 0; i < infoList.size(); i++) {
                        UrgePartnerInfo info = infoList.get(i);
                        dbHelper.updateUrgePartnerInfo(GroupIdF, info, sUpdateTime);
                    }
                    setAdapter();
                }
                String currentUpdated = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
                dbHelper.updateUrgeLastUpdated(GroupIdF, DatabaseHelper.UrgeDataItem.UrgeFriendList, "", "", currentUpdated);
                // apply writes the flag asynchronously; the in-memory preferences already return 1
                // to the next onResume.
                pref.edit().putInt("UrgePartnerUpdateCount", 1).apply();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    };

    private void registerReceivers() {
        IntentFilter itf = new IntentFilter(GetUrgeFriendService);
        itf.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(receiver, itf);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    protected void setAdapter() {
        if (partnerList != null) {
            List<Parcelable> mList = dbHelper.getUrgePartnerInfos(GroupIdF);
            UrgePartnerInfoAdapter mAdapter = new UrgePartnerInfoAdapter(getActivity(), mList);
            partnerList.setAdapter(mAdapter);
        }
    }

    private void loadPartnerData() {
        // Offline, nothing is requested and no dialog is shown, so the cached list stays.
        if (function.haveInternet(getActivity(), true)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.processing), true);
            Intent i = new Intent(getActivity(), GetFriendListByGroupIdService.class);
            i.putExtra("GroupIdF", GroupIdF);
            // Sends the stored stamp so the service can limit the reply to changes since the last
            // sync.
            i.putExtra("LastUpdated", dbHelper.getUrgePartnerLastUpdated(GroupIdF));
            getActivity().startService(i);
        }
    }
}
