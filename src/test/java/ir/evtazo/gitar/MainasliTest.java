package ir.evtazo.gitar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainasliTest {
    @Test
    public void launcherOpensMainScreenWithSixGridItems() throws Exception {
        Mainasli main = (Mainasli) Device.launch();
        GridView grid = main.findViewById(R.id.shabake);
        String[] labels = {"لیست صدا", "توضیحات", "تنظیمات", "علاقه مندی ها", "دیگر برنامه ها", "اشتراک گذاری"};
        assertEquals(labels.length, grid.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtshabake);
            assertEquals(labels[i], label.getText().toString());
        }
        assertTrue(grid.isShown());
    }
}
