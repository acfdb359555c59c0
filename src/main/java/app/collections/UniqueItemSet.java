/*
 * Abstract subtype of UniqueItemList that adds no behavior of its own.
 */
package app.collections;

public abstract class UniqueItemSet extends UniqueItemList {
}
