package com.obdevan.keyboard.finead.keyword;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdevan.keyboard.d.Logger;
import com.obdevan.keyboard.finead.FineADKeyboardManager;
import com.obdevan.keyboard.finead.keyword.data.KeywordADData;
import com.obdevan.keyboard.finead.neov.KeywordADListener;
import com.obdevan.keyboard.finead.neov.NeovAdClient;
import com.obdevan.keyboard.finead.neov.NeovBannerAd;
import com.obdevan.keyboard.finead.plan11.AdListLoadListener;
import com.obdevan.keyboard.finead.plan11.Plan11Client;
import com.obdevan.keyboard.finead.plan11.Plan11Helper;
import com.obdevan.keyboard.keyboard.KeywordParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The keyword ads: fetched from the providers for the words the user commits, stored per provider
 * with their live-check time and expiry, handed to the ad bar (the least shown first, newest
 * first among equals) and counted when shown and clicked.
 */
public class KeywordADManager {
    /** How long a fetched or checked ad is shown without a new live check. */
    private static final long LIVE_CHECK_TERM = 60 * 60 * 1000L;

    private static KeywordADManager instance;

    public static synchronized KeywordADManager getInstance(Context context) {
        if (instance == null)
            instance = new KeywordADManager(context.getApplicationContext());
        return instance;
    }

    private static class DB extends SQLiteOpenHelper {
        DB(Context context) {
            super(context, "libkbd_keyword_ad.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE keyword_ad (_id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, provider TEXT, ad_id TEXT,"
                    + " code INTEGER, live_check_time INTEGER, close_estimate INTEGER, ad_data TEXT,"
                    + " exposure INTEGER DEFAULT 0, click INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final Context context;
    private final DB db;

    private KeywordADManager(Context context) {
        this.context = context;
        db = new DB(context);
    }

    public long getLiveCheckTerm() {
        return LIVE_CHECK_TERM;
    }

    /** Committed text: its keywords are sent to the active providers, and the ads they find are stored. */
    public void requestKeywordAD(String text) {
        FineADKeyboardManager fineAd = FineADKeyboardManager.getInstance(context);
        if (text == null || !fineAd.isShowAD() || fineAd.getAdConfig() == null)
            return;
        ArrayList<String> keywords = KeywordParser.parse(text);
        if (keywords == null)
            return;
        Logger.e(null, "requestKeywordAD " + keywords);
        if (NeovBannerAd.getInstance(context).isActiveNeovService()) {
            NeovAdClient.getInstance(context).doLoadAdList(keywords, new KeywordADListener() {
                @Override
                public void onADLoad(boolean isSuccess, ArrayList<KeywordADData> adList) {
                    if (isSuccess)
                        addKeywordADData(adList, "keyword");
                }
            });
        }
        if (Plan11Helper.getInstance(context).isActiveService()) {
            Plan11Client.getInstance(context).doLoadAdList(keywords, new AdListLoadListener() {
                @Override
                public void onADLoad(boolean result, ArrayList<KeywordADData> list) {
                    if (result)
                        addKeywordADData(list, "keyword");
                }
            });
        }
    }

    /** Stores the ads; one the provider gave before gets the new data and times, and keeps its counts. */
    public synchronized void addKeywordADData(List<KeywordADData> list, String category) {
        SQLiteDatabase w = db.getWritableDatabase();
        for (KeywordADData data : list) {
            ContentValues values = new ContentValues();
            values.put("category", category);
            values.put("provider", data.contentProvider);
            values.put("ad_id", data.contentIdInProvider);
            values.put("code", data.contentCode);
            values.put("live_check_time", data.contentLiveCheckTime);
            values.put("close_estimate", data.contentCloseEstimate);
            values.put("ad_data", data.ad_data);
            if (w.update("keyword_ad", values, "provider=? AND ad_id=?", new String[]{data.contentProvider, data.contentIdInProvider}) == 0)
                w.insert("keyword_ad", null, values);
        }
    }

    /** The provider's ad to show now, or null; expired ads are dropped first. */
    public synchronized KeywordADData getKeywordADData(String provider) {
        SQLiteDatabase w = db.getWritableDatabase();
        // the expiry is a yyyyMMddHHmm number, so now is compared in that form
        long now = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
        w.delete("keyword_ad", "close_estimate<?", new String[]{String.valueOf(now)});
        Cursor c = w.query("keyword_ad", new String[]{"code", "provider", "ad_id", "live_check_time", "close_estimate", "ad_data"},
                "provider=?", new String[]{provider}, null, null, "exposure ASC, _id DESC", "1");
        try {
            if (!c.moveToFirst())
                return null;
            KeywordADData data = new KeywordADData();
            data.contentCode = c.getInt(0);
            data.contentProvider = c.getString(1);
            data.contentIdInProvider = c.getString(2);
            data.contentLiveCheckTime = c.getLong(3);
            data.contentCloseEstimate = c.getLong(4);
            data.ad_data = c.getString(5);
            return data;
        } finally {
            c.close();
        }
    }

    /** The ad passed its live check: the next one is due a term from now. */
    public synchronized void updateKeywordADDataLiveCheckTime(KeywordADData data, String category) {
        data.contentLiveCheckTime = System.currentTimeMillis() + LIVE_CHECK_TERM;
        ContentValues values = new ContentValues();
        values.put("live_check_time", data.contentLiveCheckTime);
        db.getWritableDatabase().update("keyword_ad", values, "provider=? AND ad_id=? AND category=?",
                new String[]{data.contentProvider, data.contentIdInProvider, category});
    }

    public synchronized void deleteKeywordADData(KeywordADData data, String category) {
        db.getWritableDatabase().delete("keyword_ad", "provider=? AND ad_id=? AND category=?",
                new String[]{data.contentProvider, data.contentIdInProvider, category});
    }

    /** The ad was shown once more. */
    public synchronized void onExposureAD(KeywordADData data, String category) {
        db.getWritableDatabase().execSQL("UPDATE keyword_ad SET exposure=exposure+1 WHERE provider=? AND ad_id=? AND category=?",
                new Object[]{data.contentProvider, data.contentIdInProvider, category});
    }

    /** The ad was clicked once more. */
    public synchronized void onClickAD(String provider, String adKey, String category) {
        db.getWritableDatabase().execSQL("UPDATE keyword_ad SET click=click+1 WHERE provider=? AND ad_id=? AND category=?",
                new Object[]{provider, adKey, category});
    }
}
