/*
 * Robolectric tests of MainActivity fed by a local HTTP server that serves a fresh temporary
 * folder. Each test writes RSS files with feed, launches the activity, picks drawer items and
 * compares screen's text. It then checks the counts saved in the data preferences and the
 * notifications the scheduled job posts. setUp calls serve before any launch so Config's urls
 * point at this test's folder, and a feed file that was not written answers 404.
 */
package com.jaltetix.numbers;

import static com.jaltetix.numbers.Start.notifications;
import static com.jaltetix.numbers.Start.pick;
import static com.jaltetix.numbers.Start.runScheduledJob;
import static com.jaltetix.numbers.Start.screen;
import static com.jaltetix.numbers.Start.serve;
import static com.jaltetix.numbers.Start.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import amrmustafa.numbers.R;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.jaltetix.numbers.Ui.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NumbersTest {

    /**
     * A new folder is made for each test, so feed files never carry over from one test to the
     * next.
     */
    @Rule
    public TemporaryFolder portal = new TemporaryFolder();

    HttpServer server;
    SharedPreferences data;

    @Before
    public void setUp() throws Exception {
        server = serve(portal.getRoot());
        data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Writes a feed with a tag a line, its items named name1 .. nameN, the newest last. */
    void feed(String name, int items) throws Exception {
        // Neither the name nor the item text is escaped, so names must be plain XML text;
        // feed("messages", 2) writes items messages1 and messages2, with pubDate day 1 and day 2
        // and links ending in their names.
        String xml = "<rss>\n<channel>\n<title>" + name + " feed</title>\n";
        for (int i = 1; i <= items; i++) {
            xml += "<item>\n<title>" + name + i + "</title>\n<link>https://feed-portal.example/" + name + i
                    + "</link>\n<pubDate>day " + i + "</pubDate>\n<description>about " + name + i + "</description>\n</item>\n";
        }
        // The file name matches the messages.xml and notifications.xml paths that serve puts into
        // Config, and each call replaces the earlier file.
        Files.write(new File(portal.getRoot(), name + ".xml").toPath(),
                (xml + "</channel>\n</rss>\n").getBytes(StandardCharsets.UTF_8));
    }

    ActivityController<MainActivity> launch(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume until it is visible; settle
        // then lets the first page load finish.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    @Test
    public void launchShowsHomePageAndSchedulesCheck() throws Exception {
        ActivityController<MainActivity> controller = launch(null);
        MainActivity activity = controller.get();

        assertEquals("page " + Config.url, screen(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        // Job id 1 must match the id the app schedules; if that job is absent, getPendingJob
        // returns null and the next line throws.
        JobInfo job = ((JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(MyService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic() && job.isPersisted());

        // turned: the system makes the shown fragment again through its empty constructor
        controller.recreate();
        assertEquals("page " + Config.url, screen(controller.get()));
    }

    @Test
    public void drawerHomeBackAndExit() throws Exception {
        MainActivity activity = launch(null).get();
        pick(activity, R.id.messages);
        pick(activity, R.id.home);
        assertEquals("page " + Config.url, screen(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // false skips the animation, so the drawer is already open when the next back press comes.
        drawer.openDrawer(Gravity.END, false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        drawer.closeDrawer(Gravity.END, false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A second activity is launched because the first one is already finishing.
        MainActivity other = launch(null).get();
        pick(other, R.id.exit);
        assertTrue(other.isFinishing());
    }

    @Test
    public void messagesListTheFeedAndStoreItsCount() throws Exception {
        feed("messages", 3);
        ActivityController<MainActivity> controller = launch(null);
        MainActivity activity = controller.get();
        pick(activity, R.id.messages);

        // Rows follow the feed's order, one per item, under the toolbar title and the channel's
        // own title shown as the header.
        assertEquals("الرسائل\nmessages feed\n"
                + "messages1 | day 1 | about messages1\n"
                + "messages2 | day 2 | about messages2\n"
                + "messages3 | day 3 | about messages3", screen(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(3, data.getInt(Config.msgNum, 0));

        // turned: the system makes the shown fragment again through its empty constructor
        data.edit().clear().commit();
        controller.recreate();
        // recreate does not wait for the restored fragment's feed load; settle does, and after it
        // the cleared count is written again.
        settle();
        assertEquals(3, data.getInt(Config.msgNum, 0));
    }

    @Test
    public void notificationsListTheFeedAndStoreItsOwnCount() throws Exception {
        feed("notifications", 2);
        // A preset messages count of 7 shows that opening notifications writes only its own key.
        data.edit().putInt(Config.msgNum, 7).commit();
        ActivityController<MainActivity> controller = launch(null);
        MainActivity activity = controller.get();
        pick(activity, R.id.notifications);

        assertEquals("الاشعارات\nnotifications feed\n"
                + "notifications1 | day 1 | about notifications1\n"
                + "notifications2 | day 2 | about notifications2", screen(activity));
        assertEquals(2, data.getInt(Config.notifiNum, 0));
        assertEquals(7, data.getInt(Config.msgNum, 0));

        // turned: the fragment made again reads the same feed and keeps its own count
        data.edit().clear().putInt(Config.msgNum, 7).commit();
        controller.recreate();
        settle();
        assertEquals(2, data.getInt(Config.notifiNum, 0));
        assertEquals(7, data.getInt(Config.msgNum, 0));
    }

    @Test
    public void unreachableFeedLeavesTheListEmpty() throws Exception {
        MainActivity activity = launch(null).get();
        pick(activity, R.id.messages);

        // With no feed file the server answers 404, which leaves the toolbar title, an empty
        // header and no rows.
        assertEquals("الرسائل\n", screen(activity));
        // The last dialog made is a ProgressDialog, and it must be closed again after the failed
        // load.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(wait.isShowing());
    }

    @Test
    public void openedFromNotificationShowsItsLink() throws Exception {
        // Both tags, msg and not, open the given link in place of the home page.
        for (String tag : new String[]{"msg", "not"}) {
            Intent intent = new Intent().putExtra("tag", tag).putExtra("link", "https://feed-portal.example/" + tag);
            assertEquals("page https://feed-portal.example/" + tag, screen(launch(intent).get()));
        }
        // An Intent without tag or link extras falls back to the home page, as a null Intent does.
        assertEquals("page " + Config.url, screen(launch(new Intent()).get()));
    }

    @Test
    public void checkPostsTheNewestItemOfEachFeed() throws Exception {
        feed("messages", 3);
        feed("notifications", 2);
        // Here 2 is saved against 3 messages and 1 against 2 notifications. The job should post
        // one notification per feed, built from that feed's newest (last) item, and then set the
        // counts to 3 and 2.
        data.edit().putInt(Config.msgNum, 2).putInt(Config.notifiNum, 1).commit();
        launch(null);
        // True means onStartJob left the job running and the job finished after its background
        // checks.
        assertTrue(runScheduledJob());

        assertEquals("messages3 | about messages3 -> msg https://feed-portal.example/messages3\n"
                + "notifications2 | about notifications2 -> not https://feed-portal.example/notifications2\n",
                notifications());
        assertEquals(3, data.getInt(Config.msgNum, 0));
        assertEquals(2, data.getInt(Config.notifiNum, 0));
    }

    @Test
    public void checkRules() throws Exception {
        launch(null);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // saved count, items in each feed, notifications posted for both feeds
        int[][] cases = {{3, 3, 0}, {4, 3, 0}, {0, 2, 0}, {0, 1, 2}};
        // The cases show a post only where the feed has exactly one item more than the saved
        // count. Going from 0 to 1 posts for both feeds, while 0 to 2 and 4 to 3 post nothing. In
        // every case the saved count becomes the feed's size.
        for (int[] c : cases) {
            feed("messages", c[1]);
            feed("notifications", c[1]);
            data.edit().putInt(Config.msgNum, c[0]).putInt(Config.notifiNum, c[0]).commit();
            // Clears the previous case's notifications so that getActiveNotifications counts only
            // this run's.
            manager.cancelAll();
            runScheduledJob();

            assertEquals(c[2], manager.getActiveNotifications().length);
            assertEquals(c[1], data.getInt(Config.msgNum, 0));
            assertEquals(c[1], data.getInt(Config.notifiNum, 0));
        }
    }

    @Test
    public void checkOfUnreachableFeedsPostsNothing() throws Exception {
        launch(null);
        // With both feeds answering 404 the job still finishes and reports true.
        assertTrue(runScheduledJob());

        assertEquals("", notifications());
    }
}
