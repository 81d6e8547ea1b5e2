// Stand-in for the system media index (Android's media provider, authority "media") that
// MediaStore.Files.getContentUri("external") reaches: at each query it indexes the files under
// external storage into SQLite (_data, _size, date_modified in seconds, mime_type) and answers the
// given projection, selection, arguments and sort order (with its LIMIT and OFFSET) from there.
// A host (the example, the tests) registers it for the authority "media".
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.ralvalor.eoa.commonutil.MediaFile;

import java.io.File;

public class MediaIndexProvider extends ContentProvider {

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Every uri gets the same file table here, unlike Android's media provider, which answers by
     * URI.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (database == null) {
            database = SQLiteDatabase.create(null);
            database.execSQL("CREATE TABLE files (_data TEXT, _size INTEGER, date_modified INTEGER, mime_type TEXT)");
        }
        database.delete("files", null, null);
        index(Environment.getExternalStorageDirectory());
        Cursor cursor = database.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        // Reads the rows now, before another query rebuilds the index
        cursor.getCount();
        return cursor;
    }

    private void index(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                index(child);
                continue;
            }
            MediaFile.MediaFileType type = MediaFile.getFileType(child.getPath());
            ContentValues values = new ContentValues();
            values.put("_data", child.getAbsolutePath());
            values.put("_size", child.length());
            values.put("date_modified", child.lastModified() / 1000);
            values.put("mime_type", type == null ? null : type.mimeType);
            database.insert("files", null, values);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Nothing is stored and null is returned in this stub, whereas Android's media provider
     * inserts a row and returns its URI; delete and update likewise report 0.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
