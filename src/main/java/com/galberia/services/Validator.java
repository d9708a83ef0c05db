/*
 * Static and instance checks for form input: date order, future dates, empty fields, and email,
 * name and phone formats. The date checks catch parse failures instead of throwing. The
 * anniversary check then returns true, while the future-date check returns false.
 */
package com.galberia.services;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

import com.galberia.application.GalberiaApplication;
import com.galberia.utilities.DateUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

	/**
	 * Validates if Anniversary is greater than the date of birth
	 *
	 * @param context
	 * @param aniversaryDate
	 *            anniversaryDate in string format
	 * @param dateofBirth
	 *            date in string format
	 */

	public static boolean isAnniversaryGreaterThanBirthday(Context context,
			String aniversaryDate, String dateofBirth, String dateFormat) {
		// True also when either date is "" or when any step throws, including null input. Only a
		// parsed anniversary on or before the birthday returns false.
		boolean flag = true;
		DateUtility dateUtility = new DateUtility(context);
		try {
			if (!aniversaryDate.equalsIgnoreCase("")
					&& !dateofBirth.equalsIgnoreCase("")) {
				String aniversaryDateCon = dateUtility.convertDate(context,
						aniversaryDate, dateFormat);
				Date anivDate = dateUtility.convertDateStringIntoDateObject(
						context, aniversaryDateCon);
				String birthdayCon = dateUtility.convertDate(context,
						dateofBirth, dateFormat);
				Date birthday = dateUtility.convertDateStringIntoDateObject(
						context, birthdayCon);
				// An anniversary on the same day as the birthday gives 0 and fails the check.
				int value = anivDate.compareTo(birthday);
				if (value <= 0) {
					flag = false;
				}
			}
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease())
			{
				e.printStackTrace();
			}
		}
		return flag;
	}

	public static boolean isFutureDate(String strDate) {
		Date expectedDate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.US);
		// Today is reformatted and reparsed as midnight, so the time of day is ignored. Today's
		// date returns false and tomorrow's returns true.
		String currentDate = dateFormat.format(expectedDate);
		try {
			if (dateFormat.parse(strDate).after(dateFormat.parse(currentDate))) {
				return true;
			}
		} catch (ParseException e) {
			if(!GalberiaApplication.getAppliation().isRelease())
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * True at the first field that is blank after trimming, or whose text equals its hint. No
	 * arguments gives false.
	 */
	public Boolean isEditTextEmpty(EditText... texts) {
		for (EditText editText : texts) {
			String text = editText.getText().toString().trim();
			String hint = ((editText.getHint() != null) ? editText.getHint()
					.toString() : "");
			if (text == null || text.length() == 0
					|| (text.compareTo(hint) == 0))
				return true;
		}
		return false;
	}

	/**
	 * Whitespace-only strings are not treated as empty here.
	 */
	public Boolean isStringsNullEmpty(String... strings) {
		for (String string : strings) {
			if (string == null || string.length() == 0)
				return true;
		}
		return false;
	}

	public static Boolean isValidEmail(String email) {
		return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static Boolean isValidName(String name) {
		// Allows letters from any script, whitespace, apostrophe, period and hyphen, with at least
		// one character. "O'Neil-Smith" passes and "R2" fails.
		Pattern pattern = Pattern.compile("^[\\p{L}\\s'.-]+$");
		Matcher matcher = pattern.matcher(name);
		return matcher.matches();
	}

	public static Boolean isValidPhoneNumber(String phone) {
		return Patterns.PHONE.matcher(phone).matches();
	}

}
