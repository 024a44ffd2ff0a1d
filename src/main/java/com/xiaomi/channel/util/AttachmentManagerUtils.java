/*
 * Two static lookup tables map attachment filenames and attachment ids to long values, with a
 * check helper and a get helper for each.
 */
package com.xiaomi.channel.util;

import java.util.HashMap;

public class AttachmentManagerUtils {
    public static HashMap<String, Long> nameIdMap = new HashMap();
    public static HashMap<Long, Long>   idMap = new HashMap();
    
    public static boolean containsId(Long attId) {
        return idMap.containsKey(attId);
    }
    
    public static boolean containsName(String attFilename) {
        return nameIdMap.containsKey(attFilename);
    }
    
    /**
     * For a missing key, get returns null and unboxing it throws NullPointerException, so check
     * containsId or containsName before either getter.
     */
    public static long getValueById(Long attId) {
        return idMap.get(attId);
    }
    
    public static long getValueByName(String attFilename) {
        return nameIdMap.get(attFilename);
    }
}
