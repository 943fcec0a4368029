/*
 * Holds the stored fields of one favorite plus a DiceExpression built lazily from input. setInput
 * drops the cached expression, so the next getRoller builds one from the new text. The field is
 * transient, so a deserialized favorite rebuilds it on first use.
 */
package com.zensatia.critdice;

import java.io.Serializable;

/**
 * A saved dice expression with its name and category. Favorites sort by their sequence in the
 * category, then by name.
 */
public class Favorite implements Serializable, Comparable<Favorite> {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String category;
    private String input;
    private int sequence;
    // Kept with the favorite so its last result can be shown in the list.
    private transient DiceExpression roller;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getInput() { return input; }
    public int getSequence() { return sequence; }
    public void setSequence(int sequence) { this.sequence = sequence; }

    public void setInput(String input) {
        this.input = input;
        roller = null;
    }

    public DiceExpression getRoller() {
        if (roller == null && input != null) {
            // With a null input no roller is made, and null is returned.
            roller = new DiceExpression(input);
        }
        return roller;
    }

    @Override
    public int compareTo(Favorite other) {
        int order = Integer.compare(sequence, other.sequence);
        // String.valueOf turns a null name into "null", so nameless favorites sort without a
        // NullPointerException.
        return order != 0 ? order : String.valueOf(name).compareTo(String.valueOf(other.name));
    }
}
