/*
 * Wraps a BuddyEntry with detail fields (note, title, timestamp, sort key, recommendation text and
 * server photos) and makes the whole Parcelable. The names list and the pair entry.photoUrl plus
 * aliases mirror each other, and fillNames and syncEntryFromNames are the two resync paths the
 * other methods call after a change. The server photos icon, icon2 and icon3 live apart from that
 * list. The Parcel constructor and writeToParcel must handle the same fields in the same order.
 */
package com.xiaomi.channel.common.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.CommonUtils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps the avatar (entry.photoUrl) and the more photos in two forms: the names list, with the
 * avatar at index 0, and the ';'-joined aliases string. Mutators rebuild one form from the other.
 */
public class BuddyEntryDetail implements Parcelable {
    // All names after the first one, joined by ';'
    private String aliases = "";
    public BuddyEntry entry;
    /**
     * Why the buddy is recommended (the friends in common), as the server sends it and the buddy
     * table keeps it.
     */
    public String extra;
    public String note;
    private ArrayList<String> names = new ArrayList<String>();
    public String sortKey = null;
    public String title;
    public long timestamp;
    /**
     * The main photo and the two more photos as the server last sent them; null until it did.
     */
    private String icon;
    private String icon2;
    private String icon3;

    /**
     * Reads entry, note, title, timestamp, aliases, sortKey, names, extra and the three icons, the
     * exact order writeToParcel uses; any mismatch shifts every later field.
     */
    BuddyEntryDetail(Parcel in) {
        this.entry = ((BuddyEntry) in.readParcelable(BuddyEntry.class.getClassLoader()));
        this.note = in.readString();
        this.title = in.readString();
        this.timestamp = in.readLong();
        this.aliases = in.readString();
        this.sortKey = in.readString();
        this.names = new ArrayList();
        in.readStringList(this.names);
        this.extra = in.readString();
        this.icon = in.readString();
        this.icon2 = in.readString();
        this.icon3 = in.readString();
    }

    /**
     * The entry must be non-null. An empty photoUrl leaves names empty rather than holding a
     * blank first element.
     */
    public BuddyEntryDetail(BuddyEntry entry) {
        CommonUtils.assertTrue(entry != null);
        this.entry = entry;
        if (!TextUtils.isEmpty(this.entry.photoUrl)) {
            this.names.add(this.entry.photoUrl);
        }
    }

    /**
     * Rebuilds the list from photoUrl plus the aliases string, dropping invalid parts, then
     * re-derives both strings from the result. If the primary is invalid, the first valid alias
     * becomes the primary.
     */
    private void fillNames(ArrayList<String> names) {
        // Empties the list it is given before refilling; callers pass this.names, so earlier
        // contents, including ones added through getNames, are lost.
        names.clear();
        String photoUrl = this.entry.photoUrl;
        String aliases = this.aliases;
        if (CommonUtils.isValid(photoUrl)) {
            names.add(photoUrl);
        }
        if (!TextUtils.isEmpty(aliases)) {
            for (String alias : aliases.split(";")) {
                if (CommonUtils.isValid(alias)) {
                    names.add(alias);
                }
            }
        }
        // Writes the filtered list back: names[0] becomes photoUrl and the rest become aliases, or
        // both become empty strings when nothing was valid.
        syncEntryFromNames();
    }

    /**
     * Keeps the parts CommonUtils.isValid accepts, each followed by ';', and returns "" for null
     * input.
     */
    private static String normalizeNames(String names) {
        String normalized;
        if (names == null) {
            normalized = "";
        } else {
            String[] parts = names.split(";");
            StringBuilder builder = new StringBuilder();
            for (String part : parts) {
                if (CommonUtils.isValid(part)) {
                    builder.append(part);
                    builder.append(";");
                }
            }
            // Strips the one trailing separator the loop leaves: valid parts x and y build "x;y;"
            // and return "x;y".
            if (builder.length() > 0) {
                if (';' == builder.charAt(-1 + builder.length())) {
                    builder.deleteCharAt(-1 + builder.length());
                }
            }
            normalized = builder.toString();
        }
        return normalized;
    }

    /**
     * Leaves photoUrl and aliases null until a caller assigns them again.
     */
    private void clearNames() {
        this.names.clear();
        this.entry.photoUrl = null;
        this.aliases = null;
    }

    private void syncEntryFromNames() {
        ArrayList<String> localArrayList = this.names;

        if (localArrayList.size() > 0) {
            this.entry.photoUrl = localArrayList.get(0);
            // Joins indexes 1 up to but not including size: [a, b, c] gives photoUrl a and aliases
            // "b;c"; a single name gives empty aliases.
            this.aliases = StringUtils.join(localArrayList.toArray(), ";", 1, localArrayList.size());
            return;
        }
        this.entry.photoUrl = "";
        this.aliases = "";
    }

    /**
     * Changes made to the returned list skip the resync; photoUrl and aliases catch up at the next
     * getAliases, removeName, setName or moveToFront call, while setAliases, setPrimaryName and
     * appendAliases rebuild from the strings instead and discard such changes.
     */
    public ArrayList<String> getNames() {
        return this.names;
    }

    /**
     * Shifts indexes 0 to index-1 up by one, then puts the saved name at 0 through setName, which
     * resyncs. Example: [a, b, c] with index 2 goes [a, b, b], [a, a, b], then [c, a, b].
     */
    public void moveToFront(int index) {
        CommonUtils.assertTrue((index >= 0) && (index < this.names.size()));
        String name = this.names.get(index);
        for (int i = index - 1; ; i--) {
            if (i < 0) {
                setName(0, name);
                return;
            }
            this.names.set(i + 1, this.names.get(i));
        }
    }

    /**
     * An index equal to size appends and a smaller one overwrites; photoUrl and aliases are then
     * rebuilt from the list without isValid filtering.
     */
    public synchronized void setName(int index, String name) {
        boolean hasNames = true;

        CommonUtils.assertTrue((index >= 0) && (index <= this.names.size()));
        if (index < this.names.size()) {
            this.names.set(index, name);
        } else {
            this.names.add(name);
        }

        if (this.names.size() <= 0) {
            hasNames = false;
        }

        CommonUtils.assertTrue(hasNames);
        this.entry.photoUrl = this.names.get(0);
        this.aliases = StringUtils.join(this.names.toArray(), ";", 1, this.names.size());
    }

    public void appendAliases(String moreAliases) {
        // Normalizes only the new text; the old aliases get filtered again when fillNames
        // re-splits the joined string. Null aliases, as clearNames leaves them, counts as empty.
        this.aliases = ((this.aliases == null ? "" : this.aliases) + ";" + normalizeNames(moreAliases));
        fillNames(this.names);
    }

    /**
     * Unlike setAliases, stores aliasNames as given and adds every split part without isValid
     * filtering. An empty primary leaves names empty and photoUrl and aliases null, even when
     * aliasNames has values.
     */
    public void setNamesFrom(String primaryName, String aliasNames) {
        clearNames();
        if (!TextUtils.isEmpty(primaryName)) {
            this.entry.photoUrl = primaryName;
            this.names.add(this.entry.photoUrl);
            if (!TextUtils.isEmpty(aliasNames)) {
                String[] arrayOfString = aliasNames.split(";");
                int i = arrayOfString.length;
                this.aliases = aliasNames;
                for (int j = 0; j < i; j++) {
                    this.names.add(arrayOfString[j]);
                }

            }
        }
    }

    /**
     * Resyncs from the list first, so edits made through getNames show up here and in photoUrl.
     */
    public String getAliases() {
        syncEntryFromNames();
        return this.aliases;
    }

    /**
     * Removing index 0 makes the next name the new photoUrl; removing the only name leaves both
     * strings empty.
     */
    public void removeName(int index) {
        CommonUtils.assertTrue((index >= 0) && (index < this.names.size()));
        this.names.remove(index);
        syncEntryFromNames();
    }

    public void setAliases(String aliasNames) {
        this.aliases = normalizeNames(aliasNames);
        fillNames(this.names);
    }

    public String getVisibleAliases() {
        ArrayList<String> localArrayList = this.names;
        String visible = "";
        if (localArrayList.size() > 1) {
            // Caps the end at 4, so at most the aliases at indexes 1 to 3 show: [p, a, b, c, d, e]
            // gives "a;b;c".
            int j = Math.min(localArrayList.size(), 4);
            visible = StringUtils.join(localArrayList.toArray(), ";", 1, j);
        }
        return visible;
    }

    public void setPrimaryName(String name) {
        this.entry.photoUrl = name;
        // An invalid name is dropped by the isValid filter, and the first valid alias then takes
        // its place.
        fillNames(this.names);
    }

    public String getHiddenAliases() {
        ArrayList<String> localArrayList = this.names;
        String hidden = "";
        // Starts where getVisibleAliases stops, so the two together cover every alias: the same
        // six names give "d;e".
        if (localArrayList.size() > 4) {
            hidden = StringUtils.join(localArrayList.toArray(), ";", 4, localArrayList.size());
        }
        return hidden;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The copy's names list is re-split from photoUrl and aliases through setNamesFrom rather than
     * copied, so list edits made since the last resync are not carried over and no isValid
     * filtering is applied.
     */
    public BuddyEntryDetail copy() {
        BuddyEntryDetail copy = new BuddyEntryDetail(this.entry.copy());
        copy.title = this.title;
        copy.note = this.note;
        copy.timestamp = this.timestamp;
        copy.sortKey = this.sortKey;
        copy.setNamesFrom(this.entry.photoUrl, this.aliases);
        copy.extra = this.extra;
        copy.icon = this.icon;
        copy.icon2 = this.icon2;
        copy.icon3 = this.icon3;
        return copy;
    }

    public void setIcon(String url) {
        this.icon = url;
    }

    public void setIcon2(String url) {
        this.icon2 = url;
    }

    public void setIcon3(String url) {
        this.icon3 = url;
    }

    /**
     * The main photo the server sent, or the entry's when it sent none.
     */
    public String getPhotoUrl() {
        return this.icon != null ? this.icon : this.entry.photoUrl;
    }

    public String getSecondIcon() {
        return this.icon2;
    }

    public String getThirdIcon() {
        return this.icon3;
    }

    /**
     * The main photo and the more photos that are set, in that order.
     */
    public ArrayList<String> getPhotos() {
        ArrayList<String> photos = new ArrayList<String>();
        // Null and empty values are skipped; since getPhotoUrl falls back to entry.photoUrl, the
        // first item may come from the entry rather than the server.
        for (String url : new String[] { getPhotoUrl(), this.icon2, this.icon3 }) {
            if (!TextUtils.isEmpty(url)) {
                photos.add(url);
            }
        }
        return photos;
    }

    public ArrayList<String> getAvatars() {
        return getPhotos();
    }

    /**
     * The more photos, joined by ';', as the buddy table keeps them.
     */
    public String getMorePhotoUrls() {
        StringBuilder sb = new StringBuilder();
        for (String url : new String[] { this.icon2, this.icon3 }) {
            if (!TextUtils.isEmpty(url)) {
                if (sb.length() > 0) {
                    sb.append(';');
                }
                sb.append(url);
            }
        }
        return sb.toString();
    }

    public boolean hasAlternateAvatar() {
        return !TextUtils.isEmpty(this.icon2) || !TextUtils.isEmpty(this.icon3);
    }

    /**
     * Takes the new main photo when there is one and it differs from the old.
     */
    public void updatePhoto(String oldUrl, String newUrl) {
        // setName appends on an empty list, so the photo still becomes primary. It changes names
        // and photoUrl, not icon, so getPhotoUrl keeps returning icon once the server has set one.
        if (!TextUtils.isEmpty(newUrl) && !newUrl.equals(oldUrl)) {
            setName(0, newUrl);
        }
    }

    public ArrayList<String> getPhones() {
        return this.entry.getDetailNames();
    }

    public String getNickname() {
        return this.entry.getPrimaryDetail();
    }

    public String getRemark() {
        return this.entry.getLatestName();
    }

    public ArrayList<String> getTags() {
        return this.entry.getWorkNames();
    }

    public boolean isStarred() {
        return this.entry.isValidEntry();
    }

    public boolean isHidden() {
        return this.entry.isInvalidEntry();
    }

    public String getGroupName() {
        return this.entry.getGenderCode();
    }

    public String getAvatarUrl() {
        return this.entry.getGenderDisplay();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.entry, flags);
        dest.writeString(this.note);
        dest.writeString(this.title);
        dest.writeLong(this.timestamp);
        // Both the aliases string and the names list are written, so a restored object keeps each
        // as it was, even when they are out of step.
        dest.writeString(this.aliases);
        dest.writeString(this.sortKey);
        dest.writeStringList(this.names);
        dest.writeString(this.extra);
        dest.writeString(this.icon);
        dest.writeString(this.icon2);
        dest.writeString(this.icon3);
    }

    public static final Parcelable.Creator<BuddyEntryDetail> CREATOR = new BuddyEntryDetailCreator();
}
