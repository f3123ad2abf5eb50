/*
 * Test helpers that run MainActivity under Robolectric against a local HTTP server. serve points
 * Config's urls at that server, pick and settle drive the drawer and wait for loads, and
 * runScheduledJob invokes the pending job. screen and notifications turn what the app shows and
 * posts into text for assertions. Config's urls are static, so serve must run before the activity
 * reads them.
 */
package com.jaltetix.numbers;

import static org.robolectric.Shadows.shadowOf;

import amrmustafa.numbers.R;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltetix.numbers.Ui.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

/** The start: MainActivity in its host, Robolectric, on the portal stand-in; then the scheduled job, run once. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    static HttpServer serve(File folder) throws Exception {
        HttpServer server = PortalServer.start(folder);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Config.url = base + "index.html";
        Config.urlMessages = base + "messages.xml";
        Config.urlNotifications = base + "notifications.xml";
        return server;
    }

    /** Runs the main thread's work, waits for the AsyncTasks it started, then runs what they posted back. */
    static void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Tasks started with AsyncTask.execute run one at a time on SERIAL_EXECUTOR, so this empty
        // task completes only after every task queued before it. The get throws after 20 seconds
        // if those tasks hang. Tasks started by their results are not waited for.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pick(MainActivity activity, int id) throws Exception {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Calls the activity's listener directly with the menu item, so no click or drawer
        // animation is involved.
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        settle();
    }

    static String screen(MainActivity activity) {
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.container_fragment);
        if (shown.getView() instanceof WebView) {
            return "page " + shadowOf((WebView) shown.getView()).getLastLoadedUrl();
        }
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        RecyclerView rows = shown.getView().findViewById(R.id.recycler_messages);
        String screen = toolbar.getTitle() + "\n" + text(shown.getView(), R.id.header);
        // getChildCount counts only rows that have been laid out, not adapter items; each row adds
        // a line such as messages1 | day 1 | about messages1 after the toolbar title and header.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            screen += "\n" + text(row, R.id.title) + " | " + text(row, R.id.date) + " | " + text(row, R.id.description);
        }
        return screen;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the scheduled job as the system does when its period is up; true when it finished once its checks were done. */
    static boolean runScheduledJob() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Takes the first pending job, so this expects one job to be scheduled and throws when
        // none is.
        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        Class<? extends android.app.job.JobService> service =
                Class.forName(job.getService().getClassName()).asSubclass(android.app.job.JobService.class);
        android.app.job.JobService running = Robolectric.setupService(service);
        // The parameters are built directly with the job's id and extras; every other argument is
        // left null, zero or false.
        boolean working = running.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(),
                job.getTransientExtras(), null, 0, false, false, false, null, null, null));
        // working becomes false when onStartJob returned false or had already finished the job.
        working = working && !shadowOf(running).getIsJobFinished();
        settle();
        // True only when the job was still open after onStartJob and the background work then
        // finished it during settle.
        return working && shadowOf(running).getIsJobFinished();
    }

    static String notifications() {
        String posted = "";
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // The tag and link come from the Intent saved in each notification's PendingIntent;
            // with nothing posted the result is an empty string.
            Intent opens = shadowOf(n.contentIntent).getSavedIntent();
            posted += n.extras.getString(Notification.EXTRA_TITLE) + " | " + n.extras.getString(Notification.EXTRA_TEXT)
                    + " -> " + opens.getStringExtra("tag") + " " + opens.getStringExtra("link") + "\n";
        }
        return posted;
    }

    @Test
    public void start() throws Exception {
        // The folder comes from the portal system property; a pick property such as
        // -Dpick=messages looks up R.id.messages by name and opens that drawer item.
        HttpServer server = serve(new File(System.getProperty("portal", "stubs/portal")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        System.out.println("screen:\n" + screen(activity));
        String item = System.getProperty("pick");
        if (item != null) {
            pick(activity, activity.getResources().getIdentifier(item, "id", activity.getPackageName()));
            System.out.println("after " + item + ":\n" + screen(activity));
        }
        runScheduledJob();
        System.out.println("notifications:\n" + notifications());
        server.stop(0);
    }
}
