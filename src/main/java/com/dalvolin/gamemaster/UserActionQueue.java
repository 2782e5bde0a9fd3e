package com.dalvolin.gamemaster;

import static com.dalvolin.gamemaster.UserActionManager.POST_MAX_COUNT;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Backed by a ConcurrentLinkedQueue, so record() on other threads can add while the worker thread
 * polls.
 */
final class UserActionQueue implements Iterable<UserAction> {

    private final Queue<UserAction> queue = new ConcurrentLinkedQueue<UserAction>();

    /**
     * Takes items in order until maxCount have been taken or one has a different version or channel.
     * That item moves to the tail: [A(v1), B(v1), C(v2), D(v1)] gives batch [A, B] and leaves [D,
     * C].
     */
    @NonNull
    final UserActionBatch pollBatch(int maxCount) {
        List<UserAction> items = new ArrayList<UserAction>(POST_MAX_COUNT);
        String version = null;
        String channel = null;
        for (int i = 0; i < maxCount; i++) {
            UserAction item = queue.poll();
            if (item == null) {
                break;
            }
            if (items.isEmpty()) {
                version = item.version;
                channel = item.channel;
                items.add(item);
            } else if (Utils.equalsNullable(version, item.version) && Utils.equalsNullable(channel, item.channel)) {
                items.add(item);
            } else {
                /* 把那个不符合条件的元素放回队列尾部 */
                queue.offer(item);
                break;
            }
        }
        // An empty queue gives a batch with an empty list, never null.
        return new UserActionBatch(items, version, channel);
    }

    public final boolean isEmpty() {
        return queue.isEmpty();
    }

    public final boolean add(UserAction action) {
        return queue.offer(action);
    }

    public final boolean addAll(Collection<? extends UserAction> collection) {
        return queue.addAll(collection);
    }

    @Override
    @NonNull
    public final Iterator<UserAction> iterator() {
        return queue.iterator();
    }

}
