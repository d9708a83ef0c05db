/*
 * Models one business location as a Serializable object whose fields are bound to JSON keys
 * through Gson's SerializedName, with defaults for keys the data may lack. Most methods just read
 * or write a field. The exceptions resolve photo paths against the app's resource prefix, turn the
 * polygon points held in LocationExtra into Google Maps PolygonOptions, and decide by counting
 * edge crossings whether a point lies inside a drawn Polygon. Four non-static inner classes carry
 * nested data: LatLong points, LocationExtra, LocationPhotos entries, and StoreTiming entries with
 * display-ready time text.
 */
package com.galberia.models;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.annotations.SerializedName;
import com.galberia.config.AppSpecificConstatnts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessLocation implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes instances serialized under the
     * old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 8539493188520219097L;
    @SerializedName("name")
    private String name;
    @SerializedName("city")
    private String city;
    @SerializedName("id")
    private int locationId;
    /**
     * Only photoPath starts as null. Distance, validation type, address, phone number, postal code
     * and store number start as empty strings.
     */
    @SerializedName("photo_path")
    private String photoPath = null;
    @SerializedName("distance")
    private String distance = "";
    @SerializedName("effective_validation_type")
    private String validationType = "";
    @SerializedName("address")
    private String address = "";
    @SerializedName("state")
    private String state;
    /**
     * Coordinates default to 0 rather than being absent, so a location without them reads as 0, 0.
     */
    @SerializedName("latitude")
    private double latitude = 0;
    @SerializedName("longitude")
    private double longitude = 0;
    @SerializedName("phone_number")
    private String phoneNumber = "";
    @SerializedName("post_code")
    private String postalCode = "";
    @SerializedName("business_id")
    private int businessId;
    @SerializedName("cuisine_type")
    private String cuisineType;
    @SerializedName("store_number")
    private String storeNumber = "";
    @SerializedName("country")
    private String country;
    @SerializedName("location_photos")
    private ArrayList<LocationPhotos> arrListlocationPhotos;
    @SerializedName("location_extra")
    private LocationExtra locationExtra;

    @SerializedName("loc_email")
    private String loc_email;

    @SerializedName("pos_scanner_type")
    private String posScannerType;

    @SerializedName("store_tags")
    private String storeTags;

    /**
     * These two flags have no SerializedName; they are read and written through isFav/setFav and
     * isSelected/setSelected.
     */
    private boolean isFav;
    private boolean selected;

    public String getAddress() {
        return address;
    }

    public ArrayList<LocationPhotos> getArrListlocationPhotos() {
        return arrListlocationPhotos;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getCityName() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCuisineType() {
        return cuisineType;
    }

    public String getDistance() {
        return distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLoc_email() {
        return loc_email;
    }

    public LocationExtra getLocationExtra() {
        return locationExtra;
    }

    public int getLocationId() {
        return locationId;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPOSScannerType() {
        return posScannerType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * An http or https URL is returned unchanged. Any other value, such as a relative path, gets
     * AppSpecificConstatnts.getResourcePrefix() in front, so "img/a.png" becomes the prefix
     * followed by "img/a.png".
     */
    public String getPhotoPath() {
        return URLUtil.isNetworkUrl(photoPath) ? photoPath : AppSpecificConstatnts.getResourcePrefix() + photoPath;
    }

    /**
     * Returns null when there is no LocationExtra. Otherwise it adds one vertex per LatLong in
     * list order, so an empty polygon list gives empty options rather than null. Each point needs
     * both coordinates set, because the LatLong getters unbox Double fields.
     */
    public PolygonOptions getPolygon() {
        // Builds polygon options from the points of the location's polygon array
        PolygonOptions polygonOptions = null;
        if (locationExtra != null) {
            polygonOptions = new PolygonOptions();
            for (int i = 0; i < locationExtra.getPolygonArray().size(); i++) {
                polygonOptions.add(new LatLng(locationExtra.getPolygonArray().get(i).getLatitude(), locationExtra
                        .getPolygonArray().get(i).getLongitude()));
            }
        }
        return polygonOptions;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getState() {
        return state;
    }

    public String getStoreNumber() {
        return storeNumber;
    }

    public String getStoreTags() {
        return storeTags;
    }

    public String getValidationType() {
        return validationType;
    }

    public boolean isFav() {
        return isFav;
    }

    /**
     * Even-odd test that casts a ray from tap toward increasing latitude and flips the result at
     * each edge it crosses. It uses only its arguments, and a polygon with no points gives false.
     * Example with vertices (lat, lng) (0,0), (0,2), (2,2), (2,0) and tap (1,1): only edges
     * (0,0)-(0,2) and (2,2)-(2,0) straddle longitude 1. Their latitudes there are 0 and 2, and
     * only 1 <= 2 holds, so one crossing gives true. Tap (3,1) crosses neither and gives false.
     */
    public Boolean isPointInPolygon(LatLong tap, Polygon polygon) {
        int i, j;
        Boolean result = false;

        List<LatLng> verticesList = polygon.getPoints();
        // i trails j by one vertex and starts at the last one, so the pairs cover every edge once,
        // including the closing edge from the last vertex back to the first.
        for (j = 0, i = verticesList.size() - 1; j < verticesList.size(); i = j++) {

            // An edge counts only when exactly one end has longitude >= the tap's. That also
            // guarantees its two longitudes differ, so the division never divides by zero. The
            // right-hand side is the edge's latitude at the tap's longitude.
            if (((verticesList.get(j).longitude >= tap.getLongitude()) != (verticesList.get(i).longitude >= tap
                    .getLongitude()))
                    && (tap.getLatitude() <= (verticesList.get(i).latitude - verticesList.get(j).latitude)
                    * (tap.getLongitude() - verticesList.get(j).longitude)
                    / (verticesList.get(i).longitude - verticesList.get(j).longitude)
                    + verticesList.get(j).latitude)) {
                // Each crossing flips the parity held in result.
                result = !result;
            }

        }
        return result; // odd = inside, even = outside;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setArrListlocationPhotos(ArrayList<LocationPhotos> arrListlocationPhotos) {
        this.arrListlocationPhotos = arrListlocationPhotos;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public void setCityName(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCuisineType(String cuisineType) {
        this.cuisineType = cuisineType;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setFav(boolean isFav) {
        this.isFav = isFav;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLoc_email(String loc_email) {
        this.loc_email = loc_email;
    }

    public void setLocationExtra(LocationExtra locationExtra) {
        this.locationExtra = locationExtra;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPOSScannerType(String posScaanerType) {
        this.posScannerType = posScaanerType;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStoreNumber(String storeNumber) {
        this.storeNumber = storeNumber;
    }

    public void setStoreTags(String storeTags) {
        this.storeTags = storeTags;
    }

    public void setValidationType(String validationType) {
        this.validationType = validationType;
    }

    /**
     * Non-static inner class, so creating one needs an enclosing BusinessLocation. The getters
     * unbox the Double fields, so reading an unset coordinate throws NullPointerException.
     */
    public class LatLong implements Serializable {
        private static final long serialVersionUID = 75927938942294186L;
        private Double lat;
        private Double lng;

        public double getLatitude() {
            return lat;
        }

        public double getLongitude() {
            return lng;
        }

        public void setLatitude(Double lat) {
            this.lat = lat;
        }

        public void setLongitude(Double lng) {
            this.lng = lng;
        }

    }

    /**
     * Nested data bound to the "location_extra" key. Its storeNumber is a separate field from the
     * outer class's storeNumber, so the two can hold different values.
     */
    public class LocationExtra implements Serializable {
        private static final long serialVersionUID = 4770343916174632747L;
        @SerializedName("heading1")
        private String heading1 = "";
        @SerializedName("heading2")
        private String heading2 = "";
        @SerializedName("delivery_coordinates")
        private String deliveryCoordinates = "";
        @SerializedName("opening_times")
        @Deprecated
        private String openingTime;
        @SerializedName("online_order_url")
        private String orderOnlineUrl;
        @SerializedName("has_loyalty_program")
        @Deprecated
        private Boolean hasLoyaltyProgram;
        @SerializedName("brand")
        private String brand;
        @SerializedName("store_number")
        private String storeNumber;
        /**
         * The polygon list has no SerializedName and starts empty; getPolygon reads it through
         * getPolygonArray.
         */
        private ArrayList<LatLong> arrPolygon = new ArrayList<>();
        @SerializedName("store_times")
        private ArrayList<StoreTiming> arrStoreTiming = new ArrayList<StoreTiming>();

        public ArrayList<StoreTiming> getArrStoreTiming() {
            return arrStoreTiming;
        }

        public String getBrand() {
            return brand;
        }

        public String getDeliveryCoordinates() {
            return deliveryCoordinates;
        }

        public String getHeading1() {
            return heading1;
        }

        public String getHeading2() {
            return heading2;
        }

        public String getOnlineOrderUrl() {
            return orderOnlineUrl;
        }

        /**
         * Reformats the raw opening times and writes the trimmed, newline-separated form back into
         * openingTime, so the field itself changes on each call. A null openingTime throws
         * NullPointerException at the trim. Example: "Mon~09:00~17:00^Tue~10:00" yields
         * "Mon:09:00-17:00" plus a newline, because the Tue entry has only two parts.
         */
        @Deprecated
        public String getOpeningTime() {

            openingTime = openingTime.trim();
            // The caret is escaped because replaceAll takes a regular expression, where a bare ^
            // would match only the start of the text.
            String delims = "\\^";
            openingTime = openingTime.replaceAll(delims, "\n");
            String[] openingTimeArr = openingTime.split("\n");
            String openingTimeNew = "";
            for (int i = 0; i < openingTimeArr.length; i++) {
                // format is day~startTime~endtime^day~startTime~endTime^day~startTime~endTime
                String[] openingtimeInternalArr = openingTimeArr[i].split("~");
                // Only entries split into exactly three parts are kept. Since split drops trailing
                // empty strings, "Mon~09:00~" gives two parts and is skipped as well.
                if (openingtimeInternalArr.length == 3)
                    openingTimeNew += openingtimeInternalArr[0] + ":" + openingtimeInternalArr[1] + "-"
                            + openingtimeInternalArr[2] + "\n";
            }
            openingTimeNew.trim();
            return openingTimeNew;

        }

        public ArrayList<LatLong> getPolygonArray() {
            return arrPolygon;

        }

        public String getStoreNumber() {
            return storeNumber;
        }

        @Deprecated
        public Boolean hasLoyaltyProgram() {
            return hasLoyaltyProgram;
        }

        public void setArrStoreTiming(ArrayList<StoreTiming> arrStoreTiming) {
            this.arrStoreTiming = arrStoreTiming;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setDeliveryCoordinates(String deliveryCoordinates) {
            this.deliveryCoordinates = deliveryCoordinates;
        }

        @Deprecated
        public void setHasLoyaltyProgram(Boolean hasLoyaltyProgram) {
            this.hasLoyaltyProgram = hasLoyaltyProgram;
        }

        public void setHeading1(String heading1) {
            this.heading1 = heading1;
        }

        public void setHeading2(String heading2) {
            this.heading2 = heading2;
        }

        public void setOpeningTime(String openingTime) {
            this.openingTime = openingTime;
        }

        public void setOrderOnlineUrl(String orderOnlineUrl) {
            this.orderOnlineUrl = orderOnlineUrl;
        }

        public void setPolygonArray(ArrayList<LatLong> latLong) {
            this.arrPolygon = latLong;

        }

        public void setStoreNumber(String storeNumber) {
            this.storeNumber = storeNumber;
        }

    }

    /**
     * Like the outer class's photo path, getPhotoUrl puts the resource prefix in front of any
     * value that is not an http or https URL.
     */
    public class LocationPhotos implements Serializable {
        private static final long serialVersionUID = -7537207694517085607L;
        @SerializedName("photo_url")
        private String photoUrl;
        @SerializedName("image_type")
        private String imageType;

        public String getImageType() {
            return imageType;
        }

        public String getPhotoUrl() {
            return URLUtil.isNetworkUrl(photoUrl) ? photoUrl : AppSpecificConstatnts.getResourcePrefix() + photoUrl;
        }

        public void setImageType(String imageType) {
            this.imageType = imageType;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

    }


    public class StoreTiming implements Serializable {
        private static final long serialVersionUID = -7780911799825531375L;
        @SerializedName("day")
        private String day;
        @SerializedName("start_time")
        private String startTime;
        @SerializedName("end_time")
        private String endTime;

        public String getDay() {
            return day;
        }

        /**
         * Returns "" for null or empty, otherwise the end time with " - " before it. So
         * getStartTime() + getEndTime() gives "09:00 - 17:00", or just "09:00" when no end time is
         * set.
         */
        public String getEndTime() {
            return TextUtils.isEmpty(endTime) ? "" : " - " + endTime;
        }

        /**
         * Null becomes "", so concatenating the start and end text never shows the word null.
         */
        public String getStartTime() {
            return null == startTime ? "" : startTime;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

    }


}
