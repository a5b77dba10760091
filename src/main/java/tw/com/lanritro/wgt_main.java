/*
 * Weight home screen that links to the add screen and to wgt_list and shows how many records still
 * await upload. The summary area is first filled from HTML cached in the database. When online,
 * GetWgtMainService and GetMemberPlanService are then started. The receiver registered in onCreate
 * takes the GetWgtMainService broadcast and opens member plan setup, logs out, or parses the
 * returned HTML. getMaineInfo reads values from fixed table cells and caches the HTML only when
 * parsing finishes without an index error.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetMemberPlanService;
import com.zendarel.service.GetWgtMainService;
import com.zendarel.utility.MainActivity;

public class wgt_main extends MainActivity {
	/**
	 * Action of the broadcast this screen listens for, made by appending a suffix to the app name.
	 */
	public static final String GetWgtMainService = SoHappyParameter.appName
			+ "_GET_WGTMAIN_SERVICE";
	private AlertDialog alertDialog;
	private ResponseReceiver receiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean hasProgress = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.wgt_main);
		initTitle(hasProgress);

		IntentFilter filter = new IntentFilter(GetWgtMainService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		// From API 33 an export flag can be passed, and RECEIVER_NOT_EXPORTED keeps other apps
		// from delivering to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		findViewById(R.id.rlNew).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(wgt_main.this,
								ClassNameInfo.wgt_addClass);
						startActivity(intent);
						finish();
					}
				});

		findViewById(R.id.rlBrowse).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(wgt_main.this, wgt_list.class);
						startActivity(intent);
						finish();
					}
				});

		// An upload message passed in the launch intent is shown once, in a dialog with an empty
		// title.
		if (getIntent().getStringExtra("upload_msg") != null) {
			alertDialog = getAlertMessageDialog(
					"",
					getIntent().getStringExtra(
							"upload_msg"));
			alertDialog.show();
		}

		// The pending count and the cached summary are drawn before the services start, so the
		// screen has content while they run.
		setNotUploadCount();
		CallService();

	}

	private void initTitle(boolean hasProgress) {
		if (hasProgress)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);

		TextView tv = (TextView) findViewById(R.id.textView1);
		if (tv != null)
			tv.setText(R.string.strMeasure);

		Button btnTitle = (Button) findViewById(R.id.btnTitle);
		if (btnTitle != null) {
			btnTitle.setText(R.string.strSave);
			btnTitle.setVisibility(View.INVISIBLE);
		}

		ImageView imgView_title = (ImageView) findViewById(R.id.imgView_title);
		if (imgView_title != null)
			imgView_title.setVisibility(View.INVISIBLE);

		TextView tvUpdateTime = (TextView) findViewById(R.id.tvUpdateTime);
		commonfun.GetNowTimeTitle(tvUpdateTime, this);
	}

	/**
	 * Three pending records turn the label blue and show "3" followed by the how_many_not_uploaded
	 * string; zero turns it black.
	 */
	public void setNotUploadCount() {

		int notUploadCount = dbHelper
				.getNotUploadWeightRecordCountByUserName(userinfo.getUserName());
		if (notUploadCount > 0) {
			((TextView) findViewById(R.id.tvViewSport))
					.setTextColor(Color.BLUE);
		} else {
			((TextView) findViewById(R.id.tvViewSport))
					.setTextColor(Color.BLACK);
		}
		((TextView) findViewById(R.id.tvNotUploadCount)).setText(String.valueOf(notUploadCount)
				+ getResources().getString(R.string.how_many_not_uploaded));
	}

	public void CallService() {
		String html = dbHelper.GetHtmlData(userinfo.getUserName(), "ol_WeightHtml");
		// Cached HTML is rendered only when it is non-empty and not the literal "anyType{}".
		if (html != null) {
			if (html.length() > 0) {
				if (!html.equals("anyType{}"))
					getMaineInfo(html);
			}
		}
		// Services start only when commonfun reports a connection, and their results arrive later
		// through ResponseReceiver.
		if (commonfun.haveInternet(wgt_main.this, true)) {
			Intent intent = new Intent();
			intent.setClass(wgt_main.this, GetWgtMainService.class);
			startService(intent);

			Intent intent2 = new Intent();
			intent2.setClass(wgt_main.this, GetMemberPlanService.class);
			startService(intent2);
		}
	}

	@Override
	public void onBackPressed() {
	}

	public class ResponseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The result extra must be present, since equals is called on it. "4" opens member
			// plan setup, "2" logs out, and anything else is treated as success with HTML in
			// infohtml.
			if (intent.getStringExtra("result").equals("4")) {
				commonfun.goAndSetMemberPlan(wgt_main.this, true);
			} else if (intent.getStringExtra("result").equals("2")) {
				commonfun.Logout(wgt_main.this);
			} else {
				getMaineInfo(intent.getStringExtra("infohtml"));
			}
		}

	}

	public void getMaineInfo(String html) {
		// Splitting on "<td" makes arrytd[n] hold the text after the nth cell opening, so indexes
		// 3, 7, 9, 11, 13 and 15 depend on the server's table layout. A shorter table throws
		// ArrayIndexOutOfBoundsException, and the method returns early.
		String[] arrytd = html.split("<td");
		try {
		
		// show title
		String[] arryFirstSpan = arrytd[3].split("<span");
		// Each value is the text between the last '>' and the next "</span>". For "><span
		// class='v'>12</span>", the part before "</span>" is "><span class='v'>12", and the text
		// after its last '>' is "12".
		String[] arryClosedFirstSpan = arryFirstSpan[1].split("</span>");
		int lastIndexOfClosedFirstSpan = arryClosedFirstSpan[0]
				.lastIndexOf(">");
		String strClosedFirstSpanFirstData = arryClosedFirstSpan[0]
				.substring(lastIndexOfClosedFirstSpan + 1);

		// Piece 3 of the same cell, split on "<span", holds the second value, shown with the week
		// string, while the first value is shown with the day string.
		String[] arryClosedSecondSpan = arryFirstSpan[3].split("</span>");
		int lastIndexOfClosedSecondSpan = arryClosedSecondSpan[0]
				.lastIndexOf(">");
		String strClosedSecondSpanFirstData = arryClosedSecondSpan[0]
				.substring(lastIndexOfClosedSecondSpan + 1);
		SetHtmlText(
				R.id.tvInfo,
				(getResources().getString(R.string.first)
						+ "<font color='#4169E1'>" + strClosedFirstSpanFirstData
						+ "</font>" + getResources().getString(R.string.day)
						+ "( " + getResources().getString(R.string.first))
						+ "<font color='#4169E1'>" + strClosedSecondSpanFirstData
						+ "</font>" + getResources().getString(R.string.week)
						+ " )");

		// show recorded data of day
		arryClosedFirstSpan = arrytd[7].split("</span>");
		lastIndexOfClosedFirstSpan = arryClosedFirstSpan[0].lastIndexOf(">");
		SetHtmlText(R.id.tvRecDayData,
						"<font color='#4169E1'>"
						+ arryClosedFirstSpan[0].substring(lastIndexOfClosedFirstSpan + 1)
						+ "</font>"
						+ getResources().getString(R.string.day));

		// show current weight data and the value after it
		arryClosedFirstSpan = arrytd[9].split("</span>");
		lastIndexOfClosedFirstSpan = arryClosedFirstSpan[0].lastIndexOf(">");
		String nowWeight = arryClosedFirstSpan[0].substring(lastIndexOfClosedFirstSpan + 1);
		// The weight is saved to the user record before the later cells are parsed, so it stays
		// saved even if a later cell is missing and the method returns early.
		dbHelper.updateUserWeight(userinfo.getUserName(), nowWeight);
		// The segment after the first "</span>" supplies the second value, shown in parentheses
		// after the unit; the body fat, waistline and buttock cells below follow the same pattern.
		SetHtmlText(R.id.tvCurrentWeightData, "<font color='#994444'>"
						+ arryClosedFirstSpan[0].substring(lastIndexOfClosedFirstSpan + 1)
						+ "</font>" + getResources().getString(R.string.kilogram)
						+ " (<font color='#994444'>"
						+ arryClosedFirstSpan[1].substring(arryClosedFirstSpan[1].lastIndexOf(">") + 1)
						+ "</font>)");

		// show current body fat data and the value after it
		arryClosedFirstSpan = arrytd[11].split("</span>");
		SetHtmlText(R.id.tvCurrentBodyFatData,
						"<font color='#994444'>"
						+ arryClosedFirstSpan[0].substring(arryClosedFirstSpan[0].lastIndexOf(">") + 1)
						+ "</font>%" + " (<font color='#994444'>"
						+ arryClosedFirstSpan[1].substring(arryClosedFirstSpan[1].lastIndexOf(">") + 1)
						+ "</font>)");

		// show current waistline data and the value after it
		arryClosedFirstSpan = arrytd[13].split("</span>");
		SetHtmlText(R.id.tvCurrentWaistlineData,
						"<font color='#994444'>"
						+ arryClosedFirstSpan[0].substring(arryClosedFirstSpan[0].lastIndexOf(">") + 1)
						+ "</font>" + getResources().getString(R.string.inch)
						+ " (<font color='#994444'>"
						+ arryClosedFirstSpan[1].substring(arryClosedFirstSpan[1].lastIndexOf(">") + 1)
						+ "</font>)");

		// show current buttock data and the value after it
		arryClosedFirstSpan = arrytd[15].split("</span>");
		SetHtmlText(R.id.tvCurrentButtockData,
						"<font color='#994444'>"
						+ arryClosedFirstSpan[0].substring(arryClosedFirstSpan[0].lastIndexOf(">") + 1)
						+ "</font>" + getResources().getString(R.string.inch)
						+ "(<font color='#994444'>"
						+ arryClosedFirstSpan[1].substring(arryClosedFirstSpan[1].lastIndexOf(">") + 1)
						+ "</font>)");
		} catch (ArrayIndexOutOfBoundsException e) {
			// On an index error the method returns without caching, so the HTML cached earlier is
			// kept.
			return;
		}
		// The HTML is stored only after it parses, so CallService can render it on the next
		// launch before the service answers.
		dbHelper.UpdateHtml(userinfo.getUserName(), "ol_WeightHtml", html);

	}

	/**
	 * Goes to the same place as the rlBrowse listener, just as onClickNew does for rlNew.
	 */
	public void onClickView(View v) {
		Intent intent = new Intent();
		intent.setClass(wgt_main.this, wgt_list.class);
		startActivity(intent);
		finish();
	}

	public void onClickNew(View v) {
		Intent intent = new Intent();
		intent.setClass(wgt_main.this, ClassNameInfo.wgt_addClass);
		startActivity(intent);
		finish();
	}

	/**
	 * Html.fromHtml turns the font tags into colour spans, and the text is set as a Spannable.
	 */
	private void SetHtmlText(int resId, String text) {
		((TextView) this.findViewById(resId)).setText(Html.fromHtml(text),
				TextView.BufferType.SPANNABLE);
	}

	private AlertDialog getAlertMessageDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View view = LayoutInflater.from(this).inflate(
				R.layout.center_text_dialog, null);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		tvMessage.setText(message);

		builder.setView(view);

		// The listener is empty, so the button only closes the dialog, which AlertDialog buttons
		// do by default.
		builder.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}

}
