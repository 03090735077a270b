/*
 * Builds one participating-professional fact row for a collective-activity sheet. load takes a
 * filled DTO, draws the row key from the ETL sequence, turns each raw code into a dimension key
 * through the injected dimension services, and queues the row on the context batch. The DTO
 * carries the parent fact key, the sheet header data and the participant's own CNS and CBO. The
 * parent key is what FatoAtividadeColetivaServiceImpl.load returns for the same sheet, so that row
 * is created first.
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
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoFichaService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemDadoTranspService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTurnoService;
import br.gov.alnovex.report.business.impl.etl.context.EtlSequenceManager;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtvddColetivaPropart;
import br.gov.bradebex.esus.sql.q4.TableColumnSequences;
import br.gov.bradebex.esus.sql.q4.util.Record;

import java.util.Date;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import lombok.Getter;
import lombok.Setter;

/**
 * Uma linha de tb_fat_atvdd_coletiva_propart por profissional listado numa ficha de atividade
 * coletiva, com a lotação do cabeçalho da ficha.
 */
@Component
public class FatoAtividadeColetivaProfissionaisParticipantes {

	@Inject
	private EtlSequenceManager etlSequenceManager;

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
	private DimensaoTipoFichaService dimensaoTipoFichaService;

	@Inject
	private DimensaoTipoOrigemDadoTranspService dimensaoTipoOrigemDadoTranspService;

	/**
	 * Typed as DimensaoTipoOrigemService but used only to fill coDimCdsTipoOrigem.
	 */
	@Inject
	private DimensaoTipoOrigemService dimensaoCdsTipoOrigemService;

	@Inject
	private DimensaoTurnoService dimensaoTurnoService;

	@Inject
	private DimensaoUnidadeSaudeService dimensaoUnidadeSaudeService;

	/**
	 * Each call writes one row, so a sheet listing several professionals needs one call and one
	 * DTO per professional. The declared ETLException may come from the sequence or from any
	 * lookup, and in that case no record is queued, because insertBatch is the last step.
	 */
	public void load(ReportEtlContext reportEtlContext, FatoAtividadeColetivaProfissionaisParticipantesServiceDTO dto) throws ETLException {
		QTbFatAtvddColetivaPropart table = QTbFatAtvddColetivaPropart.tbFatAtvddColetivaPropart;
		Record record = new Record(table);
		// The key is drawn before any lookup runs, so a lookup that throws afterwards leaves this
		// sequence value unused.
		record.set(table.coSeqFatAtvddCltvPropart, etlSequenceManager.sequenceNextValue(TableColumnSequences.sequenceOfColumn(table.coSeqFatAtvddCltvPropart)));
		record.set(table.coFatAtividadeColetiva, dto.getCoFatAtividadeColetiva());
		record.set(table.nuUuidFicha, dto.getUuidFicha());
		record.set(table.nuUuidDadoTransp, dto.getUuidDadoTransp());
		// This column holds the header CBO and the one below the header team. The participant's
		// own CNS and CBO go through the same services into separate columns at the end.
		record.set(table.coDimCbo, dimensaoCboService.lookupOrInsert(reportEtlContext, dto.getCodigoCbo()));
		record.set(table.coDimEquipe, dimensaoEquipeService.lookupOrInsert(reportEtlContext, dto.getIne()));
		record.set(table.coDimMunicipio, dimensaoMunicipioService.lookupOrInsert(reportEtlContext, dto.getCodigoIbge()));
		record.set(table.coDimProfissional, dimensaoProfissionalService.lookupOrInsert(reportEtlContext, dto.getCnsProfissional()));
		// Time and the four static-package services use lookup, even though the time service sits
		// in the dinamica package. Team, unit, municipality, professional and CBO use
		// lookupOrInsert.
		record.set(table.coDimTempo, dimensaoTempoService.lookup(reportEtlContext, dto.getData()));
		record.set(table.coDimTipoFicha, dimensaoTipoFichaService.lookup(reportEtlContext, dto.getTipoFicha()));
		record.set(table.coDimTipoOrigemDadoTransp, dimensaoTipoOrigemDadoTranspService.lookup(reportEtlContext, dto.getTipoOrigemDadoTransp()));
		record.set(table.coDimCdsTipoOrigem, dimensaoCdsTipoOrigemService.lookup(reportEtlContext, dto.getCdsTipoOrigem()));
		record.set(table.coDimTurno, dimensaoTurnoService.lookup(reportEtlContext, dto.getTurno()));
		record.set(table.coDimUnidadeSaude, dimensaoUnidadeSaudeService.lookupOrInsert(reportEtlContext, dto.getCnes()));
		// Uses the same service as coDimProfissional but with the participant's CNS, so the header
		// professional and the participant are resolved independently.
		record.set(table.coDimProfissionalParticipan, dimensaoProfissionalService.lookupOrInsert(reportEtlContext, dto.getCnsProfissionalParticipante()));
		record.set(table.coDimCboParticipante, dimensaoCboService.lookupOrInsert(reportEtlContext, dto.getCodigoCboParticipante()));
		// Queued only after every column has been set.
		reportEtlContext.insertBatch(record);
	}

	/**
	 * Plain holder filled by the caller, whose getters load reads. Nothing validates it, so a null
	 * field is passed as null to its dimension service.
	 */
	@Getter
	@Setter
	public static class FatoAtividadeColetivaProfissionaisParticipantesServiceDTO {

		/**
		 * Key of the parent collective-activity fact row. It is copied unchanged into
		 * coFatAtividadeColetiva.
		 */
		private Long coFatAtividadeColetiva;

		private Long tipoFicha;

		private Long tipoOrigemDadoTransp;

		private Integer cdsTipoOrigem;

		private String cnes;

		private String ine;

		private String codigoCbo;

		private String cnsProfissional;

		private String codigoIbge;

		private Date data;

		private Long turno;

		private String uuidFicha;

		private String uuidDadoTransp;

		/**
		 * CNS and CBO of the listed participant, as opposed to cnsProfissional and codigoCbo,
		 * which come from the sheet header.
		 */
		private String cnsProfissionalParticipante;

		private String codigoCboParticipante;
	}
}
