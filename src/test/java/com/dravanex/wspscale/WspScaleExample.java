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
import com.dravanex.wspscale.constant.RouterMode;
import com.dravanex.wspscale.constant.WspAlgorithm;
import com.dravanex.wspscale.model.WspScaleDevice;
import com.dravanex.wspscale.model.WspScaleUser;
import com.dravanex.wspscale.model.WspScaleWifiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an app does with the module, against the two stand-in scales, with Robolectric as the
 * Android host: mvn -B test -Dtest=WspScaleExample. Every listener callback is printed with its
 * data (a device as its MAC, except when it appears).
 */
@RunWith(RobolectricTestRunner.class)
public class WspScaleExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Permission checks made under Robolectric then find the two runtime Bluetooth permissions
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // Keyed by MAC and filled only by onDeviceAppear; a repeat appearance of the same MAC
        // replaces the stored device.
        Map<String, WspScaleDevice> found = new HashMap<>();
        Object printer = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WspScaleScanListener.class, WspScaleStatusListener.class, WspScaleDataListener.class,
                        WspScaleEventListener.class, WspScaleBleOtaListener.class},
                (proxy, method, args) -> {
                    StringBuilder line = new StringBuilder("  ").append(method.getName());
                    for (Object arg : args) {
                        // For onDeviceAppear each argument prints whole and is stored; the cast
                        // assumes every argument of that callback is a WspScaleDevice, else
                        // ClassCastException.
                        boolean appears = method.getName().equals("onDeviceAppear");
                        // In other callbacks a device prints as its MAC and anything else through
                        // toString. For example, a device and 70.05 print as two spaces, the
                        // method name, the MAC and 70.05.
                        line.append(' ').append(arg instanceof WspScaleDevice && !appears ? ((WspScaleDevice) arg).getMac() : arg);
                        if (appears) {
                            found.put(((WspScaleDevice) arg).getMac(), (WspScaleDevice) arg);
                        }
                    }
                    System.out.println(line);
                    // Null suits void callbacks; a listener method returning a primitive would
                    // make the proxy call throw NullPointerException.
                    return null;
                });

        WspScaleManager.init(app);
        WspScaleManager manager = WspScaleManager.getInstance(app);
        manager.setWspScaleScanListener((WspScaleScanListener) printer);
        manager.setWspScaleStatusListener((WspScaleStatusListener) printer);
        manager.setWspScaleDataListener((WspScaleDataListener) printer);
        manager.setWspScaleEventListener((WspScaleEventListener) printer);
        manager.setWspScaleBleOtaListener((WspScaleBleOtaListener) printer);

        for (StandInScale scale : List.of(StandInScale.eightElectrode("C4:00:00:00:00:01"), StandInScale.simple("C4:00:00:00:00:02"))) {
            System.out.println((scale.simple ? "== simple scale " : "== eight-electrode scale ") + scale.mac);
            scale.knowNetwork("Home", "secret");
            scale.advertise();
            // BleOperator passes each scan result to every DeviceManager registered with it. Its
            // false result, given when no LE scanner exists, is ignored here.
            BleOperator.startScan(app);
            idle();
            BleOperator.stopScan(app);
            // This is null when no appearance for this MAC was reported. The null is passed on,
            // and device.getMac() in the disconnect step would then throw.
            WspScaleDevice device = found.get(scale.mac);

            System.out.println("-- connect");
            Operation operation = new Operation();
            operation.setWeightUnit(WeightUnitEnum.UNIT_KG);
            manager.connect(device, operation);
            idle();

            System.out.println("-- register a user, who then steps on");
            // Male, age 30, height 175 and the eight-electrode algorithm, used for the simple
            // scale too; the remaining arguments are passed as shown.
            manager.registerOrVisitUser(WspScaleUser.buildWspScaleUser(Gender.MALE, 30, 175, WspAlgorithm.EIGHT_ELECTRODES,
                    0, 1234, false, false, true, false), device);
            idle();
            // The idle() before this lets the registration finish first; the one after delivers
            // the callbacks for the 70.05 measurement.
            scale.stepOn(70.05);
            idle();

            // The printed value is what the call returns at once; any answer from the scale shows
            // up as callbacks during the next idle().
            System.out.println("-- unit lb: " + manager.setScaleUnit(WeightUnitEnum.UNIT_LB, device));
            idle();

            WspScaleWifiInfo wifi = new WspScaleWifiInfo();
            wifi.setSsid("Home");
            wifi.setPassword("secret");
            wifi.setServerUrl("http://127.0.0.1:8080/scale");
            wifi.setOtaUrl("http://127.0.0.1:8080/ota");
            wifi.setEncryption("wpa2");
            wifi.setRouterMode(RouterMode.ROUTER_MODE_DEFAULT);
            System.out.println("-- Wi-Fi: " + manager.sendWifiInfo(wifi, device));
            idle();

            System.out.println("-- weight display: " + manager.setWeightShow(true, device));
            idle();

            byte[] firmware = new byte[10000];
            for (int i = 0; i < firmware.length; i++) {
                // Byte i is 7·i cut to its low eight bits, so i = 37 gives 259, stored as 3; the
                // pattern repeats every 256 bytes.
                firmware[i] = (byte) (i * 7);
            }
            System.out.println("-- BLE OTA of 10000 bytes: " + manager.applyBleOta(2, firmware, device));
            idle();

            System.out.println("-- delete user 1: " + manager.deleteUserList(List.of(1), device));
            idle();

            System.out.println("-- disconnect");
            manager.disconnect(device.getMac());
            idle();
            // No idle() follows. Whatever this call posts to the main looper runs during the next
            // pass's scan, or never after the last scale.
            System.out.println("-- a command after it: " + manager.setWeightShow(true, device));
        }
    }

    /**
     * Robolectric's paused main looper runs posts only when idled. idle() runs everything due now,
     * including posts made meanwhile, but not delayed ones, since the clock does not move.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
