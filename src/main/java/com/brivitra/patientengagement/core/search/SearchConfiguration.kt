package com.brivitra.patientengagement.core.search

/**
 * What a search looks through: the objects added to it, in the order they were added.
 */
class SearchConfiguration {
    private val searchableObjects = mutableListOf<Any>()

    fun addSearchableObject(searchableObject: Any) {
        searchableObjects.add(searchableObject)
    }

    fun getSearchableObjects(): List<Any> = searchableObjects
}
