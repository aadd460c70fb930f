package com.zoho.creator.ui.base

/**
 * The values of a URL that a report opens (type only so far).
 */
class OpenUrlValueHolder
