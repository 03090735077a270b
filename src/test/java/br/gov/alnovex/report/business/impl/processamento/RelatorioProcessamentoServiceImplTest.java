/*
 * Spring Boot integration tests of the report processing service. One test checks that each
 * marking call changes only the rows it is given. The other checks that marking reports for
 * reprocessing is refused, with nothing written, while the asynchronous processing job is running,
 * and accepted once it ends.
 */
package br.gov.alnovex.report.business.impl.processamento;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoRelProcessamento.tbDadoRelProcessamento;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbRelatorioProcessamento.tbRelatorioProcessamento;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.gov.alnovex.report.business.api.etl.ETLNaoProcessadoException;
import br.gov.alnovex.report.business.api.etl.ReportEtlDadosProcessamentoService;
import br.gov.alnovex.report.business.api.processamento.RelatorioProcessamentoAsyncService;
import br.gov.bradebex.esus.async.JobAlreadyStartedException;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.ufsc.bridge.esus.app.Application;

import com.querydsl.core.Tuple;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest(classes = Application.class)
@ActiveProfiles("test")
class RelatorioProcessamentoServiceImplTest {

	@Autowired
	private RelatorioProcessamentoServiceImpl service;

	@Autowired
	private RelatorioProcessamentoAsyncService asyncService;

	@Autowired
	private ReportEtlDadosProcessamentoService dadosService;

	@Autowired
	private SQLContext sqlContext;

	/**
	 * Reads status, date and error message of one row by its id; the id must match a single row
	 * for fetchOne.
	 */
	private Tuple row(long id) {
		return sqlContext.newQuery().select(tbRelatorioProcessamento.stProcessamento, tbRelatorioProcessamento.dtProcessamento, tbRelatorioProcessamento.dsMensagemErro)
				.from(tbRelatorioProcessamento).where(tbRelatorioProcessamento.coSeqRelatorioProcessamento.eq(id)).fetchOne();
	}

	@Test
	void marksTheGivenRowsAndNoOthers() {
		sqlContext.delete(tbRelatorioProcessamento).execute();
		// Four fresh rows with status 0; row 4 is never passed to the service and shows what an
		// untouched row looks like.
		for (long id = 1; id <= 4; id++) {
			sqlContext.insert(tbRelatorioProcessamento).set(tbRelatorioProcessamento.coSeqRelatorioProcessamento, id)
					.set(tbRelatorioProcessamento.stProcessamento, 0).execute();
		}

		// An error keeps the status at 0 and stores the exception message.
		service.markProcessedWithError(Map.of(1L, new IllegalStateException("ficha inválida")));
		service.newTransactionMarkProcessedWithError(2L, "versão inválida");
		service.markProcessedCorrectly(List.of(3L));

		assertEquals(0, row(1).get(tbRelatorioProcessamento.stProcessamento));
		assertEquals("ficha inválida", row(1).get(tbRelatorioProcessamento.dsMensagemErro));
		assertEquals(0, row(2).get(tbRelatorioProcessamento.stProcessamento));
		assertEquals("versão inválida", row(2).get(tbRelatorioProcessamento.dsMensagemErro));
		// The new-transaction variant also stamps the processing date.
		assertNotNull(row(2).get(tbRelatorioProcessamento.dtProcessamento));
		assertEquals(1, row(3).get(tbRelatorioProcessamento.stProcessamento));
		assertNull(row(3).get(tbRelatorioProcessamento.dsMensagemErro));
		// Row 4 keeps status 0 and no date.
		assertEquals(0, row(4).get(tbRelatorioProcessamento.stProcessamento));
		assertNull(row(4).get(tbRelatorioProcessamento.dtProcessamento));
	}

	@Test
	void markingForReprocessingIsRefusedWhileARunIsOn() throws Exception {
		// Emptied first, so the count below shows that the refused call wrote nothing.
		sqlContext.delete(tbDadoRelProcessamento).execute();
		asyncService.start();
		// The finally block ends the job even when an assertion fails, so later tests can start it
		// again.
		try {
			assertThrows(JobAlreadyStartedException.class, () -> asyncService.start());
			assertThrows(JobAlreadyStartedException.class, () -> service.marcarRelatoriosParaReprocessamento(7L));
		} finally {
			asyncService.processFinished();
		}
		assertEquals(0, sqlContext.newQuery().from(tbDadoRelProcessamento).fetchCount());

		// Once the job has ended, marking succeeds, records the mark date in the situation, and
		// makes the production lock check throw.
		service.marcarRelatoriosParaReprocessamento(7L);
		assertNotNull(dadosService.loadSituacao().getDataMarcaProcessamento());
		assertThrows(ETLNaoProcessadoException.class, () -> dadosService.assertLockProcessamentoProducao());
	}
}
