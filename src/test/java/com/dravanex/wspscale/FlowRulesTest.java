/*
 * Checks, through the manager and StandInScale, the rules the module's jobs rest on. These cover
 * which unit code goes out under a support-info unit mask, which delete indexes survive, and which
 * register and visit failures each profile reports. They also cover which calls are refused before
 * anything is sent, and how OTA fails. Each test connects first, so its callbacks start empty.
 */
package com.dravanex.wspscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.standin.StandInScale;
import com.dravanex.wspscale.model.WspScaleSupportInfo;
import com.dravanex.wspscale.model.WspScaleUser;
import com.dravanex.wspscale.model.WspScaleWifiInfo;

import org.junit.Test;

import java.util.List;

/**
 * The rules the module's tasks rest on: unit codes, the delete mask, user failures, refusals and
 * OTA failures.
 */
public class FlowRulesTest extends ScaleHarness {

    /** The unit code sent for a unit under a support-info unit mask (null for no support info). */
    private int codeFor(WeightUnitEnum unit, Integer supportUnit) {
        WspScaleSupportInfo info = null;
        if (null != supportUnit) {
            info = new WspScaleSupportInfo();
            info.setSupportUnit(supportUnit);
        }
        // Set even when null, so the previous case's support info does not carry into this one.
        device.setWspScaleSupportInfo(info);
        manager.setScaleUnit(unit, device);
        idle();
        // unitCode is the last code StandInScale received. kg is 1 and lb is 2, as the connect and
        // setScaleUnit tests show.
        return scale.unitCode;
    }

    @Test
    public void unsupportedUnitsFallBackToLbThenKg() {
        connected(false);
        // With no support info, st goes out as lb, code 2.
        assertEquals(2, codeFor(WeightUnitEnum.UNIT_ST, null));
        // Mask 0b10001 lets st through as code 5. 0b00011 sends st and st-lb as lb, and 0b00001
        // sends st-lb and lb as kg.
        assertEquals(5, codeFor(WeightUnitEnum.UNIT_ST, 0b10001));
        assertEquals(2, codeFor(WeightUnitEnum.UNIT_ST, 0b00011));
        assertEquals(2, codeFor(WeightUnitEnum.UNIT_ST_LB, 0b00011));
        assertEquals(1, codeFor(WeightUnitEnum.UNIT_ST_LB, 0b00001));
        assertEquals(1, codeFor(WeightUnitEnum.UNIT_LB, 0b00001));
        // Jin falls to kg under 0b00011 but goes out as code 4 once 0b01001 sets bit 3.
        assertEquals(1, codeFor(WeightUnitEnum.UNIT_JIN, 0b00011));
        assertEquals(4, codeFor(WeightUnitEnum.UNIT_JIN, 0b01001));
    }

    @Test
    public void deleteMaskKeepsIndexesOneToEight() {
        connected(false);
        // Only 1 and 3 reach the mask. 9, 0 and -2 lie outside 1 to 8 and are dropped.
        manager.deleteUserList(List.of(1, 3, 9, 0, -2), device);
        idle();
        assertTrue(got("FFE2: 0505000A"));
    }

    @Test
    public void registerAndVisitFailuresAreReportedOnBothProfiles() {
        // Runs once per profile, with scale.maxUsers set to 1 so the second registration fails.
        // The disconnect at the end lets the next round connect afresh.
        for (boolean simple : new boolean[]{false, true}) {
            connected(simple);
            scale.maxUsers = 1;
            registered();
            registered();
            // Index 5 was never registered, and index 1 gets the wrong key 4321, so both visits
            // fail.
            manager.registerOrVisitUser(user(5, 1234, false, false), device);
            idle();
            manager.registerOrVisitUser(user(1, 4321, false, false), device);
            idle();
            scale.stepOn(70);
            idle();
            // The simple profile reports no visit success after registering, so its list is one
            // shorter. Only these first entries are compared, so what stepping on reports
            // afterwards is not checked.
            List<String> expected = simple
                    ? List.of("onRegisterUserSuccess", "onRegisterUserFail", "onVisitUserFail", "onVisitUserFail")
                    : List.of("onRegisterUserSuccess", "onVisitUserSuccess", "onRegisterUserFail", "onVisitUserFail", "onVisitUserFail");
            assertEquals(expected, names().subList(0, expected.size()));
            manager.disconnect(device.getMac());
            idle();
        }
    }

    @Test
    public void aFailedVisitLeavesMeasuringOff() {
        connected(false);
        manager.registerOrVisitUser(user(1, 1234, false, false), device);
        idle();
        // User 1 with key 1234 was never registered here, and stepping on after the failed visit
        // must give no measurement callbacks.
        scale.stepOn(70);
        idle();
        assertEquals(List.of("onVisitUserFail"), names());
    }

    @Test
    public void visitorsUseIndexAaAndKey9999() {
        connected(false);
        manager.registerOrVisitUser(user(3, 1, true, true), device);
        idle();
        // Index 3 and key 1 are replaced. The frame ends in 0F27, which is 9999 low byte first,
        // and the reported user has index 0xAA.
        assertTrue(got("2A9F: 02AA0F27"));
        assertEquals(0xAA, ((WspScaleUser) arg("onVisitUserSuccess", 1)).getIndex());
    }

    @Test
    public void invalidCallsAreRefused() throws Exception {
        discover(StandInScale.eightElectrode(MAC));
        // Refused for a null device and for a device that was found but not connected. A null
        // operation makes connect report nothing.
        assertFalse(manager.setWeightShow(true, null));
        assertFalse(manager.setWeightShow(true, device));
        manager.connect(device, null);
        idle();
        assertTrue(calls.stream().noneMatch(call -> call[0].equals("onConnected")));

        connected(false);
        // Each call breaks one precondition: an empty delete list, a negative OTA type, empty
        // firmware, a null unit, a null user, an empty SSID, or a null server URL. An empty
        // password still passes.
        assertFalse(manager.deleteUserList(List.of(), device));
        assertFalse(manager.applyBleOta(-1, new byte[10], device));
        assertFalse(manager.applyBleOta(0, new byte[0], device));
        assertFalse(manager.setScaleUnit(null, device));
        assertFalse(manager.registerOrVisitUser(null, device));
        assertFalse(manager.sendWifiInfo(ManagerJobsTest.wifi("", "secret"), device));
        WspScaleWifiInfo noServer = ManagerJobsTest.wifi("Home", "secret");
        noServer.setServerUrl(null);
        assertFalse(manager.sendWifiInfo(noServer, device));
        assertTrue(manager.sendWifiInfo(ManagerJobsTest.wifi("Home", ""), device));

        connected(true);
        // On the simple profile, identifyWeight is refused. applyBleOta returns true, yet no
        // callback follows.
        assertFalse(flow().identifyWeight(60.0));
        assertTrue(manager.applyBleOta(1, new byte[10], device));
        idle();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void otaFailsForALowBatteryOrADamagedSector() {
        connected(false);
        scale.lowBattery = true;
        manager.applyBleOta(2, ManagerJobsTest.firmware(10), device);
        idle();
        assertEquals(TaskResponseCode.BLE_OTA_FAIL_DUE_TO_LOW_BATTERY, arg("onBleOtaFail", 0));

        scale.lowBattery = false;
        // With sector 1 damaged, one progress report comes before the general BLE_OTA_FAIL rather
        // than the low-battery code.
        scale.corruptSector = 1;
        calls.clear();
        manager.applyBleOta(2, ManagerJobsTest.firmware(10000), device);
        idle();
        assertEquals(List.of("onBleOtaStart", "onBleOtaProgress", "onBleOtaFail"), names());
        assertEquals(TaskResponseCode.BLE_OTA_FAIL, arg("onBleOtaFail", 0));
    }
}
