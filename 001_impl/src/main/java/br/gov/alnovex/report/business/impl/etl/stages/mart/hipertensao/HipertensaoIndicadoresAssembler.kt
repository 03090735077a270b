/*
 * Builds hypertension follow-up indicators for a batch of citizens. montarPorCidadaos starts up to
 * seven query loads in parallel on the async executor and waits for all of them. It packs the
 * results into HipertensaoDadosBrutos and calls montarIndicadores once per citizen to turn that
 * citizen's slice into a HipertensaoIndicadoresDto. Consultations, home visits and blood pressure
 * readings look back 36 months from the reference date. Weight/height and ACS/TACS visit data look
 * back 12 months and load only when the best-practices flag is on.
 */
package br.gov.alnovex.report.business.impl.etl.stages.mart.hipertensao

import br.gov.alnovex.report.business.api.etl.ETLException
import br.gov.alnovex.report.business.impl.etl.core.concurrent.EtlAsyncExecutor
import br.gov.alnovex.report.business.impl.etl.stages.mart.helper.AcompanhamentoCondicaoConstants
import br.gov.alnovex.report.business.impl.etl.stages.mart.helper.AcompanhamentoCondicaoHelper
import br.gov.alnovex.report.business.impl.etl.stages.mart.query.FatoMedicaoUnificadoQuery
import br.gov.alnovex.report.business.impl.etl.stages.mart.query.FatoProblemaCondicaoUnificadoQuery
import br.gov.alnovex.report.business.impl.etl.stages.mart.query.FatoVisitaDomiciliarQuery
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper
import br.ufsc.bridge.pec.backend.app.config.properties.flags.Flags
import br.ufsc.bridge.pec.backend.app.config.properties.flags.aspect.FlagPath
import br.ufsc.bridge.pec.backend.common.cbo.GrupoCboMapping
import br.ufsc.bridge.pec.backend.common.condicaosaude.HipertensaoConstants
import br.ufsc.bridge.pec.backend.common.util.DateUtils
import java.time.LocalDate
import java.time.Period
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import org.springframework.stereotype.Component

@Component
class HipertensaoIndicadoresAssembler(
    private val asyncExecutor: EtlAsyncExecutor,
    private val fatoMedicaoUnificadoQuery: FatoMedicaoUnificadoQuery,
    private val fatoProblemaCondicaoUnificadoQuery: FatoProblemaCondicaoUnificadoQuery,
    private val fatoVisitaDomiciliarQuery: FatoVisitaDomiciliarQuery,
    private val flags: Flags
) {

    /**
     * Holds the loaded query results, each keyed by citizen id. A citizen absent from a map is
     * read by montarIndicadores as having no data of that kind, not as an error.
     */
    data class HipertensaoDadosBrutos(
        val hasProblemaAtivo: Map<Long, Boolean> = emptyMap(),
        val ultimaConsulta: Map<Long, Long> = emptyMap(),
        val consultasBrutas: Map<Long, List<FatoProblemaCondicaoUnificadoQuery.ConsultaRawDTO>> = emptyMap(),
        val visitas: Map<Long, FatoVisitaDomiciliarQuery.VisitaConsolidadaDto> = emptyMap(),
        val medicoesPa: Map<Long, List<FatoMedicaoUnificadoQuery.MedicaoPressaoArterialDTO>> = emptyMap(),
        val diasPesoAltura: Map<Long, FatoMedicaoUnificadoQuery.DiasPesoAltura> = emptyMap(),
        val visitasAcsTacs: Map<Long, FatoVisitaDomiciliarQuery.VisitaConsolidadaDto> = emptyMap()
    )

    /**
     * Returns one entry per distinct id in coFatCidadaos, in input order. Any failed or
     * interrupted load is rethrown as ETLException, and then no citizen gets a result.
     */
    @Throws(ETLException::class)
    fun montarPorCidadaos(
        coFatCidadaos: List<Long>,
        dataReferencia: LocalDate
    ): Map<Long, HipertensaoIndicadoresDto> {

        /**
         * Start of the 36-month lookback as a time-dimension id, shared by the consultation, visit
         * and blood pressure loads below.
         */
        val inicioDaJanela = DateUtils.parseLocalDateToIdDimTempo(dataReferencia.minus(JANELA_CONSULTAS))

        /**
         * Each future is started here and not awaited until the try block, so all loads run
         * concurrently.
         */
        val hasProblemaAtivoFuture = asyncExecutor.executeOnSmallTask {
            fatoProblemaCondicaoUnificadoQuery.loadHasProblemaCondicaoAtivoLpcByFatCidadao(
                coFatCidadaos,
                HipertensaoConstants.HIPERTENSAO_CIAP,
                HipertensaoConstants.HIPERTENSAO_CID
            )
        }
        val ultimaConsultaFuture = asyncExecutor.executeOnSmallTask {
            // Latest hypertension consultation, counting only professionals in the doctor/nurse
            // CBO list.
            fatoProblemaCondicaoUnificadoQuery.loadUltimaConsultaFatAtdIndByFatCidadao(
                coFatCidadaos,
                HipertensaoConstants.HIPERTENSAO_CIAP,
                HipertensaoConstants.HIPERTENSAO_CID,
                AcompanhamentoCondicaoConstants.CBOS_MEDICO_ENFERMEIRO
            )
        }
        val consultasBrutasFuture = asyncExecutor.executeOnSmallTask {
            // Every hypertension consultation inside the 36-month window. The list size becomes
            // numeroConsultasHipertensao36Meses, and each date feeds the expiration calculation.
            fatoProblemaCondicaoUnificadoQuery.loadConsultasBrutas(
                coFatCidadaos,
                HipertensaoConstants.HIPERTENSAO_CIAP,
                HipertensaoConstants.HIPERTENSAO_CID,
                inicioDaJanela!!,
                AcompanhamentoCondicaoConstants.CBOS_MEDICO_ENFERMEIRO
            )
        }
        val visitasFuture = asyncExecutor.executeOnSmallTask {
            // Home visits in the 36-month window, restricted to the ACS/ACE CBO group.
            fatoVisitaDomiciliarQuery.loadVisitasDomiciliaresHipertensaoByFatCidadao(coFatCidadaos, inicioDaJanela!!, GrupoCboMapping.CBOS_ACS_ACE)
        }

        // Medições de pressão arterial
        val medicoesPaFuture = asyncExecutor.executeOnSmallTask {
            fatoMedicaoUnificadoQuery.loadMedicoesPA(coFatCidadaos, inicioDaJanela!!)
        }

        // Boas práticas: peso/altura e visitas ACS/TACS só são carregados com a flag ligada
        val boasPraticasLigadas = flags.isEnabled(FlagPath.BOAS_PRATICAS_ACOMP_PESSOAS)
        /**
         * Computed whether or not the flag is on; it is used only by the flag-gated loads below.
         */
        val inicioDaJanelaBoasPraticas = DateUtils.parseLocalDateToIdDimTempo(dataReferencia.minus(JANELA_BOAS_PRATICAS))
        /**
         * With the flag off, an already completed empty map is used instead, so dataUltimaMedicaoPesoAltura
         * and dataVisita30DiasAntesHipertensao come out null for every citizen.
         */
        val diasPesoAlturaFuture = if (boasPraticasLigadas) {
            asyncExecutor.executeOnSmallTask { fatoMedicaoUnificadoQuery.loadDiasPesoAltura(coFatCidadaos, inicioDaJanelaBoasPraticas!!) }
        } else {
            CompletableFuture.completedFuture(emptyMap())
        }
        val visitasAcsTacsFuture = if (boasPraticasLigadas) {
            asyncExecutor.executeOnSmallTask { fatoVisitaDomiciliarQuery.loadVisitasDomiciliaresHipertensaoByFatCidadao(coFatCidadaos, inicioDaJanelaBoasPraticas!!, AcompanhamentoCondicaoConstants.CBOS_ACS_TACS) }
        } else {
            CompletableFuture.completedFuture(emptyMap())
        }

        /**
         * The get() calls block in declaration order, so the total wait matches the slowest load.
         * The first failure met aborts the whole batch before any citizen is assembled.
         */
        try {
            val dadosBrutos = HipertensaoDadosBrutos(
                hasProblemaAtivo = hasProblemaAtivoFuture.get(),
                ultimaConsulta = ultimaConsultaFuture.get(),
                consultasBrutas = consultasBrutasFuture.get(),
                visitas = visitasFuture.get(),
                medicoesPa = medicoesPaFuture.get(),
                diasPesoAltura = diasPesoAlturaFuture.get(),
                visitasAcsTacs = visitasAcsTacsFuture.get(),
            )
            // Every citizen is assembled from the same shared dadosBrutos, so no further queries
            // run per citizen.
            return coFatCidadaos.associateWith { montarIndicadores(it, dadosBrutos, dataReferencia) }
        } catch (e: InterruptedException) {
            // Restores the interrupt status that get() cleared, so callers further up can still
            // see the interruption.
            Thread.currentThread().interrupt()
            throw ETLException("Erro ao processar indicadores de hipertensão em paralelo (thread interrompida)", e)
        } catch (e: ExecutionException) {
            // Wraps whatever exception a background load threw.
            throw ETLException("Erro ao processar indicadores de hipertensão em paralelo", e)
        }
    }

    /**
     * Reads only from dados and does no I/O. A citizen missing from every map still gets a DTO
     * with false, zero counts and null dates.
     */
    internal fun montarIndicadores(coFatCidadaoPec: Long, dados: HipertensaoDadosBrutos, dataReferencia: LocalDate): HipertensaoIndicadoresDto {
        val consultasBrutas = dados.consultasBrutas[coFatCidadaoPec] ?: emptyList()
        val datasConsultas = consultasBrutas.map { it.data() }
        val visita = dados.visitas[coFatCidadaoPec]
        val medicoesPa = dados.medicoesPa[coFatCidadaoPec] ?: emptyList()
        // Only the earliest blood pressure reading in the window is used for expiration; later
        // readings only add to the count.
        val primeiraMedicao: LocalDate? = medicoesPa.map { it.dataMedicao() }.minOrNull()
        // Expirable events are each consultation date, the oldest home visit and the earliest
        // blood pressure reading. They are all handed to proximaExpiracao together with the
        // 36-month window.
        val todosEventosExpiraveis: List<LocalDate> = datasConsultas + listOfNotNull(visita?.maisAntigaVisitaTempo()) + listOfNotNull(primeiraMedicao)

        // No entry for the citizen is read as no active hypertension problem.
        val hasProblemaAtivo = dados.hasProblemaAtivo[coFatCidadaoPec] ?: false
        val ultimaConsulta = dados.ultimaConsulta[coFatCidadaoPec]

        // Null dates from absent data pass through the SQL date conversions into the DTO.
        return HipertensaoIndicadoresDto(
            coFatCidadaoPec = coFatCidadaoPec,
            hasProblemaAtivo = hasProblemaAtivo,
            dataUltimaConsultaHipertensao = QueryDslSqlHelper.dimTempoToSqlDate(ultimaConsulta),
            numeroConsultasHipertensao36Meses = datasConsultas.size,
            dataProximaExpiracao = AcompanhamentoCondicaoHelper.proximaExpiracao(todosEventosExpiraveis, JANELA_CONSULTAS, dataReferencia),
            dataPenultimaVisitaDomiciliarHipertensao = QueryDslSqlHelper.localDateToSqlDate(visita?.penultimaVisitaTempo()),
            dataUltimaVisitaDomiciliarHipertensao = QueryDslSqlHelper.localDateToSqlDate(visita?.ultimaVisitaTempo()),
            numeroVisitasDomiciliaresHipertensao36Meses = visita?.quantidade() ?: 0,
            numeroMedicoesPa36Meses = medicoesPa.size,
            dataUltimaMedicaoPesoAltura = QueryDslSqlHelper.localDateToSqlDate(
                dados.diasPesoAltura[coFatCidadaoPec]
                    ?.let { it.peso().intersect(it.altura()).maxOrNull() }
            ),
            dataVisita30DiasAntesHipertensao = QueryDslSqlHelper.localDateToSqlDate(
                dados.visitasAcsTacs[coFatCidadaoPec]
                    ?.visitaComIntervaloMinimoTempo()
            ),
        )
    }

    /**
     * The 36-month window drives the main loads and expiration; the 12-month window applies only
     * to the best-practices loads.
     */
    companion object {
        private val JANELA_CONSULTAS = Period.ofMonths(36)
        private val JANELA_BOAS_PRATICAS = Period.ofMonths(12)
    }
}
