/*
 * Shows one meal photo, decoded from the byte array and index passed in the starting intent, and
 * reports back to the meal record screen by broadcasting
 * NewOrEditMealRecord.ImageDeleteNotification. Every way out (tapping the image, pressing back, or
 * confirming the title bar's trash dialog) sends that broadcast with the same index and a "delete"
 * extra of "no" or "yes", then finishes. The receiver therefore always learns the outcome for that
 * image. The decoded bitmap is kept in a field so onDestroy can recycle it.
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.utility.ActivityNoMenu;

public class MealPictureMaintain extends ActivityNoMenu 
{
    private ImageView viewBitmap;
    private Bitmap bMap;
    /**
     * Position of the picture as given by the caller's "index" extra; it is echoed unchanged in
     * every broadcast so the receiver can tell which picture the answer is about.
     */
    private int imgIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);  
        
		// requestWindowFeature must run before setContentView, and its result decides whether the
		// custom title layout is applied afterwards.
		boolean isCustomTitle =requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.meal_picture_maintain);
		
		if(isCustomTitle)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		TextView txtTitle = (TextView) findViewById(R.id.textView1);
		if(txtTitle!=null) txtTitle.setText(R.string.strPictureMaintain);
		Button btnTitle = (Button) findViewById(R.id.btnTitle);
		if(btnTitle!=null)
		{
			btnTitle.setVisibility(View.VISIBLE);
			// The title bar button becomes the delete trigger and is shown with the trash
			// drawable.
			btnTitle.setBackgroundResource(R.drawable.trash); 
		}
		
		ImageView imageTitle=(ImageView)findViewById(R.id.imgView_title);
		if(imageTitle!=null) 
			imageTitle.setVisibility(View.INVISIBLE);
		
		try
		{
			viewBitmap = (ImageView) findViewById(R.id.ivMealPicture);
			
			// Reading the extras and decoding share one try block, so a missing extra or a
			// decoding error shows the exception text in an alert instead of closing the screen.
			imgIndex = getIntent().getExtras().getInt("index");
			
			byte[] bitstream = getIntent().getByteArrayExtra("byteArr");
			bMap = BitmapFactory.decodeByteArray(bitstream, 0, bitstream.length);
			
			viewBitmap.setImageBitmap(bMap);
			
		}
		catch(Exception ex)
		{
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setMessage(ex.toString());
			adb.show();
		}
		
		// Tapping the picture leaves without deleting: the broadcast carries delete=no, so the
		// caller keeps the image.
		viewBitmap.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent=new Intent();
				intent.setAction(NewOrEditMealRecord.ImageDeleteNotification);
		        intent.addCategory(Intent.CATEGORY_DEFAULT);
		        intent.putExtra("delete", "no");
		        intent.putExtra("index", imgIndex);
		        sendBroadcast(intent);
				
		        MealPictureMaintain.this.finish();
			}
		});
	}
	
	public void onClickTitleBarButton(View v)
    {
		showDialogButtonClick();
    }	
	
	private void showDialogButtonClick()
	{
		LayoutInflater li = LayoutInflater.from(MealPictureMaintain.this);
		View view = li.inflate(R.layout.center_text_dialog, null);
		TextView txtMessage= (TextView) view.findViewById(R.id.tvMessage);
		txtMessage.setText(R.string.delete_picture_confirm);
		AlertDialog.Builder builder = new AlertDialog.Builder(MealPictureMaintain.this);
		// setCancelable(false) means only the two buttons close the dialog; the negative button
		// just dismisses it and leaves this screen open.
		builder.setCustomTitle(view).setCancelable(false).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() 
		{  
		    public void onClick(DialogInterface dialog, int id) 
		    {	
		    	Intent intent=new Intent();
				intent.setAction(NewOrEditMealRecord.ImageDeleteNotification);
		        intent.addCategory(Intent.CATEGORY_DEFAULT);
		        // delete=yes together with the index tells the receiver to remove this picture,
		        // and then the screen closes.
		        intent.putExtra("delete", "yes");
		        intent.putExtra("index", imgIndex);
		        sendBroadcast(intent);

		    	MealPictureMaintain.this.finish();
		    }
		}).setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() 
		{  
		    public void onClick(DialogInterface dialog, int id) 
		    {  
		    }  
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
    public void onDestroy() 
	{
    	super.onDestroy();
    	
    	// Recycling frees the bitmap's pixel memory right away, and the field is nulled so the
    	// recycled bitmap is not used again.
    	if(bMap != null)
    		bMap.recycle();
    	bMap = null;
    }
	
	@Override
    public void onBackPressed() 
    {
		// Back is overridden so the screen first broadcasts delete=no, the same answer as tapping
		// the image, and only then finishes.
		Intent intent=new Intent();
		intent.setAction(NewOrEditMealRecord.ImageDeleteNotification);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("delete", "no");
        intent.putExtra("index", imgIndex);
        sendBroadcast(intent);
    	
    	this.finish();
    }
}
