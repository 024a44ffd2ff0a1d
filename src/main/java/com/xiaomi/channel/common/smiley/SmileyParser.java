/*
 * Turns chat text into spannables in which smiley names become inline bitmaps, and converts
 * between smiley names and their single-character or bracketed symbol forms. loadSmileyData, run
 * by getInstance on first use, reads the name, symbol and file-name arrays from resources, then
 * builds the static lookup maps and regex alternations that every other method reads.
 * toSmileySpannable first rewrites symbol characters into names, then matches names and loads each
 * bitmap from a bundled drawable or from a file under the external-storage icon directories,
 * through two LRU caches. A load runs on the calling thread, or is queued as a background task
 * with at most twenty pending, in which case that call leaves the name as plain text.
 */
package com.xiaomi.channel.common.smiley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonResources;
import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PreferenceUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Callers reach it through a lazily created singleton, but nearly all state is static, so the
 * tables built by one load are shared by every instance and caller in the process.
 */
public class SmileyParser {
    /**
     * Tells applySmileySpans and getBitmap whether a matched name resolves to a bundled drawable
     * id or to a file path.
     */
    private static final int SPAN_RESOURCE = 1;
    private static final int SPAN_FILE = 2;
    /**
     * Modes for replaceSymbols: MODE_TEXT turns names into their symbol strings, and MODE_SYMBOL
     * turns symbol characters back into names.
     */
    public static final int MODE_TEXT = 1;
    public static final int MODE_SYMBOL = 2;
    public static final String EMOJI_DOWNLOAD_URL = "http://dl.chat.example/emoji/emoji_h.zip";
    public static final String EMOJI_ARCHIVE_NAME = "emoji_h.zip";

    public static String[] carNames;
    public static String[] emojiNames;
    public static String[] extraNames;
    public static String[] lifeNames;
    public static String[] natureNames;
    public static String[] signNames;

    /**
     * Paired with emojiNames by index. Entries starting with "[" are used as literal text; the
     * rest are parsed with Integer.decode and cast to a single char.
     */
    public static String[] symbolCodeStrings;
    public static String[] symbolTexts;
    /**
     * Code points paired by index with natureNames, signNames, lifeNames and carNames in turn,
     * while symbolChars5 pairs with symbolTexts. Each value is cast to char, so only its low 16
     * bits are kept.
     */
    public static int[] symbolChars1;
    public static int[] symbolChars2;
    public static int[] symbolChars3;
    public static int[] symbolChars4;
    public static int[] symbolChars5;

    /**
     * File names relative to the category directories, used for names that come after the bundled
     * drawable entries of each category.
     */
    public static String[] natureFiles;
    public static String[] signFiles;
    public static String[] lifeFiles;
    public static String[] carFiles;

    private static SmileyParser sInstance;

    /**
     * Maps a name to a drawable id. It is checked before fileByName, so a name present in both
     * maps is drawn from the drawable.
     */
    private static final HashMap<String, Integer> resourceIdByName;
    private static final HashMap<String, String> fileByName;
    private static HashMap<String, String> charByName;
    private static HashMap<String, String> nameByChar;
    /**
     * Both caches hold 50 entries under the default entry-count sizing: file bitmaps are keyed by
     * smiley name and drawable bitmaps by resource id.
     */
    private static android.support.v4.util.LruCache<String, Bitmap> bitmapCacheByFile;
    private static android.support.v4.util.LruCache<Integer, Bitmap> bitmapCacheById;

    public static final int[] emojiResIds;
    public static final int[] natureResIds;
    public static final int[] signResIds;
    public static final int[] lifeResIds;
    public static final int[] carResIds;
    private static final int[] allResIds;
    private static final Set<Integer> allResIdSet;

    private static Pattern emoticonPattern;
    private static Pattern textPattern;
    private static Pattern symbolPattern;

    public static final String baseDir;
    public static final String reservedDir;
    public static final String natureDir;
    public static final String signDir;
    public static final String lifeDir;
    public static final String carDir;
    public static final int emojiVersion;
    public static final String[] resourceDirs;
    public static final String countFilePath;
    /**
     * Keys of background loads already queued, so a repeated miss does not queue the same load
     * twice. File loads are tracked by path, while their cache is keyed by name.
     */
    static Set<Integer> pendingResIds;
    static Set<String> pendingFilePaths;

    static {
        resourceIdByName = new HashMap<String, Integer>();
        fileByName = new HashMap<String, String>();
        charByName = new HashMap<String, String>();
        nameByChar = new HashMap<String, String>();
        bitmapCacheByFile = new android.support.v4.util.LruCache<String, Bitmap>(50);
        bitmapCacheById = new android.support.v4.util.LruCache<Integer, Bitmap>(50);
        // Each id array is paired by index with a name array in initMaps, so reordering an array
        // changes which image a name shows.
        emojiResIds = new int[] { DrawableResources.lm, DrawableResources.bg, DrawableResources.bf, DrawableResources.ll, DrawableResources.kL, DrawableResources.dC, DrawableResources.iL, DrawableResources.iN, DrawableResources.iO, DrawableResources.iP, DrawableResources.iW, DrawableResources.iX, DrawableResources.iY, DrawableResources.iZ, DrawableResources.iT, DrawableResources.iv, DrawableResources.iw, DrawableResources.iz, DrawableResources.iA, DrawableResources.ix, DrawableResources.iy, DrawableResources.iD, DrawableResources.iE, DrawableResources.iB, DrawableResources.iC, DrawableResources.hK, DrawableResources.hM, DrawableResources.hN, DrawableResources.hP, DrawableResources.hS, DrawableResources.hU, DrawableResources.hX, DrawableResources.ia, DrawableResources.ie, DrawableResources.ig, DrawableResources.hx, DrawableResources.lr, DrawableResources.lv, DrawableResources.lE, DrawableResources.lD, DrawableResources.kU, DrawableResources.dE, DrawableResources.kE, DrawableResources.lH, DrawableResources.kS, DrawableResources.dH, DrawableResources.kT, DrawableResources.bd, DrawableResources.kO, DrawableResources.kR, DrawableResources.lG, DrawableResources.lC, DrawableResources.kN, DrawableResources.lq, DrawableResources.kW, DrawableResources.lo, DrawableResources.kY, DrawableResources.dD, DrawableResources.bc, DrawableResources.lu, DrawableResources.kP, DrawableResources.lF, DrawableResources.hw, DrawableResources.hz, DrawableResources.hy, DrawableResources.hs, DrawableResources.hq, DrawableResources.hu, DrawableResources.ht, DrawableResources.ho, DrawableResources.hn, DrawableResources.hA, DrawableResources.hi, DrawableResources.hh, DrawableResources.hg, DrawableResources.hf, DrawableResources.he, DrawableResources.cW, DrawableResources.ds, DrawableResources.cM, DrawableResources.cK, DrawableResources.cp, DrawableResources.dg, DrawableResources.cL, DrawableResources.le, DrawableResources.lk, DrawableResources.dk, DrawableResources.dh, DrawableResources.co, DrawableResources.cm, DrawableResources.cC, DrawableResources.ld, DrawableResources.li, DrawableResources.cs, DrawableResources.cA, DrawableResources.cB, DrawableResources.di, DrawableResources.bU, DrawableResources.cT, DrawableResources.bK, DrawableResources.ln, DrawableResources.lB, DrawableResources.lx, DrawableResources.ly, DrawableResources.lJ, DrawableResources.lK, DrawableResources.nZ, DrawableResources.lL, DrawableResources.lA, DrawableResources.mi, DrawableResources.mj, DrawableResources.ms, DrawableResources.mr, DrawableResources.lX, DrawableResources.nY, DrawableResources.lp, DrawableResources.nU, DrawableResources.hF, DrawableResources.ke, DrawableResources.dp, DrawableResources.lY, DrawableResources.cj, DrawableResources.mb, DrawableResources.lS, DrawableResources.lR, DrawableResources.mS, DrawableResources.lW, DrawableResources.dv, DrawableResources.lV, DrawableResources.cF, DrawableResources.cE, DrawableResources.cD, DrawableResources.kp, DrawableResources.kr, DrawableResources.kl, DrawableResources.ko, DrawableResources.cg, DrawableResources.dl, DrawableResources.da, DrawableResources.dc, DrawableResources.dd, DrawableResources.cZ, DrawableResources.ce, DrawableResources.if__2, DrawableResources.bo, DrawableResources.cd, DrawableResources.ck, DrawableResources.cV, DrawableResources.ct, DrawableResources.km, DrawableResources.nW, DrawableResources.nV, DrawableResources.lt, DrawableResources.lO };
        natureResIds = new int[] { DrawableResources.br, DrawableResources.bs, DrawableResources.bY, DrawableResources.bR, DrawableResources.bp, DrawableResources.cr, DrawableResources.oh };
        signResIds = new int[] { DrawableResources.nT, DrawableResources.nS, DrawableResources.nR, DrawableResources.od, DrawableResources.nQ, DrawableResources.oc, DrawableResources.dq };
        lifeResIds = new int[] { DrawableResources.bM, DrawableResources.ij, DrawableResources.bQ, DrawableResources.ib, DrawableResources.im, DrawableResources.hH, DrawableResources.il };
        carResIds = new int[] { DrawableResources.ls, DrawableResources.my, DrawableResources.mA, DrawableResources.mC, DrawableResources.kZ, DrawableResources.lc, DrawableResources.lb };
        allResIds = new int[] { DrawableResources.dr, DrawableResources.gn, DrawableResources.cy, DrawableResources.av, DrawableResources.me, DrawableResources.ak, DrawableResources.ao, DrawableResources.mZ, DrawableResources.gW, DrawableResources.aN, DrawableResources.cJ, DrawableResources.cG, DrawableResources.gm, DrawableResources.eY, DrawableResources.hd, DrawableResources.om, DrawableResources.nG, DrawableResources.gM, DrawableResources.kB, DrawableResources.ab, DrawableResources.ny, DrawableResources.mH, DrawableResources.fR, DrawableResources.gK, DrawableResources.fw, DrawableResources.ei, DrawableResources.bl, DrawableResources.np, DrawableResources.gs, DrawableResources.aY, DrawableResources.md, DrawableResources.oI, DrawableResources.fi, DrawableResources.fS, DrawableResources.gw, DrawableResources.t };
        allResIdSet = new HashSet<>();

        // Resolved once at class load from external storage; the category directories and the
        // count file all sit under it.
        baseDir = Environment.getExternalStorageDirectory() + "/miliao/icon";
        reservedDir = null;
        natureDir = baseDir + "/icon_h/nature";
        signDir = baseDir + "/icon_h/sign";
        lifeDir = baseDir + "/icon_h/life";
        carDir = baseDir + "/icon_h/car";
        emojiVersion = CommonResources.p;
        resourceDirs = new String[] { natureDir, signDir, lifeDir, carDir };
        countFilePath = baseDir + "/countFile.txt";

        for (int id : allResIds) {
            allResIdSet.add(id);
        }

        // The synchronized wrappers make each single add, contains or size call atomic.
        pendingResIds = Collections.synchronizedSet(new HashSet<Integer>());
        pendingFilePaths = Collections.synchronizedSet(new HashSet<String>());
    }

    private SmileyParser() {
    }

    /**
     * Returns the cached bitmap if there is one. With sync it decodes on the calling thread and
     * reads the cache again, so a failed decode still yields null. Otherwise it returns null at
     * once and queues a CacheLoadTask only when none is pending for this id and canStartLoad
     * allows it.
     */
    public static Bitmap loadResourceBitmap(int resId, Context context, boolean sync) {
        Bitmap bitmap = bitmapCacheById.get(resId);
        if (bitmap == null) {
            if (sync) {
                decodeResourceBitmap(resId, context);
                bitmap = bitmapCacheById.get(resId);
            } else if (!pendingResIds.contains(resId) && canStartLoad()) {
                // The id is marked pending before the task starts, so a second miss for it in the
                // same pass does not start another task.
                pendingResIds.add(resId);
                AsyncTaskUtils.executeTask(new CacheLoadTask(resId, context), new Void[0]);
            }
        }
        return bitmap;
    }

    /**
     * Follows the same flow as loadResourceBitmap, with the bitmap cached under name and decoded
     * from filePath. The pending check uses filePath, so two names that share a path share one
     * queued ZipDownloadTask.
     */
    public static Bitmap loadFileBitmap(String name, String filePath, boolean sync) {
        Bitmap bitmap = bitmapCacheByFile.get(name);
        if (bitmap == null) {
            if (sync) {
                decodeFileBitmap(name, filePath);
                bitmap = bitmapCacheByFile.get(name);
            } else if (!pendingFilePaths.contains(filePath) && canStartLoad()) {
                pendingFilePaths.add(filePath);
                AsyncTaskUtils.executeTask(new ZipDownloadTask(name, filePath), new Void[0]);
            }
        }
        return bitmap;
    }

    /**
     * Synchronized so that concurrent first callers cannot build two instances. Loading uses the
     * application context, not the caller's, and runs only while sInstance is null.
     */
    public synchronized static SmileyParser getInstance() {
        if (sInstance == null) {
            sInstance = new SmileyParser();
            sInstance.loadSmileyData(AppGlobals.getApplication());
        }
        return sInstance;
    }

    /**
     * Scans text with emoticonPattern and puts a square ImageSpan over each name whose bitmap is
     * available, counting the characters covered. Names missing from both maps, and names whose
     * bitmap is still loading, stay as plain text and add nothing to charsFound.
     */
    private CharSequence applySmileySpans(Context context, CharSequence text, float textSize, int alignment, boolean promptDownload, boolean sync) {
        int spanType = 0;
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        Matcher matcher = emoticonPattern.matcher(text);
        int charsFound = 0;
        boolean filesMissing = false;
        while (matcher.find()) {
            if (resourceIdByName.get(matcher.group()) != null) {
                spanType = SPAN_RESOURCE;
            } else if (fileByName.get(matcher.group()) != null) {
                spanType = SPAN_FILE;
            } else {
                continue;
            }
            Bitmap bitmap;
            ImageSpan imageSpan = null;
            switch (spanType) {
                case SPAN_RESOURCE:
                    bitmap = loadResourceBitmap(resourceIdByName.get(matcher.group()), context, sync);
                    if (bitmap != null) {
                        imageSpan = new ImageSpan(context.getApplicationContext(), bitmap, alignment);
                        // The bounds form a square of the text size truncated to int, so 42.5f
                        // gives a 42 by 42 drawable that follows the line height rather than the
                        // bitmap's own size.
                        imageSpan.getDrawable().setBounds(0, 0, (int) textSize, (int) textSize);
                    }
                    break;
                case SPAN_FILE:
                    bitmap = loadFileBitmap(matcher.group(), fileByName.get(matcher.group()), sync);
                    if (bitmap != null) {
                        imageSpan = new ImageSpan(context.getApplicationContext(), bitmap, alignment);
                        imageSpan.getDrawable().setBounds(0, 0, (int) textSize, (int) textSize);
                    } else if (sync && !PreferenceUtils.getBoolean2(context, "smiley_downloaded", false)) {
                        filesMissing = true;
                    }
                    break;
            }
            if (imageSpan != null) {
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of
                // the name does not join the span.
                spannable.setSpan(imageSpan, matcher.start(), matcher.end(), 33);
                charsFound = (matcher.end() - matcher.start()) + charsFound;
            }
        }
        // Text made only of smileys is not accepted with a non-zero alignment, so the caller retries with 0
        if (charsFound == text.length() && (charsFound != text.length() || alignment != 0)) {
            spannable = null;
        } else if (promptDownload && filesMissing) {
            // Appended only when the caller asked for a prompt and some file bitmap could not be
            // decoded. The link text comes from string resources, and the listener receives this
            // parser and the context.
            spannable.append(CommonUtils.buildLinkText(context.getString(ResourceIds.jj), context.getString(ResourceIds.i), new DownloadEmojiListener(this, context)));
        }
        return spannable;
    }

    /**
     * Rebuilds text by copying the gaps between matches and putting each match's mapped value in
     * its place, and a match with no entry in replacementMap is left out. The matcher must run
     * over this same text, since its offsets index into it. Example: with "x" mapped to "yy",
     * "axb" becomes "ayyb".
     */
    private CharSequence replaceMatches(CharSequence text, Matcher matcher, HashMap<String, String> replacementMap) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        int endPos = 0;
        while (matcher.find()) {
            int startPos = matcher.start();
            if (startPos > endPos) {
                result.append(text.subSequence(endPos, startPos));
            }
            String key = matcher.group();
            if (replacementMap.get(key) != null) {
                result.append(replacementMap.get(key));
            }
            endPos = matcher.end();
        }
        // Copies the tail after the last match. With no matches endPos stays 0, so the whole text
        // is copied.
        if (endPos < text.length()) {
            result.append(text.subSequence(endPos, text.length()));
        }
        return result;
    }

    public static void setSmileyText(TextView textView, CharSequence text) {
        setSmileyText(textView, text, true);
    }

    /**
     * Null text is shown as empty. getTextSize returns pixels, and that value becomes the smiley
     * size.
     */
    public static void setSmileyText(TextView textView, CharSequence text, boolean sync) {
        if (text == null) {
            text = "";
        }
        textView.setText(getInstance().toSmileySpannable(textView.getContext(), text, textView.getTextSize(), sync));
    }

    /**
     * Only drops the instance. The static maps, caches and patterns remain, and the next
     * getInstance reloads the arrays and puts into the same maps, overwriting equal keys while
     * keeping any others.
     */
    public static void reset() {
        sInstance = null;
    }

    /**
     * RGB_565 stores two bytes per pixel and no alpha, which halves memory compared with
     * ARGB_8888. A null decode is not cached, so the next request tries again.
     */
    static void decodeResourceBitmap(int resId, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (bitmap != null) {
            bitmapCacheById.put(resId, bitmap);
        }
    }

    /**
     * Decodes the same way as decodeResourceBitmap but reads from a path. A file that is absent or
     * unreadable yields null and nothing is cached.
     */
    static void decodeFileBitmap(String name, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap != null) {
            bitmapCacheByFile.put(name, bitmap);
        }
    }

    /**
     * Fills the lookup tables from the arrays set by loadSmileyData, so it must run after them.
     * Each loop pairs arrays by index and reads the name array at every index of its partner, so a
     * shorter name array throws ArrayIndexOutOfBoundsException. For equal keys, later puts
     * overwrite earlier ones.
     */
    private static void initMaps() {
        int i = 0;
        while (i < emojiResIds.length) {
            resourceIdByName.put(emojiNames[i], emojiResIds[i]);
            i++;
        }
        i = 0;
        while (i < natureResIds.length) {
            resourceIdByName.put(natureNames[i], natureResIds[i]);
            i++;
        }
        i = 0;
        while (i < carResIds.length) {
            resourceIdByName.put(signNames[i], carResIds[i]);
            i++;
        }
        i = 0;
        while (i < signResIds.length) {
            resourceIdByName.put(lifeNames[i], signResIds[i]);
            i++;
        }
        i = 0;
        while (i < lifeResIds.length) {
            resourceIdByName.put(carNames[i], lifeResIds[i]);
            i++;
        }
        // Names beyond the bundled drawables are loaded from downloaded files
        i = 0;
        // Worked case: each offset used here is a seven-entry id array, so natureFiles[0] becomes
        // the path for natureNames[7]. Each name array must therefore hold seven plus its file
        // count.
        while (i < natureFiles.length) {
            fileByName.put(natureNames[natureResIds.length + i], natureDir + "/" + natureFiles[i]);
            i++;
        }
        i = 0;
        while (i < signFiles.length) {
            fileByName.put(signNames[carResIds.length + i], signDir + "/" + signFiles[i]);
            i++;
        }
        i = 0;
        while (i < lifeFiles.length) {
            fileByName.put(lifeNames[signResIds.length + i], lifeDir + "/" + lifeFiles[i]);
            i++;
        }
        i = 0;
        while (i < carFiles.length) {
            fileByName.put(carNames[lifeResIds.length + i], carDir + "/" + carFiles[i]);
            i++;
        }
        i = 0;
        // Builds the two-way tables between names and symbols. A decoded code such as "0x41" gives
        // the one-char token "A", while a bracketed code is mapped as the whole string.
        while (i < symbolCodeStrings.length) {
            if (symbolCodeStrings[i].startsWith("[")) {
                charByName.put(emojiNames[i], symbolCodeStrings[i]);
                nameByChar.put(symbolCodeStrings[i], emojiNames[i]);
            } else {
                String token = String.valueOf((char) Integer.decode(symbolCodeStrings[i]).intValue());
                charByName.put(emojiNames[i], token);
                nameByChar.put(token, emojiNames[i]);
            }
            i++;
        }
        i = 0;
        while (i < symbolChars1.length) {
            charByName.put(natureNames[i], String.valueOf((char) symbolChars1[i]));
            nameByChar.put(String.valueOf((char) symbolChars1[i]), natureNames[i]);
            i++;
        }
        i = 0;
        while (i < symbolChars2.length) {
            charByName.put(signNames[i], String.valueOf((char) symbolChars2[i]));
            nameByChar.put(String.valueOf((char) symbolChars2[i]), signNames[i]);
            i++;
        }
        i = 0;
        while (i < symbolChars3.length) {
            charByName.put(lifeNames[i], String.valueOf((char) symbolChars3[i]));
            nameByChar.put(String.valueOf((char) symbolChars3[i]), lifeNames[i]);
            i++;
        }
        i = 0;
        while (i < symbolChars4.length) {
            charByName.put(carNames[i], String.valueOf((char) symbolChars4[i]));
            nameByChar.put(String.valueOf((char) symbolChars4[i]), carNames[i]);
            i++;
        }
        i = 0;
        // symbolChars5 is mapped only from symbol to text, so these characters become symbolTexts
        // entries in MODE_SYMBOL and have no reverse entry.
        while (i < symbolChars5.length) {
            nameByChar.put(String.valueOf((char) symbolChars5[i]), symbolTexts[i]);
            i++;
        }
    }

    /**
     * Builds the regex alternations. Java tries alternatives left to right and takes the first one
     * that matches at a position, so if a name is a prefix of a later name the shorter one wins,
     * and array order decides overlapping matches. Names are quoted, so their brackets match
     * literally.
     */
    private static void initPatterns() {
        StringBuilder nameAlternation = new StringBuilder();
        nameAlternation.append('(');
        for (String name : emojiNames) {
            nameAlternation.append(Pattern.quote(name));
            nameAlternation.append('|');
        }
        for (String name : natureNames) {
            nameAlternation.append(Pattern.quote(name));
            nameAlternation.append('|');
        }
        for (String name : signNames) {
            nameAlternation.append(Pattern.quote(name));
            nameAlternation.append('|');
        }
        for (String name : lifeNames) {
            nameAlternation.append(Pattern.quote(name));
            nameAlternation.append('|');
        }
        for (String name : carNames) {
            nameAlternation.append(Pattern.quote(name));
            nameAlternation.append('|');
        }
        // textPattern and emoticonPattern end up with the same expression: one drops the trailing
        // "|" and adds ")", and the other replaces that "|" with ")".
        textPattern = Pattern.compile(nameAlternation.substring(0, nameAlternation.length() - 1) + ")");
        nameAlternation.replace(nameAlternation.length() - 1, nameAlternation.length(), ")");
        emoticonPattern = Pattern.compile(nameAlternation.toString());
        StringBuilder symbolAlternation = new StringBuilder();
        symbolAlternation.append('(');
        // Bracketed codes are quoted. Every other code and every symbolChars value is appended as
        // one raw char, as in initMaps, so the alternatives are the same strings used as
        // nameByChar keys.
        for (String code : symbolCodeStrings) {
            if (code.startsWith("[")) {
                symbolAlternation.append(Pattern.quote(code));
                symbolAlternation.append('|');
            } else {
                symbolAlternation.append((char) Integer.decode(code).intValue());
                symbolAlternation.append('|');
            }
        }
        for (int ch : symbolChars1) {
            symbolAlternation.append((char) ch);
            symbolAlternation.append('|');
        }
        for (int ch : symbolChars2) {
            symbolAlternation.append((char) ch);
            symbolAlternation.append('|');
        }
        for (int ch : symbolChars3) {
            symbolAlternation.append((char) ch);
            symbolAlternation.append('|');
        }
        for (int ch : symbolChars4) {
            symbolAlternation.append((char) ch);
            symbolAlternation.append('|');
        }
        for (int ch : symbolChars5) {
            symbolAlternation.append((char) ch);
            symbolAlternation.append('|');
        }
        // Replaces the final "|" with the closing parenthesis.
        symbolAlternation.replace(symbolAlternation.length() - 1, symbolAlternation.length(), ")");
        symbolPattern = Pattern.compile(symbolAlternation.toString());
    }

    // Limits the number of background bitmap loads pending at once
    private static boolean canStartLoad() {
        // Counts queued drawable and file loads together. Once 20 are pending, further misses
        // return null without queuing anything until the sets shrink.
        boolean canStart = pendingResIds.size() + pendingFilePaths.size() < 20 ? true : false;
        return canStart;
    }

    /**
     * Always decodes synchronously and checks drawables before files. Returns null when text is
     * not a known name or when the decode fails.
     */
    public Bitmap getBitmap(Context context, String text) {
        int bitmapType = -1;
        Bitmap bitmap = null;
        if (resourceIdByName.get(text) != null) {
            bitmapType = SPAN_RESOURCE;
        } else if (fileByName.get(text) != null) {
            bitmapType = SPAN_FILE;
        }
        switch (bitmapType) {
            case SPAN_RESOURCE:
                bitmap = loadResourceBitmap(resourceIdByName.get(text), context, true);
                break;
            case SPAN_FILE:
                bitmap = loadFileBitmap(text, fileByName.get(text), true);
                break;
        }
        return bitmap;
    }

    /**
     * Convenience overload: symbols are converted, no download prompt is added, and sync is true.
     */
    public CharSequence toSmileySpannable(Context context, CharSequence text, float textSize) {
        return toSmileySpannable(context, text, textSize, true, false, true);
    }

    public CharSequence toSmileySpannable(Context context, CharSequence text, float textSize, boolean sync) {
        return toSmileySpannable(context, text, textSize, true, false, sync);
    }

    public CharSequence toSmileySpannable(Context context, CharSequence text, float textSize, boolean convertSymbols, boolean sync) {
        return toSmileySpannable(context, text, textSize, convertSymbols, false, sync);
    }

    /**
     * Converts symbol characters to names with MODE_SYMBOL, then spans the names. Alignment 1 is
     * ImageSpan.ALIGN_BASELINE and 0 is ALIGN_BOTTOM. The bottom-aligned pass runs only when the
     * first pass returns null, which happens when smileys cover the whole text.
     */
    public CharSequence toSmileySpannable(Context context, CharSequence text, float textSize, boolean convertSymbols, boolean promptDownload, boolean sync) {
        CharSequence processedText;
        if (convertSymbols) {
            processedText = replaceSymbols(text, 2);
        } else {
            processedText = text;
        }
        CharSequence result = applySmileySpans(context, processedText, textSize, 1, promptDownload, sync);
        if (result == null) {
            result = applySmileySpans(context, processedText, textSize, 0, promptDownload, sync);
        }
        return result;
    }

    /**
     * Any mode other than MODE_TEXT or MODE_SYMBOL returns null. MODE_TEXT output holds symbol
     * strings and gets no image spans.
     */
    public CharSequence replaceSymbols(CharSequence text, int mode) {
        Matcher matcher = null;
        if (mode == MODE_TEXT) {
            matcher = textPattern.matcher(text);
            return replaceMatches(text, matcher, charByName);
        } else if (mode == MODE_SYMBOL) {
            matcher = symbolPattern.matcher(text);
            return replaceMatches(text, matcher, nameByChar);
        } else {
            return null;
        }
    }

    /**
     * Returns every name match in text order, duplicates included, whether or not the name has a
     * drawable or a file. It relies on the patterns built by loadSmileyData.
     */
    public LinkedList<String> findEmoticons(String text) {
        LinkedList<String> result = new LinkedList<String>();
        Matcher matcher = emoticonPattern.matcher(text);
        while (matcher.find()) {
            result.add(matcher.group());
        }
        return result;
    }

    /**
     * Reads every name, symbol and file array from the given context's resources, then rebuilds
     * the maps and patterns. The reads must come first because both builders index into these
     * arrays. The method is synchronized on the instance, while the tables it fills are static.
     */
    public synchronized void loadSmileyData(Context context) {
        emojiNames = context.getResources().getStringArray(CommonResources.m);
        natureNames = context.getResources().getStringArray(CommonResources.s);
        signNames = context.getResources().getStringArray(CommonResources.a);
        lifeNames = context.getResources().getStringArray(CommonResources.y);
        carNames = context.getResources().getStringArray(CommonResources.k);
        symbolTexts = context.getResources().getStringArray(CommonResources.q);
        symbolCodeStrings = context.getResources().getStringArray(CommonResources.b);
        symbolChars1 = context.getResources().getIntArray(CommonResources.u);
        symbolChars2 = context.getResources().getIntArray(CommonResources.g);
        symbolChars3 = context.getResources().getIntArray(CommonResources.e);
        symbolChars4 = context.getResources().getIntArray(CommonResources.w);
        symbolChars5 = context.getResources().getIntArray(CommonResources.r);
        extraNames = context.getResources().getStringArray(CommonResources.v);
        natureFiles = context.getResources().getStringArray(CommonResources.n);
        signFiles = context.getResources().getStringArray(CommonResources.i);
        lifeFiles = context.getResources().getStringArray(CommonResources.A);
        carFiles = context.getResources().getStringArray(CommonResources.B);
        initMaps();
        initPatterns();
    }
}
