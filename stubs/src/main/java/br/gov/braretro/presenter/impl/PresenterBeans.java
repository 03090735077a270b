package br.gov.braretro.presenter.impl;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;

/**
 * Stand-in for the application framework's Spring integration: presenters and typed combos are
 * made with new (by the framework, and by presenters), and get their @Autowired / @Inject fields
 * from the program's Spring context, which the host hands over once at start.
 */
public final class PresenterBeans {

	private static volatile AutowireCapableBeanFactory beanFactory;

	private PresenterBeans() {
	}

	public static void setApplicationContext(ApplicationContext context) {
		beanFactory = context.getAutowireCapableBeanFactory();
	}

	/**
	 * Fills the object's injected fields from the Spring context.
	 */
	public static void autowire(Object object) {
		if (beanFactory == null) {
			throw new IllegalStateException("O contexto Spring não foi entregue ao framework de telas.");
		}
		beanFactory.autowireBean(object);
	}
}
