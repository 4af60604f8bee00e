/*
 * Event about a community post, carrying the author id, the post id and a COMMAND_ code saying
 * what happened: published, deleted, or a love added or removed.
 */
package com.calraria.myigreens.event.user;

import com.calraria.myigreens.event.BaseEvent;

public class CommunitPostEvent extends BaseEvent {

    /**
     * Command codes carried in the command field. Subscribers compare getCommand against these
     * values.
     */
    public static final int COMMAND_NEW_POST_PUBLISHED = 1;
    public static final int COMMAND_POST_DELETED = 2;
    public static final int COMMAND_POST_LOVE_ADD = 3;
    public static final int COMMAND_POST_LOVE_REMOVE = 4;

    private long authorId;
    private long postId;
    private int command;

    private CommunitPostEvent(long authorId, long postId, int command) {
        this.authorId = authorId;
        this.postId = postId;
        this.command = command;
    }

    /**
     * The only way to create the event, because the constructor is private. Each call posts a new
     * event immediately.
     */
    public static void post(long authorId, long postId, int command) {
        CommunitPostEvent event = new CommunitPostEvent(authorId, postId, command);
        event.post();
    }

    public int getCommand() {
        return command;
    }

    public long getPostId() {
        return postId;
    }

    public long getAuthorId() {
        return authorId;
    }
}
