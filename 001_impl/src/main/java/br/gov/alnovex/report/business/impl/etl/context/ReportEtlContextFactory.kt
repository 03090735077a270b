package br.gov.alnovex.report.business.impl.etl.context

import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext
import br.gov.bradebex.esus.sql.query.SQLContext
import org.springframework.stereotype.Component

@Component
class ReportEtlContextFactory(
    private val sqlContext: SQLContext,
    private val reportEtlCachContext: ReportEtlCachContext
) {

    fun create(): ReportEtlContext {
        // Each context from this method gets a cache of its own, so it never shares cached data
        // with those from createWithCache.
        return ReportEtlContextImpl(sqlContext, ReportEtlCachContext())
    }

    /**
     * Every context built here shares the single injected ReportEtlCachContext instance.
     */
    fun createWithCache(): ReportEtlContext {
        return ReportEtlContextImpl(sqlContext, reportEtlCachContext)
    }

}
