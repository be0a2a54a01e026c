/*
 * Shows upcoming events as a swipeable card stack and records the id of every swiped card in
 * preferences. UpcomingEventsTask loads the list, and its callback builds the card adapter over
 * it. A right swipe also opens a prefilled all-day calendar entry and then an email draft about
 * the event. If calendar permissions are missing, it asks for them first and adds the entry once
 * they are granted. selectedEvent is shared state: the fling listener sets it, and
 * addEventToCalendar and sendEmailRequest read it later, including after a permission result
 * arrives.
 */
package com.norletec.application;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norletec.application.adapters.EventCardAdapter;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.tasks.UpcomingEventsTask;
import com.norletec.application.model.Event;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.GlobalActivity;
import com.norletec.application.utils.ResultCallback;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.util.ArrayList;
import java.util.Calendar;

public class EventActivity extends GlobalActivity implements View.OnClickListener {

    /**
     * Matched in onRequestPermissionsResult so that only the answer to this calendar request
     * triggers the calendar step.
     */
    private static final int CALENDAR_PERMISSION_REQUEST = 123;
    Activity activity;
    EventCardAdapter adapter;
    /**
     * Event on the card that last left the stack in either direction; the calendar and email steps
     * read it.
     */
    Event selectedEvent;
    /**
     * The same list object is handed to the adapter, so removing items from it here changes what
     * the card stack shows.
     */
    ArrayList<Event> events;
    ViewGroup rootView;
    SwipeFlingAdapterView swipeFrame;
    LinearLayout noEventsLayout, backButton;
    TextView showCalendarButton;
    RelativeLayout rootLayout;
    ImageView logoImage;


    /**
     * Called from the load callback with the events list itself, which is why the removal in
     * removeFirstObjectInAdapter affects the adapter's data.
     */
    private void setupCardStack(final ArrayList<Event> dataList) {
        adapter = new EventCardAdapter(activity, rootView, dataList);
        swipeFrame.setAdapter(adapter);
        swipeFrame.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void onScroll(float progress) {

            }

            @Override
            public void onRightCardExit(Object dataObject) {
                selectedEvent = (Event) dataObject;

                // Ids are kept as one comma-separated string: an empty store becomes "7", and a
                // later swipe on id 12 makes it "7,12". Nothing checks for duplicates.
                String alreadySavedEvents = getSavedEvents();
                if (alreadySavedEvents.isEmpty())
                    AppPreferences.getInstance(activity).saveEventsIds(selectedEvent.getId() + "");
                else
                    AppPreferences.getInstance(activity).saveEventsIds(alreadySavedEvents + "," + selectedEvent.getId());
                // Both permissions are required; if either is missing, both are requested and the
                // calendar entry is added later in onRequestPermissionsResult using the
                // selectedEvent set above.
                if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR)
                        == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR)
                        == PackageManager.PERMISSION_GRANTED)) {
                    setSelectedEvent(selectedEvent);
                    addEventToCalendar();
                } else
                    requestCalendarPermission();

            }

            @Override
            public void removeFirstObjectInAdapter() {
                // Index 0 is the card that just left the top of the stack; when the list empties,
                // the "no events" layout is revealed.
                events.remove(0);
                if (events.size() == 0)
                    noEventsLayout.setVisibility(View.VISIBLE);

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onLeftCardExit(Object dataObject) {
                selectedEvent = (Event) dataObject;

                // A left swipe records the id in the same way, but it opens no calendar entry and
                // no email.
                String alreadySavedEvents = getSavedEvents();
                if (alreadySavedEvents.isEmpty())
                    AppPreferences.getInstance(activity).saveEventsIds(selectedEvent.getId() + "");
                else
                    AppPreferences.getInstance(activity).saveEventsIds(alreadySavedEvents + "," + selectedEvent.getId());

            }

        });
        adapter.notifyDataSetChanged();
    }

    private void requestCalendarPermission() {
        String[] permissions = {
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR
        };
        // The answer arrives in onRequestPermissionsResult with CALENDAR_PERMISSION_REQUEST as its
        // request code.
        ActivityCompat.requestPermissions(activity, permissions, CALENDAR_PERMISSION_REQUEST);
    }


    private void initViews() {
        // Must come first, because the rest of the setup and the listeners use activity as their
        // context.
        activity = this;
        rootLayout = findViewById(R.id.db1_root);
        // The background is stored as a resource id in decimal text; a non-numeric value makes
        // parseInt throw.
        rootLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.backgroundImgKey)));
        backButton = findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        logoImage = findViewById(R.id.ivProductsLogo);
        logoImage.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));
        swipeFrame = findViewById(R.id.swipe_frame);

        noEventsLayout = findViewById(R.id.llNoEvents);
        noEventsLayout.setVisibility(View.GONE);


        showCalendarButton = findViewById(R.id.tvShowCalendar);
        showCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, PreviousEventsActivity.class);
                startActivity(intent);
            }
        });

        // events stays null until this callback runs, so card callbacks can only happen after
        // setupCardStack has built the stack.
        new UpcomingEventsTask(activity, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                events = (ArrayList<Event>) result;
                setupCardStack(events);

            }
        }, noEventsLayout).execute();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn)
            finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        // The first child of the content frame is the root inflated from activity_event; it is
        // passed to the card adapter.
        rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        initViews();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CALENDAR_PERMISSION_REQUEST) {
            // grantResults follows the order of the request, so index 0 is the write permission
            // and index 1 is the read permission; both must be granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                addEventToCalendar();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                // set dialog message
                alertDialogBuilder
                        .setMessage("Can't access calendar , permission denied")
                        .setPositiveButton(android.R.string.ok, null);
                alertDialogBuilder.show();
            }
        }
    }

    public String getSavedEvents() {
        return AppPreferences.getInstance(activity).getEventsIds();
    }

    public void sendEmailRequest() {
        String[] recipients = {" retail@bank.example"};

        // The subject is the event title. The body is prefilled with the stored name and phone
        // number, and the attendee and date lines are left for the user to fill in.
        BankingUtils.sendEmail(activity, selectedEvent.getTitle(), "Full Name:" + AppPreferences.getInstance(activity).getName() +
                "\n" + "Phone Number:" + AppPreferences.getInstance(activity).getPref(AppPreferences.phoneNumberKey) + "\n" + "Number of attendees:\n" +
                "Event Preferred Date/Time:", recipients);
    }

    public void addEventToCalendar() {

        // Only year, month and day are set below, so the hour and minute stay at the current time;
        // the entry is flagged all-day anyway.
        Calendar beginTime = Calendar.getInstance();
        // The date text is split on "/" as month/day/year; the month is reduced by one because
        // Calendar months start at 0, so month "1" becomes index 0.
        beginTime.set(Integer.parseInt(selectedEvent.getDate().split("/")[2]),
                Integer.parseInt(selectedEvent.getDate().split("/")[0]) - 1,
                Integer.parseInt(selectedEvent.getDate().split("/")[1]));
        Intent intent = new Intent(Intent.ACTION_EDIT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        // A non-blank end date is parsed the same way; a missing or blank one gives an end of
        // begin plus 60·60·1000 = 3,600,000 ms, one hour.
        if (selectedEvent.getEndDate() != null)
            if (!selectedEvent.getEndDate().trim().isEmpty()) {
                Calendar endTime = Calendar.getInstance();
                endTime.set(Integer.parseInt(selectedEvent.getEndDate().split("/")[2]),
                        Integer.parseInt(selectedEvent.getEndDate().split("/")[0]) - 1,
                        Integer.parseInt(selectedEvent.getEndDate().split("/")[1]));

                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
            } else
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginTime.getTimeInMillis() + 60 * 60 * 1000);
        else
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginTime.getTimeInMillis() + 60 * 60 * 1000);
        intent.putExtra(CalendarContract.Events.TITLE, selectedEvent.getTitle());

        // The calendar editor and the email draft are launched one after the other, both for the
        // same selectedEvent.
        activity.startActivity(intent);
        sendEmailRequest();
    }

    public void setSelectedEvent(Event event) {
        selectedEvent = event;
    }
}
