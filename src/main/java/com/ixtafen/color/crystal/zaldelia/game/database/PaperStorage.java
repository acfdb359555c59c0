/*
 * Static wrappers around Paper books that turn exceptions into plain results: containsKey gives
 * false, read tries twice and then gives null, and write tries twice and reports success as a
 * boolean.
 */
package com.ixtafen.color.crystal.zaldelia.game.database;

import io.paperdb.Paper;

public abstract class PaperStorage {

    public static boolean containsKey(String book, String key) {
        try {
            return Paper.book(book).contains(key);
        } catch (Exception e) {
            return false;
        }
    }

    public static Object get(String book, String key) {
        return read(book, key, null);
    }

    public static Object read(String book, String key, Object defaultValue) {
        try {
            return Paper.book(book).read(key, defaultValue);
        } catch (Exception e) {
            try {
                return Paper.book(book).read(key, defaultValue);
            } catch (Exception e2) {
                // After two failures the result is null, not defaultValue.
                return null;
            }
        }
    }

    public static boolean write(String book, String key, Object value) {
        try {
            Paper.book(book).write(key, value);
            return true;
        } catch (Exception e) {
            try {
                Paper.book(book).write(key, value);
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }
}
