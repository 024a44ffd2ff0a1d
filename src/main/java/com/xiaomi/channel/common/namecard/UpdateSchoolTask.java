/*
 * Adds or edits one school in a buddy's education history and uploads the whole list under the
 * "school" key. Callers set name, department, type and startTime before the task runs. uploadField
 * reparses the stored detailInfo, checks the count and duplicates, serializes the list through
 * SchoolEntry.toJsonArray, and then defers to UploadFieldTask for the post.
 */
package com.xiaomi.channel.common.namecard;

import android.content.Context;
import android.util.Pair;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.BuddyEntry;

import java.util.ArrayList;

import org.json.JSONArray;

public class UpdateSchoolTask extends UploadFieldTask {
    public String name;
    public String department;
    public String type;
    public String startTime;
    ArrayList<SchoolEntry> schools;

    public UpdateSchoolTask(Context context, UpdateListener listener, BuddyEntry entry) {
        super(context, listener, entry);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return uploadField(params);
    }

    @Override
    protected Boolean uploadField(Void... voids) {
        SchoolEntry school = new SchoolEntry(new Pair<String, String>("name", name),
                new Pair<String, String>("department", department), new Pair<String, String>(
                        "type", type), new Pair<String, String>("start", startTime));
        schools = SchoolEntry.parseSchoolEntries(entry);
        JSONArray array;
        // SchoolEntry.equals compares all four values. A duplicate therefore has to match a stored
        // school field for field, not just by name as companies do.
        boolean duplicated = SchoolEntry.containsEntry(entry, school);
        if (!duplicated || schools.size() == 0) {
            // With five stored schools, a non-duplicate is refused with the limit message. A
            // duplicate skips this check, and toJsonArray puts this entry into the matching slot
            // instead.
            if (schools.size() >= 5) {
                failureTextRes = ResourceIds.namecard_school_limit;
                return false;
            }
            if (duplicated) {
                failureTextRes = ResourceIds.namecard_school_duplicated;
                return false;
            }
            array = school.toJsonArray(schools);
        } else {
            array = school.toJsonArray(schools);
        }
        // The serialized array becomes the field pair that super.uploadField posts.
        fieldValue = new Pair<String, String>("school", array.toString().trim());

        return super.uploadField(voids);
    }

    @Override
    protected void onResultReceived(Boolean succeeded) {
        super.onResultReceived(succeeded);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResultReceived(result);
    }
}
