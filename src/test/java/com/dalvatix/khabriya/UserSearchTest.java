/*
 * Exercises user search reached from the videos feed. Users are created on the server, a query is
 * typed and sent with the keyboard's done action, and the checks cover the result rows, their
 * follow labels, following from a row and opening a profile. A failing search is simulated through
 * the server's broken map, and the entry is removed in a finally block so the search works again
 * for the rest of the run.
 */
package com.dalvatix.khabriya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalvatix.khabriya.activity.ActivityOtherUserProfile;
import com.dalvatix.khabriya.activity.GlobalSearchActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/** VideoListF's search finds users by part of a name, follows from a row and opens a profile. */
@RunWith(AppTestRunner.class)
public class UserSearchTest {

  /**
   * Sends the query through onEditorAction with IME_ACTION_DONE, as the keyboard's done key would,
   * then runs the loop for 1.5 seconds so the reply can fill the list.
   */
  private static void search(AppDriver app, String query) {
    app.type("edSearch", query);
    ((EditText) app.view("edSearch")).onEditorAction(EditorInfo.IME_ACTION_DONE);
    app.run(1500);
  }

  private static TextView status(RecyclerView rows, int position) {
    return (TextView) ProfileTest.row(rows, position, R.id.tv_status);
  }

  @Test
  public void aFailedSearchShowsNoRowsOfTheLastOne() throws Exception {
    ProfileTest.user("9100002104", "Farah Qadri");
    ProfileTest.user("9100002105", "Omar Beg");
    AppDriver app = FeedTest.openVideos();
    app.click("ivSearchIcon").await(GlobalSearchActivity.class, 3000);
    search(app, "qadri");
    RecyclerView rows = (RecyclerView) app.view("follow_recycler_view");
    // Child views are counted here rather than adapter items, so the later count of zero shows the
    // first search's rows were actually removed from the list.
    assertEquals(1, rows.getChildCount());
    // Marks the search path as broken on the server, with the value 0 as it stands; the finally
    // block takes the entry out even if the search throws.
    AppDriver.server().broken.put("payment/users/search", 0);
    try {
      search(app, "qadri");
    } finally {
      AppDriver.server().broken.remove("payment/users/search");
    }
    assertEquals(0, rows.getChildCount());
    assertEquals(View.VISIBLE, app.view("txtError").getVisibility());
    app.close();
  }

  @Test
  public void partOfANameFindsUsersToFollowAndOpen() throws Exception {
    ProfileTest.user("9100002101", "Ishaan Qureshi");
    ProfileTest.user("9100002102", "Ishita Qureshi");
    ProfileTest.user("9100002103", "Vikram Singh");
    // Only the second matching user is followed beforehand, so the two rows must show different
    // labels.
    ProfileTest.follow("9100002102", true);
    AppDriver app = FeedTest.openVideos();
    app.click("ivSearchIcon").await(GlobalSearchActivity.class, 3000);
    search(app, "qures");
    assertTrue(app.text("txtSearchTitle").contains("qures"));
    RecyclerView rows = (RecyclerView) app.view("follow_recycler_view");
    assertEquals(2, rows.getAdapter().getItemCount());
    assertEquals("Ishaan Qureshi", ((TextView) ProfileTest.row(rows, 0, R.id.tv_name)).getText().toString());
    assertEquals("Follow", status(rows, 0).getText().toString());
    assertEquals("Following", status(rows, 1).getText().toString());

    // Clicking the status text of a row sends the follow; the label changes only after the run
    // lets the reply arrive.
    status(rows, 0).performClick();
    app.run(1500);
    // follows takes the follower first and the followee second: the user created last, then the
    // user in the first row.
    assertTrue(AppDriver.server().store.follows(ProfileTest.id("9100002103"), ProfileTest.id("9100002101")));
    assertEquals("Following", status(rows, 0).getText().toString());

    ProfileTest.tap(app, rows, 0).await(ActivityOtherUserProfile.class, 3000);
    app.run(1500);
    assertEquals("Ishaan Qureshi", app.text("tvUserName"));
    assertEquals(View.VISIBLE, app.view("tv_following").getVisibility());
    app.back().await(GlobalSearchActivity.class, 3000);

    // A query that matches nobody must put the no-results string in the error text and make it
    // visible.
    search(app, "no such user here");
    assertEquals(app.current().getString(R.string.no_search_available), app.text("txtError"));
    assertEquals(View.VISIBLE, app.view("txtError").getVisibility());
    app.close();
  }
}
