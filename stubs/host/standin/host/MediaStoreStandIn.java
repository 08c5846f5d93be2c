// Host (phone driver): the phone's media store for images (authority "media"), which Robolectric lacks.
// Rows live in an SQLite table, so the app's projection, selection (with its args) and sort order are
// answered as a query; they come from the pictures given to the phone, the files the media scanner is
// asked to scan and the rows the app inserts (insert makes the real file the row's _data points at).
package standin.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreStandIn extends ContentProvider {
    private static final String TABLE = "images";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Rows live in an in-memory database, so they are lost with the provider, unlike Android's
        // media store, which keeps its database on the device.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Media.DATA + " TEXT UNIQUE, " + Media.DISPLAY_NAME + " TEXT, " + Media.TITLE + " TEXT, "
                + Media.BUCKET_DISPLAY_NAME + " TEXT, " + Media.BUCKET_ID + " TEXT, " + Media.RELATIVE_PATH
                + " TEXT, " + Media.VOLUME_NAME + " TEXT, " + Media.DATE_ADDED + " INTEGER, " + Media.DATE_MODIFIED
                + " INTEGER, " + Media.DATE_TAKEN + " INTEGER, " + Media.MIME_TYPE + " TEXT, " + Media.SIZE
                + " INTEGER, " + Media.WIDTH + " INTEGER, " + Media.HEIGHT + " INTEGER, " + Media.ORIENTATION
                + " INTEGER DEFAULT 0, " + Media.IS_PENDING + " INTEGER DEFAULT 0)");
        return true;
    }

    /** content://media/<volume>/images/media[/<id>]: the volume, or null for other tables. */
    private static String volume(Uri uri) {
        List<String> p = uri.getPathSegments();
        return p.size() >= 3 && p.get(1).equals("images") && p.get(2).equals("media") ? p.get(0) : null;
    }

    /** Whether the uri names one picture of the external volume (…/images/media/<id>). */
    private static boolean byId(Uri uri) {
        return !"internal".equals(volume(uri)) && uri.getPathSegments().size() > 3;
    }

    /** The uri's own condition (the internal volume holds no pictures) joined to the caller's. */
    private static String where(Uri uri, String selection) {
        String own = "internal".equals(volume(uri)) ? "0" : byId(uri) ? Media._ID + " = ?" : null;
        if (own == null) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? own : "(" + selection + ") AND " + own;
    }

    /** The caller's selection args, then the uri's id for where()'s own condition. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!byId(uri)) {
            return selectionArgs;
        }
        String[] all = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        all[all.length - 1] = String.valueOf(ContentUris.parseId(uri));
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only images/media uris are answered here; audio, video, files and the other media store
        // tables give null, where Android's media store serves them.
        if (volume(uri) == null) {
            return null;
        }
        Cursor c = db.query(TABLE, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        if (volume(uri) == null) {
            return null;
        }
        if (uri.getPathSegments().size() <= 3) {
            return "vnd.android.cursor.dir/image";
        }
        try (Cursor c = query(uri, new String[]{Media.MIME_TYPE}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** A new picture: its file is made under external storage at RELATIVE_PATH (Pictures/) and DISPLAY_NAME. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String volume = volume(uri);
        if (volume == null || volume.equals("internal")) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        String mime = values.containsKey(Media.MIME_TYPE) ? values.getAsString(Media.MIME_TYPE) : "image/jpeg";
        File file;
        if (values.containsKey(Media.DATA)) {
            file = new File(values.getAsString(Media.DATA));
        } else {
            String rel = values.containsKey(Media.RELATIVE_PATH)
                    ? values.getAsString(Media.RELATIVE_PATH) : Environment.DIRECTORY_PICTURES;
            String name = values.containsKey(Media.DISPLAY_NAME)
                    ? values.getAsString(Media.DISPLAY_NAME) : "IMG_" + System.currentTimeMillis();
            if (!name.contains(".")) {
                name += "." + (mime.equals("image/jpeg") ? "jpg" : mime.substring(mime.indexOf('/') + 1));
            }
            File dir = new File(Environment.getExternalStorageDirectory(), rel);
            file = new File(dir, name);
            int dot = name.lastIndexOf('.');
            for (int n = 1; file.exists(); n++) { // as the media store does: "name (1).jpg"
                file = new File(dir, name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
            }
        }
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("can't create " + file, e);
        }
        // SIZE, WIDTH and HEIGHT are read from the new, still empty file, and openFile does not
        // rescan after a write, so they stay 0 until the path is scanned; Android's media store
        // rescans a file when a write to it is closed.
        describe(file, row);
        row.put(Media.MIME_TYPE, mime);
        long id = db.insertOrThrow(TABLE, null, row);
        Uri item = ContentUris.withAppendedId(Media.getContentUri(volume), id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (volume(uri) == null) {
            return 0;
        }
        // A changed DISPLAY_NAME or RELATIVE_PATH only changes the row here; on Android 10 and
        // later the media store also renames or moves the file itself.
        int n = db.update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    /** Deletes the rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (volume(uri) == null) {
            return 0;
        }
        try (Cursor c = query(uri, new String[]{Media.DATA}, selection, selectionArgs, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        int n = db.delete(TABLE, where(uri, selection), args(uri, selectionArgs));
        if (n > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    /** The row's file, for openInputStream/openOutputStream. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        if (volume(uri) != null && uri.getPathSegments().size() > 3) {
            try (Cursor c = query(uri, new String[]{Media.DATA}, null, null, null)) {
                path = c.moveToFirst() ? c.getString(0) : null;
            }
        }
        if (path == null) {
            throw new FileNotFoundException("no picture " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** The media scanner's call (MediaScannerConnection.scanFile): "scan_file" with the path. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method) || arg == null) {
            return null;
        }
        Bundle result = new Bundle();
        result.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
        return result;
    }

    /** Registers a picture file (or drops the row of a file that is gone); returns its content uri. */
    public Uri scan(File file) {
        String path = file.getAbsolutePath();
        String mime = mimeOf(file.getName());
        if (!file.isFile() || mime == null) {
            db.delete(TABLE, Media.DATA + " = ?", new String[]{path});
            return null;
        }
        ContentValues row = new ContentValues();
        describe(file, row);
        row.put(Media.MIME_TYPE, mime);
        long id;
        try (Cursor c = db.query(TABLE, new String[]{Media._ID}, Media.DATA + " = ?", new String[]{path},
                null, null, null)) {
            if (c.moveToFirst()) {
                id = c.getLong(0);
                row.remove(Media.DATE_ADDED);
                db.update(TABLE, row, Media._ID + " = ?", new String[]{String.valueOf(id)});
            } else {
                id = db.insertOrThrow(TABLE, null, row);
            }
        }
        Uri item = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    /** The columns a scan reads from the file itself. */
    private static void describe(File file, ContentValues row) {
        File dir = file.getParentFile();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String name = file.getName();
        long now = System.currentTimeMillis();
        row.put(Media.DATA, file.getAbsolutePath());
        row.put(Media.DISPLAY_NAME, name);
        row.put(Media.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put(Media.BUCKET_DISPLAY_NAME, dir.getName());
        row.put(Media.BUCKET_ID, String.valueOf(dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        row.put(Media.RELATIVE_PATH, (dir.getAbsolutePath() + "/").replace(root, ""));
        row.put(Media.VOLUME_NAME, "external_primary");
        row.put(Media.DATE_ADDED, now / 1000);
        row.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
        // DATE_TAKEN comes from the file's modification time, or from now, and ORIENTATION keeps
        // its default of 0; Android's scanner reads both from the picture's Exif data when it has
        // them.
        if (!row.containsKey(Media.DATE_TAKEN)) {
            row.put(Media.DATE_TAKEN, file.lastModified() > 0 ? file.lastModified() : now);
        }
        row.put(Media.SIZE, file.length());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        row.put(Media.WIDTH, Math.max(bounds.outWidth, 0));
        row.put(Media.HEIGHT, Math.max(bounds.outHeight, 0));
    }

    private static String mimeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "webp":
            case "bmp":
            case "heic":
                return "image/" + ext;
            default:
                return null;
        }
    }
}
