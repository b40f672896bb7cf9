// Stand-in for a WSP body-composition scale (the device), for tests and the example only. It runs
// on Robolectric's Bluetooth shadows and answers what the app writes, computing each answer from
// the bytes it got. It is a plain stand-in, not a model of real firmware.
package com.dravanex.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Two kinds: a standard eight-electrode scale (0x181D, 0x181B, 0x1805, 0x181C, 0x180A, 0x8018,
 * 0xFFE0) and a simple scale (0xFFA0 with FFA1..FFA4).
 */
@SuppressWarnings("deprecation")
public class StandInScale {
    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    private static final int INDICATE = BluetoothGattCharacteristic.PROPERTY_INDICATE;
    private static final UUID CCC = uuid(0x2902);
    private static final int VISITOR_INDEX = 0xAA;
    private static final int VISITOR_KEY = 9999;

    public final String mac;
    public final boolean simple;
    /**
     * Bit i set: unit code i + 1 (1 kg, 2 lb, 3 st:lb, 4 jin, 5 st) can be shown.
     */
    public int unitMask = 0b00011;
    public int maxUsers = 8;
    /** Refuses OTA for a low battery. */
    public boolean lowBattery;
    /** A sector that arrives damaged (one bit flipped), so its CRC fails; -1 for none. */
    public int corruptSector = -1;
    /** Every frame the app wrote, as "UUID16: hex". */
    public final List<String> received = new ArrayList<>();
    /** The firmware bytes of every sector that checked. */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    public int unitCode;

    private final Map<String, String> networks = new LinkedHashMap<>();
    private final Map<Integer, int[]> users = new HashMap<>(); // index -> key, gender (0 man), age, height
    private int[] visited;
    private int visitedIndex;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final Map<Integer, ByteArrayOutputStream> wifiSections = new HashMap<>();
    private final List<byte[]> pendingSsidFrames = new ArrayList<>();
    private final ByteArrayOutputStream sector = new ByteArrayOutputStream();

    private StandInScale(String mac, boolean simple) {
        this.mac = mac;
        this.simple = simple;
    }

    public static StandInScale eightElectrode(String mac) {
        StandInScale scale = new StandInScale(mac, false);
        scale.unitMask = 0b10111;
        return scale;
    }

    public static StandInScale simple(String mac) {
        return new StandInScale(mac, true);
    }

    /**
     * A Wi-Fi network the scale can join and finds when it scans.
     */
    public StandInScale knowNetwork(String ssid, String password) {
        networks.put(ssid, password);
        return this;
    }

    /**
     * Starts advertising (seen by scans started after this) and accepts the app's connection.
     */
    public void advertise() {
        BluetoothAdapter adapter = ((BluetoothManager) context().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(simple ? "Simple WSP" : "WSP Eight");
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advert()), -60, 0));
    }

    /**
     * Flags, the service UUID list, the name, and the company's data: internal model, user
     * count, versions, OTA type, feature bits, hardware version and function bits.
     */
    private byte[] advert() {
        int service = simple ? 0xFFA0 : 0x181D;
        byte[] name = (simple ? "Simple WSP" : "WSP Eight").getBytes(StandardCharsets.US_ASCII);
        byte[] data = {0x0A, (byte) (simple ? 0xA0 : 0xFF), 0, (byte) users.size(), 0, 3, 2,
                (byte) (simple ? 0 : 1), (byte) (simple ? 0x80 : 0x96), 0, 0, 0, 0, 0, 0, 0, 1, 0,
                (byte) (simple ? 0x04 : 0x8C)};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) service, (byte) (service >> 8)}, 0, 7);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        out.write(data.length + 3);
        out.write(0xFF);
        out.write(0xFF);
        out.write(0xFF);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        characteristics.clear();
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                characteristics.put(c.getUuid(), c);
                shadow.allowCharacteristicNotification(c);
            }
        }
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                onWrite(c.getUuid(), value);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(mac));
    }

    private List<BluetoothGattService> services() {
        List<BluetoothGattService> services = new ArrayList<>();
        if (simple) {
            services.add(service(0xFFA0, 0xFFA1, WRITE, 0xFFA2, NOTIFY, 0xFFA3, WRITE, 0xFFA4, NOTIFY));
            return services;
        }
        services.add(service(0x181D, 0x2A9D, INDICATE, 0x2A9E, READ));
        services.add(service(0x181B, 0x2A9C, INDICATE, 0x2A9B, READ));
        services.add(service(0x1805, 0x2A2B, READ | WRITE | NOTIFY));
        services.add(service(0x181C, 0x2A8C, READ | WRITE, 0x2A80, READ | WRITE, 0x2A85, READ | WRITE,
                0x2A8E, READ | WRITE, 0x2A9F, WRITE | INDICATE, 0x2AFF, READ | WRITE));
        services.add(service(0x180A, 0x2A25, READ));
        services.add(service(0x8018, 0x8020, WRITE | NOTIFY, 0x8021, READ | NOTIFY, 0x8022, WRITE | NOTIFY,
                0x8023, WRITE | NOTIFY));
        services.add(service(0xFFE0, 0xFFE1, READ | NOTIFY, 0xFFE2, WRITE));
        services.get(4).getCharacteristic(uuid(0x2A25)).setValue(("SN" + mac.replace(":", "")).getBytes(StandardCharsets.US_ASCII));
        return services;
    }

    private static BluetoothGattService service(int uuid16, int... characteristicsAndProperties) {
        BluetoothGattService service = new BluetoothGattService(uuid(uuid16), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < characteristicsAndProperties.length; i += 2) {
            int properties = characteristicsAndProperties[i + 1];
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(characteristicsAndProperties[i]), properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((properties & (NOTIFY | INDICATE)) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(c);
        }
        return service;
    }

    private static UUID uuid(int uuid16) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", uuid16));
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    // ---- what the app writes ----

    private void onWrite(UUID uuid, byte[] v) {
        int uuid16 = (int) ((uuid.getMostSignificantBits() >>> 32) & 0xFFFF);
        received.add(String.format("%04X: %s", uuid16, hex(v)));
        switch (uuid16) {
            case 0xFFE2:
                if (v[0] >= 0x55) {
                    onWifi(v, 0xFFE1);
                } else {
                    onCommand(v);
                }
                break;
            case 0xFFA1:
                onSimpleCommand(v);
                break;
            case 0xFFA3:
                onWifi(v, 0xFFA4);
                break;
            case 0x2A9F:
                onUserControl(v);
                break;
            case 0x2A8C:
                setVisited(1, v[0]);
                break;
            case 0x2A80:
                setVisited(2, v[0]);
                break;
            case 0x2A8E:
                setVisited(3, u16(v, 0));
                break;
            case 0x8022:
                onOtaCommand(v);
                break;
            case 0x8020:
                onOtaData(v);
                break;
            default:
                break; // time, birthday and method are kept, not answered
        }
    }

    private void setVisited(int field, int value) {
        if (null != visited) {
            visited[field] = value;
        }
    }

    /** Standard commands on FFE2: [cmd, payload.., sum]; answers on FFE1 as [0x20, cmd, result, ..]. */
    private void onCommand(byte[] v) {
        int cmd = v[0];
        switch (cmd) {
            case 0x10:
                send(0xFFE1, 0x20, 0x10, unitMask, 1, 1, 1, 1, 1, 0);
                break;
            case 0x03:
                unitCode = v[2];
                send(0xFFE1, 0x20, 0x03, hasUnit(unitCode) ? 1 : 0);
                break;
            case 0x05:
                send(0xFFE1, 0x20, 0x05, deleteUsers(u16(v, 1)) ? 0 : 1);
                break;
            case 0x07:
                send(0xFFE1, 0x20, 0x07, users.containsKey((int) v[1]) ? 0 : 1);
                break;
            case 0x17:
                send(0xFFE1, 0x20, 0x17, users.containsKey((int) v[2]) ? (int) v[1] : 0);
                break;
            case 0x12:
                send(0xFFE1, 0x20, 0x12, lowBattery ? 2 : 1);
                break;
            default:
                send(0xFFE1, 0x20, cmd, 1);
                break;
        }
    }

    private boolean hasUnit(int code) {
        return code >= 1 && code <= 5 && ((unitMask >> (code - 1)) & 1) == 1;
    }

    private boolean deleteUsers(int mask) {
        boolean any = false;
        for (int i = 1; i <= 8; i++) {
            if (((mask >> (i - 1)) & 1) == 1 && null != users.remove(i)) {
                any = true;
            }
        }
        return any;
    }

    /** 0x2A9F: [0x01, key] registers, [0x02, index, key] visits. */
    private void onUserControl(byte[] v) {
        if (v[0] == 0x01) {
            int index = register(u16(v, 1));
            if (index > 0) {
                send(0x2A9F, 0x20, 0x01, 0x01, index);
            } else {
                send(0x2A9F, 0x20, 0x01, 0x04);
            }
        } else if (v[0] == 0x02) {
            send(0x2A9F, 0x20, 0x02, visit(v[1] & 0xFF, u16(v, 2)));
        }
    }

    /** The lowest free index, 0 when the scale is full. */
    private int register(int key) {
        for (int i = 1; i <= maxUsers; i++) {
            if (!users.containsKey(i)) {
                users.put(i, person(key));
                return i;
            }
        }
        return 0;
    }

    /** A user until the app sends theirs: key, a man (0) of 30 years and 170 cm. */
    private static int[] person(int key) {
        return new int[]{key, 0, 30, 170};
    }

    /** 0x01 done, 0x04 unknown index, 0x05 wrong key; the visitor index takes the visitor key. */
    private int visit(int index, int key) {
        int[] user = index == VISITOR_INDEX ? person(VISITOR_KEY) : users.get(index);
        if (null == user) {
            return 0x04;
        }
        if (user[0] != key) {
            return 0x05;
        }
        visited = user;
        visitedIndex = index;
        return 0x01;
    }

    /** Simple commands on FFA1, answered on FFA2, both [cmd, length, payload.., sum]. */
    private void onSimpleCommand(byte[] v) {
        switch (v[0] & 0xFF) {
            case 0xA0:
                sendCnt(0xFFA2, 0xA1, 0x01);
                break;
            case 0xAE:
                sendCnt(0xFFA2, 0xAF, unitMask, 0b11);
                break;
            case 0xA6:
                unitCode = v[3];
                sendCnt(0xFFA2, 0xA7, hasUnit(unitCode) ? 1 : 0);
                break;
            case 0xA2:
                onSimpleUser(v);
                break;
            default:
                break;
        }
    }

    /** A2 op 1 register, 2 visit, 4 delete: [A2, len, op, index, key(2), gender, height(2), age, ..]. */
    private void onSimpleUser(byte[] v) {
        int op = v[2];
        int index = v[3] & 0xFF;
        int result;
        if (op == 4) {
            result = deleteUsers(index) ? 1 : 0;
        } else {
            int key = u16(v, 4);
            if (op == 1) {
                index = register(key);
                result = index > 0 ? 1 : 4;
            } else {
                result = visit(index, key);
            }
            if (result == 1) {
                int[] user = users.containsKey(index) ? users.get(index) : visited;
                user[1] = v[6];
                user[2] = v[9];
                user[3] = u16(v, 7) / 10;
                visited = user;
                visitedIndex = index;
            }
        }
        sendCnt(0xFFA2, 0xA3, op, result, index);
    }

    // ---- Wi-Fi ----

    private void onWifi(byte[] v, int notify) {
        int cmd = v[0];
        if (cmd == 0x55) {
            pendingSsidFrames.clear();
            for (String ssid : networks.keySet()) {
                byte[] base64 = Base64.getEncoder().encode(ssid.getBytes(StandardCharsets.UTF_8));
                int total = (base64.length + 15) / 16;
                for (int part = 1; part <= total; part++) {
                    byte[] chunk = Arrays.copyOfRange(base64, (part - 1) * 16, Math.min(base64.length, part * 16));
                    ByteArrayOutputStream frame = new ByteArrayOutputStream();
                    frame.write(0x56);
                    frame.write(-50);
                    frame.write(total << 4 | part);
                    frame.write(chunk, 0, chunk.length);
                    pendingSsidFrames.add(withSum(frame.toByteArray()));
                }
            }
            nextSsidFrame(notify);
        } else if (cmd == 0x57) {
            nextSsidFrame(notify);
        } else if (cmd >= 0x60 && cmd <= 0x72 && cmd % 2 == 0) {
            if (cmd == 0x60 || cmd == 0x64 || cmd == 0x68 || cmd == 0x6E) {
                wifiSections.put(cmd + 2, new ByteArrayOutputStream()); // a count opens its section
            } else {
                wifiSections.computeIfAbsent(cmd, k -> new ByteArrayOutputStream()).write(v, 3, v.length - 4);
            }
            sendCnt(notify, cmd + 1, 0x01);
            if (cmd == 0x72) {
                String ssid = new String(Base64.getDecoder().decode(text(0x62)), StandardCharsets.UTF_8);
                String password = text(0x66);
                boolean joined = networks.containsKey(ssid) && networks.get(ssid).equals(password);
                sendCnt(notify, 0x74, joined ? 1 : 0);
            }
        }
    }

    private String text(int section) {
        ByteArrayOutputStream out = wifiSections.get(section);
        return null == out ? "" : out.toString(StandardCharsets.UTF_8);
    }

    private void nextSsidFrame(int notify) {
        if (pendingSsidFrames.isEmpty()) {
            sendCnt(notify, 0x58, 0x01);
        } else {
            notify(notify, pendingSsidFrames.remove(0));
        }
    }

    // ---- OTA ----

    /** 8022: [0x01, 0, length(4, low first), .., crc] starts, [0x02, ..] ends. */
    private void onOtaCommand(byte[] v) {
        if (crc(v, 18) != u16(v, 18)) {
            return;
        }
        if (v[0] == 0x01) {
            firmware.reset();
            sector.reset();
        }
        byte[] reply = new byte[20];
        reply[0] = 0x03;
        reply[2] = v[0];
        notify(0x8022, reply);
    }

    /** 8020: [sector(2, low first), block, data..]; the last block (0xFF) ends with the sector's CRC. */
    private void onOtaData(byte[] v) {
        int sectorIndex = u16(v, 0);
        boolean last = (v[2] & 0xFF) == 0xFF;
        sector.write(v, 3, v.length - 3 - (last ? 2 : 0));
        if (!last) {
            return;
        }
        byte[] bytes = sector.toByteArray();
        sector.reset();
        if (sectorIndex == corruptSector) {
            bytes[0] ^= 1;
        }
        boolean checks = crc(bytes, bytes.length) == u16(v, v.length - 2);
        if (checks) {
            firmware.write(bytes, 0, bytes.length);
        }
        notify(0x8020, new byte[]{v[0], v[1], (byte) (checks ? 0 : 1), 0});
    }

    /** CRC-16/XMODEM of the first length bytes. */
    private static int crc(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }

    // ---- measuring ----

    /**
     * A person of weightKg steps on: real-time, fat and heart frames, one stored record from a day
     * before (half a kilo heavier), then the final record, all for the visited user.
     */
    public void stepOn(double weightKg) {
        long now = System.currentTimeMillis() / 1000;
        if (simple) {
            sendCnt(0xFFA2, simpleFirst(0x00, weightKg - 1, now));
            sendCnt(0xFFA2, simpleFirst(0x00, weightKg, now));
            sendCnt(0xFFA2, simpleFirst(0x01, weightKg, now));
            sendCnt(0xFFA2, simpleFirst(0x02, weightKg, now));
            simpleRecord(0x04, weightKg + 0.5, now - 86400);
            simpleRecord(0x08, weightKg, now);
        } else {
            notify(0x2A9D, weightFrame(0x00, weightKg - 1, now));
            notify(0x2A9D, weightFrame(0x00, weightKg, now));
            notify(0x2A9D, weightFrame(0x40, weightKg, now));
            notify(0x2A9D, weightFrame(0x80, weightKg, now));
            record(0x10, weightKg + 0.5, now - 86400);
            record(0x20, weightKg, now);
        }
    }

    private void record(int flag, double kg, long time) {
        Body b = new Body(kg);
        notify(0x2A9D, weightFrame(flag, kg, time));
        notify(0x2A9C, bytes(0, 0, le(b.fat), 0, 0, 0, 0, 0, 0, 0, 0, le(b.bmr), le(b.muscle), le(b.muscleMass), le(b.lbm)));
        notify(0x2A9C, bytes(le(b.water), le(b.r50), le(b.r500), le(b.bone), b.visFat, le(b.subFat), le(b.protein),
                b.age, 72, le(b.score), 5, 25));
        notify(0x2A9C, eight(b.r50));
        notify(0x2A9C, eight(b.r50 + 40));
    }

    private void simpleRecord(int flag, double kg, long time) {
        Body b = new Body(kg);
        sendCnt(0xFFA2, simpleFirst(flag, kg, time));
        sendCnt(0xFFA2, bytes(0xA5, 1, le(b.r50), le(b.r500), le(b.bmi), le(b.fat), le(b.water), le(b.muscle),
                le(b.bmr), le(b.bone)));
        sendCnt(0xFFA2, bytes(0xA5, 2, 72, 25, b.visFat, b.age, 5, le(b.subFat), le(b.protein), le(b.score),
                le(b.muscleMass), le(b.lbm)));
    }

    /** 2A9D: [flags, weight(2), time(7), user, bmi(2), 0, 0, pregnancy flag, rest weight(2)]. */
    private byte[] weightFrame(int flag, double kg, long time) {
        return bytes(flag, le((int) Math.round(kg / 0.05)), time(time), visitedIndex, le(new Body(kg).bmi), 0, 0, 0, 0, 0);
    }

    /** A4 before the length: [A4, flags, user, time(7), weight(2), left weight(2)]. */
    private byte[] simpleFirst(int flag, double kg, long time) {
        return bytes(0xA4, flag, visitedIndex, time(time), le((int) Math.round(kg / 0.05)), 0, 0);
    }

    /** Ten resistances in tenths of an ohm, the hands and trunk scaled from the feet. */
    private static byte[] eight(int feet) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] ohms = {feet, feet - 20, feet + 10, feet - 10, feet + 30, feet, feet + 40, feet + 10, 20, 15};
        for (int ohm : ohms) {
            out.write(le(ohm * 10), 0, 2);
        }
        return out.toByteArray();
    }

    /** Values derived from the weight and the visited user, in the frames' units. */
    private class Body {
        final int bmi, fat, water, muscle, muscleMass, lbm, bone, bmr, visFat, subFat, protein, age, score, r50, r500;

        Body(double kg) {
            int[] user = null == visited ? person(0) : visited;
            double metres = user[3] / 100.0;
            double bmiValue = kg / (metres * metres);
            double fatValue = Math.max(5, 1.2 * bmiValue + 0.23 * user[2] - (user[1] == 0 ? 16.2 : 5.4));
            double lbmKg = kg * (1 - fatValue / 100);
            age = user[2];
            bmi = tenths(bmiValue);
            fat = tenths(fatValue);
            water = tenths((100 - fatValue) * 0.73);
            muscle = tenths((100 - fatValue) * 0.7);
            muscleMass = (int) Math.round(lbmKg * 0.9 / 0.05);
            lbm = (int) Math.round(lbmKg / 0.05);
            bone = (int) Math.round(lbmKg); // 5 % of the lean mass, in 0.05 kg steps
            bmr = (int) Math.round(370 + 21.6 * lbmKg);
            visFat = (int) Math.max(1, Math.round(bmiValue - 13));
            subFat = tenths(fatValue * 0.8);
            protein = tenths((100 - fatValue) * 0.2);
            score = tenths(Math.max(50, 100 - Math.abs(bmiValue - 22) * 3));
            r50 = (int) Math.round(user[3] * user[3] / lbmKg * 0.6);
            r500 = r50 - 40;
        }
    }

    private static int tenths(double value) {
        return (int) Math.round(value * 10);
    }

    // ---- frames ----

    private static byte[] time(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return bytes(le(c.get(Calendar.YEAR)), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    private static byte[] le(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    private static int u16(byte[] v, int at) {
        return (v[at] & 0xFF) | (v[at + 1] & 0xFF) << 8;
    }

    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof byte[]) {
                out.write((byte[]) part, 0, ((byte[]) part).length);
            } else {
                out.write((Integer) part);
            }
        }
        return out.toByteArray();
    }

    private static byte[] withSum(byte[] frame) {
        byte[] out = Arrays.copyOf(frame, frame.length + 1);
        for (byte b : frame) {
            out[frame.length] += b;
        }
        return out;
    }

    private void send(int uuid16, Object... parts) {
        notify(uuid16, bytes(parts));
    }

    /** [cmd, length, payload.., sum]. */
    private void sendCnt(int uuid16, Object... parts) {
        byte[] frame = bytes(parts);
        byte[] counted = new byte[frame.length + 1];
        counted[0] = frame[0];
        counted[1] = (byte) (frame.length + 2);
        System.arraycopy(frame, 1, counted, 2, frame.length - 1);
        notify(uuid16, withSum(counted));
    }

    /** Sends a frame the app has enabled; frames on a characteristic it has not enabled are lost. */
    private void notify(int uuid16, byte[] value) {
        BluetoothGattCharacteristic c = characteristics.get(uuid(uuid16));
        BluetoothGattDescriptor ccc = c.getDescriptor(CCC);
        if (null == ccc.getValue() || ccc.getValue()[0] == 0) {
            return;
        }
        c.setValue(value);
        app.onCharacteristicChanged(gatt, c);
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }
}
