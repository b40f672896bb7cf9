/*
 * Runs each app-facing job through WspScaleManager against StandInScale. It checks the callback
 * names in order, their arguments, and the frames the scale received, written as UUID16: HEX.
 * Tests that loop over both profiles disconnect at the end of each round so the next round can
 * connect. The static wifi and firmware helpers are shared with FlowRulesTest.
 */
package com.dravanex.wspscale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.opera.BleOperator;
import com.dravanex.standin.StandInScale;
import com.dravanex.wspscale.constant.RouterMode;
import com.dravanex.wspscale.constant.WspScaleDataType;
import com.dravanex.wspscale.model.WspScaleData;
import com.dravanex.wspscale.model.WspScaleUser;
import com.dravanex.wspscale.model.WspScaleWifiInfo;

import org.junit.Test;

import java.util.List;

/**
 * What an app does with the module, each task started through WspScaleManager as an app starts it.
 */
public class ManagerJobsTest extends ScaleHarness {

    @Test
    public void discoverReportsBothKindsWithTheirAdvertisedInfo() {
        discover(StandInScale.eightElectrode(MAC));
        // The internal model and firmware version are read from the advert's manufacturer data.
        // ScanTypingTest's advert yields the same 0AFF and 3.
        assertTrue(device.toString().contains("\"internalModel\": \"0AFF\", \"libDeviceType\": \"WSP_SCALE\""));
        assertEquals(3, device.getFirmwareVer());
        assertTrue(device.isSupportEight() && device.isSupportOverwriteResistance() && device.isSupportBleOta());

        discover(StandInScale.simple(SIMPLE_MAC));
        assertTrue(device.isSimpleWspScale());
        assertEquals(SIMPLE_MAC, device.getMac());
    }

    @Test
    public void connectSyncsTimeReadsSupportInfoAndSetsTheUnitOnBothProfiles() {
        for (boolean simple : new boolean[]{false, true}) {
            discover(simple ? StandInScale.simple(SIMPLE_MAC) : StandInScale.eightElectrode(MAC));
            // Drops the scan callbacks, so names() holds only the connect sequence.
            calls.clear();
            manager.connect(device, operation(WeightUnitEnum.UNIT_KG));
            idle();
            // Both profiles give the same three callbacks in the same order, with the unit set
            // before interaction is allowed.
            assertEquals(List.of("onConnected", "onSetUnitResult", "onDeviceAllowInteract"), names());
            assertEquals(TaskResponseCode.SUCCESS, arg("onDeviceAllowInteract", 0));
            assertEquals(1, scale.unitCode);
            if (simple) {
                // The simple scale reports hold-baby support and receives its first frame on FFA1.
                assertTrue(device.getWspScaleSupportInfo().isSupportHoldBabyMode());
                assertTrue(scale.received.get(0).startsWith("FFA1: A00A"));
            } else {
                assertEquals(0b10111, device.getWspScaleSupportInfo().getSupportUnit());
                // The eight-electrode scale first gets a write on 2A2B, the standard Current Time
                // characteristic, and then FFE2 10010011.
                assertTrue(scale.received.get(0).startsWith("2A2B: "));
                assertEquals("FFE2: 10010011", scale.received.get(1));
            }
            manager.disconnect(device.getMac());
            idle();
        }
    }

    @Test
    public void listenersClearedWhileTheirCallbacksWaitGetTheEventsAlreadyPosted() {
        scale = StandInScale.eightElectrode(MAC);
        // Scans here without discover, so the appearance is still queued when the scan listener is
        // cleared.
        scale.advertise();
        BleOperator.startScan(app);
        manager.setWspScaleScanListener(null);
        idle();
        // An event posted before its listener was cleared still reaches that listener. The same
        // holds for onDisconnected below.
        assertEquals(List.of("onDeviceAppear"), names());
        connected(false);
        manager.disconnect(MAC);
        manager.setWspScaleStatusListener(null);
        idle();
        assertEquals(List.of("onDisconnected"), names());
    }

    @Test
    public void disconnectReportsAndLaterCommandsAreRefused() {
        connected(false);
        manager.disconnect(device.getMac());
        idle();
        assertEquals(List.of("onDisconnected"), names());
        // After disconnecting, the manager refuses commands for the device by returning false.
        assertFalse(manager.setWeightShow(true, device));
    }

    @Test
    public void registerTakesTheIndexTheScaleAssignsThenVisitsOnBothProfiles() {
        for (boolean simple : new boolean[]{false, true}) {
            connected(simple);
            registered();
            WspScaleUser user = (WspScaleUser) arg("onRegisterUserSuccess", 1);
            // The request asked for index 0. The reported user carries index 1, which the scale
            // assigned, and no longer needs registering.
            assertEquals(1, user.getIndex());
            assertFalse(user.isNeedRegister());
            assertEquals(simple ? List.of("onRegisterUserSuccess") : List.of("onRegisterUserSuccess", "onVisitUserSuccess"), names());
            // D204 is key 1234 (0x04D2) low byte first. The eight-electrode profile writes it to
            // 2A9F for both register and visit, and the simple profile sends one FFA1 frame.
            assertTrue(simple ? got("FFA1: A20D0100D20400D6061E070087") : got("2A9F: 01D204") && got("2A9F: 0201D204"));
            manager.disconnect(device.getMac());
            idle();
        }
    }

    @Test
    public void measuringDeliversLiveDataThenStoredRecordsThenTheResult() {
        for (boolean simple : new boolean[]{false, true}) {
            connected(simple);
            registered();
            calls.clear();
            // At 70.05 kg the expected order is two live weights, a fat reading and a heart
            // reading, then the stored records and the result.
            scale.stepOn(70.05);
            idle();
            assertEquals(List.of("onGetRealTimeData", "onGetRealTimeData", "onGetMeasuringFatData", "onGetMeasuringHeartData",
                    "onGetStorageData", "onGetMeasureEndData"), names());
            assertEquals(70.05, ((WspScaleData) arg("onGetRealTimeData", 0)).getWeight(), 0);
            List<?> stored = (List<?>) arg("onGetStorageData", 0);
            assertEquals(1, stored.size());
            assertEquals(70.55, ((WspScaleData) stored.get(0)).getWeight(), 0);
            WspScaleData end = (WspScaleData) arg("onGetMeasureEndData", 0);
            assertEquals(WspScaleDataType.MEASURE_END, end.getDataType());
            assertEquals(1, end.getUserIndex());
            assertEquals(22.9, end.getBmi(), 0);
            assertEquals(18.1, end.getBodyFat(), 0);
            // leftFoot20 and the original-resistance flag come only on the eight-electrode
            // profile. The simple profile leaves 0 and false.
            assertEquals(simple ? 0 : 320.0, end.getLeftFoot20(), 0);
            assertEquals(!simple, end.isHasOriginEightRes());
            manager.disconnect(device.getMac());
            idle();
        }
    }

    @Test
    public void deleteUsersReportsSuccessAndFailure() {
        connected(false);
        registered();
        calls.clear();
        assertTrue(manager.deleteUserList(List.of(1), device));
        idle();
        // Deleting index 1 a second time fails, because the first call removed it.
        assertTrue(manager.deleteUserList(List.of(1), device));
        idle();
        assertEquals(List.of("onDeleteUserSuccess", "onDeleteUserFail"), names());
    }

    @Test
    public void setUnitSendsTheUnitCode() {
        connected(true);
        assertTrue(manager.setScaleUnit(WeightUnitEnum.UNIT_LB, device));
        idle();
        assertEquals(2, scale.unitCode);
        assertEquals(List.of("onSetUnitResult", "onDeviceAllowInteract"), names());
    }

    @Test
    public void wifiPairingSendsTheSectionsAndReportsTheResult() {
        for (boolean simple : new boolean[]{false, true}) {
            connected(simple);
            scale.knowNetwork("Home", "secret");
            // StandInScale knows Home with secret, so the first pairing succeeds and the wrong
            // password fails. Both calls still return true because the info is valid.
            assertTrue(manager.sendWifiInfo(wifi("Home", "secret"), device));
            idle();
            assertTrue(manager.sendWifiInfo(wifi("Home", "wrong"), device));
            idle();
            assertEquals(List.of("onStartPairNet", "onPairNetSuccess", "onStartPairNet", "onPairNetFail"), names());
            // The same section frames go to FFA3 on the simple profile and to FFE2 on the
            // eight-electrode one.
            String channel = simple ? "FFA3: " : "FFE2: ";
            assertTrue(got(channel + "620C01534739745A513D3DDB"));
            assertTrue(got(channel + "7504017A"));
            manager.disconnect(device.getMac());
            idle();
        }
    }

    @Test
    public void weightDisplayIsSentToTheScale() {
        connected(false);
        assertTrue(manager.setWeightShow(false, device));
        idle();
        assertTrue(got("FFE2: 14010015"));
    }

    @Test
    public void bleOtaSendsEverySectorAndFinishes() {
        connected(false);
        byte[] firmware = firmware(10000);
        // Type 2 with 10000 bytes gives one start, four progress reports and one finish.
        assertTrue(manager.applyBleOta(2, firmware, device));
        idle();
        assertEquals(List.of("onBleOtaStart", "onBleOtaProgress", "onBleOtaProgress", "onBleOtaProgress",
                "onBleOtaProgress", "onBleOtaFinish"), names());
        // calls.get(3) is the third progress report, which carries 66. The last report carries
        // 100.
        assertEquals(66, ((Object[]) calls.get(3)[1])[0]);
        assertEquals(100, arg("onBleOtaProgress", 0));
        // The scale's reassembled bytes equal those sent, so no sector was lost, repeated or
        // reordered.
        assertArrayEquals(firmware, scale.firmware.toByteArray());
    }

    /**
     * Fills every field checkValid requires, with local URLs and wpa2, so callers vary only the
     * SSID and password.
     */
    static WspScaleWifiInfo wifi(String ssid, String password) {
        WspScaleWifiInfo wifi = new WspScaleWifiInfo();
        wifi.setSsid(ssid);
        wifi.setPassword(password);
        wifi.setServerUrl("http://localhost/scale");
        wifi.setOtaUrl("http://localhost/ota");
        wifi.setEncryption("wpa2");
        wifi.setRouterMode(RouterMode.ROUTER_MODE_DEFAULT);
        return wifi;
    }

    /**
     * Each byte is i * 7 cut to 8 bits: for example, i = 37 gives 259, stored as 3. Neighbouring
     * bytes differ, so a shifted or dropped byte breaks assertArrayEquals.
     */
    static byte[] firmware(int length) {
        byte[] firmware = new byte[length];
        for (int i = 0; i < length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        return firmware;
    }
}
