// Stand-in for the app's client framework (com.zoho.creator.framework), which no registry serves: an error
// from the app server, its cache or its database, with a message to show.
package com.zoho.creator.framework.exception

class ZCException(message: String, cause: Throwable? = null) : Exception(message, cause)
