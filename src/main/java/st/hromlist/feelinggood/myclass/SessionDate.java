/*
 * Captures the current moment as a list: the date string from CommonMethods.getDate, then year,
 * month, day of month, and a 12-hour time with an AM/PM marker. Every part comes from the same
 * Calendar, so they all describe one instant.
 */
package st.hromlist.feelinggood.myclass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SessionDate {

    public ArrayList getFullDate() {
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat simpleDate = CommonMethods.getDate();
        // hh is the 12-hour clock, so 15:05 becomes 03:05:00 with the PM marker.
        SimpleDateFormat simpleTime = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault());

        String date = simpleDate.format(calendar.getTime());

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March is stored as 2.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        String time = simpleTime.format(calendar.getTime());

        ArrayList arrayList = new ArrayList();
        arrayList.add(date);
        arrayList.add(year);
        arrayList.add(month);
        arrayList.add(day);
        arrayList.add(time);

        return arrayList;
    }
}
