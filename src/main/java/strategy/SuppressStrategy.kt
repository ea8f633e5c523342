/*
 * A marker interface with one implementation that adds no behaviour.
 */
package strategy

interface SuppressStrategy

class NoopSuppressStrategy : SuppressStrategy
