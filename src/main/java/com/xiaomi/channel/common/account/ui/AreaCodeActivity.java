/*
 * Shows the country list from PhoneNumUtils, narrows it as the user types, and returns the chosen
 * country's ISO code as the activity result. A text watcher calls filter, which rebuilds
 * filteredCountries in place from the full list and then notifies the adapter. The click handler
 * indexes the same filtered list, so a clicked position matches the row shown.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.controls.SearchEditText;
import com.xiaomi.channel.common.utils.PhoneNumUtils;

import java.util.ArrayList;
import java.util.List;

public class AreaCodeActivity extends ListActivity {

    public static final int REQUEST_CODE = CommonApplication.nextId();

    public static final String EXTRA_COUNTRY_ISO = "country_iso";

    private BaseAdapter adapter;

    private List<PhoneNumUtils.CountryPhoneNumData> countries;

    /**
     * filter changes this list in place rather than replacing it, so any holder of the reference
     * sees each update.
     */
    List<PhoneNumUtils.CountryPhoneNumData> filteredCountries;

    private SearchEditText searchEdit;

    final void filter(String input) {
        filteredCountries.clear();

        // Input made only of whitespace restores the full list.
        String inputPattern = input.trim();
        if (TextUtils.isEmpty(inputPattern)) {
            filteredCountries.addAll(countries);
        } else {
            for (PhoneNumUtils.CountryPhoneNumData data : countries) {
                // Matches characters in order, not as a contiguous run; for example, "cn" matches
                // "China" because c is followed later by n.
                if (isSubsequence(data.countryName, inputPattern) || isSubsequence(data.areaCode, inputPattern)) {
                    filteredCountries.add(data);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Case-insensitive check whether the characters of input appear in order within target. */
    private boolean isSubsequence(String target, String input) {
        // Greedy two-pointer scan: i advances only on a match, and j always advances, so the loop
        // runs at most target.length() times. Empty input returns true.
        int i = 0;
        int j = 0;
        int m = input.length();
        int n = target.length();
        while ((i < m) && (j < n)) {
            char ci = Character.toLowerCase(input.charAt(i));
            char cj = Character.toLowerCase(target.charAt(j));
            if (ci == cj) {
                i++;
                j++;
            } else {
                j++;
            }
        }
        return (i == m);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_area_code);

        searchEdit = (SearchEditText)findViewById(IdRes.search_edit);
        searchEdit.addTextChangedListener(new AreaCodeTextWatcher(this));

        countries = PhoneNumUtils.getAllCountries();
        // A separate copy, so clearing the filtered list never empties countries.
        filteredCountries = new ArrayList<PhoneNumUtils.CountryPhoneNumData>(countries);
        adapter = new AreaCodeAdapter(this);
        getListView().setAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Valid only because the adapter is notified after each change to filteredCountries.
        PhoneNumUtils.CountryPhoneNumData data = filteredCountries.get(position);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_COUNTRY_ISO, data.countryIso);
        setResult(RESULT_OK, intent);
        finish();
    }

}
