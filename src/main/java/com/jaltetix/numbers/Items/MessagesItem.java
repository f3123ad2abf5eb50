/*
 * Holds one feed entry's title, link, publication date and description as plain strings, each set
 * through its own setter; a field never set stays null.
 */
package com.jaltetix.numbers.Items;

public class MessagesItem {

    String title, link, pubDate, description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
