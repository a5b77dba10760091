/*
 * A RelativeLayout that inflates a layout holding one WheelView and fills it from a string array.
 * The rows come from an inner adapter that reads the outer strClass field whenever the wheel asks
 * for a count or a label. Each of the two plain constructors and setInitOneItemPicker stores the
 * context and the array, then calls onCreate to build the wheel. getClassIdx and setItem look the
 * wheel up by id on every call to read or change the selection.
 */
package tw.org.pribeno.n400.android.exts.landaNix.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.tianruihealth.R;

import com.landaNix.adapters.AbstractWheelTextAdapter;
import com.landaNix.util.WheelView;

public class OneItemPicker extends RelativeLayout{
	  public OneItemPicker(Context context)
	    {
	        super(context);
	        this.context=context;
	        // Starts with an empty array, so the wheel has no rows until setInitOneItemPicker
	        // supplies data.
	        strClass=new String[0];
	        onCreate();
	    }
	    private Context context;
	    public OneItemPicker(Context context,String[] strClass)
	    {
	        super(context);
	        this.context=context;
	        this.strClass=strClass;
	        onCreate();
	    }
	    //設置數據數組並重建界面
	    public void setInitOneItemPicker(Context context,String[] strClass)
	    {
	        this.context=context;
	        this.strClass=strClass;
	        onCreate();
	    }
	    //添加特性集
	    private int one_arrayId;
	    public OneItemPicker(Context context,AttributeSet attrs)
	    {
	        super(context,attrs);
	        this.context=context;
	        // Reads the first attribute of the custom styleable as a string-array resource id,
	        // defaulting to 0 when the attribute is absent.
	        TypedArray one_typedArray=context.obtainStyledAttributes(attrs,R.styleable.custom);
	        one_arrayId=one_typedArray.getResourceId(0,0);
	        // With no array attribute, onCreate is not called here, so no layout is inflated until
	        // setInitOneItemPicker runs.
	        if(one_arrayId!=0)
	        {
	        	strClass=getResources().getStringArray(one_arrayId);
	        	onCreate();
	        }
	    }
	    
	    //設置數據數組
	    private String[] strClass;
	    
	    private String[] strarray;
	        
	    private boolean scrolling = false;

	    //設置列表的數組
	    private String[][] strItem;
	    
	    //初始化界面
	    private void onCreate()
	    {
	    	 LayoutInflater inflater = (LayoutInflater) context
	                 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         // Passing this with attachToRoot true adds the inflated layout as children of this
	         // picker, which is why findViewById on this view can reach the wheel.
	         inflater.inflate(R.layout.oneitempicker, this, true);
	         WheelView wv = (WheelView) OneItemPicker.this
	                 .findViewById(R.id.wv_class);
	         // Shows five rows at once and starts on index 1; callers such as the popup window
	         // call setItem afterwards to pick their own starting row.
	         wv.setVisibleItems(5);
	         wv.setViewAdapter(new ClassAdapter(context));
	         wv.setCurrentItem(1);    
	    }
	    
	    //取得選擇的索引值
	    public int getClassIdx()
	    {
	    	WheelView wvClass = (WheelView) OneItemPicker.this
	                 .findViewById(R.id.wv_class);
	    	return wvClass.getCurrentItem();
	    }
	    
	    public void setItem(int idx)
	    {
	    	WheelView wvClass = (WheelView) OneItemPicker.this
	                .findViewById(R.id.wv_class);
	    	wvClass.setCurrentItem(idx);
	    }

	    //Adapter
	    private class ClassAdapter extends AbstractWheelTextAdapter
	    {

	        @Override
	        public int getItemsCount() {
	            // A null array yields zero rows instead of throwing.
	            return strClass!=null?strClass.length:0;
	        }

	        @Override
	        public View getItem(int index, View cachedView, ViewGroup parent) {

	            View view = super.getItem(index, cachedView, parent);
	            return view;
	        }

	        @Override
	        protected CharSequence getItemText(int index) {
	            // The wheel requests indexes from 0 to getItemsCount() minus 1, which keeps this
	            // lookup inside the array.
	            return strClass[index];
	        }

	        protected ClassAdapter(Context context) {
	            // Each row is inflated from classpicker, and its label is written into the
	            // class_name text view.
	            super(context, R.layout.classpicker, 0);
	            setItemTextResource(R.id.class_name);
	        }
	    }
}
