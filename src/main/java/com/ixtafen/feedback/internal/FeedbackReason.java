/*
 * Holds a three-level tree of feedback choices: a reason owns scenes and each scene owns subtypes,
 * with an id, an exclusive flag and a description map at every level. The lists and maps are
 * returned directly and start empty, so callers fill them after construction.
 * FeedbackMainController turns scenes and subtypes into buttons and uses the exclusive flags to
 * decide whether a choice goes straight to the submit step.
 */
package com.ixtafen.feedback.internal;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FeedbackReason {

    static final class Subtype {
        private final String subtypeId;
        private final boolean exclusive;
        /**
         * Raw map handed with a language list to FeedbackUtils.findFirstMatch to choose the label
         * text.
         */
        private final Map descriptions = new ArrayMap<>();

        Subtype(String subtypeId, boolean exclusive) {
            this.subtypeId = subtypeId;
            this.exclusive = exclusive;
        }

        Map getDescriptions() {
            return descriptions;
        }

        public boolean isExclusive() {
            return exclusive;
        }

        String getId() {
            return subtypeId;
        }

        @Override
        public String toString() {
            return "Subtype{" +
                    "id=" + subtypeId +
                    ", descriptions=" + descriptions +
                    '}';
        }
    }

    static final class Scene {
        private final String sceneId;
        private final boolean exclusive;

        private final Map descriptions = new ArrayMap<>();
        private final List<Subtype> subtypes = new ArrayList<>();

        Scene(String sceneId, boolean exclusive) {
            this.sceneId = sceneId;
            this.exclusive = exclusive;
        }

        Map getDescriptions() {
            return descriptions;
        }

        List<Subtype> getSubtypes() {
            return subtypes;
        }

        public String getId() {
            return sceneId;
        }

        public boolean isExclusive() {
            return exclusive;
        }

        @Override
        public String toString() {
            return "Scene{" +
                    "id=" + sceneId +
                    ", descriptions=" + descriptions +
                    ", subtypes=" + subtypes +
                    '}';
        }

        /**
         * Compares against a fixed id with the literal on the left, so a null sceneId gives false;
         * the controller sends every subtype of this scene to the submit step.
         */
        public boolean isSpecialScene() {
            return "i75prmjxx42t7mya".equals(sceneId);
        }
    }

    private final String reasonId;
    private final boolean exclusive;
    private final Map descriptions = new ArrayMap<>();

    private final List<Scene> scenes = new ArrayList<>();

    FeedbackReason(String reasonId, boolean exclusive) {
        this.reasonId = reasonId;
        this.exclusive = exclusive;
    }

    /**
     * Matches the same fixed id that the controller's subtype click checks.
     */
    public boolean isSpecialReason() {
        return "xd45kd8jfn661jqa".equals(reasonId);
    }

    Map getDescriptions() {
        return descriptions;
    }

    List<Scene> getScenes() {
        return scenes;
    }

    String getId() {
        return reasonId;
    }

    /**
     * True only when there are no scenes and the reason is not exclusive; an exclusive reason with
     * no scenes is not reported unavailable.
     */
    public boolean isUnavailable() {
        return scenes.isEmpty() && !exclusive;
    }

    @Override
    public String toString() {
        return "FeedbackReason{" +
                "id=" + reasonId +
                ", descriptions=" + descriptions +
                ", scenes=" + scenes +
                '}';
    }

    public boolean isExclusive() {
        return exclusive;
    }
}
