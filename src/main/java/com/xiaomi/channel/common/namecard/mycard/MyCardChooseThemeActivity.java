/*
 * Lets the user pick a name-card theme from a Gallery of previews, each showing the user's own
 * card drawn in one theme. onCreate reads the buddy entry and the starting index from the intent,
 * measures the screen, loads the theme list and fixes one preview height from the first theme's
 * card. renderThemeBitmap builds a card offscreen and paints it into a bitmap, and updateIndicator
 * writes the position text. Both read fields that onCreate sets, so they only work once it has
 * run.
 */
package com.xiaomi.channel.common.namecard.mycard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.utils.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's card in every theme side by side; the confirm button stores the one in the
 * middle and returns its index as "themeIndex".
 */
public class MyCardChooseThemeActivity extends Activity {
    JSONArray themes;
    DisplayMetrics displayMetrics;
    /**
     * Every preview shares this height. It stays 0 when the first theme lacks its namecard sizes,
     * because that exception is only logged.
     */
    int aimHeight;
    /**
     * Taken from the intent's "currentThemeIndex", or from the stored theme in ThemeUtils when
     * that extra is absent.
     */
    int currentTheme;
    private BuddyEntryDetail buddyEntry;
    private TextView indicator;

    /**
     * Draws the card of one theme at the preview size: 87% of the screen width by aimHeight.
     * Null when the theme does not parse.
     */
    final Bitmap renderThemeBitmap(int index) {
        // On a screen 1080 px wide, 1080 * 0.87 = 939.6, which the cast cuts to 939.
        int width = (int) (displayMetrics.widthPixels * 0.87f);
        LinearLayout container = new LinearLayout(this);
        try {
            MyCardActivity.buildCard(this, themes.getJSONObject(index), container, buddyEntry, width);
        } catch (JSONException e) {
            MyLog.logException(e);
            return null;
        }
        // The container is never attached to a window, so it has to be measured and laid out by
        // hand at exact sizes before draw has anything to paint.
        container.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(aimHeight, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, width, aimHeight);
        Bitmap bitmap = Bitmap.createBitmap(width, aimHeight, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Shows which theme is in the middle, as "position/count" counted from 1.
     */
    final void updateIndicator(int position) {
        // Position 0 of 5 themes shows "1/5".
        indicator.setText((position + 1) + "/" + themes.length());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mycard_choose_theme);
        buddyEntry = getIntent().getParcelableExtra("MY_BED");
        currentTheme = getIntent().getIntExtra("currentThemeIndex", ThemeUtils.getThemeIndex(this));
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        themes = MyCardActivity.loadThemes(this);
        try {
            // Every preview keeps the proportions of the first theme's card.
            JSONObject card = themes.getJSONObject(0).getJSONObject("namecard");
            // Worked example: a width of 1080 and a card of 600 by 360 give 939.6 * 360 / 600 =
            // 563.76, cast to 563. The math stays in float until the cast.
            aimHeight = (int) (displayMetrics.widthPixels * 0.87f * card.getInt("height") / card.getInt("width"));
        } catch (JSONException e) {
            MyLog.logException(e);
        }
        indicator = (TextView) findViewById(IdRes.mycard_theme_indicator);
        Gallery gallery = (Gallery) findViewById(IdRes.mycard_theme_gallery);
        gallery.setAdapter(new ThemeAdapter(this, this));
        gallery.setOnItemSelectedListener(new ThemeSelectedListener(this));
        // Opens the gallery on the starting theme rather than on the first one.
        gallery.setSelection(currentTheme);
        findViewById(IdRes.mycard_theme_confirm).setOnClickListener(new ThemeConfirmClickListener(this));
    }
}
