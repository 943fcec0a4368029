/*
 * A calculator-style dice keypad: each key press adds a token to a DiceExpression held by the
 * fragment, and the screen is then redrawn from that expression. onCreateView looks up every key,
 * sends all clicks to onClick, and collects the keys whose state follows the expression. onClick
 * maps each key to a token, which is literal text for dice, digits and signs or a string resource
 * for modifiers. appendToken and the delete path both end in updateDisplay, which shows the text,
 * enables only the keys listed by getButtons and shows the expression's description as a hint. The
 * expression belongs to the fragment object rather than its view, so it survives the view being
 * rebuilt, and SelectDiceDialog reads it through getSelector.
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

public class AdvancedDiceFragment extends Fragment implements View.OnClickListener {

    private TextView inputText;
    private TextView hintText;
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
    private Button dfButton;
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

    /**
     * Expression being typed, created once per fragment instance; SelectDiceDialog reads it
     * through getSelector, so it sees whatever the keys have built so far.
     */
    private DiceExpression selector;

    /**
     * Keys that updateDisplay dims or enables by matching their view ids against getButtons; it is
     * empty until onCreateView fills it.
     */
    private List<Button> buttonList;

    /**
     * Public no-argument constructor, as the fragment framework needs one to recreate the
     * fragment; each new instance starts with a fresh, empty expression.
     */
    public AdvancedDiceFragment() {
        selector = new DiceExpression();
        buttonList = new ArrayList<>();
    }

    public DiceExpression getSelector() { return selector; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container, because the caller adds the returned root
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_select_dice_advanced, container, false);

        inputText = (TextView)rootView.findViewById(R.id.textViewInput);
        hintText = (TextView)rootView.findViewById(R.id.textViewHint);
        deleteButton = (ImageButton)rootView.findViewById(R.id.buttonDelete);
        d100Button = (Button)rootView.findViewById(R.id.buttonD100);
        d20Button = (Button)rootView.findViewById(R.id.buttonD20);
        d12Button = (Button)rootView.findViewById(R.id.buttonD12);
        d10Button = (Button)rootView.findViewById(R.id.buttonD10);
        d8Button = (Button)rootView.findViewById(R.id.buttonD8);
        d6Button = (Button)rootView.findViewById(R.id.buttonD6);
        d4Button = (Button)rootView.findViewById(R.id.buttonD4);
        d3Button = (Button)rootView.findViewById(R.id.buttonD3);
        d2Button = (Button)rootView.findViewById(R.id.buttonD2);
        dfButton = (Button)rootView.findViewById(R.id.buttonDF);
        button9 = (Button)rootView.findViewById(R.id.button9);
        button8 = (Button)rootView.findViewById(R.id.button8);
        button7 = (Button)rootView.findViewById(R.id.button7);
        button6 = (Button)rootView.findViewById(R.id.button6);
        button5 = (Button)rootView.findViewById(R.id.button5);
        button4 = (Button)rootView.findViewById(R.id.button4);
        button3 = (Button)rootView.findViewById(R.id.button3);
        button2 = (Button)rootView.findViewById(R.id.button2);
        button1 = (Button)rootView.findViewById(R.id.button1);
        button0 = (Button)rootView.findViewById(R.id.button0);
        plusButton = (Button)rootView.findViewById(R.id.buttonPlus);
        minusButton = (Button)rootView.findViewById(R.id.buttonMinus);
        keepHighestButton = (Button)rootView.findViewById(R.id.buttonKeepHighest);
        keepLowestButton = (Button)rootView.findViewById(R.id.buttonKeepLowest);
        excludeHighestButton = (Button)rootView.findViewById(R.id.buttonExcludeHighest);
        excludeLowestButton = (Button)rootView.findViewById(R.id.buttonExcludeLowest);
        rerollButton = (Button)rootView.findViewById(R.id.buttonReroll);
        rerollOnceButton = (Button)rootView.findViewById(R.id.buttonRerollOnce);
        explodeButton = (Button)rootView.findViewById(R.id.buttonExplode);
        compoundButton = (Button)rootView.findViewById(R.id.buttonCompound);
        penetrateButton = (Button)rootView.findViewById(R.id.buttonPenetrate);
        countFailuresButton = (Button)rootView.findViewById(R.id.buttonCountFailures);
        lessThanButton = (Button)rootView.findViewById(R.id.buttonLessThan);
        greaterThanButton = (Button)rootView.findViewById(R.id.buttonGreaterThan);

        // Every key, delete included, sends its clicks to this fragment's onClick, which tells the
        // keys apart by view id.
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
        dfButton.setOnClickListener(this);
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

        // Delete is left out of this list. Its visibility depends only on whether the expression
        // is empty, not on getButtons. A recreated view replaces the old view's buttons.
        buttonList.clear();
        buttonList.addAll(Arrays.asList(d100Button, d20Button, d12Button, d10Button, d8Button, d6Button, d4Button, d3Button, d2Button, dfButton,
                button9, button8, button7, button6, button5, button4, button3, button2, button1, button0, plusButton, minusButton, keepHighestButton, keepLowestButton,
                excludeHighestButton, excludeLowestButton, rerollButton, rerollOnceButton, explodeButton, compoundButton, penetrateButton, countFailuresButton,
                lessThanButton, greaterThanButton));

        // Hardware volume keys adjust the music stream for the whole host activity, not just this
        // page.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Redraws an already begun expression, complete or not, when the view is recreated. Until
        // the first redraw, keys keep their layout state.
        if (selector.getExpression().length() > 0) {
            updateDisplay(selector.getExpression());
        }

        return rootView;
    }

    /**
     * Single redraw path for the keypad: shows the expression, stores it back into the selector,
     * then works out again which keys are usable and whether delete and the hint apply.
     */
    private void updateDisplay(String expression) {
        String displayText;
        if (expression.length() == 0) {
            // An empty expression is shown as one space rather than as empty text; the trim check
            // further down treats both as empty.
            displayText = " ";
        }
        else {
            displayText = expression;
        }
        inputText.setText(displayText);
        // getButtons below reads the selector, so it has to hold the expression that was just
        // shown before it is asked.
        selector.setExpression(expression);

        // Only the buttons that may follow the current expression stay enabled
        List<Integer> buttonIds = selector.getButtons();
        // Walks every listed key on each redraw, so no key keeps a state left over from an earlier
        // expression.
        for (int index = 0; index < buttonList.size(); index++) {
            Button button = buttonList.get(index);
            // A key is enabled only if its layout id is in the returned list; for example, if
            // getButtons returned only the digit ids, every die and modifier key would fade to 30%
            // opacity and ignore clicks.
            if (buttonIds.contains(button.getId())) {
                button.setAlpha(1.0f);
                button.setEnabled(true);
            }
            else {
                button.setAlpha(0.3f);
                button.setEnabled(false);
            }
        }
        // Trimming turns the one-space display back into empty, so the delete key hides only when
        // nothing has been typed.
        if (displayText.trim().length() == 0) {
            deleteButton.setVisibility(View.INVISIBLE);
            hintText.setText("");
        }
        else {
            deleteButton.setVisibility(View.VISIBLE);
        }
        // Runs in both branches, so the hint always ends up showing the selector's description.
        hintText.setText(selector.getDescription());
    }

    /**
     * DiceExpression decides how the token is applied; the display is then redrawn from what the
     * selector holds afterwards, not from the token itself.
     */
    private void appendToken(String token) {
        selector.appendToken(token);
        updateDisplay(selector.getExpression());
    }

    @Override
    public void onClick(View v) {
        // Dice, digit and sign keys append fixed text, while the modifier keys append whatever
        // their string resources hold.
        switch (v.getId()) {
            case R.id.buttonDelete:
                // Delete drops the last token and redraws; once the expression is empty,
                // updateDisplay hides the delete key.
                selector.removeLastToken();
                updateDisplay(selector.getExpression());
                break;
            case R.id.buttonD100:
                appendToken("d100");
                break;
            case R.id.buttonD20:
                appendToken("d20");
                break;
            case R.id.buttonD12:
                appendToken("d12");
                break;
            case R.id.buttonD10:
                appendToken("d10");
                break;
            case R.id.buttonD8:
                appendToken("d8");
                break;
            case R.id.buttonD6:
                appendToken("d6");
                break;
            case R.id.buttonD4:
                appendToken("d4");
                break;
            case R.id.buttonD3:
                appendToken("d3");
                break;
            case R.id.buttonD2:
                appendToken("d2");
                break;
            case R.id.buttonDF:
                appendToken("dF");
                break;
            case R.id.button9:
                appendToken("9");
                break;
            case R.id.button8:
                appendToken("8");
                break;
            case R.id.button7:
                appendToken("7");
                break;
            case R.id.button6:
                appendToken("6");
                break;
            case R.id.button5:
                appendToken("5");
                break;
            case R.id.button4:
                appendToken("4");
                break;
            case R.id.button3:
                appendToken("3");
                break;
            case R.id.button2:
                appendToken("2");
                break;
            case R.id.button1:
                appendToken("1");
                break;
            case R.id.button0:
                appendToken("0");
                break;
            case R.id.buttonPlus:
                appendToken("+");
                break;
            case R.id.buttonMinus:
                appendToken("-");
                break;
            case R.id.buttonKeepHighest:
                appendToken(getString(R.string.keep_highest));
                break;
            case R.id.buttonKeepLowest:
                appendToken(getString(R.string.keep_lowest));
                break;
            case R.id.buttonExcludeHighest:
                appendToken(getString(R.string.exclude_highest));
                break;
            case R.id.buttonExcludeLowest:
                appendToken(getString(R.string.exclude_lowest));
                break;
            case R.id.buttonReroll:
                appendToken(getString(R.string.reroll));
                break;
            case R.id.buttonRerollOnce:
                appendToken(getString(R.string.reroll_once));
                break;
            case R.id.buttonExplode:
                appendToken(getString(R.string.explode));
                break;
            case R.id.buttonCompound:
                appendToken(getString(R.string.compound));
                break;
            case R.id.buttonPenetrate:
                appendToken(getString(R.string.pentrate));
                break;
            case R.id.buttonCountFailures:
                appendToken(getString(R.string.count_failures));
                break;
            case R.id.buttonLessThan:
                appendToken(getString(R.string.less_or_equal));
                break;
            case R.id.buttonGreaterThan:
                appendToken(getString(R.string.greater_or_equal));
                break;
            // Clicks from any view not handled above are ignored.
            default:
                break;
        }
    }
}
