/*
 * Runs a letter-guessing game in which the player uncovers a hidden word from a themed word list
 * before faults and hints together reach five attempts. onCreate maps each localized theme name to
 * a string-array resource and a theme hint, restores the saved level and theme, then calls
 * resetGame, which uses pickNewWord to choose an entry, blank its letters and apply the level
 * rules: letters shown at the start on levels 1 and 2, a countdown on levels 4 and 5. updateWord
 * records a guessed letter as a fault or a correct guess, and routeGuessResult then ends the game
 * through youWin or gameOver; both go through endGameHandling first. The per-game counters
 * (faults, corrects, hints, bought guesses) feed getCurrentScore, while the totals (credits,
 * games, wins, top score, level, theme, seconds left) are written to default SharedPreferences in
 * onPause and read back in onResume. Reaching a set number of wins raises the level and switches
 * the theme.
 */
package com.obletor.freemonkey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
*
* Main Gaming Logic.
*
*/
public class MainActivity extends ActionBarActivity {

    /**
     * Used only in the subject line of the feedback mail built by contact_developer.
     */
    private static final String APP_VERSION = "1.0.2";

    /**
     * Separator line placed around the score breakdown in the win message.
     */
    private static final String DASHES = "------------------------------";

    /**
     * Appended to the body of the feedback mail.
     */
    private static final String GPLUS_PAGE = "https://plus.google.com/communities/000000000000000000000";

    /**
     * Replaces the URL placeholder in both share texts.
     */
    private static final String GPLAY_PAGE =
    "https://play.google.com/store/apps/details?id=com.example.wordgame";

    /**
     * Faults plus hints reaching this count ends the game; it is also the highest monkey image
     * index.
     */
    private static final int MAX_NUM_ATTEMPTS = 5;

    /**
     * Image names are resolved at run time by setImage through getIdentifier, so drawables monkey0
     * to monkey5 and monkey_wins have to exist.
     */
    private static final String IMAGE_PREFIX = "@drawable/monkey";
    private static final String WIN_IMAGE = IMAGE_PREFIX + "_wins";
    private static final String DEFAULT_IMAGE = IMAGE_PREFIX + "0";

    /**
     * split takes a regular expression, so the pipe is escaped to be matched literally.
     */
    private static final String WORD_HINT_DELIMIT = "\\|";

    /**
     * Keys shared by onCreate, onResume and onPause; they are public constants.
     */
    public static final String PREFS_KEY_CREDIT         = "totalCredits";
    public static final String PREFS_KEY_GAMES          = "numGames";
    public static final String PREFS_KEY_WINS           = "numWins";
    public static final String PREFS_KEY_LOST           = "numLost";
    public static final String PREFS_KEY_TOP_SCORE      = "topScore";
    public static final String PREFS_KEY_CURRENT_LEVEL  = "currentLevel";
    public static final String PREFS_KEY_CURRENT_THEME  = "currentTheme";
    public static final String PREFS_KEY_TIMER_SECONDS  = "timerSeconds";

    // Dev Mail:
    private static final String DEV_EMAIL =  "developer@mail.example";

    // buy guess parameters, depending on total credits and wrong guesses
    private static final int UNLOCK_BUY_GUESS_AMOUNT = 15000;
    /**
     * A guess can only be bought after at least two faults in the current game.
     */
    private static final int UNLOCK_BUY_GUESS_FAULTS = 2;
    /**
     * Deducted from totalCredits for each bought guess.
     */
    private static final int PRICE_OF_BUYING_GUESS = 400;
    /**
     * At most two guesses can be bought in one game.
     */
    private static final int MAX_NUM_BOUGHT_GUESSES = 2;

    // Scoring System
    private static final int BASE_EARNING_WIN         = 600;
    /**
     * Each correct guess adds 100, whatever number of positions it uncovers.
     */
    private static final int REWARD_RIGHT_GUESS       = 100;
    private static final int PENALTY_WRONG_GUESS      = 100;
    private static final int PENALTY_USING_HINT       = 200;
    private static final int BONUS_NO_FAULTS          = 400;
    private static final int BONUS_NO_HINTS           = 400;
    private static final int BONUS_PER_LEFT_SEC_ADVANCED = 20;
    private static final int BONUS_PER_LEFT_SEC_SUPER_ADVANCED = 40;

    /**
     * Shown in the timer view once the countdown runs out.
     */
    private static final String TIME_UP_FACE = ":(";

    /*
    * Uppercase letters A-Z for the letter grid.
    */
    List<String> alphabet = createAlphabetList();
    /**
     * Builds the 26 one-letter strings A to Z; as a field initializer it runs when the instance is
     * constructed, so the list is ready before onCreate passes it to the grid adapter.
     */
    public List<String> createAlphabetList() {
        List<String> lst = new ArrayList<>();
        for (char c : "abcdefghijklmnopqrstuvwxyz".toUpperCase().toCharArray()) {
            lst.add(Character.toString(c));
        }

        return lst;
    }

    /*
    * Default theme name depends on the device language.
    */
    public String getDefaultTheme() {
        // Compares the ISO language code; only Spanish gets the Spanish name.
        String currentLang = Locale.getDefault().getLanguage();
        return (currentLang.equals("es")) ? "Ciudades" : "Cities";
    }
    /**
     * Evaluated once per instance; it is the initial theme and the theme restored by
     * delete_my_stats, and changeCurrentTheme uses it as a key into wordCategories.
     */
    private String START_THEME = getDefaultTheme();

    // Randomizer to get a word from the list:
    private static final Random RAND = new Random();

    /**
     * Alias for this activity, used for resources, preferences and toasts.
     */
    final Context context = this;

    // Theme names, loaded from the translated string resources in onCreate:
    String citiesText;
    /**
     * Localized theme names, used as keys in both maps and as the targets of level unlocks.
     */
    String peopleText;
    String movieText;
    String musicText;
    String booksText;

    // Widgets:
    private String[] values;
    private TextView scores;
    private TextView currentScore;
    private Button buttonWordCategory;
    private Button buttonHint;
    private Button buttonReset;
    private Button buttonShare;
    private ImageButton buttonHelp;
    private GridView gridview;
    private TextView guessedLettersPrint;
    private TextView hintMsg;
    private TextView feedbackMsg;
    private TextView stats;
    private TextView timer;
    private LinearLayout bg;
    private ImageView bgTablet;

    /**
     * Theme-wide hint text; hintWord below holds the hint of the chosen word.
     */
    private String currentHint;
    private String hintWord = "";
    /**
     * Only set by startTimer; stopTimer cancels it only when timerIsRunning is true.
     */
    private CountDownTimer gameTimer;
    /**
     * Keyed by the localized theme names; both maps are filled in onCreate before any lookup.
     */
    private Map<String, Integer> wordCategories = new HashMap<>();
    private Map<String, String> wordHints = new HashMap<>();

    /**
     * Always uppercase, since pickNewWord uppercases the entry before splitting it.
     */
    private String guessWord;
    /**
     * Same length as guessWord; BLANK_CHAR marks positions not yet uncovered.
     */
    private char[] guessedLetters;
    /**
     * Letters uncovered by startHint at the start of a level 1 or 2 game.
     */
    protected char[] hintLetters;
    private static final char BLANK_CHAR = '_';

    /**
     * Once true, getCurrentScore adds the end-of-game bonuses and undo_one_fault refuses to sell
     * guesses.
     */
    protected boolean gameDone = false;
    private int numGuesses = 0;
    /**
     * Each bought guess keeps a 100-point penalty in the score and removes the no-faults and
     * no-hints bonuses.
     */
    private int boughtGuesses = 0;
    private int numFaults = 0;
    private int numCorrects = 0;
    private int numHints = 0;
    private int bonusNoFaults = 0;
    private int bonusAdvanced = 0;
    private int bonusNoHints = 0;

    /**
     * Lets gameOver prepend the time-up text to its message.
     */
    private boolean timerDone = false;
    /**
     * Set on each tick and cleared on finish or in stopTimer.
     */
    private boolean timerIsRunning = false;
    /**
     * Set only by youWin; chooses the record version of the share text.
     */
    private boolean newRecord = false;
    private String winStr; // concatenation of scoring

    // Stats Var's:
    private int secondsLeft = 0;
    private int numGames = 0;
    private long totalCredits = 0L;
    private int numWins = 0;
    private int numLost = 0;
    private int topScore = 0;

    // grids/levels vars:
    private static final int TIME_CONSTRAINT_ADVANCED = 60000;
    private static final int TIME_CONSTRAINT_SUPER_ADVANCED = 30000;

    // level system:
    private static final short START_LEVEL       = 1;
    private static final short VERY_BASIC        = 1;
    private static final short BASIC             = 2;
    private static final short INTERMEDIATE      = 3;
    private static final short ADVANCED          = 4;
    private static final short SUPER_ADVANCED    = 5;
    private static final int UNLOCK_BASIC           = 10;
    private static final int UNLOCK_INTERMEDIATE    = 20;
    private static final int UNLOCK_ADVANCED        = 35;
    private static final int UNLOCK_SUPER_ADVANCED  = 50;

    /**
     * Read from preferences in onCreate and onResume; it decides the start hints and timers in
     * pickNewWord.
     */
    private int currentLevel = START_LEVEL;
    private String currentTheme = START_THEME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LinearLayout scoresWrapper = (LinearLayout) findViewById(R.id.scoresWrapper);
        // Alpha runs 0 to 255, so 192 leaves the background about three quarters opaque.
        scoresWrapper.getBackground().setAlpha(192);

        citiesText = context.getString(R.string.cat_cities);
        peopleText = context.getString(R.string.cat_people);
        movieText = context.getString(R.string.cat_movies);
        musicText = context.getString(R.string.cat_music);
        booksText = context.getString(R.string.cat_books);

        // Keys are the translated names, so popup menu titles and saved themes from the same
        // language find their word list.
        this.wordCategories.put(citiesText, R.array.cities_array);
        this.wordCategories.put(peopleText, R.array.people_array);
        this.wordCategories.put(movieText, R.array.movie_array);
        this.wordCategories.put(musicText, R.array.music_array);
        this.wordCategories.put(booksText, R.array.books_array);

        this.wordHints.put(citiesText, context.getString(R.string.hint_cities));
        this.wordHints.put(peopleText, context.getString(R.string.hint_people));
        this.wordHints.put(movieText, context.getString(R.string.hint_movies));
        this.wordHints.put(musicText, context.getString(R.string.hint_music));
        this.wordHints.put(booksText, context.getString(R.string.hint_books));

        // The first game is set up with the saved level and theme.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The level is read before the first game so pickNewWord applies its rules straight away.
        currentLevel = prefs.getInt(PREFS_KEY_CURRENT_LEVEL, START_LEVEL);
        // Needs wordCategories filled, since only a known theme name is taken.
        readSavedTheme(prefs);

        // Has to run before resetGame, because pickNewWord draws from values.
        changeCurrentTheme();

        // Add all elements to variables:
        scores = (TextView) findViewById(R.id.scores);
        currentScore = (TextView) findViewById(R.id.currentScore);
        buttonWordCategory = (Button) findViewById(R.id.buttonWordCategory);
        buttonHint = (Button) findViewById(R.id.buttonHint);
        buttonReset = (Button) findViewById(R.id.buttonReset);
        buttonHelp = (ImageButton) findViewById(R.id.getHelp);
        gridview = (GridView) findViewById(R.id.grid);
        guessedLettersPrint = (TextView) findViewById(R.id.guessedLettersPrint);
        guessedLettersPrint.getBackground().setAlpha(128);
        hintMsg = (TextView) findViewById(R.id.hintMsg);
        hintMsg.getBackground().setAlpha(128);
        feedbackMsg = (TextView) findViewById(R.id.feedbackMsg);
        feedbackMsg.getBackground().setAlpha(128);
        stats = (TextView) findViewById(R.id.stats);
        stats.getBackground().setAlpha(128);
        stats.setVisibility(View.GONE); // should be set once a game is done
        timer = (TextView) findViewById(R.id.timer);
        bg = (LinearLayout) findViewById(R.id.bgImage);
        bgTablet = (ImageView) findViewById(R.id.bgTablet);

        // Larger text sizes on tablets:
        if ( isTablet(context) ) {
            bgTablet.setVisibility(View.VISIBLE);
            scores.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            currentScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            guessedLettersPrint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        } else {
            // default phone size:
            bgTablet.setVisibility(View.GONE);
        }

        // The share button has to be found before resetGame hides it.
        buttonShare = (Button) findViewById(R.id.shareButton);
        buttonShare.getBackground().setAlpha(128);

        // Starts the first game.
        resetGame();

        // Category/Theme list buttons + click listeners:

        buttonWordCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is anchored to the theme button and lists the themes from the
                // popup_menu resource.
                PopupMenu popup = new PopupMenu(MainActivity.this, buttonWordCategory);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        /*
                        * Strip everything from " (" onwards from the menu title,
                        * e.g. "PEOPLE (10 wins)" becomes "PEOPLE"
                        */
                        currentTheme = item.getTitle().toString().replaceAll(" \\(.*" , "");
                        // The running game is dropped without being counted, as numGames only
                        // rises in endGameHandling.
                        changeCurrentTheme();
                        resetGame();
                        return true;
                    }
                });
                popup.show();
            }
        });

        // Hint button:
        buttonHint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The hint can be used once per game and counts as one attempt, just like a fault.
                buttonHint.setEnabled(false);
                numHints++;
                hintMsg.setText(context.getString(R.string.hint_leading_text) + " "
                + currentHint + " " + hintWord);
                // printWord follows so updateImage shows the image for the new attempt count.
                updateCurrentScore(); // number of hints>0, so score lowers
                printWord();
            }
        });

        // Reset button:
        buttonReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                resetGame();
            }
        });

        // Help button:
        buttonHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                show_help();
            }
        });

        // Share button:
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String shareSubject = context.getResources().getString(R.string.share_game_subject);
                String shareExtra;
                // newRecord is only true after a second or later win that beat the top score.
                if (newRecord) {
                    shareExtra = context.getResources().getString(R.string.share_new_record_extra);
                } else {
                    shareExtra = context.getResources().getString(R.string.share_new_score_extra);
                }

                // The share button is only visible after a win, when gameDone is set, so this
                // score includes the bonuses.
                shareExtra = shareExtra.replace("NO_CREDITS", Integer.toString(getCurrentScore()))
                                       .replace("URL", GPLAY_PAGE);
                shareAction(shareSubject, shareExtra);
            }
        });
    }

    /**
     * Sends plain text through the system chooser, titled with the share_via string.
     */
    public void shareAction(String shareSubject, String shareExtra) {
        String shareVia = context.getResources().getString(R.string.share_via);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareExtra);
        startActivity(Intent.createChooser(sharingIntent, shareVia));
    }


    /*
    * Persist the stats, using commit() to write them synchronously.
    */
    @Override
    protected void onPause(){
        // secondsLeft is saved as a number; the running countdown itself is not.
        super.onPause();
        SharedPreferences prefs = PreferenceManager.
        getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_KEY_CREDIT, totalCredits);
        editor.putInt(PREFS_KEY_GAMES, numGames);
        editor.putInt(PREFS_KEY_WINS, numWins);
        editor.putInt(PREFS_KEY_LOST, numLost);
        editor.putInt(PREFS_KEY_TOP_SCORE, topScore);
        editor.putInt(PREFS_KEY_CURRENT_LEVEL, currentLevel);
        editor.putString(PREFS_KEY_CURRENT_THEME, currentTheme);
        editor.putInt(PREFS_KEY_TIMER_SECONDS, secondsLeft);
        editor.commit();
    }

    // Get saved stats
    @Override
    protected void onResume(){
        // Also runs after onCreate, so the saved values are read twice when the activity starts.
        super.onResume();
        SharedPreferences prefs = PreferenceManager.
        getDefaultSharedPreferences(context);
        totalCredits = prefs.getLong(PREFS_KEY_CREDIT, 0);
        numGames = prefs.getInt(PREFS_KEY_GAMES, 0);
        numWins = prefs.getInt(PREFS_KEY_WINS, 0);
        numLost = prefs.getInt(PREFS_KEY_LOST, 0);
        topScore = prefs.getInt(PREFS_KEY_TOP_SCORE, 0);
        currentLevel = prefs.getInt(PREFS_KEY_CURRENT_LEVEL, START_LEVEL);
        // The stored theme replaces the one in use, with its word list, hint and title.
        readSavedTheme(prefs);
        // The word being played stays; the new list is used from the next pickNewWord.
        changeCurrentTheme();
        secondsLeft = prefs.getInt(PREFS_KEY_TIMER_SECONDS, 0);
        // Refreshes the totals line with the restored values.
        showAllStats();
    }

    /**
     * Takes the saved theme when it is one of this language's theme names. A theme saved under
     * another language is not, so the theme in use stays.
     */
    private void readSavedTheme(SharedPreferences prefs) {
        // Defaults to the current theme, so with nothing saved the theme in use stays.
        String savedTheme = prefs.getString(PREFS_KEY_CURRENT_THEME, currentTheme);
        if (wordCategories.containsKey(savedTheme)) {
            currentTheme = savedTheme;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a running countdown so onFinish cannot call gameOver after the activity is gone.
        stopTimer(); // if active
        super.onDestroy();
    }

    /*
    * Devices with a large or xlarge screen layout count as tablets.
    */
    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout; large and xlarge both compare as greater than
        // or equal to large.
        return (context.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK)
        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Counts every guess in numGuesses and checks for a win before the attempt limit, so a guess
     * that completes the word wins.
     */
    public void routeGuessResult() {

        numGuesses++;

        if (allLettersGuessed()) {
            youWin();

        } else {

            // With no hint used and only one attempt left (four faults), the hint would use up the
            // last attempt, so its button is disabled.
            if ( ((numHints == 0) && ((MAX_NUM_ATTEMPTS - numFaults) < 2))) {
                buttonHint.setEnabled(false);
            }

            // Five faults, or four faults plus the hint, end the game.
            if ((numFaults + numHints) == MAX_NUM_ATTEMPTS) {
                gameOver(); // all hints/faults used
            }
        }
    }


    /**
     * Clears only per-game state; the saved totals stay untouched.
     */
    public void resetGame() {
        this.guessWord = "";
        this.hintWord = "";
        this.guessedLetters = null;
        this.hintLetters = null;
        this.numGuesses = 0;
        this.boughtGuesses = 0;
        this.numFaults = 0;
        this.numCorrects = 0;
        this.numHints = 0;
        this.bonusNoFaults = 0;
        this.bonusNoHints = 0;
        this.bonusAdvanced = 0;
        this.gameDone = false;
        this.timerDone = false;
        this.newRecord = false;

        // Hint button is re-enabled for the new game.
        buttonHint.setEnabled(true);
        this.scores.setText("");
        this.currentScore.setText("");
        this.currentScore.setTextColor(getResources().getColor(R.color.Green));
        this.feedbackMsg.setText("");
        this.guessedLettersPrint.setText("");
        this.hintMsg.setText("");
        this.stats.setText("");
        this.stats.setVisibility(View.GONE);
        this.timer.setText("");
        // updateImage in printWord sets the same zero-attempt image again.
        setImage(DEFAULT_IMAGE);
        buttonShare.setVisibility(View.GONE);

        // Must run before printWord, which reads guessedLetters, set to null just above.
        pickNewWord();

        printWord();
        showAllStats();
    }

    /**
    * This picks a random word (and its hint) from the current theme list.
    */
    public void pickNewWord() {

        // The entry is uppercased in the default locale and split on the pipe, e.g. ROME|ITALY
        // gives guessWord ROME and hintWord ITALY; parts after the second are ignored.
        String[] randVal = values[RAND.nextInt(values.length)].toUpperCase().split(WORD_HINT_DELIMIT);

        if (randVal.length > 1) {
            this.guessWord = randVal[0];
            this.hintWord = randVal[1];
        } else if (randVal.length == 1) {
            this.guessWord = randVal[0];
            this.hintWord = context.getResources().getString(R.string.no_hint_word_found);
        } else {
            this.resetGame();
        }

        // One slot per character of the word.
        this.guessedLetters = new char[ this.guessWord.length() ];

        for (int i = 0; i < this.guessWord.length(); i++) {

            char c = this.guessWord.charAt(i);

            // Only ASCII letters are hidden; digits, spaces and accented letters cannot be picked
            // from the A to Z grid, so they are shown from the start.
            if ( !Character.toString(c).matches("[a-zA-Z]") ) {
                // Non-letters (numbers, spaces, ...) are shown right away:
                this.guessedLetters[i] = c;

            } else {

                this.guessedLetters[i] = BLANK_CHAR;
            }
        }

        // lower levels uncover letters, higher levels add a timer
        switch(currentLevel) {
            case VERY_BASIC:
            startHint(2); // 1st letter + 1 more letter
            break;
            case BASIC:
            startHint(1); // only first letter
            break;
            case ADVANCED: // X second timer
            startTimer(TIME_CONSTRAINT_ADVANCED);
            break;
            case SUPER_ADVANCED:
            startTimer(TIME_CONSTRAINT_SUPER_ADVANCED);
            break;
            default:
            break;
        }

        // A fresh adapter brings back every letter button; updateCurrentScore then shows 600 (x5).
        resetGridView();
        updateCurrentScore();
    }

    /**
     * Compares each uppercased character of the word with the letter, so the letter must be
     * uppercase, as in alphabet.
     */
    public boolean isInGuessWord(String letter) {
        for (int i = 0; i < guessWord.length(); i++) {
            char c = this.guessWord.charAt(i);
            String s = Character.toString(c).toUpperCase();
            if (s.equals(letter)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The parameter hides the numHints field, so letters uncovered here never count as hints in
     * the score or attempts; guessWord must not be empty.
     */
    public void startHint(int numHints) {

        hintLetters = new char[numHints];
        int hintsDone = 0;

        // uncover the 1st letter
        guessedLetters[0] = this.guessWord.charAt(0);
        hintLetters[hintsDone] = guessedLetters[0];
        hintsDone++;

        // uncover letters from the end that differ from the 1st letter
        int i;
        // Scans from the end for letters other than the first one, e.g. PARIS with 2 gives hint
        // letters P and S and then stops.
        if (numHints > 1) {

            // If no other letter exists, the second slot keeps the zero char, which matches
            // nothing below.
            for ( i = this.guessWord.length()-1; i >= 0; i-- ) {

                char c = this.guessWord.charAt(i);

                if ( (Character.toString(c).matches("[a-zA-Z]"))
                && (c != hintLetters[0]) ) {

                    guessedLetters[i] = c;
                    hintLetters[hintsDone] = guessedLetters[i];

                    if (++hintsDone == numHints) {
                        break;
                    }
                }
            }
        }

        // check for letters to be added on other positions:
        for (i = 0; i < this.guessWord.length(); i++) {
            char c = this.guessWord.charAt(i);
            for (int j = 0; j < hintLetters.length; j++) {
                if ( c == hintLetters[j] ) {
                    guessedLetters[i] = c;
                }
            }
        }
    }

    /*
    * Countdown of mSecs milliseconds, ticking every second.
    */
    public void startTimer(int mSecs) {
        // Ticks every 1000 ms; a tick with 59,800 ms left sets secondsLeft to 59 by integer
        // division.
        stopTimer(); // prevent timer to be running double
        gameTimer = new CountDownTimer(mSecs, 1000) {
            public void onTick(long millisUntilFinished) {
                secondsLeft = (int) (millisUntilFinished/1000l);
                timer.setText(" " + secondsLeft);
                timerIsRunning = true;
            }
            // Running out of time counts as a loss through gameOver.
            public void onFinish() {
                secondsLeft = 0;
                timer.setText(TIME_UP_FACE);
                timerDone = true;
                timerIsRunning = false;
                gameOver();
            }
        };
        gameTimer.start();
    }

    /**
     * The flag guards cancel, since gameTimer stays null until a timer level is played.
     */
    public void stopTimer() {
        if (timerIsRunning) {
            gameTimer.cancel();
            timerIsRunning = false;
        }
    }

    /**
     * Passes this activity and the full letter list to the grid adapter.
     */
    public void resetGridView() {
        gridview.setVisibility(View.VISIBLE);
        gridview.setAdapter(new AlphabetButtonAdapter(this, context, 0, alphabet));
    }

    public void printWord() {

        // Put a space in between the characters:
        String outputStr = new String(guessedLetters).replace("", " ").trim();
        guessedLettersPrint.setText(outputStr);

        updateImage(); // monkey images
    }

    public void updateImage() {

        // Faults and hints together select monkey0 to monkey5; higher counts stay on monkey5.
        int numAttempts = numFaults + numHints;

        if (numAttempts >= 0 && numAttempts <= MAX_NUM_ATTEMPTS) {

            setImage(IMAGE_PREFIX + numAttempts );

        } else if (numAttempts > MAX_NUM_ATTEMPTS) {

            setImage(IMAGE_PREFIX + MAX_NUM_ATTEMPTS);
        }
    }

    /*
    * Change background picture during the game
    */
    public void setImage(String uri) {

        // With the type left null, the type comes from the @drawable/ prefix of the name; the
        // drawable must exist for getDrawable to succeed.
        int imageResource = getResources().getIdentifier(uri, null, getPackageName() );
        Drawable res = getResources().getDrawable(imageResource);

        // Phones draw on the layout background, tablets on the separate ImageView.
        if (isTablet(context)) {
            bgTablet.setBackgroundDrawable(res);
        } else {
            bg.setBackgroundDrawable(res);
        }
    }

    /**
     * One call counts as one guess: guessing A in BANANA uncovers three positions but adds one to
     * numCorrects, and a letter not in the word adds one fault.
     */
    public void updateWord(String inp) {

        char c;
        // Uppercased because guessWord is stored in uppercase.
        String inpUpper = inp.toUpperCase();
        int numGoodGuesses = 0;

        for (int i = 0; i < guessedLetters.length; i++) {

            c = this.guessWord.charAt(i);
            if (Character.toString(c).equals(inpUpper)) {
                guessedLetters[i] = c;
                numGoodGuesses++;
            }
        }

        // score
        if (numGoodGuesses == 0) {
            numFaults++;
        } else {
            numCorrects++;
        }

        printWord();
    }

    /**
     * Non-letters were filled in by pickNewWord, so only hidden letters can leave a blank.
     */
    public boolean allLettersGuessed() {

        for (int i = 0; i < guessedLetters.length; i++) {
            if ( guessedLetters[i] == BLANK_CHAR) {
                return false;
            }
        }

        return true;
    }

    public void updateCurrentScore() {

        // E.g. two faults and one hint display as (x2).
        int numGuessesLeft = MAX_NUM_ATTEMPTS - numFaults - numHints;
        int earnings = getCurrentScore();

        currentScore.setText( Integer.toString(earnings) + " (x" + numGuessesLeft + ")" );
        updateScoreColor(earnings);
        // Faults, bought guesses and a new game also change whether a guess can be bought:
        supportInvalidateOptionsMenu();
    }

    public void updateScoreColor(int earnings) {

        // 600 or more is green, 300 to 599 coral, below 300 red.
        if ( earnings >= BASE_EARNING_WIN ) {
            currentScore.setTextColor(getResources().getColor(R.color.Green));

        } else if ( (earnings < BASE_EARNING_WIN) && (earnings >= BASE_EARNING_WIN/2) ) {
            currentScore.setTextColor(getResources().getColor(R.color.Coral));

        } else {
            currentScore.setTextColor(getResources().getColor(R.color.Red));
        }
    }

    /**
     * Example at level 1 after a win with four correct guesses, one fault and no hints: 600 + 400
     * - 100 = 900, no no-faults bonus, plus 400 for no hints gives 1300; a negative result is
     * raised to 0.
     */
    public int getCurrentScore() {

        int score = BASE_EARNING_WIN;
        score += (REWARD_RIGHT_GUESS * numCorrects);
        score -= (PENALTY_WRONG_GUESS * (numFaults + boughtGuesses)); // bought guesses include penalty
        score -= (PENALTY_USING_HINT * numHints);

        // Bonuses are added, and their fields set, only after endGameHandling has set gameDone;
        // resetGame clears them for the next game.
        if (gameDone) {

            if (boughtGuesses == 0) { // no bonuses once guesses were bought

                if (numFaults == 0) {
                    bonusNoFaults = BONUS_NO_FAULTS;
                    score += bonusNoFaults;
                }

                if (numHints == 0) {
                    bonusNoHints = BONUS_NO_HINTS;
                    score += bonusNoHints;
                }
            }

            // The time bonus is added even after bought guesses.
            if (currentLevel >= ADVANCED) {
                bonusAdvanced = getAdvancedLevelBonus(score);
                score += bonusAdvanced;
            }
        }

        if (score < 0) {
            score = 0;
        }

        return score;
    }

    /**
     * E.g. 25 seconds left at level 5 gives 25 * 40 = 1000; levels below 4 get 0.
     */
    public int getAdvancedLevelBonus(int score) {

        // bonus per second left on the timer:
        int multiplier = 0;

        if (currentLevel == ADVANCED) {
            multiplier = BONUS_PER_LEFT_SEC_ADVANCED;
        }

        if (currentLevel == SUPER_ADVANCED) {
            multiplier = BONUS_PER_LEFT_SEC_SUPER_ADVANCED;
        }

        return secondsLeft * multiplier;
    }

    /**
     * endGameHandling runs first, so the game is counted, the grid hidden and the timer stopped
     * before the loss is shown; a loss earns 0 and leaves totalCredits as it is.
     */
    public void gameOver() {

        endGameHandling();
        this.numLost++;
        updateImage();

        String dieStr = "";
        if (timerDone) {
            dieStr += context.getString(R.string.time_up);
        }
        dieStr += context.getString(R.string.game_over) + " " + this.guessWord;

        feedbackMsg.setText(dieStr);
        feedbackMsg.setTextColor(Color.RED);

        int earnings = 0;
        showGameStats(earnings);
        showAllStats();
    }

    /**
     * The first score is taken while gameDone is still false, so it excludes bonuses; after
     * endGameHandling the second call includes them.
     */
    public void youWin() {

        int preBonusScore = getCurrentScore();
        endGameHandling();
        this.numWins++;

        setImage(WIN_IMAGE);

        int earnings = getCurrentScore();
        // Only wins add to totalCredits.
        totalCredits += earnings;

        winStr = context.getString(R.string.you_win);
        winStr += "\n" + DASHES;

        // base score:
        winStr += context.getString(R.string.base_score)
        .replace("NO_CREDITS", Integer.toString(preBonusScore));

        // bonus no faults:
        winStr += context.getString(R.string.bonus_no_faults)
        .replace("NO_CREDITS", Integer.toString(bonusNoFaults));

        // bonus no hints:
        winStr += context.getString(R.string.bonus_no_hints)
        .replace("NO_CREDITS", Integer.toString(bonusNoHints));

        // advanced level bonus:
        if (currentLevel >= ADVANCED) {
            winStr += context.getString(R.string.bonus_advanced_level)
            .replace("NO_CREDITS",
            Integer.toString(bonusAdvanced));
        }

        winStr += "\n" + DASHES;

        // total (for sharing purposes):
        winStr += context.getString(R.string.total_score)
        .replace("NO_CREDITS", Integer.toString(earnings));

        // share button visible:
        buttonShare.setVisibility(View.VISIBLE);

        // Any first win beats the starting top score of 0, so the record message and newRecord
        // only apply from the second win on.
        if (earnings > this.topScore) {
            topScore = earnings;
            if (numWins > 1) {
                newRecord = true;
                winStr += context.getString(R.string.new_top_score);
            }
        }

        feedbackMsg.setText(winStr);
        feedbackMsg.setTextColor( getResources().getColor(R.color.DarkGreen) );

        // Forces onPrepareOptionsMenu to run again:
        supportInvalidateOptionsMenu();

        // Runs after numWins has been raised; it may change the level and theme for the next game.
        unlockNewLevel();

        // Show stats:
        showGameStats(earnings);
        showAllStats();
    }

    /**
     * Shared by wins and losses; hiding the grid stops any further guesses.
     */
    public void endGameHandling() {

        this.gameDone = true;
        this.numGames++;
        this.buttonHint.setEnabled(false);

        gridview.setVisibility(View.GONE);

        stopTimer(); // if active
    }

    /**
     * currentTheme must be a wordCategories key; a missing key gives a null Integer that cannot be
     * unboxed for getStringArray.
     */
    public void changeCurrentTheme() {

        this.values = context.getResources()
        .getStringArray(this.wordCategories.get(currentTheme));
        this.currentHint = wordHints.get(currentTheme);
        tweakActionBar();
    }

    /*
    * At set numbers of wins, unlock the next level and switch to its theme.
    */
    public void unlockNewLevel() {

        // Matches numWins exactly, so each unlock fires once, on the win that reaches the count,
        // e.g. the 10th win sets level 2 and the people theme, whatever level or theme was chosen
        // before.
        boolean unlock = false;

        switch (this.numWins) {

            case UNLOCK_BASIC:
            currentLevel = BASIC;
            unlock = true;
            currentTheme = peopleText;
            changeCurrentTheme();
            break;
            case UNLOCK_INTERMEDIATE:
            currentLevel = INTERMEDIATE;
            unlock = true;
            currentTheme = movieText;
            changeCurrentTheme();
            break;
            case UNLOCK_ADVANCED:
            currentLevel = ADVANCED;
            unlock = true;
            currentTheme = musicText;
            changeCurrentTheme();
            break;
            case UNLOCK_SUPER_ADVANCED:
            currentLevel = SUPER_ADVANCED;
            unlock = true;
            currentTheme = booksText;
            changeCurrentTheme();
            break;
        }

        if (unlock) {
            // Fills the level, win count and new theme into the translated template.
            showToast(context.getString(R.string.unlock_level)
            .replace("LEVEL", Integer.toString(currentLevel))
            .replace("NO_GAMES", Integer.toString(numWins))
            .replace("NEW_THEME", currentTheme));
        }
    }

    /*
    * Enable menu items only when their conditions are met
    * (buy a guess when N faults / X credits, level changes after enough wins)
    */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // present menu items that need conditions to be unlocked:
        MenuItem undo_one_fault = menu.findItem(R.id.undo_one_fault);
        MenuItem levelDown = menu.findItem(R.id.level_down);
        MenuItem levelUp = menu.findItem(R.id.level_up);

        // Enable/Disable menu items:
        if ( unlockBuyGuesses() ) {
            undo_one_fault.setEnabled(true);
        } else {
            undo_one_fault.setEnabled(false);
        }

        // Level menu items are enabled only from 50 wins.
        if (numWins < UNLOCK_SUPER_ADVANCED) {
            levelDown.setEnabled(false);
            levelUp.setEnabled(false);

        } else {
            levelDown.setEnabled(true);
            levelUp.setEnabled(true);
        }

        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * Example: 16,000 credits, three faults and no bought guess return true; the 15,000 minimum
     * already covers the 400 price.
     */
    public boolean unlockBuyGuesses() {

        if ( (this.totalCredits >= UNLOCK_BUY_GUESS_AMOUNT)
        && (this.totalCredits >= PRICE_OF_BUYING_GUESS)
        && (this.numFaults >= UNLOCK_BUY_GUESS_FAULTS)
        && (this.boughtGuesses < MAX_NUM_BOUGHT_GUESSES) ) {
            return true;
        }

        return false;
    }

    /**
     * Shows the given earnings, 0 on a loss, and replaces the running score text without the
     * attempt count.
     */
    public void showGameStats(int earnings) {

        stats.setVisibility(View.VISIBLE);
        String outStr = context.getString(R.string.stats_wrapper);

        outStr = outStr
        .replace("NO_GUESSES", Integer.toString(numGuesses))
        .replace("NO_WRONG", Integer.toString(numFaults))
        .replace("NO_HINTS", Integer.toString(numHints))
        .replace("NO_CREDITS", Integer.toString(earnings));
        stats.setText(outStr);

        currentScore.setText(Integer.toString(earnings));
    }

    /*
    * Display statistics
    */
    public void showAllStats() {

        // Fills the translated template with the current totals.
        String outStr = context.getString(R.string.total_stats);

        outStr = outStr.replace("NO_LEVEL", Integer.toString(currentLevel))
        .replace("NO_GAMES", Integer.toString(numGames))
        .replace("NO_WINS", Integer.toString(numWins))
        .replace("NO_CREDITS", Long.toString(totalCredits))
        .replace("NO_TOP_SCORE", Integer.toString(topScore));

        scores.setText(outStr);
    }

    /**
    * Easy feedbackMsg for user to see "other" messages in the app
    */
    public void showToast(String tMsg) {

        // Long toast centered on the screen.
        Toast toast = Toast.makeText(context, tMsg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void tweakActionBar() {

        // Called from changeCurrentTheme, so the title follows every theme change.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        String appName = context.getString(R.string.app_name);
        String abStr = context.getString(R.string.current_theme)
        .replace("THEME", currentTheme);
        // The title reads app name plus the current theme, with leading spaces after the logo.
        actionBar.setTitle("  " + appName + " " + abStr);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    // To take action based on selection of menu item.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true; others go to the superclass.
        switch(item.getItemId()) {

            case R.id.undo_one_fault:
            undo_one_fault();
            break;

            case R.id.level_down:
            change_level("down");
            break;

            case R.id.level_up:
            change_level("up");
            break;

            case R.id.delete_my_stats:
            delete_my_stats();
            break;

            case R.id.share:
            String shareSubject = context.getResources().getString(R.string.share_game_subject);
            // General share text, used when no score is involved.
            String shareExtra = context.getResources().getString(R.string.share_game_extra)
            .replace("URL",GPLAY_PAGE);
            shareAction(shareSubject, shareExtra);
            break;

            case R.id.contact:
            contact_developer();
            break;

            case R.id.help:
            show_help();
            break;

            default:
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Checks run in order and the first failing one shows its toast; the 15,000-credit minimum is
     * only applied through the menu item in onPrepareOptionsMenu.
     */
    public void undo_one_fault() {

        // also check if game really is over or not upon clicking reset:
        if (this.gameDone) {

            String tMsg = context.getString(R.string.game_already_played);
            showToast(tMsg);

        } else if(this.totalCredits < PRICE_OF_BUYING_GUESS){

            String tMsg = context.getString(R.string.not_enough_credit);
            showToast(tMsg);

        } else if(this.numFaults < UNLOCK_BUY_GUESS_FAULTS){

            String tMsg = context.getString(R.string.no_fault_guesses)
            .replace("NUM_FAULT", Integer.toString(UNLOCK_BUY_GUESS_FAULTS));
            showToast(tMsg);

        } else if (this.boughtGuesses >= MAX_NUM_BOUGHT_GUESSES) {

            String tMsg = context.getString(R.string.max_num_guess_bought)
            .replace("MAX_GUESS_BOUGHTS", Integer.toString(MAX_NUM_BOUGHT_GUESSES));
            showToast(tMsg);

        } else {

            // Buying leaves the score unchanged: with three faults the penalty is 300, and after
            // the purchase two faults plus one bought guess still give 300, but one attempt
            // returns and 400 credits are spent.
            this.boughtGuesses++;
            String tMsg = context.getString(R.string.credit_used)
            .replace("NO_CREDITS", Integer.toString(PRICE_OF_BUYING_GUESS));
            showToast(tMsg);

            this.numFaults--;
            this.totalCredits -= PRICE_OF_BUYING_GUESS;

            // Applies the rule of routeGuessResult in reverse: the hint comes back once at least
            // two attempts remain and no hint was used.
            if ( ((this.numHints == 0) && ((MAX_NUM_ATTEMPTS - this.numFaults) > 1)) ) {
                buttonHint.setEnabled(true);
            }

            // Refreshes the image and the score, which also re-prepares the menu, then the totals.
            printWord();
            updateCurrentScore();
            showAllStats();
        }
    }

    /**
     * Needs at least 10 wins; the level moves by one and the current game is dropped by resetGame
     * without being counted, while the theme stays.
     */
    public void change_level(String action) {

        if (numWins < UNLOCK_BASIC) {

            showToast( context.getString(R.string.unlock_no_levels) );

        } else if (action.equals("down") && (currentLevel == VERY_BASIC)) {

            showToast( context.getString(R.string.already_lowest_level) );

        } else if (action.equals("up") && (currentLevel == SUPER_ADVANCED)) {

            showToast( context.getString(R.string.already_highest_level) );

        } else {

            int prevLevel = currentLevel;

            if (action.equals("down")) {
                currentLevel--;
            } else if (action.equals("up")) {
                currentLevel++;
            }

            // Stops a level 4 or 5 countdown, since the new level may not start one.
            stopTimer();
            showToast( context.getString(R.string.level_change_confirmation)
            .replace("PREV_LEVEL", Integer.toString(prevLevel))
            .replace("CUR_LEVEL", Integer.toString(currentLevel))
            );

            resetGame();
        }
    }

    /**
     * Clears the totals in memory; onPause writes them to preferences.
     */
    public void delete_my_stats() {
        totalCredits = 0;
        numGames = 0;
        numWins = 0;
        numLost = 0;
        topScore = 0;
        currentLevel = START_LEVEL;
        currentTheme = START_THEME;
        // Reloads the default theme's list and title before resetGame picks a word from it.
        changeCurrentTheme();
        stopTimer();
        showAllStats();
        resetGame();
    }

    /**
     * The message/rfc822 type limits the chooser to mail apps; the address, subject and body are
     * filled in.
     */
    public void contact_developer() {

        String appName = context.getString(R.string.app_name);

        final Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(android.content.Intent.EXTRA_EMAIL,
        new String[] { DEV_EMAIL });

        i.putExtra(android.content.Intent.EXTRA_SUBJECT,
        "Android " + appName + " (" + APP_VERSION + ")");

        i.putExtra(android.content.Intent.EXTRA_TEXT,
        "Feedback: \n\n(forum: " + GPLUS_PAGE + ")");

        // With no app able to handle the intent, a short toast is shown instead.
        try {
            startActivity(Intent.createChooser(i, "Send mail..."));

        } catch (android.content.ActivityNotFoundException e) {

            Toast.makeText(this,
            "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the help screen as a separate activity.
     */
    public void show_help() {
		Intent intent = new Intent(this, ShowHelpActivity.class);
        startActivity(intent);
    }
}
