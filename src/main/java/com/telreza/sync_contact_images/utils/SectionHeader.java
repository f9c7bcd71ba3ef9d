/*
 * Pairs a date with an item count for a grouped list and formats the date as day plus full month
 * name.
 */
package com.telreza.sync_contact_images.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SectionHeader {

    Date date;
    int numberOfItems;

    public SectionHeader(Date date, int numberOfItems) {
        this.date = date;
        this.numberOfItems = numberOfItems;
    }

    public Date getDate() {
        return date;
    }

    public String getDateString() {
        // A new formatter per call, using the default locale, turns the ninth of March into "09
        // March".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM");
        return simpleDateFormat.format(date);
    }

    public int getNumberOfItems() {
        return numberOfItems;
    }
}
