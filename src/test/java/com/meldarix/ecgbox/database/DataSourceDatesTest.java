package com.meldarix.ecgbox.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.meldarix.ecgbox.ECGBoxData;
import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** Record times are written and read back by day in each module's own format. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceDatesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void ecgRecordsAreStampedAndFoundByDayWithDots() {
        ECGBoxData measured = new ECGBoxData();
        measured.setHeartRate(72);
        new ECGHRRecordDataSource(context).insertECGHRRecord(measured);
        ECGHRRecordDataEntity today = new ECGHRRecordDataSource(context)
                .getECGHRRecordByDay(ECGHRRecordDataEntity.FORMAT_DATE.format(new Date())).get(0);
        assertEquals(19, today.getRecordTime().length());
        assertEquals(today.getRecordTime().substring(0, 16).replace('.', '/'), today.getRecordTimeHistory());
        assertEquals("2024.03.05 07:08:09", ECGHRRecordDataEntity.convertDateFromServer("2024-03-05 07:08:09"));
    }

    @Test
    public void temperatureReadingsFromTheServerAreFoundByDayWithSlashes() {
        TemperatureRecordDataEntity reading = new TemperatureRecordDataEntity();
        reading.setRecordTime(TemperatureRecordDataEntity.convertDateFromServer("2024-03-05 07:08:09"));
        reading.setValue(36.8f);
        reading.setLocation(1);
        TemperatureRecordDataSource readings = new TemperatureRecordDataSource(context);
        readings.insertTemperatureRecord(reading);
        assertEquals("2024/03/05 07:08:09", readings.getTemperatureRecordByDay("2024/03/05", 1).get(0).getRecordTime());
        assertEquals(0, readings.getTemperatureRecordByDay("2024/03/05", 0).size());
        assertEquals(1, readings.getTemperatureRecordByWeekly("2024/03/01", "2024/03/07", 1).size());
    }
}
