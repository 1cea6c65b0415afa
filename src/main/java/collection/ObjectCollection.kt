/*
 * Abstract base for collections whose elements may be any value, including null.
 */
package collection

abstract class ObjectCollection : Collection<Any?>
