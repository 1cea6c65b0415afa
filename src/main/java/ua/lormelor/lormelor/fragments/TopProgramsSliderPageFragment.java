/*
 * Shows one page of the top slider: an image and title, plus a channel icon, watch button and
 * start time for channel banners. Views are bound in onCreateView and filled in onActivityCreated
 * from the banner field. A tap anywhere on the page goes to clickListener.onBannerClick. While the
 * page is resumed, a receiver for the system's minute tick re-evaluates the time label.
 */
package ua.lormelor.lormelor.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.utg.prostotv.mobile.R;

import formatting.TimeFormatter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import vod.provider.ChannelManager;

import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.TopBanner;
import ua.lormelor.lormelor.adapters.MainListAdapter;

public class TopProgramsSliderPageFragment extends Fragment {
  @BindView(R.id.image) ImageView image;
  MainListAdapter.ChannelActionListener clickListener;

  @BindView(R.id.name) TextView title;

  @BindView(R.id.time) TextView time;
  @BindView(R.id.channel_icon) ImageView channelIcon;
  @BindView(R.id.watch) LinearLayout watch;
  @BindView(R.id.time_container) LinearLayout timeContainer;
  @BindView(R.id.image_red_dot) ImageView redDot;


  private TopBanner banner;
  private RequestManager imageLoader;

  /**
   * Registered in onResume and unregistered in onPause, so the two calls must stay paired.
   * ACTION_TIME_TICK arrives once a minute and is delivered only to receivers registered in code.
   */
  private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context c, Intent i) {
      String action = i.getAction();
      switch (action) {
        case Intent.ACTION_TIME_TICK:
          updateTime();
          break;
      }
    }
  };

  private void onBannerClicked(View view) {
    clickListener.onBannerClick(banner);
  }

  private TimeFormatter timeFormatter = new TimeFormatter();

  /**
   * Acts only on type 2 banners that have a start time. Once the current time is past the start,
   * the label reads the on-air string and the red dot shows; before that it shows the formatted
   * start. Example: with a start of 20:00, a tick at 19:59 keeps the time, and the first tick
   * after 20:00 switches to on air.
   */
  private void updateTime() {
    if (banner != null && banner.getType() == 2 && banner.getStart() != null) {
      if (System.currentTimeMillis() > banner.getStart().getTime()) {
        time.setText(getActivity().getResources().getString(R.string.on_air));
        redDot.setVisibility(View.VISIBLE);
      } else {
        time.setText(timeFormatter.format(banner.getStart()));
        redDot.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_TIME_TICK);
    getActivity().registerReceiver(timeTickReceiver, filter);

    // Updates immediately, so the label is current without waiting up to a minute for the first
    // tick.
    updateTime();
  }

  @Override
  public void onPause() {
    super.onPause();
    getActivity().unregisterReceiver(timeTickReceiver);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup result = (ViewGroup) inflater.inflate(R.layout.top_programs_slider_page, container, false);
    // The click listener sits on the page root, so a tap anywhere on the page reports the banner.
    result.setOnClickListener(this::onBannerClicked);
    ButterKnife.bind(this, result);

    return result;
  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Glide is tied to the activity before the banner check, so image loads follow the activity's
    // lifecycle.
    imageLoader = Glide.with(getActivity());

    // Without a banner, the views keep their inflated defaults.
    if (banner == null)
      return;

    title.setText(banner.getTitle());

    // Type 2, or a positive channel id, selects the channel layout, which uses getBanner's image.
    // The channel icon shows only when ChannelManager knows the id. Other banners use getImage and
    // hide the icon, watch button and time.
    if (banner.getType() == 2 || banner.getChannelId() > 0) {
      imageLoader.load(banner.getBanner()).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(image);
      updateTime();

      Channel channel = ChannelManager.getChannelById(banner.getChannelId());
      if (channel != null) {
        channelIcon.setVisibility(View.VISIBLE);
        imageLoader.load(channel.getImage()).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(channelIcon);
      } else {
        channelIcon.setVisibility(View.GONE);
      }

      watch.setVisibility(View.VISIBLE);
      timeContainer.setVisibility(View.VISIBLE);
    } else {
      imageLoader.load(banner.getImage()).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(image);
      channelIcon.setVisibility(View.GONE);
      timeContainer.setVisibility(View.GONE);
      watch.setVisibility(View.GONE);
    }
  }
}
