/*
 * Binds one device entry to a list row and reacts to taps on the row's button. setInfo stores the
 * entry in mInfo, and the click handler later reads it, so setInfo has to run before a tap. The
 * device state and the age of its last report choose the status text, button label, whether the
 * button is enabled, the IP hint and the eye icon. The click handler passes the row position and
 * entry to the listener given at construction.
 */
package com.melvinix.vitos.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.info.InfoDevices;

class HolderDevices extends RecyclerView.ViewHolder {

    /**
     * Set by setInfo and read by the click handler, which runs later on the main thread.
     */
    private InfoDevices mInfo;

    private final ImageView imageDevice;
    private final TextView textName;
    private final TextView textBtn;
    private final TextView textVersion;
    private final TextView textIp;
    private final View ipHint;
    private final ImageView imageState;
    private final TextView textState;
    private final View line;

    HolderDevices(View view, final ListenerDevicesClick listener) {
        super(view);
        imageDevice = view.findViewById(R.id.vit_list_devices_image);
        textName = view.findViewById(R.id.vit_list_devices_name);
        textBtn = view.findViewById(R.id.vit_list_devices_btn);
        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first means a second tap does nothing until a later setInfo enables
                // the button again.
                textBtn.setEnabled(false);
                // state 1: the device still needs its network set up
                if (1 == mInfo.getState()) {
                    // Switches the row to the network-settings text right away, the same text
                    // setInfo shows for state 2.
                    textState.setText(R.string.vit_devices_network_settings);
                    textBtn.setText(R.string.vit_devices_network_btn);
                    ipHint.setVisibility(View.GONE);
                }
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                // being removed or rebound.
                listener.itemClick(getAdapterPosition(),mInfo);
            }
        });
        textVersion = view.findViewById(R.id.vit_list_devices_version);
        textIp = view.findViewById(R.id.vit_list_devices_ip);
        ipHint = view.findViewById(R.id.vit_list_devices_ip_hint);
        imageState = view.findViewById(R.id.vit_list_devices_state_image);
        textState = view.findViewById(R.id.vit_list_devices_state);
        line = view.findViewById(R.id.vit_list_devices_line);
    }

    void setInfo(InfoDevices info) {
        mInfo = info;
        // The checks run in order and the first match wins, so an entry matching two checks gets
        // the earlier icon; with no match the generic icon is used.
        imageDevice.setImageResource(info.isH05()
                ? R.mipmap.vit_devices_h05 : info.isZ1Plus()
                ? R.mipmap.vit_devices_z1_plus : info.isZ1C()
                ? R.mipmap.vit_devices_z1_c : info.isV12()
                ? R.mipmap.vit_v12 : info.isPi()
                ? R.mipmap.vit_devices_pi : info.isNuprime()
                ? R.mipmap.vit_nuprime : R.mipmap.vit_devices);
        textName.setText(info.getName());
        textVersion.setText(info.getVersion());
        textIp.setText(info.getIp());
        int state = info.getState();
        // State 2 is shown the same way however old the last report is.
        if (2 == state) {
            textState.setText(R.string.vit_devices_network_settings);
            textBtn.setText(R.string.vit_devices_network_btn);
            textBtn.setEnabled(false);
            ipHint.setVisibility(View.GONE);
            imageState.setImageResource(R.mipmap.vit_devices_eye_on);
            // Hides the divider only on the first row, so no line appears above the list's top
            // item.
            line.setVisibility(0 == getAdapterPosition() ? View.INVISIBLE : View.VISIBLE);
        } else {
            // Milliseconds since the last report; for example, a report 15400 ms ago gives 15400
            // and falls in the 10–30 s branch.
            long time = System.currentTimeMillis() - info.getTime();
            // A report under 10 s old counts as current.
            if (time < 10000) {
                if (1 == state) {
                    textState.setText(R.string.vit_devices_network);
                    textBtn.setText(R.string.vit_devices_network_btn);
                    textBtn.setEnabled(true);
                    ipHint.setVisibility(View.VISIBLE);
                } else {
                    textState.setText(R.string.vit_devices_ready);
                    textBtn.setText(R.string.vit_manage);
                    // Even when the device is ready, the manage button stays disabled for V12
                    // devices.
                    textBtn.setEnabled(!info.isV12());
                    ipHint.setVisibility(View.GONE);
                }
                imageState.setImageResource(R.mipmap.vit_devices_eye_on);
            } else if (time < 30000) {
                textState.setText(String.format(textState.getContext().getString(R.string.vit_devices_once),String.valueOf(time / 1000)));
                textBtn.setText(R.string.vit_manage);
                textBtn.setEnabled(false);
                imageState.setImageResource(R.mipmap.vit_devices_eye_off);
                ipHint.setVisibility(View.GONE);
            } else {
                textState.setText(R.string.vit_devices_disappear);
                textBtn.setText(R.string.vit_manage);
                textBtn.setEnabled(false);
                imageState.setImageResource(R.mipmap.vit_devices_eye_off);
                ipHint.setVisibility(View.GONE);
            }
            // Same first-row divider rule as in the state 2 branch.
            line.setVisibility(0 == getAdapterPosition() ? View.INVISIBLE : View.VISIBLE);
        }
    }


}
