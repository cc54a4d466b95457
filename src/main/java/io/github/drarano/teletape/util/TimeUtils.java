package io.github.drarano.teletape.util;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    private static String timeFormat = "HH:mm";
    private static String dateFormat = "d MMMM";

    private static final TimeZone TIME_ZONE = TimeZone.getDefault();

    /**
     * The input is Unix seconds. Multiplying by 1000L in long avoids int overflow.
     */
    public String getTapeDateTime(int secondsUNIX) {
        long dateMills = secondsUNIX * 1000L;
        // The cached boundary is recomputed once the current time has passed it, i.e. after local
        // midnight.
        if (Calendar.getInstance().getTimeInMillis() >= dateMillsDay)
            dateMillsDay = getDateMillsDay();
        // dateMillsDay is the end of the current local day. Integer division gives 0 for today and
        // 1 for yesterday, e.g. 36 hours before the boundary yields 1.
        int daysDifference = (int) ((dateMillsDay - dateMills) / 86400000);
        StringBuilder format = new StringBuilder();
        if (daysDifference == 0) {
            format.append(today);
        } else if (daysDifference == 1) {
            format.append(yesterday);
        } else {
            format.append(TimeUtils.dateFormat);
        }
        format.append(" ").append(in).append(" ").append(TimeUtils.timeFormat);
        Date date = new Date(dateMills);
        SimpleDateFormat sdf = new SimpleDateFormat(format.toString(), simpleDateFormat.getDateFormatSymbols());
        sdf.setTimeZone(Calendar.getInstance().getTimeZone());
        return sdf.format(date);
    }

    private String today;
    private String yesterday;
    private String in;
    private long dateMillsDay;
    private SimpleDateFormat simpleDateFormat;
    private Locale locale;

    private TimeUtils(String langCode, String today, String yesterday, String in, String[] months) {
        this.today = today;
        this.yesterday = yesterday;
        this.in = in;
        locale = new Locale(langCode);
        DateFormatSymbols dateFormatSymbols = DateFormatSymbols.getInstance(locale);
        dateFormatSymbols.setMonths(months);
        simpleDateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, locale);
        simpleDateFormat.setDateFormatSymbols(dateFormatSymbols);
        simpleDateFormat.setTimeZone(TIME_ZONE);
        dateMillsDay = getDateMillsDay();
    }

    /**
     * Shifts now to local time by the raw offset, rounds down to midnight, adds a day and
     * subtracts the offset again. At +3h this gives 21:00 UTC, i.e. the next local midnight. The
     * raw offset ignores DST.
     */
    private long getDateMillsDay() {
        long dateMillsNow = Calendar.getInstance().getTimeInMillis() + TIME_ZONE.getRawOffset();
        return dateMillsNow - dateMillsNow % 86400000 + 86400000 - TIME_ZONE.getRawOffset();
    }

    /**
     * Examples: 30 gives "00:30", 65 gives "1:05" and 3725 gives "1:02:05". Hours appear only when
     * nonzero, and then the minutes take two digits.
     */
    public String getReadableTime(int timeSec) {
        StringBuilder result = new StringBuilder();
        int seconds = timeSec % 60;
        int minutes = (timeSec /= 60) % 60;
        int hours = timeSec / 60;
        result.append(hours == 0 ? "" : hours + ":").append(minutes == 0 ? "00:" : (hours > 0 && minutes < 10 ? "0" : "") + minutes + ":").append(
                seconds < 10 ? "0" + seconds : seconds
        );
        return result.toString();
    }

    private static TimeUtils instance;

    public static void createInstance(String langCode, String today, String yesterday, String in, String[] months) {
        instance = new TimeUtils(langCode, today, yesterday, in, months);
    }

    /**
     * Returns null until createInstance has run.
     */
    public static TimeUtils getInstance() {
        return instance;
    }
}
