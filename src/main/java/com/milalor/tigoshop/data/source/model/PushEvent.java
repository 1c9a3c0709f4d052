/*
 * Parses a push's custom data, a JSON object, into read-only string fields; fromJson throws
 * JSONException when the text is not a JSON object.
 */
package com.milalor.tigoshop.data.source.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The custom data of a push: its tracking id and label, and the link it opens, under the same
 * names as a deep link's query ("type" is the link type's name).
 */
public class PushEvent {

    private String id;
    private String label;
    private String type;
    private String itemId;
    private String productId;
    private String transactionId;
    private String source;
    private String campaign;

    public static PushEvent fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        PushEvent event = new PushEvent();
        // The keys are snake_case, as in a deep link's query, and any of them may be missing.
        event.id = read(object, "id");
        event.label = read(object, "label");
        event.type = read(object, "type");
        event.itemId = read(object, "item_id");
        event.productId = read(object, "product_id");
        event.transactionId = read(object, "transaction_id");
        event.source = read(object, "source");
        event.campaign = read(object, "campaign");
        return event;
    }

    private static String read(JSONObject object, String name) {
        // isNull is true both for a missing key and for a JSON null, and either gives null; any
        // other value comes back as text, so "id": 42 reads as "42".
        return object.isNull(name) ? null : object.optString(name);
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getItemId() {
        return itemId;
    }

    public String getProductId() {
        return productId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getSource() {
        return source;
    }

    public String getCampaign() {
        return campaign;
    }
}
