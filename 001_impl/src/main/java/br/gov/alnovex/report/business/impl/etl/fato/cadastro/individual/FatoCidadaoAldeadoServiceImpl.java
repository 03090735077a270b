/*
 * Writes the one-row extension of an individual registration for a citizen who lives in a village.
 * load draws a key from the sequence, stores the parent registration key and the sheet UUID,
 * resolves the village, DSEI and base-pole codes into dimension keys, and queues the row on the
 * context batch. It holds no state besides the injected services.
 */
package br.gov.alnovex.report.business.impl.etl.fato.cadastro.individual;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadaoAldeado.tbFatCidadaoAldeado;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoAldeiaService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoDseiService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoPoloBaseService;
import br.gov.alnovex.report.business.impl.etl.context.EtlSequenceManager;
import br.gov.bradebex.esus.sql.q4.TableColumnSequences;
import br.gov.bradebex.esus.sql.q4.util.Record;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Uma linha de tb_fat_cidadao_aldeado pelo cadastro individual de um cidadão aldeado: a aldeia, o
 * DSEI e o polo base onde vive.
 */
@Component
public class FatoCidadaoAldeadoServiceImpl {

	@Inject
	private EtlSequenceManager etlSequenceManager;

	@Inject
	private DimensaoAldeiaService dimensaoAldeiaService;

	@Inject
	private DimensaoDseiService dimensaoDseiService;

	@Inject
	private DimensaoPoloBaseService dimensaoPoloBaseService;

	/**
	 * coFatCadIndividual is the parent registration's key and is stored unchanged. aldeia, dsei
	 * and poloBase are raw codes, each passed to lookupOrInsert, and a null code reaches its
	 * service as null.
	 */
	public void load(ReportEtlContext reportEtlContext, Long coFatCadIndividual, String uuidFicha, Long aldeia, Long dsei, Long poloBase)
			throws ETLException {
		Record record = new Record(tbFatCidadaoAldeado);
		// The key is drawn first, so it is used up even if a later lookup throws.
		record.set(tbFatCidadaoAldeado.coSeqFatCidadaoAldeado,
				etlSequenceManager.sequenceNextValue(TableColumnSequences.sequenceOfColumn(tbFatCidadaoAldeado.coSeqFatCidadaoAldeado)));
		record.set(tbFatCidadaoAldeado.coFatCadIndividual, coFatCadIndividual);
		record.set(tbFatCidadaoAldeado.nuUuidFicha, uuidFicha);
		record.set(tbFatCidadaoAldeado.coDimAldeia, dimensaoAldeiaService.lookupOrInsert(reportEtlContext, aldeia));
		record.set(tbFatCidadaoAldeado.coDimDsei, dimensaoDseiService.lookupOrInsert(reportEtlContext, dsei));
		record.set(tbFatCidadaoAldeado.coDimPoloBase, dimensaoPoloBaseService.lookupOrInsert(reportEtlContext, poloBase));
		// Queued only after all six columns are set.
		reportEtlContext.insertBatch(record);
	}
}
