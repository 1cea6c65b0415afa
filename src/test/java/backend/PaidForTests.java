package backend;

import com.google.gson.JsonObject;

/**
 * Tests only: what a completed payment would leave at the stand-in, which itself never completes
 * one. Lies in the tests alone.
 */
public final class PaidForTests {
    private PaidForTests() {
    }

    /** Gives the account a recurrent 30-day subscription to the plan; returns the subscription id. */
    public static int subscribeRecurrent(BackendServer server, String email, int planId) {
        State st = server.state;
        synchronized (st) {
            for (State.User u : st.users.values()) {
                if (!email.equals(u.email)) continue;
                JsonObject sub = new JsonObject();
                int id = 9000 + u.subscriptions.size();
                long expires = State.now() + 30L * 24 * 3600;
                sub.addProperty("id", id);
                sub.addProperty("plan_id", planId);
                sub.addProperty("name", st.plans.get(planId).get("name").getAsString());
                sub.addProperty("expires_at", State.iso(expires));
                sub.addProperty("expires_at_title", "Till " + State.iso(expires).substring(0, 10));
                sub.addProperty("recurrent", true);
                u.subscriptions.add(sub);
                return id;
            }
        }
        throw new IllegalArgumentException("no account " + email);
    }

    /** Sets the account's balance as paid top-ups (positive) or unpaid charges (negative) would have left it. */
    public static void setBalance(BackendServer server, String email, double balance) {
        synchronized (server.state) {
            for (State.User u : server.state.users.values()) if (email.equals(u.email)) u.balance = balance;
        }
    }

    /** Links a card of the gateway to the account, as a paid card page would; returns the card id. */
    public static int linkCard(BackendServer server, String email, String gateway, String mask) {
        State st = server.state;
        synchronized (st) {
            for (State.User u : st.users.values()) {
                if (!email.equals(u.email)) continue;
                JsonObject card = new JsonObject();
                int id = 700 + u.cards.size();
                card.addProperty("id", id);
                card.addProperty("gateway", gateway);
                card.addProperty("mask", mask);
                card.addProperty("subscription", false);
                card.addProperty("expired", false);
                u.cards.add(card);
                return id;
            }
        }
        throw new IllegalArgumentException("no account " + email);
    }
}
