/*
 * Shows upcoming events as a deck of swipeable cards and records the id of each swiped event in
 * preferences. initViews loads the events through UpcomingEventsTask, whose callback stores the
 * list and builds the adapter. A right swipe also adds the event to the device calendar, asking
 * for calendar permissions first when they are missing. A left swipe only records the id. Adding
 * to the calendar opens the calendar editor for an all-day entry and then an email draft about the
 * event. selectedEvent is shared between the fling callbacks, the permission result and the
 * calendar and email methods, so the permission path acts on the last swiped card.
 */
package com.norletec.application.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norletec.application.MenuPage;
import com.norletec.application.PreviousEventsActivity;
import com.norletec.application.R;
import com.norletec.application.adapters.EventCardAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.Event;
import com.norletec.application.tasks.UpcomingEventsTask;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.ResultCallback;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.util.ArrayList;
import java.util.Calendar;

public class EventsFragment extends Fragment {

    View rootView;
    ArrayList<Event> events;
    EventCardAdapter adapter;
    SwipeFlingAdapterView swipeFrame;
    Activity activity;
    TextView tvShowCalendar;
    LinearLayout llNoEvents;
    private static final int REQUEST_CODE_CALENDAR_PERMISSION = 123;
    Event selectedEvent;

    /**
     * Replaced on every getInstance call; onDestroy clears it only while it still points at the
     * fragment being destroyed.
     */
    static EventsFragment instance;

    /**
     * Always creates and records a new fragment and never returns an earlier one.
     */
    public static EventsFragment getInstance() {
        return (instance = new EventsFragment());
    }

    public EventsFragment() {

    }

    /**
     * The adapter wraps the same list object that removeFirstObjectInAdapter shrinks, so the deck
     * and the events field stay in step.
     */
    private void setupSwipeAdapter(ArrayList<Event> events) {
        adapter = new EventCardAdapter(activity, rootView, events);
        swipeFrame.setAdapter(adapter);

        swipeFrame.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void onRightCardExit(Object dataObject) {
                // Appends the event id to the stored comma-separated list. For example, stored
                // "4,9" plus event 12 becomes "4,9,12", and an empty store becomes just "12".
                selectedEvent = (Event) dataObject;
                String emails = getUserEmail();
                if (emails.isEmpty()) {
                    AppPreferences.getInstance(activity).saveEventsIds("" + selectedEvent.getId());
                } else {
                    AppPreferences.getInstance(activity).saveEventsIds(emails + "," + selectedEvent.getId());
                }
                // Goes straight to the calendar only when both write and read calendar permissions
                // are granted. Otherwise onRequestPermissionsResult continues later with the same
                // selectedEvent.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    addEventToCalendar();
                } else {
                    requestCalendarPermissions();
                }
            }

            @Override
            public void removeFirstObjectInAdapter() {
                try {
                    EventsFragment.this.events.remove(0);
                    if (EventsFragment.this.events.size() == 0) {
                        llNoEvents.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdapterAboutToEmpty(int i) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLeftCardExit(Object dataObject) {
                // Records the id exactly as a right swipe does, but adds nothing to the calendar.
                selectedEvent = (Event) dataObject;
                String emails = getUserEmail();
                if (emails.isEmpty()) {
                    AppPreferences.getInstance(activity).saveEventsIds("" + selectedEvent.getId());
                } else {
                    AppPreferences.getInstance(activity).saveEventsIds(emails + "," + selectedEvent.getId());
                }
            }

            @Override
            public void onScroll(float v) {

            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests through the fragment that MenuPage reports as current, cast to EventsFragment, so
     * that fragment's onRequestPermissionsResult receives the answer. Permission order here is
     * write then read, which the result handler relies on.
     */
    private void requestCalendarPermissions() {
        String[] permissions = new String[]{android.Manifest.permission.WRITE_CALENDAR, android.Manifest.permission.READ_CALENDAR};
        ((EventsFragment) ((MenuPage) activity).getCurrentFragment()).requestPermissions(permissions, REQUEST_CODE_CALENDAR_PERMISSION);
    }

    private void initViews() {
        activity = getActivity();

        swipeFrame = rootView.findViewById(R.id.swipe_frame);
        llNoEvents = rootView.findViewById(R.id.llNoEvents);
        // Hidden at first; the task receives this panel, and removeFirstObjectInAdapter shows it
        // when the deck runs out.
        llNoEvents.setVisibility(View.GONE);

        ((MenuPage) getActivity()).mainLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.blurredBackgroundKey)));

        tvShowCalendar = rootView.findViewById(R.id.tvShowCalendar);
        tvShowCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, PreviousEventsActivity.class);
                startActivity(intent);
            }
        });


        // The callback casts the result to an ArrayList of Event, keeps it in events and builds
        // the deck from it.
        UpcomingEventsTask task = new UpcomingEventsTask(activity, new ResultCallback() {
            @Override
            public void onResult(Object eventsList) {
                events = (ArrayList<Event>) eventsList;
                setupSwipeAdapter(events);
            }
        }, llNoEvents);
        task.execute();
    }

    /**
     * Returns the stored comma-separated event ids that the fling callbacks extend.
     */
    public String getUserEmail() {
        return AppPreferences.getInstance(activity).getEventsIds();
    }

    /**
     * Builds a draft with the event title as subject and a body holding the user's name and phone
     * from preferences. The attendee and date lines are left blank. The recipient list is a fixed
     * one-element array.
     */
    public void sendEmail() {
        String[] TO = {" retail@bank.example"};
        String subject = selectedEvent.getTitle();
        String body = "Full Name:" + AppPreferences.getInstance(activity).getName() + "\nPhone Number:" +
                AppPreferences.getInstance(activity).getPref(AppPreferences.phoneNumberKey) + "\nNumber of attendees:" +
                "\nEvent Preferred Date/Time:";

        BankingUtils.sendEmail(activity, subject, body, TO);
    }

    public void addEventToCalendar() {
        // event dates are in MM/dd/yyyy form
        Calendar cal = Calendar.getInstance();
        // Element 2 of the split is the year, element 0 minus 1 the zero-based Calendar month, and
        // element 1 the day. Only the date fields are set, so the time of day stays at the current
        // time.
        cal.set(Integer.parseInt(selectedEvent.getStartDate().split("/")[2]),
                Integer.parseInt(selectedEvent.getStartDate().split("/")[0]) - 1,
                Integer.parseInt(selectedEvent.getStartDate().split("/")[1]));

        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("beginTime", cal.getTimeInMillis());
        intent.putExtra("allDay", true);
        // Uses the parsed end date when it is present and not blank. Otherwise the end is begin
        // plus 60*60*1000 = 3,600,000 ms, one hour.
        if (selectedEvent.getEndDate() != null) {
            if (!selectedEvent.getEndDate().trim().isEmpty()) {
                Calendar cal2 = Calendar.getInstance();
                cal2.set(Integer.parseInt(selectedEvent.getEndDate().split("/")[2]),
                        Integer.parseInt(selectedEvent.getEndDate().split("/")[0]) - 1,
                        Integer.parseInt(selectedEvent.getEndDate().split("/")[1]));
                intent.putExtra("endTime", cal2.getTimeInMillis());
            } else {
                intent.putExtra("endTime", cal.getTimeInMillis() + 60 * 60 * 1000);
            }
        } else {
            intent.putExtra("endTime", cal.getTimeInMillis() + 60 * 60 * 1000);
        }
        intent.putExtra("title", selectedEvent.getTitle());
        // Starts the calendar editor and then the email draft right after, so two screens are
        // launched back to back.
        activity.startActivity(intent);
        sendEmail();
    }

    public void setSelectedEvent(Event selectedEvent) {
        this.selectedEvent = selectedEvent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps an older fragment's destruction from clearing a newer one that
        // getInstance created.
        if (instance == this) {
            instance = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_events, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CALENDAR_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                addEventToCalendar();
            } else {
                android.app.AlertDialog.Builder builder;
                builder = new android.app.AlertDialog.Builder(activity);
                builder.setMessage("Can't access calendar , permission denied");
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        }
    }
}
