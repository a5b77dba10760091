/*
 * Shows a full-width, content-height popup at the bottom of the anchor's window as soon as it is
 * constructed. It has a close button that dismisses it and a WebView that loads the given string
 * as a URL with JavaScript enabled.
 */
package org.selvotor.utility;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.com.tianruihealth.R;

public class WebViewPopupWindow extends PopupWindow {

    private int alpha_color = 0x90000000;

    public WebViewPopupWindow(View anchor, View contentView, View mDecorView,
                              String htmlString) {
        super(contentView, WindowManager.LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT, true);

        this.setOutsideTouchable(false);
        this.setAnimationStyle(R.style.PopupAnimation);
        // The popup is shown inside the constructor, so creating an instance is enough to display
        // it.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        update();
        setTouchable(true);
        setFocusable(true);

        // set the button event
        Button btn_close = (Button) contentView.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                setFocusable(false);
            }
        });
        WebView wvpopwindows = (WebView) contentView
                .findViewById(R.id.wvpopwindows);
        // If the layout has no view with id wvpopwindows, the popup still shows but has no web
        // content.
        if (wvpopwindows != null) {
            // a WebViewClient keeps links opening inside this WebView
            // instead of the system's default browser
            wvpopwindows.setWebViewClient(new WebViewClient());
            wvpopwindows.setWebChromeClient(new WebChromeClient());

            wvpopwindows.setClickable(false);
            WebSettings browserSettings = wvpopwindows.getSettings();
            if (browserSettings != null) {
                browserSettings.setJavaScriptEnabled(true);
            }
            // htmlString is passed to loadUrl, so it is treated as a URL, not as raw HTML markup.
            wvpopwindows.loadUrl(htmlString);

        }
    }
}
