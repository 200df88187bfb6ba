/*
 * Checks the generated binding classes under Robolectric. Each inflate variant must yield a root
 * whose child views are found by ID. Calling bind on a view that lacks a required child must throw
 * a NullPointerException whose message names the missing ID.
 */
package app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.R;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void eachBindingInflatesItsLayoutAndBindsEveryView() {
        CardItemBinding card = CardItemBinding.inflate(inflater);
        assertNotNull(card.shareImage);
        // iconImage must sit directly under the root, not inside a nested group.
        assertSame(card.getRoot(), card.iconImage.getParent());
        DetailScreenBinding detail = DetailScreenBinding.inflate(inflater);
        assertNotNull(detail.likeCountText);
        assertEquals(R.id.playImage, detail.playImage.getId());
        assertEquals(R.id.previousImage, detail.previousImage.getId());
        assertEquals(R.id.volumeImage, detail.volumeImage.getId());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // With attachToParent true, the root is added to the given FrameLayout, so its parent must
        // be that exact instance.
        PagerScreenBinding pager = PagerScreenBinding.inflate(inflater, parent, true);
        assertSame(parent, pager.getRoot().getParent());
        assertNotNull(pager.pager);
    }

    @Test
    public void bindingAViewThatLacksOneThrows() {
        try {
            // An empty FrameLayout has no children, so the first required lookup fails; reaching
            // fail() means bind accepted the view.
            PagerScreenBinding.bind(new FrameLayout(RuntimeEnvironment.getApplication()));
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: com.valdavex.telescopehdcamera:id/headerLayout", e.getMessage());
        }
    }
}
