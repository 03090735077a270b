package br.ufsc.bridge.esus.app;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;

@SpringBootApplication(scanBasePackages = { "br.gov.alnovex.report", "br.gov.bradebex", "br.ufsc.bridge" })
@EntityScan(basePackages = { "br.gov.alnovex.report", "br.gov.bradebex", "br.ufsc.bridge" })
public class Application {

	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}
}
