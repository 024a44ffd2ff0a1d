/*
 * Checks JIDUtils' string handling of account ids: it drops the resource after "/", takes the node
 * before "@", and adds the weibo domain only when it is missing.
 */
package com.xiaomi.channel.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JIDUtilsTest {

    @Test
    public void splitsAccountIntoNodeAndResource() {
        assertEquals("foo@xiaomi.com", JIDUtils.removeResource("foo@xiaomi.com/mobile"));
        assertEquals("foo", JIDUtils.getNode("foo@xiaomi.com/mobile"));
        // With nothing before "@", the id is returned whole rather than as an empty node.
        assertEquals("@xiaomi.com", JIDUtils.getNode("@xiaomi.com"));
        assertEquals("bar@weibo.com", JIDUtils.toWeiboJid("bar"));
        assertEquals("bar@weibo.com", JIDUtils.toWeiboJid("bar@weibo.com"));
    }
}
