/*
 * Holds a scratch-and-match board, read from JSON as a list of integers plus a uuid, and carries a
 * list of ScratchItem objects beside it.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ScratchMatchGame implements Serializable {
    private static final long serialVersionUID = -5423221727488998760L;

    @SerializedName("board")
    private ArrayList<Integer> board;

    @SerializedName("uuid")
    private String uuid;

    private ArrayList<ScratchItem> arrScratchItemsArray;

    public ArrayList<ScratchItem> getArrScratchItemsArray() {
        return arrScratchItemsArray;
    }

    public ArrayList<Integer> getBoard() {
        return board;
    }

    public String getUuid() {
        return uuid;
    }

    public void setArrScratchItemsArray(ArrayList<ScratchItem> arrScratchItemsArray) {
        this.arrScratchItemsArray = arrScratchItemsArray;
    }

    public void setBoard(ArrayList<Integer> board) {
        this.board = board;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
