package ca.ralbezo.bataillenavale;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void menuShowsItsButtons() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        assertEquals("Play", ((Button) menu.findViewById(R.id.button_play)).getText().toString());
    }
}
