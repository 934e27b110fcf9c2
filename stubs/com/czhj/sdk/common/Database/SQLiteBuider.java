// Stand-in for the Sigmob (czhj) SDK's SQLiteBuider (the SDK is not here): an insert of values
// into a table.
package com.czhj.sdk.common.Database;

import android.content.ContentValues;

public final class SQLiteBuider {
    public static final class Insert {
        public final String table;
        public final ContentValues values;

        public Insert(String table, ContentValues values) {
            this.table = table;
            this.values = values;
        }
    }
}
