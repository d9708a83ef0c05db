/*
 * Models a menu category whose item ids arrive from JSON as strings and are converted to integers
 * on first request, then cached. Gson fills id, name and the raw id list, and callers set the
 * selection flag and the styled text. setMenuItemsId replaces the cached list outright, after
 * which the raw list is no longer consulted.
 */
package com.galberia.models;

import android.text.SpannableStringBuilder;

import com.google.gson.annotations.SerializedName;
import com.galberia.application.GalberiaApplication;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuCategory implements Serializable {

    private static final long serialVersionUID = 5597986330354914955L;

    @SerializedName("id")
    private String id;

    @SerializedName("menu_items")
    private ArrayList<String> menuItemsIdRaw;
    private ArrayList<Integer> menuItemsId = null;

    @SerializedName("name")
    private String name;

    private SpannableStringBuilder spannableCategories = null;

    private boolean selected;

    public MenuCategory() {

    }

    public String getId() {
        return id;
    }

    /**
     * Returns null when there is neither a raw list nor a list that was set. Conversion runs once,
     * and later calls return the same list object. Null entries and entries that do not parse as
     * integers are skipped, so ["3", null, "x", "7"] yields [3, 7]. Parse errors print a stack
     * trace only in non-release builds.
     */
    public ArrayList<Integer> getMenuItemsId() {

        if (menuItemsId == null && menuItemsIdRaw != null) {

            menuItemsId = new ArrayList<Integer>();
            for (int i = 0; i < menuItemsIdRaw.size(); i++) {

                if (menuItemsIdRaw.get(i) != null) {
                    try {
                        menuItemsId.add(Integer
                                .parseInt(menuItemsIdRaw.get(i)));
                    } catch (Exception e) {

                        if (!GalberiaApplication.getAppliation().isRelease())
                            e.printStackTrace();
                    }

                }
            }

        }
        return menuItemsId;
    }

    public String getName() {
        return name;
    }

    public SpannableStringBuilder getSpannableCategories() {
        return spannableCategories;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMenuItemsId(ArrayList<Integer> menuItemsId) {
        this.menuItemsId = menuItemsId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSpannableCategories(
            SpannableStringBuilder spannableCategories) {
        this.spannableCategories = spannableCategories;
    }

}
