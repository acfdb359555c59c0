package com.vungle.ads.internal.network

import kotlinx.serialization.json.JsonBuilder

/**
 * Json builder configuration for encoding json from object and decoding json to object
 * for network communication
 */
internal object JsonBuilderConfig : Function1<JsonBuilder, Unit> {

    /**
     * Applied when the shared Json instance is built, so these flags govern both request encoding
     * and response decoding.
     */
    override fun invoke(json: JsonBuilder) {
        json.case_(true)
        json.new_(true)
        json.try_(false)
    }
}
