/*
 * Feeds a horizontal RecyclerView with channel rows. Each row loads the channel image through
 * Glide, marks itself when it matches the selected channel, and shows a badge based on the
 * source's availability. Channels are matched by id, both for the selection mark and in
 * indexOfChannel. Each bound holder is also stored by position in viewHolders, so
 * setSelectedChannel can rebind those holders without notifying the adapter. Taps pass the row's
 * channel to the shared ChannelActionListener. removeChannel and setChannels change the list
 * without notifying, so callers must refresh afterwards.
 */
package ua.lormelor.lormelor.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.utg.prostotv.mobile.R;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import ua.lormelor.common.models.Channel;

public class AllChannelsHorizontalListAdapter extends RecyclerView.Adapter<AllChannelsHorizontalListAdapter.ViewHolder> {
	/**
	 * Held by reference, so removeChannel changes the caller's own list.
	 */
	private List<Channel> channels;
	/**
	 * Maps each position to the holder last bound there, and refreshViewHolders walks these.
	 */
	private SparseArray<ViewHolder> viewHolders;

	private RequestManager imageLoader;

	private MainListAdapter.ChannelActionListener channelClickListener;

	public AllChannelsHorizontalListAdapter(Context context, ArrayList<Channel> _channels, MainListAdapter.ChannelActionListener _channelClickListener) {
		channels = _channels;
		imageLoader = Glide.with(context);
		channelClickListener = _channelClickListener;
		viewHolders = new SparseArray<>();

	}

	private Channel selectedChannel;

	/**
	 * Redraws through refreshViewHolders rather than notifyDataSetChanged, so only holders already
	 * bound pick up the new selection.
	 */
	public void setSelectedChannel(Channel selectedChannel) {
		this.selectedChannel = selectedChannel;
		refreshViewHolders();
	}

	public int indexOfChannel(Channel channel) {
		if (channel == null) {
			return -1;
		}
		int i = 0;
		for (Channel c : channels) {
			// Matches by id, not by instance. For example, a different object with the id of the
			// channel at index 2 returns 2.
			if (c.getId() == channel.getId()) {
				return i;
			}
			i++;
		}

		return -1;
	}

	public List<Channel> getChannels() {
		return channels;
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

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
		holder.bind(channels.get(position));
		// Recorded after binding so a later selection change can rebind this row. A recycled
		// holder bound to a new position is recorded under that position too.
		viewHolders.put(position, holder);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		View inflate = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.all_channels_h_item, parent, false);

		return new ViewHolder(inflate);
	}


	@Override
	public int getItemCount() {
		return channels.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.channel_icon)
		ImageView channelIcon;

		@BindView(R.id.current)
		View currentView;

		@BindView(R.id.available_icon)
		ImageView availableIcon;

		private Channel channel;

		public ViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
			// The listener reads the holder's channel at tap time, so one holder serves whichever
			// row it is currently bound to.
			view.setOnClickListener(this::onItemClick);
		}

		private void onItemClick(View view) {
			if (channelClickListener != null) {
				channelClickListener.onChannelClick(channel);
			}
		}

		private void bindData() {
			imageLoader
				.load(channel.getImage())
				.placeholder(R.drawable.ic_tv_small_placeholder)
				.error(R.drawable.ic_tv_small_placeholder)
				.into(channelIcon);

			// Only the row whose channel id equals the selected one shows the marker, and with no
			// selection every row hides it.
			if (selectedChannel != null && channel != null && channel.getId() == selectedChannel.getId()) {
				showCurrent();
			} else {
				hideCurrent();
			}

			// When the source or its availability is null, availableIcon is hidden so it does not
			// keep the state from the holder's previous row.
			if (channel.getSource() != null && channel.getSource().getAvailable() != null) {
				// Badge by availability: "demo" shows an hourglass, "none" a lock, "full" a key
				// only for adult or parent-controlled channels, and any other value shows none.
				switch (channel.getSource().getAvailable()) {
					case "full":
						if (channel.isAdult() || channel.getParetnControl()) {
							availableIcon.setImageResource(R.drawable.ic_key);
							availableIcon.setVisibility(View.VISIBLE);
						} else {
							availableIcon.setVisibility(View.GONE);
						}
						break;
					case "demo":
						availableIcon.setImageResource(R.drawable.ic_hourglass);
						availableIcon.setVisibility(View.VISIBLE);
						break;
					case "none":
						availableIcon.setImageResource(R.drawable.ic_lock);
						availableIcon.setVisibility(View.VISIBLE);
						break;
					default:
						availableIcon.setVisibility(View.GONE);
						break;
				}
			} else {
				availableIcon.setVisibility(View.GONE);
			}
		}

		public void showCurrent() {
			currentView.setVisibility(View.VISIBLE);
		}

		public void hideCurrent() {
			currentView.setVisibility(View.GONE);
		}


		public void bind(Channel channel) {
			this.channel = channel;
			bindData();
		}
	}

	public void removeChannel(Channel channelToRemove) {
		// Removes by equals, and no notify call follows, so the list view changes only after
		// refresh or another notify.
		channels.remove(channelToRemove);
	}

	public void setChannels(List<Channel> channels) {
		// Replaces the list that getItemCount and onBindViewHolder read, without notifying the
		// adapter.
		this.channels = channels;
	}

	public void refreshViewHolders() {
		for (int i = 0; i < viewHolders.size(); i++) {
			int key = viewHolders.keyAt(i);
			ViewHolder viewHolder = viewHolders.get(key);
			// Calls bindData directly, which reloads the image and redraws the marker and badge
			// for the holder's current channel.
			viewHolder.bindData();
		}
	}
}
