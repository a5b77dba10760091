/*
 * Shows a four-page scale manual in a swipeable Gallery, with one dot indicator per page. The
 * adapter inflates a fixed layout for each position. When a page is selected, the listener clears
 * the dot of the last page and marks the dot of the new one, keeping the last position in a field.
 * The title bar button finishes the activity.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

public class ManualScaleActivity extends Activity {
    /**
     * Has to match both the four layouts in mIntLayoutResIDs and the four dots wired in onCreate,
     * since each dot index is position % TOTAL_PAGES.
     */
    private final int TOTAL_PAGES = 4;
    private ImageView[] mImgDots;
    private Gallery mGallery;
    /**
     * Begins at 0, so on the first selection dot 0 is cleared before the chosen dot is marked.
     */
    private int mIntCurrentPosition = 0;
    /**
     * The gallery shows the pages in the order of this array.
     */
    private int[] mIntLayoutResIDs = new int[] {R.layout.manual_scale1, R.layout.manual_scale2, R.layout.manual_scale3, R.layout.manual_scale4};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting the custom title has to happen before setContentView; the title layout is set
        // only when the request returned true.
        boolean no_title = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.manual_scale_layout);

        if (no_title) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }

        TextView Tag = (TextView) findViewById(R.id.textView1);
        if (Tag != null) {
            Tag.setText(R.string.measure_title);
        }

        Button btnTitle = (Button) findViewById(R.id.btnTitle);
        if (btnTitle != null) {
            btnTitle.setVisibility(View.VISIBLE);
            btnTitle.setText(R.string.strNotificationOff);
            btnTitle.setBackgroundColor(Color.TRANSPARENT);
        }

        ImageView imgTitle = (ImageView) findViewById(R.id.imgView_title);
        if (imgTitle != null) {
            imgTitle.setVisibility(View.INVISIBLE);
        }

        // 宣告4個「點」影像View
        mImgDots = new ImageView[TOTAL_PAGES];

        // 取得要滑動的畫廊元件
        mGallery = (Gallery) findViewById(R.id.manual_gallery);
        // The four dots come from the dots container, ordered to match the pages.
        View viewDots = findViewById(R.id.manual_dots);
        mImgDots[0] = (ImageView) viewDots.findViewById(R.id.dot_1);
        mImgDots[1] = (ImageView) viewDots.findViewById(R.id.dot_2);
        mImgDots[2] = (ImageView) viewDots.findViewById(R.id.dot_3);
        mImgDots[3] = (ImageView) viewDots.findViewById(R.id.dot_4);

        // 宣告ManualAdapter
        ManualAdapter ga = new ManualAdapter(this);
        mGallery.setAdapter(ga);

        // 設定畫廊停止滑動時，隨即呼叫此監聽者物件
        mGallery.setOnItemSelectedListener(onItemSelectedListener);
    }
    /**
     * Ends this activity and goes back to the previous screen.
     */
    public void onClickTitleBarButton(View v)
    {
        finish();
    }

    public class ManualAdapter extends BaseAdapter {
        private Context m_context;
        public ManualAdapter(Context context) {
            this.m_context = context;
        }
        @Override
        public int getCount() {
            // 回傳要滑動的數量
            return mIntLayoutResIDs.length;
        }
        @Override
        public Object getItem(int position) {
            // There is no data per page, so the position doubles as item and id.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 依position取得對應的頁面版面
            int intLayoutResID = mIntLayoutResIDs[position % mIntLayoutResIDs.length];

            return ((Activity) m_context).getLayoutInflater().inflate(intLayoutResID, parent, false);
        }
    }

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // 利用position取得選中頁面對應的「點」索引
            int layoutIndex = position % TOTAL_PAGES;

            // 讓先前的「點」影像恢復為一般狀態
            int currentDot = mIntCurrentPosition % TOTAL_PAGES;
            // Clearing before marking means reselecting the same page leaves its dot active.
            mImgDots[currentDot].setImageResource(R.drawable.dot_normal);

            // 讓選中頁面的「點」影像設為啟用狀態
            mImgDots[layoutIndex].setImageResource(R.drawable.dot_activite);

            // 紀錄目前選中的位置
            mIntCurrentPosition = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    };
}
