package sa.pellario.core.functional

import sa.pellario.core.exception.Failure

/** A loaded value, or the failure that kept it from loading. */
sealed class Resource<out T> {
    data class Success<out T>(val value: T) : Resource<T>()
    data class Error(val value: Failure) : Resource<Nothing>()
}
