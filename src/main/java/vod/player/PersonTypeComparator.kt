package vod.player

import ua.lormelor.common.models.vod.People
import ua.lormelor.common.models.vod.PersonType

internal class PersonTypeComparator(private val types: List<PersonType>) :
    Comparator<People> {
    override fun compare(o1: People, o2: People): Int {
        // people whose type is not in the list sort after all known types
        val index1 = types.firstOrNull { it.type == o1.type }
            .let { if (it == null) 1000 else types.indexOf(it) }
        val index2 = types.firstOrNull { it.type == o2.type }
            .let { if (it == null) 1000 else types.indexOf(it) }
        return index1.compareTo(index2)
    }
}
