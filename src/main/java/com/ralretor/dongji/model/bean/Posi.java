/*
 * Holds a pair of int positions, group and child, which both start at -1 until a setter replaces
 * them.
 */
package com.ralretor.dongji.model.bean;

public class Posi {

    private int grpPosi;
    private int childPosi;

    public Posi() {
        this.grpPosi = -1;
        this.childPosi = -1;
    }

    public int getGrpPosi() {
        return grpPosi;
    }

    public void setGrpPosi(int grpPosi) {
        this.grpPosi = grpPosi;
    }

    public int getChildPosi() {
        return childPosi;
    }

    public void setChildPosi(int childPosi) {
        this.childPosi = childPosi;
    }
}
