/*
 * Robolectric tests for the options menu, sharing, the help screen, stats kept across pause and
 * resume, and tablet and Spanish layouts, reusing GameScreenTest's static helpers. Menu items are
 * fired through the activity shadow's clickMenuItem, or undo_one_fault is called directly. Results
 * are read from the latest toast, the score texts, stored preferences and the next started intent.
 * sent unwraps the chooser that sharing and contact start.
 */
package com.obletor.freemonkey;

import static com.obletor.freemonkey.GameScreenTest.click;
import static com.obletor.freemonkey.GameScreenTest.image;
import static com.obletor.freemonkey.GameScreenTest.imageShown;
import static com.obletor.freemonkey.GameScreenTest.miss;
import static com.obletor.freemonkey.GameScreenTest.optionsMenu;
import static com.obletor.freemonkey.GameScreenTest.playWord;
import static com.obletor.freemonkey.GameScreenTest.prefs;
import static com.obletor.freemonkey.GameScreenTest.text;
import static com.obletor.freemonkey.GameScreenTest.win;
import static com.obletor.freemonkey.GameScreenTest.title;
import static com.obletor.freemonkey.GameScreenTest.uncovered;
import static com.obletor.freemonkey.GameScreenTest.wordOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** The options menu, help, share, saved stats, tablet and Spanish. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndDeviceTest {

    static Intent sent(MainActivity a) {
        // Each call consumes one started intent, so two shares need two calls.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real SEND intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    static String helpPage(ShowHelpActivity help) {
        // The WebView is the first child of the help activity's content view; the HTML it was last
        // given through loadDataWithBaseURL is returned.
        WebView page = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void buyingAGuess() {
        // Credits are seeded so a guess can be bought.
        prefs().edit().putLong(MainActivity.PREFS_KEY_CREDIT, 15000).commit();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        playWord(a, "Madrid|Spain");
        // Four misses leave 200 (x1), and with one attempt left the hint is off.
        miss(a, 4);
        assertFalse(a.findViewById(R.id.buttonHint).isEnabled());
        shadowOf(a).clickMenuItem(R.id.undo_one_fault);

        assertEquals("400 credits used: one wrong guess undone.", ShadowToast.getTextOfLatestToast());
        // A bought guess adds an attempt but leaves the score: 200 (x1) becomes 200 (x2), 15000
        // credits become 14600, and the image goes back one step.
        assertEquals("200 (x2)", text(a, R.id.currentScore));
        assertTrue(text(a, R.id.scores).contains("credits 14600"));
        assertTrue(a.findViewById(R.id.buttonHint).isEnabled());
        assertEquals(R.drawable.monkey3, image(a));
    }

    @Test
    public void buyingAGuessIsRefused() {
        // With no credits the purchase is refused.
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        miss(a, 2);
        a.undo_one_fault();
        assertEquals("You have not enough credits to buy a guess.", ShadowToast.getTextOfLatestToast());

        prefs().edit().putLong(MainActivity.PREFS_KEY_CREDIT, 15000).commit();
        a = Robolectric.setupActivity(MainActivity.class);
        // One wrong guess is too few to buy.
        miss(a, 1);
        a.undo_one_fault();
        assertEquals("A guess can be bought after 2 wrong guesses.", ShadowToast.getTextOfLatestToast());
        // Trace: the second and third buys succeed after two faults each, the fourth is refused as
        // a third purchase; three more misses then leave no attempts, 5 - 7 + 2.
        miss(a, 1);
        a.undo_one_fault();
        miss(a, 1);
        a.undo_one_fault();
        miss(a, 1);
        a.undo_one_fault();
        assertEquals("At most 2 guesses can be bought in a game.", ShadowToast.getTextOfLatestToast());
        miss(a, 3);
        a.undo_one_fault();
        assertEquals("This game is over: start a new one first.", ShadowToast.getTextOfLatestToast());
        // Two bought guesses at 400 each: 15000 - 800 = 14200.
        assertTrue(text(a, R.id.scores).contains("credits 14200"));
    }

    @Test
    public void changingTheLevel() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // Below 10 wins, levels cannot be changed.
        shadowOf(a).clickMenuItem(R.id.level_up);
        assertEquals("Levels can be changed from 10 wins on.", ShadowToast.getTextOfLatestToast());

        prefs().edit().putInt(MainActivity.PREFS_KEY_WINS, 10).commit();
        a = Robolectric.setupActivity(MainActivity.class);
        // Level 1 is the lowest level.
        shadowOf(a).clickMenuItem(R.id.level_down);
        assertEquals("You are at the lowest level already.", ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.level_up);
        // The first step goes from 1 to 2, the second from 2 to 3.
        shadowOf(a).clickMenuItem(R.id.level_up);
        assertEquals("Level changed from 2 to 3.", ShadowToast.getTextOfLatestToast());
        assertTrue(text(a, R.id.scores).startsWith("Level 3 |"));
        // Level 3 uncovers no letters.
        assertEquals(0, uncovered(a));
        shadowOf(a).clickMenuItem(R.id.level_up);
        shadowOf(a).clickMenuItem(R.id.level_up);
        shadowOf(a).clickMenuItem(R.id.level_up);
        // Steps from 3 to 4 and 4 to 5, then the third is refused: 5 is the highest level.
        assertEquals("You are at the highest level already.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingMyStats() {
        prefs().edit().putLong(MainActivity.PREFS_KEY_CREDIT, 5000).putInt(MainActivity.PREFS_KEY_GAMES, 30)
                .putInt(MainActivity.PREFS_KEY_WINS, 25).putInt(MainActivity.PREFS_KEY_TOP_SCORE, 1700)
                .putInt(MainActivity.PREFS_KEY_CURRENT_LEVEL, 3).putString(MainActivity.PREFS_KEY_CURRENT_THEME, "Movies").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        shadowOf(a).clickMenuItem(R.id.delete_my_stats);

        // Every counter goes back to zero and the theme back to Cities.
        assertEquals("Level 1 | games 0 | wins 0 | credits 0 | top 0", text(a, R.id.scores));
        assertEquals("  Word Game (Cities)", title(a));
        assertTrue(wordOf(a, R.array.cities_array));
        assertEquals("600 (x5)", text(a, R.id.currentScore));
        // After the pause the stored lost count and theme show the reset.
        controller.pause();
        assertEquals(0, prefs().getInt(MainActivity.PREFS_KEY_LOST, -1));
        assertEquals("Cities", prefs().getString(MainActivity.PREFS_KEY_CURRENT_THEME, null));
    }

    @Test
    public void sharingTheGameAndAScore() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        shadowOf(a).clickMenuItem(R.id.share);
        Intent send = sent(a);
        assertEquals("Word Game", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play Word Game: https://play.google.com/store/apps/details?id=com.example.wordgame",
                send.getStringExtra(Intent.EXTRA_TEXT));

        playWord(a, "Madrid|Spain");
        // Winning MADRID with no faults or hints gives 1700, which appears in the shared text.
        win(a);
        click(a, R.id.shareButton);
        assertEquals("I scored 1700 points in Word Game! https://play.google.com/store/apps/details?id=com.example.wordgame",
                sent(a).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactingTheDeveloper() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // The contact item starts a SEND chooser with a recipient array and a subject.
        shadowOf(a).clickMenuItem(R.id.contact);
        Intent send = sent(a);
        assertArrayEquals(new String[] { "developer@mail.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Android Word Game (1.0.2)", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void showingHelp() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // The help button and the help menu item both start the help activity.
        click(a, R.id.getHelp);
        assertEquals(ShowHelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.help);
        assertEquals(ShowHelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Robolectric does not run started activities, so the help activity is set up on its own.
        ShowHelpActivity help = Robolectric.setupActivity(ShowHelpActivity.class);
        assertTrue(helpPage(help).contains("<h2>How to play</h2>"));
        shadowOf(help).clickMenuItem(R.id.goBack);
        assertEquals(MainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statsAreKeptWhilePaused() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        playWord(a, "Madrid|Spain");
        win(a);
        // The pause writes theme, credits, games, wins, top score and level to preferences.
        controller.pause();
        assertEquals("Cities", prefs().getString(MainActivity.PREFS_KEY_CURRENT_THEME, null));
        assertEquals(1700, prefs().getLong(MainActivity.PREFS_KEY_CREDIT, 0));
        assertEquals(1, prefs().getInt(MainActivity.PREFS_KEY_GAMES, 0));
        assertEquals(1, prefs().getInt(MainActivity.PREFS_KEY_WINS, 0));
        assertEquals(1700, prefs().getInt(MainActivity.PREFS_KEY_TOP_SCORE, 0));
        assertEquals(1, prefs().getInt(MainActivity.PREFS_KEY_CURRENT_LEVEL, 0));

        // The stored values are changed behind the activity's back; resume reads them into the
        // stats line.
        prefs().edit().putInt(MainActivity.PREFS_KEY_WINS, 12).putInt(MainActivity.PREFS_KEY_CURRENT_LEVEL, 2).commit();
        controller.resume();
        assertEquals("Level 2 | games 1 | wins 12 | credits 1700 | top 1700", text(a, R.id.scores));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletShowsTheImageAndLargerText() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        View tabletImage = a.findViewById(R.id.bgTablet);
        assertEquals(View.VISIBLE, tabletImage.getVisibility());
        assertEquals(R.drawable.monkey0, imageShown(tabletImage));
        float textSize = ((TextView) a.findViewById(R.id.currentScore)).getTextSize();
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, a.getResources().getDisplayMetrics()), textSize, 0.01);
    }

    @Test
    public void menuItemsFollowWinsAndCredits() {
        // 49 wins keep the level items off until the fiftieth win.
        prefs().edit().putInt(MainActivity.PREFS_KEY_WINS, 49).putLong(MainActivity.PREFS_KEY_CREDIT, 15000).commit();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        Menu menu = optionsMenu(a);
        assertFalse(menu.findItem(R.id.undo_one_fault).isEnabled());
        assertFalse(menu.findItem(R.id.level_up).isEnabled());

        // two faults enable buying a guess, and a win to 50 the levels
        playWord(a, "Madrid|Spain");
        miss(a, 2);
        // Idling runs the menu update the activity posted, so the live menu holds the new enabled
        // flags.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findItem(R.id.undo_one_fault).isEnabled());
        assertFalse(menu.findItem(R.id.level_up).isEnabled());
        win(a);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findItem(R.id.level_up).isEnabled());
        assertTrue(menu.findItem(R.id.level_down).isEnabled());
    }

    @Test
    @Config(qualifiers = "es")
    public void spanishStartsWithCiudades() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // Under "es" the theme name is translated, while the word list is the same array.
        assertEquals("  Word Game (Ciudades)", title(a));
        assertTrue(wordOf(a, R.array.cities_array));
        assertTrue(helpPage(Robolectric.setupActivity(ShowHelpActivity.class)).contains("<h2>Cómo se juega</h2>"));
    }
}
