// Stand-in for the QR scanner screen com.google.android.zbar.CameraTestActivity (outside code no registry
// serves; the camera is a device). The text a scan would read is typed or pasted in; OK returns it as
// extra "MacAddress" with RESULT_OK, back returns RESULT_CANCELED.
package com.google.android.zbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CameraTestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText scanned = new EditText(this);
        scanned.setHint("QR code text");
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("MacAddress", scanned.getText().toString()));
                finish();
            }
        });
        layout.addView(scanned);
        layout.addView(ok);
        setContentView(layout);
    }
}
