package com.zaldatra.manage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Stands in for the device's media store (MediaStore.AUTHORITY), which Robolectric lacks: starting a
 * camera intent with a file:// output scans that file through it, and a gallery result is an image row
 * whose DATA column names the file. AppDriver.mediaStore() registers it; AppDriver.camera and
 * AppDriver.gallery act as those apps.
 */
public class MediaProvider extends ContentProvider {

	/** The file of the image picked last in the gallery. */
	static String picked;

	public boolean onCreate() {
		// True, so the provider counts as loaded.
		return true;
	}

	/** A file scanned for the camera keeps its file address. */
	public Bundle call(String method, String path, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		return out;
	}

	/** The image picked in the gallery: its row gives its file; a picture no longer there has no row. */
	public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
		// A MatrixCursor row needs one value per column, so the query must ask for just the DATA
		// column.
		MatrixCursor c = new MatrixCursor(columns);
		// With nothing picked the cursor is empty, as for a picture that is gone.
		if (picked != null)
			c.addRow(new Object[] { picked });
		return c;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String where, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String where, String[] args) {
		return 0;
	}
}
