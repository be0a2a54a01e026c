/*
 * Robolectric tests that log in with a token, then drive the secure-message and notification
 * screens by clicking views and waiting with await until background loads finish. After each
 * action they check both what the screens show and what BankServer recorded. The helpers texts,
 * messages, text and compose are shared with other tests. messages and compose return a screen
 * only once its list or spinner has an adapter, so callers can read rows or pick items right away.
 * Results from child screens are handed back by hand with receiveResult, and the parent reloads
 * its lists only after that call.
 */
package com.norletec.application;

import static com.norletec.application.BeneficiariesTest.tap;
import static com.norletec.application.EbankingSessionTest.await;
import static com.norletec.application.EbankingSessionTest.open;
import static com.norletec.application.ServiceRequestsTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.norletec.application.ebanking_activities.ComposeMessageActivity;
import com.norletec.application.ebanking_activities.MessageDetails;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.ebanking_activities.NotificationActivity;
import com.norletec.application.ebanking_activities.enrollement.NotificationSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BankServer;

/**
 * What the bank and the customer tell each other: secure messages (side menu > Messages: inbox,
 * outbox, reading, writing, replying, deleting) and notifications (the bell, and their settings).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends WithBackend {

    /** The texts of one view of each row of a list. */
    static List<String> texts(ListView list, int id) {
        // Each row is built through the adapter's getView with no recycled view, so rows are read
        // even when the ListView has not laid them out. A row without a view under id gives a
        // NullPointerException, and a view that is not a TextView gives a ClassCastException.
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        return rows;
    }

    /**
     * Logs in with a token, opens Messages from the side menu and waits for the inbox. The null
     * check comes first because findViewById returns null until the inbox view is in place, and
     * the adapter is set only after the messages arrive.
     */
    static Menu_EbankingActivity messages() throws InterruptedException {
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        home.findViewById(R.id.messagesLin).performClick();
        await("the inbox", () -> home.findViewById(R.id.inboxList) != null
                && ((ListView) home.findViewById(R.id.inboxList)).getAdapter() != null);
        return home;
    }

    /**
     * Fails with a NullPointerException if id is not on the screen, and with a ClassCastException
     * if that view is not a TextView.
     */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aMessageIsReadAndANewOneShowsInTheOutbox() throws Exception {
        // The inbox is expected to list exactly two titles, newest first. Row 0 opens "Your new
        // card", whose details must fill the screen and hide the recipient line.
        Menu_EbankingActivity home = messages();
        ListView inbox = home.findViewById(R.id.inboxList);
        assertEquals(Arrays.asList("Your new card", "Service update"), texts(inbox, R.id.msgTitle));
        tap(inbox.getAdapter().getView(0, null, inbox));
        MessageDetails message = open(home, MessageDetails.class);
        // The body is loaded after the screen opens, so the test waits for it; startsWith is used
        // because the full body runs on past this sentence.
        await("the message", () -> text(message, R.id.bodyTxt).startsWith("Your new card is ready for collection"));
        assertEquals("Your new card", text(message, R.id.subjectTxt));
        fillsScreen(message, R.id.mainRel);
        // isShown is false when the view or any of its ancestors is not visible, so either way the
        // recipient stays out of sight.
        assertFalse("a received message shows no recipient", message.findViewById(R.id.toTxt).isShown());

        ComposeMessageActivity compose = compose(home);
        fillsScreen(compose, R.id.mainRel);
        readsInOrder(compose, R.id.headerRel, R.id.subjectSpinner, R.id.messageBodyInput, R.id.toBodyInput, R.id.sendMsgBtn);
        // The recipient box comes filled with the customer's branch before anything is typed.
        assertEquals("BRANCH 001", text(compose, R.id.toBodyInput));
        // Subject position 2 is the one that later shows as "Card inquiry" at the top of the
        // outbox.
        choose(compose.findViewById(R.id.subjectSpinner), 2);
        ((EditText) compose.findViewById(R.id.messageBodyInput)).setText("Please send my card to branch 002.");
        compose.findViewById(R.id.sendMsgBtn).performClick();
        await("the message to go", compose::isFinishing);
        assertEquals("Your message was sent.", ShadowToast.getTextOfLatestToast());
        // The compose screen's result code goes back to home with the compose screen's own intent
        // and no data; only then does home reload the outbox.
        shadowOf(home).receiveResult(compose.getIntent(), shadowOf(compose).getResultCode(), null);
        ListView outbox = home.findViewById(R.id.outboxList);
        // Two entries are expected: the new message plus the one already sent. Index 0 holds the
        // new one, so the outbox lists newest first.
        await("the new message in the outbox", () -> outbox.getAdapter() != null && outbox.getAdapter().getCount() == 2);
        assertEquals("Card inquiry", texts(outbox, R.id.msgTitle).get(0));
        assertEquals("Please send my card to branch 002.", texts(outbox, R.id.msgBody).get(0));
    }

    /** The compose button, then the new message's screen once its subjects are loaded. */
    static ComposeMessageActivity compose(Menu_EbankingActivity home) throws InterruptedException {
        home.findViewById(R.id.composeMsgBtn).performClick();
        ComposeMessageActivity compose = open(home, ComposeMessageActivity.class);
        // The subjects arrive after the screen opens; waiting for the adapter lets choose pick a
        // subject by position at once.
        await("the subjects", () -> ((Spinner) compose.findViewById(R.id.subjectSpinner)).getAdapter() != null);
        return compose;
    }

    @Test
    public void aNewMessageNeedsASubjectAndABody() throws Exception {
        ComposeMessageActivity compose = compose(messages());
        // Login and earlier screens may already have shown toasts, so the count is taken here and
        // only the growth is checked.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) compose.findViewById(R.id.messageBodyInput)).setText("Hello");
        compose.findViewById(R.id.sendMsgBtn).performClick();
        choose(compose.findViewById(R.id.subjectSpinner), 1);
        ((EditText) compose.findViewById(R.id.messageBodyInput)).setText("");
        compose.findViewById(R.id.sendMsgBtn).performClick();
        // One toast for each refused send: the first lacks a subject, the second lacks a body.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        // Neither refused send may reach the server: no request with version ",BLF.AI.NEW" is
        // recorded.
        assertNull(BankServer.lastRequest("version", ",BLF.AI.NEW"));
    }

    @Test
    public void aReplyGoesWithItsParentAndADeletedMessageLeavesTheInbox() throws Exception {
        Menu_EbankingActivity home = messages();
        ListView inbox = home.findViewById(R.id.inboxList);
        // The reply action belongs to row 1, "Service update". Clicking it on a freshly built row
        // still runs the adapter's listener, which opens the compose screen in reply mode.
        inbox.getAdapter().getView(1, null, inbox).findViewById(R.id.replySwipe).performClick();
        ComposeMessageActivity reply = open(home, ComposeMessageActivity.class);
        Spinner subject = reply.findViewById(R.id.subjectSpinner);
        await("the subject", () -> subject.getAdapter() != null);
        // In reply mode the subject spinner holds the parent's title as its first item, instead of
        // the list of subjects.
        assertEquals("Service update", subject.getAdapter().getItem(0));
        ((EditText) reply.findViewById(R.id.messageBodyInput)).setText("Thanks.");
        reply.findViewById(R.id.sendMsgBtn).performClick();
        await("the reply to go", reply::isFinishing);
        assertEquals("Your message was sent.", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = BankServer.lastRequest("version", ",BLF.AI.REPLY");
        // Row 1's message id goes out as the reply's parent, MSG0002, next to the typed text.
        assertEquals("MSG0002", sent.get("fieldName:PARENT.MESSAGE.ID"));
        assertEquals("Thanks.", sent.get("fieldName:MESSAGE"));

        inbox.getAdapter().getView(0, null, inbox).findViewById(R.id.deleteSwipe).performClick();
        // The confirmation is shown after the click returns, so the test polls for the latest
        // dialog instead of reading it at once.
        await("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this message?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the delete request succeeds, the inbox drops from two rows to one.
        await("the shorter inbox", () -> inbox.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Service update"), texts(inbox, R.id.msgTitle));
        // The deleted row was MSG0001, and its id goes out in the transactionId field.
        assertEquals("MSG0001", BankServer.lastRequest("version", ",BLF.AI.DEL").get("transactionId"));
    }

    @Test
    public void notificationsAreListedDismissedAndTheirCategoriesSwitched() throws Exception {
        // Marks the customer as PFM-enrolled before login, so the session under test starts with
        // that flag.
        BankServer.customer("pfm", "true");
        Menu_EbankingActivity home = EbankingSessionTest.tokenLogin();
        home.findViewById(R.id.ivNotification).performClick();
        NotificationActivity screen = open(home, NotificationActivity.class);
        ListView list = screen.findViewById(R.id.lvNotifications);
        await("the notifications", () -> list.getAdapter() != null);
        // The bell's list holds two notifications; the second, the budget one, is dismissed by its
        // swipe action.
        assertEquals(Arrays.asList("Your salary was credited", "Food budget at 25%"), texts(list, R.id.tvNotificDesc));
        list.getAdapter().getView(1, null, list).findViewById(R.id.deleteSwipe).performClick();
        await("the shorter list", () -> list.getAdapter().getCount() == 1);

        screen.findViewById(R.id.ivSettings).performClick();
        NotificationSettingsActivity settings = open(screen, NotificationSettingsActivity.class);
        ListView categories = settings.findViewById(R.id.lvNotifications);
        await("the categories", () -> categories.getAdapter() != null);
        assertEquals(Arrays.asList("Transactions", "Budget"), texts(categories, R.id.tvNotificTitle));
        // Saving a switch replaces the list's adapter, so comparing identity with this reference
        // shows when the reload after the save is done.
        ListAdapter before = categories.getAdapter();
        categories.getAdapter().getView(1, null, categories).findViewById(R.id.scMute).performClick();
        await("the saved setting", () -> categories.getAdapter() != before);
        // The rows are rebuilt after the save, so the switch is read from a fresh row of the new
        // adapter.
        assertEquals(false, ((SwitchCompat) categories.getAdapter().getView(1, null, categories).findViewById(R.id.scMute)).isChecked());
        assertEquals(false, ((SwitchCompat) settings.findViewById(R.id.scMuteAll)).isChecked());
        // Keeps the body of the last POST whose path ends in notification/settings. It stays empty
        // when none was sent, and that empty string becomes the failure message below.
        String saved = "";
        for (Map<String, String> r : BankServer.requests())
            if ("POST".equals(r.get("_method")) && r.get("_path").endsWith("notification/settings")) saved = r.get("_body");
        // Spaces are stripped before matching so the category check does not depend on how the
        // JSON is spaced. "false" is looked for anywhere in the body.
        assertTrue(saved, saved.replace(" ", "").contains("\"category\":\"BUDGET\"") && saved.contains("false"));
    }
}
