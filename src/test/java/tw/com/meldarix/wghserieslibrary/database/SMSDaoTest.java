/*
 * Robolectric test of SMSDao.doVerificationCode. A sent code and the supplier's answer are stored
 * through the DAO, with the answer linked to the sent record by the id that addRecord returns. The
 * check then runs with the right code and with one that differs in its last digit.
 */
package tw.com.meldarix.wghserieslibrary.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.meldarix.wghserieslibrary.entity.SMSEntity;
import tw.com.meldarix.wghserieslibrary.entity.SMSResultEntity;

@RunWith(RobolectricTestRunner.class)
public class SMSDaoTest {

    @Test
    public void verificationAcceptsTheStoredCodeOnly() {
        SMSDao dao = new SMSDao(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        // Stored as the SMS APIs store a sent code and the supplier's answer.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcNow = utc.format(new Date());
        SMSEntity sent = new SMSEntity();
        sent.setUTCDateTime(utcNow);
        // Both time fields hold the current moment, one as UTC text and one in epoch seconds, as
        // for a code just sent.
        sent.setTime(System.currentTimeMillis() / 1000);
        sent.setCountryCallingCode("+886");
        sent.setMobilePhoneNumber("912345678");
        sent.setCode("4711");
        SMSResultEntity answer = new SMSResultEntity();
        answer.setSMSVerificationID(dao.addRecord(sent));
        answer.setSupplier("Every8D");
        answer.setUTCDateTime(utcNow);
        answer.setMessage("OK");
        answer.setCode("0");
        dao.addResult(answer);

        // The code, the country calling code and the number are passed separately, matching how
        // they were stored.
        assertTrue(dao.doVerificationCode("4711", "+886", "912345678"));
        assertFalse(dao.doVerificationCode("4712", "+886", "912345678"));
    }
}
