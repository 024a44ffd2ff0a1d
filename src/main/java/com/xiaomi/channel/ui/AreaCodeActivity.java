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
import com.xiaomi.channel.common.utils.PhoneNumUtils$CountryPhoneNumData;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Country picker. It returns the chosen country's ISO code under COUNTRY_ISO_KEY with RESULT_OK.
 */
public class AreaCodeActivity extends ListActivity {
    public static final String COUNTRY_ISO_KEY = "country_iso";
    public static final int REQUEST_CODE = CommonApplication.nextId();
    private List<PhoneNumUtils$CountryPhoneNumData> countries;
    List<PhoneNumUtils$CountryPhoneNumData> filteredCountries;
    private SearchEditText searchEdit;
    private BaseAdapter adapter;

    /**
     * Rebuilds filteredCountries in place. The adapter and onListItemClick read the same list, so
     * positions stay in step. A blank or all-whitespace query restores the full list.
     */
    final void filter(String paramString) {
        this.filteredCountries.clear();
        String str = paramString.trim();
        if (TextUtils.isEmpty(str)) {
            this.filteredCountries.addAll(this.countries);
        } else {
            Iterator<PhoneNumUtils$CountryPhoneNumData> localIterator = this.countries.iterator();
            while (localIterator.hasNext()) {
                PhoneNumUtils$CountryPhoneNumData localCountryPhoneNumData = localIterator.next();
                if ((matchesKeyword(localCountryPhoneNumData.name, str)) || (matchesKeyword(localCountryPhoneNumData.alternateName, str))) {
                    this.filteredCountries.add(localCountryPhoneNumData);
                }
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Case-insensitive subsequence test; for example "chn" matches "China". An empty keyword would
     * match anything, but filter never passes one.
     */
    private boolean matchesKeyword(String paramString1, String paramString2) {
        boolean bQ = false;

        int i = paramString2.length();
        int j = paramString1.length();
        int k = 0; // keyword idx
        int m = 0;
        while ((k < i) && (m < j)) {
            if (Character.toLowerCase(paramString2.charAt(k)) == Character.toLowerCase(paramString1.charAt(m)))
                k++;
            m++;
        }
        // all characters of paramString2 appear in order in paramString1
        if (k == i)
            bQ = true;
        return bQ;
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.area_code_activity);
        this.searchEdit = ((SearchEditText) findViewById(R.id.please_input_keywords));
        this.searchEdit.addTextChangedListener(new AreaCodeSearchWatcher(this));
        this.countries = PhoneNumUtils.getCountryList();
        // A separate copy, so clearing the filtered list leaves countries intact.
        this.filteredCountries = new ArrayList(this.countries);
        this.adapter = new AreaCodeAdapter(this);
        getListView().setAdapter(this.adapter);
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int position, long id) {
        // The position indexes the filtered list, not the full one.
        PhoneNumUtils$CountryPhoneNumData countrydata = this.filteredCountries.get(position);
        Intent intent = new Intent();
        intent.putExtra(AreaCodeActivity.COUNTRY_ISO_KEY, countrydata.countryIso);
        setResult(AreaCodeActivity.RESULT_OK, intent);
        finish();
    }
}
