/*
 * Builds and queues one tb_fat_atvdd_coletiva_int row per call for the meeting part of a
 * collective activity. Unlike the attendance services, it does not go through
 * FatoAtendimentoServiceImpl. load draws the row key from EtlSequenceManager and copies the parent
 * link and UUIDs. It then resolves each code to a dimension key through the injected services,
 * writes every theme flag and queues the record with insertBatch. It keeps no state between calls
 * and returns nothing, so the caller gets no key for the new row.
 */
package br.gov.alnovex.report.business.impl.etl.fato.atividadecoletiva;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCboService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoEquipeService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoMunicipioService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProfissionalService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoTempoService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoUnidadeSaudeService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoAtividadeService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoFichaService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemDadoTranspService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTurnoService;
import br.gov.alnovex.report.business.impl.etl.context.EtlSequenceManager;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtvddColetivaInt;
import br.gov.bradebex.esus.sql.q4.TableColumnSequences;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper;

import java.util.Date;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import lombok.Getter;
import lombok.Setter;

/**
 * A linha de tb_fat_atvdd_coletiva_int de uma atividade coletiva do tipo reunião: temas da
 * reunião e temas para a saúde, um indicador 0/1 por tema.
 */
@Component
public class FatoAtividadeColetivaInternaService {

	/**
	 * Supplies the row's own key from the sequence bound to coSeqFatAtvddCltvInt.
	 */
	@Inject
	private EtlSequenceManager etlSequenceManager;

	/**
	 * Code-based dimensions (CBO, team, municipality, professional, unit) are resolved with
	 * lookupOrInsert. Time and the fixed-list dimensions below are resolved with lookup.
	 */
	@Inject
	private DimensaoCboService dimensaoCboService;

	@Inject
	private DimensaoEquipeService dimensaoEquipeService;

	@Inject
	private DimensaoMunicipioService dimensaoMunicipioService;

	@Inject
	private DimensaoProfissionalService dimensaoProfissionalService;

	@Inject
	private DimensaoTempoService dimensaoTempoService;

	@Inject
	private DimensaoTipoAtividadeService dimensaoTipoAtividadeService;

	@Inject
	private DimensaoTipoFichaService dimensaoTipoFichaService;

	@Inject
	private DimensaoTipoOrigemDadoTranspService dimensaoTipoOrigemDadoTranspService;

	/**
	 * Typed as DimensaoTipoOrigemService, but used only for coDimCdsTipoOrigem.
	 */
	@Inject
	private DimensaoTipoOrigemService dimensaoCdsTipoOrigemService;

	@Inject
	private DimensaoTurnoService dimensaoTurnoService;

	@Inject
	private DimensaoUnidadeSaudeService dimensaoUnidadeSaudeService;

	public void load(ReportEtlContext reportEtlContext, FatoAtividadeColetivaInternaServiceDTO dto) throws ETLException {
		QTbFatAtvddColetivaInt table = QTbFatAtvddColetivaInt.tbFatAtvddColetivaInt;
		Record record = new Record(table);
		// sequenceOfColumn finds the sequence behind the key column and sequenceNextValue draws
		// from it. Every call therefore gets a fresh key before any dimension lookup runs.
		record.set(table.coSeqFatAtvddCltvInt, etlSequenceManager.sequenceNextValue(TableColumnSequences.sequenceOfColumn(table.coSeqFatAtvddCltvInt)));
		// Link to the parent collective-activity row, copied from the DTO as is. Nothing in this
		// method checks that the parent exists.
		record.set(table.coFatAtividadeColetiva, dto.getCoFatAtividadeColetiva());
		record.set(table.nuUuidFicha, dto.getUuidFicha());
		record.set(table.nuUuidDadoTransp, dto.getUuidDadoTransp());
		// Each lookup runs inside its set call, in this order. An ETLException from any of them
		// leaves the record unqueued.
		record.set(table.coDimCbo, dimensaoCboService.lookupOrInsert(reportEtlContext, dto.getCodigoCbo()));
		record.set(table.coDimEquipe, dimensaoEquipeService.lookupOrInsert(reportEtlContext, dto.getIne()));
		record.set(table.coDimMunicipio, dimensaoMunicipioService.lookupOrInsert(reportEtlContext, dto.getCodigoIbge()));
		record.set(table.coDimProfissional, dimensaoProfissionalService.lookupOrInsert(reportEtlContext, dto.getCnsProfissional()));
		// Time is resolved from the DTO date with lookup, not lookupOrInsert.
		record.set(table.coDimTempo, dimensaoTempoService.lookup(reportEtlContext, dto.getData()));
		record.set(table.coDimTipoAtividade, dimensaoTipoAtividadeService.lookup(reportEtlContext, dto.getTipoAtividade()));
		record.set(table.coDimTipoFicha, dimensaoTipoFichaService.lookup(reportEtlContext, dto.getTipoFicha()));
		record.set(table.coDimTipoOrigemDadoTransp, dimensaoTipoOrigemDadoTranspService.lookup(reportEtlContext, dto.getTipoOrigemDadoTransp()));
		record.set(table.coDimCdsTipoOrigem, dimensaoCdsTipoOrigemService.lookup(reportEtlContext, dto.getCdsTipoOrigem()));
		record.set(table.coDimTurno, dimensaoTurnoService.lookup(reportEtlContext, dto.getTurno()));
		record.set(table.coDimUnidadeSaude, dimensaoUnidadeSaudeService.lookupOrInsert(reportEtlContext, dto.getCnes()));
		// Eight meeting-theme flags. Each Boolean passes through booleanExpressionNoNull into its
		// own column.
		record.set(table.stTemaReuniaoQuestAdmFunc, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemaReuniaoQuestAdmFunc()));
		record.set(table.stTemaReuniaoProcesTrabalh, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemaReuniaoProcessosTrabalho()));
		record.set(table.stTemaReuniaoDiagMonitTer, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemaReuniaoDiagMonitTerritorio()));
		record.set(table.stTemaReuniaoPlanMonitEqp, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemaReuniaoPlanMonitEquipe()));
		record.set(table.stTemaReuniaoDiscProjTera, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemaReuniaoDiscProjTerapeutico()));
		record.set(table.stTemaReuniaoEducaPermanen, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemaReuniaoEducaPermanente()));
		record.set(table.stTemaReuniaoVigilancSaude, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemaReuniaoVigilanciaSaude()));
		record.set(table.stTemaReuniaoOutros, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemaReuniaoOutros()));
		// Eighteen health-theme flags, converted the same way. DTO names differ from the column
		// names, for example temasParaSaudePlantMedFitoterapia feeds stTemaSaudePantMedicFitot. A
		// new theme therefore needs a DTO field, a column and a line here, matched by hand.
		record.set(table.stTemaSaudeCombAedesAegyp, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudeCombAedesAegyp()));
		record.set(table.stTemaSaudeAgravosNegligen, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudeAgravosNegligen()));
		record.set(table.stTemaSaudeAlimentSaudavel, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudeAlimentSaudavel()));
		record.set(table.stTemaSaudePessDoencCroni, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudePessDoencasCronicas()));
		record.set(table.stTemaSaudeCidadDirtHuman, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudeCidadDireitosHumanos()));
		record.set(table.stTemaSaudeDependenQuimica, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudeDependenQuimica()));
		record.set(table.stTemaSaudeEnvelhecimento, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudeEnvelhecimento()));
		record.set(table.stTemaSaudePantMedicFitot, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudePlantMedFitoterapia()));
		record.set(table.stTemaSaudePrevenViolencia, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudePrevenViolencia()));
		record.set(table.stTemaSaudeSaudeAmbiental, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudeSaudeAmbiental()));
		record.set(table.stTemaSaudeSaudeBucal, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudeSaudeBucal()));
		record.set(table.stTemaSaudeSaudeTrabalhad, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudeSaudeTrabalhador()));
		record.set(table.stTemaSaudeSaudeMental, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudeSaudeMental()));
		record.set(table.stTemaSaudeSaudeSexRepro, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudeSaudeSexRepro()));
		record.set(table.stTemaSaudeSemanSaudEsco, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudeSemanaSaudeEscola()));
		record.set(table.stTemaSaudeAmamentacao, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudeAmamentacao()));
		record.set(table.stTemaSaudeIntroAlimentar, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudeIntroAlimentar()));
		record.set(table.stTemaSaudeOutros, QueryDslSqlHelper.booleanExpressionNoNull(dto.getTemasParaSaudeOutros()));
		// The record is queued with the context's batch rather than executed here.
		reportEtlContext.insertBatch(record);
	}

	/**
	 * Inputs for one row. Every field feeds exactly one column, either directly or through a
	 * dimension lookup, and every Boolean is one theme flag. Lombok generates the getters that
	 * load reads.
	 */
	@Getter
	@Setter
	public static class FatoAtividadeColetivaInternaServiceDTO {

		/**
		 * Copied unchanged into coFatAtividadeColetiva.
		 */
		private Long coFatAtividadeColetiva;

		/**
		 * tipoFicha, tipoOrigemDadoTransp and cdsTipoOrigem are resolved through static dimensions
		 * with lookup.
		 */
		private Long tipoFicha;

		private Long tipoOrigemDadoTransp;

		private Integer cdsTipoOrigem;

		/**
		 * cnes, ine, codigoCbo, cnsProfissional and codigoIbge are the codes resolved, with
		 * lookupOrInsert, into the unit, team, CBO, professional and municipality keys.
		 */
		private String cnes;

		private String ine;

		private String codigoCbo;

		private String cnsProfissional;

		private String codigoIbge;

		/**
		 * Passed to the time dimension for coDimTempo.
		 */
		private Date data;

		/**
		 * Shift code resolved through the static shift dimension.
		 */
		private Long turno;

		/**
		 * Both UUIDs are copied into the row unchanged.
		 */
		private String uuidFicha;

		private String uuidDadoTransp;

		/**
		 * Activity-type code for the static activity-type dimension.
		 */
		private Long tipoAtividade;

		private Boolean temaReuniaoQuestAdmFunc;

		private Boolean temaReuniaoProcessosTrabalho;

		private Boolean temaReuniaoDiagMonitTerritorio;

		private Boolean temaReuniaoPlanMonitEquipe;

		private Boolean temaReuniaoDiscProjTerapeutico;

		private Boolean temaReuniaoEducaPermanente;

		private Boolean temaReuniaoVigilanciaSaude;

		private Boolean temaReuniaoOutros;

		private Boolean temasParaSaudeCombAedesAegyp;

		private Boolean temasParaSaudeAgravosNegligen;

		private Boolean temasParaSaudeAlimentSaudavel;

		private Boolean temasParaSaudePessDoencasCronicas;

		private Boolean temasParaSaudeCidadDireitosHumanos;

		private Boolean temasParaSaudeDependenQuimica;

		private Boolean temasParaSaudeEnvelhecimento;

		private Boolean temasParaSaudePlantMedFitoterapia;

		private Boolean temasParaSaudePrevenViolencia;

		private Boolean temasParaSaudeSaudeAmbiental;

		private Boolean temasParaSaudeSaudeBucal;

		private Boolean temasParaSaudeSaudeTrabalhador;

		private Boolean temasParaSaudeSaudeMental;

		private Boolean temasParaSaudeSaudeSexRepro;

		private Boolean temasParaSaudeSemanaSaudeEscola;

		private Boolean temasParaSaudeAmamentacao;

		private Boolean temasParaSaudeIntroAlimentar;

		private Boolean temasParaSaudeOutros;
	}
}
