/*
 * Drives SearchActivity against the stub backend: a signed-in user types a query and presses
 * search, and the test checks the advert and theme lists, the intents their rows start, and what
 * is left after a search with no hits. The first test runs a matching query and then an unmatched
 * one on the same activity. The second test shows the old rows go even when the advert search
 * route fails. Both tests hold references to the two ListViews taken once, so every check reads
 * the same views as the searches replace their contents.
 */
package com.calvolia.bus93.find;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.bus93.search.SearchActivity;
import com.calvolia.bus93.special.SpecialContextActivity;
import com.dorrobex.A6984896363788.R;

import org.junit.Test;

import java.time.Duration;

/** Searching adverts and themes: matches open their pages; no match shows none. */
public class SearchTest extends FindFixtures {

    @Test
    public void matchesOpenTheirPagesAndNoMatchShowsNone() throws Exception {
        signIn("13800000151", "secret1");
        SearchActivity search = open(SearchActivity.class, new Intent());
        ListView adverts = (ListView) search.findViewById(R.id.searchlist1);
        ListView themes = (ListView) search.findViewById(R.id.searchlist2);
        ((TextView) search.findViewById(R.id.search_content)).setText("美食");
        click(search.findViewById(R.id.search));
        // The wait covers only the theme list's adapter; the advert assertions that follow read
        // the advert list without a wait of their own.
        waitFor(() -> themes.getAdapter() != null);
        // Three adverts match this query in the stub data, and row 0 of each list gives the titles
        // checked next.
        assertEquals(3, adverts.getAdapter().getCount());
        assertEquals("老北京炸酱面 美食套餐", title(adverts, 0));
        assertEquals("春季美食节", title(themes, 0));
        // The adv section shows while there are advert hits and turns GONE after the unmatched
        // search below.
        assertEquals(View.VISIBLE, search.findViewById(R.id.adv).getVisibility());

        // Row 1 is the second advert hit; its page gets id 103 and iscps 3, both passed as
        // strings.
        tap(adverts, 1);
        Intent advert = nextStarted();
        assertEquals(OutreachActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals("103", advert.getStringExtra("id"));
        assertEquals("3", advert.getStringExtra("iscps"));
        // The first theme hit starts the theme page with its id and its ident.
        tap(themes, 0);
        Intent theme = nextStarted();
        assertEquals(SpecialContextActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals("301", theme.getStringExtra("id"));
        assertEquals("2", theme.getStringExtra("ident"));

        ((TextView) search.findViewById(R.id.search_content)).setText("火星");
        click(search.findViewById(R.id.search));
        // Both adapters stay non-null for the unmatched query and only their counts change, so the
        // wait is on the adv section hiding instead.
        waitFor(() -> search.findViewById(R.id.adv).getVisibility() == View.GONE);
        assertEquals(View.GONE, search.findViewById(R.id.special).getVisibility());
        assertEquals(0, adverts.getAdapter().getCount());
        assertEquals(0, themes.getAdapter().getCount());
        // Idling the main looper for 100 ms lets the lists lay out the emptied adapters, so the
        // child counts show zero rows and not views left from the first search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, adverts.getChildCount());
        assertEquals(0, themes.getChildCount());
    }

    @Test
    public void newSearchDropsTheOldRowsEvenWhenItFails() throws Exception {
        signIn("13800000152", "secret1");
        SearchActivity search = open(SearchActivity.class, new Intent());
        ListView adverts = (ListView) search.findViewById(R.id.searchlist1);
        ListView themes = (ListView) search.findViewById(R.id.searchlist2);
        ((TextView) search.findViewById(R.id.search_content)).setText("美食");
        click(search.findViewById(R.id.search));
        // The wait also needs laid-out children, 3 advert rows and 1 theme row, so that the zero
        // counts at the end prove rows were removed.
        waitFor(() -> themes.getAdapter() != null && adverts.getChildCount() == 3 && themes.getChildCount() == 1);
        // Only the advert search route is set failing; the theme route is left as it was.
        failing("Advert/seachadvlist");
        ((TextView) search.findViewById(R.id.search_content)).setText("火星");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(search.findViewById(R.id.search));
        // The 500 ms idle gives both searches time to return before the child counts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, adverts.getChildCount());
        assertEquals(0, themes.getChildCount());
    }

    /**
     * The row is built through row(...) from the adapter, so this reads the adapter's text whether
     * or not the list has laid that row out.
     */
    private static String title(ListView list, int position) throws Exception {
        return ((TextView) row(list, position).findViewById(R.id.txtTitle)).getText().toString();
    }
}
