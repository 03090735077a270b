/*
 * Records the processing outcome of rows in the report-processing table. Error paths stamp the
 * current time, set status 0 and store a shortened error message, while success paths set status 1
 * and stamp the time. The map-based variant queues its updates in an ETL context and writes them
 * with one flush in its own transaction. The other update methods issue single SQL update
 * statements inside the class-level transaction. Reprocessing requests are passed to the data
 * service only when the async processing service reports it is not running.
 */
package br.gov.alnovex.report.business.impl.processamento;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbRelatorioProcessamento.tbRelatorioProcessamento;
import static com.lantanor.util.StringUtils.truncateWords;

import br.gov.alnovex.report.business.api.etl.ReportEtlDadosProcessamentoService;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.context.UpdateRecord;
import br.gov.alnovex.report.business.api.processamento.RelatorioProcessamentoAsyncService;
import br.gov.alnovex.report.business.api.processamento.RelatorioProcessamentoService;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlContextFactory;
import br.gov.bradebex.esus.async.JobAlreadyStartedException;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.lantanor.util.StringUtils;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;

import javax.inject.Inject;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class RelatorioProcessamentoServiceImpl implements RelatorioProcessamentoService {

    @Inject
    SQLContext sqlContext;

    @Inject
    ReportEtlContextFactory reportEtlContextFactory;

    @Inject
    private RelatorioProcessamentoAsyncService asyncService;

    @Inject
    private ReportEtlDadosProcessamentoService dadosService;


    /**
     * Em uma nova transação, atualiza um conjunto de registros marcando os que deram erro.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void markProcessedWithError(Map<Long, Throwable> idsErrors) {

        // The cache-enabled context only collects updates, and nothing reaches the database until
        // the flush after the loop.
        ReportEtlContext reportEtlContext = reportEtlContextFactory.createWithCache();
        for (Entry<Long, Throwable> entry : idsErrors.entrySet()) {
            Long relatorioProcessamentoId = entry.getKey();
            // Only the Throwable's message is kept; the stack trace and exception type are not
            // stored.
            String mensagemErro = entry.getValue().getMessage();

            UpdateRecord record = new UpdateRecord(tbRelatorioProcessamento);
            record.set(tbRelatorioProcessamento.dtProcessamento, new Timestamp(System.currentTimeMillis()));
            record.set(tbRelatorioProcessamento.stProcessamento, 0);
            // truncateWords with limit 900 and suffix "..." bounds the stored text, so long
            // exception messages are shortened rather than written whole.
            record.set(tbRelatorioProcessamento.dsMensagemErro, truncateWords(mensagemErro, 900, "..."));
            record.addCondition(tbRelatorioProcessamento.coSeqRelatorioProcessamento.eq(relatorioProcessamentoId));
            // One queued update per map entry, each matching only its own row id.
            reportEtlContext.updateBatch(record);
        }
        // The flush sends all queued updates at once, and it runs even when the map is empty.
        reportEtlContext.flush();

    }

    /**
     * Método que atualiza o regstro em uma nova transação.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void newTransactionMarkProcessedWithError(Long relatorioProcessamentoId, String mensagemErro) {
        // This is a direct call on this, so it runs in the new transaction opened for this method.
        // The error mark commits on its own even if the caller's transaction later rolls back.
        markProcessedWithError(relatorioProcessamentoId, mensagemErro);
    }

    /**
     * Joins whatever transaction the class-level annotation provides, so the update rolls back
     * with the caller.
     */
    public void markProcessedWithError(Long relatorioProcessamentoId, String mensagemErro) {
        sqlContext.update(tbRelatorioProcessamento)
                .set(tbRelatorioProcessamento.dtProcessamento, new Timestamp(System.currentTimeMillis()))
                .set(tbRelatorioProcessamento.stProcessamento, 0)
                .set(tbRelatorioProcessamento.dsMensagemErro, StringUtils.truncateWords(mensagemErro, 900, "..."))
                .where(tbRelatorioProcessamento.coSeqRelatorioProcessamento.eq(relatorioProcessamentoId))
                .execute();
    }


    /**
     * A row is updated only when its id equals the first argument and is not in the collection.
     * For example, id 5 with errors {5} updates nothing, while with errors {7} row 5 gets status
     * 1.
     */
    public void markProcessedCorrectly(Long coProcessamentoPagina, Collection<Long> coSeqWithErros) {
        sqlContext.update(tbRelatorioProcessamento)
                .set(tbRelatorioProcessamento.stProcessamento, 1)
                .set(tbRelatorioProcessamento.dtProcessamento, new Timestamp(System.currentTimeMillis()))
                .where(tbRelatorioProcessamento.coSeqRelatorioProcessamento.eq(coProcessamentoPagina)
                        //Não marcar registros válidos que, na mesma pagina de processamento, deram erro.
                        .and(tbRelatorioProcessamento.coSeqRelatorioProcessamento.notIn(coSeqWithErros)))
                .execute();
    }

    /**
     * Marks every row whose id is in the collection in a single statement, with the same
     * timestamp.
     */
    public void markProcessedCorrectly(Collection<Long> coSeqRelatorioProcessamentos) {
        sqlContext.update(tbRelatorioProcessamento)
                .set(tbRelatorioProcessamento.stProcessamento, 1)
                .set(tbRelatorioProcessamento.dtProcessamento, new Timestamp(System.currentTimeMillis()))
                .where(tbRelatorioProcessamento.coSeqRelatorioProcessamento.in(coSeqRelatorioProcessamentos))
                .execute();
    }

    public void marcarRelatoriosParaReprocessamento(Long atorPapelId) throws JobAlreadyStartedException {
        // While the async job is running, reprocessing is refused with JobAlreadyStartedException
        // instead of marking rows under it.
        if (!asyncService.isRunning()) {
            dadosService.marcarRelatoriosParaReprocessamento(atorPapelId);
        } else {
            throw new JobAlreadyStartedException();
        }
    }
}
