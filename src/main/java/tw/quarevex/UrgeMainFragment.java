/*
 * Shows the recent messages of one group, whose id comes from the "GroupIdF" argument, in a
 * pull-to-refresh list. Every resume, and every header pull while online, starts two background
 * services and passes each the last-updated stamp kept in DatabaseHelper. Replies for the message
 * list arrive as broadcasts on GetUrgeMessageService. On success the receiver writes them to the
 * database, records the refresh time, passes that time to the host activity through
 * onUpdateTimeListener and rebuilds the adapter. The list always shows database rows, never the
 * broadcast payload directly.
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

import androidx.fragment.app.Fragment;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetFriendProfileListByGroupIdService;
import com.zendarel.utility.UrgeRecentlyMsgInfoAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.selvotor.utility.PullToRefreshView;

import tw.com.lanritro.onUpdateTimeListener;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.UrgeRecentlyMsgInfo;

public class UrgeMainFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {
    /**
     * The only action the receiver's filter accepts.
     */
    public final static String GetUrgeMessageService = SoHappyParameter.appName + "_GET_URGEMESSAGE_SERVICE";
    private ProgressDialog progressDialog;
    private CommonFunction function = new CommonFunction();
    private PullToRefreshView mPullToRefreshView;
    /**
     * Static, so it holds the list view of whichever instance created its view last; setAdapter
     * skips work while it is null.
     */
    public static ListView spListView = null;
    private SharedPreferences pref;
    private onUpdateTimeListener mUpdateTimeListener;
    protected DatabaseHelper dbHelper;
    protected String GroupIdF;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement onUpdateTimeListener; if the cast fails, dbHelper
            // is also left unassigned because it comes after the cast inside the same try.
            mUpdateTimeListener = (onUpdateTimeListener) context;
            dbHelper = DatabaseProvider.getInstance(context).getDatabaseHelper();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.pull_to_refresh_urge, container, false);
        Bundle mBundle = getArguments();
        // Requires arguments carrying "GroupIdF"; the id scopes every database read, write and
        // service request.
        GroupIdF = mBundle.getString("GroupIdF");
        mPullToRefreshView = (PullToRefreshView) mRootView.findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        // Only the header pull refreshes; footer refresh is turned off.
        mPullToRefreshView.setOnfooterRefreshStatus(false);
        spListView = mRootView.findViewById(R.id.listview_urge_list);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The receiver is registered before onResume starts the services, so a reply to the first
        // load has a receiver to reach.
        registerReceivers();
        setAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment starts a fresh fetch and shows the progress dialog.
        loadGridData();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull starts a fetch only when haveInternet returns true.
        if (function.haveInternet(getActivity(), true)) {
            loadGridData();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // The header refresh animation is ended on every reply, whatever its result.
            mPullToRefreshView.onHeaderRefreshCompleteOnLastUpdate();
            String result = intent.getStringExtra("result").trim();
            // Only result "0" writes data and updates the time; any other value just ends the
            // spinner and the dialog.
            if (result.equals("0")) {
                String sUpdateTime = intent.getStringExtra("LastUpdate");
                List<UrgeRecentlyMsgInfo> infoList = intent.getParcelableArrayListExtra("info");
                for (int i = 0; i < infoList.size(); i++) {
                    UrgeRecentlyMsgInfo info = infoList.get(i);
                    dbHelper.updateUrgeRecentlyMsgInfo(GroupIdF, info, sUpdateTime);
                }
                // Minute-precision local time in "yyyy/MM/dd HH:mm" form, stored in the database
                // and shown by the host activity.
                String currentUpdated = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
                dbHelper.updateUrgeLastUpdated(GroupIdF, DatabaseHelper.UrgeDataItem.UrgeMessageList, "", "", currentUpdated);
                mUpdateTimeListener.onUpdateTime(currentUpdated);

                setAdapter();
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    };

    private void registerReceivers() {
        IntentFilter itf = new IntentFilter(GetUrgeMessageService);
        // An intent with no categories still matches a filter that has CATEGORY_DEFAULT, because
        // matching only requires the intent's categories to be in the filter.
        itf.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(receiver, itf);
    }

    public void setAdapter() {
        if (spListView != null) {
            // Reads the rows stored for this group, so it reflects whatever the receiver has
            // written so far.
            List<Parcelable> mList = dbHelper.getUrgeRecentlyMsgInfos(GroupIdF);
            UrgeRecentlyMsgInfoAdapter mAdapter = new UrgeRecentlyMsgInfoAdapter(getActivity(), mList, getActivity(), GroupIdF);
            spListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    private void loadGridData() {
        // Dismissing any open dialog first keeps at most one dialog on screen; the new one is
        // indeterminate and is cancelled by the receiver.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.processing), true);
        Intent i = new Intent();
        i.putExtra("GroupIdF", GroupIdF);
        // Sends the stored stamp so the service can ask only for what changed since then.
        i.putExtra("LastUpdated", dbHelper.getUrgeRecentlyMsgLastUpdated(GroupIdF));
        i.setClass(getActivity(), ClassNameInfo.GetMessageListByGroupIdServiceClass);
        getActivity().startService(i);

        Intent intent = new Intent();
        intent.putExtra("GroupIdF", GroupIdF);
        // The friend-profile request carries its own stamp, kept apart from the message-list
        // stamp.
        intent.putExtra("LastUpdated", dbHelper.getUrgeFriendProfileLastUpdated(GroupIdF));
        intent.setClass(getActivity(), GetFriendProfileListByGroupIdService.class);
        getActivity().startService(intent);

    }
}
