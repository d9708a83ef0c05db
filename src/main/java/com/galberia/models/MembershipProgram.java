/*
 * Carries one membership program's id, name, joining cost and description as Gson parses them from
 * JSON, with each field tied to its key by @SerializedName.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MembershipProgram implements Serializable {

    /**
     * A fixed version id keeps earlier Java-serialized instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = -6510581072937757444L;

    @SerializedName("id")
    private int membershipProgramId;

    @SerializedName("name")
    private String programName;

    @SerializedName("recurring")
    private String recurring;

    /**
     * The joining cost is an int, so a fractional number under cost_of_joining makes Gson fail to
     * parse the object.
     */
    @SerializedName("cost_of_joining")
    private int costOfJoining;

    @SerializedName("description")
    private String description;

    public int getCostOfJoining() {
        return costOfJoining;
    }

    public String getDescription() {
        return description;
    }

    public int getMembershipProgramId() {
        return membershipProgramId;
    }

    public String getProgramName() {
        return programName;
    }

    public void setCostOfJoining(int costOfJoining) {
        this.costOfJoining = costOfJoining;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMembershipProgramId(int membershipProgramId) {
        this.membershipProgramId = membershipProgramId;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

}
