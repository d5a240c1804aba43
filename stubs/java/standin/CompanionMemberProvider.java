/*
 * Stand-in for the companion app's content provider (authority "com.garrinia", path
 * "current_member", columns "email" and "token"). It is not in the app's manifest: the start
 * command and the tests register it with Robolectric under "com.garrinia". It answers one row from
 * the email and token given to setCurrentMember, or no row when none is set.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class CompanionMemberProvider extends ContentProvider {

    public static final String AUTHORITY = "com.garrinia";
    public static final String PATH = "current_member";

    private static String sEmail;
    private static String sToken;

    /** Both null: no current member, the query answers no row. */
    public static synchronized void setCurrentMember(String email, String token) {
        sEmail = email;
        sToken = token;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!PATH.equals(uri.getLastPathSegment())) {
            return null;
        }
        String[] columns = projection != null ? projection : new String[]{"email", "token"};
        MatrixCursor cursor = new MatrixCursor(columns);
        synchronized (CompanionMemberProvider.class) {
            if (sEmail != null || sToken != null) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = "email".equals(columns[i]) ? sEmail : "token".equals(columns[i]) ? sToken : null;
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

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
