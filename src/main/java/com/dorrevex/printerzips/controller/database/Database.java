/*
 * Process-wide singleton that owns the SQLite database holding the sticker and frame tables and
 * shares one connection among all callers. initializeInstance must run with a Context before
 * getInstance; otherwise getInstance throws. openDatabase and closeDatabase keep a reference
 * count: the first open obtains the writable database with write-ahead logging, and the last
 * matching close releases it, so every open needs exactly one close. The nested OpenHelper creates
 * both tables when the database file is first created.
 */
package com.dorrevex.printerzips.controller.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class Database {

    public static final String TAG = "DatabaseHelper";
    /**
     * The database name
     */
    public static final String DATABASE_NAME = "PolaroidZip.db";
    /**
     * Database versions
     */
    private static final int DATABASE_VERSION_0 = 0;
    /**
     * onUpgrade compares the stored old version with DATABASE_VERSION_0, so only an upgrade that
     * starts at 0 runs a step method.
     */
    private static final int DATABASE_VERSION = 1;
    /*
        Sticker and frame table names
         */
    public static final String TABLE_NAME_DYNAMIC_STICKER = "KodakSmileDynamicSticker";
    public static final String TABLE_NAME_DYNAMIC_FRAME = "KodakSmileDynamicFrame";

    public static final String COLUMN_NAME_STICKER_EVENT_ID = "StickerEventId";
    public static final String COLUMN_NAME_STICKER_EVENT_NAME = "StickerEventName";
    public static final String COLUMN_NAME_STICKER_THUMB_IMAGE = "StickerThumbImage";
    public static final String COLUMN_NAME_STICKER_IMAGE_URL = "StickerImageUrl";
    public static final String COLUMN_NAME_STICKER_ID = "StickerId";


    /**
     * Autoincrement primary key of the sticker table; the other sticker columns are plain TEXT or
     * INTEGER with no constraints.
     */
    public static final String COLUMN_NAME_STICKER_COLUMN_ID = "StickerColumnId";
    public static final String COLUMN_NAME_STICKER_IMAGE_NAME = "StickerImageName";
    public static final String COLUMN_NAME_STICKER_DOWNLOADED_IMAGE_URL = "StickerDownloadedImageUrl";
    public static final String COLUMN_NAME_STICKER_IS_ACTIVE = "StickerIsActive";
    /**
     * Declared with DEFAULT 0, so rows inserted without this column start at 0.
     */
    public static final String COLUMN_NAME_STICKER_DOWNLOADED_STATUS="StickerDownloadedStatus";


    public static final String COLUMN_NAME_FRAME_EVENT_ID = "FrameEventId";
    public static final String COLUMN_NAME_FRAME_EVENT_NAME = "FrameEventName";
    public static final String COLUMN_NAME_FRAME_THUMB_IMAGE = "FrameThumbImage";
    public static final String COLUMN_NAME_FRAME_IMAGE_URL = "FrameImageUrl";
    public static final String COLUMN_NAME_FRAME_ID = "FrameId";


    public static final String COLUMN_NAME_FRAME_COLUMN_ID = "FrameColumnId";
    public static final String COLUMN_NAME_FRAME_IMAGE_NAME = "FrameImageName";
    public static final String COLUMN_NAME_FRAME_DOWNLOADED_IMAGE_URL = "FrameDownloadedImageUrl";
    public static final String COLUMN_NAME_FRAME_IS_ACTIVE = "FrameIsActive";
    public static final String COLUMN_NAME_FRAME_DOWNLOADED_STATUS="FrameDownloadedStatus";


    /*
    Sql Queries
     */
    private static final String CREATE_TABLE_DYNAMIC_STICKER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_DYNAMIC_STICKER + "("
            + COLUMN_NAME_STICKER_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_NAME_STICKER_EVENT_ID + " TEXT, "
            + COLUMN_NAME_STICKER_EVENT_NAME + " TEXT, "
            + COLUMN_NAME_STICKER_THUMB_IMAGE + " TEXT, "
            + COLUMN_NAME_STICKER_IMAGE_URL + " TEXT, "
            + COLUMN_NAME_STICKER_ID + " TEXT, "
            + COLUMN_NAME_STICKER_IMAGE_NAME + " TEXT, "
            + COLUMN_NAME_STICKER_DOWNLOADED_IMAGE_URL + " TEXT, "
            + COLUMN_NAME_STICKER_IS_ACTIVE + " INTEGER, " + COLUMN_NAME_STICKER_DOWNLOADED_STATUS + " INTEGER DEFAULT 0 )";

    /**
     * The frame table has the same columns as the sticker table but puts FrameId third, after the
     * event id, so position-based cursor reads cannot use one index layout for both tables.
     */
    private static final String CREATE_TABLE_DYNAMIC_FRAME = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_DYNAMIC_FRAME + "("
            + COLUMN_NAME_FRAME_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_NAME_FRAME_EVENT_ID + " TEXT, "
            + COLUMN_NAME_FRAME_ID + " TEXT, "
            + COLUMN_NAME_FRAME_EVENT_NAME + " TEXT, "
            + COLUMN_NAME_FRAME_THUMB_IMAGE + " TEXT, "
            + COLUMN_NAME_FRAME_IMAGE_URL + " TEXT, "
            + COLUMN_NAME_FRAME_IMAGE_NAME + " TEXT, "
            + COLUMN_NAME_FRAME_DOWNLOADED_IMAGE_URL + " TEXT, "
            + COLUMN_NAME_FRAME_IS_ACTIVE + " INTEGER, " + COLUMN_NAME_FRAME_DOWNLOADED_STATUS + " INTEGER DEFAULT 0 )";


    /**
     * Created once by initializeInstance and returned by getInstance; the static helper beside it
     * is created in the same call.
     */
    private static Database databaseInstance;
    private static SQLiteOpenHelper sqliteOpenHelper;
    /**
     * Counts openDatabase calls not yet matched by closeDatabase; the connection stays open while
     * this is above zero.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * Shared by every caller between the first open and the last close.
     */
    private SQLiteDatabase sqliteDatabase;
    private Context context;


    /**
     * Private so the only way to create the singleton is initializeInstance.
     */
    private Database() {

    }

    /**
     * Only the first call creates the instance and helper; later calls, even with another Context,
     * change nothing. Being synchronized, concurrent first calls still create just one.
     */
    public static synchronized void initializeInstance(Context context) {
        if (databaseInstance == null) {
            databaseInstance = new Database();
            sqliteOpenHelper = new OpenHelper(context);
        }
    }

    /**
     * Throws IllegalStateException when initializeInstance has not run yet.
     */
    public static synchronized Database getInstance() {
        if (databaseInstance == null) {
            throw new IllegalStateException(Database.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return databaseInstance;
    }


    /**
     * Example: the counter goes 0→1 on the first call, which opens the database; calls that take
     * it to 2 and 3 get the same object back without reopening.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            sqliteDatabase = sqliteOpenHelper.getWritableDatabase();
            // Write-ahead logging lets reads proceed alongside a write on the shared connection.
            sqliteDatabase.enableWriteAheadLogging();
        }
        return sqliteDatabase;
    }

    /**
     * Example: closes that take the counter from 3 to 2 and then to 1 leave the connection open;
     * the close that reaches 0 closes it. A close with no matching open takes the counter below
     * zero, after which the next open no longer reaches 1 and does not reopen.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            if (sqliteDatabase != null) {
                sqliteDatabase.close();
            }
        }
    }

    /**
     * Binds the database name and version for the framework; it is created only inside
     * initializeInstance.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);


        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);

        }

        /**
         * This function creates sqlite database tables
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both statements use IF NOT EXISTS, so running them again is harmless; if the first
            // one throws, the second is skipped and the exception is only printed, so opening
            // continues.
            try {
                db.execSQL(CREATE_TABLE_DYNAMIC_STICKER);
                db.execSQL(CREATE_TABLE_DYNAMIC_FRAME);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any old version other than 0 leaves the schema as it is.
            if (oldVersion == DATABASE_VERSION_0) {
                upgradeFromZerroToOne(db);
            }
        }

        private void upgradeFromZerroToOne(SQLiteDatabase db) {


        }
    }
}
