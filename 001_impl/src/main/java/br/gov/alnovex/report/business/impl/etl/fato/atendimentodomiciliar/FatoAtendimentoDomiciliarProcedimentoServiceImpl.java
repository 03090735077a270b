/*
 * Writes one row per procedure of a home-care encounter, from a DTO holding the parent encounter
 * key, the header values, both lotações and one procedure code. Codes and dates become dimension
 * keys through their services, the key column comes from the sequence manager, and the record is
 * queued through the context's batch insert. Unlike the problem rows, nothing is passed on to
 * another fact and no citizen is recorded. The parent row's key must be in the DTO before the
 * call, because coFatAtendDomiciliar links to it.
 */
package br.gov.alnovex.report.business.impl.etl.fato.atendimentodomiciliar;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCboService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoEquipeService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoMunicipioService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProcedimentosService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProfissionalService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoTempoService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoUnidadeSaudeService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoFichaService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemDadoTranspService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTurnoService;
import br.gov.alnovex.report.business.impl.etl.context.EtlSequenceManager;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ExtractLotacaoHeaderFicha.LotacaoFicha;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendDomProced;
import br.gov.bradebex.esus.sql.q4.TableColumnSequences;
import br.gov.bradebex.esus.sql.q4.util.Record;

import java.util.Date;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import lombok.Getter;
import lombok.Setter;

/**
 * Uma linha de tb_fat_atend_dom_proced por procedimento de um atendimento domiciliar. O DTO é
 * reaproveitado entre os procedimentos; nada dele é guardado aqui.
 */
@Component
public class FatoAtendimentoDomiciliarProcedimentoServiceImpl {

	@Inject
	private EtlSequenceManager etlSequenceManager;

	@Inject
	private DimensaoProcedimentosService dimensaoProcedimentosService;

	@Inject
	private DimensaoTipoFichaService dimensaoTipoFichaService;

	@Inject
	private DimensaoTipoOrigemDadoTranspService dimensaoTipoOrigemDadoTranspService;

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

	/**
	 * Both lotações are dereferenced unchecked, so the DTO must carry non-null LotacaoFicha
	 * objects; an empty one makes its slot's four lookups receive nulls.
	 */
	public void load(ReportEtlContext reportEtlContext, FatoAtendimentoDomiciliarProcedimentoDTO dto) throws ETLException {
		QTbFatAtendDomProced table = QTbFatAtendDomProced.tbFatAtendDomProced;
		Record record = new Record(table);
		// The key comes from the sequence of coSeqFatAtendDomProced itself, found through
		// TableColumnSequences.
		record.set(table.coSeqFatAtendDomProced, etlSequenceManager.sequenceNextValue(TableColumnSequences.sequenceOfColumn(table.coSeqFatAtendDomProced)));
		record.set(table.coFatAtendDomiciliar, dto.getCoFatAtendDomiciliar());
		record.set(table.nuUuidFicha, dto.getUuidFicha());
		record.set(table.nuUuidDadoTransp, dto.getUuidDadoTransp());
		// Keeps the encounter's position within its form, as given by the caller.
		record.set(table.nuAtendimento, dto.getAtendimento());
		// The procedure code goes through lookupOrInsert, unlike tipo ficha, both origins, tempo
		// and turno below, which only use lookup.
		record.set(table.coDimProcedimento, dimensaoProcedimentosService.lookupOrInsert(reportEtlContext, dto.getProcedimento()));
		record.set(table.coDimTipoFicha, dimensaoTipoFichaService.lookup(reportEtlContext, dto.getTipoFicha()));
		record.set(table.coDimTipoOrigemDadoTransp, dimensaoTipoOrigemDadoTranspService.lookup(reportEtlContext, dto.getTipoOrigemDadoTransp()));
		record.set(table.coDimCdsTipoOrigem, dimensaoCdsTipoOrigemService.lookup(reportEtlContext, dto.getCdsTipoOrigem()));
		record.set(table.coDimTempo, dimensaoTempoService.lookup(reportEtlContext, dto.getData()));
		record.set(table.coDimTurno, dimensaoTurnoService.lookup(reportEtlContext, dto.getTurno()));
		record.set(table.coDimMunicipio, dimensaoMunicipioService.lookupOrInsert(reportEtlContext, dto.getCodigoIbgeMunicipio()));
		// Slot 1 gets the principal lotação and slot 2 the shared-care one, each as professional,
		// CBO, team and unit.
		record.set(table.coDimProfissional1, dimensaoProfissionalService.lookupOrInsert(reportEtlContext, dto.getLotacaoPrincipal().getCnsProfissional()));
		record.set(table.coDimCbo1, dimensaoCboService.lookupOrInsert(reportEtlContext, dto.getLotacaoPrincipal().getCboProfissional()));
		record.set(table.coDimEquipe1, dimensaoEquipeService.lookupOrInsert(reportEtlContext, dto.getLotacaoPrincipal().getIne()));
		record.set(table.coDimUnidadeSaude1, dimensaoUnidadeSaudeService.lookupOrInsert(reportEtlContext, dto.getLotacaoPrincipal().getCnes()));
		record.set(table.coDimProfissional2,
				dimensaoProfissionalService.lookupOrInsert(reportEtlContext, dto.getLotacaoAtendCompartilhado().getCnsProfissional()));
		record.set(table.coDimCbo2, dimensaoCboService.lookupOrInsert(reportEtlContext, dto.getLotacaoAtendCompartilhado().getCboProfissional()));
		record.set(table.coDimEquipe2, dimensaoEquipeService.lookupOrInsert(reportEtlContext, dto.getLotacaoAtendCompartilhado().getIne()));
		record.set(table.coDimUnidadeSaude2, dimensaoUnidadeSaudeService.lookupOrInsert(reportEtlContext, dto.getLotacaoAtendCompartilhado().getCnes()));
		// The row is queued through the context, and the method returns nothing.
		reportEtlContext.insertBatch(record);
	}

	/**
	 * Has only getters and setters, so the caller must set every field; a field left null reaches
	 * its column or lookup as null, except the two lotações, which load dereferences.
	 */
	@Getter
	@Setter
	public static class FatoAtendimentoDomiciliarProcedimentoDTO {

		private Long coFatAtendDomiciliar;

		private String uuidFicha;

		private String uuidDadoTransp;

		private Integer atendimento;

		private Long tipoFicha;

		private Long tipoOrigemDadoTransp;

		/**
		 * This is an Integer, while tipoFicha and tipoOrigemDadoTransp are Long, matching the
		 * Integer tpCdsOrigem of the CDS transports.
		 */
		private Integer cdsTipoOrigem;

		private Date data;

		/**
		 * Passed to the turno dimension lookup as is.
		 */
		private Long turno;

		private String codigoIbgeMunicipio;

		/**
		 * Must be non-null when load runs; use an empty LotacaoFicha when the form has no such
		 * lotação.
		 */
		private LotacaoFicha lotacaoPrincipal;

		private LotacaoFicha lotacaoAtendCompartilhado;

		/**
		 * The procedure code handed to the procedure dimension's lookupOrInsert.
		 */
		private String procedimento;
	}
}
