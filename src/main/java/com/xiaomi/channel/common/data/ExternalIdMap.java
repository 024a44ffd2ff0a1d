/*
 * Groups external-id settings by bind type, each key holding a list of settings. Keys match
 * exactly while contact values match ignoring case. addSetting first removes settings with the
 * same value, so a value added only through it appears at most once per type. The lookup methods
 * read those lists, and toJsonArray, used by toString, flattens them into one JSON array.
 */
package com.xiaomi.channel.common.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

public class ExternalIdMap extends HashMap<String, ArrayList<BuddyEntry.ExternalIdSetting>> {
    private static final long serialVersionUID = 2387815098807532114L;

    /**
     * The array has no bind-type grouping, and types come in HashMap order, which is not stable.
     */
    public JSONArray toJsonArray() {
        JSONArray arrayJson = new JSONArray();

        Iterator<ArrayList<BuddyEntry.ExternalIdSetting>> iterator = values().iterator();
        while(iterator.hasNext()) {
            ArrayList<BuddyEntry.ExternalIdSetting> list = iterator.next();
            Iterator<BuddyEntry.ExternalIdSetting> settingIterator = list.iterator();
            while(settingIterator.hasNext()) {
                BuddyEntry.ExternalIdSetting p = settingIterator.next();
                arrayJson.put(p.toJsonObject());
            }
        }

        return arrayJson;
    }

    /**
     * Because removal comes first, re-adding a value replaces the old setting and moves it to the
     * end of its list. A null contactValue throws NullPointerException once the type has at least
     * one setting.
     */
    public void addSetting(BuddyEntry.ExternalIdSetting setting) {
        removeSetting(setting.bindType, setting.contactValue);

        ArrayList<BuddyEntry.ExternalIdSetting> bindTypeValueList = get(setting.bindType);

        if (bindTypeValueList == null) {
            bindTypeValueList = new ArrayList();
            put(setting.bindType, bindTypeValueList);
        }
        bindTypeValueList.add(setting);
    }

    /**
     * Needs a setting whose value matches and whose binded flag is set; containsId checks only the
     * value.
     */
    public boolean containsExternalId(String bindType, String contactValue) {
        ArrayList<BuddyEntry.ExternalIdSetting> bindList = get(bindType);

        boolean containsExternalId = false;

        if(bindList == null) return containsExternalId;
        if(bindList.size() <=0) return containsExternalId;

        for (BuddyEntry.ExternalIdSetting uploadedValue : bindList) {
            if(contactValue.equalsIgnoreCase(uploadedValue.contactValue)) {
                if(uploadedValue.binded) {
                    containsExternalId = true;
                    break;
                }
            }
        }

        return containsExternalId;
    }

    /**
     * A type whose list was emptied by removals counts as absent although its key stays; hasType
     * and containsType return the same.
     */
    public boolean hasSettings(String bindType) {
        ArrayList<BuddyEntry.ExternalIdSetting> localArrayList = get(bindType);

        boolean hasSettings;

        if (localArrayList != null) {
            int i = localArrayList.size();
            hasSettings = false;
            if (i > 0)
                hasSettings = true;
        } else {
            hasSettings = false;
        }

        return hasSettings;
    }

    public boolean hasType(String bindType) {
        return hasSettings(bindType);
    }

    public boolean containsType(String bindType) {
        return hasSettings(bindType);
    }

    /**
     * True if some setting of the type is marked binded.
     */
    public boolean isBound(String bindType) {
        ArrayList<BuddyEntry.ExternalIdSetting> bindList = get(bindType);
        if (bindList == null) {
            return false;
        }
        for (BuddyEntry.ExternalIdSetting setting : bindList) {
            if (setting.binded) {
                return true;
            }
        }
        return false;
    }

    public boolean containsId(String bindType, String contactValue) {
        ArrayList<BuddyEntry.ExternalIdSetting> bindList = get(bindType);

        boolean containsId = false;

        if(bindList == null) return containsId;
        if(bindList.size() <=0) return containsId;

        for (BuddyEntry.ExternalIdSetting uploadedValue : bindList) {
            if(contactValue.equalsIgnoreCase(uploadedValue.contactValue)) {
                containsId = true;
                break;
            }
        }

        return containsId;
    }

    /**
     * Collects matches first and removes after, because removing inside the for-each would throw
     * ConcurrentModificationException. Every case-insensitive match goes, and a missing type is a
     * no-op.
     */
    public void removeSetting(String bindType, String value) {
        ArrayList<BuddyEntry.ExternalIdSetting> bindList = get(bindType);
        ArrayList<BuddyEntry.ExternalIdSetting> toRemoveList = new ArrayList<BuddyEntry.ExternalIdSetting>();

        if(bindList == null) return;

        for (BuddyEntry.ExternalIdSetting uploadedValue : bindList) {
            if(value.equalsIgnoreCase(uploadedValue.contactValue))
                toRemoveList.add(uploadedValue);
        }

        for(BuddyEntry.ExternalIdSetting toRemove : toRemoveList) {
            bindList.remove(toRemove);
        }
    }

    /**
     * Same answer as isBound.
     */
    public boolean hasBinding(String bindType) {
        return isBound(bindType);
    }

    public void removeId(String bindType, String value) {
        removeSetting(bindType, value);
    }

    @Override
    public String toString() {
        return toJsonArray().toString();
    }

    /**
     * Drops the whole type, whereas removeSetting and removeId leave an empty list under the key.
     */
    public void removeKey(String bindType) {
        remove(bindType);
    }
}
