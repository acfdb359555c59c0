/*
 * Looks up Firebase components in a ComponentContainer; the Class-based helpers wrap the class as
 * an unqualified Qualified key before delegating.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Set;

public abstract class f_2 {


    public static Set case_(ComponentContainer container, Class cls) {
        return container.setOf(Qualified.unqualified(cls));
    }


    /**
     * Returns null when the container gives back no provider, and otherwise returns the provider's
     * current value.
     */
    public static Object do__2(ComponentContainer container, Qualified qualified) {
        Provider provider = container.getProvider(qualified);

        return provider == null ? null : provider.get();
    }


    public static Provider else_(ComponentContainer container, Class cls) {
        return container.setOfProvider(Qualified.unqualified(cls));
    }


    public static Deferred for_(ComponentContainer container, Class cls) {
        return container.getDeferred(Qualified.unqualified(cls));
    }


    public static Object if__2(ComponentContainer container, Class cls) {
        return container.get(Qualified.unqualified(cls));
    }


    public static Provider new_(ComponentContainer container, Class cls) {
        return container.getProvider(Qualified.unqualified(cls));
    }




    /**
     * Unlike case_, this takes an explicit Qualified key and reads the current set through the set
     * provider.
     */
    public static Set try_(ComponentContainer componentContainer, Qualified qualified) {
        return (Set) componentContainer.setOfProvider(qualified).get();
    }



}
