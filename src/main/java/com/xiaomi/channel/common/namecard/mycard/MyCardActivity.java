/*
 * onCreate finds the own entry, reads the saved theme index and wires three buttons, then showCard
 * loads the theme list, picks the theme at themeIndex and has CardBuilder fill the container to
 * the screen width. The theme picker answers through onActivityResult, which updates themeIndex
 * and draws again. loadBarcode shares the card through the builder kept from the last draw, so a
 * draw must have succeeded before it is called.
 */
package com.xiaomi.channel.common.namecard.mycard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.LogConfigRes;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.RelationshipCallbacks;
import com.xiaomi.common.MiscUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's own card drawn in the chosen theme, with its QR code, and the buttons to choose a
 * theme, scan another card and share this one. The card comes as "MY_BED" from the name card;
 * opened without it, the screen looks up the user's own entry.
 */
public class MyCardActivity extends Activity {
    /**
     * The own entry; onCreate finishes the screen when it stays null, so the rest of the screen
     * can rely on it.
     */
    BuddyEntryDetail buddyEntry;
    /**
     * Index into the theme array, set from ThemeUtils and then from the picker's result.
     */
    int themeIndex;
    private LinearLayout cardView;
    private CardBuilder cardBuilder;

    /**
     * The themes of res/raw/namecard_themes.json; null when the file does not parse.
     */
    static JSONArray loadThemes(Context context) {
        // The whole raw resource is read as one string on every call, so each redraw parses the
        // file again.
        String json = MiscUtils.readStreamAsString(context.getResources().openRawResource(LogConfigRes.namecardThemes));
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            MyLog.logException(e);
            return null;
        }
    }

    /**
     * Fills container with the card of the given theme, fitted to width pixels. The sizes in the
     * theme are divided by 1.5 before scaling, so the scale is width * 1.5 / card width.
     */
    static CardBuilder buildCard(Activity activity, JSONObject theme, LinearLayout container,
            BuddyEntryDetail detail, int width) throws JSONException {
        // e.g. a 480 pixel screen and a theme card width of 480 give a scale of 1.5.
        float scale = width * 1.5f / theme.getJSONObject("namecard").getInt("width");
        // The uuid on the card is the logged-in user's id, not a value taken from detail.
        CardData cardData = new CardData(detail.entry, XiaoMiJID.getInstance(activity).getUserId());
        CardBuilder builder = new CardBuilder(activity, theme, container, cardData, scale, width);
        builder.build(true);
        return builder;
    }

    /**
     * Shares the card as shown, at the card's scaled size.
     */
    final void loadBarcode() {
        new ShareNameCardTask(this, cardView, cardBuilder.scaleSize(cardBuilder.getWidth()),
                cardBuilder.scaleSize(cardBuilder.getHeight())).execute();
    }

    private void showCard() {
        // The old views are removed first so that a redraw after a theme change does not add a
        // second card.
        cardView.removeAllViews();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        try {
            JSONArray themes = loadThemes(this);
            // An index outside the array makes getJSONObject throw JSONException, which is only
            // logged, leaving the container empty and the previous builder in place.
            cardBuilder = buildCard(this, themes.getJSONObject(themeIndex), cardView, buddyEntry, metrics.widthPixels);
        } catch (JSONException e) {
            MyLog.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mycard_activity);
        buddyEntry = getIntent().getParcelableExtra("MY_BED");
        // The lookup is tried only when RelationshipCallbacks has an instance; without one the
        // screen closes below.
        if (buddyEntry == null && RelationshipCallbacks.getInstance() != null) {
            buddyEntry = RelationshipCallbacks.getInstance().getBuddyDetail(XiaoMiJID.getInstance(this).getBareJid(), this);
        }
        // Nothing to show without the user's own entry.
        if (buddyEntry == null) {
            finish();
            return;
        }
        themeIndex = ThemeUtils.getThemeIndex(this);
        cardView = (LinearLayout) findViewById(IdRes.mycard_container);
        findViewById(IdRes.mycard_theme_button).setOnClickListener(new ChooseThemeClickListener(this));
        findViewById(IdRes.mycard_scan_button).setOnClickListener(new ScanClickListener(this));
        findViewById(IdRes.mycard_share_button).setOnClickListener(new ShareClickListener(this));
        showCard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the theme picker; the card is drawn again in the chosen theme.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // A result without the extra keeps the current index.
            themeIndex = data.getIntExtra("themeIndex", themeIndex);
            showCard();
        }
    }
}
