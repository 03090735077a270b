package br.ufsc.bridge.pec.backend.app.config.properties.flags;

import org.springframework.stereotype.Component;

/**
 * The program's feature flags.
 */
@Component
public class Flags {
}
