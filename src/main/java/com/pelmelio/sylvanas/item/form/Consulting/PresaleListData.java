/*
 * A plain holder that pairs a list of Consulting cards with an integer count. Its getters and
 * setters read and write the fields directly.
 */
package com.pelmelio.sylvanas.item.form.Consulting;

import java.util.List;

public class PresaleListData {
    private List<Consulting> cards;
    /**
     * num is set separately from cards, and nothing here keeps it equal to cards.size().
     */
    private int num;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<Consulting> getCards() {
        return cards;
    }

    public void setCards(List<Consulting> cards) {
        this.cards = cards;
    }

    @Override
    public String toString() {
        return "PresaleListData{" +
                "cards=" + cards +
                ", num=" + num +
                '}';
    }
}
