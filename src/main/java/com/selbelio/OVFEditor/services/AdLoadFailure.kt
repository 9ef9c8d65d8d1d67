/*
 * Exception that carries an AdFailure category for an ad that did not load.
 */
package com.selbelio.OVFEditor.services

class AdLoadFailure(val reason: AdFailure) : Exception()
