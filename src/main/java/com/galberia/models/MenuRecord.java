/*
 * Holds one menu item parsed by Gson, keeping the dietary flags and the item id as strings and
 * converting them on read. Each isCategory getter passes its raw string through
 * convertStringToBoolean. getId parses the string id lazily, unless a numeric id was already
 * supplied under placeholder_menu_id or through setId.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;
import com.galberia.application.GalberiaApplication;

import java.io.Serializable;

public class MenuRecord implements Serializable {

    private static final long serialVersionUID = -6918960253405587168L;

    @SerializedName("vegetarian")
    private String categoryVegetarian = null;

    @SerializedName("organic")
    private String categoryOrganic = null;

    @SerializedName("glutenfree")
    private String categoryGlutenfree = null;

    @SerializedName("lowcarb")
    private String categoryLowcarb = null;

    @SerializedName("spicy")
    private String categorySpicy = null;

    @SerializedName("dairyfree")
    private String categoryDairyfree = null;

    @SerializedName("lowfat")
    private String categoryLowfat = null;

    @SerializedName("id")
    private String idRaw = null;
    /**
     * The value -1 marks the id as not yet resolved. While id holds -1, getId tries to parse
     * idRaw.
     */
    @SerializedName("placeholder_menu_id")
    private int id = -1;

    @SerializedName("Product_name")
    private String productName = null;

    @SerializedName("description")
    private String description = null;

    private boolean selected = false;

    public MenuRecord() {

    }

    /**
     * Only the text "0" maps to false, and any other string, including "1", "" or "no", maps to
     * true. A null value throws inside the try, is caught and yields false. The stack trace is
     * printed only in non-release builds.
     */
    private boolean convertStringToBoolean(String value) {

        try {
            return !value.equals("0");
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        return false;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A numeric id from placeholder_menu_id or setId takes precedence over the string id.
     * Otherwise "42" in idRaw becomes 42 and is cached. If idRaw is null or not a number, id stays
     * -1 and the parse is tried again on every call. Calling setId(-1) puts the record back on
     * this parsing path.
     */
    public int getId() {
        if (id == -1) {

            try {
                id = Integer.parseInt(idRaw);
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease())
                    e.printStackTrace();
            }
        }
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isCategoryDairyfree() {
        return convertStringToBoolean(categoryDairyfree);
    }

    public boolean isCategoryGlutenfree() {
        return convertStringToBoolean(categoryGlutenfree);
    }

    public boolean isCategoryLowcarb() {
        return convertStringToBoolean(categoryLowcarb);
    }

    public boolean isCategoryLowfat() {
        return convertStringToBoolean(categoryLowfat);
    }

    public boolean isCategoryOrganic() {
        return convertStringToBoolean(categoryOrganic);
    }

    public boolean isCategorySpicy() {
        return convertStringToBoolean(categorySpicy);
    }

    public boolean isCategoryVegetarian() {
        return convertStringToBoolean(categoryVegetarian);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCategoryDairyfree(String categoryDairyfree) {
        this.categoryDairyfree = categoryDairyfree;
    }

    public void setCategoryGlutenfree(String categoryGlutenfree) {
        this.categoryGlutenfree = categoryGlutenfree;
    }

    public void setCategoryLowcarb(String categoryLowcarb) {
        this.categoryLowcarb = categoryLowcarb;
    }

    public void setCategoryLowfat(String categoryLowfat) {
        this.categoryLowfat = categoryLowfat;
    }

    public void setCategoryOrganic(String categoryOrganic) {
        this.categoryOrganic = categoryOrganic;
    }

    public void setCategorySpicy(String categorySpicy) {
        this.categorySpicy = categorySpicy;
    }

    public void setCategoryVegetarian(String categoryVegetarian) {
        this.categoryVegetarian = categoryVegetarian;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
