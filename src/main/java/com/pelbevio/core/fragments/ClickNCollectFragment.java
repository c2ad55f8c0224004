/*
 * Lets the user pick a pickup day and a half-hour pickup time, add comments, and pass them on to
 * confirm a click-and-collect order. Once the view exists it requests the delivrance table; the
 * reply to that triggers a request for the non-working-days table, and when that second reply
 * arrives the day row becomes clickable and the calendar is rebuilt with a filter. The filter
 * blocks weekdays whose delivrance status is "0" and exact non-working dates. Confirming a date
 * fills the day label and rebuilds the hours list from the matching weekday's start, end and pause
 * times. The payment action either fires a confirmation event with the three values or asks for
 * the account screen when no session is logged in.
 */
package com.pelbevio.core.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.application.XmlClickable;
import com.quaberex.libraries.logger.Log;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.communication.Configurations;
import com.pelbevio.core.communication.Session;
import com.pelbevio.core.constants.Delivrance;
import com.pelbevio.core.constants.NonWorkingDay;
import com.pelbevio.core.constants.Proxy;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.libs.MyCustomListFragment;
import com.squareup.otto.Subscribe;
import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;

/**
 * The content, calendar and hours containers are switched between VISIBLE and INVISIBLE, so each
 * click handler shows one panel and hides the one the user came from.
 */
public class ClickNCollectFragment extends MyCustomListFragment implements XmlClickable {

    /**
     * Set by newInstance and then read again from the arguments in onCreateView, so after
     * recreation the argument values are the ones used.
     */
    private String title = "";
    private String subTitle = "";
    private TextView comments;

    private FrameLayout pickupDay;
    private TextView pickupDayValue, pickupHourValue;
    private CalendarPickerView calendarPickerView;
    private ListView listViewHours;
    /**
     * Delivrance rows, each read by key: DAY as a French day name, STATUS where "0" means closed,
     * and START, END, PAUSE_START, PAUSE_END as HH:mm strings. While null, the calendar filter
     * skips weekday checks and reloadHoursList shows an empty list.
     */
    private ArrayList<GenericModel> delivrances;
    /**
     * Rows whose NonWorkingDay.DAY holds a yyyy-MM-dd date; null until the second server reply
     * arrives.
     */
    private ArrayList<GenericModel> nonWorkingDays;

    /**
     * Title and sub-title are kept in the arguments, which a fragment that the system recreates
     * gets back.
     */
    public static ClickNCollectFragment newInstance(String title, String subTitle) {
        ClickNCollectFragment fragment = new ClickNCollectFragment();
        fragment.title = title;
        fragment.subTitle = subTitle;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subTitle", subTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_click_n_collect);

        calendarPickerView = (CalendarPickerView) rootView.findViewById(R.id.calendar_view);

        comments = (TextView) rootView.findViewById(R.id.comments);
        LinearLayout content_container = (LinearLayout) rootView.findViewById(R.id.content_container);
        content_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Hide the keyboard when tapping outside the comments
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The token of the tapped container identifies the window, so whatever soft
                // keyboard that window shows is hidden; flag 0 requests no special conditions.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });


        pickupDay = (FrameLayout) rootView.findViewById(R.id.pickup_day);
        pickupDayValue = (TextView) rootView.findViewById(R.id.pickup_day_value);
        pickupHourValue = (TextView) rootView.findViewById(R.id.pickup_hour_value);

        //Redefine TitleBarView
        title = getArguments().getString("title");
        // Reached through this because the local TextView declared below is also named subTitle.
        this.subTitle = getArguments().getString("subTitle");
        super.setTitle(title);

        TextView subTitle = (TextView) rootView.findViewById(R.id.sub_title);
        subTitle.setText(this.subTitle);

        //Disable day picking until delivrances and nonWorkingDays are loaded from server
        pickupDay.setClickable(false);
        // On a freshly created fragment both lists are still null here, so every date in range is
        // selectable until initCalendarView runs again after the server replies.
        initCalendarView();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hidden again by either reply handler in onGenericResponseAvailable or by onError.
        customActivity.showLoading();

        //Get the list delivrance hours + days from webservice
        com.pelbevio.core.communication.Proxy.getInstance().sendGenericRequest(Proxy.TABLE_DELIVRANCE, "", "");

        //Remove focus from comments
        comments.clearFocus();
    }

    String[] hours = {
            "8h30",
            "9h00",
            "9h30",
            "10h00",
            "10h30",
            "11h00",
            "11h30",
            "12h00",
            "14h30",
            "15h00",
            "15h30",
            "16h00",
            "16h30",
            "17h00",
            "17h30",
            "18h00",
            "18h30",
            "19h00",
            "19h30",
    };

    private void initCalendarView() {


        // The picker asks this filter about each date in its range. A date is refused when its
        // weekday matches a delivrance row whose status is "0", or when it equals a non-working
        // day exactly.
        calendarPickerView.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {

            @Override
            public boolean isDateSelectable(Date date) {

                if (delivrances != null) {

                    Date day = null;
                    // Day names are parsed as French, as in reloadHoursList. An unparsed entry is
                    // skipped and blocks nothing.
                    SimpleDateFormat df = new SimpleDateFormat("EEEE", Locale.FRANCE);

                    for (GenericModel item : delivrances) {

                        //Set initial default value
                        day = null;
                        // A row without a STATUS key counts as open, so it never blocks a day. In
                        // reloadHoursList the default is false, so the same row offers no hours.
                        Boolean status = true;
                        for (String key : item.getKeySet()) {

                            if (key.equals(Delivrance.DAY)) {
                                String dayS = item.getContentValue(key);

                                try {
                                    // Parsing only a day name gives a date carrying that weekday,
                                    // and only DAY_OF_WEEK is compared below. For example, "lundi"
                                    // yields a Monday.
                                    day = df.parse(dayS);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            } else if (key.equals(Delivrance.STATUS)) {
                                // Any value other than "0" counts as open.
                                status = !item.getContentValue(key).equals("0");
                            }
                        }
                        if (day != null) {
                            //Status is false, this day is not working and no availabilities hours for this day
                            if (!status) {
                                Calendar selectedDate = Calendar.getInstance();
                                selectedDate.setTime(date);

                                Calendar deliveryDate = Calendar.getInstance();
                                deliveryDate.setTime(day);

                                // Example: a row "dimanche" with status "0" makes every Sunday in
                                // the range unselectable.
                                if (selectedDate.get(Calendar.DAY_OF_WEEK) == deliveryDate.get(Calendar.DAY_OF_WEEK)) {

                                    return false;
                                }
                            }
                        }
                    }
                }

                if (nonWorkingDays != null) {

                    Date day = null;
                    // With no time fields in the pattern, each parsed day falls at midnight in the
                    // default time zone.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    for (GenericModel item : nonWorkingDays) {

                        day = null;
                        for (String key : item.getKeySet()) {

                            if (key.equals(NonWorkingDay.DAY)) {
                                String dayS = item.getContentValue(key);
                                try {
                                    day = df.parse(dayS);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Only the first DAY key of a row is read.
                                break;
                            }
                        }

                        // compareTo returning 0 means equal to the millisecond, so only a date
                        // passed in at that same midnight is refused.
                        if (day != null)
                            if (date.compareTo(day) == 0)
                                return false;
                    }
                }
                return true;
            }
        });

        // nextMonth holds one month from now, so the picker spans today to about a month ahead,
        // with today preselected.
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);

        Date today = new Date();
        calendarPickerView.init(today,nextMonth.getTime())
                .withSelectedDate(today);
    }

    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        /***********************************************************************************
         ******************************** Calendar Date Picker *****************************
         **********************************************************************************/
        if (id == R.id.pickup_day) {

            getView().findViewById(R.id.content_container).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.calendar_container).setVisibility(View.VISIBLE);
        } else if (id == R.id.action_confirm_date) {

            // For example, day 5 of month 3 shows as "05-03-" followed by the four-digit year.
            // This label text is what action_payment sends as retrait_day_name.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            pickupDayValue.setText(formatter.format(calendarPickerView.getSelectedDate()));
            getView().findViewById(R.id.content_container).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.calendar_container).setVisibility(View.INVISIBLE);

            //Update Time value and reload list of hours
            pickupHourValue.setText(App.getInstance().getString(R.string.click_n_collect_pickup_hour));
            // The hour label was just reset to the placeholder, so action_payment stays blocked
            // until an hour from this new list is picked.
            reloadHoursList(calendarPickerView.getSelectedDate());

        }
        /***********************************************************************************
         ******************************** List of hours for selected date ******************
         ***********************************************************************************/
        else if (id == R.id.pickup_hour) {

            getView().findViewById(R.id.content_container).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.hours_container).setVisibility(View.VISIBLE);
        } else if (id == R.id.action_confirm_hour) {

            getView().findViewById(R.id.content_container).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.hours_container).setVisibility(View.INVISIBLE);
        }
        /***********************************************************************************
         ******************************** Confirm order ************************************
         ***********************************************************************************/
        else if (id == R.id.action_payment) {

            //Check if data is fulfilled and valid
            if (pickupHourValue.getText().toString().toLowerCase().contains(App.getAppContext().getString(R.string.click_n_collect_pickup_hour).toLowerCase()))
                return;
            // The check above compares case-insensitively with the placeholder that is set on date
            // confirmation. Payment is refused while the hour label still contains that text.
            if (!Session.getInstance().isLoggedIn()) {
                FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_ACCOUNT, null);

            } else {
                // The 2 passed to ContentValues is only an initial capacity; three values are
                // added below.
                GenericModel paramsClickNCollect = new GenericModel(new ContentValues(2));
                paramsClickNCollect.addContentValue("texte", comments.getText().toString());
                paramsClickNCollect.addContentValue("retrait_day_name", pickupDayValue.getText().toString());
                paramsClickNCollect.addContentValue("shipping_hour", pickupHourValue.getText().toString());

                // The receiver gets the comments text, the dd-MM-yyyy day label and the HH:mm hour
                // label under the keys texte, retrait_day_name and shipping_hour.
                FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_CLICK_N_COLLECT_CONFIRMED, paramsClickNCollect);

            }
        }
    }

    /**
     * Uses the first delivrance row whose status is not "0" and whose weekday matches the selected
     * date to fill the list with HH:mm slots. For a later day, slots step every 30 minutes from
     * the start time. For today, they begin at now plus the configured delay, rounded to the hour.
     * When no row matches, or delivrances is null, the list is set empty.
     */
    private void reloadHoursList(Date selectedDate) {

        //Current Date
        Date today = new Date();

        if (delivrances != null) {
            //Check the selected date
            Date day = null;
            SimpleDateFormat df = new SimpleDateFormat("EEEE", Locale.FRANCE);

            for (GenericModel item : delivrances) {

                //Set initial default value
                day = null;
                // Unlike the calendar filter, a row without STATUS counts as closed here and
                // yields no hours.
                Boolean status = false;
                for (String key : item.getKeySet()) {

                    if (key.equals(Delivrance.DAY)) {
                        String dayS = item.getContentValue(key);

                        try {
                            day = df.parse(dayS);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    } else if (key.equals(Delivrance.STATUS)) {
                        status = !item.getContentValue(key).equals("0");
                    }
                }
                if (day != null) {
                    //Status is enabled, this day is working and have availabilities hours
                    if (status) {
                        Calendar selectedCalendar = Calendar.getInstance();
                        selectedCalendar.setTime(selectedDate);

                        Calendar deliveryDate = Calendar.getInstance();
                        deliveryDate.setTime(day);

                        if (selectedCalendar.get(Calendar.DAY_OF_WEEK) == deliveryDate.get(Calendar.DAY_OF_WEEK)) {

                            List<String> customHours = new ArrayList<String>();
                            SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");

                            //Get HH:mm
                            Date start_hour = null;
                            Date end_hour = null;
                            Date pause_start_hour = null;
                            Date pause_end_hour = null;
                            Date current_hour = null;
                            try {
                                // A parsed HH:mm value lies on the epoch day, so start, end, pause
                                // and current times are all comparable on that same day.
                                start_hour = hourFormat.parse(item.getContentValue(Delivrance.START));
                                end_hour = hourFormat.parse(item.getContentValue(Delivrance.END));
                                // Formatting now and parsing it again drops the date and seconds,
                                // leaving only hours and minutes on the epoch day.
                                current_hour = hourFormat.parse(hourFormat.format(today));

                                // The pause values are parsed after the required ones. If either
                                // pause value fails to parse, start and end are still set and the
                                // list is built as if there were no pause.
                                pause_start_hour = hourFormat.parse(item.getContentValue(Delivrance.PAUSE_START));
                                pause_end_hour = hourFormat.parse(item.getContentValue(Delivrance.PAUSE_END));
                            } catch (ParseException e) {
                                Log.debug(this, "reloadHoursList ParseException = " + e.getLocalizedMessage());
                            }
                            //Check if parse success
                            if (start_hour != null && end_hour != null && current_hour != null) {
                                Calendar cal = Calendar.getInstance();
                                // Any selected instant later than now takes this branch. A
                                // selection for today that lies before the current moment takes
                                // the else branch, which starts from the current time.
                                if (selectedDate.compareTo(today) > 0) {

                                    //Set the start Hour of the day
                                    cal.setTime(start_hour);

                                    // This runs at most 48 half-hour steps, one day's worth. The
                                    // time is advanced before it is tested, so the start itself is
                                    // never offered: with start 09:00 and end 12:00 and no pause,
                                    // the slots are 09:30, 10:00, 10:30, 11:00 and 11:30.
                                    for (int i = 0; i < 48; i++) {
                                        //Calculate the new Time
                                        cal.add(Calendar.MINUTE, 30);
                                        if (cal.getTime().compareTo(end_hour) < 0) {
                                            // Both ends of the pause are excluded. With a pause
                                            // from 12:00 to 14:00, the slots 11:30 and 14:30 are
                                            // kept and 12:00 through 14:00 are dropped.
                                            if (pause_start_hour != null && pause_end_hour != null) {
                                                //Pause hours exist, Add it only if not in the pause
                                                if (cal.getTime().compareTo(pause_start_hour) < 0 || cal.getTime().compareTo(pause_end_hour) > 0)
                                                    customHours.add(hourFormat.format(cal.getTime()));
                                            } else {
                                                //Pause hours not found
                                                customHours.add(hourFormat.format(cal.getTime()));
                                            }
                                        } else {
                                            // Slots only grow, so the first one at or past the end
                                            // time stops the loop.
                                            break;
                                        }
                                    }
                                } else {
                                    //Set the current Hour of the device
                                    cal.setTime(current_hour);
                                    //Add the configured delay (60 minutes by default), the minimum hour can be selected.
                                    int minutes = 60;
                                    try {
                                        // CLICK_N_COLLECT_DELAY must be a whole number of minutes.
                                        // A missing or unparseable value throws
                                        // NumberFormatException, and the 60-minute default is
                                        // kept.
                                        minutes = Integer.parseInt(Configurations.getInstance().getContentValue(Configurations.CLICK_N_COLLECT_DELAY));
                                    } catch (NumberFormatException e) {
                                        Log.debug(this, "reloadHoursList NumberFormatException = " + e.getLocalizedMessage());
                                    }
                                    cal.add(Calendar.MINUTE, minutes);

                                    //Round to the nearest hour
                                    cal = DateUtils.round(cal, Calendar.HOUR);
                                    // DateUtils.round goes to the nearest hour, with half past
                                    // rounding up: 10:20 plus 60 minutes is 11:20, which rounds to
                                    // 11:00. The loop then tests all 48 half-hour steps without
                                    // breaking early. It keeps 11:00, 11:30 and so on only while
                                    // each slot is strictly after the start, strictly before the
                                    // end, and outside the pause.
                                    for (int i = 0; i < 48; i++) {
                                        //Add the hours between start and end
                                        if (cal.getTime().compareTo(start_hour) > 0 && cal.getTime().compareTo(end_hour) < 0) {
                                            if (pause_start_hour != null && pause_end_hour != null) {
                                                //Pause hours exist, Add it only if not in the pause
                                                if (cal.getTime().compareTo(pause_start_hour) < 0 || cal.getTime().compareTo(pause_end_hour) > 0)
                                                    customHours.add(hourFormat.format(cal.getTime()));
                                            } else {
                                                //Pause hours not found
                                                customHours.add(hourFormat.format(cal.getTime()));
                                            }
                                        }

                                        //Calculate the next hour
                                        cal.add(Calendar.MINUTE, 30);
                                    }
                                }
                            }
                            // Rows set on this list are what onListItemClick reads, so picking one
                            // writes its HH:mm text into the hour label.
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                                    android.R.layout.simple_list_item_1, android.R.id.text1, customHours);
                            this.getListView().setAdapter(adapter);

                            // Only the first matching open row is used. The empty adapter below is
                            // reached only when no row matches.
                            return;
                        }
                    }
                }
            }
        }

        // Replaces any hours left from a previously selected date.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<String>());
        this.getListView().setAdapter(adapter);
    }

    /***********************************************************************************
     **************************** Manage List of Hours *********************************
     ***********************************************************************************/

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // The chosen text replaces the placeholder, and that is what lets action_payment go ahead.
        pickupHourValue.setText(l.getItemAtPosition(position).toString());

        getView().findViewById(R.id.content_container).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.hours_container).setVisibility(View.INVISIBLE);
    }

    @Subscribe
    public void onGenericResponseAvailable(com.pelbevio.core.events.Proxy.OnGenericResponseAvailableEvent event) {
        // Replies that arrive while the fragment is not visible in its activity are dropped. In
        // that case the next request in the chain is not sent and the day row stays unclickable.
        if (super.isVisibleInActivity()) {
            if (event.getTableName().equals(Proxy.TABLE_DELIVRANCE)) {
                customActivity.hideLoading();
                delivrances = event.getItems();

                // Non-working days are requested only after delivrances arrive, so delivrances is
                // already set when the calendar is rebuilt in the next reply.
                com.pelbevio.core.communication.Proxy.getInstance().sendGenericRequest(Proxy.TABLE_NON_WORKING_DAYS, "", "");
            } else if (event.getTableName().equals(Proxy.TABLE_NON_WORKING_DAYS)) {
                customActivity.hideLoading();
                nonWorkingDays = event.getItems();

                pickupDay.setClickable(true);
                // Rebuilding installs the filter again with both lists in place and calls init
                // again, so the selection returns to today.
                initCalendarView();
            }
        }
    }

    @Subscribe
    public void onError(com.pelbevio.core.events.Error.OnErrorEvent event) {
        // Errors are shown only when this fragment is visible and its activity is a CustomActivity
        // that reports itself visible.
        if (isVisible() && getActivity() instanceof CustomActivity && ((CustomActivity) getActivity()).getIsVisible()) {
            customActivity.hideLoading();
            super.showErrors(event.getErrors());
        }
    }
}
