/*
 * Represents an inline type backed by a single named property; expanding it yields one
 * name-to-type pair.
 */
package inline

import names.Name
import types.KotlinType

class InlineProperty<Type : KotlinType>(
    val underlyingPropertyName: Name,
    val underlyingType: Type
) : InlineTypeRepresentation<Type>() {

    override fun expand(): List<Pair<Name, Type>> {
        return listOf(underlyingPropertyName to underlyingType)
    }

}
