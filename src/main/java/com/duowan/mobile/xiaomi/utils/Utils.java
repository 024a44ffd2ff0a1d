/*
 * Stateless static helpers for time conversion, IPv4 packing, hex, UTF-8 and digest strings, and
 * Android network queries. IPv4 values use one little-endian layout throughout: resolveHostToInt,
 * intToBytes, bytesToIntLittleEndian, readIntAt and intToIpString all put the first address byte
 * in the low eight bits, so their outputs feed each other directly. The connectivity methods share
 * one classification of the active network. getNetworkType maps it to the NET_ codes, and
 * getNetworkSuffix maps it to NetworkSuffix strings.
 */
package com.duowan.mobile.xiaomi.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;

public class Utils {

    /**
     * Codes returned by getNetworkType.
     */
    public static final int NET_WIFI = 1;
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_LEGACY = 4;
    public static final int UNKNOW_NETWORK_TYPE = 5;

    public static int getPositiveUnixSeconds() {
        long milliseconds = System.currentTimeMillis();
        // Keeping only the low 31 bits makes the result non-negative: 2^31 + 5 seconds becomes 5.
        long positiveSeconds = (milliseconds / 1000L) & 0x7fffffffL;
        return (int)positiveSeconds;
    }
    public static int getUnixSeconds() {
        long milliseconds = System.currentTimeMillis();
        // The int cast keeps the low 32 bits, so past 2^31 seconds the value turns negative;
        // toMillis reads it back as unsigned.
        return millisToSeconds(milliseconds);
    }

    /**
     * Reads the int as unsigned before scaling: -1 gives 4294967295 * 1000.
     */
    public static long toMillis(int unsignedSeconds) {
        return 1000L * toUnsignedLong(unsignedSeconds);
    }

    public static long toUnsignedLong(int x) {
        return x & 0xffffffffL;
    }

    /**
     * Returns the byte's unsigned value: -56 gives v = 72, then 72 | 0x80 = 200.
     */
    private static int preserveSignBit(final byte x) {
        final int v = x & 0x7f;
        return x < 0 ? (v | 0x80) : v;
    }
    public static int millisToSeconds(final long timestamp) {
        // Division truncates toward zero, and the cast keeps only the low 32 bits of the seconds.
        return (int) (timestamp / 1000);
    }
    /**
     * Resolve a host to an IPv4 address packed little-endian into an int
     * @param host host name or address literal
     * @return resolved address, or 0 if the host is unknown
     */
    public static int resolveHostToInt(final String host) {
        // getByName may block on a DNS lookup; only the first four address bytes are read.
        try {
            final InetAddress address = InetAddress.getByName(host);
            byte[] addressBytes = address.getAddress();
                        
            int first = preserveSignBit(addressBytes[0]);
            int second = preserveSignBit(addressBytes[1]);
            int third = preserveSignBit(addressBytes[2]);
            int fourth = preserveSignBit(addressBytes[3]);
            return (fourth << 24) | (third << 16) | (second << 8) | first;
        } catch (final UnknownHostException e) {
            return 0;
        }
    }
    /**
     * Inverse of intToBytes; needs at least four bytes, and {C0, A8, 01, 0A} gives 0x0A01A8C0.
     */
    public static final int bytesToIntLittleEndian(byte[] b) {
        return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8)
                | ((b[2] & 0xFF) << 16) | ((b[3] & 0xFF) << 24);
    }
    
   
    
    public static String getSimOperator2(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOper = tm.getSimOperator();
        
        return simOper;
        
    }

    /**
     * Returns null when Wi-Fi is enabled and joined to a network. Otherwise it reads the preferred
     * APN row. If that row has a proxy, the result pairs a host with the APN port, and the host
     * depends on the SIM operator prefix. A missing or non-numeric port makes Integer.parseInt
     * throw NumberFormatException.
     */
    public static InetSocketAddress getProxyAddress(Context context)
    {
        InetSocketAddress ret = null;
        String simOperator = getSimOperator2(context);
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        // A network id of -1 means Wi-Fi is on but not joined, so the APN path is taken.
        if(wifiManager.getWifiState()==WifiManager.WIFI_STATE_ENABLED && wifiManager.getConnectionInfo().getNetworkId() != -1)
        {

        }
        else
        {
            Uri proxyUri = Uri.parse("content://telephony/carriers/preferapn");
            Cursor c = context.getContentResolver().query(proxyUri, null, null, null, null);
            // Only the first row of the query is read.
            if (c!=null && c.moveToNext()) {
                String apnId = c.getString(c.getColumnIndex("apn"));
                String apnName = c.getString(c.getColumnIndex("name"));
                String apnProxy = c.getString(c.getColumnIndex("proxy"));
                String apnPort = c.getString(c.getColumnIndex("port"));

                if (apnProxy != null && apnProxy.length() > 0)
                {

                    if (simOperator.startsWith("46003"))
                    {
                        ret = new InetSocketAddress(apnProxy, Integer.parseInt(apnPort));
                    }
                    else
                    {
                        ret = new InetSocketAddress("10.0.0.172", Integer.parseInt(apnPort));
                    }

                }
            }

        }

        return ret;
    }

    /**
     * Unsigned shifts and masks print each byte as 0–255, low byte first: 0x0A01A8C0 gives
     * 192.168.1.10.
     */
    public static String intToIpString(final int in) {
        return  (in & 0xFF) + "." +
                ((in >>> 8) & 0xFF) + "." +
                ((in >>> 16) & 0xFF) + "." +
                ((in >>> 24) & 0xFF);
    }
    
    public static String bytesToIpString(byte[] bytes) {
        // The & 0xFF masks make a stored -56 print as 200.
        return  (bytes[0] & 0xFF) + "." +
                (bytes[1] & 0xFF) + "." +
                (bytes[2] & 0xFF) + "." +
                (bytes[3] & 0xFF);
    }

    /**
     * Only these four characters count; hexStringToBytes relies on this to skip separators.
     */
    public static boolean isWhitespace(final char c) {
        return c == '\n' || c == '\r' || c == '\t' || c == ' ';
    }
    /**
     * Little-endian: 0x0A01A8C0 gives {C0, A8, 01, 0A}.
     */
    public static byte[] intToBytes(int value) {
        final byte[] result = new byte[4];
        
        
        result[0] = (byte) value;
        result[1] = (byte) (value >>> 8);
        result[2] = (byte) (value >>> 16);
        result[3] = (byte) (value >>> 24);
        
        return result;
    }
    /**
     * Copies the bytes between position and limit, and leaves the buffer's position and limit as
     * it found them. A null buffer gives an empty array.
     */
    public static byte[] toByteArray(ByteBuffer bb) {
        if (bb == null) {
            return new byte[0];
        }

        int oldPos = bb.position();
        int oldLimit = bb.limit();

        try {
            byte[] result = new byte[bb.limit() - bb.position()];

            if (bb.hasArray()) {
                // A backing array can start at arrayOffset, so the copy starts there plus the
                // current position.
                int off = bb.arrayOffset() + oldPos;
                System.arraycopy(bb.array(), off, result, 0, result.length);
            } else {
                bb.get(result);
            }

            return result;
        } finally {
            // Restored in finally because bb.get moves the position.
            bb.position(oldPos);
            bb.limit(oldLimit);
        }
    }
    /**
     * Copies the bytes into a heap buffer, decodes them, and returns exactly the decoded chars.
     * Charset.decode replaces malformed input with the replacement character rather than throwing.
     */
    public static char[] decodeUtf8(final byte array [ ]) {
        final Charset charset = Charset.forName("UTF-8");
        final ByteBuffer buffer = ByteBuffer.allocate(array.length);
        buffer.put(array);
        // 重置位置为初始位置
        buffer.flip();
        // 使用UTF-8编码的字符串
        final CharBuffer decoded = charset.decode(buffer);
        // Sized by remaining, because the decoded buffer's capacity can exceed its content.
        final char[] result = new char[decoded.remaining()];
        decoded.get(result);
        return result;
    }
    public static byte[] encodeUtf8(final char array [ ]) {
        // 使用UTF-8编码的字符串，只能用编码的字符串，不能用Unicode，否则编码出来的16进制是Unicode的!!!
        final Charset charset = Charset.forName("UTF-8");
        final CharBuffer buffer = CharBuffer.allocate(array.length);
        buffer.put(array);
        // 重置位置为初始位置
        buffer.flip();
        // toByteArray trims to the encoded bytes, because the buffer returned by encode can have
        // spare capacity.
        return toByteArray(charset.encode(buffer));
    }
    
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
    }
    /**
     * Streams the file through MD5 in 8192-byte chunks and returns 32 lowercase hex characters. A
     * null file returns null. A missing file or read error is logged and returns an empty string,
     * because nothing was appended.
     */
    public static String getFileMd5(File file) {
        String value = null;
        if (file != null) {
            StringBuffer tStringBuffer = new StringBuffer();
            FileInputStream tFileInputStream = null;
            try {
                tFileInputStream = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int length;
                MessageDigest tMessageDigest = MessageDigest.getInstance("MD5");
                while ((length = tFileInputStream.read(buffer)) != -1) {
                    tMessageDigest.update(buffer, 0, length);
                }
                tStringBuffer.append(toHex(tMessageDigest.digest()));
            } catch (FileNotFoundException tE) {
                MediaLog.logError(Utils.class, tE);
            } catch (NoSuchAlgorithmException tE) {
                MediaLog.logError(Utils.class, tE);
            } catch (IOException tE) {
                MediaLog.logError(Utils.class, tE);

            } finally {
                // Close failures are swallowed so they cannot replace the result.
                try {
                    if (tFileInputStream != null) {
                        tFileInputStream.close();
                    }
                } catch (IOException tE) {
                }
            }
            value = tStringBuffer.toString();
        }
        return value;
    }
    public static String getFileMd5ByPath(String filePath) {
        return getFileMd5(new File(filePath));
    }
    /**
     * getBytes uses the platform default charset, so non-ASCII text can hash differently across
     * devices. A missing algorithm yields an empty string, and null text throws
     * NullPointerException.
     */
    public static String md5Hex(String text) {
        String value = null;
        StringBuffer stringBuffer = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(text.getBytes());
            stringBuffer.append(toHex(digest));
        } catch (NoSuchAlgorithmException e) {
            MediaLog.logError(Utils.class, e);
        }
        value = stringBuffer.toString();
        return value;
    }
    /**
     * Same flow as md5Hex with SHA1, giving 40 lowercase hex characters.
     */
    public static String sha1Hex(String text) {
        String value = null;
        StringBuffer stringBuffer = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("SHA1");
            byte[] digest = md5.digest(text.getBytes());
            stringBuffer.append(toHex(digest));
        } catch (NoSuchAlgorithmException e) {
            MediaLog.logError(Utils.class, e);
        }
        value = stringBuffer.toString();
        return value;
    }
    public static String toHex(byte[] byteArray) {
        StringBuffer tStringBuffer = new StringBuffer();
        for (byte tByte : byteArray) {
            int intValue = tByte & 0xff;
            // Pads single-digit values: 0x0A becomes "0a", not "a"; Integer.toHexString gives
            // lowercase.
            if (intValue < 0x10) {
                tStringBuffer.append("0");
            }
            tStringBuffer.append(Integer.toHexString(intValue));
        }
        return tStringBuffer.toString();
    }
    
    
    /**
     * Checks FLAG_DEBUGGABLE on the package name hard-coded below, not on the caller's own
     * package. If that package is not installed, it logs the error and returns false.
     */
    public static boolean isDebugMode(Context tContext) {
        boolean isDebuggable = false;
        final String tag = "Utils";
        final PackageManager pm = tContext.getPackageManager();
        ApplicationInfo appInfo = null;
        
        try {
            appInfo = pm.getApplicationInfo("com.duowan.mobile", PackageManager.GET_META_DATA); 
        } catch (PackageManager.NameNotFoundException e) {
            MediaLog.logError(tag, e);
            e.printStackTrace();
        } 
        
        if (appInfo != null) {
            isDebuggable = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0;
        }

        MediaLog.logInfo(tag, "isDebugMode debuggable: " + isDebuggable);
        
        return isDebuggable;

    }
    public static int pickRandom(List<Integer> trivariateParams) {
        // A new Random is seeded from the clock on each call, so calls within the same millisecond
        // pick the same index. An empty list makes nextInt(0) throw IllegalArgumentException.
        final int randomIndex = new Random(System.currentTimeMillis()).nextInt(trivariateParams.size());
        return trivariateParams.get(randomIndex);
    }
    
    /**
     * Parses hex digits in either case, with whitespace allowed between any two digits: "0a 1B"
     * gives {0x0A, 0x1B}. Other ASCII characters map to 0, and characters at or above 128 index
     * past the table and throw.
     */
    public static byte[] hexStringToBytes(final String input) {
        final byte[] nibbles = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        final byte[] acsii2Nibble = new byte[128];
        for (int i = 0; i < nibbles.length; i++) {
            acsii2Nibble[nibbles[i]] = (byte) i;
        }
        acsii2Nibble['A'] = acsii2Nibble['a'];
        acsii2Nibble['B'] = acsii2Nibble['b'];
        acsii2Nibble['C'] = acsii2Nibble['c'];
        acsii2Nibble['D'] = acsii2Nibble['d'];
        acsii2Nibble['E'] = acsii2Nibble['e'];
        acsii2Nibble['F'] = acsii2Nibble['f'];
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int rightIndex = input.length();
        // 删除右边的whitespace
        while (rightIndex > 0) {
            if (isWhitespace(input.charAt(rightIndex - 1))) {
                rightIndex--;
            } else {
                break;
            }
        }
        
        int i = 0;
        // Digits are consumed in pairs. With an odd count, the last low-digit read passes the
        // trimmed end, which throws when nothing follows.
        while (i < rightIndex) {
            // 找到有间隔部分的左边边界
            while (i < rightIndex && isWhitespace(input.charAt(i))) {
                i++;
            }
            final byte highNibble = acsii2Nibble[input.charAt(i++)];
            // 找到有间隔部分的右边边界
            while (i < rightIndex && isWhitespace(input.charAt(i))) {
                i++;
            }
            final byte lowNibble = acsii2Nibble[input.charAt(i++)];
            // 'a' then '1' gives (10 << 4) | 1 = 0xA1; write keeps the low eight bits.
            baos.write((highNibble << 4) | lowNibble);
        }
        return baos.toByteArray();
    }

    public static int getApiLevel() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static int readIntAt(byte[] b, int offset) {
        // Each shifted byte is masked to its own eight-bit slot, so sign extension from a negative
        // byte cannot spill into higher bits. {C0, A8, 01, 0A} at offset 0 gives 0x0A01A8C0.
        return b[offset + 0] & 0xFF
                | (b[offset + 1] << 8) & 0xFF00
                | (b[offset + 2] << 16) & 0xFF0000
                | + (b[offset + 3] << 24) & 0xFF000000;
    }

    /**
     * Mobile networks with the listed subtypes give the 3G suffix, and any other mobile subtype
     * gives 2G. Wi-Fi gives its own suffix. Any other type, or no active network, gives the empty
     * suffix.
     */
    public static String getNetworkSuffix(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            int networkType = networkInfo.getType();
            switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                int subtype = networkInfo.getSubtype();
                switch (subtype) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return NetworkSuffix.NETWORK_3G_SUFFIX;
                default :
                    return NetworkSuffix.NETWORK_2G_SUFFIX;
                }
            case ConnectivityManager.TYPE_WIFI:
                return NetworkSuffix.WIFI_SUFFIX;
            default:
                break;
            }
        }
        return NetworkSuffix.NONE_SUFFIX;
    }

    /**
     * Same classification as getNetworkSuffix, returning NET_ codes instead; no active network or
     * an unlisted type gives UNKNOW_NETWORK_TYPE.
     */
    public static int getNetworkType(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            int networkType = networkInfo.getType();
            switch (networkType) {
                case ConnectivityManager.TYPE_MOBILE:
                    int subtype = networkInfo.getSubtype();
                    switch (subtype) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            return NET_3G;
                        default :
                            return NET_2G;
                    }
                case ConnectivityManager.TYPE_WIFI:
                    return NET_WIFI;
                default:
                    break;
            }
        }
        return UNKNOW_NETWORK_TYPE;
    }

    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // An active network can exist without being connected, so its state is checked rather than
        // assumed.
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }
}
