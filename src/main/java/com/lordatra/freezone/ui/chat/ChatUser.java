/*
 * Holds one chat participant's initials, display name, user id and whether it is the local user.
 * Fields are set only by the four-argument constructor and are read through getters; the empty
 * constructor leaves them null and false.
 */
package com.lordatra.freezone.ui.chat;

/*
 * This holds basic profile information for a user in the app.
 */
public final class ChatUser {
    private String initials;
    private String name;
    private String userId;
    private boolean isCurrentUser;

    public ChatUser() {
    }

    public ChatUser(String initials, String name, String userId, boolean isCurrentUser) {
        this.initials = initials;
        this.name = name;
        this.userId = userId;
        this.isCurrentUser = isCurrentUser;
    }

    /**
     * Returns the flag given at construction, not a comparison of ids.
     */
    public boolean isSelf() {
        return this.isCurrentUser;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getInitials() {
        return initials;
    }
}
