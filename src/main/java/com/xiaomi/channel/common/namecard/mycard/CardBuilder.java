/*
 * Builds a name card's view tree inside a given LinearLayout from a JSON layout description plus
 * the user's card data. build reads the card size, theme and background from the "namecard" object
 * and starts a BackgroundLoadTask. It then hands the top-level container to addContainer, which
 * sets orientation, gravity, padding and margins and walks the "fields" array, recursing into
 * nested containers and calling addField for each leaf. addField maps each field name to a text,
 * image or barcode view filled from CardData. JSON sizes pass through scaleSize, so the layout
 * follows the builder's scale, and getWidth, getHeight and the theme id hold values only after
 * build has parsed the namecard object.
 */
package com.xiaomi.channel.common.namecard.mycard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardBuilder {
    protected LinearLayout container = null;
    protected Activity activity = null;
    protected CardData cardData = null;
    protected JSONObject cardJson = null;
    /**
     * Card size exactly as given in the JSON, unscaled; zero until build runs.
     */
    protected int cardWidth;
    protected int cardHeight;
    protected int themeId;
    /**
     * Multiplier applied after the fixed divide-by-1.5 in scaleSize and scaleFontSize.
     */
    protected float scale = 1.0f;
    /**
     * Display density read from the window's metrics; used only to turn JSON font sizes into text
     * sizes.
     */
    protected float density = 1.0f;
    /**
     * Pixel width the card may occupy: the background is scaled to it and text fields are capped
     * at 60% of it.
     */
    protected int availableWidth = 0;
    /**
     * Shared by every builder: holds the default background bitmap weakly, so later
     * custom-background builds skip decoding it while it is still in memory.
     */
    protected static WeakReference<Bitmap> cachedBackground = null;

    public CardBuilder(Activity activity, JSONObject cardJson, LinearLayout container, CardData cardData, float scale, int availableWidth) {
        // Only these four references are checked; scale and availableWidth are taken as given.
        if (container == null || activity == null || cardJson == null || cardData == null) {
            throw new IllegalArgumentException();
        }
        this.activity = activity;
        this.container = container;
        this.cardData = cardData;
        this.scale = scale;
        this.cardJson = cardJson;

        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.density = metrics.density;

        this.availableWidth = availableWidth;
    }

    public int getWidth() {
        return this.cardWidth;
    }

    public int getHeight() {
        return this.cardHeight;
    }

    protected int scaleSize(int original) {
        // Divides by 1.5, multiplies by scale and truncates: 90 at scale 1.0 becomes 60, and at
        // scale 0.5 becomes 30.
        return Float.valueOf(new Float(original).floatValue() / 1.5f * scale).intValue();
    }

    protected int scaleFontSize(int original) {
        // Same as scaleSize but also divides by density: 36 at density 2.0 and scale 1.0 gives 36
        // / 1.5 / 2 = 12.
        return Float.valueOf(new Float(original).floatValue() / 1.5f / density * scale).intValue();
    }

    protected int parseGravity(String g) throws JSONException {
        int gravity = 0;
        // Names are split on "|", matched case-insensitively and OR'ed together, so
        // "left|center_vertical" yields LEFT | CENTER_VERTICAL; any other name, including the
        // single empty piece an empty string splits into, throws a JSONException carrying that
        // name.
        for (String name : g.split("\\|")) {
            if ("LEFT".equalsIgnoreCase(name)) {
                gravity |= Gravity.LEFT;
            } else if ("RIGHT".equalsIgnoreCase(name)) {
                gravity |= Gravity.RIGHT;
            } else if ("TOP".equalsIgnoreCase(name)) {
                gravity |= Gravity.TOP;
            } else if ("BOTTOM".equalsIgnoreCase(name)) {
                gravity |= Gravity.BOTTOM;
            } else if ("CENTER_HORIZONTAL".equalsIgnoreCase(name)) {
                gravity |= Gravity.CENTER_HORIZONTAL;
            } else if ("CENTER_VERTICAL".equalsIgnoreCase(name)) {
                gravity |= Gravity.CENTER_VERTICAL;
            } else {
                throw new JSONException(name);
            }
        }
        return gravity;
    }

    public Boolean build(boolean isCustomBackground) {
        try {
            boolean isVertical = false;

            JSONObject container = null;

            JSONObject json = this.cardJson;

            // A vertical container wins when both keys are present, and the key found decides the
            // root LinearLayout's orientation.
            if (json.has("vertical_container")) {
                isVertical = true;
                container = json.getJSONObject("vertical_container");
            } else if (json.has("horizontal_container")) {
                container = json.getJSONObject("horizontal_container");
            } else {
                throw new JSONException("No valid container.");
            }

            JSONObject namecard = json.getJSONObject("namecard");
            this.cardWidth = namecard.getInt("width");
            this.cardHeight = namecard.getInt("height");
            // themeId has to be set before addContainer runs, because barcode fields pass it to
            // their generation task.
            this.themeId = namecard.getInt("theme_id");

            String bg = namecard.getString("background");
            BackgroundLoadTask backgroundLoadTask = new BackgroundLoadTask(this, isCustomBackground, bg);
            // execute runs onPreExecute at once on this thread, so a non-custom or default
            // background is applied before the fields are laid out; the task keeps running even if
            // parsing below then fails.
            backgroundLoadTask.execute();

            addContainer(container, this.container, isVertical);
        } catch (JSONException e) {
            MyLog.logException(e);
            return false;
        }
        return true;
    }

    // Parses four "_"-separated values into scaled sizes
    protected void parseMargins(String s, int[] results) throws JSONException {
        // results is filled in setMargins/setPadding order: left, top, right, bottom.
        if (s == null || results == null || results.length != 4) {
            throw new IllegalArgumentException();
        }
        String[] as = s.split("_");
        if (as.length != 4) {
            throw new JSONException(s);
        }
        for (int i = 0; i < 4; i++) {
            // Each part is scaled: "15_30_15_0" at scale 1.0 becomes 10, 20, 10, 0; a non-integer
            // part throws NumberFormatException rather than JSONException.
            results[i] = this.scaleSize(Integer.valueOf(as[i]).intValue());
        }
    }

    protected void addField(JSONObject json, LinearLayout container) throws JSONException {
        if (json == null || container == null) {
            throw new IllegalArgumentException();
        }

        String fieldName = json.getString("fname");

        View view = null;
        // The fname value, compared case-insensitively, picks the view type; an unknown name
        // throws a JSONException naming it.
        if ("icon".equalsIgnoreCase(fieldName)) {
            String icon = this.cardData.icon;
            SmartImageView imageView = new SmartImageView(this.activity);
            view = imageView;
            // The icon view is added either way; it only starts loading a thumbnail when the icon
            // string is a valid URL.
            if (CommonUtils.isValidUrl(icon)) {
                String thumb = PhotoNameUtil.getThumbnailName(icon);
                imageView.setImageUrl(thumb);
            }
        } else if ("nick".equalsIgnoreCase(fieldName)) {
            TextView textView = new TextView(this.activity);
            view = textView;
            textView.setSingleLine(true);
            textView.setMaxLines(1);
            // Integer division happens first: an available width of 725 gives 72 * 6 = 432 px.
            textView.setMaxWidth(this.availableWidth / 10 * 6);
            SmileyParser.setSmileyText(textView, this.cardData.nickname);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } else if ("location".equalsIgnoreCase(fieldName)) {
            TextView textView = new TextView(this.activity);
            view = textView;
            textView.setMaxLines(1);
            textView.setSingleLine(true);
            textView.setMaxWidth(this.availableWidth / 10 * 6);
            textView.setText(this.cardData.location);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } else if ("coorp".equalsIgnoreCase(fieldName)) {
            TextView textView = new TextView(this.activity);
            view = textView;
            textView.setText(this.cardData.coorp);
            textView.setMaxLines(1);
            textView.setSingleLine(true);
            textView.setMaxWidth(this.availableWidth / 10 * 6);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } else if ("school".equalsIgnoreCase(fieldName)) {
            TextView textView = new TextView(this.activity);
            view = textView;
            textView.setText(this.cardData.school);
            textView.setMaxLines(1);
            textView.setSingleLine(true);
            textView.setMaxWidth(this.availableWidth / 10 * 6);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } else if ("sign".equalsIgnoreCase(fieldName)) {
            TextView textView = new TextView(this.activity);
            view = textView;
            SmileyParser.setSmileyText(textView, this.cardData.sign);
            // The sign is the only text field allowed three lines, with a minimum height of 80 px
            // times scale.
            textView.setMinimumHeight((int) (this.scale * 80f));
            textView.setMaxLines(3);
            textView.setMaxWidth(this.availableWidth / 10 * 6);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } else if ("uuid".equalsIgnoreCase(fieldName)) {
            TextView textView = new TextView(this.activity);
            view = textView;
            // Prefixes the card's uuid with a localized string; this field gets no width cap.
            textView.setText(activity.getString(ResourceIds.mycard_uuid_prefix) + this.cardData.uuid);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } else if ("barcode".equalsIgnoreCase(fieldName)) {
            ImageView imageView = new ImageView(this.activity);
            view = imageView;
            // The barcode encodes the signed-in user's id from XiaoMiJID, not the card data's
            // uuid.
            String uuid = XiaoMiJID.getInstance(this.activity).getUserId();

            int qrSize = 64;
            if (json.has("width")) {
                qrSize = json.getInt("width");
            }
            // The QR size is two thirds of the unscaled JSON width: the default 64 gives 42, and a
            // width of 96 gives 64.
            qrSize = qrSize * 2 / 3;

            BarcodeGenerateTask task = new BarcodeGenerateTask(uuid, imageView, qrSize, themeId, this.activity);
            task.execute();
        } else {
            throw new JSONException(fieldName);
        }

        // Font size and colour keys are ignored for the icon and barcode views.
        if (view instanceof TextView) {
            TextView textView = (TextView)view;
            if (json.has("font_size")) {
                int fontSize = json.getInt("font_size");
                textView.setTextSize(this.scaleFontSize(fontSize));
            }
            if (json.has("font_color")) {
                String color = json.getString("font_color");
                textView.setTextColor(Color.parseColor(color));
            }
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Both keys are needed; with only one present, the view keeps WRAP_CONTENT in both
        // directions.
        if (json.has("width") && json.has("height")) {
            lp.width = this.scaleSize(json.getInt("width"));
            lp.height = this.scaleSize(json.getInt("height"));
        }

        if (json.has("margin")) {
            String margin = json.getString("margin");
            int[] results = new int[4];
            parseMargins(margin, results);
            lp.setMargins(results[0], results[1], results[2], results[3]);
        }

        if (json.has("gravity")) {
            // This gravity positions the view within its LinearLayout parent.
            lp.gravity = parseGravity(json.getString("gravity"));
        }

        view.setLayoutParams(lp);
        container.addView(view);
    }

    protected void addContainer(JSONObject container, LinearLayout target, boolean isVertical) throws JSONException {
        if (container == null || target == null) {
            throw new IllegalArgumentException();
        }

        int gravity = -1;
        int inner_gravity = -1;

        // Orientation comes from the caller's flag, which reflects the key the container was found
        // under, not anything inside the container object.
        if (isVertical) {
            target.setOrientation(LinearLayout.VERTICAL);
        } else {
            target.setOrientation(LinearLayout.HORIZONTAL);
        }

        String gravityStr = null;
        if (container.has("gravity")) {
            gravityStr = container.getString("gravity");
        }

        String innerGravityStr = null;
        if (container.has("inner_gravity")) {
            innerGravityStr = container.getString("inner_gravity");
        }

        String paddingStr = null;
        if (container.has("padding")) {
            paddingStr = container.getString("padding");
        }

        String marginStr = null;
        if (container.has("margin")) {
            marginStr = container.getString("margin");
        }

        // inner_gravity places this container's children, while gravity below places the container
        // inside its own parent.
        if (innerGravityStr != null) {
            inner_gravity = parseGravity(innerGravityStr);
            target.setGravity(inner_gravity);
        }

        if (paddingStr != null) {
            int[] paddings = new int[4];
            parseMargins(paddingStr, paddings);
            target.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        }

        // Nested containers were added to their parent before this call, so LinearLayout has
        // already given them default LayoutParams; when there are no layout params, gravity and
        // margin are skipped.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)target.getLayoutParams();
        if (lp != null) {
            if (gravityStr != null) {
                gravity = parseGravity(gravityStr);

                // Only FrameLayout and LinearLayout params carry a gravity field; for any other
                // parent type the gravity is parsed but not applied.
                if (lp instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)lp;
                    flp.gravity = gravity;
                } else if (lp instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)lp;
                    llp.gravity = gravity;
                }
            }

            if (marginStr != null) {
                int[] results = new int[4];
                parseMargins(marginStr, results);
                lp.setMargins(results[0], results[1], results[2], results[3]);
            }

            // Setting the params again makes the view request a new layout with the changed
            // gravity and margins.
            target.setLayoutParams(lp);
        }

        JSONArray fields = container.getJSONArray("fields");
        int count = fields.length();
        // Children are added in array order; each entry is either a leaf with "fname" or a nested
        // container, with horizontal checked first, and anything else throws a JSONException
        // holding the entry's JSON.
        for (int i = 0; i < count; i++) {
            JSONObject field = fields.getJSONObject(i);

            if (field.has("fname")) {
                addField(field, target);
            } else {
                JSONObject child = null;
                if (field.has("horizontal_container")) {
                    child = field.getJSONObject("horizontal_container");
                    LinearLayout hContainer = new LinearLayout(this.activity);
                    // Added before recursing so the nested container already has layout params
                    // when addContainer applies its gravity and margin.
                    target.addView(hContainer);
                    addContainer(child, hContainer, false);
                } else if (field.has("vertical_container")) {
                    child = field.getJSONObject("vertical_container");
                    LinearLayout vContainer = new LinearLayout(this.activity);
                    target.addView(vContainer);
                    addContainer(child, vContainer, true);
                } else {
                    throw new JSONException(field.toString());
                }
            }
        }
    }
}
