/*
 * Builds GMA-domain adapter errors, with one static factory per GMAEvent code. Each factory passes
 * a message plus format arguments to AdapterError. Factories that take AdData read the placement
 * and ad unit from it, and most factories also append the message itself as the last argument.
 */
package com.unity3d.scar.adapter.common;

import ads.AdData;

public class GmaError extends AdapterError {
    public GmaError(GMAEvent code, Object... args) {
        // No message is given here; only the code and arguments reach AdapterError.
        super(code, null, args);
    }

    public GmaError(GMAEvent code, String message, Object... args) {
        super(code, message, args);
    }

    public static GmaError noAdError(String placement, String gameId, String message) {
        // Arguments are placement, gameId and message, whereas the AdData factories put the ad
        // unit second.
        return new GmaError(GMAEvent.NO_AD_ERROR, message, placement, gameId, message);
    }

    public static GmaError notLoadedError(AdData ad) {
        // For placement "p1" this gives "Cannot show ad that is not loaded for placement p1".
        String message = String.format("Cannot show ad that is not loaded for placement %s", ad.getPlacement());
        return new GmaError(GMAEvent.AD_NOT_LOADED_ERROR, message, ad.getPlacement(), ad.getAdUnit(), message);
    }

    public static GmaError queryNotFoundError(AdData ad) {
        String message = String.format("Missing queryInfoMetadata for ad %s", ad.getPlacement());
        return new GmaError(GMAEvent.QUERY_NOT_FOUND_ERROR, message, ad.getPlacement(), ad.getAdUnit(), message);
    }

    public static GmaError internalLoadError(AdData ad, String message) {
        return new GmaError(GMAEvent.INTERNAL_LOAD_ERROR, message, ad.getPlacement(), ad.getAdUnit(), message);
    }

    public static GmaError unsupportedError(String message) {
        // Only the message is passed, with no format arguments.
        return new GmaError(GMAEvent.SCAR_UNSUPPORTED, message);
    }

    public static GmaError internalShowError(AdData ad, String message) {
        return new GmaError(GMAEvent.INTERNAL_SHOW_ERROR, message, ad.getPlacement(), ad.getAdUnit(), message);
    }

    public static GmaError internalSignalsError(String message) {
        return new GmaError(GMAEvent.INTERNAL_SIGNALS_ERROR, message, message);
    }

    @Override
    public String getDomain() {
        return "GMA";
    }
}
