/*
 * Pairs each die type with a colour resource. Value repeats the ordinal, so reordering or
 * inserting constants changes what numbers already stored mean.
 */
package com.zensatia.critdice;

/**
 * Die types that dice sounds are kept for. Value is the constant's position, as stored in the
 * DiceSounds table; position 0 stands for anything that is not a standard die.
 */
public enum CommandType {
    None(R.color.grey),
    d2(R.color.indigo),
    d3(R.color.deep_purple),
    d4(R.color.red900),
    d6(R.color.deep_orange),
    d8(R.color.amber),
    d10(R.color.light_green),
    d12(R.color.teal),
    d20(R.color.blue),
    d100(R.color.blue_grey);

    public final int Value;
    private final int colorId;

    CommandType(int colorId) {
        // The position is fixed before the constructor runs, so ordinal() is usable here.
        this.Value = ordinal();
        this.colorId = colorId;
    }

    /**
     * The die's colour resource, the same one DiceExpression.getDieColor gives for its rolls.
     */
    public int getColorId() {
        return colorId;
    }
}
