/*
 * Stand-in for the trainer web service's catalogue: the trainers with their offers, the events with
 * their workout plans and the standard (digital) plans that the stand-in lists. Part of
 * TrainerWsStub; built fresh on every reset. Every price is above zero but one standard plan's,
 * which asks for the promo code the catalogue holds for it.
 */
package com.aldano.everywhererun.stub;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.aldano.everywhererun.stub.TrainerWsStub.obj;

final class Catalogue {

    private static final long DAY = 24L * 3600 * 1000;

    /** Trainer JSON (pojos.Trainer) by trainerUserId. */
    final Map<Long, ObjectNode> trainers = new LinkedHashMap<>();
    /** Event JSON (pojos.LocalizedEvent) by id, and each event's plans (pojos.LocalizedEventWorkoutPlan). */
    final Map<Long, ObjectNode> events = new LinkedHashMap<>();
    final Map<Long, List<ObjectNode>> eventPlans = new LinkedHashMap<>();
    /** The event whose plans are the standard (digital) plans; not listed among the events. */
    final long digitalEventId = 90;
    final String digitalContactInfo = "plans@127.0.0.1";
    /** The promo codes the stand-in holds, by the plan they unlock. */
    final Map<Long, String> promoCodes = Map.of(902L, "FAST10K");

    Catalogue() {
        long now = System.currentTimeMillis();
        trainer(11, "Anna Rossi", "it", false, "Marathon and half marathon coach",
                offer(111, "Trial month", "TRIAL", 4, "9.90", "19.90"),
                offer(112, "Three months", "STANDARD", 13, "49.00", "49.00"));
        trainer(12, "Brian Hall", "en", false, "From couch to 10k",
                offer(121, "Starter month", "SALE", 4, "14.90", "24.90"));
        trainer(13, "Carla Diaz", "es", true, "Track and trail",
                offer(131, "One month", "STANDARD", 4, "29.00", "29.00"));

        event(21, now + 60 * DAY, "Lakeside City Marathon", "Lakeside",
                plan(211, "10K", "NO_PROMOCODE", 8, 10000, "REFERENCE_PACE", "9.90", now + 60 * DAY),
                plan(212, "Half marathon", "OPEN_WITH_PROMOCODE", 12, 21097, "REFERENCE_PACE", "14.90", now + 60 * DAY),
                plan(213, "Marathon", "CLOSED_PROMOCODE_BY_INVITATION", 16, 42195, "REFERENCE_PACE", "19.90", now + 60 * DAY));
        event(22, now + 30 * DAY, "Hill Run 15K", "Hillside",
                plan(221, "15K", "NO_PROMOCODE", 10, 15000, "NO_REFERENCE_PACE", "12.00", now + 30 * DAY));
        eventPlans.put(digitalEventId, List.of(
                plan(901, "First 5K", "NO_PROMOCODE", 6, 5000, "NO_REFERENCE_PACE", "4.90", null),
                plan(902, "Faster 10K", "OPEN_WITH_PROMOCODE", 8, 10000, "REFERENCE_PACE", "0.00", null)));
    }

    /** The event plan with this id under this event, or null. */
    ObjectNode eventPlan(long eventId, long planId) {
        for (ObjectNode plan : eventPlans.getOrDefault(eventId, List.of())) {
            if (plan.path("workoutPlanId").asLong() == planId) return plan;
        }
        return null;
    }

    /** The offer with this product id among the trainer's offers, or null. */
    static ObjectNode offerOf(ObjectNode trainer, long productId) {
        for (var offer : trainer.path("offerList")) {
            if (offer.path("productId").asLong() == productId) return (ObjectNode) offer;
        }
        return null;
    }

    private void trainer(long id, String name, String language, boolean full, String slogan, ObjectNode... offers) {
        ObjectNode t = obj().put("trainerUserId", id).put("trainerFullname", name).put("trainerBirthdate", "1980-01-01")
                .put("trainerGender", "F").put("trainerLanguage", language).put("trainerCity", "Lakeside")
                .put("trainerPicture", (String) null).put("trainerDescription", name + ": " + slogan)
                .put("trainerSlogan", slogan).put("trainerCertifications", "Certified running coach")
                .put("trainerDetails", slogan).put("trainerExperience", "10 years").put("trainerIsFull", full)
                .put("trainerIsFidal", false).put("trainerAlphanumId", "T" + id);
        ArrayNode list = t.putArray("offerList");
        for (ObjectNode offer : offers) list.add(offer);
        trainers.put(id, t);
    }

    private static ObjectNode offer(long productId, String name, String type, int weeks, String price, String fullPrice) {
        return obj().put("productId", productId).put("name", name).put("description", name + " of coaching")
                .put("duration", weeks).put("type", type).put("price", new BigDecimal(price))
                .put("fullPrice", new BigDecimal(fullPrice)).put("currency", "EUR")
                .put("trainerImageUrl", (String) null).put("trainerIsFidal", false);
    }

    private void event(long id, long date, String title, String place, ObjectNode... plans) {
        events.put(id, obj().put("id", id).put("dateTimeUtc", date).put("place", place).put("logoUrl", (String) null)
                .put("contactInfo", "info@127.0.0.1").put("title", title).put("summary", title + " in " + place)
                .put("descriptionHtml", "<p>" + title + "</p>").put("description", title));
        eventPlans.put(id, new ArrayList<>(List.of(plans)));
    }

    private static ObjectNode plan(long id, String name, String type, int weeks, int meters, String speedType,
                                   String price, Long raceDate) {
        ObjectNode p = obj().put("workoutPlanId", id).put("price", new BigDecimal(price)).put("currency", "EUR")
                .put("type", type).put("durationAsWeeks", weeks).put("distanceAsMeters", meters)
                .put("minimumPaceAsSeconds", 240).put("maximumPaceAsSeconds", 480).put("stepIncrementAsSeconds", 5)
                .put("speedType", speedType).put("name", name).put("description", weeks + " weeks to the " + name)
                .put("summary", name + " in " + weeks + " weeks");
        if (raceDate != null) p.put("raceDateTimeUTC", raceDate);
        else p.putNull("raceDateTimeUTC");
        return p;
    }
}
