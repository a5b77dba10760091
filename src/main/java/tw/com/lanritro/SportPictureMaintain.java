/*
 * Shows one sport picture, passed as encoded image bytes together with its index, and lets the
 * user delete it. Tapping the picture closes the screen. The trash button in the title bar opens a
 * confirmation dialog. Its Delete button broadcasts NewOrEditSportRecord.ImageDeleteNotification
 * with the index and then closes. The decoded bitmap is kept in bMap until onDestroy recycles it.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.utility.ActivityNoMenu;

public class SportPictureMaintain extends ActivityNoMenu {
	private ImageView viewBitmap;
	private Bitmap bMap;
	/**
	 * Taken from the "index" extra and set to -1 when that extra is absent; it is sent back
	 * unchanged in the delete broadcast.
	 */
	private int imgIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView.
		boolean useTitleBar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sport_picture_maintain);
        // Set customized title bar
        if (useTitleBar) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }
        TextView textView1 = (TextView) findViewById(R.id.textView1);
        if(textView1!=null) {
        	textView1.setText(R.string.strPictureMaintain);// title name
        }

        //right button
        Button btnTitle = (Button) findViewById(R.id.btnTitle);
        if (btnTitle != null){
        	btnTitle.setVisibility(View.VISIBLE);
        	btnTitle.setBackgroundResource(R.drawable.trash);
        }
        //left button
        ImageView imgTitle = (ImageView) findViewById(R.id.imgView_title);
        if (imgTitle != null){
        	imgTitle.setVisibility(View.INVISIBLE);
        }

		try {
			Intent intent = getIntent();
			imgIndex = intent.getIntExtra("index", -1);
			byte[] byteArr = intent.getByteArrayExtra("byteArr");
	        if(byteArr!=null){
	        	// decodeByteArray returns null for bytes it cannot decode, which leaves the image
	        	// view empty.
	        	bMap = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length);
	        }
			viewBitmap = (ImageView) findViewById(R.id.ivSportPicture);
			viewBitmap.setImageBitmap(bMap);
		} catch (Exception e) {
			// Any failure is shown as a dialog containing the exception text.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(e.toString());
			builder.show();
		}

		viewBitmap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Public with a single View parameter, the signature Android uses for onClick handlers
	 * declared in layouts; it opens the delete confirmation.
	 */
	public void onClickTitleBarButton(View view) {
		showDialogButtonClick();
	}

	private void showDialogButtonClick() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.center_text_dialog, null);
		TextView tvMessage = view.findViewById(R.id.tvMessage);
		tvMessage.setText(R.string.delete_picture_confirm);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so it closes only through Delete or Cancel; Cancel has
		// no listener and just dismisses it.
		builder.setCustomTitle(view)
				.setCancelable(false)
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = new Intent();
								intent.setAction(NewOrEditSportRecord.ImageDeleteNotification);
								intent.addCategory("android.intent.category.DEFAULT");
								intent.putExtra("index", imgIndex);
								sendBroadcast(intent);
								finish();
							}
						})
				.setNegativeButton(R.string.strCancel, null)
				.create().show();
	};

    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// bMap is null when no bytes were passed or decoding failed; recycling frees the pixel
    	// memory once the screen is destroyed.
    	if (bMap != null) {
    		bMap.recycle();
    	}
    	bMap = null;
    }
}
