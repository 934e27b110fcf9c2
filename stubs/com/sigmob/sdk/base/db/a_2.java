// Stand-in for the Sigmob SDK's obfuscated database helper a_2 (the SDK is not here): its R8
// lambda runs an insert and tells the callback how it ended.
package com.sigmob.sdk.base.db;

import android.database.sqlite.SQLiteDatabase;

import com.czhj.sdk.common.Database.SQLiteBuider;

public class a_2 {
    public interface a_3 {
        void onSuccess();

        void onFailed(Throwable error);
    }

    public static void c(SQLiteDatabase db, SQLiteBuider.Insert insert, a_3 callback) {
        try {
            db.insertOrThrow(insert.table, null, insert.values);
            callback.onSuccess();
        } catch (Throwable t) {
            callback.onFailed(t);
        }
    }
}
