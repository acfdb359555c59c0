package com.vungle.ads.internal.network

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink

/**
 * RequestBody that writes the already gzip-compressed [output] buffer
 * while keeping the content type of the original request body
 **/
class GzipRequestBody internal constructor(
    private val requestBody: RequestBody,
    private val output: Buffer,
) : RequestBody() {

    /**
     * @return body content length
     **/
    override fun contentLength(): Long {
        // Size of the already compressed bytes, so the length matches what writeTo sends.
        return output.size
    }

    /**
     * @return content type of original request
     **/
    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    /**
     * write bytes from output buffer into [sink]
     **/
    override fun writeTo(sink: BufferedSink) {
        // snapshot() copies without draining the buffer, so the same bytes can be written again on
        // a retry.
        sink.write(output.snapshot())
    }
}
