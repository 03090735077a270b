package br.gov.braretro.presentation.api.notification;

import com.obdelix.seriet10.passiveview.Application;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the application framework's notices to the user; the stand-in writes them to the
 * log.
 */
public final class Alert {

	private static final Logger log = LoggerFactory.getLogger(Alert.class);

	private Alert() {
	}

	/**
	 * The feature the user asked for cannot be reached.
	 */
	public static void funcionalidadeNaoAcessivel(Application app, Throwable e) {
		log.warn("Funcionalidade não acessível para {}", app.getSubject(), e);
	}
}
