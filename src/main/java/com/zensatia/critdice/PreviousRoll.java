/*
 * Serializable record of one roll: it holds the value returned by RollResult.copy() and, from the
 * two-argument constructor only, the Favorite it came from; otherwise that Favorite is null.
 */
package com.zensatia.critdice;

import java.io.Serializable;

public class PreviousRoll implements Serializable {
    private RollResult _result;
    public RollResult getResult() { return _result; }

    private Favorite _favorite;
    public Favorite getFavorite() { return _favorite; }

    public PreviousRoll(RollResult result) {
        _result = result.copy();
    }

    public PreviousRoll(RollResult result, Favorite favorite) {
        _result = result.copy();
        _favorite = favorite;
    }
}
