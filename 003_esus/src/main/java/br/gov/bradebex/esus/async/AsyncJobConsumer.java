package br.gov.bradebex.esus.async;

/**
 * A subscription to the messages of a job; closing it stops them.
 */
@FunctionalInterface
public interface AsyncJobConsumer {

	/**
	 * Removes only this subscription; other subscribers of the job keep receiving messages.
	 */
	void close();
}
