/*
 * Fills the diabetes mart table with one row per citizen followed under the diabetes theme. The
 * citizen ids are loaded once and split into pages. Each page is processed on its own: its
 * indicators are assembled for the context's reference date, one record per id is queued in a
 * batch, and the batch is flushed at the end of the page.
 */
package br.gov.alnovex.report.business.impl.etl.stages.mart.diabetes

import br.gov.alnovex.report.business.api.etl.ETLException
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlContextFactory
import br.gov.alnovex.report.business.impl.etl.core.CollectionPagedProcessor
import br.gov.alnovex.report.business.impl.etl.stages.mart.TematicaAcompanhamentoEnum
import br.gov.alnovex.report.business.impl.etl.stages.mart.query.MartCondicoesSaudeQuery
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbMrtDiabetes.tbMrtDiabetes
import br.gov.bradebex.esus.sql.q4.util.Record
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper.booleanExpression
import br.ufsc.bridge.pec.backend.app.config.properties.flags.Flags
import br.ufsc.bridge.pec.backend.app.config.properties.flags.aspect.FlagPath.BOAS_PRATICAS_ACOMP_PESSOAS

import com.google.common.collect.Lists

import java.sql.Timestamp

import org.springframework.stereotype.Component

@Component
class ExtractMartDiabetesService(
    private val reportEtlContextFactory: ReportEtlContextFactory,
    private val martCondicoesSaudeQuery: MartCondicoesSaudeQuery,
    private val diabetesIndicadoresAssembler: DiabetesIndicadoresAssembler,
    private val flags: Flags
) : CollectionPagedProcessor<List<Long>> {

    @Throws(ETLException::class)
    override fun pages(context: ReportEtlChannelContext): Collection<List<Long>> {
        val cidadaosComDiabetes: List<Long> = martCondicoesSaudeQuery
            .loadCidadaosByTematica(TematicaAcompanhamentoEnum.DIABETES)
        // The context may override the page size, with 100 as the fallback. For example, 250 ids
        // give pages of 100, 100 and 50. An empty id list gives no pages. The `!!` throws if the
        // context returns null.
        val pageSize = context.getProcessorPageSize(this, DEFAULT_PAGE_SIZE)!!
        // Guava `partition` returns consecutive sublist views of the loaded list, and it rejects a
        // page size below 1.
        return Lists.partition(cidadaosComDiabetes, pageSize)
    }

    @Throws(ETLException::class)
    override fun process(context: ReportEtlChannelContext, coFatCidadaos: List<Long>): Boolean {
        // The map is keyed by citizen id. Ids missing from it fall back to a default DTO below.
        val indicadoresByFatCidadao: Map<Long, DiabetesIndicadoresDto> =
            diabetesIndicadoresAssembler.montarPorCidadaos(coFatCidadaos, context.dataReferencia)

        // A fresh ETL context is created for each page, so each page gets its own batch and flush.
        val reportEtlContext = reportEtlContextFactory.create()
        coFatCidadaos.forEach { coFatCidadaoPec ->
            // Citizens without computed indicators still get a row with default values
            val dto: DiabetesIndicadoresDto = indicadoresByFatCidadao[coFatCidadaoPec]
                ?: DiabetesIndicadoresDto(coFatCidadaoPec)

            reportEtlContext.insertBatch(criarRegistro(dto))
        }

        reportEtlContext.flush()

        // Every completed page reports true. Failures surface only as thrown exceptions.
        return true
    }

    /**
     * Copies the DTO onto the table's columns. The active-problem flag is converted through
     * `booleanExpression` before it is stored.
     */
    private fun criarRegistro(dto: DiabetesIndicadoresDto): Record =
        with(Record(tbMrtDiabetes)) {
            set(tbMrtDiabetes.coFatCidadaoPec, dto.coFatCidadaoPec)
            set(tbMrtDiabetes.vlHemoglobinaGlicada, dto.valorHemoglobinaGlicada)
            set(tbMrtDiabetes.dtExameHemoglobinaGlicada, dto.dataExameHemoglobinaGlicada)
            set(tbMrtDiabetes.dtSolicitacaoHemoglobinGlcd, dto.dataSolicitacaoHemoglobinaGlicada)
            set(tbMrtDiabetes.dtAvaliacaoPes, dto.dataAvaliacaoPes)
            set(tbMrtDiabetes.stProblemaAtivo, booleanExpression(dto.hasProblemaAtivo))
            set(tbMrtDiabetes.dtUltimaConsultaDiabetes, dto.dataUltimaConsultaDiabetes)
            set(tbMrtDiabetes.nuConsultasDiabetes36Meses, dto.numeroConsultasDiabetes36Meses)
            set(tbMrtDiabetes.dtPenultimaVisitaDomDiabts, dto.dataPenultimaVisitaDomiciliarDiabetes)
            set(tbMrtDiabetes.dtUltimaVisitaDomDiabetes, dto.dataUltimaVisitaDomiciliarDiabetes)
            set(tbMrtDiabetes.nuVisitasDomDiabetes36Mss, dto.numeroVisitasDomiciliaresDiabetes36Meses)

            // These two columns are set only while the best-practices flag is enabled. Otherwise
            // they are left unset in the record.
            if (flags.isEnabled(BOAS_PRATICAS_ACOMP_PESSOAS)) {
                set(tbMrtDiabetes.dtUltimaMedicaoPesoAltura, dto.dataUltimaMedicaoPesoAltura)
                set(tbMrtDiabetes.dtVisita30DiasAntesDiabts, dto.dataVisita30DiasAntesDiabetes)
            }

            set(tbMrtDiabetes.dtProximaExpiracao, dto.dataProximaExpiracao)

            set(tbMrtDiabetes.dtAtualizacao, Timestamp(System.currentTimeMillis()))
            // The `with` block yields the populated record itself.
            this
        }

    companion object {
        /**
         * Page size used when the context gives no override.
         */
        private const val DEFAULT_PAGE_SIZE = 100
    }
}
