package com.game.sdk.domain;

/**
 * One gift of the gift-code panel. Gson fills name and sequence from the JSON keys of the same
 * names; copy marks the row whose code was copied last.
 */
public class GameGiftBean {
    private String name;
    private String sequence;
    /**
     * Starts false; the panel, not this class, clears it on the other rows.
     */
    private boolean copy;

    public String getName() {
        return name;
    }

    public String getSequence() {
        return sequence;
    }

    public boolean isCopy() {
        return copy;
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }
}
