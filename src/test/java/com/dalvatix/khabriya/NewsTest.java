/*
 * Tests news categories and news search from Main. The chosen categories are stored in
 * MySharedPreferences under CATEGORIES_CHOSEN as Gson JSON of ModelHomeTabs, either by tapping
 * boxes on PreferenceActivity or directly through choose(). They become the tabs of Main's tab
 * layout, whose lists load five articles a page and add the next page on scroll. An article row
 * opens DetailActivity, and its share button sends an ACTION_SEND intent, read as the last entry
 * of app.outside(). Search matches the typed word in titles and content, sets an error for an
 * empty word and shows a message when nothing matches.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.dalvatix.khabriya.activity.DetailActivity;
import com.dalvatix.khabriya.activity.MainActivity;
import com.dalvatix.khabriya.activity.PreferenceActivity;
import com.dalvatix.khabriya.activity.SearchActivity;
import com.dalvatix.khabriya.models.preference.ModelHomeTabs;
import com.dalvatix.khabriya.utils.MySharedPreferences;
import com.dalvatix.khabriya.utils.Variables;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** News by category (PreferenceActivity, NewsHomeF, FragmentHome, DetailActivity) and news search. */
@RunWith(AppTestRunner.class)
public class NewsTest {
  private AppDriver app;

  @Before
  public void pastStart() {
    Variables.navigation = 0; // as in a new process
    AppDriver.pastStart();
  }

  @After
  public void close() {
    if (app != null) {
      app.close();
    }
  }

  @Test
  public void chosenCategoriesGiveTabsWhoseArticlesOpenAndShare() {
    // With no categories stored, switching from Live TV back to News must lead to
    // PreferenceActivity.
    main().click("llLiveTvInactive").click("llNewsInactive");
    app.await(PreferenceActivity.class, 5000);
    check("Politics");
    check("Sports");
    app.click("btn_done");
    app.await(MainActivity.class, 5000);
    app.run(1500);
    assertEquals(List.of("Politics", "Sports"), tabs());
    // Politics is the first tab, so the first row read is a Politics article.
    assertEquals("State assembly passes new water sharing bill after long debate", titles("recycler_view_fragment").get(0));
    app.click("card_view");
    app.await(DetailActivity.class, 5000);
    assertEquals("State assembly passes new water sharing bill after long debate", app.text("tv_title"));
    assertTrue(app.text("tv_content").startsWith("The state assembly passed the water sharing bill"));
    app.click("iv_share");
    // The share intent is the last one the app sent outward.
    Intent share = app.outside().get(app.outside().size() - 1);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    // The shared text must hold the article link followed by a line break.
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://news.example/detail/1\n"));
  }

  @Test
  public void choosingNeedsOneCategoryAndTheChoiceReplacesTheTabs() {
    choose("Politics");
    main().click("txtPrefe");
    app.await(PreferenceActivity.class, 5000);
    assertFalse(check("Politics")); // it was checked: the tap unchecks it
    app.click("btn_done");
    // Done with no box checked is refused with a toast, and the screen stays.
    assertEquals(app.current().getString(R.string.select_one_category), ShadowToast.getTextOfLatestToast());
    assertTrue(app.current() instanceof PreferenceActivity);
    check("Business");
    check("Technology");
    app.click("btn_done");
    app.await(MainActivity.class, 5000);
    app.run(1500);
    // The new choice replaces Politics entirely, leaving only the two new tabs.
    assertEquals(List.of("Business", "Technology"), tabs());
    ((TabLayout) Screen.shown(app, "tabLayout")).getTabAt(1).select();
    app.run(500);
    // The pager's second child holds the second tab's list, so the article is read from there.
    RecyclerView second = ((ViewGroup) Screen.shown(app, "vpHome")).getChildAt(1).findViewById(R.id.recycler_view_fragment);
    assertEquals("Government schools get smart classrooms with solar power", title(second.getChildAt(0)));
  }

  @Test
  public void categoryListPagesOnScrollAndReloadsOnPull() throws Exception {
    choose("Jobs");
    main().run(1500);
    RecyclerView list = (RecyclerView) Screen.shown(app, "recycler_view_fragment");
    // Jobs has six articles in all: five on page 1, one on page 2 and none on page 3.
    assertEquals(5, list.getAdapter().getItemCount());
    list.scrollBy(0, 100000);
    app.run(1500);
    assertEquals(6, list.getAdapter().getItemCount()); // page 2: the last Jobs article
    list.scrollBy(0, 100000);
    app.run(1500);
    assertEquals(6, list.getAdapter().getItemCount()); // page 3 is empty: nothing more, nothing twice
    list.scrollBy(0, -100000); // back to the top, where a pull reloads
    Screen.pull((SwipeRefreshLayout) Screen.shown(app, "swRefresh_fragment"));
    app.run(1500);
    assertEquals(5, list.getAdapter().getItemCount()); // page 1 again, in place of the old list
    assertFalse(((SwipeRefreshLayout) Screen.shown(app, "swRefresh_fragment")).isRefreshing());
    assertEquals("District job fair offers over two thousand openings", titles("recycler_view_fragment").get(0));
  }

  @Test
  public void searchFindsAnArticleByAWordOfItsTitleAndOpensIt() {
    search("kabaddi");
    assertEquals(List.of("Kabaddi league final to be played in the new indoor stadium"), titles("recycler_view"));
    app.click("card_view");
    app.await(DetailActivity.class, 5000);
    assertEquals("Kabaddi league final to be played in the new indoor stadium", app.text("tv_title"));
  }

  @Test
  public void searchAsksForAWordPagesAndShowsWhenNothingIsFound() {
    search("");
    assertEquals(app.current().getString(R.string.enter_search_text), ((TextView) app.view("edSearch")).getError());
    search("spinner"); // a word of an article's content only
    assertEquals(List.of("Local cricket academy girl selected for state under nineteen team"), titles("recycler_view"));
    search("zebracorn");
    assertEquals(0, ((RecyclerView) app.view("recycler_view")).getAdapter().getItemCount());
    assertEquals(View.VISIBLE, app.view("txtError").getVisibility());
    assertEquals("No news found", app.text("txtError"));
    search("the"); // nearly every article: a page at a time
    RecyclerView list = (RecyclerView) app.view("recycler_view");
    assertEquals(5, list.getAdapter().getItemCount());
    assertEquals(View.GONE, app.view("txtError").getVisibility());
    list.scrollBy(0, 100000);
    app.run(1500);
    // A scroll to the end loads a second page of five, giving 10.
    assertEquals(10, list.getAdapter().getItemCount());
  }

  private AppDriver main() {
    app = AppDriver.launch();
    app.await(MainActivity.class, 10000);
    return app;
  }

  @Test
  public void aPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
    choose("Jobs");
    main().run(1500);
    RecyclerView list = (RecyclerView) Screen.shown(app, "recycler_view_fragment");
    // While this entry is present the page-2 request fails, and it is removed in finally so the
    // retry can succeed.
    AppDriver.server().broken.put("stats/articles", 0);
    try {
      list.scrollBy(0, 100000);
      app.run(1500);
    } finally {
      AppDriver.server().broken.remove("stats/articles");
    }
    // Scrolling up a little and back to the end asks for the same page again, which must add the
    // one missing article exactly once.
    list.scrollBy(0, -100);
    list.scrollBy(0, 100000);
    app.run(1500);
    assertEquals(6, list.getAdapter().getItemCount());
  }

  @Test
  public void aReturnFromSearchShowsOneNewsTab() {
    main().click("ivSearch");
    app.await(SearchActivity.class, 5000);
    app.back().await(MainActivity.class, 5000);
    app.run(500);
    // One child in frame means the return did not add a second News tab.
    assertEquals(1, ((ViewGroup) app.view("frame")).getChildCount());
  }

  /** Categories chosen before, stored as PreferenceActivity stores them. */
  private static void choose(String category) {
    List<ModelHomeTabs> tabs = List.of(new ModelHomeTabs(category, category));
    // Stored as the same JSON PreferenceActivity writes, so Main starts with this tab without
    // passing through that screen.
    MySharedPreferences.getInstance(RuntimeEnvironment.getApplication())
        .put(MySharedPreferences.Key.CATEGORIES_CHOSEN, new Gson().toJson(tabs));
  }

  /** Taps the category's box on PreferenceActivity; returns whether it is checked now. */
  private boolean check(String category) {
    // Each child of ll_categories is cast to a CheckBox labelled with its category.
    ViewGroup boxes = (ViewGroup) app.view("ll_categories");
    for (int i = 0; i < boxes.getChildCount(); i++) {
      CheckBox box = (CheckBox) boxes.getChildAt(i);
      if (box.getText().toString().equals(category)) {
        box.performClick();
        return box.isChecked();
      }
    }
    throw new AssertionError("no category " + category);
  }

  private List<String> tabs() {
    TabLayout tabs = (TabLayout) Screen.shown(app, "tabLayout");
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < tabs.getTabCount(); i++) {
      titles.add(tabs.getTabAt(i).getText().toString());
    }
    return titles;
  }

  /** From Main, the search screen with the query searched. */
  private void search(String query) {
    // An open search screen is reused so that successive searches run in one place; otherwise Main
    // is launched and search is opened.
    if (!(app != null && app.current() instanceof SearchActivity)) {
      main().click("ivSearch");
      app.await(SearchActivity.class, 5000);
    }
    // The query is typed into the field, Go runs the search, and the results get time to load.
    app.type("edSearch", query).click("ivSearchGo").run(1500);
  }

  private List<String> titles(String listId) {
    RecyclerView list = (RecyclerView) Screen.shown(app, listId);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      titles.add(title(list.getChildAt(i)));
    }
    return titles;
  }

  private static String title(View row) {
    // Article titles are read from the view with id country_name.
    return ((TextView) row.findViewById(R.id.country_name)).getText().toString();
  }
}
