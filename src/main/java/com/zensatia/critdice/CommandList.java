/*
 * Joins the stored tokens in order with no separator, so "2d6" and "+3" give "2d6+3"; an empty
 * list gives an empty string.
 */
package com.zensatia.critdice;

import java.util.ArrayList;

/**
 * The dice expression of a favorite saved before schema version 6, kept as its tokens in the
 * Commands blob; toString() joins them back into the expression.
 */
public class CommandList extends ArrayList<String> {
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        StringBuilder expression = new StringBuilder();
        for (String command : this) {
            expression.append(command);
        }
        return expression.toString();
    }
}
