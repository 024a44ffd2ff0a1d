/*
 * Builds a contact-picking screen: a list bound to a ContactAdapter, topped by an inflated search
 * header whose button passes the keyword EditText to a SearchClickListener. Row clicks go to a
 * SinaItemClickListener that is given the same adapter.
 */
package com.xiaomi.channel.sinasixin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.xiaomi.channel_mface.R;

public class CreateNewSinaSixinActivity extends Activity {
  
  ListView contactListView;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.createsina);
    contactListView = (ListView)findViewById(R.id.contactList);
    ContactAdapter contactAdapter = new ContactAdapter(this);
    // The header is added before setAdapter because older Android releases reject addHeaderView
    // once an adapter is set. It also occupies list position 0, so clicked positions are shifted
    // by one.
    contactListView.addHeaderView(createSearchHeader(), null, true);
    contactListView.setAdapter(contactAdapter);
    contactListView.setOnItemClickListener(new SinaItemClickListener(this, contactAdapter));
  }
  
  private View createSearchHeader() {
    LayoutInflater layoutInflater = LayoutInflater.from(this);
    View headerView = layoutInflater.inflate(R.layout.sina_find_friend_header, null);
    View searchButton = headerView.findViewById(R.id.search_friend);
    EditText userQueryEditText = (EditText) headerView.findViewById(R.id.please_input_keywords);
    searchButton.setOnClickListener(new SearchClickListener(this, userQueryEditText));
    return headerView;
  }

}
