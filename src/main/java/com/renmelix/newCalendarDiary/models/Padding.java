/*
 * Plain holder of left, top, right and bottom values, each starting at 0; the setters accept any
 * int without checks.
 */
package com.renmelix.newCalendarDiary.models;

public class Padding {
    private int left, top, right, bottom;

    public int getLeft() { return left; }
    public void setLeft(int left) { this.left = left; }
    public int getTop() { return top; }
    public void setTop(int top) { this.top = top; }
    public int getRight() { return right; }
    public void setRight(int right) { this.right = right; }
    public int getBottom() { return bottom; }
    public void setBottom(int bottom) { this.bottom = bottom; }
}
