package com.zoho.creator.ui.base

/**
 * The values of a URL that a report opens; the app names it only as a type, in ZCViewInterface.
 */
class OpenUrlValueHolder
