/*
 * Generic holder whose single messages value, of whatever type T the caller binds, maps to the
 * "messages" JSON key.
 */
package com.telnonor.trainerws.json.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PendingChatMessageList<T> {

    private T messages;

    public T getMessages() {

        return messages;
    }

    public void setMessages(T messages) {

        this.messages = messages;
    }

}
