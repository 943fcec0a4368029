/*
 * Tracks the dice-roll text a user builds one key at a time. After every change it decides which
 * keypad buttons may come next, whether the text can be rolled, and how to describe it in English.
 * Key presses arrive through appendToken and removeLastToken, and both end in setExpression. That
 * method classifies the ending of the text and fills the button list; when the ending is rollable
 * it runs tokenize and buildDice to turn the text into DiceRoll entries, then updateDescription.
 * buildResult later rolls those entries and folds them into a total, while the zeroAllowed flag
 * carries state between key presses.
 */
package com.zensatia.critdice;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Represents the string typed by the user to configure a dice roll
public class DiceExpression
{
    /**
     * Roll produced by the most recent buildResult call; it stays null until the first roll, and
     * getResult hands it back as is.
     */
    private RollResult result;
    /**
     * Current text, always stored trimmed; it starts empty, so setExpression("") on a new instance
     * returns at its unchanged-text check.
     */
    private String expression = "";
    private String description = "";
    /**
     * True when the text ends in a rollable form and every DiceRoll built from it reports isValid;
     * it gates the Roll and Save Favorite buttons.
     */
    private boolean valid;
    /**
     * Set after a bare "d" so that 0 may be typed inside custom die sides. Branches that leave it
     * alone keep the previous value, so typing "d", "1", "0" keeps it true through "d1" and "d10"
     * can follow.
     */
    private boolean zeroAllowed;
    /**
     * Resource ids of the keys that may be pressed next; cleared and refilled by every
     * setExpression call that gets past the unchanged-text check.
     */
    private List<Integer> buttons = new ArrayList<Integer>();
    /**
     * DiceRoll entries from the last parse that passed the ending check; null until then, and left
     * as it was while later text does not pass.
     */
    private List<DiceRoll> dice;

    /**
     * Keys that begin a new die, offered wherever a die may start.
     */
    private static List<Integer> diceButtonIds = Arrays.asList(
            R.id.buttonD100, R.id.buttonD20, R.id.buttonD12,
            R.id.buttonD10, R.id.buttonD8, R.id.buttonD6,
            R.id.buttonD4, R.id.buttonD3, R.id.buttonD2,
            R.id.buttonDF, R.id.buttonDN);
    /**
     * Includes the 0 key, so it is used only where a number is already in progress, such as a
     * trailing number or a threshold value.
     */
    private static List<Integer> numberButtonIds = Arrays.asList(
            R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button0);
    /**
     * The same digits without 0, offered where a number would start, which keeps 0 off the keypad
     * at that point.
     */
    private static List<Integer> digitButtonIds = Arrays.asList(
            R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9);

    @Override
    public Object clone()
    {
        // Returns a new DiceExpression built from the same text through copy, not a field-by-field
        // duplicate.
        return this.copy();
    }

    public DiceExpression()
    {
    }

    public DiceExpression(String expression)
    {
        setExpression(expression);
    }

    public DiceExpression copy()
    {
        // Only the text carries over: the copy recomputes buttons, validity and dice through
        // setExpression, has no result, and has zeroAllowed false unless its text ends in a bare
        // "d".
        return new DiceExpression(this.expression);
    }

    /**
     * True only for the nine standard dice at the very end; custom sides such as "d7" do not
     * count. appendToken uses it to decide whether a digit starts a new "+" term.
     */
    private boolean endsWithSimpleDie()
    {
        return expression.endsWith("d100") ||
                expression.endsWith("d20") ||
                expression.endsWith("d12") ||
                expression.endsWith("d10") ||
                expression.endsWith("d8") ||
                expression.endsWith("d6") ||
                expression.endsWith("d4") ||
                expression.endsWith("d3") ||
                expression.endsWith("d2");
    }

    private boolean endsWithDieSides()
    {
        return endsWithDieSides(expression);
    }

    /**
     * Scans from the end over a run of digits and returns true only when the run is directly
     * preceded by 'd'. "3d12" reads 2, 1, then 'd' and returns true; "3+12" stops at '+' and
     * returns false; "12" runs out of characters and returns false; text shorter than two
     * characters returns false.
     */
    private boolean endsWithDieSides(String expression)
    {
        boolean endsWithnN = false;
        if (expression.length() >= 2)
        {
            // The last character must be a digit
            char current = expression.charAt(expression.length() - 1);

            int pos = expression.length() - 1;
            boolean isDigit = isDigitChar(current);

            // All consecutive characters should be numbers
            // until we see the 'd'
            while (isDigit && !endsWithnN && pos >= 0)
            {
                // The first pass rereads the last character itself; the loop ends at the first
                // non-digit or once pos passes the start.
                current = expression.charAt(pos);
                isDigit = isDigitChar(current);

                if (!isDigit)
                {
                    if (current == 'd')
                    {
                        endsWithnN = true;
                    }
                    else
                    {
                        endsWithnN = false;
                    }
                }
                pos--;
            }
        }
        return endsWithnN;
    }

    /**
     * Matches text ending in a digit, a ≤ or ≥ sign and a number, such as "4d6≥5", as long as that
     * last number is short enough.
     */
    private boolean endsWithThreshold()
    {
        return (expression.matches("^.*\\d≤\\d+$") ||
                expression.matches("^.*\\d≥\\d+$"))
                && hasShortTrailingNumber();
    }

    /**
     * Any run of trailing digits, under the same length limit. The regex runs first, so
     * hasShortTrailingNumber only ever sees non-empty text whose last character is a digit.
     */
    private boolean endsWithNumber()
    {
        return expression.matches("^.*\\d+$") && hasShortTrailingNumber();
    }

    // Returns true if the trailing number (with the character before it) is shorter than 8 characters
    private boolean hasShortTrailingNumber()
    {
        boolean shortTrailingNumber = false;
        // Walks back to the first non-digit, which stays in the substring, so six digits are
        // allowed after another character. "d6+123456" gives "+123456" (7 characters) and passes,
        // while "d6+1234567" gives 8 and fails. All-digit text stops at index 0 instead, so
        // "1234567" passes with seven digits.
        int pos = expression.length() - 1;
        char last = expression.charAt(pos);
        while (isDigitChar(last) && pos > 0)
        {
            pos--;
            last = expression.charAt(pos);
        }

        int startPos = pos < 0 ? 0 : pos;
        String trailingNumber = expression.substring(startPos);
        if (trailingNumber.length() < 8)
        {
            shortTrailingNumber = true;
        }
        return shortTrailingNumber;
    }

    public String getDescription()
    {
        return description;
    }

    public RollResult getResult()
    {
        return result;
    }

    public String getExpression()
    {
        return expression;
    }

    /**
     * Classifies the trimmed text by its ending, in a fixed order where the first match wins, and
     * from that sets buttons, zeroAllowed and a provisional valid flag. If the flag survives, it
     * then builds the dice and the description. The die-sides test must come before the
     * plain-number test because "2d6" also ends in digits. The threshold test comes before it for
     * the same reason, since "4d6≥5" ends in digits too.
     */
    public void setExpression(String expression)
    {
        // Localized modifier symbols, looked up on every call; the suffix checks below compare
        // against them.
        MainActivity main = MainActivity.getInstance();
        String keepHighest = main.getString(R.string.keep_highest);
        String keepLowest = main.getString(R.string.keep_lowest);
        String excludeHighest = main.getString(R.string.exclude_highest);
        String excludeLowest = main.getString(R.string.exclude_lowest);
        String reroll = main.getString(R.string.reroll);
        String rerollOnce = main.getString(R.string.reroll_once);
        String countFailures = main.getString(R.string.count_failures);
        String pentrate = main.getString(R.string.pentrate);

        if (this.expression.equals(expression))
        {
            // Bail if nothing has changed
            return;
        }

        // Reset first; only the rollable branches below set it back to true.
        valid = false;

        // With a null argument the previous text is kept and reclassified, because null never
        // equals the stored text above.
        if (expression != null)
        {
            this.expression = expression.trim();
        }
        buttons.clear();

        // Empty text: only a die or a non-zero digit can start an expression.
        if (this.expression.trim().length() == 0)
        {
            zeroAllowed = false;
            buttons.addAll(diceButtonIds);
            buttons.addAll(digitButtonIds);
        }
        else if (endsWithDieSides())
        {
            // Text ending in die sides such as "2d6" or "d13" is rollable and accepts every
            // modifier, another die, an operator, or digits.
            buttons.add(R.id.buttonPlus);
            buttons.add(R.id.buttonMinus);
            buttons.add(R.id.buttonKeepHighest);
            buttons.add(R.id.buttonKeepLowest);
            buttons.add(R.id.buttonExcludeHighest);
            buttons.add(R.id.buttonExcludeLowest);
            buttons.add(R.id.buttonReroll);
            buttons.add(R.id.buttonRerollOnce);
            buttons.add(R.id.buttonExplode);
            buttons.add(R.id.buttonCompound);
            buttons.add(R.id.buttonPenetrate);
            buttons.add(R.id.buttonLessThan);
            buttons.add(R.id.buttonGreaterThan);
            buttons.addAll(diceButtonIds);
            buttons.addAll(digitButtonIds);
            // 0 is offered only while custom sides are typed after a bare "d", as in "d1" to
            // "d10". After a standard die key the flag is off, so appendToken turns a digit into a
            // new "+" term instead.
            if (zeroAllowed)
            {
                buttons.add(R.id.button0);
            }
            valid = true;
        }
        else if (this.expression.endsWith("d"))
        {
            // this is different from endsWithDieSides()
            // because we could have typed a number
            // followed by 'd'
            zeroAllowed = true;
            buttons.addAll(digitButtonIds);
        }
        else if (this.expression.endsWith("dF"))
        {
            // Fate dice take only an operator next; no sides, digits or modifiers are offered
            // after them.
            zeroAllowed = false;
            buttons.add(R.id.buttonPlus);
            buttons.add(R.id.buttonMinus);
            valid = true;
        }
        else if (endsWithThreshold())
        {
            // A finished threshold such as "4d6≥5" can grow its number, including 0 since a digit
            // is already there, or add a failure count.
            buttons.addAll(numberButtonIds);
            buttons.add(R.id.buttonPlus);
            buttons.add(R.id.buttonMinus);
            buttons.add(R.id.buttonCountFailures);
            zeroAllowed = false;
            valid = true;
        }
        else if (endsWithNumber())
        {
            // A plain trailing number is either a constant or a die count waiting for its die;
            // zeroAllowed is left as it was.
            buttons.add(R.id.buttonPlus);
            buttons.add(R.id.buttonMinus);
            buttons.addAll(diceButtonIds);
            buttons.addAll(numberButtonIds);
            valid = true;
        }
        else if (this.expression.endsWith("+") || this.expression.endsWith("-"))
        {
            // After an operator a new term must start, so neither 0 nor a modifier is offered.
            buttons.addAll(diceButtonIds);
            buttons.addAll(digitButtonIds);
            zeroAllowed = false;
        }
        else if (this.expression.endsWith("≤") || this.expression.endsWith("≥"))
        {
            // A comparison sign needs its number next.
            buttons.addAll(digitButtonIds);
            zeroAllowed = false;
        }
        else if (this.expression.endsWith(countFailures))
        {
            // The failure marker takes a number or a ≤/≥ sign next; buildDice folds either form
            // into the preceding die.
            buttons.addAll(digitButtonIds);
            buttons.add(R.id.buttonLessThan);
            buttons.add(R.id.buttonGreaterThan);
            zeroAllowed = false;
        }
        else if (this.expression.endsWith(keepHighest) ||
                this.expression.endsWith(keepLowest) ||
                this.expression.endsWith(excludeHighest) ||
                this.expression.endsWith(excludeLowest))
        {
            // Keep and drop markers are rollable without a count; updateDescription then reads
            // them as applying to one roll.
            buttons.addAll(digitButtonIds);
            buttons.add(R.id.buttonPlus);
            buttons.add(R.id.buttonMinus);
            zeroAllowed = false;
            valid = true;
        }
        else if (this.expression.endsWith(reroll) || this.expression.endsWith(rerollOnce))
        {
            // Reroll markers are rollable alone; updateDescription then describes a reroll on 1.
            buttons.add(R.id.buttonPlus);
            buttons.add(R.id.buttonMinus);
            buttons.addAll(digitButtonIds);
            buttons.add(R.id.buttonLessThan);
            buttons.add(R.id.buttonGreaterThan);
            zeroAllowed = false;
            valid = true;
        }
        else if (this.expression.endsWith("!!") || this.expression.endsWith("!") || this.expression.endsWith(pentrate))
        {
            // Explode, compound and penetrate markers are rollable alone; without a number,
            // updateDescription takes the trigger from the die's sides.
            buttons.addAll(digitButtonIds);
            buttons.add(R.id.buttonPlus);
            buttons.add(R.id.buttonMinus);
            buttons.add(R.id.buttonLessThan);
            buttons.add(R.id.buttonGreaterThan);
            zeroAllowed = false;
            valid = true;
        }
        else
        {
            // Unrecognized input
            valid = false;
            // Any ending not matched above leaves only the editing keys. This includes a trailing
            // number rejected by hasShortTrailingNumber, which fails both number tests above.
            buttons.clear();
            buttons.add(R.id.buttonDelete);
            buttons.add(R.id.buttonClear);
        }

        // Delete and Clear accompany any non-empty text, which removeLastToken relies on. With
        // empty text the description is cleared here, because updateDescription will not run.
        if (this.expression.trim().length() > 0)
        {
            buttons.add(R.id.buttonDelete);
            buttons.add(R.id.buttonClear);
        }
        else
        {
            // There's nothing there - backspace doesn't make any sense here
            zeroAllowed = false;
            description = "";
        }

        if (valid)
        {
            // The branch choice only checked the ending; the full parse can still reject the text
            // when any DiceRoll reports itself invalid.
            dice = buildDice();
            for (int i = 0; i < dice.size(); i++)
            {
                if (!dice.get(i).isValid())
                {
                    valid = false;
                    break;
                }
            }

            if (valid)
            {
                // Allow dice to be rolled
                buttons.add(R.id.buttonRoll);
                buttons.add(R.id.buttonSaveFavorite);
            }
            // This runs whenever the ending looked rollable, so a DiceRoll rejection produces the
            // invalid-input text. Endings that never looked rollable skip it and keep the previous
            // description.
            updateDescription();
        }
    }

    /**
     * Applies one key press. Pressing the die already at the end raises its count instead of
     * appending. Pressing a die after complete die sides inserts "+", and a digit right after a
     * standard die also starts a "+" term. Everything else is appended as given.
     */
    public void appendToken(String token)
    {
        String expression = this.expression;
        switch (token)
        {
            case "d100":
            case "d20":
            case "d12":
            case "d10":
            case "d8":
            case "d6":
            case "d4":
            case "d3":
            case "d2":
            case "dF":
            case "d":
                // A die key ends any custom sides being typed; a bare "d" sets this again below.
                zeroAllowed = false;
                // Repeated die key: "d6" becomes "2d6", "3d6" becomes "4d6", and "1+d6" becomes
                // "1+2d6".
                if (expression.endsWith(token))
                {
                    if (expression.equals(token))
                    {
                        setExpression("2" + token);
                    }
                    else
                    {
                        // Both indexes start at the character just left of the die token.
                        // prefixPos walks left over the count's digits while endNumPos stays on
                        // its last digit.
                        int prefixPos = expression.length() - token.length() - 1;
                        int endNumPos = expression.length() - token.length() - 1;
                        boolean foundDigit = false;

                        for (int i = expression.length() - token.length() - 1; i >= 0; i--)
                        {
                            char ancient = expression.charAt(i);
                            if (isDigitChar(ancient))
                            {
                                foundDigit = true;
                                prefixPos--;
                            }
                            else
                            {
                                break;
                            }
                        }
                        // The loop leaves prefixPos one left of the first digit, and this moves it
                        // back onto it. For "13d6" both start at 1, the loop visits '3' and '1' to
                        // reach -1, and the increment gives 0, so the digits are "13" and the
                        // result is "14d6".
                        prefixPos++;

                        // Get the number to the left of token and increment it by 1
                        if (foundDigit && endNumPos >= prefixPos)
                        {
                            String beforeNumber = "";
                            if (prefixPos > 0)
                            {
                                beforeNumber = expression.substring(0, prefixPos);
                            }
                            String diceType = expression.substring(endNumPos + 1);
                            String digits = expression.substring(prefixPos, endNumPos + 1);
                            // Incrementing the count as a number rather than as text carries
                            // across digits, so "9d6" becomes "10d6".
                            Integer number = Integer.valueOf(digits);
                            number++;
                            String value = number.toString();
                            setExpression(beforeNumber + value + diceType);
                        }
                        else
                        {
                            // Just append 2 then
                            setExpression(expression.substring(0, expression.length() - token.length()) + "2" + token);
                        }
                    }
                    return;
                }
                else if (endsWithDieSides())
                {
                    // A different die after complete sides becomes a new term: "2d6" plus d8 gives
                    // "2d6+d8". Custom sides work the same way, so "d7" plus d6 gives "d7+d6".
                    setExpression(expression + "+" + token);
                    return;
                }

                // Otherwise the die attaches to what is already there, such as a count ("3" to
                // "3d6") or an operator ("2+" to "2+d6").
                setExpression(expression + token);
                return;

            default:
                // Only standard dice trigger the automatic "+"; after custom sides such as "d7", a
                // digit extends the sides and gives "d73".
                if (endsWithSimpleDie())
                {
                    // Add a '+' before the number
                    if (token.matches("^\\d*$") && !zeroAllowed)
                    {
                        // "2d6" followed by 5 gives "2d6+5". When zeroAllowed is set, as after
                        // typing "d" then "2" to reach "d2", a digit extends the sides instead, so
                        // 0 gives "d20". The digit pattern also matches an empty token.
                        setExpression(expression + "+" + token);
                    }
                    else
                    {
                        // Non-digit tokens, such as modifier markers, attach directly to the die.
                        setExpression(expression + token);
                    }
                    return;
                }
        }

        setExpression(expression + token);
    }

    /**
     * Deletes one key's worth of text: a whole standard-die or dF suffix, or else one character.
     * Custom sides, numbers and markers therefore shrink one character at a time. The text must be
     * non-empty, which matches Delete being offered only then.
     */
    public void removeLastToken()
    {
        if (expression.endsWith("d100"))
        {
            setExpression(expression.substring(0, expression.length() - 4));
        }
        else if (expression.endsWith("d20") ||
                expression.endsWith("d12") ||
                expression.endsWith("d10"))
        {
            setExpression(expression.substring(0, expression.length() - 3));
        }
        else if (expression.endsWith("d8") ||
                expression.endsWith("d6") ||
                expression.endsWith("d4") ||
                expression.endsWith("d3") ||
                expression.endsWith("d2") ||
                expression.endsWith("dF"))
        {
            setExpression(expression.substring(0, expression.length() - 2));
        }
        else
        {
            // Removing from "5d7" leaves "5d", which setExpression treats as waiting for sides and
            // so sets zeroAllowed.
            setExpression(expression.substring(0, expression.length() - 1));
        }
    }

    public boolean isValid()
    {
        return valid;
    }

    /**
     * Reports whether the text uses anything beyond plain dice arithmetic: any localized modifier,
     * an explode marker, a comparison sign, or a die whose DiceRoll calls itself nonstandard.
     */
    public boolean hasModifier()
    {
        boolean hasModifier = false;
        if (expression != null && expression.length() > 0)
        {
            MainActivity main = MainActivity.getInstance();
            String keepHighest = main.getString(R.string.keep_highest);
            String keepLowest = main.getString(R.string.keep_lowest);
            String excludeHighest = main.getString(R.string.exclude_highest);
            String excludeLowest = main.getString(R.string.exclude_lowest);
            String reroll = main.getString(R.string.reroll);
            String rerollOnce = main.getString(R.string.reroll_once);
            String countFailures = main.getString(R.string.count_failures);
            String pentrate = main.getString(R.string.pentrate);
            hasModifier = expression.contains(keepHighest) ||
                    expression.contains(keepLowest) ||
                    expression.contains(excludeHighest) ||
                    expression.contains(excludeLowest) ||
                    expression.contains(reroll) ||
                    expression.contains(rerollOnce) ||
                    expression.contains("!") ||
                    expression.contains(pentrate) ||
                    expression.contains("≤") ||
                    expression.contains("≥") ||
                    expression.contains(countFailures);
        }

        // dice comes from the last parse that passed the ending check and is null before the first
        // one, so this check is skipped until then.
        if (!hasModifier && dice != null)
        {
            // Nonstandard dice also count as modifiers
            for (int i = 0; i < dice.size(); i++)
            {
                if (dice.get(i).isNonStandard())
                {
                    return true;
                }
            }
        }
        return hasModifier;
    }

    /**
     * Returns the live list, which each setExpression call that gets past the unchanged-text check
     * clears and refills.
     */
    public List<Integer> getButtons()
    {
        return buttons;
    }

    /**
     * Picks the colour of the first die: brown for fate, and grey for nonstandard dice or unlisted
     * side counts. Otherwise the colour is paired by index with the side count. Grey is also used
     * while zeroAllowed is set, that is, while custom sides are being typed.
     */
    public int getDieColor()
    {
        // Parallel lists: a side count's index in shapes selects the colour at the same index, so
        // 6 at index 5 maps to deep_orange and 20 at index 1 to blue.
        List<Integer> shapes = Arrays.asList(100, 20, 12, 10, 8, 6, 4, 3, 2);
        List<Integer> colors = Arrays.asList(R.color.blue_grey, R.color.blue,
                R.color.teal, R.color.light_green,
                R.color.amber, R.color.deep_orange, R.color.red900,
                R.color.deep_purple, R.color.indigo);

        // Reads dice, so a parse must have happened first.
        if (!zeroAllowed)
        {
            // The first entry that is fate or a dice expression decides the colour; later dice are
            // never consulted.
            for (int i = 0; i < dice.size(); i++)
            {
                DiceRoll roll = dice.get(i);
                if (roll.isFate())
                {
                    return R.color.brown;
                }
                else if (roll.isDiceExpression())
                {
                    // No +/-
                    if (roll.isNonStandard())
                    {
                        return R.color.grey;
                    }

                    if (shapes.contains(roll.getSides()))
                    {
                        return colors.get(shapes.indexOf(roll.getSides()));
                    }
                    else
                    {
                        // A weird shape
                        break;
                    }
                }
            }

            // Reached when no entry decides, or after an unlisted side count breaks out of the
            // loop.
            return R.color.grey;
        }

        return R.color.grey;
    }

    /**
     * Rolls the parsed dice once and sums them, walking right to left. Each operand's total is
     * held in prev until the operator to its left decides its sign, and the leftmost operand is
     * added after the loop. For entries [2d6, -, c], where c is a constant totalling 3, prev
     * becomes 3, "-" makes total -3, 2d6 then rolls say 7, and the final add gives 4.
     */
    public RollResult buildResult()
    {
        Spanned textList = new SpannableString("");
        int total = 0;
        int prev = 0;
        for (int i = dice.size() - 1; i >= 0; i--)
        {
            DiceRoll die = dice.get(i);
            String expression = die.getExpression();
            if (expression.equals("+"))
            {
                // Each piece is prepended, so the text ends in left-to-right order even though the
                // walk runs backwards.
                textList = (Spanned)TextUtils.concat("+", textList);
                total += prev;
            }
            else if (expression.equals("-"))
            {
                textList = (Spanned)TextUtils.concat("-", textList);
                total -= prev;
            }
            else
            {
                // Every non-operator entry is rolled anew on each call of this method.
                die.roll();
                prev = die.getTotal();
                textList = (Spanned)TextUtils.concat(die.getResultText(), textList);
            }
        }
        total += prev;

        // Stored so getResult returns this roll. dice must be non-null here, which means a parse
        // has run at least once.
        result = new RollResult(this, total, textList, dice);
        return result;
    }

    private void updateDescription()
    {
        // Builds an English sentence from the tokens in one left-to-right pass. Lookahead through
        // next and nextNext lets a token claim the numbers that belong to it by advancing i, so
        // each number is described once. Text without a 'd' gets an empty description.
        MainActivity main = MainActivity.getInstance();
        String keepHighest = main.getString(R.string.keep_highest);
        String keepLowest = main.getString(R.string.keep_lowest);
        String excludeHighest = main.getString(R.string.exclude_highest);
        String excludeLowest = main.getString(R.string.exclude_lowest);
        String reroll = main.getString(R.string.reroll);
        String rerollOnce = main.getString(R.string.reroll_once);
        String countFailures = main.getString(R.string.count_failures);
        String penetrate = main.getString(R.string.pentrate);

        description = "";
        if (!valid)
        {
            description = main.getString(R.string.invalid_input);
        }
        else if (expression.contains("d"))
        {
            // "2d6+3" tokenizes to [2, d6, +, 3] and reads "Roll 2 d6's and add 3.", while
            // "d6+2d8" reads "Roll a d6 plus 2 d8's.".
            List<String> tokens = tokenize();

            for (int i = 0; i < tokens.size(); i++)
            {
                String token = tokens.get(i);

                // Past the end of the list the neighbours are empty strings. They fail the die
                // patterns but match "^\\d*$", which is why several branches below also test the
                // length.
                String next = "";
                if (i < tokens.size() - 1)
                {
                    next = tokens.get(i + 1);
                }

                String nextNext = "";
                if (i < tokens.size() - 2)
                {
                    nextNext = tokens.get(i + 2);
                }

                String prev = "";
                if (i > 0)
                {
                    prev = tokens.get(i - 1);
                }

                if (token.matches("d\\d*"))
                {
                    // A single die, e.g. "d20"
                    if (description.length() == 0)
                    {
                        description = "Roll a " + token;
                    }
                    else
                    {
                        description += " a " + token;
                    }
                }
                else if (token.equals("dF"))
                {
                    if (description.length() == 0)
                    {
                        description = "Roll a fate/fudge die";
                    }
                    else
                    {
                        description += " a fate/fudge die";
                    }
                }
                else if (token.matches("^\\d*$"))
                {
                    // special cases, like 2 dF = roll 2 fate/fudge dice
                    if (next.matches("d\\d*"))
                    {
                        if (description.length() == 0)
                        {
                            if (token.equals("1"))
                            {
                                description = "Roll a " + next;
                            }
                            else
                            {
                                description = "Roll " + token + " " + next + "'s";
                            }
                        }
                        else
                        {
                            if (token.equals("1"))
                            {
                                description += " a " + next;
                            }
                            else
                            {
                                description += " " + token + " " + next + "'s";
                            }
                        }

                        // Skips the die token that was just described together with its count.
                        i++;
                    }
                    else if (next.equals("dF"))
                    {
                        if (description.length() == 0)
                        {
                            if (token.equals("1"))
                            {
                                description = "Roll a fate/fudge die";
                            }
                            else
                            {
                                description = "Roll " + token + " fate/fudge dice";
                            }
                        }
                        else
                        {
                            if (token.equals("1"))
                            {
                                description += " a fate/fudge die";
                            }
                            else
                            {
                                description += " " + token + " fate/fudge dice";
                            }
                        }

                        i++;
                    }
                    else if (description.length() > 0)
                    {
                        description += " " + token;
                    }
                    else
                    {
                        // A leading constant reads "Take N", so "3+d6" gives "Take 3 and add a
                        // d6.".
                        if (!expression.equals(token))
                        {
                            description += "Take " + token;
                        }
                    }
                }
                else if (token.equals("+"))
                {
                    // An operator says nothing at the very start. The word depends on the token
                    // two ahead: in "d6+2d8" the "+" sees "d8" there and reads "plus", otherwise
                    // it reads "and add". The operand itself is described by the next iteration.
                    if (description.length() > 0)
                    {
                        if (nextNext.matches("d\\d*"))
                        {
                            description += " plus";
                        }
                        else
                        {
                            description += " and add";
                        }
                    }
                }
                else if (token.equals("-"))
                {
                    if (description.length() > 0)
                    {
                        if (nextNext.matches("d\\d*"))
                        {
                            description += " minus";
                        }
                        else
                        {
                            description += " and subtract";
                        }
                    }
                }
                else if (token.equals("≥"))
                {
                    // Opens a parenthesis, so "4d6≥5" reads "(count one success for each roll of 5
                    // or higher)". It is left open when a failure marker follows the number, and
                    // the failure branch closes it.
                    if (next.matches("^\\d*$"))
                    {
                        description += " (count one success for each roll of " + next + " or higher";
                        i++;
                    }
                    // nextNext was read before i moved, so it is the token after the number.
                    if (!nextNext.equals(countFailures))
                    {
                        description += ")";
                    }
                }
                else if (token.equals("≤"))
                {
                    if (next.matches("^\\d*$"))
                    {
                        description += " (count one success for each roll of " + next + " or lower";
                        i++;
                    }
                    if (!nextNext.equals(countFailures))
                    {
                        description += ")";
                    }
                }
                else if (token.equals(countFailures))
                {
                    // Closes the parenthesis opened by a threshold. Three forms are read: a bare
                    // number, or a number after ≥ or ≤, skipping one or two tokens accordingly.
                    if (next.matches("^\\d*$"))
                    {
                        description += " and one failure for each roll of " + next + ")";
                        i++;
                    }
                    else if (next.equals("≥") && nextNext.matches("^\\d*$"))
                    {
                        description += " and one failure for each roll of " + nextNext + " or higher)";
                        i += 2;
                    }
                    else if (next.equals("≤") && nextNext.matches("^\\d*$"))
                    {
                        description += " and one failure for each roll of " + nextNext + " or lower)";
                        i += 2;
                    }
                }
                else if (token.equals("!!"))
                {
                    // The trigger is chosen in order: a number right after the marker, then a ≤/≥
                    // sign with a number, then the sides of the die before it.
                    if (next.length() > 0 && next.matches("^\\d*$"))
                    {
                        description += " (compound every time a " + next + " is rolled)";
                        i++;
                    }
                    else if (prev.length() > 0)
                    {
                        if (next.equals("≥") && nextNext.length() > 0 && nextNext.matches("^\\d*$"))
                        {
                            description += " (compound every time a " + nextNext + " or higher is rolled)";
                            i += 2;
                        }
                        else if (next.equals("≤") && nextNext.length() > 0 && nextNext.matches("^\\d*$"))
                        {
                            description += " (compound every time a " + nextNext + " or lower is rolled)";
                            i += 2;
                        }
                        else
                        {
                            // prev is the die token, so dropping its 'd' gives the sides: "d6"
                            // then "!!" reads "(compound every time a 6 is rolled)".
                            int sides = Integer.parseInt(prev.substring(1));
                            description += " (compound every time a " + sides + " is rolled)";
                        }
                    }
                }
                else if (token.equals(penetrate))
                {
                    // Same trigger order as the compound branch, worded for penetrating
                    // explosions.
                    if (next.length() > 0 && next.matches("^\\d*$"))
                    {
                        description += " (explode with a -1 modifier every time a " + next + " is rolled)";
                        i++;
                    }
                    else if (prev.length() > 0)
                    {
                        if (next.equals("≥") && nextNext.length() > 0 && nextNext.matches("^\\d*$"))
                        {
                            description += " (explode with a -1 modifier every time a " + nextNext + " or higher is rolled)";
                            i += 2;
                        }
                        else if (next.equals("≤") && nextNext.length() > 0 && nextNext.matches("^\\d*$"))
                        {
                            description += " (explode with a -1 modifier every time a " + nextNext + " or lower is rolled)";
                            i += 2;
                        }
                        else
                        {
                            int sides = Integer.parseInt(prev.substring(1));
                            description += " (explode with a -1 modifier every time a " + sides + " is rolled)";
                        }
                    }
                }
                else if (token.equals("!"))
                {
                    // Same trigger order again; for "2d10!" the fallback reads "(explode every
                    // time a 10 is rolled)", since prev is "d10".
                    if (next.length() > 0 && next.matches("^\\d*$"))
                    {
                        description += " (explode every time a " + next + " is rolled)";
                        i++;
                    }
                    else if (prev.length() > 0)
                    {
                        if (next.equals("≥") && nextNext.length() > 0 && nextNext.matches("^\\d*$"))
                        {
                            description += " (explode every time a " + nextNext + " or higher is rolled)";
                            i += 2;
                        }
                        else if (next.equals("≤") && nextNext.length() > 0 && nextNext.matches("^\\d*$"))
                        {
                            description += " (explode every time a " + nextNext + " or lower is rolled)";
                            i += 2;
                        }
                        else
                        {
                            int sides = Integer.parseInt(prev.substring(1));
                            description += " (explode every time a " + sides + " is rolled)";
                        }
                    }
                }
                else if (token.equals(keepHighest))
                {
                    // A count of 1 reads in the singular, and with no count the marker is also
                    // read as one roll.
                    if (next.length() > 0 && next.matches("^\\d*$"))
                    {
                        if (next.equals("1"))
                        {
                            description += " (keep the highest roll)";
                        }
                        else
                        {
                            description += " (keep the " + next + " highest rolls)";
                        }
                        i++;
                    }
                    else
                    {
                        description += " (keep the highest roll)";
                    }
                }
                else if (token.equals(keepLowest))
                {
                    if (next.length() > 0 && next.matches("^\\d*$"))
                    {
                        if (next.equals("1"))
                        {
                            description += " (keep the lowest roll)";
                        }
                        else
                        {
                            description += " (keep the " + next + " lowest rolls)";
                        }
                        i++;
                    }
                    else
                    {
                        description += " (keep the lowest roll)";
                    }
                }
                else if (token.equals(excludeHighest))
                {
                    if (next.length() > 0 && next.matches("^\\d*$"))
                    {
                        if (next.equals("1"))
                        {
                            description += " (drop the highest roll)";
                        }
                        else
                        {
                            description += " (drop the " + next + " highest rolls)";
                        }
                        i++;
                    }
                    else
                    {
                        description += " (drop the highest roll)";
                    }
                }
                else if (token.equals(excludeLowest))
                {
                    if (next.length() > 0 && next.matches("^\\d*$"))
                    {
                        if (next.equals("1"))
                        {
                            description += " (drop the lowest roll)";
                        }
                        else
                        {
                            description += " (drop the " + next + " lowest rolls)";
                        }
                        i++;
                    }
                    else
                    {
                        description += " (drop the lowest roll)";
                    }
                }
                else if (token.equals(reroll))
                {
                    // Unlike the explode branches, the comparison form is checked before a bare
                    // number, and no number means a reroll on 1.
                    if (next.equals("≥") && nextNext.length() > 0 && nextNext.matches("^\\d*$"))
                    {
                        description += " (reroll every time a " + nextNext + " or higher is rolled)";
                        i += 2;
                    }
                    else if (next.equals("≤") && nextNext.length() > 0 && nextNext.matches("^\\d*$"))
                    {
                        description += " (reroll every time a " + nextNext + " or lower is rolled)";
                        i += 2;
                    }
                    else if (next.length() > 0 && next.matches("^\\d*$"))
                    {
                        description += " (reroll every time a " + next + " is rolled)";
                        i++;
                    }
                    else
                    {
                        description += " (reroll every time a 1 is rolled)";
                    }
                }
                else if (token.equals(rerollOnce))
                {
                    if (next.equals("≥") && nextNext.length() > 0 && nextNext.matches("^\\d*$"))
                    {
                        description += " (reroll once per die if a " + nextNext + " or higher is rolled)";
                        i += 2;
                    }
                    else if (next.equals("≤") && nextNext.length() > 0 && nextNext.matches("^\\d*$"))
                    {
                        description += " (reroll once per die if a " + nextNext + " or lower is rolled)";
                        i += 2;
                    }
                    else if (next.length() > 0 && next.matches("^\\d*$"))
                    {
                        description += " (reroll once per die if a " + next + " is rolled)";
                        i++;
                    }
                    else
                    {
                        description += " (reroll once per die if a 1 is rolled)";
                    }
                }
            }

            // A period is added only when something was written.
            if (description.length() > 0)
            {
                description += ".";
            }
        }
    }

    // Splits the expression into tokens: numbers, dice, operators and modifiers
    private List<String> tokenize()
    {
        // Consumes the text from its end and puts each token at the front of the list, so the list
        // ends up in reading order. "2d6+3" discovers 3, "+", "d6" and 2 in that order, giving [2,
        // d6, +, 3].
        MainActivity main = MainActivity.getInstance();
        String pentrate = main.getString(R.string.pentrate);

        String expression = this.expression;
        List<String> diceExpressions = new ArrayList<String>();
        int number = 0;
        int placeValue = 1;

        while (expression.length() > 0)
        {
            // A number gathered by the digit branch is flushed at the start of the next pass,
            // before the next token goes in front of it, which keeps the order right.
            if (number != 0)
            {
                diceExpressions.add(0, String.valueOf(number));
                number = 0;
                placeValue = 1;
            }

            if (endsWithDieSides(expression))
            {
                // 100 is the character code of 'd'
                int last = expression.lastIndexOf(100);
                // Die sides are taken whole from the last 'd', so digits after a 'd' never reach
                // the number branch; the count before the 'd' is read on a later pass.
                String die = expression.substring(last);
                diceExpressions.add(0, die);
                expression = expression.substring(0, last);
            }
            else if (expression.endsWith("dF") || expression.endsWith("!!") || expression.endsWith(pentrate))
            {
                // These suffixes are split off as their last two characters.
                diceExpressions.add(0, expression.substring(expression.length() - 2));
                expression = expression.substring(0, expression.length() - 2);
            }
            else if (expression.matches("^.*\\d+$"))
            {
                // Reads trailing digits right to left with a growing place value: for "+23", 3
                // counts 3 and 2 counts 20, giving 23.
                while (expression.matches("^.*\\d+$"))
                {
                    String digit = expression.substring(expression.length() - 1);
                    number += Integer.parseInt(digit) * placeValue;
                    placeValue *= 10;
                    expression = expression.substring(0, expression.length() - 1);
                }
            }
            else
            {
                // Any other character becomes a one-character token, which is how "+", "-", "!",
                // "≤" and "≥" are split off.
                diceExpressions.add(0, expression.substring(expression.length() - 1));
                expression = expression.substring(0, expression.length() - 1);
            }
        }

        // The leading number, if there is one, has no later pass to flush it.
        if (number != 0)
        {
            diceExpressions.add(0, String.valueOf(number));
        }

        return diceExpressions;
    }

    // Gather a list of all dice to roll
    // e.g. take 4d6, keep the highest 3 -> [ 4d6kh3 ]
    private List<DiceRoll> buildDice()
    {
        // Turns tokens into DiceRoll entries. Dice, constants and operators each get an entry, and
        // a count merges with the die after it. Each modifier token is folded into the expression
        // of the last entry, which is replaced by a new DiceRoll, so [4, d6, ≥, 5] becomes the
        // single entry "4d6≥5".
        MainActivity main = MainActivity.getInstance();
        String keepHighest = main.getString(R.string.keep_highest);
        String keepLowest = main.getString(R.string.keep_lowest);
        String excludeHighest = main.getString(R.string.exclude_highest);
        String excludeLowest = main.getString(R.string.exclude_lowest);
        String reroll = main.getString(R.string.reroll);
        String rerollOnce = main.getString(R.string.reroll_once);
        String countFailures = main.getString(R.string.count_failures);
        String pentrate = main.getString(R.string.pentrate);

        List<DiceRoll> dice = new ArrayList<DiceRoll>();

        List<String> tokens = tokenize();

        for (int i = 0; i < tokens.size(); i++)
        {
            String token = tokens.get(i);

            String next = "";
            if (i < tokens.size() - 1)
            {
                next = tokens.get(i + 1);
            }

            String nextNext = "";
            if (i < tokens.size() - 2)
            {
                nextNext = tokens.get(i + 2);
            }

            String prev = "";
            if (i > 0)
            {
                prev = tokens.get(i - 1);
            }

            if (token.matches("d\\d*") || token.equals("dF"))
            {
                dice.add(new DiceRoll(token));
            }
            else if (token.matches("^\\d*$"))
            {
                // special cases, like 2 dF = roll 2 fate/fudge dice
                if (next.matches("d\\d*") || next.equals("dF"))
                {
                    // Count and die become one entry such as "2dF", and the die token is skipped.
                    dice.add(new DiceRoll(token + next));
                    i++;
                }
                else
                {
                    dice.add(new DiceRoll(token));
                }
            }
            else if (token.equals("+"))
            {
                dice.add(new DiceRoll(token));
            }
            else if (token.equals("-"))
            {
                dice.add(new DiceRoll(token));
            }
            else if (token.equals("≥") || token.equals("≤"))
            {
                // A comparison followed by a number extends the last entry; a comparison with no
                // number after it adds nothing.
                if (next.matches("^\\d*$"))
                {
                    // Every modifier branch reads the last entry, so it relies on an entry
                    // existing before the modifier token.
                    DiceRoll die = dice.get(dice.size() - 1);
                    dice.set(dice.size() - 1, new DiceRoll(die.getExpression() + token + next));
                    i++;
                }
            }
            else if (token.equals(countFailures))
            {
                if (next.matches("^\\d*$"))
                {
                    // simple case for "count failures 7"
                    DiceRoll die = dice.get(dice.size() - 1);
                    // The marker and its number are appended to the entry that already carries the
                    // success threshold.
                    die = new DiceRoll(die.getExpression() + token + next);
                    dice.set(dice.size() - 1, die);
                    i++;
                }
                else if ((next.equals("≥") || next.equals("≤")) && nextNext.matches("^\\d*$"))
                {
                    // more complex case for "count failures ≤ 7"
                    DiceRoll die = dice.get(dice.size() - 1);
                    die = new DiceRoll(die.getExpression() + token + next + nextNext);
                    dice.set(dice.size() - 1, die);
                    i += 2;
                }
            }
            else if (token.equals("!!") || token.equals(pentrate) || token.equals("!"))
            {
                // A number right after the marker is taken as its trigger; otherwise a comparison
                // and number, or the bare marker when some token precedes it.
                if (next.length() > 0 && next.matches("^\\d*$"))
                {
                    DiceRoll die = dice.get(dice.size() - 1);
                    die = new DiceRoll(die.getExpression() + token + next);
                    dice.set(dice.size() - 1, die);
                    i++;
                }
                else if (prev.length() > 0)
                {
                    if ((next.equals("≥") || next.equals("≤")) && nextNext.length() > 0 && nextNext.matches("^\\d*$"))
                    {
                        DiceRoll die = dice.get(dice.size() - 1);
                        die = new DiceRoll(die.getExpression() + token + next + nextNext);
                        dice.set(dice.size() - 1, die);
                        i += 2;
                    }
                    else
                    {
                        // No trigger was given, so only the marker is appended.
                        DiceRoll die = dice.get(dice.size() - 1);
                        die = new DiceRoll(die.getExpression() + token);
                        dice.set(dice.size() - 1, die);
                    }
                }
            }
            else if (token.equals(keepHighest) ||
                    token.equals(keepLowest) ||
                    token.equals(excludeHighest) ||
                    token.equals(excludeLowest))
            {
                // Keep and drop markers take an optional count; without one only the marker is
                // appended.
                if (next.length() > 0 && next.matches("^\\d*$"))
                {
                    DiceRoll die = dice.get(dice.size() - 1);
                    die = new DiceRoll(die.getExpression() + token + next);
                    dice.set(dice.size() - 1, die);
                    i++;
                }
                else
                {
                    DiceRoll die = dice.get(dice.size() - 1);
                    die = new DiceRoll(die.getExpression() + token);
                    dice.set(dice.size() - 1, die);
                }
            }
            else if (token.equals(reroll) || token.equals(rerollOnce))
            {
                // Reroll accepts a comparison and number, a bare number, or nothing, which matches
                // how updateDescription reads the same tokens.
                if ((next.equals("≥") || next.equals("≤")) && nextNext.length() > 0 && nextNext.matches("^\\d*$"))
                {
                    DiceRoll die = dice.get(dice.size() - 1);
                    die = new DiceRoll(die.getExpression() + token + next + nextNext);
                    dice.set(dice.size() - 1, die);
                    i += 2;
                }
                else if (next.length() > 0 && next.matches("^\\d*$"))
                {
                    DiceRoll die = dice.get(dice.size() - 1);
                    die = new DiceRoll(die.getExpression() + token + next);
                    dice.set(dice.size() - 1, die);
                    i++;
                }
                else
                {
                    DiceRoll die = dice.get(dice.size() - 1);
                    die = new DiceRoll(die.getExpression() + token);
                    dice.set(dice.size() - 1, die);
                }
            }
        }

        return dice;
    }

    private boolean isDigitChar(char ch)
    {
        // Accepts ASCII digits only, unlike Character.isDigit, which also accepts digits from
        // other scripts.
        return ch == '0' || ch == '1' || ch == '2' || ch == '3' || ch == '4' ||
                ch == '5' || ch == '6' || ch == '7' || ch == '8' || ch == '9';
    }
}
