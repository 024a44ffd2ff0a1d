package com.xiaomi.channel.common.namecard;

import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.MyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One school entry. All four fields (name, department, start, type) take part in equality.
 */
public class SchoolEntry {
	public Pair<String, String> namePair;
	public Pair<String, String> departmentPair;
	public Pair<String, String> startPair;
	public Pair<String, String> typePair;

	public SchoolEntry(Pair<String, String> namePair, Pair<String, String> departmentPair,
	    Pair<String, String> startPair, Pair<String, String> typePair) {
		this.namePair = namePair;
		this.departmentPair = departmentPair;
		this.startPair = startPair;
		this.typePair = typePair;
	}

	/**
	 * Only the first element of each item's "list" array is read. A missing "list" or empty array
	 * ends parsing and keeps the items already parsed.
	 */
	public static ArrayList<SchoolEntry> parseSchoolEntries(BuddyEntry apartmentEntry) {

		ArrayList<SchoolEntry> items = new ArrayList<SchoolEntry>();
		try {
			JSONArray jsonArray = new JSONArray(apartmentEntry.detailInfo);
			int schoolArraySize = jsonArray.length();
			for (int i = 0; i < schoolArraySize; i++) {
				JSONObject schoolEntry = jsonArray.getJSONObject(i);
				JSONArray childArray = schoolEntry.getJSONArray("list");
				JSONObject child = childArray.getJSONObject(0);
				SchoolEntry item = new SchoolEntry(new Pair<String, String>("name",
				    child.optString("name")), new Pair<String, String>("department",
				    child.optString("department")), new Pair<String, String>("start",
				    child.optString("start")), new Pair<String, String>("type", schoolEntry
				    .optString("type")));
				items.add(item);
			}
		} catch (JSONException e) {
			MyLog.d("NameCardTaskUtils UploadSchoolFieldTask LocalSchoolArray Json Error");
		}

		return items;
	}

	public static boolean containsEntry(BuddyEntry apartmentEntry, SchoolEntry school) {
		ArrayList<SchoolEntry> array = SchoolEntry.parseSchoolEntries(apartmentEntry);
		int arraySize = array.size();
		for (int i = 0; i < arraySize; i++) {
			if (school.equals(array.get(i))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * This method will return a JSONArray formed of the return values of
	 * method <code>toJsonObject()</code>. Note: If the param
	 * <code>ArrayList<SchoolEntry></code> items is null, this method will return
	 * null.
	 * 
	 * @param items
	 */
	public JSONArray toJsonArray(ArrayList<SchoolEntry> items) {
		if (items == null) {
			return null;
		}
		JSONArray schoolJsonArray = new JSONArray();
		try {
			int size = items.size();
			int i = 0;
			for (; i < size; i++) {
				if (this.equals(items.get(i))) {
					break;
				}
			}
			// Replaces an equal entry in place. When there is no match, this entry is not added to
			// the array.
			if (i >= 0 && i < size) {
				items.remove(i);
				items.add(i, this);
			}

			for (i = 0, size = items.size(); i < size; i++) {
				JSONObject json = toJsonObject(items.get(i));
				if (json != null) {
					schoolJsonArray.put(json);
				}
			}

		} catch (JSONException e) {
			MyLog.d(e.getMessage());
		}

		return schoolJsonArray;
	}

	/**
	 * This method will return a JSONObject formed of the param
	 * <code>SchoolEntry</code> entry. Note: If the param
	 * <code>SchoolEntry</code> entry is null, this method will return null.
	 * 
	 * @param entry
	 */
	public JSONObject toJsonObject(SchoolEntry entry)
	    throws JSONException {
		if (entry == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		JSONArray list = new JSONArray();
		JSONObject subJson = new JSONObject();

		// start is written inside the "list" sub-object and type at the outer level.
		// parseSchoolEntries reads them the same way, so the two values survive a
		// round trip.
		subJson.put(entry.namePair.first, entry.namePair.second);
		subJson.put(entry.departmentPair.first, entry.departmentPair.second);
		subJson.put(entry.startPair.first, entry.startPair.second);
		list.put(subJson);

		json.put(entry.typePair.first, entry.typePair.second);
		json.put("list", list);

		return json;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SchoolEntry) {
			if (this == o) {
				return true;
			}

			SchoolEntry other = (SchoolEntry) o;
			return TextUtils.equals(other.departmentPair.second, this.departmentPair.second)
			    && TextUtils.equals(other.namePair.second, this.namePair.second)
			    && TextUtils.equals(other.startPair.second, this.startPair.second)
			    && TextUtils.equals(other.typePair.second, this.typePair.second);
		} else {
			return false;
		}
	}
}
