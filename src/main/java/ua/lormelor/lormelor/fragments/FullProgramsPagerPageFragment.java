/*
 * Shows the program list for one date key of the activity's current channel in a RecyclerView, as
 * one page of a pager. onResume asks ProgramsProvider for the programs of pageKey, at once for key
 * 0 and after 500 ms otherwise. onPrograms then rebuilds the adapter, marks the selected program
 * and scrolls near it. The adapter calls back into onProgramClick and onReminderToggle. The toggle
 * may first request notification permission, then sets or cancels a reminder through
 * NotificationHelper and records it in EpgReminders. Default shared preferences count badge views
 * and remember whether the first-reminder dialog was shown.
 */
package ua.lormelor.lormelor.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.utg.prostotv.mobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import logging.Logger;

import vod.provider.ChannelManager;
import vod.provider.EpgReminders;
import vod.provider.ProgramsProvider;

import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.Program;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.adapters.FullProgramsPageListAdapter;

import notifications.NotificationHelper;

public class FullProgramsPagerPageFragment extends Fragment implements FullProgramsPageListAdapter.OnProgramActionListener, ProgramsProvider.ProgramsCallback {

    @BindView(R.id.full_program)
    RecyclerView recyclerView;
    /**
     * Copy of the last accepted program list; null until onPrograms accepts a result for this
     * page.
     */
    ArrayList<Program> programs;
    FullProgramsPageListAdapter adapter;
    /**
     * Date key of this page, set by newInstance; results with a different forDate are ignored.
     */
    int pageKey = 0;
    private NotificationHelper reminderHelper;
    private SharedPreferences preferences;
    /**
     * Main-looper handler that holds the delayed load; it is cleared on pause and on resume, so at
     * most one load is ever pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Registered in onResume and unregistered in onPause; the two calls must stay paired.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_TIME_TICK: {
                    onTimeTick();
                }
            }
        }
    };

    /**
     * Program to highlight and scroll to; if still null when programs arrive, it is taken from
     * MainActivity's current program.
     */
    Program selectedProgram;
    /**
     * Created during field initialization because registerForActivityResult must be called before
     * the fragment is created, not later in a click handler.
     */
    private ActivityResultLauncher<String> notificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> onNotificationPermissionResult(isGranted)
    );

    /**
     * Program whose reminder toggle was interrupted by the permission request, kept so it can be
     * replayed on grant.
     */
    private Program pendingReminderProgram;

    public FullProgramsPagerPageFragment() {
    }

    private void onTimeTick() {
    }

    /**
     * Raises the stored count by one on each call until it reaches
     * FullProgramsPageListAdapter.maxBadgeTimes, then stops writing. For example, with a maximum
     * of 3, a fourth call leaves 3 stored. It does nothing while preferences is still null.
     */
    private void incrementSeenReminderBadgeTimes() {
        if (this.preferences != null) {
            int seenTimes = this.preferences.getInt("li.mytv.MainActivity.user_seen_epg_reminder_badge_times_pref_key", 0);
            if (seenTimes < FullProgramsPageListAdapter.maxBadgeTimes) {
                seenTimes++;
                SharedPreferences.Editor edit = this.preferences.edit();
                edit.putInt("li.mytv.MainActivity.user_seen_epg_reminder_badge_times_pref_key", seenTimes);
                edit.apply();
            }
        }
    }

    /**
     * Finds the row to scroll to: the program with the selected id, or else the one airing now
     * (started before now, stopping after now). It returns one row above the match so the previous
     * program stays visible, but indices 0 and 1 are kept. A match at 5 gives 4, and a match at 1
     * gives 1. With no list or no match it returns 0.
     */
    private int getScrollPositionForProgram() {
        int position = 0;
        if (programs != null) {
            if (selectedProgram != null) {
                int index = 0;
                for (Program program : programs) {
                    if (program.getId() == selectedProgram.getId()) {
                        position = index > 1 ? index - 1 : index;
                        break;
                    }
                    index++;
                }
            } else {
                Date now = new Date();
                int index = 0;
                for (Program program : programs) {
                    if (program.getStart().before(now) && program.getStop().after(now)) {
                        position = index > 1 ? index - 1 : index;
                        break;
                    }
                    index++;
                }
            }
        }

        return position;
    }

    private void onNotificationPermissionResult(Boolean isGranted) {
        Logger.d("permission granted");
        // Replays the interrupted toggle only when permission was granted and a program is
        // pending.
        if (Boolean.TRUE.equals(isGranted) && pendingReminderProgram != null) {
            onReminderToggle(pendingReminderProgram);
        }
    }

    private void loadPrograms() {
        Logger.d("onResume: key %s", pageKey);
        // Casts the host to MainActivity, so this page must be hosted by it; results come back
        // through onPrograms, onError or onDateRange.
        final Channel channel = ((MainActivity) getActivity()).getCurrentChannel();
        if (channel != null) {
            ProgramsProvider.loadPrograms(getLifecycle(), channel.getId(), pageKey, this);
        }
    }

    /**
     * The page key is written straight to the field of the new instance.
     */
    public static FullProgramsPagerPageFragment newInstance(int key) {
        FullProgramsPagerPageFragment f = new FullProgramsPagerPageFragment();
        f.pageKey = key;
        return f;
    }

    private void setReminderWithoutImage(Activity activity, Program program, long delay, String channelTitle, Intent intent) {
        // Passes a null bitmap, used when the channel banner failed to load or is too large.
        reminderHelper.setReminder(activity, program.getStart().getTime(), delay, program.getTitle(), channelTitle, program.getId(), intent, null);
        Logger.d("onProgramClick: reminder set without image");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.full_programs_pager_page, container, false);
        ButterKnife.bind(this, root);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (getContext() != null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        }
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d("onPause %s", pageKey);
        // Drops a load still queued by onResume, so a page swiped past within 500 ms never loads.
        handler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(timeTickReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        if (visible) {
            // Each time the page becomes visible, one more badge view is counted.
            incrementSeenReminderBadgeTimes();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        getActivity().registerReceiver(timeTickReceiver, intentFilter);
        onTimeTick();

        // Clears any load queued by an earlier resume before queuing a new one.
        handler.removeCallbacksAndMessages(null);
        Runnable loadRunnable = () -> loadPrograms();
        // The first page loads right away; the others wait 500 ms, so passing pages during a fast
        // swipe cancel their loads in onPause.
        if (pageKey == 0) {
            loadRunnable.run();
        } else {
            handler.postDelayed(loadRunnable, 500);
        }
    }

    @Override
    public void onPrograms(int forChannel, int forDate, List<? extends Program> programs) {
        Logger.d("onPrograms: forChannel %s, key %s, this.key %s, size %s", forChannel, forDate, pageKey, programs.size());
        // Only results for this page's date key are applied, since one callback type serves all
        // dates.
        if (pageKey == forDate) {
            this.programs = new ArrayList<>(programs);

            // A new adapter is built for every accepted result, replacing the old one and its
            // selection.
            adapter = new FullProgramsPageListAdapter(getContext(), this.programs, this);
            recyclerView.setAdapter(adapter);

            if (selectedProgram == null && getActivity() != null) {
                selectedProgram = ((MainActivity) getActivity()).getCurrentProgram();
            }
            if (selectedProgram != null) {
                adapter.setSelectedProgram(selectedProgram);
            }

            // Scrolls only after the selection is resolved, because the position depends on
            // selectedProgram.
            recyclerView.scrollToPosition(getScrollPositionForProgram());
        }
    }

    @Override
    public void onError(int forChannel, int forDate) {
    }

    @Override
    public void onDateRange(int forChannel, Date start, Date stop) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d("onViewCreated %s", pageKey);
        // The helper is created here, so reminder toggles need the view to have been created
        // first.
        reminderHelper = new NotificationHelper(getActivity());
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // While MainActivity is not yet ready, a page that is already visible counts its badge
            // view here.
            if (!((MainActivity) getActivity()).isAppReady() && getUserVisibleHint()) {
                incrementSeenReminderBadgeTimes();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the scroll after a configuration change, but only once programs have been
        // shown.
        if (recyclerView != null && adapter != null) {
            recyclerView.scrollToPosition(getScrollPositionForProgram());
        }
    }

    @Override
    public void onProgramClick(Program program) {
        // Only programs with an archive are passed to MainActivity for playback; the others ignore
        // the click.
        if (program.isHasArchive() && getActivity() != null) {
            ((MainActivity) getActivity()).setProgram(program);
        }
    }

    @Override
    public void onReminderToggle(final Program program) {
        Logger.d("onReminderClick %s", program.getTitle());
        Date now = new Date();
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        // Check notification permission on Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
                Logger.d("request notification permission");
                pendingReminderProgram = program;
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                return;
            }
        }

        // Programs that have already started are ignored, so no reminder can be set for them.
        if (program.getStart().after(now)) {

            Channel channel = ChannelManager.getChannelById(program.getChannelId());
            if (channel != null && channel.getName() != null) {
                final String channelTitle = channel.getName();
                System.currentTimeMillis();
                Logger.d("onProgramClick: %d", program.getId());
                final Intent intent = new Intent(activity, MainActivity.class);
                intent.setData(Uri.parse("lormelor://play/" + channel.getUrl()));
                long delay = 0;
                // For a program starting in 40 minutes the difference is 2,400,000 ms, which is
                // over 900,000, so the delay is 900,000. For one starting in 10 minutes the delay
                // stays 0.
                long delayDifference = program.getStart().getTime() - now.getTime();
                if (delayDifference > 15 * 60 * 1000) {// more than 15 minutes
                    // we will pre-set the notification
                    delay = 15 * 60 * 1000; // 15 minutes
                    Logger.d("onProgramClick setting preemptive notification");
                } else {
                    Logger.d("onProgramClick setting exact notification");
                }

                if (!EpgReminders.hasReminder(activity, program)) {
                    Logger.d("onProgramClick: will set reminder");

                    final long finalDelay = delay;
                    // The banner loads asynchronously, so the reminder is scheduled in a callback
                    // while EpgReminders.addReminder below runs at once. The program is recorded
                    // before its notification is set.
                    Glide.with(activity)
                            .asBitmap()
                            .load(channel.getBanner())
                            .into(new CustomTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    // Bitmaps of 1,000,000 bytes or more are dropped; for example
                                    // a 600x600 ARGB_8888 image is 1,440,000 bytes and gets no
                                    // image.
                                    if (bitmap != null && bitmap.getByteCount() < 1000000) {
                                        reminderHelper.setReminder(activity, program.getStart().getTime(), finalDelay, program.getTitle(), channelTitle, program.getId(), intent, bitmap);
                                        Logger.d("onProgramClick: reminder set with image");
                                    } else {
                                        setReminderWithoutImage(activity, program, finalDelay, channelTitle, intent);
                                    }
                                }

                                @Override
                                public void onLoadFailed(Drawable drawable) {
                                    setReminderWithoutImage(activity, program, finalDelay, channelTitle, intent);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeHolderDrawable) {
                                }
                            });
                    EpgReminders.addReminder(activity, program);
                    showFirstReminderDialog(activity);
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).logReminderSet(channel, program);
                    }
                } else {
                    // Cancellation passes the same start time, title, channel title, id and intent
                    // that were used when the reminder was set.
                    reminderHelper.cancelReminder(getActivity(), program.getStart().getTime(), program.getTitle(), channelTitle, program.getId(), intent, null);
                    EpgReminders.removeReminder(getActivity(), program);
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).logReminderRemoved(channel, program);
                    }
                }
            }
        }
    }

    /**
     * Shows the dialog once and writes the flag right after showing it, so later reminders skip
     * it.
     */
    private void showFirstReminderDialog(Context context) {
        if (preferences == null) {
            return;
        }
        Boolean seen = preferences.getBoolean("li.mytv.MainActivity.user_seen_epg_reminder_alert_pref_key", false);
        if (!seen) {
            IconicsDrawable icon = new IconicsDrawable((context))
                    .icon(GoogleMaterial.Icon.gmd_notifications)
                    .color(ContextCompat.getColor(context, R.color.iconInFavorites))
                    .sizeDp(24);
            new MaterialDialog.Builder(context)
                    .title(getString(R.string.dialog_first_reminder_set_title))
                    .icon(icon)
                    .content(getString(R.string.dialog_first_reminder_set_instructions))
                    .positiveColorRes(R.color.primary)
                    .positiveText(getString(R.string.button_ok))
                    .show();
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("li.mytv.MainActivity.user_seen_epg_reminder_alert_pref_key", true);
            edit.apply();
        }
    }

    /**
     * May be called before the view or the list exist. Then the value is only stored, and
     * onPrograms applies it when programs arrive.
     */
    public void setSelectedProgram(Program selectedProgram) {
        this.selectedProgram = selectedProgram;
        if (recyclerView != null && adapter != null && programs != null) {
            adapter.setSelectedProgram(selectedProgram);
            recyclerView.scrollToPosition(getScrollPositionForProgram());
        }
    }
}
