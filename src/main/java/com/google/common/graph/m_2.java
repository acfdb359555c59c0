/*
 * Static helpers that ask a Network for a node's successors (if__2) or predecessors (do__2).
 */
package com.google.common.graph;

public abstract class m_2 {
    public static Iterable if__2(Network network, Object obj) {
        return network.successors(obj);
    }

    public static Iterable do__2(Network network, Object obj) {
        return network.predecessors(obj);
    }
}
