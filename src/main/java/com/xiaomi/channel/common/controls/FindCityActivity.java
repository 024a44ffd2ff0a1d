/*
 * City picker that walks a hierarchical city list from a database and returns the chosen name to
 * the caller. setupViews opens CityDBUtils, creates three cursor adapters (root, parent and
 * child), shows the root list, and asks LocationFinder for the current location, which can fill
 * selectedCity for the confirm button. level and atRoot track the depth so that onBackPressed can
 * step back up. onDestroy closes each adapter's cursor and then the database.
 */
package com.xiaomi.channel.common.controls;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.c.LocationFinder;
import com.xiaomi.channel.common.utils.CityDBUtils;
import com.xiaomi.channel.common.utils.CommonUtils;

public class FindCityActivity extends ListActivity {
  public static final int LEVEL_ROOT = 1;
  public static final int MAX_LEVEL = 4;
  static final String[] COLUMNS = {
      "root", "parent", "name"
  };
  public static final String RESULT_CITY_EXTRA = "city";
  /**
   * When set, back goes straight to the root list from any depth.
   */
  boolean atRoot = false;
  CityDBUtils cityDb;
  String currentRoot;
  int level;
  private String selectedProvince;
  CityCursorAdapter childAdapter;
  TextView hintView;
  /** The city found by location, offered by the confirm button */
  String selectedCity;
  CityCursorAdapter parentAdapter;
  private CityCursorAdapter rootAdapter;

  final void finishWithCity(String paramString) {
    // A non-empty city returns -1 (RESULT_OK), and an empty one returns 0 (RESULT_CANCELED).
    int i = TextUtils.isEmpty(paramString) ? 0 : -1;
    if ((!TextUtils.isEmpty(this.selectedProvince)) && (!this.selectedProvince.equals(paramString)))
      paramString = this.selectedProvince + " - " + paramString;
    Intent localIntent = new Intent();
    localIntent.putExtra("city", paramString);
    setResult(i, localIntent);
    finish();
  }

  private void setupViews() {
    this.cityDb = new CityDBUtils();
    this.cityDb.open(this);
    // The adapters start without a cursor, and only the root adapter gets one here.
    this.rootAdapter = new CityCursorAdapter(this, this, null);
    this.parentAdapter = new CityCursorAdapter(this, this, null);
    this.childAdapter = new CityCursorAdapter(this, this, null);
    Cursor cursor = this.cityDb.queryAllByRoot();
    this.rootAdapter.changeCursor(cursor);
    getListView().setAdapter(this.rootAdapter);
    this.level = 0;
    View localView = findViewById(IdRes.empty_view);
    getListView().setEmptyView(localView);
    this.hintView = ((TextView)findViewById(IdRes.hint_text));
    this.currentRoot = null;
    this.hintView.setText(ResourceIds.city_hint);
    LocationFinder localLocationFinder = new LocationFinder(this);
    // The callback is given the finder along with this activity.
    localLocationFinder.requestLocation(new LocateCallback(this, localLocationFinder));
    findViewById(IdRes.city_confirm_button).setOnClickListener(new CityConfirmListener(this));
  }

  private void setupItemClick() {
    getListView().setOnItemClickListener(new CityItemClickListener(this));
  }

  @Override
  public void onBackPressed() {
    // At level 0, back leaves the screen. At level 1, or with atRoot set, it returns to the root
    // list. Deeper levels drop one level and show the parent list.
    if (this.level == 0) {
      super.onBackPressed();
    } else if ((this.level == 1) || (this.atRoot)) {
      setListAdapter(this.rootAdapter);
      this.level = 0;
    } else {
      this.level -= 1;
      setListAdapter(this.parentAdapter);
    }
  }

  @Override
  protected void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    getWindow().setFormat(1);
    setContentView(LayoutIds.find_city);
    setupViews();
    setupItemClick();
    // Without location, the panel for the located city is hidden.
    if (!CommonUtils.isLocationAvailable(this)) {
      findViewById(IdRes.location_panel).setVisibility(View.GONE);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // This activity owns the adapters' cursors. Each cursor is closed only if present and still
    // open, so a null cursor or one already closed is skipped.
    if ((this.rootAdapter.getCursor() != null) && (!this.rootAdapter.getCursor().isClosed())) {
      this.rootAdapter.getCursor().close();
    }
    if ((this.parentAdapter.getCursor() != null) && (!this.parentAdapter.getCursor().isClosed())) {
      this.parentAdapter.getCursor().close();
    }
    if ((this.childAdapter.getCursor() != null) && (!this.childAdapter.getCursor().isClosed())) {
      this.childAdapter.getCursor().close();
    }
    // The database closes after the cursors, and the field is nulled so a second close is skipped.
    if (this.cityDb != null) {
      this.cityDb.close();
      this.cityDb = null;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }
}
