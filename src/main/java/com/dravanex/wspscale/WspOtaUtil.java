/*
 * Computes the CRC-16 that OTA command frames and firmware sectors carry. It holds no state, and
 * the private constructor stops instances.
 */
package com.dravanex.wspscale;

/**
 * OTA工具类
 */
public final class WspOtaUtil {

    private WspOtaUtil() {
    }

    /**
     * CRC-16/XMODEM (polynomial 0x1021, initial 0, no reflection) of length bytes from offset, as
     * the OTA service 0x8018 checks its command frames and each firmware sector. For example,
     * "123456789" gives 0x31C3.
     */
    public static int crc(byte[] data, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            // The byte enters the top 8 bits because bits leave from the top, and & 0xFF stops a
            // negative byte from sign-extending.
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
