/*
 * Lists a channel's programs as rows of start time and title, styled by whether each has ended, is
 * airing or is upcoming at the moment of binding. Upcoming rows get a reminder bell that the
 * listener toggles, and its outline form fades as a count read from shared preferences grows. A
 * row tap is passed on only for programs that have already started. Selecting a program rebinds
 * all rows, since the airing row's highlight also depends on whether any program is selected.
 */
package ua.lormelor.lormelor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.utg.prostotv.mobile.R;

import vod.provider.EpgReminders;
import app.media.FeatureGate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ua.lormelor.common.models.Program;

public class FullProgramsPageListAdapter extends RecyclerView.Adapter<FullProgramsPageListAdapter.ViewHolder> {
	/**
	 * The count at which the empty reminder bell fades to alpha 0, used in the alpha formula in
	 * updateState.
	 */
	public static int maxBadgeTimes = 500;

	/**
	 * Shared width of every row's time column, where 0 means it is not measured yet.
	 */
	private int timeWidth = 0;
	private Context context;
	private ArrayList<Program> programs;
	private Program selectedProgram;
	private OnProgramActionListener listener;

	/**
	 * Read once in the constructor, so a later change to the stored count shows only in a new
	 * adapter.
	 */
	private int seenBadgeTimes = 0;
	private boolean remindersEnabled = false;

	/**
	 * Set to 12:12 today, a sample time used to measure the time column width.
	 */
	private Calendar calendar;

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
		holder.bind(programs.get(position));
	}

	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View inflate = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.full_programs_list_item_dark, parent, false);

		return new ViewHolder(inflate);
	}

	private final DateFormat timeFormat;

	public FullProgramsPageListAdapter(Context context, ArrayList<Program> programs, OnProgramActionListener listener) {
		this.context = context;
		this.programs = programs;
		// Follows the device's 12/24-hour setting, so the rows and the width sample use the same
		// format.
		timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		this.listener = listener;
		calendar = new GregorianCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 12);

		seenBadgeTimes = PreferenceManager.getDefaultSharedPreferences(context).getInt("li.mytv.MainActivity.user_seen_epg_reminder_badge_times_pref_key", 0);
		loadRemindersEnabled();
	}

	private void loadRemindersEnabled() {
		// Read once, and it changes only how upcoming rows are dimmed.
		remindersEnabled = FeatureGate.isEnabled(context);
	}

	@Override
	public int getItemCount() {
		return programs.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private Program program;

		@BindView(R.id.text1)
		TextView timeText;
		@BindView(R.id.text2)
		TextView titleText;
		@BindView(R.id.in_reminders)
		ImageView inRemidersBadge;
		@BindView(R.id.circle)
		ImageView circle;
		@BindView(R.id.arhive)
		ImageView archive;

		public ViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);

			// measure the widest time label once and reuse it for every row
			if (timeWidth == 0) {
				Rect bounds = new Rect();
				Paint paint = timeText.getPaint();
				// The trailing "_" adds one character of slack to the measured text, for example
				// "12:12_" in a 24-hour format.
				String str = timeFormat.format(calendar.getTime()) + "_";
				paint.getTextBounds(str, 0, str.length(), bounds);
				timeWidth = bounds.width();
			}

			ViewGroup.LayoutParams layoutParams = timeText.getLayoutParams();
			layoutParams.width = timeWidth;
			timeText.setLayoutParams(layoutParams);


			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Date now = new Date();
					if (listener != null && program != null) {
						// Only started programs are passed on, and one whose start is at or after
						// now ignores the tap.
						if (program.getStart().before(now)) {
							listener.onProgramClick(program);
						}
					}
				}
			});

			inRemidersBadge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null && program != null) {
						listener.onReminderToggle(program);
						// Restyles this row right after the listener returns, so the bell shows
						// the reminder state that EpgReminders reports at that moment.
						updateState();
					}
				}
			});
		}

		public void bind(Program program) {
			this.program = program;
			timeText.setText(timeFormat.format(program.getStart()));
			titleText.setText(program.getTitle());

			updateState();
		}

		void updateState() {
			// Each call compares against the current time, so a row's state is fixed when it is
			// bound and changes only on the next bind or updateState.
			Date now = new Date();

			// INVISIBLE rather than GONE keeps the badge space, so rows stay aligned.
			if (program.isHasArchive()) {
				archive.setVisibility(View.VISIBLE);
				circle.setVisibility(View.VISIBLE);
			} else {
				archive.setVisibility(View.INVISIBLE);
				circle.setVisibility(View.INVISIBLE);
			}

			// Ended: dimmed to 0.45 with no bell, and the archive mark turns green.
			if (program.getStop().before(now)) {
				inRemidersBadge.setVisibility(View.INVISIBLE);
				timeText.setAlpha(0.45f);
				titleText.setAlpha(0.45f);
				titleText.setTypeface(null, Typeface.NORMAL);
				titleText.setTextColor(Color.WHITE);
				circle.setAlpha(0.45f);
				archive.setColorFilter(Color.GREEN);
				archive.setAlpha(1f);

			} else if (program.getStart().before(now) && program.getStop().after(now)) {
				inRemidersBadge.setVisibility(View.INVISIBLE);

				timeText.setAlpha(0.8f);
				titleText.setAlpha(1f);
				circle.setAlpha(1f);
				if (selectedProgram == null) {
					titleText.setTypeface(null, Typeface.BOLD);
					titleText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
				} else {
					titleText.setTypeface(null, Typeface.NORMAL);
					titleText.setTextColor(Color.WHITE);
				}

				archive.setColorFilter(Color.RED);
				archive.setAlpha(1f);

			} else if (program.getStart().after(now)) {
				timeText.setAlpha(0.8f);
				titleText.setTypeface(null, Typeface.NORMAL);
				titleText.setTextColor(Color.WHITE);
				archive.setColorFilter(Color.WHITE);
				if (remindersEnabled) {
					circle.setAlpha(1f);
					archive.setAlpha(1f);
					titleText.setAlpha(1f);
				} else {
					circle.setAlpha(0.8f);
					archive.setAlpha(0.7f);
					titleText.setAlpha(0.8f);
				}

				if (EpgReminders.hasReminder(context, program)) {
					inRemidersBadge.setImageResource(R.drawable.ic_notifications);
					inRemidersBadge.setAlpha(0.7f);
					inRemidersBadge.setVisibility(View.VISIBLE);
				} else {
					inRemidersBadge.setImageResource(R.drawable.ic_outline_notifications);
					// Alpha falls from 0.4 toward 0 as the count grows: a count of 0 gives 0.4,
					// 250 of 500 gives 0.2, and 500 gives 0.
					float alpha = (0.4f - ((float) seenBadgeTimes / (float) maxBadgeTimes) * 0.4f);
					inRemidersBadge.setAlpha(alpha);
					inRemidersBadge.setVisibility(View.VISIBLE);
				}
			}

			// Applied last so the selected row's style overrides the branch above: bold,
			// colorPrimary while airing, and red otherwise.
			if (selectedProgram != null && program.getId() == selectedProgram.getId()) {
				timeText.setAlpha(0.75f);
				titleText.setAlpha(1f);
				titleText.setTypeface(null, Typeface.BOLD);
				if (program.getStart().before(now) && program.getStop().after(now)) {
					titleText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
				} else {
					titleText.setTextColor(Color.RED);
				}
			}
		}
	}

	public void setSelectedProgram(Program program) {
		selectedProgram = program;

		// Rebinds all rows, since the previously selected row, the new one and the airing row can
		// all change style.
		notifyDataSetChanged();
	}

	public interface OnProgramActionListener {
		void onProgramClick(Program program);
		void onReminderToggle(Program program);
	}
}
