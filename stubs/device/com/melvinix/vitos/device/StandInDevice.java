// Plain stand-in of a VitOS device for the tests and the start; not a rebuild of the device.
package com.melvinix.vitos.device;

import com.google.gson.Gson;
import com.melvinix.vitos.encrypt.AES;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the state of one VitOS device in memory and answers the app from it: HTTP on
 * address:port (cgi/app.cgi through the areas, license/status.cgi) and the UDP discovery on
 * address:8888. Tests change the public state to see the app follow, and read getRequests() and
 * resetCount to see what reached the device. Answers are built while holding this object's lock.
 */
public class StandInDevice {
    public static final int UDP_PORT = 8888;
    /** The app's first discovery key, the same constant string as in VitUdpActivity. */
    private static final String KEY = "AES_KEY_PLACEHOLDER";
    /** license/status.cgi reports this status code: no licence is valid here. */
    public static final int LICENSE_REFUSED = 20001;
    /** Code of an answer to a request that no area knows. */
    public static final int UNKNOWN_REQUEST = 1;
    /**
     * App status: 0 running, 1 stopped, 2 downloading, 3 install failed, 4 not installed, 6 ready,
     * 7 uninstalling.
     */
    public static final int NOT_INSTALLED = 4;
    static final Gson GSON = new Gson();

    // Identity
    public String brand = "VitOS";
    public String model = System.getProperty("vitos.device.model", "Z1-C");
    /** "h05" makes the device licence-gated, as model Z1-PLUS does. */
    public String interiorCode;
    public String name = "VitOS-Test";
    public String version = "VitOS-1.3.5";
    public String serial = "VT2024000123";
    public String mac = "02:56:54:00:00:01";
    public String memory = "4 GB";
    public long bootTime = System.currentTimeMillis() - (26 * 3600 + 3 * 60) * 1000L;
    public int dateSetting = 1;

    // Network
    public String ip;
    public String netType = "dhcp";
    public String netmask = "255.255.255.0";
    public String gateway;
    public String dns;
    /** An address the device moved to; the app tests it with network_manage=is_succeed. */
    public String newIp;
    public String broadcast = System.getProperty("vitos.device.broadcast", localBroadcast());
    /** Reset probes (THUNDER_IP_RESET:<mac>) taken for this device. */
    public volatile int resetCount;

    // Firmware: status 0 up to date, 1 update available, 2/3 updating, 4 installed (reboot)
    public int firmwareStatus;
    public String firmwareVersion = "VitOS-1.4.0";
    public String firmwareSize = "312 MB";
    public String firmwareNotes = "Fixes and improvements.";
    public String anomalyInfo;

    // DAC: dacName null means no DAC is connected
    public int dacShow = 2;
    public String dacName = "USB Audio DAC";
    public String dacUser = "roonserver";
    public String dacVendorName = "Generic";
    public String dacProductName = "USB Audio 2.0";
    public String dacVendorId = "16c0";
    public String dacProductId = "05e1";
    public String dacSerial = "0001";

    // Apps, disks and USB drives
    public final List<App> apps = new CopyOnWriteArrayList<>(List.of(
            new App("vitos_player", 0, true),
            new App("roonserver", 0, true),
            new App("spotify-connect", 0, true),
            new App("qobuz-connect", NOT_INSTALLED, false),
            new App("shairport-sync", 0, true),
            new App("mpd", 1, true),
            new App("networkaudio", 1, true),
            new App("minimserver", 1, true),
            new App("minidlna", NOT_INSTALLED, false)));
    public String roonVersion = "2.0";
    public Disk sda = new Disk("System SSD", "64 GB", "41 GB", "36");
    /** The internal disk; null when there is none. */
    public Disk sdb = new Disk("SATA SSD", "2 TB", "1.2 TB", "40");
    public final List<Disk> e1 = new CopyOnWriteArrayList<>();
    /** The import and backup that device=all reports, as StorageArea computes them; backup null: a device without backup. */
    public Usb usbImport = new Usb();
    public Usb backup = new Usb();

    private final String mAddress;
    private final int mPort;
    private final List<Area> mAreas;
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private HttpServer mServer;
    /** Servers on the addresses the device moved to (listenAlso). */
    private final List<HttpServer> mMoreServers = new CopyOnWriteArrayList<>();
    private DatagramSocket mSocket;

    public StandInDevice(int httpPort) {
        this(System.getProperty("vitos.device.address", "127.0.0.2"), httpPort);
    }

    /**
     * @param httpPort 0 for any free port
     */
    public StandInDevice(String address, int httpPort) {
        mAddress = address;
        mPort = httpPort;
        ip = address;
        gateway = address.substring(0, address.lastIndexOf('.')) + ".1";
        dns = gateway;
        mAreas = List.of(new DeviceArea(this), new NetworkArea(this), new FirmwareArea(this),
                new AudioArea(this), new StorageArea(this), new ApplicationArea(this), new RoonArea(this), new AppsArea(this),
                new ManageArea(this), new NetworkSettingsArea(this), new TimeArea(), new UacArea());
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(mAddress, mPort), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mSocket = new DatagramSocket(null);
        mSocket.setReuseAddress(true);
        mSocket.bind(new InetSocketAddress(mAddress, UDP_PORT));
        Thread udp = new Thread(this::listen, "stand-in-device-udp");
        udp.setDaemon(true);
        udp.start();
    }

    public void stop() {
        if (mSocket != null) mSocket.close();
        if (mServer != null) mServer.stop(0);
        for (HttpServer server : mMoreServers) server.stop(0);
    }

    /** Answers HTTP on one more address too, on the same port, as after taking a new ip. */
    void listenAlso(String address) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(address, getHttpPort()), 0);
        server.createContext("/", this::handle);
        server.start();
        mMoreServers.add(server);
    }

    public String getAddress() {
        return mAddress;
    }

    public int getHttpPort() {
        return mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://" + mAddress + ":" + getHttpPort() + "/";
    }

    /** The area of the given class, for tests that read or change the state it keeps. */
    public <T extends Area> T area(Class<T> type) {
        for (Area area : mAreas) {
            if (type.isInstance(area)) return type.cast(area);
        }
        return null;
    }

    /** Query strings of the cgi/app.cgi requests received, or the path of any other request. */
    public List<String> getRequests() {
        return Collections.unmodifiableList(mRequests);
    }

    //<editor-fold desc="============HTTP============">
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        String request = "cgi/app.cgi".equals(path) ? String.valueOf(query) : path;
        mRequests.add(request);
        System.out.println("stand-in device: " + request);
        Map<String, Object> answer;
        synchronized (this) {
            if ("cgi/app.cgi".equals(path)) {
                answer = dispatch(parse(query));
            } else if ("license/status.cgi".equals(path)) {
                answer = license();
            } else {
                answer = null;
            }
        }
        byte[] body = answer == null ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> q = new LinkedHashMap<>();
        if (query == null) return q;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    private Map<String, Object> dispatch(Map<String, String> q) {
        for (Area area : mAreas) {
            Map<String, Object> answer = area.answer(q);
            if (answer != null) return answer;
        }
        return map("code", UNKNOWN_REQUEST, "message", "unknown request");
    }

    /** The device holds no valid licence: the request succeeds, its status refuses. */
    private Map<String, Object> license() {
        return ok("status", map("code", LICENSE_REFUSED, "message", "No valid license for this device"),
                "device", map("serial_number", serial, "mac_address", mac));
    }
    //</editor-fold>

    //<editor-fold desc="============UDP============">
    private void listen() {
        byte[] buf = new byte[1024];
        while (!mSocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                mSocket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                String reply = null;
                synchronized (this) {
                    if (text.equals(AES.encryptToBase64("THUNDER_IP_FOUND", KEY))) {
                        reply = AES.encryptToBase64(GSON.toJson(udpInfo()), KEY);
                    } else if (text.equals(AES.encryptToBase64("THUNDER_IP_RESET:" + mac, KEY))) {
                        // The device takes the phone's network: here the phone is this machine.
                        resetCount++;
                        broadcast = localBroadcast();
                    }
                }
                if (reply != null) {
                    byte[] data = reply.getBytes(StandardCharsets.UTF_8);
                    mSocket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // stop() closed the socket, or one packet failed
            }
        }
    }

    /** The fields that UdpDevices reads. */
    private Map<String, Object> udpInfo() {
        return map("mac", mac, "serial", serial, "nodename", name, "version", version,
                "device_mode", model, "interior_code", interiorCode, "broadcast", broadcast);
    }

    /** The IPv4 broadcast address of this machine's first non-loopback interface, or null. */
    public static String localBroadcast() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isLoopback()) continue;
                for (InterfaceAddress address : ni.getInterfaceAddresses()) {
                    InetAddress broadcast = address.getBroadcast();
                    if (broadcast instanceof Inet4Address) return broadcast.getHostAddress();
                }
            }
        } catch (IOException ignored) {
        }
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="============State as JSON============">
    /** Seconds since boot, as the device reports its run time. */
    String runTime() {
        return String.valueOf((System.currentTimeMillis() - bootTime) / 1000);
    }

    Map<String, Object> network() {
        return map("type", netType, "ip", ip, "netmask", netmask, "gateway", gateway, "dns", dns, "mac", mac);
    }

    public App app(String id) {
        for (App app : apps) {
            if (app.id.equals(id)) return app;
        }
        return null;
    }

    /** The apps that can use the DAC: all but the media servers. */
    List<App> dacApps() {
        List<App> list = new ArrayList<>();
        for (App app : apps) {
            if (!"minimserver".equals(app.id) && !"minidlna".equals(app.id)) list.add(app);
        }
        return list;
    }

    /** Adds the DAC fields that JsonAudio reads. */
    Map<String, Object> putDac(Map<String, Object> answer) {
        List<App> list = dacApps();
        int installed = 0;
        for (App app : list) {
            if (app.install) installed++;
        }
        answer.put("dac_show", dacShow);
        answer.put("dac_name", dacName);
        answer.put("dac_user", dacUser);
        answer.put("dac_apps_sum", installed);
        answer.put("dac_apps_list", list);
        return answer;
    }

    /** A JSON object from key/value pairs, in order. */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** A successful answer: code 0 and the given pairs. */
    static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> map = map("code", 0);
        map.putAll(map(keyValues));
        return map;
    }
    //</editor-fold>

    /** An app as InfoApps reads it. */
    public static class App {
        public String id;
        public int status;
        public String message;
        public boolean install;

        public App(String id, int status, boolean install) {
            this.id = id;
            this.status = status;
            this.install = install;
        }
    }

    /** A disk as InfoSataItem reads it; ratio is the used share in percent. */
    public static class Disk {
        public int status;
        public String model;
        public String size;
        public String size_show;
        public String block_size;
        public String all;
        public String available;
        public String ratio;
        public String serial;

        public Disk(String model, String size, String available, String ratio) {
            this.model = model;
            this.size = size;
            size_show = size;
            block_size = size;
            all = size;
            this.available = available;
            this.ratio = ratio;
        }
    }

    /** A USB drive (import or backup source) as InfoUsb reads it. */
    public static class Usb {
        public int status;
        public String message = "";
        public String model;
        public String serial;
        public int progress;
        public String failed_code;
        public String failed_num;
        public String time;
    }
}
