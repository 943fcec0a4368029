/*
 * Builds a calculator-style keypad for composing a dice expression from dice, digit, plus and
 * minus tokens, and keeps the keypad in step with the expression model. Each key press goes
 * through onClick to appendInput or removeLastToken. Then updateDisplay rewrites the text field,
 * reloads the model from that text, and enables only the keys whose ids the model lists in
 * getButtons. The model outlives the view, so a caller can set it before the view exists, and
 * onCreateView shows it once the buttons are found and registered.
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

/**
 * A fragment that selects an expression to be rolled.
 */
public class SelectDiceFragment extends Fragment implements View.OnClickListener
{
    /**
     * Removes the last token; it is hidden whenever the display is blank instead of being dimmed
     * like the other keys.
     */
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
    private TextView inputText;

    /**
     * The keys whose enabled state follows the expression; the delete button is left out because
     * updateDisplay handles it through visibility instead.
     */
    private List<Button> diceButtons = new ArrayList<>();

    // Holds the current expression.
    private DiceExpression expression = new DiceExpression();

    /**
     * Returns the current expression.
     */
    public DiceExpression getExpression()
    {
        // Returns the live model rather than a copy, so changes made through it, as the pager
        // adapter's constructor makes, are what onCreateView later shows.
        return expression;
    }

    public SelectDiceFragment()
    {
    }

    /**
     * Initialize the view.
     */
    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_select_dice, container, false);

        inputText = (TextView)view.findViewById(R.id.textViewInput);
        deleteButton = (ImageButton)view.findViewById(R.id.buttonDelete);
        d100Button = (Button)view.findViewById(R.id.buttonD100);
        d20Button = (Button)view.findViewById(R.id.buttonD20);
        d12Button = (Button)view.findViewById(R.id.buttonD12);
        d10Button = (Button)view.findViewById(R.id.buttonD10);
        d8Button = (Button)view.findViewById(R.id.buttonD8);
        d6Button = (Button)view.findViewById(R.id.buttonD6);
        d4Button = (Button)view.findViewById(R.id.buttonD4);
        d3Button = (Button)view.findViewById(R.id.buttonD3);
        d2Button = (Button)view.findViewById(R.id.buttonD2);
        digit9Button = (Button)view.findViewById(R.id.button9);
        digit8Button = (Button)view.findViewById(R.id.button8);
        digit7Button = (Button)view.findViewById(R.id.button7);
        digit6Button = (Button)view.findViewById(R.id.button6);
        digit5Button = (Button)view.findViewById(R.id.button5);
        digit4Button = (Button)view.findViewById(R.id.button4);
        digit3Button = (Button)view.findViewById(R.id.button3);
        digit2Button = (Button)view.findViewById(R.id.button2);
        digit1Button = (Button)view.findViewById(R.id.button1);
        digit0Button = (Button)view.findViewById(R.id.button0);
        plusButton = (Button)view.findViewById(R.id.buttonPlus);
        minusButton = (Button)view.findViewById(R.id.buttonMinus);

        // Every key shares this fragment as its listener; onClick tells them apart by view id.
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

        // Buttons checked on every display update; a recreated view replaces the old view's buttons
        diceButtons.clear();
        diceButtons.addAll(Arrays.asList(
            d100Button, d20Button, d12Button, d10Button, d8Button, d6Button, d4Button, d3Button, d2Button,
            digit9Button, digit8Button, digit7Button, digit6Button, digit5Button,
            digit4Button, digit3Button, digit2Button, digit1Button, digit0Button,
            plusButton, minusButton));

        // Lets the device volume keys adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Only a valid expression without a modifier is restored; anything else is replaced by an
        // empty one. Because updateDisplay also writes the value back into the model, the model
        // itself is cleared, not just the text. This must run after diceButtons is filled, or no
        // key state would be set.
        if(expression.isValid() && !expression.hasModifier())
            updateDisplay(expression.getExpression());
        else
            updateDisplay("");

        return(view);
    }

    /**
     * Update all views based on the current expression.
     * @param value The new display value.
     */
    private void updateDisplay(String value)
    {
        // The value is both shown and parsed back into the model, so every caller passes the full
        // expression text, never a piece of it.
        String display = value;

        // An empty value is shown as a single space, so the text view never receives an empty
        // string; the trim check below still treats it as blank.
        if(value.length() == 0)
            display = " ";

        inputText.setText(display);

        // Re-parsing keeps the model equal to the shown text; for appendInput and delete this sets
        // the model to its own current text.
        expression.setExpression(value);

        // Holds view ids, matched against each key's getId below.
        List<Integer> enabledDice = expression.getButtons();

        for(int i = 0; i < diceButtons.size(); i++)
        {
            Button button = diceButtons.get(i);

            // Every key, dice and digits included, follows the expression.
            if(enabledDice.contains(button.getId()))
            {
                button.setAlpha(1.0f);
                button.setEnabled(true);
            }
            else
            {
                // Disabled keys are dimmed to 30% opacity as well as made unclickable.
                button.setAlpha(0.3f);
                button.setEnabled(false);
            }
        }

        // Delete is hidden when there is nothing to remove; for example, after clearing to "" the
        // display is " ", which trims to length 0.
        if(display.trim().length() == 0)
            deleteButton.setVisibility(View.INVISIBLE);
        else
            deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Append the given expression token to the current expression.
     * @param value The expression token.
     */
    private void appendInput(String value)
    {
        // The model decides how the token joins the expression; the display is then rebuilt from
        // the model's text.
        expression.appendToken(value);
        updateDisplay(expression.getExpression());
    }

    /**
     * Perform actions after a control on the view is pressed.
     */
    @Override
    public void onClick(View view)
    {
        // Dice keys append a die token such as "d20", digit keys a single digit, and plus and
        // minus their sign; none of these can fire while updateDisplay has them disabled.
        switch(view.getId())
        {
            case R.id.buttonDelete:
            {
                // Removes the last token from the model, then refreshes the keys and text from
                // what remains.
                expression.removeLastToken();
                updateDisplay(expression.getExpression());
                break;
            }
            case R.id.buttonD100:
            {
                appendInput("d100");
                break;
            }
            case R.id.buttonD20:
            {
                appendInput("d20");
                break;
            }
            case R.id.buttonD12:
            {
                appendInput("d12");
                break;
            }
            case R.id.buttonD10:
            {
                appendInput("d10");
                break;
            }
            case R.id.buttonD8:
            {
                appendInput("d8");
                break;
            }
            case R.id.buttonD6:
            {
                appendInput("d6");
                break;
            }
            case R.id.buttonD4:
            {
                appendInput("d4");
                break;
            }
            case R.id.buttonD3:
            {
                appendInput("d3");
                break;
            }
            case R.id.buttonD2:
            {
                appendInput("d2");
                break;
            }
            case R.id.button9:
            {
                appendInput("9");
                break;
            }
            case R.id.button8:
            {
                appendInput("8");
                break;
            }
            case R.id.button7:
            {
                appendInput("7");
                break;
            }
            case R.id.button6:
            {
                appendInput("6");
                break;
            }
            case R.id.button5:
            {
                appendInput("5");
                break;
            }

            case R.id.button4:
            {
                appendInput("4");
                break;
            }
            case R.id.button3:
            {
                appendInput("3");
                break;
            }
            case R.id.button2:
            {
                appendInput("2");
                break;
            }
            case R.id.button1:
            {
                appendInput("1");
                break;
            }
            case R.id.button0:
            {
                appendInput("0");
                break;
            }
            case R.id.buttonPlus:
            {
                appendInput("+");
                break;
            }
            case R.id.buttonMinus:
            {
                appendInput("-");
                break;
            }
        }
    }
}
