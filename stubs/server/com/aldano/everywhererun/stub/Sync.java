/*
 * Stand-in for the trainer web service's synchronization: the two posts of
 * db/synchronization/SynchUtils (results with their points, workout plans with their groups,
 * sessions, repetitions and activities) stored with server ids, and the plan lists the history
 * downloads. Part of TrainerWsStub.
 */
package com.aldano.everywhererun.stub;

import com.aldano.everywhererun.stub.TrainerWsStub.Call;
import com.aldano.everywhererun.stub.TrainerWsStub.Fault;
import com.aldano.everywhererun.stub.TrainerWsStub.Plan;
import com.aldano.everywhererun.stub.TrainerWsStub.Reply;
import com.aldano.everywhererun.stub.TrainerWsStub.Result;
import com.aldano.everywhererun.stub.TrainerWsStub.State;
import com.aldano.everywhererun.stub.TrainerWsStub.User;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.aldano.everywhererun.stub.TrainerWsStub.arr;
import static com.aldano.everywhererun.stub.TrainerWsStub.obj;

final class Sync {

    /** The levels under a plan, their server id field and the id-mapping list of WorkoutSendResponse. */
    private static final String[] LEVEL = {"Group", "Session", "Repetition", "Activity"};
    private static final String[] SERVER_ID = {"wgroupId", "wsessionId", "wrepetitionId", "wactivityId"};
    private static final String[] PARENT_ID = {"wgroupWplanId", "wsessionWgroupId", "wrepetitionWsessionId", "wactivityRepetitionId"};
    private static final String[] MAPPING_LIST = {"groupsIdList", "sessionsIdList", "repetitionsIdList", "activityIdList"};

    private Sync() {
    }

    /**
     * workout-sessions/{sessionId}/results: inputAsJson = {sessionId, wplanId, wplanSyncTimestamp,
     * workoutItemList:[item with listOfPoints]}. Each item is stored (a known workoutItemId is
     * updated) and the answer maps clientLocalId to serverLocalId, with the new totals.
     */
    static Reply postResults(State s, Call c, long sessionId) {
        User user = s.userOf(c);
        if (s.serverBusy && "load-control".equalsIgnoreCase(c.header("x-ews"))) throw new Fault("max_requests_number", 503);
        JsonNode in = c.json();
        ArrayNode ids = arr();
        for (JsonNode n : in.path("workoutItemList")) {
            if (!n.isObject()) throw new Fault("invalid_request", 400);
            ObjectNode item = ((ObjectNode) n).deepCopy();
            JsonNode points = item.remove("listOfPoints");
            long serverId = item.path("workoutItemId").asLong();
            Result r = serverId > 0 ? s.results.get(serverId) : null;
            if (r == null || r.owner != user) {
                serverId = s.nextId();
                r = new Result(user);
                s.results.put(serverId, r);
            }
            item.put("workoutItemId", serverId).put("sessionId", sessionId);
            r.item = item;
            if (points != null && points.size() > 0) {
                r.points.clear();
                for (JsonNode p : points) {
                    ObjectNode point = ((ObjectNode) p).deepCopy();
                    if (point.path("pointItemId").asLong() <= 0) point.put("pointItemId", s.nextId());
                    r.points.add(point.put("workoutItemId", serverId));
                }
            }
            ids.add(obj().put("clientLocalId", item.path("clientLocalId").asLong()).put("serverLocalId", serverId));
        }
        ObjectNode answer = Routes.totals(s, user);
        answer.set("idList", ids);
        return Reply.ok(answer);
    }

    /**
     * user-workout-plans/: inputAsJson = the plan with listOfGroups and everything under it. A
     * known wplanId is updated; every object without a server id gets one. The answer is the
     * WorkoutSendResponse tree of client/server id pairs.
     */
    static Reply postPlan(State s, Call c) {
        User user = s.userOf(c);
        JsonNode in = c.json();
        if (!in.isObject()) throw new Fault("invalid_request", 400);
        ObjectNode plan = ((ObjectNode) in).deepCopy();
        long id = plan.path("wplanId").asLong();
        Plan stored = id > 0 ? s.plans.get(id) : null;
        if (stored == null || stored.owner != user) {
            id = s.nextId();
            stored = new Plan(user);
            s.plans.put(id, stored);
        }
        long timestamp = s.timestamp();
        plan.put("wplanId", id).put("wplanSyncTimestamp", timestamp);
        ArrayNode groups = mapChildren(s, plan, 0, id);
        stored.node = plan;
        ObjectNode answer = obj().put("wplanId", id).put("wplanSyncTimestamp", timestamp);
        answer.set("groupsIdList", groups);
        return Reply.ok(answer);
    }

    /**
     * user-workout-plans?id=a&id=b: those plans in full (db.WorkoutPlan JSON). Without id: the
     * short infos {wplanId, wplanSyncTimestamp, wplanCategory} of every plan, or of the
     * category= ones.
     */
    static Reply listPlans(State s, Call c) {
        User user = s.userOf(c);
        List<String> ids = c.query.get("id");
        ArrayNode out = arr();
        if (ids != null) {
            for (String id : ids) {
                Plan p = s.plans.get(Routes.id(id));
                if (p != null && p.owner == user) out.add(p.node);
            }
            return Reply.ok(out);
        }
        List<String> categories = c.query.get("category");
        for (Map.Entry<Long, Plan> e : s.plans.entrySet()) {
            ObjectNode node = e.getValue().node;
            if (e.getValue().owner != user || node.path("wplanDeleted").asBoolean(false)) continue;
            String category = node.path("wplanCategory").asText(null);
            if (categories != null && !categories.contains(category)) continue;
            out.add(obj().put("wplanId", e.getKey()).put("wplanSyncTimestamp", node.path("wplanSyncTimestamp").asLong())
                    .put("wplanCategory", category));
        }
        return Reply.ok(out);
    }

    /** Gives server ids (and the parent's) to the children of parent at this level; answers their id mappings. */
    private static ArrayNode mapChildren(State s, ObjectNode parent, int level, long parentId) {
        ArrayNode out = arr();
        JsonNode children = level < LEVEL.length ? childList(parent) : null;
        if (children == null) return out;
        for (JsonNode n : children) {
            ObjectNode child = (ObjectNode) n;
            long serverId = child.path(SERVER_ID[level]).asLong();
            if (serverId <= 0) serverId = s.nextId();
            child.put(SERVER_ID[level], serverId).put(PARENT_ID[level], parentId);
            ObjectNode mapping = obj().put("server" + LEVEL[level] + "Id", serverId)
                    .put("client" + LEVEL[level] + "Id", clientId(child, LEVEL[level]));
            if (level + 1 < LEVEL.length) mapping.set(MAPPING_LIST[level + 1], mapChildren(s, child, level + 1, serverId));
            out.add(mapping);
        }
        return out;
    }

    /** The first field that holds a list of objects (listOfGroups, listOfRepetition, ...). */
    private static JsonNode childList(ObjectNode node) {
        for (Iterator<JsonNode> it = node.elements(); it.hasNext(); ) {
            JsonNode value = it.next();
            if (value.isArray() && value.size() > 0 && value.get(0).isObject()) return value;
        }
        return null;
    }

    /** client<Level>Id, else w<level>_id (the local id under its field name), else any client...Id. */
    private static long clientId(ObjectNode node, String level) {
        if (node.has("client" + level + "Id")) return node.path("client" + level + "Id").asLong();
        String local = "w" + level.toLowerCase(java.util.Locale.ROOT) + "_id";
        if (node.has(local)) return node.path(local).asLong();
        for (Iterator<String> it = node.fieldNames(); it.hasNext(); ) {
            String name = it.next();
            if (name.startsWith("client") && name.endsWith("Id")) return node.path(name).asLong();
        }
        return 0;
    }
}
