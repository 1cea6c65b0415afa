/*
 * Helpers that union collections while keeping insertion order, and that gather non-null scopes
 * other than Scope.NoScope into an ItemContainer.
 */
package util

import containers.ItemContainer
import scopes.Scope

fun <T> merge(existing: Collection<T>?, collection: Collection<T>): Collection<T>? {
    // If the new collection is empty, existing is returned as is, even when it is null.
    if (collection.isNullOrEmpty()) {
        return existing
    }

    if (existing == null) {
        return collection
    }

    // An existing LinkedHashSet is changed in place and returned, so anyone holding it sees the
    // additions; any other collection is copied into a new set.
    if (existing is LinkedHashSet<*>) {
        @Suppress("UNCHECKED_CAST")
        (existing as LinkedHashSet<T>).addAll(collection)
        return existing
    }

    val result = LinkedHashSet(existing)
    result.addAll(collection)
    return result
}

fun filterScopes(scopes: Iterable<Scope?>): ItemContainer<Scope> {
    val result = ItemContainer<Scope>()
    for (scope in scopes) {
        if (scope != null && scope != Scope.NoScope) {
            result.add(scope)
        }
    }
    return result
}
