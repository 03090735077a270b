/*
 * Writes one problem/condition row of a home-care encounter, then feeds the same record to the
 * unified problem/condition fact. The caller supplies a DTO carrying the parent encounter key, the
 * header values, both lotações, the resolved citizen and one ProblemaCondicaoDto. Each dimension
 * is turned into a key by its service and the record is queued through the context's batch insert.
 * Only after that is the record handed on, with the DOMICILIAR mapping, the citizen identifiers
 * and the codes. The parent home-care row must already have its key, since coFatAtendDomiciliar
 * links to it.
 */
package br.gov.alnovex.report.business.impl.etl.fato.atendimentodomiciliar;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCboService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCiapService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCidService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoEquipeService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoMunicipioService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProfissionalService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoTempoService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoUnidadeSaudeService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoSituacaoProblemaService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoFichaService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemDadoTranspService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTurnoService;
import br.gov.alnovex.report.business.impl.etl.context.EtlSequenceManager;
import br.gov.alnovex.report.business.impl.etl.fato.atendimentodomiciliar.model.FatoAtendimentoDomiciliarProblemasDTO;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoProblemaCondicaoFonteMapping;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoProblemaCondicaoServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoProblemaCondicaoServiceImpl.ProblemaCondicaoCidadao;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoProblemaCondicaoServiceImpl.ProblemaCondicaoCodigos;
import br.gov.alnovex.report.business.impl.etl.fato.common.ProblemaCondicaoDto;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendDomProbCond;
import br.gov.bradebex.esus.sql.q4.TableColumnSequences;
import br.gov.bradebex.esus.sql.q4.util.Record;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Uma linha de tb_fat_atend_dom_prob_cond por problema/condição de um atendimento domiciliar,
 * repassada ao fato unificado de problemas. O cidadão já vem resolvido pela carga do atendimento.
 */
@Component
public class FatoAtendimentoDomiciliarProblemasServiceImpl {

	/**
	 * Receives every row built here, after it is queued, to fill the unified problem/condition
	 * fact.
	 */
	@Inject
	private FatoProblemaCondicaoServiceImpl fatoProblemaCondicaoService;

	@Inject
	private EtlSequenceManager etlSequenceManager;

	@Inject
	private DimensaoTipoFichaService dimensaoTipoFichaService;

	@Inject
	private DimensaoTipoOrigemDadoTranspService dimensaoTipoOrigemDadoTranspService;

	/**
	 * Resolves the CDS origin type, which is stored in coDimCdsTipoOrigem.
	 */
	@Inject
	private DimensaoTipoOrigemService dimensaoCdsTipoOrigemService;

	@Inject
	private DimensaoTempoService dimensaoTempoService;

	@Inject
	private DimensaoTurnoService dimensaoTurnoService;

	@Inject
	private DimensaoMunicipioService dimensaoMunicipioService;

	@Inject
	private DimensaoProfissionalService dimensaoProfissionalService;

	@Inject
	private DimensaoCboService dimensaoCboService;

	@Inject
	private DimensaoEquipeService dimensaoEquipeService;

	@Inject
	private DimensaoUnidadeSaudeService dimensaoUnidadeSaudeService;

	@Inject
	private DimensaoCiapService dimensaoCiapService;

	@Inject
	private DimensaoCidService dimensaoCidService;

	@Inject
	private DimensaoSituacaoProblemaService dimensaoSituacaoProblemaService;

	/**
	 * Both lotações and the problem are dereferenced without checks, so the DTO must carry
	 * non-null ones; an absent shared-care lotação has to come as an empty LotacaoFicha, whose
	 * null fields then go to the dimension services.
	 */
	public void load(ReportEtlContext reportEtlContext, FatoAtendimentoDomiciliarProblemasDTO dto) throws ETLException {
		ProblemaCondicaoDto problema = dto.getProblemaCondicao();
		QTbFatAtendDomProbCond table = QTbFatAtendDomProbCond.tbFatAtendDomProbCond;
		Record record = new Record(table);
		// The key is taken from the sequence before the record is queued, so the unified fact
		// below receives a record that already has it.
		record.set(table.coSeqFatAtendDomProbCond, etlSequenceManager.sequenceNextValue(TableColumnSequences.sequenceOfColumn(table.coSeqFatAtendDomProbCond)));
		// Ties the row to its home-care encounter; the value comes from the DTO and is not checked
		// here.
		record.set(table.coFatAtendDomiciliar, dto.getCoFatAtendDomiciliar());
		record.set(table.nuUuidFicha, dto.getUuidFicha());
		record.set(table.nuUuidDadoTransp, dto.getUuidDadoTransp());
		record.set(table.nuAtendimento, dto.getAtendimento());
		// Tipo ficha, both origins, tempo and turno use lookup, while the municipality, lotação
		// fields, CIAP and CID below use lookupOrInsert.
		record.set(table.coDimTipoFicha, dimensaoTipoFichaService.lookup(reportEtlContext, dto.getTipoFicha()));
		record.set(table.coDimTipoOrigemDadoTransp, dimensaoTipoOrigemDadoTranspService.lookup(reportEtlContext, dto.getTipoOrigemDadoTransp()));
		record.set(table.coDimCdsTipoOrigem, dimensaoCdsTipoOrigemService.lookup(reportEtlContext, dto.getCdsTipoOrigem()));
		record.set(table.coDimTempo, dimensaoTempoService.lookup(reportEtlContext, dto.getData()));
		record.set(table.coDimTurno, dimensaoTurnoService.lookup(reportEtlContext, dto.getTurno()));
		record.set(table.coDimMunicipio, dimensaoMunicipioService.lookupOrInsert(reportEtlContext, dto.getCodigoIbgeMunicipio()));
		// Slot 1 takes the principal lotação and slot 2 the shared-care one; with an empty
		// shared-care lotação, the four slot 2 lookups receive nulls.
		record.set(table.coDimProfissional1, dimensaoProfissionalService.lookupOrInsert(reportEtlContext, dto.getLotacaoPrincipal().getCnsProfissional()));
		record.set(table.coDimCbo1, dimensaoCboService.lookupOrInsert(reportEtlContext, dto.getLotacaoPrincipal().getCboProfissional()));
		record.set(table.coDimEquipe1, dimensaoEquipeService.lookupOrInsert(reportEtlContext, dto.getLotacaoPrincipal().getIne()));
		record.set(table.coDimUnidadeSaude1, dimensaoUnidadeSaudeService.lookupOrInsert(reportEtlContext, dto.getLotacaoPrincipal().getCnes()));
		record.set(table.coDimProfissional2,
				dimensaoProfissionalService.lookupOrInsert(reportEtlContext, dto.getLotacaoAtendCompartilhado().getCnsProfissional()));
		record.set(table.coDimCbo2, dimensaoCboService.lookupOrInsert(reportEtlContext, dto.getLotacaoAtendCompartilhado().getCboProfissional()));
		record.set(table.coDimEquipe2, dimensaoEquipeService.lookupOrInsert(reportEtlContext, dto.getLotacaoAtendCompartilhado().getIne()));
		record.set(table.coDimUnidadeSaude2, dimensaoUnidadeSaudeService.lookupOrInsert(reportEtlContext, dto.getLotacaoAtendCompartilhado().getCnes()));
		record.set(table.coDimCiap, dimensaoCiapService.lookupOrInsert(reportEtlContext, problema.getCiap()));
		record.set(table.coDimCid, dimensaoCidService.lookupOrInsert(reportEtlContext, problema.getCid()));
		// The problem's situation value is only looked up, never inserted.
		record.set(table.coDimSituacaoProblema, dimensaoSituacaoProblemaService.lookup(reportEtlContext, problema.getCoDimSituacaoProblema()));
		record.set(table.nuUuidProblema, problema.getUuidProblema());
		record.set(table.coSequencialEvolucao, problema.getCoSequencialEvolucao());
		record.set(table.coUnicoEvolucao, problema.getCoUnicoEvolucao());
		record.set(table.stAvaliado, problema.getStAvaliado());
		// Start and end dates are optional: when one is absent its column is left unset rather
		// than looked up as a null date, and both use the same tempo service as the encounter
		// date.
		if (problema.getCoDimDataInicioProblema() != null) {
			record.set(table.coDimDataInicioProblema, dimensaoTempoService.lookup(reportEtlContext, problema.getCoDimDataInicioProblema()));
		}
		if (problema.getCoDimDataFimProblema() != null) {
			record.set(table.coDimDataFimProblema, dimensaoTempoService.lookup(reportEtlContext, problema.getCoDimDataFimProblema()));
		}
		// Queuing must come before the unified load, which receives this same record object.
		reportEtlContext.insertBatch(record);

		// The citizen goes as coFatCidadaoPec plus CNS and CPF from the DTO. The codes are built
		// from the problem, the data origin and the principal lotação's CBO, not the shared-care
		// one.
		fatoProblemaCondicaoService.load(reportEtlContext, record, FatoProblemaCondicaoFonteMapping.DOMICILIAR,
				new ProblemaCondicaoCidadao(dto.getCoFatCidadaoPec(), dto.getCnsCidadao(), dto.getCpfCidadao()),
				ProblemaCondicaoCodigos.of(problema, dto.getTipoOrigemDadoTransp(), dto.getLotacaoPrincipal().getCboProfissional()));
	}
}
