/*
 * Holds the outcome of one roll: the expression rolled, its total, formatted text, colour and
 * individual parts, with a deep copy for reuse.
 */
package com.zensatia.critdice;

import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

public class RollResult {
    public Integer getTotal() { return total; }
    public Spanned getText() { return text; }
    public int getColor() { return color; }
    public String getInputText() { return input.getExpression(); }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Returns the sound path of the first dice part that has a non-empty one, or an empty string
     * when none does.
     */
    public String getSoundPath() {
        String soundFilePath = "";
        for(DiceRoll roll: parts) {
            if (roll.isDiceExpression()) {
                soundFilePath = roll.getSoundPath();
                if(soundFilePath.length() > 0)
                    return soundFilePath;
            }
        }
        return soundFilePath;
    }

    private DiceExpression input;
    private List<DiceRoll> parts;
    private Integer total;
    private Spanned text;
    private int color;

    public RollResult(DiceExpression input, int total, Spanned text, List<DiceRoll> parts) {
        this.input = input;
        this.total = total;
        this.text = text;
        this.parts = parts;

        // Turns the expression's die colour resource into a colour value at construction, which
        // needs MainActivity's instance to exist.
        this.color = MainActivity.getInstance().getResources().getColor(input.getDieColor());
    }

    private RollResult(){}

    /**
     * The input and each part are copied, but the copy shares the same text object.
     */
    public RollResult copy() {
        RollResult result = new RollResult();
        result.input = input.copy();
        result.parts = new ArrayList<DiceRoll>();
        for(DiceRoll part : parts) {
            result.parts.add(part.copy());
        }
        result.total = total;
        result.text = text;
        result.color = color;
        return result;
    }

}
