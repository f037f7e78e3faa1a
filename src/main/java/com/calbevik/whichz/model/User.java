/*
 * Represents a person, built from server JSON or from name and image parts, and keeps two pieces
 * of static state: the current user, loaded lazily from PreferencesManager, and a friends list set
 * through setFriends. getName and getFirstAndMiddleName join the name parts that pass
 * AppUtil.isNull, each followed by a space except the last name. toString combines the id with
 * getName.
 */
package com.calbevik.whichz.model;

import com.calbevik.whichz.manager.PreferencesManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import tr.com.bralabex.kutil.util.AppUtil;

public class User implements Serializable {
    /**
     * Cache behind getUser; removeUser clears it so the next getUser reads preferences again.
     */
    private static User instance;
    private static String ID = "id";
    private static String FIRST_NAME = "first_name";
    private static String MIDDLE_NAME = "middle_name";
    private static String LAST_NAME = "last_name";
    private static String FACEBOOK_ID = "facebook_id";
    private static String FACEBOOK_TOKEN = "facebook_token";
    private static String TOKEN_HASH = "token_hash";
    private static String EMAIL = "email";
    private static String GENDER = "gender";
    private static String IMAGE = "image";
    private static String BIRTH_DATE = "birth_date";
    private static String LOCALE = "locale";
    private static String CREATED_AT = "created_at";
    private static String UPDATED_AT = "updated_at";
    private static String IMAGE_FILE_NAME = "image_file_name";
    private static String IMAGE_CONTENT_TYPE = "image_content_type";
    private static String IMAGE_FILE_SIZE = "image_file_size";
    private static String IMAGE_UPDATED_AT = "image_updated_at";

    public static String USER = "user";
    public static String TOKEN = "token";
    private static ArrayList<User> friends;
    private int id;
    private String firstName;
    private String middleName;
    private String lastName;
    private String facebookId;
    private String facebookToken;
    private String email;
    private String gender;
    private String imageUrl;

    /**
     * Leaves id at 0 and the other fields null.
     */
    public User(String firstName, String lastName, String imageUrl) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.imageUrl = imageUrl;
    }

    public User(JSONObject json) {
        // A null json, as Poll passes when its user key is missing, leaves id 0 and all strings
        // null.
        if (json != null) {
            id = json.optInt(ID, 0);
            // The null fallback keeps a missing key null rather than the empty string plain
            // optString gives.
            firstName = json.optString(FIRST_NAME, null);
            middleName = json.optString(MIDDLE_NAME, null);
            lastName = json.optString(LAST_NAME, null);
            facebookId = json.optString(FACEBOOK_ID, null);
            email = json.optString(EMAIL, null);
            gender = json.optString(GENDER, null);
            imageUrl = json.optString(IMAGE, null);
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Example: first name Ann, no middle name and last name Lee give Ann Lee; with no last name
     * the result is Ann with a trailing space.
     */
    public String getName() {
        StringBuilder sb = new StringBuilder();
        if (!AppUtil.isNull(firstName))
            sb.append(firstName).append(" ");
        if (!AppUtil.isNull(middleName))
            sb.append(middleName).append(" ");
        if (!AppUtil.isNull(lastName))
            sb.append(lastName);
        return sb.toString();
    }

    /**
     * Each kept part is followed by a space, so a non-empty result always ends in one.
     */
    public String getFirstAndMiddleName() {
        StringBuilder sb = new StringBuilder();
        if (!AppUtil.isNull(firstName))
            sb.append(firstName).append(" ");
        if (!AppUtil.isNull(middleName))
            sb.append(middleName).append(" ");
        return sb.toString();
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Either way the field ends equal to the argument; the check only skips assigning an equal
     * value.
     */
    public void setFacebookToken(String facebookToken) {
        if (this.facebookToken == null || !this.facebookToken.equals(facebookToken))
            this.facebookToken = facebookToken;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Whatever PreferencesManager.getUser returns, null included, becomes the cached value, and a
     * null cache is read again on the next call.
     */
    public static User getUser() {
        if (instance == null)
            instance = PreferencesManager.getUser();
        return instance;
    }

    public static void removeUser() {
        instance = null;
    }

    public static ArrayList<User> getFriends() {
        return friends;
    }

    public static void setFriends(ArrayList<User> friends) {
        User.friends = friends;
    }

    @Override
    public String toString() {
        // Example: id 7 and name Ann Lee give User: 7, Ann Lee.
        return "User: " + id + ", " + getName();
    }
}
