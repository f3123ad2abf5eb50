/*
 * Shows the messages RSS feed as a list under a header. The URL travels in the fragment's
 * arguments, so onCreate can read it even when the system recreates the fragment through the empty
 * constructor. onCreate builds the adapter over the shared items list and starts GetRss, which
 * downloads and parses the feed off the main thread. parseRss appends one MessagesItem per feed
 * item to that list and stores the item count in preferences, and onPostExecute then refreshes the
 * list and header.
 */
package com.jaltetix.numbers.Ui;

import amrmustafa.numbers.R;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetix.numbers.Adapters.MessagesAdapter;
import com.jaltetix.numbers.Config;
import com.jaltetix.numbers.Items.MessagesItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MessagesFragment extends Fragment {

    RecyclerView recyclerView;

    /**
     * Owned by the fragment and handed to the adapter; parseRss appends to it on the background
     * thread, and the adapter learns of the change only in onPostExecute.
     */
    ArrayList<MessagesItem> items = new ArrayList<>();

    MessagesAdapter adapter;
    String url;
    TextView header;
    /**
     * Count from the latest parse, written to preferences under numKey.
     */
    public int messagesNum = 0;
    Context context;
    String headerString = "";
    /**
     * The key that MyService reads as its saved message count, so viewing the list resets the
     * baseline it compares against.
     */
    String numKey = Config.msgNum;

    /**
     * The framework uses this constructor to recreate the fragment; the URL then comes from the
     * arguments.
     */
    public MessagesFragment() {

    }

    @SuppressLint("ValidFragment")
    public MessagesFragment(Context context, String url) {
        this.context = context;
        this.url = url;
        // Storing the URL in the arguments keeps it across recreation, which loses the fields set
        // above.
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaced with the host activity, which is valid again after recreation.
        context = getActivity();
        url = getArguments().getString("url");

        adapter = new MessagesAdapter(context, items);
        GetRss getRss = new GetRss();

        getRss.execute(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.messages_fragment, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_messages);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        header = (TextView) v.findViewById(R.id.header);
        return v;
    }

    public class GetRss extends AsyncTask<String, Void, ArrayList<MessagesItem>> {

        ProgressDialog wait;

        @Override
        protected void onPreExecute() {
            // Non-cancellable, so the user waits until parsing ends; it is dismissed in
            // onPostExecute.
            wait = new ProgressDialog(context);
            wait.setMessage("Loading ...");
            wait.setCancelable(false);
            wait.setIndeterminate(false);
            wait.show();
        }

        @Override
        protected ArrayList<MessagesItem> doInBackground(String... params) {
            String link = params[0];

            Document xmlDoc = getXmlDoc(link);

            // Returns the fragment's own list, filled by parseRss, not a new one.
            ArrayList<MessagesItem> items = fetchXmlDoc(xmlDoc);

            return items;
        }


        @Override
        protected void onPostExecute(ArrayList<MessagesItem> items) {

            // The result parameter goes unused because the adapter already holds the same list;
            // the header shows the channel title, or stays empty when the download failed.
            wait.dismiss();
            adapter.notifyDataSetChanged();
            header.setText(headerString);

        }

        private Document getXmlDoc(String link) {
            URL mURL;
            HttpURLConnection mConnection;
            InputStream inputStream;
            DocumentBuilderFactory xmlFactory;
            DocumentBuilder documentBuilder;
            // Stays null when connecting or parsing fails; fetchXmlDoc then skips parsing and the
            // list stays as it was.
            Document xmlDoc = null;

            try {

                mURL = new URL(link);
                mConnection = (HttpURLConnection) mURL.openConnection();
                inputStream = mConnection.getInputStream();
                xmlFactory = DocumentBuilderFactory.newInstance();
                documentBuilder = xmlFactory.newDocumentBuilder();
                xmlDoc = documentBuilder.parse(inputStream);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return xmlDoc;
        }


        private ArrayList<MessagesItem> fetchXmlDoc(Document xmlDoc) {

            if (xmlDoc != null)
                parseRss(xmlDoc);

            return items;
        }
    }

    // RSS Parser method
    public void parseRss(Document xmlDoc) {
        // Counting restarts at zero but items is not cleared, so a second parse on the same
        // fragment appends every item again.
        messagesNum = 0;
        Element root = xmlDoc.getDocumentElement();

        Node channel = root.getElementsByTagName("channel").item(0);

        // getElementsByTagName searches all descendants in document order, so this is the
        // channel's own title only when it comes before the first item's title.
        Node title = ((Element) channel).getElementsByTagName("title").item(0);

        headerString = title.getTextContent();

        NodeList childrenList = channel.getChildNodes();

        for (int i = 0; i < childrenList.getLength(); i++) {
            Node currentChild = childrenList.item(i);

            // Only direct children of the channel named item, in any letter case, become list
            // entries.
            if (currentChild.getNodeName().equalsIgnoreCase("item")) {
                messagesNum++;

                NodeList innerChildrenList = currentChild.getChildNodes();

                // A field that an item lacks is never set on its MessagesItem.
                MessagesItem singleItem = new MessagesItem();

                for (int j = 0; j < innerChildrenList.getLength(); j++) {

                    Node innerCurrentChild = innerChildrenList.item(j);


                    if (innerCurrentChild.getNodeName().equalsIgnoreCase("title")) {

                        singleItem.setTitle(innerCurrentChild.getTextContent());

                    } else if (innerCurrentChild.getNodeName().equalsIgnoreCase("link")) {

                        singleItem.setLink(innerCurrentChild.getTextContent());

                    } else if (innerCurrentChild.getNodeName().equalsIgnoreCase("pubDate")) {

                        singleItem.setPubDate(innerCurrentChild.getTextContent());

                    } else if (innerCurrentChild.getNodeName().equalsIgnoreCase("description")) {

                        singleItem.setDescription(innerCurrentChild.getTextContent());

                    }
                }

                // One entry per item, in feed order.
                items.add(singleItem);
            }
        }
        // Commits synchronously on the background thread, before onPostExecute runs.
        SharedPreferences sharedPreferences = context.getSharedPreferences("data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(numKey,messagesNum);
        editor.commit();
    }
}
