package com.calbevik.whichz.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.calbevik.whichz.App;
import com.calbevik.whichz.R;
import com.calbevik.whichz.manager.PreferencesManager;
import com.calbevik.whichz.model.Choice;
import com.calbevik.whichz.model.Poll;
import com.calbevik.whichz.model.PollType;
import com.calbevik.whichz.util.AppError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tr.com.bralabex.kutil.util.Log;

/**
 * Talks to the app's server (base URL: R.string.server_url). Requests run on a background
 * thread; onRequestStart runs on the calling thread before the request, the other callbacks on
 * the main thread once the answer is in. A null callback is allowed; an error answer is then
 * shown to the user.
 */
public class ConnectionManager {

    private static final String TOKEN_HEADER = "X-Auth-Token";
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static String token;

    public static void login(JsonRequestCallback callback, String facebookToken) {
        send(callback, "POST", "/login", put(new JSONObject(), "facebook_token", facebookToken));
    }

    public static void getPolls(PollType pollType, JsonRequestCallback callback) {
        send(callback, "GET", "/polls?type=" + (pollType == PollType.MINE ? "mine" : "incoming"), null);
    }

    public static void getPoll(JsonRequestCallback callback, int pollId) {
        send(callback, "GET", "/polls/" + pollId, null);
    }

    public static void createPoll(JsonRequestCallback callback, Poll poll) {
        JSONObject body = new JSONObject();
        put(body, "duration", poll.getDuration());
        put(body, "choices", poll.getChoicesAsJSONArray());
        put(body, "receivers", poll.getUsersAsJsonArray());
        send(callback, "POST", "/polls", body);
    }

    public static void deletePoll(JsonRequestCallback callback, Poll poll) {
        send(callback, "DELETE", "/polls/" + poll.getId(), null);
    }

    public static void hidePoll(JsonRequestCallback callback, Poll poll) {
        send(callback, "POST", "/polls/" + poll.getId() + "/hide", new JSONObject());
    }

    public static void voteChoice(JsonRequestCallback callback, int pollId, Choice choice) {
        send(callback, "POST", "/polls/" + pollId + "/votes", choice.getVotesAsJson());
    }

    public static void getFriends(JsonRequestCallback callback) {
        send(callback, "GET", "/friends", null);
    }

    public static void registerDevice(JsonRequestCallback callback, String registrationId) {
        send(callback, "POST", "/devices", put(new JSONObject(), "registration_id", registrationId));
    }

    /**
     * Uploads the file to the image store; the callback gets the URL where it is served.
     */
    public static void amazonRequest(final File file, final URLRequestCallback callback) {
        if (callback != null) {
            callback.onRequestStart();
        }
        execute("PUT", "/uploads/" + file.getName(), "application/octet-stream", file, new Answer() {
            @Override
            public void deliver(Response answer) {
                if (callback == null) {
                    return;
                }
                if (answer == null) {
                    callback.onRequestError(new AppError(AppError.ErrorCodeImageUpload));
                    return;
                }
                callback.onChangeStatus((int) file.length());
                try {
                    if (answer.isError()) {
                        callback.onRequestError(new AppError(answer.json()));
                    } else {
                        callback.onRequestComplete(new URL(answer.json().getString("url")));
                    }
                } catch (JSONException | IOException e) {
                    callback.onRequestError(new AppError(AppError.ErrorCodeImageUpload));
                }
            }
        });
    }

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Forgets the token held in memory; the next call reads the stored one again.
     */
    public static void clearToken() {
        token = null;
    }

    private static void send(final JsonRequestCallback callback, final String method, final String path, final JSONObject body) {
        if (callback != null) {
            callback.onRequestStart();
        }
        execute(method, path, "application/json", body, new Answer() {
            @Override
            public void deliver(Response answer) {
                if (callback == null) {
                    // Without a callback (voteChoice) the server's error is shown here.
                    if (answer != null && answer.isError()) {
                        try {
                            new AppError(answer.json()).showError();
                        } catch (JSONException e) {
                            Log.i(method + " " + path + " answered " + answer.status);
                        }
                    }
                    return;
                }
                if (answer == null) {
                    callback.onRequestError(new AppError(AppError.ErrorCodeConnectionNotAvaible));
                    return;
                }
                callback.onChangeStatus(answer.status);
                try {
                    if (answer.isError()) {
                        callback.onRequestError(new AppError(answer.json()));
                    } else {
                        callback.onRequestComplete(answer.json());
                    }
                } catch (JSONException e) {
                    callback.onRequestError(new AppError(AppError.ErrorCodeUnknownError));
                }
            }
        });
    }

    /**
     * Sends the request (body: a JSONObject, a File or null) on a background thread and hands
     * the answer to the main thread; the answer is null when the server could not be reached.
     */
    private static void execute(final String method, final String path, final String contentType, final Object body, final Answer answer) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = request(method, path, contentType, body);
                } catch (IOException e) {
                    Log.i(method + " " + path + " failed: " + e);
                    response = null;
                }
                final Response result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.deliver(result);
                    }
                });
            }
        });
    }

    private static Response request(String method, String path, String contentType, Object body) throws IOException {
        URL url = new URL(App.getInstance().getString(R.string.server_url) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (token == null) {
                token = PreferencesManager.getToken();
            }
            if (token != null) {
                connection.setRequestProperty(TOKEN_HEADER, token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body instanceof File ? read(new FileInputStream((File) body)) : body.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Response(status, in == null ? "" : new String(read(in), "UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private interface Answer {
        void deliver(Response answer);
    }

    private static class Response {
        final int status;
        final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        boolean isError() {
            return status >= 400;
        }

        JSONObject json() throws JSONException {
            return new JSONObject(body);
        }
    }
}
