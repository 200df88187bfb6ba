/*
 * Lists the drawable resource folder and resolves each file by its name up to the first dot. Each
 * image is drawn into a 64 by 64 ARGB bitmap with native graphics. The pixels are compared with an
 * empty bitmap and with every bitmap drawn before it.
 */
package app.res;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The placeholders for the missing art: each image the app ships draws something, and no two look the same. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtTest {

    @Test
    public void eachImageShowsAndLooksUnlikeEveryOther() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap blank = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        List<String> names = new ArrayList<>();
        List<Bitmap> drawn = new ArrayList<>();
        for (String file : new File("src/main/res/drawable").list()) {
            // A nine-patch such as x.9.png also resolves as x, since the name ends at the first
            // dot.
            String name = file.substring(0, file.indexOf('.'));
            Drawable image = context.getDrawable(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            image.setBounds(0, 0, 64, 64);
            image.draw(new Canvas(bitmap));
            assertFalse(name + " shows nothing", bitmap.sameAs(blank));
            // Each new bitmap is checked only against earlier ones, so n images cost n(n-1)/2
            // comparisons and every pair is covered once.
            for (int i = 0; i < drawn.size(); i++) {
                assertFalse(name + " looks like " + names.get(i), bitmap.sameAs(drawn.get(i)));
            }
            names.add(name);
            drawn.add(bitmap);
        }
    }
}
