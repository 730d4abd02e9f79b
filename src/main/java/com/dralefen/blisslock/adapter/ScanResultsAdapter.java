/*
 * Holds BLE scan results for a RecyclerView and binds each one to a row of name, MAC and RSSI.
 * addScanResult either updates the row with the same MAC or appends a new one. It sends the
 * matching single-item notification, so only that row is redrawn; clearScanResults empties the
 * list with a full refresh. All rows share one click listener that passes the clicked view on, so
 * the caller finds its position in the RecyclerView and reads the result with getItemAtPosition.
 */
package com.dralefen.blisslock.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralefen.blisslock.R;
import com.polidea.rxandroidble.RxBleScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描到的蓝牙设备列表: name, MAC and RSSI, one row per MAC address. A later result for a MAC
 * already listed replaces it in place, so positions stay those of the first sighting.
 */
public class ScanResultsAdapter extends RecyclerView.Adapter<ScanResultsAdapter.ViewHolder> {

    public interface OnAdapterItemClickListener {
        void onAdapterViewClick(View view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
        TextView deviceRssi;

        ViewHolder(View itemView) {
            super(itemView);
            deviceName = (TextView) itemView.findViewById(R.id.device_name);
            deviceAddress = (TextView) itemView.findViewById(R.id.device_address);
            deviceRssi = (TextView) itemView.findViewById(R.id.device_rssi);
        }
    }

    private final List<RxBleScanResult> data = new ArrayList<>();
    private OnAdapterItemClickListener onAdapterItemClickListener;
    /**
     * Made once for every row and reads the listener field at click time, so a listener set later
     * also covers rows already shown; with none set, clicks do nothing.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onAdapterItemClickListener != null) {
                onAdapterItemClickListener.onAdapterViewClick(v);
            }
        }
    };

    public void addScanResult(RxBleScanResult bleScanResult) {
        String macAddress = bleScanResult.getBleDevice().getMacAddress();
        // Linear search: each result costs one pass over the rows found so far.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getBleDevice().getMacAddress().equals(macAddress)) {
                // Replacing in place keeps positions: with A and B listed, a new result for A
                // updates row 0 and B stays at row 1.
                data.set(i, bleScanResult);
                notifyItemChanged(i);
                return;
            }
        }
        data.add(bleScanResult);
        notifyItemInserted(data.size() - 1);
    }

    public void clearScanResults() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * A position outside 0 to getItemCount() - 1 throws IndexOutOfBoundsException, as
     * ArrayList.get does.
     */
    public RxBleScanResult getItemAtPosition(int childAdapterPosition) {
        return data.get(childAdapterPosition);
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scan_result_item, parent, false);
        itemView.setOnClickListener(onClickListener);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RxBleScanResult rxBleScanResult = data.get(position);
        holder.deviceName.setText(rxBleScanResult.getBleDevice().getName());
        holder.deviceAddress.setText(rxBleScanResult.getBleDevice().getMacAddress());
        holder.deviceRssi.setText(rxBleScanResult.getRssi() + " dBm");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
