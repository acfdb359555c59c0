/*
 * Pairs an object with an optional tag; the one-argument constructor leaves the tag null, and
 * setTag can fill it in later.
 */
package com.ixtafen.color.crystal.zaldelia.base.adapter;

public class TagObject<T> {

    private T object;

    private String tag;

    public TagObject(T object) {
        this(null, object);
    }

    public TagObject(String tag, T object) {
        this.tag = tag;
        this.object = object;
    }

    public String getFragmentTag() {
        return tag;
    }

    public T getObject() {
        return object;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
