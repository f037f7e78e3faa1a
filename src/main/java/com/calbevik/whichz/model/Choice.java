/*
 * Holds one answer option of a poll: its text, image reference, numeric value, the current user's
 * vote and a vote list. It is built either from server JSON, where every field comes from opt*
 * lookups, or locally, where the other constructors set only the image, text or type they are
 * given. sendImage uploads the local image file and then swaps imageUrl for the URL that comes
 * back. getVotesAsJson turns the user's vote into a JSON object with choice_id and value.
 */
package com.calbevik.whichz.model;

import android.graphics.Bitmap;

import com.calbevik.whichz.connectivity.ConnectionManager;
import com.calbevik.whichz.connectivity.URLRequestCallback;
import com.calbevik.whichz.util.AppError;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Choice implements Serializable {
	/**
	 * Public JSON keys shared with other classes; Poll reads its choice array under CHOICES.
	 */
	public static String CHOICES = "choices";
	public static String CHOICE = "choice";
	public static String VOTE_COUNT = "vote_count";
	public static String USER_VOTE = "my_vote";
	/**
	 * Value meaning no rating; the JSON constructor falls back to it and init sets it.
	 */
	public static int VALUE_NULL = 0;
	private static String ID = "id";
	private static String TEXT = "text";
	private static String IMAGE = "image";
	private static String POLL_ID = "poll_id";
	private static String VALUE = "value";
	private static String LOCAL_IMAGE_NAME= "image_file_name";
	
	/**
	 * JSON-built choices always get FOR_CHOICE; the other types come only from the constructors
	 * that take a ChoiceType.
	 */
	public enum ChoiceType {
		FOR_CREATE_BUTTONS, FOR_CREATE, FOR_CHOICE, FOR_DUMMY
	}
	private String imageLocalName;
	
	private int id;
	private String text;
	private String imageUrl;
	private Bitmap image;
	private ChoiceType choiceType;
	private double value;
	private Vote userVote;
	private List<Vote> votes;
	private int  voteCount;
	
	/**
	 * Missing keys fall back to 0 or "" through the opt* calls. votes is empty unless the JSON
	 * carries a non-empty "votes" array.
	 */
	public Choice(JSONObject json) {
		
		id = json.optInt(ID);
		text = json.optString(TEXT);
		imageUrl = json.optString(IMAGE);
		imageLocalName = json.optString(LOCAL_IMAGE_NAME);
		choiceType = ChoiceType.FOR_CHOICE;
		// optDouble with VALUE_NULL as the fallback gives 0.0 when the key is missing or not a
		// number.
		value = json.optDouble(VALUE,VALUE_NULL);
		voteCount = json.optInt(VOTE_COUNT,0);
		// A missing my_vote key becomes 0 before it is wrapped in a Vote.
		int userVoteInt=json.optInt(USER_VOTE,0);
		userVote=new Vote (userVoteInt);
		JSONArray votesList=json.optJSONArray("votes");
		votes=new ArrayList<Vote>();
		if (votesList!=null&& votesList.length()>0){
			for(int i=0; i<votesList.length();i++){
				Vote vote=new Vote(votesList.optJSONObject(i));
				if (vote!=null)
					votes.add(vote);
			}
		}

	}
	
	public Choice(String imageUrl) {
		this.imageUrl = imageUrl;
		choiceType = ChoiceType.FOR_CHOICE;
		init();
	}

	public Choice(String imageUrl, ChoiceType choiceType) {
		this.imageUrl = imageUrl;
		this.choiceType = choiceType;
		init();
	}

	public Choice(String imageUrl, String text) {
		this.imageUrl = imageUrl;
		this.text = text;
		choiceType = ChoiceType.FOR_CHOICE;
		init();

	}
	public Choice( ChoiceType choiceType) {
		this.choiceType = choiceType;
		init();

	}

	private void init() {
		value = VALUE_NULL;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	/**
	 * Null text reads as an empty string, so the choice JSON Poll builds always carries a text
	 * key.
	 */
	public String getText() {
		return text == null ? "" : text;
	}
	
	public ChoiceType getChoiceType(){
		return choiceType;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * imageUrl must still hold a local file path here, because it is opened as a File and passed
	 * to ConnectionManager.amazonRequest.
	 */
	public void sendImage(final URLRequestCallback callback) {
		File file = new File(imageUrl);
		URLRequestCallback urlRequestCallback = new URLRequestCallback() {
			// Start and progress events stop in this wrapper; only completion and errors reach the
			// caller's callback.
			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestComplete(URL result) {
				// After a successful upload the field holds the returned URL, so the choice
				// serializes the remote address and imageUrl no longer names a local file for a
				// later sendImage.
				Choice.this.imageUrl = result.toString();
				callback.onRequestComplete(result);
			}
			
			@Override
			public void onRequestError(AppError appError) {
				callback.onRequestError(appError);
			}

			@Override
			public void onChangeStatus(int bytesWritten) {

		
			}
		};
		ConnectionManager.amazonRequest(file, urlRequestCallback);
		
		
	}

	public int getId() {
		return id;
	}

	public double getValue() {
		return value;
	}

	/**
	 * The int is widened to double and stored.
	 */
	public void setValue(int buttonValue) {
		this.value=buttonValue;
	}

	public Vote getUserVote() {
		return this.userVote;
	}

	public void setUserVote(Vote vote) {
		this.userVote=vote;

	}
	

	public List<Vote> getVotes() {
		return votes;
	}


	public int getVoteCount() {
		return voteCount;
	}
	
	/**
	 * Changes only the local count.
	 */
	public void increaseVoteCount(){
		voteCount++;
	}

	public String getImageLocalName() {
		return imageLocalName;
	}

	/**
	 * If userVote or its value is null, the NullPointerException is caught and the object carries
	 * only choice_id.
	 */
	public JSONObject getVotesAsJson() {
		JSONObject json=new JSONObject();
		try {
			json.put("choice_id", id);
			json.put("value", userVote.getValue().value);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	
		return json;
	}
	
	
	

}
