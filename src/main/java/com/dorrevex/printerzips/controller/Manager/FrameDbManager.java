/*
 * Stores frame records, received grouped under events, in one SQLite table keyed by FrameId, and
 * reads them back grouped by FrameEventId. Each public method gets the shared Database instance,
 * opens it, does its work and closes it in a finally block, handing any caught exception to
 * ExceptionManager. addFrameItems upserts rows. updateFrameItem and setImagePathEmpty set or clear
 * the local image path that getImageFilePathByStickerId returns. getAllFrames rebuilds the
 * event-to-frame tree, and deleteFramesData prunes rows whose ids are absent from a given list,
 * together with their downloaded files.
 */
package com.dorrevex.printerzips.controller.Manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevex.printerzips.controller.GetterSetter.ModelFrame;
import com.dorrevex.printerzips.controller.GetterSetter.ModelFrameEvents;
import com.dorrevex.printerzips.controller.database.Database;
import com.dorrevex.printerzips.controller.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;

public class FrameDbManager {

    /**
     * Walks each non-null event and each of its frames, writing one row per frame that also
     * carries the event's name. The returned value comes only from the last write: the count of
     * rows changed by an update, or the new row id from an insert (-1 if that insert fails). It is
     * 0 when no frame is written.
     */
    public long addFrameItems(List<ModelFrameEvents> frameEventsList) throws ZipException {
        long id = 0;
        Database database = null;
        SQLiteDatabase db = null;

        try {
            database = Database.getInstance();
            db = database.openDatabase();
            //Iterate over the ArrayList of events with childs
            for (int i = 0; i < frameEventsList.size(); i++) {
                if (frameEventsList.get(i) != null) {
                    //Get Childs
                    for (int j = 0; j < frameEventsList.get(i).getFrames().size(); j++) {
                        ModelFrame frame = frameEventsList.get(i).getFrames().get(j);
                        beginTransaction(db);
                        ContentValues values = new ContentValues();
                        values.put("FrameEventId", frame.getEvent_id());
                        values.put("FrameId", frame.getId());
                        values.put("FrameEventName", frameEventsList.get(i).getName());
                        values.put("FrameImageName", frame.getName());
                        values.put("FrameThumbImage", frame.getThumbnail());
                        values.put("FrameImageUrl", frame.getImage());
                        values.put("FrameIsActive", frame.getIs_active());

                        // The existence check runs before the write so that an id already stored
                        // is updated in place rather than inserted again. Calling this twice with
                        // the same list therefore leaves one row per FrameId.
                        if(doesFrameIdExist(frame.getId(), db, "KodakSmileDynamicFrame")){
                            id = db.update("KodakSmileDynamicFrame", values, "FrameId = ?",
                                    new String[] { String.valueOf(frame.getId()) });
                        }else{
                            id = db.insert("KodakSmileDynamicFrame", null, values);
                        }
                        setTransactionSuccessful(db);
                    }
                }

            }
        } catch (Exception e) {
            // A failure part-way through the loop stops further writes, and the method then
            // returns the result of the last write that completed.
            ExceptionManager.dispatchExceptionDetails(1242, e.getMessage(), e);
        } finally {
            endTransaction(db);
            database.closeDatabase();
        }
        return id;
    }


    /**
     * Records where a frame's image was saved locally. The path is bound as a parameter, while the
     * int frameId is placed in the statement text. A frameId with no matching row changes nothing.
     */
    public void updateFrameItem(String imagePath, int frameId) throws ZipException {

        Database database = null;
        SQLiteDatabase db = null;

        try {
            database = Database.getInstance();
            db = database.openDatabase();
            String sql = "UPDATE KodakSmileDynamicFrame SET FrameDownloadedImageUrl = ? WHERE FrameId = " + frameId;

            db.execSQL(sql, new Object[]{imagePath});

        } catch (Exception e) {
            ExceptionManager.dispatchExceptionDetails(1242, e.getMessage(), e);
        } finally {
            endTransaction(db);
            database.closeDatabase();
        }
    }

    /**
     * Returns the stored local image path for this FrameId. The result is an empty string when no
     * row matches or the query fails, and null when the column is NULL.
     */
    public String getImageFilePathByStickerId(int id) throws ZipException {
        String url = "";
        Database database = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            database = Database.getInstance();
            db = database.openDatabase();
            String table = "KodakSmileDynamicFrame";
            String[] columns = {
                    "FrameDownloadedImageUrl"
            };

            // selection criteria
            String selection = "FrameId = ?";
            String[] selectionArgs = {String.valueOf(id)};

            cursor = db.query(table, columns, selection, selectionArgs, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                // If several rows matched, each pass overwrites url, so the last row's value is
                // the one returned.
                do {
                    url = cursor.getString(cursor.getColumnIndex("FrameDownloadedImageUrl"));
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            ExceptionManager.dispatchExceptionDetails(1242, e.getMessage(), e);
        } finally {
            AppUtil.closeCursor(cursor);
            endTransaction(db);
            database.closeDatabase();
        }

        return url;
    }




    /**
     * Reports whether tableName holds any row with this FrameId by counting the matches of a
     * one-column query. If the query throws, the error is dispatched and false is returned, which
     * leads addFrameItems to insert.
     */
    private static boolean doesFrameIdExist(Integer frameId, SQLiteDatabase db, String tableName) throws ZipException {

        boolean persist = false;
        Cursor cursor = null;
        try {

            cursor = db.query(
                    tableName,
                    new String[]{"FrameId"},
                    "FrameId = ?",
                    new String[]{String.valueOf(frameId)},
                    null,
                    null,
                    null);
            if( cursor != null && cursor.getCount() > 0){
                persist = true;
            }
        } catch (Exception e) {
            ExceptionManager.dispatchExceptionDetails(1242, e.getMessage(), e);
        } finally {
            AppUtil.closeCursor(cursor);
        }
        return persist;
    }

    /**
     * Begins a transaction in immediate mode. A null db is ignored, and any exception is
     * swallowed, so callers cannot tell whether a transaction started.
     */
    public static void beginTransaction(final SQLiteDatabase db) {
        try {
            if (db != null)
                db.beginTransactionNonExclusive();
        } catch (Exception e) {
        }
    }

    /**
     * Marks the open transaction to be committed when endTransaction runs. A null db or any
     * exception is silently ignored.
     */
    public static void setTransactionSuccessful(final SQLiteDatabase db) {
        try {
            if (db != null)
                db.setTransactionSuccessful();
        } catch (Exception e) {
        }
    }

    /**
     * Ends the current transaction, committing it if it was marked successful and rolling it back
     * otherwise. Exceptions are swallowed.
     */
    public static void endTransaction(final SQLiteDatabase db) {
        try {
            if (db != null)
                db.endTransaction();
        } catch (Exception e) {
        }
    }

    /**
     * Builds one ModelFrameEvents per distinct FrameEventId, highest id first, each holding its
     * frames. When isUserSticker is false, only frames with a non-empty downloaded path are kept,
     * and an event left with no such frames is omitted, because an event is added only when its
     * cursor has a first row.
     */
    public ArrayList<ModelFrameEvents> getAllFrames(boolean isUserSticker) throws ZipException {
        ArrayList<ModelFrameEvents> list = new ArrayList<>();
        Database database = null;
        SQLiteDatabase db = null;
        ArrayList<ModelFrame> childList = new ArrayList<>();
        Cursor cursor = null;
        Cursor frameCursor = null;

        try {

            database = Database.getInstance();
            db = database.openDatabase();

            String frameSql = " SELECT DISTINCT  FrameEventId FROM KodakSmileDynamicFrame ORDER BY FrameEventId DESC";

            cursor = db.rawQuery(frameSql, null);
            // The array is sized from the row count so that the cursor position can index it
            // directly. For distinct event ids 3, 7 and 9, the descending query fills it as [9, 7,
            // 3].
            int[] framesEventsIds = new int[cursor.getCount()];

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int pos = cursor.getPosition();
                    framesEventsIds[pos] = cursor.getInt(cursor.getColumnIndex("FrameEventId"));
                } while (cursor.moveToNext());
            }
            AppUtil.closeCursor(cursor);

            for (int j = 0; j < framesEventsIds.length; j++) {
                ModelFrameEvents event = new ModelFrameEvents();
                if (isUserSticker) {
                    // Event ids are ints read from the table itself, so placing them in the SQL
                    // text gives a plain numeric comparison.
                    frameCursor = db.rawQuery(" SELECT * FROM KodakSmileDynamicFrame WHERE FrameEventId =" + framesEventsIds[j], null);
                } else {
                    frameCursor = db.rawQuery(" SELECT * FROM KodakSmileDynamicFrame WHERE FrameEventId =" + framesEventsIds[j] + " AND FrameDownloadedImageUrl IS NOT NULL AND FrameDownloadedImageUrl != ''", null);

                }

                if (frameCursor != null && frameCursor.moveToFirst()) {
                    do {
                        ModelFrame frame = new ModelFrame();
                        frame.setEvent_id(frameCursor.getInt(frameCursor.getColumnIndex("FrameEventId")));
                        frame.setId(frameCursor.getInt(frameCursor.getColumnIndex("FrameId")));
                        frame.setImage(frameCursor.getString(frameCursor.getColumnIndex("FrameImageUrl")));
                        frame.setThumbnail(frameCursor.getString(frameCursor.getColumnIndex("FrameThumbImage")));
                        frame.setIs_active(frameCursor.getInt(frameCursor.getColumnIndex("FrameIsActive")));
                        frame.setDownloadedImagePath(frameCursor.getString(frameCursor.getColumnIndex("FrameDownloadedImageUrl")));
                        frame.setmEventName(frameCursor.getString(frameCursor.getColumnIndex("FrameEventName")));
                        frame.setName(frameCursor.getString(frameCursor.getColumnIndex("FrameImageName")));
                        childList.add(frame);


                        // Id and name are copied from every row, so the event keeps the last row's
                        // values. All rows share the same id because of the query filter.
                        event.setId(frameCursor.getInt(frameCursor.getColumnIndex("FrameEventId")));
                        event.setName(frameCursor.getString(frameCursor.getColumnIndex("FrameEventName")));
                    } while (frameCursor.moveToNext());

                    event.setFrames(childList);
                    list.add(event);
                    // A fresh event and child list are created after each add, so the next event
                    // does not share the list object just passed to setFrames.
                    event = new ModelFrameEvents();
                    childList = new ArrayList<ModelFrame>();
                }
                AppUtil.closeCursor(frameCursor);
            }
        } catch (Exception e) {
            ExceptionManager.dispatchExceptionDetails(1242, e.getMessage(), e);
        } finally {
            AppUtil.closeCursor(cursor);
            AppUtil.closeCursor(frameCursor);
            endTransaction(db);
            database.closeDatabase();
        }

        return list;
    }

    /**
     * Removes every row whose FrameId is not in framesId. Rows are deleted one at a time by id, so
     * a row's image file is removed only when its own delete reports exactly one row. The returned
     * count is the last delete's result only, or 0 when nothing matched.
     */
    public long deleteFramesData(ArrayList<String> framesId) throws ZipException {
        long rowsDeleted = 0;
        Database database = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            database = Database.getInstance();
            db = database.openDatabase();

            beginTransaction(db);
            // The ids are joined with commas into the NOT IN list; for example ["4","8"] gives
            // FrameId NOT IN (4,8).
            cursor = db.query("KodakSmileDynamicFrame", null, "FrameId NOT IN (" + TextUtils.join(",", framesId) + ")", null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("FrameId"));
                    String downloadedImageUrl = cursor.getString(cursor.getColumnIndex("FrameDownloadedImageUrl"));

                    rowsDeleted = db.delete("KodakSmileDynamicFrame", "FrameId = ?",
                            new String[]{id});

                    // A null or empty path means no image was saved for that frame, so there is no
                    // file to look for.
                    if(rowsDeleted == 1 && downloadedImageUrl != null && !downloadedImageUrl.equals("")) {
                        File file = new File(downloadedImageUrl);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } while (cursor.moveToNext());
            }
            setTransactionSuccessful(db);
        } catch (Exception e) {
            ExceptionManager.dispatchExceptionDetails(1242, e.getMessage(), e);
        } finally {
            AppUtil.closeCursor(cursor);
            endTransaction(db);
            database.closeDatabase();
        }

        return rowsDeleted;
    }

    /**
     * Clears the local path to an empty string rather than NULL. getAllFrames with isUserSticker
     * false treats both the same way and leaves the frame out.
     */
    public void setImagePathEmpty(int id) throws ZipException {
        Log.d("TAG", "setImagePathEmpty: "+id);
        Database database = null;
        SQLiteDatabase db = null;

        try {
            database = Database.getInstance();
            db = database.openDatabase();

            String sql = "UPDATE KodakSmileDynamicFrame SET FrameDownloadedImageUrl = '' WHERE FrameId = " + id;

            db.execSQL(sql);
        } catch (Exception e) {
            ExceptionManager.dispatchExceptionDetails(1242, e.getMessage(), e);
        } finally {
            endTransaction(db);
            database.closeDatabase();
        }
    }
}
