/*
 * Builds the letter buttons for a guessing game's grid and wires them to the game state held by
 * MainActivity. Each call to getView styles one button as a semi-transparent rounded grey tile and
 * marks it green and disabled when its letter is among the activity's hint letters. A click,
 * ignored once the game is done, disables the button, colors it green or red depending on whether
 * the letter is in the guess word, and then calls the activity's word update, score update and
 * result routing in that order.
 */
package com.obletor.freemonkey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import java.util.List;

public class AlphabetButtonAdapter extends ArrayAdapter<String> {

    private List<String> objects;
    private Context context;
    private MainActivity activity;

    /**
     * Keeps the letter list and the activity so getView can read letters and game state later.
     */
    public AlphabetButtonAdapter(MainActivity a, Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
        this.activity = a;
    }

    public View getView(final int pos, View view, ViewGroup parent) {
        Button button;
        // A recycled button is reused, and only a newly created one gets grid-filling layout and
        // padding.
        if (view == null) {
            button = new Button(context);
            button.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT));
            button.setPadding(5, 5, 5, 5);
        } else {
            button = (Button) view;
        }
        button.setText(objects.get(pos));
        // Re-enabled every time because a recycled button may still be disabled from a letter it
        // showed before.
        button.setEnabled(true);
        // make semi-transparent for enhanced button mask
        AlphaAnimation al= new AlphaAnimation(0.5F, 0.5F);
        // A zero-length animation with fill-after keeps the alpha fixed at 0.5 instead of fading.
        al.setDuration(0);
        al.setFillAfter(true);
        button.startAnimation(al);

        // make button look a bit more fancy with rounded corners and grey background
        final GradientDrawable gd = new GradientDrawable();
        // The drawable is final so the click listener can recolor this same background later.
        gd.setColor(Color.LTGRAY);
        gd.setCornerRadius(10);
        gd.setStroke(1, Color.BLACK);

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(gd);
        } else {
            button.setBackgroundDrawable(gd);
        }
        button.setTypeface(null, Typeface.BOLD);

        button.setId(pos);

        // mark hint letters as already guessed
        if (activity.hintLetters != null && activity.hintLetters.length > 0) {
            // Each hint character becomes a one-letter string and is compared with this button's
            // letter, so a hint "A" disables the "A" button, sets it italic and turns it green
            // before any click.
            for (int i = 0; i < activity.hintLetters.length; i++)
            {
                char charac = activity.hintLetters[i];
                String stringCharac = Character.toString(charac);
                if (stringCharac.equals(objects.get(pos))) {
                    button.setEnabled(false);
                    button.setTypeface(null, Typeface.ITALIC);
                    gd.setColor(Color.GREEN);
                }
            }
        }

        final Button b = button;
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Once the game is done, clicks change nothing.
                if (! activity.gameDone) {
                    b.setEnabled(false);
                    b.setTypeface(null, Typeface.ITALIC);
                    // The letter is read from the activity's alphabet at the same position as the
                    // button.
                    String letterChosen = activity.alphabet.get(pos);
                    if (activity.isInGuessWord(letterChosen)) {
                        gd.setColor(Color.GREEN);
                    } else {
                        gd.setColor(Color.RED);
                    }
                    activity.updateWord(letterChosen);
                    activity.updateCurrentScore();
                    activity.routeGuessResult();
                }
            }
        });
        return button;
    }
}
