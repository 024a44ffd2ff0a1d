/*
 * Builds one composite avatar for a group entry whose member list is parsed from the entry's
 * external ids. It looks up each member's photo URL in the buddy cache and fetches up to four
 * photos. These are drawn into a 2x2 grid on a mutable copy of a base mask image, and an overlay
 * image is laid on top. getBitmap does all of this on every call and returns the new bitmap, or
 * null when there are no members or anything fails. The static cache is shared by all instances
 * and reached through getAvatarCache.
 */
package com.xiaomi.channel.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;

import com.loopj.android.image.BitmapCache;
import com.loopj.android.image.SmartImage;
import com.loopj.android.image.WebImageCache;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.data.GroupMember;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

public class BigGroupAvatarImage extends SmartImage {
    // 缓存图片:缓存4个以上
    protected static BitmapCache avatarCache = new BitmapCache(16);

    protected BuddyEntry buddyEntry = null;

    /**
     * Only entries whose buddyType is 18 are accepted; checkTrue enforces this before the entry is
     * stored.
     */
    public BigGroupAvatarImage(BuddyEntry entry) {
        super();
        CommonUtils.checkTrue(18 == entry.buddyType);

        buddyEntry = entry;
    }

    public static BitmapCache getAvatarCache() {
        return avatarCache;
    }

    @Override
    public Bitmap getBitmap(Context context) {
        try {
            String externalIds = buddyEntry.getExternalIds();
            BigGroupInfo bi = new BigGroupInfo(externalIds);
            List<GroupMember> groupMembers = bi.getMembers();
            // A null or empty member list yields null before any resource is decoded.
            if (groupMembers == null || groupMembers.size() <= 0) {
                return null;
            }
            ArrayList<String> memberIds = new ArrayList<String>();
            for (GroupMember gm : groupMembers) {
                memberIds.add(String.valueOf(gm.getAccount()));
            }
            // 头像列表
            ArrayList<String> avatarUrls = new ArrayList<String>();
            for (String memberId : memberIds) {
                // Members missing from the buddy cache or lacking a photo URL are dropped, so
                // avatarUrls can be shorter than the member list or even empty; with no URLs the
                // result is just the base and overlay images.
                BuddyEntry be = BuddyCache.getByAccount(JIDUtils.toXiaomiJid(memberId), context);
                if (be != null && !TextUtils.isEmpty(be.photoUrl)) {
                    avatarUrls.add(be.photoUrl);
                }
            }
            // Begin draw
            int maskSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_size_min);
            int spacing = context.getResources().getDimensionPixelSize(R.dimen.group_avatar_padding);

            Bitmap maskLayer = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_group_mask_1);// 底图图层
            Bitmap overlayLayer = BitmapFactory.decodeResource(context.getResources(), R.drawable.face_group_mask_2);// 遮罩图层

            // A decoded resource is not guaranteed to be mutable, so a mutable ARGB_8888 copy is
            // made to draw on. The decoded original is recycled at once to free its memory and
            // must not be used after this.
            Bitmap scratchLayer = maskLayer.copy(Bitmap.Config.ARGB_8888, true);// 叠加所有头像组成的图层
            maskLayer.recycle();

            int drawedNum = 0;
            for (String avatarUrl : avatarUrls) {// 叠加头像的复杂度为O(n),n为需要叠加的头像数目
                // The cap counts successful draws, not URLs tried, so a photo that fails to draw
                // does not use up one of the four slots.
                if (drawedNum >= 4) {
                    // 叠加的图片大于4个:中止叠加
                    break;
                }

                Bitmap srcBitmap = WebImageCache.getBitmap(context, avatarUrl, null); // 原头像

                // 原头像绘制到新图层的位置
                Rect destRect = new Rect(0, 0, maskSize, maskSize);
                // Slot 0 stays at the top-left, and each other slot is shifted by one tile plus
                // the gap. With maskSize 40 and spacing 4, slot 1 is (44,0)-(84,40), slot 2 is
                // (0,44)-(40,84) and slot 3 is (44,44)-(84,84).
                if (drawedNum == 1) {
                    destRect.offset(maskSize + spacing, 0);
                } else if (drawedNum == 2) {
                    destRect.offset(0, maskSize + spacing);
                } else if (drawedNum == 3) {
                    destRect.offset(maskSize + spacing, maskSize + spacing);
                }

                Paint avatarPaint = new Paint();// 原头像的黏贴规则
                // SRC_IN keeps source pixels only where the destination already has alpha, so the
                // avatar is clipped to the opaque shape of the base layer.
                avatarPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                // The counter advances only on a reported success, so after a failure the next URL
                // is drawn into the same slot.
                if (CommonUtils.drawMaskedBitmap(scratchLayer, srcBitmap, destRect, avatarPaint)) {
                    drawedNum++;
                }
            }

            // 叠加遮罩图层
            CommonUtils.drawOverlay(scratchLayer, overlayLayer,
                    new Rect(0, 0, scratchLayer.getWidth(), scratchLayer.getHeight()));

            return scratchLayer;
        } catch (Exception e) {
            MyLog.logError("Unknow exception in GroupAvatarImage.getBitmapImp ", e);
            return null;
        } catch (OutOfMemoryError oome) {
            MyLog.logError("out of memory while create group avatar", oome);
            return null;
        }
    }
}
