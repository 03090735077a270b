package br.ufsc.bridge.esus.app;

import java.time.Clock;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;

@SpringBootApplication(scanBasePackages = { "br.gov.alnovex.report", "br.gov.bradebex", "br.ufsc.bridge" })
@EntityScan({ "br.gov.alnovex.report", "br.gov.bradebex", "br.ufsc.bridge" })
public class Application {

	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}

	@Bean
	public Clock clock() {
		return Clock.systemDefaultZone();
	}
}
