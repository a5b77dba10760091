/*
 * Process-wide holder that builds one DatabaseHelper from the first supplied context, plus one
 * SMSDao that shares that helper. The argument-less getInstance returns null until the context
 * overload has run once, and contexts passed on later calls are ignored.
 */
package tw.com.meldarix.wghserieslibrary.database;

import android.content.Context;

public class DatabaseProvider {
    private static DatabaseProvider INSTANCE;
    private final DatabaseHelper databaseHelper;

    private final SMSDao smsDao;

    private DatabaseProvider(final Context context) {
        this.databaseHelper = new DatabaseHelper(context);

        this.smsDao = new SMSDao(this.databaseHelper);
    }

    public static synchronized DatabaseProvider getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DatabaseProvider(context);
        }

        return INSTANCE;
    }

    public static DatabaseProvider getInstance() {
        return INSTANCE;
    }

    public DatabaseHelper getDatabaseHelper() {
        return this.databaseHelper;
    }

    public SMSDao getSmsDao() {
        return smsDao;
    }
}
