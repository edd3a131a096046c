package fenronor.pd.service.activityclassification;

import java.util.LinkedList;

/**
 * This class represents a limited size queue operation. When stale data becomes
 * irrelevant, and we want to always hold a limited amount of data.
 * This class is not threadsafe
 */
public class LimitedQueue<E> extends LinkedList<E> {

    private int maxSize = 24000;

    @Override // add means 'add last'. if queue is full, remove first to make room.
    public boolean add(E object) {
        while (size() >= maxSize) {
            super.remove();
        }
        return super.add(object);
    }

}
