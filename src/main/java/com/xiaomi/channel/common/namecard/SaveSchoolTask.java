/*
 * Adds or replaces one school entry in the buddy's detail info and saves the list through
 * EditFieldTask. runInBackground reloads buddyDetail when its timestamp is zero, parses the stored
 * schools and rewrites them as a JSON array, replacing the entry equal to existingItem. Without
 * such a match, it appends a new entry unless five already exist or an entry with the same school
 * and tag text is present. Each new or replaced entry's tag is department and graduation year
 * joined by "-". Finally it sets item, newValue and resultIntent and lets the parent post the
 * array.
 */
package com.xiaomi.channel.common.namecard;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.ResourceIds;

import java.util.ArrayList;

import org.json.JSONArray;

class SaveSchoolTask extends EditFieldTask {
    final NameCardActivity activity;
    String department;
    CardKey existingItem;
    String graduationYear;
    private ArrayList<CardKey> items;
    int schoolId;
    String schoolName;

    SaveSchoolTask(NameCardActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Builds the tag text to compare from department and graduation. With both present it uses the
     * school-department format, with only a department it uses the department alone, and with no
     * department it compares against a null tag.
     */
    private boolean hasSchool(String school, String depart, String graduation) {
        String school_graduate;
        if (depart != null && graduation != null) {
            school_graduate = activity.getString(
                    ResourceIds.school_department_format, depart, graduation,
                    activity.getString(ResourceIds.graduation_label));
        } else if (depart == null || graduation != null) {
            school_graduate = null;
        } else {
            school_graduate = depart;
        }

        // A stored school counts as present only when both its value and its tag match; a null tag
        // matches only a null comparison text.
        for (CardKey card : items) {
            if (card.label.second.equals(school) && ((card.tag == null && school_graduate == null)
                    || (card.tag != null && card.tag.equals(school_graduate)))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Boolean runInBackground(Void... params) {
        // A failed reload of an unloaded detail ends the task with false before anything is
        // parsed.
        if (this.activity.buddyDetail.timestamp == 0L && !this.activity.reloadBuddyDetail()) {
            return false;
        }
        this.items = NameCardUtils.parseSchoolEntries(this.activity, this.activity.buddyDetail.entry.detailInfo);
        JSONArray array = new JSONArray();
        boolean replaced = false;
        for (CardKey entry : this.items) {
            // The replacement keeps the matched entry's style and flags but takes the label from
            // access$6900 for schoolId, schoolName and a new tag.
            if (this.existingItem != null && this.existingItem.equals(entry)) {
                Pair<String, String> label = new Pair<>(NameCardActivity.access$6900(this.activity, this.schoolId),
                        this.schoolName);
                entry = new CardKey(7, label, entry.style, entry.style, "school", "school", entry.flags,
                        this.department + "-" + this.graduationYear);
                replaced = true;
            }
            // Unlike the company save, every entry is written, even one with an empty value.
            this.activity.appendExtraJson(array, entry);
        }
        if (!replaced) {
            // With five stored schools, only an edit of an existing entry can still succeed.
            if ((this.items != null ? this.items.size() : 0) >= 5) {
                this.failureTextRes = ResourceIds.too_many_schools;
                return false;
            }
            if (hasSchool(this.schoolName, this.department, this.graduationYear)) {
                this.failureTextRes = ResourceIds.school_exists;
                return false;
            }
            Pair<String, String> label = new Pair<>(NameCardActivity.access$6900(this.activity, this.schoolId),
                    this.schoolName);
            CardKey newEntry = new CardKey(7, label, ResourceIds.school_title, ResourceIds.school_hint, "school",
                    "school", DrawableResources.ic_school, this.department + "-" + this.graduationYear);
            this.activity.appendExtraJson(array, newEntry);
        }
        // item's value is the stored detail info, which the parent compares with the new JSON to
        // skip an unchanged save.
        Pair<String, String> label = new Pair<>(NameCardActivity.access$6900(this.activity, this.schoolId),
                this.activity.buddyDetail.entry.detailInfo);
        this.item = new CardKey(7, label, ResourceIds.school_title, ResourceIds.school_hint, "school", "school",
                DrawableResources.ic_school);
        this.newValue = array.toString();
        this.resultIntent = new Intent();
        this.resultIntent.putExtra("extra_intent_operation_result_data_school", this.schoolName);
        // The department extra is added only when the department is non-empty; the school name is
        // always added.
        if (!TextUtils.isEmpty(this.department)) {
            this.resultIntent.putExtra("extra_intent_operation_result_data_department", this.department);
        }
        return super.runInBackground(params);
    }

    @Override
    protected void onResultReceived(Boolean result) {
        super.onResultReceived(result);
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        return this.runInBackground(args);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        this.onResultReceived(result);
    }
}
