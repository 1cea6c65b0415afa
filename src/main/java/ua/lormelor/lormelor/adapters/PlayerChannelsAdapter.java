package ua.lormelor.lormelor.adapters;

import android.content.Context;

import java.util.ArrayList;

import ua.lormelor.common.models.Channel;

/**
 * The channel row over the player in landscape: the horizontal channel list with a full redraw
 * after a channel's flags change and the position lookup used to centre the current channel.
 */
public class PlayerChannelsAdapter extends AllChannelsHorizontalListAdapter {

	public PlayerChannelsAdapter(Context context, ArrayList<Channel> channels, MainListAdapter.ChannelActionListener listener) {
		super(context, channels, listener);
	}

	/**
	 * Rebinds every row, so icons that depend on a channel's flags (parent control) are redrawn.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Position of the channel in the row, matched by id; -1 when it is not there.
	 */
	public int getChannelPosition(Channel channel) {
		return indexOfChannel(channel);
	}
}
