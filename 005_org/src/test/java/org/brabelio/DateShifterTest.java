/*
 * Checks DateShifter's period arithmetic, and that its date format turns a date into text and back
 * without change.
 */
package org.brabelio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class DateShifterTest {

    /**
     * GregorianCalendar counts months from zero, so the one-based month is lowered by one.
     */
    private static Date day(final int year, final int month, final int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    @Test
    void shiftDateEndsTheDayBeforeAndIgnoresUnknownUnits() throws Exception {
        final DateShifter shifter = DateShifter.getInstance();
        // One month from 15 January gives 14 February, one day short of the plain sum, and
        // shiftUnits with "week" returns the date as it was.
        assertEquals(day(2026, 2, 14), shifter.shiftDate(1, "month", day(2026, 1, 15)));
        assertEquals(day(2027, 1, 9), shifter.shiftDate(25, "day", day(2026, 12, 16)));
        assertEquals(day(2026, 1, 15), shifter.shiftUnits(3, "week", day(2026, 1, 15)));

        final SimpleDateFormat format = DateShifter.createDateFormat();
        assertEquals(day(2026, 3, 1), format.parse(format.format(day(2026, 3, 1))));
    }
}
