/*
 * Robolectric tests that drive the events screens through the app's own views against the
 * BankServer back end, then check both what the screens show and the request bodies the server
 * recorded. drawerEvents opens the drawer's Events page and waits for it to settle, topCard reads
 * the card on top of the swipe stack, and pick sets a date through the date picker dialog. Besides
 * the views, tests read and seed AppPreferences, which holds the answered event ids and the
 * birthday value that decides which events are asked for.
 */
package com.norletec.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.norletec.application.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import backend.BankServer;

/**
 * Job: upcoming events (swipe going / not going, add to the calendar) and past events, from the
 * drawer's Events (EventsFragment) and the home tile (EventActivity); and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends WithBackend {

    /**
     * Starts the app and waits until the swipe frame either has an adapter or the no-events block
     * is visible, so it returns both when events load and when none are left to offer; the
     * one-element array lets the wait condition hand the frame it found back out of the lambda.
     */
    static MenuPage drawerEvents() throws InterruptedException {
        MenuPage menu = StartTest.start();
        menu.findViewById(R.id.EventsLin).performClick();
        SwipeFlingAdapterView[] frame = new SwipeFlingAdapterView[1];
        EbankingSessionTest.await("the events", () -> (frame[0] = menu.findViewById(R.id.swipe_frame)) != null
                && (frame[0].getAdapter() != null || menu.findViewById(R.id.llNoEvents).getVisibility() == View.VISIBLE));
        return menu;
    }

    /** Title and date line of the card on top of the stack. */
    static String topCard(android.app.Activity root) {
        // Idling the main looper first lets pending layout of the swipe frame finish, so
        // getSelectedView returns the card now on top.
        shadowOf(Looper.getMainLooper()).idle();
        View card = ((SwipeFlingAdapterView) root.findViewById(R.id.swipe_frame)).getSelectedView();
        // Joins the two texts with " | ", for example "Youth day | 02 Aug 2030 @ 10:00", so one
        // assertion checks both title and date.
        return ((TextView) card.findViewById(R.id.eventTitle)).getText() + " | " + ((TextView) card.findViewById(R.id.eventDateTime)).getText();
    }

    /**
     * Reads the instant in the default time zone, so only the day counts, not the time of day.
     */
    static int[] day(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Calendar.MONTH counts from zero, hence the +1: a July instant gives 6, which becomes 7
        // to match {2030, 7, 10}.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    @Test
    public void goingToAnEventPutsItInTheCalendarAndPastEventsOpenTheirDetails() throws Exception {
        // Both calendar permissions are granted before the screen opens, so the Going path runs
        // without a runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        MenuPage menu = drawerEvents();
        // With no birthday saved, the upcoming events request is sent with AgeType "eighteenplus",
        // and two cards come back.
        assertEquals("eighteenplus", new org.json.JSONObject(BankServer.lastRequest("GetUpcomingEventsDetailsJSON").get("_body")).getString("AgeType"));
        assertEquals("Financial literacy workshop | 10 Jul 2030 @ 18:00", topCard(menu));

        ((SwipeFlingAdapterView) menu.findViewById(R.id.swipe_frame)).getSelectedView().findViewById(R.id.goingBtn).performClick();
        // Idling for a second lets the work queued by the click run before any started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the calendar opens on the event, and a mail to take part is prepared after it
        Intent mail = HomeMenuOrderTest.chosen(shadowOf(menu).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Financial literacy workshop", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent calendar = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("vnd.android.cursor.item/event", calendar.getType());
        assertEquals("Financial literacy workshop", calendar.getStringExtra("title"));
        // The begin time is compared as a day through day() and Arrays.toString, so a failure
        // prints both dates in readable form.
        assertEquals(Arrays.toString(new int[]{2030, 7, 10}), Arrays.toString(day(calendar.getLongExtra("beginTime", 0))));
        // The answered card has left the stack, so the second event is now on top.
        assertEquals("Youth day | 02 Aug 2030 @ 10:00", topCard(menu));

        TextView pastEvents = menu.findViewById(R.id.tvShowCalendar);
        assertEquals("Past events", pastEvents.getText().toString());
        pastEvents.performClick();
        PreviousEventsActivity past = EbankingSessionTest.open(menu, PreviousEventsActivity.class);
        ListView list = past.findViewById(R.id.newsList);
        EbankingSessionTest.await("the past events", () -> list.getAdapter() != null);
        // Building row 0 straight from the adapter gives a row view even if the list has not laid
        // out yet; its own click listener then opens the details.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("28 Oct 2024 @ Achrafieh Branch, Beirut", ((TextView) row.findViewById(R.id.newsDate)).getText().toString());
        row.performClick();
        PreviousEventsDetailsActivity details = EbankingSessionTest.open(past, PreviousEventsDetailsActivity.class);
        fillsScreen(details, R.id.mainRel);
        BankNewsTest.headerOverArticle(details);
        assertEquals("Savings week", ((TextView) details.findViewById(R.id.newsDetailsTitle)).getText().toString());
        assertEquals("A week of special term deposit rates.", ((TextView) details.findViewById(R.id.newsDetailsWeb)).getText().toString());
    }

    /** An event answered either way is not offered again; with all answered the no-events line shows. */
    @Test
    public void answeredEventsAreNotOfferedAgain() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Event 501 is marked as answered before the load, so the stack starts at the second
        // event.
        prefs.saveEventsIds("501");
        MenuPage menu = drawerEvents();
        assertEquals("Youth day | 02 Aug 2030 @ 10:00", topCard(menu));
        ((SwipeFlingAdapterView) menu.findViewById(R.id.swipe_frame)).getSelectedView().findViewById(R.id.notGoingBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The answered ids are kept as a comma-separated list, and answering 502 appends it after
        // 501.
        assertEquals("501,502", prefs.getEventsIds());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llNoEvents).getVisibility());
        TextView none = (TextView) ((ViewGroup) menu.findViewById(R.id.llNoEvents)).getChildAt(0);
        assertTrue(none.isShown());
        assertEquals("No upcoming events", none.getText().toString());
        // Not going starts no activity, so no calendar entry and no mail are prepared.
        assertNull("not going asks for nothing", shadowOf(menu).getNextStartedActivity());

        // Opening the page again with every event answered still returns, because drawerEvents
        // also accepts the no-events block; the toast then says no data was found.
        MenuPage again = drawerEvents();
        assertEquals(View.VISIBLE, again.findViewById(R.id.llNoEvents).getVisibility());
        assertEquals("No data found.", ShadowToast.getTextOfLatestToast());
    }

    /** The home tile's Events screen shows a child the kids' events only (an adult gets two, above). */
    @Test
    public void aChildOpeningEventsFromTheHomeTileGetsTheKidsEvents() throws Exception {
        // A birthday value of "10" sets up the child profile the test is about, before the app
        // starts.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).saveValue(AppPreferences.birthdayKey, "10");
        MenuPage menu = StartTest.start();
        android.widget.GridView grid = menu.findViewById(R.id.menuHomeGrid);
        // The Events tile is found by its label in StartTest.tiles, so the test does not depend on
        // where the tile sits in the grid.
        grid.getAdapter().getView(StartTest.tiles(menu).indexOf("Events"), null, grid).performClick();
        EventActivity screen = EbankingSessionTest.open(menu, EventActivity.class);
        SwipeFlingAdapterView frame = screen.findViewById(R.id.swipe_frame);
        EbankingSessionTest.await("the events", () -> frame.getAdapter() != null);
        fillsScreen(screen, R.id.db1_root);
        // One card, against the two an adult is shown in the first test.
        assertEquals(1, frame.getAdapter().getCount());
        assertEquals("Youth day | 02 Aug 2030 @ 10:00", topCard(screen));
    }

    /**
     * Taps the field, then sets the dialog the tap opened; month is 1-based here, so pick(field,
     * 2025, 1, 1) calls updateDate(2025, 0, 1), which shows as "01-01-2025".
     */
    static void pick(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after OK lets the date listener write its text into the field before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Past events by dates: a from date is required, and the chosen period picks the events. */
    @Test
    public void pastEventsOfAChosenPeriod() throws Exception {
        MenuPage menu = drawerEvents();
        menu.findViewById(R.id.tvShowCalendar).performClick();
        PreviousEventsActivity past = EbankingSessionTest.open(menu, PreviousEventsActivity.class);
        ListView list = past.findViewById(R.id.newsList);
        // Waiting for both unfiltered past events first means the later drop to one row can only
        // come from the chosen period.
        EbankingSessionTest.await("the past events", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        past.findViewById(R.id.tvsetDate).performClick();
        View dialog = HomeMenuOrderTest.dialog(past, "SetDate_Fragment");
        dialog.findViewById(R.id.submitBtn).performClick();
        // Submitting with no from date gives the mandatory-date toast.
        assertEquals("Date is mandatory", ShadowToast.getTextOfLatestToast());
        pick(dialog.findViewById(R.id.fromDateInput), 2025, 1, 1);
        assertEquals("01-01-2025", ((TextView) dialog.findViewById(R.id.fromDateInput)).getText().toString());
        dialog.findViewById(R.id.submitBtn).performClick();
        EbankingSessionTest.await("the events of 2025 on", () -> list.getAdapter().getCount() == 1);
        // The from date is sent in the same dd-MM-yyyy form as it is shown.
        assertEquals("01-01-2025", new org.json.JSONObject(BankServer.lastRequest("GetPreviousEventsDetailsJSON").get("_body")).getString("FromDate"));
        assertEquals("Youth savings fair", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.newsTitle)).getText().toString());
    }

    /** A past event's row and details show the event's own image, which the stand-in serves. */
    @Test
    public void aPastEventShowsItsImage() throws Exception {
        MenuPage menu = drawerEvents();
        menu.findViewById(R.id.tvShowCalendar).performClick();
        PreviousEventsActivity past = EbankingSessionTest.open(menu, PreviousEventsActivity.class);
        ListView list = past.findViewById(R.id.newsList);
        EbankingSessionTest.await("the past events", () -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        ImageView thumbnail = row.findViewById(R.id.newsImg);
        // Waits until the thumbnail holds a bitmap drawable, that is, until an image has been
        // decoded and set on it.
        EbankingSessionTest.await("the event's thumbnail", () -> thumbnail.getDrawable() instanceof BitmapDrawable);
        row.performClick();
        ImageView image = EbankingSessionTest.open(past, PreviousEventsDetailsActivity.class).findViewById(R.id.newsDetailsImg);
        EbankingSessionTest.await("the event's image", () -> image.getDrawable() instanceof BitmapDrawable);
    }
}
