/*
 * Builds per-citizen diabetes follow-up indicators for a mart stage of the ETL from a batch of
 * citizen ids and a reference date. montarPorCidadaos starts one asynchronous query per data
 * source, and each query returns a map keyed by citizen id. It then waits for all of them, packs
 * the maps into a DiabetesDadosBrutos and calls montarIndicadores once per citizen. That method
 * only looks values up in the shared maps and merges them into a DiabetesIndicadoresDto. Three of
 * the queries run only when the good-practices flag is on; otherwise their maps are empty.
 */
package br.gov.alnovex.report.business.impl.etl.stages.mart.diabetes

import br.gov.alnovex.report.business.api.etl.ETLException
import br.gov.alnovex.report.business.impl.etl.core.concurrent.EtlAsyncExecutor
import br.gov.alnovex.report.business.impl.etl.stages.mart.helper.AcompanhamentoCondicaoConstants
import br.gov.alnovex.report.business.impl.etl.stages.mart.helper.AcompanhamentoCondicaoHelper
import br.gov.alnovex.report.business.impl.etl.stages.mart.query.FatoExameUnificadoQuery
import br.gov.alnovex.report.business.impl.etl.stages.mart.query.FatoMedicaoUnificadoQuery
import br.gov.alnovex.report.business.impl.etl.stages.mart.query.FatoProblemaCondicaoUnificadoQuery
import br.gov.alnovex.report.business.impl.etl.stages.mart.query.FatoProcedimentoUnificadoQuery
import br.gov.alnovex.report.business.impl.etl.stages.mart.query.FatoVisitaDomiciliarQuery
import br.gov.bradebex.esus.cds.common.api.enums.common.ProcedimentoDbEnum
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper
import br.ufsc.bridge.pec.backend.app.config.properties.flags.Flags
import br.ufsc.bridge.pec.backend.app.config.properties.flags.aspect.FlagPath
import br.ufsc.bridge.pec.backend.common.cbo.GrupoCboMapping
import br.ufsc.bridge.pec.backend.common.condicaosaude.DiabetesConstants
import br.ufsc.bridge.pec.backend.common.util.DateUtils
import br.ufsc.bridge.pec.backend.util.notNull
import java.sql.Date
import java.time.LocalDate
import java.time.Period
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import org.springframework.stereotype.Component

@Component
class DiabetesIndicadoresAssembler(
    private val asyncExecutor: EtlAsyncExecutor,
    private val fatoExameUnificadoQuery: FatoExameUnificadoQuery,
    private val fatoProcedimentoUnificadoQuery: FatoProcedimentoUnificadoQuery,
    private val fatoProblemaCondicaoUnificadoQuery: FatoProblemaCondicaoUnificadoQuery,
    private val fatoVisitaDomiciliarQuery: FatoVisitaDomiciliarQuery,
    private val fatoMedicaoUnificadoQuery: FatoMedicaoUnificadoQuery,
    private val flags: Flags,
) {
    /**
     * Results come only from the maps loaded here, so every returned citizen is evaluated against
     * the same snapshot. Failures while waiting are rethrown as ETLException.
     */
    @Throws(ETLException::class)
    fun montarPorCidadaos(
        coFatCidadaos: List<Long>,
        dataReferencia: LocalDate,
    ): Map<Long, DiabetesIndicadoresDto> {
        // The 36-month window start is the reference date minus JANELA_CONSULTAS, converted by
        // DateUtils.parseLocalDateToIdDimTempo. It limits raw consultations and home visits; the
        // !! on it runs inside the tasks, not on this thread.
        val inicioDaJanela = DateUtils.parseLocalDateToIdDimTempo(dataReferencia.minus(JANELA_CONSULTAS))

        // Queries de exame/procedimento/problema/consulta/visita
        val hemoglobinaFuture =
            asyncExecutor.executeOnSmallTask {
                fatoExameUnificadoQuery.loadHemoglobinaByFatCidadao(coFatCidadaos)
            }
        // Latest exam evaluation date for the glycated hemoglobin codes; it is merged later with
        // the unified procedure date.
        val dtAvaliacaoHemoExameFuture =
            asyncExecutor.executeOnSmallTask {
                fatoExameUnificadoQuery.loadUltimaAvaliacaoByFatCidadao(
                    coFatCidadaos,
                    HEMOGLOBINA_GLICADA_PROCEDIMENTOS,
                )
            }
        // Latest unified procedure date for glycated hemoglobin. It feeds both the exam date and
        // the solicitation date in montarIndicadores.
        val dtHemoglobinaUnificadoFuture =
            asyncExecutor.executeOnSmallTask {
                fatoProcedimentoUnificadoQuery.loadUltimaDataProcedimentoUnificadoByFatCidadao(
                    coFatCidadaos,
                    HEMOGLOBINA_GLICADA_PROCEDIMENTOS,
                )
            }
        val dtSolicitacaoHemoExameFuture =
            asyncExecutor.executeOnSmallTask {
                fatoExameUnificadoQuery.loadUltimaSolicitacaoByFatCidadao(
                    coFatCidadaos,
                    HEMOGLOBINA_GLICADA_PROCEDIMENTOS,
                )
            }
        // Active problem/condition lookup by the diabetes CIAP and CID codes.
        val hasProblemaAtivoFuture =
            asyncExecutor.executeOnSmallTask {
                fatoProblemaCondicaoUnificadoQuery.loadHasProblemaCondicaoAtivoLpcByFatCidadao(
                    coFatCidadaos,
                    DiabetesConstants.DIABETES_CIAP,
                    DiabetesConstants.DIABETES_CID,
                )
            }
        // Latest consultation for diabetes by doctor or nurse CBOs, with no window bound, unlike
        // consultasBrutas below.
        val ultimaConsultaFuture =
            asyncExecutor.executeOnSmallTask {
                fatoProblemaCondicaoUnificadoQuery.loadUltimaConsultaFatAtdIndByFatCidadao(
                    coFatCidadaos,
                    DiabetesConstants.DIABETES_CIAP,
                    DiabetesConstants.DIABETES_CID,
                    AcompanhamentoCondicaoConstants.CBOS_MEDICO_ENFERMEIRO,
                )
            }
        // Individual consultations inside the 36-month window. Their count and dates drive
        // numeroConsultasDiabetes36Meses and the expiration calculation.
        val consultasBrutasFuture =
            asyncExecutor.executeOnSmallTask {
                fatoProblemaCondicaoUnificadoQuery.loadConsultasBrutas(
                    coFatCidadaos,
                    DiabetesConstants.DIABETES_CIAP,
                    DiabetesConstants.DIABETES_CID,
                    inicioDaJanela!!,
                    AcompanhamentoCondicaoConstants.CBOS_MEDICO_ENFERMEIRO,
                )
            }
        // Home visits by CBOS_ACS_ACE inside the 36-month window; the same query method is reused
        // below with another CBO group and window.
        val visitasFuture =
            asyncExecutor.executeOnSmallTask {
                fatoVisitaDomiciliarQuery.loadVisitasDomiciliaresDiabetesByFatCidadao(
                    coFatCidadaos,
                    inicioDaJanela!!,
                    GrupoCboMapping.CBOS_ACS_ACE,
                )
            }
        val peDiabeticoFuture =
            asyncExecutor.executeOnSmallTask {
                fatoProcedimentoUnificadoQuery.loadUltimaDataProcedimentoUnificadoByFatCidadao(
                    coFatCidadaos,
                    PE_DIABETICO_PROCEDIMENTOS,
                )
            }

        // Queries do bloco de boas práticas, condicionadas à flag
        val boasPraticasLigadas = flags.isEnabled(FlagPath.BOAS_PRATICAS_ACOMP_PESSOAS)
        // Computed even when the flag is off, but read only inside the guarded tasks.
        val inicioDaJanelaBoasPraticas = DateUtils.parseLocalDateToIdDimTempo(dataReferencia.minus(JANELA_BOAS_PRATICAS))
        // When the flag is off, each of these three futures is an already completed empty map, so
        // the later get() returns at once and every lookup for the citizen finds nothing.
        val diasPesoAlturaFuture =
            if (boasPraticasLigadas) {
                asyncExecutor.executeOnSmallTask {
                    fatoMedicaoUnificadoQuery.loadDiasPesoAltura(coFatCidadaos, inicioDaJanelaBoasPraticas!!)
                }
            } else {
                CompletableFuture.completedFuture(emptyMap())
            }
        // Visits restricted to CBOS_ACS_TACS over the 12-month window; only
        // visitaComIntervaloMinimoTempo is read from it.
        val visitasAcsTacsFuture =
            if (boasPraticasLigadas) {
                asyncExecutor.executeOnSmallTask {
                    fatoVisitaDomiciliarQuery.loadVisitasDomiciliaresDiabetesByFatCidadao(
                        coFatCidadaos,
                        inicioDaJanelaBoasPraticas!!,
                        AcompanhamentoCondicaoConstants.CBOS_ACS_TACS,
                    )
                }
            } else {
                CompletableFuture.completedFuture(emptyMap())
            }
        // Solicitation date from the FAI source. It is the third candidate merged into
        // dataSolicitacaoHemoglobinaGlicada.
        val dtSolicitacaoHemoFaiFuture =
            if (boasPraticasLigadas) {
                asyncExecutor.executeOnSmallTask {
                    fatoProcedimentoUnificadoQuery.loadUltimaDataProcedimentoSolicitadoFAIByFatCidadao(
                        coFatCidadaos,
                        HEMOGLOBINA_GLICADA_PROCEDIMENTOS,
                    )
                }
            } else {
                CompletableFuture.completedFuture(emptyMap())
            }

        // All queries were started before this point, so they run concurrently; each get() blocks
        // until its own result is ready.
        return try {
            val dadosBrutos =
                DiabetesDadosBrutos(
                    hemoglobina = hemoglobinaFuture.get(),
                    dtAvaliacaoHemoExame = dtAvaliacaoHemoExameFuture.get(),
                    dtHemoglobinaUnificado = dtHemoglobinaUnificadoFuture.get(),
                    dtSolicitacaoHemoExame = dtSolicitacaoHemoExameFuture.get(),
                    dtSolicitacaoHemoFai = dtSolicitacaoHemoFaiFuture.get(),
                    hasProblemaAtivo = hasProblemaAtivoFuture.get(),
                    ultimaConsulta = ultimaConsultaFuture.get(),
                    consultasBrutas = consultasBrutasFuture.get(),
                    visitas = visitasFuture.get(),
                    peDiabetico = peDiabeticoFuture.get(),
                    diasPesoAltura = diasPesoAlturaFuture.get(),
                    visitasAcsTacs = visitasAcsTacsFuture.get(),
                )
            // associateWith gives an entry to every requested id, even one absent from all maps;
            // repeated ids collapse into one key.
            coFatCidadaos.associateWith { montarIndicadores(it, dadosBrutos, dataReferencia) }
        } catch (ex: InterruptedException) {
            // Restores the interrupt flag that catching InterruptedException clears, so code above
            // can still see the interruption.
            Thread.currentThread().interrupt()
            throw ETLException("Erro ao processar indicadores de diabetes em paralelo (thread interrompida)", ex)
        } catch (ex: ExecutionException) {
            throw ETLException("Erro ao processar indicadores de diabetes em paralelo", ex)
        }
    }

    /**
     * Pure lookup and merge over the loaded maps with no further queries; a citizen missing from a
     * map gets null, zero or false for the fields drawn from it.
     */
    internal fun montarIndicadores(
        coFatCidadaoPec: Long,
        dados: DiabetesDadosBrutos,
        dataReferencia: LocalDate,
    ): DiabetesIndicadoresDto {
        // A citizen with no consultations gets an empty list, so the count below is 0 rather than
        // null.
        val consultas = dados.consultasBrutas[coFatCidadaoPec].orEmpty()
        val datasConsultas = consultas.map { it.data() }
        val visita = dados.visitas[coFatCidadaoPec]
        // Candidate events for expiration: every consultation date in the window plus only the
        // oldest home visit, if any. For example, two consultations and three visits give three
        // candidates.
        val todosEventosExpiraveis = datasConsultas + listOfNotNull(visita?.maisAntigaVisitaTempo())

        val hemo = dados.hemoglobina[coFatCidadaoPec]
        return DiabetesIndicadoresDto(
            coFatCidadaoPec = coFatCidadaoPec,
            valorHemoglobinaGlicada = hemo?.valor(),
            dataExameHemoglobinaGlicada =
                DateUtils.maxDate(
                    dados.dtAvaliacaoHemoExame[coFatCidadaoPec],
                    dados.dtHemoglobinaUnificado[coFatCidadaoPec],
                ),
            dataSolicitacaoHemoglobinaGlicada =
                DateUtils.maxDate(
                    dados.dtSolicitacaoHemoExame[coFatCidadaoPec],
                    dados.dtHemoglobinaUnificado[coFatCidadaoPec],
                    dados.dtSolicitacaoHemoFai[coFatCidadaoPec],
                ),
            dataAvaliacaoPes = dados.peDiabetico[coFatCidadaoPec],
            hasProblemaAtivo = dados.hasProblemaAtivo[coFatCidadaoPec] ?: false,
            dataUltimaConsultaDiabetes = QueryDslSqlHelper.dimTempoToSqlDate(dados.ultimaConsulta[coFatCidadaoPec]),
            numeroConsultasDiabetes36Meses = datasConsultas.size,
            dataProximaExpiracao =
                AcompanhamentoCondicaoHelper.proximaExpiracao(
                    todosEventosExpiraveis,
                    JANELA_CONSULTAS,
                    dataReferencia,
                ),
            dataPenultimaVisitaDomiciliarDiabetes = QueryDslSqlHelper.localDateToSqlDate(visita?.penultimaVisitaTempo()),
            dataUltimaVisitaDomiciliarDiabetes = QueryDslSqlHelper.localDateToSqlDate(visita?.ultimaVisitaTempo()),
            numeroVisitasDomiciliaresDiabetes36Meses = visita?.quantidade() ?: 0,
            // Último dia em que peso e altura foram aferidos juntos
            dataUltimaMedicaoPesoAltura =
                QueryDslSqlHelper.localDateToSqlDate(
                    dados.diasPesoAltura[coFatCidadaoPec].notNull { it.peso().intersect(it.altura()).maxOrNull() },
                ),
            dataVisita30DiasAntesDiabetes =
                QueryDslSqlHelper.localDateToSqlDate(
                    dados.visitasAcsTacs[coFatCidadaoPec]?.visitaComIntervaloMinimoTempo(),
                ),
        )
    }

    companion object {
        /**
         * Period months are subtracted on the calendar. When the earlier month is shorter, the day
         * is clamped to that month's last day.
         */
        private val JANELA_CONSULTAS: Period = Period.ofMonths(36)
        /**
         * Window for the good-practices block, read only when the flag is enabled.
         */
        private val JANELA_BOAS_PRATICAS: Period = Period.ofMonths(12)

        /**
         * Both the local code and the MS code of the same procedure are queried, so a record under
         * either one counts.
         */
        private val PE_DIABETICO_PROCEDIMENTOS =
            listOf(
                ProcedimentoDbEnum.EXAME_DO_PE_DIABETICO.codigo,
                ProcedimentoDbEnum.EXAME_DO_PE_DIABETICO.codigoMS,
            )

        /**
         * Used for exam evaluation, unified procedure, exam solicitation and FAI solicitation
         * lookups alike.
         */
        private val HEMOGLOBINA_GLICADA_PROCEDIMENTOS =
            listOf(
                ProcedimentoDbEnum.HEMOGLOBINA_GLICADA.codigo,
                ProcedimentoDbEnum.HEMOGLOBINA_GLICADA.codigoMS,
            )
    }

    /**
     * Holds the raw per-citizen maps from one batch, keyed by citizen id. Each map defaults to
     * empty, so an instance built with only some maps treats the rest as holding no data.
     */
    data class DiabetesDadosBrutos(
        val hemoglobina: Map<Long, FatoExameUnificadoQuery.HemoglobinaDTO> = emptyMap(),
        val dtAvaliacaoHemoExame: Map<Long, Date> = emptyMap(),
        val dtHemoglobinaUnificado: Map<Long, Date> = emptyMap(),
        val dtSolicitacaoHemoExame: Map<Long, Date> = emptyMap(),
        val dtSolicitacaoHemoFai: Map<Long, Date> = emptyMap(),
        val hasProblemaAtivo: Map<Long, Boolean> = emptyMap(),
        val ultimaConsulta: Map<Long, Long> = emptyMap(),
        val consultasBrutas: Map<Long, List<FatoProblemaCondicaoUnificadoQuery.ConsultaRawDTO>> = emptyMap(),
        val visitas: Map<Long, FatoVisitaDomiciliarQuery.VisitaConsolidadaDto> = emptyMap(),
        val peDiabetico: Map<Long, Date> = emptyMap(),
        val diasPesoAltura: Map<Long, FatoMedicaoUnificadoQuery.DiasPesoAltura> = emptyMap(),
        val visitasAcsTacs: Map<Long, FatoVisitaDomiciliarQuery.VisitaConsolidadaDto> = emptyMap(),
    )
}
