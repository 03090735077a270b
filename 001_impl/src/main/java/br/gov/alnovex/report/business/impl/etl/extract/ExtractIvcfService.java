/*
 * Writes one IVCF fact row for a citizen evaluated in an encounter, with every header value (form
 * uuid, type, date, municipality, unit, team, CBO, professional) handed in by the caller rather
 * than read from a transport. Citizen identifiers are trimmed first, so the same adjusted CNS and
 * CPF feed both the citizen lookup and the stored columns. The key comes from the context's
 * sequence manager and the dimension keys from the dimension services. The finished record is
 * queued through the context's batch insert, and nothing is returned, so no row loaded here points
 * at this one.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import static br.gov.bradebex.esus.sql.query.QueryDslSqlHelper.booleanExpression;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCboService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoEquipeService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoMunicipioService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProfissionalService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoTempoService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoUnidadeSaudeService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoFichaService;
import br.gov.alnovex.report.business.impl.etl.context.EtlSequenceManager;
import br.gov.alnovex.report.business.impl.etl.dimensao.dinamica.DimensaoCidadaoGrupoServiceImpl;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ETLHelper;
import br.gov.bradebex.esus.cds.transport.dto.common.IvcfTransport;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatIvcf;
import br.gov.bradebex.esus.sql.q4.TableColumnSequences;
import br.gov.bradebex.esus.sql.q4.util.Record;

import java.sql.Timestamp;
import java.util.Date;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Uma linha de tb_fat_ivcf pelo IVCF avaliado num atendimento, com o cidadão e a lotação de quem
 * o avaliou.
 */
@Component
public class ExtractIvcfService {

	/**
	 * Supplies the coSeqFatIvcf value, which is set on the record before it is queued.
	 */
	@Inject
	private EtlSequenceManager etlSequenceManager;

	@Inject
	private DimensaoCidadaoGrupoServiceImpl dimensaoCidadaoGrupoServiceImpl;

	@Inject
	private DimensaoTipoFichaService dimensaoTipoFichaService;

	@Inject
	private DimensaoTempoService dimensaoTempoService;

	@Inject
	private DimensaoMunicipioService dimensaoMunicipioService;

	@Inject
	private DimensaoUnidadeSaudeService dimensaoUnidadeSaudeService;

	@Inject
	private DimensaoEquipeService dimensaoEquipeService;

	@Inject
	private DimensaoCboService dimensaoCboService;

	@Inject
	private DimensaoProfissionalService dimensaoProfissionalService;

	/**
	 * Every parameter but ivcf is a plain header value, so callers can feed it from any form type;
	 * tipoFicha decides the tipo ficha dimension of the row.
	 */
	public void extract(ReportEtlContext reportEtlContext, IvcfTransport ivcf, String uuidFicha, String cnsCidadao, String cpfCidadao,
			Long tipoFicha, String cnes, String codigoIbgeMunicipio, String ine, String cboCodigo2002, String cnsProfissional,
			Date dataAtendimento) throws ETLException {
		// Surrounding spaces are cut and blank values become null, so " 123 " becomes "123" before
		// the citizen lookup and the stored columns use it.
		String cns = ETLHelper.adjustment(cnsCidadao);
		String cpf = ETLHelper.adjustment(cpfCidadao);
		QTbFatIvcf table = QTbFatIvcf.tbFatIvcf;
		Record record = new Record(table);
		record.set(table.coSeqFatIvcf, etlSequenceManager.sequenceNextValue(TableColumnSequences.sequenceOfColumn(table.coSeqFatIvcf)));
		// The citizen key is looked up with both adjusted identifiers together; the adjusted CNS
		// and CPF are stored as well, in the next two columns.
		record.set(table.coFatCidadaoPec, dimensaoCidadaoGrupoServiceImpl.lookupByCnsCpf(reportEtlContext, cns, cpf));
		record.set(table.nuCnsCidadao, cns);
		record.set(table.nuCpfCidadao, cpf);
		record.set(table.nuUuidFicha, uuidFicha);
		// Tipo ficha and tempo go through lookup, while municipality, unit, team, CBO and
		// professional below go through lookupOrInsert.
		record.set(table.coDimTipoFicha, dimensaoTipoFichaService.lookup(reportEtlContext, tipoFicha));
		record.set(table.coDimTempo, dimensaoTempoService.lookup(reportEtlContext, dataAtendimento));
		record.set(table.coDimMunicipio, dimensaoMunicipioService.lookupOrInsert(reportEtlContext, codigoIbgeMunicipio));
		record.set(table.coDimUnidadeSaude, dimensaoUnidadeSaudeService.lookupOrInsert(reportEtlContext, cnes));
		record.set(table.coDimEquipe, dimensaoEquipeService.lookupOrInsert(reportEtlContext, ine));
		record.set(table.coDimCbo, dimensaoCboService.lookupOrInsert(reportEtlContext, cboCodigo2002));
		record.set(table.coDimProfissional, dimensaoProfissionalService.lookupOrInsert(reportEtlContext, cnsProfissional));
		record.set(table.nuResultado, ivcf.getResultado());
		// A null result date stays null; otherwise it is rebuilt as a java.sql.Timestamp from its
		// milliseconds.
		record.set(table.dtResultado, ivcf.getDataResultado() != null ? new Timestamp(ivcf.getDataResultado().getTime()) : null);
		// Each of the thirteen stSg screening flags is passed through booleanExpression before
		// being set, one column per flag.
		record.set(table.stSgIdade, booleanExpression(ivcf.getStSgIdade()));
		record.set(table.stSgPercepcaoSaude, booleanExpression(ivcf.getStSgPercepcaoSaude()));
		record.set(table.stSgAvdInstrumental, booleanExpression(ivcf.getStSgAvdInstrumental()));
		record.set(table.stSgAvdBasica, booleanExpression(ivcf.getStSgAvdBasica()));
		record.set(table.stSgCognicao, booleanExpression(ivcf.getStSgCognicao()));
		record.set(table.stSgHumor, booleanExpression(ivcf.getStSgHumor()));
		record.set(table.stSgAlcancePreensaoPinca, booleanExpression(ivcf.getStSgAlcancePreensaoPinca()));
		record.set(table.stSgCapAerobicaMuscular, booleanExpression(ivcf.getStSgCapAerobicaMuscular()));
		record.set(table.stSgMarcha, booleanExpression(ivcf.getStSgMarcha()));
		record.set(table.stSgContinencia, booleanExpression(ivcf.getStSgContinencia()));
		record.set(table.stSgVisao, booleanExpression(ivcf.getStSgVisao()));
		record.set(table.stSgAudicao, booleanExpression(ivcf.getStSgAudicao()));
		record.set(table.stSgComorbidade, booleanExpression(ivcf.getStSgComorbidade()));
		// The record is queued through the context's batch insert, and this method returns no key.
		reportEtlContext.insertBatch(record);
	}
}
