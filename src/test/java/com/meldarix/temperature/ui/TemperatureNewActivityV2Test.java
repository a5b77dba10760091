/*
 * Runs the temperature module's first screen the way the host app launches it, then checks what a
 * saved reading turns into. Each test goes through start(), which builds TemperatureStartup on a
 * blank activity and opens the screen with the intent that startup fired. Readings come either
 * from the picker or from a FakeMeter thermometer; Services.runAll then runs the queued services
 * against the SoapServerRule server, and the account's TR table and the local database are read
 * back. Further tests cover the info page, the picker's range limits and the screenshot share
 * intent on three screens.
 */
package com.meldarix.temperature.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.landaNix.picker.TemperatureItemPicker;
import com.landaNix.util.WheelView;
import com.meldarix.api.FakeMeter;
import com.meldarix.ecgbox.Services;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.tempuri.server.SoapServerRule;
import org.tempuri.server.Store;

import java.util.List;

import cn.com.tianruihealth.R;

@RunWith(RobolectricTestRunner.class)
public class TemperatureNewActivityV2Test {
    @Rule
    public final SoapServerRule server = new SoapServerRule();

    /** Starts the module as the main page does and returns its first screen. */
    static TemperatureNewActivityV2 start() {
        TemperatureStartup.instant = null; // kept for the life of the process; each test is a new process here
        // A plain activity serves as the host page: the startup needs a context to start from, and
        // the intent it starts is read back from this activity below.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // Assigned to BaseActivity's static field before start runs, so it is in place when the
        // first screen is built.
        BaseActivity.mTemperatureStartup = new TemperatureStartup(main);
        BaseActivity.mTemperatureStartup.setReturnClass("tw.com.lanritro.MyMainPage");
        // These credentials match the account each test creates on the server before calling
        // start.
        BaseActivity.mTemperatureStartup.start("amy", "pw1234", "https://api.vendor.example", "WebService", "",
                "temperatureDB.db", "cn.com.tianruihealth.fileprovider");
        // The screen is built from the exact intent start fired, so it receives whatever extras
        // start put in.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(TemperatureNewActivityV2.class, next).setup().get();
    }

    @Test
    public void readingEnteredByHandIsSavedAndUploaded() {
        Store.Account amy = server.createAccount("amy", "pw1234");
        TemperatureNewActivityV2 screen = start();
        TemperatureItemPicker picker = screen.findViewById(R.id.picker_temp);
        // Wheel indexes; by the value asserted below, 1 and 0 in the first two wheels with 8 and 5
        // in the last two are saved as 38.5.
        picker.setItem(1, 0, 8, 5);
        screen.findViewById(R.id.btn_temperature_save).performClick();

        // The single save must leave exactly one service to run.
        assertEquals(1, Services.runAll());

        // The first row of the account's TR table is the uploaded reading.
        Store.Row row = amy.table("TR").rows().get(0);
        assertEquals("38.5", row.data.get("Degrees"));
        // Typed-in readings upload with MeasureType 1 and autoMeasure N; the thermometer test
        // below expects 0 and Y.
        assertEquals("1", row.data.get("MeasureType"));
        assertEquals("N", row.data.get("autoMeasure"));
        TemperatureRecordDataEntity saved = new TemperatureRecordDataSource(screen).getLastTemperatureRecordByDate();
        // The local record keeps the id the server gave the uploaded row, and its update flag is
        // 0.
        assertEquals(row.id, saved.getServerId());
        assertEquals(0, saved.getUpdate());
        // The not-yet-uploaded counter must read zero once the upload has run.
        assertEquals(screen.getString(R.string.tempsdk_record_unupload_count, 0),
                ((TextView) screen.findViewById(R.id.textView_unupload_record)).getText().toString());
    }

    @Test
    public void thermometerReadingIsSavedAndUploaded() {
        Store.Account amy = server.createAccount("amy", "pw1234");
        // Switched on before the screen is built, so its Bluetooth button has an adapter to scan
        // with.
        FakeMeter.bluetoothOn();
        TemperatureNewActivityV2 screen = start();
        // The Bluetooth icon starts the search; the thermometer advertises only afterwards.
        screen.findViewById(R.id.imageView_ble).performClick();
        // The standard health thermometer service 1809 with its temperature measurement
        // characteristic 2a1c.
        FakeMeter thermometer = new FakeMeter("GSH BH", "00:11:22:33:44:AA",
                "00001809-0000-1000-8000-00805f9b34fb", "00002a1c-0000-1000-8000-00805f9b34fb");
        thermometer.advertise();
        // Celsius, 36.6 (366 = 0x016E, exponent -1), count 1, location 9 (ear)
        thermometer.send("00002a1c-0000-1000-8000-00805f9b34fb", 0x00, 0x6E, 0x01, 0x00, 0xFF, 0, 0, 0, 0, 0, 0, 1, 9);

        assertEquals(1, Services.runAll());
        Store.Row row = amy.table("TR").rows().get(0);
        assertEquals("36.6", row.data.get("Degrees"));
        assertEquals("0", row.data.get("MeasureType"));
        assertEquals("Y", row.data.get("autoMeasure"));
        TemperatureItemPicker picker = screen.findViewById(R.id.picker_temp);
        // The picker follows the reading: index 6 on the third wheel is the units digit of 36.6,
        // as 8 was for 38.5 above.
        assertEquals(6, picker.getTHREEIdx());
    }

    @Test
    public void thermometerReadingWithoutItsOptionalBytesIsSavedAndUploaded() {
        Store.Account amy = server.createAccount("amy", "pw1234");
        FakeMeter.bluetoothOn();
        TemperatureNewActivityV2 screen = start();
        screen.findViewById(R.id.imageView_ble).performClick();
        FakeMeter thermometer = new FakeMeter("GSH BH", "00:11:22:33:44:AA",
                "00001809-0000-1000-8000-00805f9b34fb", "00002a1c-0000-1000-8000-00805f9b34fb");
        thermometer.advertise();
        // Celsius, 36.6, and no time stamp, count or location
        thermometer.send("00002a1c-0000-1000-8000-00805f9b34fb", 0x00, 0x6E, 0x01, 0x00, 0xFF);

        // Five bytes, the flags and the 32-bit temperature alone, must still give exactly one
        // upload.
        assertEquals(1, Services.runAll());
        assertEquals("36.6", amy.table("TR").rows().get(0).data.get("Degrees"));
    }

    /**
     * The de-rDE qualifier gives a German locale, where 36.6 formats as 36,6; the server must
     * still receive a point.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void thermometerReadingIsSavedAndUploadedWhereTheDecimalSeparatorIsAComma() {
        Store.Account amy = server.createAccount("amy", "pw1234");
        FakeMeter.bluetoothOn();
        TemperatureNewActivityV2 screen = start();
        screen.findViewById(R.id.imageView_ble).performClick();
        FakeMeter thermometer = new FakeMeter("GSH BH", "00:11:22:33:44:AA",
                "00001809-0000-1000-8000-00805f9b34fb", "00002a1c-0000-1000-8000-00805f9b34fb");
        thermometer.advertise();
        thermometer.send("00002a1c-0000-1000-8000-00805f9b34fb", 0x00, 0x6E, 0x01, 0x00, 0xFF, 0, 0, 0, 0, 0, 0, 1, 9);

        assertEquals(1, Services.runAll());
        assertEquals("36.6", amy.table("TR").rows().get(0).data.get("Degrees"));
    }

    @Test
    public void infoOpensTheColourMeaningsPage() throws Exception {
        TemperatureNewActivityV2 screen = start();
        screen.findViewById(R.id.btn_temperature_info).performClick();
        // The page is built from the intent the info button started.
        TemperatureNumberMeansActivity page = Robolectric.buildActivity(TemperatureNumberMeansActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.wv_tips)).getLastLoadedUrl();
        // The title is read from the first child of the first child of the WebView's parent, so
        // this depends on that layout nesting.
        ViewGroup header = (ViewGroup) ((ViewGroup) page.findViewById(R.id.wv_tips).getParent()).getChildAt(0);
        assertEquals("What the colours mean", ((TextView) header.getChildAt(0)).getText().toString()); // the page's title
        assertEquals("file:///android_asset/temp_colormean/temp_colormean_en.htm", url);
        // Opening the path relative to the asset root throws if the page file is not among the
        // assets; the stream is closed at once.
        page.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }

    @Test
    public void pickerKeepsTheValueBetween34And43Degrees() {
        TemperatureItemPicker picker = start().findViewById(R.id.picker_temp);
        picker.setItem(0, 1, 4, 5); // 44.5
        // The range check runs when scrolling finishes; no wheel is passed.
        picker.onScrolling.onScrollingFinished((WheelView) null);
        // 44.5 is brought down to indexes 0, 1, 3, 0: the same tens pair with units 3 and tenths
        // 0, that is 43.0.
        assertEquals(List.of(0, 1, 3, 0), List.of(picker.getONEIdx(), picker.getTWOIdx(), picker.getTHREEIdx(), picker.getFOURIdx()));
        picker.setItem(1, 0, 3, 2); // 33.2
        picker.onScrolling.onScrollingFinished((WheelView) null);
        // 33.2 is raised to indexes 1, 0, 4, 0, that is 34.0.
        assertEquals(List.of(1, 0, 4, 0), List.of(picker.getONEIdx(), picker.getTWOIdx(), picker.getTHREEIdx(), picker.getFOURIdx()));
    }

    @Test
    public void shareHandsTheMailAppAContentUriOfTheScreenshot() throws Exception {
        // External storage is reported as mounted; the expected URI below points under the
        // provider's external path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A mail compose activity accepting ACTION_SEND for image/png is registered, so an
        // installed activity can take the share intent.
        ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "image/png");
        TemperatureNewActivityV2 v2 = start();
        shadowOf(v2.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(v2.getPackageManager()).addIntentFilterForActivity(mail, send);
        TemperatureRecordDataEntity record = new TemperatureRecordDataEntity();
        record.setRecordTime("2025/03/19 10:20:00");
        record.setValue(36.5f);
        // The same share path runs on three screens; the edit screen needs a record in its extras
        // to open.
        for (Activity screen : List.of(v2, Robolectric.buildActivity(TemperatureNewActivity.class).setup().get(),
                Robolectric.buildActivity(TemperatureModifyActivity.class, new Intent().putExtra(BaseActivity.TEMPERATURE_ENTITY, record)).setup().get())) {
            // goToShare is found by reflection because the loop knows each screen only as an
            // Activity; a null view is passed.
            screen.getClass().getMethod("goToShare", View.class).invoke(screen, (Object) null);
            // Picks the first app entry in the share dialog that just opened.
            ShadowDialog.getLatestDialog().findViewById(R.id.share_app1).performClick();
            Uri image = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
            // The screenshot must go out as a content URI under the file provider authority given
            // to start, not as a file path.
            assertEquals("content://cn.com.tianruihealth.fileprovider/external/TemperatureResult.png", image.toString());
        }
    }
}
