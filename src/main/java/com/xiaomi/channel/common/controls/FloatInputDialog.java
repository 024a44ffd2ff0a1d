/*
 * Shows a themed dialog with one text field, a send button, a character counter, a smiley button
 * and an optional preview image, and reports the text to an OnFloatActionListener. The constructor
 * builds and wires every view through initViews, so the setters can be called before showInput or
 * showInputWithOptions. showInputWithOptions records the text it displays as initialText.
 * onBackPressed compares the field against it to choose between asking confirmMessage and
 * reporting onCancel. hide and dismiss both close the soft keyboard first, and show reloads the
 * preview image each time the dialog appears.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.DimenResources;
import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.ThemeStyles;
import com.xiaomi.channel.common.smiley.SmileyDialog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;

public class FloatInputDialog extends Dialog{
  private final int MAX_LENGTH = 140;  
  /**
   * Used by showInputWithOptions to cut the initial text and by setMaxLength for the filter; this
   * class installs no LengthFilter until setMaxLength is called.
   */
  int maxLength = MAX_LENGTH;
  TextView sendButton;
  EditText inputView;
  boolean fullScreen = false;
  private ImageView imageView;
  public static final int FLAG_SHOW_IMAGE = 1;
  private String imageUrl = "";
  private String confirmMessage = "";
  /**
   * Text placed in the field by the last showInputWithOptions; onBackPressed treats any difference
   * from it as an unsaved change.
   */
  private String initialText = "";
  private String currentText = "";
  private EditText tempInput;
  private View container;

  public FloatInputDialog(Activity activity,OnFloatActionListener listener) {
    this(activity, false, "", "", listener);
  }

  public FloatInputDialog(Activity activity, boolean fullScreen, OnFloatActionListener listener) {
    this(activity, fullScreen, "", "", listener);
  }
  
  /**
   * @param confirm message asked on back press when the text was changed; no question when empty
   */
  public FloatInputDialog(Activity activity, boolean fullScreen, String imageUrl, String confirm, OnFloatActionListener listener) {
    super(activity, ThemeStyles.float_dialog);
    // initViews runs before the assignments below, so inside it fullScreen, imageUrl and
    // confirmMessage still hold their initial values.
    initViews(activity, listener);
    this.fullScreen = fullScreen;
    // The stored URL is the converted form, while setImageUrl stores its argument unconverted.
    this.imageUrl = PhotoNameUtil.toImageUrl(imageUrl);
    confirmMessage = confirm;
  }

  private void initViews(Activity activity, OnFloatActionListener listener) {
    setContentView(LayoutIds.float_input_dialog);
    // activity and listener must be set here because dismiss, hide, setMaxLength and onBackPressed
    // use them.
    this.activity = activity;
    this.listener = listener;
    View background = findViewById(IdRes.float_background);
    checkBox = (CheckBox) findViewById(IdRes.check_box);
    View backButton = findViewById(IdRes.back_btn);
    container = findViewById(IdRes.container);
    backButton.setOnClickListener(new BackClickListener(this));

    // background
    ViewGroup.LayoutParams layoutParams = background.getLayoutParams();
    // Sizes the background view to the full display so it covers the whole screen behind the
    // panel.
    layoutParams.height = this.activity.getWindowManager().getDefaultDisplay().getHeight();
    layoutParams.width = this.activity.getWindowManager().getDefaultDisplay().getWidth();
    background.setLayoutParams(layoutParams);

    inputView = (EditText) findViewById(IdRes.input_text);
    descriptionView = (TextView) findViewById(IdRes.description);
    sendButton = (TextView) findViewById(IdRes.send_btn);
    // Send starts disabled; setSendEnabled is this class's own way to change that.
    sendButton.setEnabled(false);
    sendButton.setOnClickListener(new ConfirmClickListener(this));
    countView = (TextView) findViewById(IdRes.count_text);
    inputView.addTextChangedListener(new InputTextWatcher(this));

    
    ImageView img = (ImageView) findViewById(IdRes.input_icon);
    img.setOnClickListener(new SmileyClickListener(this));

    imageView = (ImageView) findViewById(IdRes.flag_image);
    // The flag image stays hidden until setImageFlags is called with FLAG_SHOW_IMAGE set.
    imageView.setVisibility(View.GONE);
  }

  public void dismissSmileyPanel() {
    if (smileyPanel != null && smileyPanel.isShowing()) {
      smileyPanel.dismiss();
    }
  }

  public void setImageFlags(int flags) {
    // Bit test, so any flags value with bit 1 set shows the image: 3 shows it, 2 hides it.
    if ((flags & FLAG_SHOW_IMAGE) == FLAG_SHOW_IMAGE) {
      imageView.setVisibility(View.VISIBLE);
    } else {
      imageView.setVisibility(View.GONE);
    }
  }

  public void setInputText(CharSequence message) {
    inputView.setText(message);
  }

  public void showInput(CharSequence input, CharSequence desc) {
    showInputWithOptions(input, desc, false);
  }
  
  /**
   * @param appendFlag true puts the cursor at the start of the text, false at its end
   */
  public void showInputWithOptions(CharSequence input, CharSequence desc, boolean appendFlag) {
    if (TextUtils.isEmpty(desc)) {
      // INVISIBLE rather than GONE, so the description keeps its space in the layout.
      descriptionView.setVisibility(View.INVISIBLE);
    } else {
      descriptionView.setVisibility(View.VISIBLE);
      descriptionView.setText(desc);
    }
    CharSequence t;
    if (input == null) {
      t = "";
    } else {
      // Null becomes an empty string, and other input is trimmed before the length check.
      t = input.toString().trim();
    }

    // Keeps at most maxLength characters: with the default 140, a 150-character message shows only
    // its first 140.
    if (t.length() >= maxLength) {
      t = t.subSequence(0, maxLength);
    }

    // Recorded before the user can edit, as the baseline onBackPressed compares against.
    initialText = t.toString();
    inputView.setText(initialText);
    // This is the override below, so the preview image is requested again on every call.
    show();
    inputView.requestFocus();
    inputView.requestFocusFromTouch();
    if(appendFlag){
      inputView.setSelection(0);
    }
    else{
      inputView.setSelection(t.length());
    }
    // new Handler() binds to the calling thread's looper, so this must run on a thread that has
    // one; the runnable fires 300 ms after the dialog is shown and focused.
    Handler h = new Handler();
    h.postDelayed(new ShowKeyboardRunnable(this), 300);
  }

  public void setImageUrl(String url) {
    imageUrl = url;
  }

  public void setSendEnabled(boolean sendEnabled) {
    sendButton.setEnabled(sendEnabled);
  }

  public void hideClearButton() {
    findViewById(IdRes.input_icon).setVisibility(View.GONE);
  }

  /**
   * A positive length limits the input and shows the counter, otherwise the limit is removed.
   */
  public void setMaxLength(int length) {
    maxLength = length;
    if (maxLength > 0) {
      countView.setVisibility(View.VISIBLE);
      // Replaces any filters on the field with a single LengthFilter, so text beyond maxLength is
      // rejected as it is typed or pasted.
      InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
      inputView.setFilters(filters);
      
      // The counter starts at the full limit: setMaxLength(70) shows 70.
      countView.setText(String.valueOf(maxLength));
      
      inputView.setPadding(inputView.getPaddingLeft(), inputView.getPaddingRight(), inputView.getCompoundPaddingTop(), activity.getResources().getDimensionPixelSize(DimenResources.input_bottom_padding));
    } else {
      countView.setVisibility(View.GONE);
      inputView.setFilters(new InputFilter[0]);
    }
  }

  public void setHint(String hint) {
    inputView.setHint(hint);
  }

  public void setChecked(boolean value) {
    checkBox.setChecked(value);
  }

  public void hideImage() {
    findViewById(IdRes.preview_image).setVisibility(View.GONE);
  }

  public void setBackgroundResource2(int id) {
    findViewById(IdRes.content_panel).setBackgroundResource(id);
  }

  public void setSendText(String text) {
    sendButton.setText(text);
  }

  public void showContainer() {
    container.setVisibility(View.VISIBLE);
  }

  public void setInputValue(String input){
    inputView.setText(input);
  }

  @Override
  public void dismiss()
  {
    // Closes the soft keyboard through the focused view's window token before the dialog goes
    // away; with no focused view there is no token and the keyboard is left alone.
    InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    View v = getCurrentFocus();
    if(v != null)
      manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    super.dismiss();
  }

  public void setTitleText(String title) {
    ((TextView) findViewById(IdRes.title)).setText(title);
  }

  Activity activity;
  TextView countView;
  private TextView descriptionView;

  OnFloatActionListener listener;
  SmileyDialog smileyPanel;

  private CheckBox checkBox;

  public boolean isChecked() {
    return checkBox.isChecked();
  }

  /**
   * @return always -1
   */
  public int getUnsetValue() {
    return -1;
  }

  @Override
  public void hide()
  {
    // Same keyboard handling as dismiss; hide keeps the dialog, so showInput can display it again.
    InputMethodManager manager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    View v = getCurrentFocus();
    if(v != null)
      manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    super.hide();
  }
  

  @Override
  public void onBackPressed() {
    // Looks the field up again by id, which yields the same view as inputView.
    tempInput = (EditText) findViewById(IdRes.input_text);
    currentText = tempInput.getText().toString();
    // Asks only when confirmMessage is non-blank and the text differs from initialText: opening
    // with "hi" and pressing back with "hi" still in the field cancels at once.
    if(confirmMessage != null && !TextUtils.isEmpty(confirmMessage.trim()) && !initialText.equals(currentText)){
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      builder.setMessage(confirmMessage);
      // Confirming hands control to SubmitClickListener with this dialog; cancel only closes the
      // alert and leaves this dialog open for more editing.
      builder.setPositiveButton(ResourceIds.confirm,new SubmitClickListener(this));
      builder.setNegativeButton(ResourceIds.cancel,null);
      builder.show();
    }
    else{
      // Reports the current text rather than initialText, then hides rather than dismisses the
      // dialog.
      listener.onCancel(inputView.getText());
      hide();
    }
  }

  @Override
  public void show(){
    super.show();
    // Looked up after super.show, so each appearance requests imageUrl again, passing the default
    // image resource and a rounded-corner processor.
    SmartImageView img = (SmartImageView) findViewById(IdRes.preview_image);
    img.setImageUrl(imageUrl, Integer.valueOf(DrawableResources.default_image), new com.loopj.android.image.RoundedCornerProcessor());
  }
  
  
  /**
   * Receives the text of the dialog: onCancel on back, onConfirm from the send button.
   */
  public interface OnFloatActionListener {
    void onCancel(CharSequence text);

    void onConfirm(CharSequence text, int value);
  }
}
