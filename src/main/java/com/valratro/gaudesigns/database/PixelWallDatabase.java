/*
 * Keeps a local SQLite copy of ImageData records in one table, with id as the integer primary key
 * and the other four fields stored as text. saveImageData first checks whether the id exists, then
 * inserts or updates, so each id maps to one row. Each method gets the database from the helper
 * and closes it before returning, so calls share no open handle. getAllImageData reads rows back
 * by column position.
 */
package com.valratro.gaudesigns.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.objects.ImageData;
import com.google.gson.Gson;
import com.valratro.gaudesigns.common.ErrorLogger;

import java.util.ArrayList;

//Stores ImageData records (id, name, hash, width, height) in the PixelWalls table.
public class PixelWallDatabase extends SQLiteOpenHelper {
    /**
     * The class's simple name, used as the tag on every debug log line.
     */
    private String tag = this.getClass().getSimpleName();

    public PixelWallDatabase(Context context) {
        // Opens the database file PixelWallpaper at schema version 1 with no cursor factory.
        super(context, "PixelWallpaper", null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create table
        db.execSQL("CREATE TABLE PixelWalls(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,width TEXT,height TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and every stored record, then recreates the table
        // empty.
        db.execSQL("DROP TABLE IF EXISTS PixelWalls");
        onCreate(db);
    }

    /**
     * Function to check if a record with the same id exists or not
     *
     * @param context:   Activity context
     * @param imageData: Object of ImageData
     * @return true if the record exists
     */
    public boolean isImageDataExists(Context context, ImageData imageData) {
        boolean exists = false;
        String query = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The id goes into the SQL as an escaped, quoted literal, so quote characters inside
            // it cannot end the string early.
            query = "SELECT id  FROM PixelWalls where id=" + DatabaseUtils.sqlEscapeString(imageData.id);
            ErrorLogger.logDebug(tag, "isImageDataExists:" + query);
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                ErrorLogger.logDebug(tag, "isImageDataExists Count:" + cursor.getCount());
                exists = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            // On any query error, this reports the error and returns false. saveImageData then
            // attempts an insert, and for an id already stored that insert hits the primary key
            // and returns -1.
            ErrorLogger.reportException(context, "isImageDataExists:" + query, ex);
        }
        // The database is closed here before saveImageData opens it again for its own write.
        db.close(); // Closing database connection
        return exists;
    }

    // Inserts a new record or updates the existing one
    public void saveImageData(Context context, ImageData imageData) {
        ErrorLogger.logDebug(tag, "saveImageData::" + new Gson().toJson(imageData, ImageData.class));
        // The existence check runs first so an insert is never tried for a stored id. The update
        // path keeps the id and rewrites the other four columns.
        if (!isImageDataExists(context, imageData)) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", imageData.id);
            values.put("name", imageData.name);
            values.put("hash", imageData.hash);
            values.put("width", imageData.width);
            values.put("height", imageData.height);
            // Inserting Row
            long id = db.insert("PixelWalls", null, values);
            // insert returns -1 on failure instead of throwing, so a failure is only logged.
            if(id != -1)
                ErrorLogger.logDebug(tag, "saveImageData inserted");
            else
                ErrorLogger.logDebug(tag, "saveImageData failed to insert");
            db.close(); // Closing database connection
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", imageData.name);
            values.put("hash", imageData.hash);
            values.put("width", imageData.width);
            values.put("height", imageData.height);
            // The id is matched as a bound argument. Zero updated rows means no row had that id,
            // for example if it was deleted between the check and this call.
            long updatedRows = db.update("PixelWalls", values, "id = ?", new String[] { String.valueOf(imageData.id) });
            if(updatedRows != 0)
                ErrorLogger.logDebug(tag, "saveImageData updated");
            else
                ErrorLogger.logDebug(tag, "saveImageData failed to update");
            db.close(); // Closing database connection
        }
    }

    public ArrayList<ImageData> getAllImageData() {
        ArrayList<ImageData> imageDataList = new ArrayList<>();
        // Select All Query
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT  * FROM PixelWalls";
        // SELECT * returns columns in CREATE TABLE order, which the index reads 0 to 4 below rely
        // on. An empty table makes moveToFirst false and returns an empty list.
        Cursor cursor = db.rawQuery(query, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ImageData imageData = new ImageData();
                imageData.id = cursor.getString(0);
                imageData.name = cursor.getString(1);
                imageData.hash = cursor.getString(2);
                imageData.width = cursor.getString(3);
                imageData.height = cursor.getString(4);
                // Adding record to list
                imageDataList.add(imageData);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        ErrorLogger.logDebug(tag, "getAllContacts imageDataList:" + imageDataList.size());
        return imageDataList;
    }

    public void clearImageData() {
        SQLiteDatabase db = this.getReadableDatabase();
        // A null where clause deletes every row but keeps the table itself.
        db.delete("PixelWalls", null, null);
        db.close();
    }
}
