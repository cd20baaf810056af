/*
 * Finds devices on the local network by UDP broadcast and lets the user connect to one, or to one
 * reached by a typed IP. socketStart binds a broadcast socket on port 8888 and holds Wi-Fi and
 * multicast locks. It then starts a send thread that broadcasts an encrypted probe every 2 s, and
 * a receive thread that decrypts each reply into an InfoDevices stored in mapDevices by MAC.
 * queryDevices runs a third thread that, each second, hands the devices heard in the last minute
 * to a listener on the UI thread and reports a given MAC once it is in state 0. The lifecycle and
 * network callbacks call socketStop and socketStart, and the guide dialog instead asks a typed IP
 * over HTTP and opens the main screen or an orbiter dialog.
 */
package com.melvinix.vitos.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import com.melvinix.vitos.R;
import com.melvinix.vitos.encrypt.AES;
import com.melvinix.vitos.http.AppHttp;
import com.melvinix.vitos.http.AppInterface;
import com.melvinix.vitos.http.AppMap;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.http.colver.AppBaseColver;
import com.melvinix.vitos.info.InfoDevices;
import com.melvinix.vitos.info.UdpDevices;
import com.melvinix.vitos.json.JsonAbout;
import com.melvinix.vitos.listener.UdpDevicesListener;
import com.melvinix.vitos.tools.L;
import com.melvinix.vitos.tools.NetworkUtils;
import com.melvinix.vitos.tools.Tool;
import com.melvinix.vitos.tools.ToolSave;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit2.Retrofit;

public class VitUdpActivity extends VitHttpActivity {
    /**
     * The same port is bound locally and used as the destination of every probe and reset packet.
     */
    private static final int BROADCAST_PORT = 8888;
    /**
     * Defaults to the limited broadcast address; the JVM system property vitos.broadcast, read
     * once when the class loads, can replace it.
     */
    private static final String BROADCAST_IP = System.getProperty("vitos.broadcast", "255.255.255.255");

    private DatagramSocket socket;
    private WifiManager.WifiLock wifiLock;
    private WifiManager.MulticastLock multicastLock;

    /**
     * Cleared by socketStop; the send and receive loops test it on each pass.
     */
    private boolean isSocketActive;
    /**
     * Set only in onDestroy; it is the one exit condition of the query loop.
     */
    private boolean isDestroy;
    private Thread threadSend;
    private Thread threadReceive;
    private Thread threadQueryDevices;

    protected static final String KEY_DEVICES = "vit_devices";
    /**
     * Written by the receive thread and read by the query thread, through a synchronized map; the
     * key is the MAC from a decrypted reply.
     */
    private final Map<String, InfoDevices> mapDevices = Collections.synchronizedMap(new HashMap<>());
    /**
     * Cleared only by wifiChangedHave.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back is taken over for the whole activity and leads to exitApp instead of the default
        // finish.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                VitUdpActivity.this.exitApp();
            }
        });
    }

    @Override
    protected void availableChange(Network network) {
        L.d("===VitUdpActivity availableChange===");
        // Network events that arrive before the first wifiChangedHave are dropped; onStart has
        // already started a socket by itself.
        if (isFirst) {
            return;
        }
        // A non-null network restarts the socket bound to that network, closing the old one
        // through socketStop.
        if (null != network) {
            socketStart(network);
        } else {
            wifiChangedListener(false);
        }
    }

    @Override
    protected void wifiChangedLost() {
        // The redirect happens only while the activity is started, since onStop clears
        // isCurrentActivity; the socket is stopped either way.
        if (isCurrentActivity) {
            L.d("===网络变化 没网络 跳页面===");
            toWifiActivity();
        }
        L.d("===网络变化 没网络===");
        socketStop();
    }

    @Override
    protected void wifiChangedHave(Network network) {
        L.d("===网络变化 有网络===");
        isFirst = false;
        socketStart(network);
    }

    /**
     * Set by onStart and cleared by onStop; it gates the Wi-Fi redirect and the retry posted by
     * socketStart.
     */
    private boolean isCurrentActivity = true;//这个Activity是否活动的

    @Override
    protected void onStart() {
        super.onStart();
        isCurrentActivity = true;
        // onStop nulls the socket through socketStop, so each return to the foreground opens a new
        // one, with the network resolved inside socketStart.
        if (null == socket) {
            socketStart(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isCurrentActivity = false;
        // Closes the socket and releases the Wi-Fi locks while the activity is not visible.
        socketStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }

    /**
     * Each call starts a new polling thread and keeps only the latest one in threadQueryDevices;
     * both listener methods run on the UI thread.
     */
    protected void queryDevices(String mac, UdpDevicesListener listener) {
        threadQueryDevices = new Thread(() -> {
            while (!isDestroy) {
                try {
                    ArrayList<InfoDevices> listDevices = new ArrayList<>();
                    // Devices whose last reply is older than 60 s are left out; one last heard 61
                    // s ago is dropped from the list but stays in mapDevices.
                    long time = System.currentTimeMillis() - (60000);
                    // A copy of the keys, so that the receive thread can add to the map meanwhile.
                    for (String key : new ArrayList<>(mapDevices.keySet())) {
                        InfoDevices devices = mapDevices.get(key);
                        if (devices != null && devices.getTime() >= time) {
                            listDevices.add(devices);
                            // matchDevice fires for the wanted MAC only in state 0, which the
                            // receive thread sets when the device's broadcast address is among the
                            // phone's; it fires again on each pass while that holds.
                            if (TextUtils.equals(mac, devices.getMac())
                                    && 0 == devices.getState()) {
                                runOnUiThread(() -> listener.matchDevice(devices));
                            }
                        }
                    }
                    // The list goes out on every pass, and is empty when nothing was heard in the
                    // last minute.
                    runOnUiThread(() -> listener.receiveList(listDevices));
                    // An interrupt from socketStop ends this sleep early with an exception that
                    // the catch below absorbs, so the loop goes on until isDestroy is set.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e("列表查询失败", e);
                }
            }
        });
        threadQueryDevices.start();
    }

    private void socketStop() {
        L.e("===socketStop===");
        // Clearing isSocketActive first lets the send and receive loops end after their current
        // pass.
        isSocketActive = false;
        try {
            // Each lock field is nulled after release so that a second socketStop does not release
            // it again; an exception skips the rest of the lock cleanup.
            if (null != wifiLock) {
                wifiLock.release();
                wifiLock = null;
            }
            if (null != multicastLock) {
                multicastLock.release();
                multicastLock = null;
            }
        } catch (Exception ignored) {
        }
        // Interrupts wake the send and query threads from their sleep; the receive thread is freed
        // by closing the socket below, which makes its blocking receive throw.
        if (threadSend != null) threadSend.interrupt();
        if (threadReceive != null) threadReceive.interrupt();
        if (threadQueryDevices != null) threadQueryDevices.interrupt();
        if (null != socket) {
            // Closing frees port 8888 so that the next socketStart can bind it again.
            socket.close();
            socket = null;
        }
    }

    /**
     * 初始化 UDP Socket
     */
    protected void socketStart(Network network) {
        try {
            // Stopping first means a restart leaves no earlier socket open on the port and makes
            // the old loops end.
            socketStop();
            //先刷新手机广播
            refreshPhoneBroadcast();
            //创建
            socket = new DatagramSocket(null);
            //绑定网络
            if (null == network) network = NetworkUtils.isWifiConnect();
            // A failed bind to the network is ignored, and the socket goes on without it.
            if (null != network) try {
                network.bindSocket(socket);
            } catch (IOException ignored) {
            }
            // 设置超时、端口复用和广播
            socket.setSoTimeout(5 * 1000);
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            // Binding on all local addresses at port 8888 lets broadcasts arrive from any
            // interface.
            socket.bind(new InetSocketAddress("0.0.0.0", BROADCAST_PORT));

            // 获取 WifiManager
            try {
                WifiManager wifiman = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiLock = wifiman.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "UDP:BroadcastLock");
                wifiLock.acquire();
                // 获取 MulticastLock
                multicastLock = wifiman.createMulticastLock("multicast.test");
                multicastLock.setReferenceCounted(false);
                multicastLock.acquire();
                // 禁用 Wifi 省电模式
                Method method = wifiman.getClass().getMethod("setWifiPowerSaveMode", int.class);
                method.invoke(wifiman, 0);
            } catch (Exception ignored) {
            }
            // Set before the threads start, since both loops exit at once while it is false.
            isSocketActive = true;
            // 开始发送和接收广播包
            sendPacket(AES.encryptToBase64("THUNDER_IP_FOUND", "AES_KEY_PLACEHOLDER"));
            receivePacket();
        } catch (SocketException e) {
            L.e("==========UDP初始出错==========", e);
            //尝试重连
            new Handler().postDelayed(() -> {
                if (!isCurrentActivity) return;
                socketStart(null);
            }, 1000);
        }
    }

    /**
     * 发送广播
     */
    private void sendPacket(String message) {
        threadSend = new Thread(() -> {
            // The probe is re-sent every 2 s while active, so devices that come online later are
            // still found.
            // A thread of an earlier socket ends, even when a restart has set isSocketActive again.
            while (isSocketActive && threadSend == Thread.currentThread()) {
                try {
                    if (null != socket) {
                        InetAddress broadcastAddress = InetAddress.getByName(BROADCAST_IP);
                        // Base64 output is ASCII, so the platform default charset gives the same
                        // bytes.
                        byte[] buffer = message.getBytes();
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length, broadcastAddress, BROADCAST_PORT);
                        socket.send(packet);
                    }
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e("UDP发送出错", e);
                }
            }
        });
        threadSend.start();
    }


    /**
     * 接收广播
     */
    private void receivePacket() {
        threadReceive = new Thread(() -> {
            while (isSocketActive && threadReceive == Thread.currentThread()) {
                DatagramPacket packet;
                try {
                    if (null == socket) return;
                    // Datagrams longer than 1024 bytes are cut to the buffer size, and the rest is
                    // lost.
                    byte[] buf = new byte[1024];
                    InetAddress broadcastAddress = InetAddress.getByName(BROADCAST_IP);
                    // receive overwrites this address and port with the sender's, which is how
                    // deviceIp below gets the device's own address.
                    packet = new DatagramPacket(buf, buf.length, broadcastAddress, BROADCAST_PORT);
                    // Blocks for at most 5 s (setSoTimeout). The timeout exception is caught
                    // below, so the loop checks isSocketActive again.
                    socket.receive(packet);
                    UdpDevices devices;
                    boolean isPi;
                    try {
                        // A reply is tried with the first key, then with the second, and success
                        // with the second sets pi on the device. When both fail, the exception
                        // reaches the outer catch and the packet is dropped.
                        devices = AES.decryptFromBase64(new String(packet.getData(), 0, packet.getLength()), "AES_KEY_PLACEHOLDER");
                        isPi = false;
                    } catch (Exception e) {
                        devices = AES.decryptFromBase64(new String(packet.getData(), 0, packet.getLength()), "ALT_AES_KEY_PLACEHOLDER");
                        isPi = true;
                    }
                    InfoDevices device = new InfoDevices();
                    //设备Mac
                    String deviceMac = devices.getMac();
                    //设备IP
                    String deviceIp = packet.getAddress().getHostAddress();
                    device.setMac(deviceMac);
                    device.setIp(deviceIp);
                    device.setSerial(devices.getSerial());
                    // An H05 flag replaces the reported mode with h05, and a V12 flag replaces the
                    // node name with a fixed display name.
                    if (devices.isH05()) {
                        device.setDevice_mode("h05");
                    } else {
                        device.setDevice_mode(devices.getDevice_mode());
                    }
                    device.setName(devices.isV12() ? "SW Ultimate" : devices.getNodename());
                    device.setVersion(devices.getVersion());
                    // The receive time drives the 60 s window in queryDevices.
                    device.setTime(System.currentTimeMillis());
                    //手机广播列表是否包含设备广播地址
                    boolean contains;
                    if (!TextUtils.isEmpty(deviceIp) && !TextUtils.equals(deviceIp, deviceIp)) {
                        contains = true;
                    } else {
                        // True when the broadcast address the device reports is one of the phone's
                        // interface broadcast addresses.
                        contains = phoneBroadcastList.contains(devices.getBroadcast());
                    }
                    // A device on a phone broadcast address gets state 0. Otherwise a new device
                    // gets 1, and a known one stays at 2 if it already had 2, else gets 1.
                    // Example: after resetIP sets 2, replies from outside the phone's broadcast
                    // list keep it at 2 until one comes with a matching address, which makes it 0.
                    InfoDevices known = mapDevices.get(deviceMac);
                    if (null != known) {
                        int knownState = known.getState();
                        int state;
                        if (contains) {
                            state = 0;
                        } else {
                            state = 2;
                            if (2 != knownState) state = 1;
                        }
                        device.setState(state);
                    } else {
                        device.setState(contains ? 0 : 1);
                    }
                    device.setPi(isPi);
                    // Each reply replaces the previous entry for its MAC, so the map holds one
                    // latest record per device.
                    mapDevices.put(deviceMac, device);
                } catch (Exception e) {
                    // Only errors while active are logged; the exception raised when socketStop
                    // closes the socket stays silent.
                    if (isSocketActive) {
                       Log.d("vitos_udp", "===UDP接收出错===", e);
                    }
                }
            }
        });
        threadReceive.start();
    }

    /**
     * 重置设备IP
     */
    protected void resetIP(InfoDevices infoDevices) {
        // Runs on its own thread, so that the send never blocks the caller.
        new Thread(() -> {
            try {
                if (null == socket) {
                    L.e("_UDP_重置时发现_广播关闭了_");
                    return;
                }
                String mac = infoDevices.getMac();
                // The passed object is changed in place and stored with state 2 and a fresh time,
                // so the query thread keeps listing it for 60 s and the receive rules hold it at 2
                // until it replies from a phone broadcast address.
                infoDevices.setState(2);
                infoDevices.setTime(System.currentTimeMillis());
                mapDevices.put(mac, infoDevices);
                // The reset command carries the MAC, is encrypted with the same first key as the
                // probe, and is broadcast once on port 8888.
                String msg = AES.encryptToBase64("THUNDER_IP_RESET:" + mac, "AES_KEY_PLACEHOLDER");
                byte[] buffer = msg.getBytes();
                InetAddress broadcastAddress = InetAddress.getByName(BROADCAST_IP);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length, broadcastAddress, BROADCAST_PORT);
                socket.send(packet);
            } catch (Exception e) {
                e.printStackTrace();
                L.e("UDP发送出错", e);
            }
        }).start();
    }

    /**
     * Returns the first broadcast address found on a non-loopback interface, or null if there is
     * none.
     */
    private String getPhoneBroadcast() throws SocketException {
        System.setProperty("java.net.preferIPv4Stack", "true");
        Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
        while (niEnum.hasMoreElements()) {
            NetworkInterface ni = niEnum.nextElement();
            if (!ni.isLoopback()) {
                for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                    if (null != interfaceAddress.getBroadcast()
                    ) {
                        return interfaceAddress.getBroadcast().toString().substring(1);
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected ArrayList<String> getPhoneBroadcastList() {
        ArrayList<String> broadcastList = new ArrayList<>();
        try {
            System.setProperty("java.net.preferIPv4Stack", "true");
            Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
            while (niEnum.hasMoreElements()) {
                NetworkInterface ni = niEnum.nextElement();
                if (!ni.isLoopback()) {
                    for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                        // IPv6 addresses have no broadcast address and drop out through this null
                        // test.
                        if (null != interfaceAddress.getBroadcast()
                        ) {
                            broadcastList.add(interfaceAddress.getBroadcast().toString().substring(1));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return broadcastList;
    }

    protected void toMainActivity(InfoDevices devices) {
        // The chosen device is saved before the main screen starts, and finish removes this screen
        // from the back stack.
        ToolSave.putInfoDevice(devices);
        startActivity(new Intent(context, VitMainActivity.class));
        finish();
    }

    private InputMethodManager inputManager;
    private Dialog dialogGuide;

    protected void showGuideDialog() {
        // The dialog is built once and kept; later calls only show it again, so its views,
        // listeners and error text carry over.
        if (null == dialogGuide) {
            dialogGuide = new Dialog(context);
            dialogGuide.show();
            Window window = dialogGuide.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full-screen size together with resize mode lets the layout shrink above the
            // keyboard.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(R.drawable.vitTran);
            window.setContentView(R.layout.dialog_vit_devices);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setGravity(Gravity.CENTER);

            ImageView vitImage0 = window.findViewById(R.id.vit_dialog_devices_image0);
            ImageView vitImage1 = window.findViewById(R.id.vit_dialog_devices_image1);

            // Index 0 holds the default guide images and index 1 the H05 ones, matching the two
            // selectable items.
            int[] vitImages0 = new int[]{R.mipmap.vit_devices_guid0, R.mipmap.vit_devices_guid0_h05};
            int[] vitImages1 = new int[]{R.mipmap.vit_devices_guid1, R.mipmap.vit_devices_guid1_h05};
            int[] items = new int[]{R.id.vit_dialog_devices_item0, R.id.vit_dialog_devices_item1};
            //指引选项
            View[] vitItems = new View[items.length];
            for (int i = 0; i < vitItems.length; i++) {
                int finalI = i;
                vitItems[i] = window.findViewById(items[i]);
                // A click marks its item selected, clears the other one and swaps both guide
                // images to that item's pair.
                vitItems[i].setOnClickListener(view -> {
                    vitItems[finalI].setSelected(true);
                    vitImage0.setImageResource(vitImages0[finalI]);
                    vitImage1.setImageResource(vitImages1[finalI]);
                    for (int j = 0; j < vitItems.length; j++) {
                        if (finalI != j) {
                            vitItems[j].setSelected(false);
                        }
                    }
                });
            }
            // Only the selection state is set here; the images change only once an item is
            // clicked.
            vitItems[0].setSelected(true);
            //IP输入框
            EditText edittext = window.findViewById(R.id.vit_dialog_devices_ip);
            View btnIp = window.findViewById(R.id.vit_dialog_devices_ip_btn);
            //错误提示
            TextView textError = window.findViewById(R.id.vit_dialog_devices_error);
            //完成
            View btnOk = window.findViewById(R.id.vit_dialog_devices_btn);
            edittext.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                // The keyboard Done action runs the same check as the button; returning false
                // leaves the event to the default handling as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnIp.performClick();
                }
                return false;
            });
            //查询远程IP
            btnIp.setOnClickListener(view -> {
                inputHide(btnIp);
                String ip = edittext.getText().toString().trim();
                if (TextUtils.isEmpty(ip)) return;
                Pattern pattern = Pattern.compile("^([0-9]{1,3}[.]){3}[0-9]{1,3}$");
                if (!pattern.matcher(ip).matches()) {
                    textError.setText(R.string.vit_devices_guide_ip);
                    return;
                }
                String[] ips = ip.split("\\.");
                for (String s : ips) {
                    if (Tool.getInt(s) > 255) {
                        textError.setText(R.string.vit_devices_guide_ip);
                        return;
                    }
                }
                textError.setText(R.string.vit_devices_guide_connecting);
                Retrofit retrofit = AppHttp.getInstance().getRetrofit(ip);
                if (null == retrofit) {
                    // When no Retrofit client can be made for the IP, the failure text is shown
                    // with code 999.
                    textError.setText(String.format(getString(R.string.vit_devices_guide_failed), ip, 999));
                    return;
                }
                AppMap params = new AppMap();
                params.put("device_manage", "about");
                retrofit.create(AppInterface.class).getInfo(params).enqueue(new AppBaseColver<>(new AppCallback<JsonAbout>() {
                    @Override
                    public void onStart() {
                        // While the request runs, both buttons are off and the dialog cannot be
                        // dismissed; each path that stays in the dialog turns these back on.
                        btnIp.setEnabled(false);
                        btnOk.setEnabled(false);
                        dialogGuide.setCancelable(false);
                        dialogGuide.setCanceledOnTouchOutside(false);
                    }

                    @Override
                    public void onSuccess(JsonAbout about) {
                        String brand = about.getBrand();
                        // A brand that matches either of the two names, ignoring case, goes to
                        // onError with code 2024 and shows the failure text.
                        if (!"MISSION".equalsIgnoreCase(brand) && !"Trustream".equalsIgnoreCase(brand)) {
                            String model = about.getModel();
                            // Any other brand must report a model starting with Z; otherwise the
                            // orbiter dialog is offered and the guide dialog is unlocked again.
                            if (TextUtils.isEmpty(model) || !model.startsWith("Z")) {
                                showDialogOrbiter(ip);
                                textError.setText(null);
                                btnIp.setEnabled(true);
                                btnOk.setEnabled(true);
                                dialogGuide.setCancelable(true);
                                dialogGuide.setCanceledOnTouchOutside(true);
                                return;
                            }
                            InfoDevices devices = new InfoDevices();
                            devices.setRemote(!ip.equals(about.getIp()));
                            String name = about.getDevice_name();
                            if (!TextUtils.isEmpty(name)) {
                                devices.setName(name);
                            }
                            devices.setIp(ip);
                            devices.setSerial(about.getSerial_number());
                            devices.setMac(about.getMac());
                            devices.setFromIp(true);
                            toMainActivity(devices);
                            return;
                        }
                        onError(2024, "Not supported");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Code 5 alone still opens the main screen, with a device that holds only
                        // the typed IP and the fromIp flag; any other code shows the failure text
                        // with that code.
                        if (5 == code) {
                            InfoDevices devices = new InfoDevices();
                            devices.setIp(ip);
                            devices.setFromIp(true);
                            toMainActivity(devices);
                            return;
                        }
                        textError.setText(String.format(getString(R.string.vit_devices_guide_failed), ip, code));
                        btnIp.setEnabled(true);
                        btnOk.setEnabled(true);
                        dialogGuide.setCancelable(true);
                        dialogGuide.setCanceledOnTouchOutside(true);
                    }
                }));
            });
            //关闭
            btnOk.setOnClickListener(view -> dialogGuide.cancel());
        } else {
            if (!dialogGuide.isShowing()) dialogGuide.show();
        }
    }

    //隐藏键盘
    private void inputHide(View view) {
        try {
            // The manager is fetched on first use and then reused; any error is only logged.
            if (null == inputManager)
                inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("软键盘", "隐藏出错", e);
        }
    }

    private void showDialogOrbiter(String ip) {
        // Offers to open the orbiter flow for the typed IP; confirming closes the dialog and
        // passes that IP with a fixed query suffix.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(R.layout.dialog_vit_to_orbiter);
        window.setGravity(Gravity.CENTER);
        window.findViewById(R.id.vit_dialog_orbiter_cancel).setOnClickListener(view -> dialog.cancel());
        window.findViewById(R.id.vit_dialog_orbiter_ok).setOnClickListener(view -> {
            dialog.cancel();
            toOrbiter(true, ip, "&device_type=noZ1");
        });
    }
}
