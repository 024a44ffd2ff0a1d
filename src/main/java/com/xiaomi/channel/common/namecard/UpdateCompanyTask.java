/*
 * Adds or edits one company in a buddy's work history and uploads the whole list. Callers set
 * companyName, startTime and endTime before the task runs. doInBackground calls uploadField, which
 * reparses the stored workInfo, applies the size and duplicate checks, and serializes the list
 * under the "company" key. UploadFieldTask then posts the result and updates the local buddy.
 */
package com.xiaomi.channel.common.namecard;

import android.content.Context;
import android.util.Pair;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.BuddyEntry;

import java.util.List;

import org.json.JSONArray;

public class UpdateCompanyTask extends UploadFieldTask {
    public String companyName;
    public String startTime;
    public String endTime;
    List<WorkExperience> companies;

    public UpdateCompanyTask(Context context, UpdateListener listener, BuddyEntry entry) {
        super(context, listener, entry);
    }

    @Override
    protected Boolean uploadField(Void... voids) {
        companies = WorkExperience.parseWorkExperiences(entry);
        JSONArray array;
        WorkExperience workExperience = new WorkExperience(
                new Pair<String, String>("name", companyName),
                new Pair<String, String>("start", startTime),
                new Pair<String, String>("end", endTime));
        boolean duplicated = WorkExperience.containsEntry(entry, workExperience);
        // Entries match by name only. So the else branch handles a company name that is already
        // stored: toJsonArray puts the new dates into that slot, and the limit is not checked. For
        // example, with five stored companies, a new name fails with the limit message, while an
        // existing name still uploads.
        if (!duplicated || companies.size() == 0) {
            if (companies.size() >= 5) {
                failureTextRes = ResourceIds.namecard_company_limit;
                return false;
            }
            if (duplicated) {
                failureTextRes = ResourceIds.namecard_company_duplicated;
                return false;
            }
            array = workExperience.toJsonArray(companies);
        } else {
            array = workExperience.toJsonArray(companies);
        }

        // Sets the field pair that super.uploadField posts and then writes into the local buddy
        // record.
        fieldValue = new Pair<String, String>("company", array.toString().trim());
        return super.uploadField(voids);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return uploadField(params);
    }
}
