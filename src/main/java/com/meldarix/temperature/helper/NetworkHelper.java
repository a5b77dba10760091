/*
 * Static Android helpers that read and cache the wlan0 hardware address as colon-separated hex,
 * report whether the active network is connected, and build a five-slot share dialog. The share
 * method asks the package manager for activities that accept an image/png ACTION_SEND. It fills
 * slots in the order they are listed, using the first match of each of five package-name patterns.
 * One shared click listener then maps the tapped slot's tag back to the matched app and launches a
 * send intent with the text, the link and the image Uri. The MAC value lives in a static field
 * shared by every caller.
 */
package com.meldarix.temperature.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkHelper {

    /**
     * Cache for getMacAddr. An empty string means the address was not read yet or the read failed,
     * so the next call tries the lookup again.
     */
    private static String mMacAddr = "";

    public static String getMacAddr() {
        // The interfaces are read again only when the cache is empty or holds the fixed
        // 02:00:00:00:00:00 value. Any other cached string is returned at once.
        if ("02:00:00:00:00:00".equals(mMacAddr) || "".equals(mMacAddr)) {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    // Only the interface named wlan0, in any letter case, is used. If no interface
                    // matches, the loop ends and the unchanged cache is returned.
                    if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                    byte[] mac = intf.getHardwareAddress();

                    // An interface with no hardware address caches and returns the empty string,
                    // so a later call retries.
                    if (mac == null) {
                        return mMacAddr = "";
                    }

                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // Each byte becomes two upper-case hex digits and a colon. Formatter maps
                        // a negative Byte into 0..255, so (byte) 0xAB prints as "AB:" and not as a
                        // longer sign-extended value.
                        buf.append(String.format("%02X:", aMac));
                    }
                    // This drops the trailing colon, so six bytes give 17 characters, e.g.
                    // AA:BB:CC:DD:EE:FF. The length check keeps an empty array from calling
                    // deleteCharAt(-1).
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }

                    return mMacAddr = buf.toString();
                }
            } catch (Exception e) {
                // Any error, including a null enumeration passed to Collections.list, resets the
                // cache to empty and returns that.
                return mMacAddr = "";
            }
        }
        return mMacAddr;
    }

    /**
     * Returns true only when ConnectivityManager reports an active network that is connected.
     */
    public static boolean haveInternet(Activity activity, boolean flag) {

        boolean result = false;

        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, and the next check
        // treats that as offline.
        NetworkInfo info = connManager.getActiveNetworkInfo();

        if (info == null || !info.isConnected()) {
            result = false;
        } else {
            // Both branches give true, so a roaming connection counts as online the same as a home
            // one.
            if (info.isRoaming()) {
                result = true;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds and shows the share dialog. Each of the five patterns takes at most one slot, so
     * position ends at 5 at most and the indices used stay within the size-5 arrays.
     */
    public static void shareCheckResult(final Context context, final String shareText, final String shareLink, final Uri shareUri) {
        final ImageView[] imgIcons = new ImageView[5];
        final TextView[] txtNames = new TextView[5];
        final View[] shares = new View[5];
        final Dialog dialog = new Dialog(context, Helper.R.getIdByName(context, "style", "common_dialog"));
        dialog.setContentView(Helper.R.getIdByName(context, "layout", "temperature_sdk_share_selector"));
        // Cancel only closes the dialog and launches nothing.
        dialog.findViewById(Helper.R.getIdByName(context, "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Slot views sit in parallel arrays indexed by slot. The same index is stored as each
        // share view's tag and compared in the click handler.
        imgIcons[0] = (ImageView) dialog.findViewById(Helper.R.getIdByName(context, "id", "img_icon1"));
        imgIcons[1] = (ImageView) dialog.findViewById(Helper.R.getIdByName(context, "id", "img_icon2"));
        imgIcons[2] = (ImageView) dialog.findViewById(Helper.R.getIdByName(context, "id", "img_icon3"));
        imgIcons[3] = (ImageView) dialog.findViewById(Helper.R.getIdByName(context, "id", "img_icon4"));
        imgIcons[4] = (ImageView) dialog.findViewById(Helper.R.getIdByName(context, "id", "img_icon5"));
        txtNames[0] = (TextView) dialog.findViewById(Helper.R.getIdByName(context, "id", "txt_name1"));
        txtNames[1] = (TextView) dialog.findViewById(Helper.R.getIdByName(context, "id", "txt_name2"));
        txtNames[2] = (TextView) dialog.findViewById(Helper.R.getIdByName(context, "id", "txt_name3"));
        txtNames[3] = (TextView) dialog.findViewById(Helper.R.getIdByName(context, "id", "txt_name4"));
        txtNames[4] = (TextView) dialog.findViewById(Helper.R.getIdByName(context, "id", "txt_name5"));
        shares[0] = dialog.findViewById(Helper.R.getIdByName(context, "id", "share_app1"));
        shares[1] = dialog.findViewById(Helper.R.getIdByName(context, "id", "share_app2"));
        shares[2] = dialog.findViewById(Helper.R.getIdByName(context, "id", "share_app3"));
        shares[3] = dialog.findViewById(Helper.R.getIdByName(context, "id", "share_app4"));
        shares[4] = dialog.findViewById(Helper.R.getIdByName(context, "id", "share_app5"));
        // Records one matched target: whether it was found, its slot and its package. position
        // stays -1 for targets never found, so no slot tag from 0 to 4 can select them on click.
        class AppInfo {
            boolean isFound = false;
            int position = -1;
            String packageName;
        }
        final AppInfo appMms = new AppInfo();
        final AppInfo appMail = new AppInfo();
        final AppInfo appTwiter = new AppInfo();
        final AppInfo appFacebook = new AppInfo();
        final AppInfo appLine = new AppInfo();

        // The query uses the same action and MIME type as the intents sent on click, so only apps
        // that can receive a PNG share are offered.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(shareIntent, 0);
        List<ResolveInfo> resInfo = new ArrayList<ResolveInfo>();
        // With no candidates the method returns before show(), so no dialog appears.
        if (list.isEmpty()) {
            return;
        }

        // position counts filled slots, not list indices. It advances only after a slot is filled,
        // because unmatched and duplicate entries reach continue first.
        int position = 0;
        for (ResolveInfo info : list) {
            ActivityInfo activityInfo = info.activityInfo;
            // Matching is a substring test on the package name, and the first hit in list order
            // wins. Later activities of the same pattern are skipped by the isFound check.
            if (activityInfo.packageName.contains("mms")) {
                if (appMms.isFound) {
                    continue;
                }
                appMms.isFound = true;
                appMms.position = position;
                appMms.packageName = activityInfo.packageName;
                // A filled slot is made visible and tagged with its index so the shared listener
                // can map a tap back to this app.
                shares[position].setVisibility(View.VISIBLE);
                shares[position].setTag(position);
                imgIcons[position].setImageDrawable(info.loadIcon(pm));
                txtNames[position].setText(info.loadLabel(pm));
            } else if (activityInfo.packageName.contains("android.gm")) {
                if (appMail.isFound) {
                    continue;
                }
                appMail.isFound = true;
                appMail.position = position;
                appMail.packageName = activityInfo.packageName;
                shares[position].setVisibility(View.VISIBLE);
                shares[position].setTag(position);
                imgIcons[position].setImageDrawable(info.loadIcon(pm));
                txtNames[position].setText(info.loadLabel(pm));
            } else if (activityInfo.packageName.contains("twitter")) {
                if (appTwiter.isFound) {
                    continue;
                }
                appTwiter.isFound = true;
                appTwiter.position = position;
                appTwiter.packageName = activityInfo.packageName;
                shares[position].setVisibility(View.VISIBLE);
                shares[position].setTag(position);
                imgIcons[position].setImageDrawable(info.loadIcon(pm));
                txtNames[position].setText(info.loadLabel(pm));
            } else if (activityInfo.packageName.contains("facebook") && !activityInfo.name.contains("messenger")) {
                if (appFacebook.isFound) {
                    continue;
                }
                appFacebook.isFound = true;
                appFacebook.position = position;
                appFacebook.packageName = activityInfo.packageName;
                shares[position].setVisibility(View.VISIBLE);
                shares[position].setTag(position);
                imgIcons[position].setImageDrawable(info.loadIcon(pm));
                txtNames[position].setText(info.loadLabel(pm));
            } else if (activityInfo.packageName.contains("jp.naver.line.android")) {
                if (appLine.isFound) {
                    continue;
                }
                appLine.isFound = true;
                appLine.position = position;
                appLine.packageName = activityInfo.packageName;
                shares[position].setVisibility(View.VISIBLE);
                shares[position].setTag(position);
                // This slot shows a bundled tempsdk_icon_share2 drawable and the tempsdk_other
                // label instead of the app's own. Context.getDrawable is used from API 21 and the
                // Resources call before that.
                if (Build.VERSION.SDK_INT >= 21) {
                    imgIcons[position].setImageDrawable(context.getDrawable(Helper.R.getDrawableId(context, "tempsdk_icon_share2")));
                } else {
                    imgIcons[position].setImageDrawable(context.getResources().getDrawable(Helper.R.getDrawableId(context, "tempsdk_icon_share2")));
                }
                txtNames[position].setText(context.getResources().getString(Helper.R.getStringId(context, "tempsdk_other")));
            } else {
                continue;
            }
            position++;
        }
        // One listener serves all five slots. The tapped view's tag gives the slot, which is
        // compared with each target's stored position.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiver read shareUri; the package
                // branches below also grant it explicitly with grantUriPermission.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                final Integer position = (Integer) view.getTag();
                // Dims the tapped icon and restores it 100 ms later as press feedback. The Handler
                // binds to the thread that runs onClick.
                imgIcons[position].setAlpha(0.5f);
                new Handler().postDelayed(new
                                                             Runnable() {
                                                                 @Override
                                                                 public void run() {
                                                                     imgIcons[position].setAlpha(1f);
                                                                 }
                                                             }, 100);
                if (position == appMms.position) {
                    shareIntent.setPackage(appMms.packageName);
                    // This target gets the text in the sms_body extra, while the others use
                    // EXTRA_TEXT. Text and link are joined with no separator, so "abc" and "xyz"
                    // give "abcxyz".
                    shareIntent.putExtra("sms_body", shareText + shareLink);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    context.grantUriPermission(appMms.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(shareIntent);
                } else if (position == appMail.position) {
                    shareIntent.setPackage(appMail.packageName);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + shareLink);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    context.grantUriPermission(appMail.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(shareIntent);
                } else if (position == appTwiter.position) {
                    shareIntent.setPackage(appTwiter.packageName);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + shareLink);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    context.grantUriPermission(appTwiter.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(shareIntent);
                } else if (position == appFacebook.position) {
                    shareIntent.setPackage(appFacebook.packageName);
                    // Only the link is sent as text here, without shareText.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    context.grantUriPermission(appFacebook.packageName, shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(shareIntent);
                } else if (position == appLine.position) {
                    // This target is not addressed by package. A new intent carrying only the
                    // image goes through the system chooser titled Share, with no text and no
                    // explicit Uri grant.
                    Intent it = new Intent(Intent.ACTION_SEND);
                    it.setType("image/png");
                    it.putExtra(Intent.EXTRA_STREAM, shareUri);
                    context.startActivity(Intent.createChooser(it, "Share"));
                }
                // The dialog closes after a slot tap, whichever branch ran.
                dialog.dismiss();
            }
        };
        shares[0].setOnClickListener(onClickListener);
        shares[1].setOnClickListener(onClickListener);
        shares[2].setOnClickListener(onClickListener);
        shares[3].setOnClickListener(onClickListener);
        shares[4].setOnClickListener(onClickListener);
        dialog.show();
    }
}
