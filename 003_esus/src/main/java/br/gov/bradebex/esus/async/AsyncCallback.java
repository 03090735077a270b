package br.gov.bradebex.esus.async;

/**
 * Receives the messages of a job.
 */
@FunctionalInterface
public interface AsyncCallback<M> {

	/**
	 * Called on the thread that calls notify, once per message.
	 */
	void onMessage(M message);
}
