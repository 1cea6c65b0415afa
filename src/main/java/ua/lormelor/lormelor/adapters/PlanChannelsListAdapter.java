/*
 * Shows a plan's channels as a mixed list in which Channel items become icon tiles and every other
 * item is a String section title. getItemViewType picks the layout in onCreateViewHolder, and
 * onBindViewHolder checks the item's class again to choose the holder cast. The placeholder image
 * is chosen once in the constructor from the feature gate and serves for both loading and error
 * states.
 */
package ua.lormelor.lormelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.media.FeatureGate;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.utg.prostotv.mobile.R;

import app.network.DisplayUtils;

import java.util.ArrayList;

import ua.lormelor.common.models.Channel;

import ua.lormelor.lormelor.GlideApp;

public class PlanChannelsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Any item that is not a Channel must be a String, or the cast in onBindViewHolder throws
         * ClassCastException.
         */
        private ArrayList<?> items;
        private Context context;
    private int placeholderRes;

        public PlanChannelsListAdapter(Context context, ArrayList<?> items) {
                this.context = context;
                this.items = items;
        // Fixed at construction, so a later gate change only reaches a new adapter.
        placeholderRes = FeatureGate.isEnabled(context) ? R.drawable.ic_tv_placeholder_night : R.drawable.ic_tv_placeholder;
        }

        public class ChannelViewHolder extends RecyclerView.ViewHolder {

                @BindView(R.id.channel_icon)
                ImageView channelIcon;

                private Channel channel;

                public ChannelViewHolder(View view) {
                        super(view);
                        ButterKnife.bind(this, view);
                        // A tap shows the bound channel's name in a short toast, which needs bind
                        // to have set the channel first.
                        channelIcon.setOnClickListener(this::onIconClick);
                }

                private void onIconClick(View vv) {
                        Toast.makeText(context, channel.getName(), Toast.LENGTH_SHORT).show();
                }

                private void loadIcon() {
                        // Without a channel or banner, the request still gets the bare scheme
                        // string rather than null.
                        String url = "http://";
                        if (channel != null && channel.getBanner() != null)
                                url = channel.getBanner();

                        // Offline, no request is made and the icon keeps what it last showed,
                        // which for a recycled holder is the previous channel's image.
                        if (DisplayUtils.isOnline(context)) {
                                // The 5 dp corner radius is converted to pixels for the current
                                // density, and the image is center-cropped before rounding.
                                GlideApp.with(context)
                                        .load(url)
                                        .placeholder(placeholderRes)
                                        .transforms(new CenterCrop(), new RoundedCorners(DisplayUtils.dpToPx(context, 5)))
                                        .error(placeholderRes)
                                        .into(channelIcon);
                        }
                }

                public void bind(Channel channel) {
                        this.channel = channel;
                        loadIcon();
                }
        }

        public class SectionViewHolder extends RecyclerView.ViewHolder {

                @BindView(R.id.name)
                TextView title;

                @BindView(R.id.content_container)
                View content;

                SectionViewHolder(View view) {
                        super(view);
                        ButterKnife.bind(this, view);
                }

                public void bind(String text) {
                        title.setText(text);

                        // An empty title hides the content container; text must not be null, since
                        // equals is called on it.
                        if (text.equals(""))
                                content.setVisibility(View.GONE);
                        else
                                content.setVisibility(View.VISIBLE);
                }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The same class check as getItemViewType, so the cast fits the holder created for
                // this position.
                if (items.get(position) instanceof Channel)
                        ((ChannelViewHolder) holder).bind((Channel) items.get(position));
                else
                        ((SectionViewHolder) holder).bind((String) items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Type 0 becomes a channel tile and any other type a section header.
                if (viewType == 0) {
                        View v = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.plan_channels_list_item, parent, false);
                        return new ChannelViewHolder(v);
                } else {
                        View v = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.plan_channels_list_section_header, parent, false);
                        return new SectionViewHolder(v);
                }
        }

        @Override
        public int getItemCount() {
                return items.size();
        }

        @Override
        public int getItemViewType(int position) {
                if (items.get(position) instanceof Channel)
                        return 0;
                else
                        return 1;
        }
}
