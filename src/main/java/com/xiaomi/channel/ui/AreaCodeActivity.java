/*
 * Lets the user pick a country from PhoneNumUtils' list, narrowed by a search box, and returns the
 * chosen country's ISO code in the result intent under COUNTRY_ISO_KEY. filter rebuilds
 * filteredCountries from the full list and notifies the adapter. A list click looks up its
 * position in that filtered list.
 */
package com.xiaomi.channel.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.controls.SearchEditText;
import com.xiaomi.channel.common.utils.PhoneNumUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AreaCodeActivity extends ListActivity {
    public static final String COUNTRY_ISO_KEY = "country_iso";
    /**
     * Taken once from CommonApplication.nextId() when the class is initialized.
     */
    public static final int REQUEST_CODE = CommonApplication.nextId();
    private List<PhoneNumUtils.CountryPhoneNumData> countries;
    /**
     * Starts as a copy of countries and is rebuilt by each filter call; onListItemClick reads
     * positions from it.
     */
    List<PhoneNumUtils.CountryPhoneNumData> filteredCountries;
    private SearchEditText searchEdit;
    private BaseAdapter adapter;

    /**
     * A blank or whitespace-only query restores the whole list. Otherwise a country is kept when
     * its name or alternate name holds the keyword's characters in order, ignoring case, and the
     * countries keep their original order.
     */
    final void filter(String query) {
        this.filteredCountries.clear();
        String keyword = query.trim();
        if (TextUtils.isEmpty(keyword)) {
            this.filteredCountries.addAll(this.countries);
        } else {
            Iterator<PhoneNumUtils.CountryPhoneNumData> localIterator = this.countries.iterator();
            while (localIterator.hasNext()) {
                PhoneNumUtils.CountryPhoneNumData country = localIterator.next();
                if ((matchesKeyword(country.name, keyword)) || (matchesKeyword(country.alternateName, keyword))) {
                    this.filteredCountries.add(country);
                }
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Walks name once and advances in keyword only on a case-insensitive match. Example: keyword
     * "chn" against "China" matches c and h, skips i, then matches n, so all 3 are found; "nc"
     * fails because no c follows the n.
     */
    private boolean matchesKeyword(String name, String keyword) {
        boolean matches = false;

        int keywordLength = keyword.length();
        int nameLength = name.length();
        int keywordIndex = 0;
        int nameIndex = 0;
        while ((keywordIndex < keywordLength) && (nameIndex < nameLength)) {
            if (Character.toLowerCase(keyword.charAt(keywordIndex)) == Character.toLowerCase(name.charAt(nameIndex)))
                keywordIndex++;
            nameIndex++;
        }
        // all characters of keyword appear in order in name
        if (keywordIndex == keywordLength)
            matches = true;
        return matches;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_code_activity);
        this.searchEdit = ((SearchEditText) findViewById(R.id.please_input_keywords));
        this.searchEdit.addTextChangedListener(new AreaCodeSearchWatcher(this));
        this.countries = PhoneNumUtils.getCountryList();
        this.filteredCountries = new ArrayList(this.countries);
        this.adapter = new AreaCodeAdapter(this);
        getListView().setAdapter(this.adapter);
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int position, long id) {
        // Returns the picked country's ISO code and closes the screen.
        PhoneNumUtils.CountryPhoneNumData countrydata = this.filteredCountries.get(position);
        Intent intent = new Intent();
        intent.putExtra(AreaCodeActivity.COUNTRY_ISO_KEY, countrydata.countryIso);
        setResult(AreaCodeActivity.RESULT_OK, intent);
        finish();
    }
}
