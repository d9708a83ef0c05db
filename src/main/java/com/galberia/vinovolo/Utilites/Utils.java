/*
 * Static helpers built around the application's current user and card: two-digit number
 * formatting, picking the favourite business location, detecting missing profile details, and
 * trimming a number string at its decimal separator.
 */
package com.galberia.vinovolo.Utilites;

import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.models.User;

import java.text.DecimalFormat;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Always keeps two fraction digits, so 3.5 becomes 3.50 and 2 becomes 2.00, and the separator
     * symbol follows the default locale as DecimalFormat does.
     */
    public static String formatToTwoDigits(Double f) {
        DecimalFormat format = new DecimalFormat("0.00");
        format.setMinimumFractionDigits(2);
        return format.format(f);
    }

    /**
     * Compares each favourite id, parsed as an integer, against the current card's location ids
     * and marks every match as selected. It returns the match found last, or null. The card is
     * stored back so the selection is kept, and any exception ends the search but still returns
     * whatever was found so far.
     */
    public static BusinessLocation getFavLocation() {

        BusinessLocation businessLocation = null;

        try {


            if (GalberiaApplication.getAppliation().getCurrentUser() != null && GalberiaApplication.getAppliation().getCurrentUser().getRawFavouriteLocations() != null && GalberiaApplication.getAppliation().getCurrentUser().getRawFavouriteLocations().length() > 0) {
                Card cardFet = GalberiaApplication.getAppliation().getCurrentCard();
                User userFetch = GalberiaApplication.getAppliation().getCurrentUser();

                if (cardFet != null && userFetch != null) {
                    for (int i = 0; i < userFetch.getFavouriteLocations().size(); i++) {

                        for (int j = 0; j < cardFet.getBusinessLocation().size(); j++) {
                            if (cardFet.getBusinessLocation().get(j).getLocationId() == Integer.parseInt(userFetch.getFavouriteLocations().get(i))) {
                                cardFet.getBusinessLocation().get(j).setSelected(true);
                                businessLocation = cardFet.getBusinessLocation().get(j);
                                // This break leaves only the inner loop, so the remaining
                                // favourites are still checked and a later match replaces the
                                // returned location.
                                break;
                            }
                        }

                    }
                    GalberiaApplication.getAppliation().setCurrentCard(cardFet);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return businessLocation;
    }

    /**
     * Returns true only when a user exists but lacks an email, first name or last name; with no
     * current user the result is false.
     */
    public static boolean isNotExistLogin() {
        boolean emptyDetails = false;
        User user = GalberiaApplication.getAppliation().getCurrentUser();
        if (user != null) {
            if ((User.getPresentableEmail(user) == null || User.getPresentableEmail(user).isEmpty()) || (user.getFirstName() == null || user.getFirstName().isEmpty()) || (user.getLastName() == null || user.getLastName().isEmpty())) {
                emptyDetails = true;
            } else
                emptyDetails = false;

        }
        return emptyDetails;
    }

    public static int NOTIFICATION_PERMISSION_CODE = 1000;


    public static final int EDIT_FAV_LOCATION = 8878;


    /**
     * Cuts at the first dot if one exists, otherwise at the first comma: 12.75 gives 12 and
     * 1,234.5 gives 1,234. The value must not be null.
     */
    public static String removeDotAndComma(String value) {
        String val = value;
        if (value.contains(".") || value.contains(",")) {
            String str = value.contains(".") ? "." : ",";
            val = value.substring(0, value.indexOf(str));
        }
        return val;
    }

}
