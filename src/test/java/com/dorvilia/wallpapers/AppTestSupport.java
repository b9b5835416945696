package com.dorvilia.wallpapers;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** A category whose images lie in a folder of this machine, and waiting for Glide's threads. */
final class AppTestSupport {
    static final int IMAGE_WIDTH = 40;
    static final int IMAGE_HEIGHT = 80;

    private AppTestSupport() {
    }

    /** Writes full/N.jpg and thumb/N.jpg (PNG data) for N from 0 to highest, and gives their Category. */
    static Category category(String name, int highest) {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "server/" + name.replace(' ', '_'));
        try {
            BufferedImage image = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
            for (String kind : new String[] {"full", "thumb"}) {
                new File(dir, kind).mkdirs();
                for (int i = 0; i <= highest; i++) {
                    ImageIO.write(image, "png", new File(dir, kind + "/" + i + ".jpg"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Category(name, "file://" + dir.getAbsolutePath() + "/", highest);
    }

    static Intent withCategory(Category category) {
        return new Intent().putExtra("category", category);
    }

    /** Idles the main looper, with short sleeps for Glide's own threads, until done holds (5 s at most). */
    static boolean waitFor(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }
}
