/*
 * A keypad screen for building a dice expression and rolling it, with all keys wired to onClick in
 * onCreateView. Each key press goes through onClick to appendInput, which adds a token to the
 * shared static expression. updateDisplay then redraws the text, enables only the keys whose ids
 * the expression lists as available, and colors roll, clear and save by the expression's validity.
 * roll shows the result and records it, then sets resultShowing so that the next die or digit key
 * starts a new expression. Operator, zero and modifier keys clear that flag first, so they extend
 * the rolled expression instead.
 */
package com.zensatia.critdice;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdvancedDiceBagFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so the expression outlives this fragment and is shared by every instance;
     * onCreateView shows it again if it is not empty.
     */
    private static DiceExpression expression = new DiceExpression();

    private TextView inputView;
    private TextView hintView;
    private ImageButton clearButton;
    private ImageButton deleteButton;
    private ImageButton saveFavoriteButton;
    /**
     * Created on the first successful roll and reused after that, bound to the root view this
     * fragment had at that moment.
     */
    private ResultPopup rollDialog;

    private Button d100Button;
    private Button d20Button;
    private Button d12Button;
    private Button d10Button;
    private Button d8Button;
    private Button d6Button;
    private Button d4Button;
    private Button d3Button;
    private Button d2Button;
    private Button dFButton;
    private Button dNButton;
    private Button button9;
    private Button button8;
    private Button button7;
    private Button button6;
    private Button button5;
    private Button button4;
    private Button button3;
    private Button button2;
    private Button button1;
    private Button button0;
    private Button plusButton;
    private Button minusButton;

    private Button keepHighestButton;
    private Button keepLowestButton;
    private Button excludeHighestButton;
    private Button excludeLowestButton;
    private Button rerollButton;
    private Button rerollOnceButton;
    private Button explodeButton;
    private Button compoundButton;
    private Button penetrateButton;
    private Button countFailuresButton;
    private Button lessThanButton;
    private Button greaterThanButton;
    private Button rollButton;
    /**
     * Keys whose enabled state follows expression.getButtons; delete, clear and save are left out,
     * so updateDisplay never greys them by that list.
     */
    private List<Button> diceButtons = new ArrayList<>();

    /**
     * True from a successful roll until a key clears it; while true, appendInput empties the
     * expression before adding its token.
     */
    private boolean resultShowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dice_bag_advanced, container, false);

        inputView = (TextView) view.findViewById(R.id.textViewInput);
        hintView = (TextView) view.findViewById(R.id.textViewHint);
        deleteButton = (ImageButton) view.findViewById(R.id.buttonDelete);
        d100Button = (Button) view.findViewById(R.id.buttonD100);
        d20Button = (Button) view.findViewById(R.id.buttonD20);
        d12Button = (Button) view.findViewById(R.id.buttonD12);
        d10Button = (Button) view.findViewById(R.id.buttonD10);
        d8Button = (Button) view.findViewById(R.id.buttonD8);
        d6Button = (Button) view.findViewById(R.id.buttonD6);
        d4Button = (Button) view.findViewById(R.id.buttonD4);
        d3Button = (Button) view.findViewById(R.id.buttonD3);
        d2Button = (Button) view.findViewById(R.id.buttonD2);
        dFButton = (Button) view.findViewById(R.id.buttonDF);
        dNButton = (Button) view.findViewById(R.id.buttonDN);
        button9 = (Button) view.findViewById(R.id.button9);
        button8 = (Button) view.findViewById(R.id.button8);
        button7 = (Button) view.findViewById(R.id.button7);
        button6 = (Button) view.findViewById(R.id.button6);
        button5 = (Button) view.findViewById(R.id.button5);
        button4 = (Button) view.findViewById(R.id.button4);
        button3 = (Button) view.findViewById(R.id.button3);
        button2 = (Button) view.findViewById(R.id.button2);
        button1 = (Button) view.findViewById(R.id.button1);
        button0 = (Button) view.findViewById(R.id.button0);
        plusButton = (Button) view.findViewById(R.id.buttonPlus);
        minusButton = (Button) view.findViewById(R.id.buttonMinus);
        keepHighestButton = (Button) view.findViewById(R.id.buttonKeepHighest);
        keepLowestButton = (Button) view.findViewById(R.id.buttonKeepLowest);
        excludeHighestButton = (Button) view.findViewById(R.id.buttonExcludeHighest);
        excludeLowestButton = (Button) view.findViewById(R.id.buttonExcludeLowest);
        rerollButton = (Button) view.findViewById(R.id.buttonReroll);
        rerollOnceButton = (Button) view.findViewById(R.id.buttonRerollOnce);
        explodeButton = (Button) view.findViewById(R.id.buttonExplode);
        compoundButton = (Button) view.findViewById(R.id.buttonCompound);
        penetrateButton = (Button) view.findViewById(R.id.buttonPenetrate);
        countFailuresButton = (Button) view.findViewById(R.id.buttonCountFailures);
        lessThanButton = (Button) view.findViewById(R.id.buttonLessThan);
        greaterThanButton = (Button) view.findViewById(R.id.buttonGreaterThan);
        clearButton = (ImageButton) view.findViewById(R.id.buttonClear);
        rollButton = (Button) view.findViewById(R.id.buttonRoll);
        saveFavoriteButton = (ImageButton) view.findViewById(R.id.buttonSaveFavorite);

        deleteButton.setOnClickListener(this);
        d100Button.setOnClickListener(this);
        d20Button.setOnClickListener(this);
        d12Button.setOnClickListener(this);
        d10Button.setOnClickListener(this);
        d8Button.setOnClickListener(this);
        d6Button.setOnClickListener(this);
        d4Button.setOnClickListener(this);
        d3Button.setOnClickListener(this);
        d2Button.setOnClickListener(this);
        dFButton.setOnClickListener(this);
        dNButton.setOnClickListener(this);
        button9.setOnClickListener(this);
        button8.setOnClickListener(this);
        button7.setOnClickListener(this);
        button6.setOnClickListener(this);
        button5.setOnClickListener(this);
        button4.setOnClickListener(this);
        button3.setOnClickListener(this);
        button2.setOnClickListener(this);
        button1.setOnClickListener(this);
        button0.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        keepHighestButton.setOnClickListener(this);
        keepLowestButton.setOnClickListener(this);
        excludeHighestButton.setOnClickListener(this);
        excludeLowestButton.setOnClickListener(this);
        rerollButton.setOnClickListener(this);
        rerollOnceButton.setOnClickListener(this);
        explodeButton.setOnClickListener(this);
        compoundButton.setOnClickListener(this);
        penetrateButton.setOnClickListener(this);
        countFailuresButton.setOnClickListener(this);
        lessThanButton.setOnClickListener(this);
        greaterThanButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        rollButton.setOnClickListener(this);
        saveFavoriteButton.setOnClickListener(this);

        // A recreated view replaces the old view's buttons.
        diceButtons.clear();
        diceButtons.addAll(Arrays.asList(d100Button, d20Button, d12Button, d10Button, d8Button, d6Button, d4Button, d3Button, d2Button, dFButton, dNButton,
                button9, button8, button7, button6, button5, button4, button3, button2, button1, button0, plusButton, minusButton,
                keepHighestButton, keepLowestButton, excludeHighestButton, excludeLowestButton, rerollButton, rerollOnceButton, explodeButton,
                compoundButton, penetrateButton, countFailuresButton, lessThanButton, greaterThanButton, rollButton));


        // Clear and save start disabled and dimmed (image alpha 50 of 255); only updateDisplay and
        // updateButtonColors turn them on again, and only for a non-empty or valid expression.
        clearButton.setEnabled(false);
        clearButton.setBackgroundColor(getResources().getColor(R.color.disabled_grey));
        clearButton.setImageAlpha(50);
        saveFavoriteButton.setEnabled(false);
        saveFavoriteButton.setBackgroundColor(getResources().getColor(R.color.disabled_grey));
        saveFavoriteButton.setImageAlpha(50);

        // Set on the activity, so the hardware volume keys keep controlling the music stream after
        // this fragment is gone.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Any expression, complete or not, is redrawn here; an empty one is not, so the keys keep
        // their layout states until the first key press.
        if(expression.getExpression().length() > 0) {
            this.updateDisplay(expression.getExpression());
        }

        return view;
    }

    /**
     * Builds a result from the current expression, shows it in the popup and adds it to history,
     * unless a non-elite user's expression has a modifier.
     */
    private void roll() {
        // In the blocked case only the upgrade dialog appears: nothing is rolled or stored, and
        // resultShowing keeps its old value.
        if(!MainActivity.isElite() && expression.hasModifier()) {
            MainActivity.getInstance().showUpgradeDialogWithMessage(R.string.no_advanced_rolls);
        } else {
            RollResult result = expression.buildResult();
            if(rollDialog == null) {
                rollDialog = new ResultPopup(getView());
            }
            rollDialog.showResult(result, "");
            MainActivity.getHistoryDataSource().addHistory(new PreviousRoll(result));

            // Set after the history write, so the next die or digit key replaces this rolled
            // expression rather than extending it.
            resultShowing = true;
        }
    }

    /**
     * Opens the favorite editor as a dialog, passing the current expression text under the "input"
     * argument key.
     */
    private void saveFavorite() {
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            EditFavoriteFragment dialog = new EditFavoriteFragment();
            Bundle bundle = new Bundle();
            bundle.putString("input", expression.getExpression());
            dialog.setArguments(bundle);
            dialog.show(fm, "New favorite");
        } catch(IllegalStateException ex) {

        }
    }

    /**
     * Makes expString the current expression and brings every dependent view in line with it; each
     * key handler and onCreateView come through here.
     */
    private void updateDisplay(String expString) {
        String displayString = expString;
        // An empty expression is shown as one space; the trimmed check further down still treats
        // that as empty.
        if(expString.length() == 0) {
            displayString = " ";
        }
        inputView.setText(displayString);
        // Stored before getButtons, isValid and getDescription are called, so all three reflect
        // the new text rather than the previous one.
        expression.setExpression(expString);
        List<Integer> availableIds = expression.getButtons();
        // For example, if getButtons returns only the id of buttonPlus, the plus key stays at full
        // alpha and enabled while every other key in diceButtons drops to 0.3 alpha and disabled.
        for(int i = 0; i < diceButtons.size(); ++i) {
            Button button = diceButtons.get(i);
            if(availableIds.contains(button.getId())) {
                button.setAlpha(1.0f);
                button.setEnabled(true);
            } else {
                button.setAlpha(0.3f);
                button.setEnabled(false);
            }
        }

        // Empty input hides delete and disables clear; any text shows delete and enables clear,
        // whether or not the expression is valid.
        if(displayString.trim().length() == 0) {
            deleteButton.setVisibility(View.INVISIBLE);
            hintView.setText("");
            clearButton.setEnabled(false);
            clearButton.setImageAlpha(50);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            clearButton.setEnabled(true);
            clearButton.setImageAlpha(221);
        }

        // An invalid expression greys roll and turns off save, but clear keeps the enabled state
        // set just above.
        if(!expression.isValid()) {
            rollButton.setBackgroundColor(getResources().getColor(R.color.grey));

            clearButton.setBackgroundColor(getResources().getColor(R.color.disabled_grey));
            saveFavoriteButton.setEnabled(false);
            saveFavoriteButton.setBackgroundColor(getResources().getColor(R.color.disabled_grey));
            saveFavoriteButton.setImageAlpha(50);


        } else {
            // Only a valid expression reaches this branch, so the die-colored backgrounds appear
            // only when the expression can be rolled.
            updateButtonColors();
        }

        // Runs in both branches, so the hint always shows the description of the text just set.
        hintView.setText(expression.getDescription());
    }

    /**
     * Adds one token to the expression and redraws; when a result is showing, the rolled
     * expression is emptied first.
     */
    private void appendInput(String symbol) {
        try {
            if(resultShowing) {
                this.resultShowing = false;
                // Emptied first, so no state of the rolled expression carries into the new one.
                expression.setExpression("");
                expression.appendToken(symbol);
            } else {
                expression.appendToken(symbol);
            }
            this.updateDisplay(expression.getExpression());
        } catch(NumberFormatException ex) {
            this.resultShowing = false;
            this.updateDisplay("");
        }

    }

    /**
     * Gives roll, clear and save the ripple background for the expression's die color and turns
     * clear and save back on at image alpha 221.
     */
    private void updateButtonColors() {
        int background = RippleDrawableMapper.rippleDrawableForColor(expression.getDieColor());
        rollButton.setBackgroundResource(background);
        rollButton.setAlpha(1.0f);

        clearButton.setEnabled(true);
        clearButton.setBackgroundResource(background);
        clearButton.setImageAlpha(221);

        saveFavoriteButton.setEnabled(true);
        saveFavoriteButton.setBackgroundResource(background);
        saveFavoriteButton.setImageAlpha(221);
    }


    /**
     * Maps each key id to a token for appendInput, or to delete, clear, roll or save; unknown ids
     * fall to default and do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Delete always edits the current expression, even just after a roll, because
            // resultShowing is cleared before the last token is removed.
            case R.id.buttonDelete:
                resultShowing = false;
                expression.removeLastToken();
                updateDisplay(expression.getExpression());
                break;
            case R.id.buttonD100:
                appendInput("d100");
                break;
            case R.id.buttonD20:
                appendInput("d20");
                break;
            case R.id.buttonD12:
                appendInput("d12");
                break;
            case R.id.buttonD10:
                appendInput("d10");
                break;
            case R.id.buttonD8:
                appendInput("d8");
                break;
            case R.id.buttonD6:
                appendInput("d6");
                break;
            case R.id.buttonD4:
                appendInput("d4");
                break;
            case R.id.buttonD3:
                appendInput("d3");
                break;
            case R.id.buttonD2:
                appendInput("d2");
                break;
            // Digits 1 to 9, like the die keys, leave resultShowing as it is, so right after a
            // roll they start a new expression.
            case R.id.button7:
                appendInput("7");

                break;
            case R.id.button8:
                appendInput("8");

                break;
            case R.id.button9:
                appendInput("9");

                break;
            case R.id.button4:
                appendInput("4");

                break;
            case R.id.button5:
                appendInput("5");

                break;
            case R.id.button6:
                appendInput("6");

                break;
            case R.id.button1:
                appendInput("1");
                break;
            case R.id.button2:
                appendInput("2");

                break;
            case R.id.button3:
                appendInput("3");

                break;
            // Clearing the flag before appendInput makes minus extend the rolled expression; for
            // example, after rolling, pressing minus adds to that expression instead of emptying
            // it.
            case R.id.buttonMinus:
                resultShowing = false;
                appendInput("-");

                break;
            case R.id.button0:
                resultShowing = false;
                appendInput("0");
                break;
            case R.id.buttonPlus:
                resultShowing = false;
                appendInput("+");
                break;
            case R.id.buttonClear:
                resultShowing = false;
                updateDisplay("");
                break;
            case R.id.buttonRoll:
                roll();
                break;
            case R.id.buttonSaveFavorite:
                saveFavorite();
                break;
            case R.id.buttonDN:
                appendInput("d");
                break;
            case R.id.buttonDF:
                appendInput("dF");
                break;
            // Each modifier key appends the token text from its string resource, so the token is
            // whatever that resource holds.
            case R.id.buttonKeepHighest:
                resultShowing = false;
                appendInput(getString(R.string.keep_highest));
                break;
            case R.id.buttonExcludeHighest:
                resultShowing = false;
                appendInput(getString(R.string.exclude_highest));
                break;
            case R.id.buttonReroll:
                resultShowing = false;
                appendInput(getString(R.string.reroll));
                break;
            case R.id.buttonExplode:
                resultShowing = false;
                appendInput(getString(R.string.explode));
                break;
            case R.id.buttonLessThan:
                resultShowing = false;
                appendInput(getString(R.string.less_or_equal));
                break;
            case R.id.buttonGreaterThan:
                resultShowing = false;
                appendInput(getString(R.string.greater_or_equal));
                break;
            case R.id.buttonKeepLowest:
                resultShowing = false;
                appendInput(getString(R.string.keep_lowest));
                break;
            case R.id.buttonExcludeLowest:
                resultShowing = false;
                appendInput(getString(R.string.exclude_lowest));
                break;
            case R.id.buttonRerollOnce:
                resultShowing = false;
                appendInput(getString(R.string.reroll_once));
                break;
            case R.id.buttonCompound:
                resultShowing = false;
                appendInput(getString(R.string.compound));
                break;
            case R.id.buttonPenetrate:
                resultShowing = false;
                appendInput(getString(R.string.pentrate));
                break;
            case R.id.buttonCountFailures:
                resultShowing = false;
                appendInput(getString(R.string.count_failures));
                break;
            default:
                break;
        }
    }
}
