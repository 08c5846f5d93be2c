/*
 * Stores sticker catalogue data in a single SQLite table and reads it back grouped by event. Each
 * data method gets the shared Database instance and opens a SQLiteDatabase handle, does its query
 * or write, then ends any transaction and closes the database in a finally block. addStickerItems
 * inserts or updates rows keyed by StickerId. updateStickerItem and setImagePathEmpty set or clear
 * a sticker's local image path, and getImageFilePathByStickerId reads it. deleteStickersData
 * removes rows and their files for ids outside a keep list, and getStickersData rebuilds event
 * objects from the rows. Exceptions go to ExceptionManager instead of being thrown, so callers get
 * default or partial results when something fails.
 */
package com.dorrevex.printerzips.controller.Manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorrevex.printerzips.controller.GetterSetter.ModelSticker;
import com.dorrevex.printerzips.controller.GetterSetter.ModelStickerEvents;
import com.dorrevex.printerzips.controller.database.Database;
import com.dorrevex.printerzips.controller.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipException;

/**
 * Has no fields, and each call opens and closes its own database handle, so no state carries over
 * between calls.
 */
public class StickerDbManager {

    /**
     * Goes through each event and each of its stickers and writes one row per sticker, copying the
     * event's name onto the row. A row whose StickerId already exists is updated in place, and any
     * other is inserted, so running the same sync again does not duplicate stickers. The return
     * value comes only from the last write: the row count for an update, or the new row id (-1 if
     * the insert failed) for an insert. It stays 0 when no sticker was written.
     */
    public long addStickerItems(List<ModelStickerEvents> mStickerEventList) throws ZipException {
        Database objDatabase = null;
        SQLiteDatabase sqLiteDatabase = null;
        long StickerId = 0;

        try {
            objDatabase = Database.getInstance();
            sqLiteDatabase = objDatabase.openDatabase();

            for(int j = 0 ; j < mStickerEventList.size() ; j++){

               // Null events in the list are skipped.
               if(mStickerEventList.get(j) != null) {
                   for (int i = 0; i < mStickerEventList.get(j).getStickers().size(); i++) {
                       ModelSticker mSticker = mStickerEventList.get(j).getStickers().get(i);

                       // A transaction is started before each sticker's write and marked
                       // successful after it. endTransaction runs in the finally block.
                       beginTransaction(sqLiteDatabase);
                       ContentValues values = new ContentValues();
                       values.put("StickerEventId", mSticker.getEvent_id());
                       values.put("StickerId", mSticker.getId());
                       values.put("StickerEventName", mStickerEventList.get(j).getName());
                       values.put("StickerImageName", mSticker.getName());
                       values.put("StickerThumbImage", mSticker.getThumbnail());
                       values.put("StickerImageUrl", mSticker.getImage());
                       values.put("StickerIsActive", mSticker.getIs_active());

                       // The check uses the same open handle, so it sees rows written earlier in
                       // this loop. For example, a sticker id that appears twice in the input is
                       // inserted once and then updated.
                       if (doesStickerIdExist(mSticker.getId(), sqLiteDatabase, "KodakSmileDynamicSticker")) {

                           StickerId = sqLiteDatabase.update("KodakSmileDynamicSticker",
                                   values,
                                   "StickerId = ?",
                                   new String[]{String.valueOf(mSticker.getId())});
                       } else {

                           StickerId = sqLiteDatabase.insert("KodakSmileDynamicSticker",
                                   null, values);
                       }
                       setTransactionSuccessful(sqLiteDatabase);
                   }
               }
            }
        } catch (Exception e) {
            // The error is reported and not rethrown, so the caller gets whatever StickerId the
            // last successful write left.
            ExceptionManager.dispatchExceptionDetails(1242, e.getMessage(), e);
        } finally {
            endTransaction(sqLiteDatabase);
            objDatabase.closeDatabase();
        }
        return StickerId;
    }

    /**
     * Saves the local file path of a downloaded sticker image on the row with this id. The path is
     * bound as a parameter, and the integer id is joined into the SQL text. If no row has the id,
     * nothing is updated.
     */
    public void updateStickerItem(String stickerImagePath, int stickerId) throws ZipException {
        Database objDatabase = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            objDatabase = Database.getInstance();
            sqLiteDatabase = objDatabase.openDatabase();
            sqLiteDatabase.execSQL("UPDATE KodakSmileDynamicSticker" +
                    " SET StickerDownloadedImageUrl = ?" +
                    " WHERE StickerId = " + stickerId, new Object[]{stickerImagePath});

        } catch (Exception e) {
            ExceptionManager.dispatchExceptionDetails(1242, e.getMessage(), e);
        } finally {
            endTransaction(sqLiteDatabase);
            objDatabase.closeDatabase();
        }
    }

    /**
     * Returns the stored download path for a sticker. It returns an empty string when no row
     * matches, the column is NULL, or the query fails.
     */
    public String getImageFilePathByStickerId(int stickerId) throws ZipException {
        String stickerImagePath = "";
        Database objDatabase = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            objDatabase = Database.getInstance();
            sqLiteDatabase = objDatabase.openDatabase();
            cursor = sqLiteDatabase.query("KodakSmileDynamicSticker" , new String[]{"StickerDownloadedImageUrl"},
                    "StickerId = ?",new String[]{String.valueOf(stickerId)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // When several rows match, each one overwrites the value, so the last row's
                    // path is returned.
                    do {
                        stickerImagePath = cursor.getString(cursor.getColumnIndex("StickerDownloadedImageUrl"));
                    } while (cursor.moveToNext());
                }

            }
        } catch (Exception e) {
            ExceptionManager.dispatchExceptionDetails(1242, e.getMessage(), e);
        } finally {
            AppUtil.closeCursor(cursor);
            endTransaction(sqLiteDatabase);
            objDatabase.closeDatabase();
        }
        // A NULL column value becomes an empty string, so callers can test with isEmpty and need
        // no null check.
        return stickerImagePath == null ? "" : stickerImagePath;
    }

    /**
     * Runs the query on the caller's open database and does not close it; only the cursor is
     * closed here. A query error is reported and counts as "not found", which makes
     * addStickerItems insert.
     */
    private static boolean doesStickerIdExist(Integer stickerId, SQLiteDatabase sqLiteDatabase, String tableName) throws ZipException {
        boolean status = false;
        Cursor cursor = null;

        try {
            cursor = sqLiteDatabase.query(tableName, new String[]{"StickerId"},
                    "StickerId = ?", new String[]{String.valueOf(stickerId)}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                status = true;
            }
        } catch (Exception e) {
            ExceptionManager.dispatchExceptionDetails(1242, e.getMessage(), e);
        } finally {
            AppUtil.closeCursor(cursor);
        }
        return status;
    }

    /**
     * These wrappers ignore a null handle and swallow exceptions, so the finally blocks can call
     * them without hiding the original error.
     */
    public static void beginTransaction(SQLiteDatabase db) {
        try {
            if (db != null)
                db.beginTransactionNonExclusive();
        } catch (Exception e) {
        }
    }

    public static void setTransactionSuccessful(SQLiteDatabase db) {
        try {
            if (db != null)
                db.setTransactionSuccessful();
        } catch (Exception e) {
        }
    }

    public static void endTransaction(SQLiteDatabase db) {
        try {
            if (db != null)
                db.endTransaction();
        } catch (Exception e) {
        }
    }

    /**
     * Deletes each stored sticker whose id is not in the given list, and the downloaded image file
     * of each deleted row. The list holds the ids to keep, as strings bound to the NOT IN
     * placeholders. Example: with ids 3, 5 and 9 stored and the list ["3","9"], the query becomes
     * "StickerId NOT IN (?,?)", so row 5 and its file are removed. The result is the count from
     * the last single-row delete, not a total.
     */
    public long deleteStickersData(ArrayList<String> mModelStickerArrayList) throws ZipException {
        Database objDatabase = null;
        SQLiteDatabase sqLiteDatabase = null;
        long TOTAL_ROWS = 0;
        Cursor cursor = null;

        try {

            objDatabase = Database.getInstance();
            sqLiteDatabase = objDatabase.openDatabase();
            // All the deletes share one transaction and are committed together once it is marked
            // successful. File deletions take effect at once and are not undone if the transaction
            // rolls back.
            beginTransaction(sqLiteDatabase);
            // one bound placeholder per sticker id that should be kept
            String placeholders = TextUtils.join(",", Collections.nCopies(mModelStickerArrayList.size(), "?"));
            cursor = sqLiteDatabase.query("KodakSmileDynamicSticker",
                    null,
                    "StickerId NOT IN (" + placeholders + ")",
                    mModelStickerArrayList.toArray(new String[0]), null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                String Id = "";
                String IMAGE_PATH = "";
                do {
                    Id = cursor.getString(cursor.getColumnIndex("StickerId"));
                    IMAGE_PATH = cursor.getString(cursor.getColumnIndex("StickerDownloadedImageUrl"));
                    TOTAL_ROWS = sqLiteDatabase.delete("KodakSmileDynamicSticker",
                            "StickerId = ?",
                            new String[]{Id});
                    // A file is removed only when the row delete reported exactly one row, so no
                    // file is deleted for a row that stays in the table.
                    if (TOTAL_ROWS == 1) {
                        if (IMAGE_PATH != null && !IMAGE_PATH.equals("")) {
                            File file = new File(IMAGE_PATH);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            setTransactionSuccessful(sqLiteDatabase);
        } catch (Exception e) {
            ExceptionManager.dispatchExceptionDetails(1242, e.getMessage(), e);
        } finally {
            AppUtil.closeCursor(cursor);
            endTransaction(sqLiteDatabase);
            objDatabase.closeDatabase();
        }
        return TOTAL_ROWS;
    }

    /**
     * Builds one ModelStickerEvents for each distinct StickerEventId, highest id first, each
     * holding that event's stickers. When status is true, every row for the event is read. When it
     * is false, the query adds a condition on StickerDownloadedImageUrl.
     */
    public ArrayList<ModelStickerEvents> getStickersData(boolean status) throws ZipException {
        ArrayList<ModelStickerEvents> StickerArrayList = new ArrayList<>();
        ArrayList<ModelSticker> StickerSubList = new ArrayList<>();
        Database objDatabase = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        try {
            objDatabase = Database.getInstance();
            sqLiteDatabase = objDatabase.openDatabase();

            // The first pass collects the distinct event ids into an array sized by the cursor's
            // count. This lets the cursor be closed before the per-event queries reuse the
            // variable.
            cursor = sqLiteDatabase.rawQuery(" SELECT DISTINCT " +
                    " StickerEventId" +
                    " FROM KodakSmileDynamicSticker" +
                    " ORDER BY StickerEventId DESC", null);

            int[] myList = new int[cursor.getCount()];

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // getPosition starts at 0 and goes up by one with each moveToNext, so it
                    // indexes the array directly.
                    myList[cursor.getPosition()] = cursor.getInt(cursor.getColumnIndex("StickerEventId"));
                } while (cursor.moveToNext());
            }
            AppUtil.closeCursor(cursor);

            for (int i = 0; i < myList.length; i++) {
                ModelStickerEvents mModelStickerEvents = new ModelStickerEvents();
                if (status) {
                    cursor = sqLiteDatabase.rawQuery(" SELECT * FROM KodakSmileDynamicSticker" +
                            " WHERE StickerEventId =" + myList[i], null);
                } else {
                    cursor = sqLiteDatabase.rawQuery(" SELECT * FROM KodakSmileDynamicSticker" +
                            " WHERE StickerEventId =" + myList[i] +
                            " AND " + "(StickerDownloadedImageUrl != ' '" +
                            " OR StickerDownloadedImageUrl != null )", null);
                }

                // An event whose query returns no rows is left out of the result rather than added
                // with an empty list.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        ModelSticker mModelSticker = new ModelSticker();
                        mModelSticker.setEvent_id(cursor.getInt(cursor.getColumnIndex("StickerEventId")));
                        mModelSticker.setId(cursor.getInt(cursor.getColumnIndex("StickerId")));
                        mModelSticker.setImage(cursor.getString(cursor.getColumnIndex("StickerImageUrl")));
                        mModelSticker.setThumbnail(cursor.getString(cursor.getColumnIndex("StickerThumbImage")));
                        mModelSticker.setIs_active(cursor.getInt(cursor.getColumnIndex("StickerIsActive")));
                        mModelSticker.setDownloadedImagePath(cursor.getString(cursor.getColumnIndex("StickerDownloadedImageUrl")));
                        mModelSticker.setmEventName(cursor.getString(cursor.getColumnIndex("StickerEventName")));
                        mModelSticker.setName(cursor.getString(cursor.getColumnIndex("StickerImageName")));
                        StickerSubList.add(mModelSticker);

                        // The event's id and name are set again from every row. The id is the same
                        // on each row, and the name ends up as the last row's.
                        mModelStickerEvents.setId(cursor.getInt(cursor.getColumnIndex("StickerEventId")));
                        mModelStickerEvents.setName(cursor.getString(cursor.getColumnIndex("StickerEventName")));

                    } while (cursor.moveToNext());
                    mModelStickerEvents.setStickers(StickerSubList);
                    StickerArrayList.add(mModelStickerEvents);

                    // A new sticker list is created here so the next event does not append to the
                    // list already attached to this event.
                    mModelStickerEvents = new ModelStickerEvents();
                    StickerSubList = new ArrayList<>();
                }
                // Closes each event's cursor before the next query replaces it. The finally block
                // only closes the last cursor held.
                AppUtil.closeCursor(cursor);
            }
        } catch (Exception e) {
            ExceptionManager.dispatchExceptionDetails(1242, e.getMessage(), e);
        } finally {
            AppUtil.closeCursor(cursor);
            endTransaction(sqLiteDatabase);
            objDatabase.closeDatabase();
        }
        return StickerArrayList;
    }

    /**
     * Sets the stored download path to NULL, which getImageFilePathByStickerId then returns as an
     * empty string. The image file on disk is not touched.
     */
    public void setImagePathEmpty(int stickerId) throws ZipException {
        Database objDatabase = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            objDatabase = Database.getInstance();
            sqLiteDatabase = objDatabase.openDatabase();
            sqLiteDatabase.execSQL("UPDATE KodakSmileDynamicSticker" +
                    " SET StickerDownloadedImageUrl = NULL" +
                    " WHERE StickerId = " + stickerId);

        } catch (Exception e) {
            ExceptionManager.dispatchExceptionDetails(1242, e.getMessage(), e);
        } finally {
            endTransaction(sqLiteDatabase);
            objDatabase.closeDatabase();
        }
    }
}
