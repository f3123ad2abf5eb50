/*
 * A MessagesFragment whose instance initializer sets numKey to Config.notifiNum in either
 * constructor, so its count is kept apart from the messages count.
 */
package com.jaltetix.numbers.Ui;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jaltetix.numbers.Config;

public class NotificationsFragment extends MessagesFragment {

    {
        numKey = Config.notifiNum;
    }

    public NotificationsFragment() {

    }

    @SuppressLint("ValidFragment")
    public NotificationsFragment(Context context, String url) {
        super(context, url);
    }
}
