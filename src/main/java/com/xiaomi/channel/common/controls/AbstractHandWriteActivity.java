/*
 * An abstract Android activity for a handwriting screen with two surfaces: a GraffitiView drawing
 * canvas, and a GestureOverlayView over an EditText. onCreate restores saved indices from
 * preferences, wires views to listener objects and builds selectable entry lists for colours,
 * stamps and sizes. It then picks the starting mode from the intent extras or the last saved mode,
 * and onDestroy writes the same settings back. setMode swaps the visible surface and applies the
 * stored colour, width and background indices, while updateButtonStates keeps the toolbar in step
 * with the visible surface's content. An optional image URL is fetched by the nested
 * DownloadImageTask, whose result becomes the canvas background.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.IdResources;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.StringResources;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import com.xiaomi.channel.common.network.FallbackMode;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.TransferListener;

/**
 * Subclasses only have to supply the save and temp directories; every view id it looks up must
 * exist in activity_hand_write.
 */
public abstract class AbstractHandWriteActivity extends Activity {
    // Extra parameters for Intent
    public static String extPath = "ext_path";
    /**
     * Intent extra naming an image file to load into the canvas; when it is non-empty, the saved
     * mode is ignored and the activity starts in MODE_GESTURE.
     */
    public static final String EXT_IMG_PATH = "ext_img_path";
    /**
     * Checked after EXT_IMG_PATH, so a URL also forces MODE_GESTURE and starts a DownloadImageTask
     * that sets the downloaded bitmap as the canvas background.
     */
    public static final String EXT_IMG_URL = "ext_img_url"; // with a URL, the image is downloaded and displayed

    // Menu IDs
    private static final int MENU_ID_CLEAR = Menu.FIRST;

    // Modes
    public static final int MODE_GRAFFITI = 0;
    /**
     * In setMode this value shows the GraffitiView and hides the gesture overlay; MODE_GRAFFITI
     * and any other value show the overlay and text input instead.
     */
    public static final int MODE_GESTURE = 1;

    // Pen
    public static final int MAX_BRUSH_WIDTH = 70;
    /**
     * These nine keys are read during onCreate and all written back in onDestroy; changing a key
     * string makes stored values unreachable, so the defaults of 0 (or brushWidths[3] for width)
     * apply again.
     */
    private static final String LAST_MODE_PREF_KEY = "pref_last_mode";
    private static final String LAST_GRAFFITI_MODE_PREF_KEY = "pref_last_graffiti_mode";
    private static final String LAST_GRAFFITI_COLOR_PREF_KEY = "pref_last_graffiti_color_new";
    private static final String LAST_GEST_COLOR_PREF_KEY = "pref_last_gest_color_new";
    private static final String LAST_GRAFFITI_BACKGROUND_PREF_KEY = "pref_last_graffiti_background_new";
    private static final String LAST_GEST_BACKGROUND_PREF_KEY = "pref_last_gest_background_new";
    private static final String LAST_BRUSH_WIDTH_PREF_KEY = "pref_last_brush_width";
    private static final String LAST_STAMP_SIZE_PREF_KEY = "pref_last_stamp_size";
    private static final String LAST_STAMP_TYPE_PREF_KEY = "pref_last_stamp_type_new";

    private static final int DEFAULT_PAGE = 0;
    private static final int FIRST_INDEX = 0;
    private static final int SECOND_INDEX = 1;

    public static final int BACKGROUND_DEFAULT = 0;
    public static final int BACKGROUND_ALT = 1;

    public static final int COLOR_DEFAULT = 0;
    public static final int COLOR_ALT = 1;
    public static final int COLOR_THIRD = 2;

    // Views
    GraffitiView graffitiView;
    GestureOverlayView gestureOverlay;
    EditText textInput;
    ImageButton graffitiButton;
    ImageButton stampModeButton;
    ImageButton gestureButton;
    ImageButton toggleStampPanelButton;
    ImageButton undoButton;
    private ImageButton redoButton;
    ImageButton toggleBrushPanelButton;
    private ImageButton saveButton;
    private ImageButton deleteButton;
    private ImageView stampImageView;
    private TextView titleText;
    private TextView clearText;
    FrameLayout stampPanel;
    FrameLayout brushPanel;
    FrameLayout stampTypePanel;
    LinearLayout stampSizeRow;
    LinearLayout stampColorRow;
    private LinearLayout stampTypeRow;
    LinearLayout graffitiOptionsRow;
    LinearLayout gestureOptionsRow;
    ImageView brushPreview;
    private TextView graffitiModeText;
    private TextView gestureModeText;
    private TextView brushSmallText;
    private TextView brushMediumText;
    private TextView brushLargeText;
    HorizontalPagingControl stampPager;
    HorizontalPagingControl graffitiColorPager;
    private HorizontalPagingControl stampTypePager;
    private SeekBar brushSeekBar;
    HandWriteEntranceAdapter graffitiColorAdapter;
    HandWriteEntranceAdapter gestColorAdapter;
    HandWriteEntranceAdapter stampAdapter;
    HandWriteEntranceAdapter stampBackgroundAdapter;
    private HandWriteEntranceAdapter stampTypeAdapter;

    // Mode Data Structs
    int currentMode = -1; // current selected mode
    /**
     * Restored in restorePreferences, passed to graffitiView.setMode and saved again in onDestroy.
     */
    int graffitiMode = -1; // last selected graffiti mode
    /**
     * Also serves as the size argument of loadStamp, and setStampIndex marks one of the three mode
     * buttons from it.
     */
    int stampSizeIndex = -1; // current selected stamp index
    int pendingIndex = -1;
    /**
     * Only consulted in text mode: a non-empty stack enables deleteButton, and the clear menu item
     * empties it together with the text.
     */
    Stack<ImageSpan> undoStack= new Stack<ImageSpan>();

    int gestColorIndex; // current selected gesture color index
    int graffitiColorIndex; // current selected graffiti color index
    int gestBackgroundIndex; // current selected gesture background index
    int graffitiBackgroundIndex; // current selected graffiti background index
    int stampTypeIndex; // current selected stamp type index
    /**
     * Holds a seek bar progress value, not a stroke width: it is cast to int and mapped through
     * brushWidthForProgress. The default brushWidths[3] = 10.0 is progress 10, which falls in the
     * 0..20 band and yields a width of 70.
     */
    float brushWidth; // current selected brush width

    /**
     * Ten label drawables turned into stampSizeEntries by initGraffitiPanel; each entry's index is
     * its position here.
     */
    private Integer[] stampSizeLabelIds = {
            DrawableResources.stamp_size_label_0,
            DrawableResources.stamp_size_label_1, DrawableResources.stamp_size_label_2, DrawableResources.stamp_size_label_3, DrawableResources.stamp_size_label_4, DrawableResources.stamp_size_label_5, DrawableResources.stamp_size_label_6, DrawableResources.stamp_size_label_7,
            DrawableResources.stamp_size_label_8, DrawableResources.stamp_size_label_9};
    /**
     * Ten drawables turned into stampTypeEntries, whose click listener is chosen by buildEntries.
     */
    private Integer[] stampTypeIds = {
            DrawableResources.stamp_type_0, DrawableResources.stamp_type_1, DrawableResources.stamp_type_2, DrawableResources.stamp_type_3, DrawableResources.stamp_type_4,
            DrawableResources.stamp_type_5, DrawableResources.stamp_type_6, DrawableResources.stamp_type_7, DrawableResources.stamp_type_8,
            DrawableResources.stamp_type_9};

    /**
     * Filled by buildEntries; the identity of each list, not its content, decides which click
     * listener its items get.
     */
    List<HandWriteEntranceItem> graffitiColorEntries = new ArrayList<HandWriteEntranceItem>();
    List<HandWriteEntranceItem> gestColorEntries = new ArrayList<HandWriteEntranceItem>();
    List<HandWriteEntranceItem> stampSizeEntries = new ArrayList<HandWriteEntranceItem>();
    List<HandWriteEntranceItem> stampTypeEntries = new ArrayList<HandWriteEntranceItem>();
    List<HandWriteEntranceItem> stampResEntries = new ArrayList<HandWriteEntranceItem>();

    /**
     * Thirty colour resources shared by both colour entry lists; graffitiColorIndex and
     * gestColorIndex index into it, so stored values must stay in 0..29.
     */
    Integer[] graffitiColorResIds = {
            IdResources.palette_color_0, IdResources.palette_color_1, IdResources.palette_color_2, IdResources.palette_color_3, IdResources.palette_color_4,
            IdResources.palette_color_5, IdResources.palette_color_6, IdResources.palette_color_7, IdResources.palette_color_8, IdResources.palette_color_9,
            IdResources.palette_color_10, IdResources.palette_color_11, IdResources.palette_color_12, IdResources.palette_color_13, IdResources.palette_color_14,
            IdResources.palette_color_15, IdResources.palette_color_16, IdResources.palette_color_17, IdResources.palette_color_18, IdResources.palette_color_19,
            IdResources.palette_color_20, IdResources.palette_color_21, IdResources.palette_color_22, IdResources.palette_color_23, IdResources.palette_color_24,
            IdResources.palette_color_25, IdResources.palette_color_26, IdResources.palette_color_27, IdResources.palette_color_28, IdResources.palette_color_29};

    /**
     * Indexed by graffitiBackgroundIndex in setMode to give the canvas background, so that index
     * must stay in 0..9.
     */
    Integer[] stampColorIds = {DrawableResources.stamp_color_0, DrawableResources.stamp_color_1, DrawableResources.stamp_color_2, DrawableResources.stamp_color_3, DrawableResources.stamp_color_4,
            DrawableResources.stamp_color_5, DrawableResources.stamp_color_6, DrawableResources.stamp_color_7, DrawableResources.stamp_color_8, DrawableResources.stamp_color_9};

    /**
     * Indexed by gestBackgroundIndex to give the text input background in text mode; ten entries.
     */
    Integer[] gestBackgroundIds = {
            DrawableResources.gest_background_0, DrawableResources.gest_background_1, DrawableResources.gest_background_2, DrawableResources.gest_background_3, DrawableResources.gest_background_4,
            DrawableResources.gest_background_5, DrawableResources.gest_background_6, DrawableResources.gest_background_7, DrawableResources.gest_background_8, DrawableResources.gest_background_9};

    /**
     * Twenty stamp drawables: stampTypeIndex picks the one passed to loadStamp, and the same array
     * feeds stampResEntries.
     */
    Integer[] stampResIds = {
            DrawableResources.stamp_0, DrawableResources.stamp_1, DrawableResources.stamp_2, DrawableResources.stamp_3, DrawableResources.stamp_4, DrawableResources.stamp_5,
            DrawableResources.stamp_6, DrawableResources.stamp_7, DrawableResources.stamp_8, DrawableResources.stamp_9,
            DrawableResources.stamp_10, DrawableResources.stamp_11, DrawableResources.stamp_12, DrawableResources.stamp_13, DrawableResources.stamp_14,
            DrawableResources.stamp_15, DrawableResources.stamp_16, DrawableResources.stamp_17, DrawableResources.stamp_18, DrawableResources.stamp_19,
    };

    /**
     * Nine widths in ascending order; the seek bar gets 9 * 20 = 180 steps, and
     * brushWidthForProgress maps each band of 20 onto one width, thickest first.
     */
    private float[] brushWidths = {1.0f, 3.0f, 5.0f, 10.0f, 20.0f, 30.0f, 40.0f, 50.0f, 70.0f};
    /**
     * Parallel to brushWidths: the same index gives the pixel size used for the brush preview.
     */
    private Integer[] brushSizeDimenIds = {StringResources.brush_size_0, StringResources.brush_size_1, StringResources.brush_size_2,
            StringResources.brush_size_3, StringResources.brush_size_4, StringResources.brush_size_5,
            StringResources.brush_size_6, StringResources.brush_size_7, StringResources.brush_size_8};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: graffitiView must exist before restorePreferences calls into
        // it. initToolbar must find the panels and buttons before initModeViews calls setMode,
        // which hides the panels and runs updateButtonStates, and initStampPanel must find the
        // mode buttons before setStampIndex is used.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_hand_write);

        // Init graffiti area
        graffitiView = (GraffitiView) findViewById(IdRes.graffiti_view);
        graffitiView.setListener(new HandWriteGraffitiListener(this));

        // Init text area
        gestureOverlay = (GestureOverlayView) findViewById(IdRes.gesture_overlay);
        // With all three thresholds at zero, the overlay accepts every stroke, however short,
        // straight or curved, as a gesture.
        gestureOverlay.setGestureStrokeSquarenessTreshold(0);
        gestureOverlay.setGestureStrokeAngleThreshold(0);
        gestureOverlay.setGestureStrokeLengthThreshold(0);
        textInput = (EditText) findViewById(IdRes.text_input);
        gestureOverlay.addOnGesturePerformedListener(new GesturePerformedListener(this));

        restorePreferences();
        initBrushPanel();
        initToolbar();
        initModeViews();
        initGraffitiPanel();
        initStampPanel();
    }

    /**
     * Reads the three saved indices with a default of 0; stampTypeIndex is used directly into
     * stampResIds, so the stored value must lie in 0..19.
     */
    private void restorePreferences() {
        graffitiMode = PreferenceUtils.getInt2(this, LAST_GRAFFITI_MODE_PREF_KEY, 0);
        stampSizeIndex = PreferenceUtils.getInt2(this, LAST_STAMP_SIZE_PREF_KEY, 0);
        stampTypeIndex = PreferenceUtils.getInt2(this, LAST_STAMP_TYPE_PREF_KEY, 0);
        graffitiView.setMode(graffitiMode);
        graffitiView.setStampFlag(stampSizeIndex);
        graffitiView.loadStamp(stampResIds[stampTypeIndex], stampSizeIndex);
    }

    /**
     * Restores both colour indices and the width progress, then sizes the preview. With the
     * default progress 10, brushWidthForProgress gives 70, brushWidthToPixels finds it at index 8,
     * and the preview becomes brush_size_8 square.
     */
    void initBrushPanel() {
        graffitiColorIndex = PreferenceUtils.getInt2(this, LAST_GRAFFITI_COLOR_PREF_KEY, 0);
        gestColorIndex = PreferenceUtils.getInt2(this, LAST_GEST_COLOR_PREF_KEY, 0);
        brushWidth = PreferenceUtils.getFloat2(this, LAST_BRUSH_WIDTH_PREF_KEY, brushWidths[3]);

        graffitiOptionsRow = (LinearLayout) findViewById(IdRes.graffiti_options_row);
        brushSeekBar = (SeekBar) findViewById(IdRes.brush_seek_bar);
        brushPreview = (ImageView) findViewById(IdRes.brush_preview);
        graffitiColorPager = (HorizontalPagingControl) findViewById(IdRes.graffiti_color_pager);

        // 180 steps give nine bands of 20, one for each brush width.
        brushSeekBar.setMax(brushWidths.length * 20);
        brushPreview.setLayoutParams(new LinearLayout.LayoutParams(
                brushWidthToPixels(brushWidthForProgress((int) brushWidth)), brushWidthToPixels(brushWidthForProgress((int) brushWidth))));
        // The stored float is truncated to an int progress, so it keeps values in 0..180 as long
        // as the listener stores progress values.
        brushSeekBar.setProgress((int) brushWidth);
        brushSeekBar.setOnSeekBarChangeListener(new SizeSeekBarListener(this));

        // Both colour lists come from the same ids but stay separate, so each mode keeps its own
        // selection flags and gets its own listener in buildEntries.
        buildEntries(graffitiColorEntries, graffitiColorResIds);
        buildEntries(gestColorEntries, graffitiColorResIds);
        graffitiColorAdapter = new HandWriteEntranceAdapter(this, this, graffitiColorEntries, 0, DrawableResources.color_item_background);
        gestColorAdapter = new HandWriteEntranceAdapter(this, this, gestColorEntries, 0, DrawableResources.color_item_background);
    }

    /**
     * Looks up the panels, option rows and toolbar buttons and gives each a listener holding the
     * activity. It ends with updateButtonStates while currentMode is still -1, so the text branch
     * runs and reads textInput, which onCreate assigned earlier.
     */
    private void initToolbar() {
        stampPanel = (FrameLayout) findViewById(IdRes.stamp_panel);
        brushPanel = (FrameLayout) findViewById(IdRes.brush_panel);
        stampTypePanel = (FrameLayout) findViewById(IdRes.stamp_type_panel);
        stampImageView = (ImageView) findViewById(IdRes.stamp_image);
        stampImageView.setOnClickListener(new HandWriteBackClickListener(this));

        stampSizeRow = (LinearLayout) findViewById(IdRes.stamp_size_row);
        stampColorRow = (LinearLayout) findViewById(IdRes.stamp_color_row);
        stampTypeRow = (LinearLayout) findViewById(IdRes.stamp_type_row);
        stampSizeRow.setOnTouchListener(new HandWriteTouchListener(this));
        stampColorRow.setOnTouchListener(new ConsumeTouchListener(this));
        stampTypeRow.setOnTouchListener(new StampTypeConsumeTouchListener(this));

        graffitiOptionsRow = (LinearLayout) findViewById(IdRes.graffiti_options_row);
        gestureOptionsRow = (LinearLayout) findViewById(IdRes.gesture_options_row);
        brushSmallText = (TextView) findViewById(IdRes.brush_small_text);
        brushMediumText = (TextView) findViewById(IdRes.brush_medium_text);
        brushLargeText = (TextView) findViewById(IdRes.brush_large_text);

        brushSmallText.setOnTouchListener(new HideFirstPanelTouchListener(this));
        brushMediumText.setOnTouchListener(new HideSecondPanelTouchListener(this));
        brushLargeText.setOnTouchListener(new HideThirdPanelTouchListener(this));

        toggleStampPanelButton = (ImageButton) findViewById(IdRes.toggle_stamp_panel_button);
        undoButton = (ImageButton) findViewById(IdRes.undo_button);
        redoButton = (ImageButton) findViewById(IdRes.redo_button);
        toggleBrushPanelButton = (ImageButton) findViewById(IdRes.toggle_brush_panel_button);
        deleteButton = (ImageButton) findViewById(IdRes.delete_button);
        saveButton = (ImageButton) findViewById(IdRes.save_button);

        toggleStampPanelButton.setOnClickListener(new ToolToggleClickListener(this));
        undoButton.setOnClickListener(new EraserModeClickListener(this));
        redoButton.setOnClickListener(new SaveSignatureClickListener(this));
        toggleBrushPanelButton.setOnClickListener(new KeyboardToggleClickListener(this));
        deleteButton.setOnClickListener(new RestoreSpanClickListener(this));
        saveButton.setOnClickListener(new DeleteSpanClickListener(this));
        updateButtonStates();
    }

    /**
     * getSaveDir is the parent of the "download" folder used for cached images.
     */
    protected abstract File getSaveDir();
    protected abstract File getTempDir();

    /**
     * Builds the stamp size and stamp type entry lists and their adapters; the adapters receive
     * this activity twice, as context and as owner.
     */
    private void initGraffitiPanel() {
        initTextViews();
        buildEntries(stampSizeEntries, stampSizeLabelIds);
        buildEntries(stampTypeEntries, stampTypeIds);
        stampPager = (HorizontalPagingControl) findViewById(IdRes.stamp_pager);
        stampAdapter = new HandWriteEntranceAdapter(this, this, stampSizeEntries, 1, DrawableResources.stamp_item_background);
        stampBackgroundAdapter = new HandWriteEntranceAdapter(this, this, stampTypeEntries, 1, DrawableResources.stamp_item_background);
    }

    /**
     * Builds the twenty stamp entries and attaches their adapter to stampTypePager so they can be
     * paged horizontally.
     */
    private void initStampPanel() {
        initStampButtons();
        buildEntries(stampResEntries, stampResIds);
        stampTypePager = (HorizontalPagingControl) findViewById(IdRes.stamp_type_pager);
        stampTypeAdapter = new HandWriteEntranceAdapter(this, this, stampResEntries, 2, DrawableResources.stamp_item_background);
        stampTypePager.setAdapter(stampTypeAdapter);
    }

    private void initTextViews() {
        titleText = (TextView) findViewById(IdRes.title_text);
        clearText = (TextView) findViewById(IdRes.clear_text);
        titleText.setOnClickListener(new CameraCaptureClickListener(this));
        clearText.setOnClickListener(new GalleryPickClickListener(this));
    }

    /**
     * Must run before setStampIndex, which sets the selected state of these three buttons.
     */
    private void initStampButtons() {
        graffitiButton = (ImageButton) findViewById(IdRes.graffiti_button);
        stampModeButton = (ImageButton) findViewById(IdRes.stamp_mode_button);
        gestureButton = (ImageButton) findViewById(IdRes.gesture_button);
        graffitiButton.setOnClickListener(new HandWriteMode0ClickListener(this));
        stampModeButton.setOnClickListener(new HandWriteMode1ClickListener(this));
        gestureButton.setOnClickListener(new HandWriteMode2ClickListener(this));
    }

    /**
     * Chooses the starting mode. An image path loads into the canvas and forces MODE_GESTURE;
     * otherwise the saved mode is used (default 0). A URL then overrides this with MODE_GESTURE
     * and a download, so with both extras the path image loads first and the download result
     * replaces the background later.
     */
    private void initModeViews() {
        gestBackgroundIndex = PreferenceUtils.getInt2(this, LAST_GEST_BACKGROUND_PREF_KEY, 0);
        graffitiBackgroundIndex = PreferenceUtils.getInt2(this, LAST_GRAFFITI_BACKGROUND_PREF_KEY, 0);
        graffitiModeText = (TextView) findViewById(IdRes.graffiti_mode_text);
        gestureModeText = (TextView) findViewById(IdRes.gesture_mode_text);
        graffitiModeText.setOnClickListener(new HandWriteSaveClickListener(this));
        gestureModeText.setOnClickListener(new HandWriteSubmitClickListener(this));

        int lastMode;
        // Handle extra if any
        String existingImagePath = getIntent().getStringExtra(EXT_IMG_PATH);
        if (TextUtils.isEmpty(existingImagePath)) {
            lastMode = PreferenceUtils.getInt2(this, LAST_MODE_PREF_KEY, 0); // retrieve last selected mode
        } else {
            graffitiView.loadImagePath(existingImagePath);
            lastMode = MODE_GESTURE;
        }
        // Kept in a field so the URL stays available after this method returns.
        imageUrl = getIntent().getStringExtra(EXT_IMG_URL);
        if (TextUtils.isEmpty(imageUrl)) {
            setMode(lastMode);
        } else {
            setMode(MODE_GESTURE);
            if (downloadTask != null) {
                downloadTask = null;
            }
            // The task receives the activity so it can reach getDownloadDir and graffitiView from
            // its callbacks.
            downloadTask = new DownloadImageTask(this);
            downloadTask.execute(new String[]{imageUrl});
        }
    }

    // Set stamp size
    final void setStampIndex(int index) {
        // Reloads the stamp with the current type and the new size. The three mode buttons mirror
        // indexes 0, 1 and 2, so a larger index leaves none of them selected.
        stampSizeIndex = index;
        graffitiView.loadStamp(stampResIds[stampTypeIndex], stampSizeIndex); // load stamp image
        graffitiButton.setSelected(stampSizeIndex == 0);
        stampModeButton.setSelected(stampSizeIndex == 1);
        gestureButton.setSelected(stampSizeIndex == 2);
    }

    final void setMode(int mode) {
        // currentMode starts at -1, so the first call from initModeViews never returns early;
        // later calls with the same mode skip all work, including the panel hiding.
        if (mode == currentMode) {
            return;
        }
        // Every mode switch closes the stamp, brush and stamp type panels before showing the new
        // surface.
        stampPanel.setVisibility(View.GONE);
        brushPanel.setVisibility(View.GONE);
        stampTypePanel.setVisibility(View.GONE);
        // Switch mode
        if (mode == MODE_GESTURE) {
            // Canvas mode: the overlay is hidden and the GraffitiView gets the saved colour,
            // stroke width and background. For example, progress 90 falls in 81..100 and gives a
            // stroke width of 20.
            gestureOverlay.setVisibility(View.GONE);
            graffitiView.setVisibility(View.VISIBLE);
            graffitiView.setColor(getResources().getColor(graffitiColorResIds[graffitiColorIndex]));
            graffitiView.setStrokeWidth(brushWidthForProgress((int) brushWidth));
            graffitiView.loadImageResource(stampColorIds[graffitiBackgroundIndex], true);
            graffitiModeText.setTextColor(getResources().getColor(IdResources.mode_text_enabled));
            gestureModeText.setTextColor(getResources().getColor(IdResources.mode_text_disabled));
            // Only the label of the active mode stays enabled, so tapping it again is the only
            // mode text that reacts.
            gestureModeText.setEnabled(false);
            graffitiModeText.setEnabled(true);
            // The option rows are null-checked here, although initToolbar looks them up before
            // setMode is reached.
            if (graffitiOptionsRow != null) {
                graffitiOptionsRow.setVisibility(View.VISIBLE);
            }
            if (gestureOptionsRow != null) {
                gestureOptionsRow.setVisibility(View.VISIBLE);
            }
        } else {
            // Text mode, used for MODE_GRAFFITI and any value other than MODE_GESTURE: the overlay
            // and text take the gesture colour, and the text field the gesture background.
            gestureOverlay.setVisibility(View.VISIBLE);
            textInput.setBackgroundResource(gestBackgroundIds[gestBackgroundIndex]);
            gestureOverlay.setGestureColor(getResources().getColor(graffitiColorResIds[gestColorIndex]));
            textInput.setTextColor(getResources().getColor(graffitiColorResIds[gestColorIndex]));
            graffitiView.setVisibility(View.GONE);
            gestureModeText.setTextColor(getResources().getColor(IdResources.mode_text_enabled));
            graffitiModeText.setTextColor(getResources().getColor(IdResources.mode_text_disabled));
            graffitiModeText.setEnabled(false);
            gestureModeText.setEnabled(true);
            if (graffitiOptionsRow != null) {
                graffitiOptionsRow.setVisibility(View.GONE);
            }
            if (gestureOptionsRow != null) {
                gestureOptionsRow.setVisibility(View.GONE);
            }
        }
        // Must be set before updateButtonStates, which branches on currentMode.
        currentMode = mode;
        updateButtonStates();
    }

    /**
     * In canvas mode, undoButton is shown and marks whether the stamp type panel is open, redo and
     * save follow graffitiView.hasItems(), and delete is hidden. In text mode, undo is hidden,
     * redo and save follow the text length, and delete is shown and enabled while undoStack holds
     * spans. Callers run it after any content or panel change.
     */
    public void updateButtonStates() {
        if (currentMode == MODE_GESTURE) {
            undoButton.setVisibility(View.VISIBLE);
            if (graffitiView.hasItems()) {
                redoButton.setEnabled(true);
                saveButton.setEnabled(true);
            } else {
                redoButton.setEnabled(false);
                saveButton.setEnabled(false);
            }
            deleteButton.setVisibility(View.GONE);
            undoButton.setSelected(stampTypePanel.getVisibility() == View.VISIBLE);
        } else {
            undoButton.setVisibility(View.GONE);
            if (textInput.getText().length() > 0) {
                redoButton.setEnabled(true);
                saveButton.setEnabled(true);
            } else {
                redoButton.setEnabled(false);
                saveButton.setEnabled(false);
            }
            deleteButton.setVisibility(View.VISIBLE);
            if (!undoStack.isEmpty()) {
                deleteButton.setEnabled(true);
            } else {
                deleteButton.setEnabled(false);
            }
        }
        toggleStampPanelButton.setSelected(stampPanel.getVisibility() == View.VISIBLE);
        toggleBrushPanelButton.setSelected(brushPanel.getVisibility() == View.VISIBLE);
    }

    /**
     * Called from DownloadImageTask on its background thread; it creates the "download" folder
     * under getSaveDir on first use.
     */
    final File getDownloadDir() {
        File dirFile = new File(getSaveDir(), "download");
        if (!dirFile.isDirectory()) {
            dirFile.mkdirs();
        }
        return dirFile;
    }

    // Return the graffiti width according to the seekbar
    final float brushWidthForProgress(int value) {
        // Maps seek bar progress to a width in descending order. Progress 0..20 gives 70, 21..40
        // gives 50, and 161..180 gives 1. Any value outside 0..180 falls through to the initial
        // brushWidths[0], also 1.
        float width = brushWidths[0];
        if (value >= 0 && value <= 20) {
            width = brushWidths[brushWidths.length - 1];
        } else if (value >= 21 && value <= 40) {
            width = brushWidths[brushWidths.length - 2];
        } else if (value >= 41 && value <= 60) {
            width = brushWidths[brushWidths.length - 3];
        } else if (value >= 61 && value <= 80) {
            width = brushWidths[brushWidths.length - 4];
        } else if (value >= 81 && value <= 100) {
            width = brushWidths[brushWidths.length - 5];
        } else if (value >= 101 && value <= 120) {
            width = brushWidths[brushWidths.length - 6];
        } else if (value >= 121 && value <= 140) {
            width = brushWidths[brushWidths.length - 7];
        } else if (value >= 141 && value <= 160) {
            width = brushWidths[brushWidths.length - 8];
        } else if (value >= 161 && value <= 180) {
            width = brushWidths[brushWidths.length - 9];
        }
        return width;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // A single Clear item, handled in onOptionsItemSelected.
        menu.add(0, MENU_ID_CLEAR, 0, getString(ResourceIds.menu_clear)).setIcon(DrawableResources.ic_menu_clear);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceUtils.putInt2(this, LAST_MODE_PREF_KEY, currentMode);
        PreferenceUtils.putInt2(this, LAST_GRAFFITI_COLOR_PREF_KEY, graffitiColorIndex);
        PreferenceUtils.putInt2(this, LAST_GEST_COLOR_PREF_KEY, gestColorIndex);
        PreferenceUtils.putInt2(this, LAST_GRAFFITI_BACKGROUND_PREF_KEY, graffitiBackgroundIndex);
        PreferenceUtils.putInt2(this, LAST_GEST_BACKGROUND_PREF_KEY, gestBackgroundIndex);
        PreferenceUtils.putFloat2(this, LAST_BRUSH_WIDTH_PREF_KEY, brushWidth);
        PreferenceUtils.putInt2(this, LAST_GRAFFITI_MODE_PREF_KEY, graffitiMode);
        PreferenceUtils.putInt2(this, LAST_STAMP_SIZE_PREF_KEY, stampSizeIndex);
        PreferenceUtils.putInt2(this, LAST_STAMP_TYPE_PREF_KEY, stampTypeIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clear empties the canvas in canvas mode, or the text and its span stack in text mode;
        // updateButtonStates then disables the buttons that need content.
        boolean handled = false;
        switch (item.getItemId()) {
        case MENU_ID_CLEAR: {
            if (currentMode == MODE_GESTURE) {
                graffitiView.clear();
            } else {
                textInput.getEditableText().clear();
                undoStack.clear();
            }
            updateButtonStates();
            handled = true;
            break;
        }
        }
        return handled;
    }

    /**
     * Numbers items 0, 1, 2 ... in array order and picks the click listener by comparing the list
     * reference with the five entry fields. A list that matches none of them gets items with a
     * null listener. For example, stampSizeLabelIds yields ten PenEntryClickListener items indexed
     * 0..9.
     */
    private void buildEntries(List<HandWriteEntranceItem> entries, Integer[] resIds) {
        int index = 0;
        for (Integer resId : resIds) {
            HandWriteEntranceItem item = new HandWriteEntranceItem();
            item.resId = resId;
            item.index = index++;
            if (entries == stampSizeEntries) {
                item.listener = new PenEntryClickListener(this, item);
            } else if (entries == stampTypeEntries) {
                item.listener = new BackgroundEntryClickListener(this, item);
            } else if (entries == stampResEntries) {
                item.listener = new StrokeEntryClickListener(this, item);
            } else if (entries == graffitiColorEntries) {
                item.listener = new ColorEntryClickListener(this, item);
            } else if (entries == gestColorEntries) {
                item.listener = new GestureColorEntryClickListener(this, item);
            }
            entries.add(item);
        }
    }

    /**
     * Finds the width by exact float equality in brushWidths. This works because widths come from
     * that same array; a width not found there falls back to the smallest dimension, brush_size_0.
     * For example, 70 matches index 8.
     */
    int brushWidthToPixels(float width) {
        for (int i = 0; i < brushWidths.length; i++) {
            if (width == brushWidths[i]) {
                return getResources().getDimensionPixelSize(brushSizeDimenIds[i]);
            }
        }
        return getResources().getDimensionPixelSize(brushSizeDimenIds[0]);
    }

    /**
     * Restores the normal background of every selected item and clears its flag; any selected item
     * must already have its view set.
     */
    void clearSelection(List<HandWriteEntranceItem> entries) {
        for (HandWriteEntranceItem item : entries) {
            if (item.selected) {
                item.view.setBackgroundResource(DrawableResources.entry_background_normal);
                item.selected = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When any panel is open, Back only closes all three and refreshes the toggle states. It
        // returns without calling super.onKeyDown, so the default back handling does not run for
        // this press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (stampPanel.getVisibility() == View.VISIBLE || stampTypePanel.getVisibility() == View.VISIBLE || brushPanel.getVisibility() == View.VISIBLE) {
                stampPanel.setVisibility(View.GONE);
                brushPanel.setVisibility(View.GONE);
                stampTypePanel.setVisibility(View.GONE);
                toggleStampPanelButton.setSelected(stampPanel.getVisibility() == View.VISIBLE);
                toggleBrushPanelButton.setSelected(brushPanel.getVisibility() == View.VISIBLE);
                undoButton.setSelected(stampTypePanel.getVisibility() == View.VISIBLE);
                return false;
            }
            // With content, a confirm dialog is shown and consumes the key, so only its confirm
            // button closes the activity.
            setResult(Activity.RESULT_CANCELED);
            // Canvas strokes or a canvas background count as content; the text is checked only
            // when the canvas has neither, and with no content super.onKeyDown handles Back as
            // usual.
            if (graffitiView.hasItems() || graffitiView.hasBackground()) {
                showConfirmDialog(ResourceIds.discard_graffiti_confirm);
                return true;
            } else if (!TextUtils.isEmpty(textInput.getText().toString())) {
                showConfirmDialog(ResourceIds.discard_text_confirm);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses a FinishActivityClickListener as the confirm action.
     */
    void showConfirmDialog(int id) {
        showConfirmDialog(id, new FinishActivityClickListener(this));
    }

    /**
     * A null negative listener lets the Cancel button just dismiss the dialog and keep the
     * activity open.
     */
    void showConfirmDialog(int id, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
        .setTitle(getString(ResourceIds.dialog_title))
        .setMessage(getString(id))
        .setPositiveButton(getString(ResourceIds.confirm), listener)
        .setNegativeButton(getString(ResourceIds.cancel), null).show();
    }

    /**
     * PNG for MODE_GRAFFITI, JPEG for every other mode, including MODE_GESTURE, which is the
     * canvas mode.
     */
    final Bitmap.CompressFormat getCompressFormat() {
        return (currentMode == MODE_GRAFFITI) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }

    /**
     * Replaced by initModeViews when a new download starts.
     */
    DownloadImageTask downloadTask;
    String imageUrl;

    // File on camera
    String cameraImagePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks and captures change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 展示图片到画板
        if (requestCode == 0) {
            // Request code 0 returns a picked media Uri; element 0 of the query result is taken as
            // the file path to load.
            final String[] results = CommonUtils.queryMediaInfo(this, data.getData());
            graffitiView.loadImagePath(results[0]);
        }
        if (requestCode == 1 && !TextUtils.isEmpty(cameraImagePath)) {
            // Use the captured file if present, otherwise the bitmap returned in the result
            File picture = new File(cameraImagePath);
            if (picture.isFile()) {
                // The file is decoded at the canvas's current width and height, not at full size.
                graffitiView.setBackground(graffitiView.decodeScaled(picture.getAbsolutePath(), graffitiView.getWidth(), graffitiView.getHeight()));
            } else {
                if (data != null) {
                    // The fallback reads the bitmap from the "data" extra of the camera result.
                    graffitiView.setBackground((Bitmap) data.getExtras().get("data"));
                }
            }
        }
    }

    /**
     * One choice on a handwriting panel (a colour, a background, a stamp): its resource, its place
     * in the list, the view that shows its selection and what a click on it does.
     */
    public static class HandWriteEntranceItem {
        /**
         * A drawable or colour resource taken from the array the item was built from.
         */
        public int resId;
        /**
         * Position in that array, assigned in order by buildEntries.
         */
        public int index;
        /**
         * Set on selection; clearSelection resets it together with the view background.
         */
        public boolean selected;
        /** The view whose background shows whether the item is selected */
        public View view;
        public ImageView iconView;
        /**
         * Assigned by buildEntries according to which list the item belongs to.
         */
        public View.OnClickListener listener;
    }

    /**
     * Raw AsyncTask, so each typed callback is reached through an override that casts. execute
     * passes a String[], which arrives unchanged as the varargs array, so the String[] cast in
     * doInBackground holds. Progress goes reportProgress, publishProgress, onProgressUpdate, then
     * onDownloadProgress, and the result goes onPostExecute, then onImageLoaded.
     */
    public static class DownloadImageTask
            extends AsyncTask {
        /**
         * Created and shown in onPreExecute on the UI thread and dismissed in onImageLoaded, so it
         * exists for every progress update.
         */
        private ProgressDialog progressDialog;
        /**
         * Receives the transfer events for this task's download and can reach the task through the
         * reference it is given.
         */
        private TransferListener downloadCallback = new DownloadImageCallback(this);
        final AbstractHandWriteActivity activity;
        /**
         * When true, onImageLoaded shows a retry or cancel dialog instead of setting the
         * background.
         */
        boolean failed = false;
        Bitmap bitmap = null;
        /**
         * Target path of a fresh download; it stays null when the cached file is used.
         */
        String filePath = null;

        public DownloadImageTask(AbstractHandWriteActivity handWriteActivity) {
            super();
            this.activity = handWriteActivity;
        }

        /**
         * Runs on the background thread. The cache file name is derived from the URL plus ".jpg"
         * in the download folder. An existing file is decoded directly, and an OutOfMemoryError
         * leaves the bitmap null; otherwise the file is downloaded with progress going to
         * downloadCallback. Either way, the current value of this.bitmap is returned.
         */
        protected Bitmap downloadImage(String... urls) {
            String fileName = CommonUtils.toFileName(urls[0]) + ".jpg";
            File file = new File(this.activity.getDownloadDir(), fileName);
            if (file.exists()) {
                try {
                    this.bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                } catch (OutOfMemoryError e) {
                    // the bitmap stays null when it does not fit in memory
                }
            } else {
                this.filePath = CommonUtils.buildFilePath(this.activity.getDownloadDir(), fileName);
                HttpRequestHelper.downloadFileWithStrategy(this.activity, null, urls[0], new File(this.filePath), this.downloadCallback, false, false, FallbackMode.NOT_USE_FALLBACK);
            }
            return this.bitmap;
        }

        /**
         * Runs on the UI thread after the background work. It dismisses the progress dialog first
         * so the failure dialog or the canvas is not left under it.
         */
        protected void onImageLoaded(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            this.progressDialog.dismiss();
            if (this.failed) {
                new AlertDialog.Builder(this.activity).setMessage(this.activity.getString(ResourceIds.download_failed)).setPositiveButton(this.activity.getString(ResourceIds.retry), new DownloadRetryDialogListener(this)).setNegativeButton(this.activity.getString(ResourceIds.cancel), new DownloadCancelDialogListener(this)).show();
            } else {
                this.activity.graffitiView.setBackground(bitmap);
            }
        }

        protected void onDownloadProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            // The download_progress string formats the percentage, and a literal "%" is appended
            // after it.
            this.progressDialog.setMessage(this.activity.getString(ResourceIds.download_progress, new Object[]{progress[0]}) + "%");
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The cast works because execute received a String[].
            return downloadImage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onImageLoaded((Bitmap) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(this.activity);
            // Style 0 is ProgressDialog.STYLE_SPINNER, so only the message changes as progress
            // arrives.
            this.progressDialog.setProgressStyle(0);
            this.progressDialog.setMessage(this.activity.getString(ResourceIds.download_progress, new Object[]{Integer.valueOf(0)}) + "%");
            this.progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // The cast works because reportProgress always publishes an Integer[].
            onDownloadProgress((Integer[]) values);
        }

        /**
         * Lets the download callback post progress; the values go as an Integer[], which
         * onProgressUpdate expects.
         */
        void reportProgress(int percent) {
            // publishProgress is protected final in AsyncTask, so this package-level method is how
            // the callback object reaches it.
            publishProgress(new Integer[] {Integer.valueOf(percent)});
        }
    }
}
