/*
 * Plain JUnit checks: ImageInfo turns a seconds string into milliseconds ("1500" gives 1,500,000)
 * and compares by path alone, before and after getFile(), and SectionHeader formats a date as a
 * two-digit day and a full month name.
 */
package com.telreza.sync_contact_images.utils;

import org.junit.Test;

import java.util.GregorianCalendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class ImageInfoAndSectionHeaderTest {

    @Test
    public void imageInfoKeepsSecondsAsMillisAndIsEqualByPath() {
        assertEquals(1500000L, new ImageInfo("/a.jpg", "1500").dateAdded);
        ImageInfo a = new ImageInfo("/pics/a.jpg", 1L);
        ImageInfo sameFile = new ImageInfo("/pics/a.jpg", 2L);
        ImageInfo other = new ImageInfo("/pics/b.jpg", 1L);
        assertNotEquals(a, other);
        a.getFile();
        sameFile.getFile();
        other.getFile();
        assertEquals(a, sameFile);
        assertNotEquals(a, other);
    }

    @Test
    public void sectionHeaderShowsDayAndMonth() {
        Locale.setDefault(Locale.US);
        // GregorianCalendar months start at 0, so 2 is March.
        assertEquals("05 March", new SectionHeader(new GregorianCalendar(2020, 2, 5).getTime(), 3).getDateString());
    }
}
