package com.sollenex.android.stock.view.level2;

/**
 * One order in a level-2 grid: its size as text, whether it is the "..." cell that ends a cut
 * list, and whether it shows in the rise or fall colour.
 */
public class OrderItem {
    private String text;
    private boolean ellipsis;
    private boolean colored;
    private boolean rise;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The detail pages name the order's text its label. */
    public String getLabel() {
        return text;
    }

    public void setLabel(String label) {
        this.text = label;
    }

    public boolean isEllipsis() {
        return ellipsis;
    }

    public void setEllipsis(boolean ellipsis) {
        this.ellipsis = ellipsis;
    }

    public boolean isColored() {
        return colored;
    }

    public boolean isRise() {
        return rise;
    }
}
