/*
 * Robolectric tests that drive MainActivity through its real views, tapping letter buttons and
 * clicking controls, then checking shown text, images, toasts and stored preferences. The static
 * helpers are shared with MenuAndDeviceTest: they read the hidden word by reflection, find letter
 * buttons by their grid position and win or lose a game by tapping letters in or out of the word.
 * playWord swaps in a one-entry word list and clicks Reset, so a test plays a known word. Tests
 * that seed preferences commit them before setupActivity, so the new activity starts from those
 * values.
 */
package com.obletor.freemonkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.IntStream;

/** The game screen: start, letters, win, lose, hint, new game, theme and levels. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    /**
     * Tests seed and check the values stored under MainActivity's PREFS_KEY_ keys in this store.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Resolves with the run's qualifiers, so under the "es" config it gives the Spanish text.
     */
    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Reads the private field by reflection; the word is upper case and may hold spaces, as "NEW
     * YORK" shows.
     */
    static String word(MainActivity a) {
        return ReflectionHelpers.getField(a, "guessWord");
    }

    static Button letterButton(MainActivity a, char letter) {
        // The letter's offset from 'A' is its grid position, so 'A' is child 0 and 'Z' child 25;
        // this holds only for upper-case letters with all 26 children laid out.
        return (Button) ((GridView) a.findViewById(R.id.grid)).getChildAt(letter - 'A');
    }

    static void tap(MainActivity a, char letter) {
        letterButton(a, letter).performClick();
    }

    /** Taps a letter, checks that its button is then disabled, and gives the button's colour. */
    static int tappedColour(MainActivity a, char letter) {
        Button button = letterButton(a, letter);
        button.performClick();
        assertFalse(button.isEnabled());
        // The cast needs the button's background to be a GradientDrawable; its fill colour is read
        // as the ColorStateList's default.
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
    }

    static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper, so a new game after Reset is
        // in place before the asserts; tap does not idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps every letter of the word that is still enabled, so the game is won. */
    static void win(MainActivity a) {
        for (char c : word(a).toCharArray()) {
            // The isEnabled check skips letters already shown, such as the second D of MADRID or
            // the letters level 1 uncovers, so each letter is tapped at most once.
            if (Character.isLetter(c) && letterButton(a, c).isEnabled()) {
                tap(a, c);
            }
        }
    }

    /** Taps the first n letters that are not in the word. */
    static void miss(MainActivity a, int n) {
        // The loop has no stop at 'Z', so n must not exceed the enabled letters outside the word;
        // for MADRID, miss(a, 1) skips 'A' and taps 'B'.
        for (char c = 'A'; n > 0; c++) {
            if (word(a).indexOf(c) < 0 && letterButton(a, c).isEnabled()) {
                tap(a, c);
                n--;
            }
        }
    }

    static int imageShown(View v) {
        // The shadow gives the resource id the background was loaded from, so it can be compared
        // with R.drawable ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static int image(MainActivity a) {
        return imageShown(a.findViewById(R.id.bgImage));
    }

    static String title(MainActivity a) {
        return a.getActionBar().getTitle().toString();
    }

    /** Whether the word in play is one of the theme's entries. */
    static boolean wordOf(MainActivity a, int arrayId) {
        // Entries have the form "Madrid|Spain"; upper-cased, "MADRID|SPAIN" starts with "MADRID|",
        // so the word matches.
        return Arrays.stream(RuntimeEnvironment.getApplication().getResources().getStringArray(arrayId))
                .anyMatch(e -> e.toUpperCase().startsWith(word(a) + "|"));
    }

    /** How many of the word's letters are uncovered. */
    static long uncovered(MainActivity a) {
        // Spaces are left out, and distinct() counts a repeated letter once: for ALASKA shown as
        // "A _ A _ K A", only A and K count, giving 2.
        return word(a).chars().filter(c -> c != ' ' && text(a, R.id.guessedLettersPrint).indexOf(c) >= 0).distinct().count();
    }

    /** Gives the current theme a single entry, so that Reset picks a known word. */
    static void playWord(MainActivity a, String entry) {
        // Reset can now pick only this entry, and it stays the only entry for the rest of the
        // test.
        ReflectionHelpers.setField(a, "values", new String[] { entry });
        click(a, R.id.buttonReset);
    }

    static Menu optionsMenu(MainActivity a) {
        // Calls the window's non-public getPanelState for the options panel without creating one,
        // then takes its menu field: the live Menu the activity built, whose enabled flags the
        // tests check.
        Object state = ReflectionHelpers.callInstanceMethod(a.getWindow(), "getPanelState",
                ReflectionHelpers.ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        return ReflectionHelpers.getField(state, "menu");
    }

    @Test
    public void startShowsNewGame() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);

        // The title has two leading spaces and the theme in parentheses; Cities is the theme on a
        // fresh start.
        assertEquals("  Word Game (Cities)", title(a));
        assertTrue(wordOf(a, R.array.cities_array));
        // Letters are joined by single spaces, so n characters show as 2n - 1: MADRID gives 11.
        assertEquals(word(a).length() * 2 - 1, text(a, R.id.guessedLettersPrint).length());
        assertEquals(word(a).charAt(0), text(a, R.id.guessedLettersPrint).charAt(0));
        assertEquals(2, uncovered(a));
        assertEquals(26, ((GridView) a.findViewById(R.id.grid)).getChildCount());
        assertEquals("Z", letterButton(a, 'Z').getText().toString());
        // The score comes first, then the attempts left in parentheses.
        assertEquals("600 (x5)", text(a, R.id.currentScore));
        assertEquals("Level 1 | games 0 | wins 0 | credits 0 | top 0", text(a, R.id.scores));
        assertEquals(R.drawable.monkey0, image(a));
    }

    @Test
    public void levelOneUncoversTwoLettersEverywhere() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        playWord(a, "Alaska|USA");
        // A and K are uncovered; every A position shows, so two letters fill four places.
        assertEquals("A _ A _ K A", text(a, R.id.guessedLettersPrint));
        playWord(a, "New York|USA");
        // The word's space shows as a blank between the separators.
        assertEquals("N _ _   _ _ _ K", text(a, R.id.guessedLettersPrint));
        playWord(a, "Oslo");
        assertEquals("O _ L O", text(a, R.id.guessedLettersPrint));
        // An entry with no '|' part gives this fixed hint text.
        assertEquals("no hint for this word", ReflectionHelpers.getField(a, "hintWord"));
    }

    @Test
    public void guessingALetter() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        playWord(a, "Madrid|Spain");
        assertEquals(Color.GREEN, tappedColour(a, 'A'));
        assertEquals("M A D _ _ D", text(a, R.id.guessedLettersPrint));
        // A right letter adds 100, 600 to 700, and leaves the five attempts.
        assertEquals("700 (x5)", text(a, R.id.currentScore));

        assertEquals(Color.RED, tappedColour(a, 'Z'));
        // A wrong letter takes 100 and one attempt, and the image moves to the next monkey.
        assertEquals("600 (x4)", text(a, R.id.currentScore));
        assertEquals(R.drawable.monkey1, image(a));

        // a recycled button is enabled again for its new letter
        GridView grid = a.findViewById(R.id.grid);
        // The Z button is disabled, and getView must enable it again when it is reused for
        // position 24, 'Y'.
        assertTrue(grid.getAdapter().getView('Y' - 'A', letterButton(a, 'Z'), grid).isEnabled());
    }

    @Test
    public void winningAGame() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        playWord(a, "Madrid|Spain");
        win(a);

        // 600 + 3 right letters, then the bonuses for no faults and no hints
        assertEquals("You win!\n" + "-".repeat(30) + "\nScore: 900\nBonus for no wrong guesses: 400"
                + "\nBonus for no hints: 400\n" + "-".repeat(30) + "\nTotal: 1700", text(a, R.id.feedbackMsg));
        // The total goes to credits and becomes the top score; games and wins both count the game.
        assertEquals("Level 1 | games 1 | wins 1 | credits 1700 | top 1700", text(a, R.id.scores));
        assertEquals(View.VISIBLE, a.findViewById(R.id.stats).getVisibility());
        // At game end the letter grid is hidden and the stats and share button are shown.
        assertEquals(View.GONE, a.findViewById(R.id.grid).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.shareButton).getVisibility());
        assertEquals(R.drawable.monkey_wins, image(a));
    }

    @Test
    public void onlyALaterWinWithAHigherScoreIsANewRecord() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        playWord(a, "Madrid|Spain");
        // One miss loses the no-fault bonus: 600 - 100 + 300 = 800, plus 400 for no hints, is
        // 1200.
        miss(a, 1);
        win(a);
        assertTrue(text(a, R.id.feedbackMsg).endsWith("\nTotal: 1200"));

        // The word list still holds only the Madrid entry, so Reset plays MADRID again.
        click(a, R.id.buttonReset);
        win(a);
        // 1700 beats the 1200 top score, so the record line is added.
        assertTrue(text(a, R.id.feedbackMsg).endsWith("\nTotal: 1700\nNew top score!"));
        assertTrue(text(a, R.id.scores).endsWith("top 1700"));
        click(a, R.id.shareButton);
        // Sharing after a record uses the record wording.
        assertTrue(MenuAndDeviceTest.sent(a).getStringExtra(Intent.EXTRA_TEXT).startsWith("New record: 1700 points"));

        click(a, R.id.buttonReset);
        miss(a, 1);
        win(a);
        // 1200 is below the 1700 top, so no record line is added and the top stays.
        assertTrue(text(a, R.id.feedbackMsg).endsWith("\nTotal: 1200"));
        assertTrue(text(a, R.id.scores).endsWith("top 1700"));
    }

    @Test
    public void losingAGame() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // Five misses use up all five attempts.
        miss(a, 5);

        assertEquals("Game over! The word was: " + word(a), text(a, R.id.feedbackMsg));
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.feedbackMsg)).getCurrentTextColor());
        assertEquals(View.GONE, a.findViewById(R.id.grid).getVisibility());
        assertTrue(text(a, R.id.stats).endsWith("credits: 0"));
        assertEquals(R.drawable.monkey5, image(a));
        // The lost count is read only after the pause, and by then it holds 1.
        controller.pause();
        assertEquals(1, prefs().getInt(MainActivity.PREFS_KEY_LOST, 0));
    }

    @Test
    public void hintsCountAsAttempts() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        playWord(a, "Madrid|Spain");
        click(a, R.id.buttonHint);

        assertEquals("Hint: a city in SPAIN", text(a, R.id.hintMsg));
        // A hint costs 200 and an attempt: 600 (x5) becomes 400 (x4).
        assertEquals("400 (x4)", text(a, R.id.currentScore));
        assertFalse(a.findViewById(R.id.buttonHint).isEnabled());
        assertEquals(R.drawable.monkey1, image(a));
        // Four more misses use the four attempts left.
        miss(a, 4);
        assertTrue(text(a, R.id.feedbackMsg).startsWith("Game over!"));

        // with one attempt left and no hint used, the hint button is off
        click(a, R.id.buttonReset);
        miss(a, 4);
        assertFalse(a.findViewById(R.id.buttonHint).isEnabled());
    }

    @Test
    public void resetStartsANewGame() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // The hint plus four misses lose the game before Reset.
        click(a, R.id.buttonHint);
        miss(a, 4);
        click(a, R.id.buttonReset);

        assertEquals("600 (x5)", text(a, R.id.currentScore));
        assertEquals("", text(a, R.id.feedbackMsg));
        assertEquals("", text(a, R.id.hintMsg));
        assertEquals(View.GONE, a.findViewById(R.id.stats).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.grid).getVisibility());
        assertTrue(a.findViewById(R.id.buttonHint).isEnabled());
        GridView grid = a.findViewById(R.id.grid);
        long disabled = IntStream.range(0, 26).filter(i -> !grid.getChildAt(i).isEnabled()).count();
        assertEquals(2, disabled); // the two letters that level 1 uncovers
        assertEquals(R.drawable.monkey0, image(a));
        // The lost game is counted.
        assertTrue(text(a, R.id.scores).contains("games 1"));
    }

    @Test
    public void choosingATheme() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        click(a, R.id.buttonWordCategory);
        // The theme button's popup is the latest one Robolectric recorded.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        int[] themes = { R.string.cat_cities, R.string.cat_people, R.string.cat_movies, R.string.cat_music, R.string.cat_books };
        for (int i = 0; i < themes.length; i++) {
            // Item titles carry an extra part in parentheses, which is stripped before comparing
            // with the theme names.
            assertEquals(string(themes[i]), popup.getMenu().getItem(i).getTitle().toString().replaceAll(" \\(.*", ""));
        }
        // Item 3 is Music, in the order of the themes array.
        assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(3)));

        assertEquals("  Word Game (Music)", title(a));
        assertTrue(wordOf(a, R.array.music_array));

        // the app starts again with the saved theme
        controller.pause();
        a = Robolectric.setupActivity(MainActivity.class);
        assertEquals("  Word Game (Music)", title(a));
        assertTrue(wordOf(a, R.array.music_array));
    }

    @Test
    public void winsUnlockLevelsAndThemes() {
        // Nine stored wins make the next win the tenth.
        prefs().edit().putInt(MainActivity.PREFS_KEY_WINS, 9).commit();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        win(a);

        assertEquals("10 wins: level 2 unlocked, new theme People!", ShadowToast.getTextOfLatestToast());
        assertEquals("  Word Game (People)", title(a));
        click(a, R.id.buttonReset);
        assertTrue(wordOf(a, R.array.people_array));
        // Level 2 uncovers one letter instead of two.
        assertEquals(1, uncovered(a));

        // only the exact threshold unlocks
        ShadowToast.reset();
        win(a);
        // The eleventh win passes no threshold, so no toast is shown.
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(text(a, R.id.scores).startsWith("Level 2 |"));
    }

    @Test
    public void timerEndsTheGameAtLevelFive() {
        prefs().edit().putInt(MainActivity.PREFS_KEY_CURRENT_LEVEL, 5).commit();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        int secondsLeft = Integer.parseInt(text(a, R.id.timer).trim());
        // Setup may use a little time, so any value from 26 to 30 is accepted.
        assertTrue(secondsLeft > 25 && secondsLeft <= 30);
        // Level 5 uncovers no letters.
        assertEquals(0, uncovered(a));

        // Idling past the 30 seconds lets the countdown reach its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(":(", text(a, R.id.timer));
        assertEquals("Time is up!\nGame over! The word was: " + word(a), text(a, R.id.feedbackMsg));
        assertEquals(View.GONE, a.findViewById(R.id.grid).getVisibility());
    }

    @Test
    public void secondsLeftAddABonusAtLevelFour() {
        prefs().edit().putInt(MainActivity.PREFS_KEY_CURRENT_LEVEL, 4).commit();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        playWord(a, "Madrid|Spain");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int secondsLeft = Integer.parseInt(text(a, R.id.timer).trim());
        // The bonus is checked against the seconds read here, so the test does not depend on the
        // exact timing; 48 seconds would give 960 and a total of 2860.
        assertTrue(secondsLeft > 45 && secondsLeft <= 50);
        win(a);

        // 600 + 5 right letters + 800 bonuses, then 20 for each second left
        assertTrue(text(a, R.id.feedbackMsg).contains("\nBonus for seconds left: " + 20 * secondsLeft + "\n"));
        assertTrue(text(a, R.id.feedbackMsg).endsWith("\nTotal: " + (1900 + 20 * secondsLeft)));
    }

    @Test
    public void scoreRules() {
        prefs().edit().putLong(MainActivity.PREFS_KEY_CREDIT, 15000).commit();
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        playWord(a, "Madrid|Spain");

        // no bonus for no hints once a guess was bought
        miss(a, 2);
        // Buying a guess is called directly, not through the menu.
        a.undo_one_fault();
        win(a);
        assertTrue(text(a, R.id.feedbackMsg).contains("\nBonus for no hints: 0\n"));

        // bought guesses keep their penalty, and the score stops at 0
        click(a, R.id.buttonReset);
        // Trace: the hint gives 400 (x4), two misses 200 (x2), the buy 200 (x3), two misses 0
        // (x1), the buy 0 (x2).
        click(a, R.id.buttonHint);
        miss(a, 2);
        a.undo_one_fault();
        miss(a, 2);
        a.undo_one_fault();
        assertEquals("0 (x2)", text(a, R.id.currentScore));
        miss(a, 1);
        // A further miss would go below 0, so the score stays at 0 while the attempts still drop.
        assertEquals("0 (x1)", text(a, R.id.currentScore));
    }
}
