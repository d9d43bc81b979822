/*
 * Describes one table cell: a header, layout hints held as strings or an int, and a
 * two-dimensional array of text, each exposed through a plain getter and setter with no checks or
 * parsing.
 */
package com.sollenex.android.stock.model;

/**
 * One cell of a profile table and how it is drawn.
 */
public class F10Unit {

    private String header;
    /**
     * width, align, textstyle and singleLine are stored as text and never interpreted here.
     */
    private String width;
    private String align;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int textsize;
    private String textstyle;
    private String singleLine;
    /**
     * Stored by reference with no copy, so edits to the array after setRowdata show through
     * getRowdata; inner arrays may differ in length.
     */
    private String[][] rowdata;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public int getTextsize() {
        return textsize;
    }

    public void setTextsize(int textsize) {
        this.textsize = textsize;
    }

    public String getTextstyle() {
        return textstyle;
    }

    public void setTextstyle(String textstyle) {
        this.textstyle = textstyle;
    }

    public String getSingleLine() {
        return singleLine;
    }

    public void setSingleLine(String singleLine) {
        this.singleLine = singleLine;
    }

    public String[][] getRowdata() {
        return rowdata;
    }

    public void setRowdata(String[][] rowdata) {
        this.rowdata = rowdata;
    }

}
