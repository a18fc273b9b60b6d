/*
 * Exposes cache size and cache clearing through query() on two paths under the authority
 * "<package>.provider.clear". query_cache returns the size from CacheClearUtils.getCacheSize, and
 * remove_cache runs CacheClearUtils.clearNoWhiteApps. Both answer with a one-row cursor whose
 * single column "cache_size" holds the byte count, and the work runs on the caller's thread before
 * the cursor is returned.
 */
package tv.torbevan;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.jalrevio.runtime.helper.utils.CacheClearUtils;

public class HelperClearContentProvider extends ContentProvider {

    /**
     * Shared by all instances and filled in onCreate, so match() gives NO_MATCH for every URI
     * until then.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        if (getContext() != null) {
            URI_MATCHER.addURI(getContext().getApplicationContext().getPackageName() + ".provider.clear", "query_cache", 100);
            URI_MATCHER.addURI(getContext().getApplicationContext().getPackageName() + ".provider.clear", "remove_cache", 200);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (URI_MATCHER.match(uri) == 100) {
            Log.d("HelperClearContent", "Calculating cache size in background");
            // Passes null as the app list; the total in bytes becomes the cursor's only value.
            long totalSize = CacheClearUtils.getCacheSize(getContext(), null);

            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"cache_size"});
            matrixCursor.addRow(new Object[]{totalSize});

            Log.d("HelperClearContent", "Cache size calculation completed: " + totalSize + " bytes");
            Log.d("HelperClearContent", "Notified ContentResolver of cache size change");
            return matrixCursor;
        } else if (URI_MATCHER.match(uri) == 200) {
            Log.d("HelperClearContent", "delete cache in background");
            // The clearing happens inside a query, and the value clearNoWhiteApps returns is
            // reported under the same column name as the size query.
            long totalSize = CacheClearUtils.clearNoWhiteApps(getContext(), null);

            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"cache_size"});
            matrixCursor.addRow(new Object[]{totalSize});

            Log.d("HelperClearContent", "Cache size delete completed: " + totalSize + " bytes");
            Log.d("HelperClearContent", "Notified ContentResolver of remove cache size");
            return matrixCursor;
        }
        // Unmatched URIs return null rather than an empty cursor, so callers must check for null.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Writes are not supported, so delete and update report zero rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
