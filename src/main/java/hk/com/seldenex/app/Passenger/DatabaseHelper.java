package hk.com.seldenex.app.Passenger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the table helpers. They all share DatabaseOpenHelper's one connection, so a transaction
 * begun through one helper covers the writes of the others, and close() leaves that connection
 * open for the helpers still in use.
 */
public class DatabaseHelper {
    protected final SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        db = DatabaseOpenHelper.getDatabase(context);
    }

    public void close() {
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }
}
