/*
 * Restricts a Material date picker to a given list of days. The constructor parses "yyyy-MM-dd"
 * strings in UTC and keeps each day's midnight in milliseconds. isValid truncates a candidate time
 * to its UTC midnight and checks it against that list. The Parcel constructor, writeToParcel and
 * CREATOR carry the list as a long array, so the picker can save and restore the validator.
 */
package hk.com.seldenex.app.Passenger;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.android.material.datepicker.CalendarConstraints;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SpecificDatesValidator implements CalendarConstraints.DateValidator {
    /**
     * UTC-midnight timestamps of the allowed days; a day not listed is never valid.
     */
    private final List<Long> availableDates;

    public SpecificDatesValidator(ArrayList<String> availableDates) {
        this.availableDates = new ArrayList<>();
        // Parsing in UTC makes each result that day's midnight, so the zeroing below leaves it
        // unchanged.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        for (String availableDate : availableDates) {
            try {
                Date date = format.parse(availableDate);
                if (date != null) {
                    calendar.setTime(date);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    this.availableDates.add(calendar.getTimeInMillis());
                }
            } catch (ParseException e) {
                // A string that does not parse is logged and skipped, so that day stays
                // unavailable.
                e.printStackTrace();
            }
        }
    }

    private SpecificDatesValidator(@NonNull Parcel in) {
        long[] dates = in.createLongArray();
        availableDates = new ArrayList<>();
        // A null array gives an empty list, which makes every day invalid.
        if (dates != null) {
            for (long date : dates) {
                availableDates.add(date);
            }
        }
    }

    @Override
    public boolean isValid(long timeMillis) {
        // Truncating to UTC midnight lets any time within a listed day match.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long selectedDate = calendar.getTimeInMillis();
        // contains compares boxed Long values with equals, so equal millisecond counts match.
        return availableDates.contains(selectedDate);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        long[] dates = new long[availableDates.size()];
        for (int i = 0; i < availableDates.size(); i ++) {
            dates[i] = availableDates.get(i);
        }

        // Written as one long array, which createLongArray reads back in the same order.
        dest.writeLongArray(dates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SpecificDatesValidator> CREATOR = new Creator<SpecificDatesValidator>() {
        @Override
        public SpecificDatesValidator createFromParcel(Parcel in) {
            // Rebuilds the validator through the private Parcel constructor.
            return new SpecificDatesValidator(in);
        }

        @Override
        public SpecificDatesValidator[] newArray(int size) {
            return new SpecificDatesValidator[size];
        }
    };
}
