package com.galberia.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the dates the server and the forms use and turns them into the texts and dates the
 * screens show. The server sends ISO dates ("2016-05-31T23:59:59-07:00", "...Z", with or without
 * milliseconds, or a plain "2016-05-31" for birthdays); the forms show month/day/year.
 */
public class DateUtility {

    /**
     * How far away an offer's end is. UNKNOWN is for an end date that is missing or unreadable.
     */
    public enum ExpiryDateDifference {
        TODAY, WITHIN_24HR, WITHIN_WEEK, FAR, PASSED, UNKNOWN
    }

    private static final long HOUR_IN_MILLIS = 60 * 60 * 1000L;
    /**
     * 86,400,000 ms. The week is 604,800,000 ms.
     */
    private static final long DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS;
    private static final long WEEK_IN_MILLIS = 7 * DAY_IN_MILLIS;

    /**
     * Date, optional time with seconds and fraction, and optional zone ("Z", "+hh:mm" or "+hhmm").
     */
    private static final Pattern ISO_DATE = Pattern.compile(
            "^\\d{4}-\\d{1,2}-\\d{1,2}(?:([T ])\\d{1,2}:\\d{2}(:\\d{2})?(\\.\\d+)?(Z|[+-]\\d{2}:\\d{2}|[+-]\\d{4})?)?$");
    /**
     * Matches an offset at the end of the text, with or without a colon. getDisplayTimeZone adds a
     * missing colon.
     */
    private static final Pattern ZONE_SUFFIX = Pattern.compile("(Z|[+-]\\d{2}:?\\d{2})$");

    /**
     * Returned for text of no known shape. Parsing it then fails and falls back to dateFormat5 and
     * dateFormat6.
     */
    private static final String DEFAULT_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

    private Context context;

    public DateUtility(Context context) {
        this.context = context;
    }

    /**
     * The SimpleDateFormat pattern the date string is written in, e.g.
     * "2016-05-31T23:59:59-07:00" gives "yyyy-MM-dd'T'HH:mm:ssXXX", "2016-05-31" gives
     * "yyyy-MM-dd" and "5/31/2016" gives "MM/dd/yyyy".
     */
    public String getFormat(String dateTz) {
        if (dateTz == null) {
            return DEFAULT_FORMAT;
        }
        String date = dateTz.trim();
        // One- or two-digit month and day; "MM/dd" still parses "5/31/2016".
        if (date.matches("^\\d{1,2}/\\d{1,2}/\\d{4}$")) {
            return "MM/dd/yyyy";
        }
        Matcher matcher = ISO_DATE.matcher(date);
        if (!matcher.matches()) {
            return DEFAULT_FORMAT;
        }
        StringBuilder format = new StringBuilder("yyyy-MM-dd");
        // The groups are: 1 the date/time separator, 2 seconds, 3 fraction, 4 zone. Without group
        // 1 there is no time, so only "yyyy-MM-dd" is returned.
        if (matcher.group(1) != null) {
            format.append("T".equals(matcher.group(1)) ? "'T'" : " ");
            format.append("HH:mm");
            if (matcher.group(2) != null) {
                format.append(":ss");
            }
            if (matcher.group(3) != null) {
                format.append(".SSS");
            }
            String zone = matcher.group(4);
            if (zone != null) {
                // XXX reads "Z" and "+hh:mm". Z reads "+hhmm", for example "-0700".
                format.append(zone.equals("Z") || zone.contains(":") ? "XXX" : "Z");
            }
        }
        return format.toString();
    }

    /**
     * Parses the date in the format getFormat finds, then in the form formats (dateFormat5,
     * dateFormat6). A time without a zone is read in the server's zone (timeZoneDefault).
     */
    private Date parse(String date) throws ParseException {
        String value = date.trim();
        String format = getFormat(value);
        SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
        // Only a time without a zone is read in the server's zone. A plain date has no "HH", so it
        // is read in the device's zone.
        if (format.contains("HH") && !format.endsWith("X") && !format.endsWith("Z")) {
            parser.setTimeZone(TimeZone.getTimeZone(context.getString(R.string.timeZoneDefault)));
        }
        try {
            return parser.parse(value);
        } catch (ParseException e) {
            try {
                // dateFormat5 is read with the device locale, dateFormat6 with the US one. A
                // failure of the last try is thrown to the caller.
                return new SimpleDateFormat(context.getString(R.string.dateFormat5), Locale.getDefault()).parse(value);
            } catch (Exception e5) {
                return new SimpleDateFormat(context.getString(R.string.dateFormat6), Locale.US).parse(value);
            }
        }
    }

    /**
     * The zone offers are shown in: the business's own zone (the offset the date carries) when
     * R.bool.enableBusinesTimezoneForOfferExpiry is set, otherwise the device's zone.
     */
    private TimeZone getDisplayTimeZone(String dateTz) {
        if (context.getResources().getBoolean(R.bool.enableBusinesTimezoneForOfferExpiry)) {
            // The date must not be null here. A date without an offset falls through to the
            // device's zone.
            Matcher matcher = ZONE_SUFFIX.matcher(dateTz.trim());
            if (matcher.find()) {
                String zone = matcher.group(1);
                if (zone.equals("Z")) {
                    return TimeZone.getTimeZone("UTC");
                }
                if (!zone.contains(":")) {
                    // For example, "+0530" becomes "+05:30", giving the id "GMT+05:30".
                    zone = zone.substring(0, 3) + ":" + zone.substring(3);
                }
                // An id that TimeZone cannot read gives GMT rather than an error.
                return TimeZone.getTimeZone("GMT" + zone);
            }
        }
        return TimeZone.getDefault();
    }

    /**
     * The date written in the given format, in the device's zone. A date that cannot be read is
     * returned unchanged.
     */
    public String convertDate(Context context, String date, String format) {
        if (date == null) {
            return null;
        }
        try {
            // The output uses the device locale, so month and day names follow the phone's
            // language.
            return new SimpleDateFormat(format, Locale.getDefault()).format(parse(date));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return date;
        }
    }

    /**
     * The date as a Date object, or null when it cannot be read.
     */
    public Date convertDateStringIntoDateObject(Context context, String date) {
        try {
            // A null date throws inside parse and so returns null.
            return parse(date);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The offer's end date written in the given format, in the zone offers are shown in (see
     * getDisplayTimeZone). A date that cannot be read is returned unchanged.
     */
    public String setExpiryDateOnScreen(Context context, String endDateTz, String format) {
        return formatInDisplayZone(endDateTz, format);
    }

    /**
     * The offer's start date written in the given format, in the same zone as its end date.
     */
    public String setStartDateOnScreen(String startDateTz, String format) {
        return formatInDisplayZone(startDateTz, format);
    }

    private String formatInDisplayZone(String dateTz, String format) {
        if (dateTz == null) {
            return null;
        }
        try {
            // With no locale given, month and day names follow the device's default locale.
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            // The zone is chosen per date, so with the business zone on, two dates with different
            // offsets can be shown in different zones.
            formatter.setTimeZone(getDisplayTimeZone(dateTz));
            return formatter.format(parse(dateTz));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return dateTz;
        }
    }

    /**
     * True when the date is after now; false when it is not or cannot be read.
     */
    public boolean isFutureDate(Context context, String dateTz) {
        try {
            // A null or unreadable date gives false, the same as a past date.
            return parse(dateTz).after(new Date());
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * PASSED when the end is before now; TODAY when it is later today (in the zone offers are
     * shown in); WITHIN_24HR, WITHIN_WEEK or FAR by the time left; UNKNOWN when there is no
     * readable end date.
     */
    public ExpiryDateDifference getExpiryDateDifference(Context context, String endDateTz) {
        // Both null and "" give UNKNOWN before any parsing.
        if (TextUtils.isEmpty(endDateTz)) {
            return ExpiryDateDifference.UNKNOWN;
        }
        Date endDate;
        try {
            endDate = parse(endDateTz);
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            return ExpiryDateDifference.UNKNOWN;
        }
        Date now = new Date();
        // An end exactly at now is not PASSED and falls through to TODAY.
        if (endDate.before(now)) {
            return ExpiryDateDifference.PASSED;
        }
        TimeZone zone = getDisplayTimeZone(endDateTz);
        Calendar endCalendar = Calendar.getInstance(zone);
        endCalendar.setTime(endDate);
        Calendar nowCalendar = Calendar.getInstance(zone);
        nowCalendar.setTime(now);
        // The same calendar day in the display zone wins over the hour counts. An end one hour
        // away is TODAY; an end two hours away but past midnight is WITHIN_24HR.
        if (endCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
                && endCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR)) {
            return ExpiryDateDifference.TODAY;
        }
        long timeLeft = endDate.getTime() - now.getTime();
        // The limits are inclusive: exactly 24 h left is WITHIN_24HR, and exactly 7 days left is
        // WITHIN_WEEK.
        if (timeLeft <= DAY_IN_MILLIS) {
            return ExpiryDateDifference.WITHIN_24HR;
        }
        if (timeLeft <= WEEK_IN_MILLIS) {
            return ExpiryDateDifference.WITHIN_WEEK;
        }
        return ExpiryDateDifference.FAR;
    }
}
