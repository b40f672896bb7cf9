/*
 * Reaches the WspFlowController through ScaleHarness.flow and judges each call by the frames
 * StandInScale received, the callbacks recorded and, where there is no callback, the WspScale log.
 * Each call returns at once, and its frames and results appear only after idle runs the main
 * looper.
 */
package com.dravanex.wspscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravanex.blecenter.model.EightResistanceData;
import com.dravanex.wspscale.constant.RouterMode;
import com.dravanex.wspscale.model.WspScaleData;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The public calls of the control interfaces that no manager method starts, on the flow
 * controller of the executor the manager built for a connected eight-electrode scale with a
 * registered user.
 */
public class FlowControllerJobsTest extends ScaleHarness {

    /**
     * Needs a connected eight-electrode scale with registered user 1. Clearing the calls makes
     * each test's names() start with its own callbacks.
     */
    private WspFlowController userOnScale() throws Exception {
        connected(false);
        registered();
        calls.clear();
        return flow();
    }

    @Test
    public void identifyWeightIsAnsweredForAKnownUser() throws Exception {
        // True only means the job was accepted. The success callback appears after idle.
        assertTrue(userOnScale().identifyWeight(60.0));
        idle();
        assertEquals(List.of("identifyWeightSuccess"), names());
        assertTrue(got("FFE2: 0701B004BC"));
    }

    @Test
    public void overwriteEightResistanceSendsBothHalves() throws Exception {
        EightResistanceData data = new EightResistanceData();
        data.setWeight(70.0);
        data.setResistanceLF20(512.34);
        data.setResistanceT100(20.0);
        assertTrue(userOnScale().overwriteEightResistance(data));
        idle();
        // The expected order puts an identify success before the overwrite success.
        assertEquals(List.of("identifyWeightSuccess", "overwriteEightResistanceSuccess"), names());
        // The two halves go out as separate frames starting with 1721 and 1722, and only their
        // starts are compared.
        assertTrue(scale.received.stream().anyMatch(f -> f.startsWith("FFE2: 1721010314")));
        assertTrue(scale.received.stream().anyMatch(f -> f.startsWith("FFE2: 1722010000000000000000C800")));
    }

    @Test
    public void adjustedVisitorDataIsSentInTenths() throws Exception {
        WspScaleData visitor = new WspScaleData();
        visitor.setBodyFat(20.0);
        visitor.setBmi(22.0);
        visitor.setMuscle(40);
        visitor.setWeight(70);
        userOnScale().sendWspAdjustVisitorData(visitor);
        idle();
        assertTrue(got("FFE2: 16C800DC001801D3"));
    }

    @Test
    public void readSnReadsTheSerialNumber() throws Exception {
        userOnScale().readSn();
        idle();
        // readSn has no callback, so the serial number is checked at the end of a WspScale log
        // message.
        assertTrue(ShadowLog.getLogsForTag("WspScale").stream().anyMatch(log -> log.msg.endsWith("SNC40000000001")));
    }

    @Test
    public void resetHeartRateAndFatSwitchesAreSent() throws Exception {
        WspFlowController flow = userOnScale();
        // All three jobs are queued before a single idle, and each must send its own frame.
        flow.reset();
        flow.setHeartRateControl(true);
        flow.setMeasureFatAndIndicatorShow(1, false, true);
        idle();
        assertTrue(got("FFE2: 11010012"));
        assertTrue(got("FFE2: 15000015"));
        assertTrue(got("FFE2: 1300010115"));
    }

    @Test
    public void scanWifiAcksEachSsidAndTheEnd() throws Exception {
        WspFlowController flow = userOnScale();
        scale.knowNetwork("Home", "secret").knowNetwork("Office with a long name", "x");
        flow.scanWifi(RouterMode.ROUTER_MODE_DEFAULT);
        idle();
        // Two known networks give three copies of the same 5704015C frame, and 5904015E comes
        // once.
        assertEquals(3, scale.received.stream().filter(f -> f.equals("FFE2: 5704015C")).count());
        assertTrue(got("FFE2: 5904015E"));
        // The long SSID must reach the log whole, in WspScaleWifiInfo.toString's layout.
        assertTrue(ShadowLog.getLogsForTag("WspScale").stream().anyMatch(log -> log.msg.contains("\"ssid\": \"Office with a long name\"")));
    }
}
