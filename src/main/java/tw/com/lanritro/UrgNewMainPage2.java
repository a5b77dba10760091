/*
 * Shows a group's cheering screen with two tabs, the group's messages and its partner list, which
 * share one fragment container. The protected status field, 1 or 2, records the current tab.
 * setFragment, the two switch handlers and the title-bar button all read it, so a switch sets
 * status first and then swaps the fragment, title text, tab styling and last-update label
 * together. The group id, name and password arrive as intent extras and are passed on to the
 * fragments and to the leave-group request. Leaving runs a SOAP call on a worker thread and
 * reports back through PopConfirmDialog, which closes the screen on success.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.utility.MainActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.quarevex.UrgeMainFragment;
import tw.quarevex.UrgePartnerListFragment;

public class UrgNewMainPage2 extends MainActivity implements onUpdateTimeListener {

    /**
     * Current tab: 1 shows the message fragment and 2 the partner list; any other value makes
     * setFragment do nothing. It starts at 1, so onCreate opens the message tab.
     */
    protected int status = 1;
    /**
     * These three are filled from the intent extras GroupIdF, GroupName and Pwd in onCreate. They
     * stay empty strings until then, and become null if the launching intent lacks an extra.
     */
    protected String GroupIdF = "";
    protected String GroupName = "";
    protected String GroupPwd = "";

    protected Button btnLeft;
    protected Button btnRight;
    protected Button myTitleBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, hence its place here; its result
        // decides whether setTitlebar installs the custom title layout.
        boolean hasTitlebar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.urgnewmainpage2);
        try {
            setTitlebar(hasTitlebar);
            findViews();

            ImageView imgLeaderBoard = findViewById(R.id.imgLeaderBoard);
            // The listener reads GroupIdF when it is clicked, so it sees the value read from the
            // intent below even though it is registered first.
            imgLeaderBoard.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.setClass(UrgNewMainPage2.this, LeaderBoardActivity.class);
                    it.putExtra("GroupIdF", GroupIdF);
                    startActivity(it);
                }
            });


            //得到群組Id
            Intent it = getIntent();
            GroupIdF = it.getStringExtra("GroupIdF");
            GroupName = it.getStringExtra("GroupName");
            GroupPwd = it.getStringExtra("Pwd");

            //重置更新次數
            SharedPreferences usuallySettings = getSharedPreferences("Urge", MODE_PRIVATE);
            // Both update counters restart at zero each time this screen is created.
            usuallySettings.edit().putInt("UrgeMainUpdateCount", 0).apply();
            usuallySettings.edit().putInt("UrgePartnerUpdateCount", 0).apply();
            // Runs after the extras are read so the first fragment's arguments carry the real
            // group id. An exception anywhere above lands in the catch and is only printed, so the
            // screen can be left without a fragment.
            setFragment(status);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findViews() {
        this.btnLeft = findViewById(R.id.bt_left);
        this.btnRight = findViewById(R.id.bt_right);
    }

    /**
     * Fills the custom title bar with the heading, the title button labelled for the message tab,
     * and a hidden image. Each view is null-checked because it may be absent, for example when the
     * custom title could not be installed.
     */
    private void setTitlebar(boolean hasTitlebar) {

        if (hasTitlebar) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }

        TextView myTitleText = findViewById(R.id.textView1);
        if (myTitleText != null) {
            myTitleText.setText(R.string.strUrgemain);
        }

        myTitleBtn = findViewById(R.id.btnTitle);
        if (myTitleBtn != null) {
            myTitleBtn.setText(R.string.strInspire);
            myTitleBtn.setVisibility(View.VISIBLE);
        }

        ImageView myImageView = findViewById(R.id.imgView_title);
        if (myImageView != null) {
            myImageView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Builds a fresh fragment for the given tab and replaces whatever the container holds. The
     * partner list receives the group name and password besides the id, while the message fragment
     * gets only the id.
     */
    protected void setFragment(int status) {
        if (status == 1) {
            UrgeMainFragment urgeMainFragment = new UrgeMainFragment();
            Bundle bundle = new Bundle();
            bundle.putString("GroupIdF", GroupIdF);
            urgeMainFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, urgeMainFragment)
                    .commit();
        } else if (status == 2) {
            UrgePartnerListFragment urgePartnerFragment = new UrgePartnerListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("GroupIdF", GroupIdF);
            bundle.putString("GroupName", GroupName);
            bundle.putString("GroupPwd", GroupPwd);
            urgePartnerFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, urgePartnerFragment)
                    .commit();
        }
    }


    /**
     * Selects the message tab. The guard makes a tap on the tab that is already active do nothing,
     * so the fragment is not rebuilt. Afterwards the label shows the stored last update of the
     * group's message list.
     */
    public void onSwitchLeftContent(View view) {

        if (status != 1) {
            status = 1;
            myTitleBtn.setText(R.string.strInspire);
            setFragment(status);
            btnLeft.setBackgroundResource(R.drawable.tabswitcher_short);
            btnLeft.setTextColor(getResources().getColor(R.color.switch_btn_select_textcolor));
            btnRight.setBackground(null);
            btnRight.setTextColor(getResources().getColor(R.color.switch_btn_unselect_textcolor));

            // Empty strings fill the two trailing arguments of the lookup. The result goes to
            // showUpdatedTime, which calls isEmpty on it and so needs a non-null string.
            String lastUpdateTime = dbHelper.getUrgeLastUpdated(GroupIdF, DatabaseHelper.UrgeDataItem.UrgeMessageList, "", "");
            showUpdatedTime(lastUpdateTime);
        }

    }

    /**
     * Mirrors onSwitchLeftContent for the partner tab: the title button becomes the leave-group
     * action, and the label shows the friend list's last update.
     */
    public void onSwitchRightContent(View view) {

        if (status != 2) {
            status = 2;
            myTitleBtn.setText(R.string.strOutUrge);
            setFragment(status);
            btnRight.setBackgroundResource(R.drawable.tabswitcher_short);
            btnRight.setTextColor(getResources().getColor(R.color.switch_btn_select_textcolor));
            btnLeft.setBackground(null);
            btnLeft.setTextColor(getResources().getColor(R.color.switch_btn_unselect_textcolor));

            String lastUpdateTime = dbHelper.getUrgeLastUpdated(GroupIdF, DatabaseHelper.UrgeDataItem.UrgeFriendList, "", "");
            showUpdatedTime(lastUpdateTime);
        }

    }

    /**
     * An empty time clears the label; otherwise the localized prefix is joined to it, e.g. a
     * prefix "Updated: " and "10:30" give "Updated: 10:30".
     */
    private void showUpdatedTime(String lastUpdateTime) {
        TextView tvUpdateTime = findViewById(R.id.tvUpdateTime);
        if (lastUpdateTime.isEmpty()) {
            tvUpdateTime.setText("");
        } else {
            tvUpdateTime.setText(getString(R.string.strUpdateTime) + lastUpdateTime);
        }
    }

    /**
     * Lets onUpdateTimeListener callers update the label with the same display rule the tab
     * switches use.
     */
    @Override
    public void onUpdateTime(String sUpdateTime) {
        showUpdatedTime(sUpdateTime);
    }

    /**
     * The title button's action depends on status. On the message tab it opens UrgeNewMessage with
     * an empty messId and this group's id; on the partner tab it asks whether to leave the group.
     * Nothing happens when haveInternet reports no connection.
     */
    public void onClickTitleBarButton(View view) {
        if (commonfun.haveInternet(this, false)) {
            if (status == 1) {
                Intent it = new Intent();
                it.putExtra("messId", "");
                it.putExtra("GroupIdF", GroupIdF);
                it.setClass(UrgNewMainPage2.this, UrgeNewMessage.class);
                startActivity(it);
            } else if (status == 2) {
                onExitUrge(view);
            }
        }

    }

    //退出群組
    public void onExitUrge(View view) {

        // Only the positive button sends the request; the negative button just closes the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.remind)
                .setMessage(R.string.quit_group_or_not)
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The call runs off the UI thread, which may not open a connection; the
                        // confirmation and a failure are shown back on it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //判斷是否有網路
                                    if (commonfun.haveInternet(UrgNewMainPage2.this, true)) {

                                        // The request carries the logged-in user's id and password
                                        // plus the group id, sent in a SOAP 1.1 envelope with
                                        // .NET-style encoding.
                                        SoapObject request = new SoapObject("http://tempuri.org/", "QuitGroupByGroupIdV2");

                                        PropertyInfo propName = new PropertyInfo();
                                        propName.setName("id");
                                        propName.setValue(userinfo.getUserName());
                                        request.addProperty(propName);

                                        PropertyInfo propPwd = new PropertyInfo();
                                        propPwd.setName("password");
                                        propPwd.setValue(userinfo.getUserPwd());
                                        request.addProperty(propPwd);

                                        PropertyInfo groupId = new PropertyInfo();
                                        groupId.setName("groupIdF");
                                        groupId.setValue(GroupIdF);
                                        request.addProperty(groupId);

                                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                                        envelope.bodyOut = request;
                                        envelope.dotNet = true;
                                        envelope.setOutputSoapObject(request);

                                        HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.health-service.example/WebService/Cheering.asmx");
                                        androidHttpTransport.call("http://tempuri.org/QuitGroupByGroupIdV2", envelope);
                                        // A reply whose body is not a SoapObject throws here and
                                        // falls to the catch below, which shows the network-error
                                        // message.
                                        SoapObject response = (SoapObject) envelope.bodyIn;

                                        String chkRtn = response.getProperty("QuitGroupByGroupIdV2" + "Result").toString().trim();

                                        // Only a result of "0" counts as success: the group is
                                        // removed from the local database and the success dialog,
                                        // in mode 1, closes the screen. Any other result shows
                                        // nothing.
                                        if (chkRtn.equals("0")) {
                                            //成功後，刪除群組資料
                                            dbHelper.deleteUrgeGroup(GroupIdF);
                                            // Dialogs have to be built on the UI thread, so both
                                            // outcomes go through runOnUiThread.
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    PopConfirmDialog(getResources().getString(R.string.success_out), 1);
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            PopConfirmDialog(getResources().getString(R.string.internet_error_please_try_again), 0);
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                })

                .setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * This status parameter is the dialog mode and hides the tab field. A value of 1 finishes the
     * activity when the user confirms, and any other value only dismisses the dialog. The dialog
     * cannot be cancelled, so its button is the only way out.
     */
    private void PopConfirmDialog(String rtnMsg, int status) {
        // A reply that comes after the screen has closed shows nothing.
        if (isFinishing()) return;
        View layout = LayoutInflater.from(this).inflate(R.layout.urge_groupconfirm, null);
        TextView tvcfmMsg = layout.findViewById(R.id.cfmMsg);
        tvcfmMsg.setText(rtnMsg);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (status == 1) {

            builder.setCancelable(false).setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    UrgNewMainPage2.this.finish();
                }
            });
        } else {
            builder.setCancelable(false).setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        AlertDialog cfmDialog = builder.create();
        cfmDialog.setView(layout);
        cfmDialog.show();
    }

}
