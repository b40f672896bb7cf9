/*
 * Feeds WspScaleDecoder zero-filled frames on the discovered eight-electrode device. It checks how
 * many packets complete a record and which measure mode and data type come out of given flag
 * bytes. Only storedRecordsAreDeliveredOnceBeforeTheirResult goes through the manager, stepping
 * StandInScale on twice.
 */
package com.dravanex.wspscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravanex.standin.StandInScale;
import com.dravanex.wspscale.constant.WspMeasureModeType;
import com.dravanex.wspscale.constant.WspScaleDataType;
import com.dravanex.wspscale.model.WspScaleData;

import org.junit.Test;

import java.util.List;

/**
 * How the decoder puts records together and reads the measuring modes.
 */
public class DecoderRulesTest extends ScaleHarness {

    /** Packets, counting the final 2A9D frame, until the decoder gives a record; -1 for none. */
    private int packetsFor(int scaleDivision, int funDivision) {
        // The divisions live on the shared device, so each call overwrites the values from the
        // previous call.
        device.setScaleDivision(scaleDivision);
        device.setFunDivision(funDivision);
        // A new decoder for each count, so no partial record carries over from the previous case.
        WspScaleDecoder decoder = new WspScaleDecoder();
        byte[] finalFrame = new byte[18];
        finalFrame[0] = 0x20;
        // The final frame alone, with 0x20 in byte 0, must not complete a record yet. It counts as
        // packet 1, which is why the loop starts at 2.
        assertNull(decoder.decodeWeightData(finalFrame, device));
        // Gives up after seven indicator packets, numbered 2 to 8.
        for (int packets = 2; packets < 9; packets++) {
            if (null != decoder.decodeIndicatorData(new byte[20], device)) {
                return packets;
            }
        }
        return -1;
    }

    @Test
    public void standardRecordsTakeThreeFourOrFivePacketsAndSimpleOnesThree() {
        discover(StandInScale.eightElectrode(MAC));
        // Worked: scale division 0 with fun division 0x80 needs 3 packets, scale division 0x10
        // alone needs 4, and both together need 5.
        assertEquals(3, packetsFor(0, 0x80));
        assertEquals(4, packetsFor(0x10, 0));
        assertEquals(5, packetsFor(0x10, 0x80));

        WspScaleDecoder decoder = new WspScaleDecoder();
        byte[] a4 = new byte[16];
        a4[2] = 0x08;
        // An A4 frame with 0x08 in byte 2 opens a simple record. The first A5 gives nothing, and
        // the second closes the record as MEASURE_END, three packets in all.
        assertNull(decoder.decodeSimple0xA4(a4, device));
        assertNull(decoder.decodeSimple0xA5(new byte[20], device));
        assertEquals(WspScaleDataType.MEASURE_END, decoder.decodeSimple0xA5(new byte[20], device).getDataType());
    }

    @Test
    public void storedRecordsAreDeliveredOnceBeforeTheirResult() {
        connected(false);
        registered();
        scale.stepOn(70);
        idle();
        calls.clear();
        scale.stepOn(71);
        idle();
        List<?> stored = (List<?>) arg("onGetStorageData", 0);
        assertEquals(1, stored.size());
        assertEquals(71.5, ((WspScaleData) stored.get(0)).getWeight(), 0);
        // Storage data must be the second-last callback, directly before the result.
        assertEquals(names().size() - 2, names().indexOf("onGetStorageData"));
    }

    @Test
    public void measuringModesAndTypesFollowTheFlags() {
        discover(StandInScale.eightElectrode(MAC));
        WspScaleDecoder decoder = new WspScaleDecoder();
        byte[] a4 = new byte[16];
        a4[2] = 0x10;
        assertEquals(WspMeasureModeType.PREGNANT_MODE, decoder.decodeSimple0xA4(a4, device).getMeasureModeType());
        a4[2] = 0x31;
        WspScaleData holdBaby = decoder.decodeSimple0xA4(a4, device);
        assertEquals(WspMeasureModeType.HOLD_BABY_MODE, holdBaby.getMeasureModeType());
        assertEquals(WspScaleDataType.MEASURING_FAT, holdBaby.getDataType());

        byte[] weight = new byte[18];
        weight[0] = (byte) 0xC0;
        weight[15] = 1;
        // Bytes 16 and 17 are read low byte first: 0x012C is 300, which gives a left weight of
        // 30.0 in tenths.
        weight[16] = 0x2C;
        weight[17] = 0x01;
        WspScaleData pregnant = decoder.decodeWeightData(weight, device);
        assertEquals(WspScaleDataType.MEASURING_HEART, pregnant.getDataType());
        assertEquals(WspMeasureModeType.PREGNANT_MODE, pregnant.getMeasureModeType());
        assertEquals(30.0, pregnant.getLeftWeight(), 0);
        // A 17-byte weight frame, one byte shorter than the one above, reads as normal mode.
        assertEquals(WspMeasureModeType.NORMAL_MODE, decoder.decodeWeightData(new byte[17], device).getMeasureModeType());
    }
}
