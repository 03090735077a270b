package com.obdelix.seriet10.passiveview;

/**
 * Stand-in for the passive-view UI framework's application: the UI session of one signed-in
 * user. Work coming from other threads (report jobs) enters the session through sync, one task at
 * a time; go navigates to another page.
 */
public class Application {

	private final Object subject;
	private WebFlowURL location;

	public Application(Object subject) {
		this.subject = subject;
	}

	/**
	 * The signed-in user's principal.
	 */
	public Object getSubject() {
		return subject;
	}

	/**
	 * Runs the task inside the UI session, never at the same time as another task of the session.
	 */
	public synchronized void sync(Runnable task) {
		task.run();
	}

	public void go(WebFlowURL url) {
		go(url, false);
	}

	/**
	 * Navigates to the page of the URL. The flag belongs to the real framework's navigation; the
	 * stand-in navigates the same way with or without it.
	 */
	public synchronized void go(WebFlowURL url, boolean flag) {
		this.location = url;
	}

	/**
	 * The page the session navigated to last, or null before any navigation.
	 */
	public synchronized WebFlowURL getLocation() {
		return location;
	}
}
