/*
 * Presents the parent adapter's channel list and listener unchanged, overriding only row creation
 * so each row comes from the vertical item layout.
 */
package ua.lormelor.lormelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.utg.prostotv.mobile.R;

import java.util.ArrayList;

import ua.lormelor.common.models.Channel;

    public class AllChannelsVerticalListAdapter extends AllChannelsHorizontalListAdapter  {

    public AllChannelsVerticalListAdapter(Context context, ArrayList<Channel> channels, MainListAdapter.ChannelActionListener listener) {
       super(context, channels,listener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against parent without attaching gives the row its layout params; RecyclerView
        // attaches the row itself later.
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.all_channels_v_item, parent, false);
        return new ViewHolder(v);
    }
}
