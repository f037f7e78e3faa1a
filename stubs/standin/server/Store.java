// Stand-in for the app's server: its data. Users come from seed.json, the rest lives in memory.
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Users, sessions, polls, votes, hides, uploads and device ids, with the rules of shared/API.md.
 * Every public method is synchronized, so the HTTP threads may call them at once.
 */
final class Store {
    static final String BASE_URL = "http://127.0.0.1:18080";
    private static final String SEED_PATH = "stubs/standin/server/seed.json";
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9._-]{0,127}");
    private static final int MAX_UPLOAD = 10 * 1024 * 1024;

    /** An error answer: the HTTP status and the fields AppError reads. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;
        final String header;

        Failure(int status, int code, String header, String description) {
            super(description);
            this.status = status;
            this.code = code;
            this.header = header;
        }

        JSONObject toJson() {
            return obj("error_code", code, "error_title", "Error", "error_header", header,
                    "error_description", getMessage());
        }
    }

    private static final class Person {
        int id;
        String firstName, middleName, lastName, gender, email, facebookId, facebookToken, picture;
        final Set<Integer> friends = new LinkedHashSet<>();
    }

    private static final class PollRecord {
        int id, ownerId, duration;
        long start, finish;
        final List<ChoiceRecord> choices = new ArrayList<>();
        final Set<Integer> receivers = new LinkedHashSet<>();
        final Set<Integer> hiddenBy = new HashSet<>();
    }

    private static final class ChoiceRecord {
        int id;
        String text, image;
        /** voter id -> vote, in the order the votes were last cast */
        final Map<Integer, VoteRecord> votes = new LinkedHashMap<>();
    }

    private static final class VoteRecord {
        int value;
        long time;
    }

    private static final class Upload {
        byte[] bytes;
        int version;
    }

    private final Map<Integer, Person> users = new LinkedHashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, PollRecord> polls = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<Integer, Set<String>> devices = new HashMap<>();
    private int nextPollId = 1;
    private int nextChoiceId = 1;

    /** Reads the seed file (relative to the working directory, else system property standin.seed). */
    static Store load() {
        Path seed = Paths.get(SEED_PATH);
        if (!Files.isRegularFile(seed) && System.getProperty("standin.seed") != null)
            seed = Paths.get(System.getProperty("standin.seed"));
        try {
            Store store = new Store();
            store.seed(new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)),
                    seed.toAbsolutePath().getParent().resolve("images"));
            return store;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stand-in server: cannot read seed " + seed.toAbsolutePath() + ": " + e, e);
        }
    }

    private void seed(JSONObject json, Path images) throws IOException, JSONException {
        JSONArray list = json.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject u = list.getJSONObject(i);
            Person p = new Person();
            p.id = u.getInt("id");
            p.firstName = u.optString("first_name");
            p.middleName = u.optString("middle_name");
            p.lastName = u.optString("last_name");
            p.gender = u.optString("gender");
            p.email = u.optString("email");
            p.facebookId = u.optString("facebook_id");
            p.facebookToken = u.getString("facebook_token");
            p.picture = u.getString("picture");
            JSONArray friends = u.optJSONArray("friends");
            for (int j = 0; friends != null && j < friends.length(); j++)
                p.friends.add(friends.getInt(j));
            pictures.put(p.picture, Files.readAllBytes(images.resolve(p.picture)));
            users.put(p.id, p);
        }
        for (Person p : users.values())
            for (int friend : p.friends)
                if (!users.containsKey(friend))
                    throw new JSONException("user " + p.id + " has unknown friend " + friend);
    }

    // ---- sessions

    synchronized JSONObject login(JSONObject body) {
        String facebookToken = body.optString("facebook_token");
        for (Person p : users.values()) {
            if (p.facebookToken.equals(facebookToken)) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, p.id);
                return obj("user", userJson(p), "token", token);
            }
        }
        throw new Failure(401, 4011, "Facebook sign-in failed", "The Facebook token is not valid.");
    }

    /** The id of the user the X-Auth-Token belongs to. */
    synchronized int authenticate(String token) {
        Integer id = token == null ? null : sessions.get(token);
        if (id == null)
            throw new Failure(401, 401, "Sign in required", "Your session is not valid; please sign in again.");
        return id;
    }

    // ---- polls

    synchronized JSONObject polls(int caller, String type) {
        JSONArray list = new JSONArray();
        List<PollRecord> all = new ArrayList<>(polls.values());
        for (int i = all.size() - 1; i >= 0; i--) {    // newest first
            PollRecord poll = all.get(i);
            boolean wanted;
            if ("mine".equals(type))
                wanted = poll.ownerId == caller;
            else if ("incoming".equals(type))
                wanted = poll.receivers.contains(caller) && !poll.hiddenBy.contains(caller);
            else
                throw new Failure(400, 100, "Unknown list", "type must be mine or incoming.");
            if (wanted)
                list.put(pollJson(poll, caller));
        }
        return obj("polls", list);
    }

    synchronized JSONObject poll(int caller, int pollId) {
        return obj("poll", pollJson(visiblePoll(caller, pollId), caller));
    }

    synchronized JSONObject createPoll(int caller, JSONObject body) {
        Integer duration = whole(body.opt("duration"), 0, Integer.MAX_VALUE);
        if (duration == null)
            throw createFailure("duration must be a whole number of minutes, 0 or more.");
        JSONArray choices = body.optJSONArray("choices");
        if (choices == null || choices.length() == 0)
            throw createFailure("A poll needs at least one choice.");
        JSONArray receivers = body.optJSONArray("receivers");
        if (receivers == null || receivers.length() == 0)
            throw createFailure("A poll needs at least one receiver.");

        PollRecord poll = new PollRecord();
        poll.ownerId = caller;
        poll.duration = duration;
        poll.start = now();
        poll.finish = poll.start + poll.duration * 60_000L;
        for (int i = 0; i < receivers.length(); i++) {
            Object r = receivers.opt(i);
            Integer id = whole(r instanceof JSONObject ? ((JSONObject) r).opt("id") : r, 1, Integer.MAX_VALUE);
            if (id == null || !users.containsKey(id) || id == caller)
                throw createFailure("Receiver " + r + " is not a user you can send a poll to.");
            poll.receivers.add(id);
        }
        for (int i = 0; i < choices.length(); i++) {
            JSONObject c = choices.optJSONObject(i);
            if (c == null)
                throw createFailure("Each choice must be an object with text and image.");
            ChoiceRecord choice = new ChoiceRecord();
            choice.text = c.optString("text");
            choice.image = c.optString("image");
            poll.choices.add(choice);
        }
        // ids are handed out only once the whole request is known to be good
        poll.id = nextPollId++;
        for (ChoiceRecord choice : poll.choices)
            choice.id = nextChoiceId++;
        polls.put(poll.id, poll);
        return obj("poll", pollJson(poll, caller));
    }

    synchronized JSONObject deletePoll(int caller, int pollId) {
        PollRecord poll = visiblePoll(caller, pollId);
        if (poll.ownerId != caller)
            throw new Failure(403, 100, "Not your poll", "Only the owner can delete a poll.");
        polls.remove(pollId);
        return obj("result", true);
    }

    synchronized JSONObject hidePoll(int caller, int pollId) {
        PollRecord poll = visiblePoll(caller, pollId);
        if (!poll.receivers.contains(caller))
            throw new Failure(403, 100, "Not a received poll", "Only a receiver can hide a poll.");
        poll.hiddenBy.add(caller);
        return obj("result", true);
    }

    /** Body {choice_id, value}: value 1..3 casts or replaces the caller's vote, 0 takes it back. */
    synchronized JSONObject vote(int caller, int pollId, JSONObject body) {
        PollRecord poll = polls.get(pollId);
        if (poll == null)
            throw notFound();
        if (poll.ownerId == caller)
            throw new Failure(403, 3100, "Not permitted", "You cannot vote on your own poll.");
        if (!poll.receivers.contains(caller))
            throw new Failure(403, 3100, "Not permitted", "You are not a receiver of this poll.");
        if (now() >= poll.finish)
            throw new Failure(403, 3000, "Poll expired", "This poll has finished; votes are closed.");
        Integer choiceId = whole(body.opt("choice_id"), 1, Integer.MAX_VALUE);
        ChoiceRecord choice = null;
        for (ChoiceRecord c : poll.choices)
            if (choiceId != null && c.id == choiceId)
                choice = c;
        if (choice == null)
            throw new Failure(400, 102, "Vote failed", "choice_id is not a choice of this poll.");
        Integer value = whole(body.opt("value"), 0, 3);
        if (value == null)
            throw new Failure(400, 102, "Vote failed", "value must be 1, 2 or 3 (0 takes the vote back).");
        choice.votes.remove(caller);
        if (value > 0) {
            VoteRecord vote = new VoteRecord();
            vote.value = value;
            vote.time = now();
            choice.votes.put(caller, vote);
        }
        return obj("poll", pollJson(poll, caller));
    }

    // ---- friends, uploads, devices

    synchronized JSONObject friends(int caller) {
        JSONArray list = new JSONArray();
        for (int id : users.get(caller).friends)
            list.put(userJson(users.get(id)));
        return obj("friends", list);
    }

    synchronized JSONObject upload(String name, byte[] bytes) {
        if (!FILE_NAME.matcher(name).matches())
            throw new Failure(400, 101, "Upload failed", "The file name may hold only letters, digits, '.', '_' and '-'.");
        if (bytes.length == 0 || bytes.length > MAX_UPLOAD)
            throw new Failure(400, 101, "Upload failed", "The file must hold 1 byte to 10 MB.");
        Upload upload = uploads.get(name);
        if (upload == null) {
            upload = new Upload();
            uploads.put(name, upload);
        }
        upload.bytes = bytes;
        upload.version++;
        return obj("url", imageUrl(name, upload.version));
    }

    /** An uploaded file or a seed picture, or null. */
    synchronized byte[] image(String name) {
        Upload upload = uploads.get(name);
        return upload != null ? upload.bytes : pictures.get(name);
    }

    synchronized JSONObject registerDevice(int caller, JSONObject body) {
        String id = body.optString("registration_id").trim();
        if (id.isEmpty())
            throw new Failure(400, 100, "Registration failed", "registration_id is missing.");
        devices.computeIfAbsent(caller, k -> new LinkedHashSet<>()).add(id);
        return obj("result", true);
    }

    /** The registration ids the caller's devices sent, oldest first. */
    synchronized JSONObject devices(int caller) {
        return obj("devices", new JSONArray(devices.getOrDefault(caller, new LinkedHashSet<>())));
    }

    // ---- JSON

    private PollRecord visiblePoll(int caller, int pollId) {
        PollRecord poll = polls.get(pollId);
        if (poll == null || (poll.ownerId != caller && !poll.receivers.contains(caller)))
            throw notFound();
        return poll;
    }

    private JSONObject pollJson(PollRecord poll, int caller) {
        boolean voted = false;
        JSONArray choices = new JSONArray();
        for (ChoiceRecord c : poll.choices) {
            JSONArray votes = new JSONArray();
            int sum = 0;
            for (Map.Entry<Integer, VoteRecord> e : c.votes.entrySet()) {
                Person voter = users.get(e.getKey());
                sum += e.getValue().value;
                votes.put(obj("value", e.getValue().value, "voter_id", voter.id,
                        "updated_at", TIME.format(Instant.ofEpochMilli(e.getValue().time)),
                        "first_name", voter.firstName, "middle_name", emptyToNull(voter.middleName),
                        "last_name", voter.lastName));
            }
            VoteRecord mine = c.votes.get(caller);
            voted |= mine != null;
            choices.put(obj("id", c.id, "text", c.text, "image", c.image,
                    "image_file_name", fileName(c.image),
                    "value", c.votes.isEmpty() ? 0.0 : (double) sum / c.votes.size(),
                    "vote_count", c.votes.size(), "my_vote", mine == null ? 0 : mine.value,
                    "votes", votes));
        }
        return obj("id", poll.id, "duration", poll.duration,
                "updated_at", TIME.format(Instant.ofEpochMilli(poll.start)),
                "finished_at", TIME.format(Instant.ofEpochMilli(poll.finish)),
                "is_active", now() < poll.finish, "is_voted", voted,
                "user", userJson(users.get(poll.ownerId)), "choices", choices);
    }

    private JSONObject userJson(Person p) {
        // An empty name part is left out, so the app skips it (User, Vote).
        return obj("id", p.id, "first_name", p.firstName, "middle_name", emptyToNull(p.middleName),
                "last_name", p.lastName, "facebook_id", p.facebookId, "email", p.email,
                "gender", p.gender, "image", imageUrl(p.picture, 1));
    }

    private static String imageUrl(String name, int version) {
        return BASE_URL + "/images/" + name + "?v=" + version;
    }

    /** Last path segment of a URL or path, without its query. */
    private static String fileName(String image) {
        int query = image.indexOf('?');
        String path = query < 0 ? image : image.substring(0, query);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A whole number (JSON number or numeric string) within min..max, else null. */
    private static Integer whole(Object value, long min, long max) {
        try {
            double d = value instanceof Number ? ((Number) value).doubleValue()
                    : value instanceof String ? Double.parseDouble(((String) value).trim()) : Double.NaN;
            return d % 1 == 0 && d >= min && d <= max ? (int) d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    private static Failure notFound() {
        return new Failure(404, 100, "Poll not found", "This poll does not exist or is not shared with you.");
    }

    private static Failure createFailure(String description) {
        return new Failure(400, 103, "Poll not created", description);
    }

    /**
     * Wall-clock time. Instant.now is used because JDK classes are not rewritten by Robolectric,
     * which may replace System.currentTimeMillis calls in classes it loads with its own clock.
     */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    /** A JSONObject from key, value pairs; a null value leaves the key out. */
    static JSONObject obj(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2)
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
