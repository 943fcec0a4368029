/*
 * Presents a dice keypad that builds a roll expression one key at a time, shows it, and rolls it.
 * Each tap goes through onClick to appendInput or a delete or clear action, which edits the shared
 * DiceExpression and then calls updateDisplay. updateDisplay writes the expression back, enables
 * only the keys the expression allows, and turns the roll, clear and save actions on or off by
 * whether the expression is valid. Rolling shows the result in a popup, records it in history, and
 * arms replaceInput so the next die or 1 to 9 key starts a new expression.
 */
package com.zensatia.critdice;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiceBagFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so the expression outlives this fragment's view and any single instance; every
     * DiceBagFragment edits the same one.
     */
    private static DiceExpression diceInput = new DiceExpression();
    private TextView inputText;
    private ImageButton deleteButton;
    private Button d100Button;
    private Button d20Button;
    private Button d12Button;
    private Button d10Button;
    private Button d8Button;
    private Button d6Button;
    private Button d4Button;
    private Button d3Button;
    private Button d2Button;
    private Button digit9Button;
    private Button digit8Button;
    private Button digit7Button;
    private Button digit6Button;
    private Button digit5Button;
    private Button digit4Button;
    private Button digit3Button;
    private Button digit2Button;
    private Button digit1Button;
    private Button digit0Button;
    private Button plusButton;
    private Button minusButton;
    private ImageButton clearButton;
    private Button rollButton;
    /**
     * Created on the first roll rather than in onCreateView, and then reused.
     */
    private ResultPopup rollPresenter;
    private ImageButton saveFavoriteButton;
    /**
     * Keys whose enabled state comes from the expression's list of allowed button IDs; delete,
     * clear and save are handled separately in updateDisplay.
     */
    private List<Button> diceButtons = new ArrayList<Button>();
    /**
     * Set after a roll. While true, the next die or 1 to 9 key replaces the rolled expression; the
     * 0, plus, minus, delete and clear keys reset it first, so they act on the rolled expression
     * instead.
     */
    private boolean replaceInput = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dice_bag_view = inflater.inflate(R.layout.fragment_dice_bag, container, false);
        inputText = (TextView)dice_bag_view.findViewById(R.id.textViewInput);
        deleteButton = (ImageButton)dice_bag_view.findViewById(R.id.buttonDelete);
        d100Button = (Button)dice_bag_view.findViewById(R.id.buttonD100);
        d20Button = (Button)dice_bag_view.findViewById(R.id.buttonD20);
        d12Button = (Button)dice_bag_view.findViewById(R.id.buttonD12);
        d10Button = (Button)dice_bag_view.findViewById(R.id.buttonD10);
        d8Button = (Button)dice_bag_view.findViewById(R.id.buttonD8);
        d6Button = (Button)dice_bag_view.findViewById(R.id.buttonD6);
        d4Button = (Button)dice_bag_view.findViewById(R.id.buttonD4);
        d3Button = (Button)dice_bag_view.findViewById(R.id.buttonD3);
        d2Button = (Button)dice_bag_view.findViewById(R.id.buttonD2);
        digit9Button = (Button)dice_bag_view.findViewById(R.id.button9);
        digit8Button = (Button)dice_bag_view.findViewById(R.id.button8);
        digit7Button = (Button)dice_bag_view.findViewById(R.id.button7);
        digit6Button = (Button)dice_bag_view.findViewById(R.id.button6);
        digit5Button = (Button)dice_bag_view.findViewById(R.id.button5);
        digit4Button = (Button)dice_bag_view.findViewById(R.id.button4);
        digit3Button = (Button)dice_bag_view.findViewById(R.id.button3);
        digit2Button = (Button)dice_bag_view.findViewById(R.id.button2);
        digit1Button = (Button)dice_bag_view.findViewById(R.id.button1);
        digit0Button = (Button)dice_bag_view.findViewById(R.id.button0);
        plusButton = (Button)dice_bag_view.findViewById(R.id.buttonPlus);
        minusButton = (Button)dice_bag_view.findViewById(R.id.buttonMinus);
        clearButton = (ImageButton)dice_bag_view.findViewById(R.id.buttonClear);
        rollButton = (Button)dice_bag_view.findViewById(R.id.buttonRoll);
        saveFavoriteButton = (ImageButton)dice_bag_view.findViewById(R.id.buttonSaveFavorite);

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
        digit9Button.setOnClickListener(this);
        digit8Button.setOnClickListener(this);
        digit7Button.setOnClickListener(this);
        digit6Button.setOnClickListener(this);
        digit5Button.setOnClickListener(this);
        digit4Button.setOnClickListener(this);
        digit3Button.setOnClickListener(this);
        digit2Button.setOnClickListener(this);
        digit1Button.setOnClickListener(this);
        digit0Button.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        rollButton.setOnClickListener(this);
        saveFavoriteButton.setOnClickListener(this);

        // Matching in updateDisplay is by view ID, so the order here does not matter. A recreated
        // view replaces the old view's buttons.
        diceButtons.clear();
        diceButtons.addAll(Arrays.asList(d100Button, d20Button, d12Button, d10Button,
                d8Button, d6Button, d4Button, d3Button, d2Button,
                digit9Button, digit8Button, digit7Button, digit6Button, digit5Button, digit4Button,
                digit3Button, digit2Button, digit1Button, digit0Button,
                plusButton, minusButton, rollButton));

        // Clear and save start greyed out with a dim icon (image alpha 50 of 255) until
        // updateDisplay sees input; the roll button keeps its inflated look until then.
        clearButton.setEnabled(false);
        clearButton.setBackgroundColor(getResources().getColor(R.color.disabled_grey));
        clearButton.setImageAlpha(50);
        saveFavoriteButton.setEnabled(false);
        saveFavoriteButton.setBackgroundColor(getResources().getColor(R.color.disabled_grey));
        saveFavoriteButton.setImageAlpha(50);

        // While this activity is in front, the hardware volume keys adjust the music stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Restores the static expression after the view is recreated, complete or not. If it is
        // empty, every key stays in its inflated state.
        if(diceInput.getExpression().length() > 0)
            updateDisplay(diceInput.getExpression());

        return dice_bag_view;
    }

    private void roll() {
        RollResult result = diceInput.buildResult();
        if(rollPresenter == null)
            rollPresenter = new ResultPopup(getView());

        rollPresenter.showResult(result, "");

        // Each roll is also stored in history through the data source MainActivity exposes.
        MainActivity.getHistoryDataSource().addHistory(new PreviousRoll(result));
        // Arming replaceInput only after the roll is recorded leaves the expression on screen
        // until the next key decides whether to extend it or start over.
        replaceInput = true;
    }

    private void showSaveFavoriteDialog() {
        // The current expression goes to the dialog under the key "input"; if getting the manager
        // or showing the dialog throws IllegalStateException, the tap simply does nothing.
        try {
            android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            EditFavoriteFragment newFavorite = new EditFavoriteFragment();
            Bundle favoriteHint = new Bundle();
            favoriteHint.putString("input", diceInput.getExpression());
            newFavorite.setArguments(favoriteHint);
            newFavorite.show(fragmentManager, "New favorite");
        } catch (IllegalStateException ignored) {
        }
    }

    private void updateDisplay(String input) {
        // An empty expression is shown as a single space, so the TextView never holds an empty
        // string; the trim check below treats that space as empty.
        String displayText = (input.length() == 0) ? " " : input;
        inputText.setText(displayText);
        // Writing the text back into the shared expression keeps model and display in step; clear
        // passes a new string here instead of editing diceInput first.
        diceInput.setExpression(input);
        List<Integer> enabledButtonsIds = diceInput.getButtons();

        // A key is enabled at full opacity only if its view ID is in the list the expression
        // returns; otherwise it is disabled at 0.3 alpha.
        for(int i = 0; i < diceButtons.size(); i++) {
            Button button = diceButtons.get(i);
            if(enabledButtonsIds.contains(button.getId())) {
                button.setAlpha(1.0f);
                button.setEnabled(true);
            } else {
                button.setAlpha(0.3f);
                button.setEnabled(false);
            }
        }

        // INVISIBLE rather than GONE keeps the delete button's space in the layout, so nothing
        // reflows as text appears or disappears.
        if(displayText.trim().length() == 0) {
            deleteButton.setVisibility(View.INVISIBLE);
            clearButton.setEnabled(false);
            clearButton.setImageAlpha(50);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            clearButton.setEnabled(true);
            clearButton.setImageAlpha(221);
        }

        // An invalid but non-empty expression leaves clear enabled on a grey background while roll
        // and save are disabled; for a valid one, enableActions runs last and raises the clear
        // icon from 221 to full 255 alpha.
        if(!diceInput.isValid()){
            rollButton.setBackgroundColor(getResources().getColor(R.color.grey));
            rollButton.setEnabled(false);

            clearButton.setBackgroundColor(getResources().getColor(R.color.disabled_grey));

            saveFavoriteButton.setEnabled(false);
            saveFavoriteButton.setBackgroundColor(getResources().getColor(R.color.disabled_grey));
            saveFavoriteButton.setImageAlpha(50);
        } else {
            enableActions();
        }
    }

    private void appendInput(String token) {
        try {
            // Only the first key after a roll replaces the expression; the flag is cleared before
            // the token is applied.
            if (replaceInput) {
                replaceInput = false;
                diceInput.setExpression(token);
            } else
                diceInput.appendToken(token);

            updateDisplay(diceInput.getExpression());
        } catch (NumberFormatException ex) {
            replaceInput = false;
            updateDisplay("");
        }
    }

    private void enableActions() {
        // The expression's die colour picks one ripple background that roll, clear and save all
        // share, so the actions match the dice being rolled.
        int buttonBackground = RippleDrawableMapper.rippleDrawableForColor(diceInput.getDieColor());

        rollButton.setEnabled(true);
        rollButton.setBackgroundResource(buttonBackground);
        rollButton.setAlpha(1.0f);

        clearButton.setEnabled(true);
        clearButton.setBackgroundResource(buttonBackground);
        clearButton.setImageAlpha(255);

        saveFavoriteButton.setEnabled(true);
        saveFavoriteButton.setBackgroundResource(buttonBackground);
        saveFavoriteButton.setImageAlpha(255);
    }

    @Override
    public void onClick(View v) {
        // Each die and digit key sends the token printed on it.
        switch(v.getId()) {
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
            case R.id.button9:
                appendInput("9");
                break;
            case R.id.button8:
                appendInput("8");
                break;
            case R.id.button7:
                appendInput("7");
                break;
            case R.id.button6:
                appendInput("6");
                break;
            case R.id.button5:
                appendInput("5");
                break;
            case R.id.button4:
                appendInput("4");
                break;
            case R.id.button3:
                appendInput("3");
                break;
            case R.id.button2:
                appendInput("2");
                break;
            case R.id.button1:
                appendInput("1");
                break;
            case R.id.button0:
                replaceInput = false;
                appendInput("0");
                break;
            case R.id.buttonPlus:
                replaceInput = false;
                appendInput("+");
                break;
            case R.id.buttonMinus:
                replaceInput = false;
                appendInput("-");
                break;
            case R.id.buttonDelete:
                replaceInput = false;
                // Delete removes one token from the shared expression, then redraws from what
                // remains.
                diceInput.removeLastToken();
                updateDisplay(diceInput.getExpression());
                break;
            case R.id.buttonClear:
                replaceInput = false;
                // Clearing goes through updateDisplay with an empty string, which also resets the
                // shared expression and greys out roll and save.
                updateDisplay("");
                break;
            case R.id.buttonRoll:
                roll();
                break;
            case R.id.buttonSaveFavorite:
                showSaveFavoriteDialog();
                break;
        }
    }
}
