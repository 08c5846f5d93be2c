/*
 * Stores discovered Bluetooth devices as MAC address and name rows in a single SQLite table with
 * no key or unique constraint. Addresses are written with colons replaced by dots and turned back
 * into colons on read, so every method that matches on the address column applies the same
 * substitution first. insertBluetoothDevice asks getCount whether the dotted address is already
 * stored and inserts only when it is not. updateContact renames a stored device by address, and
 * deleteAll empties the table.
 */
package com.dorrevex.printerzips.controller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.dorrevex.printerzips.model.screen.bluetooth.FoundBluetooth;

import java.util.ArrayList;

public class BluetoothDb extends SQLiteOpenHelper {

    public static final String VARCHAR_TYPE = "VARCHAR(50)";
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "PolaroidBluetooth";

    // Bluetooth table name
    private static final String TABLE_BLUETOOTH_NAME = "bluetooth_name";

    // Bluetooth table column names

    private static final String KEY_ID = "id";
    private static final String BLUETOOTH_NAME = "name";
    /**
     * Holds the address in dotted form, for example "AA.BB.CC.DD.EE.FF", never with colons.
     */
    private static final String BLUETOOTH_MAC_ADD = "mac_add";

    public BluetoothDb(Context context) {
        // Raising DATABASE_VERSION makes the framework call onUpgrade, which discards every stored
        // device.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // getAllBluetoothData reads by column position (0 = address, 1 = name), so this column
        // order must be kept.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_BLUETOOTH_NAME + "(" + BLUETOOTH_MAC_ADD + " TEXT, " + BLUETOOTH_NAME + " TEXT )";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all rows rather than migrating them, so an upgrade starts from an empty device
        // list.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLUETOOTH_NAME);

        // Create tables again
        onCreate(db);
    }

    public void insertBluetoothDevice(String mac_add, String Name) {
        // "AA:BB:CC:DD:EE:FF" becomes "AA.BB.CC.DD.EE.FF"; the duplicate check below and the
        // stored value both use this dotted form.
        mac_add = mac_add.replace(":", ".");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contactValues = new ContentValues();
        contactValues.put(BLUETOOTH_MAC_ADD, mac_add.toString());
        contactValues.put(BLUETOOTH_NAME, Name.toString());
        // Duplicate guard: a device whose dotted address already has a row is skipped, and its
        // stored name is left unchanged.
        long i = this.getCount(mac_add);
        if (i == 0) {
            db.insert(TABLE_BLUETOOTH_NAME, null, contactValues);
        }
        db.close();
    }


    /**
     * Builds one FoundBluetooth per row, with the address converted back to colon form; an empty
     * table gives an empty list.
     */
    public ArrayList<FoundBluetooth> getAllBluetoothData() {
        ArrayList<FoundBluetooth> contactList = new ArrayList<FoundBluetooth>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_BLUETOOTH_NAME;
        Cursor cursor;
        SQLiteDatabase db = this.getWritableDatabase();
        cursor = db.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty table, so the do-while body never runs on a row
        // that does not exist.
        if (cursor.moveToFirst()) {
            do {
                FoundBluetooth contactRowData = new FoundBluetooth();
                // Reverses the substitution made on insert: "AA.BB.CC.DD.EE.FF" is returned as
                // "AA:BB:CC:DD:EE:FF".
                contactRowData.setBluetoothMacAdd(cursor.getString(0).replace(".", ":"));
                contactRowData.setBluetoothName(cursor.getString(1));
                contactList.add(contactRowData);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactList;
    }

    /**
     * Counts rows whose stored address equals the argument exactly, so callers must pass the
     * dotted form; because insertion is guarded, the result is normally 0 or 1.
     */
    public long getCount(String mac_add) {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement("select count(*) from " + TABLE_BLUETOOTH_NAME + " where mac_add=?;");
        // Binding the address as a parameter keeps its characters from being read as SQL.
        statement.bindString(1, String.valueOf(mac_add));
        return statement.simpleQueryForLong();
    }

    /**
     * Changes only the name of rows whose address matches the contact's address after the
     * colon-to-dot conversion; returns the number of rows changed, which is 0 when the device was
     * never stored.
     */
    public int updateContact(FoundBluetooth contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(BLUETOOTH_NAME, contact.getBluetoothName());
        // updating row
        return db.update(TABLE_BLUETOOTH_NAME, values, BLUETOOTH_MAC_ADD + " = ?",
                new String[]{String.valueOf(contact.getBluetoothMacAdd().replace(":", "."))});
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row, but the table itself stays in place.
        db.delete(TABLE_BLUETOOTH_NAME, null, null);
        db.close();
    }

}
