/*
 * Holds one company entry as name, start and end pairs, where each pair's first element is the
 * JSON key. It converts between this form and the JSON array stored in a buddy's workInfo.
 * UpdateCompanyTask parses the stored list, checks it with containsEntry, and serializes it with
 * toJsonArray. Equality looks only at the company name, so both the duplicate check and in-place
 * replacement match on name alone.
 */
package com.xiaomi.channel.common.namecard;

import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkExperience {
	public Pair<String, String> namePair;
	public Pair<String, String> startPair;
	public Pair<String, String> endPair;

	public WorkExperience(Pair<String, String> namePair, Pair<String, String> startPair,
	    Pair<String, String> endPair) {
		this.namePair = namePair;
		this.startPair = startPair;
		this.endPair = endPair;
	}

	/**
	 * Returns null for a null entry, otherwise a new list. Parsing stops at the first JSON error,
	 * such as a missing "name", and keeps the entries read so far. Unparsable workInfo therefore
	 * yields an empty list.
	 */
	public static ArrayList<WorkExperience> parseWorkExperiences(BuddyEntry entry) {
		if (entry == null)
			return null;

		ArrayList<WorkExperience> workExperiences = new ArrayList<WorkExperience>();

		try {
			JSONArray jsonArray = new JSONArray(entry.workInfo);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				// name is required through getString, while start and end use optString and become
				// "" when absent.
				WorkExperience workExperience = new WorkExperience(new Pair<String, String>("name",
				    obj.getString("name")), new Pair<String, String>("start", obj
				    .optString("start")), new Pair<String, String>("end", obj.optString("end")));
				workExperiences.add(workExperience);
			}
		} catch (JSONException e) {
			MyLog.d("NameCardTaskUtils getLocalComopanyJsonArray JSONException");
		}
		return workExperiences;
	}

	/**
	 * Returns null when namePair is null. The other two pairs are not checked and must be
	 * non-null.
	 */
	public static JSONObject toJsonObject(WorkExperience entry) throws JSONException {
		JSONObject json = new JSONObject();
		if (entry.namePair != null) {
			json.put(entry.namePair.first, entry.namePair.second);
			json.put(entry.startPair.first, entry.startPair.second);
			json.put(entry.endPair.first, entry.endPair.second);
		} else {
			json = null;
		}
		return json;
	}

	/**
	 * Reparses the buddy's workInfo on every call and compares entries by name only.
	 */
	public static boolean containsEntry(BuddyEntry apartmentEntry, WorkExperience entry) {
		ArrayList<WorkExperience> localCompanyArray = WorkExperience
		    .parseWorkExperiences(apartmentEntry);
		int arraySize = localCompanyArray.size();
		for (int i = 0; i < arraySize; i++) {
			if (entry.equals(localCompanyArray.get(i))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns a JSONArray of the given list, in which this entry replaces an
	 * equal item if there is one.
	 * 
	 * @param workExperiences
	 */
	public JSONArray toJsonArray(List<WorkExperience> workExperiences) {
		CommonUtils.assertTrue(workExperiences != null);
		JSONArray companyJsonArray = new JSONArray();
		try {
			int size = workExperiences.size();
			int i = 0;
			for (; i < size; i++) {
				if (this.equals(workExperiences.get(i))) {
					break;
				}
			}

			if (i >= 0 && i < size) {
				workExperiences.remove(i);
				workExperiences.add(i, this);
			}

			// Every element's object is put into the array as returned by toJsonObject, with no
			// null filtering.
			for (i = 0, size = workExperiences.size(); i < size; i++) {
				JSONObject json = WorkExperience.toJsonObject(workExperiences.get(i));
				companyJsonArray.put(json);
			}
		} catch (JSONException e) {
			MyLog.d(e.getMessage());
		}

		return companyJsonArray;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof WorkExperience) {
			if (this == o) {
				return true;
			}

			WorkExperience childEntry = (WorkExperience) o;
			// Only the names are compared, through TextUtils.equals, which treats two nulls as
			// equal. Start and end dates do not affect equality.
			return TextUtils.equals(namePair.second, childEntry.namePair.second);
		} else {
			return false;
		}
	}
}
