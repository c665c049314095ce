/*
 * Wraps an Open Graph URL so it can travel as a Payload.
 */
package com.aldano.everywhererun.social.facebook.share.domain

import com.aldano.everywhererun.result.Payload
import java.net.URL

data class OpenGraphURLDomain(val url: URL) : Payload
