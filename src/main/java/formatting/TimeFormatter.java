package formatting;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats programme times in the device's time zone.
 */
public class TimeFormatter {

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("d MMM, HH:mm", Locale.getDefault());

    /**
     * The time of day, e.g. "20:15".
     */
    public String formatTime(Date date) {
        return timeFormat.format(date);
    }

    /**
     * The time of day for today, with the date for any other day, e.g. "20:15" or "3 Oct, 20:15".
     */
    public String format(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return today ? timeFormat.format(date) : dateTimeFormat.format(date);
    }
}
