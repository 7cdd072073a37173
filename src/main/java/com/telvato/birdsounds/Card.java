package com.telvato.birdsounds;

/**
 * One row of the list: its title, such as "Bird Sound3".
 */
public class Card {
    private String line1;

    public Card(String line1) {
        this.line1 = line1;
    }

    public String getLine1() {
        return line1;
    }
}
