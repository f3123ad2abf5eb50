/*
 * Hosts a drawer-based screen that shows web and feed fragments and schedules MyService as a
 * periodic job on each creation. When it is started from one of MyService's notifications it opens
 * the link carried in the intent; otherwise it opens the home URL from Config. Drawer items swap
 * the fragment in the single container and then close the drawer.
 */
package com.jaltetix.numbers.Ui;

import amrmustafa.numbers.R;

import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.jaltetix.numbers.Config;
import com.jaltetix.numbers.MyService;

import me.tatarka.support.job.JobInfo;
import me.tatarka.support.job.JobScheduler;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    NavigationView navigationView;
    DrawerLayout drawer;
    FragmentTransaction fragmentTransaction;


    /**
     * Static, so it holds the scheduler obtained by the most recently created instance.
     */
    public static JobScheduler jobScheduler;
    JobInfo.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        // Runs on every onCreate; scheduling again with the same job id replaces the earlier job
        // instead of adding a second one.
        buildNotify(10000);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        // Hidden for the web view screens; the feed screens make it visible with a title.
        toolbar.setVisibility(View.GONE);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);


        try {
            Intent data = getIntent();
            // Started without extras, getExtras returns null, and a missing tag leaves tag null;
            // either case throws and falls through to the catch, which opens the home page.
            String tag = data.getExtras().getString("tag");
            String link = data.getExtras().getString("link");

            // MyService's messages and notifications tasks set "msg" and "not", and both open the
            // item's link. A tag with any other value adds no fragment, so the container keeps its
            // layout content.
            if (tag.equalsIgnoreCase("msg")) {
                toolbar.setVisibility(View.GONE);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container_fragment, new WebviewFragment(this, link))
                        .commit();
            } else if (tag.equalsIgnoreCase("not")) {
                toolbar.setVisibility(View.GONE);
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container_fragment, new WebviewFragment(this, link))
                        .commit();
            }

        } catch (Exception e) {
            toolbar.setVisibility(View.GONE);
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_fragment, new WebviewFragment(this, Config.url))
                    .commit();
        }
    }

    public void buildNotify(int timeInMillis) {

        jobScheduler = JobScheduler.getInstance(this);
        // Job id 1; the scheduler starts this service component each period.
        builder = new JobInfo.Builder(1,
                new ComponentName(this, MyService.class));


        // The period is in milliseconds, and persisting the job keeps it scheduled across device
        // reboots.
        builder.setPeriodic(timeInMillis)
                .setPersisted(true);

        jobScheduler.schedule(builder.build());

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The drawer opens from the end edge, so Back closes it first and leaves the activity only
        // when it is already closed.
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Home shows the web page without a toolbar, while messages and notifications show a
        // titled toolbar above their list.
        if (id == R.id.home) {

            toolbar.setVisibility(View.GONE);

            fragmentTransaction = getFragmentManager().beginTransaction();

            WebviewFragment webviewFragment = new WebviewFragment(this, Config.url);

            fragmentTransaction.replace(R.id.container_fragment, webviewFragment);

            fragmentTransaction.commit();


        } else if (id == R.id.messages) {
            toolbar.setTitle("الرسائل");

            toolbar.setVisibility(View.VISIBLE);

            fragmentTransaction = getFragmentManager().beginTransaction();

            // The lists load the same feed URLs that MyService polls.
            MessagesFragment messagesFragment = new MessagesFragment(this, Config.urlMessages);

            fragmentTransaction.replace(R.id.container_fragment, messagesFragment);

            fragmentTransaction.commit();

        } else if (id == R.id.notifications) {

            toolbar.setTitle("الاشعارات");

            toolbar.setVisibility(View.VISIBLE);

            fragmentTransaction = getFragmentManager().beginTransaction();

            NotificationsFragment notificationsFragment = new NotificationsFragment(this, Config.urlNotifications);

            fragmentTransaction.replace(R.id.container_fragment, notificationsFragment);

            fragmentTransaction.commit();


        } else if (id == R.id.exit) {
            // finish closes only this activity; the periodic job stays scheduled.
            finish();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Runs for every item, exit included.
        drawer.closeDrawer(Gravity.END);
        return true;
    }
}
