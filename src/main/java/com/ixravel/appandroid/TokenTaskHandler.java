package com.ixravel.appandroid;

import a3.h_2;
import a3.i_2;
import a3.j_2;
import a3.u_2;

import com.google.firebase.messaging.FirebaseMessaging;

import h5.c0_2;
import h5.d0_2;
import h5.f0_2;

import java.util.ArrayDeque;
import java.util.Objects;

/**
 * One object implements several callbacks, and what owner holds depends on which one is called: an
 * ActivitySplash for a, a String for d, and a c_2.a_2 for onComplete.
 */
public final class TokenTaskHandler implements androidx.activity.result.b_2, h_2, a3.d_2, r4.d_2{
    public final Object owner;

    public TokenTaskHandler(final Object owner) {
        this.owner = owner;
    }

    @Override
    public final void a(final Object o) {
        ActivitySplash.forwardPermissionResult((ActivitySplash) this.owner, (Boolean)o);
    }

    /**
     * Returns owner unchanged; the container argument is ignored.
     */
    @Override
    public final Object b(final r4.b_2 container) {
        return this.owner;
    }

    @Override
    public final void onComplete(final i_2 task) {
        final com.google.firebase.messaging.c_2.a_2 helper = (com.google.firebase.messaging.c_2.a_2) this.owner;
        final int staticValue = com.google.firebase.messaging.b_2.f;
        helper.a();
    }

    @Override
    public final i_2 d(final Object o) {
        final String token = (String) this.owner;
        final f0_2 client = (f0_2) o;
        final com.google.firebase.messaging.a_2 messagingStatic = FirebaseMessaging.o;
        Objects.requireNonNull(client);
        final c0_2 task = new c0_2("S", token);
        final d0_2 contextManager;
        final d0_2 manager = contextManager = client.h;
        synchronized (contextManager) {
            manager.a.a(task.c);
        }
        final j_2 task2;
        final j_2 tcs = task2 = new j_2();
        // Lookup and insert happen under one lock, so concurrent callers with the same key share a
        // single deque.
        synchronized (client.e) {
            final String key = task.c;
            ArrayDeque<j_2> arrayDeque;
            if (client.e.containsKey(key)){
                arrayDeque = (ArrayDeque<j_2>) client.e.getOrDefault(key, null);
            }
            else {
                arrayDeque = new ArrayDeque<j_2>();
                client.e.put(key, arrayDeque);
            }
            final boolean add = arrayDeque.add(task2);
        }
        final u_2 result = tcs.a;
        // Called only after the lock is released.
        client.f();
        return result;
    }
}
