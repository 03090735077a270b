/*
 * Drives the batched loading of pending forms for one transport type, with subclasses supplying
 * the type and the decoding. pages reads the lowest and highest pending tb_relatorio_processamento
 * ids to size the pagination. process is then called per id range: it fetches the pending rows
 * joined with their tb_dado_transp payload, builds a request for each row and calls extract. After
 * the loop it marks the outcomes in two batches. The cidadão cache held in reportEtlCachContext is
 * shared across forms, so a failed form invalidates it.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoTransp.tbDadoTransp;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCidadaoPecGrupo.tbDimCidadaoPecGrupo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbRelatorioProcessamento.tbRelatorioProcessamento;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.processamento.RelatorioProcessamentoService;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlCachContext;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlChannelContext;
import br.gov.alnovex.report.business.impl.etl.context.ReportEtlContextFactory;
import br.gov.alnovex.report.business.impl.etl.core.pagination.PaginationProcessor;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.util.MinMaxPagination;
import br.gov.bradebex.esus.util.transport.TransportProcessorRequestDto;
import br.gov.bradebex.esus.util.transport.TransportValidationException;
import br.gov.bradebex.esus.util.transport.TransportVersionNotSupportedException;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.BooleanExpression;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carga das fichas pendentes de um tipo (tb_relatorio_processamento com st_processamento 0 e sem
 * dt_processamento), página a página. Cada ficha é carregada no seu próprio contexto, gravado só
 * quando ela passou inteira; a que falha fica marcada com o seu erro e não impede as outras.
 */
public abstract class AbstractSetpExtractStarter implements PaginationProcessor {

	/**
	 * Logs one warning per failed form, giving its uuid and type.
	 */
	private static final Logger log = LoggerFactory.getLogger(AbstractSetpExtractStarter.class);

	@Inject
	protected SQLContext sqlContext;

	@Inject
	private ReportEtlContextFactory reportEtlContextFactory;

	/**
	 * The cache is shared by all forms in a run. Only the cidadão group table is invalidated here,
	 * after a failure.
	 */
	@Inject
	private ReportEtlCachContext reportEtlCachContext;

	/**
	 * Receives the processed and failed ids once per page, after every row in the page has been
	 * tried.
	 */
	@Inject
	private RelatorioProcessamentoService relatorioProcessamentoService;

	/**
	 * Picks both the pending rows through pendentes and the type id stored on them.
	 */
	public abstract TipoDadoTranspEnum tipoDadoTransp();

	/**
	 * Called once per pending row with a fresh context. Any exception it throws marks only that
	 * row as failed.
	 */
	public abstract void extract(ReportEtlContext reportEtlContext, TransportProcessorRequestDto request)
			throws TransportValidationException, Thrift2DtoConversionException, ETLException, TransportVersionNotSupportedException;

	/**
	 * pages and process both use this filter, so rows of other types and rows that already have a
	 * status or a processing date are excluded when the range is sized and again when each page is
	 * read.
	 */
	private BooleanExpression pendentes() {
		return tbRelatorioProcessamento.tpDadoTransp.eq(tipoDadoTransp().getId())
				.and(tbRelatorioProcessamento.stProcessamento.eq(0))
				.and(tbRelatorioProcessamento.dtProcessamento.isNull());
	}

	@Override
	public MinMaxPagination pages(ReportEtlChannelContext context) throws ETLException {
		// MIN and MAX over an empty result set return SQL null, so when nothing is pending both
		// bounds reach MinMaxPagination as null.
		Tuple minMax = sqlContext.newQuery()
				.select(tbRelatorioProcessamento.coSeqRelatorioProcessamento.min(), tbRelatorioProcessamento.coSeqRelatorioProcessamento.max())
				.from(tbRelatorioProcessamento)
				.where(pendentes())
				.fetchOne();
		// The processor itself and 500 are passed to the context, which returns the page size used
		// for the ranges.
		return new MinMaxPagination(minMax.get(0, Long.class), minMax.get(1, Long.class), context.getProcessorPageSize(this, 500));
	}

	@Override
	public boolean process(ReportEtlChannelContext context, Long idMin, Long idMax) throws ETLException {
		// between is inclusive at both ends. The pending filter is repeated because a range can
		// contain ids of other types or rows already marked. Ascending order makes the rows load
		// in id order.
		List<Tuple> fichas = sqlContext.newQuery()
				.select(tbRelatorioProcessamento.coSeqRelatorioProcessamento, tbDadoTransp.imDadoSerializado, tbDadoTransp.tpDadoTransp,
						tbDadoTransp.nuVersaoDadoSerializado, tbDadoTransp.coUnicoFicha, tbDadoTransp.tpOrigemDadoTransp)
				.from(tbRelatorioProcessamento)
				.join(tbDadoTransp).on(tbDadoTransp.coSeqDadoTransp.eq(tbRelatorioProcessamento.coDadoTransp))
				.where(tbRelatorioProcessamento.coSeqRelatorioProcessamento.between(idMin, idMax).and(pendentes()))
				.orderBy(tbRelatorioProcessamento.coSeqRelatorioProcessamento.asc())
				.fetch();

		List<Long> processadas = new ArrayList<>();
		// LinkedHashMap keeps the failures in the order the rows were tried, so the error batch
		// follows id order.
		Map<Long, Throwable> erros = new LinkedHashMap<>();
		for (Tuple ficha : fichas) {
			Long id = ficha.get(tbRelatorioProcessamento.coSeqRelatorioProcessamento);
			TransportProcessorRequestDto request = new TransportProcessorRequestDto();
			request.setDadoSerializado(ficha.get(tbDadoTransp.imDadoSerializado));
			request.setTipoDadoTransp(ficha.get(tbDadoTransp.tpDadoTransp));
			request.setValidado(true);
			request.setVersion(ficha.get(tbDadoTransp.nuVersaoDadoSerializado));
			request.setTpOrigemDadoTransp(ficha.get(tbDadoTransp.tpOrigemDadoTransp));
			// the reprocessing finds the fichas rows again by this uuid
			request.setUuidDadoTransp(ficha.get(tbDadoTransp.coUnicoFicha));

			// createWithCache runs outside the try. If it throws, the exception leaves the page
			// and none of its rows is marked.
			ReportEtlContext reportEtlContext = reportEtlContextFactory.createWithCache();
			try {
				extract(reportEtlContext, request);
				// Writes happen only after extract returns. The id is added after the flush, so a
				// flush failure is recorded as an error rather than counted as processed.
				reportEtlContext.flush();
				processadas.add(id);
			} catch (Exception e) {
				log.warn("Ficha {} ({}) não carregada: {}", request.getUuidDadoTransp(), tipoDadoTransp(), e.getMessage());
				// the citizens this form created are in the shared cache but were never written
				reportEtlCachContext.invalidate(tbDimCidadaoPecGrupo);
				// Errors are keyed by the tb_relatorio_processamento id, not by the form uuid
				// shown in the log.
				erros.put(id, e);
			}
		}
		// The success batch is written before the error batch. An empty list is skipped rather
		// than sent.
		if (!processadas.isEmpty()) {
			relatorioProcessamentoService.markProcessedCorrectly(processadas);
		}
		if (!erros.isEmpty()) {
			relatorioProcessamentoService.markProcessedWithError(erros);
		}
		// Returns true in every path that completes, whether or not some rows failed.
		return true;
	}
}
