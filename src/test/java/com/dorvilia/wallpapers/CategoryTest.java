/*
 * Tests Category's numbering of images and DataManager's fixed category list. An image's index
 * counts down from the highest file number, and DataManager returns the same list of ten
 * categories on every call.
 */
package com.dorvilia.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Test
    public void imagesRunFromTheHighestNumberDownToZero() {
        // With a highest number of 96 there are 97 images; index i maps to file 96 − i, so index 0
        // is 96.jpg and index 96 is 0.jpg.
        Category beach = new Category("Beach Wallpapers", "https://host/beach/", 96);
        assertEquals(97, beach.getImagesArrayList().size());
        assertEquals("https://host/beach/full/96.jpg", beach.getImageFullImagePath(0));
        assertEquals("https://host/beach/thumb/0.jpg", beach.getImageThumbPath(96));
    }

    @Test
    public void dataManagerListsTheTenCategoriesOnceWithTheirCounts() {
        List<Category> categories = DataManager.getDataManager(RuntimeEnvironment.getApplication()).getALLCategories();
        assertEquals(10, categories.size());
        // Image counts in the order that DataManager lists the categories.
        int[] counts = {1045, 97, 58, 2450, 114, 198, 44, 2401, 2380, 141};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(categories.get(i).getCategoryName(), counts[i], categories.get(i).getImagesArrayList().size());
            // Each download path must end with '/', since file paths are appended to it directly.
            assertEquals(categories.get(i).getDownloadDirectoryPath().length() - 1, categories.get(i).getDownloadDirectoryPath().lastIndexOf('/'));
        }
        assertEquals("https://files.example/server-data/apps/nature-wallpapers/beach/full/96.jpg", categories.get(1).getImageFullImagePath(0));
        // The second call returns the same list instance rather than a rebuilt list.
        assertSame(categories, DataManager.getDataManager(RuntimeEnvironment.getApplication()).getALLCategories());
    }
}
