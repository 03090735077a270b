/*
 * Starts the Spring context, scanning the three base packages for components and JPA entities.
 * With --etl it then runs the report processing once and exits with its status. Otherwise the
 * context stays up.
 */
package br.ufsc.bridge.esus.app;

import br.gov.alnovex.report.business.api.processamento.RelatorioProcessamentoAsyncService;

import java.time.Clock;
import java.util.Arrays;

import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

@SpringBootApplication(scanBasePackages = { "br.gov.alnovex.report", "br.gov.bradebex", "br.ufsc.bridge" })
@EntityScan({ "br.gov.alnovex.report", "br.gov.bradebex", "br.ufsc.bridge" })
public class Application {

	/**
	 * With --etl the program also runs the whole ETL once and exits: 0 when the run finished, 1
	 * when it failed.
	 */
	public static void main(String[] args) {
		ConfigurableApplicationContext context = SpringApplication.run(Application.class, args);
		if (Arrays.asList(args).contains("--etl")) {
			int code = etl(context);
			// SpringApplication.exit closes the context before System.exit, so beans are shut down
			// and the code is passed through.
			System.exit(SpringApplication.exit(context, () -> code));
		}
	}

	private static int etl(ConfigurableApplicationContext context) {
		try {
			// Blocks on the future returned by processar. A false result, or any exception
			// including interruption or a failed future, maps to exit code 1.
			return context.getBean(RelatorioProcessamentoAsyncService.class).processar().get() ? 0 : 1;
		} catch (Exception e) {
			LoggerFactory.getLogger(Application.class).error("ETL não executado", e);
			return 1;
		}
	}

	@Bean
	public Clock clock() {
		// A Clock bean in the system default zone, so other beans can take the current time from
		// it.
		return Clock.systemDefaultZone();
	}
}
