/*
 * Abstract class that declares no members and acts only as a type.
 */
package app.collect;

public abstract class EmptyBase {
}
