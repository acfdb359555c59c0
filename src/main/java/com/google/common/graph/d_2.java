/*
 * Static helpers that ask a BaseGraph for a node's successors (if__2) or predecessors (do__2).
 */
package com.google.common.graph;

public abstract class d_2 {

    public static Iterable if__2(BaseGraph graph, Object obj) {
        return graph.successors(obj);
    }


    public static Iterable do__2(BaseGraph graph, Object obj) {
        return graph.predecessors(obj);
    }


}
