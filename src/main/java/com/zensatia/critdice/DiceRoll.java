/*
 * Parses a dice expression once, when the object is built, into a dice count, sides and modifier
 * flags, then turns them into random results each time roll() is called. parseExpression walks the
 * string with the shared position field, and parseNumber moves that field past each digit run; the
 * settings it leaves in fields are all that roll() reads. roll() resets total and rebuilds rolls
 * and resultText, so getTotal, getResultText and getSoundPath reflect only the latest roll. An
 * expression made only of digits is passed through as a number. A static SecureRandom, created on
 * first use, supplies die values to every instance.
 */
package com.zensatia.critdice;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;

/*
 * Class dealing with the rolling of dice based
 * on dice expressions.
 */

public class DiceRoll
{
    /**
     * Kept as given; copy() rebuilds every parsed setting by parsing this string again.
     */
    private String expression = "";
    /**
     * Sum of the counted dice, or in success mode the number of successes minus failures; keep and
     * exclude modes replace it with the sum of the kept dice.
     */
    private Integer total = 0;
    /**
     * Parse cursor that is both the loop variable of parseExpression and the output of
     * parseNumber, which leaves it on the first character after a number.
     */
    private int position = 0;
    /**
     * Counted die values of the latest roll, in roll order; rerolled dice and, in success mode,
     * dice that are neither success nor failure are left out, and keep or exclude modes drop the
     * values not kept.
     */
    private ArrayList<Integer> rolls = new ArrayList<Integer>();
    /**
     * Null until roll() has run once.
     */
    private Spanned resultText;

    /**
     * Defaults to 1 so an expression such as "d6" rolls one die; only digits at the very start of
     * the expression change it.
     */
    private Integer diceCount = 1;
    private boolean diceExpression = false;
    private boolean nonStandardSides = false;
    private boolean fate = false;
    /**
     * 0 until a 'd' is parsed; fate dice set it to 1.
     */
    private int sides = 0;
    /**
     * Lower bound passed to randomInRange: 1 for normal dice, -1 for fate dice, so fate dice draw
     * from -1 to 1.
     */
    private int sign = 1;

    /**
     * Set only by a ≤ or ≥ threshold parsed when failures are not being counted and no reroll or
     * explosion flag is already set.
     */
    private boolean successMode = false;
    private boolean countFailures = false;
    private boolean exploding = false;
    private boolean compounding = false;
    private boolean penetrating = false;
    private boolean rerolling = false;
    private boolean rerollOnce = false;
    private boolean keepHighest = false;
    private boolean keepLowest = false;
    private boolean excludeHighest = false;
    private boolean excludeLowest = false;

    /**
     * One threshold is shared by the success, explosion, penetration, compounding and reroll
     * tests, so whichever mode is active uses this pair.
     */
    private ComparisonOperatorType comparison = ComparisonOperatorType.Equal;
    /**
     * Used only when countFailures is set; stays Equal unless a ≤ or ≥ follows the count-failures
     * symbol.
     */
    private ComparisonOperatorType failureComparison = ComparisonOperatorType.Equal;

    private int compareValue = 0;
    private int failureValue = 0;

    /**
     * Both stay 0 unless their modifier is parsed, which sets them to 1 or to the number that
     * follows.
     */
    private int keepCount = 0;
    private int excludeCount = 0;

    // create new instance of this class
    public DiceRoll(String expression) {
        this.expression = expression;
        // Parsing here means every flag is set before isValid or roll() is called; it needs
        // MainActivity.getInstance() to return an instance, since getString is called on it.
        this.parseExpression();
    }

    // make copy
    @Override
    public Object clone() {
        // Delegates to copy(), so a clone gets its own rolls list as well.
        return this.copy();
    }

    public DiceRoll copy() {
        // Building through the constructor parses the expression again, so every parse-derived
        // field matches the source; only the results of the last roll are moved across afterwards.
        DiceRoll copy = new DiceRoll(this.expression);

        // A fresh list, so later changes to the copy's rolls leave the source's list untouched.
        copy.rolls = new ArrayList<Integer>();

        copy.total = this.total;
        // The same Spanned reference is shared, not duplicated.
        copy.resultText = this.resultText;

        // copy rolls
        for (Integer roll : this.rolls) {
            copy.rolls.add(roll);
        }

        return copy;
    }

    // check if contains dice expression
    public boolean isDiceExpression() {
        return this.diceExpression;
    }

    // check if contains non-standard sides
    public boolean isNonStandard() {
        return this.nonStandardSides;
    }

    // check if Fate die expression
    public boolean isFate() {
        return fate;
    }

    // return sides
    public int getSides() {
        return this.sides;
    }

    // check if valid expression
    public boolean isValid() {
        boolean valid = true;

        // if expression not parsed (constant)
        if (!this.diceExpression) {
            // Constants and blank expressions are always valid.
            return valid;
        }

        // check for infinite combinatoric exploded
        if ((
                this.exploding || this.penetrating || this.compounding ||
                this.rerolling || this.rerollOnce
        ) && (
                (this.comparison == ComparisonOperatorType.LessThanOrEqual &&
                this.compareValue >= this.sides) ||
                (this.comparison == ComparisonOperatorType.GreaterThanOrEqual &&
                this.compareValue <= 1)
        )) {
            // Rejects thresholds that every face meets, because each die would then explode or
            // reroll again without end; for example "d6!≥1" or a reroll with ≤6 on a d6.
            valid = false;
        }

        // check if too many dice
        if (this.diceCount > 999) {
            // Caps an expression at 999 dice.
            valid = false;
        }

        return valid;
    }

    // return original expression
    public String getExpression() {
        return this.expression;
    }

    // return rolled expression result
    public Spanned getResultText() {
        return this.resultText;
    }

    // return total
    public int getTotal() {
        return this.total;
    }

    // return dice value
    public int getSidesCommandValue() {
        int commandValue = 0;
        // Returns 0 for any side count without a CommandType entry, including fate dice (sides 1)
        // and custom counts.
        switch (this.sides) {
            case 2:
                commandValue = CommandType.d2.Value;
                break;
            case 3:
                commandValue = CommandType.d3.Value;
                break;
            case 4:
                commandValue = CommandType.d4.Value;
                break;
            case 6:
                commandValue = CommandType.d6.Value;
                break;
            case 8:
                commandValue = CommandType.d8.Value;
                break;
            case 10:
                commandValue = CommandType.d10.Value;
                break;
            case 12:
                commandValue = CommandType.d12.Value;
                break;
            case 20:
                commandValue = CommandType.d20.Value;
                break;
            case 100:
                commandValue = CommandType.d100.Value;
                break;
        }
        return commandValue;
    }

    public String getSoundPath() {
        // Passes this object and the current rolls list, so the chosen sound depends on the latest
        // roll; returns "" when the sound manager has no match.
        DiceSound sound = MainActivity.getInstance().getSoundManager().getSoundForDieRolls(
                this, this.rolls
        );

        // if no dice sound found
        if (sound == null) {
            return "";
        }

        return sound.getRawSoundFile();
    }

    // parse dice expression
    private void parseExpression() {
        // get MainActivity context
        MainActivity activity = MainActivity.getInstance();

        // get strings
        String keepHighestText = activity.getString(R.string.keep_highest);
        // Only the first character of each of these strings is used as a modifier symbol (the
        // second for penetration), so the symbols follow the app's string resources.
        String keepLowestText = activity.getString(R.string.keep_lowest);
        String excludeHighestText = activity.getString(R.string.exclude_highest);
        String excludeLowestText = activity.getString(R.string.exclude_lowest);
        String rerollText = activity.getString(R.string.reroll);
        String rerollOnceText = activity.getString(R.string.reroll_once);
        String countFailuresText = activity.getString(R.string.count_failures);
        String penetrateText = activity.getString(R.string.pentrate);

        // if any text present in expression
        if (this.expression.trim().length() > 0) {
            // if simple static roll
            if (
                    this.expression.matches("^\\d+$") ||
                            this.expression.equals("+") ||
                            this.expression.equals("-")
                    ) {
                // A lone "+" or "-" is treated like a constant here as well.
                this.diceExpression = false;
            }

            // otherwise if complex expression
            else {
                this.diceExpression = true;

                // The loop has no increment clause: each recognised branch moves position itself,
                // directly or through parseNumber, and any other character is passed over by one
                // at the end of the body.
                for (position = 0; position < this.expression.length(); ) {
                    char ch = this.expression.charAt(position);
                    boolean didSomething = true;

                    // start of expression
                    if (position == 0 && isDigit(ch)) {
                        // A count is read only at position 0; a digit run elsewhere that does not
                        // follow a modifier symbol matches no branch and is skipped one character
                        // at a time.
                        this.diceCount = parseNumber(position);
                    }

                    // if start of sides
                    else if (ch == 'd') {
                        // if start of fate dice
                        if (
                                position + 1 < this.expression.length() &&
                                        this.expression.charAt(position + 1) == 'F'
                                ) {
                            // Fate dice: sign -1 and sides 1 make rollDie draw -1, 0 or 1, and
                            // position skips both characters of "dF".
                            this.fate = true;
                            this.sign = -1;
                            this.sides = 1;
                            position += 2;
                        }

                        // if other dice
                        else {
                            // not fate dice
                            this.fate = false;

                            // A 'd' must be followed by 'F' or at least one digit: a 'd' at the
                            // end makes charAt(0) throw StringIndexOutOfBoundsException, and a
                            // non-digit leaves an empty string for Integer.parseInt, which throws
                            // NumberFormatException.
                            String rest = this.expression.substring(position + 1);

                            // scan forward to end of number
                            int numberEnd = 0;
                            char ch2 = rest.charAt(numberEnd);

                            // Leaves numberEnd on the index of the last digit; for "d20!" the rest
                            // is "20!", numberEnd ends at 1, the sides become 20 and position
                            // moves 3 places onto '!'.
                            while (numberEnd < rest.length()) {
                                if (!isDigit(ch2)) {
                                    numberEnd--;
                                    break;
                                }

                                numberEnd++;

                                if (numberEnd >= rest.length()) {
                                    numberEnd--;
                                    break;
                                }

                                ch2 = rest.charAt(numberEnd);
                            }

                            // parse sides
                            rest = rest.substring(0, numberEnd + 1);

                            // Resetting sign lets a later plain 'd' override an earlier fate die;
                            // the last 'd' in the expression decides the sides.
                            this.sign = 1;
                            this.sides = Integer.parseInt(rest);

                            // adjust position
                            position += 1 + numberEnd + 1;
                        }
                    }

                    // if start of keep highest
                    else if (ch == keepHighestText.charAt(0)) {
                        // Because 'd' is tested first, a symbol equal to 'd' is never reached
                        // here, and when two symbols share a first character the earlier test
                        // wins. Keep highest and keep lowest share keepCount, so the later number
                        // wins, and roll() checks keepHighest first.
                        this.keepHighest = true;
                        this.keepCount = 1;
                        position++;

                        if (position < this.expression.length() && isDigit(this.expression.charAt(position))) {
                            this.keepCount = parseNumber(position);
                        }
                    }

                    // if start of keep lowest
                    else if (ch == keepLowestText.charAt(0)) {
                        this.keepLowest = true;
                        this.keepCount = 1;
                        position++;

                        if (position < this.expression.length() && this.isDigit(this.expression.charAt(position))) {
                            this.keepCount = parseNumber(position);
                        }
                    }

                    // if start of exclude highest
                    else if (ch == excludeHighestText.charAt(0)) {
                        // Exclude highest and exclude lowest share excludeCount in the same way,
                        // and roll() tests excludeHighest before excludeLowest.
                        this.excludeHighest = true;
                        this.excludeCount = 1;
                        position++;

                        if (position < this.expression.length() && this.isDigit(this.expression.charAt(position))) {
                            this.excludeCount = parseNumber(position);
                        }
                    }

                    // if start of exclude lowest
                    else if (ch == excludeLowestText.charAt(0)) {
                        this.excludeLowest = true;
                        this.excludeCount = 1;
                        position++;

                        if (position < this.expression.length() && this.isDigit(this.expression.charAt(position))) {
                            this.excludeCount = parseNumber(position);
                        }
                    }

                    // if exploding
                    else if (ch == '!') {
                        this.comparison = ComparisonOperatorType.Equal;
                        // The default explosion threshold is the current side count with Equal, so
                        // '!' must follow the dN part to trigger on the top face ("d6!" explodes
                        // on 6); a later ≤ or ≥ replaces it.
                        this.compareValue = this.sides;
                        position++;

                        if (position < this.expression.length()) {
                            // if compounding
                            if (this.expression.charAt(position) == '!') {
                                position++;
                                this.compounding = true;
                            }

                            // if penetrating
                            else if (this.expression.charAt(position) == penetrateText.charAt(1)) {
                                // The penetration marker is the second character of its resource
                                // string, read right after '!'.
                                position++;
                                this.penetrating = true;
                            }

                            // otherwise just exploding
                            else {
                                // Position is already past the single '!', so the character after
                                // it is parsed on the next pass.
                                this.exploding = true;
                            }
                        }

                        // otherwise just exploding
                        else {
                            this.exploding = true;
                        }
                    }

                    // if count failures
                    else if (ch == countFailuresText.charAt(0)) {
                        position++;

                        // if count failure specified
                        this.countFailures = true;
                        // Failures default to a roll equal to 1 unless a number or a later ≤ or ≥
                        // changes the value or the comparison.
                        this.failureValue = 1;

                        if (position < this.expression.length() && isDigit(this.expression.charAt(position))) {
                            this.failureValue = parseNumber(position);
                        }
                    }

                    // if reroll
                    else if (ch == rerollText.charAt(0)) {
                        position++;

                        // if reroll value specified
                        this.compareValue = 1;
                        this.rerolling = true;

                        if (position < this.expression.length() && isDigit(this.expression.charAt(position))) {
                            // The reroll threshold shares compareValue and keeps the current
                            // comparison, so "d6r" rerolls 1s and "d6r≤2" rerolls 1s and 2s.
                            this.compareValue = parseNumber(position);
                        }
                    }

                    // if reroll once
                    else if (ch == rerollOnceText.charAt(0)) {
                        // The reroll symbol is tested first, so this branch is reached only when
                        // the reroll-once symbol starts with a different character.
                        position++;

                        // if reroll value specified
                        this.compareValue = 1;
                        this.rerollOnce = true;

                        if (position < this.expression.length() && isDigit(this.expression.charAt(position))) {
                            this.compareValue = parseNumber(position);
                        }
                    }

                    // optional success value start
                    else if (ch == '\u2264') { // <=
                        position++;

                        // if value to check
                        int startValue = 0;

                        if (position < this.expression.length() && isDigit(this.expression.charAt(position))) {
                            // A ≤ or ≥ with no digits after it gives a threshold of 0.
                            startValue = parseNumber(position);
                        }

                        // if counting failures
                        if (this.countFailures) {
                            // Once the count-failures symbol has been parsed, a following
                            // threshold applies to failures; one parsed before it sets the success
                            // threshold instead.
                            this.failureComparison = ComparisonOperatorType.LessThanOrEqual;
                            this.failureValue = startValue;
                        }

                        // otherwise set success value
                        else {
                            // Success mode starts only when no reroll or explosion flag was set
                            // earlier, so in "d6!≥5" the threshold makes the die explode on 5 or
                            // more instead of counting successes.
                            this.successMode = !this.rerolling && !this.rerollOnce && !this.exploding && !this.compounding && !this.penetrating;
                            this.comparison = ComparisonOperatorType.LessThanOrEqual;
                            this.compareValue = startValue;
                        }
                    }

                    // optional success value start
                    else if (ch == '\u2265') { // >=

                        position++;

                        // if value to check
                        int startValue = 0;

                        if (position < this.expression.length() && isDigit(this.expression.charAt(position))) {
                            startValue = parseNumber(position);
                        }

                        // if counting failures
                        if (this.countFailures) {
                            this.failureComparison = ComparisonOperatorType.GreaterThanOrEqual;
                            this.failureValue = startValue;
                        }

                        // otherwise set success value
                        else {
                            this.successMode = !this.rerolling && !this.rerollOnce && !this.exploding && !this.compounding && !this.penetrating;
                            this.comparison = ComparisonOperatorType.GreaterThanOrEqual;
                            this.compareValue = startValue;
                        }
                    }

                    // otherwise check next
                    else {
                        didSomething = false;
                    }

                    // if didn't do anything
                    if (!didSomething) {
                        // Advances the same field that the for loop tests, so an unrecognised
                        // character is passed over.
                        this.position++;
                    }
                }
            }

            // check for non-standard sides
            if (
                    this.diceExpression &&
                    this.sides != 100 &&
                    this.sides != 20 &&
                    this.sides != 12 &&
                    this.sides != 10 &&
                    this.sides != 8 &&
                    this.sides != 6 &&
                    this.sides != 4 &&
                    this.sides != 3 &&
                    this.sides != 2
                    ) {
                // Fate dice, whose sides are 1, also count as non-standard here.
                this.nonStandardSides = true;
            }
        }
    }

    // roll dice
    public void roll() {
        // if static expression
        this.total = 0;

        // Resets total first so repeated calls never add to the previous roll's total.
        if (this.expression.matches("^\\d+$")) {
            this.total = Integer.valueOf(this.expression);
            // A constant yields its own number as the text and leaves rolls unchanged.
            this.resultText = new SpannableString(this.total.toString());
        }

        // otherwise if dice expression
        else {
            // The text opens with "[" and each die adds its piece with a trailing comma, which is
            // trimmed after the loop.
            this.resultText = new SpannableString("[");
            this.rolls.clear();
            Integer value;
            Integer originalValue;
            // Running sum of the current compounding chain, carried across loop passes.
            Integer subTotal = 0;
            boolean isFirst = true;
            // rerolled, penetrate and compounded are carried between passes so that a chained die
            // knows what the die before it did.
            boolean rerolled = false;
            boolean success = false;
            boolean failure = false;
            boolean exploded = false;
            boolean compounded = false;
            boolean penetrate = false;
            Spannable formatted;

            // for count of number of dice
            for (int count = 1; count <= this.diceCount; count++) {
                // get next random number
                originalValue = this.rollDie();

                // if penetrating
                if (penetrate) {
                    // A die rolled after a penetration counts one less. For "d6!p", rolls 6, 6, 3
                    // count as 6, 5, 2, total 13, shown as "[6!,5!,2]".
                    value = originalValue - 1;
                } else {
                    value = originalValue;
                }

                // reset rolled
                success = false;
                // Only the per-die flags are reset; the chain flags above persist to the next die.
                failure = false;
                // In success mode below, a die meeting the threshold adds 1 and a failure
                // subtracts 1; a die that is neither leaves total unchanged and stays out of
                // rolls.
                exploded = false;

                // if success
                if (this.successMode) {
                    // if success
                    if (
                            (this.comparison == ComparisonOperatorType.Equal && value == this.compareValue) ||
                                    (this.comparison == ComparisonOperatorType.LessThanOrEqual && value <= this.compareValue) ||
                                    (this.comparison == ComparisonOperatorType.GreaterThanOrEqual && value >= this.compareValue)
                            ) {
                        // add to rolls
                        this.rolls.add(value);

                        // increment total
                        this.total++;

                        // success
                        success = true;
                    }

                    // otherwise, if counting failures and failure
                    else if (
                            this.countFailures && (
                                    (this.failureComparison == ComparisonOperatorType.Equal && value == this.failureValue) ||
                                            (this.failureComparison == ComparisonOperatorType.LessThanOrEqual && value <= this.failureValue) ||
                                            (this.failureComparison == ComparisonOperatorType.GreaterThanOrEqual && value >= this.failureValue)
                            )
                            ) {
                        // add to rolls
                        this.rolls.add(value);

                        // decrement total
                        this.total--;

                        // failure
                        failure = true;
                    }
                }

                // otherwise if not success mode
                else {
                    // increase total
                    this.total += value;

                    // if exploding
                    if (this.exploding) {
                        // if exploded
                        if (
                                (this.comparison == ComparisonOperatorType.Equal && value == this.compareValue) ||
                                        (this.comparison == ComparisonOperatorType.LessThanOrEqual && value <= this.compareValue) ||
                                        (this.comparison == ComparisonOperatorType.GreaterThanOrEqual && value >= this.compareValue)
                                ) {
                            // roll again
                            count--;
                            // Decrementing count makes the loop run once more for the extra die,
                            // so diceCount bounds the base dice, not the number of draws.
                            exploded = true;
                        }
                    }

                    // if penetrating
                    else if (this.penetrating) {
                        // if exploded
                        if (
                                (this.comparison == ComparisonOperatorType.Equal && originalValue == this.compareValue) ||
                                        (this.comparison == ComparisonOperatorType.LessThanOrEqual && originalValue <= this.compareValue) ||
                                        (this.comparison == ComparisonOperatorType.GreaterThanOrEqual && originalValue >= this.compareValue)
                                ) {
                            // roll again
                            count--;
                            // The test uses originalValue, so a die already reduced by 1 can still
                            // penetrate again.
                            penetrate = true;
                        }

                        // otherwise stop penetrating
                        else {
                            penetrate = false;
                        }
                    }

                    // if compounding
                    else if (this.compounding) {
                        // if exploded
                        if (
                                (this.comparison == ComparisonOperatorType.Equal && value == this.compareValue) ||
                                        (this.comparison == ComparisonOperatorType.LessThanOrEqual && value <= this.compareValue) ||
                                        (this.comparison == ComparisonOperatorType.GreaterThanOrEqual && value >= this.compareValue)
                                ) {
                            // if first compounding
                            if (!compounded) {
                                // Restarting the sum at the first die of a chain keeps an earlier
                                // chain's sum out.
                                subTotal = 0;
                            }

                            // keep adding
                            subTotal += value;

                            // roll again
                            count--;
                            // Each die of the chain is still added to total and to rolls one by
                            // one, but the text shows only the chain sum once it ends: for "d6!!"
                            // rolling 6, 6, 2, total rises by 14 and the text shows "14!".
                            compounded = true;
                        }

                        // otherwise stop compounding
                        else {
                            // if compounding
                            if (compounded) {
                                // The die that ends a chain joins the sum only if a chain was
                                // running.
                                subTotal += value;
                            }

                            compounded = false;
                        }
                    }

                    // otherwise if re-rolling
                    else if (this.rerolling || (this.rerollOnce && !rerolled)) {
                        // if reroll (don't add roll if first reroll)
                        if (
                                (this.comparison == ComparisonOperatorType.Equal && value == this.compareValue) ||
                                        (this.comparison == ComparisonOperatorType.LessThanOrEqual && value <= this.compareValue) ||
                                        (this.comparison == ComparisonOperatorType.GreaterThanOrEqual && value >= this.compareValue)
                                ) {
                            // keep rerolling single or continually
                            rerolled = true;
                            // The value just added to total is taken off again further down, the
                            // die is left out of rolls, and its piece gets the colour span.
                            count--;
                        }

                        // otherwise just add roll
                        else {
                            rerolled = false;
                        }
                    }

                    // otherwise no reroll pending
                    else {
                        // The replacement die in reroll-once mode also lands here, because
                        // rerolled skips the test above, so it is kept whatever it shows.
                        rerolled = false;
                    }

                    // if penetrating: the die counts as it was added to the total
                    if (penetrate) {
                        // penetrate now reflects this die, so a die that starts or continues a
                        // chain is recorded here; one that ends the chain has penetrate false and
                        // is added by the next branch.
                        this.rolls.add(value);
                    }

                    // otherwise if normal
                    else if (!rerolled) {
                        // Every die not rerolled is recorded, including each exploded and
                        // compounding die.
                        this.rolls.add(value);
                    }
                }

                // add additional separator to result string
                if (!isFirst && this.fate) {
                    // Fate pieces are separated by spaces and carry no commas, unlike other dice.
                    this.resultText = (Spanned) TextUtils.concat(this.resultText, " ");
                }

                // reset first
                isFirst = false;

                // if rerolled
                if (rerolled) {
                    // Undoes the total += value above for a die that will be rerolled.
                    this.total -= value;
                }

                // if fate
                if (this.fate) {
                    // if negative
                    if (value < 0) {
                        // Fate faces, always -1, 0 or 1, are shown as "-", "0" or "+".
                        this.resultText = (Spanned) TextUtils.concat(this.resultText, "-");
                    }

                    // if positive
                    else if (value > 0) {
                        this.resultText = (Spanned) TextUtils.concat(this.resultText, "+");
                    }

                    // if zero
                    else {
                        this.resultText = (Spanned) TextUtils.concat(this.resultText, "0");
                    }
                }

                // otherwise all other dice
                else {
                    // if rerolled
                    if (rerolled || (this.successMode && !success && !failure)) {
                        // Used for rerolled dice and for success-mode dice that are neither
                        // success nor failure; the span also covers the comma.
                        formatted = new SpannableString(value.toString() + ",");
                        formatted.setSpan(new ForegroundColorSpan(0x60FFFFFF), 0, value.toString().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        this.resultText = (Spanned) TextUtils.concat(this.resultText, formatted);
                    }

                    // otherwise no status modification required
                    else {
                        // if successful
                        if (success) {
                            // Successes are bold with the comma left outside the span; failures
                            // fall through to the plain rendering below.
                            formatted = new SpannableString(value.toString());
                            formatted.setSpan(new StyleSpan(Typeface.BOLD), 0, value.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            this.resultText = (Spanned) TextUtils.concat(this.resultText, formatted, ",");
                        }

                        // otherwise if exploded
                        else if (exploded || penetrate) {
                            // A die that exploded or penetrated shows "!" inside its bold span.
                            formatted = new SpannableString(value.toString() + "!");
                            formatted.setSpan(new StyleSpan(Typeface.BOLD), 0, value.toString().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            this.resultText = (Spanned) TextUtils.concat(this.resultText, formatted, ",");
                        }

                        // otherwise if compounded
                        else if (compounded) {
                            // do nothing here
                        }

                        // otherwise no processing required
                        else {
                            // subTotal is above 0 only on the pass that ends a compound chain; it
                            // is shown as one piece and then reset so the next die shows its own
                            // value.
                            if (subTotal > 0) {
                                formatted = new SpannableString(subTotal.toString() + "!");
                                formatted.setSpan(new StyleSpan(Typeface.BOLD), 0, subTotal.toString().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                this.resultText = (Spanned) TextUtils.concat(this.resultText, formatted, ",");
                                subTotal = 0;
                            } else {
                                // if max
                                if (value == this.sides) {
                                    // The top face is shown in bold.
                                    formatted = new SpannableString(value.toString());
                                    formatted.setSpan(new StyleSpan(Typeface.BOLD), 0, value.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    this.resultText = (Spanned) TextUtils.concat(this.resultText, formatted, ",");
                                } else {
                                    this.resultText = (Spanned) TextUtils.concat(this.resultText, value.toString(), ",");
                                }
                            }
                        }
                    }
                }
            }

            // if evaluating results
            if (keepHighest || excludeHighest || keepLowest || excludeLowest) {
                // The text is rebuilt from rolls only, so pieces for rerolled or non-success dice
                // shown earlier are dropped.
                this.resultText = new SpannableString("[");

                // clone rolls and create new kept list
                ArrayList<Integer> clonedRolls = (ArrayList<Integer>) this.rolls.clone();
                // Only one of the four modes applies, tested in the order keep highest, keep
                // lowest, exclude highest, exclude lowest.
                ArrayList<Integer> keptRolls = new ArrayList<Integer>();

                // sort clone
                Collections.sort(clonedRolls);

                // if keeping
                if (this.keepHighest) {
                    // reverse sort and select based on keep count
                    Collections.reverse(clonedRolls);
                    // For rolls [3,5,3] keeping the highest 2, the sorted copy reversed is
                    // [5,3,3], so total becomes 8 and the kept list [5,3].
                    this.total = 0;
                    for (int count = 0; count < this.keepCount && count < clonedRolls.size(); count++) {
                        this.total += clonedRolls.get(count);
                        keptRolls.add(clonedRolls.get(count));
                    }
                    // sort back to correct order
                    Collections.sort(keptRolls);
                    Collections.reverse(keptRolls);
                } else if (this.keepLowest) {
                    // Uses the ascending sort directly, so the lowest keepCount values are summed.
                    this.total = 0;
                    for (int count = 0; count < this.keepCount && count < clonedRolls.size(); count++) {
                        this.total += clonedRolls.get(count);
                        keptRolls.add(clonedRolls.get(count));
                    }
                    // sort back to ascending
                    Collections.sort(keptRolls);
                } else if (this.excludeHighest) {
                    // reverse sort and remove specified number of highest
                    Collections.reverse(clonedRolls);
                    this.total = 0;
                    // Skips the first excludeCount sorted entries; if that is at least the number
                    // of rolls, total is 0 and nothing is kept.
                    for (int count = this.excludeCount; count < clonedRolls.size(); count++) {
                        this.total += clonedRolls.get(count);
                        keptRolls.add(clonedRolls.get(count));
                    }
                    // sort back to correct order
                    Collections.sort(keptRolls);
                    Collections.reverse(keptRolls);
                } else if (this.excludeLowest) {
                    // remove specified number of lowest rolls
                    this.total = 0;
                    for (int count = this.excludeCount; count < clonedRolls.size(); count++) {
                        this.total += clonedRolls.get(count);
                        keptRolls.add(clonedRolls.get(count));
                    }
                    // sort back to ascending
                    Collections.sort(keptRolls);
                }

                // remove over max excess of keep count
                int max = this.keepCount;
                if (this.excludeLowest || this.excludeHighest) {
                    // Keep modes already hold at most keepCount values, so this limit mainly trims
                    // exclude modes to diceCount minus excludeCount, removing from the end of the
                    // list.
                    max = diceCount - this.excludeCount;
                }
                for (int i = keptRolls.size() - 1; i >= max; i--) {
                    keptRolls.remove(i);
                }

                // The loop below empties keptRolls, so the last loop reads this copy.
                ArrayList<Integer> keptValues = new ArrayList<Integer>(keptRolls);

                // re-generate roll string
                Integer valueGlow = 0;

                for (int count = 0; count < this.rolls.size(); count++) {
                    // Walking rolls in roll order keeps the rebuilt text in the order the dice
                    // came up.
                    valueGlow = this.rolls.get(count);

                    // if kept
                    if (keptRolls.contains(valueGlow)) {
                        // if max
                        if (valueGlow == this.sides) {
                            // Only the digits are bold; the comma is outside the span.
                            formatted = new SpannableString(valueGlow.toString() + ",");
                            formatted.setSpan(new StyleSpan(Typeface.BOLD), 0, valueGlow.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            this.resultText = (Spanned) TextUtils.concat(this.resultText, formatted);
                        } else {
                            this.resultText = (Spanned) TextUtils.concat(this.resultText, valueGlow.toString() + ",");
                        }

                        // remove from selected list
                        for (int index = 0; index < keptRolls.size(); index++) {
                            // Removing one matching entry makes duplicates match by count: with
                            // rolls [3,5,3] and kept [5,3], the first 3 and the 5 show as kept and
                            // the second 3 gets the colour span.
                            if (keptRolls.get(index).equals(valueGlow)) {
                                keptRolls.remove(index);
                                break;
                            }
                        }
                    }

                    // otherwise if excluded
                    else {
                        // Dice not kept take the colour span, comma included.
                        formatted = new SpannableString(valueGlow.toString() + ",");
                        formatted.setSpan(new ForegroundColorSpan(0x60FFFFFF), 0, valueGlow.toString().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        this.resultText = (Spanned) TextUtils.concat(this.resultText, formatted);
                    }
                }

                // remove non-kept from rolls
                for (int i = this.rolls.size() - 1; i >= 0; i--) {
                    // Membership is tested by value against keptValues, which still holds every
                    // kept entry.
                    if (!keptValues.contains(this.rolls.get(i))) {
                        this.rolls.remove(i);
                    }
                }
            }

            // remove trailing comma
            if (this.resultText.charAt(this.resultText.length() - 1) == ',') {
                // The text always holds at least "[", so reading its last character is in range;
                // fate text has no comma to trim.
                this.resultText = (Spanned) this.resultText.subSequence(0, this.resultText.length() - 1);
            }

            // append result end
            this.resultText = (Spanned) TextUtils.concat(this.resultText, "]");
        }
    }

    private int rollDie() {
        // Draws a value from sign to sides inclusive: 1 to sides for normal dice, -1 to 1 for fate
        // dice.
        int value = randomInRange(this.sign, this.sides);
        return value;
    }

    /**
     * Static, so the draw counter and the generator are shared by every DiceRoll.
     */
    private static int randomCount = 0;
    private static SecureRandom random = null;

    private int randomInRange(int min, int max) {
        if (random == null) {
            try {
                // Asks for the SHA1PRNG algorithm by name; any exception falls back to the default
                // SecureRandom.
                random = SecureRandom.getInstance("SHA1PRNG");
            } catch (Exception ex) {
                random = new SecureRandom();
            }
        }

        // nextInt(n) returns 0 to n-1, so min 1 and max 6 give 1 to 6, and min -1 and max 1 give
        // -1 to 1; max must be at least min, since nextInt throws IllegalArgumentException for a
        // bound of 0 or less.
        int result = random.nextInt((max - min) + 1) + min;

        randomCount++;

        // After every seventh draw the generator is given a seed drawn from itself and the counter
        // starts again.
        if (randomCount > 6) {
            int randomNum = random.nextInt(100000);
            random.setSeed(randomNum);
            randomCount = 0;
        }

        return result;
    }

    private boolean isDigit(char ch) {
        // Accepts only the ASCII digits 0 to 9.
        if (
                ch == '0' ||
                        ch == '1' ||
                        ch == '2' ||
                        ch == '3' ||
                        ch == '4' ||
                        ch == '5' ||
                        ch == '6' ||
                        ch == '7' ||
                        ch == '8' ||
                        ch == '9'
                ) {
            return true;
        }
        return false;
    }

    /**
     * Callers check that startPos holds a digit first, because an empty run passes "" to
     * Integer.parseInt, which throws NumberFormatException; a run too long for an int throws the
     * same.
     */
    private int parseNumber(int startPos) {
        // get number
        int startNumber = startPos;
        int endNumber = startPos;

        // scan forward
        while (endNumber < this.expression.length()) {
            if (!this.isDigit(this.expression.charAt(endNumber))) {
                break;
            }
            endNumber++;
        }

        int value = 0;

        // parse to value
        if (endNumber >= startNumber) {
            // Both branches take the same digits; substring(start) is only needed when the number
            // runs to the end.
            if (endNumber < this.expression.length()) {
                value = Integer.parseInt(this.expression.substring(startNumber, endNumber));
            } else {
                value = Integer.parseInt(this.expression.substring(startNumber));
            }
        }

        // Leaving position on the first character after the number is how the parse loop moves
        // past numbers.
        this.position = endNumber;

        return value;
    }
}
