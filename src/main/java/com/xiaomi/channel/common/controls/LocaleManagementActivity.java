/*
 * Lets the user pick an app language from a fixed list and applies a stored choice at startup. A
 * static block fills an ordered map from lowercase locale keys to Locale objects, ending with a
 * default entry that maps to null, and copies the keys into localeKeys. The list adapter and
 * onResume both index localeKeys by position. initLocale reads the key_locale preference and calls
 * setLocale, which replaces the process default locale and the resources' configuration. The
 * screen shows one single-choice row per key, checks the saved key on each resume, and hands the
 * confirm button to LocaleConfirmListener.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.xiaomi.channel.common.utils.DisplayUtils;

public class LocaleManagementActivity extends Activity {
    /**
     * Preference value and map key meaning no override; it maps to null, and initLocale skips
     * setLocale for it.
     */
    public static final String DEFAULT_LOCALE = "default_locale";

    public static final Locale ZH_TW = new Locale("zh", "TW");
    public static final Locale ZH_HK = new Locale("zh", "HK");
    public static final Locale ZH_CN = new Locale("zh", "CN");
    public static final Locale EN = new Locale("en", "");
    public static final Locale INDONESIA = new Locale("in", "");
    /**
     * Filled once in the static block in map insertion order, so list positions match this array.
     */
    protected static String[] localeKeys = null;
    /**
     * Captured when the class loads, so later setLocale calls do not change it.
     */
    public static Locale defaultLocale = null;
    /**
     * LinkedHashMap keeps insertion order, which fixes the row order with English first and the
     * default entry last.
     */
    protected static Map<String, Locale> localeMap = new LinkedHashMap<String, Locale>();
    
    static {
        localeMap.put(EN.toString().toLowerCase(), EN);
        localeMap.put(ZH_TW.toString().toLowerCase(), ZH_TW);
        localeMap.put(ZH_HK.toString().toLowerCase(), ZH_HK);
        localeMap.put(ZH_CN.toString().toLowerCase(), ZH_CN);
        localeMap.put(INDONESIA.toString().toLowerCase(), INDONESIA);
        // Must stay the last entry, because onResume falls back to the final position when a saved
        // key is unknown.
        localeMap.put(DEFAULT_LOCALE, null);
        
        Set<String> keys = localeMap.keySet();
        localeKeys = new String[keys.size()];
        localeKeys = keys.toArray(localeKeys);
        defaultLocale = Locale.getDefault();
    }
    
    public static void initLocale(Context context) {
        MyLog.info("LocaleManagementActivity.initLocale");
        // initialize the locale automatically
        String localeKey = PreferenceUtils.getString3(context, "key_locale", DEFAULT_LOCALE);
        // This comparison ignores case but the map lookup below is exact, so a stored key must be
        // lowercase to match, for example zh_tw for ZH_TW.
        if (!DEFAULT_LOCALE.equalsIgnoreCase(localeKey)) {
            Locale locale = localeMap.get(localeKey);
            if (locale != null) {
                setLocale(locale, context);
            }
            else {
                // if locale saved in key_locale not found in locale list, reset the key to defaut
                PreferenceUtils.setSettingString(context,  "key_locale", DEFAULT_LOCALE);
            }
        }
    }
    
    protected static void setLocale(Locale locale, Context context) {
        MyLog.info("LocaleManagementActivity.setLocale " + locale.getDisplayName());
        // The JVM-wide default is set as well as the resources' configuration, so both
        // Locale.getDefault() and resource lookups follow the new choice.
        Locale.setDefault(locale);
        // A fresh Configuration carries only the locale field set here.
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        if (HttpRequestHelper.callback != null) {
            AsyncTaskUtils.executeTask(new BackgroundNetworkTask(context) , new Void[]{});
        }
    }
    
    protected ListView listView = null;
    protected LocaleAdapter localeAdapter = new LocaleAdapter(this);
    
    protected String getLocaleName(Locale locale) {
        // Starts with the default label, so a null locale, such as the default_locale entry, and
        // any unlisted locale get it; Indonesian is the only entry named through
        // Locale.getDisplayName(), which uses the current default locale.
        String name = getString(ResourceIds.localeDefault);
        
        if (ZH_TW.equals(locale)) {
            name = getString(ResourceIds.localeZhTw);
        } else if (ZH_HK.equals(locale)) {
            name = getString(ResourceIds.localeZhHk);
        } else if (ZH_CN.equals(locale)) {
            name = getString(ResourceIds.localeZhCn);
        } else if (EN.equals(locale)) {
            name = getString(ResourceIds.localeEnglish);
        } else if (INDONESIA.equals(locale)) {
            name = locale.getDisplayName();
        }
        
        return name;
    }
    
    /**
     * Recurses to the outermost parent first, so for a child inside a parent the parent's finish
     * runs before the child's; a null activity ends the chain.
     */
    protected void finishWithParents(Activity activity) {
        if (activity != null) {
            finishWithParents(activity.getParent());
            activity.finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.localeManagement);
        listView = (ListView) findViewById(IdRes.localeList);
        // Single-choice mode lets onResume mark the saved key with setItemChecked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(localeAdapter);
        Button confirmBtn = (Button) findViewById(IdRes.confirmButton);
        confirmBtn.setOnClickListener(
                new LocaleConfirmListener(this, confirmBtn));
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // get the saved locale key
        String localeKey = PreferenceUtils.getString3(this, "key_locale", DEFAULT_LOCALE);
        // find the position of the key in locale list
        int position = 0;
        
        // Case-insensitive linear search: a saved key of zh_cn stops at position 3.
        for (; position < localeKeys.length; position++) {
            if (localeKeys[position].equalsIgnoreCase(localeKey)) {
                break;
            }
        }
        
        // if key not found in locale list, use default value
        if (position == localeKeys.length)
            position = localeKeys.length - 1;
        listView.setItemChecked(position, true);
    }

    public static class LocaleAdapter extends BaseAdapter {

        final LocaleManagementActivity activity;

        protected LocaleAdapter(LocaleManagementActivity activity) {
            super();
            this.activity = activity;
        }
        /**
         * Positions index straight into the static localeKeys array.
         */
        public String getKey(int pos) {
            return LocaleManagementActivity.localeKeys[pos];
        }
        @Override
        public int getCount() {
            return LocaleManagementActivity.localeKeys.length;
        }

        @Override
        public Object getItem(int position) {
            return getKey(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, which matches hasStableIds returning false.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (null == view) {
                // Padding is applied only when a row is first inflated, so recycled rows keep it
                // and are not padded again.
                view = this.activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, null);
                // make the item bigger
                int padding = DisplayUtils.dpToPx(activity, 15.0F);
                view.setPadding(padding, padding, padding, padding);
            }
            String key= getKey((int)position);
            // The default_locale key yields null here, which getLocaleName turns into the default
            // label.
            Locale locale = LocaleManagementActivity.localeMap.get(key);
            ((TextView)view).setText(activity.getLocaleName(locale));
            return view;
        }
        @Override
        public boolean hasStableIds() {
            return false;
        }

    }
}
