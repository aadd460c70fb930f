package com.zoho.creator.ui.base.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.zoho.creator.framework.exception.ZCException

enum class ResourceStatus { LOADING, SUCCESS, ERROR }

/** The state of a piece of work: its result, or the error it ended with. */
class Resource<out T>(val status: ResourceStatus, val data: T? = null, val zcException: ZCException? = null)

/** A value that its observers handle once: a recreated screen does not handle it again. */
class Event<out T>(val content: T) {
    var isHandled = false
}

fun <T> LiveData<Event<T>>.observerEvent(owner: LifecycleOwner, onEvent: (T) -> Unit) {
    observe(owner, Observer { event ->
        if (!event.isHandled) {
            event.isHandled = true
            onEvent(event.content)
        }
    })
}
