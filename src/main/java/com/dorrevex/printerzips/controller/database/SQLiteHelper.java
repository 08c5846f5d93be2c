package com.dorrevex.printerzips.controller.database;

import android.content.Context;

/**
 * A screen's handle to the app's database (Database, PolaroidZip.db): making one makes sure the
 * database is set up.
 */
public class SQLiteHelper {

    public SQLiteHelper(Context context) {
        Database.initializeInstance(context.getApplicationContext());
    }
}
