/*
 * Builds raw advertising bytes by hand to check how WspScaleCheckUtil types them and how
 * WspScaleDevice.buildDevice reads the manufacturer payload. It includes adverts that must be
 * rejected.
 */
package com.dravanex.wspscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.dravanex.blecenter.base.LibraryDeviceType;
import com.dravanex.wspscale.model.WspScaleDevice;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

/**
 * How adverts are typed and read.
 */
public class ScanTypingTest extends ScaleHarness {

    /** An advert listing the services, with manufacturer data of that company and length. */
    private static ScanResult advert(int company, int length, int... services) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The AD length counts the type byte plus two bytes per UUID. Type 0x03 is the complete
        // list of 16-bit service UUIDs, each written low byte first, so 0x181D alone gives 03 03
        // 1D 18.
        out.write(1 + 2 * services.length);
        out.write(0x03);
        for (int service : services) {
            out.write(service);
            out.write(service >> 8);
        }
        // For manufacturer data, type 0xFF, the length counts the type byte, the two company bytes
        // (low byte first) and the payload.
        out.write(3 + length);
        out.write(0xFF);
        out.write(company);
        out.write(company >> 8);
        byte[] payload = new byte[length];
        // Payload bytes 0 and 1 come back as internal model 0AFF and byte 5 as firmware version 3.
        // All other bytes stay 0.
        payload[0] = 0x0A;
        payload[1] = (byte) 0xFF;
        payload[5] = 3;
        out.write(payload, 0, length);
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC),
                ScanRecord.parseFromBytes(out.toByteArray()), -50, 0);
    }

    @Test
    public void advertsAreTypedByServiceCompanyAndPayloadLength() {
        // 0x181D, the Weight Scale service, marks the full scale even when FFA0 is also listed.
        // FFA0 alone marks the simple scale.
        assertEquals(LibraryDeviceType.WSP_SCALE, WspScaleCheckUtil.checkScaleType(advert(0xFFFF, 15, 0x181D)));
        assertEquals(LibraryDeviceType.WSP_SCALE, WspScaleCheckUtil.checkScaleType(advert(0xFFFF, 15, 0xFFA0, 0x181D)));
        assertEquals(LibraryDeviceType.SIMPLE_WSP_SCALE, WspScaleCheckUtil.checkScaleType(advert(0xFFFF, 15, 0xFFA0)));
        // A 14-byte payload is one byte short of the 15 accepted above. Another company, or the
        // Battery service 0x180F, is rejected too.
        assertEquals(LibraryDeviceType.NOT_COMPANY, WspScaleCheckUtil.checkScaleType(advert(0xFFFF, 14, 0x181D)));
        assertEquals(LibraryDeviceType.NOT_COMPANY, WspScaleCheckUtil.checkScaleType(advert(0x1234, 19, 0x181D)));
        assertEquals(LibraryDeviceType.NOT_COMPANY, WspScaleCheckUtil.checkScaleType(advert(0xFFFF, 19, 0x180F)));
        assertEquals(LibraryDeviceType.NOT_COMPANY, WspScaleCheckUtil.checkScaleType(null));
        assertEquals("", WspScaleCheckUtil.decodeInternalModel(advert(0x1234, 19, 0x181D), LibraryDeviceType.NOT_COMPANY));

        // Passing a foreign advert to onDeviceAppear must give no callback.
        manager.onDeviceAppear(1, advert(0x1234, 19, 0x181D));
        idle();
        assertTrue(calls.isEmpty());
        assertNull(WspScaleDevice.buildDevice(advert(0xFFFF, 14, 0x181D)));
    }

    @Test
    public void aShortPayloadKeepsTheFieldsReadBeforeItEnds() {
        // A 16-byte payload still builds a device with the model and firmware read, and the
        // hardware version and fun division come back as 0.
        WspScaleDevice device = WspScaleDevice.buildDevice(advert(0xFFFF, 16, 0x181D));
        assertTrue(device.toString().contains("\"internalModel\": \"0AFF\""));
        assertEquals(3, device.getFirmwareVer());
        assertEquals(0, device.getHardwareVer());
        assertEquals(0, device.getFunDivision());
    }
}
