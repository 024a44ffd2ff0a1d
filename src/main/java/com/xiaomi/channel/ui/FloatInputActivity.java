/*
 * Runs a floating compose screen pinned to the top of the display, with a length-limited text box,
 * @mention chips, a smiley panel, an optional image or audio attachment preview and an optional
 * block showing forwarded original content. onCreate reads the launching intent's extras, fills
 * the views, turns @ patterns already in the text into mention spans, loads any attachment and
 * attaches listener objects that call back into this activity's package-level methods. Each
 * mention is a span carrying an Annotation. insertReplyMention later expands those spans back into
 * plain text and gathers their accounts into atTargets. collectAtTargets and selectedRecipients
 * keep picker results from adding an account that is already mentioned. The cursor position saved
 * in onPause is where onActivityResult inserts newly picked mentions.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.Annotation;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.controls.ImageViewer.ImageLoader;
import com.xiaomi.channel.common.controls.ImageViewer.ImageManager;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.smiley.SmileyDialog;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.sns.SnsBinder;
import com.xiaomi.channel.common.span.ViewSpan;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.util.AttachmentUtil;
import com.xiaomi.channel.util.MiLiaoPatterns;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

public class FloatInputActivity extends Activity {
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_AVATAR = "extra_avatar";
    public static final String EXTRA_BTN_TEXT = "extra_btn_text";
    public static final String EXTRA_HINT_TEXT = "extra_hint_text";
    public static final String EXTRA_CHAR_LIMIT = "extra_char_limit";
    public static final String EXTRA_TEXT = "extra_text";
    public static final String EXTRA_ATTACHMENT_ID = "extra_attachment_id";
    public static final String EXTRA_ATTACHMENT = "extra_attachment";
    public static final String EXTRA_FORWARD_ORI_CONTENT = "extra_forward_ori_content";
    public static final String EXTRA_FORWARD_ORI_TYPE = "extra_forward_ori_type";

    public static final String RESULT_TEXT = "result_text";
    public static final String RESULT_AT_TARGETS = "result_at_targets";
    public static final String RESULT_SYNC_SINA_FLAG = "result_sync_sina_flag";
    public static final String RESULT_ATTACHMENT = "result_attachment";
    public static final String RESULT_IMAGE_PATH = "result_image_path";
    public static final String RESULT_WALL_ITEM_DATA = "result_wall_item_data";
    public static final String EXTRA_IS_SINA_BTN_VISIBLE = "extra_is_sina_btn_visible";

    public static final String EXTRA_IS_ALLOW_EMPTY_INPUT = "extra_is_allow_empty_input";
    public static final String EXTRA_IS_CHECK_NETWORK = "extra_is_check_network";

    public static final String EXTRA_SHOW_EXPRESSION = "extra_show_expression";

    /**
     * Both request codes are drawn from CommonApplication.nextRequestCode when the class is
     * initialised, so their values depend on initialisation order rather than being fixed
     * constants.
     */
    public static final int APP_SETTING = CommonApplication.nextRequestCode();

    public static final int REQUEST_CODE = CommonApplication.nextRequestCode();

    public static final String EXTRA_REPLY_COMMENT_TO = "extra_reply_comment_to";
    public static final String EXTRA_REPLY_COMMENT_TO_NAME = "extra_reply_comment_to_name";

    EditText inputEdit;
    SmileyDialog expressionPanel;
    BuddyEntryDetail selfDetail;

    /**
     * Accounts already mentioned in the text. onActivityResult consults it so a recipient picked
     * twice is not inserted twice.
     */
    private final Set<String> selectedRecipients = new HashSet<String>();
    /**
     * Cursor position captured in onPause, before the recipient picker covers this activity, and
     * used as the insertion point for mentions returned by the picker.
     */
    private int selectionStart;
    TextView charNumberView;
    private View locationDisplayArea;
    private TextView titleView;
    private ImageView backBtn;
    private TextView okBtn;
    private SmartImageView avatarView;
    private TextView locationTv;
    private ImageView thumbnailView;
    private ImageView expressionBtn;
    private ImageView locationBtn;
    private ImageView atBtn;
    private ImageView sinaBtn;
    private ScaleableAudioPlayLayout audioPlayLayout;

    private LinearLayout originalContentLayout;
    private TextView forwardTypeView;
    private TextView forwardContentView;

    Attachment attachment;
    String attachmentPath;
    String attachmentName;

    WallUtils$WallItemData wallItemData;
    int charLimit;

    /**
     * Comma-separated accounts gathered by insertReplyMention, for example "ann123,bob7".
     */
    final StringBuilder atTargets = new StringBuilder();

    private Bitmap thumbnailBitmap;
    private String replyToJid;
    private String replyToName;

    private boolean allowEmptyInput = false;
    boolean checkNetwork = true; //by default we check network connectivity
    boolean sinaSynced = false;

    private static final String AT_CONTENT_KEY = "at_content";
    private static final int DEFAULT_CHAR_LIMIT = 100;

    @Override
    public void onAttachedToWindow() {
        // Makes the window span the full display width and the full parent height, anchored to the
        // top, so the floating input fills the screen width whatever size the theme gives the
        // window.
        super.onAttachedToWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.width = dm.widthPixels;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the back button, so typed text or an attachment
        // triggers the give-up confirmation instead of closing silently.
        handleBackRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.float_input_activity);
        titleView = (TextView) findViewById(R.id.title);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        okBtn = (TextView) findViewById(R.id.ok_btn);
        avatarView = (SmartImageView) findViewById(R.id.avatar);
        inputEdit = (EditText) findViewById(R.id.input_edit);
        locationDisplayArea = findViewById(R.id.location_display_area);
        charNumberView = (TextView) findViewById(R.id.char_number);
        locationTv = (TextView) findViewById(R.id.location_tv);
        thumbnailView = (ImageView) findViewById(R.id.image_thumbnail);
        expressionBtn = (ImageView) findViewById(R.id.expression_btn);
        locationBtn = (ImageView) findViewById(R.id.location_btn);
        atBtn = (ImageView) findViewById(R.id.at_btn);
        sinaBtn = (ImageView) findViewById(R.id.sina_btn);
        audioPlayLayout = (ScaleableAudioPlayLayout) findViewById(R.id.scaleable_audio_play_layout);

        originalContentLayout = (LinearLayout) findViewById(R.id.original_content_display);
        forwardContentView = (TextView) findViewById(R.id.forward_original_content);
        forwardTypeView = (TextView) findViewById(R.id.forward_original_type);

        selfDetail = WifiMessage$Buddy.getOwnerDetailFromContext(this);

        replyToJid = getIntent().getStringExtra(EXTRA_REPLY_COMMENT_TO);
        replyToName = getIntent().getStringExtra(EXTRA_REPLY_COMMENT_TO_NAME);

        allowEmptyInput = getIntent().getBooleanExtra(EXTRA_IS_ALLOW_EMPTY_INPUT, false);
        checkNetwork = getIntent().getBooleanExtra(EXTRA_IS_CHECK_NETWORK, true);

        // The thumbnail URL is derived from the owner's photo URL. An empty result, or disabled
        // image loading, falls back to the default avatar drawable.
        String avatarPath = PhotoNameUtil.getThumbnailName(selfDetail.entry.photoUrl);
        if (!TextUtils.isEmpty(avatarPath) && !CommonUtils.isImageLoadingDisabled()) {
            avatarView.setImageUrl(avatarPath, R.drawable.ic_contact_list_picture_boy,
                    new com.loopj.android.image.RoundedCornerProcessor());
        } else {
            avatarView.setImageResource(R.drawable.ic_contact_list_picture_boy);
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TITLE))) {
            titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_BTN_TEXT))) {
            okBtn.setText(getIntent().getStringExtra(EXTRA_BTN_TEXT));
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_HINT_TEXT))) {
            inputEdit.setHint(getIntent().getStringExtra(EXTRA_HINT_TEXT));
        }

        String text = getIntent().getStringExtra(EXTRA_TEXT);

        // Incoming text is copied into an Editable first so that replaceAtPatterns can swap @
        // patterns for mention spans before the text reaches the EditText.
        if (!TextUtils.isEmpty(text)) {
            Editable editable = Editable.Factory.getInstance().newEditable(text);
            replaceAtPatterns(editable);
            inputEdit.setText(editable);
        }

        loadAttachmentFromIntent();

        if(getIntent().getBooleanExtra(EXTRA_IS_SINA_BTN_VISIBLE, true)) {
            sinaBtn.setVisibility(View.VISIBLE);
        }
        else {
            sinaBtn.setVisibility(View.GONE);
        }

        wallItemData = (WallUtils$WallItemData)getIntent().getSerializableExtra(RESULT_WALL_ITEM_DATA);

        // The limit defaults to 140 when the extra is absent. The counter shows the characters
        // that remain, so a limit of 140 with 20 characters of prefilled text shows 120, and the
        // length filter then stops input at the limit.
        charLimit = getIntent().getIntExtra(EXTRA_CHAR_LIMIT, 140);
        charNumberView.setText(String.valueOf(charLimit - inputEdit.getText().length()));
        inputEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(charLimit)});

        if(getIntent().getBooleanExtra(EXTRA_SHOW_EXPRESSION, false)) {
            expressionPanel = new SmileyDialog(this, inputEdit);
            expressionPanel.show();
        }

        backBtn.setOnClickListener(new FloatInputActionClickListener(this));
        atBtn.setOnClickListener(new SelectRecipientsClickListener(this));
        sinaBtn.setOnClickListener(new SinaWeiboToggleClickListener(this));

        expressionBtn.setOnClickListener(new SmileyPickerClickListener(this));
        okBtn.setOnClickListener(new SendFloatInputClickListener(this));
        inputEdit.addTextChangedListener(new FloatInputTextWatcher(this));

        // to show soft keyboard
        inputEdit.requestFocus();

        // The forwarded-original block is shown if either the content extra or the type extra is
        // non-empty, and each of the two views is shown or hidden on its own.
        if(TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_FORWARD_ORI_CONTENT)) &&
                TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_FORWARD_ORI_TYPE))) {
            originalContentLayout.setVisibility(View.GONE);
        } else {
            originalContentLayout.setVisibility(View.VISIBLE);
            // Puts the cursor at the start of the text when original content is being forwarded.
            inputEdit.setSelection(0);
            if(!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_FORWARD_ORI_CONTENT))) {
                forwardContentView.setVisibility(View.VISIBLE);
                forwardContentView.setText(WallUtils.toSmileyTextWithColor(getIntent().getStringExtra(EXTRA_FORWARD_ORI_CONTENT), false, forwardContentView.getTextSize(), this, R.color.class_E));
            } else {
                forwardContentView.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_FORWARD_ORI_TYPE))) {
                forwardTypeView.setVisibility(View.VISIBLE);
                forwardTypeView.setText(getIntent().getStringExtra(EXTRA_FORWARD_ORI_TYPE));
            } else {
                forwardTypeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one mention as "@" plus the buddy label for jid. Over the whole text it places an
     * Annotation keyed AT_CONTENT_KEY whose value is targetName, which later code reads back, and
     * a ViewSpan that draws an inflated chip TextView in place of the characters. The Annotation
     * stays on the text for collectAtTargets and insertReplyMention, while the ViewSpan only
     * changes how the mention looks.
     */
    private CharSequence buildAtSpan(String jid, String targetName) {
        SpannableString nameSpan = new SpannableString("@" + WifiMessage$Buddy.getBuddyLabelByAccount(jid, this));
        int len = nameSpan.length();
        if (len != 0) {
            nameSpan.setSpan(new Annotation(AT_CONTENT_KEY, targetName),
                    0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // draw the mention as an inflated view
            LayoutInflater inflater =
                    (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TextView atTv = (TextView) inflater.inflate(R.layout.input_at_view, null, false);
            // The chip text goes through the smiley parser so that smiley codes inside a buddy
            // label are drawn as images.
            atTv.setText(SmileyParser.getInstance().toSmileySpannable(this,
                    nameSpan.toString(), atTv.getTextSize(), true, true));
            nameSpan.setSpan(new ViewSpan(this, atTv), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return nameSpan;
    }

    /**
     * Replaces each match of AT_PATTERN with a mention span, taking group 1 as the displayed name
     * and group 2 as the account.
     */
    private void replaceAtPatterns(Editable editable) {
        Matcher replaced = MiLiaoPatterns.AT_PATTERN.matcher(editable);
        AtMention match;
        while (replaced.find()) {
            match = new AtMention();
            match.start = replaced.start();
            match.end = replaced.end();
            match.name = editable.subSequence(replaced.start(1), replaced.end(1));
            match.account = editable.subSequence(replaced.start(2), replaced.end(2));
            // The account is converted to a full jid for the label lookup, while the AtMention's
            // toNameMention result becomes the Annotation value.
            editable.replace(match.start, match.end,
                    buildAtSpan(JIDUtils.toXiaomiJid(match.account.toString()),
                            match.toNameMention()));
            // The replacement changes the text's length and offsets, so a new matcher is created
            // and the search starts again from the beginning of the edited text.
            replaced = MiLiaoPatterns.AT_PATTERN.matcher(editable);
        }
    }

    /**
     * Fills the preview from one of two sources. An intent data URI is resolved to a local path
     * and name and shown as a rotated bitmap. Without a URI, an attachment is taken from a
     * database id or from a serialized extra, then shown as an audio player or an image thumbnail
     * depending on its media type. Both previews start hidden, so they stay hidden when there is
     * no attachment or its type is neither audio nor image.
     */
    private void loadAttachmentFromIntent() {
        audioPlayLayout.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.GONE);
        Intent intent = getIntent();
        if (intent != null) {
            Uri imageUri = intent.getData();
            if (imageUri != null) {
                String[] paths = AttachmentUtil.resolveUriPaths(
                        this, 2, imageUri);
                if (paths != null && paths.length >= 1) {
                    attachmentPath = paths[0];
                    attachmentName = paths[1];
                }
                if (!TextUtils.isEmpty(attachmentPath)) {
                    thumbnailView.setVisibility(View.VISIBLE);
                    thumbnailBitmap = ImageLoader.loadBitmap(attachmentPath, 10000);
                    int rotate = ImageManager.getRotationDegree(attachmentPath);
                    // Only a positive rotation degree triggers a rotated copy of the bitmap, made
                    // with a Matrix over its full width and height, so the preview matches the
                    // photo's stored orientation.
                    if (rotate > 0) {
                        Matrix mtx = new Matrix();
                        mtx.setRotate(rotate);
                        thumbnailBitmap = Bitmap.createBitmap(
                                thumbnailBitmap,
                                0, 0,
                                thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight(),
                                mtx, true);
                    }
                    thumbnailView.setImageBitmap(thumbnailBitmap);
                    thumbnailView.setOnClickListener(new OpenImageClickListener(this));
                }
            } else {
                // An id of 0 means the id extra was absent, and the serialized Attachment extra is
                // used instead.
                long attachmentId = intent.getLongExtra(EXTRA_ATTACHMENT_ID, 0);
                if (attachmentId != 0) {
                    attachment = AttachmentUtils.getAttachment(attachmentId, this);
                } else {
                    attachment = (Attachment)getIntent().getSerializableExtra(EXTRA_ATTACHMENT);
                }
                // The name is the attachment's url, or empty when neither source gave an
                // attachment.
                attachmentName = attachment != null ? attachment.url : "";
                if (attachment != null) {
                    if (MediaTypeChecker.isAudio(MediaTypes.getMediaType(attachment.url))) {
                        audioPlayLayout.setVisibility(View.VISIBLE);
                        audioPlayLayout.setAttachment(attachment);
                    } else if (MediaTypeChecker.isImage(MediaTypes.getMediaType(attachment.url))) {
                        thumbnailView.setVisibility(View.VISIBLE);
                        // With no title, the preview uses the attachment's thumbnail path. If that
                        // path is not an existing file, the path built from the alternate
                        // thumbnail name is used instead. A non-empty title is treated as the
                        // image path itself.
                        if (TextUtils.isEmpty(attachment.title)) {
                            String thumbnailPath = AttachmentUtils.getThumbnailPath(
                                    attachment.thumbnail);
                            if (!TextUtils.isEmpty(thumbnailPath)) {
                                File thumbDir = new File(thumbnailPath);
                                if (!thumbDir.isFile()) {
                                    thumbnailPath = AttachmentUtils.getThumbnailPath(
                                            CommonUtils.toAlternateName(attachment.thumbnail));
                                }
                            }
                            thumbnailBitmap = ImageLoader.loadBitmap(thumbnailPath);
                            // The thumbnail path is also stored in the view tag and in
                            // attachmentPath, so updateOkButton and handleBackRequest count the
                            // image as content.
                            thumbnailView.setTag(thumbnailPath);
                            attachmentPath = thumbnailPath;
                        } else {
                            thumbnailBitmap = ImageLoader.loadBitmap(attachment.title);
                            attachmentPath = attachment.title;
                        }
                        thumbnailView.setImageBitmap(thumbnailBitmap);
                        thumbnailView.setOnClickListener(new OpenAttachmentClickListener(this));
                    }
                }
            }
        }
    }

    /**
     * Update the "OK" button state
     */
    final void updateOkButton() {
        // The button is enabled when empty input is allowed, or when there is any text, an
        // attachment object or an attachment path. It is disabled only when all three are absent.
        if (allowEmptyInput) {
            okBtn.setEnabled(true);
        } else if (TextUtils.isEmpty(inputEdit.getText().toString())
                && attachment == null && TextUtils.isEmpty(attachmentPath)) {
            okBtn.setEnabled(false);
        } else {
            okBtn.setEnabled(true);
        }
    }

    final void insertReplyMention(Editable editable) {
        if(editable != null && editable.length() > 0) {
            Annotation[] spans = editable.getSpans(0, editable.length(), Annotation.class);
            for (int i = 0; i < spans.length; i++) {
                if(atTargets.length() != 0) {
                    atTargets.append(",");
                }
                // Span offsets are read again for every span because each earlier replacement can
                // shift the positions of the spans that follow it.
                editable.replace(editable.getSpanStart(spans[i]),
                        editable.getSpanEnd(spans[i]),
                        spans[i].getValue());
                atTargets.append(spans[i].getValue().substring(spans[i].getValue().lastIndexOf("<") + 1, spans[i].getValue().lastIndexOf(">")));
            }
        }
        if(editable != null && !TextUtils.isEmpty(replyToJid)) {
            BuddyEntry entry = BuddyCache.getByAccount(JIDUtils.toXiaomiJid(replyToJid), this);
            // The prefix shows the cached nickname when the buddy is known, otherwise replyToName,
            // otherwise the raw jid.
            editable.insert(0, "@" + (entry != null ? entry.nickname :
                    (!TextUtils.isEmpty(replyToName) ? replyToName : replyToJid)) +
                    "<" + replyToJid + "> ");
            // This is a substring check on the joined string, so with atTargets "ann123" and
            // replyToJid "bob7" the result becomes "ann123,bob7", while a jid already listed is
            // not added again.
            if(atTargets.indexOf(replyToJid) == -1){
                if(atTargets.length() != 0) {
                    atTargets.append(",");
                }
                atTargets.append(replyToJid);
            }
        }
    }

    final void handleBackRequest() {
        // Any text, attachment object or attachment path counts as unsaved work and leads to a
        // confirmation dialog. Cancel just closes the dialog. Otherwise the keyboard is hidden
        // before finish so it does not linger over the previous screen.
        if (inputEdit.getText().length() > 0 ||
                attachment != null || !TextUtils.isEmpty(attachmentPath)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.wall_give_up_content);
            builder.setPositiveButton(R.string.ok_button, new CancelFloatInputDialogListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
            finish();
        }
    }

    /**
     * Rebuilds selectedRecipients from the mention spans currently in the text, keeping the
     * account between the last "<" and ">" of each Annotation value. Values without "<" are
     * skipped. Mentions the user has deleted therefore stop blocking a new pick of the same
     * account.
     */
    final void collectAtTargets() {
        Editable editable = inputEdit.getText();
        Annotation[] spans = editable.getSpans(0, editable.length(), Annotation.class);
        selectedRecipients.clear();
        for (int i = 0; i < spans.length; i++) {
            if(spans[i].getValue().lastIndexOf("<") > -1) {
                selectedRecipients.add(spans[i].getValue().substring(spans[i].getValue().lastIndexOf("<") + 1, spans[i].getValue().lastIndexOf(">")));
            }
        }
    }

    public int getSyncSinaFlag() {
        // Exposes the sync toggle as 1 when sinaSynced is set and 0 otherwise.
        return sinaSynced ? 1 : 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A picker result carries jids under "ext_sel_recips". Each jid is reduced to its node
            // as the account, accounts already in selectedRecipients are skipped, and the
            // remaining ones are built into mention spans whose Annotation value is
            // "@name<account>".
            if (requestCode == RecipientsSelectActivity.DEFAULT_MAX_SELECTION) {
                String[] recips = data.getStringArrayExtra("ext_sel_recips");
                if (recips != null && recips.length > 0) {
                    SpannableStringBuilder atNames = new SpannableStringBuilder();
                    for (String targetJID : recips) {
                        String account = JIDUtils.getNode(targetJID);
                        if (!selectedRecipients.contains(account)) {
                            selectedRecipients.add(account);
                            BuddyEntry be = BuddyCache.getByAccount(targetJID, this);
                            String name = be != null ? be.nickname : account;
                            atNames.append(buildAtSpan(targetJID, "@" + name + "<" + account + ">"));
                        }
                    }

                    // insert @span at cursor
                    Editable editable = inputEdit.getEditableText();
                    // An out-of-range saved position, such as -1 when the field had no selection,
                    // makes the mentions go at the end of the text. A position inside the text
                    // inserts them there.
                    if (selectionStart >= 0 && selectionStart < editable.length()) {
                        editable.insert(selectionStart, atNames);
                    } else {
                        editable.append(atNames);
                    }
                    inputEdit.setText(editable);
                    // The cursor goes just after the inserted mentions. It is clamped to the text
                    // length so setSelection stays in range when fewer characters than atNames
                    // ended up in the text. For example, a position of 5 with 8 new characters
                    // gives 13, which is clamped to 10 if the text is only 10 long.
                    int cursor = selectionStart + atNames.length();
                    if (cursor > inputEdit.getText().toString().length()) {
                        cursor = inputEdit.getText().toString().length();
                    }
                    inputEdit.setSelection(cursor);
                }
                // The character-limit filter is set on the field again after its text has been
                // replaced.
                inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(charLimit)});

            } else if (requestCode == SnsBinder.REQUEST_CODE) {
                // A successful return from SnsBinder marks sync as on, shows the pressed icon and
                // reloads the owner detail so it reflects the new binding.
                sinaSynced = true;
                sinaBtn.setImageResource(R.drawable.input_sina_icon_pressed);
                selfDetail = WifiMessage$Buddy.getOwnerDetailFromContext(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        selectedRecipients.clear();
        // The preview bitmap belongs to this activity, so it is recycled here unless it has
        // already been recycled.
        if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
            thumbnailBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved here because the recipient picker's result arrives after this activity pauses, and
        // that result needs the cursor position from before the pause.
        selectionStart = inputEdit.getSelectionStart();
        // Stops any audio preview that is playing once the screen is no longer in the foreground.
        PlaybackManager.getInstance(this).stop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button state is recomputed each time the screen returns, because text or attachment
        // state can change while it is paused.
        updateOkButton();
    }
}
