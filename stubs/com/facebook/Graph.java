// Stands in for Facebook's servers behind the Facebook SDK stand-in: the graph that GraphRequest asks. Its users,
// their friendships and who has the app come from the graph file named by -Dfacebook.graph (default graph.json
// beside this file, from the project's folder); "me" is the account signed in to Facebook on this device. What the
// calls add is kept in memory: the permissions each login grants to its token, posts, scores and game requests.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Graph {
    private static final String TAG = "FacebookGraph";

    private static String sMe;
    private static JSONArray sFriendships;
    private static final Map<String, JSONObject> sUsers = new HashMap<String, JSONObject>();
    private static final Map<String, Set<String>> sGrants = new HashMap<String, Set<String>>();
    private static final Map<String, JSONArray> sRequests = new HashMap<String, JSONArray>();
    private static int sLastId;

    private Graph() {
    }

    /**
     * Facebook's login screen: grants permissions to the session of token (a new session when token is null or
     * unknown) in place of those it had.
     *
     * @return the session's token
     */
    public static synchronized String grant(String token, Collection<String> permissions) {
        if (token == null || !sGrants.containsKey(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        sGrants.put(token, new HashSet<String>(permissions));
        return token;
    }

    static synchronized GraphResponse answer(String token, String graphPath, Bundle parameters, HttpMethod method) {
        GraphResponse response;
        try {
            response = new GraphResponse(call(token, graphPath, parameters, method), null);
        } catch (Exception e) {
            response = new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        Log.d(TAG, method + " /" + graphPath.replaceFirst("^/", "") + " " + parameters + ": "
                + (response.getError() == null ? response.getJSONObject() : response.getError().getErrorMessage()));
        return response;
    }

    private static JSONObject call(String token, String graphPath, Bundle parameters, HttpMethod method) throws Exception {
        Set<String> granted = token == null ? null : sGrants.get(token);
        // This graph never checks a token's expiry, so a granted token keeps working while the
        // process runs; Facebook's servers reject an expired token with this same (#190) error.
        if (granted == null) {
            throw new FacebookException("(#190) An active access token must be used");
        }
        load();
        String[] path = graphPath.replaceFirst("^/", "").replaceFirst("^me(?=/|$)", sMe).split("/");
        String node = path[0];
        String edge = path.length > 1 ? path[1] : "";
        if (node.isEmpty() && method == HttpMethod.GET) { // users by ids
            JSONObject users = new JSONObject();
            for (String id : string(parameters, "ids", "").split(",")) {
                users.put(id.trim(), user(id.trim(), string(parameters, "fields", "id,name"), granted));
            }
            return users;
        }
        if (edge.isEmpty() && sRequests.containsKey(node)) {
            if (method == HttpMethod.DELETE) {
                sRequests.remove(node);
                return new JSONObject().put("success", true);
            }
            return new JSONObject().put("id", node).put("data", sRequests.get(node));
        }
        user(node, "id", granted);
        switch (method + " " + edge) {
            case "GET ":
                return user(node, string(parameters, "fields", "id,name"), granted);
            case "GET friends":
                return page(friends(node, true, granted), parameters);
            case "GET invitable_friends":
                return page(friends(node, false, granted), parameters);
            case "POST feed": {
                need(granted, "publish_actions");
                JSONObject post = new JSONObject().put("id", node + "_" + (++sLastId)).put("from", node);
                for (String key : parameters.keySet()) {
                    post.put(key, String.valueOf(parameters.get(key)));
                }
                JSONObject user = sUsers.get(node);
                user.put("feed", user.has("feed") ? user.getJSONArray("feed") : new JSONArray()).getJSONArray("feed").put(post);
                return new JSONObject().put("id", post.getString("id"));
            }
            case "POST scores":
                need(granted, "publish_actions");
                sUsers.get(node).put("score", Integer.parseInt(string(parameters, "score", "")));
                return new JSONObject().put("success", true);
            case "POST apprequests": {
                String request = String.valueOf(++sLastId);
                JSONArray recipients = new JSONArray();
                JSONArray objects = new JSONArray();
                for (String to : string(parameters, "to", "").split(",")) {
                    recipients.put(to.trim());
                    objects.put(new JSONObject().put("id", request + "_" + to.trim()).put("from", user(node, "id,name", granted))
                            .put("to", user(to.trim(), "id,name", granted)).put("message", string(parameters, "message", null))
                            .putOpt("title", string(parameters, "title", null)));
                }
                sRequests.put(request, objects);
                return new JSONObject().put("request", request).put("to", recipients);
            }
            default:
                throw new FacebookException("(#2500) Unknown path components: /" + graphPath.replaceFirst("^/", ""));
        }
    }

    /** The user's fields asked for that the user has; the session user's email needs the email permission. */
    private static JSONObject user(String id, String fields, Set<String> granted) throws JSONException {
        JSONObject record = sUsers.get(id);
        if (record == null) {
            throw new FacebookException("(#803) Some of the aliases you requested do not exist: " + id);
        }
        JSONObject user = new JSONObject();
        for (String field : fields.split(",")) {
            field = field.trim();
            // A field that the stored user lacks is silently left out; Facebook's graph instead
            // answers a field that the node type doesn't define with a (#100) error.
            if (!field.equals("email") || (id.equals(sMe) && granted.contains("email"))) {
                user.putOpt(field, record.opt(field));
            }
        }
        return user;
    }

    /** The user's friends who have the app, or who haven't; none without the user_friends permission. */
    private static JSONArray friends(String id, boolean installed, Set<String> granted) throws JSONException {
        JSONArray friends = new JSONArray();
        for (int i = 0; granted.contains("user_friends") && i < sFriendships.length(); i++) {
            JSONArray pair = sFriendships.getJSONArray(i);
            String friend = pair.getString(0).equals(id) ? pair.getString(1) : pair.getString(1).equals(id) ? pair.getString(0) : null;
            if (friend != null && sUsers.get(friend).optBoolean("installed") == installed) {
                friends.put(user(friend, "id,name", granted));
            }
        }
        return friends;
    }

    /** The part of list that the "offset" and "limit" parameters ask for, as {"data": [...]}. */
    private static JSONObject page(JSONArray list, Bundle parameters) throws JSONException {
        int offset = Integer.parseInt(string(parameters, "offset", "0"));
        long end = offset + Long.parseLong(string(parameters, "limit", String.valueOf(Integer.MAX_VALUE)));
        JSONArray page = new JSONArray();
        for (int i = offset; i < list.length() && i < end; i++) {
            page.put(list.get(i));
        }
        // Only data is returned; Facebook's graph also adds a paging object with cursors to list
        // answers, which this stub never gives.
        return new JSONObject().put("data", page);
    }

    private static void need(Set<String> granted, String permission) {
        if (!granted.contains(permission)) {
            throw new FacebookException("(#200) The user hasn't authorized the application to perform this action: needs " + permission);
        }
    }

    private static String string(Bundle parameters, String key, String otherwise) {
        Object value = parameters.get(key);
        return value == null ? otherwise : String.valueOf(value);
    }

    private static void load() throws Exception {
        if (sMe == null) {
            JSONObject graph = new JSONObject(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("facebook.graph", "stubs/com/facebook/graph.json"))), "UTF-8"));
            JSONArray users = graph.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                sUsers.put(users.getJSONObject(i).getString("id"), users.getJSONObject(i));
            }
            sFriendships = graph.getJSONArray("friendships");
            sMe = graph.getString("me");
        }
    }
}
