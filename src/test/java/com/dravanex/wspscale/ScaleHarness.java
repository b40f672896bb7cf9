/*
 * Gives each test a fresh WspScaleManager whose five listeners are one recording proxy. Helpers
 * play an app's steps against StandInScale: discover, connect in kg, and register a user. Jobs and
 * callbacks run on the Robolectric main looper, so a step's effects appear only after idle().
 * names(), arg() and got() then read what was recorded, and flow() reaches into the manager by
 * reflection.
 */
package com.dravanex.wspscale;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.dravanex.blecenter.constant.Gender;
import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.opera.BleOperator;
import com.dravanex.standin.StandInScale;
import com.dravanex.wspscale.abstraction.listener.WspScaleBleOtaListener;
import com.dravanex.wspscale.abstraction.listener.WspScaleDataListener;
import com.dravanex.wspscale.abstraction.listener.WspScaleEventListener;
import com.dravanex.wspscale.abstraction.listener.WspScaleScanListener;
import com.dravanex.wspscale.abstraction.listener.WspScaleStatusListener;
import com.dravanex.wspscale.constant.WspAlgorithm;
import com.dravanex.wspscale.model.WspScaleDevice;
import com.dravanex.wspscale.model.WspScaleUser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An app's side of the tests: the manager with every listener recording its callbacks, and a
 * stand-in scale to find and connect to.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScaleHarness {
    static final String MAC = "C4:00:00:00:00:01";
    static final String SIMPLE_MAC = "C4:00:00:00:00:02";

    /** Each callback as "name" with its arguments. */
    final List<Object[]> calls = new ArrayList<>();
    Application app;
    WspScaleManager manager;
    StandInScale scale;
    WspScaleDevice device;

    @Before
    public void startManager() throws Exception {
        // Clears the singleton so every test builds its own manager. Otherwise the previous test's
        // devices and listeners would remain.
        Field instance = WspScaleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Grants the Bluetooth connect and scan permissions before the manager is set up.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        WspScaleManager.init(app);
        manager = WspScaleManager.getInstance(app);
        // One proxy implements all five listener interfaces. Each call on any of them adds {method
        // name, args} to calls in arrival order, and args is null for a callback without
        // parameters.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WspScaleScanListener.class, WspScaleStatusListener.class, WspScaleDataListener.class,
                        WspScaleEventListener.class, WspScaleBleOtaListener.class},
                (proxy, method, args) -> calls.add(new Object[]{method.getName(), args}));
        manager.setWspScaleScanListener((WspScaleScanListener) listener);
        manager.setWspScaleStatusListener((WspScaleStatusListener) listener);
        manager.setWspScaleDataListener((WspScaleDataListener) listener);
        manager.setWspScaleEventListener((WspScaleEventListener) listener);
        manager.setWspScaleBleOtaListener((WspScaleBleOtaListener) listener);
    }

    static void idle() {
        // Runs what is queued on the main looper. Tests call it after every step, because jobs and
        // callbacks happen only when it runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scale advertises and the app scans: the device the module reported. */
    WspScaleDevice discover(StandInScale standIn) {
        scale = standIn;
        scale.advertise();
        BleOperator.startScan(app);
        idle();
        // calls is not cleared first, so earlier appearances count too. The last onDeviceAppear
        // with this MAC wins, and if none matches, device keeps its previous value.
        for (Object[] call : calls) {
            Object appeared = ((Object[]) call[1])[0];
            if (call[0].equals("onDeviceAppear") && ((WspScaleDevice) appeared).getMac().equals(standIn.mac)) {
                device = (WspScaleDevice) appeared;
            }
        }
        return device;
    }

    /** Finds and connects to a stand-in of the kind, in kg, and clears the callbacks so far. */
    void connected(boolean simple) {
        discover(simple ? StandInScale.simple(SIMPLE_MAC) : StandInScale.eightElectrode(MAC));
        manager.connect(device, operation(WeightUnitEnum.UNIT_KG));
        idle();
        // Drops the scan and connect callbacks so a test sees only its own.
        calls.clear();
    }

    /** Registers a user (key 1234) who is then visited; the scale gives index 1 first. */
    void registered() {
        // Asks for index 0 with the register flag set. The scale assigns the index, and later
        // visits must match key 1234.
        manager.registerOrVisitUser(user(0, 1234, true, false), device);
        idle();
    }

    /** The scale received this frame, written as "UUID16: HEX". */
    boolean got(String frame) {
        return scale.received.contains(frame);
    }

    static Operation operation(WeightUnitEnum unit) {
        Operation operation = new Operation();
        operation.setWeightUnit(unit);
        return operation;
    }

    /**
     * Every user shares the same gender, the 30 and 175 values and the eight-electrode algorithm.
     * Only the index, the key and the register and visitor flags vary.
     */
    static WspScaleUser user(int index, int key, boolean register, boolean visitor) {
        return WspScaleUser.buildWspScaleUser(Gender.MALE, 30, 175, WspAlgorithm.EIGHT_ELECTRODES, index, key,
                false, false, register, visitor);
    }

    /** The names of the callbacks so far, in order. */
    List<String> names() {
        List<String> names = new ArrayList<>();
        for (Object[] call : calls) {
            names.add((String) call[0]);
        }
        return names;
    }

    /** An argument of the last callback of that name, or null. */
    Object arg(String name, int at) {
        // Searches from the end, so the latest call of that name is the one read.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(name)) {
                return ((Object[]) calls.get(i)[1])[at];
            }
        }
        return null;
    }

    /** The flow controller of the executor the manager built for the device. */
    WspFlowController flow() throws Exception {
        // Call this after connected(). The executor is looked up by the device's MAC in a map
        // declared on the manager's superclass, and a missing entry makes the next field lookup
        // throw.
        Field map = manager.getClass().getSuperclass().getDeclaredField("mDeviceMap");
        map.setAccessible(true);
        Object executor = ((Map<?, ?>) map.get(manager)).get(device.getMac());
        // mFlowController is declared on the executor's superclass, so renaming either field
        // breaks these lookups with NoSuchFieldException.
        Field flow = executor.getClass().getSuperclass().getDeclaredField("mFlowController");
        flow.setAccessible(true);
        return (WspFlowController) flow.get(executor);
    }
}
