/*
 * Checks the click-and-collect screen's calendar and hour rules against the shop's answers. Each
 * test gets there through collect(), which logs in, puts one of product 1 in the cart and opens
 * payment. The first test finds the next Sunday refused and Wednesday's slots split around midday.
 * It also shows payment staying put until an hour is chosen. The second test reads the calendar's
 * private filter by reflection to test chosen dates, and finds Saturday's slots running without a
 * gap.
 */
package com.pelbevio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelbevio.core.fragments.ClickNCollectFragment;
import com.pelbevio.core.fragments.PaymentFragment;
import com.squareup.timessquare.CalendarPickerView;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ClickNCollectTest extends CheckoutTest {

    static ClickNCollectFragment collect() throws Exception {
        login();
        addToCart("1", 1);
        return toClickNCollect(openCart());
    }

    @Test
    public void sundayIsClosedOpenDayOffersSlotsAndPaymentWaitsForAnHour() throws Exception {
        ClickNCollectFragment collect = collect();
        CalendarPickerView calendar = collect.getView().findViewById(R.id.calendar_view);
        Date sunday = DateUtils.truncate(new Date(), Calendar.DATE);
        // The first step adds a day, so if today is a Sunday the test uses next week's.
        do sunday = DateUtils.addDays(sunday, 1); while (DateUtils.toCalendar(sunday).get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
        assertFalse(calendar.selectDate(sunday));

        // Wednesday jumps from 12:00 to 14:30. The Saturday list in the other test fills that gap.
        assertEquals(Arrays.asList("09:30", "10:00", "10:30", "11:00", "11:30", "12:00", "14:30", "15:00", "15:30",
                "16:00", "16:30", "17:00", "17:30", "18:00", "18:30", "19:00"), pickDay(collect, Calendar.WEDNESDAY));
        click(collect, R.id.action_payment);
        // Paying before an hour is chosen leaves the same fragment in the container.
        assertSame(collect, shown((CartActivity) collect.getActivity()));
        pickFirstHour(collect);
        assertEquals("09:30", text(collect.getView(), R.id.pickup_hour_value));
        click(collect, R.id.action_payment);
        assertTrue(shown((CartActivity) collect.getActivity()) instanceof PaymentFragment);
    }

    @Test
    public void closedWeekdayAndDatesAreRefusedSaturdayHasNoPause() throws Exception {
        ClickNCollectFragment collect = collect();
        // dateConfiguredListener is a private field of CalendarPickerView. Reading it lets the
        // test ask the filter about any date directly instead of going through selectDate.
        Field field = CalendarPickerView.class.getDeclaredField("dateConfiguredListener");
        field.setAccessible(true);
        CalendarPickerView.DateSelectableFilter filter = (CalendarPickerView.DateSelectableFilter) field.get(collect.getView().findViewById(R.id.calendar_view));
        String[] days = {"2026-12-24", "2026-12-25", "2026-12-26", "2026-12-27", "2027-01-01", "2027-01-04"};
        boolean[] open = {true, false, true, false, false, true};
        // The date string is the assertion message, so a failure names the day that got the wrong
        // answer.
        for (int i = 0; i < days.length; i++) assertEquals(days[i], open[i], filter.isDateSelectable(DateUtils.parseDate(days[i], "yyyy-MM-dd")));

        assertEquals(Arrays.asList("09:30", "10:00", "10:30", "11:00", "11:30", "12:00", "12:30", "13:00", "13:30",
                "14:00", "14:30", "15:00", "15:30", "16:00", "16:30", "17:00", "17:30"), pickDay(collect, Calendar.SATURDAY));
    }
}
