/*
 * Holds one vote parsed from a JSON object: its status, update time, voter id and a display name
 * built from first, middle and last name fields. Only the JSON constructor fills time, id and
 * name; the two value-only constructors set just the status.
 */
package com.calbevik.whichz.model;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

import tr.com.bralabex.kutil.util.AppUtil;

public class Vote implements Serializable {
    /**
     * Keys read from the vote JSON; the time comes from "updated_at".
     */
    private static final String VALUE = "value";
    private static final String VOTER_ID = "voter_id";
    private static final String TIME = "updated_at";
    private static final String VOTER_FIRST_NAME = "first_name";
    private static final String VOTER_MIDDLE_NAME = "middle_name";
    private static final String VOTER_LAST_NAME = "last_name";

    public static final int VALUE_NULL = 0;
    public static final String VOTES = "votes";

    private VoteStatus value;
    private Date time;
    private int voterId;
    private String voterName;

    public Vote(JSONObject object) {
        // Missing or unknown values become VoteStatus.NULL through getStatus; for example 7 maps
        // to NULL.
        value = VoteStatus.getStatus(object.optInt(VALUE, VALUE_NULL));
        time = AppUtil.getTime(object.optString(TIME));
        // A missing voter id yields 0.
        voterId = object.optInt(VOTER_ID, 0);

        // Each missing name part falls back to the literal text "null".
        String voterFirstName = object.optString(VOTER_FIRST_NAME, "null");
        String voterMiddleName = object.optString(VOTER_MIDDLE_NAME, "null");
        String voterLastName = object.optString(VOTER_LAST_NAME, "null");

        StringBuilder sB = new StringBuilder();

        if(voterFirstName != "null") {
            sB.append(voterFirstName).append(" ");
        }
        if(voterMiddleName != "null") {
            sB.append(voterMiddleName).append(" ");
        }
        if(voterLastName != "null") {
            sB.append(voterLastName);
        }

        voterName = sB.toString();
    }

    public String getVoterName() {
        return voterName;
    }

    /**
     * Leaves time and voterName null and voterId 0; ints outside 1 to 3 give NULL.
     */
    public Vote(int value) {
        this.value = VoteStatus.getStatus(value);
    }

    public Vote(VoteStatus value) {
        this.value = value;
    }

    public VoteStatus getValue() {
        return value;
    }

    public Date getTime() {
        return time;
    }

    public int getVoterId() {
        return voterId;
    }
}
