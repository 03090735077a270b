package br.ufsc.bridge.pec.backend.util

/**
 * Applies the block to a non-null receiver; null stays null.
 */
inline fun <T : Any, R> T?.notNull(block: (T) -> R): R? = this?.let(block)
