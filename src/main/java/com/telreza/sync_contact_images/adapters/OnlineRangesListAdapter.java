/*
 * Lists OnlineRange entries as rows showing the usage duration and the times online and offline.
 * Each row view is inflated and filled once per unique id, then stored in a map, and later calls
 * for that id return the stored view.
 */
package com.telreza.sync_contact_images.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.boilerplate.utils.FbbUtils;
import com.telreza.sync_contact_images.R;
import com.telreza.sync_contact_images.models.OnlineRange;

import java.util.ArrayList;
import java.util.HashMap;

public class OnlineRangesListAdapter extends BaseAdapter {
    ArrayList<OnlineRange> onlineRanges;
    /**
     * Views keyed by OnlineRange unique id; nothing removes entries, so the map grows with each
     * distinct range shown.
     */
    HashMap<String, View> viewCache;
    Context context;

    public OnlineRangesListAdapter(Context context, ArrayList<OnlineRange> onlineRanges) {
        this.context = context;
        this.onlineRanges = onlineRanges;
        this.viewCache = new HashMap<>();
    }

    @Override
    public int getCount() {
        return onlineRanges.size();
    }

    @Override
    public OnlineRange getItem(int position) {
        return onlineRanges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final OnlineRange onlineRange = getItem(position);
        View view;
        // convertView is ignored, and a stored view keeps the text it was given when built, so
        // later changes to a range with the same id do not appear.
        if (viewCache.containsKey(onlineRange.getUniqueId())) {
            view = viewCache.get(onlineRange.getUniqueId());
        } else {
            // Inflated without a parent, so the layout root's layout parameters are not applied
            // here.
            view = LayoutInflater.from(context).inflate(R.layout.item_online_range_in_list, null, false);
            viewCache.put(onlineRange.getUniqueId(), view);
            ((TextView) view.findViewById(R.id.tvUsageInMinutes)).setText(onlineRange.formattedDifferenceInMillis());
            // A missing online or offline event leaves that time blank; an event that is present
            // is formatted with hh_mm_a from its millisecond timestamp.
            if (onlineRange.getOnlineAt() != null) {
                ((TextView) view.findViewById(R.id.tvOnlineAtInfo)).setText(
                        FbbUtils.formatDate(FbbUtils.DATE_FORMATS.hh_mm_a, FbbUtils.getDateFromTimestampInMillis(onlineRange.getOnlineAt().getTimestampOfEvent())));
            } else {
                ((TextView) view.findViewById(R.id.tvOnlineAtInfo)).setText("");
            }
            if (onlineRange.getOfflineAt() != null) {
                ((TextView) view.findViewById(R.id.tvOfflineAtInfo)).setText(
                        FbbUtils.formatDate(FbbUtils.DATE_FORMATS.hh_mm_a, FbbUtils.getDateFromTimestampInMillis(onlineRange.getOfflineAt().getTimestampOfEvent())));
            } else {
                ((TextView) view.findViewById(R.id.tvOfflineAtInfo)).setText("");
            }
        }
        return view;
    }

    private void log(String data) {
        FbbUtils.log(OnlineRangesListAdapter.class.getName(), data);
    }
}
