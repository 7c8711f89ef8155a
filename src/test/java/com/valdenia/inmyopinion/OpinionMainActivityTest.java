/*
 * Runs the app's main screen under Robolectric against a VoteServer created once for the whole
 * class, whose address is published in the inmyopinion.server property. Helpers post forms
 * straight to that server to seed data, store a login in the app's preferences before building the
 * activity, and turn the main looper until asynchronous results appear. Data from earlier tests
 * stay on the shared server, so each test reads its own newest rows from position 0 down.
 */
package com.valdenia.inmyopinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import voteserver.VoteServer;

/**
 * Each job through OpinionMainActivity against the stand-in vote server in this JVM. Every test posts
 * its own questions first, so that they stand at the top of the newest-first list.
 */
@RunWith(RobolectricTestRunner.class)
public class OpinionMainActivityTest {
    /**
     * Background colour the tests expect on the option whose share is lower: option1 at 33%
     * against 66%, or at 0% against 100%.
     */
    private static final int RED = Color.rgb(153, 0, 18);
    private static VoteServer server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Created once for all tests. The port in use is read back from port() rather than fixed,
        // and the property is set before any test builds an activity.
        server = new VoteServer(0);
        base = "http://127.0.0.1:" + server.port();
        System.setProperty("inmyopinion.server", base);
    }

    /**
     * Posts the form as name/value pairs taken two at a time, so an odd count fails with
     * ArrayIndexOutOfBoundsException. Values are URL-encoded in UTF-8 and names are not, so ("a",
     * "b c") gives the body a=b+c. The answer body is returned as text, and a 4xx or 5xx status
     * makes getInputStream throw IOException.
     */
    private static String post(String page, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2)
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/myopinion/" + page).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Posts a question from user "u-" + name and returns the DbId of the first object in the
     * answer's data array, which the opinion helper needs.
     */
    private static int question(String name, String photoUrl, String question, String option1, String option2) throws Exception {
        String answer = post("new_opinion_question.php", "user_id", "u-" + name, "user_name", name, "photo_url", photoUrl,
                "current_date", "Dec 1, 2026", "new_question", question, "new_option1", option1, "new_option2", option2);
        return new JSONObject(answer).getJSONArray("data").getJSONObject(0).getInt("DbId");
    }

    /**
     * Posts an opinion using userId as both id and name. option1 true chooses "option1", and false
     * chooses "option2".
     */
    private static void opinion(int questionId, String userId, boolean option1, String text) throws Exception {
        post("comment_submit.php", "user_id", userId, "user_name", userId, "photo_url", "", "current_date", "Dec 2, 2026",
                "opinion", text, "selected_option", option1 ? "option1" : "option2", "selected_db_id", "" + questionId);
    }

    /**
     * Polls until done holds or millis pass. Each round runs the main-looper work due within the
     * next 20 ms of Robolectric's clock, then sleeps 20 ms of real time so the app's background
     * threads can move. The final assertion tests done once more, so a condition that turns true
     * on the last round still passes. With millis 10000, that is at most about 500 rounds.
     */
    private static void waitFor(BooleanSupplier done, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void waitForToast(String text) throws Exception {
        // Only the latest toast is compared. If a wanted toast is followed by another before a
        // poll, it is missed and the wait times out.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Opens the main screen as Android would, logged in as userId ("" for logged out), and waits for the list. */
    private static OpinionMainActivity open(String userId) throws Exception {
        // The login goes into the same preferences FacebookLogin writes. The name is "Name " +
        // userId, which later shows as a question's author.
        RuntimeEnvironment.getApplication().getSharedPreferences("OpinionMainActivity", 0).edit()
                .putString("FACEBOOK_USER_ID", userId).putString("FACEBOOK_USER_NAME", "Name " + userId).commit();
        OpinionMainActivity activity = Robolectric.buildActivity(OpinionMainActivity.class).setup().get();
        // Waits both for the progress dialog to close and for at least one row. The list must
        // therefore hold a question, and every test posts one first.
        waitFor(() -> !activity.progressDialog.isShowing() && activity.questionList.getChildCount() > 0, 10000);
        return activity;
    }

    private static View row(OpinionMainActivity activity, int position) {
        return activity.getViewByPosition(position, activity.questionList);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row's opinion button and takes the label turning into HIDE OPINIONS as the sign
     * that the opinions have loaded, then returns the row's horizontal list.
     */
    private static ListView showOpinions(View row) throws Exception {
        Button button = row.findViewById(R.id.opinionButtonId);
        button.performClick();
        waitFor(() -> button.getText().toString().equals("HIDE OPINIONS"), 10000);
        return row.findViewById(R.id.horizontalListViewId);
    }

    /**
     * Clicks an option, fills the dialog that opened and submits without waiting; callers wait for
     * the resulting toast.
     */
    private static Dialog submitOpinion(View row, int optionId, String text) {
        row.findViewById(optionId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.newOpinionTextId)).setText(text);
        dialog.findViewById(R.id.opinionSubmitId).performClick();
        return dialog;
    }

    /**
     * Looks up the notification with id 420, or gets null while none is posted.
     */
    private static Notification notification420() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(420);
    }

    @Test
    public void questionListShowsEachQuestionWithItsShares() throws Exception {
        // Ana's question gets one opinion for Tea and two for Coffee. 1/3 shows as 33% and 2/3 as
        // 66%, so shares are truncated, not rounded.
        int id = question("Ana", "", "Tea or coffee?", "Tea", "Coffee");
        opinion(id, "v1", true, "Tea calms");
        opinion(id, "v2", false, "Coffee wakes");
        opinion(id, "v3", false, "Coffee tastes");
        // Posted last, so it is row 0. A name ending in _Anonymous shows as Anonymous, and with no
        // opinions the share is 0%.
        question("Bo_Anonymous", "", "Cats or dogs?", "Cats", "Dogs");

        OpinionMainActivity activity = open("");

        View anonymous = row(activity, 0);
        assertEquals("Anonymous", text(anonymous, R.id.userNameId));
        assertEquals("0%", text(anonymous, R.id.option1ShareId));
        View row = row(activity, 1);
        assertEquals("Ana", text(row, R.id.userNameId));
        assertEquals("Dec 1, 2026", text(row, R.id.questionDateId));
        assertEquals("Tea or coffee?", text(row, R.id.questionId));
        assertEquals("Tea", text(row, R.id.option1Id));
        assertEquals("Coffee", text(row, R.id.option2Id));
        assertEquals("33%", text(row, R.id.option1ShareId));
        assertEquals("66%", text(row, R.id.option2ShareId));
        assertEquals(RED, ((ColorDrawable) row.findViewById(R.id.option1ShareId).getBackground()).getColor());
        assertTrue(((ColorDrawable) row.findViewById(R.id.option2ShareId).getBackground()).getColor() != RED);
    }

    @Test
    public void opinionsShowAndHide() throws Exception {
        // Posted first so that it ends up at row 1 with no opinions, which the toast at the end
        // needs.
        question("Cy", "", "Rain or sun?", "Rain", "Sun");
        int id = question("Cy", "", "Day or night?", "Day", "Night");
        opinion(id, "w1", true, "Light");
        // Opinions are listed in order of posting: w1 on option1 with a light background, then the
        // anonymous w2 on option2 with the dark colour the option2 dialog also gets.
        opinion(id, "w2_Anonymous", false, "Stars");
        OpinionMainActivity activity = open("");

        ListView opinions = showOpinions(row(activity, 0));
        assertEquals(View.VISIBLE, opinions.getVisibility());
        assertEquals(2, opinions.getAdapter().getCount());
        View first = opinions.getAdapter().getView(0, null, opinions);
        assertEquals("w1", text(first, R.id.fbNameId));
        assertEquals("Light", text(first, R.id.userOpinionId));
        // The label starts upper-case, as AGREE(0); after a click, the agree test expects
        // Agree(1).
        assertEquals("AGREE(0)", text(first, R.id.agreeId));
        assertEquals(Color.rgb(235, 244, 250), ((ColorDrawable) first.getBackground()).getColor());
        View second = opinions.getAdapter().getView(1, null, opinions);
        assertEquals("Anonymous", text(second, R.id.fbNameId));
        assertEquals(Color.rgb(61, 60, 58), ((ColorDrawable) second.getBackground()).getColor());

        // A second click hides the list at once, with no wait, so hiding needs no server answer.
        Button button = row(activity, 0).findViewById(R.id.opinionButtonId);
        button.performClick();
        assertEquals("SHOW OPINIONS", button.getText().toString());
        assertEquals(View.GONE, opinions.getVisibility());

        row(activity, 1).findViewById(R.id.opinionButtonId).performClick();
        waitForToast("No opinions yet!");
    }

    @Test
    public void facebookSignInLogsInOrStaysLoggedOut() throws Exception {
        // While logged out, New question only toasts and starts FacebookLogin for a result with
        // request code FACEBOOK_LOGIN.
        OpinionMainActivity activity = open("");
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.newQuestionId);
        assertEquals("Please login to post new opinion question.", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(FacebookLogin.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(OpinionMainActivity.FACEBOOK_LOGIN, login.requestCode);

        // No account set: a cancelled sign-in.
        System.clearProperty("facebook.user.id");
        // With no facebook.user.id, the sign-in is cancelled and FacebookLogin finishes without
        // setResult, leaving the default RESULT_CANCELED.
        Activity cancelled = Robolectric.buildActivity(FacebookLogin.class, login.intent).setup().get();
        waitFor(cancelled::isFinishing, 10000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        // The two activities are built apart, so each result is handed to the main activity by
        // hand.
        shadow.receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", activity.facebookUserId);

        System.setProperty("facebook.user.id", "fb-77");
        System.setProperty("facebook.user.name", "Dee");
        // The account properties are cleared in finally so that later tests start without a
        // Facebook account even if this part fails.
        try {
            Activity signedIn = Robolectric.buildActivity(FacebookLogin.class, login.intent).setup().get();
            waitFor(signedIn::isFinishing, 10000);
            assertEquals(Activity.RESULT_OK, shadowOf(signedIn).getResultCode());
        } finally {
            System.clearProperty("facebook.user.id");
            System.clearProperty("facebook.user.name");
        }
        // No Intent is passed back; the id and name are expected to come from what FacebookLogin
        // stored.
        shadow.receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals("fb-77", activity.facebookUserId);
        assertEquals("Dee", activity.facebookUserName);
        assertEquals("Dee", activity.getSharedPreferences("OpinionMainActivity", 0).getString("FACEBOOK_USER_NAME", ""));
        // The server learns the new user asynchronously, so its users map is polled.
        waitFor(() -> "Dee".equals(server.users.get("fb-77")), 10000);

        shadow.clickMenuItem(R.id.newQuestionId);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.newQuestionTextId));
    }

    @Test
    public void newQuestionNeedsEachFieldThenIsPosted() throws Exception {
        question("Eve", "", "Up or down?", "Up", "Down");
        OpinionMainActivity activity = open("u-Fay");
        shadowOf(activity).clickMenuItem(R.id.newQuestionId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View submit = dialog.findViewById(R.id.submitButtonId);

        // Fields are checked in the order question, first option, second option. Each failing
        // click only toasts, and the dialog stays open.
        submit.performClick();
        assertEquals("Please enter the question.", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.newQuestionTextId)).setText("Summer or winter?");
        submit.performClick();
        assertEquals("Please enter first option.", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.option1TextId)).setText("Summer");
        // The counter follows the first option's text: with the six letters of Summer typed, it
        // reads 19.
        assertEquals("19", ((TextView) dialog.findViewById(R.id.countTextId)).getText().toString());
        submit.performClick();
        assertEquals("Please enter second option.", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.option2TextId)).setText("Winter");
        submit.performClick();
        // The dialog closes as soon as the fields pass, before the server answers; the success
        // toast comes later.
        assertFalse(dialog.isShowing());
        waitForToast("Question Successfully Added.");

        // A fresh activity reloads the list. The author shown is the name open() stored for u-Fay.
        OpinionMainActivity next = open("u-Fay");
        assertEquals("Summer or winter?", text(row(next, 0), R.id.questionId));
        assertEquals("Name u-Fay", text(row(next, 0), R.id.userNameId));
    }

    @Test
    public void opinionIsPostedOnceAndMovesTheShares() throws Exception {
        question("Gus", "", "Left or right?", "Left", "Right");
        OpinionMainActivity activity = open("u-Hal");
        View row = row(activity, 0);

        // Clicking an option opens the opinion dialog, titled with that option's text and given
        // the dark colour for option2.
        row.findViewById(R.id.option2Id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("In My Opinion : Right", text(dialog.findViewById(R.id.opinionLayoutId), R.id.opinionTitleId));
        assertEquals(Color.rgb(61, 60, 58), ((ColorDrawable) dialog.findViewById(R.id.opinionLayoutId).getBackground()).getColor());
        ((EditText) dialog.findViewById(R.id.newOpinionTextId)).setText("Always right");
        // With the twelve characters of Always right typed, the counter reads 244.
        assertEquals("244", ((TextView) dialog.findViewById(R.id.countTextId)).getText().toString());
        dialog.findViewById(R.id.opinionSubmitId).performClick();
        waitForToast("Opinion Successfully Added. ");
        // The row updates in place: one opinion on option2 gives 1/1 = 100% and 0/1 = 0%, with RED
        // on the lower share.
        waitFor(() -> text(row, R.id.option2ShareId).equals("100%"), 10000);
        assertEquals("0%", text(row, R.id.option1ShareId));
        assertEquals(RED, ((ColorDrawable) row.findViewById(R.id.option1ShareId).getBackground()).getColor());

        // The same user may neither switch to the other option nor post twice on the same one.
        // Each refusal comes back as a toast.
        submitOpinion(row, R.id.option1Id, "Changed my mind");
        waitForToast("You have already given opinion on other option.");
        submitOpinion(row, R.id.option2Id, "Again");
        waitForToast("You have already given opinion.");
    }

    @Test
    public void agreeAndDisagreeCountOncePerUser() throws Exception {
        int id = question("Ida", "", "Salt or sugar?", "Salt", "Sugar");
        opinion(id, "x1", true, "Salty");
        opinion(id, "x2", false, "Sweet");
        OpinionMainActivity activity = open("u-Jo");
        ListView opinions = showOpinions(row(activity, 0));
        View first = opinions.getAdapter().getView(0, null, opinions);
        View second = opinions.getAdapter().getView(1, null, opinions);

        // An agree turns the label into Agree(1), and a later disagree on the same opinion is
        // refused. The second opinion checks the mirror case.
        Button agree = first.findViewById(R.id.agreeId);
        agree.performClick();
        waitFor(() -> agree.getText().toString().equals("Agree(1)"), 10000);
        first.findViewById(R.id.disagreeId).performClick();
        waitForToast("You have already agreed.");

        Button disagree = second.findViewById(R.id.disagreeId);
        disagree.performClick();
        waitFor(() -> disagree.getText().toString().equals("Disagree(1)"), 10000);
        second.findViewById(R.id.agreeId).performClick();
        waitForToast("You have already disgreed.");
    }

    @Test
    public void shareOpensAChooserWithTheQuestion() throws Exception {
        question("Kit", "", "Tea or coffee?", "Tea", "Coffee");
        OpinionMainActivity activity = open("");
        row(activity, 0).findViewById(R.id.shareButtonId).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share question via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the question, option1, " OR ", option2 and "?", followed by the store
        // link. Here that gives "Tea or coffee? Tea OR Coffee?" and then the link.
        assertEquals("Tea or coffee? Tea OR Coffee? Give your opinion via https://play.google.com/store/apps/details?id=com.valdenia.myopinion",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void dailyAlarmNotifiesTheNewestQuestion() throws Exception {
        question("Lu", "", "North or south?", "North", "South");
        OpinionMainActivity activity = open("");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Opening the activity schedules a repeating alarm with a one-day interval. Firing its
        // PendingIntent by hand runs what the alarm would run.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        alarm.operation.send();
        waitFor(() -> notification420() != null, 10000);
        assertEquals("North or south?", notification420().extras.getString(Notification.EXTRA_TITLE));
        // The notification text puts a space before the question mark, unlike the share text.
        // Tapping it opens OpinionMainActivity.
        assertEquals("North OR South ?", notification420().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(OpinionMainActivity.class.getName(),
                shadowOf(notification420().contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void periodicNotificationComesTenSecondsAfterTheCall() throws Exception {
        OpinionMainActivity activity = open("");
        // Wall-clock time is measured because waitFor sleeps in real time. The 9000 ms check
        // leaves a second of slack under ten seconds, and the 15000 ms wait leaves room above.
        long start = System.currentTimeMillis();
        activity.runPeriodicNotificationTimer();
        waitFor(() -> notification420() != null, 15000);
        assertTrue(System.currentTimeMillis() - start >= 9000);
        assertEquals("My notification", notification420().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello World!", notification420().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void rowPhotosAreFetchedOnceAndShown() throws Exception {
        // The path is relative, so the test needs the module directory as its working directory.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        AtomicInteger fetches = new AtomicInteger();
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/", exchange -> {
            fetches.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        pictures.start();
        try {
            String url = "http://127.0.0.1:" + pictures.getAddress().getPort() + "/me.png";
            // Newest first: Fish or meat? by Max is row 0, the anonymous Red or blue? is row 1,
            // and Bus or bike? by Max is row 2. All three use the same photo URL.
            question("Max", url, "Bus or bike?", "Bus", "Bike");
            question("Ned_Anonymous", url, "Red or blue?", "Red", "Blue");
            question("Max", url, "Fish or meat?", "Fish", "Meat");
            OpinionMainActivity activity = open("");
            ImageView first = row(activity, 0).findViewById(R.id.userImageId);
            ImageView third = row(activity, 2).findViewById(R.id.userImageId);
            // Both Max rows show the picture, the anonymous row shows none, and one fetch served
            // them all. ImageLoader runs its jobs on one thread, so the later job finds the bitmap
            // the first one cached.
            waitFor(() -> first.getDrawable() != null && third.getDrawable() != null, 10000);
            assertNull(((ImageView) row(activity, 1).findViewById(R.id.userImageId)).getDrawable());
            assertEquals(1, fetches.get());
        } finally {
            pictures.stop(0);
        }
    }

    @Test
    public void withoutNetworkTheStoredListAndToastsShow() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity toasts instead of loading. open() isn't used here
        // because it would wait for rows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(OpinionMainActivity.class).setup();
        waitForToast("Please check your internet connection!");

        // The stored question list has one opinion on each option, so 1/2 = 50%. With the network
        // still off, the next activity shows this stored list.
        RuntimeEnvironment.getApplication().getSharedPreferences("OpinionMainActivity", 0).edit()
                .putString("QUESTION_LIST", "{\"data\":[{\"DbId\":5,\"Option1Count\":1,\"Option2Count\":1,\"UserId\":\"u\","
                        + "\"Name\":\"Oz\",\"ImageUrl\":\"\",\"Question\":\"Stored?\",\"Option1\":\"Yes\",\"Option2\":\"No\","
                        + "\"DateCreated\":\"then\"}]}").commit();
        OpinionMainActivity activity = open("u-Oz");
        View row = row(activity, 0);
        assertEquals("Stored?", text(row, R.id.questionId));
        assertEquals("50%", text(row, R.id.option1ShareId));

        // Both toasts are asserted right after the click, with no wait, so offline clicks toast at
        // once. The opinion button and the submit give different messages.
        row.findViewById(R.id.opinionButtonId).performClick();
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        submitOpinion(row, R.id.option1Id, "Offline");
        assertEquals("No data network connection found.", ShadowToast.getTextOfLatestToast());
    }
}
