/*
 * Covers AddChooseCityActivity, started from the home's city label. The located city comes from
 * the "amap.city" system property, which is set before the screen opens and cleared after each
 * test; when the property is absent, the screen toasts 定位失败. Picking the located button or a city
 * row stores the city through MyDate, finishes the screen and makes the home reload its
 * recommended adverts for that city.
 */
package com.calvolia.bus93.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.liveaddress.AddChooseCityActivity;
import com.calvolia.bus93.main.MainActivity;
import com.dorrobex.A6984896363788.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Choosing the city: the located city, hot cities, the lettered list and its slide bar; the home follows. */
public class CityTest extends FindFixtures {

    @After
    public void noLocation() {
        // Cleared so that a location set by one test does not reach the next.
        System.clearProperty("amap.city");
    }

    @Test
    public void pickedCityReloadsHome() throws Exception {
        System.setProperty("amap.city", "上海");
        signIn("13800000111", "secret1");
        MainActivity main = open(MainActivity.class, new Intent());
        TextView city = (TextView) main.findViewById(R.id.selectaddress);
        // The home first shows 北京, even though the location is 上海.
        waitFor(() -> city.getText().toString().equals("北京"));
        click(city);
        AddChooseCityActivity choose = (AddChooseCityActivity) openNext();

        Button located = (Button) choose.findViewById(R.id.button_city);
        waitFor(() -> located.getText().toString().equals("上海"));
        assertEquals("您当前的城市定位为:上海", ShadowToast.getTextOfLatestToast());
        GridView hot = (GridView) choose.findViewById(R.id.dw_gridview);
        assertEquals(6, hot.getAdapter().getCount());
        ListView cities = (ListView) choose.findViewById(R.id.listview);
        // The list mixes letter headers with cities, so position 0 is "A" and the first city
        // follows it.
        assertEquals("A", cities.getAdapter().getItem(0));
        assertEquals("鞍山", cities.getAdapter().getItem(1));

        View bar = choose.findViewById(R.id.slideBar);
        // Touches the slide bar at 13.5/22 of its height. The assertions below expect this to show
        // P as the floating letter and to scroll the list until P's header is first.
        float y = bar.getHeight() * 13.5f / 22;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Idles the main looper so the touch's effects run before the letter is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("P", ((TextView) choose.findViewById(R.id.float_letter)).getText().toString());
        int p = indexOf(cities, "P");
        waitFor(() -> cities.getFirstVisiblePosition() == p);

        click(located);
        assertTrue(choose.isFinishing());
        assertEquals("上海", MyDate.getCity());
        ListView recommend = (ListView) main.findViewById(R.id.listview1);
        waitFor(() -> recommend.getAdapter().getCount() == 1 && city.getText().toString().equals("上海"));
        assertEquals("南翔小笼包 美食体验", ((TextView) row(recommend, 0).findViewById(R.id.adv_title)).getText().toString());
    }

    @Test
    public void listPickAndFailedLocation() throws Exception {
        signIn("13800000112", "secret1");
        AddChooseCityActivity choose = open(AddChooseCityActivity.class, new Intent());
        waitFor(() -> "定位失败".equals(ShadowToast.getTextOfLatestToast()));
        ListView cities = (ListView) choose.findViewById(R.id.listview);
        int letter = indexOf(cities, "S");
        // Clicking the S header itself chooses no city, so the city stays at the fixtures' "". The
        // row after the header is 上海, and clicking it does choose a city.
        cities.performItemClick(null, letter, letter);
        assertEquals("", MyDate.getCity());
        cities.performItemClick(null, letter + 1, letter + 1);
        assertEquals("上海", MyDate.getCity());
        assertTrue(choose.isFinishing());
    }

    private static int indexOf(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        // Returns -1 when the item is absent.
        return -1;
    }
}
