/*
 * Models a poll with its owner, choices, receivers and time window, and keeps two static poll
 * lists, one per PollType, which the static helpers add to, look up, replace and remove from. The
 * JSON constructor parses a server poll with its choices, while the four-argument constructor
 * builds a new poll locally. The getXAsJSONArray methods turn choices, votes and receivers back
 * into JSON arrays. compareTo gives the sort order: active before finished, active polls unvoted
 * first and then by nearest expiry, finished polls by latest start.
 */
package com.calbevik.whichz.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.com.bralabex.kutil.util.AppUtil;

public class Poll implements Serializable, Comparable<Poll>, Comparator<Poll> {
    public static final String POLLS = "polls";
    public static final String POLL = "poll";
    public static final String POSITION = "pollPosition";
    public static final String POLL_ID = "pollId";
    public static final String POLL_TYPE = "pollType";
    public static final int POLL_POSITIN_OR_ID_NULL = -2;
    /**
     * Passed as position to the addPoll2 methods to append instead of inserting at an index.
     */
    public static final int POSITION_NOT_IMPORTANT = -1;
    private static final int COMPARE_FOR_START_TIME = 0;
    private static final int COMPARE_FOR_EXPIRE_TIME = 1;
    private static final int COMPARE_ASC = 0;
    private static final int COMPARE_DESC = 1;
    /**
     * compareTo results: -1 puts this poll first, 1 puts it after the other.
     */
    private static final int RETURN_DESC = -1;
    private static final int RETURN_ASC = 1;
    /**
     * Shared across the process; the setters replace the list object itself, and the add, indexed
     * get and remove helpers accept a null list.
     */
    public static ArrayList<Poll> pollIncoming = new ArrayList<Poll>();
    public static ArrayList<Poll> pollMine = new ArrayList<Poll>();
    private static String ID = "id";
    private static String DURATION = "duration";
    private static String UPDATED_AT = "updated_at";
    private static String FINISHED_AT = "finished_at";
    private static String POLL_STATUS = "is_active";
    private static String VOTE_STATUS = "is_voted";
    private int id;
    private User user;
    private Date startTime;
    private Date expireTime;
    private List<Choice> choices;
    private ArrayList<User> receivers;
    private int duration;
    private boolean isVoted;

    public Poll() {
    }

    /**
     * Missing keys give 0 or false, a missing user object still yields a User with empty fields,
     * and choices is always a list here, possibly empty.
     */
    public Poll(JSONObject json) {
        id = json.optInt(ID);
        duration = json.optInt(DURATION);
        isVoted = json.optBoolean(VOTE_STATUS);
        user = new User(json.optJSONObject(User.USER));
        startTime = AppUtil.getTime(json.optString(UPDATED_AT));
        expireTime = AppUtil.getTime(json.optString(FINISHED_AT));


        choices = new ArrayList<>();
        JSONArray array = json.optJSONArray(Choice.CHOICES);
        if (array != null && array.length() > 0)
            for (int i = 0; i < array.length(); i++)
                choices.add(new Choice(array.optJSONObject(i)));
    }

    /**
     * Local poll: id stays 0, isVoted false, and no start or expire time is set.
     */
    public Poll(User user, List<Choice> choices, ArrayList<User> receivers, int duration) {
        this.user = user;
        this.choices = choices;
        this.receivers = receivers;
        this.duration = duration;

    }

    /**
     * Milliseconds left until expireTime, negative once it has passed. Example: an expiry 90,000
     * ms after now gives 90000, so isActive is true.
     */
    public long getRecentTime() {
        long currentTime = (new Date()).getTime();

        long endTime = expireTime.getTime();
        return endTime - currentTime;
    }

    public int getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public int getDuration() {
        return duration;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public boolean isActive() {
        return getRecentTime() > 0;
    }

    public boolean isVoted() {
        return isVoted;
    }

    public ArrayList<User> getReceivers() {
        return receivers;
    }

    public Choice getChoice(int position) {
        return choices.get(position);
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public void setChoices(ArrayList<Choice> choices) {
        this.choices = choices;
    }

    /**
     * Creates the list on first use, since the no-argument constructor leaves it null.
     */
    public void addChoice(Choice choice) {
        if (this.choices == null)
            this.choices = new ArrayList<Choice>();
        this.choices.add(choice);

    }

    /**
     * Each choice becomes an object with only image and text, in list order; the object is
     * appended even if a put failed.
     */
    public JSONArray getChoicesAsJSONArray() {
        JSONArray json = new JSONArray();
        for (int i = 0, size = choices.size(); i < size; i++) {
            JSONObject choiceJson = new JSONObject();

            Choice choice = choices.get(i);
            try {
                choiceJson.put("image", choice.getImageUrl());
                choiceJson.put("text", choice.getText());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            json.put(choiceJson);
        }

        return json;
    }

    /**
     * A choice whose user vote or vote value is null throws inside the try before json.put, so it
     * is left out of the array while the others keep their order.
     */
    public JSONArray getVotesAsJSONArray() {
        JSONArray json = new JSONArray();
        for (int i = 0, size = choices.size(); i < size; i++) {
            JSONObject voteJson = new JSONObject();

            Choice choice = choices.get(i);
            try {
                voteJson.put("choice_id", choice.getId());
                voteJson.put("value", choice.getUserVote().getValue().value);
                json.put(voteJson);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return json;
    }


    /**
     * Receivers are sent by id only.
     */
    public JSONArray getUsersAsJsonArray() {
        JSONArray array = new JSONArray();

        for (User user : receivers) {
            array.put(user.getId());
        }

        return array;
    }

    public static void setPollIncoming(ArrayList<Poll> poll) {
        pollIncoming = poll;
    }

    public static void setPollMine(ArrayList<Poll> poll) {
        pollMine = poll;

    }
    /**
     * Drops any poll with the same id from the chosen list and appends the new one, so an updated
     * poll moves to the end; with no match it is simply appended.
     */
    public static void updatePoll(Poll poll, PollType type) {
        Poll oldPoll = getPollForId(poll.getId(),type);
        if (oldPoll!=null){
            removePollForId(oldPoll.getId(),type);
        }
        addPoll(poll,type);
    }
    /**
     * Any type other than INCOMING, null included, goes to the mine list.
     */
    public static void addPoll(Poll poll, PollType type) {
        if (type == PollType.INCOMING)
            addPoll2IncomingPolls(poll, POSITION_NOT_IMPORTANT);
        else
            addPoll2MinePolls(poll, POSITION_NOT_IMPORTANT);
    }

    public static void addPoll2IncomingPolls(Poll poll, int position) {
        if (pollIncoming == null)
            pollIncoming = new ArrayList<Poll>();
        if (position == POSITION_NOT_IMPORTANT)
            pollIncoming.add(poll);
        else
            pollIncoming.add(position, poll);
    }

    public static void addPoll2MinePolls(Poll poll, int position) {
        if (pollMine == null)
            pollMine = new ArrayList<Poll>();
        if (position == POSITION_NOT_IMPORTANT)
            pollMine.add(poll);
        else
            pollMine.add(position, poll);
    }

    public static ArrayList<Poll> getPollMine() {
        return pollMine;
    }

    public static ArrayList<Poll> getPollIncoming() {
        return pollIncoming;
    }

    private static Poll getPollMine(int index) {
        return pollMine == null ? null : pollMine.get(index);
    }

    private static Poll getPollIncoming(int index) {
        return pollIncoming == null ? null : pollIncoming.get(index);
    }

    private static void removePollIncoming(int index) {
        if (pollIncoming != null)
            pollIncoming.remove(index);
    }

    private static void removePollMine(int index) {
        if (pollMine != null)
            pollMine.remove(index);
    }

    /**
     * The opposite test from addPoll: any type other than MINE removes from the incoming list.
     */
    public static void removePoll(int index, PollType type) {
        if (type == PollType.MINE)
            removePollMine(index);
        else
            removePollIncoming(index);
    }

    /**
     * remove(Object) drops the first element equal to the match; Poll does not override equals, so
     * that is the same object getPollForId found.
     */
    public static void removePollForId(int id, PollType type) {
        Poll poll=getPollForId(id, type);
        if (poll!=null) {
            if (type==PollType.INCOMING)
                pollIncoming.remove(poll);
            else
                pollMine.remove(poll);
        }

    }
    public static Poll getPoll(int index, PollType type) {
        return type == PollType.MINE ? getPollMine(index) : getPollIncoming(index);
    }

    /**
     * The loop does not stop at a match, so with duplicate ids the last one in the list is
     * returned; the result is null when nothing matches or the list is null.
     */
    public static Poll getPollForId(int id, PollType type) {
        ArrayList<Poll> pollList;
        Poll poll=null;
        if (type==PollType.MINE)
            pollList=pollMine;
        else
            pollList=pollIncoming;
        if (pollList!=null) {
            for (Poll p:pollList) {
                if (p.getId()==id)
                    poll=p;
            }
        }
        return poll;
    }

    /**
     * Replaces the poll at index in place, keeping list order.
     */
    public static void setPoll(int index, PollType type, Poll poll) {
        if (type == PollType.MINE)
            getPollMine().set(index, poll);
        else
            getPollIncoming().set(index, poll);

    }

    /**
     * Delegates to compareTo, so any Poll instance can also serve as a Comparator.
     */
    @Override
    public int compare(Poll poll1, Poll poll2) {
        return poll1.compareTo(poll2);
    }

    /**
     * The result is 0 for polls that tie on the rules below. isActive reads the clock, so a poll
     * can change group between two comparisons.
     */
    @Override
    public int compareTo(Poll another) {
        // Example: an active poll against a finished one gives -1, so the active poll sorts first;
        // two active polls go to the time comparison by expiry ascending, two finished ones by
        // start time descending.
        int result;
        if (isActive() == another.isActive()) {
            int timeSelection;
            int compareSelection;

            if (isActive()) {
                timeSelection = COMPARE_FOR_EXPIRE_TIME;
                compareSelection = COMPARE_ASC;
            } else {
                timeSelection = COMPARE_FOR_START_TIME;
                compareSelection = COMPARE_DESC;
            }
            result = compareTo(another, timeSelection, compareSelection);

        } else
            result = compareTo(isActive(), another.isActive(), COMPARE_DESC);

        return result;

    }

    /**
     * When both are active and only one is voted, the unvoted poll comes first whatever the times.
     * Otherwise, with expiries 5 and 10 minutes away and COMPARE_ASC, selfTime < otherTime gives
     * RETURN_DESC, so the sooner expiry sorts first; with start times and COMPARE_DESC the later
     * start sorts first.
     */
    private int compareTo(Poll anotherPoll, int time, int compareSelection) {
        long selfTime;
        long otherTime;
        int result;
        if (isActive() && anotherPoll.isActive() && isVoted != anotherPoll.isVoted())
            result = compareTo(isVoted, anotherPoll.isVoted(), COMPARE_ASC);
        else {
            if (time == COMPARE_FOR_START_TIME)
                selfTime = startTime.getTime();
            else
                selfTime = expireTime.getTime();

            if (time == COMPARE_FOR_EXPIRE_TIME)
                otherTime = anotherPoll.getExpireTime().getTime();
            else
                otherTime = anotherPoll.getStartTime().getTime();

            if (selfTime > otherTime)
                result = compareSelection == COMPARE_DESC ? RETURN_DESC : RETURN_ASC;
            else if (selfTime < otherTime)
                result = compareSelection == COMPARE_DESC ? RETURN_ASC : RETURN_DESC;
            else
                result = 0;
        }
        return result;
    }

    /**
     * Only called with differing flags; the side whose flag is true gets -1 under COMPARE_DESC and
     * 1 under COMPARE_ASC, and the false side gets the opposite.
     */
    private int compareTo(boolean selfStatus, boolean otherStatus, int compareSelection) {
        int result;

        if (selfStatus && !otherStatus)
            result = compareSelection == COMPARE_DESC ? RETURN_DESC : RETURN_ASC;
        else
            result = compareSelection == COMPARE_DESC ? RETURN_ASC : RETURN_DESC;

        return result;
    }

}
