/*
 * Shows a step-count leaderboard for the group passed in the "GroupIdF" extra, for one day, week
 * or month at a time. The three mode buttons pick the period and the arrows move it. setDateView
 * moves the stored calendars, sets the arrows and the date label, and fills the list from the
 * local database. The first time each start/end pair is shown, it also starts GetStepRankService.
 * The receiver catches the service's broadcast, closes the progress dialog and, on result "0",
 * reloads the list for whichever period is current at that moment. Each row shows a name, a step
 * count, a medal by position and a profile picture that may be downloaded and cached on a
 * background thread.
 */
package tw.com.lanritro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;
import com.zendarel.service.GetStepRankService;
import com.zendarel.utility.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.entity.StepRank;

public class LeaderBoardActivity extends MainActivity {
    /**
     * Helper used for error logging, the connection check and downloading, saving and loading
     * profile bitmaps.
     */
    CommonFunction commonfun = new CommonFunction();
    /**
     * Created by callService; cancelled in onStop and whenever the service's broadcast arrives.
     */
    ProgressDialog progressDialog;

    /**
     * Chooses which calendar setDateView moves and which period the receiver reloads.
     */
    enum DateMode{
        DAY, WEEK, MONTH
    }
    /**
     * Replaced in onCreate by the intent extra and then passed to every database query and to the
     * service.
     */
    String mGroupIdF = "";
    Button mBtnDayMode, mBtnWeekMode, mBtnMonthMode;
    DateMode mDateMode = DateMode.DAY;
    TextView mTvViewDate;
    TextView mTvUpdateTime;
    ListView mListView;
    Button mBtnLeft, mBtnRight;
    /**
     * Each mode keeps its own calendars, so switching modes and back returns to that mode's last
     * period. All are cleared to midnight in onCreate.
     */
    Calendar mDayDate, mWeekStartDate, mWeekEndDate, mMonthStartDate, mMonthEndDate;
    /**
     * The database queries, the service extras and the request keys in mDateList all use this
     * format, so the same period always gives the same strings.
     */
    SimpleDateFormat mSdfDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    SimpleDateFormat mSdfDate = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Holds start+end strings of periods already requested while this activity lives, so
     * revisiting a period reads only the database.
     */
    List<String> mDateList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and its result says whether the
        // custom title layout may be installed.
        boolean no_title = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.urge_leaderboard);

        try {
            if (no_title) {
                getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
            }

            TextView Tag = (TextView) findViewById(R.id.textView1);
            if (Tag != null) {
                Tag.setText(R.string.leaderboard);
            }
            Button mbtnSocialMedia = (Button) findViewById(R.id.btnTitle);
            if (mbtnSocialMedia != null) {
                mbtnSocialMedia.setVisibility(View.INVISIBLE);
            }

            ImageView imgTitle = (ImageView) findViewById(R.id.imgView_title);
            if (imgTitle != null) {
                imgTitle.setVisibility(View.INVISIBLE);
            }

            mGroupIdF = getIntent().getStringExtra("GroupIdF");
            mTvUpdateTime = (TextView) findViewById(R.id.tvUpdateTime);
            mTvViewDate = (TextView) findViewById(R.id.textView_date);
            mListView = (ListView) findViewById(R.id.listView);

            mBtnDayMode = (Button) findViewById(R.id.btnDayMode);
            mBtnWeekMode = (Button) findViewById(R.id.btnWeekMode);
            mBtnMonthMode = (Button) findViewById(R.id.btnMonthMode);

            mBtnLeft = (Button) findViewById(R.id.button_left);
            mBtnRight = (Button) findViewById(R.id.button_right);
            // The first period shown is today, which has no later period to move to.
            mBtnRight.setVisibility(View.INVISIBLE);

            IntentFilter intentService = new IntentFilter(GetStepRankService.GetStepRank_Service);
            intentService.addCategory(Intent.CATEGORY_DEFAULT);
            // Registered before setDateView runs, because setDateView can start the service whose
            // broadcast this receiver handles.
            registerReceiver(onGetCommentsService, intentService);

            mDayDate = Calendar.getInstance();
            mTvViewDate.setText(mSdfDate.format(mDayDate.getTime()));

            mWeekStartDate = Calendar.getInstance();
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting dayOfWeek-1 days lands
            // on Sunday; on a Wednesday (4) the calendar moves back 3 days.
            int dayOfWeek = mWeekStartDate.get(Calendar.DAY_OF_WEEK);
            mWeekStartDate.add(Calendar.DATE, -1 * dayOfWeek + 1);
            mWeekEndDate = (Calendar)mWeekStartDate.clone();
            // Six days after Sunday gives the week's Saturday.
            mWeekEndDate.add(Calendar.DATE, 6);

            mMonthStartDate = Calendar.getInstance();
            // Moves back DAY_OF_MONTH-1 days to the 1st; on the 15th that is 14 days.
            mMonthStartDate.add(Calendar.DATE, -1 * mMonthStartDate.get(Calendar.DAY_OF_MONTH) + 1);
            mMonthEndDate = (Calendar)mMonthStartDate.clone();
            // One month after the 1st, minus one day, gives the month's last day; in a 30-day
            // month that is the next 1st, then the 30th.
            mMonthEndDate.add(Calendar.MONTH, 1);
            mMonthEndDate.add(Calendar.DATE, -1);

            // Times are cleared only after the dates are derived, so compareTo in setDateView
            // compares dates alone against the same-cleared calendarNow.
            clearTime(mDayDate);
            clearTime(mWeekStartDate);
            clearTime(mWeekEndDate);
            clearTime(mMonthStartDate);
            clearTime(mMonthEndDate);

            // An offset of 0 draws today's period without moving it and triggers the first load.
            setDateView(0);

        } catch (Exception e) {
            // Any failure during setup is logged instead of crashing, which can leave the screen
            // partly set up.
            commonfun.sendErrLog(e, LeaderBoardActivity.this,
                    "LeaderBoardActivity onCreate Exception");

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog must not outlive the visible activity. The receiver stays registered until
        // onDestroy, so a late result still refreshes the list.
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                progressDialog.cancel();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(onGetCommentsService);
        super.onDestroy();
    }

    /**
     * The selected mode's button gets the plain drawable and the others get the "_p" variants. An
     * offset of 0 redraws that mode's stored period.
     */
    public void onClickBtnDayMode(View v)
    {
        mDateMode = DateMode.DAY;
        mBtnDayMode.setBackgroundResource(R.drawable.chart_btn_l);
        mBtnWeekMode.setBackgroundResource(R.drawable.chart_btn_m_p);
        mBtnMonthMode.setBackgroundResource(R.drawable.chart_btn_r_p);
        setDateView(0);
    }

    public void onClickBtnWeekMode(View v)
    {
        mDateMode = DateMode.WEEK;
        mBtnDayMode.setBackgroundResource(R.drawable.chart_btn_l_p);
        mBtnWeekMode.setBackgroundResource(R.drawable.chart_btn_m);
        mBtnMonthMode.setBackgroundResource(R.drawable.chart_btn_r_p);
        setDateView(0);
    }

    public void onClickBtnMonthMode(View v)
    {
        mDateMode = DateMode.MONTH;
        mBtnDayMode.setBackgroundResource(R.drawable.chart_btn_l_p);
        mBtnWeekMode.setBackgroundResource(R.drawable.chart_btn_m_p);
        mBtnMonthMode.setBackgroundResource(R.drawable.chart_btn_r);
        setDateView(0);
    }

    /**
     * One period back in the current mode.
     */
    public void onClickBtnLeft(View v)
    {
        setDateView(-1);
    }

    /**
     * One period forward in the current mode.
     */
    public void onClickBtnRight(View v)
    {
        setDateView(1);
    }

    /**
     * Moves the current mode's period by offset units. The right arrow is hidden once the period
     * reaches the current one and the left arrow once it reaches the one before, so only these two
     * periods can be reached. The cached data is shown first, and a network request follows only
     * for a period not yet requested.
     */
    private void setDateView(int offset)
    {
        final Calendar calendarNow = Calendar.getInstance();
        // Cleared to midnight so it compares equal to stored calendars on the same day.
        clearTime(calendarNow);
        String startDate = "", endDate = "";

        switch (mDateMode)
        {
            case DAY:
                mDayDate.add(Calendar.DATE, offset);
                if (mDayDate.compareTo(calendarNow) >= 0) {
                    mBtnRight.setVisibility(View.INVISIBLE);
                }
                else {
                    mBtnRight.setVisibility(View.VISIBLE);
                }

                final String strDayDate = mSdfDate.format(mDayDate.getTime());
                // The lower bound for day mode is yesterday.
                calendarNow.add(Calendar.DATE, -1);
                if (mDayDate.compareTo(calendarNow) <= 0) {
                    mBtnLeft.setVisibility(View.INVISIBLE);
                }
                else {
                    mBtnLeft.setVisibility(View.VISIBLE);
                }

                mTvViewDate.setText(strDayDate);

                // Day mode uses the same midnight instant for both start and end.
                startDate = mSdfDateTime.format(mDayDate.getTime());
                endDate = mSdfDateTime.format(mDayDate.getTime());
                break;

            case WEEK:
                // calendarNow moves to this week's Sunday, the upper bound for week mode.
                calendarNow.add(Calendar.DATE, -1*calendarNow.get(Calendar.DAY_OF_WEEK) + 1);
                // Both ends move by whole weeks, so they stay Sunday to Saturday.
                mWeekStartDate.add(Calendar.WEEK_OF_YEAR, offset);
                mWeekEndDate.add(Calendar.WEEK_OF_YEAR, offset);
                if (mWeekStartDate.compareTo(calendarNow) >= 0) {
                    mBtnRight.setVisibility(View.INVISIBLE);
                }
                else {
                    mBtnRight.setVisibility(View.VISIBLE);
                }

                // The previous week's Sunday is the lower bound.
                calendarNow.add(Calendar.WEEK_OF_YEAR, -1);
                calendarNow.add(Calendar.DATE, -1*calendarNow.get(Calendar.DAY_OF_WEEK) + 1);
                if (mWeekStartDate.compareTo(calendarNow) <= 0) {
                    mBtnLeft.setVisibility(View.INVISIBLE);
                }
                else {
                    mBtnLeft.setVisibility(View.VISIBLE);
                }

                final String strWeekStart = mSdfDate.format(mWeekStartDate.getTime());
                final String strWeekEnd = mSdfDate.format(mWeekEndDate.getTime());
                mTvViewDate.setText(strWeekStart + "~" + strWeekEnd);

                startDate = mSdfDateTime.format(mWeekStartDate.getTime());
                endDate = mSdfDateTime.format(mWeekEndDate.getTime());
                break;

            case MONTH:
                // calendarNow moves to the 1st of this month, the upper bound for month mode.
                calendarNow.add(Calendar.DATE, -1 * calendarNow.get(Calendar.DAY_OF_MONTH) + 1);
                mMonthStartDate.add(Calendar.MONTH, offset);
                // The end is rebuilt from the start because months differ in length. Shifting the
                // old end would carry the 30th of a 30-day month to the 30th of a 31-day month.
                mMonthEndDate = (Calendar)mMonthStartDate.clone();
                mMonthEndDate.add(Calendar.MONTH, 1);
                mMonthEndDate.add(Calendar.DATE, -1);
                if (mMonthStartDate.compareTo(calendarNow) >= 0) {
                    mBtnRight.setVisibility(View.INVISIBLE);
                }
                else {
                    mBtnRight.setVisibility(View.VISIBLE);
                }

                // calendarNow is already on the 1st, so one month back gives the previous month's
                // 1st as the lower bound.
                calendarNow.add(Calendar.MONTH, -1);
                if (mMonthStartDate.compareTo(calendarNow) <= 0) {
                    mBtnLeft.setVisibility(View.INVISIBLE);
                }
                else {
                    mBtnLeft.setVisibility(View.VISIBLE);
                }

                final String strMonthDate = new SimpleDateFormat("yyyy'-'MM").format(mMonthStartDate.getTime());
                mTvViewDate.setText(strMonthDate + getString(R.string.month));

                startDate = mSdfDateTime.format(mMonthStartDate.getTime());
                endDate = mSdfDateTime.format(mMonthEndDate.getTime());
                break;
        }

        // The cached ranking and its time are shown right away, before any network result.
        showUpdatedTime(startDate, endDate);
        setAdapter(startDate, endDate);

        // Read from the database and forwarded to the service as its "LastUpdated" extra.
        String lastUpdated = dbHelper.getUrgeStepRankLastUpdated(mGroupIdF, startDate, endDate);
        // A period is requested once per activity instance. If that first call is skipped for lack
        // of connection, it is not retried while the activity lives.
        if (!mDateList.contains(startDate+endDate)) {
            mDateList.add(startDate + endDate);
            callService(startDate, endDate, lastUpdated);
        }
    }

    /**
     * Zeroes every time-of-day field. The date comparisons and the "T00:00:00" part of the request
     * strings rely on this.
     */
    private void clearTime(Calendar cal)
    {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Builds a new adapter from the database each time, replacing whatever the list showed before.
     */
    public void setAdapter(String dateStart, String dateEnd)
    {
        final List<StepRank> ranks = dbHelper.getUrgeStepRanks(mGroupIdF, dateStart, dateEnd);
        ListItemAdapter adapter = new ListItemAdapter(this, R.layout.urge_leaderboard_item, ranks);
        mListView.setAdapter(adapter);
    }

    public void callService(String start, String end, String lastUpdated) {
        // Without a connection no dialog is shown and no request is sent; the list keeps the
        // cached data.
        if (commonfun.haveInternet(LeaderBoardActivity.this, true)) {
            progressDialog = ProgressDialog.show(LeaderBoardActivity.this, "",
                    getResources().getString(R.string.processing), true);
            Intent intentService = new Intent();
            intentService.setClass(LeaderBoardActivity.this, GetStepRankService.class);
            // These extra keys are what the service reads, so renaming one here breaks the
            // request.
            intentService.putExtra("groupIdF", mGroupIdF);
            intentService.putExtra("startDate", start);
            intentService.putExtra("endDate", end);
            intentService.putExtra("LastUpdated", lastUpdated);
            startService(intentService);
        }
    }

    /**
     * The dialog is closed on any result. On "0", the period shown is the current one when the
     * broadcast arrives, which can differ from the requested one if the user has moved on.
     */
    BroadcastReceiver onGetCommentsService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (progressDialog != null)
            {
                if (progressDialog.isShowing())
                {
                    progressDialog.cancel();
                }
            }

            final String result = intent.getStringExtra("result");
            String startDate= "", endDate = "";
            if (result.equals("0")) {

                switch (mDateMode)
                {
                    case DAY:
                        startDate = mSdfDateTime.format(mDayDate.getTime());
                        endDate = mSdfDateTime.format(mDayDate.getTime());
                        break;

                    case WEEK:
                        startDate = mSdfDateTime.format(mWeekStartDate.getTime());
                        endDate = mSdfDateTime.format(mWeekEndDate.getTime());
                        break;

                    case MONTH:
                        startDate = mSdfDateTime.format(mMonthStartDate.getTime());
                        endDate = mSdfDateTime.format(mMonthEndDate.getTime());
                        break;
                }

                showUpdatedTime(startDate, endDate);
                setAdapter(startDate, endDate);
            }
        }
    };

    /**
     * An empty stamp clears the label; otherwise the label is the update-time string followed by
     * the stamp.
     */
    private void showUpdatedTime(String startDate, String endDate)
    {
        String lastUpdated = dbHelper.getUrgeLastUpdated(mGroupIdF, DatabaseHelper.UrgeDataItem.UrgeStepRank, startDate, endDate);
        if (lastUpdated.isEmpty()) {
            mTvUpdateTime.setText("");
        }
        else {
            String strUpdated = getString(R.string.strUpdateTime) + lastUpdated;
            mTvUpdateTime.setText(strUpdated);
        }
    }

    /**
     * Inflates a fresh row on every call without reusing convertView, and reads the item from its
     * own copy of the list reference.
     */
    private class ListItemAdapter extends ArrayAdapter<StepRank> {
        int layoutResourceID;
        List<StepRank> listItems;
        public ListItemAdapter(Context context, int layoutResourceID, List<StepRank> listItems)
        {
            super(context, layoutResourceID, listItems);
            this.layoutResourceID = layoutResourceID;
            this.listItems = listItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = getLayoutInflater().inflate(this.layoutResourceID, parent, false);
            ImageView imgMedal = (ImageView)row.findViewById(R.id.imgMedal);
            ImageView imgPhoto = (ImageView)row.findViewById(R.id.imgPhoto);
            TextView tvName = (TextView)row.findViewById(R.id.tvName);
            TextView tvCount = (TextView)row.findViewById(R.id.tvCount);

            StepRank rank = listItems.get(position);
            tvName.setText(rank._UserName);
            tvCount.setText(rank._Steps + getString(R.string.step));

            // Medals follow list position: positions 0 to 2 get medal1 to medal3 and all later
            // ones medal4. This relies on the database returning rows in rank order.
            switch (position)
            {
                case 0:
                    imgMedal.setImageResource(R.drawable.medal1);
                    break;

                case 1:
                    imgMedal.setImageResource(R.drawable.medal2);
                    break;

                case 2:
                    imgMedal.setImageResource(R.drawable.medal3);
                    break;

                default:
                    imgMedal.setImageResource(R.drawable.medal4);
                    break;
            }

            // Users with zero steps get no visible medal, though their row keeps its position.
            if (rank._Steps > 0) {
                imgMedal.setVisibility(View.VISIBLE);
            }
            else {
                imgMedal.setVisibility(View.INVISIBLE);
            }

            // The default photo is set first, so the row keeps it if the code below fails or
            // yields no bitmap.
            imgPhoto.setImageResource(R.drawable.pic_mug_shot2);
            try
            {
                String filePath = rank._ProfileImgUrl;
                // The name is the text after the last "/"; with no "/", lastIndexOf gives -1 and
                // the whole string is used.
                String fileName = filePath.substring(filePath.lastIndexOf("/")+1, filePath.length());
                Bitmap bm = null;
                // Names containing these defaults use the bundled picture instead of a cached
                // file.
                if (fileName.contains("pic_mug_shot") || fileName.contains("expert_default_image")) {
                    bm = BitmapFactory.decodeResource(getResources(), R.drawable.pic_mug_shot2);
                }
                else
                {
                    // A picture is downloaded only when its name is not yet recorded, on a
                    // background thread; the rows are drawn again once it is saved. The name is
                    // recorded only after a bitmap was obtained, so a failed download is tried
                    // again on a later call.
                    if(!dbHelper.CheckPicExist(fileName))//check if the pic name exist
                    {
                        final String url = filePath, name = fileName;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //download the picture
                                Bitmap tempBM = commonfun.getBitmapFromURL(url);
                                if (tempBM != null)
                                {
                                    dbHelper.InsertPic(name);
                                    commonfun.saveBitmap(getContext(), name, tempBM);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }

                    // Right after a download starts the file may not exist yet. A null result
                    // leaves the default photo until notifyDataSetChanged redraws the row.
                    bm = commonfun.loadBitmap(getContext(), fileName, 50);
                }

                if (bm != null)
                {
                    imgPhoto.setImageBitmap(bm);
                }
            }
            catch (Exception ex)
            {
                // Any failure, such as a null image URL, is printed, and the row keeps the default
                // photo.
                ex.printStackTrace();
            }

            return row;
        }

    }
}
