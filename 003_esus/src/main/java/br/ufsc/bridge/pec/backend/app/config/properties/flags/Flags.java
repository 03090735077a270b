/*
 * Builds the property key from the enum constant's name and reads it from the Spring Environment
 * as a Boolean.
 */
package br.ufsc.bridge.pec.backend.app.config.properties.flags;

import br.ufsc.bridge.pec.backend.app.config.properties.flags.aspect.FlagPath;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Lê as flags de funcionalidade das configurações ({@code report.flags.<FlagPath>}).
 */
@Component
public class Flags {

	private final Environment environment;

	public Flags(Environment environment) {
		this.environment = environment;
	}

	public boolean isEnabled(FlagPath flag) {
		// A missing property gives false; BOAS_PRATICAS_ACOMP_PESSOAS reads
		// report.flags.BOAS_PRATICAS_ACOMP_PESSOAS.
		return environment.getProperty("report.flags." + flag.name(), Boolean.class, false);
	}
}
