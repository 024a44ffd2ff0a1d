/*
 * Builds a contact picker over the phone numbers in the system contacts. queryCursor reads every
 * matching phone row, sorts the rows with ContactCountComparator and copies them into an in-memory
 * cursor of _id, phone and name, which the adapter shows. Typing in the search box refilters
 * through the adapter's filter. Taps toggle entries in selectedUnits, which is the one list that
 * both the count label and the confirm result read. Confirm returns that list as is, so the result
 * keeps the order of ticking.
 */
package com.xiaomi.channel.common.controls;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user tick phone contacts, most contacted first, with a search box and a select-all
 * box; confirm returns the ticked ones as ResultUnits in EXTRA_RESULT.
 */
public class PhoneContactsListActivity extends ListActivity {
    public static final String EXTRA_RESULT = "result";

    /**
     * TIMES_CONTACTED is read only for sorting and is dropped from the rows the list gets.
     */
    private static final String[] PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED
    };
    /**
     * Column order matters: onListItemClick reads index 1 as the phone and index 2 as the name.
     */
    private static final String[] COLUMNS = new String[] {
            "_id", "phone", "name"
    };

    LayoutInflater inflater;
    ContactsCursorAdapter adapter;
    /**
     * Holds one entry per ticked phone number, matched without regard to case, in the order they
     * were ticked.
     */
    ArrayList<ResultUnit> selectedUnits = new ArrayList<ResultUnit>();
    private TextView countView;

    /**
     * A ticked contact: phone and name.
     */
    public static class ResultUnit implements Parcelable {
        public String phone;
        public String name;

        public static final Parcelable.Creator<ResultUnit> CREATOR = new ResultUnitCreator();

        public ResultUnit() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them: phone, then name.
         */
        ResultUnit(Parcel source) {
            phone = source.readString();
            name = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(phone);
            dest.writeString(name);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.phone_contacts_list);
        inflater = LayoutInflater.from(this);
        countView = (TextView) findViewById(IdRes.count_text);
        adapter = new ContactsCursorAdapter(this, this);
        setListAdapter(adapter);
        ((CheckBox) findViewById(IdRes.select_all)).setOnCheckedChangeListener(new SelectAllContactsListener(this));
        findViewById(IdRes.reload_button).setOnClickListener(new ContactsReloadListener(this));
        findViewById(IdRes.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Passes the live list. Whatever is ticked at the moment of the tap is what the
                // caller receives.
                data.putParcelableArrayListExtra(EXTRA_RESULT, selectedUnits);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        ((EditText) findViewById(IdRes.search_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke runs a new filter with the full current text, so clearing the box
                // brings back every contact.
                adapter.getFilter().filter(s.toString());
            }
        });
        // The first load passes limit 0 and no filter, so it reads every contact with a phone
        // number.
        adapter.changeCursor(queryCursor(0, null));
        onCursorChanged();
    }

    /**
     * Reads the phone contacts whose name or number contains filter (all when empty), most
     * contacted first, at most limit of them (all when 0), as rows of _id, phone and name.
     */
    Cursor queryCursor(int limit, String filter) {
        String selection = null;
        String[] args = null;
        // An empty or null filter leaves the selection null, so the query returns every phone row.
        if (!TextUtils.isEmpty(filter)) {
            selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ? OR "
                    + ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?";
            // Wrapping the text in % makes it match anywhere in the name or number, e.g. "86"
            // matches "+8613800000000".
            args = new String[] {
                    "%" + filter + "%", "%" + filter + "%"
            };
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        // A null cursor from the provider gives an empty list rather than an error.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PROJECTION, selection, args, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    rows.add(new Object[] {
                            cursor.getString(0), cursor.getString(1), Integer.valueOf(cursor.getInt(2))
                    });
                }
            } finally {
                cursor.close();
            }
        }
        // The whole result is sorted in memory before the limit is applied, so the limit keeps the
        // top of the sorted order.
        Collections.sort(rows, new ContactCountComparator(this));
        MatrixCursor result = new MatrixCursor(COLUMNS);
        // _id is the row's place after sorting. With limit 3 the rows get ids 0, 1 and 2, and the
        // loop stops when id reaches 3.
        int id = 0;
        for (Object[] row : rows) {
            if (limit > 0 && id >= limit) {
                break;
            }
            result.addRow(new Object[] {
                    Integer.valueOf(id++), row[0], row[1]
            });
        }
        return result;
    }

    /**
     * Gives back every contact matching filter, with no limit.
     */
    Cursor filterContacts(String filter) {
        return queryCursor(0, filter);
    }

    /**
     * Shows how many contacts are ticked.
     */
    void updateSelectedCount() {
        countView.setText(String.valueOf(selectedUnits.size()));
    }

    /**
     * Run after a new cursor is set: it refreshes the count and scrolls back to the first row.
     */
    void onCursorChanged() {
        updateSelectedCount();
        getListView().setSelection(0);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter item is the cursor moved to position, so getString reads that row.
        Cursor cursor = (Cursor) adapter.getItem(position);
        String phone = cursor.getString(1);
        ResultUnit found = null;
        // Matching is by phone number only. Two contacts sharing a number count as one, and
        // tapping either unticks it.
        for (ResultUnit unit : selectedUnits) {
            if (unit.phone.equalsIgnoreCase(phone)) {
                found = unit;
                break;
            }
        }
        if (found != null) {
            selectedUnits.remove(found);
        } else {
            ResultUnit unit = new ResultUnit();
            unit.phone = phone;
            unit.name = cursor.getString(2);
            selectedUnits.add(unit);
        }
        updateSelectedCount();
        // Redraws the rows so their ticked state follows selectedUnits.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Drops the adapter's cursor before the activity is torn down.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
