/*
 * Runs as a scheduled background job that polls two RSS feeds, counts their items and posts a
 * system notification when a feed has grown since the last stored count. onStartJob loads the
 * stored counts from the "data" preferences into fields, then starts CheckMessages and
 * CheckNotifications. Those two tasks share the notification builder, the manager and the static
 * id counters in Config. Each task downloads and parses its feed, keeps the title, link and
 * description of the final item, writes the new count back and compares it with the saved one. The
 * job is reported finished from the notifications task's onPostExecute.
 */
package com.jaltetix.numbers;

import amrmustafa.numbers.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.jaltetix.numbers.Ui.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import me.tatarka.support.job.JobParameters;
import me.tatarka.support.job.JobService;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MyService extends JobService {


    JobParameters jobParameters;
    NotificationCompat.Builder mBuilder;
    /**
     * Counts stored by an earlier run, read once per job in onStartJob; each task compares its
     * fresh count against one of these.
     */
    public int savedMsgNumber, savedNotiNumber;
    NotificationManager notificationManager;
    /**
     * Item counts from the current fetch, reset to zero at the start of each task before counting.
     */
    public int messagesNum = 0, notificationsNum = 0;
    /**
     * Title, description and link of the final item in each feed, filled during parsing and used
     * as the notification text and as the link passed to MainActivity.
     */
    String msgHead = "", msgContent = "", msgLink = "", notHead = "", notContent = "", notLink = "";

    @Override
    public boolean onStartJob(JobParameters params) {


        // The tasks and MessagesFragment write to the same file and keys, so opening the message
        // list also moves the baseline. A key that was never written reads as zero, which the
        // comparison below treats as a first run.
        SharedPreferences sharedPreferences = getSharedPreferences("data",Context.MODE_PRIVATE);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(getApplicationContext());

        savedMsgNumber = sharedPreferences.getInt(Config.msgNum, 0);
        savedNotiNumber = sharedPreferences.getInt(Config.notifiNum, 0);

        // Kept so that CheckNotifications can pass it to jobFinished when it completes.
        jobParameters = params;
        new CheckMessages().execute();
        new CheckNotifications().execute();

        // Returning true tells the scheduler the work goes on in other threads and the job stays
        // active until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to retry this run when it is stopped early.
        return false;
    }



    /**
     * Fetches the notifications feed, counts its items and posts a notification when the count has
     * risen.
     */
    public  class CheckNotifications extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected Void doInBackground(Void... params) {

            URL mURL ;
            HttpURLConnection mConnection;
            try {
                // Reset so that a count from an earlier execution is not added to.
                notificationsNum = 0;
                mURL = new URL(Config.urlNotifications);
                mConnection = (HttpURLConnection) mURL.openConnection();
                InputStream inputStream = mConnection.getInputStream();
                DocumentBuilderFactory xmlFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder =  xmlFactory.newDocumentBuilder();
                Document xmlDoc =  documentBuilder.parse(inputStream);
                Element root = xmlDoc.getDocumentElement();

                // Only the first channel element of the feed is read.
                Node channel = root.getElementsByTagName("channel").item(0);

                NodeList childrenList = channel.getChildNodes();
                // Every item element in the whole document, in document order; its last entry
                // picks out which item's fields are kept below.
                NodeList itemsList = root.getElementsByTagName("item");


                // Walks only the direct children of the channel, so only items placed directly
                // under it are counted.
                for (int i = 0; i < childrenList.getLength(); i++ ){

                    Node currentChild = childrenList.item(i);

                    if (currentChild.getNodeName().equalsIgnoreCase("item"))
                    {
                        notificationsNum++;

                        // Reference comparison with the last item in document order. With five
                        // items only the fifth one's title, link and description are kept, so the
                        // notification shows that item.
                        if(currentChild == itemsList.item(itemsList.getLength()-1))
                        {
                            NodeList innerChildrenList = currentChild.getChildNodes();
                            for ( int j = 0 ; j<innerChildrenList.getLength();j++)
                            {
                                Node innerCurrentChild = innerChildrenList.item(j);
                                // Tag names match in any letter case, and a repeated tag
                                // overwrites the value taken from an earlier one.
                                if (innerCurrentChild.getNodeName().equalsIgnoreCase("title"))
                                {
                                    notHead = innerCurrentChild.getTextContent();
                                }

                                else if (innerCurrentChild.getNodeName().equalsIgnoreCase("link"))
                                {
                                    notLink = innerCurrentChild.getTextContent();
                                }
                                else if (innerCurrentChild.getNodeName().equalsIgnoreCase("description"))
                                {
                                    notContent = innerCurrentChild.getTextContent();
                                }


                            }
                        }

                    }

                }
                SharedPreferences sharedPreferences = getSharedPreferences("data",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The fresh count is saved before the comparison, so the next run compares against
                // it whether or not a notification is shown here.
                editor.putInt(Config.notifiNum,notificationsNum);
                editor.commit();
                // No notification when the saved count is zero and the new count is not one, when
                // the count is unchanged, or when it fell. Saved 0 with 7 items stays silent,
                // saved 3 with 4 items notifies, and saved 0 with 1 item notifies.
                if (savedNotiNumber == 0 && notificationsNum != 1 ||
                        savedNotiNumber == notificationsNum ||
                        notificationsNum < savedNotiNumber
                        )
                {


                }
                else {


                    mBuilder.setSmallIcon(R.drawable.notification_icon);
                    mBuilder.setContentTitle(notHead);
                    mBuilder.setContentText(notContent);


                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    mBuilder.setSound(notification);


                    Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                    myIntent.putExtra("tag", "not");
                    // MainActivity reads these two extras to open this item's link instead of its
                    // home page.
                    myIntent.putExtra("link", notLink);

                    // A new request code for each notification keeps every PendingIntent distinct,
                    // so an earlier one's extras are not reused; FLAG_ONE_SHOT lets it fire only
                    // once.
                    PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), ++Config.pendingIntentId,
                            myIntent, PendingIntent.FLAG_ONE_SHOT);

                    // Removes the notification when the user taps it.
                    mBuilder.setAutoCancel(true);
                            /* Notification settings  */
                    Notification mNotification = mBuilder.getNotification();
                    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    mBuilder.setContentIntent(intent);
                    // The pre-increment makes the id one above the stored value. With
                    // notificationID at 1 this notification gets id 2 and the increment below
                    // leaves the counter at 3, so each notification advances it by two and does
                    // not replace an earlier one while the static fields live.
                    notificationManager.notify(++Config.notificationID, mBuilder.build());

                    Config.notificationID++;
                    Config.pendingIntentId++;

                }

            } catch (IOException |SAXException |ParserConfigurationException e) {
                // Network, parse and parser-configuration failures are printed and end the task
                // without saving a count or notifying.
                e.printStackTrace();
            }



            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // the tasks run one at a time, so this check ends the job
            jobFinished(jobParameters, false);
        }

    }

    /**
     * Same fetch, count and compare as CheckNotifications but for the messages feed, with "msg" as
     * the tag in the launch intent; this task does not call jobFinished.
     */
    public  class CheckMessages extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected Void doInBackground(Void... params) {
            InputStream inputStream;
            URL mURL ;
            HttpURLConnection mConnection;
            try {
                messagesNum = 0;
                mURL = new URL(Config.urlMessages);
                mConnection = (HttpURLConnection) mURL.openConnection();
                inputStream = mConnection.getInputStream();
                DocumentBuilderFactory xmlFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder =  xmlFactory.newDocumentBuilder();
                Document xmlDoc =  documentBuilder.parse(inputStream);
                Element root = xmlDoc.getDocumentElement();

                Node channel = root.getElementsByTagName("channel").item(0);

                NodeList childrenList = channel.getChildNodes();
                NodeList itemsList = root.getElementsByTagName("item");


                for (int i = 0; i < childrenList.getLength(); i++ ){

                    Node currentChild = childrenList.item(i);

                    if (currentChild.getNodeName().equalsIgnoreCase("item"))
                    {
                        messagesNum++;
                        if(currentChild == itemsList.item(itemsList.getLength()-1))
                        {
                            NodeList innerChildrenList = currentChild.getChildNodes();
                            for ( int j = 0 ; j<innerChildrenList.getLength();j++)
                            {
                                Node innerCurrentChild = innerChildrenList.item(j);
                                if (innerCurrentChild.getNodeName().equalsIgnoreCase("title"))
                                {
                                    msgHead = innerCurrentChild.getTextContent();
                                }

                                else if (innerCurrentChild.getNodeName().equalsIgnoreCase("link"))
                                {
                                    msgLink = innerCurrentChild.getTextContent();
                                }
                                else if (innerCurrentChild.getNodeName().equalsIgnoreCase("description"))
                                {
                                    msgContent = innerCurrentChild.getTextContent();
                                }


                            }
                        }
                    }
                }

                // Same rule as for notifications: saved 5 with 5 items only stores the count,
                // while saved 5 with 6 items stores it and shows a notification for the final
                // item.
                if( ( savedMsgNumber == 0 && messagesNum != 1 ) ||
                      savedMsgNumber == messagesNum ||
                        messagesNum < savedMsgNumber
                    )
                    {
                       // Both branches store the count, so the next run compares against the
                       // latest total even when nothing is shown.
                       SharedPreferences sharedPreferences = getSharedPreferences("data",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(Config.msgNum,messagesNum);
                        editor.commit();
                    }


                else
                    {



                        SharedPreferences sharedPreferences = getSharedPreferences("data",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(Config.msgNum,messagesNum);
                        editor.commit();

                        mBuilder.setSmallIcon(R.drawable.notification_icon);
                        mBuilder.setContentTitle(msgHead);
                        mBuilder.setContentText(msgContent);


                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        mBuilder.setSound(notification);


                        Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                        // MainActivity matches this tag to open msgLink in its web view.
                        myIntent.putExtra("tag", "msg");
                        myIntent.putExtra("link", msgLink);

                        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), ++Config.pendingIntentId,
                                myIntent, PendingIntent.FLAG_ONE_SHOT);

                            mBuilder.setAutoCancel(true);
                            /* Notification settings  */
                        Notification mNotification = mBuilder.getNotification();
                        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                        mBuilder.setContentIntent(intent);
                        // Ids and request codes come from the same static counters that the
                        // notifications task uses.
                        notificationManager.notify(++Config.notificationID, mBuilder.build());

                        Config.notificationID++;
                        Config.pendingIntentId++;


                }


            } catch (IOException |SAXException |ParserConfigurationException e) {
                // On failure nothing is stored and no notification is shown.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Nothing follows the messages task; ending the job is left to CheckNotifications.
            super.onPostExecute(aVoid);
        }

    }


}
