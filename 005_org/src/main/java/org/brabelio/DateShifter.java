/*
 * Computes shifted dates through one GregorianCalendar owned by a single shared instance.
 * shiftUnits moves a start date by a number of days or months, and shiftDate then steps back one
 * day, so the result is the last day inside the period. The methods that set and then read the
 * calendar's time are synchronized, so concurrent callers cannot interleave those steps.
 */
package org.brabelio;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public final class DateShifter {

    private static DateShifter instance = new DateShifter();

    private GregorianCalendar calendar;

    private DateShifter() {
        super();
        calendar = new GregorianCalendar();
    }

    public static SimpleDateFormat createDateFormat() {
        return new SimpleDateFormat(new String(new byte[] {121, 121, 121, 121, 77, 77, 100, 100}));
    }

    private Date addOneDay(final Date pDate) {
        return addDays(pDate, 1);
    }

    private Date subtractOneDay(final Date pDate) {
        return addDays(pDate, -1);
    }

    /**
     * Example: shifting by 1 "month" from the 10th gives the 10th of the next month from
     * shiftUnits, and then the 9th after the one-day step back.
     */
    public final Date shiftDate(final Integer amount, final String dateUnit, final Date startDate) {
        return subtractOneDay(shiftUnits(amount, dateUnit, startDate));
    }

    /**
     * Any unit other than exactly "day" or "month" adds nothing and returns the start date
     * unchanged, so shiftDate then returns the day before the start.
     */
    public final synchronized Date shiftUnits(final Integer pAmount, final String pDateUnit, final Date pStartDate) {
        calendar.setTime(pStartDate);
        if ("day".equals(pDateUnit)) {
            calendar.add(GregorianCalendar.DAY_OF_YEAR, pAmount);
        }
        if ("month".equals(pDateUnit)) {
            calendar.add(GregorianCalendar.MONTH, pAmount);
        }
        return calendar.getTime();
    }

    synchronized Date addDays(final Date pDate, final int pDayCount) {
        calendar.setTime(pDate);
        calendar.add(GregorianCalendar.DAY_OF_YEAR, pDayCount);
        return calendar.getTime();
    }

    public static DateShifter getInstance() {
        return instance;
    }
}
