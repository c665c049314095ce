/*
 * A single shared Result instance whose payload is always null.
 */
package com.aldano.everywhererun.result

object EmptyResult : Result(null)
