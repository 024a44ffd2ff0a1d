/*
 * Presents activity.searchResults as rows of the member list. All its data comes from shared
 * activity fields: searchResults, adminCount, pendingCount, editMode, myRole, myJid and
 * selectedMember. getView inflates each row and its Holder once and reuses them through the view
 * tag. bindView fills the avatar, role section header, name and id, sets up the edit radio button
 * and attaches fresh click listeners. Rows are read by position on every bind, so any change to
 * searchResults needs notifyDataSetChanged on the UI thread.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.GroupMember;
import com.xiaomi.channel_mface.R;

class MemberListAdapter  extends BaseAdapter {
      final BigGroupMemberActivity activity;

      MemberListAdapter(BigGroupMemberActivity activity) {
          this.activity = activity;
      }

      private void bindView(BigGroupMemberActivity.Holder hold, int position, View view) {
          GroupMember gm = (GroupMember) this.activity.searchResults.get(position);
          
          String snapshotAvatarUrl = gm.getIconUrl();
          // The avatar loads from the URL with the default picture as placeholder, and imageCache
          // is passed only while needsRefresh is set. An empty URL, or disabled image loading,
          // shows the default drawable directly.
          if (!TextUtils.isEmpty(snapshotAvatarUrl) && !CommonUtils.isImageLoadingDisabled()) {
              hold.avatar
                  .setImageUrl(
                      snapshotAvatarUrl,
                      Integer.valueOf(R.drawable.ic_contact_list_picture_boy),
                      this.activity.needsRefresh ? this.activity.imageCache :null,
                      new com.loopj.android.image.RoundedCornerProcessor());
          } else {
              hold.avatar
                  .setImageDrawable(this.activity
                      .getResources()
                      .getDrawable(R.drawable.ic_contact_list_picture_boy));
          }
          
          // Hidden first because a recycled row can still carry a header from its previous
          // position.
          hold.headerView.setVisibility(View.GONE);
          boolean showHeader = false ;
          // A section header starts at the first row and wherever the role drops from the previous
          // row. Roles 4, 3, 3, 2 give headers at positions 0, 1 and 3, labelled creator, admin
          // with adminCount, and members with pendingCount.
          if(position == 0){
              showHeader = true ;
          }else{
              GroupMember other = (GroupMember) this.activity.searchResults.get(position - 1) ;
              if(other.getRole() > gm.getRole()){
                  showHeader = true ;
              }
          }
          if(showHeader){
              // 显示头部标签
              switch(gm.getRole()){
                  case 3 :{
                      hold.headerView.setText(this.activity.getString(
                              R.string.big_group_member_list_admin, this.activity.adminCount));
                      break ;
                  }
                  case 4 :{
                      hold.headerView.setText(this.activity
                              .getString(R.string.big_group_member_list_creator));
                      break ;
                  }
                  case 2 :{
                      hold.headerView.setText(this.activity.getString(
                              R.string.big_group_member_list_members, this.activity.pendingCount));
                      break ;
                  }
                  // Any other role is logged, and the rest of the binding is skipped for that row.
                  default :{
                      MyLog.logException(new Exception("illegal memberRole:" + gm.getRole()));
                      return ;
                  }
              }
              hold.headerView.setVisibility(View.VISIBLE);
          }
          
          // 显示昵称
          if(!TextUtils.isEmpty(gm.getNick())){
              hold.nameView.setText(gm.getNick());
          }else{
              BuddyEntry buddy = BuddyCache.getByAccount(JIDUtils.toFullAccount(String.valueOf(gm.getAccount())), this.activity);
              if(buddy != null && !TextUtils.isEmpty(buddy.getDisplayName())){
                  hold.nameView.setText(buddy.getDisplayName());
              }
          }
          
          // 显示MiId
          hold.idView.setText(String.valueOf(gm.getAccount()));
          
          // 显示是否选中
          hold.editRadio.setVisibility(View.GONE);
          hold.editRadio.setChecked(false);
          // The radio appears only in edit mode, only for members ranked below myRole, and never
          // for the user's own account, compared with myJid ignoring case. It is checked when the
          // account equals selectedMember's account.
          if(this.activity.editMode
                  && gm.getRole() < this.activity.myRole
                  && !String.valueOf(gm.getAccount()).equalsIgnoreCase(this.activity.myJid)){
              //只有编辑模式下，小于自己等级的人才可能被修改
              if(this.activity.selectedMember != null){
                  if(TextUtils.equals(gm.getAccount(), this.activity.selectedMember.getAccount())){
                      hold.editRadio.setChecked(true);
                      view.invalidate();
                  }else{
                      hold.editRadio.setChecked(false);
                  }
              }
              hold.editRadio.setVisibility(View.VISIBLE);
              hold.editRadio.setOnClickListener(new EditRadioClickListener(this,view,hold,gm));
          }else if(this.activity.editMode && gm.getRole() >= this.activity.myRole){
              //编辑模式下按理说不应该出现权限比自己大的成员
              MyLog.logException(new Exception("编辑模式下不应该存在权限比我大的成员"));
          }


          // A single listener, rebuilt on every bind so that it captures this row's member, serves
          // the avatar, name and id.
          ItemClickListener iListener = new ItemClickListener(this,gm,view,hold) ;
          hold.avatar.setOnClickListener(iListener);
          hold.nameView.setOnClickListener(iListener);
          hold.idView.setOnClickListener(iListener);
      }

      @Override
      public int getCount() {
          // A null list yields zero rows, and getItem returns null for any position.
          return this.activity.searchResults != null ? this.activity.searchResults.size() : 0;
      }

      @Override
      public Object getItem(int position) {
          if (this.activity.searchResults != null && position < this.activity.searchResults.size()) {
              return this.activity.searchResults.get(position);
          }
          return null ;
      }

      @Override
      public long getItemId(int position) {
          // The row id is the account parsed as a long, so every account must be numeric or this
          // throws NumberFormatException.
          return this.activity.searchResults != null && position < this.activity.searchResults.size() ? 
                  Long.parseLong(((GroupMember) this.activity.searchResults.get(position)).getAccount())
                  : 0;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
          View view = convertView;
          BigGroupMemberActivity.Holder holder = null;
          if (view == null) {
              // Inflated without a parent, and bound to a new Holder stored as the view's tag.
              view = LayoutInflater.from(this.activity).inflate(R.layout.big_group_member_list_item, null);
              holder = new BigGroupMemberActivity.Holder(this.activity);
              holder.avatar = (SmartImageView) view
                  .findViewById(R.id.big_group_member_list_item_avatar);
              holder.headerView = (TextView) view
                  .findViewById(R.id.big_group_member_list_item_header);
              holder.nameView = (TextView) view
                  .findViewById(R.id.big_group_member_list_item_name_tv);
              holder.idView = (TextView) view.findViewById(R.id.big_group_member_list_item_id_tv);
              holder.editRadio = (RadioButton) view.findViewById(R.id.big_group_member_list_item_edit_rb);
              holder.bodyView = (ViewGroup) view.findViewById(R.id.big_group_member_list_item_body);
              view.setTag(holder);
          }
          // A reused view brings back the Holder stored in its tag.
          if (holder == null) {
              holder = (BigGroupMemberActivity.Holder) view.getTag();
          }

          // Binding errors are logged, and the row is returned in whatever state binding left it.
          try {
              if (this.activity.searchResults != null && position < this.activity.searchResults.size()) {
                  bindView(holder, position, view);
              }
          } catch (Exception e) {
              MyLog.logException(e);
          }
          return view;
      }
  }
