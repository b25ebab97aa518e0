/*
 * Stores realtime keyword ad data in SQLite: category names, and one JSON configuration per ad id,
 * behind one shared helper on the application context. Reads either parse a configuration back
 * into RKAdConfig with Gson or count the categories.
 */
package com.obdevan.keyboard.finead.keyword.realtime;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.obdevan.keyboard.finead.keyword.realtime.data.RKAdConfig;

/**
 * The realtime keyword ads' store: their categories and the platform configuration of each ad
 * (as JSON of RKAdConfig).
 */
public class RKADDB extends SQLiteOpenHelper {
    private static RKADDB instance;

    public static synchronized RKADDB getInstance(Context context) {
        // Synchronized, so threads racing on first use still share one helper and its cached
        // database.
        if (instance == null)
            instance = new RKADDB(context.getApplicationContext());
        return instance;
    }

    private RKADDB(Context context) {
        super(context, "libkbd_rkad.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE rkad_category (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        // With ad_id as the primary key, each ad has at most one configuration row.
        db.execSQL("CREATE TABLE rkad_config (ad_id TEXT PRIMARY KEY, config TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The configuration stored for the ad, or null. */
    public RKAdConfig getADConfig(String adId) {
        Cursor c = getReadableDatabase().query("rkad_config", new String[]{"config"}, "ad_id=?", new String[]{adId}, null, null, null);
        try {
            // A missing row gives null rather than an exception, since moveToFirst is false on an
            // empty cursor.
            return c.moveToFirst() ? new Gson().fromJson(c.getString(0), RKAdConfig.class) : null;
        } finally {
            c.close();
        }
    }

    public int getRKADCategoryCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "rkad_category");
    }
}
