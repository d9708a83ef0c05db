/*
 * Holds the current user's loyalty balance as parsed by Gson: name, email, membership level,
 * points, visit counts, expiry and banked reward figures. getBalance queues a HIGH-priority
 * BalanceRequest on the shared MyVolley queue, and the parsed object reaches the listener later.
 * getMembershipLevelDetailObject then matches the stored level name against a caller-supplied list
 * of MembershipLevel objects. The banked-rewards getter and setter both pass the value through
 * Util.roundOffDecimalValueUpto2digits. Gson writes fields directly, so a parsed value is rounded
 * only when it is read back.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.requests.BalanceRequest;
import com.galberia.utilities.Util;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Entity class holding the current user's points balance / total points
 * earned.
 */
public class BalanceDetails implements Serializable
{
	/**
	 * Pins the Java serialization version. Changing it breaks reading instances serialized
	 * earlier.
	 */
	private static final long		serialVersionUID		= 6574130888428548417L;
	@SerializedName("first_name")
	private String					firstName;
	@SerializedName(value = "email")
	private String					email;
	@SerializedName(value = "last_name")
	private String					lastName;
	@SerializedName(value = "membership_level")
	private String					membershipLevel;
	@SerializedName("membership_level_id")
	private int						membershipLevelId;
	/**
	 * The Java names here do not follow the keys: pointsEarned comes from "total_credits", while
	 * totalCredits further down comes from "net_balance".
	 */
	@SerializedName(value = "total_credits")
	private double					pointsEarned;
	@SerializedName("points_balance")
	private double					pointsBalance;
	@SerializedName("membership_program_id")
	private int						membershipProgramId;
	/**
	 * totalVisits comes from "total_redeemable_visits", and totalLifeTimeVisits below comes from
	 * "total_visits". Read the keys, not the field names.
	 */
	@SerializedName("total_redeemable_visits")
	private int						totalVisits;
	@SerializedName("initial_visits")
	private int						initialVisits;
	@SerializedName("total_visits")
	private int						totalLifeTimeVisits;
	@SerializedName("expired_membership_level")
	private String					expiredMembershipLevel;
	@SerializedName("freebirds_old_program")
	private boolean					isFreeBirdsOldProgram;
	@SerializedName("pending_points")
	private double					pendingPoints;
	@SerializedName("birthday")
	private String					birthday;
	@SerializedName("signup_anniversary_day")
	private String					signUpAnniversaryDay;
	@SerializedName("earliest_expiring_points")
	private double					earliestExpiringPoints;
	@SerializedName("earliest_expiry_date")
	private String					earliestExpiryDate;
	@SerializedName("banked_rewards")
	private double					bankedRewards;
	/**
	 * An int, unlike bankedRewards, which is a double.
	 */
	@SerializedName("banked_reward_value")
	private int						bankedRewardValue;
	@SerializedName("total_point_credits")
	private double					totalPointCredits;
	/**
	 * Comes from "net_balance", not from "total_credits".
	 */
	@SerializedName("net_balance")
	private double					totalCredits;

	/**
	 * Returns the queued request immediately. The result arrives through response or errorResponse
	 * on Volley's schedule. The tag is the current epoch milliseconds as a string.
	 */
	public static BalanceRequest<BalanceDetails> getBalance(Context context, Response.Listener<BalanceDetails> response, Response.ErrorListener errorResponse)
	{
		final String TAG = String.valueOf(System.currentTimeMillis());

		RequestQueue queue = MyVolley.getRequestQueue();
		Type responseInfoType = new TypeToken<BalanceDetails>()
		{}.getType();

		// Priority.HIGH lets Volley dispatch this ahead of queued requests with lower priority.
		BalanceRequest<BalanceDetails> request = new BalanceRequest<BalanceDetails>(context, responseInfoType, response, errorResponse, Request.Priority.HIGH, TAG);

		queue.add(request);
		return request;
	}

	public int getBankedRewardValue()
	{
		return bankedRewardValue;
	}

	/**
	 * Rounds on every read, because Gson fills bankedRewards without calling the setter.
	 */
	public double getBankedRewards()
	{
		return Util.roundOffDecimalValueUpto2digits(bankedRewards);
	}

	public String getBirthday()
	{
		return birthday;
	}

	public double getEarliestExpiringPoints()
	{
		return earliestExpiringPoints;
	}

	public String getEarliestExpiryDate()
	{
		return earliestExpiryDate;
	}

	public String getEmail()
	{
		return email;
	}

	public String getExpiredMembershipLevel()
	{
		return expiredMembershipLevel;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public int getInitialVisits()
	{
		return initialVisits;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getMembershipLevel()
	{
		return membershipLevel;
	}

	/**
	 * @param prevMembershipLevels
	 * @return MembershipLevel corresponding to the user's membership level;
	 *         without a level, the first non-null entry
	 */
	public MembershipLevel getMembershipLevelDetailObject(ArrayList<MembershipLevel> prevMembershipLevels)
	{
		try
		{
			// A null list skips the loop and returns null.
			if (prevMembershipLevels != null)
			{
				// Returns the first entry that qualifies, so when a name appears more than once,
				// the earlier entry wins.
				for (MembershipLevel prevLevel : prevMembershipLevels)
				{
					// With a level name set, the comparison ignores case. For example, a stored
					// "gold" matches an entry whose getLevel() is "Gold". Any exception inside the
					// loop, such as from a null entry, ends the search with null.
					if (this.membershipLevel != null)
					{
						if (prevLevel.getLevel().equalsIgnoreCase(this.membershipLevel))
						{
							return prevLevel;
						}
					}
					else
					{
						// Without a level name, any non-null entry qualifies. For example, [null,
						// Gold, Silver] yields Gold.
						if (prevLevel != null)
						{
							return prevLevel;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Stack traces are printed only when the application reports that it is not a release
			// build. Either way, the method falls through to return null.
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
		// no matching membership level
		return null;
	}

	public int getMembershipLevelId()
	{
		return membershipLevelId;
	}

	public int getMembershipProgramId()
	{
		return membershipProgramId;
	}

	public double getPendingPoints()
	{
		return pendingPoints;
	}

	public double getPointsBalance()
	{
		return pointsBalance;
	}

	public double getPointsEarned()
	{
		return pointsEarned;
	}

	public String getSignUpAnniversaryDay()
	{
		return signUpAnniversaryDay;
	}

	public double getTotalCredits()
	{
		return totalCredits;
	}

	public int getTotalLifeTimeVisits()
	{
		return totalLifeTimeVisits;
	}

	public double getTotalPointCredits()
	{
		return totalPointCredits;
	}

	public int getTotalVisits()
	{
		return totalVisits;
	}

	public boolean isFreeBirdsOldProgram()
	{
		return isFreeBirdsOldProgram;
	}

	public void setBankedRewardValue(int bankedRewardValue)
	{
		this.bankedRewardValue = bankedRewardValue;
	}

	/**
	 * Rounds before storing, so later reads get a value that has already been rounded.
	 */
	public void setBankedRewards(double bankedRewards)
	{
		this.bankedRewards = Util.roundOffDecimalValueUpto2digits(bankedRewards);
	}

	public void setBirthday(String birthday)
	{
		this.birthday = birthday;
	}

	public void setEarliestExpiringPoints(double earliestExpiringPoints)
	{
		this.earliestExpiringPoints = earliestExpiringPoints;
	}

	public void setEarliestExpiryDate(String earliestExpiryDate)
	{
		this.earliestExpiryDate = earliestExpiryDate;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setExpiredMembershipLevel(String expiredMembershipLevel)
	{
		this.expiredMembershipLevel = expiredMembershipLevel;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public void setFreeBirdsOldProgram(boolean isFreeBirdsOldProgram)
	{
		this.isFreeBirdsOldProgram = isFreeBirdsOldProgram;
	}

	public void setInitialVisits(int initialVisits)
	{
		this.initialVisits = initialVisits;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public void setMembershipLevel(String membershipLevelString)
	{
		this.membershipLevel = membershipLevelString;
	}

	public void setMembershipLevelId(int membershipLevelId)
	{
		this.membershipLevelId = membershipLevelId;
	}

	public void setMembershipProgramId(int membershipProgramId)
	{
		this.membershipProgramId = membershipProgramId;
	}

	public void setPendingPoints(double pendingPoints)
	{
		this.pendingPoints = pendingPoints;
	}

	public void setPointsBalance(double pointsBalance)
	{
		this.pointsBalance = pointsBalance;
	}

	public void setPointsEarned(double pointsEarned)
	{
		this.pointsEarned = pointsEarned;
	}

	public void setSignUpAnniversaryDay(String signUpAnniversaryDay)
	{
		this.signUpAnniversaryDay = signUpAnniversaryDay;
	}

	public void setTotalCredits(double totalCredits)
	{
		this.totalCredits = totalCredits;
	}

	public void setTotalLifeTimeVisits(int totalLifeTimeVisits)
	{
		this.totalLifeTimeVisits = totalLifeTimeVisits;
	}

	public void setTotalPointCredits(double totalPointCredits)
	{
		this.totalPointCredits = totalPointCredits;
	}

	public void setTotalVisits(int totalVisits)
	{
		this.totalVisits = totalVisits;
	}
}
