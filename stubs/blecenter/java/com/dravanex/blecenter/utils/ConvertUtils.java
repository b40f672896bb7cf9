// Stand-in for the maker's BLE core library (com.dravanex.blecenter), which no registry serves.
package com.dravanex.blecenter.utils;

import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Builds and reads the byte frames of the scale protocols. Bytes are read unsigned.
 */
public final class ConvertUtils {

    private ConvertUtils() {
    }

    public static int byte2Int(byte b) {
        return b & 0xFF;
    }

    public static int twoByte2Int(byte high, byte low) {
        return (byte2Int(high) << 8) | byte2Int(low);
    }

    /**
     * The raw value times the ratio, exact to the ratio's decimals: 1401 x 0.05 reads 70.05.
     */
    public static double twoByte2Double(byte high, byte low, double ratio) {
        return BigDecimal.valueOf(ratio).multiply(BigDecimal.valueOf(twoByte2Int(high, low))).doubleValue();
    }

    public static double byte2Double(byte b, double ratio) {
        return BigDecimal.valueOf(ratio).multiply(BigDecimal.valueOf(byte2Int(b))).doubleValue();
    }

    public static int byteHighFourBit2Int(byte b) {
        return (b >> 4) & 0x0F;
    }

    public static int byteLowFourBit2Int(byte b) {
        return b & 0x0F;
    }

    /**
     * The 16-bit short form of a Bluetooth base UUID, such as "181D".
     */
    public static String uuidClip(UUID uuid) {
        return String.format("%04X", (uuid.getMostSignificantBits() >>> 32) & 0xFFFF);
    }

    public static String bytes2HexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X ", b));
        }
        return builder.toString().trim();
    }

    public static String ascii2Str(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    public static byte[] str2Ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Decodes Base64 text, as the scale sends back the SSIDs the app sent it.
     */
    public static String base64Bytes2String(byte[] base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static byte[] int2TwoByte(int value, boolean littleEndian) {
        return int2Bytes(value, 2, littleEndian);
    }

    public static byte[] int2Bytes(int value, int length, boolean littleEndian) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[littleEndian ? i : length - 1 - i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    /**
     * Flattens Integers (one byte each), Bytes and byte arrays into one frame.
     */
    public static byte[] objectArrayConvertToByteArray(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof Integer) {
                out.write((Integer) part);
            } else if (part instanceof Byte) {
                out.write((Byte) part);
            } else if (part instanceof byte[]) {
                out.write((byte[]) part, 0, ((byte[]) part).length);
            } else {
                throw new IllegalArgumentException("not a frame part: " + part);
            }
        }
        return out.toByteArray();
    }

    /**
     * The frame with a last byte that is the sum of all its bytes.
     */
    public static byte[] cmdWithCheckSum(Object... parts) {
        return withSum(objectArrayConvertToByteArray(parts));
    }

    /**
     * The frame with the whole frame's length after the command byte and the sum last, so
     * [cmd, length, payload.., sum].
     */
    public static byte[] cmdWithCntCheckSum(Object... parts) {
        byte[] frame = objectArrayConvertToByteArray(parts);
        byte[] counted = new byte[frame.length + 1];
        counted[0] = frame[0];
        counted[1] = (byte) (frame.length + 2);
        System.arraycopy(frame, 1, counted, 2, frame.length - 1);
        return withSum(counted);
    }

    private static byte[] withSum(byte[] frame) {
        byte[] result = Arrays.copyOf(frame, frame.length + 1);
        int sum = 0;
        for (byte b : frame) {
            sum += b;
        }
        result[frame.length] = (byte) sum;
        return result;
    }

    @SafeVarargs
    public static List<Pair<Integer, Byte>> createMatchByteList(Pair<Integer, Byte>... matches) {
        return Arrays.asList(matches);
    }

    /**
     * Cuts bytes into a first chunk of firstLen and then chunks of otherLen; the last may be
     * shorter. No bytes give no chunks.
     */
    public static ArrayList<byte[]> splitArray(byte[] bytes, int firstLen, int otherLen) {
        ArrayList<byte[]> chunks = new ArrayList<>();
        int start = 0;
        int len = firstLen;
        while (start < bytes.length) {
            int end = Math.min(bytes.length, start + len);
            chunks.add(Arrays.copyOfRange(bytes, start, end));
            start = end;
            len = otherLen;
        }
        return chunks;
    }

    public static long getCurrentSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Local time as year (two bytes, low first), month 1-12, day, hour, minute, second and, when
     * asked, the weekday 1 (Monday) to 7 (Sunday).
     */
    public static byte[] utcYMDHMS2Bytes(long seconds, boolean withWeekday) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        byte[] time = objectArrayConvertToByteArray(int2TwoByte(calendar.get(Calendar.YEAR), true),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        if (!withWeekday) {
            return time;
        }
        int weekday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        return objectArrayConvertToByteArray(time, weekday);
    }

    /**
     * The inverse of utcYMDHMS2Bytes for its first 7 bytes, in seconds.
     */
    public static long bytesYMDHMS2Utc(byte[] time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(twoByte2Int(time[1], time[0]), byte2Int(time[2]) - 1, byte2Int(time[3]),
                byte2Int(time[4]), byte2Int(time[5]), byte2Int(time[6]));
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * A measure time later than now becomes now.
     */
    public static long fixMeasureTime(long seconds) {
        return Math.min(seconds, getCurrentSeconds());
    }

    /**
     * 0xFFFF marks a resistance the scale did not read; it becomes 0.
     */
    public static int fixResistance(int resistance) {
        return resistance == 0xFFFF ? 0 : resistance;
    }

    public static Calendar age2BirthDay(int age) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -age);
        return calendar;
    }
}
