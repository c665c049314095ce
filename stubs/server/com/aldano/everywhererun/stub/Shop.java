/*
 * Stand-in for the trainer web service's shop: trainers, trainer requests (orders), purchases,
 * events, event and standard plans, plan generation orders and the payment page. Orders stay NEW
 * (unpaid) and the payment page never leads to success unless the test's own
 * TrainerWsStub.setOrderPaid says so; only a promo code the catalogue holds for the plan passes,
 * and a free plan's order needs no payment. Part of TrainerWsStub.
 */
package com.aldano.everywhererun.stub;

import com.aldano.everywhererun.stub.TrainerWsStub.Call;
import com.aldano.everywhererun.stub.TrainerWsStub.Fault;
import com.aldano.everywhererun.stub.TrainerWsStub.Order;
import com.aldano.everywhererun.stub.TrainerWsStub.Reply;
import com.aldano.everywhererun.stub.TrainerWsStub.State;
import com.aldano.everywhererun.stub.TrainerWsStub.User;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static com.aldano.everywhererun.stub.TrainerWsStub.obj;

final class Shop {

    private Shop() {
    }

    /** trainers?search=&language=&key=: TrainerList of the catalogue's trainers that match. */
    static Reply trainers(State s, Call c) {
        s.userOf(c);
        String search = lower(c.query("search"));
        String language = c.query("language");
        String key = c.query("key");
        ArrayNode list = TrainerWsStub.arr();
        for (ObjectNode t : s.catalogue.trainers.values()) {
            if (search != null && !lower(t.path("trainerFullname").asText()).contains(search)) continue;
            if (language != null && !language.isEmpty() && !language.equalsIgnoreCase(t.path("trainerLanguage").asText())) continue;
            if (key != null && !key.isEmpty() && !key.equals(t.path("trainerAlphanumId").asText())) continue;
            list.add(t);
        }
        ObjectNode answer = obj().put("currentActiveUsers", String.valueOf(new HashSet<>(s.sessions.values()).size()))
                .put("canShowPrices", true).put("motivationalMsg", "Pick a trainer and start today");
        answer.set("trainersOffers", list);
        return Reply.ok(answer);
    }

    /**
     * POST workout-plan-requests: inputAsJson = WSWizardData (reqTrainerId, productList, the
     * questionnaire). Answers the OrderDetail of a new NEW order for the chosen offers, or of a
     * RENEWAL order when only the trainer is named.
     */
    static Reply trainerOrder(State s, Call c) {
        User user = s.userOf(c);
        JsonNode in = c.json();
        if (!in.isObject()) throw new Fault("invalid_request", 400);
        if (!in.hasNonNull("reqTrainerId")) throw new Fault("null_trainer_id", 400);
        ObjectNode trainer = s.catalogue.trainers.get(in.path("reqTrainerId").asLong());
        if (trainer == null) throw new Fault("trainer_not_found", 404);
        if (trainer.path("trainerIsFull").asBoolean(false)) throw new Fault("trainer_is_full", 409);
        JsonNode products = in.path("productList");
        Order renewed = null;
        if (!products.isArray() || products.size() == 0) {
            // A renewal names only the trainer: it repeats the user's last paid order with him.
            for (Order o : s.orders.values()) {
                if (o.owner == user && o.trainer == trainer && "COMPLETED".equals(o.status)) renewed = o;
            }
            if (renewed == null) throw new Fault("subscription_expired_on_renew", 409);
            products = renewed.request.path("productList");
        }
        ArrayNode offers = TrainerWsStub.arr();
        BigDecimal amount = BigDecimal.ZERO;
        for (JsonNode product : products) {
            ObjectNode offer = Catalogue.offerOf(trainer, product.asLong());
            if (offer == null) throw new Fault("invalid_product_list", 400);
            offers.add(offer);
            amount = amount.add(offer.path("price").decimalValue());
        }
        Order order = new Order(s.nextId(), s.nextId(), user);
        order.amount = amount;
        order.currency = offers.get(0).path("currency").asText();
        order.trainer = trainer;
        order.request = renewed == null ? ((ObjectNode) in).deepCopy() : renewed.request.deepCopy();
        if (renewed != null) order.status = "RENEWAL";
        s.orders.put(order.id, order);
        ObjectNode detail = obj().put("canSkipPayment", amount.signum() == 0)
                .put("commercialMsg", "Your request to " + trainer.path("trainerFullname").asText())
                .put("orderAmountIva", amount.doubleValue()).put("orderDate", order.date).put("orderId", order.id)
                .put("orderInvoiceId", (int) order.invoice).put("orderStatus", order.status)
                .put("paypalUrl", c.base() + "payment/order/" + order.id).putNull("promotionalOfferUrl");
        detail.set("productDetailsList", offers);
        detail.set("socialPurchaseItem", social(c, trainer.path("trainerFullname").asText()));
        return Reply.ok(detail);
    }

    /**
     * GET workout-plan-requests?search=&page=&results=: the user's paid trainer orders, newest
     * first; renewable while the trainer is not full.
     */
    static Reply purchases(State s, Call c) {
        User user = s.userOf(c);
        String search = lower(c.query("search"));
        List<ObjectNode> out = new ArrayList<>();
        for (Order o : s.orders.values()) {
            if (o.owner != user || o.trainer == null || !"COMPLETED".equals(o.status)) continue;
            String trainerName = o.trainer.path("trainerFullname").asText();
            if (search != null && !lower(trainerName).contains(search)) continue;
            out.add(0, o.request.deepCopy().put("reqId", o.id).put("currency", o.currency)
                    .put("orderAmountIva", o.amount).put("reqTrainerUsername", trainerName)
                    .put("trainerImageUrl", o.trainer.path("trainerPicture").asText(null))
                    .put("trainerIsFidal", o.trainer.path("trainerIsFidal").asBoolean())
                    .put("canShowPrices", true).put("isRenewable", !o.trainer.path("trainerIsFull").asBoolean())
                    .put("renewalDuration", Catalogue.offerOf(o.trainer, o.request.path("productList").path(0).asLong()).path("duration").asInt()));
        }
        return Reply.ok(TrainerWsStub.page(out, c.intQuery("page", 0), c.intQuery("results", -1)));
    }

    /** event/events?language=&page=&results=: the catalogue's events by date. */
    static Reply events(State s, Call c) {
        s.userOf(c);
        List<ObjectNode> events = new ArrayList<>(s.catalogue.events.values());
        events.sort((a, b) -> Long.compare(a.path("dateTimeUtc").asLong(), b.path("dateTimeUtc").asLong()));
        return Reply.ok(TrainerWsStub.page(events, c.intQuery("page", 0), c.intQuery("results", -1)));
    }

    static Reply eventPlans(State s, Call c, long eventId) {
        s.userOf(c);
        List<ObjectNode> plans = s.catalogue.eventPlans.get(eventId);
        if (plans == null) throw new Fault("no_content", 404);
        return Reply.ok(plans);
    }

    /** event/digitalworkoutplans: the standard plans, all three keys present. */
    static Reply standardPlans(State s, Call c) {
        s.userOf(c);
        long id = s.catalogue.digitalEventId;
        ObjectNode answer = obj().put("eventId", id).put("contactInfo", s.catalogue.digitalContactInfo);
        answer.set("localizedWorkoutplanInformationList", TrainerWsStub.MAPPER.valueToTree(s.catalogue.eventPlans.get(id)));
        return Reply.ok(answer);
    }

    /**
     * event/request-workoutplan: inputAsJson = {eventId, workoutPlanId, userPaceAsSeconds,
     * promocode}. The pace must lie in the plan's range when it asks for one; a plan with a promo
     * code type needs the code held for it, another code is refused. Answers a NEW order (a free
     * one COMPLETED); once paid the plan is listed in user-workout-plans.
     */
    static Reply eventOrder(State s, Call c) {
        User user = s.userOf(c);
        JsonNode in = c.json();
        ObjectNode plan = s.catalogue.eventPlan(in.path("eventId").asLong(), in.path("workoutPlanId").asLong());
        if (plan == null) throw new Fault("no_content", 404);
        String promocode = in.path("promocode").asText("");
        boolean needsCode = !"NO_PROMOCODE".equals(plan.path("type").asText());
        if (promocode.isEmpty() ? needsCode : !promocode.equals(s.catalogue.promoCodes.get(plan.path("workoutPlanId").asLong()))) {
            throw new Fault("invalid_promocode", 400);
        }
        if ("REFERENCE_PACE".equals(plan.path("speedType").asText())) {
            double pace = in.path("userPaceAsSeconds").asDouble(-1);
            if (pace < plan.path("minimumPaceAsSeconds").asInt() || pace > plan.path("maximumPaceAsSeconds").asInt()) {
                throw new Fault("invalid_user_pace", 400);
            }
        }
        Order order = new Order(s.nextId(), s.nextId(), user);
        order.amount = plan.path("price").decimalValue();
        order.currency = plan.path("currency").asText();
        order.eventPlan = plan;
        order.request = ((ObjectNode) in).deepCopy();
        s.orders.put(order.id, order);
        if (order.amount.signum() == 0) s.pay(order);
        ObjectNode answer = obj().put("orderId", order.id).put("orderStatus", order.status)
                .put("orderDateTime", order.date).put("orderAmount", order.amount).put("currency", order.currency)
                .put("orderInvoice", order.invoice).put("paymentUrl", c.base() + "payment/order/" + order.id)
                .put("productType", "EVENT");
        answer.set("socialData", social(c, plan.path("name").asText()));
        return Reply.ok(answer);
    }

    /**
     * The payment URL of an order: a page that says the order is not paid, a redirect to
     * paypal/button/success once setOrderPaid was called, button/order-not-found for an unknown one.
     */
    static Reply paymentPage(State s, Call c, long orderId) {
        Order order = s.orders.get(orderId);
        if (order == null) return Reply.redirect(c.base() + "button/order-not-found");
        if ("COMPLETED".equals(order.status)) return Reply.redirect(c.base() + "paypal/button/success?order=" + orderId);
        return Reply.page(200, "<html><body><p>Order " + orderId + ": " + order.amount + " " + order.currency
                + " not paid.</p></body></html>");
    }

    private static ObjectNode social(Call c, String title) {
        return obj().put("description", title).putNull("socialCustomOgPath").putNull("socialCustomType")
                .put("targetPages", 0).put("targetUrl", c.base()).put("title", title).putNull("urlImage")
                .putNull("webUrlTargetAction");
    }

    private static String lower(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim().toLowerCase(Locale.ROOT);
    }
}
