/*
 * Adds or replaces one company entry in the buddy's work info and saves the whole list through
 * EditFieldTask. runInBackground makes sure buddyDetail is loaded, parses the stored work info
 * into entries and rebuilds them as a JSON array. The entry equal to existingItem is swapped for
 * the edited company. Without such a match, a new entry is appended unless five already exist or
 * the name is present, and failureTextRes is set for those refusals. It then sets item, newValue
 * and resultIntent and lets the parent post the array.
 */
package com.xiaomi.channel.common.namecard;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.ResourceIds;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

class SaveCompanyTask extends EditFieldTask {
    final NameCardActivity activity;
    String companyName;
    CardKey existingItem;
    String startDate;
    String endDate;
    private ArrayList<CardKey> items;

    SaveCompanyTask(NameCardActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Reports whether any parsed entry's value equals str exactly and case-sensitively. It reads
     * items, so it works only after runInBackground has filled them.
     */
    private boolean containsName(String str) {
        Iterator localIterator = this.items.iterator();
        while (localIterator.hasNext()) {
            if (((CardKey) localIterator.next()).label.second.equals(str)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Boolean runInBackground(Void... params) {
        // With a zero timestamp the detail is reloaded first, and a failed reload ends the task
        // with false.
        if (this.activity.buddyDetail.timestamp == 0L && !this.activity.reloadBuddyDetail()) {
            return false;
        }
        this.items = NameCardUtils.parseCompanyEntries(this.activity, this.activity.buddyDetail.entry.workInfo);
        JSONArray array = new JSONArray();
        boolean replaced = false;
        for (CardKey entry : this.items) {
            // The range is built from the task's dates for every entry, but only a replaced entry
            // uses it.
            NamePair range = new NamePair(new Pair<>("start", this.startDate), new Pair<>("end", this.endDate));
            // Matching relies on CardKey.equals; the matched entry is replaced by one carrying
            // companyName and the new start and end dates.
            if (this.existingItem != null && this.existingItem.equals(entry)) {
                Pair<String, String> label = new Pair<>(this.activity.getString(ResourceIds.company_label),
                        this.companyName);
                entry = new CardKey(8, label, ResourceIds.company_title, ResourceIds.company_hint, "com",
                        "company", DrawableResources.ic_company, range);
                replaced = true;
            }
            // Entries with an empty value are left out of the saved array, and so is a replacement
            // whose companyName is empty.
            if (!TextUtils.isEmpty(entry.label.second)) {
                this.activity.appendExtraJson(array, entry);
            }
        }
        if (!replaced) {
            // The limit applies only to additions: with five stored companies, editing one still
            // proceeds, but adding a sixth fails.
            if ((this.items != null ? this.items.size() : 0) >= 5) {
                this.failureTextRes = ResourceIds.too_many_companies;
                return false;
            }
            // The name is compared as given, so "Acme" and "acme" count as different companies.
            if (containsName(this.companyName)) {
                this.failureTextRes = ResourceIds.company_exists;
                return false;
            }
            Pair<String, String> label = new Pair<>(this.activity.getString(ResourceIds.company_label),
                    this.companyName);
            NamePair range = new NamePair(new Pair<>("start", this.startDate), new Pair<>("end", this.endDate));
            CardKey newEntry = new CardKey(8, label, ResourceIds.company_title, ResourceIds.company_hint, "com",
                    "company", DrawableResources.ic_company, range);
            this.activity.appendExtraJson(array, newEntry);
        }
        // item's value is the stored work info, so the parent's unchanged-value check compares
        // that text with the new JSON and skips the request when they match.
        Pair<String, String> label = new Pair<>(this.activity.getString(ResourceIds.company_label),
                this.activity.buddyDetail.entry.workInfo);
        this.item = new CardKey(8, label, ResourceIds.company_title, ResourceIds.company_hint, "com", "company",
                DrawableResources.ic_company);
        this.newValue = array.toString();
        this.resultIntent = new Intent();
        // After a successful save with a non-negative intentOperation, the parent returns this
        // intent carrying the company name and finishes the activity.
        this.resultIntent.putExtra("extra_intent_operation_result_data_corporation", this.companyName);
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
