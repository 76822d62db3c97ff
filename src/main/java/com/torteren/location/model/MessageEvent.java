/*
 * Carries one immutable text key, set at construction, for event subscribers to switch on.
 */
package com.torteren.location.model;

/**
 * EventBus message between screens, e.g. "eb_user_info" after login, "eb_load_user_info" to reload
 * the profile.
 */
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
