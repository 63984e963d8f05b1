/*
 * Delivers events by integer code over one shared RxJava subject. register scans an object's class
 * and superclasses for one-parameter @Subscribe methods and subscribes each to the subject,
 * filtered by code and parameter type and observed on the scheduler picked by its thread mode. The
 * subscriptions are kept per object until unRegister disposes them. A send reaches only the
 * subscriptions that exist at that moment, since a PublishSubject keeps no past events.
 */
package com.brilefen.wallet.rx;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: send(code, event) reaches every method annotated with
 * {@code @Subscribe(code = ...)} on the registered objects whose parameter accepts the event.
 */
public final class RxBus {

    /**
     * Pairs an event with its code, so one stream carries every kind of event.
     */
    private static final class Message {
        final int code;
        final Object event;

        Message(int code, Object event) {
            this.code = code;
            this.event = event;
        }
    }

    /**
     * Volatile, so a thread that passes the unlocked check in get() sees a fully built instance.
     */
    private static volatile RxBus instance;

    /**
     * Serialized, so send may be called from several threads at once without overlapping onNext
     * calls.
     */
    private final Subject<Message> bus = PublishSubject.<Message>create().toSerialized();
    /**
     * One composite of subscriptions per registered object, looked up by the object itself; only
     * touched inside the synchronized register and unRegister.
     */
    private final Map<Object, CompositeDisposable> subscribers = new HashMap<>();

    private RxBus() {
    }

    public static RxBus get() {
        if (instance == null) {
            synchronized (RxBus.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void send(int code, Object event) {
        bus.onNext(new Message(code, event));
    }

    public synchronized void register(Object subscriber) {
        // Registering the same object again returns early, so its methods are never subscribed
        // twice.
        if (subscriber == null || subscribers.containsKey(subscriber)) {
            return;
        }
        CompositeDisposable disposables = new CompositeDisposable();
        for (Method method : subscriberMethods(subscriber.getClass())) {
            Subscribe annotation = method.getAnnotation(Subscribe.class);
            // subscriberMethods keeps only one-parameter methods, so index 0 exists. Primitives
            // are boxed because events arrive as objects: send(5, 7) carries an Integer, which
            // int.class.isInstance would reject.
            Class<?> type = boxed(method.getParameterTypes()[0]);
            method.setAccessible(true);
            // Both code and type must match: @Subscribe(code = 5) void on(String s) gets send(5,
            // "x") but not send(5, 7) or send(6, "x").
            disposables.add(bus
                    .filter(m -> m.code == annotation.code() && m.event != null && type.isInstance(m.event))
                    .observeOn(scheduler(annotation.threadMode()))
                    .subscribe(m -> deliver(method, subscriber, m.event)));
        }
        subscribers.put(subscriber, disposables);
    }

    public synchronized void unRegister(Object subscriber) {
        CompositeDisposable disposables = subscribers.remove(subscriber);
        if (disposables != null) {
            disposables.dispose();
        }
    }

    /**
     * Method.invoke wraps an exception thrown by the receiver in InvocationTargetException, which
     * is caught here as well.
     */
    private static void deliver(Method method, Object subscriber, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (Exception e) {
            // one failing receiver must not end the subscription
            e.printStackTrace();
        }
    }

    private static List<Method> subscriberMethods(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        // Stops before Object, so annotated methods declared in superclasses are found too.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    private static Scheduler scheduler(ThreadMode mode) {
        switch (mode) {
            case MAIN:
                return AndroidSchedulers.mainThread();
            case NEW_THREAD:
                return Schedulers.newThread();
            // CURRENT_THREAD and any other mode use trampoline, which runs the receiver on the
            // thread that called send.
            default:
                return Schedulers.trampoline();
        }
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        // After the seven checks, char is the only primitive a parameter can still have.
        return Character.class;
    }
}
