/*
 * Describes one game level together with its reward fields, and offers static helpers that report
 * game achievements or fetch the level list through the shared Volley queue. The three achievement
 * helpers all build a GameAchievementRequest but put the caller's arguments into different
 * constructor positions. The level fetch parses its response into a List of these objects with a
 * TypeToken.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.MyVolley;
import com.galberia.requests.GameAchievementRequest;
import com.galberia.requests.GameLevelRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class GamingLevel implements Serializable {

	/**
	 * Public and Gson-bound, so code can read it directly as well as through the getter. It stays
	 * 0 when the key is absent.
	 */
	@SerializedName("redeemable_id")
	public int redeemableId;
	@SerializedName("level")
	private String level;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
	
	@SerializedName("rewards")
	private String rewards;

	public String getRewards() {
		return rewards;
	}

	public void setRewards(String rewards) {
		this.rewards = rewards;
	}
	
	@SerializedName("game")
	private String game;

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
	}
	
	/**
	 * Bound to the JSON key exactly as written, so renaming the field is harmless but changing the
	 * annotation is not.
	 */
	@SerializedName("extra_punchhs")
	private String extraGalberia;

	public String getExtraGalberia() {
		return extraGalberia;
	}

	public void setExtraGalberia(String extraGalberia) {
		this.extraGalberia = extraGalberia;
	}
	
	public int getRedeemableId() {
		return redeemableId;
	}
	public void setRedeemableId(int redeemableId) {
		this.redeemableId = redeemableId;
	}
	
	/**
	 * Public like redeemableId, so it can also be changed without the setter.
	 */
	@SerializedName("kind")
	public String kind;
	
	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}
	
	
	
	
	private static final long serialVersionUID=-3295602057251900391L;

    /**
     * Puts game in the constructor's fourth slot and kind in its sixth, and leaves the second and
     * fifth null. The overloads differ only in their String count: three strings here, four in the
     * next one.
     */
    public static void gameAchievement(Context context, String game, String name, String kind, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    	GameAchievementRequest<String> myReq;
        myReq = new GameAchievementRequest<String>(context, null, name, game, null, kind, listener, errorListener,String.valueOf(System.currentTimeMillis()));
        MyVolley.getRequestQueue().add(myReq);
    }    
    
    /**
     * Unlike the kind overload, this one puts game in the second slot, level in the fourth and
     * rewards in the sixth, with the fifth null.
     */
    public static void gameAchievement(Context context, String game, String name, String level, String rewards, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    	GameAchievementRequest<String> myReq;
        myReq = new GameAchievementRequest<String>(context, game, name, level, null, rewards, listener, errorListener,String.valueOf(System.currentTimeMillis()));
        MyVolley.getRequestQueue().add(myReq);
    } 
    
    /**
     * Takes the same parameters as the four-string overload but shifts them: game goes to the
     * fourth slot, level to the fifth and rewards to the sixth, with the second null. Callers must
     * choose between the two by name.
     */
    public static void gameAchievementRequest(Context context, String game, String name, String level, String rewards, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    	GameAchievementRequest<String> myReq;
        myReq = new GameAchievementRequest<String>(context, null, name, game, level, rewards, listener, errorListener,String.valueOf(System.currentTimeMillis()));
        MyVolley.getRequestQueue().add(myReq);
    } 
    
    /**
     * Queues a high-priority level request whose TypeToken tells it to produce a List<GamingLevel>
     * for the listener.
     */
    public static void getGamingLevelInfo(Context context, Response.Listener<List<GamingLevel>> listener, Response.ErrorListener errorListener) {
    	RequestQueue queue = MyVolley.getRequestQueue();

    	Type listType = new TypeToken<List<GamingLevel>>(){}.getType();

    	GameLevelRequest<List<GamingLevel>> request = new GameLevelRequest<List<GamingLevel>>(context,
    			true, listType, listener, errorListener,Request.Priority.HIGH,String.valueOf(System.currentTimeMillis()));

    	queue.add(request);
    }
}
