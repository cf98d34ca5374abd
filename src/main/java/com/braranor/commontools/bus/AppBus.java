/*
 * A single shared instance holds the subscriber list. post hops to the main thread and only then
 * walks the list, so subscribers registered by the time the runnable runs receive the event, in
 * registration order.
 */
package com.braranor.commontools.bus;

import com.braranor.commontools.utils.HandlerUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus: events posted from any thread reach the registered subscribers on the main
 * thread.
 */
public class AppBus {
    private static final AppBus INSTANCE = new AppBus();

    /**
     * Copy-on-write lets any thread register or unregister, even a subscriber during delivery,
     * because the loop walks a snapshot. Registering the same subscriber twice makes it receive
     * each event twice.
     */
    private final List<Subscriber> mSubscribers = new CopyOnWriteArrayList<>();

    public interface Subscriber {
        void onBusEvent(BusEvent event);
    }

    public static AppBus getInstance() {
        return INSTANCE;
    }

    public void register(Subscriber subscriber) {
        mSubscribers.add(subscriber);
    }

    public void unregister(Subscriber subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(final BusEvent event) {
        HandlerUtils.postOnMainThread(() -> {
            for (Subscriber subscriber : mSubscribers) {
                subscriber.onBusEvent(event);
            }
        });
    }
}
