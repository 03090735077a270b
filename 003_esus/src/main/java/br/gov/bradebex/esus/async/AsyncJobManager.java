/*
 * Keeps the set of running job keys and, for each key, the callbacks that notify sends messages
 * to. Registering a job and subscribing to it are separate steps, and unregistering a job also
 * drops its subscribers.
 */
package br.gov.bradebex.esus.async;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Component;

/**
 * Jobs running in the background, one per key, and the subscribers to their messages.
 */
@Component
public class AsyncJobManager {

	private final Set<Object> jobs = ConcurrentHashMap.newKeySet();
	private final Map<Object, List<AsyncCallback<Object>>> subscribers = new ConcurrentHashMap<>();

	public void registerJob(Object key) throws JobAlreadyStartedException {
		// Set.add is atomic on the concurrent set, so when two callers register the same key only
		// one succeeds.
		if (!jobs.add(key)) {
			throw new JobAlreadyStartedException();
		}
	}

	public boolean isRegistered(Object key) {
		return jobs.contains(key);
	}

	public void unregisterJob(Object key) {
		jobs.remove(key);
		subscribers.remove(key);
	}

	@SuppressWarnings("unchecked")
	public <M> AsyncJobConsumer subscribe(Object key, AsyncCallback<M> callback) {
		// The copy-on-write list lets notify iterate over a snapshot while callbacks subscribe or
		// close.
		List<AsyncCallback<Object>> callbacks = subscribers.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
		callbacks.add((AsyncCallback<Object>) callback);
		return () -> callbacks.remove(callback);
	}

	public void notify(Object key, Object message) {
		subscribers.getOrDefault(key, List.of()).forEach(callback -> callback.onMessage(message));
	}
}
