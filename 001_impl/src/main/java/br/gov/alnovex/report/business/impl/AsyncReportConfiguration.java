/*
 * Makes Spring treat @AsyncReport the way it treats @Async.
 */
package br.gov.alnovex.report.business.impl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.AsyncAnnotationBeanPostProcessor;

/**
 * Runs the methods marked @AsyncReport on the application's task executor.
 */
@Configuration
public class AsyncReportConfiguration {

	/**
	 * Static, so Spring creates this post-processor before the configuration class itself.
	 */
	@Bean
	public static AsyncAnnotationBeanPostProcessor asyncReportBeanPostProcessor() {
		AsyncAnnotationBeanPostProcessor processor = new AsyncAnnotationBeanPostProcessor();
		processor.setAsyncAnnotationType(AsyncReport.class);
		// Class-based proxies also cover methods not declared on an interface; a call from inside
		// the same bean skips the proxy and runs synchronously.
		processor.setProxyTargetClass(true);
		return processor;
	}
}
