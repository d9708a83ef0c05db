/*
 * Holds one game definition parsed by Gson: its type, share text, how many images a card shows, a
 * codes string, and the list of GamingLevel entries. It is a plain Serializable data holder with
 * no logic.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GameItem implements Serializable {

	@SerializedName("game_type")
	private String gameType;

	public String getGameType() {
		return gameType;
	}
	
	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

    @SerializedName("game_viral_message")
    private String gameViralMessage;

    public String getGameViralMessage() {
        return gameViralMessage;
    }

    public void setGameViralMessage(String gameViralMessage) {
        this.gameViralMessage = gameViralMessage;
    }
    
    /**
     * Primitive int, so an absent images_on_card key leaves 0.
     */
    @SerializedName("images_on_card")
    private int imagesOnCard;

    public int getImagesOnCard() {
        return imagesOnCard;
    }

    public void setImagesOnCard(int imagesOnCard) {
        this.imagesOnCard = imagesOnCard;
    }

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    

    /**
     * Kept as one raw string; no parsing of the codes happens in this class.
     */
    @SerializedName("scratch_valid_codes")
    private String scratchValidCodes;

    public String getScratchValidCodes() {
        return scratchValidCodes;
    }

    public void setScratchValidCodes(String scratchValidCodes) {
        this.scratchValidCodes = scratchValidCodes;
    }
    
    /**
     * The initializer makes getGamingLevels return an empty list, not null, when the JSON lacks
     * gaming_levels. A setGamingLevels(null) call or an explicit JSON null would still leave null.
     */
    @SerializedName("gaming_levels")
    private ArrayList<GamingLevel> gamingLevels = new ArrayList<GamingLevel>();

    public ArrayList<GamingLevel> getGamingLevels() {
    	return gamingLevels;
    }
    
    public void setGamingLevels(ArrayList<GamingLevel> gamingLevels) {
    	this.gamingLevels = gamingLevels;
    }
    
    
    /**
     * A fixed id, so serialized GameItem copies stay readable after compatible edits to the class.
     */
    private static final long serialVersionUID=-8648676276471269329L;
}
