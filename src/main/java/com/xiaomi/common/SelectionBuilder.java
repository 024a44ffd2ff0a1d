/*
 * Builds SQL where clauses that pin an operation to the record id taken from a content URI.
 */
package com.xiaomi.common;

import android.database.DatabaseUtils;
import android.net.Uri;

public class SelectionBuilder {

    /**
     * Build a where clause which can specify the request record explicitly,<br/>
     * it's useful in delete and update operation.
     * @param uri The URI whose second path segment is the id of the record to be accessed.
     * @param selection An optional restriction to apply to rows.
     */
    public static String buildSelection(Uri uri, String selection) {
        StringBuilder sb = new StringBuilder();

        if (selection != null && selection.length() > 0) {
            sb.append("( ").append(selection).append(" ) AND ");
        }
        String where = uri.getPathSegments().get(1);
        return sb.append("_id = ").append(DatabaseUtils.sqlEscapeString(where)).toString();
    }
}
